package de.zalnenia.services

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.LifecycleService
import com.google.firebase.database.ValueEventListener
import de.zalnenia.ErgoApplication
import de.zalnenia.R
import de.zalnenia.backend.hardware.heartrate.hr.ExtendedBluetoothDevice
import de.zalnenia.backend.hardware.speaker.BluetoothSpeakerManager
import de.zalnenia.backend.workout.Stroke
import de.zalnenia.backend.workout.WorkoutInterval
import de.zalnenia.backend.workout.WorkoutIntervalLifecycleListener
import de.zalnenia.backend.workout.WorkoutLifecycleListener
import de.zalnenia.backend.workout.WorkoutStatus
import de.zalnenia.frontend.activities.rowing.RowingDataHandler
import de.zalnenia.frontend.activities.rowing.WorkoutFinished
import de.zalnenia.frontend.activities.rowing.digitalcoach.DigitalCoachViewSmallService
import de.zalnenia.frontend.adapter.SimpleDebugOverlayAdapter
import de.zalnenia.serviceViews.LayoutBottomContainer
import de.zalnenia.serviceViews.LayoutMenuContainer
import de.zalnenia.serviceViews.LayoutTopContainer
import de.zalnenia.serviceViews.LayoutkinomapDataContainer
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import timber.log.Timber

class EntertainmentForegroundService: LifecycleService(), WorkoutLifecycleListener, WorkoutIntervalLifecycleListener,
    WorkoutFinished.RowingInterface, ValueEventListener {

    private var adapter: SimpleDebugOverlayAdapter? = null
    private var digitalCoachViewSmall: DigitalCoachViewSmallService? = null
    private var digitalCoachViewSmallLeft: DigitalCoachViewSmallService? = null
    private var digitalCoachViewSmallRight: DigitalCoachViewSmallService? = null
    private var lastBoatSpeed = 0f
    private var lastUpdateTime: Long = 0
    private var layoutBottom: LayoutBottomContainer? = null
    private var layoutKinomapdata: LayoutkinomapDataContainer? = null

    inner class LocalBinder : Binder() {

        /**
         * Returns null when the reference is cleared or reading it throws; callers must handle
         * null rather than expect a live service.
         */
        fun getService(): EntertainmentForegroundService? {
            return try {
                serviceReference.get().also {
                    if (it == null) {
                        Timber.i("LocalBinder: serviceReference.get() returned null")
                    } else {
                        Timber.i("LocalBinder: Successfully retrieved service instance: $it")
                    }
                }
            } catch (e: Exception) {
                Timber.e(e, "LocalBinder: Error retrieving service from serviceReference")
                null
            }
        }
    }
    private var layoutMenu: LayoutMenuContainer? = null
    private var mIsScanning: Boolean = false
    private var pendingSpeakerConnectAddress: String? = null
    private var pendingSpeakerConnectionCallback: BluetoothSpeakerManager.SpeakerConnectionCallback? = null
    private val mHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * The binder reaches the service only through this weak reference, so getService() returns
     * null once it has been cleared.
     */
    private val serviceReference = WeakReference(this)
    private val timeThreshold: Long = 1000 // 1000 ms = 1 second
    private val throttleInterval: Long = 500
    /**
     * SupervisorJob keeps one failing UI coroutine from cancelling the others in this scope.
     */
    private val uiUpdateScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Keyed by MAC address, so each device appears once however often it is seen.
     */
    private val discoveredDevices = mutableMapOf<String, ExtendedBluetoothDevice>()

    private var hrUiLastActiveItemIdBySource = mutableMapOf<String, String>()

    private val bluetoothBondDialog = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Broadcasts without an intent or action are ignored.
            val action = intent?.action ?: return
            val device: BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)

            when (action) {
                BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                    when (device?.bondState) {
                        BluetoothDevice.BOND_NONE -> {
                            // Bonding canceled or failed
                            if (device?.address == pendingSpeakerConnectAddress) {
                                clearSpeakerConnectTimeout()
                                pendingSpeakerConnectionCallback = null
                                pendingSpeakerConnectAddress = null
                                layoutMenu?.progresslayout?.visibility = View.GONE
                            }
                            layoutMenu?.clMainLayoutMenu?.visibility = View.VISIBLE
                            Timber.i("Bonding canceled or failed: ${device?.name}")
                        }
                        BluetoothDevice.BOND_BONDING -> {
                            // Pairing dialog likely shown
                            Timber.i("Pairing dialog appeared for ${device?.name}")
                            // The menu window is closed while bonding is in progress; a later
                            // BOND_NONE makes the main menu layout visible again.
                            closeMainMenuWindow()
                        }
                        BluetoothDevice.BOND_BONDED -> {
                            Timber.i("Device bonded: ${device?.name}")
                            // A2DP is started only for the device whose connect is pending, and
                            // the callback saved for that attempt is passed on.
                            if (device != null && device.address == pendingSpeakerConnectAddress) {
                                ErgoApplication.getSpeakerManager()?.connectA2dp(device, pendingSpeakerConnectionCallback)
                            }
                        }
                    }
                }
            }
        }
    }

    // Speaker A2DP connection state listener — refreshes the speaker UI icon on state changes
    private val speakerConnectionStateListener: BluetoothSpeakerManager.SpeakerConnectionStateListener =
        object : BluetoothSpeakerManager.SpeakerConnectionStateListener {
            override fun onSpeakerConnectionStateChanged() {
                // Posted to the main looper so the icon refresh and the debounced list update
                // always run on the main thread, whatever thread reports the state change.
                mHandler.post {
                    refreshBluetoothConnectionIcon()
                    scheduleDebouncedUpdate()
                }
            }
        }

    // Speaker scan callback for BluetoothSpeakerManager
    private val speakerScanCallback: BluetoothSpeakerManager.SpeakerScanCallback =
        object : BluetoothSpeakerManager.SpeakerScanCallback {
            private val TAG = "BleScanCallback"

            override fun onSpeakerFound(device: BluetoothDevice) {
                // The address is the cache key, so a device without one is ignored.
                val address = device.address ?: return
                val cached = discoveredDevices[address]
                // If we've never seen this device, or this is our first time getting a name, cache it!
                if (cached == null || (cached.name == null && device.name != null)) {
                    val extendedDevice = ExtendedBluetoothDevice(device)
                    discoveredDevices[address] = extendedDevice

                    Timber.tag(TAG).i("Cached new speaker: ${extendedDevice.name} [$address]")
                    scheduleDebouncedUpdate()
                }
            }

            override fun onScanStarted() {
                mIsScanning = true
                Timber.tag(TAG).d("onScanStarted: Scan started. Showing progress layout.")
                layoutMenu?.progresslayout?.visibility = View.VISIBLE
                layoutMenu?.tvScanning?.text = getString(R.string.scanning)
            }

            override fun onScanStopped() {
                mIsScanning = false
                Timber.tag(TAG).i("onScanStopped: speaker scan stopped.")
                // The progress layout is hidden only when nothing was found; with results it stays
                // visible.
                if (discoveredDevices.isEmpty()) {
                    layoutMenu?.progresslayout?.visibility = View.GONE
                }
            }
        }

    private val mBinder: IBinder = LocalBinder()

    private var workoutName: String = ""
    private val interfaceUpdateInterval = 50
    private val handlerShowTime = Handler(Looper.getMainLooper())
    private var lastWorkoutStatus: WorkoutStatus = WorkoutStatus.PreStart
    private var layoutTop: LayoutTopContainer? = null
    private val mDataHandler: RowingDataHandler = object : RowingDataHandler(true) {
        override fun onBoatUpdateInterval(workoutInterval: WorkoutInterval) {
            this@EntertainmentForegroundService.onIntervalDataFromBoat(workoutInterval)
        }

        override fun onStrokeForHistory(currentStroke: Stroke) {

        }

        override fun onStrokeSpeedMaintainDataUpdate(speed: Double) {

        }

        override fun onHeaderProgressUpdateRequest(
            value: Float,
            forInfiniteWorkout: Boolean
        ) {
            // Progress is applied only while not stopped; stopped starts true, so nothing is drawn
            // until it is cleared.
            if (!forInfiniteWorkout) {
                if (layoutTop?.headerTopView != null && !stopped) {
                    layoutTop?.headerTopView?.setProgress(value)
                }
            } else {
                if (layoutTop?.infiniteProgressHeader != null && !stopped) {
                    layoutTop?.infiniteProgressHeader?.setProgress(value)
                }
            }
        }

        override fun onBoatDistanceUpdate(toBeDisplayed: String) {
            val currentTime = System.currentTimeMillis()

            // Check if enough time has passed since the last update
            if (currentTime - lastUpdateTime >= throttleInterval) {
                // This return is inside the throttle check, so hidden rows also leave
                // lastUpdateTime unchanged.
                if (layoutBottom?.clMainLayout?.visibility != View.VISIBLE) return
                if (layoutBottom?.rowElementSmall3 != null) {
                    layoutBottom?.rowElementSmall3?.setContent(toBeDisplayed, 0)
                    elapsedMeters = toBeDisplayed
                    lastUpdateTime = currentTime  // Update the timestamp for the last update
                }
            }
        }
        override fun onIntervalAboutToFinish(currentResistance: Int, toastShownForCurrentInterval: Boolean) {
            // The flag is stored before the toast is shown.
            this@EntertainmentForegroundService.toastShownForCurrentInterval = toastShownForCurrentInterval

            showToast(getString(R.string.interval_notf_description, currentResistance), true)
        }

        override fun onHandleVelocityUpdate(
            handUpperLimit: Float,
            handFrequencyBuffer: Float
        ) {

        }

        override fun onSeatSpeedUpdate(index: Float, speed: Float) {

        }

        override fun onForceUpdate(handUpperLimit: Float, handFrequencyBuffer: Float) {

        }

        override fun sendDataToService(handle: Float, flywheel: Long, seat: Int, queue: String?, motor: Int, title: String?) {
            if (layoutMenu?.simpleDebugOverlayView?.visibility == View.VISIBLE) {
                // Only the Handle entry is posted to the main looper and refreshes the whole list;
                // the other entries go through updateItem on the calling thread.
                mHandler.post(Runnable() {
                    debugOverlayValues[5] = "Handle: $handle"
                    adapter?.updateData(debugOverlayValues)
                    adapter?.notifyDataSetChanged()
                    Timber.i("Debug overlay is visible and showing Handle")
                })
                // Indices match positions in debugOverlayValues: 4 Flywheel, 7 Seat, 3 queue, 6
                // Motor, 2 hardware state.
                adapter?.updateItem(4, "Flywheel: $flywheel")
                Timber.i("Debug overlay is visible and showing Flywheel")
                adapter?.updateItem(7, "Seat: $seat")
                Timber.i("Debug overlay is visible and showing Seat")
                // A null queue or title leaves the previous entry on screen.
                if (queue != null) {
                    adapter?.updateItem(3, queue)
                    Timber.i("Debug overlay is visible and showing Queue")
                }
                adapter?.updateItem(6, "Motor: $motor")
                Timber.i("Debug overlay is visible and showing Motor")
                if (title != null) {
                    adapter?.updateItem(2, "Hardware State Message: $title")
                    Timber.i("Debug overlay is visible and showing Hardware State Message")
                }

            }

        }

        override fun onResLvl(resLvl: Short, numCalculationsPerSecond: Int) {
            if (layoutMenu?.simpleDebugOverlayView?.visibility == View.VISIBLE) {
                val resLvlText = "ResLvl: $resLvl"
                // Index 10 is the ResLevel entry and index 0 the Hardware Frequency entry.
                adapter?.updateItem(10, resLvlText)
                Timber.i("Debug overlay is visible and showing Res level")

                val message =
                    String.format("Hardware Frequency: %.2f Hz", numCalculationsPerSecond.toDouble())
                adapter?.updateItem(0, message)
                Timber.i("Debug overlay is visible and showing Hardware frequency")
            }
        }

        override fun onMotorMin(motorMin: Float) {
            if (layoutMenu?.simpleDebugOverlayView?.visibility == View.VISIBLE) {
                val motorMinText = "MotorMin: $motorMin"
                // Index 8 is the Motor Min entry.
                adapter?.updateItem(8, motorMinText)
                Timber.i("Debug overlay is visible and showing Motor min ")
            }
        }

        override fun onMotorMax(motorMax: Float) {
            if (layoutMenu?.simpleDebugOverlayView?.visibility == View.VISIBLE) {
                val motorMaxText = "MotorMax: $motorMax"
                // Index 9 is the Motor Max entry.
                adapter?.updateItem(9, motorMaxText)
                Timber.i("Debug overlay is visible and showing motor max ")
            }
        }

        override fun onSeatConsideredActiveChanged(activeState: Boolean) {
        }


        override fun onBoatValueReport(
            currTotalTime: Float?,
            duration: Long?,
            distance: Float,
            speed: Float
        ) {
            // Only the speed is kept; the other reported values are dropped.
            lastBoatSpeed = speed
        }

        override fun onTBoatValueReport(
            distance: Float?,
            duration: Long?,
            summedSpeed: Float,
            nMeasure: Float
        ) {
        }

        override fun t_boatUpdate(currentKurvenrate: Double) {
        }

        override fun onHeartrateUpdate(hr: Int, minHR: Int?, maxHR: Int?, avgHR: Int?) {
            Timber.d("Received hr %d", hr)
            if (layoutBottom?.clMainLayout?.visibility != View.VISIBLE) return
            if (layoutBottom?.rowElementSmall2 != null) {
                // The same heart rate is written to slot 4 of one row and slot 2 of the other.
                layoutBottom?.rowElementSmall2?.setContentWithTimeout(hr.toString(), 4, 5000)
            }
            if (layoutBottom?.rowElementSmall3 != null) {
                layoutBottom?.rowElementSmall3?.setContentWithTimeout(hr.toString(), 2,5000)
            }
        }

        override fun onPowerHRData(power: Float, hrUpperLimit: Int, dragFactor: Float) {

        }

        override fun onKcalReceived(kcal: String) {
            if (layoutBottom?.clMainLayout?.visibility != View.VISIBLE) return
            if (layoutBottom?.rowElementSmall3 != null) {
                layoutBottom?.rowElementSmall3?.setContent(kcal, 1)
            }
        }

        override fun onScoreUpdate(score: String) {
            if (layoutBottom?.clMainLayout?.visibility != View.VISIBLE) return
            if (layoutBottom?.rowElementLeft != null) {
                layoutBottom?.rowElementLeft?.setContent(score, 2)
            }
        }

        override fun onStrokeUpdate(currentStroke: Stroke) {
            // Set text color for the views
            getDigitalCoachViewSmall()?.setTextColor()
            getDigitalCoachViewSmallRight()?.setTextColor()
            ErgoApplication.recordActivity()

            // Text colour is set on every stroke, but strokes are fed to the coach views only when
            // seat sensor use is allowed.
            if (ErgoApplication.isSeatSensorUsageAllowed()) {
                getDigitalCoachViewSmall()?.addStroke(currentStroke)
                getDigitalCoachViewSmallLeft()?.addStroke(currentStroke)
                getDigitalCoachViewSmallRight()?.addStroke(currentStroke)
            }
        }

        override fun onCatchCompleted() {

        }

        override fun onStrokeDataStringReady(
            strokeRate: String,
            speed500m: String,
            speedkmh: String,
            kcalperH: String,
            power: String,
            speed400: String,
            speedKMH400: String,
            powerperH400: String,
            power400: String,
            speedMper400: String
        ) {
            // Visibility and permission are read once, so all rows in this call use the same
            // state.
            val rowKinoMap = layoutKinomapdata?.parentLayout?.visibility == View.VISIBLE
            val rowBottomisVisible = layoutBottom?.clMainLayout?.visibility == View.VISIBLE
            val seatSensorAllowed = ErgoApplication.isSeatSensorUsageAllowed()

            // The coach view is placed into the map row only when that row is visible and seat
            // sensor use is allowed.
            if (rowKinoMap && seatSensorAllowed) {
                layoutKinomapdata?.rowRightkinoMap?.setContent(
                    getDigitalCoachViewSmall() as RelativeLayout?,
                    0
                )
            }

            if (rowBottomisVisible) {
                layoutBottom?.rowElementRight?.apply {
                    setContent(strokeRate, 0)
                    if (seatSensorAllowed) {
                        // Slot 1 holds the coach view, and only when seat sensor use is allowed;
                        // slot 0 is always the stroke rate.
                        setContent(getDigitalCoachViewSmallRight() as RelativeLayout?, 1)
                    }
                }

                layoutBottom?.rowElementLeft?.apply {
                    setContent(speed500m, 0)
                    setContent(speedkmh, 1)
                    setContent(kcalperH, 2)
                    setContent(power, 3)
                    if (seatSensorAllowed) {
                        // Slot 4 of the left row holds the left coach view, under the same seat
                        // sensor condition.
                        setContent(getDigitalCoachViewSmallLeft() as RelativeLayout?, 4)
                    }
                }

                layoutBottom?.rowElementSmall2?.apply {
                    setContent(speed400, 0)
                    setContent(speedKMH400, 1)
                    setContent(powerperH400, 2)
                    setContent(power400, 3)
                }
            }
        }

    }
    /**
     * 180000 ms is 3 minutes.
     */
    private val switchBackMillis: Long = 180000
    private var setAudioFirstTime: Boolean = true
    private var elapsedMeters: String = "0"
    /**
     * Starts true, so header progress stays untouched until this is cleared.
     */
    private var stopped: Boolean = true
    private var currentInstalledVersion: Int? = 0
    private val brightnessChangeThresHold = 1
    private var lastResistance: Int? = 0
    private var toastShownForCurrentInterval = false
    /**
     * Array order defines the indices passed to updateItem, e.g. index 5 is "Handle" and index 10
     * is "ResLevel"; reordering entries breaks those updates.
     */
    private val debugOverlayValues = arrayOf(
        "Hardware Frequency",
        "Ergo ID: ${ErgoApplication.getErgoID()}",
        "Hardware State Message",
        "Message Down Queue",
        "Flywheel",
        "Handle",
        "Motor",
        "Seat",
        "Motor Min", "Motor Max", "ResLevel")

    private val channelName = "Background Service"
    private val notificationChannelId = "example.permanence"
    private var bluetoothReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)

            // Any ACL connection hides the progress layout, not only the pending speaker's.
            if (action != null) {
                when (action) {
                    BluetoothDevice.ACTION_ACL_CONNECTED -> {
                        // Device connected successfully
                        layoutMenu?.progresslayout?.visibility = View.GONE
                    }
                }
            }
        }
    }
    private val timerHandler = Handler()

}
