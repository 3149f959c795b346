/*
 * Serves as the app's process-wide hub. onCreate stores the instance in sInstance and sets up
 * logging and the default EventBus. Firebase and crash detection start only when GMSRuntimeGuard
 * reports play services as safe. onCreate then loads the stored ergo ID and device model, picks a
 * HardwareConfig, and starts a dummy Workout with WorkoutHandler and the calibration watchdog as
 * listeners. Most other code reaches shared components through static getters that build them
 * lazily under a lock on the class, so they all depend on onCreate having set sInstance. The class
 * also tracks the current and previous ErgoActivity, forwards workout and interval events to
 * listener lists changed through Handler posts, and applies volume, restart-timer, lock-task and
 * calibration settings. Crashes collected in mCrashMap are turned by a one-second poll into
 * restartApp, which schedules CalibrationActivity with an alarm, finishes activities, runs
 * cleanUpSelf and kills the process.
 */
package de.zalnenia;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.app.admin.DeviceAdminReceiver;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.bumptech.glide.Glide;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import de.zalnenia.backend.BackupManager;
import de.zalnenia.backend.CrashingRunnable;
import de.zalnenia.backend.GMSRuntimeGuard;
import de.zalnenia.backend.SoftwareSettingsException;
import de.zalnenia.backend.diagnostics.health.GMSHealthWatchdog;
import de.zalnenia.backend.diagnostics.health.RenderHealthMonitor;
import de.zalnenia.backend.hardware.BatteryLevelReceiver;
import de.zalnenia.backend.hardware.CalibrationException;
import de.zalnenia.backend.hardware.HandlePositionWatchdog;
import de.zalnenia.backend.hardware.HandlePullbackForce;
import de.zalnenia.backend.hardware.Hardware;
import de.zalnenia.backend.hardware.HardwareDisplayState;
import de.zalnenia.backend.hardware.HardwareErrorState;
import de.zalnenia.backend.hardware.HardwareState;
import de.zalnenia.backend.hardware.HardwareThread;
import de.zalnenia.backend.hardware.RFID;
import de.zalnenia.backend.hardware.bluetooth.BluetoothPairService;
import de.zalnenia.backend.hardware.config.HardwareConfig;
import de.zalnenia.backend.hardware.config.MessageDown;
import de.zalnenia.backend.hardware.config.device.DeviceModel;
import de.zalnenia.backend.hardware.heartrate.HeartRateMonitor;
import de.zalnenia.backend.hardware.heartrate.HrConflictHost;
import de.zalnenia.backend.hardware.resistance.DynamicResistanceController;
import de.zalnenia.backend.hardware.resistance.DynamicResistanceControllerEight;
import de.zalnenia.backend.hardware.resistance.DynamicResistanceControllerEleven;
import de.zalnenia.backend.hardware.resistance.ICVTResetException;
import de.zalnenia.backend.hardware.simulation.Simulator;
import de.zalnenia.backend.hardware.speaker.BluetoothSpeakerManager;
import de.zalnenia.backend.hardware.usb.HardwareRevision;
import de.zalnenia.backend.hardware.usb.UsbSerialRuntimeException;
import de.zalnenia.backend.hardware.watchdogs.BoardWatchdog;
import de.zalnenia.backend.hardware.watchdogs.SeatSensorWatchdog;
import de.zalnenia.backend.hardware.watchdogs.StepperLooseWatchdog;
import de.zalnenia.backend.hardware.watchdogs.StorageWatchdog;
import de.zalnenia.backend.logging.CalibrationLossWatchdog;
import de.zalnenia.backend.logging.CrashLoopDetector;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.logging.DiagnosticKeys;
import de.zalnenia.backend.logging.EventLogger;
import de.zalnenia.backend.logging.ExitInfoHarvester;
import de.zalnenia.backend.logging.SafeAnalytics;
import de.zalnenia.backend.logging.diag.DiagEventType;
import de.zalnenia.backend.logging.diag.DiagRing;
import de.zalnenia.backend.logging.diag.DiagRingUploader;
import de.zalnenia.backend.logging.persistence.LocalDeviceStatsStorage;
import de.zalnenia.backend.logging.persistence.LocalErgoIDStorage;
import de.zalnenia.backend.logging.smartlogging.LoggingConfiguration;
import de.zalnenia.backend.network.ConnectionState;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.backend.network.FirebaseConnectivityManager;
import de.zalnenia.backend.network.FirebaseFunctionCalls;
import de.zalnenia.backend.network.NetworkConnection;
import de.zalnenia.backend.network.RemoteDatabase;
import de.zalnenia.backend.persistence.ApplicationLevelStorage;
import de.zalnenia.backend.persistence.BluetoothPairServiceStorage;
import de.zalnenia.backend.persistence.CalibrationStorage;
import de.zalnenia.backend.persistence.ChooseBackgroundStorage;
import de.zalnenia.backend.persistence.DisplayStorage;
import de.zalnenia.backend.persistence.ExperimentalFeatureStorage;
import de.zalnenia.backend.persistence.HardwareStorage;
import de.zalnenia.backend.persistence.HardwareThreadStorage;
import de.zalnenia.backend.persistence.HistoryStorage;
import de.zalnenia.backend.persistence.LanguageStorage;
import de.zalnenia.backend.persistence.PersonalAccountStorage;
import de.zalnenia.backend.persistence.PrefStorage;
import de.zalnenia.backend.persistence.RemoteLoggingStorage;
import de.zalnenia.backend.persistence.SoundStorage;
import de.zalnenia.backend.persistence.WorkoutFeaturesStorage;
import de.zalnenia.backend.rest.HttpServer;
import de.zalnenia.backend.server.DependencyHandler;
import de.zalnenia.backend.server.FirebaseReferences;
import de.zalnenia.backend.server.RealtimeDatabase;
import de.zalnenia.backend.server.RemoteConfigManager;
import de.zalnenia.backend.server.ServerConfigurationStorage;
import de.zalnenia.backend.server.SoftwareHandler;
import de.zalnenia.backend.tools.LogCatcher;
import de.zalnenia.backend.usermanagement.AutoLoginManager;
import de.zalnenia.backend.usermanagement.FirebaseUserManagement;
import de.zalnenia.backend.workout.AdvancedWorkoutSampleListener;
import de.zalnenia.backend.workout.LiveWorkout;
import de.zalnenia.backend.workout.Workout;
import de.zalnenia.backend.workout.WorkoutHandler;
import de.zalnenia.backend.workout.WorkoutInterval;
import de.zalnenia.backend.workout.WorkoutIntervalConfig;
import de.zalnenia.backend.workout.WorkoutIntervalLifecycleListener;
import de.zalnenia.backend.workout.WorkoutLifecycleListener;
import de.zalnenia.backend.workout.WorkoutSampleDistributor;
import de.zalnenia.common.BooleanBuffer;
import de.zalnenia.displayManagement.DisplayHandle;
import de.zalnenia.displayManagement.DisplayHandles;
import de.zalnenia.displayManagement.screenState.ScreenStateMonitor;
import de.zalnenia.frontend.activities.ErgoActivity;
import de.zalnenia.frontend.activities.calibration.CalibrationActivity;
import de.zalnenia.frontend.activities.calibration.fragments.PermissionFragment;
import de.zalnenia.frontend.activities.calibration.fragments.WaitingForBootCompleteFragment;
import de.zalnenia.frontend.activities.rowing.Rowing;
import de.zalnenia.frontend.activities.rowing.map.core.MapPreferences;
import de.zalnenia.frontend.activities.settings.BackgroundChooserFragment;
import de.zalnenia.frontend.activities.startmenu.LoginDialog;
import de.zalnenia.frontend.activities.startmenu.MyAdmin;
import de.zalnenia.frontend.activities.startmenu.StartMenu;
import de.zalnenia.frontend.activities.videoGallery.EntertainmentExtensionsKt;
import de.zalnenia.frontend.custumviews.SettingsNotification;
import de.zalnenia.frontend.fragments.DebugOverlayState;
import de.zalnenia.frontend.fragments.UiThreadMonitor;
import de.zalnenia.frontend.tools.DebugOverlayGestureDetector;
import de.zalnenia.frontend.tools.DisplayDetector;
import de.zalnenia.frontend.tools.PowerManagerHelper;
import de.zalnenia.frontend.tools.PowerWatchDog;
import de.zalnenia.interfaces.CommandCallback;
import de.zalnenia.kinomap.FTMSRelayedHandler;
import de.zalnenia.receiver.KinomapActionReceiver;
import de.zalnenia.services.EntertainmentForegroundService;
import de.zalnenia.utils.AndroidFirmwareExtensionsKt;
import de.zalnenia.utils.BackUpDataOnSoftReset;
import de.zalnenia.utils.DeleteAppCacheExtensionKt;
import de.zalnenia.utils.DeviceOptimizer;
import de.zalnenia.utils.EntertainmentServiceState;
import de.zalnenia.utils.ErrorLogStorage;
import de.zalnenia.utils.ExtensionsKt;
import de.zalnenia.utils.LocaleHelper;
import de.zalnenia.utils.ResetMode;
import de.zalnenia.utils.ScreenTimeoutPersistanceHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.RejectedExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * The class implements ActivityLifecycleCallbacks itself and registers itself in onCreate, so the
 * counters near the lifecycle methods below see the lifecycle events of every activity in this
 * process.
 */
@SuppressWarnings({"unused", "ConstantConditions"})
public class ErgoApplication extends Application implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = "ErgoApplication";
    // Extra key under which onRFIDContact puts the card ID into the local "register" broadcast
    // while the RFID mode is RFID_MODE_REGISTER.
    public static final String EXTRA_RFID_CODE = "code";
    public static final String KEY_ERGO_SETUP_TOASTS_STATE = "de.zalnenia.setup.toast.done_currentstate";

    public static final int MAX_CUSTOM_WORKOUTS = 100;
    // RFID handling modes read by onRFIDContact. NONE only shows an info notification. REGISTER
    // broadcasts the card ID inside the process. AUTO, the starting value of currentRFIDMode, logs
    // the user in from the start menu or the rowing screen.
    public static final byte RFID_MODE_NONE = 0;
    public static final byte RFID_MODE_REGISTER = 1;
    public static final byte RFID_MODE_AUTO = 2;


    // Values of mLockStatus: INITIAL until lockDevice or unlockDevice gets a startLockTask or
    // stopLockTask call through on the current activity, then LOCKED or UNLOCKED.
    public static final byte LOCKSTATUS_INITIAL = 0;
    public static final byte LOCKSTATUS_LOCKED = 1;
    public static final byte LOCKSTATUS_UNLOCKED = 2;


    // Last state passed to setHardwareDisplayState; static so getHardwareDisplayState works
    // without an instance.
    static HardwareDisplayState mHardwareDisplayState;
    public static final String lockoutTAG = "LockoutGuardian";
    // Set at the start of onCreate and cleared at the end of cleanUpSelf. Most static getters
    // dereference it, several without a null check, so they must only be called between those two
    // points.
    public static ErgoApplication sInstance;
    public static boolean wasConnectedToBoard;
    public static boolean wasConnectedToPower;
    // Restart behaviour codes kept in restartBehaviour or workoutEndAfter.
    // configureRestartBehaviour maps the stored string to one of these codes, and
    // setRestartBehaviour writes the same string back, so each code has one string.
    public static final byte RESTARTBEHAVIOUR_AUTOMATICALLY = (byte) 1;
    public static final byte RESTARTBEHAVIOUR_IF_NECESSARY_DURING_DAY = (byte) 2;
    public static final byte RESTARTBEHAVIOUR_IF_NECESSARY_ALWAYS = (byte) 3;
    public static final byte RESTARTBEHAVIOUR_NEVER = (byte) 4;
    public static final byte RESTARTBEHAVIOUR_AFTER_FIVE_MIN = (byte) 5;
    public static final byte RESTARTBEHAVIOUR_AFTER_FIFTEEN_MIN = (byte) 6;
    public static final byte RESTARTBEHAVIOUR_AFTER_ONE_HOUR = (byte) 7;
    public static final byte RESTARTBEHAVIOUR_NEVER_RESTART = (byte) 8;
    // Leave-rowing timeouts in milliseconds, for example 1000 * 60 * 5 = 300000 ms for five
    // minutes. getTimeoutValue falls back to the ten-minute default when reading the stored value
    // throws.
    public static long LEAVE_ROWING_BEHAVIOUR_5MIN = 1000L * 60L * 5L; // 5 min
    public static long LEAVE_ROWING_BEHAVIOUR_15MIN = 1000L * 60L * 15L; // 15 min
    public static long LEAVE_ROWING_BEHAVIOUR_60MIN = 1000L * 60L * 60L; // 60 min
    public static long LEAVE_ROWING_BEHAVIOUR_DEFAULT = 1000L * 60L * 10L; // 10 min
    public static long LEAVE_ROWING_BEHAVIOUR_NEVER = 11L;

    // Preference key that setErgoID removes from HistoryStorage when it is called with a null ID.
    public static final String PREF_KEY_ERGO_ID = "de.zalnenia.ErgoApplication.ergo_key_unique";
    // Forwards to the single AppLifecycle that onCreate creates; a call made before onCreate has
    // run is dropped.
    public static void onCalibrationDone(Context ctx) {
        if(mAppLifecycle != null) {
            mAppLifecycle.onCalibrationDone(ctx);
        }
    }

    // Forwards to AppLifecycle, whose flag makes the start-menu setup run once per AppLifecycle
    // however often the start menu is entered.
    public static void onStartMenuEntered(Context ctx) {
        if(mAppLifecycle != null) {
            mAppLifecycle.onStartMenuEntered(ctx);
        }
    }

    // Non-static inner class so it can reach powerWatchDog and the instance helpers. Each boolean
    // makes its one-shot setup run at most once. onCreate creates one instance per application
    // start.
    public final class AppLifecycle {
        private boolean calibrationDoneHandled = false;  // calibration screen
        private boolean startMenuEnteredHandled = false;  // start menu

        /**
         * The flag is set before the watchdog is built, so a later call returns early even if
         * building or starting the PowerWatchDog threw the first time.
         */
        public void onCalibrationDone(Context ctx) {
            if (calibrationDoneHandled) return;
            calibrationDoneHandled = true;
            powerWatchDog = new PowerWatchDog(ctx);
            powerWatchDog.start();
        }

        /**
         * Runs the deferred setup once the start menu is first shown: it clears HPROF data, starts
         * the VR server if enabled, makes sure the screen receiver is registered, and sets up
         * battery monitoring.
         */
        public void onStartMenuEntered(Context ctx) {
            if (startMenuEnteredHandled) return;
            startMenuEnteredHandled = true;

            StorageWatchdog.clearHPROFData();
            startVrServer();
            // getInstance is null once cleanUpSelf has run. In the main process onCreate has
            // already registered the screen receiver, so the call then returns at once.
            if (getInstance() != null) {
                getInstance().ensureScreenReceiverRegistered();
            }
            // Battery handling is set up here rather than in onCreate, so the low-battery
            // brightness cut and the battery receivers take effect only after the start menu has
            // appeared.
            setupBatteryReceiver();
        }
    }

    // This field and the other volatile ones below are filled lazily by static getters with
    // double-checked locking on ErgoApplication.class. volatile makes the published reference
    // visible to threads that read it without taking the lock.
    private volatile Hardware mHardware;
    private volatile FirebaseUserManagement userManager;
    // Replaced, after closeLoginManager on the old one, when onCreate runs with play services safe
    // and whenever setErgoID runs, so it is built for the most recently loaded or set ergo ID.
    private AutoLoginManager autoLoginManager;
    private volatile NetworkConnection mNetworkConnection;
    private volatile BackupManager mBackupManager;
    private volatile DependencyHandler mDependencyHandler;
    private volatile SoftwareHandler mSoftwareHandler;
    private volatile HeartRateMonitor mHeartRateMonitor;
    private volatile BluetoothSpeakerManager mSpeakerManager;
    private volatile WorkoutSampleDistributor mSampleDistributor;
    private volatile HandlePullbackForce mHandlePullbackForce;
    private volatile HandlePositionWatchdog mHandlePositionWatchdog;
    // Collects every error type passed to onHardwareError. The field is final, so the current
    // activity always receives the same accumulating object.
    private final HardwareErrorState mHardwareErrorState = new HardwareErrorState();
    // Handler on the CrashingThread created by initLocalCrashHandling. crash() posts to it, so
    // crash() needs that method to have run first.
    private Handler mCrashingHandler;
    // Maps a thread name to the throwable that crashed it. onCrash and
    // CrashingThreadUncaughtExceptionHandler fill it, and crashDetector polls it. It is created
    // only in initLocalCrashHandling, which onCreate calls only when play services are safe.
    Map<String, Throwable> mCrashMap;
    // Created in initLocalCrashHandling with the no-argument Handler constructor, so it is bound
    // to the looper of the calling thread, which is the main thread when onCreate makes the call.
    Handler mUIhandler;
    // Created together with the Hardware in getHardware, so it stays null until the hardware is
    // first requested.
    private StepperLooseWatchdog mStepperLooseWatchdog;
    private SeatSensorWatchdog seatSensorWatchdog;
    private RemoteDatabase mRemoteDatabase;
    private volatile DebugOverlayState mDebugOverlayState;
    private BatteryLevelReceiver mBatteryLevelReceiver;
    private String mErgoID;
    private String mLanguage;
    private DeviceModel mDeviceModel;
    private HardwareRevision hardwareRevision;
    // Current restart behaviour code. Its default of 0 matches no RESTARTBEHAVIOUR constant, so
    // the first setRestartBehaviour call with any real code passes the change check and persists
    // it.
    private byte restartBehaviour;
    // Timeout-style restart code set through setRestartBehaviourTimeout. configureRestartBehaviour
    // sets it to AFTER_FIVE_MIN when the stored string is unknown or "if_necessary_during_day".
    private byte workoutEndAfter;
    // Repeating daily restart timer armed by setAutoRestartEnabled, which cancels the existing
    // timer and sets this field to null before deciding whether to arm a new one.
    private Timer mAutoRestartTimer;
    // Hands interval config lists from addPendingConfig to getPendingConfig by ID.
    // clearInMemoryData drops it under critical memory pressure.
    private HashMap<String, List<WorkoutIntervalConfig>> mPendingConfigCache;
    private CalibrationLossWatchdog calibrationWatchdog;
    // Plain ArrayLists with no locking. The add and remove helpers post their changes through
    // Handlers, and setWorkout iterates on the main looper, so changes and iteration normally
    // happen on a looper thread rather than on arbitrary callers.
    final List<WorkoutLifecycleListener> mWorkoutLifecycleListeners = new ArrayList<>();
    final List<WorkoutIntervalLifecycleListener> mWorkoutIntervalLifecycleListeners = new ArrayList<>();
    // Built on first use by getDisplayHandle from DisplayHandles.forCurrentDisplay, without
    // locking.
    private DisplayHandle displayHandle;
    private WorkoutHandler mWorkoutHandler;
    // Lock-task state returned by getLockStatus; it changes only after startLockTask or
    // stopLockTask returns without throwing.
    private byte mLockStatus = LOCKSTATUS_INITIAL;
    // True while setFlashing(true) is in effect; read through isFlashing.
    private boolean flashing = false;

    // Built by getDynamicResistanceController. The variant is chosen by isEightEleven at first
    // use, so it must be requested only after HardwareConfig has been loaded.
    private volatile DynamicResistanceController mDynamicResistanceController;
    // Screen on/off receiver created and registered by ensureScreenReceiverRegistered and
    // unregistered in cleanUpSelf.
    ScreenReceiver mScreenOnOffreceiver;
    // Key of the workout most recently recorded through setLastUploadedWorkout.
    private String mLastFirebaseWorkout;
    // Registered in manageReceivers for ACTION_BATTERY_CHANGED and unregistered in cleanUpSelf.
    private final ErgoBroadcastReceiver mBroadcastReceiver = new ErgoBroadcastReceiver();
    // Registered as exported in manageReceivers with the filter returned by its own
    // registerActionFilter; cleanUpSelf unregisters it and calls its onDestroy.
    private final KinomapActionReceiver kinoMapActionBroadcastReceiver = new KinomapActionReceiver();
    // This field has the same name as the autoRestartEnabled() method. setAutoRestartEnabled calls
    // the method, which checks restartBehaviour and does not read this field.
    private final boolean autoRestartEnabled = true;
    // Created on demand by getLiveWorkoutLogger under the class lock.
    private volatile LiveWorkout liveWorkout;
    // Current workout. setWorkout is the only method that replaces it, and it finishes and
    // announces the old one before storing the new one.
    Workout mWorkout;
    // Reset in onCreate and set once restartApp has armed its restart alarm, so a second
    // restartApp call in the same process returns before it schedules another alarm.
    private static boolean appRestartIssued;
    private boolean googleApiAvailable = false;
    // Starts in AUTO mode, so RFID cards log users in until setRFIDMode changes the mode.
    private byte currentRFIDMode = RFID_MODE_AUTO;
    private boolean mUserRequestDebugOverlay = false;
    private boolean mScreenReceiverRegistered = false;
    // Created in onCreate. isBooting and isBootingLive dereference it, so they are only usable
    // after onCreate has reached that point.
    private BoardWatchdog boardWatchdog;
    // Set by onCrash and read by stopByCrash.
    private boolean hasCrashed = false;
    // Cleared again in every onCreate, so disabling the no-power warning lasts only for the
    // current process.
    private boolean noPowerWarningDisabled = false;
    // The ErgoActivity tracked as being in front, kept by setCurrentActivity and cleared by
    // clearCurrentActivity or resetRowingActivity.
    ErgoActivity mCurrentActivity;
    // Weak references to activities opened on top of the first one, so finished activities can
    // still be garbage collected. setCurrentActivity finishes them when the start menu becomes
    // current, and restartApp finishes them before it kills the process.
    ArrayList<WeakReference<ErgoActivity>> mPreviousActivities;
    private volatile DebugOverlayGestureDetector mDebugOverlayGestureDetector;
    private HttpServer mVRServer;

    // The handler that was installed before onCreate replaced it with
    // ErgoUncaughtExceptionHandler. The ANR listener passes the ANRError to it, so the platform's
    // normal crash path still runs.
    Thread.UncaughtExceptionHandler mDefaultExceptionHandler;
    // Thread that ran onCreate, which is the UI thread; it is handed to the previous default
    // handler when an ANR is escalated.
    Thread uiThread;

    // Wall-clock time at onCreate. restartApp compares against it to refuse restarts during the
    // first 5000 ms of uptime.
    private long startTimestamp;

    private boolean informationSentOnce;

    private long lastRFIDContact = 0;
    // Card contacts in AUTO mode less than 2000 ms after the last accepted one are ignored. With a
    // contact accepted at t=0, one at t=1500 is dropped and one at t=2000 is handled, because 2000
    // - 0 is not below the interval.
    private static final long RFID_CONTACT_INTERVAL = 2000L;

    /**
     * Starts the ANR watchdog once the boot has completed, otherwise retries later.
     */
    Runnable mInitializer = new Runnable() {
        @Override
        public void run() {
            // Posted by initLocalCrashHandling. Until WaitingForBootCompleteFragment reports that
            // boot has completed, it re-posts itself every 5000 ms; after that it starts one ANR
            // watchdog and does not post itself again.
            if (WaitingForBootCompleteFragment.hasBootCompleted()) {
                // The watchdog reports an ANR once the main thread has not responded for 20000 ms;
                // the listener below decides whether the ANR is escalated.
                ANRWatchDog watchDog = new ANRWatchDog(20000);
                watchDog.setIgnoreDebugger(true);
                watchDog.setReportMainThreadOnly();
                watchDog.setANRListener(new ANRWatchDog.ANRListener() {
                    @Override
                    public void onAppNotResponding(ANRError error) {
                        Crashlytics.log(error == null ? "App not responding " : error.toString());
                        Timber.e(error, "ANR App is not responding");
                        // isMainThreadRunning is true only when the main looper's queue is idle on
                        // API 23 and later. On false, which older releases always return, the ANR
                        // is treated as a crash; on true it is only logged.
                        boolean mainThreadRunning = isMainThreadRunning();
                        Timber.w("Main thread is running ? %s", mainThreadRunning);
                        if (!mainThreadRunning) {
                            // Adding the error to mCrashMap lets crashDetector restart the app
                            // within about a second, even if the default handler below does not
                            // end the process.
                            onCrash("ANR", error);
                            if (mDefaultExceptionHandler != null) {
                                mDefaultExceptionHandler.uncaughtException(uiThread, error);
                            } else {
                                Timber.e("There is no default exception handler !!!!");
                            }
                        } else {
                            try {
                                Crashlytics.logException(error);
                                Timber.e("ANR %s",
                                        ErgoUncaughtExceptionHandler.formatStacktrace(Log.getStackTraceString(error), 100));
                            } catch (Exception e) {
                                Timber.e(e, "Failed to log a caught crash");
                            }
                        }
                    }
                });
                watchDog.start();
                // The stored screen-off preference is applied only here, that is, once boot is
                // complete and the watchdog is running.
                if (ApplicationLevelStorage.getScreenOff()) {
                    turnScreenOff();
                }
            } else {
                Timber.d("ANR Watchdog not started. Will be started with the next Instance");
                mUIhandler.postDelayed(ErgoApplication.this.mInitializer, 5000L);
            }
        }
    };

    /**
     * Checks every second for registered crashes and restarts the app if one occurred.
     */
    private final Runnable crashDetector = new Runnable() {
        @Override
        public void run() {
            // Runs on mUIhandler every 1000 ms, starting 2000 ms after initLocalCrashHandling. Any
            // entry in mCrashMap produces a report listing every crashed thread and triggers a
            // restart with isCrash set to true.
            if (mCrashMap != null && !mCrashMap.isEmpty()) {
                String report;
                try {
                    StringBuilder builder = new StringBuilder();
                    for (String threadName : mCrashMap.keySet()) {
                        builder.append(threadName);
                        builder.append(" crashed : ");
                        // A null throwable stored in the map is reported as "not parsed" so the
                        // report loop still completes.
                        builder.append(ErgoUncaughtExceptionHandler.formatStacktrace(mCrashMap.get(threadName) != null
                                ? mCrashMap.get(threadName).toString() : "not parsed", 10));
                    }
                    report = builder.toString();
                    Log.wtf("Crash!", report);
                    Timber.e("Cleanup completed!!!");
                } catch (Exception e) {
                    // If building the report throws, its message becomes the restart reason, so
                    // the restart still happens.
                    report = e.getMessage();
                }
                // restartApp returns early when uptime is below 5000 ms, when the rowing screen is
                // in front, or when a restart has already been issued. Because the map is never
                // emptied here, the next poll tries again, so a crash during rowing is retried
                // every second.
                restartApp(report, true);
            }
            // Re-posts itself unconditionally, so polling continues until the process is killed.
            mUIhandler.postDelayed(this, 1000L);
        }
    };

    // Runs the server configuration request in doInBackground, that is, on an AsyncTask worker
    // thread rather than the caller's thread.
    private static class RequestConfigurationTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            ServerConfigurationStorage.getInstance().requestConfiguration();
            return null;
        }
    }

    //region static helper methods

    //region state variables

    private static AppLifecycle mAppLifecycle;

    private static final boolean systemRestartRequired = false;
    // Blurred and small background resources, set only by setBackgroundResources and read by their
    // static getters.
    private static int backgroundBlurredResource;
    private static int backgroundSmallResource;
    // Written by both recordActivity overloads from any thread; volatile so
    // getLastGlobalActivityMillis sees the latest timestamp.
    private static volatile long lastGlobalActivityMillis;
    private static boolean isEspressoTest;
    private static boolean showSystemNofifications = true;
    private static boolean isBatteryLow;
    private static boolean mLanguageChanged;
    private static boolean mLanguageChangedFromSettings;
    static boolean mIsPowerConnected;
    // Last ratio written by storeICVT, static so the duplicate check works across calls; an
    // exactly equal ratio is not written again.
    private static float previouslyStoredICVTValue = -0.1f;
    private static boolean showWhatsNewFragment;
    // One cache slot per entry of the chooser's resource array, filled on first use by
    // cachedDrawable. Nothing here clears the slots, so a loaded drawable stays cached for the
    // life of the process.
    private static final Drawable[] BACKGROUND_DRAWABLE_CACHE = new Drawable[BackgroundChooserFragment.BACKGROUND_RES.length];
    private static final Drawable[] BACKGROUND_BLURRED_DRAWABLE_CACHE = new Drawable[BackgroundChooserFragment.BACKGROUND_RES_BLURRED.length];

    // Wraps hasInternetConnectionUnbuffered with 15000L as its second argument.
    // hasInternetConnection reads this buffer first and falls back to the direct platform check
    // only when it reports false.
    private static final BooleanBuffer internetConnectionBuffer = new BooleanBuffer(ErgoApplication::hasInternetConnectionUnbuffered, 15000L);

    // Time of the first hasInternetConnection call; -1 means the method has not been called yet.
    private static long hicCheckStart = -1;
    // Flipped by togglePingLock, which also shows a toast with the new state.
    private static boolean blockPing = false;
    // True when either the hardware's embedded handle is enabled or the action receiver reports
    // itself resumed. Each half is checked only when its object exists, so a missing piece counts
    // as disabled.
    public static boolean isAnyOfKinomapEnabled()
    {
        boolean firstCheck = false, scndCheck = false;

        if (ErgoApplication.getHardware() != null && ErgoApplication.getHardware().getEmbeddedHandle() != null)
            firstCheck = ErgoApplication.getHardware().getEmbeddedHandle().isEnabled();

        if (ErgoApplication.getInstance() != null && ErgoApplication.getInstance().getKinoMapActionBroadcastReceiver() != null)
            scndCheck = ErgoApplication.getInstance().getKinoMapActionBroadcastReceiver().isResumed();

        return firstCheck || scndCheck;
    }
    // Enables both parts checked by isAnyOfKinomapEnabled; either step is skipped silently when
    // its object is missing.
    public static void setupKinomap(){
        Timber.w("Trying to enable Kinomap Interfaces....");
        if (ErgoApplication.getHardware() != null && ErgoApplication.getHardware().getEmbeddedHandle() != null)
            ErgoApplication.getHardware().getEmbeddedHandle().enable();

        if (ErgoApplication.getInstance() != null && ErgoApplication.getInstance().getKinoMapActionBroadcastReceiver() != null)
            ErgoApplication.getInstance().getKinoMapActionBroadcastReceiver().resume();
    }

    // Mirror of setupKinomap: disables the embedded handle and ends the action receiver, each only
    // if it exists.
    public static void endKinomap(){
        Timber.w("Trying to stop Kinomap Interfaces....");
        if (ErgoApplication.getHardware() != null && ErgoApplication.getHardware().getEmbeddedHandle() != null)
            ErgoApplication.getHardware().getEmbeddedHandle().disable();

        if (ErgoApplication.getInstance() != null && ErgoApplication.getInstance().getKinoMapActionBroadcastReceiver() != null)
            ErgoApplication.getInstance().getKinoMapActionBroadcastReceiver().end();
    }
    // Null when no user manager exists, which is the case when play services were not safe at
    // creation time.
    public static FirebaseAuth getAuth() {
        FirebaseUserManagement manager = getUserManager();
        return manager != null ? manager.getAuth() : null;
    }

    public static void recordActivity() {
        lastGlobalActivityMillis = System.currentTimeMillis();
    }

    /**
     * This allows us to have the hardware at hand
     */
    public static Hardware getHardware() {
        // Double-checked locking: once the Hardware exists, the unlocked read skips the lock, and
        // the second check inside the lock stops two threads from both creating it. The
        // StepperLooseWatchdog is built first, so it exists whenever mHardware is non-null.
        // sInstance is not null-checked, so this needs onCreate to have run.
        if (sInstance.mHardware == null)
            synchronized (ErgoApplication.class) {
                if (sInstance.mHardware == null) {
                    sInstance.mStepperLooseWatchdog = new StepperLooseWatchdog();
                    sInstance.mHardware = new Hardware();
                }
            }

        return sInstance.mHardware;
    }

    // Null before onCreate has created the watchdog or after cleanUpSelf has cleared sInstance.
    public static SeatSensorWatchdog getSeatSensorWatchdog() {
        if (sInstance == null) return null;
        return sInstance.seatSensorWatchdog;
    }

    // Same lazy, lock-guarded creation as getHardware; needs sInstance to be set.
    public static HandlePositionWatchdog getHandlePositionWatchdog() {
        if (sInstance.mHandlePositionWatchdog == null)
            synchronized (ErgoApplication.class) {
                if (sInstance.mHandlePositionWatchdog == null) {
                    sInstance.mHandlePositionWatchdog = new HandlePositionWatchdog();
                }
            }

        return sInstance.mHandlePositionWatchdog;
    }

    // Null until the first setWorkout post has run on the main looper. For onCreate's dummy
    // workout that happens only after onCreate returns.
    public static Workout getWorkout() {
        return sInstance.mWorkout;
    }

    // Builds the switch as a runnable and posts it to the main looper, so it runs on the main
    // thread in post order and the caller returns before it happens. The order is: finish the old
    // workout, call onWorkoutOver on each listener, call onOver, store the new workout, call
    // onWorkoutStarted on each listener, then call the new workout's onStart. An exception aborts
    // the remaining steps and is only logged.
    public static synchronized void setWorkout(final Workout workout) {
        // The lambda reads sInstance when it runs, so a switch posted just before cleanUpSelf
        // finds it null and only logs.
        final Runnable action = () -> {
            if (sInstance == null) {
                Timber.e("No instance for workout switch !");
                return;
            }
            Timber.d("Switching workout " + sInstance.mWorkout + " -> " + workout);
            try {
                if (sInstance.mWorkout != null) {
                    sInstance.mWorkout.finish();

                    // Listeners receive the old workout after finish() but before its onOver(), so
                    // it is already finished when they are notified.
                    for (WorkoutLifecycleListener listener : sInstance.mWorkoutLifecycleListeners)
                        listener.onWorkoutOver(sInstance.mWorkout);

                    sInstance.mWorkout.onOver();
                }

                sInstance.mWorkout = workout;

                if (sInstance.mWorkout != null) {

                    for (WorkoutLifecycleListener listener : sInstance.mWorkoutLifecycleListeners) {
                        listener.onWorkoutStarted(sInstance.mWorkout);
                        Timber.d("notified %s about new workout", listener.toString());
                    }

                    // Listeners are told about the new workout before the workout's own onStart
                    // runs.
                    sInstance.mWorkout.onStart();
                }
                Timber.d(" notified workout start");

            } catch (Exception e) {
                Timber.e(e, "Was not able to load new workout !");
            }
        };

        // run the switch on the main thread if there is one
        final Handler mainthread;
        // Posting needs a main looper; without one the switch runs at once on the calling thread.
        if (Looper.getMainLooper() != null) {
            mainthread = new Handler(Looper.getMainLooper());
            mainthread.post(action);
        } else {
            action.run();
        }
    }


    // Lazy, lock-guarded creation like getHardware; sInstance must be set.
    public static LiveWorkout getLiveWorkoutLogger() {
        if (sInstance.liveWorkout == null)
            synchronized (ErgoApplication.class) {
                if (sInstance.liveWorkout == null) {
                    sInstance.liveWorkout = new LiveWorkout();
                }
            }

        return sInstance.liveWorkout;
    }

    // Lazy, lock-guarded creation; sInstance must be set.
    public static NetworkConnection getNetworkConnection() {
        if (sInstance.mNetworkConnection == null)
            synchronized (ErgoApplication.class) {
                if (sInstance.mNetworkConnection == null) {
                    sInstance.mNetworkConnection = new NetworkConnection();
                }
            }

        return sInstance.mNetworkConnection;
    }

    // Returns null instead of throwing when there is no instance; otherwise uses the same lazy
    // creation.
    public static DebugOverlayGestureDetector getDebugOverlayGestureDetector() {
        if (sInstance == null) return null;

        if (sInstance.mDebugOverlayGestureDetector == null)
            synchronized (ErgoApplication.class) {
                if (sInstance.mDebugOverlayGestureDetector == null) {
                    sInstance.mDebugOverlayGestureDetector = new DebugOverlayGestureDetector();
                }
            }

        return sInstance.mDebugOverlayGestureDetector;
    }

    // Null without an instance; otherwise creates the force object once under the class lock.
    public static HandlePullbackForce getHandlePullbackForce() {
        if (sInstance == null) return null;

        if (sInstance.mHandlePullbackForce == null)
            synchronized (ErgoApplication.class) {
                if (sInstance.mHandlePullbackForce == null) {
                    sInstance.mHandlePullbackForce = new HandlePullbackForce();
                }
            }

        return sInstance.mHandlePullbackForce;
    }

    // Null without an instance or when no activity is tracked.
    public static ErgoActivity getCurrentActivity() {
        if(sInstance == null) return null;
        return sInstance.mCurrentActivity;
    }

    /**
     * Forgets the given activity as current activity and removes it from the previous activities.
     */
    public static void clearCurrentActivity(ErgoActivity activityToClear) {
        // mCurrentActivity is cleared only when it is that exact object, so a late call from an
        // activity that has already been replaced leaves the new current activity alone.
        if (sInstance == null || activityToClear == null)  return;

        if (sInstance.mCurrentActivity == activityToClear) {
            sInstance.mCurrentActivity = null;
        }
        if(sInstance.mPreviousActivities != null) {
            try {
                // removing lost references and the cleared activity
                Iterator<WeakReference<ErgoActivity>> iterator = sInstance.mPreviousActivities.iterator();
                // The iterator's remove deletes entries during the walk without a
                // ConcurrentModificationException, and entries whose referents have been collected
                // are purged in the same pass.
                while (iterator.hasNext()) {
                    ErgoActivity activity = iterator.next().get();
                    if (activity == null || activity == activityToClear) {
                        iterator.remove();
                    }
                }
            } catch (Exception e) {
                // no worries
            }
        }
    }

    // Tracks activities by canonical class name. A new instance of the same class as the current
    // one changes nothing, and mCurrentActivity keeps pointing to the older instance.
    public static void setCurrentActivity(ErgoActivity activity) {
        if (activity == null) return;
        // The activity is reported before the instance check, so this happens even when sInstance
        // is null.
        EventLogger.reportActivity(activity);
        if (sInstance == null) return;

        if (sInstance.mCurrentActivity == null) {
            // The first activity becomes current without being added to mPreviousActivities.
            sInstance.mCurrentActivity = activity;
        } else if (!sInstance.mCurrentActivity.getClass().getCanonicalName()
                .equalsIgnoreCase(activity.getClass().getCanonicalName())) {
            // Entering the start menu finishes every tracked activity that is not a start menu and
            // empties the list, so the start menu acts as the root. For example, with [Settings,
            // Rowing] tracked, a new StartMenu finishes both, clears the list and becomes current.
            if (activity.getClass().getCanonicalName().equalsIgnoreCase(StartMenu.class.getCanonicalName())) {
                if (sInstance.mPreviousActivities != null) {
                    try {
                        for (WeakReference<ErgoActivity> activityWeakReference : sInstance.mPreviousActivities) {
                            ErgoActivity eActivity = activityWeakReference.get();
                            if (eActivity != null) {
                                if (!eActivity.getClass().getCanonicalName().equalsIgnoreCase(StartMenu.class.getCanonicalName())) {
                                    eActivity.finish();
                                }
                            } else {
                                Timber.i("Reference lost");
                            }
                        }
                        sInstance.mPreviousActivities.clear();
                    } catch (Exception e) {
                        Timber.i("Auto finish failed");
                    }
                }

            } else {
                // insert into the stack
                if (sInstance.mPreviousActivities == null) {
                    sInstance.mPreviousActivities = new ArrayList<>();
                }
                // Any other new activity is appended as a weak reference and also becomes current,
                // so the list includes the current activity itself.
                sInstance.mPreviousActivities.add(new WeakReference<ErgoActivity>(activity));
            }
            sInstance.mCurrentActivity = activity;
        }

        if (sInstance != null && sInstance.mCurrentActivity != null)
            Timber.d("Setting active Activity to : %s", sInstance.mCurrentActivity.toString());

    }


    // Removes the three stored auto-login keys; the in-memory AutoLoginManager is left unchanged.
    public static void resetCurrentUserLogin() {
        if (getInstance() == null) return;
        PersonalAccountStorage.removeKey("auto_login_email");
        PersonalAccountStorage.removeKey("auto_login_password");
        PersonalAccountStorage.removeKey("auto_login_rfid");
    }

    // Null without an instance; otherwise builds one BackupManager for the application under the
    // class lock.
    public static BackupManager getBackupManager() {
        if (sInstance == null) return null;
        if (sInstance.mBackupManager == null)
            synchronized (ErgoApplication.class) {
                if (sInstance.mBackupManager == null) {
                    sInstance.mBackupManager = new BackupManager(getInstance());
                }
            }

        return sInstance.mBackupManager;
    }

    // The controller type is fixed when it is first created, so a later HardwareConfig change to
    // or from EIGHT_ELEVEN keeps the existing controller.
    public static DynamicResistanceController getDynamicResistanceController() {
        if (sInstance == null) return null;
        if (sInstance.mDynamicResistanceController == null)
            synchronized (ErgoApplication.class) {
                if (sInstance.mDynamicResistanceController == null) {
                    sInstance.mDynamicResistanceController = createDynamicResistanceController();
                }
            }

        return sInstance.mDynamicResistanceController;
    }

    // EIGHT_ELEVEN gets the Eleven controller; every other model, including one whose config is
    // not set, gets the Eight controller.
    private static DynamicResistanceController createDynamicResistanceController() {
        if (isEightEleven()) {
            return new DynamicResistanceControllerEleven();
        } else {
            return new DynamicResistanceControllerEight();
        }
    }

    // The listener must not be null, because it is logged before the instance check. The add is
    // posted to the main looper and skipped when an equal listener is already present, so adding
    // the same listener twice is harmless.
    public static void addWorkoutLifecycleListener(final WorkoutLifecycleListener listener) {
        Timber.d("notified adding workout lifecycle listener %s", listener.toString());
        if (sInstance == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sInstance == null) return;
            if (!sInstance.mWorkoutLifecycleListeners.contains(listener)) {
                Timber.d("notified actually adding workout lifecycle listener  %s", listener.toString());
                sInstance.mWorkoutLifecycleListeners.add(listener);
            }
        });
    }

    // Posted to the main looper like the add, so a remove issued right after an add runs after it.
    // removeAll with a singleton drops every equal entry.
    public static void removeWorkoutLifecycleListener(final WorkoutLifecycleListener listener) {

        new Handler(Looper.getMainLooper()).post(() -> {
            if (sInstance == null) return;
            try {
                sInstance.mWorkoutLifecycleListeners.removeAll(Collections.singleton(listener));
            } catch (Exception e) {
                Timber.e(e, "failed to remove WorkoutLifecycleListenter");
            }
        });
    }

    // Uses the no-argument Handler, which binds to the calling thread's looper and throws on a
    // thread that has none, so it must be called from a looper thread; onCreate calls it on the
    // main thread.
    public static void addWorkoutIntervalLifecycleListener(final WorkoutIntervalLifecycleListener listener) {
        if (sInstance == null) return;
        new Handler().post(() -> {
            if (sInstance == null) return;
            if (!sInstance.mWorkoutIntervalLifecycleListeners.contains(listener))
                sInstance.mWorkoutIntervalLifecycleListeners.add(listener);
        });
    }

    /**
     * Remove the listener, no more updates are possible
     */
    public static void removeWorkoutIntervalLifecycleListener(final WorkoutIntervalLifecycleListener listener) {
        // Removes every equal entry. Like the add, it prefers to post to the caller's looper so
        // the removal is ordered after earlier posted changes.
        if (sInstance == null) return;
        final Runnable action = () -> {
            if (sInstance == null) return;
            sInstance.mWorkoutIntervalLifecycleListeners.removeAll(Collections.singleton(listener));
        };


        // run directly if posting fails
        try {
            // The no-argument Handler constructor throws on a thread without a looper; the catch
            // then removes the listener immediately on the calling thread.
            new Handler().post(action);
        } catch (Exception e) {
            try {
                action.run();
            } catch (Exception e3) {
                Timber.e("failed to remove WorkoutIntervalLifecycleListener");
            }
        }

    }


    /**
     * Adds the sampler to the board. From now on the sampler will receive updates
     */
    public static void addWorkoutSampleListener(final AdvancedWorkoutSampleListener listener) {
        // Registers with normal priority.
        addWorkoutSampleListener(listener, false);
    }

    // onActivate runs before the listener is registered with the distributor, so a state-aware
    // listener is set up before its first sample arrives. highPriority is passed through to the
    // distributor unchanged.
    public static void addWorkoutSampleListener(final AdvancedWorkoutSampleListener listener, boolean highPriority) {
        if (sInstance == null) return;
        WorkoutSampleDistributor sampleDistributor = ErgoApplication.getSampleDistributor();

        // let the component initialise itself
        if (listener instanceof ErgoActivity.StateAwareAdvancedWorkoutSampleListener) {
            ((ErgoActivity.StateAwareAdvancedWorkoutSampleListener) listener).onActivate();
        }

        if (sampleDistributor != null)
            sampleDistributor.addListener(listener, highPriority);
    }

    public static boolean isAndroid9() {
        return PermissionFragment.isGreaterThanAndroid5();
    }

    public static String getModelS20() {
        return PermissionFragment.getDeviceModelName();
    }

    // Reports true when there is no instance.
    public static boolean isWorkoutNotificationsEnabled() {
        if (getInstance() == null) return true;
        return WorkoutFeaturesStorage.isWorkoutNotificationsEnabled();
    }

    public static void setWorkoutNotificationsEnabled(boolean enabled) {
        if (getInstance() == null) return;
    }

    // Toggles the entertainment foreground service: it stops the service when
    // EntertainmentServiceState reports it running and starts it otherwise. API 26 and later use
    // startForegroundService, which a service that is to become a foreground service must be
    // started with.
    public void startService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (EntertainmentServiceState.INSTANCE.isRunning())
                this.stopService(new Intent(this, EntertainmentForegroundService.class));
            else
                this.startForegroundService(new Intent(this, EntertainmentForegroundService.class));
        } else {
            if (EntertainmentServiceState.INSTANCE.isRunning())
                this.stopService(new Intent(this, EntertainmentForegroundService.class));
            else
                this.startService(new Intent(this, EntertainmentForegroundService.class));
        }

    }

    // onDeactivate runs before the listener leaves the distributor, mirroring the order in
    // addWorkoutSampleListener.
    public static void removeWorkoutSampleListener(final AdvancedWorkoutSampleListener listener) {
        if (sInstance == null) return;
        if (listener instanceof ErgoActivity.StateAwareAdvancedWorkoutSampleListener) {
            ((ErgoActivity.StateAwareAdvancedWorkoutSampleListener) listener).onDeactivate();
        }


        WorkoutSampleDistributor sampleDistributor = getSampleDistributor();
        if (sampleDistributor != null)
            sampleDistributor.removeSampleListener(listener);

    }

    // -1 tells the three-argument overload to add no flags.
    public static void switchActivity(Class<?> nextClass, final Intent data) {
        switchActivity(nextClass, data, -1);
    }

    // Starts nextClass from the current activity, with data copied in as extras and the given
    // flags added unless they are -1.
    public static void switchActivity(Class<?> nextClass, final Intent data, int flags) {
        Activity current = getCurrentActivity();
        try {
            String name = nextClass.getName();
            if (name.contains(".")) {
                name = name.substring(name.lastIndexOf(".") + 1);
            }

        } catch (Exception e) {
            // ignore
        }

        // Without a tracked current activity nothing is started or finished.
        if (current == null) return;
        Intent intent = new Intent(current, nextClass);

        if (data != null) {
            intent.putExtras(data);
        }

        if (flags != -1)
            intent.addFlags(flags);

        // Switching to StartMenu starts nothing: the current activity is only finished, so
        // whatever lies beneath it in the back stack comes forward, and data and flags go unused.
        if (nextClass.getCanonicalName().equalsIgnoreCase(StartMenu.class.getCanonicalName())) {
            // we pop the stack to return to StartMenu !
            Timber.d("Returning to StartMenu");
            if (current != null) current.finish();

        } else {
            if (current != null) current.startActivity(intent);
            // The priority reset runs through runOnUiThread, so it applies to the UI thread rather
            // than to the thread that called switchActivity.
            final Runnable action = () -> Thread.currentThread().setPriority(Thread.NORM_PRIORITY);

            if (current != null)
                current.runOnUiThread(action);
        }
    }

    // Passes 0 as the flags, which addFlags accepts as adding nothing.
    public static void switchActivity(Class<?> nextClass) {
        switchActivity(nextClass, null, 0);
    }

    // Stays null while play services are unsafe, so every call takes the class lock again and
    // retries createUserManagement.
    public static FirebaseUserManagement getUserManager() {
        if (sInstance == null) return null;
        if (sInstance.userManager == null)
            synchronized (ErgoApplication.class) {
                if (sInstance.userManager == null) {
                    sInstance.createUserManagement();
                }
            }

        return sInstance.userManager;
    }

    // Builds the manager only when play services are safe.
    private void createUserManagement() {
        if (userManager == null && isPlayServicesSafe()) {
            userManager = new FirebaseUserManagement(this);
        }
    }

    // Null before onCreate or setErgoID has created a manager, or when there is no instance.
    public static AutoLoginManager getAutoLoginManager() {
        if (sInstance == null) return null;
        return sInstance.autoLoginManager;
    }

    // Notifies interval listeners synchronously, in registration order, on the thread that reports
    // the interval.
    public static void onWorkoutIntervalStarted(WorkoutInterval workoutInterval) {
        if (sInstance == null) return;
        if (sInstance.mWorkoutIntervalLifecycleListeners != null) {
            for (WorkoutIntervalLifecycleListener listener : sInstance.mWorkoutIntervalLifecycleListeners) {
                listener.onWorkoutIntervalStarted(workoutInterval);
            }
        }
    }

    // Same synchronous fan-out as onWorkoutIntervalStarted, for the end of an interval.
    public static void onWorkoutIntervalOver(WorkoutInterval workoutInterval) {
        if (sInstance == null) return;
        if (sInstance.mWorkoutIntervalLifecycleListeners != null) {
            for (WorkoutIntervalLifecycleListener listener : sInstance.mWorkoutIntervalLifecycleListeners) {
                listener.onWorkoutIntervalOver(workoutInterval);
            }
        }
    }

    // endregion


    public synchronized void cleanUpSelf() {
        // When boot has not completed, all teardown is skipped, so an early failure does not try
        // to tear down parts that were never built; the ten log lines make the case easy to spot
        // in logcat.
        if (!WaitingForBootCompleteFragment.hasBootCompleted()) {
            // chances are we crashed early. Do not attempt to terminate !
            for (int i = 0; i < 10; i++)
                Timber.wtf("This app is being teared down, even though it has not started properly");

            return;
        }

        try {
            // The entertainment service is stopped first, while the instance and its context are
            // still intact.
            if (EntertainmentServiceState.INSTANCE.isRunning()) {
                this.stopService(new Intent(this, EntertainmentForegroundService.class));
                Timber.i("stop foreground service");
            }
        } catch (Exception e) {
            Timber.e(e, "error while stopping service exception");
        }

        // Unregisters this object from the default EventBus; onPingSend is its subscriber method.
        EventBus.getDefault().unregister(this);
        if (powerWatchDog != null) powerWatchDog.stop();

        if (isAndroid9()) {
            try {
                Timber.w("Trying to kill all remaining instances !");
                ErgoActivity.killAllActivities(this);
            } catch (Exception e) {
                Timber.e(e);
            }
        }

        // unregisterReceiverSafely tolerates a null or never-registered receiver, which is the
        // case when the start menu was never reached.
        unregisterReceiverSafely(mBatteryLevelReceiver);

        final long teardownStartMillis = System.currentTimeMillis();
        Timber.e("On Terminate is performing now !!!!");
        Timber.e("Detaching all active listeners");
        // The stepper watchdog is detached from the sample distributor before it is destroyed two
        // lines below.
        try {
            removeWorkoutSampleListener(mStepperLooseWatchdog);
        } catch (Exception ignored) {

        }

        PowerManagerHelper.getInstance().destroy();
        if (mStepperLooseWatchdog != null) mStepperLooseWatchdog.destroy();


        // The three remove calls only post work through Handlers, while the clear() calls empty
        // both lists at once; the same block runs again after the components are destroyed.
        try {
            removeWorkoutLifecycleListener(WorkoutHandler.getInstance());
            removeWorkoutIntervalLifecycleListener(WorkoutHandler.getInstance());
            removeWorkoutSampleListener(WorkoutHandler.getInstance());
            mWorkoutLifecycleListeners.clear();
            mWorkoutIntervalLifecycleListeners.clear();
        } catch (Exception e) {
            Timber.e(e, "Failed to remove listeners");
        }


        // Each receiver is unregistered separately, so one that was never registered does not keep
        // the others registered.
        unregisterReceiverSafely(mBroadcastReceiver);
        unregisterReceiverSafely(kinoMapActionBroadcastReceiver);
        unregisterReceiverSafely(mScreenOnOffreceiver);
        try {
            // getHardware creates the Hardware if it was never requested, so this step can run
            // against a freshly built object.
            getHardware().getBackgroundThread().disconnectBluetooth();
        } catch (Exception e) {
            Timber.e(e, "Failed to disconnect from device !");
        }

        Timber.e("On Terminate is performing now 1!!!!");
        try {
            BluetoothPairService.killService(this);
        } catch (Exception e) {
            Timber.e(e, "Failed to stop pairing service ");
        }

        try {
            if (mBound) {
                mBound = false;
                stopService(new Intent(this, EntertainmentForegroundService.class));
            }
        } catch (Exception e) {
            Timber.e(e, "Failed to shutdown service connection !");
        }

        try {
            // Each receiver, watchdog and server below is shut down in its own try block, so a
            // null or failing one is logged and the rest of the teardown still runs.
            kinoMapActionBroadcastReceiver.onDestroy();
        } catch (Exception e) {
            Timber.e(e, "Failed to shutdown KinoMapActionBroadcastReceiver!");
        }

        try {
            seatSensorWatchdog.onDestroy();
        } catch (Exception e) {
            Timber.e(e, "Failed to shutdown SeatSensorWatchdog!");
        }

        try {
            boardWatchdog.onDestroy();
        } catch (Exception e) {
            Timber.e(e, "Failed to shutdown SeatSensorWatchdog!");
        }

        try {
            calibrationWatchdog.terminate();
        } catch (Exception e) {
            Timber.e(e, "Failed to shutdown calibration Watchdog!");
        }

        // Stops and forgets the VR server if startVrServer created one.
        stopVrServer();
        Timber.e("On Terminate is performing now section 2 done !!!!");


        try {
            WorkoutHandler.getInstance().onDestroy();
        } catch (Exception e) {
            Timber.e(e, "Failed to stop workoutHandler");
        }

        try {
            if (mSoftwareHandler != null)
                mSoftwareHandler.onDestroy();

            if (mDependencyHandler != null)
                mDependencyHandler.onDestroy();

        } catch (Exception e) {
            Timber.e(e, "Failed to shutdown software and dependency manager");
        }

        Timber.e("On Terminate is performing now section 3 done !!!!");

        try {
            if (Simulator.active())
                Simulator.getInstance().destroy();
        } catch (Exception e) {
            Timber.e(e, "Failed to shutdown simulator");
        }

        try {
            if (mHeartRateMonitor != null)
                mHeartRateMonitor.onDestroy();
        } catch (Exception e) {
            Timber.e(e, "Failed to shutdown heartratemonitor");
        }


        try {
            if (mSpeakerManager != null)
                mSpeakerManager.onDestroy();
        } catch (Exception e) {
            Timber.e(e, "Failed to shutdown BluetoothSpeakerManager");
        }


        Timber.e("On Terminate is performing now -> clearing hardware !!!!");
        try {
            // Hardware is destroyed only after the simulator, heart-rate monitor and speaker
            // manager have been shut down.
            getHardware().onDestroy();
        } catch (Exception e) {
            Timber.e(e, "Failed to shutdown hardware");
        }

        Timber.e("On Terminate is performing now -> clearing hardware done !!!!");

        try {
            getNetworkConnection().onDestroy();
        } catch (Exception e) {
            Timber.e(e, "Failed to shutdown Network Threads");
        }

        try {
            // userManager and autoLoginManager stay null when play services were unsafe; the
            // surrounding catches log the resulting exception so teardown continues.
            userManager.onDestroy();
        } catch (Exception e) {
            Timber.e(e, "Failed to shutdown UserManager!!!");
        }

        try {
            autoLoginManager.onDestroy();
        } catch (Exception e) {
            Timber.e(e, "Failed to shut down AutoLoginManager!!!");
        }

        try {
            // Repeats the earlier listener removal now that the handlers have been destroyed,
            // emptying both lists again.
            removeWorkoutLifecycleListener(WorkoutHandler.getInstance());
            removeWorkoutIntervalLifecycleListener(WorkoutHandler.getInstance());
            removeWorkoutSampleListener(WorkoutHandler.getInstance());
            mWorkoutLifecycleListeners.clear();
            mWorkoutIntervalLifecycleListeners.clear();
        } catch (Exception e) {
            Timber.e(e, "Failed to remove listeners");
        }
        Timber.e("Finalizer mode will be enhanced.....");
        // force finalize listeners to remove
        try {
            // Called reflectively: the method is gone from the Java 17 class library.
            System.class.getMethod("runFinalizersOnExit", boolean.class).invoke(null, true);
        } catch (Exception e) {
            Timber.e(e, "Failed to alter finalizer settings !");
        }

        Timber.e("On Terminate is performing  cleaning self Instance!!!!");
        Timber.w("Stopping all threads : ");
        try {
            // Executor threads are stopped only after every component above has been torn down.
            DefaultExecutorSupplier.getInstance().onDestroy();
        } catch (Exception e) {
            Timber.e(e, "Failed to stop Threads!!!");
        }
        Timber.w("Stopped all threads !");
        // From here on the null-checking static getters return null or their defaults.
        sInstance = null;
        Timber.e("On Terminate cleaned self Instance!!!!");
        // Math.abs keeps the logged duration non-negative even if the wall clock was moved back
        // during teardown.
        Timber.e("Teardown completed within %d ms ", Math.abs(System.currentTimeMillis() - teardownStartMillis));


    }



    // Only calls super; the actual teardown is in cleanUpSelf, which restartApp calls.
    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Wraps an {@link AudioManager#setStreamVolume} call, ignoring a SecurityException.
     */
    private void setStreamVolumeSafe(AudioManager audioManager, int streamType, int index, int flags) {
        // A SecurityException, for example from a volume change that Do Not Disturb forbids, is
        // dropped silently; any other failure is logged with the stream type.
        try {
            audioManager.setStreamVolume(streamType, index, flags);
        } catch (SecurityException se) {
            // ignored
        } catch (Exception e) {
            Timber.w(e, "failed to set volume for stream %d", streamType);
        }
    }

    /**
     * Wraps an {@link AudioManager#setStreamMute(int, boolean)} call, ignoring a SecurityException.
     */
    private void setStreamMuteSafe(AudioManager audioManager, int streamType, boolean state) {
        // Same handling as setStreamVolumeSafe: a SecurityException is ignored and other failures
        // are logged.
        try {
            audioManager.setStreamMute(streamType, state);
        } catch (SecurityException se) {
            // ignored
        } catch (Exception e) {
            Timber.w(e, "failed to set mute for stream %d", streamType);
        }
    }

    // Runs on a background executor thread so the caller never waits on AudioManager; it mutes the
    // system, music and notification streams.
    public void muteDeviceSounds() {
        DefaultExecutorSupplier.getInstance().forGeneralBackgroundThreads().submit(() -> {
            try {
                AudioManager myAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (myAudioManager != null) {
                    setStreamMuteSafe(myAudioManager, AudioManager.STREAM_SYSTEM, true);
                    setStreamMuteSafe(myAudioManager, AudioManager.STREAM_MUSIC, true);
                    setStreamMuteSafe(myAudioManager, AudioManager.STREAM_NOTIFICATION, true);
                }
            } catch (Exception e) {
                Timber.w(e, "failed to set mute sound");
            }
        });
    }

    // Unmutes the three streams and sets each to half its maximum, for example (int) (15 * 0.5) =
    // 7. FLAG_SHOW_UI shows the system volume slider.
    public void enableDeviceSoundsTemporarily() {
        DefaultExecutorSupplier.getInstance().forGeneralBackgroundThreads().submit(() -> {
            try {

                AudioManager myAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                Timber.tag("sound-test").d("enable device sounds");

                if (myAudioManager != null) {
                    setStreamMuteSafe(myAudioManager, AudioManager.STREAM_SYSTEM, false);
                    setStreamVolumeSafe(myAudioManager, AudioManager.STREAM_SYSTEM, (int) (myAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM) * 0.5), AudioManager.FLAG_SHOW_UI);


                    setStreamMuteSafe(myAudioManager, AudioManager.STREAM_MUSIC, false);
                    setStreamVolumeSafe(myAudioManager, AudioManager.STREAM_MUSIC, (int) (myAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.5), AudioManager.FLAG_SHOW_UI);


                    setStreamMuteSafe(myAudioManager, AudioManager.STREAM_NOTIFICATION, false);
                    setStreamVolumeSafe(myAudioManager, AudioManager.STREAM_NOTIFICATION, (int) (myAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION) * 0.5), AudioManager.FLAG_SHOW_UI);

                }
            } catch (Exception e) {
                Timber.w(e, "failed to set device sound !\u2019");
            }
        });
    }

    /**
     * Sets the device sound quietly
     *
     * @param factorIn a 0 to 1 float of the percentage
     */
    public void setDeviceSoundVolumeQuietly(float factorIn) {
        // Same stream handling as setDeviceSoundVolume, but run on a background thread and with
        // FLAG_REMOVE_SOUND_AND_VIBRATE, so no feedback tone plays while the level changes.
        try {
            // The factor is clipped to 0..1 inside the task: 1.4 becomes 1 and -0.2 becomes 0.
            // With a stream maximum of 15 and a factor of 0.5, each stream is set to 7.
            DefaultExecutorSupplier.getInstance().forGeneralBackgroundThreads().submit(() -> {
                try {
                    // clip
                    float factor = Math.max(0, Math.min(factorIn, 1));
                    AudioManager myAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    if (myAudioManager != null) {
                        // A factor of 0 goes to muteDeviceSounds, which submits a second
                        // background task, so the mute happens after this task while the factor 0
                        // is still stored below.
                        if (factor == 0) {
                            muteDeviceSounds();
                        } else {
                            setStreamMuteSafe(myAudioManager, AudioManager.STREAM_SYSTEM, false);
                            setStreamVolumeSafe(myAudioManager, AudioManager.STREAM_SYSTEM, (int) (myAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM) * factor), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);


                            setStreamMuteSafe(myAudioManager, AudioManager.STREAM_MUSIC, false);
                            setStreamVolumeSafe(myAudioManager, AudioManager.STREAM_MUSIC, (int) (myAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * factor), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

                            setStreamMuteSafe(myAudioManager, AudioManager.STREAM_NOTIFICATION, false);
                            setStreamVolumeSafe(myAudioManager, AudioManager.STREAM_NOTIFICATION, (int) (myAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION) * factor), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        }
                        // The clipped factor is stored only when AudioManager is available, and it
                        // is what getDeviceSoundVolume later returns.
                        SoundStorage.setSoundFactor(factor);
                    }
                } catch (Exception e2) {
                    Timber.w(e2, "Failed to set device sound !");
                }
            });
        } catch (RejectedExecutionException e) {
            // submit throws RejectedExecutionException when the executor is shut down, for example
            // after cleanUpSelf; the setting is then lost.
            Timber.e(e, "failed to issue start of a task");
        }
    }


    // Returns the stored factor, not the current level of any stream.
    public float getDeviceSoundVolume() {
        return SoundStorage.getSoundFactor();
    }

    // Synchronous variant on the caller's thread using FLAG_PLAY_SOUND, so a feedback tone plays
    // when the level changes.
    public void setDeviceSoundVolume(float f) {
        try {
            // clip
            float factor = Math.max(0, Math.min(f, 1));
            // With factor 0.3 and a stream maximum of 15, each stream gets (int) 4.5 = 4.
            AudioManager myAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (myAudioManager != null) {
                // 0 mutes through the background mute task instead of setting a zero volume, and 0
                // is still stored.
                if (factor == 0) {
                    muteDeviceSounds();
                } else {
                    setStreamMuteSafe(myAudioManager, AudioManager.STREAM_SYSTEM, false);
                    setStreamVolumeSafe(myAudioManager, AudioManager.STREAM_SYSTEM, (int) (myAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM) * factor), AudioManager.FLAG_PLAY_SOUND);


                    setStreamMuteSafe(myAudioManager, AudioManager.STREAM_MUSIC, false);
                    setStreamVolumeSafe(myAudioManager, AudioManager.STREAM_MUSIC, (int) (myAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * factor), AudioManager.FLAG_PLAY_SOUND);


                    setStreamMuteSafe(myAudioManager, AudioManager.STREAM_NOTIFICATION, false);
                    setStreamVolumeSafe(myAudioManager, AudioManager.STREAM_NOTIFICATION, (int) (myAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION) * factor), AudioManager.FLAG_PLAY_SOUND);

                }

                SoundStorage.setSoundFactor(factor);
            }
        } catch (Exception e) {
            Timber.w(e, "Failed to set device sound!");
        }
    }

    // MultiDex.install must run here, before onCreate loads anything from secondary dex files; on
    // runtimes with native multidex support it does nothing.
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    // Single gate used throughout this class before anything touches Firebase.
    private boolean isPlayServicesSafe() {
        return GMSRuntimeGuard.isSafe(this);
    }

    // Compares the package name with this process's name, so a process started under a suffixed
    // name such as "package:remote" is not the main one. When no matching process entry is found,
    // the name is null and the comparison yields false.
    private boolean isMainProcess() {
        return getPackageName().equals(getParsedProcessName());
    }

    // Scans the running processes for the entry whose pid equals this process's pid.
    private String getParsedProcessName() {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return null;
    }

    // Idempotent through mScreenReceiverRegistered. The flag is set only after registerReceiver
    // succeeds, so a failed attempt is retried by the next caller.
    private void ensureScreenReceiverRegistered() {
        if (mScreenReceiverRegistered) return;
        try {
            if (mScreenOnOffreceiver == null) {
                mScreenOnOffreceiver = new ScreenReceiver();
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // Screen on and off are system broadcasts, which still reach a receiver registered as
            // not exported.
            registerReceiver(mScreenOnOffreceiver, filter,
                    Context.RECEIVER_NOT_EXPORTED);
            mScreenReceiverRegistered = true;
            // The screen broadcasts report only later changes, so the current state is logged once
            // as a snapshot. If isScreenOn throws, the snapshot stays false and is logged as
            // DISPLAY_OFF.
            boolean snapshot = false; try { snapshot = isScreenOn(); } catch (Exception ignored) {}
            java.util.HashMap<String,String> snap = new java.util.HashMap<>();
            snap.put("source","snapshot"); snap.put("screenOn", String.valueOf(snapshot));
            DiagRing.log(snapshot? DiagEventType.DISPLAY_ON : DiagEventType.DISPLAY_OFF, "Initial screen state", snap);
        } catch (Exception ignored) { }
    }

    @SuppressWarnings({"BooleanMethodIsAlwaysInverted"})
    public static boolean shouldBlockPing() {
        return false;
    }

    // Background variant of the onCreate sequence. It blocks for a plausible clock before Firebase
    // starts, then loads the ID and model, creates the watchdogs, and posts the workout and
    // listener setup to the main looper.
    private void initializeAsync() {
        DefaultExecutorSupplier.getInstance()
                .forGeneralBackgroundThreads()
                .submit(() -> {
                    Timber.d("Starting asynchronous initialization...");

                    MMKV.initialize(this, MMKVLogLevel.LevelDebug);

                    if (PrefStorage.useMMKV()) {
                        Timber.w("Using MMKV Storage! ");
                        PrefStorage.checkMigration();
                    } else {
                        Timber.i("Using normal prefs! ");
                        PrefStorage.checkMigration();
                    }

                    BackUpDataOnSoftReset.restoreAutoLoginData();
                    BackUpDataOnSoftReset.importHistoryTrainingWorkout();
                    BackUpDataOnSoftReset.retrieveCustomCreatedWorkoutToMemoryAndDelete();

                    // Firebase, Crashlytics, analytics and local crash handling all sit behind the
                    // same play-services check as in onCreate.
                    if (isPlayServicesSafe()) {
                        // Clock check: wait for system time to be valid to avoid SSL certificate validation failures
                        // before Firebase initialization.
                        if (System.currentTimeMillis() < 1704067200000L) { // Jan 1, 2024
                            Timber.w("System time is invalid (before 2024). Waiting for NTP sync to avoid SSL errors.");
                            // The wait has no upper limit and keeps going after an interrupt, so
                            // this task holds its executor thread until the wall clock passes the
                            // threshold.
                            while (System.currentTimeMillis() < 1704067200000L) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                            }
                        }

                        // Runs only after the clock check has passed, unlike the Firebase start in
                        // onCreate.
                        FirebaseApp.initializeApp(this);

                        // Configure Firebase services
                        try {
                            setupCrashlytics();
                        } catch (Exception e) {
                            Timber.w(e, "failed to setup crashlytics");
                        }
                        EventLogger.setupAnalytics(this);
                        SafeAnalytics.init(this);

                        // Now that Crashlytics is configured, start the local crash handler
                        // and load the logging configuration.
                        initLocalCrashHandling();
                        LoggingConfiguration.load(this);
                    }

                    // Fills mDeviceModel and mErgoID from storage before anything below reads
                    // them.
                    loadErgoIDAndModel();
                    mDeviceModel.ordinal();

                    createDirectories();

                    calibrationWatchdog = new CalibrationLossWatchdog();

                    manageReceivers();
                    configureRestartBehaviour();

                    // Posted to the main looper because addWorkoutIntervalLifecycleListener uses
                    // the no-argument Handler, which needs a looper on the calling thread.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        setWorkout(new Workout(new WorkoutIntervalConfig.Dummy(), ""));
                        addWorkoutLifecycleListener(mWorkoutHandler = WorkoutHandler.create());
                        addWorkoutIntervalLifecycleListener(mWorkoutHandler);
                        addWorkoutSampleListener(mWorkoutHandler);
                        addWorkoutSampleListener(calibrationWatchdog);
                    });

                    // The watchdogs are created on the executor thread, outside the main-looper
                    // post above.
                    seatSensorWatchdog = SeatSensorWatchdog.create();
                    boardWatchdog = BoardWatchdog.create();

                    // The seat sensor watchdog is disabled whenever the active config is
                    // EIGHT_PRO.
                    if (HardwareConfig.sInstance.activeConfig == DeviceModel.EIGHT_PRO)
                        seatSensorWatchdog.disable();

                    // Any existing auto-login manager is closed before it is replaced, so two
                    // managers are never left active together here.
                    if (isPlayServicesSafe()) {
                        if (autoLoginManager != null) autoLoginManager.closeLoginManager();
                        autoLoginManager = new AutoLoginManager(getErgoID());
                    }

                    Timber.i("Asynchronous initialization complete.");
                });
    }

    // Runs on the main thread before any activity is created; the order of the steps below matters
    // because later steps read state set by earlier ones.
    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because almost every helper called below reads sInstance.
        sInstance = this;
        // One AppLifecycle per process start, so its one-shot calibration and start-menu setup
        // runs again after a restart.
        mAppLifecycle = new AppLifecycle();

        // Register ActivityLifecycleCallbacks first so all activities are tracked from their very first callback.
        registerActivityLifecycleCallbacks(sInstance);

        // Timber drops every message until a tree is planted (the forest outlives the process's
        // application object only in tests, hence the count check).
        if (Timber.treeCount() == 0) Timber.plant(new Timber.DebugTree());

        // Android System Log (logcat) — always on, regardless of remote/diagnosis flags
        android.util.Log.i("ErgoApp", "Starting up de.zalnenia!");
        // Taken before the slow initialisation steps, so the OnCreate duration logged at the end
        // and restartApp's uptime guard both count from here.
        startTimestamp = System.currentTimeMillis();

        // Diagnostics: Crash-Loop & Start erfassen
        DiagnosticKeys.recordAppStart();
        // CrashLoopDetector counts recent starts; a detected loop is flagged in the diagnostic
        // keys and the diag ring is uploaded. Every Throwable is caught, so diagnostics cannot
        // stop startup.
        try {
            int attempts = CrashLoopDetector.recordAppStart();
            if (CrashLoopDetector.isLoop(attempts)) {
                DiagnosticKeys.setCrashLoopDetected(true, attempts);
                Crashlytics.log("[CrashLoop] restart loop detected, count=" + attempts + " in 60s");
                // Flush ring on potential crash loop
                DiagRingUploader.uploadOnCrash("restart-loop");
            }
            CrashLoopDetector.purgeOldSnapshots(this);
        } catch (Throwable t) {
            // ignore
        }
        // Only a warning here: onCreate does not wait, and Firebase below starts even when the
        // clock is behind the threshold.
        if (System.currentTimeMillis() < 1704067200000L) { // Jan 1, 2024
            Timber.w("System time is invalid (before 2024). Waiting for NTP sync to avoid SSL errors.");
        }

        Timber.w("ErgoApp %s ", "Creating application !");

        // A second process started for this package logs a warning but still runs the rest of
        // onCreate.
        if (isMainProcess()) Timber.w("ErgoApp %s ", "This is the main process");
        else Timber.w("ErgoApp %s ", "Warning another instance is also active");

        // The catch covers only the missing native library, so the storage calls below still run.
        try {
            MMKV.initialize(getInstance(), MMKVLogLevel.LevelDebug);
        } catch (UnsatisfiedLinkError e) {
            // Hosts without MMKV's native library (the JVM): MMKVStorage then reads as empty.
            Timber.w(e, "MMKV native library not available");
        }

        // Both branches run checkMigration; only the log line differs.
        if (PrefStorage.useMMKV()) {
            Timber.w("Using MMKV Storage! ");
            PrefStorage.checkMigration();
        } else {
            Timber.i("Using normal prefs! ");
            PrefStorage.checkMigration();
        }

        // Exit info harvesting runs on the logging threads.
        if (isMainProcess()) {
            // Exit reasons are harvested on the logging executor, so onCreate does not wait for
            // them, and only in the main process.
            DefaultExecutorSupplier.getInstance()
                    .forLoggingTasks()
                    .execute(() -> ExitInfoHarvester.harvest(ErgoApplication.this));
        }

        // Runs the three BackUpDataOnSoftReset restore steps that match the backup steps in the
        // SOFT_RESET case of resetSoftwareOptions.
        BackUpDataOnSoftReset.restoreAutoLoginData();
        BackUpDataOnSoftReset.importHistoryTrainingWorkout();
        BackUpDataOnSoftReset.retrieveCustomCreatedWorkoutToMemoryAndDelete();



        // Installs this indexed bus as EventBus.getDefault(). It must run before anything calls
        // getDefault, because installDefaultEventBus throws once a default bus exists.
        EventBus.builder()
                .addIndex(new MyEventBusIndex()) // For event bus indexing
                .logNoSubscriberMessages(false)
                .installDefaultEventBus();


        // Install the HR-conflict callbacks before any user creation path.
        HrConflictHost.install();

        for (int i = 0; i < 10; i++)
            Timber.d("Starting ergo app!!!!!!!"); // as we need to see when we crash catastrophically.



        // Captures the previous handler before the next lines replace it, so the ANR path can
        // still delegate to it.
        mDefaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        // onCreate runs on the main thread, so this is the UI thread passed to the previous
        // handler on an ANR.
        uiThread = Thread.currentThread();
        // Cleared on every start, so restartApp can issue a fresh restart in the new process.
        appRestartIssued = false;

        Timber.d("Starting Application");
        // The new default handler is bound to the thread running onCreate, that is, the UI thread.
        Thread.setDefaultUncaughtExceptionHandler(new ErgoUncaughtExceptionHandler(Thread.currentThread()));

        // Firebase initialization
        if (isPlayServicesSafe()) {
            // initLocalCrashHandling inside this block is the only path in onCreate that creates
            // mCrashMap, mUIhandler, the crash thread and the ANR watchdog, so none of them exist
            // when play services are unsafe.
            FirebaseApp.initializeApp(this);
            RemoteConfigManager.getInstance().init(this);

            try {
                setupCrashlytics();
            } catch (Exception e) {
                Timber.w(e, "failed to setup crashlytics");
            }
            EventLogger.setupAnalytics(this);
            SafeAnalytics.init(this);

            // Now that Crashlytics is configured, start the local crash handler
            // and load the logging configuration.
            initLocalCrashHandling();
            LoggingConfiguration.load(this);

            // Network-Verfügbarkeit überwachen und Online-Status setzen
            FirebaseConnectivityManager.getInstance().start();
        }

        if (isMainProcess()) {
            // Device-level optimisations are applied only in the main process.
            DeviceOptimizer.applyAllOptimizations();
        }

        // Diagnostics: initialize in-memory ring buffer
        DiagRing.init(this);
        if (isPlayServicesSafe()) {
            // Pending diagnostic snapshots are uploaded only when Firebase may be used; every
            // Throwable is caught.
            try { DiagRingUploader.uploadPendingSnapshots(this); } catch (Throwable ignored) {}
        }
        // Display and UI diagnostics start only in the main process, which also registers the
        // screen receiver early.
        if (isMainProcess()) {
            DiagRing.log(DiagEventType.APP_CREATE, "Application created", java.util.Collections.singletonMap("version", "14.5.6"));
            ensureScreenReceiverRegistered();
            UiThreadMonitor.start();
            GMSHealthWatchdog.start(this);
        }

        // Must run before the switch below, which reads mDeviceModel.
        loadErgoIDAndModel();

        // The four known models load their own config; any other value, such as UNDEFINED, gets a
        // plain new HardwareConfig.
        switch (mDeviceModel) {
            case EIGHT_ELEVEN:
            case EIGHT_PRO_2019:
            case EIGHT_PRO:
            case EIGHT:
                HardwareConfig.loadConfigFor(mDeviceModel);
                break;
            default:
                Timber.d("Device type not specified. Using Eight as default");
                HardwareConfig.sInstance = new HardwareConfig();
                break;
        }

        // With the nested conditional, anything that is neither Eight nor EightPro2019, including
        // EIGHT_ELEVEN and an unset config, is reported as "EightPro".
        if (isPlayServicesSafe()) Crashlytics.setString("ergoType", isEight() ? "Eight" : (isEightPro2019() ? "EightPro2019" : "EightPro"));

        createDirectories();

        // Created before setPowerConnected, which manageReceivers below may call and which updates
        // this watchdog.
        calibrationWatchdog = new CalibrationLossWatchdog();
        noPowerWarningDisabled = false;

        manageReceivers();
        // Reads the stored string and may write it back through setRestartBehaviour with
        // notifications turned off.
        configureRestartBehaviour();

        Timber.d("Starting initial dummy workout");
        // setWorkout posts to the main looper, so the dummy workout becomes current only after
        // onCreate returns. The listener adds below are posted too and queue after the switch, so
        // WorkoutHandler does not receive onWorkoutStarted for this dummy workout.
        setWorkout(new Workout(new WorkoutIntervalConfig.Dummy(), ""));
        addWorkoutLifecycleListener(mWorkoutHandler = WorkoutHandler.create());
        addWorkoutIntervalLifecycleListener(mWorkoutHandler);
        addWorkoutSampleListener(mWorkoutHandler);
        addWorkoutSampleListener(calibrationWatchdog);

        seatSensorWatchdog = SeatSensorWatchdog.create();
        boardWatchdog = BoardWatchdog.create();
        // Runs after both watchdogs exist and the config is loaded, so the EIGHT_PRO check sees
        // the active config.
        if (HardwareConfig.sInstance.activeConfig == DeviceModel.EIGHT_PRO)
            seatSensorWatchdog.disable();



        LogCatcher.d("ErgoApplication", "ErgoApplication started");
        // Replaces any earlier manager with one built for the ergo ID just loaded.
        if (isPlayServicesSafe()) {
            if (autoLoginManager != null) autoLoginManager.closeLoginManager();
            autoLoginManager = new AutoLoginManager(getErgoID());
        }

        // Marks the start in the persistent error log, so crashes can be placed relative to
        // starts.
        ErrorLogStorage.i(new Date() + " Application started");
        Timber.w("OnCreate took %d ms", System.currentTimeMillis() - startTimestamp);
    }

    // Called once per process from AppLifecycle.onStartMenuEntered, so mBatteryLevelReceiver is
    // not replaced while an earlier one is still registered.
    void setupBatteryReceiver() {
        // Registering a null receiver returns the sticky ACTION_BATTERY_CHANGED intent without
        // subscribing to later broadcasts.
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // Percentage = level * 100 / scale. For example, level 12 with scale 100 gives 12.0, which
        // is below 15, so power saving applies. A missing level (-1) with a valid scale gives a
        // negative value and also counts as low.
        if (batteryIntent != null
                && (batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / (float) batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)) < 15.0f) {
            // check previous brightness
            int brightness = 153;
            try {
                // Falls back to 153 when the system has no brightness setting.
                brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            } catch (Settings.SettingNotFoundException exception) {
                // ignore
            }
            // On 12V tablets the brightness is neither saved nor changed; the scan duration and
            // the notification below still apply.
            if (!is12VTablet()) {
                // Only set old brightness if this was not a tablet
                DisplayStorage.setDisplayBrightness(brightness);

                // Caps brightness at 127 on the 0..255 scale: 200 becomes 127 and 90 stays 90. The
                // earlier value is saved in DisplayStorage first.
                int lowerBrightness = brightness < 127 ? brightness : 127;
                // Screen brightness between 0 and 255
                try {
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, lowerBrightness);
                } catch (Exception e) {
                    Timber.e("This user has invalid write settings SETUP");
                }
            }

            // Heart-rate scans are set to 5 * 60 * 1000 = 300000 ms while the battery is low.
            HeartRateMonitor.setScanDuration(5 * 60 * 1000L);

            // show notification
            if (getInstance() != null)
                SettingsNotification.makeText(this,
                        LocaleHelper.getString(R.string.battery_low),
                        LocaleHelper.getString(R.string.battery_low_power_saving),
                        R.drawable.icon_power_plug,
                        6500L,
                        false);

            setIsBatteryLow(true);
        }
        try {
            // One receiver is registered four times, once per action, so it gets battery-low,
            // battery-okay, power-connected and power-disconnected events. Any failure stops the
            // remaining registrations and is ignored.
            mBatteryLevelReceiver = new BatteryLevelReceiver();
            IntentFilter lowfilter = new IntentFilter(Intent.ACTION_BATTERY_LOW);
            IntentFilter okfilter = new IntentFilter(Intent.ACTION_BATTERY_OKAY);
            IntentFilter onfilter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
            IntentFilter offilter = new IntentFilter(Intent.ACTION_POWER_DISCONNECTED);

            registerReceiver(mBatteryLevelReceiver, lowfilter,
                    RECEIVER_NOT_EXPORTED);
            registerReceiver(mBatteryLevelReceiver, okfilter,
                    RECEIVER_NOT_EXPORTED);

            // power connection changes
            registerReceiver(mBatteryLevelReceiver, onfilter,
                    RECEIVER_NOT_EXPORTED);
            registerReceiver(mBatteryLevelReceiver, offilter,
                    RECEIVER_NOT_EXPORTED);
        } catch (Exception ignored) {
            // no worries
        }
    }

    // Maps the stored string to a restart code without showing notifications; each known string
    // maps to the code that setRestartBehaviour writes back as the same string.
    private void configureRestartBehaviour() {
        final String valOfStorage = WorkoutFeaturesStorage.getRestartBehaviourTimeout();

        switch (valOfStorage) {
            case "automatically":
                setRestartBehaviour(RESTARTBEHAVIOUR_AUTOMATICALLY, false);
                break;
            case "if_necessary_always":
                setRestartBehaviour(RESTARTBEHAVIOUR_IF_NECESSARY_ALWAYS, false);
                break;
            case "never":
                setRestartBehaviour(RESTARTBEHAVIOUR_NEVER, false);
                break;
            case "after_five_min":
                setRestartBehaviour(RESTARTBEHAVIOUR_AFTER_FIVE_MIN, false);
                break;
            case "after_fifteen_min":
                setRestartBehaviour(RESTARTBEHAVIOUR_AFTER_FIFTEEN_MIN, false);
                break;
            case "after_one_hour":
                setRestartBehaviour(RESTARTBEHAVIOUR_AFTER_ONE_HOUR, false);
                break;
            case "never_restart":
                setRestartBehaviour(RESTARTBEHAVIOUR_NEVER_RESTART, false);
                break;

            // if we can not parse set as default
            case "if_necessary_during_day":
            default:
                setRestartBehaviour(RESTARTBEHAVIOUR_NEVER, false);
                setRestartBehaviourTimeout(RESTARTBEHAVIOUR_AFTER_FIVE_MIN, false);
                break;
        }
    }

    // Created on first use without locking and kept for the life of the instance.
    public DisplayHandle getDisplayHandle() {
        if (displayHandle == null) {
            displayHandle = DisplayHandles.forCurrentDisplay();
        }
        return displayHandle;
    }

    // Sends at most once per process, and only when the ergo ID has at least 4 characters; a
    // shorter or missing ID leaves the flag clear so a later call retries.
    public void sendFirebaseMainInformationOnce() {
        if (informationSentOnce) return;
        if (getErgoID() != null && getErgoID().length() >= 4) {
            FirebaseReferences.updateDeviceInfo(SoftwareHandler.getSoftwareVersionName(), getTabletName(),
                    Build.VERSION.SDK_INT, false, RemoteLoggingStorage.isRemoteLoggingEnabled(),
                    RemoteLoggingStorage.isAdvancedCrashlyticsLoggingEnabled(),
                    RemoteLoggingStorage.isGeneralCrashReportingEnabled());
            updateFirebaseHardwareInfo();
            informationSentOnce = true;
        }
    }

    // Joins the model name and the board generation into one string, for example "Eight V5" or,
    // because the V6 and V7 literals carry no space, "EightV6". V3 is the fallback when none of
    // the V4 to V7 checks match.
    private void updateFirebaseHardwareInfo() {
        String model;
        if (isEight()) {
            model = "Eight";
        } else if (isEightPro2019()) {
            model = "Eight Pro 2019";
        } else if (isEightPro()) {
            model = "Eight Pro";
        } else if (isEightEleven()) {
            model = "Eight Eleven";
        } else {
            model = "";
        }
        // Without a background thread the string ends in " none" and firmware version 0 is sent.
        boolean hasBackgroundThread = getHardware() != null && getHardware().getBackgroundThread() != null;
        String hardwareInfo;
        if (!hasBackgroundThread) {
            hardwareInfo = model.concat(" none");
        } else if (getHardware().getBackgroundThread().isV4()) {
            hardwareInfo = model.concat(" V4");
        } else if (getHardware().getBackgroundThread().isV5()) {
            hardwareInfo = model.concat(" V5");
        } else if (getHardware().getBackgroundThread().isV6()) {
            hardwareInfo = model.concat("V6");
        } else if (getHardware().getBackgroundThread().isV7c()) {
            hardwareInfo = model.concat("V7");
        } else {
            hardwareInfo = model.concat(" V3");
        }
        // The firmware version is read again here, so it is 0 whenever the background thread is
        // missing.
        FirebaseReferences.updateDeviceHardwareInfo(hardwareInfo,
                getHardware() != null && getHardware().getBackgroundThread() != null
                        ? getHardware().getBackgroundThread().getInstalledFirmwareVersion() : 0L);
    }

    // Installed only on the CrashingThread. Instead of letting that thread die silently, it
    // records the throwable in mCrashMap under the thread name, and crashDetector turns the entry
    // into a restart. The application is held weakly.
    private static class CrashingThreadUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

        private final WeakReference<ErgoApplication> mApp;

        CrashingThreadUncaughtExceptionHandler(ErgoApplication app) {
            mApp = new WeakReference<>(app);

        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            DiagRing.log(DiagEventType.CRASH_JVM, e.toString(), null);

            Timber.tag("crash").d("crash caught !!!!!!!!!!");
            Timber.tag("crash").wtf("Crash caught !");
            Timber.tag("crash").e(e);

            String name = t.getName();
            if (name == null) {
                name = "UnknownThreadName";
            }

            final ErgoApplication originator = mApp.get();
            // A collected application reference means there is no map to write to, so the crash is
            // only logged.
            if (originator != null) originator.mCrashMap.put(name, e);
        }
    }

    // Records the memory figures into the diag ring and tags Crashlytics; nothing is released
    // here.
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Diagnostics: Low memory event
        java.util.HashMap<String, String> m = getMemoryInfoKv();
        m.put("source", "onLowMemory");
        DiagRing.log(DiagEventType.MEMORY_LOW, "onLowMemory fired", m);

        Crashlytics.log("onLowMemory fired");
        Crashlytics.setString("app_memory_state", "low_memory");
    }

    // Each level that is handled logs memory figures and releases what suits it; levels not listed
    // only produce the first log line.
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Timber.w("Trim memory event level %d", level);

        // BACKGROUND, MODERATE and COMPLETE share this branch and are all logged with the level
        // "TRIM_COMPLETE".
        switch (level) {
            case TRIM_MEMORY_BACKGROUND:
            case TRIM_MEMORY_MODERATE:
            case TRIM_MEMORY_COMPLETE: {
                HashMap<String, String> m = getMemoryInfoKv();
                m.put("level", "TRIM_COMPLETE");
                m.put("source", "onTrimMemory");
                DiagRing.log(DiagEventType.MEMORY_LOW, "onTrimMemory: COMPLETE \u2014 process at risk of termination", m);
                Timber.e("TRIM_MEMORY_COMPLETE - app is at risk of termination. Clearing as much as possible.");
                releaseUnusedResources();
                break;
            }
            // Frees Glide's memory cache and the pending config cache, then drops queued Realtime
            // Database writes.
            case TRIM_MEMORY_RUNNING_CRITICAL: {
                HashMap<String, String> m = getMemoryInfoKv();
                m.put("level", "RUNNING_CRITICAL");
                m.put("source", "onTrimMemory");
                DiagRing.log(DiagEventType.MEMORY_LOW, "onTrimMemory: RUNNING_CRITICAL", m);
                Timber.e("Memory is getting low ! Flushing pedning database operations !");
                Timber.e("Memory is critically low. Releasing resources.");
                Crashlytics.log("Memory pressure: CRITICAL level");
                clearImageCache();
                clearInMemoryData();
                // Outstanding Realtime Database writes are dropped, and changes not yet sent are
                // lost. Firebase exists only where play services were safe at start.
                if (isPlayServicesSafe()) RealtimeDatabase.getMasterDB().purgeOutstandingWrites();
                break;
            }
            case TRIM_MEMORY_RUNNING_LOW: {
                HashMap<String, String> m = getMemoryInfoKv();
                m.put("level", "RUNNING_LOW");
                m.put("source", "onTrimMemory");
                DiagRing.log(DiagEventType.MEMORY_LOW, "onTrimMemory: RUNNING_LOW", m);
                Timber.w("Memory is running low. Enforcing finalizers.....");
                Crashlytics.log("Memory running low: CRITICAL low");
                try {
                    Timber.w("Memory optimized !");
                } catch (Exception e) {
                    Timber.e(e, "Failed to force finalization !");
                }
                break;
            }
            // Only logged; nothing is released at this level.
            case TRIM_MEMORY_RUNNING_MODERATE:
                Timber.w("Memory running moderate!");
                Timber.w("Memory running moderate! No action needed right now.");
                Crashlytics.log("Memory level: MODERATE");
                break;
            // Marks the app as in the background for Crashlytics; the foreground value is set
            // again in onActivityResumed.
            case TRIM_MEMORY_UI_HIDDEN:
                Timber.w("UI is now hidden. App is in background.");
                Crashlytics.setString("app_visibility", "background");
                break;
        }
    }

    /**
     * Extracts common memory info values for diagnostics.
     */
    private java.util.HashMap<String, String> getMemoryInfoKv() {
        // Returns an empty map when the service is missing or any call fails, so callers can add
        // keys to the result without a null check.
        java.util.HashMap<String, String> m = new java.util.HashMap<>();
        try {
            android.app.ActivityManager am = (android.app.ActivityManager) getSystemService(ACTIVITY_SERVICE);
            if (am == null) return m;
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            m.put("availMem", String.valueOf(mi.availMem));
            m.put("totalMem", String.valueOf(mi.totalMem));
            m.put("threshold", String.valueOf(mi.threshold));
            m.put("lowMemory", String.valueOf(mi.lowMemory));
        } catch (Exception ignored) {}
        return m;
    }
    
    // Clears only Glide's in-memory cache; the disk cache is untouched.
    private void clearImageCache() {
        try {
            Glide.get(this).clearMemory();
        } catch (Exception e) {
            Timber.e(e, "Failed to clear image cache");
        }
    }
    
    // getPendingConfig treats a null cache as empty and addPendingConfig recreates it, so dropping
    // it loses only pending hand-offs.
    private void clearInMemoryData() {
        try {
            mPendingConfigCache = null;
        } catch (Exception e) {
            Timber.e(e, "Error clearing in-memory data");
        }
    }
    
    // Glide's clearMemory must be called on the main thread, which is where onTrimMemory runs.
    private void releaseUnusedResources() {
        Timber.i("Releasing unused resources...");
        Glide.get(this).clearMemory();
    }

    // The counters below are only ever incremented, so they are running totals for the process,
    // used in log lines.
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        activityCounter++;
        boolean isFreshStart = (bundle == null);
        Timber.d("Created %s - ( hasSavedState= %b ) total count is %d ", activity.getClass().getSimpleName(),
                isFreshStart,
                activityCounter);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startCounter++;
        Timber.d("Activity %s started ! Totals starts %d", activity.getClass().getSimpleName(), startCounter);
        GMSHealthWatchdog.notifyActivityStarted();
    }

    // Each resume tags Crashlytics with the activity name, tells UiThreadMonitor the UI is
    // visible, and asks the connectivity manager to mark the app online.
    @Override
    public void onActivityResumed(Activity activity) {
        resumeCounter++;
        String activityName = activity.getClass().getSimpleName();
        DiagRing.log(DiagEventType.APP_FOREGROUND, activityName + " resumed", null);
        Timber.d("Activity %s resumed ! Totals resumes %d", activityName, resumeCounter);
        
        // Track foreground activity
        Crashlytics.setString("foreground_activity", activityName);
        Crashlytics.setString("app_visibility", "foreground");

        UiThreadMonitor.onUserVisible();

        // Ensure network is flagged online when the app is (re)visible
        FirebaseConnectivityManager.getInstance().ensureOnline("screen-on");
        // RenderHealthMonitor runs only while Rowing or StartMenu is resumed: it is started here
        // and stopped in onActivityPaused, matched by simple class name.
        if (isRenderHealthScopedActivity(activityName)) {
            RenderHealthMonitor.start(activityName);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        pauseCounter++;
        String activityName = activity.getClass().getSimpleName();
        Timber.d("Activity %s paused ! Totals pauses %d", activityName, pauseCounter);

        if (isRenderHealthScopedActivity(activityName)) {
            RenderHealthMonitor.stop(activityName);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stopCounter++;
        String activityName = activity.getClass().getSimpleName();
        DiagRing.log(DiagEventType.APP_BACKGROUND, activityName + " stopped", null);
        Timber.d("Activity %s stopped ! Totals stopped %d", activityName, stopCounter);
        
        // Track when app goes to background
        Crashlytics.setString("last_stopped_activity", activityName);
        GMSHealthWatchdog.notifyActivityStopped();
    }

    private static boolean isRenderHealthScopedActivity(String activityName) {
        return "Rowing".equals(activityName) || "StartMenu".equals(activityName);
    }

    int activityCounter;
    int pauseCounter;
    int resumeCounter;
    int startCounter;
    int stopCounter;
    int saveCounter;
    int destroyCounter;

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        saveCounter++;
        if (bundle == null) {
            bundle = new Bundle();
        }
        Timber.e("Activity %s is saving its state....", activity.getClass().getSimpleName());
    }

    // Only counted and logged; activity tracking is cleared separately through
    // clearCurrentActivity.
    @Override
    public void onActivityDestroyed(Activity activity) {
        destroyCounter++;
        Timber.i("Activity %s destroyed !! ! Totals DESTROYED %d", activity.getClass().getSimpleName(), destroyCounter);
    }

    // Created on first use without locking.
    public RemoteDatabase getRemoteDatabase() {
        if (mRemoteDatabase == null) {
            mRemoteDatabase = new RemoteDatabase(this);
        }
        return mRemoteDatabase;
    }

    // Lazy creation with double-checked locking; returns null without an instance.
    public static DebugOverlayState getDebugOverlayState() {
        if (sInstance == null) return null;

        if (sInstance.mDebugOverlayState == null) {
            synchronized (ErgoApplication.class) {
                if (sInstance.mDebugOverlayState == null) {
                    sInstance.mDebugOverlayState = new DebugOverlayState();
                }
            }
        }

        return sInstance.mDebugOverlayState;
    }

    // Calls the version checks by reflection, from v7 down to v4, the reverse of
    // updateFirebaseHardwareInfo, so a board reporting several versions gets the highest tag. Any
    // failure before a tag is set leaves "unknown".
    public static String getHardwareGenerationTag() {
        String tag = "unknown";
        try {

            if (ErgoApplication.getHardware() == null) return tag;

            if (ErgoApplication.getHardware().getBackgroundThread() != null) {
                final HardwareThread hardwareThread = ErgoApplication.getHardware().getBackgroundThread();
                // A Boolean return is compared with equals, so a null or non-Boolean result counts
                // as false and the next check runs.
                if (hardwareThread.getClass().getMethod("isV7c").invoke(hardwareThread).equals(Boolean.TRUE)) {
                    tag = "v7";
                } else if (hardwareThread.getClass().getMethod("isV6").invoke(hardwareThread).equals(Boolean.TRUE)) {
                    tag = "v6";
                } else if (hardwareThread.getClass().getMethod("isV5").invoke(hardwareThread).equals(Boolean.TRUE)) {
                    tag = "v5";
                } else if (hardwareThread.getClass().getMethod("isV4").invoke(hardwareThread).equals(Boolean.TRUE)) {
                    tag = "v4";
                } else {
                    tag = "v3";
                }

            }
        } catch (Throwable ignored) {
        }

        return tag;
    }


    // state must not be null, because getType is called on the first line. The state is also
    // pushed to the debug overlay, which getDebugOverlayState creates on demand.
    public static void setHardwareDisplayState(HardwareDisplayState state) {
        Crashlytics.setString("HW_STATE", state.getType().toString());
        mHardwareDisplayState = state;
        if (state.getType() == HardwareDisplayState.Type.CONNECTION_ESTABLISHED) {
            // Connection has been established so the ergoID should be send in it's latest state
            SafeAnalytics.refreshErgoUserProperty();
            String id = getErgoID();
            if (id != null && !id.isEmpty())
                Crashlytics.setString("ergo", id);
        }

        // getDebugOverlayState creates the overlay state if needed, so this is null only without
        // an instance.
        if (getDebugOverlayState() != null) {
            getDebugOverlayState().pushState(state);
        }
    }

    // Lazy, lock-guarded creation bound to the application instance.
    public static BluetoothSpeakerManager getSpeakerManager() {
        if (sInstance == null) return null;
        if (sInstance.mSpeakerManager == null)
            synchronized (ErgoApplication.class) {
                if (sInstance.mSpeakerManager == null) {
                    sInstance.mSpeakerManager = new BluetoothSpeakerManager(sInstance);
                }
            }

        return sInstance.mSpeakerManager;
    }

    // The call to getUserManager inside the lock takes the same class monitor again, which Java
    // allows because monitors are reentrant.
    public static HeartRateMonitor getHeartRateMonitor() {
        if (sInstance == null) return null;
        if (sInstance.mHeartRateMonitor == null)
            synchronized (ErgoApplication.class) {
                if (sInstance.mHeartRateMonitor == null) {
                    sInstance.mHeartRateMonitor = new HeartRateMonitor();
                    // if a user is already signed in, tell the new monitor right away
                    try {
                        // A newly built monitor is told at once when a user is already signed in;
                        // a failure only logs a warning.
                        if (getUserManager() != null && getUserManager().getIfisUser() != null) {
                            sInstance.mHeartRateMonitor.onAppBootedWithUser();
                        }
                    } catch (Exception e) {
                        Timber.w(e, "ED-7634: onAppBootedWithUser dispatch failed");
                    }
                }
            }

        return sInstance.mHeartRateMonitor;

    }

    // MessageQueue is reachable through getQueue from API 23 on. Before that this method always
    // returns false, which the ANR listener treats as a stalled main thread.
    boolean isMainThreadRunning() {
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return mainLooper.getQueue().isIdle();
        }
        return false;
    }

    // Reports NONE when there is no instance.
    public static HardwareState getHardwareState() {
        return sInstance == null ? HardwareState.NONE : sInstance.mHardwareState;
    }

    // Only a real change is stored and announced. Global listeners and then the current activity
    // are told on the calling thread.
    public static void setHardwareState(HardwareState mState) {
        if (sInstance == null) return;
        HardwareState prevState = sInstance.mHardwareState;
        if (prevState != mState) {
            sInstance.mHardwareState = mState;
            Timber.d("HardwareState has changed from %s to %s ", prevState.name(), mState.name());
            sInstance.notifyHardwareState(prevState, mState);
        }

    }

    // The error is recorded even when no activity is in front, but the lockdown and the activity
    // callback happen only when one is. EIGHT_ELEVEN devices are not locked down here.
    public static void onHardwareError(HardwareErrorState.Type type) {

        sInstance.mHardwareErrorState.addError(type);

        ErgoActivity activity = getCurrentActivity();
        if (activity == null) return;

        if (!isEightEleven()) {
            getHardware().setLockDown(true);
        }
        activity.onHardwareErrorStateChanged(sInstance.mHardwareErrorState);
    }

    public static HardwareErrorState getHardwareErrorState() {
        return sInstance.mHardwareErrorState;
    }


    // Delegates to the API-level helper, which decides whether this app is the default home app.
    public static boolean isDefaultHomeApp(Context ctx) {
        return ApplicationUtilsApiQ.isDefaultHomeApp(ctx);
    }


    /**
     * Locks the device down to EntertainmentApps
     */
    public static void lockDevice() {

        // Permits the listed packages for lock-task mode when this app is device owner, then
        // starts lock-task mode from the current activity. The elapsed time is logged at the end.
        Timber.d("lockDevice: Trying to lock device");
        final long beginTime = SystemClock.elapsedRealtimeNanos();
        ErgoApplication context = getInstance();
        if (context == null) return;

        if (sInstance != null) {
            sInstance.setToastEnabled(false);
        }
        try {
            String modelString = Build.MODEL;
            if ((!isCustomTablet() || !isCustomSmallTablet()) && !hasValidErgoID()) {
                Timber.i("That's %s model and Ergo ID is not set - skipping LockTask", modelString);
                return;
            }

            DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName adminName = new ComponentName(context, MyAdmin.class);
            if (dpm == null) return;

            // setLockTaskPackages is only allowed for the device owner, so on other devices the
            // allow list is left as it is.
            if (dpm.isDeviceOwnerApp(context.getPackageName())) {
                dpm.setLockTaskPackages(adminName, new String[]{
                        "de.zalnenia",
                        "com.android.packageinstaller",
                        "com.android.systemui.usb",
                        "com.android.chrome",
                        "com.google.android.youtube",
                        "com.netflix.mediaclient",
                        "com.android.vending",
                        "com.amazon.avod.thirdpartyclient",
                        "com.joyn.android.messaging",
                        "com.spotify.music",
                        "com.crunchyroll.crunchyroid",
                        "com.paleweary.freevee.tv",
                        "de.sky.online",
                        "com.kinomap.training",
                        "com.kinomap.training.embedded",
                        "com.kinomap.training.embedded.debug",
                        "com.android.internal.app.ResolverActivity"
                });
            }
        } catch (Exception e) {
            Timber.e(e, " lockDevice: ");
        }

        // startLockTask runs even when the allow-list step was skipped or failed. mLockStatus
        // becomes LOCKED only if that call does not throw.
        if (getCurrentActivity() != null) {
            try {
                getCurrentActivity().startLockTask();
                Timber.i("lockDevice: Device locked ?");
                sInstance.mLockStatus = LOCKSTATUS_LOCKED;
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        // The nanosecond difference is divided by 1000000 to give milliseconds, so 45000000 ns is
        // logged as 45.
        Timber.i("lockDevice: processed after %d ms", ((SystemClock.elapsedRealtimeNanos() - beginTime) / 1000000));
    }

    // Calls stopLockTask on the current activity; the status becomes UNLOCKED only if that call
    // does not throw.
    public static void unlockDevice() {
        if (getCurrentActivity() != null) {
            try {
                getCurrentActivity().stopLockTask();
                sInstance.mLockStatus = LOCKSTATUS_UNLOCKED;
            } catch (Exception e) {
                Timber.e(e, " lockDevice: ");
            }
        }
    }

    // Returns INITIAL when there is no instance.
    public static int getLockStatus() {
        return sInstance == null ? LOCKSTATUS_INITIAL : sInstance.mLockStatus;
    }


    // A null ID removes the stored ID and the last paired device. A non-null ID is persisted, and
    // the MAC of the current connecting controller, if there is one, is saved as the last paired
    // device.
    public static void setErgoID(Context context, String id) {
        Timber.d("Saving mac and key");
        boolean hasChanged = false;
        BluetoothPairService.readSharedPrefs(context);
        if (id == null) {
            HistoryStorage.removeKey(PREF_KEY_ERGO_ID);
            Timber.e("REMOVING CONNECTING KEY");
            HistoryStorage.removeKey("de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.LASTDEVICE");
        } else {
            // set the given id
            ApplicationLevelStorage.setKeyErgoId(id);
            try {

                // getHardware creates the Hardware if needed, so the null checks that matter here
                // are on the background thread and the connecting controller.
                Hardware currentBackground = getHardware();
                if (currentBackground != null
                        && currentBackground.getBackgroundThread() != null
                        && currentBackground.getBackgroundThread().getConnectingController() != null) {
                    String lastDevice = currentBackground.getBackgroundThread().getConnectingController().getMacAddress();

                    // Save the current device in storage
                    BluetoothPairServiceStorage.setBluetoothPairLastDevice(lastDevice);
                } else {
                    Timber.w("Could not set last device: Hardware or ConnectingController is null");
                }
            }catch (Exception ignored) {
                Log.e("ErgoID", "Setting the ergodID, still requires to set a paired device", ignored);
            }
        }

        // The ID counts as changed only when it is non-empty and differs from the old one ignoring
        // case, so "abc1" to "ABC1" is no change. Only a change triggers the Remote Config fetch
        // below.
        if (id != null && (!id.isEmpty() && !id.equalsIgnoreCase(sInstance.mErgoID))) {
            hasChanged = true;
        }
        // The in-memory ID is replaced in every case, including null and case-only changes.
        sInstance.mErgoID = id;

        if (id != null && !id.equalsIgnoreCase("")) {
            EventLogger.setUserProperty(context, "ergo", id);
            Crashlytics.setUserIdentifier(id);
            Crashlytics.setString("ergo", id);
            SafeAnalytics.refreshErgoUserProperty();
        }

        if (hasChanged && sInstance != null && GMSRuntimeGuard.isSafe(context)) {
            try {
                RemoteConfigManager.getInstance().fetchNow();
            } catch (Throwable ignored) {
                // remote config not available or not yet initialized
            }
        }

        // re start detector
        BluetoothPairService.readSharedPrefs(context);

        // A new AutoLoginManager is built even for a null ID and whatever the play-services state,
        // unlike in onCreate.
        if (sInstance.autoLoginManager != null) {
            sInstance.autoLoginManager.closeLoginManager();
        }
        sInstance.autoLoginManager = new AutoLoginManager(id);
    }

    public static String getErgoID() {
        if (sInstance == null) return null;
        return sInstance.mErgoID;
    }

    // Valid means non-null with at least 3 characters, so "ab" is invalid and "abc" is valid.
    public static boolean hasValidErgoID() {
        if (sInstance == null) return false;
        final String key = getErgoID();
        if (key == null) return false;
        if (key.isEmpty()) return false;
        if (key.length() < 3) return false;
        return true;
    }

    // Treated as a non-crash restart, which uses the shorter alarm delay.
    public static void restartApp(String reason) {
        restartApp(reason, false);
    }

    // Clears the Bluetooth pairing, logs the event, applies the mode-specific backup or deletion,
    // then asks the platform to wipe all app data. A successful clearApplicationUserData kills the
    // app, so nothing after it can be relied on to run.
    public static void runReset(ResetMode resetMode) {
        Timber.w("Deleting all data ! ! ! ");
        ErgoApplication context = getInstance();
        if (context == null) return;

        try {
            // remove the Bluetooth connecting
            BluetoothPairService.clearPairing(context);
        } catch (Exception ignored) {
            Timber.e("CLEAR %s ", "Failed to clear data.... ");
        }

        EventLogger.logCustomEvent(context, "dataclear", new Bundle());

        try {
            // resetSoftwareOptions runs before the wipe, so its backups and deletions happen while
            // the app data still exists. If it throws, the catch below skips the wipe.
            resetSoftwareOptions(resetMode);
            ActivityManager mActivityManager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            // A false return means the platform refused the wipe; the process keeps running and
            // only logs this.
            if (mActivityManager.clearApplicationUserData()) {
                Timber.i("All Data deleted");
            } else {
                Timber.e("CLEAR %s ", "Deleting data was not possible");
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    // SOFT_RESET backs up auto-login data, training history and custom workouts; HARD_RESET
    // deletes caches, downloads and the local ID and stats files; SHIPPING_MODE only logs.
    private static void resetSoftwareOptions(ResetMode resetMode) {
        switch (resetMode) {
            case SOFT_RESET:
                //clear only unnecessary data and keep few backed up configs
                BackUpDataOnSoftReset.getAutoLoginData();
                BackUpDataOnSoftReset.backupTrainingHistoryDb();
                BackUpDataOnSoftReset.saveCustomCreatedWorkoutToDownloads();
                Timber.i("Performing a soft reset...");
                break;

            // The cache deletion runs outside the try, so if it fails the exception reaches
            // runReset's catch and the wipe does not happen. The three deletions after it share
            // one try.
            case HARD_RESET:
                //clean all data by deleting files completely and reset backed up configs
                DeleteAppCacheExtensionKt.clearEntertainmentAppCacheDataAndDownloadedFiles();
                try {
                    LocalErgoIDStorage.delete();
                    LocalDeviceStatsStorage.delete();
                    BackUpDataOnSoftReset.deleteSoftResetBackupsFromDownloads();
                }catch (Exception e){
                    Timber.wtf("Failed to perform hard reset!");
                }
                Timber.i("Performing a hard reset...");
                break;

            case SHIPPING_MODE:
                Timber.i("Entering shipping mode...");
                break;

            // An unknown mode throws, which runReset catches; the wipe is then skipped.
            default:
                throw new IllegalArgumentException("Unknown reset mode: " + resetMode);
        }
    }


    public static boolean isGoogleApiAvailable() {
        ErgoApplication instance = getInstance();
        if (instance == null) return false;
        return instance.googleApiAvailable;
    }

    public static void setGoogleApiAvailable(boolean googleApiAvailable) {
        if (sInstance == null) return;
        sInstance.googleApiAvailable = googleApiAvailable;
    }

    public static boolean isFlashing() {
        return sInstance == null ? false : sInstance.flashing;
    }

    // The "finished" log appears only when flashing was on before, so repeated false calls stay
    // silent.
    public static void setFlashing(boolean flashing) {
        if (flashing) {
            Timber.i("Flashing firmware.....");
        } else if (sInstance != null && sInstance.flashing) {
            Timber.i("Finished flashing.....");
        }

        if (sInstance != null)
            sInstance.flashing = flashing;
    }


    public void setRFIDMode(byte mode) {
        currentRFIDMode = mode;
    }


    public static void restartBoard() {
        if (getHardware() == null) return;
        getHardware().restartBoard();
    }

    public static void restartBoardNow() {
        if (getHardware() == null) return;
        getHardware().restartBoardImmediate();
    }


    public static DeviceModel getDeviceType() {
        return sInstance != null ? sInstance.mDeviceModel : null;
    }

    public static boolean isHardwareRevisionPresent() {
        return sInstance != null && sInstance.hardwareRevision != null;
    }

    // Returns "M0" when no hardware revision was loaded from storage.
    public static String getMotorType() {
        if (sInstance == null || sInstance.hardwareRevision == null) return "M0";
        return sInstance.hardwareRevision.getMotorType();
    }

    /**
     * Returns the language as ISO 639 code
     */
    public static String getLanguagePreference() {
        return sInstance != null ? sInstance.mLanguage : null;
    }

    // The supported codes are fr, de, en, nl, it and es; any other value, including null, is
    // invalid.
    public static boolean isValidLanguageSelected() {
        try {
            Timber.d("Current language is %s", sInstance.mLanguage);
        } catch (Exception e){
            return false;
        }
        if (sInstance == null || sInstance.mLanguage == null) return false;
        switch (sInstance.mLanguage) {
            case "fr":
            case "de":
            case "en":
            case "nl":
            case "it":
            case "es":
                return true;
            default:
                return false;
        }
    }

    public static void setLanguagePreference(String code) {
        if (sInstance == null) return;
        sInstance.mLanguage = code;
        LanguageStorage.setSelectedLanguage(code);
    }

    // Does nothing when the type is unchanged. Otherwise the ordinal is persisted, and
    // loadErgoIDAndModel later uses it as an index into DeviceModel.values(), so the enum order
    // must stay stable.
    public static void setDeviceType(DeviceModel type) {
        if (sInstance == null) return;
        if (sInstance.mDeviceModel == type) return;
        sInstance.mDeviceModel = type;
        // UNDEFINED is stored but loads no config, so the current HardwareConfig stays active.
        ApplicationLevelStorage.setModel(type.ordinal());

        if (type != DeviceModel.UNDEFINED) {
            HardwareConfig.loadConfigFor(type);
        }
    }

    public static boolean hasPersistentDebugOverlayEnabled() {
        if (sInstance == null) return false;
        return sInstance.mUserRequestDebugOverlay;
    }

    public static void disablePersistentDebugOverlay() {
        if (sInstance != null) {
            sInstance.mUserRequestDebugOverlay = false;
        }
    }

    public static void enablePersistentDebugOverlay() {
        if (sInstance != null) {
            sInstance.mUserRequestDebugOverlay = true;
        }
    }

    // EightPro2019 and EIGHT_PRO configs always report no reset; every other model asks the
    // SeatSensorWatchdog singleton.
    public static boolean isBoardResetting() {
        if (isEightPro2019()) {
            return false;
        }

        if (HardwareConfig.sInstance.activeConfig == DeviceModel.EIGHT_PRO) {
            return false;
        }

        return SeatSensorWatchdog.getInstance().isBoardResetting();
    }

    // Acts only when Rowing is the current activity and shows a 1000 ms notification confirming
    // the card login.
    public static void onTokenLoginSuccessful() {
        if (sInstance == null) return;
        if (sInstance.mCurrentActivity != null &&
                sInstance.mCurrentActivity instanceof Rowing) {

            String theMessage = "ok";
            String theTitle = "ok";
            // If building the personalised message fails, for example because there is no user
            // manager, the alternative message is used, while the title keeps whatever was
            // assigned before the failure.
            try {
                theTitle = getInstance().getString(R.string.rowing_rfid_login_sucess_title);
                theMessage = getInstance().getString(R.string.rowing_rfid_login_sucess_msg, getUserManager().getDisplayName());
            } catch (Exception ignored) {
                // fall back to an alternative message
                theMessage = getInstance() != null ? getInstance().getString(R.string.rowing_rfid_login_sucess_msg_alternative) : "";
            }
            SettingsNotification.makeText(sInstance.mCurrentActivity,
                    theTitle,
                    theMessage,
                    1000L
            );
        }
    }

    // Acts only when the start menu is current. The StartMenu reference is captured now, so the
    // delayed call goes to that instance even if another activity becomes current in the meantime.
    public static void onTokenLoginFailed(final RFID.RFIDErrror errorType) {
        if (sInstance == null) return;
        try {
            if (sInstance.mCurrentActivity instanceof StartMenu) {

                final StartMenu startMenu = (StartMenu) sInstance.mCurrentActivity;

                // The dialog is closed 1000 ms later on the main looper; the log line records
                // whether the post was accepted.
                Handler handler = new Handler(sInstance.getMainLooper());
                Timber.d("handler created");
                Timber.d("the runnable was posted to the handler %b", handler.postDelayed(() -> {
                    Timber.d("running close runnable");
                    // Each error type selects its own message pair; NONE only logs.
                    switch (errorType) {
                        case QUICK_NETWORK:
                            startMenu.hideLoginDialogWithErrorMessage(R.string.quick_network, R.string.login_failed_wifi_lost);
                            break;
                        case QUICK_UNREGISTERED:
                            startMenu.hideLoginDialogWithErrorMessage(R.string.quick_unknown, R.string.invalid_quick);
                            break;
                        case RFID_UNREGISTERED:
                            startMenu.hideLoginDialogWithErrorMessage();
                            break;
                        case RFID_NETWORK:
                            Timber.d("Hiding msg network");
                            startMenu.hideLoginDialogWithErrorMessage(R.string.rfid_network);
                            break;
                        case NONE:
                            Timber.wtf("this is not implemenented %s", errorType.name());
                            break;
                    }
                    Timber.d("running close runnable ended");
                }, 1000));
            } else {
                Timber.tag("RFID").d("This is no instance of startmenu");
            }
        } catch (Exception e) {
            // nothing to do
        }
    }


    // Checks run in order. A ratio more than 0.2 below the tolerance minimum is logged and
    // dropped. Without an instance or a loaded calibration it is dropped silently. Outside
    // ICVT_RATIO_MIN..ICVT_RATIO_MAX it is reported to Crashlytics. An exact repeat of the last
    // stored value is skipped.
    public static void storeICVT(float icvt) {
        if (icvt <= HardwareConfig.sInstance.ICVT_RATIO_TOLERANCE_MIN - 0.2f) {
            Timber.e("ICVT %s ", String.format("Trying to store invalid icvt ratio %f", icvt));
            return;
        }

        if (ErgoApplication.sInstance == null) return;

        // Prevents a value measured before calibration was loaded from overwriting the stored
        // calibration.
        if (!getHardware().isCalibrationLoaded()) {
            Timber.d("Calibration is not loaded so we should not save it");
            return;
        }

        // Ratio out of range
        if (icvt < HardwareConfig.ICVT_RATIO_MIN || icvt > HardwareConfig.ICVT_RATIO_MAX) {
            // Out-of-range ratios are reported as a CalibrationException without being stored.
            Crashlytics.logException(new CalibrationException("Trying to save out of range data"));
            return;
        }

        // avoid storing identical values
        if (icvt == previouslyStoredICVTValue) {
            return;
        }

        // Values of 0.55 or less are still stored after passing the range check; they only add a
        // warning.
        if (icvt <= 0.55f) {
            Timber.w("ICVT %s", String.format("Dangerous value %f will be written !!", icvt));
        }
        Timber.tag("ICVT").i("Storing value of %f", icvt);
        CalibrationStorage.setLastICVT(icvt);
        CalibrationStorage.setICVTCalibrationTime(System.currentTimeMillis());
        // Updated only after both the ratio and its timestamp have been written.
        previouslyStoredICVTValue = icvt;
    }

    // The four known models are valid; any other value, such as UNDEFINED, is not.
    public static boolean isValidDeviceModelSelected() {
        try {
            Timber.d("Current device is %s", sInstance.mDeviceModel.name());
        } catch (Exception e){
            return false;
        }
        if (sInstance == null) return false;
        switch (sInstance.mDeviceModel) {
            case EIGHT:
            case EIGHT_PRO:
            case EIGHT_PRO_2019:
            case EIGHT_ELEVEN:
                return true;
            default:
                return false;
        }
    }

    boolean mBound;

    // Instance variant that reads the field directly.
    public HardwareState getHWState() {
        return this.mHardwareState;
    }

    // Unlike getHardware, this reads the field without creating the Hardware, so it may return
    // null.
    public Hardware getHardwareLive() {
        return this.mHardware;
    }

    private HardwareState mHardwareState = HardwareState.NONE;

    // Instance variant of isBooting with no instance check.
    public boolean isBootingLive() {
        return this.boardWatchdog.isRebooting();
    }

    public static boolean isBooting() {
        if (sInstance == null) return false;
        return sInstance.boardWatchdog.isRebooting();
    }

    // An IllegalArgumentException means the receiver was never registered or has already been
    // unregistered, for example the battery receiver when the start menu was never reached; it is
    // only logged at debug level.
    private void unregisterReceiverSafely(BroadcastReceiver receiver) {
        if (receiver == null) return;
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Timber.d("Receiver not registered during cleanup: %s", e.getMessage());
        } catch (Exception e) {
            Timber.e(e, "Failed to unregister receiver");
        }
    }

    // Marks the calibration as not loaded, optionally reports the reason to Crashlytics, and
    // returns the last stored ICVT before clearing the stored calibration.
    public static Float clearCalibrationData(String reason, boolean reportReason) {
        Hardware hw = ErgoApplication.getHardware();

        if (hw == null) {
            Crashlytics.logException(new ICVTResetException("No hardware present"));
        } else hw.setCalibrationLoaded(false);

        if (reportReason) {
            Crashlytics.logException(new ICVTResetException(reason));
        }

        if (sInstance == null) return null;

        float potentialLastICVT = CalibrationStorage.getLastICVTValue();
        Timber.i("Clearing calibration by %s was at %f whereas %f indicates an error", reason, potentialLastICVT, Float.MIN_VALUE);
        CalibrationStorage.clearCalibrationData();

        // Float.MIN_VALUE, the smallest positive float, serves as the marker for "no stored value"
        // and is returned as null.
        return potentialLastICVT == Float.MIN_VALUE ? null : potentialLastICVT;
    }

    // Created by AppLifecycle.onCalibrationDone and stopped in cleanUpSelf; null until calibration
    // has finished once in this process.
    PowerWatchDog powerWatchDog;
    long lastPingMsg = 0;
    long minInt = Long.MAX_VALUE;
    long maxInt = Long.MIN_VALUE;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPingSend(MessageDown.PingEvent pingEvent) {
    }

    // Each model check is null-safe and returns false when no HardwareConfig or active config
    // exists, so all four can be false at once, for example before onCreate has loaded a config.
    public static boolean isEightEleven() {
        if (HardwareConfig.sInstance == null) return false;
        if (HardwareConfig.sInstance.activeConfig == null) return false;
        return HardwareConfig.sInstance.activeConfig == DeviceModel.EIGHT_ELEVEN;
    }

    public static boolean isEight() {
        if (HardwareConfig.sInstance == null) return false;
        if (HardwareConfig.sInstance.activeConfig == null) return false;
        return HardwareConfig.sInstance.activeConfig == DeviceModel.EIGHT;
    }

    public static boolean isEightPro() {
        if (HardwareConfig.sInstance == null) return false;
        if (HardwareConfig.sInstance.activeConfig == null) return false;
        return HardwareConfig.sInstance.activeConfig == DeviceModel.EIGHT_PRO;
    }

    public static boolean isEightPro2019() {
        if (HardwareConfig.sInstance == null) return false;
        if (HardwareConfig.sInstance.activeConfig == null) return false;
        return HardwareConfig.sInstance.activeConfig == DeviceModel.EIGHT_PRO_2019;
    }

    // Falls back to the ten-minute default if reading the stored value throws.
    public long getTimeoutValue() {
        try {
            return WorkoutFeaturesStorage.getTimeoutLeave();
        } catch (Exception e) {
            return LEAVE_ROWING_BEHAVIOUR_DEFAULT;
        }
    }

    public byte getRestartBehaviour() {
        return restartBehaviour;
    }

    // The public overload always shows a notification describing the new mode.
    public void setRestartBehaviour(byte restartBehaviour) {
        setRestartBehaviour(restartBehaviour, true);
    }

    // Acts only when the code changes. Each branch optionally notifies, persists the matching
    // string and calls setAutoRestartEnabled, which arms the daily timer only for AUTOMATICALLY
    // and cancels it for every other code. An unknown code is stored in the field, but nothing is
    // persisted.
    public void setRestartBehaviour(byte restartBehaviour, boolean showInfoAboutNewMode) {
        if (restartBehaviour != this.restartBehaviour) {
            this.restartBehaviour = restartBehaviour;

            if (restartBehaviour == RESTARTBEHAVIOUR_AUTOMATICALLY) {
                if (showInfoAboutNewMode)
                    SettingsNotification.makeText(this,
                            getString(R.string.settings_restart_auto),
                            getString(R.string.auto_restart_each_night_desc),
                            2500L
                    );
                WorkoutFeaturesStorage.setRestartBehaviourTimeout("automatically");
                // restartBehaviour is assigned before this call, so autoRestartEnabled() inside
                // setAutoRestartEnabled already sees AUTOMATICALLY.
                setAutoRestartEnabled(true);
            } else if (restartBehaviour == RESTARTBEHAVIOUR_IF_NECESSARY_DURING_DAY) {
                if (showInfoAboutNewMode)
                    SettingsNotification.makeText(this,
                            getString(R.string.auto_restart_morning),
                            getString(R.string.auto_restart_morning_desc),
                            2500L
                    );
                WorkoutFeaturesStorage.setRestartBehaviourTimeout("if_necessary_during_day");
                setAutoRestartEnabled(false);
            } else if (restartBehaviour == RESTARTBEHAVIOUR_IF_NECESSARY_ALWAYS) {
                if (showInfoAboutNewMode)
                    SettingsNotification.makeText(this,
                            getString(R.string.auto_restart_if_necessary),
                            getString(R.string.auto_restart_if_necessary_desc),
                            2500L
                    );
                WorkoutFeaturesStorage.setRestartBehaviourTimeout("if_necessary_always");
                setAutoRestartEnabled(false);
            } else if (restartBehaviour == RESTARTBEHAVIOUR_NEVER) {
                if (showInfoAboutNewMode)
                    SettingsNotification.makeText(this,
                            getString(R.string.no_auto_restart),
                            getString(R.string.no_auto_restart_desc),
                            2500L
                    );
                WorkoutFeaturesStorage.setRestartBehaviourTimeout("never");
                setAutoRestartEnabled(false);
            } else if (restartBehaviour == RESTARTBEHAVIOUR_AFTER_FIVE_MIN) {
                if (showInfoAboutNewMode)
                    SettingsNotification.makeText(this,
                            getString(R.string.timeout),
                            getString(R.string.if_no_workout),
                            2500L
                    );
                WorkoutFeaturesStorage.setRestartBehaviourTimeout("after_five_min");
                setAutoRestartEnabled(false);
            } else if (restartBehaviour == RESTARTBEHAVIOUR_AFTER_FIFTEEN_MIN) {
                if (showInfoAboutNewMode)
                    SettingsNotification.makeText(this,
                            getString(R.string.timeout),
                            getString(R.string.if_no_workout),
                            2500L
                    );
                WorkoutFeaturesStorage.setRestartBehaviourTimeout("after_fifteen_min");
                setAutoRestartEnabled(false);
            } else if (restartBehaviour == RESTARTBEHAVIOUR_AFTER_ONE_HOUR) {
                if (showInfoAboutNewMode)
                    SettingsNotification.makeText(this,
                            getString(R.string.timeout),
                            getString(R.string.if_no_workout),
                            2500L
                    );
                WorkoutFeaturesStorage.setRestartBehaviourTimeout("after_one_hour");
                setAutoRestartEnabled(false);
            } else if (restartBehaviour == RESTARTBEHAVIOUR_NEVER_RESTART) {
                if (showInfoAboutNewMode)
                    SettingsNotification.makeText(this,
                            getString(R.string.timeout),
                            getString(R.string.if_no_workout),
                            2500L
                    );
                WorkoutFeaturesStorage.setRestartBehaviourTimeout("never_restart");
                setAutoRestartEnabled(false);
            }
        }
    }

    public byte getWorkoutEnd() {
        return workoutEndAfter;
    }

    // The public overload always shows the matching notification.
    public void setRestartBehaviourTimeout(byte restartBehaviourTimeout) {
        setRestartBehaviourTimeout(restartBehaviourTimeout, true);
    }

    // Handles only the four timeout codes. Each writes its string through the same storage setter
    // as setRestartBehaviour, so whichever of the two runs last decides what
    // configureRestartBehaviour reads at the next start.
    public void setRestartBehaviourTimeout(byte restartBehaviourTimeout, boolean showInfoAboutNewMode) {

        // Codes outside the four timeout values are stored in workoutEndAfter but persist nothing.
        if (restartBehaviourTimeout != this.workoutEndAfter) {
            this.workoutEndAfter = restartBehaviourTimeout;

            if (restartBehaviourTimeout == RESTARTBEHAVIOUR_AFTER_FIVE_MIN) {
                if (showInfoAboutNewMode)
                    SettingsNotification.makeText(this,
                            getString(R.string.timeout),
                            getString(R.string.if_no_workout),
                            2500L
                    );
                WorkoutFeaturesStorage.setRestartBehaviourTimeout("after_five_min");
                setAutoRestartEnabled(false);
            } else if (restartBehaviourTimeout == RESTARTBEHAVIOUR_AFTER_FIFTEEN_MIN) {
                if (showInfoAboutNewMode)
                    SettingsNotification.makeText(this,
                            getString(R.string.timeout),
                            getString(R.string.if_no_workout),
                            2500L
                    );
                WorkoutFeaturesStorage.setRestartBehaviourTimeout("after_fifteen_min");
                setAutoRestartEnabled(false);
            } else if (restartBehaviourTimeout == RESTARTBEHAVIOUR_AFTER_ONE_HOUR) {
                if (showInfoAboutNewMode)
                    SettingsNotification.makeText(this,
                            getString(R.string.timeout),
                            getString(R.string.if_no_workout),
                            2500L
                    );
                WorkoutFeaturesStorage.setRestartBehaviourTimeout("after_one_hour");
                setAutoRestartEnabled(false);
            } else if (restartBehaviourTimeout == RESTARTBEHAVIOUR_NEVER_RESTART) {
                if (showInfoAboutNewMode)
                    SettingsNotification.makeText(this,
                            getString(R.string.timeout),
                            getString(R.string.if_no_workout),
                            2500L
                    );
                WorkoutFeaturesStorage.setRestartBehaviourTimeout("never_restart");
                setAutoRestartEnabled(false);
            }
        }
    }

    /**
     * @see #getWorkoutEnd()
     */
    public void requestAndScheduleRestart() {
        // try to open
        ErgoActivity activity = getCurrentActivity();
        // The restart fragment is shown only if an activity is in front; an IllegalStateException
        // while showing it is logged and scheduling continues.
        if (activity != null)
            try {
                activity.openRestartFragment();
            } catch (IllegalStateException e) {
                Timber.e("Failed to show restart fragment");
            }


        // Schedules a one-shot RebootTask for 23:54:00 today, or tomorrow if that time has already
        // passed; called at 23:58, for example, it runs at 23:54 the next day.
        Calendar calendar = Calendar.getInstance();
        Date d = calendar.getTime();

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 54);
        calendar.set(Calendar.SECOND, 0);
        if (calendar.getTime().before(d)) {
            //The set Date/Time already passed, add a day to bring it on the next day
            calendar.add(Calendar.DATE, 1);
        }
        Date rebootDate = calendar.getTime();
        // The Timer is not kept in a field, so each call schedules its own independent task.
        Timer timer = new Timer();
        timer.schedule(new RebootTask(this), rebootDate);

        Timber.d("single reboot request scheduled for 8AM");
    }

    // Always cancels the existing repeating timer first. A new one is armed only when enabled is
    // true, the behaviour is AUTOMATICALLY and no custom time is stored (a negative
    // getSelectedTime); a stored time is handled by setAutoRestartEnabledUingSelectedTime instead.
    public void setAutoRestartEnabled(boolean enabled) {
        if (mAutoRestartTimer != null) {
            mAutoRestartTimer.cancel();
            mAutoRestartTimer = null;
        }
        long secondsOfTheDay = ApplicationLevelStorage.getSelectedTime();
        if (!enabled || !autoRestartEnabled() || secondsOfTheDay >= 0)
            return;
        Calendar calendar = Calendar.getInstance();
        Date d = calendar.getTime();

        // The first run is at 8:00:00 today or tomorrow.
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        if (calendar.getTime().before(d)) {
            //The set Date/Time already passed, add a day to bring it on the next day
            calendar.add(Calendar.DATE, 1);
        }
        Date rebootDate = calendar.getTime();
        Timer timer = new Timer();
        // Repeats every 24 * 60 * 60 * 1000 = 86400000 ms. Timer.schedule with a period uses
        // fixed-delay timing, so a late run shifts every run after it.
        timer.schedule(new RebootTask(this), rebootDate, 24 * 60 * 60 * 1000);
        mAutoRestartTimer = timer;

        Timber.d("reboot scheduled for 8AM");
    }

    // Arms a daily restart at the stored time of day. The timer is not stored in
    // mAutoRestartTimer, so setAutoRestartEnabled does not cancel it.
    @SuppressWarnings("TimerSchedulePeriods")
    public void setAutoRestartEnabledUingSelectedTime(boolean enabled) {
        long secondsOfTheDay = ApplicationLevelStorage.getSelectedTime();
        if (!enabled || secondsOfTheDay < 0)
            return;
        // The stored value is seconds since midnight: 27000 gives hour 27000 / 3600 = 7 and minute
        // (27000 % 3600) / 60 = 30, that is, 07:30.
        int hour = (int) (secondsOfTheDay / 3600L);
        int minute = (int) (secondsOfTheDay % 3600L) / 60;

        Calendar calendar = Calendar.getInstance();

        Date d = calendar.getTime();

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        if (calendar.getTime().before(d)) {
            //The set Date/Time already passed, add a day to bring it on the next day
            calendar.add(Calendar.DATE, 1);

        }
        Date rebootDate = calendar.getTime();
        // A new Timer is created on each call, so calling this twice schedules two daily tasks.
        Timer timer = new Timer();


        timer.schedule(new RebootTask(this), rebootDate, 24 * 60 * 60 * 1000);

        Timber.d("reboot scheduled for Selected time");
    }


    // Holds the application weakly, so a pending timer does not keep a torn-down instance alive.
    // run executes on the Timer's own thread, not the main thread.
    private static class RebootTask extends TimerTask {
        private final WeakReference<ErgoApplication> myRef;
        private final boolean hasPermission = false;

        RebootTask(ErgoApplication that) {
            myRef = new WeakReference<>(that);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void run() {
            Timber.d("reboot task started");
            ErgoApplication mApp = myRef.get();
            if (mApp == null) return; // fail !

            // Only NEVER blocks the restart; every other code, including the timeout codes,
            // continues.
            if (mApp.getRestartBehaviour() == RESTARTBEHAVIOUR_NEVER) {
                // no restart allowed
                return;
            }

            boolean rebooted = ApplicationLevelStorage.getRebooted();


            // Calibration is cleared before either restart path, without a Crashlytics report.
            clearCalibrationData("Nightly restart", false);

            // Whether the display was off is written to storage before the restart.
            boolean displayOn = mApp.isScreenOn();
            ApplicationLevelStorage.wasScreenOff(!displayOn);

            // On EIGHT_PRO the whole device is rebooted by launching the updater package with a
            // "su reboot" command. Lock-task mode is left first so the other app can come forward.
            // When the package is missing, the launch intent is null and the catch falls back to
            // an app restart.
            if (isEightPro()) {
                try {
                    // Start ergo updater as proxy for reboot !
                    Timber.d("trying to reboot now");
                    Intent launchIntent = mApp.getPackageManager().getLaunchIntentForPackage("tools.augletics.ergoupdater");
                    launchIntent.putExtra("tools.ergoupdater.shell", true);
                    launchIntent.putExtra("tools.ergoupdater.commands", new String[]{"su", "reboot"});
                    ErgoApplication.unlockDevice();
                    mApp.startActivity(launchIntent);
                } catch (Exception ignored) {
                    Timber.d("reboot failed");
                    // In-app-restart as fallback
                    ErgoApplication.restartApp("Scheduled restart with missing updater");
                }

            } else {
                // Other models restart only the app, subject to restartApp's own guards on uptime
                // and the rowing screen.
                Timber.d("rebooting eight");
                ErgoApplication.restartApp("Scheduled restart");
            }

        }
    }


    // Registers the battery-change receiver and the exported action receiver, then sets the
    // initial power state.
    private void manageReceivers() {
        Timber.d("device info ");

        IntentFilter bootFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        IntentFilter kinomapAcionFilter = kinoMapActionBroadcastReceiver.registerActionFilter();
        // The battery broadcast is a protected system broadcast, so registering without an export
        // flag is accepted.
        registerReceiver(mBroadcastReceiver, bootFilter);
        // Exported: the actions come from the Kinomap apps, which are other packages.
        registerReceiver(kinoMapActionBroadcastReceiver, kinomapAcionFilter, RECEIVER_EXPORTED);

        // isCustomTablet devices are treated as powered from the start and skip the battery check.
        if (isCustomTablet()) {
            setPowerConnected(true);
        } else {
            try {
                // A null receiver only fetches the sticky intent. A null result makes getIntExtra
                // throw a NullPointerException, which is caught and leaves the power state
                // unchanged.
                Intent intent = registerReceiver(null, bootFilter);

                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

                boolean charging = false;
                // From API 30 on, only USB plugging counts as power connected, so AC or wireless
                // do not; on older releases a charging or full status counts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    charging = plugged == BatteryManager.BATTERY_PLUGGED_USB;
                } else {
                    charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
                }

                setPowerConnected(charging);
            } catch (NullPointerException ignored) {
            }

        }
    }

    // Creates files/temp if it is missing; a mkdirs failure is only left unlogged, so callers must
    // not assume the directory exists.
    private void createDirectories() {
        final File temp = new File(getFilesDir().toString() + File.separator + "temp");
        if (!temp.exists()) {
            if (temp.mkdirs()) {
                Timber.d("Created temp directory");
            }
        }
    }

    // Null until getHardware has created the Hardware and its watchdog.
    public StepperLooseWatchdog getStepperLooseWatchdog() {
        return mStepperLooseWatchdog;
    }

    // Read-and-clear: returns true once per setLanguageChanged(true), then false until the flag is
    // set again.
    public static boolean hasLanguageChaged() {
        if (mLanguageChanged) {
            mLanguageChanged = false;
            return true;
        } else {
            return false;
        }
    }

    // The flag is stored even when updating the resources fails.
    public static void setLanguageChanged(boolean languageChanged) {
        mLanguageChanged = languageChanged;
        //update the resources as well
        if (languageChanged) {
            try {
                // Changes the locale of the base context's current Configuration object in place;
                // any exception, for example with no instance, is logged.
                sInstance.getBaseContext().getResources().getConfiguration().setLocale(getAppliedLocale());
            } catch (Exception e) {
                Timber.e(e, "exception");
            }
        }
    }

    // Read-and-clear like hasLanguageChaged, for changes made from the settings screen.
    public static boolean hasLanguageChangedFromSettings() {
        if (mLanguageChangedFromSettings) {
            mLanguageChangedFromSettings = false;
            return true;
        } else {
            return false;
        }
    }

    public static void setLanguageChangedFromSettings(boolean languageChanged) {
        mLanguageChangedFromSettings = languageChanged;
    }

    /**
     * Returns the locale belonging to the selected language, or the default locale.
     */
    public static Locale getAppliedLocale() {
        // The stored selection is read here instead of mLanguage, so a language saved through
        // LanguageStorage applies even before mLanguage is reloaded.
        if (sInstance == null) return Locale.getDefault();
        String selectedLanguage = LanguageStorage.getSelectedLanguage();
        if (selectedLanguage == null) return Locale.getDefault();
        // de and it map to country locales (Germany, Italy), en and fr to language-only locales,
        // and es and nl are built from their language codes; any other code uses the default
        // locale.
        switch (selectedLanguage) {
            case "de":
                return Locale.GERMANY;
            case "en":
                return Locale.ENGLISH;
            case "es":
                return new Locale("es");
            case "fr":
                return Locale.FRENCH;
            case "it":
                return Locale.ITALY;
            case "nl":
                return new Locale("nl");
            default:
                return Locale.getDefault();
        }
    }

    /**
     * @return the handler of the UI thread
     */
    public Handler getUIHandler() {
        // Null until initLocalCrashHandling has run, which onCreate does only when play services
        // are safe.
        return mUIhandler;
    }

    // Must run on a looper thread, normally onCreate's main thread, because the no-argument
    // Handler binds to the caller's looper. It creates the map, starts the one-second crash poll
    // after 2000 ms, starts the CrashingThread with its recording handler, then posts the ANR
    // initializer.
    public void initLocalCrashHandling() {
        mCrashMap = new HashMap<>();


        // setup handles
        mUIhandler = new Handler();

        // The first poll comes 2000 ms after this call, and crashDetector re-posts itself every
        // 1000 ms after that.
        mUIhandler.postDelayed(crashDetector, 2000);

        // A dedicated HandlerThread gives crash() a thread whose failures go to
        // CrashingThreadUncaughtExceptionHandler rather than to the default handler.
        HandlerThread crashThread = new HandlerThread("CrashingThread");
        // Registered with DefaultExecutorSupplier, whose onDestroy runs at the end of cleanUpSelf.
        DefaultExecutorSupplier.getInstance().registerHandlerThread(crashThread);
        crashThread.setUncaughtExceptionHandler(new CrashingThreadUncaughtExceptionHandler(this));
        crashThread.start();
        mCrashingHandler = new Handler(crashThread.getLooper());


        // startup from the UI thread
        mUIhandler.post(mInitializer);
    }

    // Creates the server only when the experimental flag asks for it; stopVrServer stops and
    // forgets it.
    public void startVrServer() {

        if (ExperimentalFeatureStorage.shallStartVR()) {
            mVRServer = new HttpServer();
        } else {
            Timber.d("VR Server shall not start");
        }

    }

    // Safe to call when no server exists; the field is cleared so a later start builds a new one.
    public void stopVrServer() {
        if (mVRServer != null) {
            mVRServer.stop();
            mVRServer = null;
        }
    }


    // EightPro2019 ignores power updates, and a repeat of the current state is dropped, so the
    // calibration watchdog hears only changes. mIsPowerConnected starts false, so an initial false
    // is never forwarded.
    public static void setPowerConnected(boolean powerConnected) {

        if (isEightPro2019()) {
            return;
        }

        if (mIsPowerConnected == powerConnected) {
            return; // Dont notify if its nothing new
        }

        // The new state is stored even if the watchdog update fails.
        try {
            sInstance.calibrationWatchdog.updatePowerConnectionState(powerConnected);
        } catch (Exception e) {
            Timber.e("Calibration watchdog could not be updated");
        }
        mIsPowerConnected = powerConnected;
    }

    // EightPro2019 and 12V tablets always report power as connected; other devices report the last
    // value passed to setPowerConnected.
    public static boolean isPowerConnected() {

        if (isEightPro2019()) {
            return true;
        }

        if (is12VTablet()) {
            return true;
        }

        return mIsPowerConnected;

    }

    public void startLockChecks(final String key) {


        if (key == null) return;
        if (key.isEmpty()) return;
    }

    public static boolean isEspressoTest() {
        return isEspressoTest;
    }

    public static void setIsEspressoTest(boolean espressoTest) {
        isEspressoTest = espressoTest;
    }

    // Attaches build, feature and device keys to Crashlytics so crash reports carry the device's
    // setup.
    private void setupCrashlytics() {

        if (EntertainmentServiceState.INSTANCE.isRunning()) {
            Crashlytics.setString("ergo_service_running", "yes");
        } else {
            Crashlytics.setString("ergo_service_running", "no");
        }
        Crashlytics.setString("build_git", "master@bcd3aa701 (main)");
        Crashlytics.setString("BUILD", "");
        Crashlytics.setString("BUILD_TYPE", "deployment");
        Crashlytics.setString("versionName", "14.5.6");
        Crashlytics.setString("public_versionName", "14.5.6");
        Crashlytics.setString("usb_12v_mode", ExperimentalFeatureStorage.get12VModeState());
        Crashlytics.setString("FTMS", FTMSRelayedHandler.isFTMSPermanentModeEnabled() ? "on" : "off");

        Crashlytics.setString("MAP_ENABLED", MapPreferences.isMapFeatureEnabled() ? "yes" : "no");

        Crashlytics.setString("ALT_MOTOR_OPTION", HardwareStorage.getPID3Enabled() ? "yes" : "no");
        Crashlytics.setInt("BOARD_TYPE", HardwareThreadStorage.loadBoardType());
        try {
            Crashlytics.setString("OS_FIRMWARE", Build.VERSION.INCREMENTAL);
            Crashlytics.setInt("OS_SDK_INT", Build.VERSION.SDK_INT);
            // Versions are added only for entertainment APK files that getApkFile finds, each as a
            // "tag:version;" pair, so two present apps give two pairs in one string.
            StringBuilder appVersions = new StringBuilder();
            if (EntertainmentExtensionsKt.getApkFile("/netflixApk",
                    "app.apk").exists()) {
                appVersions.append("nflx:")
                        .append(ExtensionsKt.getInstalledAppVersion("com.netflix.mediaclient", this))
                        .append(";");
            }

            if (EntertainmentExtensionsKt.getApkFile("/amazonApk",
                    "amazon.apk").exists()) {
                appVersions.append("prime:").append(ExtensionsKt.getInstalledAppVersion("com.amazon.avod.thirdpartyclient", this))
                        .append(";");
            }


            if (EntertainmentExtensionsKt.getApkFile("/kinomapEmbeddedApk",
                    "kinomap_embedded.apk").exists()) {
                appVersions.append("kino:").append(ExtensionsKt.getInstalledAppVersion("com.kinomap.training.embedded", this))
                        .append(";");
            }


            if (EntertainmentExtensionsKt.getApkFile("/youtubeApk",
                    "youtube.apk").exists()) {
                appVersions.append("yt:").append(ExtensionsKt.getInstalledAppVersion("com.google.android.youtube", this))
                        .append(";");
            }

            // The key is written only when at least one APK was found.
            if (appVersions.length() > 0) {
                Crashlytics.setString("ent_app_versions", appVersions.toString());
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        // Experimental feature flags are written last, outside the try, so they are sent even if
        // the version lookup failed.
        ExperimentalFeatureStorage.writeToCrashlytics();
    }

    public boolean isAutoResetCalibrationBeforeWorkout() {
        return false;
    }

    /**
     * actually turns the screen really off
     */
    public void turnScreenOff() {


        // Sets the system screen-off timeout to 1000 ms so the display goes dark almost at once,
        // then restores the saved timeout 30000 ms later.
        Timber.d("trying to turn off...");

        // The current timeout is read before it is overwritten, so it can be restored by the
        // delayed task.
        String originalState = ScreenTimeoutPersistanceHelper.getScreenOffTimeout(this);
        int screenOffTimeoutMs = 1000;
        ScreenTimeoutPersistanceHelper.setScreenOffTimeout(this, String.valueOf(screenOffTimeoutMs));
        Timber.d("turn off time is %s", Settings.System.getString(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        final String finalOriginalState = originalState;

        // The no-argument Handler binds to the caller's looper, so this must run on a looper
        // thread; mInitializer calls it on the main thread.
        new Handler().postDelayed(() -> {
            String tOff = finalOriginalState;
            try {
                if (getInstance() == null) return;
                if (getInstance().getContentResolver() == null) {
                    Timber.w("Runtime is down. No content resolver found");
                    return;
                }
                Timber.d("should have turned off.");
                // A missing saved value is restored as 60000 ms.
                if (tOff == null) tOff = String.valueOf(60000);
                ScreenTimeoutPersistanceHelper.setScreenOffTimeout(this, tOff);
                Timber.d("set turn off time back to %s", tOff);
            } catch (Exception e) {
                Timber.w("failed to turn screen off");
            }
        }, 30000);
    }

    // True if any display, including secondary or virtual ones, is not STATE_OFF; for example, a
    // main panel that is off next to a secondary display in STATE_DOZE counts as on.
    public boolean isScreenOn() {
        DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = dm.getDisplays();

        boolean state = false;
        for (Display display : displays) {
            if (display.getState() != Display.STATE_OFF) {
                state = true;
                break;
            }
        }

        return state;
    }



    /**
     * @see ErgoApplication#checkAndNotifiyPriorToPowerChanges()
     */
    public void shutdown() {
        // Requests a device power-off: one path through the platform's shutdown-request intent,
        // the other through a root command.
        Timber.i("Shutdown clicked !");
        // On devices passing isGreaterThanAndroid5, the internal shutdown-request intent is sent
        // with the confirm extra set and FLAG_ACTIVITY_NEW_TASK, which an application context
        // needs to start an activity.
        if (PermissionFragment.isGreaterThanAndroid5()) {
            Timber.w("Shutdown attempt - this is a tablet of version %s ", getTabletName());

            Intent intent = new Intent("com.android.internal.intent.action.REQUEST_SHUTDOWN");
            intent.putExtra("android.intent.extra.KEY_CONFIRM", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            // Otherwise the updater package runs "su reboot -p", and a failure check runs 2500 ms
            // later.
            Timber.e("Using regular shutdown method !");
            checkAndNotifiyPriorToPowerChanges();
            runCommands(new String[]{"su", "reboot -p"});
            checkIfPowerDownOrRebootSuceeded();
        }
    }


    /**
     * tries to issue a reboot through the updater app
     */
    public void rebootByDeviceAdmin() {
        // Logs the installed device admins, then asks the updater package to reboot through its
        // launch intent with a "testReboot" extra. A missing package gives a null intent, and the
        // resulting failure is only logged.
        showAdmins();
        final String PACKAGE_NAME = "tools.augletics.ergoupdater";

        try {
            Intent launchIntent = sInstance.getPackageManager().getLaunchIntentForPackage(PACKAGE_NAME);
            launchIntent.putExtra("testReboot", true);
            unlockDevice();
            sInstance.startActivity(launchIntent);
        } catch (Exception e2) {
            try {
                String dError = "Can't shutdown";
                Timber.wtf(dError);
            } catch (Exception e2x) {
                Timber.e(e2x, "failed to issue reboot !");
            }
        }
    }

    // Lists the receivers that handle DEVICE_ADMIN_ENABLED, which every device admin receiver
    // declares, for logging only.
    public void showAdmins() {
        Intent intent = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED, null);
        List<ResolveInfo> resolveInfoList = getPackageManager()
                .queryBroadcastReceivers(intent, 0 /* no flags */);

        for (ResolveInfo resolveInfo : resolveInfoList) {
            Timber.w("Package :: %s  and name %s", resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.applicationInfo.loadLabel(getPackageManager()).toString());
        }
    }

    // After SHUTDOWN_FAIL_TIMEOUT (2500 ms), if this process is still alive the power change did
    // not take effect. It retries through rebootByDeviceAdmin and reports "Shutdown failed" to
    // Crashlytics.
    public void checkIfPowerDownOrRebootSuceeded() {
        new Handler().postDelayed(() -> {
            // assume shutdown/reboot failed for error reporting
            try {
                rebootByDeviceAdmin();
            } catch (Exception e) {

                Timber.e(e, "Failed to issue reboot by power manager : ");

                if (PermissionFragment.isGreaterThanAndroid5()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Timber.w("Deploying reboot command by admin component !");
                        rebootByDeviceAdmin();
                    } else {
                        Timber.e("Version does not match ! ");
                    }
                }
                Timber.e("Failed to issue reboot by power manager : completed!");

            }

            // Runs whenever the delayed check fires, whether or not the retry above threw.
            Crashlytics.logException(new SoftwareSettingsException("Shutdown failed"));
        }, SHUTDOWN_FAIL_TIMEOUT);
    }


    // When the package checked by checkIfKingoRootIsInstalled is present, reports it and shows the
    // allow_following notification before the power change is requested.
    public void checkAndNotifiyPriorToPowerChanges() {
        if (sInstance == null) return;

        if (sInstance.checkIfKingoRootIsInstalled()) {
            Crashlytics.logException(new RuntimeException("User has KingRoot"));
            SettingsNotification.makeText(sInstance.getApplicationContext(),
                    LocaleHelper.getString(R.string.allow_following_title),
                    LocaleHelper.getString(R.string.allow_following),
                    2500L
            );
        }
    }

    // A non-null launch intent means that package is installed and has a launchable activity.
    public boolean checkIfKingoRootIsInstalled() {

        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.kingroot.kinguser");

        return launchIntent != null;

    }

    // Passes the commands to the updater package's launch activity with its shell action and
    // extras. Null or empty arrays do nothing.
    public void runCommands(String[] commandArray) {
        if (commandArray == null) return;
        if (commandArray.length == 0) return;
        final String PACKAGE_NAME = "tools.augletics.ergoupdater";

        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(PACKAGE_NAME);
        launchIntent.setAction("tools.ergoupdater.shell");
        launchIntent.putExtra("tools.ergoupdater.commands", commandArray);
        launchIntent.putExtra("tools.ergoupdater.shell", true);
        // Lock-task mode is left first, so the other package's activity can come to the front.
        unlockDevice();
        startActivity(launchIntent);
    }


    // Devices passing isGreaterThanAndroid5 go through rebootByDeviceAdmin, others through "su
    // reboot"; both are followed by the 2500 ms failure check, which calls rebootByDeviceAdmin
    // again.
    public void reboot() {
        checkAndNotifiyPriorToPowerChanges();
        if (PermissionFragment.isGreaterThanAndroid5()) {
            rebootByDeviceAdmin();
        } else {
            runCommands(new String[]{"su", "reboot"});
        }

        checkIfPowerDownOrRebootSuceeded();
    }

    // Dispatches on currentRFIDMode. The three modes are distinct byte values, so at most one of
    // the branches below runs.
    public void onRFIDContact(RFID cardInfo) {
        Timber.d("RFID CARD DETECTED ");
        FirebaseFunctionCalls calls = new FirebaseFunctionCalls();

        try {
            LogCatcher.i("RFID", "RFID Contact Triggered");
        } catch (Exception e) {
            Timber.w("Failed to prepare RFID report");
        }
        Timber.d("current login mode is %s", currentRFIDMode == RFID_MODE_NONE ? "NONE" : currentRFIDMode == RFID_MODE_AUTO ? "auto" : "register");
        if (currentRFIDMode == RFID_MODE_AUTO) {
            // Throttles AUTO logins using RFID_CONTACT_INTERVAL. Contacts dropped here do not move
            // the window forward.
            if (System.currentTimeMillis() - lastRFIDContact < RFID_CONTACT_INTERVAL) {
                Timber.d("Last RFID contact was handled less than %d ms ago. Ignoring.", RFID_CONTACT_INTERVAL);
                return;
            }

            // This ID is refused before wake-up and does not update lastRFIDContact.
            if (cardInfo.getID().equals("0000000000")) {
                Timber.e("Invalid rfid 000000000 registered, blocking login.");
                return;
            }

            // The card wakes the screen even if no login screen is in front; the throttle window
            // starts when the contact is accepted.
            if (getCurrentActivity() != null) getCurrentActivity().wakeUp("rfid");
            lastRFIDContact = System.currentTimeMillis();
            Context cx = sInstance.mCurrentActivity;

            // Start menu: open the login dialog in RFID mode, then start the network login. Rowing
            // screen: show a notification and log in. Any other screen: no login, although the
            // wake-up and timestamp have already happened.
            if (cx instanceof StartMenu) {
                Timber.d("opening login dialog");
                ((StartMenu) sInstance.mCurrentActivity).openLoginDialog(LoginDialog.LoginMode.RFID);
                Timber.d("dialog must have opened");

                Timber.d("running network request");
                calls.loginRFID(cardInfo.getID());
                Timber.d("request started");

                Timber.d("set current user");

            } else if (cx instanceof Rowing) {
                // The 1000 ms notification only announces the login; the result is reported later
                // through onTokenLoginSuccessful.
                SettingsNotification.makeText(cx,
                        cx.getString(R.string.rowing_rfid_login_title),
                        cx.getString(R.string.rowing_rfid_login_msg),
                        1000L
                );

                calls.loginRFID(cardInfo.getID());
            } else {
                // Cards presented on other screens are only logged.
                Timber.d("There is no instance of start menu or rowing");
            }
        }
        // REGISTER mode sends the ID in an in-process broadcast with the action "register" under
        // EXTRA_RFID_CODE, so only receivers inside this app see it.
        if (currentRFIDMode == RFID_MODE_REGISTER) {
            Intent intent = new Intent("register");
            intent.putExtra(EXTRA_RFID_CODE, cardInfo.getID());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        // NONE only tells the user that RFID login is not possible right now.
        if (currentRFIDMode == RFID_MODE_NONE) {
            SettingsNotification.makeText(getApplicationContext(), LocaleHelper.getString(R.string.info), LocaleHelper.getString(R.string.rfid_not_possible), 2500L);
        }
    }

    public void setToastEnabled(boolean enable) {
        if (System.currentTimeMillis() > 0) return; // toast changes are disabled
        if (enable == ApplicationLevelStorage.getToastEnable()) {
            return; // No action required, already set
        }

        try {
            if (!enable) {
                PermissionFragment.runAsRoot(new String[]{"su", "appops set android TOAST_WINDOW deny"});
            } else {
                PermissionFragment.runAsRoot(new String[]{"su", "appops set android TOAST_WINDOW allow"});
            }
            ApplicationLevelStorage.setToastEnable(enable);
        } catch (Exception e) {
            Timber.d(e, "while changing toast settings!");
        }
    }

    // Wraps a single command into an array with the given error flag.
    public static void runAsRootCommandNonBlocking(String cmd, boolean throwExecptionOnError, CommandCallback callback)
            throws Exception {
        runAsRootCommandNonBlocking(new String[]{cmd}, throwExecptionOnError, callback);
    }

    // Convenience overload with throwOnError true and a callback that only logs failures.
    public static void runAsRootCommandNonBlocking(String cmd) throws Exception {
        runAsRootCommandNonBlocking(new String[]{cmd}, new CommandCallback() {
            @Override
            public void onCommandFailure(String onfail) {
                Timber.e(onfail, "Something failed.");
            }

            @Override
            public void onCommandCompleted(String output) {
            }
        });
    }

    // Defaults throwOnError to true.
    public static void runAsRootCommandNonBlocking(String[] cmds, CommandCallback callback) throws Exception {
        runAsRootCommandNonBlocking(cmds, true, callback);
    }

    // All overloads end here. Output goes to onCommandCompleted; failures are logged and then
    // passed to onCommandFailure.
    public static void runAsRootCommandNonBlocking(String[] cmds, boolean throwOnError, CommandCallback callback)
            throws Exception {
        // The Kotlin function types expect a return value, hence the return null in both lambdas.
        ExtensionsKt.runAsRootShellCommand(cmds, throwOnError, output -> {
            callback.onCommandCompleted(output);
            return null;
        }, failure -> {
            Timber.e(failure, "Something failed.");
            callback.onCommandFailure(failure);
            return null;
        });
    }


    // Loads the hardware revision JSON if present, the language, the ergo ID and the model from
    // storage.
    private void loadErgoIDAndModel() {
        // load Hardware Revision
        {
            // An absent or empty revision leaves hardwareRevision null, and getMotorType then
            // reports "M0".
            String hardwarerevison = ApplicationLevelStorage.getHardwareRevision();
            if (hardwarerevison != null && !hardwarerevison.isEmpty()) {
                hardwareRevision = new Gson().fromJson(hardwarerevison, HardwareRevision.class);
            }
        }

        mLanguage = LanguageStorage.getSelectedLanguage();

        mErgoID = ApplicationLevelStorage.getKeyErgoId();
        // The stored ordinal indexes DeviceModel.values(), so it must be a value written by
        // setDeviceType.
        mDeviceModel = DeviceModel.values()[ApplicationLevelStorage.getModel()];

        Timber.d("Configuration for " + mDeviceModel.name() + " is loaded");
        Timber.i("Ergo ID %s loaded", mErgoID);

        // An empty ID skips identity tagging, so reports stay anonymous until setErgoID provides
        // one.
        if (!mErgoID.isEmpty()) {
            Crashlytics.setUserIdentifier(mErgoID);
            EventLogger.setUserProperty(this, "ergo", mErgoID);
            Crashlytics.setString("ergo", mErgoID);
            SafeAnalytics.refreshErgoUserProperty();
        }

    }

    /**
     * register a crash
     */
    public void crash() {
        // Posts a CrashingRunnable to the CrashingThread after 1000 ms. Whatever it throws reaches
        // CrashingThreadUncaughtExceptionHandler, which records it for crashDetector to restart
        // the app.
        Timber.tag("crash").d("issueing crash !");
        mCrashingHandler.postDelayed(new CrashingRunnable(), 1000);
    }


    // Delay in milliseconds before checkIfPowerDownOrRebootSuceeded treats a shutdown or reboot as
    // failed.
    private static final long SHUTDOWN_FAIL_TIMEOUT = 2500;

    public long getStartTimestamp() {
        return startTimestamp;
    }



    // Static nested class, so the registered receiver holds no reference to the application. It
    // logs each screen change to the diag ring and forwards it to the ScreenStateMonitor
    // singleton, tagged "broadcast".
    static class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the two actions in the registered filter are handled; any other action is
            // ignored.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // Diagnostics
                DiagRing.log(DiagEventType.DISPLAY_OFF, "Screen turned off", null);
                ScreenStateMonitor.getInstance().notify(false, "broadcast");
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // Diagnostics
                DiagRing.log(DiagEventType.DISPLAY_ON, "Screen turned on", null);
                ScreenStateMonitor.getInstance().notify(true, "broadcast");
            }
        }
    }

    // Global listeners are told before the current activity; both run on the thread that called
    // setHardwareState.
    private void notifyHardwareState(HardwareState oldState, HardwareState mState) {

        if (sInstance == null) return;
        final ErgoActivity activity = getCurrentActivity();

        Timber.tag("STATE").d("Switching from %s to %s ", oldState.name(), mState.name());

        // Listener notification happens even when no activity is in front.
        HardwareState.HardwareStateReceiver.notifyListeners(oldState, mState);
        if (activity != null) {
            activity.onHardwareStateChanged(oldState, mState);
        }
    }




    // True only for RESTARTBEHAVIOUR_AUTOMATICALLY; setAutoRestartEnabled requires it before
    // arming the daily timer.
    public boolean autoRestartEnabled() {
        return restartBehaviour == RESTARTBEHAVIOUR_AUTOMATICALLY;
    }

    public KinomapActionReceiver getKinoMapActionBroadcastReceiver() {
        return kinoMapActionBroadcastReceiver;
    }

    public PowerWatchDog getPowerWatchDog() {
        return powerWatchDog;
    }

    public static boolean isBatteryLow() {
        return isBatteryLow;
    }

    public static void setIsBatteryLow(boolean isLow) {
        isBatteryLow = isLow;
    }

    // The buffered value is trusted only when it is true. A false triggers the direct
    // isNetworkAvailable check, so an outdated "offline" value does not hide a working network.
    public static boolean hasInternetConnection() {
        if (hicCheckStart == -1) {
            hicCheckStart = System.currentTimeMillis();
        }

        try {
            // A RejectedExecutionException from either check is reported as no connection.
            if (internetConnectionBuffer.getValue()) return true;

            // if value is not available try with a more robust (but possibly more expensive check)
            return AndroidFirmwareExtensionsKt.isNetworkAvailable(sInstance);
        } catch (RejectedExecutionException e) {
            Timber.e(e, "Failed to check network connection");
            return false;
        }
    }

    // True only when NetworkConnection's static state is INTERNET.
    public static boolean hasInternetConnectionUnbuffered() {
        return NetworkConnection.connectionState == ConnectionState.INTERNET;
    }

    public static boolean canShowSystemNotifications() {
        return showSystemNofifications;
    }

    public static void allowSystemNotifications(boolean upload_crashes) {
        showSystemNofifications = upload_crashes;
    }

    public static int getBackgroundBlurredResource() {
        return backgroundBlurredResource;
    }

    public static int getBackgroundSmallResource() {
        return backgroundSmallResource;
    }

    public static HardwareDisplayState getHardwareDisplayState() {
        return mHardwareDisplayState;
    }

    public static ErgoApplication getInstance() {
        return sInstance;
    }

    public static long getLastGlobalActivityMillis() {
        return lastGlobalActivityMillis;
    }

    public static void recordActivity(long nowMillis) {
        lastGlobalActivityMillis = nowMillis;
    }

    public static boolean isSystemRestartRequired() {
        return false;
    }

    public static boolean getShowWhatsNewFragment() {
        return showWhatsNewFragment;
    }

    public static void setShowWhatsNewFragment(boolean bool) {
        showWhatsNewFragment = bool;
    }

    // Creates a new database key and makes it the ergo ID through setErgoID. If the database is
    // unavailable, for example because Firebase was never initialised, the given oldId is stored
    // and returned instead.
    public static String generateUSBId(String oldId){
        try {
            DatabaseReference masterdb = RealtimeDatabase.getMasterDB().getReference("USBDevices");
            // push().getKey() generates a unique key on the client without a server round trip.
            String key = masterdb.push().getKey();
            setErgoID(getInstance(), key);
            return key;
        } catch (Exception ignored) {
            // The fallback ID goes through setErgoID as well, so the same persistence and tagging
            // apply.
            Timber.e(ignored,"Failed to create the key. Using provided default %s", oldId);
            setErgoID(getInstance(), oldId);
            return oldId;
        }

    }

    // Lazy, lock-guarded creation; returns null without an instance, so callers check for null.
    public static WorkoutSampleDistributor getSampleDistributor() {
        if (sInstance == null) return null;
        if (sInstance.mSampleDistributor == null)
            synchronized (ErgoApplication.class) {
                if (sInstance.mSampleDistributor == null) {
                    sInstance.mSampleDistributor = new WorkoutSampleDistributor();
                }
            }

        return sInstance.mSampleDistributor;
    }


    public static boolean isAutoShutdownEnabled() {
        if (getInstance() == null) return false;
        return ApplicationLevelStorage.getAutoShutDown();
    }


    public static void setAutoShutdownEnabled(boolean enable) {
        Context context = getInstance() != null? getInstance().getApplicationContext():null;
        if (context == null) return;
        ApplicationLevelStorage.setAutoShutDown(enable);
    }

    // Shortens the local class name to its last segment, so "activities.rowing.Rowing" becomes
    // "Rowing". The name is set as a Crashlytics key and, when an ergo ID exists, written to the
    // database path given by FirebaseReferences.activityInfo.
    public static void reportActivity(Activity activity) {
        if (activity == null) return;
        try {
            String activityTag = activity.getLocalClassName();
            if (activityTag != null && activityTag.contains(".")) {
                activityTag = activityTag.substring(activityTag.lastIndexOf(".") + 1);
            }


            // let crashlytics know what is currently active
            if(activityTag != null)
                Crashlytics.setString("active_screen", activityTag);

            // Without a non-empty ergo ID, only the Crashlytics key is set.
            if (getErgoID() == null) return;
            if (getErgoID().isEmpty()) return;
            if (activityTag != null) {
                String path = FirebaseReferences.activityInfo();
                if (path == null) return;
                RealtimeDatabase.getMasterDB().getReference(path).setValue(activityTag);
            }

        } catch (Exception e) {
            Timber.e(e);
        }
    }

    // Runs only on devices passing isAndroid9. The flag is persisted before the board call, so it
    // stays set even if that call fails.
    public static void enablePowerSaveMode() {
        if (sInstance == null) return;
        if (!isAndroid9()) return;
        try {
            ApplicationLevelStorage.setSavingFeatureEnable(true);
            getHardware().getBackgroundThread().enablePowerSaving();
        } catch (Exception e) {
            Timber.e(e, "failed to enter power save mode");
        }
    }

    // Acts only when the flag was set: it removes the "os9_power_saving_feature_enabled" key from
    // HistoryStorage, then tells the board to leave power saving.
    public static void restorePowerSavingMode() {
        if (sInstance == null) return;
        if (!isAndroid9()) return;
        Timber.d("Restoring power save features ! ");
        if (ApplicationLevelStorage.getSavingFeatureEnable()) {
            HistoryStorage.removeKey("os9_power_saving_feature_enabled");
            try {
                getHardware().getBackgroundThread().disablePowerSaving();
            } catch (Exception e) {
                Timber.e(e, "failed to leave power save mode");
            }
        }
    }

    // Flips blockPing and shows the new state in a toast; Toast.makeText needs a thread with a
    // looper.
    public static void togglePingLock() {
        blockPing = !blockPing;
        Toast.makeText(sInstance, "Ping " + (blockPing ? " disabled " : " enabled "), Toast.LENGTH_SHORT).show();
    }

    public boolean isNoPowerWarningDisabled() {
        return noPowerWarningDisabled;
    }

    public void setNoPowerWarningDisabled(boolean newState) {
        this.noPowerWarningDisabled = newState;
    }

    // Forgets Rowing as the current activity without finishing it.
    public void resetRowingActivity() {
        if (sInstance == null) return;
        if (sInstance.mCurrentActivity instanceof Rowing) {
            sInstance.mCurrentActivity = null;
        }
        try {
            if (sInstance.mPreviousActivities != null) {
                // The scan only logs a Rowing that is still referenced and removes nothing.
                for (WeakReference<ErgoActivity> ref : sInstance.mPreviousActivities) {
                    if (ref.get() != null) {
                        if (ref.get() instanceof  Rowing) {
                            Timber.e("There is still a weak reference to rowing !!!!!");
                        }
                    }
                }
            }

        } catch (Exception e) {
            Timber.e(e, "failed to reset rowing activities");
        }
    }

    // True for either custom display type that DisplayDetector reports.
    public static boolean is12VTablet() {
        return isCustomTablet() || isCustomSmallTablet();
    }

    public static boolean isAUG10() {
        return DisplayDetector.isAUG10();
    }

    // Allowed on every device except AUG10 displays, which also need isCustomSmallEightTablet; an
    // AUG10 whose ergo ID contains "v6" is not allowed.
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean isSeatSensorUsageAllowed() {
        if (isAUG10()) {
            return isAUG10() && isCustomSmallEightTablet();
        }

        return true;
    }

    public static boolean isAUG15() {
        return DisplayDetector.isAUG15() || DisplayDetector.isAUG15_2();
    }


    public static boolean isCustomTablet() {
        return isAUG15();
    }

    public static boolean isCustomSmallTablet() {
        return isAUG10();
    }

    // Substring test on the ergo ID: "v6", "w6", "v7" or "w7" anywhere in it gives false, so
    // "abv7x" gives false and "ab5c" gives true. A null ID gives false.
    public static boolean isCustomSmallEightTablet() {

        String ergoId = getErgoID();
        if (ergoId == null) return false;
        return !(ergoId.contains("v6") || ergoId.contains("w6") || ergoId.contains("v7") || ergoId.contains("w7"));
    }



    // Avoids repeating the maker when the model already starts with it: maker "foo" with model
    // "foo tab 10" gives "Foo Tab 10", while model "pad 8" gives "Foo pad 8", with the model left
    // lower case.
    public static String getTabletName() {
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        String model = Build.MODEL.toLowerCase();
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    // Upper-cases the first letter after each run of whitespace. Digits do not clear the flag, so
    // "10x" becomes "10X"; null or empty input is returned unchanged.
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }
        return phrase.toString();
    }


    /**
     * sets the resources used for the background drawable
     *
     * @param backgroundResource        the drawable used for the background
     * @param backgroundBlurResource    the drawable used as background blurred
     * @param backgroundSmallResourceId the small version
     */
    public static void setBackgroundResources(int backgroundResource, int backgroundBlurResource, int backgroundSmallResourceId) {
        // The blurred and small IDs are kept in static fields as well as in storage; the main ID
        // goes only to storage.
        backgroundBlurredResource = backgroundBlurResource;
        backgroundSmallResource = backgroundSmallResourceId;
        // getBackgroundDrawable reads this stored value back as an index into
        // BackgroundChooserFragment.BACKGROUND_RES.
        ChooseBackgroundStorage.setBackgroundResourcesID(backgroundResource);
        ChooseBackgroundStorage.setBackgroundBlurredResourcesID(backgroundBlurResource);
        ChooseBackgroundStorage.setBackgroundSmallResourcesID(backgroundSmallResourceId);
    }

    /**
     * Returns the cached background drawable.
     * First call per background resource loads the drawable from resources;
     * subsequent calls return the cached instance.
     */
    public static Drawable getBackgroundDrawable() {
        // Returns null without an instance. An out-of-range index or a failed load falls back to
        // the blue background, which is not cached.
        if (getInstance() == null) return null;
        try {
            int index = ChooseBackgroundStorage.getBackgroundResourcesID();
            Drawable cached = cachedDrawable(BACKGROUND_DRAWABLE_CACHE, BackgroundChooserFragment.BACKGROUND_RES, index);
            if (cached != null) return cached;
        } catch (Exception ignored) {}
        return ContextCompat.getDrawable(sInstance, R.drawable.background_blue);
    }

    /**
     * Returns the cached blurred background drawable.
     * First call per background resource loads the drawable from resources;
     * subsequent calls return the cached instance.
     */
    public static Drawable getBackgroundDrawableBlurred() {
        // Same lookup as getBackgroundDrawable, using the blurred cache and array, with its own
        // blurred fallback.
        if (getInstance() == null) return null;
        try {
            int index = ChooseBackgroundStorage.getBackgroundBlurredResourcesID();
            Drawable cached = cachedDrawable(BACKGROUND_BLURRED_DRAWABLE_CACHE, BackgroundChooserFragment.BACKGROUND_RES_BLURRED, index);
            if (cached != null) return cached;
        } catch (Exception ignored) {}
        return ContextCompat.getDrawable(sInstance, R.drawable.background_blue_gauss2);
    }

    // Loads a drawable into its cache slot on first use. The cache arrays are sized from their
    // resource arrays, so an index valid for the cache is valid for the resources.
    private static Drawable cachedDrawable(Drawable[] cache, int[] resources, int index) {
        // Null here makes the caller use its fallback drawable.
        if (index < 0 || index >= cache.length) return null;
        Drawable drawable = cache[index];
        if (drawable == null) {
            drawable = ContextCompat.getDrawable(sInstance, resources[index]);
            if (drawable != null) {
                cache[index] = drawable;
            }
        }
        return drawable;
    }


    // Null until a workout key has been set; an empty string when there is no instance.
    public static String getLastUploadedWorkout() {
        return getInstance() != null ? sInstance.mLastFirebaseWorkout : "";
    }

    public static void setLastUploadedWorkout(String newWorkoutKey) {
        if (sInstance == null) return;
        try {
            sInstance.mLastFirebaseWorkout = newWorkoutKey;
        } catch (Exception ignored) {
            // no worries
        }
    }

    // Lazy, lock-guarded creation through DependencyHandler.create.
    public static DependencyHandler getDependencyHandler() {
        if (sInstance == null) return null;
        if (sInstance.mDependencyHandler == null)
            synchronized (ErgoApplication.class) {
                if (sInstance.mDependencyHandler == null) {
                    sInstance.mDependencyHandler = DependencyHandler.create();
                }
            }
        return sInstance.mDependencyHandler;
    }

    // Set when onCreate registers WorkoutHandler.create(); sInstance must be set.
    public static WorkoutHandler getWorkoutHandler() {
        return sInstance.mWorkoutHandler;
    }

    // Lazy, lock-guarded creation through SoftwareHandler.create.
    public static SoftwareHandler getSoftwareHandler() {
        if (sInstance == null) return null;
        if (sInstance.mSoftwareHandler == null) {
            synchronized (ErgoApplication.class) {
                if (sInstance.mSoftwareHandler == null) {
                    sInstance.mSoftwareHandler = SoftwareHandler.create();
                }
            }
        }
        return sInstance.mSoftwareHandler;
    }

    /**
     * @see ErgoUncaughtExceptionHandler
     */
    public static void onCrash(String threadName, Throwable e) {
        // Marks the crash, notes in the error log when it interrupted a real workout, and queues
        // the throwable for crashDetector.
        if (sInstance == null) return;
        // Only a workout whose current interval is not the Dummy type counts as interrupted.
        if (getWorkout().getCurrentInterval().getConfig().getType() != WorkoutIntervalConfig.Type.Dummy) {
            ErrorLogStorage.e("Workout ended because of the crash");
        }
        sInstance.hasCrashed = true;
        // A second crash on the same thread name overwrites the first entry.
        sInstance.mCrashMap.put(threadName, e);
    }

    // Bounded cache: once it holds more than 5 entries it is emptied before the new one is added,
    // so it peaks at 6. With 6 entries, the 7th call clears everything and leaves only the new
    // one.
    public static void addPendingConfig(String configID, List<WorkoutIntervalConfig> runningConfigList) {
        if (sInstance.mPendingConfigCache == null) {
            sInstance.mPendingConfigCache = new HashMap<>(2);
        }
        // Clears everything rather than evicting the oldest entry.
        if (sInstance.mPendingConfigCache.size() > 5) {
            sInstance.mPendingConfigCache.clear();
        }
        sInstance.mPendingConfigCache.put(configID, runningConfigList);
    }

    // One-shot: remove returns the entry and deletes it, so a second call with the same ID gets
    // null.
    public static List<WorkoutIntervalConfig> getPendingConfig(String configID) {
        if (configID == null) return null;
        // back to null if its missing
        return sInstance.mPendingConfigCache == null ? null : sInstance.mPendingConfigCache.remove(configID);
    }

    // False without an instance; otherwise true once onCrash has run in this process.
    public static boolean stopByCrash() {
        if(sInstance == null) return false;
        return sInstance.hasCrashed;
    }

    // Guards run in order: uptime below 5000 ms (except for "board_version_changed"), then the
    // rowing screen in front, then a restart already issued. The V5 running controller and the
    // resistance controller are released before the already-issued check, so repeated calls still
    // release them.
    public static void restartApp(String reason, boolean isCrash) {
        if (sInstance != null) {
            // For example, a crash found 3000 ms after onCreate is blocked, and crashDetector
            // retries each second until the uptime passes 5000 ms.
            long uptimeMillis = System.currentTimeMillis() - sInstance.getStartTimestamp();
            // block restarts within the first 5s of uptime, except for board version changes
            if (uptimeMillis < 5000 && !"board_version_changed".equals(reason)) {
                Timber.wtf("CRASH-LOOP VERHINDERT! App-Neustart blockiert, da Uptime nur %d ms betr\u00e4gt. Urspr\u00fcnglicher Grund: %s",
                        uptimeMillis, reason);
                return;
            }
        }

        // A restart while rowing is refused and logged as an exception. crashDetector keeps
        // retrying, and each retry is refused for as long as Rowing stays current.
        if (getCurrentActivity() != null && getCurrentActivity() instanceof Rowing) {
            Crashlytics.log("Would restart by " + reason);
            Timber.e("Blocking restart due to %s ", reason);
            // always log as crash !
            Crashlytics.logException(new UsbSerialRuntimeException("Restart in the middle of rowing"));
            return;
        }

        Timber.wtf("Restarting app: %s", reason);
        // always release the ftdi driver lock !
        if (getHardware() != null
                && getHardware().getBackgroundThread() != null
                && getHardware().getBackgroundThread().isV5()
                && getHardware().getBackgroundThread().getRunningController() != null) {
            // On V5 boards the running controller is destroyed so the serial driver is released
            // before the process dies.
            Timber.tag("FTDI").w("Killing by app restart ! ");
            getHardware().getBackgroundThread().getRunningController().onDestroy();
        }

        // release
        if (getDynamicResistanceController() != null) {
            getDynamicResistanceController().destroy();
        }

        // After this guard everything below runs at most once per process.
        if (appRestartIssued) {
            Timber.wtf("Already issued the restart !");
            return;
        }

        if (ErgoApplication.sInstance == null) {
            Timber.wtf("The instance is gone. thus we can not restart");
            return;
        }

        // The application context outlives the activities finished below, so it stays usable for
        // the alarm and the broadcasts.
        Context ctx = ErgoApplication.sInstance.getApplicationContext();

        if (ctx == null) {
            Timber.wtf("Failed to get context for restart App");
            return;
        }

        Timber.tag("ErgoApplication").d("Restarting app: " + reason + " will perform now....");
        EventLogger.logCustomEvent(ctx, "restart_app", reason);

        try {
            // CalibrationActivity is what the new process opens. FLAG_CANCEL_CURRENT replaces any
            // earlier pending restart with the same request code, and FLAG_IMMUTABLE is required
            // for PendingIntents from API 31 on.
            Intent mStartActivity = new Intent(ctx, CalibrationActivity.class);

            int mPendingIntentId = 123456;

            PendingIntent mPendingIntent = PendingIntent.getActivity(ctx, mPendingIntentId,
                    mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager mgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

            // min delay of how much time is required to stop the application
            final long killDelay = isCrash ? 2200 : 1900;
            // AlarmManager.RTC does not wake the device, so if the device is asleep the restart
            // waits until it next wakes.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + killDelay, mPendingIntent);
            // Set only after the alarm has been armed; if anything before this throws, the process
            // is still killed at the end without a restart alarm.
            appRestartIssued = true;

            if (sInstance.mPreviousActivities != null) {
                try {
                    ErgoActivity last = null;
                    // Finishes every tracked activity except those of the same class as the
                    // current one, which is kept as "last" and finished only for crashes. A
                    // comparison error, such as a collected reference, falls through to the null
                    // check.
                    for (WeakReference<ErgoActivity> activityWeakReference : sInstance.mPreviousActivities) {
                        ErgoActivity eActivity = activityWeakReference.get();
                        try {
                            if (eActivity.getClass().getCanonicalName().equalsIgnoreCase(getCurrentActivity().getClass().getCanonicalName())) {
                                last = eActivity;
                                continue;
                            }
                        } catch (Exception ignored) {

                        }

                        if (eActivity != null) {
                            eActivity.finish();
                        } else {
                            Timber.d("Reference lost");
                        }
                    }

                    sInstance.mPreviousActivities.clear();
                    // For crashes the kept activity is finished too, so no screen is left over
                    // from the crashed state.
                    if (isCrash) {
                        try {
                            Timber.e("Killing last activity reference !!!");
                            if (last != null)
                                last.finish();
                        } catch (Exception e) {
                            Timber.e(e, "Failed to kill last activity");
                        }
                    }
                } catch (Exception e) {
                    Timber.i(e, "Auto finish failed");
                }
            }
            // Called after the tracked activities have been finished.
            ErgoActivity.killAllActivities(ctx);

            try {
                Timber.e("Performing cleanup");
                // Teardown runs before the kill, so services, receivers and hardware are released
                // first; a failure is only logged.
                sInstance.cleanUpSelf();
                Timber.e(" cleanup completed ...");
            } catch (Exception e) {
                Timber.e(e, "Failed to completely kill the app...");
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        // Diagnostics: final log entry before process kill
        DiagRing.log(DiagEventType.APP_TERMINATE, "Process kill issued", java.util.Collections.singletonMap("reason", reason == null ? "unknown" : reason));
        // Ends the process even if earlier steps threw; when the alarm was armed,
        // CalibrationActivity then starts in a new process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
