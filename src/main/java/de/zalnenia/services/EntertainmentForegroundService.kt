package de.zalnenia.services

import android.content.BroadcastReceiver
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.lifecycle.LifecycleService
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.perf.metrics.Trace
import de.zalnenia.backend.hardware.heartrate.hr.ExtendedBluetoothDevice
import de.zalnenia.backend.hardware.speaker.BluetoothSpeakerManager
import de.zalnenia.backend.workout.WorkoutInterval
import de.zalnenia.backend.workout.WorkoutIntervalLifecycleListener
import de.zalnenia.backend.workout.WorkoutLifecycleListener
import de.zalnenia.backend.workout.WorkoutStatus
import de.zalnenia.frontend.activities.IntervalFinishedAdapterService
import de.zalnenia.frontend.activities.rowing.RowingDataHandler
import de.zalnenia.frontend.activities.rowing.WorkoutFinished
import de.zalnenia.frontend.activities.rowing.digitalcoach.DigitalCoachViewSmallService
import de.zalnenia.frontend.activities.settings.heartrate.HrConnectableItemAdapter
import de.zalnenia.frontend.adapter.ServiceDeviceAdapter
import de.zalnenia.frontend.adapter.SimpleDebugOverlayAdapter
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
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

/**
 * The service itself receives workout, interval, rowing and Firebase value callbacks, so they all
 * arrive on this one instance.
 */
class EntertainmentForegroundService : LifecycleService(), WorkoutLifecycleListener,
    WorkoutIntervalLifecycleListener, WorkoutFinished.RowingInterface, ValueEventListener {

    private var ispaired = false
    /**
     * Runnables posted here run on the main thread and stay queued until they run or are removed.
     */
    val mHandler = Handler(Looper.getMainLooper())

    private var mBinder: IBinder? = null
    private var mInterfaceUpdateHandler: Handler? = null
    private var mInterfaceUpdateRunnable: Runnable? = null
    private val interfaceUpdateInterval = 0

    private val handlerShowTime = Handler(Looper.getMainLooper())
    private var runnableShowTime: Runnable? = null
    private var digitalCoachViewSmall: DigitalCoachViewSmallService? = null
    private var digitalCoachViewSmallRight: DigitalCoachViewSmallService? = null
    private var digitalCoachViewSmallLeft: DigitalCoachViewSmallService? = null
    private var lastBoatSampleWorkoutInterval: WorkoutInterval? = null
    private var lastBoatSpeed = 0f
    private var finished = false
    private var totalHeight = 0
    private var lastWorkoutStatus: WorkoutStatus? = null
    private var lastResistance: Int? = null
    private val brightnessChangeThresHold: Int = 0
    private var lastSetBrightness = 0
    private var hrAdapter: HrConnectableItemAdapter? = null

    private var isSeekbarUpdating = false

    private var intervalFinishedAdapter: IntervalFinishedAdapterService? = null

    private var mClickCount = 0
    private var mStartTime: Long = 0
    private val timeThreshold: Long = 500
    private var lastUpdateTime: Long = 0
    private val throttleInterval: Long = 500

    /**
     * Eleven slots, each starting as an empty string, so reading a slot before it is written gives
     * "" rather than null.
     */
    private val debugOverlayValues = Array(11) { "" }
    private var mOpenedMillis = 0L

    private var isWidthChanged = false

    /**
     * SupervisorJob keeps one failing child from cancelling the other UI jobs. The scope is not
     * tied to the service lifecycle, so it runs on until cancelled explicitly.
     */
    private val uiUpdateScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private var uiUpdateJob: Job? = null

    private val timerHandler = Handler(Looper.getMainLooper())

    private var mIsScanning = false

    /**
     * Holds at most one active item id per source key; a new put for the same source overwrites
     * the old one.
     */
    private var hrUiLastActiveItemIdBySource = mutableMapOf<String, String>()

    private var workoutName: String? = null

    private var mAdapter: ServiceDeviceAdapter? = null

    // Pending speaker connection state
    var pendingSpeakerConnectAddress: String? = null
    var pendingSpeakerConnectionCallback: BluetoothSpeakerManager.SpeakerConnectionCallback? = null
    private var speakerConnectTimeoutRunnable: Runnable? = null

    private var rowingInterface: WorkoutFinished.RowingInterface? = null

    private var currentInstalledVersion: Int? = null

    private var setAudioFirstTime = false

    private var adapter: SimpleDebugOverlayAdapter? = null
    private var showDebugRef: DatabaseReference? = null

    /**
     * Android identifies a notification channel by this id and keeps the settings of an existing
     * channel, so changing it creates a separate channel.
     */
    private val notificationChannelId: String = "entertainment_foreground_service"
    private val channelName: String = "Entertainment"

    private var elapsedMeters: String? = null
    private var toastShownForCurrentInterval = false

    private var stopped = false

    private val switchBackMillis: Long = 0L

    /**
     * Only a weak reference to the service itself is kept, so holding it never keeps the service
     * alive; get() returns null once the service has been collected.
     */
    private val serviceReference = WeakReference(this)

    private var windowManagerHelper: WindowManagerHelper? = null

    private var speakerScanCallback: BluetoothSpeakerManager.SpeakerScanCallback? = null
    private var speakerConnectionStateListener: BluetoothSpeakerManager.SpeakerConnectionStateListener? = null
    private var serviceRowingTrace: Trace? = null

    /**
     * Keyed by a String, so adding an existing key replaces the earlier device instead of adding a
     * duplicate; insertion order is kept.
     */
    private val discoveredDevices = mutableMapOf<String, ExtendedBluetoothDevice>()

    private var bluetoothBondDialog: BluetoothBondDialog? = null

    private var mDataHandler: RowingDataHandler? = null

    private var layoutInflater: LayoutInflater? = null
    private var layoutTop: LayoutTopContainer? = null
    private var layoutBottom: LayoutBottomContainer? = null
    private var layoutInterval: LayoutIntervalContainer? = null
    private var layoutToast: LayoutToastContainer? = null
    private var layoutMenu: LayoutMenuContainer? = null
    private var layoutExpand: LayoutExpandContainer? = null
    private var layoutLeaveEntertainmentContainer: LayoutLeaveEntertainmentContainer? = null
    private var layoutKinomapBackBtn: LayoutKinomapBackBtnContainer? = null
    private var layoutKinomapdata: LayoutkinomapDataContainer? = null

    private var shoudlShowCheckboxOrNot: Boolean = false
    private var shoudlShowCheckboxOrNotHeader: Boolean = false

    private var layoutparamsTop: WindowManager.LayoutParams? = null

    private var layoutparamsBottom: WindowManager.LayoutParams? = null

    private var layoutparamsToast: WindowManager.LayoutParams? = null

    private var layoutparamsMenu: WindowManager.LayoutParams? = null

    private var layoutparamsKinomapBtn: WindowManager.LayoutParams? = null

    private var layoutparamsKinomapData: WindowManager.LayoutParams? = null

    private var layoutParamInterval: WindowManager.LayoutParams? = null

    private var layoutparamsExpand: WindowManager.LayoutParams? = null

    private var layoutparamsLeaveEntertainment: WindowManager.LayoutParams? = null

    private var cameFromActivity = false

    private var clickedOnMapBanner = false

    private var bluetoothReceiver: BroadcastReceiver? = null
    @Volatile
    private var hrDiscoveryInProgress = false
    private var hrEventBusRegistered = false

}
