/*
 * Runs a rowing workout as a foreground service that draws floating overlay windows over other
 * apps, so the user can keep rowing while another app is in front. onCreate builds every overlay
 * container, wires its listeners, adds each container to the window manager, and starts repeating
 * main-thread loops: a 50 ms workout-status poll, a one-second clock and a 500 ms volume sync.
 * Rowing values arrive through the RowingDataHandler overrides, and workout events through the
 * lifecycle and RowingInterface methods; both write into the shared container fields. The menu
 * also drives speaker scanning and pairing and heart-rate discovery. onDestroy removes the
 * windows, saves the chosen display pages, and ends the workout unless the map banner handed it to
 * the rowing screen.
 */
package de.zalnenia.services

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.provider.Settings.SettingNotFoundException
import android.provider.Settings.System.SCREEN_BRIGHTNESS
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import de.zalnenia.ErgoApplication
import de.zalnenia.R
import de.zalnenia.backend.diagnostics.health.GMSHealthWatchdog
import de.zalnenia.backend.hardware.heartrate.HrConnectableItem
import de.zalnenia.backend.hardware.heartrate.HrPhase
import de.zalnenia.backend.hardware.heartrate.events.HrAvailableDevicesChangedEvent
import de.zalnenia.backend.hardware.heartrate.events.HrStateEvent
import de.zalnenia.backend.hardware.heartrate.hr.ExtendedBluetoothDevice
import de.zalnenia.backend.hardware.speaker.BluetoothSpeakerManager
import de.zalnenia.backend.logging.Crashlytics
import de.zalnenia.backend.logging.Debugger
import de.zalnenia.backend.logging.DeviceStatsHelper
import de.zalnenia.backend.logging.persistence.LocalDeviceStatsStorage
import de.zalnenia.backend.network.DefaultExecutorSupplier
import de.zalnenia.backend.persistence.EntertainmentStorage
import de.zalnenia.backend.persistence.ExperimentalFeatureStorage
import de.zalnenia.backend.persistence.SoundStorage
import de.zalnenia.backend.persistence.UnitsStorage
import de.zalnenia.backend.tools.LogCatcher
import de.zalnenia.backend.workout.Stroke
import de.zalnenia.backend.workout.Workout
import de.zalnenia.backend.workout.WorkoutInterval
import de.zalnenia.backend.workout.WorkoutIntervalConfig
import de.zalnenia.backend.workout.WorkoutIntervalLifecycleListener
import de.zalnenia.backend.workout.WorkoutIntervalStatus
import de.zalnenia.backend.workout.WorkoutLifecycleListener
import de.zalnenia.backend.workout.WorkoutStatus
import de.zalnenia.backend.workout.WorkoutSummary
import de.zalnenia.backend.workout.simpleFormatScore
import de.zalnenia.frontend.ErgoOnClickListener
import de.zalnenia.frontend.RowBottomElementRight
import de.zalnenia.frontend.Settings as FrontendSettings
import de.zalnenia.frontend.activities.IntervalFinishedAdapterService
import de.zalnenia.frontend.activities.rowing.Rowing
import de.zalnenia.frontend.activities.rowing.RowingDataHandler
import de.zalnenia.frontend.activities.rowing.RowingUIConfig
import de.zalnenia.frontend.activities.rowing.RowingUIConfig.LeftSmallDisplayUnit
import de.zalnenia.frontend.activities.rowing.RowingUIConfig.PowerUnit
import de.zalnenia.frontend.activities.rowing.RowingUIConfig.RightLargeDisplayUnit
import de.zalnenia.frontend.activities.rowing.RowingUIConfig.RightSmallDisplayUnit
import de.zalnenia.frontend.activities.rowing.WorkoutFinished
import de.zalnenia.frontend.activities.rowing.digitalcoach.DigitalCoachViewSmallService
import de.zalnenia.frontend.activities.settings.heartrate.HrConnectableItemAdapter
import de.zalnenia.frontend.activities.startmenu.StartMenu
import de.zalnenia.frontend.activities.videoGallery.clickCameFrom
import de.zalnenia.frontend.activities.videoGallery.currentOffsetStored
import de.zalnenia.frontend.activities.videoGallery.getApkFile
import de.zalnenia.frontend.activities.videoGallery.isPackageInstalled
import de.zalnenia.frontend.activities.videoGallery.isserviceDestroyed
import de.zalnenia.frontend.activities.videoGallery.listIndex
import de.zalnenia.frontend.activities.videoGallery.showDownloadingAppsProgress
import de.zalnenia.frontend.adapter.ServiceDeviceAdapter
import de.zalnenia.frontend.adapter.SimpleDebugOverlayAdapter
import de.zalnenia.frontend.custumviews.Bubble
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
import de.zalnenia.utils.ErrorLogStorage
import de.zalnenia.utils.LocaleHelper
import de.zalnenia.utils.WorkoutIntervalsRepository
import de.zalnenia.utils.bluetoothAdapter
import de.zalnenia.utils.disconnectUnpairDevice
import de.zalnenia.utils.formatTimeWithTenths
import de.zalnenia.utils.formatTimeWithoutTenths
import de.zalnenia.utils.registerBluetooth
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber


/**
 * The service itself implements the workout, interval and finished-dialog interfaces and
 * Firebase's ValueEventListener. It therefore passes `this` directly as the listener to
 * ErgoApplication and to the remote debug-flag reference, and it is its own rowingInterface.
 */
@SuppressLint("UseCompatLoadingForDrawables")
class EntertainmentForegroundService : LifecycleService(), WorkoutLifecycleListener,
    WorkoutIntervalLifecycleListener, WorkoutFinished.RowingInterface, ValueEventListener {

    private var ispaired = false

    /**
     * Main-looper handler. It moves speaker state callbacks and the debug overlay's Handle row
     * onto the UI thread, and it runs the 15 s speaker connection timeout.
     */
    val mHandler = Handler(Looper.getMainLooper())

    /**
     * Returned by onBind. Its getService goes through the weak self reference instead of holding
     * the service directly.
     */
    private val mBinder: IBinder = LocalBinder()

    private var mInterfaceUpdateHandler: Handler? = null

    private var mInterfaceUpdateRunnable: Runnable? = null

    /**
     * Gap between passes of the workout-status loop in updateRowingInterface, in ms. The first
     * pass waits ten times this value, so it starts 500 ms after onCreate.
     */
    private val interfaceUpdateInterval = 50

    /**
     * Main-looper handler for the one-second clock runnable. onDestroy removes that runnable from
     * it.
     */
    private val handlerShowTime = Handler(Looper.getMainLooper())

    private var runnableShowTime: Runnable? = null

    /**
     * Three coach views. The plain one goes into the map data panel, and Left and Right go into
     * the bottom bar's left and right large elements. Each one receives every stroke when seat
     * sensor use is allowed.
     */
    private var digitalCoachViewSmall: DigitalCoachViewSmallService? = null

    private var digitalCoachViewSmallRight: DigitalCoachViewSmallService? = null

    private var digitalCoachViewSmallLeft: DigitalCoachViewSmallService? = null

    private var lastBoatSampleWorkoutInterval: WorkoutInterval? = null

    /**
     * Latest boat speed from onBoatValueReport. showLeaveEntertainmentView reads it in the
     * "automatic" mode to decide whether to ask before leaving.
     */
    private var lastBoatSpeed = 0f

    /**
     * Volatile because the workout-finished timeout thread polls it. The bubble click handlers on
     * the main thread set it to true to end that thread's loop.
     */
    @Volatile
    private var finished = false

    private var totalHeight = 0

    /**
     * Status seen on the previous loop pass. Comparing against it makes the Finished handling run
     * once per status change instead of every 50 ms.
     */
    private var lastWorkoutStatus: WorkoutStatus? = null

    /**
     * Null until the first loop pass, so the first pass always writes the resistance text.
     */
    private var lastResistance: Int? = null

    /**
     * Minimum change in raw brightness between system writes. At 0 the abs check in the brightness
     * seekbar listener passes for every user move.
     */
    private val brightnessChangeThresHold: Int = 0

    /**
     * Raw 0–255 value that the brightness seekbar last wrote to the system setting.
     */
    private var lastSetBrightness = 0

    private var hrAdapter: HrConnectableItemAdapter? = null

    /**
     * True while the user drags the audio seekbar. The volume sync runnable skips its comparison
     * during the drag, so it does not move the bar under the finger.
     */
    private var isSeekbarUpdating = false

    private var intervalFinishedAdapter: IntervalFinishedAdapterService? = null

    /**
     * Tap counter for the debug overlay gesture. It is reset whenever a tap falls outside the
     * timeThreshold window that starts at mStartTime.
     */
    private var mClickCount = 0

    private var mStartTime: Long = 0

    /**
     * Length in ms of the window for the debug triple-tap, counted from its first tap.
     */
    private val timeThreshold: Long = 500

    /**
     * Time of the last distance write to the bottom bar. With throttleInterval it limits
     * onBoatDistanceUpdate to one write every 500 ms.
     */
    private var lastUpdateTime: Long = 0

    private val throttleInterval: Long = 500

    /**
     * Rows of the debug overlay. Callers update rows by fixed index: 0 frequency, 2 state message,
     * 3 queue, 4 flywheel, 5 handle, 6 motor, 7 seat, 8 and 9 motor min and max, 10 resistance
     * level. Reordering the entries would put values into the wrong rows. Row 1 holds the ergo ID
     * and is built once when the service is constructed.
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

    /**
     * Start time of the finished-dialog timeout. The timeout thread sets it on its first pass, and
     * workoutFinished resets it to 0 for each new dialog.
     */
    private var mOpenedMillis = 0L

    /**
     * Makes the width change in hideSuggestionBox run only once per service instance.
     */
    private var isWidthChanged = false

    /**
     * Main-dispatcher scope for the speaker list debounce and the delayed scan restart.
     * SupervisorJob stops one failed child from cancelling the others, and onDestroy cancels the
     * whole scope.
     */
    private val uiUpdateScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Pending debounced refresh of the speaker list. Each new request cancels and replaces it.
     */
    private var uiUpdateJob: Job? = null

    /**
     * Runs the volume sync runnable. onDestroy clears every callback on it.
     */
    private val timerHandler = Handler(Looper.getMainLooper())

    /**
     * Set only by the scan callback's start and stop events, not by startScanning. startScanning
     * checks it so a second scan is not started while one runs.
     */
    private var mIsScanning = false

    /**
     * Maps an HR source id to that source's last non-empty active item id. refreshHrItems falls
     * back to it, so the list keeps highlighting a device while the live id is briefly null.
     */
    private var hrUiLastActiveItemIdBySource = mutableMapOf<String, String>()

    /**
     * Type of the first interval of the finished workout. The repeat bubble reuses it as the new
     * workout's name.
     */
    private var workoutName: String = ""

    /**
     * Speaker list adapter. It is fed only by updateAdapterWithDiscoveredDevices, or with an empty
     * list during a scan restart.
     */
    private var mAdapter: ServiceDeviceAdapter? = null

    // Pending speaker connection state
    var pendingSpeakerConnectAddress: String? = null

    /**
     * Kept together with pendingSpeakerConnectAddress so the bond receiver can continue with an
     * A2DP connect after pairing. It is cleared on bond failure, timeout or connect error.
     */
    var pendingSpeakerConnectionCallback: BluetoothSpeakerManager.SpeakerConnectionCallback? = null

    /**
     * Kept so clearSpeakerConnectTimeout removes exactly the pending timeout from mHandler.
     */
    private var speakerConnectTimeoutRunnable: Runnable? = null

    /**
     * Set to this service in onCreate. The finished dialog's bubbles call back through it.
     */
    private var rowingInterface: WorkoutFinished.RowingInterface? = null

    private var currentInstalledVersion: Int? = null

    /**
     * True for each new instance, so onCreate seeds the audio seekbar once from the stored sound
     * factor.
     */
    private var setAudioFirstTime: Boolean = true

    /**
     * Debug overlay adapter created by setAdapterListData. The data handler callbacks update its
     * rows by index.
     */
    private var adapter: SimpleDebugOverlayAdapter? = null

    /**
     * Remote debug flag reference. A non-null value means the listener is already attached, and
     * createRemoteOverlayListener checks this so it does not attach twice.
     */
    private var showDebugRef: DatabaseReference? = null

    /**
     * Channel id for the foreground notification on API 26 and above.
     */
    private val notificationChannelId: String = "entertainment_foreground_service"

    private val channelName: String = "Entertainment"

    /**
     * Last distance text written to the bottom bar. The status loop passes it to the interval
     * notification check.
     */
    private var elapsedMeters: String? = null

    /**
     * Whether the "about to finish" toast has already shown for the current interval. The data
     * handler sets it, and onIntervalDataFromBoat clears it when a finished section is closed.
     */
    private var toastShownForCurrentInterval = false

    /**
     * Set true in onDestroy. It stops the status loop from rescheduling itself and blocks later
     * header progress writes.
     */
    private var stopped = false

    /**
     * 180000 ms, three minutes. After this long with the finished dialog open and no bubble
     * clicked, the timeout thread returns to the start menu.
     */
    private val switchBackMillis: Long = 180000

    /**
     * Weak self reference passed to helpers and the binder. Many click handlers check it for null
     * before touching storage or starting activities.
     */
    private val serviceReference = WeakReference(this)

    /**
     * Adds, updates and removes the overlay windows. It is created late in onCreate and set to
     * null in onDestroy, so earlier or later calls do nothing through the safe call.
     */
    private var windowManagerHelper: WindowManagerHelper? = null

    // Speaker scan callback for BluetoothSpeakerManager
    private val speakerScanCallback: BluetoothSpeakerManager.SpeakerScanCallback =
        object : BluetoothSpeakerManager.SpeakerScanCallback {
            private val TAG = "BleScanCallback"

            // Called once per scan result. Devices without an address are dropped, because the
            // cache is keyed by address.
            override fun onSpeakerFound(device: BluetoothDevice) {
                val address = device.address ?: return
                val cached = discoveredDevices[address]
                // If we've never seen this device, or this is our first time getting a name, cache it!
                if (cached == null || (cached.name == null && device.name != null)) {
                    // The wrapper lets the list carry a connected flag. A later sighting that
                    // still has no name, or a repeat of a named device, leaves the cache and the
                    // list untouched.
                    val extendedDevice = ExtendedBluetoothDevice(device)
                    discoveredDevices[address] = extendedDevice

                    Timber.tag(TAG).i("Cached new speaker: ${extendedDevice.name} [$address]")
                    // Debounced, so a burst of results leads to a single list refresh.
                    scheduleDebouncedUpdate()
                }
            }

            override fun onScanStarted() {
                mIsScanning = true
                Timber.tag(TAG).d("onScanStarted: Scan started. Showing progress layout.")
                // The same progress layout serves as the scanning indicator here and as the
                // connecting indicator in handleAudioDevice, which is why the text is reset each
                // time.
                layoutMenu?.progresslayout?.visibility = View.VISIBLE
                layoutMenu?.tvScanning?.text = getString(R.string.scanning)
            }

            override fun onScanStopped() {
                mIsScanning = false
                Timber.tag(TAG).i("onScanStopped: speaker scan stopped.")
                // With devices found, the list refresh has already hidden the progress layout.
                // With none, it is hidden here so the spinner does not outlive the scan.
                if (discoveredDevices.isEmpty()) {
                    layoutMenu?.progresslayout?.visibility = View.GONE
                }
            }
        }

    // Speaker A2DP connection state listener — refreshes the speaker UI icon on state changes
    private val speakerConnectionStateListener: BluetoothSpeakerManager.SpeakerConnectionStateListener =
        object : BluetoothSpeakerManager.SpeakerConnectionStateListener {
            override fun onSpeakerConnectionStateChanged() {
                // Posting to mHandler runs the icon and list refresh on the main thread, whatever
                // thread the manager calls from.
                mHandler.post {
                    refreshBluetoothConnectionIcon()
                    scheduleDebouncedUpdate()
                }
            }
        }

    /**
     * Performance trace that spans onCreate to onDestroy. Failures to start or stop it are only
     * logged.
     */
    private var serviceRowingTrace: Trace? = null

    /**
     * Address-keyed cache of speakers from the bonded list and from scans. mutableMapOf keeps
     * insertion order, and the stable sort in the list refresh keeps that order for every device
     * except the connected one.
     */
    private val discoveredDevices = mutableMapOf<String, ExtendedBluetoothDevice>()

    /**
     * Follows the pairing of the speaker the user picked. BONDING hides the menu so the system
     * pairing dialog is visible. BONDED for the pending address continues with an A2DP connect.
     * NONE clears pending state for that address and shows the menu again.
     */
    private val bluetoothBondDialog = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action ?: return
            val device: BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)

            when (action) {
                BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                    when (device?.bondState) {
                        BluetoothDevice.BOND_NONE -> {
                            // Bonding canceled or failed
                            if (device?.address == pendingSpeakerConnectAddress) {
                                // The timeout is cleared first so it cannot show a failure toast
                                // after this bond failure has already been handled.
                                clearSpeakerConnectTimeout()
                                pendingSpeakerConnectionCallback = null
                                pendingSpeakerConnectAddress = null
                                layoutMenu?.progresslayout?.visibility = View.GONE
                            }
                            // The menu is shown again after any bond failure, not only for the
                            // pending device.
                            layoutMenu?.clMainLayoutMenu?.visibility = View.VISIBLE
                            Timber.i("Bonding canceled or failed: ${device?.name}")
                        }
                        BluetoothDevice.BOND_BONDING -> {
                            // Pairing dialog likely shown
                            Timber.i("Pairing dialog appeared for ${device?.name}")
                            // closeMainMenuWindow also stops heart-rate discovery and the speaker
                            // scan, so neither keeps running while the pairing dialog is in front.
                            closeMainMenuWindow()
                        }
                        BluetoothDevice.BOND_BONDED -> {
                            Timber.i("Device bonded: ${device?.name}")
                            // Uses the callback stored by handleAudioDevice. Bonds completed for
                            // any other device are only logged.
                            if (device != null && device.address == pendingSpeakerConnectAddress) {
                                ErgoApplication.getSpeakerManager()?.connectA2dp(device, pendingSpeakerConnectionCallback)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Source of live rowing values. listen() in onCreate starts delivery, and stop() and
     * onDestroy() in onDestroy end it unless the map banner handed over the workout. The empty
     * overrides ignore values the overlay does not show.
     */
    private val mDataHandler: RowingDataHandler = object : RowingDataHandler(true) {
        override fun onBoatUpdateInterval(workoutInterval: WorkoutInterval) {
            // Forwards each interval sample so a section that has just finished can be closed in
            // the progress header.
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
            // forInfiniteWorkout picks which of the two headers receives the progress. Writes stop
            // once onDestroy has set stopped.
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
                if (layoutBottom?.clMainLayout?.visibility != View.VISIBLE) return
                if (layoutBottom?.rowElementSmall3 != null) {
                    layoutBottom?.rowElementSmall3?.setContent(toBeDisplayed, 0)
                    // Kept for the status loop, which hands it to the interval notification check.
                    elapsedMeters = toBeDisplayed
                    lastUpdateTime = currentTime  // Update the timestamp for the last update
                }
            }
        }
        override fun onIntervalAboutToFinish(currentResistance: Int, toastShownForCurrentInterval: Boolean) {
            // Copies the handler's flag into the service field of the same name. The status loop
            // passes that field back on its next notification check.
            this@EntertainmentForegroundService.toastShownForCurrentInterval = toastShownForCurrentInterval

            // Shown in the separate toast window for 2900 ms (see showToast).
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
            // Runs only while the debug overlay is visible. The Handle row is written into the
            // array, and the whole list is pushed on the main thread. The other rows go through
            // updateItem directly on whichever thread delivers this callback.
            if (layoutMenu?.simpleDebugOverlayView?.visibility == View.VISIBLE) {
                mHandler.post(Runnable() {
                    debugOverlayValues[5] = "Handle: $handle"
                    adapter?.updateData(debugOverlayValues)
                    adapter?.notifyDataSetChanged()
                    Timber.i("Debug overlay is visible and showing Handle")
                })
                // Indexes 4, 7, 3, 6 and 2 match the row order in debugOverlayValues. Queue and
                // title rows are left unchanged when their values are null.
                adapter?.updateItem(4, "Flywheel: $flywheel")
                Timber.i("Debug overlay is visible and showing Flywheel")
                adapter?.updateItem(7, "Seat: $seat")
                Timber.i("Debug overlay is visible and showing Seat")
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
            // Example: 50 calculations per second shows "Hardware Frequency: 50.00 Hz" in row 0.
            // String.format uses the default locale, so the decimal separator follows the device
            // locale.
            if (layoutMenu?.simpleDebugOverlayView?.visibility == View.VISIBLE) {
                val resLvlText = "ResLvl: $resLvl"
                adapter?.updateItem(10, resLvlText)
                Timber.i("Debug overlay is visible and showing Res level")

                val message =
                    String.format("Hardware Frequency: %.2f Hz", numCalculationsPerSecond.toDouble())
                adapter?.updateItem(0, message)
                Timber.i("Debug overlay is visible and showing Hardware frequency")
            }
        }

        override fun onAvgPaceChange(avgPaceBefore: Float, avgPaceAfter: Float) {}

        // Fills debug row 8, and only while the overlay is visible.
        override fun onMotorMin(motorMin: Float) {
            if (layoutMenu?.simpleDebugOverlayView?.visibility == View.VISIBLE) {
                val motorMinText = "MotorMin: $motorMin"
                adapter?.updateItem(8, motorMinText)
                Timber.i("Debug overlay is visible and showing Motor min ")
            }
        }

        // Fills debug row 9, and only while the overlay is visible.
        override fun onMotorMax(motorMax: Float) {
            if (layoutMenu?.simpleDebugOverlayView?.visibility == View.VISIBLE) {
                val motorMaxText = "MotorMax: $motorMax"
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
            // Only the speed is kept. It decides whether leaving asks for confirmation in the
            // "automatic" mode.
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
            // Nothing is written while the bottom bar is collapsed to the bubble.
            if (layoutBottom?.clMainLayout?.visibility != View.VISIBLE) return
            if (layoutBottom?.rowElementSmall2 != null) {
                // The same heart rate goes into slot 4 of the right small element and slot 2 of
                // the left small element. These are the pages showUIConfig maps to HEARTRATE, and
                // onHrStateEvent drives the same slots. 5000 is passed as the timeout.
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
                // Slot 1 is the page showUIConfig selects for LeftSmallDisplayUnit.KCALS.
                layoutBottom?.rowElementSmall3?.setContent(kcal, 1)
            }
        }

        override fun onScoreUpdate(score: String) {
            if (layoutBottom?.clMainLayout?.visibility != View.VISIBLE) return
            if (layoutBottom?.rowElementLeft != null) {
                // Writes the score into slot 2 of the left large element. onStrokeDataStringReady
                // writes kcal per hour to that same slot, so whichever call comes last is shown.
                layoutBottom?.rowElementLeft?.setContent(score, 2)
            }
        }

        override fun onStrokeUpdate(currentStroke: Stroke) {
            // Set text color for the views
            digitalCoachViewSmall?.setTextColor()
            digitalCoachViewSmallRight?.setTextColor()
            // Every stroke counts as user activity for the application.
            ErgoApplication.recordActivity()

            // Coach views receive strokes only when seat sensor use is allowed. Otherwise they
            // keep their last state.
            if (ErgoApplication.isSeatSensorUsageAllowed()) {
                digitalCoachViewSmall?.addStroke(currentStroke)
                digitalCoachViewSmallLeft?.addStroke(currentStroke)
                digitalCoachViewSmallRight?.addStroke(currentStroke)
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
            // Visibility is read once up front, so a collapsed bar or a hidden map panel skips all
            // of its writes for this stroke.
            val rowKinoMap = layoutKinomapdata?.parentLayout?.visibility == View.VISIBLE
            val rowBottomisVisible = layoutBottom?.clMainLayout?.visibility == View.VISIBLE
            val seatSensorAllowed = ErgoApplication.isSeatSensorUsageAllowed()

            // The map panel shows only the coach view, and only with seat sensor use allowed.
            if (rowKinoMap && seatSensorAllowed) {
                layoutKinomapdata?.rowRightkinoMap?.setContent(
                    digitalCoachViewSmall as RelativeLayout?,
                    0
                )
            }

            if (rowBottomisVisible) {
                // Slot numbers match the page numbers used by showUIConfig and getCurrentUIConfig.
                // For example, right element slot 0 is stroke rate and slot 1 is coach, so
                // switching pages shows the matching value.
                layoutBottom?.rowElementRight?.apply {
                    setContent(strokeRate, 0)
                    if (seatSensorAllowed) {
                        setContent(digitalCoachViewSmallRight as RelativeLayout?, 1)
                    }
                }

                // Left slots 0 to 4 are min per 500 m, km/h, kcal per hour, power and coach, in
                // the same order as the PowerUnit pages.
                layoutBottom?.rowElementLeft?.apply {
                    setContent(speed500m, 0)
                    setContent(speedkmh, 1)
                    setContent(kcalperH, 2)
                    setContent(power, 3)
                    if (seatSensorAllowed) {
                        setContent(digitalCoachViewSmallLeft as RelativeLayout?, 4)
                    }
                }

                // The small right element gets the averaged values in slots 0 to 3, matching the
                // AVG_* pages of RightSmallDisplayUnit. Slot 4 is left to the heart rate callback.
                layoutBottom?.rowElementSmall2?.apply {
                    setContent(speed400, 0)
                    setContent(speedKMH400, 1)
                    setContent(powerperH400, 2)
                    setContent(power400, 3)
                }
            }
        }

    }

    private var layoutInflater: LayoutInflater? = null

    /**
     * Overlay containers. Each wraps one inflated view that is added as its own window. All are
     * created in onCreate, and their views are removed from the window manager in onDestroy.
     */
    private var layoutTop: LayoutTopContainer? = null

    private var layoutBottom: LayoutBottomContainer? = null

    private var layoutInterval: LayoutIntervalContainer? = null

    private var layoutToast: LayoutToastContainer? = null

    var layoutMenu: LayoutMenuContainer? = null

    private var layoutExpand: LayoutExpandContainer? = null

    private var layoutLeaveEntertainmentContainer: LayoutLeaveEntertainmentContainer? = null

    private var layoutKinomapBackBtn: LayoutKinomapBackBtnContainer? = null

    private var layoutKinomapdata: LayoutkinomapDataContainer? = null

    /**
     * Stored "don't show" choice for the bubble hint. True hides the hint and swaps in the expand
     * window parameters built for that case.
     */
    private var shoudlShowCheckboxOrNot: Boolean = false

    /**
     * Stored "don't show" choice for the header hint. True hides it.
     */
    private var shoudlShowCheckboxOrNotHeader: Boolean = false

    /**
     * Window parameters for each container. They are built only on API 26 and above, so on older
     * versions they stay null when the views are added.
     */
    private var layoutparamsTop: WindowManager.LayoutParams? = null

    private var layoutparamsBottom: WindowManager.LayoutParams? = null

    private var layoutparamsToast: WindowManager.LayoutParams? = null

    private var layoutparamsMenu: WindowManager.LayoutParams? = null

    private var layoutparamsKinomapBtn: WindowManager.LayoutParams? = null

    private var layoutparamsKinomapData: WindowManager.LayoutParams? = null

    private var layoutParamInterval: WindowManager.LayoutParams? = null

    private var layoutparamsExpand: WindowManager.LayoutParams? = null

    private var layoutparamsLeaveEntertainment: WindowManager.LayoutParams? = null

    /**
     * Set true in onCreate before the visibility block, so every new service starts collapsed to
     * the floating bubble.
     */
    private var cameFromActivity = false

    /**
     * Set by the map banner when it hands the workout to the rowing screen. onDestroy then skips
     * stopping the data handler and ending the workout, and finishService clears it.
     */
    private var clickedOnMapBanner = false

    /**
     * Registered for ACL connect, disconnect-request and disconnect, but only ACL_CONNECTED acts
     * by hiding the progress layout. The field is nullable so onDestroy can drop it after
     * unregistering.
     */
    private var bluetoothReceiver: BroadcastReceiver? = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)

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

    /**
     * Whether heart-rate discovery was started from the menu. The spinner logic in refreshHrItems
     * and onHrStateEvent reads it. Volatile keeps reads current across threads.
     */
    @Volatile
    private var hrDiscoveryInProgress = false

    /**
     * True only when setupHrSection made the EventBus registration, so teardownHrEventBus never
     * removes a registration it did not make.
     */
    private var hrEventBusRegistered = false

    /**
     * Created on the first showToast with the calling thread's looper. onDestroy clears its
     * pending hides.
     */
    private var showToastHandler: Handler? = null

    /**
     * Previous interval sample from the boat. When it reads Finished, its header section is closed
     * on the next sample and by the status loop's finish handling.
     */
    private var lastWorkoutInterval: WorkoutInterval? = null

    var pendingChiptuneToastText: String? = null

    inner class LocalBinder : Binder() {

        /**
         * Returns null instead of throwing when the service object has already been collected, so
         * bound clients must handle null.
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

    private fun scheduleDebouncedUpdate() {
        // Example: finds at 0, 100 and 200 ms cancel the first two jobs, leaving one refresh at
        // about 700 ms.
        uiUpdateJob?.cancel()
        uiUpdateJob = uiUpdateScope.launch {
            delay(500) // 500ms debounce delay
            updateAdapterWithDiscoveredDevices()
        }
    }

    internal fun updateAdapterWithDiscoveredDevices() {
        val spManager = ErgoApplication.getSpeakerManager()
        // takeIf drops the address when the manager reports it is not connected, so a leftover
        // connectedDevice is never flagged.
        val connectedDeviceAddress = spManager?.takeIf { it.isConnected() }?.connectedDevice?.address

        // Copy each discovered device and flag the one the speaker manager is connected to
        val deviceList = discoveredDevices.values.map { rawDevice ->
            ExtendedBluetoothDevice(rawDevice).apply {
                // The result is true only when a connected address is known and equal to this
                // device. == true turns the nullable result into false otherwise.
                isConnected = connectedDeviceAddress?.let { device.address == it } == true
            }
        }.sortedByDescending { it.isConnected }

        // The list holds fresh copies, so the flag set here never changes the cached entries.
        mAdapter?.submitList(deviceList)

        // Hiding only on a non-empty list leaves the spinner up while nothing has been found yet.
        if (deviceList.isNotEmpty()) {
            layoutMenu?.progresslayout?.visibility = View.GONE
        }
    }

    private fun refreshBluetoothConnectionIcon() {
        val spManager = ErgoApplication.getSpeakerManager()
        // The menu's speaker icon is shown only while the manager reports a connection.
        layoutMenu?.bluetoothIcon?.visibility =
            if (spManager?.isConnected() == true) View.VISIBLE else View.GONE
    }

    override fun attachBaseContext(newBase: Context) {
        // Wrapping the base context applies the app's chosen locale to every resource string the
        // overlay loads.
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    override fun onCreate() {
        super.onCreate()
        Crashlytics.setString("entertainment_service_state", "created")
        // The service moves to the foreground before any overlay work. API 26 and above need a
        // notification channel. Older versions post an empty Notification with id 1.
        if (Build.VERSION.SDK_INT >= 26) {
            startMyOwnForeground()
        } else {
            startForeground(1, Notification())
        }
        if (Build.VERSION.SDK_INT >= 26) {
            Timber.i("inflating window layout manager")

            // Every window parameter comes from the factory. Below API 26 none are built, and the
            // fields stay null.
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
        val language = ErgoApplication.getAppliedLocale()

        // Global state, the rendering transition controller and the health watchdog learn that the
        // overlay is up. onDestroy reverses each of these.
        EntertainmentServiceState.isRunning = true
        RenderingTransitionController.markEntertainmentActive()
        GMSHealthWatchdog.notifyServiceActive()
        Crashlytics.setString("entertainment_overlay_active", "true")
        cameFromActivity = true
        layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Each container inflates its view with the applied locale, then the localize calls fill
        // its texts.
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

        // The bottom bar is given the service and the left and right coach views before the top
        // elements show the current score.
        layoutBottom?.initializeView(serviceReference.get())
        layoutBottom?.initializeTopElements(
            serviceReference.get(),
            digitalCoachViewSmallLeft,
            digitalCoachViewSmallRight,
            getScore()
        )

        // Needs layoutMenu to exist. It wires the heart-rate list and registers this service on
        // EventBus.
        setupHrSection()


        // The map panel's coach slot gets a blank label and the plain coach view.
        if (ErgoApplication.isSeatSensorUsageAllowed()){
            layoutKinomapdata?.rowRightkinoMap?.setLabel(" " , 0)
            layoutKinomapdata?.rowRightkinoMap?.setContent(digitalCoachViewSmall!!,0)
        }

        // Registering Bond State Receiver
        this.registerReceiver(bluetoothBondDialog, IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED))
        // IndexOutOfBoundsException from interval lookups is caught, so a malformed workout does
        // not abort onCreate.
        try {
            initializeProgressHeader(ErgoApplication.getWorkout())
            Timber.i("Initialising progress header")
        }catch (e: IndexOutOfBoundsException){
            Timber.e(e,"Catched index out of bounds...")
        }

        //sets recycler view
        layoutMenu?.scanList?.layoutManager = LinearLayoutManager(this)
        // Created before listeners() runs, because listeners() attaches the item click and
        // long-click handlers to it.
        mAdapter = ServiceDeviceAdapter(this)
        layoutMenu?.scanList?.adapter = mAdapter
        val speakerManager = ErgoApplication.getSpeakerManager()
        // The speaker icon and list follow A2DP changes from now on. onDestroy removes this
        // listener.
        speakerManager?.addConnectionStateListener(speakerConnectionStateListener)


        // Runs before the windows are added, so a replaced expand window parameter set is the one
        // the bubble window uses.
        fetchStoredVals()
        //sets listners
        listeners()
        //register broadcast
        registerBluetooth()
        // Registers the ACL receiver. Registration errors are only logged.
        intentFilterForBluetooth()

        //set brightness seekbar from the current screen brightness
        try {
            //calculate percentage of brightness [ percentage/ total* 100]
            val progressBrightness: Float = Settings.System.getInt(this.contentResolver, SCREEN_BRIGHTNESS) / 2.550f
            // The raw value runs from 0 to 255 and is divided by 2.55 and rounded, the inverse of
            // the seekbar's write, so 127 maps to 50 and 255 to 100. The min keeps the seekbar at
            // most 100.
            layoutMenu?.displaySeekbar?.progress = min(100, progressBrightness.roundToInt())
            //set brightness value
            layoutMenu?.brightnessPercentage?.text = "${layoutMenu?.displaySeekbar?.progress}%"
            Timber.i("Setting display seekbar progress")
        } catch (e: SettingNotFoundException) {
            // When the setting is missing, 153 is written and the seekbar is shown full below.
            Settings.System.putInt(this.contentResolver, SCREEN_BRIGHTNESS, 153)
            //seek bar will be max in case of exception
            layoutMenu?.displaySeekbar?.progress = 100
            Timber.e(e, "crash while setting the brightness")
        }

        layoutMenu?.displaySeekbar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekbar: SeekBar, progress: Int, fromUser: Boolean) {
                // Setting brightness
                if (fromUser) {
                    // Example: progress 40 gives 40 / 100 * 255 = 102, which is written to the
                    // system brightness setting.
                    val brightness = (progress / 100.0f * 255 * 1.0f).toInt()

                    // With the threshold at 0, every user move is written and the label updated.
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
                    // Volume changes are dropped when the application instance is missing.
                    if(ErgoApplication.getInstance() == null)return


                    // Example: progress 75 passes 0.75 as the device sound volume factor.
                    ErgoApplication.getInstance()?.setDeviceSoundVolume(progress / 100f)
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



        // Returning here skips the rest of onCreate, including adding the overlay windows and
        // starting the status loop and the clock.
        if(ErgoApplication.getInstance() == null)return
        if(setAudioFirstTime){

            setAudioFirstTime = false

            // Example: a stored factor of 0.42 shows 42%. Negative factors clamp to 0, and factors
            // above 1 cap at 100.
            val progress =min(100, (SoundStorage.getSoundFactor() * 100).coerceAtLeast(0f).toInt())
            layoutMenu?.audioSeekbar?.progress = progress
            layoutMenu?.audioPercentage?.text = "$progress%"
        }

        // sync the audio seekbar if the volume is changed by the volume rocker
        var volumeSyncRunnable: Runnable? = null

        // The Runnable reposts itself every 500 ms through the captured volumeSyncRunnable variable. That
        // variable is declared nullable first so the lambda can refer to itself.
        volumeSyncRunnable = Runnable {
            // Example: stream volume 9 gives 0.6. With 0.5 stored, the gap of 0.1 exceeds 0.05, so
            // 0.6 is stored and the seekbar shows 60%. A stored 0.58 would be left unchanged.
            if (!isSeekbarUpdating) {
                val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
                val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                val volumeFactor = currentVolume / 15f  // Assuming max volume is 15

                if (abs(volumeFactor - SoundStorage.getSoundFactor()) > 0.05) {
                    ErgoApplication.getInstance()?.setDeviceSoundVolume(volumeFactor)
                    val progress =min(100, (SoundStorage.getSoundFactor() * 100).coerceAtLeast(0f).toInt())
                    layoutMenu?.audioSeekbar?.progress = progress
                    layoutMenu?.audioPercentage?.text = "$progress%"
                }
            }

            // Reschedule the Runnable
            volumeSyncRunnable?.let {
                timerHandler.postDelayed(it, 500)
            }
        }


        // Schedule the Runnable
        if (volumeSyncRunnable != null) {
            // The first run is immediate. Later runs follow every 500 ms until onDestroy clears
            // timerHandler.
            timerHandler.post(volumeSyncRunnable)
        }


        // Always true here, because onCreate set it above. The service opens collapsed: bars, menu
        // and finished dialog hidden, only the bubble shown.
        if (cameFromActivity) {
            layoutBottom?.clMainLayout?.visibility = GONE
            layoutMenu?.clMainLayoutMenu?.visibility = GONE
            layoutTop?.customMainLayout?.visibility = GONE
            layoutInterval?.intervalDialogBackground?.visibility = GONE
            layoutExpand?.fullScrExp?.visibility = VISIBLE
            Timber.i("service opened from activity %s", cameFromActivity)
        }

        // The full-screen button in the top bar collapses the overlay back to the bubble.
        layoutTop?.fullScreenBtn?.setOnClickListener(object : ErgoOnClickListener("service-fullscr-btn") {
            override fun onClickEvent(view: View) {
                layoutBottom?.clMainLayout?.visibility = GONE
                layoutMenu?.clMainLayoutMenu?.visibility = GONE
                layoutTop?.customMainLayout?.visibility = GONE
                layoutExpand?.fullScrExp?.visibility = VISIBLE
                Timber.i("clicked on full screen button Entertainment service")
            }
        })
        // Tapping the interval toast dismisses it before its 2900 ms timer.
        layoutToast?.toastLayout?.setOnClickListener { v ->
            layoutToast?.toastLayout?.visibility = GONE
        }
        stopped = false
        // Drags the floating bubble and routes taps to its back and menu icons by screen position.
        // It returns true for every event, so the view's own click handling runs only through
        // performClick.
        layoutExpand?.fullScrExp?.setOnTouchListener(object : View.OnTouchListener {
            private var initialX = 0
            private var initialY = 0
            private var initialTouchX = 0f
            private var initialTouchY = 0f
            private var isMoved = false
            private var isLongClick = false
            private var isClickHandled = false
            private var lastUpdateTime = 0L
            // A finger must move more than 10 px on either axis before a touch counts as a drag
            // instead of a tap.
            private val TOUCH_SLOP = 10 // Sensitivity threshold in pixels
            // Window writes are spaced at least 16 ms apart during a drag, about 60 per second.
            private val FRAME_TIME_MS = 16L // Target ~60 FPS

            //added for constant ui updating Variables
            private val MIN_MOVEMENT_DELTA = 2 // Minimum x/y change to trigger update
            // Position of the last window write. A drag step must move at least MIN_MOVEMENT_DELTA
            // from it before the window is written again.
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
                        // Baseline for the whole gesture. Each move is measured from here, not
                        // from the previous move, so the bubble does not drift from the finger.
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
                            // Writes the final position that the throttled moves may have skipped.
                            windowManagerHelper?.updateViewLayout(
                                layoutExpand?.fullScrExp,
                                layoutparamsExpand
                            )
                        }

                        // Handle click logic only if not moved or long press
                        if (!isMoved && !isClickHandled) {
                            // Guards against handling the same gesture's tap twice.
                            isClickHandled = true

                            if (!isLongClick) {
                                when {
                                    // The hit test runs in raw screen coordinates, and the back
                                    // icon is checked before the menu icon.
                                    isTouchInsideView(layoutExpand?.ivBackBtn, event) -> {
                                        showLeaveEntertainmentView()
                                    }

                                    isTouchInsideView(layoutExpand?.ivShowMenu, event) -> {
                                        // When clickCameFrom equals the R.string.kinoMap text, the
                                        // menu icon opens the map data panel and its back button.
                                        // Otherwise it opens the top and bottom bars.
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
                            // Once set, the gesture stays a drag until ACTION_UP, even if the
                            // finger returns near the start.
                            isMoved = true
                        }

                        if (isMoved) {
                            val currentTimeMs = System.currentTimeMillis()
                            // Example: touch-down with the window at x 100, then a move 35 px
                            // right, gives newX 135. If the last write was 20 ms ago at 133, both
                            // checks pass and the window moves. At 134 only the params change, and
                            // ACTION_UP writes them later.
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
                return true
            }
        })
        // The debug overlay adapter is built over the same array that the data handler updates by
        // index.
        setAdapterListData(debugOverlayValues)
        lifecycleScope.launch {
            // Collected in lifecycleScope, so the collection is cancelled when the service reaches
            // DESTROYED in super.onDestroy.
            WorkoutIntervalsRepository.intervals.collect(OnCreateFlowCollector(this@EntertainmentForegroundService))
        }

        // Create a WindowManagerHelper for your Service with context
        windowManagerHelper = serviceReference.get()?.let { WindowManagerHelper(it) }
        // Each container's view becomes its own window with the parameters chosen above. The
        // helper only exists if the weak reference still resolves.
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
            ErgoApplication.getHardware().resistanceAuthority.discreteController.currentStep
        )

        // Both the bottom bar and the map panel get the same increase and reduce handlers, then
        // both resistance labels are filled.
        setupResistanceControls()
        updateResistanceDisplays()

        ErgoApplication.getWorkout()?.isNetflixWorkout = true

        // This service now receives workout and interval events. onDestroy removes both
        // registrations.
        ErgoApplication.addWorkoutLifecycleListener(this)
        ErgoApplication.addWorkoutIntervalLifecycleListener(this)
        // Registered users load their saved pages from the remote store asynchronously. Others
        // load them from local storage only with auto-save on. Otherwise the default pages stay.
        if (ErgoApplication.getUserManager()?.isUser == true){
            loadUIConfigFromFirebaseService {
                if (it != null) {
                    showUIConfig(it)
                    Timber.i("showing ui configs")
                }
            }
        }
        else if (UnitsStorage.getAutoSaveRowingUIConfigEnabled()){
            showUIConfig(loadUIConfigFromLocalStorageForService())
        }

        Timber.i("showing ui configs by loading it from local storage")


        try {
            serviceRowingTrace = FirebasePerformance.getInstance().newTrace("ServiceRowing")
            serviceRowingTrace?.start()
        } catch (e: Exception) {
            Timber.i("Failed to startBoat trace")
        }
        // Attaches the remote debug flag listener from a background coroutine.
        createRemoteOverlayListener()
        // Handler() with no looper binds to the current thread's looper. That is the main thread
        // here, so the status loop runs on the UI thread.
        mInterfaceUpdateHandler = Handler()
        updateRowingInterface()
        // rowingInterface is set before mDataHandler.listen(), so callbacks arriving at once can
        // already reach the finished-dialog hooks.
        rowingInterface = this
        mDataHandler.listen()

        // bluetoothAdapter is a shared top-level variable from the utils package. onDestroy sets
        // it back to null.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // Clears the time slots so no stale text shows before the clock's first tick.
        layoutTop?.rowTopElementTime?.setContent("" , 0)
        layoutTop?.rowTopElementTime?.setContent("" , 1)
        layoutKinomapBackBtn ?.rowBottomElementRightKinomap?.setContent("" , 0)
        layoutTop?.rowTopElementTime ?.setContent( "" , 2)
        layoutKinomapBackBtn?.rowBottomElementRightKinomap?.setContent("" , 1)
        runnableShowTime = object : Runnable {
            // Every second, while the top time element is visible, it gets the wall clock (HH:mm)
            // in slot 2 and the transformed interval clock in slot 1. While the map back-button
            // row is visible, it gets the same two values in slots 1 and 0.
            override fun run() {

                val currentTime = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
                layoutTop?.rowTopElementTime?.apply {
                    if (visibility == VISIBLE) {
                        setContent(currentTime,2)
                        setContent(formatTransformedTimeWithoutTenths(ErgoApplication.getWorkout().currentInterval.clockMillis), 1)
                        setContent("",0)
                    }
                }

                layoutKinomapBackBtn?.rowBottomElementRightKinomap?.apply {
                    if (visibility == VISIBLE) {
                        setContent(currentTime,1)
                        setContent(formatTransformedTimeWithoutTenths(ErgoApplication.getWorkout().currentInterval.clockMillis), 0)

                    }
                }


                // Re-run after 1 second
                handlerShowTime.postDelayed(this, 1000)
            }
        }

        // Start the runnable initially
        handlerShowTime.post(runnableShowTime!!)
    }

    /**
     * Checks whether the raw touch position lies within the on-screen bounds of the view.
     */
    fun isTouchInsideView(view: ImageView?, event: MotionEvent): Boolean {
        // Example: a view at screen (100, 200) sized 40 by 40 accepts raw x 100..140 and y
        // 200..240, edges included. A null view leaves location at 0,0 and then throws at view!!.
        val location = IntArray(2)
        view?.getLocationOnScreen(location)
        val x = event.rawX.toInt()
        val y = event.rawY.toInt()
        Timber.i(" View touched inside ")
        return x >= location[0] && x <= location[0] + view!!.width &&
                y >= location[1] && y <= location[1] + view.height
    }

    override fun onBind(intent: Intent): IBinder {
        Timber.i("onBind called with intent: $intent")
        // LifecycleService needs super.onBind to dispatch its lifecycle event before the binder is
        // returned.
        super.onBind(intent)
        return mBinder
    }

    private fun updateResistanceDisplays() {
        // Reads the hardware's current resistance step and writes it to both the bottom bar and
        // the map panel.
        val currentStep = ErgoApplication.getHardware().resistanceAuthority.discreteController.currentStep.toString()
        layoutBottom?.currentResistance?.text = currentStep
        layoutKinomapdata?.currentResistance?.text = currentStep
    }

    private fun handleResistanceChange(isIncrease: Boolean) {
        // Clicks are ignored once the weak reference is cleared.
        if (serviceReference.get() != null) {
            Debugger.onUIInteraction()

            val resistanceKey = if (isIncrease) "increase_resistance" else "reduce_resistance"
            val direction = if (isIncrease) "Increasing" else "Decreasing"
            // takeIf yields null for a decrease, which sends control to the run branch. For an
            // increase the let branch runs.
            isIncrease.takeIf { it }?.let {  increaseResistance()
                Crashlytics.log(resistanceKey)
            }?:run {
                reduceResistance()
                Crashlytics.log(resistanceKey)
            }
            // Labels are refreshed from the hardware after the change, so they show the step the
            // controller actually reached.
            updateResistanceDisplays()
            val currentMode = ErgoApplication.getHardware().resistanceAuthority.discreteController.currentStep
            FirebaseAnalytics.getInstance(this).logEvent(resistanceKey, null)
            Timber.i("Ent::onResistanceChange %s", "$direction resistance to $currentMode")
            LogCatcher.d("Rowing Ent", "$direction resistance to $currentMode")
        }
    }

    private fun setupResistanceControls() {
        val incrResistanceListener = object : ErgoOnClickListener("service-incr-resist") {
            override fun onClickEvent(v: View) {
                handleResistanceChange(true)
            }
        }
        val reduceResistListener = object : ErgoOnClickListener("service-reduce-resistance") {
            override fun onClickEvent(v: View) {
                handleResistanceChange(false)
            }
        }

        // One listener instance serves both panels, so both produce the same resistance change and
        // analytics event.
        layoutBottom?.increaseResistance?.setOnClickListener(incrResistanceListener)
        layoutKinomapdata?.increaseResistance?.setOnClickListener(incrResistanceListener)
        layoutBottom?.reduceResistance?.setOnClickListener(reduceResistListener)
        layoutKinomapdata?.reduceResistance?.setOnClickListener(reduceResistListener)
    }

    fun hideSuggestionBox(){
        layoutExpand?.backgroundCB?.visibility = View.GONE
        Timber.i("hiding suggestion box")
        // The first touch on the bubble hides the hint and shrinks the bubble window to wrap its
        // content. Later touches skip this.
        if(!isWidthChanged){
            val layoutParams = layoutExpand?.fullScrExp?.layoutParams
            layoutParams?.let{
                layoutParams.width= ViewGroup.LayoutParams.WRAP_CONTENT
            }
            layoutExpand?.fullScrExp?.layoutParams = layoutParams
            isWidthChanged =true
            // The bubble lives in its own window, so the window manager must apply the new size as
            // well.
            windowManagerHelper?.updateViewLayout(layoutExpand?.fullScrExp, layoutparamsExpand)
            layoutExpand?.fullScrExp?.invalidate()
            layoutExpand?.fullScrExp?.requestLayout()

        }
    }

    /**
     * Clears previous results, adds the bonded audio devices and starts a speaker scan.
     */
    @SuppressLint("MissingPermission")
    private fun startScanning() {
        // Only proceed if we are not already scanning.
        if (mIsScanning) {
            Timber
                .tag("BleScanCallback")
                .d("startScanning: Scan already in progress. Aborting.")
            return
        }
        Timber
            .tag("BleScanCallback")
            .i("startScanning: Attempting to start a new scan.")
        // Cancelling the pending refresh, clearing the cache and adding bonded speakers first puts
        // bonded devices ahead of any scan result.
        try {
            uiUpdateJob?.cancel()
            discoveredDevices.clear()
            addBondedAudioDevicesToList()
            // mIsScanning becomes true only when the manager calls onScanStarted.
            ErgoApplication.getSpeakerManager()?.startSpeakerScan(speakerScanCallback)

        } catch (e: Exception) {
            // A failed start clears the flag and the spinner, so the user can try again.
            mIsScanning = false // Reset state on failure
            Timber.tag("BleScanCallback").e(e, "startScanning: Exception occurred.")
            layoutMenu?.progresslayout?.visibility = View.GONE
        }
    }

    @SuppressLint("MissingPermission")
    private fun restartScanning() {
        try {
            // An active speaker scan and any classic discovery are stopped, and mIsScanning is
            // reset so the startScanning guard lets the new scan through.
            if (mIsScanning) {
                ErgoApplication.getSpeakerManager()?.stopSpeakerScan()
                try {
                    bluetoothAdapter?.cancelDiscovery()
                } catch (e: Exception) {
                    Timber.tag("BleScanCallback").w(e, "restartScanning: failed to cancel classic discovery")
                }
                mIsScanning = false
            }
            uiUpdateJob?.cancel()
            discoveredDevices.clear()
            // The visible list is emptied at once, before the delayed scan repopulates it.
            mAdapter?.submitList(emptyList())

            // Start scanning again after a short delay
            uiUpdateScope.launch {
                // startScanning runs 150 ms later on the main dispatcher.
                delay(150)
                startScanning()
            }
        } catch (e: Exception) {
            mIsScanning = false
            Timber.tag("BleScanCallback").e(e, "restartScanning: Exception occurred.")
            layoutMenu?.progresslayout?.visibility = View.GONE
        }
    }

    private  fun startMyOwnForeground() {
        // The channel uses IMPORTANCE_MIN. On API 26 and above the channel's importance applies,
        // not the builder's PRIORITY_HIGH.
        val channel = NotificationChannel(
            notificationChannelId,
            channelName,
            NotificationManager.IMPORTANCE_MIN
        )

        val manager = (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
        manager.createNotificationChannel(channel)
        val notificationBuilder = NotificationCompat.Builder(this, notificationChannelId)
        val notification = notificationBuilder.setOngoing(true)
            .setContentTitle("Strivora Service")
            .setSmallIcon(R.drawable.header_settings_icon)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(Notification.CATEGORY_SERVICE)
            .build()
        // Id 2 is the notification that onDestroy cancels.
        startForeground(2, notification)
    }

    override fun onDestroy() {
        // Teardown runs in this order: state flags, then a guarded block that removes windows and
        // listeners and saves the page layout, then the loops, trace and receivers. An exception
        // inside the guarded block skips its later steps but not the code after it.
        Crashlytics.setString("entertainment_service_state", "destroying")
        Timber.i("destroying service finishing workout")
        RenderingTransitionController.markStoppingEntertainment()
        // super.onDestroy moves the lifecycle to DESTROYED, which cancels the interval collector
        // started in onCreate.
        super.onDestroy()
        try {
            uiUpdateScope.cancel()
            unregisterReceiver(bluetoothBondDialog)
            ErgoApplication.getSpeakerManager()?.removeConnectionStateListener(speakerConnectionStateListener)
            // Clearing the shared repository stops its next consumer from seeing this workout's
            // intervals.
            WorkoutIntervalsRepository.setIntervals(null)
            Timber.d("WorkoutIntervalsRepository: Cleared intervals onDestroy")

            RenderingTransitionController.markOverlayTeardownPending()
            // Windows are removed in the same order they were added. The containers themselves
            // stay, so getCurrentUIConfig below can still read their pages.
            windowManagerHelper?.removeViewFromWindowManager(layoutExpand?.view)
            windowManagerHelper?.removeViewFromWindowManager(layoutBottom?.view)
            windowManagerHelper?.removeViewFromWindowManager(layoutTop?.view)
            windowManagerHelper?.removeViewFromWindowManager(layoutMenu?.view)
            windowManagerHelper?.removeViewFromWindowManager(layoutInterval?.view)
            windowManagerHelper?.removeViewFromWindowManager(layoutToast?.view)
            windowManagerHelper?.removeViewFromWindowManager(layoutKinomapdata?.view)
            windowManagerHelper?.removeViewFromWindowManager(layoutKinomapBackBtn?.view)
            windowManagerHelper?.removeViewFromWindowManager(layoutLeaveEntertainmentContainer?.view)
            windowManagerHelper = null
            // isserviceDestroyed and showDownloadingAppsProgress are shared video-gallery hooks.
            // The first is told the service is gone, and the second is dropped.
            isserviceDestroyed?.invoke(true)
            showDownloadingAppsProgress = null
            digitalCoachViewSmall?.destroyView()
            digitalCoachViewSmallLeft?.destroyView()
            digitalCoachViewSmallRight?.destroyView()

            val mNotificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            mNotificationManager.cancel(2)
            // Make sure heart rate device discovery is not left running after the service is gone.
            try {
                ErgoApplication.getHeartRateMonitor()?.stopDeviceDiscovery()
            } catch (e: Exception) {
                Timber.w(e, "ED-7634: stopDeviceDiscovery in onDestroy failed")
            }
            // Removes the EventBus registration only when setupHrSection made it.
            teardownHrEventBus()

            // Registered users save the current pages remotely. Others save them locally only with
            // auto-save on.
            if (ErgoApplication.getUserManager() != null && ErgoApplication.getUserManager()!!.isUser()) {
                saveUIConfigToFirebaseService(getCurrentUIConfig())
            } else if (UnitsStorage.getAutoSaveRowingUIConfigEnabled() && serviceReference.get() != null) {
                saveUIConfigToLocalStorageEntertainmentService(getCurrentUIConfig())
            }
        } catch (e: Exception) {
            Timber.e(e, "error while removing window layout manager")
        }
        RenderingTransitionController.markOverlayRemoved()

        runnableShowTime?.let { handlerShowTime.removeCallbacks(it) }
        try {
            if (serviceRowingTrace != null) {
                serviceRowingTrace?.stop()
            }
        } catch (e: Exception) {
            Timber.i("Failed to stop trace")
        }

        if (bluetoothAdapter != null) {
            bluetoothAdapter = null
        }

        Timber.w("disabled the stream rower data")
        // Stops the status loop from posting itself again and blocks header progress writes.
        stopped = true

        showDebugRef?.removeEventListener(this)
        // Skipped when the map banner handed over the workout, so the rowing screen keeps
        // receiving data.
        if (!clickedOnMapBanner) {
            mDataHandler.stop()
            mDataHandler.onDestroy()
            ErgoApplication.removeWorkoutIntervalLifecycleListener(this)
            ErgoApplication.removeWorkoutLifecycleListener(this)
            // A Dummy config stands for "no workout". finishService checks for this type before it
            // logs a workout end.
            ErgoApplication.setWorkout(Workout(WorkoutIntervalConfig.Dummy(), ""))
            WorkoutEndEntertainmentHandler.onWorkoutEnd(this)
            clickedOnMapBanner = false
            Timber.i("on destroy called, finishing workout")
        }
        // Listeners are removed on both paths, including after the map banner handover.
        ErgoApplication.removeWorkoutIntervalLifecycleListener(this)
        ErgoApplication.removeWorkoutLifecycleListener(this)

        lastBoatSampleWorkoutInterval = null
        // Clears the volume sync loop, the status loop and any pending toast hides.
        timerHandler.removeCallbacksAndMessages(null)
        mInterfaceUpdateHandler?.removeCallbacksAndMessages(null)
        showToastHandler?.removeCallbacksAndMessages(null)
        try {
            if (layoutTop?.headerTopView != null) {
                layoutTop?.headerTopView?.destroyProgressBar()
            }
        } catch (e: Exception) {
            Timber.d(e, "failed to reset hr chart data")
        }
        // The receiver is nulled only after a successful unregister. A failure is logged and
        // leaves the reference in place.
        bluetoothReceiver?.let { receiver ->
            try {
                unregisterReceiver(receiver)
                bluetoothReceiver = null
            } catch (e: Exception) {
                Timber.i(e, "error while unregistering bluetooth receiver")
            }
        }
        EntertainmentServiceState.isRunning = false
        Crashlytics.setString("entertainment_overlay_active", "false")
        GMSHealthWatchdog.notifyServiceInactive()
        Timber.i("service is destroyed and workout ended")
    }

    internal fun showToast(text: CharSequence, showIntervalToast: Boolean) {
        // The handler binds to the looper of the first caller's thread.
        if (showToastHandler == null) {
            showToastHandler = Handler()
        }
        Timber.i("Showing toast for interval")
        // Interval toasts use the separate toast window for 2900 ms. Other messages use the menu's
        // toast for 900 ms.
        if (showIntervalToast) {
            layoutToast?.toastLayout?.visibility = View.VISIBLE
            layoutToast?.toastText?.text = text
            showToastHandler?.postDelayed({
                layoutToast?.toastLayout?.visibility = View.GONE
            }, 2900)
        } else {
            layoutMenu?.toastMenu?.text = text
            layoutMenu?.toastMenu?.visibility = View.VISIBLE
            showToastHandler?.postDelayed({
                layoutMenu?.toastMenu?.visibility = View.GONE
            }, 900)

        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent == null) {
            Timber.w("Received null intent in onStartCommand")
        } else {
            Timber.e("Removing listeners flags in onStartCommand $flags")
        }
        super.onStartCommand(intent, flags, startId)

        // START_STICKY asks the system to recreate the service after it is killed. The recreation
        // arrives with a null intent, which is why that case is logged.
        return START_STICKY
    }

    private fun initializeProgressHeader(workout: Workout?){

        // Wires the map back button and dropdown on every call, then builds the finite or infinite
        // header for the given workout.
        layoutKinomapBackBtn?.kinomapBackBtn?.setOnClickListener(object :
            ErgoOnClickListener("service-back-kinomap") {
            override fun onClickEvent(view: View) {
                Timber.i("clicked on kinomap back button")
                showLeaveEntertainmentView()

            }
        })

        // The workout is flagged so its FIT file does not include latitude and longitude.
        workout?.isFitFileIncludesLatLng = false

        layoutKinomapBackBtn?.dropDown?.visibility = View.VISIBLE
        layoutKinomapBackBtn?.dropDown?.setOnClickListener(object :
            ErgoOnClickListener("service-drop-down-kinomap") {
            override fun onClickEvent(view: View) {
                // The dropdown collapses the map panel and its back button back to the bubble.
                layoutKinomapdata?.parentLayout?.visibility = View.GONE
                layoutKinomapBackBtn?.kinomapBackBtnParentLayout?.visibility = View.GONE
                layoutKinomapBackBtn?.dropDown?.visibility = View.GONE
                layoutExpand?.fullScrExp?.visibility = View.VISIBLE
                Timber.i("clicked on kinomap dropdown")

            }
        })

        // Finite workouts get one section per interval. Already finished sections are closed
        // again, so a header rebuilt mid-workout shows progress so far.
        if (workout != null && !workout.isInfiniteIntervalWorkout) {
            layoutTop?.headerTopView?.setIntervals(workout.intervals)
            for (i in workout.intervals.indices) {
                if (workout.intervals[i].status === WorkoutIntervalStatus.Finished && layoutTop?.headerTopView != null) {
                    layoutTop?.headerTopView?.setOffsetWidth()
                    layoutTop?.headerTopView?.finishIntervalSection(workout.intervals[i])
                }
            }
            // Add the left btns and style it
            layoutTop?.headerTopView?.setBtnLeftImage(R.drawable.btn_left_image)
            layoutTop?.headerTopView?.setBtnRightColor(ContextCompat.getColor(this, R.color.white))
            layoutTop?.headerTopView?.enableClock(false)

            val clickbtn = layoutTop?.headerTopView?.btnLeft
            if (clickbtn != null) {
                clickbtn.setOnClickListener(object : ErgoOnClickListener("service-back") {
                    override fun onClickEvent(view: View) {

                        Timber.i("clicked on back button, not infinite workout")
                        showLeaveEntertainmentView()
                    }
                })
            }
        } else {
            // Infinite workouts, and a null workout, hide the finite header and use the infinite
            // one.
            try {
                Timber.d("checking progress header bar 1")
                if (layoutTop?.headerTopView != null) {
                    layoutTop?.headerTopView?.visibility = View.GONE
                }
                // The template gets the first repeat interval and a second one if present,
                // otherwise null, with -1 passed as its last argument.
                if (workout != null && workout.repeatIntervalsTemplate.isNotEmpty()) {
                    val workoutInt1 = workout.repeatIntervalsTemplate[0]
                    val workoutInt2 =
                        if (workout.repeatIntervalsTemplate.size > 1) workout.repeatIntervalsTemplate[1] else null
                    layoutTop?.infiniteProgressHeader?.setIntervalTemplate(
                        workoutInt1,
                        workoutInt2,
                        -1
                    )
                }
                layoutTop?.infiniteProgressHeader?.setBtnLeftImage(R.drawable.btn_left_image)
                layoutTop?.infiniteProgressHeader?.setBtnRightColor(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
                val clickbtn: Button? = layoutTop?.infiniteProgressHeader?.btnLeft
                if (clickbtn != null) {

                    clickbtn.setOnClickListener(object : ErgoOnClickListener("service-back") {
                        override fun onClickEvent(view: View) {
                            Timber.i("clicked on back button, infinite workout")

                            if (clickCameFrom == getString(R.string.kinoMap)) {
                                Timber.i("closing service and ending workout from kinomap ftms")
                                ErgoApplication.getHardware().ftmsHandler.disable()
                            }

                           // Unlike the finite header's back button, this ends the service at once
                           // without the leave dialog.
                           finishService()

                        }
                    })
                }
            } catch (e: Exception) {
                Timber.e(e, "failed to load infinite progress header ")
            }
        }
    }

    fun setHeaderLayout(intervalList: List<WorkoutInterval>) {

        // Make sure that all intervals are set to the progress header
        layoutTop?.headerTopView?.setIntervals(intervalList)
        Timber.d("Header layout updated with %d intervals",intervalList.size)
        // Mark those who are already finished
        for (i in intervalList.indices) {
            if (intervalList[i].status === WorkoutIntervalStatus.Finished && layoutTop?.headerTopView != null) {
                layoutTop?.headerTopView?.setOffsetWidth()
                layoutTop?.headerTopView?.finishIntervalSection(intervalList[i])
                Timber.d("Finished interval at index %d: %s",i,intervalList[i])
            }
        }

    }

    private fun deleteDeviceFromList(device: ExtendedBluetoothDevice?, clickedView: View?): Boolean {
        val name: String = device?.name ?: ""

        // The confirmation dialog is shared with the HR forget flow, so these handlers replace
        // whichever ones were set before.
        layoutMenu?.dialog?.visibility = View.VISIBLE
        layoutMenu?.descriptionDialog?.text = getString(R.string.delete_hr_device_msg, name)

        layoutMenu?.okay?.setOnClickListener(object : ErgoOnClickListener("service-dialog-okay") {
            override fun onClickEvent(view: View) {
                if (serviceReference.get() != null) {
                    showToast(getString(R.string.device_deleted), false)
                    // Disconnects and unpairs by address, then resets the icon and the tapped
                    // row's background.
                    device?.device?.address?.let { disconnectUnpairDevice(it) }
                    layoutMenu?.bluetoothIcon?.visibility = View.GONE
                    clickedView?.background = ContextCompat.getDrawable(
                        this@EntertainmentForegroundService, R.drawable.white_opacity_box_rounded
                    )
                    layoutMenu?.dialog?.visibility = View.GONE

                    // Remove the device from the list
                    val address = device?.device?.address
                    if (address != null) {
                        // Without this removal, the next debounced refresh would show the device
                        // again from the cache.
                        discoveredDevices.remove(address)
                    }

                    Timber.w("Deleting the selected device from list")
                    // Refresh the list
                    scheduleDebouncedUpdate()

                }
            }
        })

        layoutMenu?.cancel?.setOnClickListener(object :
            ErgoOnClickListener("service-dialog-cancel") {
            override fun onClickEvent(view: View) {
                layoutMenu?.dialog?.visibility = View.GONE
                Timber.i("layout menu cancel clicked")
            }
        })

        // Always true, so the long press is consumed and no click follows.
        return true
    }

    private fun addBondedAudioDevicesToList() {
        // Returns early when there is no speaker manager or no bonded list.
        val bondedDevices = ErgoApplication.getSpeakerManager()?.bondedAudioDevices ?: return

        for (device in bondedDevices) {
            val address = device.address
            if (address != null) {
                // Entries already in the cache, possibly with a name from a scan, are kept rather
                // than replaced.
                if (!discoveredDevices.containsKey(address)) {
                    discoveredDevices[address] = ExtendedBluetoothDevice(device)
                }
            }
        }

        scheduleDebouncedUpdate()
    }

    override fun onWorkoutStarted(workout: Workout?) {
        Timber.d("workout started...")
        if (workout == null) {
            Timber.wtf("Workout is null ! How could it be started ? ")
            return
        }

        // The header is rebuilt only when the view for this workout's kind exists. Otherwise the
        // start is only logged.
        if (layoutTop?.headerTopView != null && !workout.isInfiniteIntervalWorkout) {
            Timber.i("initialising progress on workout start, not infinite workout")
            initializeProgressHeader(workout)
        } else if (layoutTop?.infiniteProgressHeader != null && workout.isInfiniteIntervalWorkout) {
            initializeProgressHeader(workout)
            Timber.i("initialising progress on workout start, infinite workout")
        }
    }

    private fun setAdapterListData(debugoverlayDataTable: Array<String>) {
        Timber.i("Setting the adapter")
        adapter = SimpleDebugOverlayAdapter(debugoverlayDataTable)
        layoutMenu?.simpleDebugOverlayView?.layoutManager = LinearLayoutManager(this)
        layoutMenu?.simpleDebugOverlayView?.adapter = adapter
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        // Missing snapshots are ignored. A value that is not a Boolean throws and is only logged.
        if (dataSnapshot.exists()) {
            try {
                val showDebugValue = dataSnapshot.getValue(Boolean::class.java)
                if (showDebugValue == true) {
                    layoutMenu?.clMainLayoutMenu?.visibility = View.VISIBLE
                    layoutMenu?.simpleDebugOverlayView?.visibility = View.VISIBLE
                }
                // Writing false back makes the remote flag one-shot. The listener fires again with
                // false, and that does nothing.
                showDebugRef?.setValue(false)

            } catch (e: Exception) {
                Timber.d(Log.getStackTraceString(e))
            }
        }
    }

    override fun onCancelled(error: DatabaseError) {
        Timber.w("error occurs while fetching data from firebase to show debug overlay$error")
    }

    private fun createRemoteOverlayListener() {
        // Runs on the IO dispatcher. Ergo IDs of three characters or fewer are skipped, and an
        // existing reference prevents a second listener.
        CoroutineScope(Dispatchers.IO).launch {
            val ergoID = ErgoApplication.getErgoID()
            if (ergoID != null && ergoID.isNotEmpty() && ergoID.length > 3 && showDebugRef == null) {
                //reading debug flag if set to true, debug information should displayed on the UI
                val firebaseDatabase = FirebaseDatabase.getInstance()
                showDebugRef = firebaseDatabase.getReference("$ergoID/showDebugOverlay")
                showDebugRef?.addValueEventListener(this@EntertainmentForegroundService)
            }
        }
    }

    fun onIntervalDataFromBoat(workoutInterval: WorkoutInterval) {
        // When the previous sample was Finished, its section is closed in whichever header this
        // workout uses, and the toast flag is reset so the next interval can warn again.
        if (lastWorkoutInterval != null && lastWorkoutInterval?.status == WorkoutIntervalStatus.Finished) {
            // If normal sections exist show finished section
            if (layoutTop?.headerTopView != null && !ErgoApplication.getWorkout().isInfiniteIntervalWorkout) {
                layoutTop?.headerTopView?.finishIntervalSection(lastWorkoutInterval)
                toastShownForCurrentInterval = false
            } else if (layoutTop?.infiniteProgressHeader != null) {
                try {
                    toastShownForCurrentInterval = false
                    layoutTop?.infiniteProgressHeader?.finishIntervalSection(lastWorkoutInterval)
                } catch (e: NullPointerException) {
                    Timber.e(e, "caught null pointer in infinite progress header")
                }
            }
        }
        // Every sample replaces the stored one, so only a Finished sample directly before the
        // current one closes a section.
        lastWorkoutInterval = workoutInterval
    }

    override fun IresetWorkoutProgressBar(workout: Workout) {
        // Finite workouts show the normal header with back and optional heart-rate settings
        // buttons, then restart its progress. Infinite workouts show the infinite header.
        if (!workout.isInfiniteIntervalWorkout) {
            // Activate normal header
            layoutTop?.headerTopView?.visibility = View.VISIBLE
            layoutTop?.headerTopView?.setBtnLeftImage(R.drawable.btn_left_image)
            layoutTop?.headerTopView?.setBtnRightColor(ContextCompat.getColor(this, R.color.white))
            // The settings button appears only when heart-rate resistance stepping is enabled.
            if (ErgoApplication.getDynamicResistanceController().isHeartrateResistanceSteppingOptionEnabled) {
                layoutTop?.headerTopView?.setBtnRightImage(R.drawable.white_icon_settings)
                layoutTop?.headerTopView?.btnRight?.setOnClickListener(IresetRowingHrSettingsListener())
            }
            layoutTop?.headerTopView?.btnLeft?.setOnClickListener(IresetBackListener())
            layoutTop?.headerTopView?.restartWorkout()
        } else {
            // Active infinite header
            layoutTop?.headerTopView?.visibility = View.GONE
            if (layoutTop?.infiniteProgressHeader!=null) {
                layoutTop?.infiniteProgressHeader?.visibility = View.VISIBLE
                layoutTop?.infiniteProgressHeader?.setBtnLeftImage(R.drawable.btn_left_image)
                layoutTop?.infiniteProgressHeader?.setBtnRightColor(
                    ContextCompat.getColor(this, R.color.white)
                )
                layoutTop?.infiniteProgressHeader?.btnLeft?.setOnClickListener(
                    IresetInfiniteBackListener()
                )
                // In this branch the right-button setup targets headerTopView, which was hidden
                // above.
                if (ErgoApplication.getDynamicResistanceController().isHeartrateResistanceSteppingOptionEnabled) {
                    layoutTop?.headerTopView?.setBtnRightImage(R.drawable.white_icon_settings)
                    layoutTop?.headerTopView?.btnRight?.setOnClickListener(IresetHrSteppingBackListener())
                }
            }
        }
    }

    override fun IhideWorkoutFinished() {
        layoutInterval?.intervalDialogBackground?.visibility = View.GONE
    }

    override fun IinitializeTopElements() {
        // Rebuilds the bottom bar's top elements with the coach views and the current score from
        // the data handler.
        layoutBottom?.initializeTopElements(serviceReference.get(),digitalCoachViewSmallLeft,digitalCoachViewSmallRight, score)
        if (ErgoApplication.isSeatSensorUsageAllowed()) {
            layoutKinomapdata?.rowRightkinoMap?.setContent(digitalCoachViewSmall, 0)
        }
    }

    override fun IformatTimeWithTenths(durationMillis: Long): String {
        return formatTimeWithTenths(durationMillis)
    }

    override fun IswitchToStartMenu() {
        // Back to the start menu, and stops this service.
        finishService();
    }

    override fun IswitchToStartMenuBypassDialog() {
        finishService();
    }

    override fun getScore(): Float {
        // Delegates to the data handler, which tracks the score during rowing.
        return mDataHandler.score
    }

    private fun updateRowingInterface() {
        // One pass of the status loop, run every 50 ms on the main thread, handling stop requests,
        // workout completion, interval notification and the resistance label.
        val runnable = Runnable {
            try {
                // While another screen is taking over, every overlay is hidden on each pass.
                if (EntertainmentServiceState.isStopping) {
                    hideAllOverlays()
                    Timber.d("hideAllOverlays %s ", EntertainmentServiceState.isStopping)
                }

                val workout = ErgoApplication.getWorkout()
                if (workout != null) {
                    workout.currentInterval

                    //Workout Status
                    if (lastWorkoutStatus != workout.status) {
                        // On the change to Finished, the last interval's section is closed in the
                        // active header, then the finished dialog is shown.
                        if (workout.status == WorkoutStatus.Finished) {
                            try {
                                if (layoutTop?.headerTopView != null && !workout.isInfiniteIntervalWorkout) {
                                    layoutTop?.headerTopView?.finishIntervalSection(lastWorkoutInterval)
                                } else if (layoutTop?.infiniteProgressHeader != null && workout.isInfiniteIntervalWorkout) {
                                    try {
                                        layoutTop?.infiniteProgressHeader?.finishIntervalSection(lastWorkoutInterval)
                                        Timber.d("This is called from here----2");
                                    } catch (e: NullPointerException) {
                                        Crashlytics.logException(e)
                                        Timber.e(e, "infinite progress header crashed")
                                    }
                                }
                            } catch (e: IndexOutOfBoundsException) {
                                Timber.e(e, " index out of bound exception")
                            }
                            workoutFinished(workout)
                        }
                        // Stored even for non-Finished changes, so the same status never fires
                        // twice.
                        lastWorkoutStatus = workout.status
                    }

                    //Interval Status
                    if (ExperimentalFeatureStorage.getIntervalNotification()) {
                        mDataHandler.onRequestingIntervalChangeNotification(workout, elapsedMeters, toastShownForCurrentInterval)
                    }

                    //Resistance
                    val hwService = ErgoApplication.getHardware()
                    // Falls back to 0 when the hardware chain returns null.
                    val currentStep: Int = hwService?.resistanceAuthority?.discreteController?.currentStep?:0

                    // The label is written only when the step changed, or on the first pass.
                    if (lastResistance == null || currentStep != lastResistance) {
                        layoutBottom?.currentResistance?.text = currentStep.toString()
                    }
                    lastResistance = currentStep
                }
            }
            catch (e: NullPointerException){
                // A NullPointerException in a pass is logged, and the loop still reschedules
                // below.
                Timber.e(e,"failed to update in UI loop! ")
            }
            // Stops once onDestroy has set stopped.
            if(!stopped && mInterfaceUpdateRunnable != null) {
                mInterfaceUpdateHandler?.postDelayed(
                    mInterfaceUpdateRunnable!!,interfaceUpdateInterval.toLong()
                )
            }
        }
        mInterfaceUpdateRunnable = runnable
        // The first pass waits 10 × 50 = 500 ms.
        mInterfaceUpdateHandler?.postDelayed(runnable, (10*interfaceUpdateInterval).toLong())
    }

    private fun updateTimeViewIfVisible(timeView: RowBottomElementRight?, container: View?, time: String) {
        // Writes slot 1 only when both views exist and the container is visible.
        if (timeView != null && container != null && container.visibility == View.VISIBLE) {
            timeView.setContent(time, 1)
        }
    }

    private fun workoutFinished(workout: Workout) {
        // The workout end handling runs before the dialog is built.
        WorkoutEndEntertainmentHandler.onWorkoutEnd(this)
        try {
            layoutInterval?.intervalDialogBackground?.visibility = View.VISIBLE
            // Resets the shared video-gallery offset and list position.
            currentOffsetStored = 0
            listIndex = 0
            val animIcon = AnimationUtils.loadAnimation(this, R.anim.fake3d)
            layoutInterval?.checkImage?.animation = animIcon

            val animText = AnimationUtils.loadAnimation(this, R.anim.fadein_slow)
            layoutInterval?.timeAndDistance?.animation = animText

            try {
                // Taken from the first interval's type. A workout without intervals leaves the
                // name empty.
                workoutName = workout.intervals[0].config.workoutType
            } catch (e: Exception) {
                workoutName = ""
                e.message
            }

            val mInterval = workout.intervals
            Timber.d("showing  %d intervals", mInterval.size)
            intervalFinishedAdapter = IntervalFinishedAdapterService(mInterval, this)
            layoutInterval?.list?.adapter = intervalFinishedAdapter

            // Calculate total meters and total time
            var totalMeters = 0f
            var totalTime: Long = 0
            // Example: intervals of 500 m in 120000 ms and 1000 m in 240000 ms sum to 1500 m and
            // 360000 ms. Each interval's finish data is marked complete. An interval that throws
            // is logged and skipped.
            for (i in mInterval.indices) {
                try {
                    totalMeters += mInterval[i].finishData.distance
                    totalTime += mInterval[i].finishData.clockMillis
                    mInterval[i].finishData.setComplete(true)
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }

            // Truncates: 1500.7 m shows as 1500.
            val meters = totalMeters.toInt()
            layoutInterval?.timeAndDistance?.text =
                ("$meters ${getString(R.string.workout_finished_meters)} " +
                        "${rowingInterface?.IformatTimeWithTenths(totalTime)} " +
                        "${getString(R.string.workout_finished_minutes)}")

            // Challenge mode replaces the distance with the score from the data handler, keeping
            // the total time.
            if (FrontendSettings.isChallengeModeActive(this)) {
                layoutInterval?.timeAndDistance?.text =
                    ("${rowingInterface?.getScore()?.let { simpleFormatScore(it) }} " +
                            getString(R.string.workout_finished_points) + " " +
                            rowingInterface?.IformatTimeWithTenths(totalTime) +
                            " " + getString(R.string.workout_finished_minutes))
            }

            // Example: 360000 ms is stored as 6.0 minutes alongside 1500 m.
            DeviceStatsHelper.addValues(totalTime / 60000f, meters)
            try {
                LocalDeviceStatsStorage.addData(totalMeters, totalTime)
            } catch (e: Exception) {
                Timber.w(e, "Failed to store device stats !")
            }

            // Both reset so each finished dialog gets its own timeout.
            finished = false
            mOpenedMillis = 0L

            val timeoutRunnable = Runnable {
                // Polls once a second until a bubble sets finished, the timeout fires, or the
                // thread is interrupted.
                while (!Thread.currentThread().isInterrupted) {
                    try {
                        if (!finished) {
                            if (mOpenedMillis == 0L) {
                                mOpenedMillis = System.currentTimeMillis()
                            }
                            val currentTime = System.currentTimeMillis()

                            // Example: opened at T, the check at T + 181 s exceeds 180000 ms, sets
                            // finished and returns to the start menu.
                            if (currentTime - mOpenedMillis > switchBackMillis) {
                                finished = true
                                Timber.d("workout finished timeout; switching back to startmenu")
                                LogCatcher.dropBreadCrump(
                                    LogCatcher.BreadCrump.CLICK,
                                    "close",
                                    "workout-finished-activity-service",
                                    0L
                                )
                                // Runs on the timeout thread. It calls back through
                                // rowingInterface, which is this service.
                                rowingInterface?.IswitchToStartMenu()
                            }
                            Thread.sleep(1000L)
                        } else {
                            break
                        }
                    } catch (e: InterruptedException) {
                        // Restores the interrupt flag before leaving the loop.
                        Thread.currentThread().interrupt()
                        break
                    } catch (e: Exception) {
                        // Ignore other exceptions
                    }
                }
            }

            // Maximum priority gives the timeout thread precedence over other pool threads.
            val timeoutThread =
                DefaultExecutorSupplier.getInstance().newThreadWithPool("WorkoutFinished-Timeout", timeoutRunnable)
            timeoutThread.priority = Thread.MAX_PRIORITY
            timeoutThread.start()

            // Old bubbles are removed first, so a second finish in the same service does not
            // duplicate them.
            layoutInterval?.options?.deleteAllBubbles()

            // Setup home button
            val home = Bubble(this, getString(R.string.home), R.drawable.icon_home).apply {
                setOnClickListener(object : ErgoOnClickListener("bubble-home") {
                    override fun onClickEvent(v: View?) {
                        // Ends the timeout thread's loop before leaving.
                        this@EntertainmentForegroundService.finished = true
                        LogCatcher.dropBreadCrump(
                            LogCatcher.BreadCrump.CLICK,
                            "close",
                            "workout-finished-activity-service",
                            0L
                        )
                        layoutInterval?.intervalDialogBackground?.visibility = View.GONE
                        finishService()
                    }
                })
            }
            layoutInterval?.options?.addBubble(home)
            layoutInterval?.options?.setAnimation(animText)

            // setup continue button

            val cont =
                Bubble(this, getString(R.string.continue_rowing), R.drawable.icon_arrow_right).apply {
                    // Continue starts a fresh Standard workout and keeps the overlay open.
                    setOnClickListener(object : ErgoOnClickListener("bubble-continue") {
                        override fun onClickEvent(v: View?) {
                            currentOffsetStored = 0
                            listIndex = 0
                            this@EntertainmentForegroundService.finished = true
                            LogCatcher.dropBreadCrump(
                                LogCatcher.BreadCrump.CLICK,
                                "continue",
                                "workout-finished-activity-service",
                                0L
                            )
                            ErgoApplication.setWorkout(
                                Workout(WorkoutIntervalConfig.Standard(), ""))
                            // Restart handling runs before the dialog is hidden and the top
                            // elements are rebuilt for the new workout.
                            WorkoutEndEntertainmentHandler.onWorkoutRestart(this@EntertainmentForegroundService)
                            rowingInterface?.IhideWorkoutFinished()
                            rowingInterface?.IinitializeTopElements()
                            ErrorLogStorage.i("Interval workout completed, User decided to continue the workout again within Entertainment")
                        }
                    })
                }
            layoutInterval?.options?.addBubble(cont)

            // setup repeat button
            val repeat = Bubble(this, getString(R.string.repeat), R.drawable.icon_circulatory).apply {
                // Repeat rebuilds a workout from the finished one's interval configs and name,
                // then resets the header for it.
                setOnClickListener(object : ErgoOnClickListener("bubble-repeat") {
                    override fun onClickEvent(v: View?) {

                        this@EntertainmentForegroundService.finished = true
                        currentOffsetStored = 0
                        listIndex = 0

                        LogCatcher.dropBreadCrump(
                            LogCatcher.BreadCrump.CLICK,
                            "repeat",
                            "workout-finished-activity",
                            0L
                        )
                        // Only the configs are reused, so interval progress and finish data start
                        // fresh.
                        val configList = mutableListOf<WorkoutIntervalConfig>()

                        for (interval in workout.intervals) {
                            val config = interval.config
                            configList.add(config)
                        }

                        configList.indices.forEach { i ->
                            Timber.d("check configs -----%s", configList[i].workoutType)
                        }

                        // workoutName was captured when the dialog opened.
                        ErgoApplication.setWorkout(Workout(configList, workoutName))
                        WorkoutEndEntertainmentHandler.onWorkoutRestart(this@EntertainmentForegroundService)

                        rowingInterface?.IhideWorkoutFinished()
                        rowingInterface?.IresetMap()
                        rowingInterface?.IinitializeTopElements()
                        rowingInterface?.IresetWorkoutProgressBar(ErgoApplication.getWorkout())
                        ErrorLogStorage.i("Interval workout completed, User clicked on repeat workout button within Entertainment")
                    }
                })
            }
            layoutInterval?.options?.addBubble(repeat)
        } catch (e: Exception) {
            Timber.w(e)
        }
    }

    private fun hideAllOverlays() {
        // Hides the views but leaves every window attached. The finished dialog and the toast
        // window are not touched.
        layoutTop?.customMainLayout?.visibility = View.GONE

        layoutBottom?.clMainLayout?.visibility = View.GONE
        layoutExpand?.view?.visibility = View.GONE

        layoutMenu?.clMainLayoutMenu?.visibility = View.GONE

        // hide kinomap views
        layoutKinomapdata?.parentLayout?.visibility = View.GONE

        // hide kinomap back button views
        layoutKinomapBackBtn?.kinomapBackBtnParentLayout?.visibility = View.GONE

        //hide leave train view
        layoutLeaveEntertainmentContainer?.view?.visibility = View.GONE
    }

    private fun finishService() {
        Timber.i("Finishing entertainment services and workout")

        // end kinomap effect
        ErgoApplication.endKinomap()

        // Clears the shared source marker and gallery index, and the map-banner handover flag.
        clickCameFrom = ""
        clickedOnMapBanner = false
        listIndex = 0

        // stopSelf sits in finally, so the service stops even when launching the start menu
        // throws.
        try {
            // Launch the main activity to switch back
            val startMenuIntent = Intent(applicationContext, StartMenu::class.java)
            // NEW_TASK is required to start an activity from a service context. CLEAR_TOP with
            // SINGLE_TOP reuses an existing start menu instead of stacking a new one.
            startMenuIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_NEW_TASK

            startActivity(startMenuIntent)
            Timber.i("Finishing entertainment services and workout -> StartMenu called")

            // Logs a workout end only for a real workout, not the Dummy placeholder.
            if (ErgoApplication.getWorkout().currentInterval.config.type != WorkoutIntervalConfig.Type.Dummy) {
                ErrorLogStorage.i("Workout ended -> back button from Entertainment ")
            }

        } catch (e: Exception) {
            Timber.e(e, "Failed to launch StartMenu from entertainment back button")
        } finally {
            // Stop this service
            stopSelf()
        }
    }

    // Fetch stored values
    private fun fetchStoredVals() {
        // Stops if the service object is already gone.
        if (serviceReference.get() == null)
            return
        Timber.i("fetching stored values to inflate the views weather to show the hint or not")
        shoudlShowCheckboxOrNot = EntertainmentStorage.showChatHeaderDescription()
        shoudlShowCheckboxOrNotHeader = EntertainmentStorage.showExpandViewDescription()

        // A stored "don't show" hides the bubble hint. On API 26 and above it also swaps in other
        // expand window parameters, which the windows added later in onCreate use.
        if (shoudlShowCheckboxOrNot) {
            layoutExpand?.backgroundCB?.visibility = View.GONE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutparamsExpand = WindowManagerLayoutParamsFactory.createExpandLayoutParamsAgain()
            }
        } else {
            layoutExpand?.backgroundCB?.visibility = View.VISIBLE
        }
        // The header hint follows the second stored choice the same way.
        if(shoudlShowCheckboxOrNotHeader){
            layoutTop?.headerBackgroundCB?.visibility = View.GONE
        }
        else{
            layoutTop?.headerBackgroundCB?.visibility = View.VISIBLE
        }
        Timber.i("fetching the stored values")
    }

    // Wires up the click and long-click listeners of the menu, banners and debug overlay
    fun listeners() {
        // Storing the checkbox state also sets the experimental bubble description flag to its
        // opposite. The hint is hidden either way.
        layoutExpand?.cbDontShow?.setOnClickListener(object : ErgoOnClickListener() {
            override fun onClickEvent(view: View) {
                if(serviceReference.get() != null) {
                    val isChecked = layoutExpand?.cbDontShow?.isChecked ?: false
                    EntertainmentStorage.setChatHeaderDescription(isChecked)
                    ExperimentalFeatureStorage.setEntertainmentBubbleEnabledDescription(!isChecked)
                }

               layoutExpand?.backgroundCB?.visibility = View.GONE
            }
        })

        layoutTop?.cbDontShowHeader?.setOnClickListener(object : ErgoOnClickListener() {
            override fun onClickEvent(view: View) {
                val service = serviceReference.get()
                val isChecked = layoutTop?.cbDontShowHeader?.isChecked ?: false
                
                if(service != null) {
                    EntertainmentStorage.setExpandViewDescription(isChecked)
                    ExperimentalFeatureStorage.setEntertainmentBubbleEnabledDescription(!isChecked)
                }

                layoutTop?.headerBackgroundCB?.visibility = View.GONE
            }
        })

        // Only devices whose class advertises the AUDIO service are handled. Taps on others are
        // only logged.
        mAdapter?.setOnItemClickListener(object : ServiceDeviceAdapter.OnItemClickListener {
            override fun onItemClick(deviceItem: ExtendedBluetoothDevice, view: View) {
                Timber.tag("DeviceClickListener").i("Item clicked: ${deviceItem.name}")
                val btClass = deviceItem.device.bluetoothClass
                ispaired = false  // Reset the paired flag for each item click
                if (btClass != null && btClass.hasService(BluetoothClass.Service.AUDIO)) {
                    handleAudioDevice(deviceItem)
                }
            }
        })

        // A long press opens the delete dialog for that speaker.
        mAdapter?.setOnItemLongClickListener(object : ServiceDeviceAdapter.OnItemLongClickListener {
            override fun onItemLongClick(deviceItem: ExtendedBluetoothDevice, view: View): Boolean {
                Timber.i("Long press on item detected for device: %s", deviceItem.name)
                 deleteDeviceFromList(deviceItem, view)
                // Indicate that the long press is handled, returning true
                return true
            }
        })

        layoutBottom?.menuBtn?.setOnClickListener(object :
            ErgoOnClickListener("service-menu-btn") {
            override fun onClickEvent(view: View) {
                // Opening the menu refreshes the speaker icon, adds bonded speakers and starts
                // heart-rate discovery.
                layoutMenu?.clMainLayoutMenu?.visibility = View.VISIBLE
                refreshBluetoothConnectionIcon()
                addBondedAudioDevicesToList()

                // A new speaker scan starts only when no speaker is connected and no connection is
                // pending.
                if ( (ErgoApplication.getSpeakerManager()?.isConnected != true)
                    && (pendingSpeakerConnectAddress == null) ) {
                    startScanning()
                }

                // Start HR discovery
                try {
                    // The spinner is shown before discovery starts, so it is up while the first
                    // results arrive.
                    setHrDiscoveryInProgress(true)
                    ErgoApplication.getHeartRateMonitor()?.startDeviceDiscovery()
                    refreshHrItems()
                } catch (e: Exception) {
                    Timber.w(e, "ED-7634: startDeviceDiscovery on menu open failed")
                }

                // Shows every available banner except the one for the app the user came from,
                // matched case-insensitively against the source strings.
                val clickCameFromValue = clickCameFrom?.lowercase()

                if (clickCameFromValue == this@EntertainmentForegroundService.getString(de.zalnenia.R.string.chrome).lowercase()) {
                    showOtherBanners()
                    layoutMenu?.bannerChrome?.visibility = View.GONE

                } else if (clickCameFromValue == this@EntertainmentForegroundService.getString(de.zalnenia.R.string.youtube).lowercase()) {
                    showOtherBanners()
                    layoutMenu?.bannerYoutube?.visibility = View.GONE

                } else if (clickCameFromValue == this@EntertainmentForegroundService.getString(de.zalnenia.R.string.netflix).lowercase()) {
                    showOtherBanners()
                    layoutMenu?.bannerNetflix?.visibility = View.GONE

                } else if (clickCameFromValue == this@EntertainmentForegroundService.getString(de.zalnenia.R.string.amazon).lowercase()) {
                    showOtherBanners()
                    layoutMenu?.bannerAmazon?.visibility = View.GONE

                } else if (clickCameFromValue == this@EntertainmentForegroundService.getString(de.zalnenia.R.string.kinoMap).lowercase()) {
                    showOtherBanners()
                    layoutMenu?.bannerKinomap?.visibility = View.GONE
                }
            }
        })

        layoutMenu?.layOutDebugOverlay?.setOnClickListener(object :
            ErgoOnClickListener("service-layout-overlay") {
            override fun onClickEvent(view: View) {
                // Reset the count and start time if we are beyond the threshold
                if (mStartTime == 0L || (System.currentTimeMillis() - mStartTime) > timeThreshold) {
                    mClickCount = 0
                    mStartTime = System.currentTimeMillis()
                }

                // Increment the click count
                mClickCount++

                // Check if the number of clicks meets the criteria
                if (mClickCount == 3) {
                    layoutMenu?.simpleDebugOverlayView?.visibility = View.VISIBLE
                    layoutMenu?.tvDebugOverlay?.visibility = View.VISIBLE
                }
            }
        })

        layoutMenu?.tvDebugOverlay?.setOnClickListener(object :
            ErgoOnClickListener("close_debug_overlay_simple") {
            override fun onClickEvent(view: View) {
                // Closing hides the overlay. The sendDataToService and related callbacks stop
                // updating rows while it is hidden.
                layoutMenu?.simpleDebugOverlayView?.visibility = View.GONE
                layoutMenu?.tvDebugOverlay?.visibility = View.GONE
            }
        })

        layoutMenu?.scanAgain?.setOnClickListener(object :
            ErgoOnClickListener("service-scan-again") {
            override fun onClickEvent(view: View) {
                // Scan-again restarts the speaker scan from an empty list.
                restartScanning()
                Timber.i("start scanning again")
            }
        })

        layoutMenu?.closeBtn?.setOnClickListener(object : ErgoOnClickListener("service-close-btn") {
            override fun onClickEvent(view: View) {
                // Closing the menu also stops heart-rate discovery and the speaker scan.
                closeMainMenuWindow()
            }
        })

        layoutMenu?.bannerChrome?.setOnClickListener(object :
            ErgoOnClickListener("service-banner-chrome") {
            override fun onClickEvent(view: View) {
                // The browser banner first targets one package. If that is not installed, the
                // package is cleared so any browser can open the default page. Only the first path
                // records clickCameFrom.
                layoutMenu?.clMainLayoutMenu?.visibility = View.GONE

                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.google.com/")
                )  // Default URL
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.`package` = "com.android.chrome"
                try {
                    this@EntertainmentForegroundService.startActivity(intent)
                    clickCameFrom = this@EntertainmentForegroundService.getString(de.zalnenia.R.string.chrome)

                } catch (ex: ActivityNotFoundException) {
                    // Chrome browser not installed, open with other browsers
                    intent.`package` = null
                    this@EntertainmentForegroundService.startActivity(intent)
                }
                ErrorLogStorage.i("User opened the Chrome within entertainment")

            }
        })

        layoutMenu?.bannerYoutube?.setOnClickListener(object :
            ErgoOnClickListener("service-banner-youtube") {
            override fun onClickEvent(view: View) {
                // Only open YouTube if the app is installed and its APK file exists
                if (serviceReference.get() != null && isPackageInstalled(serviceReference.get() as Context,"com.google.android.youtube") && getApkFile("/youtubeApk", "youtube.apk").exists()) {
                    layoutMenu?.clMainLayoutMenu?.visibility = View.GONE
                    youtubeClick(serviceReference.get() as Context)
                }
                ErrorLogStorage.i("User opened youtube within entertainment")
            }
        })

        layoutMenu?.bannerAmazon?.setOnClickListener(object :
            ErgoOnClickListener("service-banner-amazon") {
            override fun onClickEvent(view: View) {
                // Only open Amazon if the app is installed and its APK file exists
                if (serviceReference.get() != null && isPackageInstalled(serviceReference.get() as Context,"com.amazon.avod.thirdpartyclient") && getApkFile("/amazonApk", "amazon.apk").exists()) {
                    layoutMenu?.clMainLayoutMenu?.visibility = View.GONE
                    amazonClick(serviceReference.get() as Context)
                }
                ErrorLogStorage.i("User opened amazon within entertainment")
            }
        })

        layoutMenu?.bannerNetflix?.setOnClickListener(object :
            ErgoOnClickListener("service-banner-netflix") {
            override fun onClickEvent(view: View) {
                // Only open Netflix if the app is installed
                if (serviceReference.get() != null && isPackageInstalled(serviceReference.get() as Context,"com.netflix.mediaclient")) {
                    layoutMenu?.clMainLayoutMenu?.visibility = View.GONE
                    netflixClick(serviceReference.get() as Context)
                }
                ErrorLogStorage.i("User opened netflix within entertainment")

            }
        })

        layoutMenu?.bannerKinomap?.setOnClickListener(object :
            ErgoOnClickListener("service-banner-kinomap") {
            override fun onClickEvent(view: View) {
                if (serviceReference.get() != null && isPackageInstalled(serviceReference.get() as Context,"com.kinomap.training.embedded")) {
                    // Workouts with more than one interval are refused with a toast, and the menu
                    // stays open.
                    if (ErgoApplication.getWorkout().intervals.size > 1) {
                        showToast(
                            getString(de.zalnenia.R.string.cannot_open_kinomap_using_interval),
                            true
                        )
                        return
                    }

                    // Hides the menu and bars and shows the map data panel with its back button
                    // and dropdown.
                    layoutMenu?.clMainLayoutMenu?.visibility = View.GONE
                    layoutBottom?.clMainLayout?.visibility = View.GONE
                    layoutTop?.customMainLayout?.visibility = View.GONE

                    layoutKinomapdata?.parentLayout?.visibility = View.VISIBLE
                    layoutKinomapBackBtn?.kinomapBackBtnParentLayout?.visibility = View.VISIBLE
                    layoutKinomapBackBtn?.dropDown?.visibility = View.VISIBLE
                     if (ErgoApplication.isSeatSensorUsageAllowed()) {
                         layoutKinomapdata?.rowRightkinoMap?.setContent(digitalCoachViewSmall, 0)
                     }

                    kinomapClicked(serviceReference.get() as Context)
                }
                ErrorLogStorage.i("User opened kinomap within entertainment")
            }
        })

        layoutMenu?.bannerMap?.setOnClickListener(object : ErgoOnClickListener("service-banner-map") {
            override fun onClickEvent(view: View) {
                serviceReference.get()?.let { service ->
                    clickedOnMapBanner = true
                    // Hands the workout to the rowing screen. The flag set just above keeps
                    // onDestroy from ending it.
                    val openRowingActivityIntent = Intent(service, Rowing::class.java)
                    openRowingActivityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    RenderingTransitionController.markStoppingEntertainment()
                    // isStopping makes the status loop hide every overlay until the service stops.
                    EntertainmentServiceState.isStopping = true

                    service.startActivity(openRowingActivityIntent)

                    // The 300 ms delay lets the activity start before the service stops.
                    view.postDelayed({ stopSelf() }, 300L)
                }
                ErrorLogStorage.i("User opened map rowing within entertainment")

            }
        })
    }

    /**
     * Native methods implemented outside Kotlin through JNI. Calling one without its native
     * library loaded throws UnsatisfiedLinkError.
     */
    external fun stringFromJNI(): String

    external fun teardownBrakeForces()

    external fun setupBrakeForces(deviceName: String)

    external fun finishWorkout()

    external fun isFTMSMachine(deviceName: String): Boolean

    external fun pauseWorkout()

    external fun resumeWorkout()

    external fun updateAdditionalStatus(mSet: Int, mRep: Int, mDistance: Long)

    internal fun clearSpeakerConnectTimeout() {
        // Removes the pending timeout, if any, and forgets it.
        speakerConnectTimeoutRunnable?.let { mHandler.removeCallbacks(it) }
        speakerConnectTimeoutRunnable = null
    }

    private fun scheduleSpeakerConnectTimeout() {
        // At most one timeout is pending: an older one is cleared first.
        clearSpeakerConnectTimeout()
        val timeoutRunnable = Runnable {
            speakerConnectTimeoutRunnable = null
            Timber.w("Speaker connect timed out in Entertainment menu")
            pendingSpeakerConnectionCallback = null
            pendingSpeakerConnectAddress = null
            layoutMenu?.progresslayout?.setVisibility(View.GONE)
            showToast(getString(R.string.bluetooth_speaker_connection_failed), false)
        }
        speakerConnectTimeoutRunnable = timeoutRunnable
        // After 15 s without success, pending state is dropped, the spinner hidden, and a failure
        // message shown in the menu toast.
        mHandler.postDelayed(timeoutRunnable, 15000L)
    }

    internal fun closeMainMenuWindow() {
        layoutMenu?.clMainLayoutMenu?.visibility = View.GONE
        // An open dialog and its progress are closed together with the menu.
        if ((layoutMenu?.dialog) != null && layoutMenu?.dialog?.visibility == View.VISIBLE) {
            layoutMenu?.dialog?.visibility = View.GONE
            layoutMenu?.progresslayout?.visibility = View.GONE
            totalHeight = 0
            Timber.i("closing layout menu ")
        }
        // Stop HR discovery when the menu closes.
        try {
            // Heart-rate discovery and the speaker scan each stop in their own try, so a failure
            // in one does not skip the other.
            ErgoApplication.getHeartRateMonitor()?.stopDeviceDiscovery()
            setHrDiscoveryInProgress(false)
        } catch (t: Exception) {
            Timber.w(t, "ED-7634: stopDeviceDiscovery on close failed")
        }
        // Stop the speaker scan when the menu closes.
        try {
            ErgoApplication.getSpeakerManager()?.stopSpeakerScan()
        } catch (t: Exception) {
            Timber.w(t, "ED-6842: stopSpeakerScan on close failed")
        }
    }

    // HR section
    // The HR section itself is inflated by the layout menu's <include>. This service
    // supplies the adapter, click handlers and the EventBus subscription.

    private fun setHrDiscoveryInProgress(inProgress: Boolean) {
        // Records the state and drives the HR section spinner.
        hrDiscoveryInProgress = inProgress
        val menu = layoutMenu
        val progress = menu?.hrSectionProgress
        val progressText = menu?.hrSectionProgressText
        if (inProgress) {
            progressText?.text = getString(R.string.scanning)
            progress?.visibility = View.VISIBLE
        } else {
            // Keep the spinner visible while CONNECTING.
            val phase = ErgoApplication.getHeartRateMonitor()?.newPhase
            // Ending discovery hides the spinner unless the monitor is CONNECTING, which keeps it
            // for the connect attempt.
            if (phase != HrPhase.CONNECTING) {
                progress?.visibility = View.GONE
            }
        }
    }

    private fun setupHrSection() {
        val list: RecyclerView? = layoutMenu?.hrSectionList
        // Returns when the HR list view is absent from the menu layout.
        if (list == null) {
            Timber.w("ED-7634: hrSectionList is null — <include id='@id/hr_section'> in popup_window_menu.xml missing or hr_section_entertainment.xml not inflated.")
            return
        }
        // A second call returns here, so the adapter and EventBus are wired only once.
        if (hrAdapter != null) return // already wired

        Timber.i("ED-7634: setupHrSection wiring adapter + EventBus + visibility=VISIBLE")
        // Taps connect or disconnect, and long presses open the forget dialog. Returning true
        // consumes the long press.
        val adapter = HrConnectableItemAdapter(
            { item -> onHrItemClicked(item) },
            { item ->
                onHrItemLongPressed(item)
                true
            },
        )
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        hrAdapter = adapter

        // Scan-again restarts HR device discovery.
        layoutMenu?.hrSectionScanAgain?.setOnClickListener(object : ErgoOnClickListener("ED-7634-hr-scan-again") {
            override fun onClickEvent(view: View) {
                val monitor = ErgoApplication.getHeartRateMonitor() ?: return
                setHrDiscoveryInProgress(true)
                // Stopping before starting gives discovery a fresh run. refreshHrItems then shows
                // what is already known.
                monitor.stopDeviceDiscovery()
                monitor.startDeviceDiscovery()
                refreshHrItems()
            }
        })

        layoutMenu?.hrSectionRoot?.visibility = View.VISIBLE

        refreshHrItems()

        try {
            // Registration happens only when not already registered. Because onHrStateEvent is
            // sticky, the last posted HR state is delivered right after registering.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
                hrEventBusRegistered = true
            }
        } catch (t: Exception) {
            Timber.w(t, "ED-7634: EventBus.register failed")
        }
    }

    private fun teardownHrEventBus() {
        // Only the registration made in setupHrSection is undone.
        if (!hrEventBusRegistered) return
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this)
            }
        } catch (t: Exception) {
            Timber.w(t, "ED-7634: EventBus.unregister failed")
        }
        hrEventBusRegistered = false
    }

    internal fun refreshHrItems() {
        val monitor = ErgoApplication.getHeartRateMonitor()
        val items = monitor?.availableDevices ?: emptyList()
        hrAdapter?.submit(items)
        // Found devices hide the spinner. With none found, it stays visible while discovery runs,
        // unless the phase is CONNECTING.
        if (items.isNotEmpty()) {
            // Devices found, clear the scanning spinner.
            setHrDiscoveryInProgress(false)
        } else {
            // Keep the spinner while a scan is still running.
            if (hrDiscoveryInProgress && monitor?.newPhase != HrPhase.CONNECTING) {
                setHrDiscoveryInProgress(true)
            }
        }
        val active = monitor?.activeSource
        val activeSourceId = active?.id()
        val activeLiveItemId = active?.activeItemId()
        // Remember the last active item per source; keep it when activeItemId() is null or empty.
        if (activeSourceId != null && !activeLiveItemId.isNullOrEmpty()) {
            hrUiLastActiveItemIdBySource[activeSourceId] = activeLiveItemId
        }
        val uiActiveItemId =
            activeSourceId?.let { activeLiveItemId ?: hrUiLastActiveItemIdBySource[it] }
        hrAdapter?.setActiveItem(activeSourceId, uiActiveItemId, monitor?.newPhase)
        // The empty-state view shows exactly when the device list is empty.
        layoutMenu?.hrSectionEmpty?.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun onHrItemClicked(item: HrConnectableItem) {
        val monitor = ErgoApplication.getHeartRateMonitor() ?: return
        val active = monitor.activeSource
        // Tapping the item that is already active disconnects it. Tapping any other item connects
        // to it.
        val isActive = active != null && active.id() == item.sourceId && active.activeItemId() == item.itemId
        if (isActive) {
            monitor.disconnect()
        } else {
            monitor.connect(item.sourceId, item.itemId)
        }
    }

    private fun onHrItemLongPressed(item: HrConnectableItem) {
        // Only items from the "ble" source can be forgotten. Long presses on others do nothing.
        if (item.sourceId != "ble") return
        val displayName = item.displayName
        layoutMenu?.dialog?.visibility = View.VISIBLE
        layoutMenu?.descriptionDialog?.text =
            getString(R.string.delete_hr_device_msg, displayName)
        // The okay handler is a separate class holding the item and this service.
        layoutMenu?.okay?.setOnClickListener(HrItemOkayClickListener(item, this))
        layoutMenu?.cancel?.setOnClickListener(object : ErgoOnClickListener("ED-7634-hr-forget-cancel") {
            override fun onClickEvent(view: View) {
                layoutMenu?.dialog?.visibility = View.GONE
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHrAvailableDevicesChanged(event: HrAvailableDevicesChangedEvent) {
        // EventBus calls this on the main thread whenever the monitor's device list changes.
        refreshHrItems()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onHrStateEvent(event: HrStateEvent) {
        // Update the HR section spinner and the bottom-row HR slots for the new phase.
        val progress = layoutMenu?.hrSectionProgress
        val progressText = layoutMenu?.hrSectionProgressText
        val eventActiveId = event.active?.id()
        val eventActiveItemId = event.active?.activeItemId()
        // The active item is remembered here too, so refreshHrItems can fall back to it.
        if (eventActiveId != null && !eventActiveItemId.isNullOrEmpty()) {
            hrUiLastActiveItemIdBySource[eventActiveId] = eventActiveItemId
        }
        when (event.phase) {
            HrPhase.CONNECTING -> {
                // CONNECTING names the device when the event carries an active source, otherwise
                // it shows the generic text.
                progressText?.text = event.active?.let {
                    getString(R.string.connecting_to_device, it.meta().displayName)
                } ?: getString(R.string.connecting)
                progress?.visibility = View.VISIBLE
            }
            HrPhase.CONNECTED, HrPhase.STALE, HrPhase.ERROR, HrPhase.DISCONNECTED -> {
                val hasDevices = ErgoApplication.getHeartRateMonitor()?.availableDevices?.isNotEmpty() == true
                // For any settled phase, the spinner stays only when discovery is running and
                // nothing has been found.
                if (hrDiscoveryInProgress && !hasDevices) {
                    progressText?.text = getString(R.string.scanning)
                    progress?.visibility = View.VISIBLE
                } else {
                    progress?.visibility = View.GONE
                }
            }
            else -> {}
        }

        // Drive the bottom-row HR slots.
        val chip = layoutBottom?.rowElementSmall2
        // Slot 4 of the right small element and slot 2 of the left small element are the heart
        // rate slots written by onHeartrateUpdate.
        val edm  = layoutBottom?.rowElementSmall3
        // CONNECTING marks the slots as connecting, STALE fades them, ERROR or DISCONNECTED reset
        // them, and CONNECTED leaves them to the next heart rate value.
        when (event.phase) {
            HrPhase.CONNECTING -> {
                chip?.setSlotToConnecting(4)
                edm?.setSlotToConnecting(2)
            }
            HrPhase.STALE -> {
                chip?.fadeSlotToStale(4)
                edm?.fadeSlotToStale(2)
            }
            HrPhase.ERROR, HrPhase.DISCONNECTED -> {
                chip?.resetSlotForHrLoss(4)
                edm?.resetSlotForHrLoss(2)
            }
            HrPhase.CONNECTED -> {}
            else -> {}
        }
        // The list is refreshed last, so the highlight follows the new phase.
        refreshHrItems()
    }

    // Confirms forgetting a BLE HR device.
    private class HrItemOkayClickListener(
        private val item: HrConnectableItem,
        private val service: EntertainmentForegroundService,
    ) : ErgoOnClickListener("ED-7634-hr-forget-okay") {
        /**
         * A missing monitor leaves the dialog open. Otherwise the device is forgotten and the
         * dialog closed.
         */
        override fun onClickEvent(view: View) {
            val monitor = ErgoApplication.getHeartRateMonitor() ?: return
            monitor.forgetDevice(item.sourceId, item.itemId)
            service.layoutMenu?.dialog?.visibility = View.GONE
        }
    }

    /**
     * Tapping the connected speaker disconnects it. Any other speaker is connected after dropping
     * a different previous one.
     */
    private fun handleAudioDevice(deviceItem: ExtendedBluetoothDevice) {
        val speakerManager = ErgoApplication.getSpeakerManager()
        val device = deviceItem.device
        try {
            val connectedDevice = speakerManager?.getConnectedDevice()

            // selecting the already connected device disconnects it
            if (speakerManager != null &&
                speakerManager.isConnected &&
                connectedDevice != null && device.address == connectedDevice.address
            ) {
                disconnectAudioDevice(deviceItem)
            } else {
                layoutMenu?.progresslayout?.visibility = View.VISIBLE
                layoutMenu?.tvScanning?.text = getString(R.string.connecting)

                // A different connected speaker is disconnected first.
                if (speakerManager != null && speakerManager.isConnected) {
                    val previousDevice = speakerManager.getConnectedDevice()
                    if (previousDevice != null && previousDevice.address != device.address) {
                        speakerManager.disconnect(previousDevice, false)
                    }
                }

                // Pending address and callback are stored, and the 15 s timeout is armed, before
                // connect, so the bond receiver can match a pairing that this connect starts.
                val callback = HandleAudioDeviceCallback(device, this)
                pendingSpeakerConnectionCallback = callback
                pendingSpeakerConnectAddress = device.address
                scheduleSpeakerConnectTimeout()
                if (speakerManager != null) {
                    speakerManager.connect(device, callback)
                } else {
                    // Without a manager, the pending state and the timeout are undone at once.
                    Timber.e("SpeakerManager is null")
                    clearSpeakerConnectTimeout()
                    pendingSpeakerConnectionCallback = null
                    pendingSpeakerConnectAddress = null
                    layoutMenu?.progresslayout?.visibility = View.GONE
                }
            }

        } catch (e: Exception) {
            // Any exception undoes the same pending state.
            Timber.e(e, "Crash while connecting to audio device")
            clearSpeakerConnectTimeout()
            pendingSpeakerConnectionCallback = null
            pendingSpeakerConnectAddress = null
            layoutMenu?.progresslayout?.visibility = View.GONE
        }
    }

    private fun disconnectAudioDevice(deviceItem: ExtendedBluetoothDevice) {
        val speakerManager = ErgoApplication.getSpeakerManager()
        // After the disconnect, the progress, icon and dialog are hidden, and the list is
        // refreshed so the connected flag clears.
        speakerManager?.disconnect(deviceItem.device, false)

        // hide the progress view, bluetooth icon and dialog
        layoutMenu?.progresslayout?.visibility = View.GONE
        layoutMenu?.bluetoothIcon?.visibility = View.GONE
        layoutMenu?.dialog?.visibility = View.GONE
        scheduleDebouncedUpdate()

    }

    private fun intentFilterForBluetooth() {
        try {

            // Registers for the three ACL actions. Only ACL_CONNECTED is handled by the receiver.
            val filter = IntentFilter()
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            registerReceiver(bluetoothReceiver, filter)
        } catch (e: Exception) {
            Timber.e(e, "error while registering bluetooth receiver")
        }
    }

private fun showOtherBanners() {
    // The browser banner is always shown. The others show only when their package is installed,
    // and the map one also needs the embedded-app setting enabled.
    layoutMenu?.bannerChrome?.visibility = View.VISIBLE
    if (isPackageInstalled(serviceReference.get(), "com.google.android.youtube")
    ) {
        layoutMenu?.bannerYoutube?.visibility = View.VISIBLE
    }
    if (isPackageInstalled(serviceReference.get(), "com.netflix.mediaclient")
    ) {
        layoutMenu?.bannerNetflix?.visibility = View.VISIBLE
    }
    if (isPackageInstalled(serviceReference.get(), "com.amazon.avod.thirdpartyclient")
    ) {
        layoutMenu?.bannerAmazon?.visibility = View.VISIBLE
    }
    if (EntertainmentStorage.isKinomapEmbeddedAppEnabled()) {
        if (isPackageInstalled(serviceReference.get(), "com.kinomap.training.embedded")
        ) {
            layoutMenu?.bannerKinomap?.visibility = View.VISIBLE
        }
    }
}

/**
 * UI config handling
 */

private fun showUIConfig(rowingUIConfig: RowingUIConfig) {

    // Applies a saved layout by setting each bottom element's page. Elements that do not exist are
    // skipped.
    Timber.d("rowing ui config: %s, %b", rowingUIConfig.bottomFragmentPreference, rowingUIConfig.bottomFragmentPreference == RowingUIConfig.BottomFragmentPreference.FORCE)

    Timber.i("rowing ui config: %s, %b", rowingUIConfig.bottomFragmentPreference, rowingUIConfig.bottomFragmentPreference == RowingUIConfig.BottomFragmentPreference.FORCE)

    /**
     * RowingUIConfig.RightLargeDisplayUnit.COACH
     */
    if (layoutBottom?.rowElementRight != null) {
        // COACH selects page 1, where onStrokeDataStringReady places the coach view. Any other
        // unit selects page 0, stroke rate.
        if (rowingUIConfig.rightLargeDisplayUnit == RowingUIConfig.RightLargeDisplayUnit.COACH) {
            layoutBottom?.rowElementRight?.let {
                it.setPage(1)
            }
        }

        else {
            layoutBottom?.rowElementRight?.let {
                it.setPage(0)
            }
        }
    }

    /**
     * RowingUIConfig.PowerUnit
     */
    if (layoutBottom?.rowElementLeft != null) {
        // Page indexes per unit: KM_H 1, KCALS_H 2, WATTS 3, COACH 4, MIN_500M 0, any other value 0.
        when(rowingUIConfig.powerUnit) {
            RowingUIConfig.PowerUnit.KM_H -> {
                layoutBottom?.rowElementLeft?.let {
                    it.setPage(1)
                }
            }
            RowingUIConfig.PowerUnit.KCALS_H -> {
                layoutBottom?.rowElementLeft?.let {
                    it.setPage(2)
                }
            }
            RowingUIConfig.PowerUnit.WATTS -> {
                layoutBottom?.rowElementLeft?.let {
                    it.setPage(3)
                }
            }
            RowingUIConfig.PowerUnit.COACH -> {
                layoutBottom?.rowElementLeft?.let {
                    it.setPage(4)
                }
            }
            // force default page
            RowingUIConfig.PowerUnit.MIN_500M -> {
                layoutBottom?.rowElementLeft?.let {
                    it.setPage(0)
                }
            }
            else -> {
                layoutBottom?.rowElementLeft?.let {
                    it.setPage(0)
                }
            }
        }
    }

    /**
     * RowingUIConfig.RightSmallDisplayUnit
     */
    if (layoutBottom?.rowElementSmall2 != null) {
        // Mapping: AVG_KM_H 1, AVG_KCALS_H 2, AVG_WATTS 3, HEARTRATE 4, AVG_MIN_500M or any other
        // value 0.
        when(rowingUIConfig.rightSmallDisplayUnit) {
            RowingUIConfig.RightSmallDisplayUnit.AVG_KM_H -> {
                layoutBottom?.rowElementSmall2?.let {
                    it.setPage(1)
                }
            }
            RowingUIConfig.RightSmallDisplayUnit.AVG_KCALS_H -> {
                layoutBottom?.rowElementSmall2?.let {
                    it.setPage(2)
                }
            }
            RowingUIConfig.RightSmallDisplayUnit.AVG_WATTS -> {
                layoutBottom?.rowElementSmall2?.let {
                    it.setPage(3)
                }
            }
            RowingUIConfig.RightSmallDisplayUnit.HEARTRATE -> {
                layoutBottom?.rowElementSmall2?.let {
                    it.setPage(4)
                }
            }
            // force default page
            RowingUIConfig.RightSmallDisplayUnit.AVG_MIN_500M -> {
                layoutBottom?.rowElementSmall2?.let {
                    it.setPage(0)
                }
            }
            else -> {
                layoutBottom?.rowElementSmall2?.let {
                    it.setPage(0)
                }
            }
        }
    }

    /**
     * RowingUIConfig.LeftSmallDisplayUnit
     */
    if (layoutBottom?.rowElementSmall3 != null) {
        // KCALS shows page 1, HEARTRATE page 2, and METERS or any other value page 0.
        when(rowingUIConfig.leftSmallDisplayUnit) {
            RowingUIConfig.LeftSmallDisplayUnit.KCALS -> {
                layoutBottom?.rowElementSmall3?.let {
                    it.setPage(1)
                }
            }
            RowingUIConfig.LeftSmallDisplayUnit.HEARTRATE -> {
                layoutBottom?.rowElementSmall3?.let {
                    it.setPage(2)
                }
            }
            // force default page
            RowingUIConfig.LeftSmallDisplayUnit.METERS -> {
                layoutBottom?.rowElementSmall3?.let {
                    it.setPage(0)
                }
            }
            else -> {
                layoutBottom?.rowElementSmall3?.let {
                    it.setPage(0)
                }
            }
        }
    }

}

    /*

    #################################
    #                               #
    #            METHODS            #
    #                               #
    #################################

     */

    /*

    UI Configuration

     */

    private fun getCurrentUIConfig(): RowingUIConfig {

        // Default values for all elements
        val config = RowingUIConfig()

        // Right large element
        if (layoutBottom?.rowElementRight != null) {
            // Reverses showUIConfig: page 1 of the right element is COACH, and any other page is
            // STROKERATE. Elements that do not exist keep RowingUIConfig's defaults.
            when (layoutBottom?.rowElementRight?.getPage()) {
                1 -> config.setRightLargeDisplayUnit(RightLargeDisplayUnit.COACH)
                else -> config.setRightLargeDisplayUnit(RightLargeDisplayUnit.STROKERATE)
            }
        }

        // Left large element
        if (layoutBottom?.rowElementLeft != null) {
            // Pages 1 to 4 map to km/h, kcal per hour, watts and coach. Page 0 and unknown pages
            // map to min per 500 m.
            when (layoutBottom?.rowElementLeft?.getPage()) {
                1 -> config.setPowerUnit(PowerUnit.KM_H)
                2 -> config.setPowerUnit(PowerUnit.KCALS_H)
                3 -> config.setPowerUnit(PowerUnit.WATTS)
                4 -> config.setPowerUnit(PowerUnit.COACH)
                0 -> config.setPowerUnit(PowerUnit.MIN_500M)
                else -> config.setPowerUnit(PowerUnit.MIN_500M)
            }

        }


        // Right small element
        if (layoutBottom?.rowElementSmall2 != null) {
            when (layoutBottom?.rowElementSmall2?.getPage()) {
                1 -> config.setRightSmallDisplayUnit(RightSmallDisplayUnit.AVG_KM_H)
                2 -> config.setRightSmallDisplayUnit(RightSmallDisplayUnit.AVG_KCALS_H)
                3 -> config.setRightSmallDisplayUnit(RightSmallDisplayUnit.AVG_WATTS)
                // Heart rate page 4 is set again on the element while the config is read.
                4 -> {
                    config.setRightSmallDisplayUnit(RightSmallDisplayUnit.HEARTRATE)
                    layoutBottom?.rowElementSmall2?.setPage(4);
                }
                0 -> config.setRightSmallDisplayUnit(RightSmallDisplayUnit.AVG_MIN_500M)
                else -> config.setRightSmallDisplayUnit(RightSmallDisplayUnit.AVG_MIN_500M)
            }
        }

        // Left small element
        if (layoutBottom?.rowElementSmall3 != null) {
            // Page 1 is KCALS and page 2 HEARTRATE. Page 0 and unknown pages map to METERS.
            when (layoutBottom?.rowElementSmall3?.getPage()) {
                1 -> config.setLeftSmallDisplayUnit(LeftSmallDisplayUnit.KCALS)
                2 -> config.setLeftSmallDisplayUnit(LeftSmallDisplayUnit.HEARTRATE)
                0 -> config.setLeftSmallDisplayUnit(LeftSmallDisplayUnit.METERS)
                else -> config.setLeftSmallDisplayUnit(LeftSmallDisplayUnit.METERS)
            }
        }

        return config
    }

    /*

    Local Utils

     */

    private fun formatTransformedTimeWithoutTenths(millis: Long): String {
        // use the interval's transformed time
        val w = ErgoApplication.getWorkout()
        // Passes the interval clock through the current interval config's transform before
        // formatting. With no workout, the raw value is used.
        return formatTimeWithoutTenths(
            if (w != null) w.getCurrentInterval().config.getTransformedMillis(millis) else millis
        )
    }

    private fun closeService() {
        Timber.i("closing service, ending workout")
        // When the overlay was opened from the R.string.kinoMap source, the FTMS handler is
        // disabled before finishing.
        if (clickCameFrom == getString(R.string.kinoMap)) {
            ErgoApplication.getHardware().ftmsHandler.disable()
            Timber.w("disable the ftms handler - should not happen, as FTMS version is closed")
        }
        finishService()
    }

    internal fun showLeaveEntertainmentView() {
        Timber.i("Deciding to close immediately or to follow deivce settings for closing")


        val leaveEntertainmentOptions =
            ExperimentalFeatureStorage.getLeaveEntertainmentOptions()


        // "never_ask" closes at once. "always_ask" shows the leave dialog. "automatic" asks only
        // while rowing: a speed of 2.0 asks, while 0.3 closes at once. Any other value closes.
        when (leaveEntertainmentOptions) {
            "never_ask" ->  closeService()
            "always_ask" -> initLeaveEntertainment()
            "automatic" -> if (this@EntertainmentForegroundService.lastBoatSpeed > 0.5) initLeaveEntertainment() else closeService()
            else -> closeService()
        }
    }

    private fun initLeaveEntertainment() {

        Timber.i("Asking user to end training");
        // Shows the leave dialog and sets its buttons each time. Exit closes the service, and
        // cancel only hides the dialog.
        layoutLeaveEntertainmentContainer?.notfLayout?.visibility =  View.VISIBLE

        layoutLeaveEntertainmentContainer?.btnExit?.setOnClickListener {
                    Timber.i("User confirmed to end training")
                    closeService()
                    layoutLeaveEntertainmentContainer?.notfLayout?.visibility =  View.GONE

                }

        layoutLeaveEntertainmentContainer?.btnCancel?.setOnClickListener{
                    layoutLeaveEntertainmentContainer?.notfLayout?.visibility =  View.GONE
                }
        }

    /*

    Interface Methods

     */

    /* Just to conform to WorkoutFinished.RowingInterface */
    override fun getSummary(): WorkoutSummary? {
        // Always null: the service has no workout summary to offer.
        return null
    }

    /**
     * No map exists in the overlay, so the repeat bubble's call to this does nothing.
     */
    override fun IresetMap() {
    }

    /**
     * Workout end is detected by the status loop instead, so this event is ignored.
     */
    override fun onWorkoutOver(workout: Workout?) {
    }

    /**
     * Interval starts are not acted on here. The header follows the data handler's interval
     * samples.
     */
    override fun onWorkoutIntervalStarted(interval: WorkoutInterval?) {
    }

    /**
     * Finished intervals are closed through onIntervalDataFromBoat, not here.
     */
    override fun onWorkoutIntervalOver(finishedInterval: WorkoutInterval?) {
    }
}
