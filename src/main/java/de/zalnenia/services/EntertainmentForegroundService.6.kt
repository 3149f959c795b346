package de.zalnenia.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Handler
import android.view.View
import androidx.core.app.NotificationCompat
import androidx.lifecycle.LifecycleService
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.perf.metrics.Trace
import de.zalnenia.ErgoApplication
import de.zalnenia.R
import de.zalnenia.backend.diagnostics.health.GMSHealthWatchdog
import de.zalnenia.backend.hardware.speaker.BluetoothSpeakerManager
import de.zalnenia.backend.logging.Crashlytics
import de.zalnenia.backend.persistence.UnitsStorage
import de.zalnenia.backend.workout.Workout
import de.zalnenia.backend.workout.WorkoutInterval
import de.zalnenia.backend.workout.WorkoutIntervalConfig
import de.zalnenia.backend.workout.WorkoutIntervalLifecycleListener
import de.zalnenia.backend.workout.WorkoutLifecycleListener
import de.zalnenia.frontend.activities.rowing.RowingDataHandler
import de.zalnenia.frontend.activities.rowing.WorkoutFinished
import de.zalnenia.frontend.activities.videoGallery.isserviceDestroyed
import de.zalnenia.frontend.activities.videoGallery.showDownloadingAppsProgress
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
import de.zalnenia.transition.RenderingTransitionController
import de.zalnenia.utils.EntertainmentServiceState
import de.zalnenia.utils.WorkoutIntervalsRepository
import de.zalnenia.utils.bluetoothAdapter
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import timber.log.Timber

/**
 * Foreground service that hosts the overlay layouts through WindowManagerHelper. It also receives
 * workout and interval lifecycle events and Firebase value events for the debug reference.
 */
class EntertainmentForegroundService : LifecycleService(),
    WorkoutLifecycleListener,
    WorkoutIntervalLifecycleListener,
    WorkoutFinished.RowingInterface,
    ValueEventListener {

    private lateinit var mDataHandler: RowingDataHandler
    private var layoutTop: LayoutTopContainer? = null
    private var layoutBottom: LayoutBottomContainer? = null
    internal var layoutMenu: LayoutMenuContainer? = null
    private var layoutExpand: LayoutExpandContainer? = null
    private var layoutInterval: LayoutIntervalContainer? = null
    private var layoutToast: LayoutToastContainer? = null
    private var layoutKinomapdata: LayoutkinomapDataContainer? = null
    private var layoutKinomapBackBtn: LayoutKinomapBackBtnContainer? = null
    private var layoutLeaveEntertainmentContainer: LayoutLeaveEntertainmentContainer? = null
    private var clickedOnMapBanner = false


    private var windowManagerHelper: WindowManagerHelper? = null

    private lateinit var handlerShowTime: Handler
    private lateinit var timerHandler: Handler
    private var runnableShowTime: Runnable? = null

    private var mInterfaceUpdateHandler: Handler? = null
    private var showToastHandler: Handler? = null

    private var serviceRowingTrace: Trace? = null

    private var showDebugRef: DatabaseReference? = null

    private lateinit var serviceReference: WeakReference<EntertainmentForegroundService>

    private var stopped = false

    private lateinit var notificationChannelId: String
    private lateinit var channelName: String

    private lateinit var uiUpdateScope: CoroutineScope

    private lateinit var bluetoothBondDialog: BroadcastReceiver
    private lateinit var speakerConnectionStateListener: BluetoothSpeakerManager.SpeakerConnectionStateListener
    private var lastBoatSampleWorkoutInterval: WorkoutInterval? = null

    private var bluetoothReceiver : BroadcastReceiver? = null

    private  fun startMyOwnForeground() {
        val channel = NotificationChannel(
            notificationChannelId,
            channelName,
            NotificationManager.IMPORTANCE_MIN
        )

        val manager = (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
        // Creating a channel whose id already exists does not create a second channel, so this is
        // safe to call on every start.
        manager.createNotificationChannel(channel)
        val notificationBuilder = NotificationCompat.Builder(this, notificationChannelId)
        val notification = notificationBuilder.setOngoing(true)
            .setContentTitle("Strivora Service")
            .setSmallIcon(R.drawable.header_settings_icon)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(Notification.CATEGORY_SERVICE)
            .build()
        // Id 2 is also the id cancelled in onDestroy, so the two must stay equal.
        startForeground(2, notification)
    }

    override fun onDestroy() {
        Crashlytics.setString("entertainment_service_state", "destroying")
        Timber.i("destroying service finishing workout")
        // Marked before super.onDestroy, so the transition controller knows about the stop before
        // lifecycle observers are torn down.
        RenderingTransitionController.markStoppingEntertainment()
        super.onDestroy()
        // A failure in any step of this block skips every step after it, including the view
        // removals and the UI config save. The overlay is still marked removed below either way.
        try {
            uiUpdateScope.cancel()
            unregisterReceiver(bluetoothBondDialog)
            ErgoApplication.speakerManager?.removeConnectionStateListener(speakerConnectionStateListener)
            WorkoutIntervalsRepository.intervals = null
            Timber.d("WorkoutIntervalsRepository: Cleared intervals onDestroy")

            RenderingTransitionController.markOverlayTeardownPending()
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
            isserviceDestroyed?.invoke(true)
            showDownloadingAppsProgress = null

            val mNotificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            mNotificationManager.cancel(2)
            // Make sure heart rate device discovery is not left running after the service is gone.
            try {
                ErgoApplication.heartRateMonitor?.stopDeviceDiscovery()
            } catch (e: Exception) {
                Timber.w(e, "ED-7634: stopDeviceDiscovery in onDestroy failed")
            }
            teardownHrEventBus()

            // A logged-in user's layout goes to Firebase. Otherwise it is saved locally only when
            // auto-save is enabled and the weak reference still holds a service.
            if (ErgoApplication.userManager != null && ErgoApplication.userManager!!.isUser()) {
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
        stopped = true

        showDebugRef?.removeEventListener(this)
        // When the map banner was clicked, the data handler keeps running and the workout is not
        // ended here. The listener removals below still run in both cases.
        if (!clickedOnMapBanner) {
            mDataHandler.stop()
            mDataHandler.onDestroy()
            ErgoApplication.removeWorkoutIntervalLifecycleListener(this)
            ErgoApplication.removeWorkoutLifecycleListener(this)
            // The global workout is replaced with a dummy only after this service's listeners are
            // removed, and before the end handler runs.
            ErgoApplication.workout = Workout(WorkoutIntervalConfig.Dummy(), "")
            WorkoutEndEntertainmentHandler.onWorkoutEnd(this)
            clickedOnMapBanner = false
            Timber.i("on destroy called, finishing workout")
        }
        ErgoApplication.removeWorkoutIntervalLifecycleListener(this)
        ErgoApplication.removeWorkoutLifecycleListener(this)

        lastBoatSampleWorkoutInterval = null
        // Passing null clears every pending post on these handlers, including toast hide runnables
        // that would otherwise touch removed views.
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
        bluetoothReceiver?.let { receiver ->
            try {
                unregisterReceiver(receiver)
                // The field is cleared only after a successful unregister. Unregistering a
                // receiver that is not registered throws, and that is logged here.
                bluetoothReceiver = null
            } catch (e: Exception) {
                Timber.i(e, "error while unregistering bluetooth receiver")
            }
        }
        // Cleared only after teardown has finished, so the state reads running for the whole of
        // onDestroy.
        EntertainmentServiceState.running = false
        Crashlytics.setString("entertainment_overlay_active", "false")
        GMSHealthWatchdog.notifyServiceInactive()
        Timber.i("service is destroyed and workout ended")
    }

    internal fun showToast(text: CharSequence, showIntervalToast: Boolean) {
        // The no-argument Handler binds to the calling thread's looper, so the first call must
        // come from a thread that has one.
        if (showToastHandler == null) {
            showToastHandler = Handler()
        }
        Timber.i("Showing toast for interval")
        if (showIntervalToast) {
            layoutToast?.toastLayout?.visibility = View.VISIBLE
            layoutToast?.toastText?.text = text
            // The interval toast hides after 2900 ms and the menu toast after 900 ms. Earlier hide
            // posts are not removed first.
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

        // With START_STICKY the system may recreate the service after killing it and call this
        // with a null intent, which is the case logged above.
        return START_STICKY
    }

}
