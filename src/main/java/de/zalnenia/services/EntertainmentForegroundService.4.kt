package de.zalnenia.services

import android.app.Notification
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.provider.Settings
import android.provider.Settings.SettingNotFoundException
import android.provider.Settings.System.SCREEN_BRIGHTNESS
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.WindowManager
import android.widget.SeekBar

import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.database.ValueEventListener
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace

import de.zalnenia.ErgoApplication
import de.zalnenia.R
import de.zalnenia.backend.diagnostics.health.GMSHealthWatchdog
import de.zalnenia.backend.hardware.speaker.BluetoothSpeakerManager
import de.zalnenia.backend.logging.Crashlytics
import de.zalnenia.backend.persistence.SoundStorage
import de.zalnenia.backend.persistence.UnitsStorage
import de.zalnenia.backend.workout.WorkoutIntervalLifecycleListener
import de.zalnenia.backend.workout.WorkoutLifecycleListener
import de.zalnenia.frontend.ErgoOnClickListener
import de.zalnenia.frontend.activities.rowing.RowingDataHandler
import de.zalnenia.frontend.activities.rowing.WorkoutFinished
import de.zalnenia.frontend.activities.rowing.digitalcoach.DigitalCoachViewSmallService
import de.zalnenia.frontend.activities.videoGallery.clickCameFrom
import de.zalnenia.frontend.adapter.ServiceDeviceAdapter
import de.zalnenia.serviceViews.LayoutBottomContainer
import de.zalnenia.serviceViews.LayoutExpandContainer
import de.zalnenia.serviceViews.LayoutIntervalContainer
import de.zalnenia.serviceViews.LayoutKinomapBackBtnContainer
import de.zalnenia.serviceViews.LayoutLeaveEntertainmentContainer
import de.zalnenia.serviceViews.LayoutMenuContainer
import de.zalnenia.serviceViews.LayoutToastContainer
import de.zalnenia.serviceViews.LayoutTopContainer
import de.zalnenia.serviceViews.LayoutkinomapDataContainer
import de.zalnenia.serviceViews.WindowManagerHelper
import de.zalnenia.serviceViews.WindowManagerLayoutParamsFactory
import de.zalnenia.transition.RenderingTransitionController
import de.zalnenia.utils.EntertainmentServiceState
import de.zalnenia.utils.WorkoutIntervalsRepository
import de.zalnenia.utils.registerBluetooth
import de.zalnenia.utils.setBluetoothAdapter

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.math.abs
import kotlin.math.min

import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * This foreground service draws the rowing overlay as separate windows over other apps. It
 * receives workout and interval lifecycle callbacks and Firebase value events, and updates the
 * overlay from them.
 */
class EntertainmentForegroundService : LifecycleService(), WorkoutLifecycleListener, WorkoutIntervalLifecycleListener,
    WorkoutFinished.RowingInterface, ValueEventListener {

    private var layoutInflater: LayoutInflater? = null

    //constraint layouts
    private var layoutTop: LayoutTopContainer? = null

    @JvmField
    var layoutMenu: LayoutMenuContainer? = null
    private var layoutBottom: LayoutBottomContainer? = null
    private var layoutExpand: LayoutExpandContainer? = null
    private var layoutInterval: LayoutIntervalContainer? = null
    private var layoutToast: LayoutToastContainer? = null
    private var layoutKinomapdata: LayoutkinomapDataContainer? = null
    private var layoutKinomapBackBtn: LayoutKinomapBackBtnContainer? = null
    private var layoutLeaveEntertainmentContainer: LayoutLeaveEntertainmentContainer? = null
    private var windowManagerHelper: WindowManagerHelper? = null


    //set window layout param
    private var layoutparamsTop: WindowManager.LayoutParams? = null
    private var layoutparamsBottom: WindowManager.LayoutParams? = null
    private var layoutparamsMenu: WindowManager.LayoutParams? = null
    private var layoutparamsExpand: WindowManager.LayoutParams? = null
    private var layoutParamInterval: WindowManager.LayoutParams? = null
    private var layoutparamsToast: WindowManager.LayoutParams? = null
    private var layoutparamsKinomapData: WindowManager.LayoutParams? = null
    private var layoutparamsKinomapBtn: WindowManager.LayoutParams? = null
    private var layoutparamsLeaveEntertainment: WindowManager.LayoutParams? = null

    /**
     * Handler() binds to the looper of the thread that constructs the service. Both handlers
     * therefore run their callbacks on that thread.
     */
    private val handlerShowTime: Handler = Handler()
    private val timerHandler: Handler = Handler()
    private var setAudioFirstTime = false

    private var stopped = false

    private var mAdapter: ServiceDeviceAdapter? = null

    //if came from some activity for fullscreen
    private var cameFromActivity = false

    //true while the user drags the audio seekbar
    private var isSeekbarUpdating = false

    //digital coach view

    private val brightnessChangeThresHold = 0
    private var digitalCoachViewSmall: DigitalCoachViewSmallService?= null
    private var digitalCoachViewSmallLeft: DigitalCoachViewSmallService?= null
    private var digitalCoachViewSmallRight: DigitalCoachViewSmallService?=null
    private var lastSetBrightness = 0 // Last brightness value set
    private var mInterfaceUpdateHandler: Handler? = null
    /**
     * Inside onCreate the service is alive, so get() on this reference returns this service.
     */
    private val serviceReference = WeakReference(this)
    private lateinit var debugOverlayValues: Array<String>
    private lateinit var bluetoothBondDialog: BroadcastReceiver
    private lateinit var speakerConnectionStateListener: BluetoothSpeakerManager.SpeakerConnectionStateListener
    private var lastUpdateTime: Long = 0
    private var runnableShowTime: Runnable? = null

    /**
     * Rowing UI interface
     */
    private var rowingInterface: WorkoutFinished.RowingInterface? = null

    /**
     * performance trace of the service rowing session
     */
    private var serviceRowingTrace: Trace? = null

    private lateinit var mDataHandler: RowingDataHandler

    override fun onCreate() {
        super.onCreate()
        Crashlytics.setString("entertainment_service_state", "created")
        // On API 26 and above, foreground start goes through startMyOwnForeground. Below that, an
        // empty Notification with id 1 is used.
        if (Build.VERSION.SDK_INT >= 26) {
            startMyOwnForeground()
        } else {
            startForeground(1, Notification())
        }
        // The window layout params are created only on API 26 and above. Below that they stay
        // null.
        if (Build.VERSION.SDK_INT >= 26) {
            Timber.i("inflating window layout manager")

            layoutparamsExpand = WindowManagerLayoutParamsFactory.createExpandLayoutParams()
            layoutParamInterval = WindowManagerLayoutParamsFactory.createIntervalLayoutParams()
            layoutparamsMenu = WindowManagerLayoutParamsFactory.createMenuLayoutParams()
            layoutparamsTop = WindowManagerLayoutParamsFactory.createTopLayoutParams()
            layoutparamsBottom = WindowManagerLayoutParamsFactory.createBottomLayoutParams()
            layoutparamsToast = WindowManagerLayoutParamsFactory.createToastLayoutParams()
            layoutparamsKinomapData = WindowManagerLayoutParamsFactory.createKinomapLayoutParams()
            layoutparamsKinomapBtn = WindowManagerLayoutParamsFactory.createKinomaBackBtnpLayoutParams()
            layoutparamsLeaveEntertainment = WindowManagerLayoutParamsFactory.createLeaveEntertainmentLayoutParams()

        }


        //set locale on service create.
        val language = ErgoApplication.appliedLocale

        EntertainmentServiceState.setRunning(true)
        RenderingTransitionController.markEntertainmentActive()
        GMSHealthWatchdog.notifyServiceActive()
        Crashlytics.setString("entertainment_overlay_active", "true")
        cameFromActivity = true
        layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        layoutTop = LayoutTopContainer(layoutInflater!!, language)
        layoutBottom = LayoutBottomContainer(layoutInflater!!, language)
        layoutExpand = LayoutExpandContainer(layoutInflater!!, language)
        layoutMenu = LayoutMenuContainer(layoutInflater!!, language)
        layoutInterval = LayoutIntervalContainer(layoutInflater!!)
        layoutToast = LayoutToastContainer(layoutInflater!!)
        layoutKinomapdata = LayoutkinomapDataContainer(layoutInflater!!, language)
        layoutKinomapdata?.localizeKinoMapView()
        layoutExpand?.localizeExpandView()
        layoutMenu?.localizeMenuView()
        layoutTop?.localizeTopContainerView()
        layoutBottom?.localizeTopContainerView()

        //kinomap back button
        layoutKinomapBackBtn = LayoutKinomapBackBtnContainer(layoutInflater!!, language)
        layoutLeaveEntertainmentContainer = LayoutLeaveEntertainmentContainer(layoutInflater!!,language)
        layoutLeaveEntertainmentContainer?.localizeLeaveEntertainmentView()
        layoutKinomapBackBtn?.localizeKinomapTimeView()

        //digital coach view small
        digitalCoachViewSmall= DigitalCoachViewSmallService(this)
        digitalCoachViewSmallLeft = DigitalCoachViewSmallService(this)
        digitalCoachViewSmallRight = DigitalCoachViewSmallService(this)

        layoutBottom?.initializeView(serviceReference.get())
        layoutBottom?.initializeTopElements(
            serviceReference.get(),
            digitalCoachViewSmallLeft,
            digitalCoachViewSmallRight,
            getScore()
        )

        setupHrSection()


        // When seat sensor use is allowed, the small digital coach view takes slot 0 of the
        // kinomap right row, with a blank label.
        if (ErgoApplication.isSeatSensorUsageAllowed()){
            layoutKinomapdata?.rowRightkinoMap?.setLabel(" " , 0)
            layoutKinomapdata?.rowRightkinoMap?.setContent(digitalCoachViewSmall!!,0)
        }

        // Registering Bond State Receiver
        this.registerReceiver(bluetoothBondDialog, IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED))
        // A failure while building the progress header is caught so the overlay still starts. The
        // log line runs only when the header was built.
        try {
            initializeProgressHeader(ErgoApplication.workout)
            Timber.i("Initialising progress header")
        }catch (e: IndexOutOfBoundsException){
            Timber.e(e,"Catched index out of bounds...")
        }

        //sets recycler view
        layoutMenu?.scanList?.layoutManager = LinearLayoutManager(this)
        mAdapter = ServiceDeviceAdapter(this)
        layoutMenu?.scanList?.adapter = mAdapter
        val speakerManager = ErgoApplication.speakerManager
        speakerManager?.addConnectionStateListener(speakerConnectionStateListener)


        fetchStoredVals()
        //sets listners
        listeners()
        //register broadcast
        registerBluetooth()
        intentFilterForBluetooth()

        //set brightness seekbar from the current screen brightness
        try {
            //calculate percentage of brightness [ percentage/ total* 100]
            val progressBrightness: Float = Settings.System.getInt(this.contentResolver, SCREEN_BRIGHTNESS) * 1.6666666f / 2.550f
            // The raw value runs from 0 to 255 and is scaled by 1.6666666 / 2.55, so 153 maps to
            // exactly 100 and 255 would map to about 166. The min keeps the seekbar at 100 for
            // anything at or above 153.
            layoutMenu?.displaySeekbar?.progress = min(100, progressBrightness.toInt())
            //set brightness value
            layoutMenu?.brightnessPercentage?.text = "${layoutMenu?.displaySeekbar?.progress}%"
            Timber.i("Setting display seekbar progress")
        } catch (e: SettingNotFoundException) {
            // When the setting is missing, 153 is written because that is the raw value the
            // formula above reads back as 100%. This matches the full seekbar set below.
            Settings.System.putInt(this.contentResolver, SCREEN_BRIGHTNESS, 153)
            //seek bar will be max in case of exception
            layoutMenu?.displaySeekbar?.progress = 100
            Timber.e(e, "crash while setting the brightness")
        }

        layoutMenu?.displaySeekbar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekbar: SeekBar, progress: Int, fromUser: Boolean) {
                // Setting brightness
                if (fromUser) {
                    // Progress 0..100 becomes a raw brightness of 0..255, truncated. For example,
                    // 50 gives 127 and 100 gives 255.
                    val brightness = (progress / 100.0f * 255 * 1.0f).toInt()

                    if (abs(brightness - lastSetBrightness) >= brightnessChangeThresHold) {
                        Settings.System.putInt(contentResolver, SCREEN_BRIGHTNESS, brightness)
                        layoutMenu?.brightnessPercentage?.text = "$progress%"
                        lastSetBrightness = brightness
                    }
                }
            }

            override fun onStartTrackingTouch(seekbar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekbar: SeekBar) {
            }
        })


        //set on progress changed and on start tracking listner
        layoutMenu?.audioSeekbar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekbar: SeekBar, progress: Int, fromUser: Boolean) {
                // Setting volume
                if (fromUser) {
                    if(ErgoApplication.instance == null)return


                    // Progress 0..100 is passed on as a 0..1 volume factor. For example, 40 gives
                    // 0.4.
                    ErgoApplication.instance?.setDeviceSoundVolume(progress / 100f)
                    layoutMenu?.audioPercentage?.text = "$progress%"
                }
            }

            override fun onStartTrackingTouch(seekbar: SeekBar) {
                isSeekbarUpdating = true
            }

            override fun onStopTrackingTouch(seekbar: SeekBar) {
                isSeekbarUpdating = false
            }
        })



        // Returning here skips every remaining step of onCreate. That includes the touch listener,
        // adding the overlay views to the window manager, the workout listeners and the clock
        // runnable.
        if(ErgoApplication.instance == null)return
        if(setAudioFirstTime){

            setAudioFirstTime = false

            // The stored factor is clamped into 0..100 before it reaches the seekbar. Negative
            // factors show 0 and factors above 1 show 100.
            val progress =min(100, (SoundStorage.soundFactor * 100).coerceAtLeast(0f).toInt())
            layoutMenu?.audioSeekbar?.progress = progress
            layoutMenu?.audioPercentage?.text = "$progress%"
        }

        // sync the audio seekbar if the volume is changed by the volume rocker
        var ms100: Runnable? = null

        // The Runnable reposts itself every 500 ms through the captured ms100 variable. That
        // variable is declared nullable first so the lambda can refer to itself.
        ms100 = Runnable {
            // Polling is skipped while the user drags the audio seekbar, so a rocker-driven sync
            // cannot overwrite the drag in progress.
            if (!isSeekbarUpdating) {
                val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
                val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                val volumeFactor = currentVolume / 15f  // Assuming max volume is 15

                // One volume step is 1/15, about 0.067, so the 0.05 tolerance lets every step
                // change through. It only ignores smaller float differences between the stored
                // factor and the stream volume.
                if (abs(volumeFactor - SoundStorage.soundFactor) > 0.05) {
                    ErgoApplication.instance?.setDeviceSoundVolume(volumeFactor)
                    val progress =min(100, (SoundStorage.soundFactor * 100).coerceAtLeast(0f).toInt())
                    layoutMenu?.audioSeekbar?.progress = progress
                    layoutMenu?.audioPercentage?.text = "$progress%"
                }
            }

            // Reschedule the Runnable
            ms100?.let {
                timerHandler.postDelayed(it, 500)
            }
        }


        // Schedule the Runnable
        if (ms100 != null) {
            timerHandler.post(ms100)
        }


        // cameFromActivity is set to true earlier in onCreate, so this branch always runs. The
        // overlay starts with only the floating expand button visible.
        if (cameFromActivity) {
            layoutBottom?.clMainLayout?.visibility = GONE
            layoutMenu?.clMainLayoutMenu?.visibility = GONE
            layoutTop?.customMainLayout?.visibility = GONE
            layoutInterval?.intervalDialogBackground?.visibility = GONE
            layoutExpand?.fullScrExp?.visibility = VISIBLE
            Timber.i("service opened from activity %s", cameFromActivity)
        }

        layoutTop?.fullScreenBtn?.setOnClickListener(object : ErgoOnClickListener("service-fullscr-btn") {
            override fun onClickEvent(view: View) {
                layoutBottom?.clMainLayout?.visibility = GONE
                layoutMenu?.clMainLayoutMenu?.visibility = GONE
                layoutTop?.customMainLayout?.visibility = GONE
                layoutExpand?.fullScrExp?.visibility = VISIBLE
                Timber.i("clicked on full screen button Entertainment service")
            }
        })
        layoutToast?.toastLayout?.setOnClickListener { v ->
            layoutToast?.toastLayout?.visibility = GONE
        }
        // stopped is cleared here, after the overlay is built.
        stopped = false
        layoutExpand?.fullScrExp?.setOnTouchListener(object : View.OnTouchListener {
            private var initialX = 0
            private var initialY = 0
            private var initialTouchX = 0f
            private var initialTouchY = 0f
            private var isMoved = false
            private var isLongClick = false
            private var isClickHandled = false
            // This lastUpdateTime belongs to the listener and shadows the service field of the
            // same name.
            private var lastUpdateTime = 0L
            private val TOUCH_SLOP = 10 // Sensitivity threshold in pixels
            private val FRAME_TIME_MS = 16L // Target ~60 FPS

            //added for constant ui updating Variables
            private val MIN_MOVEMENT_DELTA = 2 // Minimum x/y change to trigger update
            private var lastUpdateX = 0
            private var lastUpdateY = 0

            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Record initial position and reset state
                        hideSuggestionBox()
                        isMoved = false
                        isLongClick = false
                        isClickHandled = false

                        // Store initial positions and last update values
                        initialX = (layoutparamsExpand?.x ?: 0)
                        initialY = (layoutparamsExpand?.y ?: 0)
                        initialTouchX = event.rawX
                        initialTouchY = event.rawY
                        lastUpdateX = initialX
                        lastUpdateY = initialY

                        Timber.i("floating button action down")
                    }

                    MotionEvent.ACTION_UP -> {
                        // Final update to ensure position is exact
                        if (isMoved) {
                            // The last move events may have been throttled, so the final params
                            // are pushed on release to place the window exactly under the finger.
                            windowManagerHelper?.updateViewLayout(
                                layoutExpand?.fullScrExp,
                                layoutparamsExpand
                            )
                        }

                        // Handle click logic only if not moved or long press
                        if (!isMoved && !isClickHandled) {
                            isClickHandled = true

                            if (!isLongClick) {
                                when {
                                    // The hit tests run in order: the back button first, then the
                                    // menu button. A release anywhere else falls through to the
                                    // view's own performClick.
                                    isTouchInsideView(layoutExpand?.ivBackBtn, event) -> {
                                        showLeaveEntertainmentView()
                                    }

                                    isTouchInsideView(layoutExpand?.ivShowMenu, event) -> {
                                        // In kinomap mode the kinomap data panel and back button
                                        // replace the top and bottom bars. In every other mode
                                        // they are hidden and the bars are shown.
                                        if (clickCameFrom == getString(R.string.kinoMap)) {
                                            layoutExpand?.fullScrExp?.visibility = GONE
                                            layoutBottom?.clMainLayout?.visibility = GONE
                                            layoutTop?.customMainLayout?.visibility = GONE
                                            layoutKinomapdata?.parentLayout?.visibility = VISIBLE
                                            layoutKinomapBackBtn?.kinomapBackBtnParentLayout?.visibility = VISIBLE
                                            layoutKinomapBackBtn?.dropDown?.visibility = VISIBLE
                                        } else {
                                            layoutExpand?.fullScrExp?.visibility = GONE
                                            layoutBottom?.clMainLayout?.visibility = VISIBLE
                                            layoutTop?.customMainLayout?.visibility = VISIBLE
                                            layoutKinomapdata?.parentLayout?.visibility = GONE
                                            layoutKinomapBackBtn?.kinomapBackBtnParentLayout?.visibility = GONE
                                            layoutKinomapBackBtn?.dropDown?.visibility = GONE
                                        }
                                    }

                                    else -> v?.performClick()
                                }
                            }
                        }
                        Timber.i("floating button action up")
                    }

                    MotionEvent.ACTION_MOVE -> {
                        val dx = event.rawX - initialTouchX
                        val dy = event.rawY - initialTouchY

                        // Check if movement exceeds threshold to start dragging
                        if (!isMoved && (abs(dx) > TOUCH_SLOP || abs(dy) > TOUCH_SLOP)) {
                            isMoved = true
                        }

                        if (isMoved) {
                            val currentTimeMs = System.currentTimeMillis()
                            // The position is the down-time window position plus the total finger
                            // offset, not a sum of per-move steps, so truncation never
                            // accumulates. For example, with x 40 at down and rawX moving from 100
                            // to 135, dx is 35 and newX is 75.
                            val newX = initialX + dx.toInt()
                            val newY = initialY + dy.toInt()

                            // Throttle updates by frame time
                            val shouldUpdate = currentTimeMs - lastUpdateTime >= FRAME_TIME_MS

                            // Only update if position changed significantly
                            val positionChanged = abs(newX - lastUpdateX) >= MIN_MOVEMENT_DELTA ||
                                    abs(newY - lastUpdateY) >= MIN_MOVEMENT_DELTA

                            // Always update model, conditionally update view
                            layoutparamsExpand?.x = newX
                            layoutparamsExpand?.y = newY

                            // The window is relaid out at most once per 16 ms, and only after a
                            // move of at least 2 px since the last relayout. The params still
                            // follow every move event.
                            if (shouldUpdate && positionChanged) {
                                windowManagerHelper?.updateViewLayout(
                                    layoutExpand?.fullScrExp,
                                    layoutparamsExpand
                                )
                                lastUpdateTime = currentTimeMs
                                lastUpdateX = newX
                                lastUpdateY = newY
                                Timber.i("floating button action move (throttled)")
                            }
                        }
                    }
                }
                // Every event is consumed, so the view keeps receiving the MOVE and UP events of
                // the same gesture.
                return true
            }
        })
        setAdapterListData(debugOverlayValues)
        lifecycleScope.launch {
            // The collection runs in lifecycleScope, so it is cancelled when the service's
            // lifecycle is destroyed.
            WorkoutIntervalsRepository.intervals.collect(WorkoutIntervalsCollector(this@EntertainmentForegroundService))
        }

        // Create a WindowManagerHelper for your Service with context
        windowManagerHelper = serviceReference.get()?.let { WindowManagerHelper(it) }
        // Every container is inflated and wired up before it is attached as a separate window.
        windowManagerHelper?.addViewToWindowManager(layoutExpand?.view, layoutparamsExpand)
        windowManagerHelper?.addViewToWindowManager(layoutBottom?.view, layoutparamsBottom)
        windowManagerHelper?.addViewToWindowManager(layoutTop?.view, layoutparamsTop)
        windowManagerHelper?.addViewToWindowManager(layoutMenu?.view, layoutparamsMenu)
        windowManagerHelper?.addViewToWindowManager(layoutInterval?.view, layoutParamInterval)
        windowManagerHelper?.addViewToWindowManager(layoutToast?.view, layoutparamsToast)
        windowManagerHelper?.addViewToWindowManager(layoutKinomapdata?.view, layoutparamsKinomapData)
        windowManagerHelper?.addViewToWindowManager(layoutKinomapBackBtn?.view, layoutparamsKinomapBtn)
        windowManagerHelper?.addViewToWindowManager(layoutLeaveEntertainmentContainer?.view, layoutparamsLeaveEntertainment)

        Timber.i(
            "Ent::onStart Resistance level at start: %d",
            ErgoApplication.hardware.resistanceAuthority.discreteController.currentStep
        )

        setupResistanceControls()
        updateResistanceDisplays()

        ErgoApplication.workout?.netflixWorkout = true

        ErgoApplication.addWorkoutLifecycleListener(this)
        ErgoApplication.addWorkoutIntervalLifecycleListener(this)
        // Signed-in users get the UI config from Firebase through a callback, and a null result
        // leaves the current layout unchanged. Other users get the locally stored config, but only
        // when auto-save is enabled.
        if (ErgoApplication.getUserManager()?.isUser == true){
            loadUIConfigFromFirebaseService {
                if (it != null) {
                    showUIConfig(it)
                    Timber.i("showing ui configs")
                }
            }
        }
        else if (UnitsStorage.autoSaveRowingUIConfigEnabled){
            showUIConfig(loadUIConfigFromLocalStorageForService())
        }

        Timber.i("showing ui configs by loading it from local storage")


        // A failure creating or starting the performance trace is logged and does not abort
        // onCreate.
        try {
            serviceRowingTrace = FirebasePerformance.getInstance().newTrace("ServiceRowing")
            serviceRowingTrace?.start()
        } catch (e: Exception) {
            Timber.i("Failed to startBoat trace")
        }
        createRemoteOverlayListener()
        mInterfaceUpdateHandler = Handler()
        updateRowingInterface()
        rowingInterface = this
        mDataHandler.listen()

        setBluetoothAdapter(BluetoothAdapter.getDefaultAdapter())
        // The time cells are blanked before the first tick so no stale text shows until the
        // runnable fills them.
        layoutTop?.rowTopElementTime?.setContent("" , 0)
        layoutTop?.rowTopElementTime?.setContent("" , 1)
        layoutKinomapBackBtn ?.rowBottomElementRightKinomap?.setContent("" , 0)
        layoutTop?.rowTopElementTime ?.setContent( "" , 2)
        layoutKinomapBackBtn?.rowBottomElementRightKinomap?.setContent("" , 1)
        // The runnable reposts itself every 1000 ms and only updates rows that are visible. The
        // top row shows the wall clock in slot 2, the interval clock in slot 1 and a blank slot 0.
        // The kinomap row shows the wall clock in slot 1 and the interval clock in slot 0.
        runnableShowTime = object : Runnable {
            override fun run() {

                // The time uses the 24-hour HH:mm pattern in the device's default locale.
                val currentTime = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
                layoutTop?.rowTopElementTime?.apply {
                    if (visibility == VISIBLE) {
                        setContent(currentTime,2)
                        setContent(formatTransformedTimeWithoutTenths(ErgoApplication.workout.currentInterval.clockMillis), 1)
                        setContent("",0)
                    }
                }

                layoutKinomapBackBtn?.rowBottomElementRightKinomap?.apply {
                    if (visibility == VISIBLE) {
                        setContent(currentTime,1)
                        setContent(formatTransformedTimeWithoutTenths(ErgoApplication.workout.currentInterval.clockMillis), 0)

                    }
                }


                // Re-run after 1 second
                handlerShowTime.postDelayed(this, 1000)
            }
        }

        // Start the runnable initially
        handlerShowTime.post(runnableShowTime!!)
    }
}
