/*
 * Runs the live rowing screen. The anonymous RowingDataHandler and a hardware sample listener
 * deliver stroke, boat, heart-rate and resistance data, which is turned into text for the top
 * display elements, the details page, charts, coach views and the map. A 50 ms InterfaceUpdater
 * loop polls the global workout and the resistance controller. onCreate builds the bottom pager's
 * page list, the headers and the top elements; onResume registers listeners and starts the loops
 * and a once-per-second clock task; onPause undoes that; onDestroy removes fragments, resets the
 * workout and reports an abandoned session. Leaving goes through switchToStartMenu, which may ask
 * for confirmation, and then closeRowing, which stores the UI layout and device statistics. Map
 * setup waits for the rendering transition controller before a Google or Mapbox map view is
 * created, and the analytics fields follow one workout session from its start event to a completed
 * or abandoned event.
 */
package de.zalnenia.frontend.activities.rowing;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.MapView;
import com.mapbox.maps.MapboxMap;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.hardware.heartrate.HrPhase;
import de.zalnenia.backend.hardware.heartrate.events.HrStateEvent;
import de.zalnenia.backend.hardware.resistance.DiscreteController;
import de.zalnenia.backend.hardware.resistance.DynamicResistanceController;
import de.zalnenia.backend.hardware.resistance.MagPosDiscreteController;
import de.zalnenia.backend.logging.AnalyticsEvent;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.logging.DeviceStatsHelper;
import de.zalnenia.backend.logging.DiagnosticKeys;
import de.zalnenia.backend.logging.EventLogger;
import de.zalnenia.backend.logging.Param;
import de.zalnenia.backend.logging.SafeAnalytics;
import de.zalnenia.backend.logging.persistence.LocalDeviceStatsStorage;
import de.zalnenia.backend.logging.persistence.LocalErgoIDStorage;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.backend.persistence.ExperimentalFeatureStorage;
import de.zalnenia.backend.persistence.RowingStorage;
import de.zalnenia.backend.persistence.StartMenuStorage;
import de.zalnenia.backend.persistence.UnitsStorage;
import de.zalnenia.backend.tools.LogCatcher;
import de.zalnenia.backend.workout.SimpleWorkoutSampleListener;
import de.zalnenia.backend.workout.Stroke;
import de.zalnenia.backend.workout.Workout;
import de.zalnenia.backend.workout.WorkoutExtensionsKt;
import de.zalnenia.backend.workout.WorkoutInterval;
import de.zalnenia.backend.workout.WorkoutIntervalConfig;
import de.zalnenia.backend.workout.WorkoutIntervalLifecycleListener;
import de.zalnenia.backend.workout.WorkoutIntervalStatus;
import de.zalnenia.backend.workout.WorkoutLifecycleListener;
import de.zalnenia.backend.workout.WorkoutStatus;
import de.zalnenia.backend.workout.WorkoutSummary;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.Settings;
import de.zalnenia.frontend.activities.ErgoActivity;
import de.zalnenia.frontend.activities.calibration.fragments.CalibrationFragment;
import de.zalnenia.frontend.activities.rowing.digitalcoach.DigitalCoachViewSmall;
import de.zalnenia.frontend.activities.rowing.map.GenericMapProvider;
import de.zalnenia.frontend.activities.rowing.map.MapInfoFragment;
import de.zalnenia.frontend.activities.rowing.map.core.ErgoMapFeature;
import de.zalnenia.frontend.activities.rowing.map.core.MapPreferences;
import de.zalnenia.frontend.activities.rowing.map.google.GoogleMapProvider;
import de.zalnenia.frontend.activities.rowing.map.mapbox.MapBoxProvider;
import de.zalnenia.frontend.activities.rowing.visualization.HRSettingsFragment;
import de.zalnenia.frontend.activities.rowing.visualization.MapSettingsFragment;
import de.zalnenia.frontend.activities.rowing.visualization.RowingSettingsFragment;
import de.zalnenia.frontend.activities.startmenu.StartMenu;
import de.zalnenia.frontend.activities.tools.BitmapTools;
import de.zalnenia.frontend.activities.videoGallery.EntertainmentExtensionsKt;
import de.zalnenia.frontend.custumviews.CountdownNotification;
import de.zalnenia.frontend.custumviews.InfiniteProgressHeader;
import de.zalnenia.frontend.custumviews.Notification;
import de.zalnenia.frontend.custumviews.ProgressHeader;
import de.zalnenia.frontend.custumviews.SettingsNotification;
import de.zalnenia.frontend.custumviews.ViewPagerControl;
import de.zalnenia.frontend.fragments.LazyFragmentHolderBase;
import de.zalnenia.frontend.tools.ConstantsKt;
import de.zalnenia.frontend.tools.FrontendTools;
import de.zalnenia.frontend.tools.PowerManagerHelper;
import de.zalnenia.frontend.tools.SwipeGestureDetector;
import de.zalnenia.services.EntertainmentForegroundService;
import de.zalnenia.services.UiConfigExtensionsKt;
import de.zalnenia.transition.RenderingTransitionController;
import de.zalnenia.utils.EntertainmentServiceState;
import de.zalnenia.utils.ErrorLogStorage;
import de.zalnenia.utils.ExtensionsKt;
import de.zalnenia.utils.FitFileExtensionsKt;
import de.zalnenia.utils.OnTargetResistanceChangedEvent;
import de.zalnenia.utils.PeriodicTaskHandler;
import de.zalnenia.utils.ScreenTimeoutPersistanceHelper;
import de.zalnenia.utils.UsbErrorEvent;
import de.zalnenia.utils.WorkoutIntervalsRepository;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * The two lifecycle listener interfaces are registered with ErgoApplication in onResume and
 * removed in onPause, so workout and interval callbacks reach this screen only while it is in the
 * foreground. The settings-fragment, pager-control and heart-rate resistance callback interfaces
 * let child views and the dynamic resistance controller select pages, open panels and step
 * resistance through this activity.
 */
public class Rowing extends ErgoActivity implements WorkoutLifecycleListener, WorkoutIntervalLifecycleListener, WorkoutFinished.RowingInterface,
        RowingSettingsFragment.RowingSettingsFragmentInteraction, LifecycleOwner, ViewPagerControl.ViewPagerCallback,
        DynamicResistanceController.HeartRateResistanceCallbacks {
    public static final String TAG = "Rowing";
    /**
     * Page indices of elementRight: stroke rate, digital coach, pace per 500 m and score. Without
     * seat-sensor use the coach page is never filled, and pace is written one index earlier, at 1
     * (INDICES_ER_SPEED500 - 1), both in onCreate's labels and in onStrokeDataStringReady.
     */
    public static final int INDICES_ER_STROKERATE = 0;
    public static final int INDICES_ER_DIGITALCOACH = 1;
    public static final int INDICES_ER_SPEED500 = 2;
    public static final int INDICES_ER_SCORE = 3;
    /**
     * Page indices of elementLeft, also used for the matching slots of rowTopElementSmall2. On
     * rowTopElementSmall2, slot 4 is labelled heart rate in onCreate rather than coach, and
     * initializeTopElements writes "--" into it.
     */
    public static final int INDICES_EL_SPEED500 = 0;
    public static final int INDICES_EL_SPEEDKMH = 1;
    public static final int INDICES_EL_KCALH = 2;
    public static final int INDICES_EL_POWER = 3;
    public static final int INDICES_EL_COACH   = 4;
    public static final String UI_PREFS_LOCAL_KEY = "frontend.activities.rowing.rui_config_%s";
    public static final String UI_PREFS_FRAGMENT = "bottom_fragment";
    public final static String UI_PREFS_COACH = "coach_setting";
    public final static String UI_PREFS_LEFT = "left_small";
    public final static String UI_PREFS_RIGHT = "right_small";
    public final static String UI_PREFS_RIGHT_LARGE = "right";
    public final static String UI_PREFS_POWER = "power";
    /**
     * Delay in milliseconds between InterfaceUpdater runs; at 50 ms the loop runs about 20 times a
     * second for as long as stopped is false.
     */
    private static final int INTERFACE_UPDATE_INTERVAL = 50;
    /**
     * Step in meters between distance-mark notifications in parseWorkoutDataToTrainerMessages.
     * After the 5000 m mark has fired, the next mark is 10000 m, then 15000 m.
     */
    private final int DIST_NOTIFICATION = 5000;
    /**
     * Step between time-mark notifications. 1800 s gives a mark every 30 minutes, shown to the
     * user as 30, 60 and so on after division by 60.
     */
    private final long TIME_NOTIFICATION_SECS = 1800;  // always in seconds

    /**
     * Static switch read by showHeader; while it is false the header slide-in animation is skipped
     * entirely.
     */
    public static boolean headerHidingSupported;

    /**
     * Pager pages are created together with the activity, so data handler callbacks can already
     * write to them before their page is shown. onDestroy removes each one from the fragment
     * manager and nulls these fields.
     */
    LazyChartsFragment fragmentCurve = new LazyChartsFragment();
    BottomFragDetail fragmentDetails = new BottomFragDetail();

    LazyCoachFragment fragmentCoach = new LazyCoachFragment();

    LazyHRChartsLazyFragment fragmentHeartRate = new LazyHRChartsLazyFragment();

    MapInfoFragment fragmentMaps = new MapInfoFragment();

    private AppsFragment appsFragment = new AppsFragment();

    // these fragments will be loaded in slow-viewpager
    Fragment[] fragments = new Fragment[]{fragmentMaps, fragmentCurve, fragmentCoach, fragmentDetails, fragmentHeartRate, appsFragment};
    /**
     * Names parallel to fragments: index i names page i for screen logging, for
     * offsetSelectedPagePosition and for the coach check in getCurrentUIConfig and showUIConfig.
     * onCreate replaces both arrays together, and their lengths must stay equal, because
     * onPageSelected indexes fragmentNames with the pager position.
     */
    String[] fragmentNames = new String[]{"maps", "curve", "coach", "details", "heartrate", "apps"};

    // layout related variables
    RowTop rowTop;
    RowTopElementWide rowTopElementWide;
    RowTopElementSmall rowTopElementSmall2;
    RowTopElementSmall rowTopElementSmall3;
    RowTopElementSmall rowTopElementSmall4;
    ProgressHeader header;
    DigitalCoachViewSmall digitalCoachViewSmall;
    DigitalCoachViewSmall digitalCoachViewSmallLeft;
    ImageView autoResistanceImageView;
    ImageView currentResistanceImageView;
    TextView currentResistanceTextView;
    InfiniteProgressHeader infiniteProgressHeader;
    /**
     * Tracks which background is set, so activateBeastMode and deactivateBeastMode change the
     * background only on a real transition and not on every loop run.
     */
    boolean beastModeIsActivated = false;
    protected RelativeLayout emptyView;
    RowTopElementBigLeft elementLeft;
    RowTopElementBigRight elementRight;
    /**
     * Created in initMap and null until the staged map setup has run, so every caller checks it
     * before forwarding distance, pace, time or interval events to the map.
     */
    public ErgoMapFeature<?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?> mapFeature;
    Button increaseRestistanceBtn;
    Button reduceRestistanceBtn;
    RelativeLayout resistanceLayout;
    /**
     * Last non-null active duration from onBoatValueReport; closeRowing writes it to
     * LocalDeviceStatsStorage when the workout has not finished.
     */
    long currActualDuration = 0;
    private FrameDebugger frameDebugger;
    private float score;
    private RelativeLayout mainRelativeLayout;

    private Drawable normalBackgroundDrawable;
    private Drawable beastModeDrawable;


    private ViewPager mPager;
    private RowingPagerAdapter mPagerAdapter;
    ViewPagerControl viewPagerControl;
    private RelativeLayout fullScreenBtn;
    private ImageView fullScreenBtniv;

    private MapboxMap mMap;

    RelativeLayout rlFullScreen;
    private RelativeLayout smallScreenLayout;

    // Runs the loop that updates the UI
    Runnable mInterfaceUpdateRunnable;
    // Handler that fires the InterfaceUpdater runnable
    Handler mInterfaceUpdateHandler;

    /**
     * True while the map is shown full screen. While it is set, the pinch hint and the double-tap
     * zoom are off, and the full-screen button's click leaves full screen and restores the zoom
     * level read in onCreate.
     */
    boolean fullScreenActivated;

    ImageView heartrateResistanceImageView;

    long chartsCountStart = 0;

    int heartRateCount;

    float wattsChartAccumulator;
    int wattsCount;

    // Scheduler for updating the time ui every second
    ScheduledExecutorService scheduler;
    /**
     * Handle of the once-per-second clock task; onPause cancels it with interruption while
     * isTaskRunning is set.
     */
    ScheduledFuture<?> scheduledFuture;
    UpdateTimeEverySecond updateTimeTask;
    // Currently used to know when to stop doing internal updates
    boolean stopped = true;
    /**
     * Polls the device connection status every 2000 ms, from onCreate until onDestroy stops it.
     */
    private PeriodicTaskHandler periodicTaskHandler;

    // Last stroke reported for history; the recovery/drive ratio is only shown once one exists
    Stroke mPreviousStroke;

    /**
     * Immutable x/y chart point. The int constructor widens x to float, so both constructors store
     * the same types.
     */
    public static class ChartDataBuffer {
        private final float x, y;

        public ChartDataBuffer(int x, float y) {
            this((float) x, y);
        }

        public ChartDataBuffer(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() { return x; }
        public float getY() { return y; }
    }
    /**
     * Picks the initial bottom page once, 500 ms after onResume, unless a stored or received UI
     * config already chose one. It holds the activity through a WeakReference, so a pending post
     * cannot keep a destroyed activity reachable.
     */
    private static class ViewInitializer implements Runnable {
        boolean hasRun = false;
        private final WeakReference<Rowing> mRef;
        public ViewInitializer(Rowing instance) {
            mRef = new WeakReference<>(instance);
        }

        @Override
        public void run() {
            if(mRef.get() == null) return;

            // A loaded UI config takes precedence. hasRun stays false on this path, so each later
            // onResume posts the initializer again and it returns here again.
            if(mRef.get().externalUIConfigLoaded) return;

            // With the map feature and a connection, -1 selects the map page. Otherwise button 1
            // is selected with force load, so that page's lazy content is built without waiting
            // for a scroll.
            if (MapPreferences.isMapFeatureEnabled() && ErgoApplication.hasInternetConnection()) {
                mRef.get().setActiveViewpager(-1);
            } else {
                mRef.get().setActiveViewpager(1, true);
            }

            hasRun = true;
        }
    }
    private WorkoutFinished workoutFinished;

    // this time changer can be reused and won't change its weakref unless destroyed!
    private ApplyTimeChanger mTimeViewUpdater;
    private ViewInitializer mViewInitialier;
    private Handler inflateViewStubHandler;
    /**
     * Callback handed to RenderingTransitionController.runWhenMapInitAllowed. It is kept so
     * onDestroy can cancel it, and it clears itself when it runs.
     */
    private Runnable mPendingMapInitWaiter;
    /**
     * Guard against opening the settings fragment twice. openRowingSettings sets it, and it is
     * cleared by onViewOpened or when the transaction throws.
     */
    private boolean isOpeningRowingSettings = false;
    private int currentViewPagerPosition = -1;
    private HRSettingsFragment hrSettingsFragment;
    RelativeLayout pagerContainer;
    private LinearLayout resistanceSettingsButton;
    private ProgressBar currentStepDiscreteProgress;
    /**
     * currTotalDistance is the last total reported by the boat, and currWorkoutDistance sums only
     * forward steps of that total. IresetMap zeroes the workout and displayed distances for a
     * repeated workout but keeps currTotalDistance.
     */
    float currTotalDistance = 0;
    float currWorkoutDistance = 0;
    float currTotalTime = 0;
    float lastDisplayedDistance = 0;
    /**
     * Wall-clock time of the last allowed workout notification; showWorkoutNotification keeps
     * notifications at least 10 s apart.
     */
    private long lastWorkoutNotification = 0; // in time millis
    /**
     * Next clock mark in seconds. onWorkoutStarted sets it to half the duration for a single
     * duration interval and to 1800 otherwise.
     */
    private long nextTimeNotification = TIME_NOTIFICATION_SECS; // in time secs
    /**
     * Next distance mark in meters. onWorkoutStarted sets it to half the distance for a single
     * distance interval, for example 1000 for a 2000 m row, and to 5000 otherwise.
     */
    private int nextDistNotification = DIST_NOTIFICATION; // in distance meters
    /**
     * Set once the halfway message has been shown, so it appears once per workout; onWorkoutOver
     * clears it.
     */
    private boolean halfwayPassed = false;
    private List<CoachUIChangeListener> coachUIChangeListeners = new ArrayList<>();
    /**
     * Set at the end of showUIConfig, so the delayed ViewInitializer does not override the page
     * that a loaded config selected.
     */
    boolean externalUIConfigLoaded = false;
    private Handler resistanceHandler;
    RelativeLayout mTopRoot;
    /**
     * Name of the selected pager page. The pinch hint and the double-tap zoom act only while it
     * equals "maps".
     */
    String offsetSelectedPagePosition = "maps";
    /**
     * Direction flags for the double-tap zoom cycle in onCreate, which climbs from 14 to 17 and
     * then walks back down to 14.
     */
    boolean isfromMax = false;
    boolean isfromMaxExtra = false;
    /**
     * Set by the resistance buttons so that fast taps on them are not taken as a map double tap;
     * the next single tap clears it.
     */
    boolean disableZoomOnDoubleTap = false;
    /**
     * Zero means no workout start was recorded in this activity, so
     * fireWorkoutAbandonedAnalyticsIfNeeded does nothing and computeWorkoutDurationSec returns 0.
     */
    private long mAnalyticsWorkoutStartMs = 0L;
    /**
     * Set when workout_completed has fired; it blocks a second completed event and the abandoned
     * event until the next workout start resets it.
     */
    private boolean mAnalyticsWorkoutEndedNormally = false;
    // Why the session ended; reported with workout_abandoned.
    private String mAnalyticsAbandonReason = "unknown";
    /**
     * Typed {@link View} so that the map view of either provider (Google's
     * {@link com.google.android.gms.maps.MapView} or
     * {@link com.mapbox.maps.MapView}) can be held. Lifecycle hooks check the
     * concrete class via {@code instanceof} and dispatch to the matching SDK method.
     */
    private View mapView;
    /**
     * Mode string chosen by detectWorkoutMode at workout start and sent with the completed and
     * abandoned events of that session.
     */
    private String mAnalyticsWorkoutMode = "unknown";
    /**
     * Workout captured at start and read on abandon to report how many intervals were reached.
     */
    private Workout mAnalyticsWorkoutRef = null;
    private String mAnalyticsWorkoutId = "";
    /**
     * Handed to the data handler's interval-change notification. onIntervalAboutToFinish sets it
     * from the progress-bar flag, and it is reset when a finished interval's header section is
     * closed.
     */
    private boolean toastShownForCurrentInterval = false;

    private CalibrationFragment mCalibrationFragment;
    /**
     * Lets the first settled onPageScrolled mark its page visible exactly once; later settled
     * positions need a scroll past 20 percent.
     */
    private boolean isLazyFragLoaded = false;



    /**
     * Last shown states of automatic and heart-rate resistance stepping. InterfaceUpdater changes
     * the icons only when the controller's value differs from these.
     */
    boolean lastDisplayAutomaticResistanceSetting = true;
    boolean lastDisplayHeartrateResistanceSetting = true;
    /**
     * Last time string written to the wide element, so the 50 ms loop rewrites the text only when
     * the formatted second changes.
     */
    String lastDisplayTime = "";
    // Last interval reported by the boat
    WorkoutInterval lastBoatSampleWorkoutInterval;
    /**
     * Makes startStagedMapInitialization run its setup at most once per activity instance.
     */
    private boolean isMapInitStarted = false;
    private final ChartDataBuffer[] chartForceBuffer = new ChartDataBuffer[100];
    private int chartForceBufferPointer;
    private final int readLen = 0;
    int heartRateChartAccumulator;
    /**
     * Last reported boat speed; switchToStartMenuIfOK asks for confirmation only while it is above
     * 0.5.
     */
    float lastBoatSpeed;
    /**
     * Latest force, handle position and velocity values from the data handler. InterfaceUpdater
     * samples them every 50 ms into the curve charts, so the charts plot the newest value at each
     * tick rather than every sample received.
     */
    float lastForce;
    float lastHandPos;
    float lastHandVelocity;
    /* seat velocity */
    float lastSeatVelocity;
    /**
     * Step shown on the previous InterfaceUpdater run; the resistance buttons, text and icons are
     * redrawn only when the step changes.
     */
    int lastResistance;
    /**
     * Starts at PreStart. InterfaceUpdater reacts to Timeout or Finished only on the run where the
     * workout status differs from this value.
     */
    WorkoutStatus lastWorkoutStatus = WorkoutStatus.PreStart;
    /**
     * Last formatted boat distance, passed to the interval-change notification in
     * InterfaceUpdater.
     */
    String elapsedMeters = "0";
    private boolean isTaskRunning = false;
    /**
     * Workout sample listener that forwards {@link HardwareSample.FreqLvl3}
     * samples to this activity.
     */
    private final SimpleWorkoutSampleListener mSampleForwarder = new SimpleWorkoutSampleListener() {
        @Override
        public void onHardwareSampleFreqLvl3(HardwareSample.FreqLvl3 sample) {
            // The listener is added in onResume and removed in onPause, so samples reach
            // onHardwareSampleFreqLvl3 only while the screen is in the foreground.
            Rowing.this.onHardwareSampleFreqLvl3(sample);
        }

        @Override
        public String getName() {
            return "RowingActivity";
        }
    };
    /**
     * Adapter between the workout data source and this screen. listen() in onResume and stop() in
     * onPause bound when its callbacks can fire; most callbacks either write one piece of
     * formatted data to a view or store a value that InterfaceUpdater reads later. Views are
     * nulled in onDestroy, hence the null checks in most callbacks.
     */
    final RowingDataHandler mDataHandler = new RowingDataHandler(false) {
        final long firstForceUpdate = 0;

        @Override
        public void sendDataToService(float handle, long flywheel, int seat, String queue, int motorPos, String title) { }

        @Override
        public void t_boatUpdate(double distance) {
            if (mapFeature != null)
                mapFeature.distanceReport(distance);
        }

        @Override
        public void onBoatUpdateInterval(WorkoutInterval workoutInterval) {
            // Interval bookkeeping runs first, then trainer messages, which read currTotalDistance
            // and the interval clock for halfway and mark checks.
            Rowing.this.onIntervalDataFromBoat(workoutInterval);
            Rowing.this.parseWorkoutDataToTrainerMessages(workoutInterval.getWorkout(), workoutInterval);

        }

        @Override
        public void onHeaderProgressUpdateRequest(float progress, boolean isInfiniteWorkout) {
            // Only one header is in use per workout type: the finite header or the infinite one.
            // stopped blocks progress writes after onPause.
            if (!isInfiniteWorkout) {
                if (header != null && !stopped)
                    header.setProgress(progress);
            } else {
                if (infiniteProgressHeader != null && !stopped)
                    infiniteProgressHeader.setProgress(progress);
            }
        }

        @Override
        public void onBoatDistanceUpdate(String formatBoatDistance) {
            if (rowTopElementSmall3 != null) {
                rowTopElementSmall3.setContent(formatBoatDistance, 0);
                // Stored so InterfaceUpdater can pass the latest distance to the interval-change
                // notification.
                elapsedMeters = formatBoatDistance;
            }
        }

        @Override
        public void onTBoatValueReport(Float time, Long actualDuration, float distance, float speed) {
            if (mapFeature != null)
                mapFeature.reportDistanceAndTime(time, distance);
        }

        @Override
        public void onHeartrateUpdate(int currentHeartRate, Integer avgHeartRate, Integer maxHeartRate, Integer minHeartRate) {
            Timber.d("Received hr %d", currentHeartRate);
            if (rowTopElementSmall2 != null) {
                // Heart rate goes to slot 4 of the averages element and slot 2 of the small
                // element, each with a 5000 ms timeout passed to the element.
                rowTopElementSmall2.setContentWithTimeout(Integer.toString(currentHeartRate), 4, 5000);
            }
            if (rowTopElementSmall3 != null) {
                rowTopElementSmall3.setContentWithTimeout(Integer.toString(currentHeartRate), 2, 5000);
            }
            if (fragmentHeartRate != null) {
                // A null statistic leaves the chart's earlier minimum, maximum or average
                // unchanged; the current value is set on every call.
                if (minHeartRate != null)
                    fragmentHeartRate.setMinHeartRate(minHeartRate);
                if (maxHeartRate != null)
                    fragmentHeartRate.setMaxHeartRate(maxHeartRate);
                if (avgHeartRate != null)
                    fragmentHeartRate.setAvgHeartRate(avgHeartRate);

                fragmentHeartRate.setCurrentHeartRate(currentHeartRate);
            }
        }

        @Override
        public void onForceUpdate(float dist, float force) {
            lastForce = force;
            lastHandPos = dist;
        }

        @Override
        public void onKcalReceived(String kcals) {
            if (rowTopElementSmall3 != null) {
                // INDICES_EL_SPEEDKMH is 1, which is the calories slot of rowTopElementSmall3 as
                // labelled in onCreate.
                rowTopElementSmall3.setContent(kcals, INDICES_EL_SPEEDKMH);
                // Only a device that reports both tablet flags also shows calories in detail
                // element 5.
                if(ErgoApplication.isCustomTablet() && ErgoApplication.isCustomSmallTablet()) {
                    fragmentDetails.setDetailElement5Content(kcals);
                }

            }
        }

        @Override
        public void onHandleVelocityUpdate(float dist, float velocity) {
            lastHandVelocity = velocity;
        }

        @Override
        public void onBoatValueReport(Float timeMS, Long actualDuration, float distance, float speed) {
            // A null, NaN or infinite time keeps the previous value. Distance adds only forward
            // progress: going from 100 m to 112.5 m adds 12.5; a drop to 0 adds nothing, and 0
            // then becomes the base for the next report.
            currTotalTime = timeMS != null && !timeMS.isInfinite() && !timeMS.isNaN() ? timeMS : currTotalTime;
            currActualDuration = actualDuration != null ? actualDuration : currActualDuration;

            currWorkoutDistance += Math.max(0, distance - currTotalDistance);
            currTotalDistance = distance;
            lastBoatSpeed = speed;
        }

        @Override
        public void onSeatSpeedUpdate(float dist, float velocity) {
            lastSeatVelocity = velocity;
        }

        @Override
        public void onScoreUpdate(String score) {
            if (elementRight != null) {
                elementRight.setContent(score, INDICES_ER_SCORE);
            }
        }

        @Override
        public void onCatchCompleted() {
            // On that device class clearing is delayed by 500 ms and fragmentCurve is checked
            // again inside the post, since onDestroy may null it in the meantime.
            if (ErgoApplication.isEightEleven() && mInterfaceUpdateHandler != null) {
                mInterfaceUpdateHandler.postDelayed(() -> {
                    if (fragmentCurve != null) {
                        fragmentCurve.clearAllCharts();
                    }
                }, 500);
            } else {
                fragmentCurve.clearAllCharts();
            }
        }

        @Override
        public void onStrokeForHistory(Stroke currentStroke) {
            // Stored so formatRecoveryDriveRatio shows a ratio only once a stroke has been
            // recorded.
            mPreviousStroke = currentStroke;
        }


        @Override
        public void onAvgPaceChange(float from, float to) {
            if (mapFeature != null) {
                mapFeature.onAvgPaceChanged(from, to);
            } else {
                Timber.d("Map feature not ready for pace change");
            }
        }

        @Override
        public void onMotorMax(float v) { }

        @Override
        public void onMotorMin(float v) { }

        @Override
        public void onResLvl(short resLvl, int forceCalculationsPerSecond) { }

        @Override
        public void onSeatConsideredActiveChanged(boolean isActive) {  }

        @Override
        public void onStrokeDataStringReady(String strokeRateStr, String speed500Str, String speedKMHStr, String kcalHStr,
                                            String powerStr, String averageSpeed500Str, String averageSpeedKMHStr,
                                            String averageKcalHStr, String averagePowerStr, String averageMPStr) {
            // The layout depends on seat-sensor use: with it, elementRight pages are stroke rate,
            // coach view and pace; without it, pace moves to index 1. elementLeft uses pages 0 to
            // 3 for pace, km/h, kcal/h and power, where INDICES_EL_KCALH - 1 and INDICES_EL_POWER
            // - 1 name indices 1 and 2.
            if (elementRight != null) {
                elementRight.setContent(strokeRateStr, INDICES_ER_STROKERATE);

                if (ErgoApplication.isSeatSensorUsageAllowed()) {
                    elementRight.setContent(digitalCoachViewSmall, INDICES_ER_DIGITALCOACH);
                    elementRight.setContent(speed500Str, INDICES_ER_SPEED500);
                } else {
                    elementRight.setContent(speed500Str, INDICES_ER_SPEED500 - 1);
                }
            }

            if (elementLeft != null) {
                elementLeft.setContent(speed500Str, INDICES_EL_SPEED500);
                elementLeft.setContent(speedKMHStr, INDICES_EL_KCALH - 1);
                elementLeft.setContent(kcalHStr, INDICES_EL_POWER - 1);
                elementLeft.setContent(powerStr, INDICES_EL_POWER);
                if (ErgoApplication.isSeatSensorUsageAllowed()) {
                    elementLeft.setContent(digitalCoachViewSmallLeft, INDICES_EL_COACH);
                }
            }

            // rowTopElementSmall2 shows the averages in the same slot order as elementLeft; its
            // slot 4 belongs to heart rate and is not written here.
            if (rowTopElementSmall2 != null) {
                rowTopElementSmall2.setContent(averageSpeed500Str, INDICES_EL_SPEED500);
                rowTopElementSmall2.setContent(averageSpeedKMHStr, INDICES_EL_SPEEDKMH);
                rowTopElementSmall2.setContent(averageKcalHStr, INDICES_EL_KCALH);
                rowTopElementSmall2.setContent(averagePowerStr, INDICES_EL_POWER);

            }
            if (rowTopElementSmall4 != null) {
                rowTopElementSmall4.setContent(averageMPStr);
            }
        }

        @Override
        public void onPowerHRData(float watts, int hr, float avgWatts) {
            Timber.d("Received power hr data of %d", hr);
            // The heart-rate value is also handed to the dynamic resistance controller, together
            // with this activity as its HeartRateResistanceCallbacks, whose methods step
            // resistance up or down.
            fragmentHeartRate.addCombinedEntry(watts, hr, avgWatts);
            Timber.d("Received power hr data");
            if(ErgoApplication.getDynamicResistanceController() != null) {
                ErgoApplication.getDynamicResistanceController().handleHeartRateUpdate(hr, Rowing.this);
            }
        }

        @Override
        public void onStrokeSpeedMaintainDataUpdate(double speedMaintainUpdate) {
            if (mapFeature != null) {
                mapFeature.speedReport(speedMaintainUpdate);
            }
        }

        @Override
        public void onStrokeUpdate(Stroke displayStroke)  {
            // The details page is refreshed on every stroke; the coach page and both small coach
            // views get the stroke only when seat-sensor data may be used.
            updateDetailsWithStroke(displayStroke);

            ErgoApplication.recordActivity();

            if (ErgoApplication.isSeatSensorUsageAllowed()) {
                fragmentCoach.addStroke(displayStroke);
                digitalCoachViewSmall.addStroke(displayStroke);
                digitalCoachViewSmallLeft.addStroke(displayStroke);
            }
        }

        @Override
        public void onIntervalAboutToFinish(int resistance, boolean isProgressBarVisible) {
            toastShownForCurrentInterval = isProgressBarVisible;
            // offset is how far the user has moved from the configured level, so the announced
            // level keeps that shift. Example: step 8 with configured level 5 gives offset 3; an
            // incoming level of 10 is shown as 13, and 14 becomes 17, which is clamped to 15. A
            // configured level below 1 counts as 1.
            int offset = 0;
            if(ErgoApplication.getHardware() != null && ErgoApplication.getHardware().getResistanceAuthority() != null && ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController() != null) {
                offset = ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().getCurrentStep() - Math.max(1, lastBoatSampleWorkoutInterval.getConfig().getResistanceLevel());
            }
            Timber.d("Current resistance is %s  and the offset is %s and the config resistance is %s ", resistance, offset, lastBoatSampleWorkoutInterval.getConfig().getResistanceLevel());
            resistance = Math.max(1, Math.min(15, resistance + offset));
            SettingsNotification.makeText(Rowing.this, getString(R.string.information),
                    getString(R.string.interval_notf_description, resistance),
                    R.drawable.icon_coach_ci, 6500L);
            Timber.d("Resistance to be displayed %s ", resistance);
        }
    };

    /**
     * Writes the wall-clock hour and minute into the header clock views. The views are held
     * through WeakReferences, text is set only when it differs from what is shown, and any
     * exception is swallowed so a clock failure does not end the timer.
     */
    private static class ApplyTimeChanger implements Runnable {
        private final WeakReference<TextView> hours;
        private final WeakReference<TextView> minutes;

        private final SimpleDateFormat hourFormat = new SimpleDateFormat("HH", Locale.getDefault());
        private final SimpleDateFormat minuteFormat = new SimpleDateFormat("mm", Locale.getDefault());
        /**
         * Views are looked up once here; changeTime caches the instance in mTimeViewUpdater and
         * reuses it for the activity's lifetime.
         */
        public ApplyTimeChanger(Rowing rowing) {
            hours = new WeakReference<>(rowing.findViewById(R.id.time_hours));
            minutes = new WeakReference<>(rowing.findViewById(R.id.time_minutes));
        }

        @Override
        public void run() {
            try {
                Date date = new Date();
                String minute = minuteFormat.format(date);
                String hour = hourFormat.format(date);

                if(hours.get() != null && hours.get().getText() != null && !hours.get().getText().toString().equals(hour)) {
                    hours.get().setText(hour);
                }
                if(minutes.get() != null && minutes.get().getText() != null && !minutes.get().getText().toString().equals(minute)) {
                    minutes.get().setText(minute);
                }
            } catch (Exception ignored) { }
        }
    }

    @Override
    public void onResistanceIncrementRequest() {
        increaseResistance();
        Timber.i("Externally requesting to increase resistance");
    }

    @Override
    public void onResistanceDecrementRequest() {
        reduceResistance();
        Timber.i("Externally requesting to lower resistance");
    }

    /**
     * A listener already present is not added again, so it is notified once per change; the list
     * is recreated if it was null.
     */
    public void registerCoachUIChangeListener(CoachUIChangeListener coachUIChangeListener) {
        if(coachUIChangeListeners == null) {
            coachUIChangeListeners = new ArrayList<>();
        }

        if(!coachUIChangeListeners.contains(coachUIChangeListener)) {
            coachUIChangeListeners.add(coachUIChangeListener);
        }
    }

    public void deregisterCoachUIChangeListener(CoachUIChangeListener coachUIChangeListener) {
        if(coachUIChangeListeners != null) {
            coachUIChangeListeners.remove(coachUIChangeListener);
        }

    }

    /**
     * Refreshes the line colors of both coach views, then forwards the mode to every registered
     * listener.
     */
    public void notifyCoachDifficultyChanged(int coachMode) {
        if (digitalCoachViewSmall != null) {
            digitalCoachViewSmall.updateLineColor();
        }
        if (digitalCoachViewSmallLeft != null) {
            digitalCoachViewSmallLeft.updateLineColor();
        }
        if(this.coachUIChangeListeners != null) {
            for(CoachUIChangeListener coachUIChangeListener : coachUIChangeListeners) {
                coachUIChangeListener.onCoachDifficultyChanged(coachMode);
            }
        }
    }

    /**
     * Called from the scheduler thread by UpdateTimeEverySecond; the view update itself is handed
     * to the UI thread.
     */
    public void changeTime() {
        if (mTimeViewUpdater == null) {
            mTimeViewUpdater = new ApplyTimeChanger(this);
        }
        this.runOnUiThread(mTimeViewUpdater);
    }

    /**
     * The RowingInterface methods are thin forwards so the WorkoutFinished overlay can drive this
     * screen.
     */
    @Override
    public void IhideWorkoutFinished() {
        hideWorkoutFinished();
    }

    @Override
    public void IinitializeTopElements() {
        initializeTopElements();
    }

    @Override
    public String IformatTimeWithTenths(long currProgress) {
        return formatTimeWithTenths(currProgress);
    }

    @Override
    public void IswitchToStartMenu() {
        switchToStartMenu();
    }

    /**
     * Skips the confirmation of switchToStartMenu and closes at once.
     */
    @Override
    public void IswitchToStartMenuBypassDialog() {
        closeRowing();
    }

    /**
     * Switches the header for a repeated workout. A finite workout shows the interval header,
     * wiring its buttons only on the first lookup, and restarts it; an infinite one hides that
     * header and inflates and wires the infinite header once.
     */
    @Override
    public void IresetWorkoutProgressBar(Workout workout) {

        if (!workout.isInfiniteIntervalWorkout()) {

            if (header == null) {
                header = findViewById(R.id.rowing_header);
                header.setVisibility(View.VISIBLE);
                header.setBtnLeftImage(R.drawable.btn_left_image);
                header.setBtnRightColor(getResources().getColor(R.color.white));
                // The right button opens rowing settings only when heart-rate resistance stepping
                // is offered.
                if (ErgoApplication.getDynamicResistanceController().isHeartrateResistanceSteppingOptionEnabled()) {
                    header.setBtnRightImage(R.drawable.white_icon_settings);
                    header.getBtnRight().setOnClickListener(new ErgoOnClickListener("rowing-hr-settings") {
                        @Override
                        public void onClickEvent(View view) {
                            // debounce drops rapid repeat clicks on the same view.
                            if (!FrontendTools.debounce(view)) {
                                return;
                            }
                            openRowingSettings();
                        }
                    });
                }
                header.getBtnLeft().setOnClickListener(new ErgoOnClickListener("leave-rowing") {
                    @Override
                    public void onClickEvent(View view) {
                        if (!FrontendTools.debounce(view)) {
                            return;
                        }
                        switchToStartMenu();
                    }
                });
            }
            header.restartWorkout();
        } else {

            if (header == null) {
                header = findViewById(R.id.rowing_header);
                header.setVisibility(View.GONE);
            }
            header.setVisibility(View.GONE);

            if (infiniteProgressHeader == null) {
                inflateInfiniteHeader();
                infiniteProgressHeader.setVisibility(View.VISIBLE);
                infiniteProgressHeader.setBtnLeftImage(R.drawable.btn_left_image);
                infiniteProgressHeader.setBtnRightColor(getResources().getColor(R.color.white));
                infiniteProgressHeader.getBtnLeft().setOnClickListener(new ErgoOnClickListener("leave-rowing") {
                    @Override
                    public void onClickEvent(View view) {
                        if (!FrontendTools.debounce(view)) {
                            return;
                        }
                        switchToStartMenu();
                    }
                });
                if (ErgoApplication.getDynamicResistanceController().isHeartrateResistanceSteppingOptionEnabled()) {
                    infiniteProgressHeader.setBtnRightImage(R.drawable.white_icon_settings);
                    infiniteProgressHeader.getBtnRight().setOnClickListener(new ErgoOnClickListener("rowing-hr-auto") {
                        @Override
                        public void onClickEvent(View view) {
                            if (!FrontendTools.debounce(view)) {
                                return;
                            }
                            openRowingSettings();
                        }
                    });
                }
            }
        }
    }

    /**
     * Registry moved to CREATED in onCreate and to RESUMED in onResume.
     */
    private LifecycleRegistry mLifecycleRegistry;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Builds the screen in a fixed order: gesture detectors, the page list, the pager and its
     * button bar, the progress header, map staging, top elements and labels, resistance controls,
     * the UI config and the listener for the finished overlay's result. The page list must be
     * chosen before the adapter is created, because getItem and getCount read fragments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Wake-lock behaviour is passed to the base class before super.onCreate; on that device
        // class it receives false.
        super.changeWakeLockBehaviour(!ErgoApplication.isEightEleven());
        super.onCreate(savedInstanceState);

        // Pause the global power monitor while Rowing is visible; resumed in onPause().
        PowerManagerHelper.getInstance().pauseMonitoring();

        // Screen-timeout helper exists only on the custom tablets; onResume and onPause call it
        // only when it is set.
        if(ErgoApplication.isCustomTablet() || ErgoApplication.isCustomSmallTablet()) {
            timeoutFixer = new ScreenTimeoutPersistanceHelper(this);
        }

        this.mLifecycleRegistry = new LifecycleRegistry(this);
        this.mLifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);

        // Marks that rowing is active; onDestroy sets it back to false.
        RowingStorage.setFromRowing(true);

        // Pinch gestures do not zoom: onScale consumes nothing, and the end of a pinch on the
        // visible map page, outside full screen, only shows a hint to double tap for 4000 ms.
        mScaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (fragmentMaps != null && fragmentMaps.isVisible() && !fullScreenActivated && offsetSelectedPagePosition.equals("maps")) {
                    SettingsNotification.makeText(Rowing.this,
                            getString(R.string.zoom_feature),
                            getString(R.string.double_tap_for_zoom),
                            R.drawable.icon_info_black,
                            4000L, true);
                }
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return false;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }
        });

        swipeGestureDetector = new GestureDetector(this, new SwipeGestureDetector() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                disableZoomOnDoubleTap = false;
                return super.onSingleTapUp(e);
            }
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap walks the zoom level 14, 15, 16, 17 and back through 16 and 15 to 14,
                // using isfromMax and isfromMaxExtra to remember the direction. Trace: at 17 it
                // sets 16 and isfromMax; at 16 with isfromMax it sets 15 and isfromMaxExtra; at 15
                // with isfromMaxExtra it sets 14. A level above 17 is set to 16 and no other
                // branch matches in that tap.
                if (fragmentMaps != null && fragmentMaps.isVisible() && !fullScreenActivated && offsetSelectedPagePosition.equals("maps") && !disableZoomOnDoubleTap) {
                    int mapZoomLevel = MapPreferences.getMapZoomLevel();
                    if (mapZoomLevel > 17) {
                        MapPreferences.setMapZoomLevel(16);
                    }
                    if (mapZoomLevel == 14) {//Level 1
                        MapPreferences.setMapZoomLevel(15); //Level 2
                    } else if (mapZoomLevel == 15) {//Level 2
                        if (isfromMaxExtra) {
                            MapPreferences.setMapZoomLevel(14); //Level 1
                            isfromMaxExtra = false;
                        } else{
                            MapPreferences.setMapZoomLevel(16); //Level 3
                        }
                    } else if (mapZoomLevel == 16) {//Level 3
                        if (isfromMax) {
                            MapPreferences.setMapZoomLevel(15); //Level 2
                            isfromMax = false;
                            isfromMaxExtra = true;
                        } else{
                            MapPreferences.setMapZoomLevel(17); // extra level
                        }
                    } else if(mapZoomLevel == 17){
                        isfromMax = true;
                        MapPreferences.setMapZoomLevel(16);
                    }
                }
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onSwipe(Direction direction) {
                // A right swipe over the pager closes an open map settings panel; every swipe is
                // reported as handled.
                if (direction == Direction.right) {
                    if (mapSettingsFragment != null && mapSettingsFragment.isVisible()) {
                        closeMapSettings();
                    }
                }
                return true;
            }
        });

        // The loop flag is cleared before anything can post the update loop.
        stopped = false;
        ErgoApplication.getDynamicResistanceController().intializeHeartrateStepController(this);

        score = 0;
        overridePendingTransition(R.anim.fadein_slow, R.anim.fadeout);

        // setContentView must run before any findViewById below.
        setContentView(R.layout.rowing);

        mainRelativeLayout = findViewById(R.id.rowinglayout);
        emptyView = findViewById(R.id.emptyview);
        pagerContainer = findViewById(R.id.relative_viewpager_layout);


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Without the map feature there is no maps page; the coach page is dropped on the small
        // tablet unless the board reports V5, and the apps page is added when the entertainment
        // bubble is enabled on a custom tablet with a connection. With the map feature, the two
        // helpers at the end of the class choose the list.
        if (!MapPreferences.isMapFeatureEnabled()) {
            if (ExperimentalFeatureStorage.showEntertainmentBubbleEnabled() && (ErgoApplication.isCustomTablet() || ErgoApplication.isCustomSmallTablet()) && ErgoApplication.hasInternetConnection()) {

                if (ErgoApplication.isCustomSmallTablet()) {
                    if (ErgoApplication.getHardware().getBackgroundThread().isV5()) {
                        fragments = new Fragment[]{fragmentCurve, fragmentCoach, fragmentDetails, fragmentHeartRate, appsFragment};
                        fragmentNames = new String[]{"curve", "coach", "details", "heartrate", "apps"};
                    } else {
                        fragments = new Fragment[]{fragmentCurve, fragmentDetails, fragmentHeartRate, appsFragment};
                        fragmentNames = new String[]{"curve", "details", "heartrate", "apps"};
                    }
                } else {
                    fragments = new Fragment[]{fragmentCurve, fragmentCoach, fragmentDetails, fragmentHeartRate, appsFragment};
                    fragmentNames = new String[]{"curve", "coach", "details", "heartrate", "apps"};
                }
            } else {
                if (ErgoApplication.isCustomSmallTablet()) {
                    if (ErgoApplication.getHardware().getBackgroundThread().isV5()) {
                        fragments = new Fragment[]{fragmentCurve, fragmentCoach, fragmentDetails, fragmentHeartRate};
                        fragmentNames = new String[]{"curve", "coach", "details", "heartrate"};
                    } else {
                        fragments = new Fragment[]{fragmentCurve, fragmentDetails, fragmentHeartRate};
                        fragmentNames = new String[]{"curve", "details", "heartrate"};
                    }
                } else {
                    fragments = new Fragment[]{fragmentCurve, fragmentCoach, fragmentDetails, fragmentHeartRate};
                    fragmentNames = new String[]{"curve", "coach", "details", "heartrate"};
                }
            }
        } else {
            if (ErgoApplication.isCustomSmallTablet()) {
                fragsWithEightSport();
            } else {
                fragsWithEight();
            }
        }
        // Every 2000 ms the base class re-reads the device connection status.
        periodicTaskHandler = new PeriodicTaskHandler(2000, () -> Rowing.super.getDeviceConnectionStatus());

        periodicTaskHandler.start();

        // An empty click listener makes emptyView consume taps, so they do not reach the views
        // below it.
        emptyView.setOnClickListener(v -> { });

        resistanceHandler = new Handler();
        viewPagerControl = findViewById(R.id.slowViewPagerButtonLayout);
        // Buttons are added in page order: curve, coach when seat-sensor data may be used,
        // details, heart rate, then media.
        viewPagerControl.setCallback(this);
        viewPagerControl.addButton(getString(R.string.power_curve), R.drawable.icon_force);
        if (ErgoApplication.isSeatSensorUsageAllowed()) {
            viewPagerControl.addButton(getString(R.string.digital_coach), R.drawable.icon_tutorial);
        }
        viewPagerControl.addButton(getString(R.string.details), R.drawable.icon_loupe);
        viewPagerControl.addButton(getString(R.string.heart_rate), R.drawable.icon_heart_rate);
        if (ExperimentalFeatureStorage.showEntertainmentBubbleEnabled() && (ErgoApplication.isCustomTablet() || ErgoApplication.isCustomSmallTablet()) && ErgoApplication.hasInternetConnection()) {
            if (!ErgoApplication.isSeatSensorUsageAllowed()) {
                viewPagerControl.addButton(getString(R.string.media), R.drawable.ic_cinema);
            } else {
                // With seat-sensor use the media button gets an empty label.
                viewPagerControl.addButton("", R.drawable.ic_cinema);
            }
        }
        viewPagerControl.setActiveButton(0);
        EventLogger.setCurrentScreen(this, fragmentNames[0], null);
        // Global hook: on a "coachMode" change it refreshes both coach views. onDestroy sets it to
        // null, so the lambda does not keep referring to this activity.
        ExtensionsKt.trainerType = (val)-> {
            if (val != null && val.equalsIgnoreCase("coachMode") && digitalCoachViewSmallLeft != null && digitalCoachViewSmall != null) {

                digitalCoachViewSmallLeft.updateLineColor();
                digitalCoachViewSmall.updateLineColor();
            }
            return null;

        };

        mPager = findViewById(R.id.slowviewpager);
        mPagerAdapter = new RowingPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // Only one page on each side of the current one is kept; pages farther away are rebuilt
        // when reached.
        mPager.setOffscreenPageLimit(1);

        mPager.setPageMargin(30);

        SettingsNotification.hideMessages(this);


        // Pages are marked visible for lazy loading: the first settled position once, and the next
        // page as soon as a scroll is more than 20 percent towards it. On the last page, position
        // + 1 equals fragments.length, so the current page is used instead. Any exception is
        // ignored.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {



                int adjustedPosition;
                try {
                    if (positionOffset == 0 && !isLazyFragLoaded) {
                        fragments[position].setUserVisibleHint(true);
                        isLazyFragLoaded = true;
                    } else if (positionOffset > 0.2f) {

                        adjustedPosition = (position + 1) == fragments.length? position : (position+1);
                        if(adjustedPosition < 0) {
                            adjustedPosition = 0;
                        }

                        fragments[adjustedPosition].setUserVisibleHint(true);
                    }
                } catch (Exception ignore) {

                }


            }

            @Override
            public void onPageSelected(int position) {
                // With the map, page 0 is the map and has no button, so page p maps to button p -
                // 1, and the map gives -1.
                int adjustedPosition = position - 1;
                if (MapPreferences.isMapFeatureEnabled()) {
                    viewPagerControl.setActiveButton(adjustedPosition);
                } else {
                    viewPagerControl.setActiveButton(position);
                }

                try {
                    // The page name is set as the current screen, logged as the view rowing_<name>
                    // and a click breadcrumb, and kept for the map gesture checks.
                    String activeName = fragmentNames[position];
                    Timber.d("active name: %s", activeName);
                    EventLogger.setCurrentScreen(Rowing.this, activeName, null);
                    offsetSelectedPagePosition = activeName;
                    EventLogger.logView(Rowing.this, "rowing_" + activeName);
                    LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, "viewswitcher", activeName, position);
                } catch (Exception ex) {
                    Crashlytics.logException(ex);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                 // Method not overwritten as not in use
            }
        });


        try {
            // Index errors while building the header are logged, and the rest of onCreate still
            // runs.
            initializeProgressHeader(ErgoApplication.getWorkout());
        } catch (IndexOutOfBoundsException e) {
            Timber.e(e, "Catched index out of bounds...");
        }

        // Touches on the pager reach the swipe detector first; returning false lets the pager
        // still scroll.
        pagerContainer.setOnTouchListener((view, motionEvent) -> {
            swipeGestureDetector.onTouchEvent(motionEvent);

            return false;
        });

        // Without current Play services the map is not staged and an error notification is shown;
        // the rendering controller is still marked training-active, as in the path without a map.
        GoogleApiAvailability gaa = GoogleApiAvailability.getInstance();
        int errorCode = gaa.isGooglePlayServicesAvailable(this);

        if (errorCode != ConnectionResult.SUCCESS) {
            Timber.w("Google Play is not up to date for maps fragment !");

            Crashlytics.logException(new RuntimeException("MapError " + errorCode));
            Notification.makeText(this, "Map Error", "Error with your map. Please contact support", 2500L);
            RenderingTransitionController.INSTANCE.markTrainingActive();
        } else {
            if (MapPreferences.isMapFeatureEnabled() && ErgoApplication.hasInternetConnection()) {
                startStagedMapInitialization();
            } else {
                RenderingTransitionController.INSTANCE.markTrainingActive();
            }
        }

        // Two coach views, one for each big element; onStrokeDataStringReady and
        // initializeTopElements place them into pages.
        digitalCoachViewSmall = new DigitalCoachViewSmall(this);
        digitalCoachViewSmallLeft = new DigitalCoachViewSmall(this);

        heartRateChartAccumulator = 0;
        heartRateCount = 0;

        wattsChartAccumulator = 0;
        wattsCount = 0;

        chartsCountStart = 0; /*Time of initialization*/

        rowTop = findViewById(R.id.row_top);


        elementLeft = rowTop.findViewById(R.id.row_top_element_left);
        elementRight = rowTop.findViewById(R.id.row_top_element_right);

        rowTopElementWide = rowTop.findViewById(R.id.row_top_element_1);
        rowTopElementSmall2 = rowTop.findViewById(R.id.row_top_element_2);
        rowTopElementSmall3 = rowTop.findViewById(R.id.row_top_element_3);
        rowTopElementSmall4 = rowTop.findViewById(R.id.row_top_element_4);


        // Labels follow the page indices declared above: pace on elementRight moves to index 1
        // without seat-sensor use, matching onStrokeDataStringReady, and the score label appears
        // only in challenge mode.
        elementLeft.setLabel(getString(R.string.m_per_500m), INDICES_EL_SPEED500);
        elementLeft.setLabel(getString(R.string.kmh), INDICES_EL_SPEEDKMH);
        elementLeft.setLabel(getString(R.string.cal_per_h), INDICES_EL_KCALH);
        elementLeft.setLabel(getString(R.string.watt), INDICES_EL_POWER);
        if (ErgoApplication.isSeatSensorUsageAllowed()) {
            elementLeft.setLabel(getString(R.string.digital_coach), INDICES_EL_COACH);
        }
        elementRight.setLabel(getString(R.string.per_minute), INDICES_ER_STROKERATE);

        if(ErgoApplication.isSeatSensorUsageAllowed()) {
            elementRight.setLabel(getString(R.string.digital_coach), INDICES_ER_DIGITALCOACH);
            elementRight.setLabel(getString(R.string.m_per_500m), INDICES_ER_SPEED500);
        } else {
            elementRight.setLabel(getString(R.string.m_per_500m),  INDICES_ER_SPEED500 - 1);
        }
        if (Settings.isChallengeModeActive(this)) {
            elementRight.setLabel(getString(R.string.score), INDICES_ER_SCORE);
        }

        rowTopElementWide.setLabel(getString(R.string.min_sec));

        // rowTopElementSmall2 slots are four averages, then heart rate at 4; rowTopElementSmall3
        // slots are meters, calories and heart rate.
        rowTopElementSmall2.setLabel(getString(R.string.average_per500m), 0);
        rowTopElementSmall2.setLabel(getString(R.string.average_kmh), 1);
        rowTopElementSmall2.setLabel(getString(R.string.average_calh), 2);
        rowTopElementSmall2.setLabel(getString(R.string.average_watts), 3);
        rowTopElementSmall2.setLabel(getString(R.string.heart_rate), 4);

        rowTopElementSmall3.setLabel(getString(R.string.m), 0);
        rowTopElementSmall3.setLabel(getString(R.string.calories), 1);
        rowTopElementSmall3.setLabel(getString(R.string.heart_rate), 2);


        rowTopElementSmall4.setLabel(getString(R.string.meters_per_stroke));

        // Every element is filled with zero values before the visible pages are chosen.
        initializeTopElements();
        // The "calories" working unit selects page 1 of rowTopElementSmall3; any other unit
        // selects page 0, meters.
        if (RowingStorage.getWorkingUnit().equals("calories")) {
            rowTopElementSmall3.setPage(INDICES_EL_SPEEDKMH);
        } else {
            rowTopElementSmall3.setPage(INDICES_EL_SPEED500);
        }

        fragmentDetails.setDetailElement1Label(getString(R.string.strokelength));
        fragmentDetails.setDetailElement2Label(getString(R.string.time_drive));
        fragmentDetails.setDetailElement3Label(getString(R.string.time_recovery));
        fragmentDetails.setDetailElement4Label(getString(R.string.recovery_pull_ratio));

        fragmentDetails.setDetailElement6Label(getString(R.string.power));
        fragmentDetails.setDetailElement7Label(getString(R.string.max_force));
        fragmentDetails.setDetailElement8Label(getString(R.string.stroke_number));

        fragmentDetails.setDetailElement1Content("0.00m");
        fragmentDetails.setDetailElement2Content("0.0s");
        fragmentDetails.setDetailElement3Content("0.0s");
        fragmentDetails.setDetailElement4Content("0:0");
        // Detail element 5 shows calories, slide length or distance per stroke, depending on
        // device and seat sensor; updateDetailsWithStroke and onKcalReceived fill it later.
        if(ErgoApplication.isCustomTablet()) {
            if (!ErgoApplication.isSeatSensorUsageAllowed()) {
                fragmentDetails.setDetailElement5Label(getString(R.string.calories));
                fragmentDetails.setDetailElement5Content("0");
            } else {
                fragmentDetails.setDetailElement5Label(getString(R.string.slide_length));
                fragmentDetails.setDetailElement5Content("0.00m");
            }
        } else {
            if(ErgoApplication.isSeatSensorUsageAllowed()) {
                fragmentDetails.setDetailElement5Label(getString(R.string.slide_length));
            } else {
                fragmentDetails.setDetailElement5Label(getString(R.string.distance_per_stroke));
            }

            fragmentDetails.setDetailElement5Content("0.00m");
        }

        fragmentDetails.setDetailElement6Content("0W");
        fragmentDetails.setDetailElement7Content("0N");
        fragmentDetails.setDetailElement8Content("0");


        // The stored unit selects the same page on elementLeft and on the averages element:
        // minutes_per_distance 0, calories_per_hour 2, watts 3, anything else km/h at 1. A
        // connected heart-rate monitor then switches the averages element to heart rate.
        String unit = UnitsStorage.getPerformMeasureUnit();
        if (unit.equals("minutes_per_distance")) {
            elementLeft.setPage(0);
            rowTopElementSmall2.setPage(0);
        } else if (unit.equals("calories_per_hour")) {
            elementLeft.setPage(2);
            rowTopElementSmall2.setPage(2);
        } else if (unit.equals("watts")) {
            elementLeft.setPage(3);
            rowTopElementSmall2.setPage(3);
        } else {
            elementLeft.setPage(1);
            rowTopElementSmall2.setPage(1);
        }
        if (ErgoApplication.getHeartRateMonitor().isConnected()) {
            rowTopElementSmall2.setPage(4);
        }
        elementRight.setPage(0);
        increaseRestistanceBtn = findViewById(R.id.increase_resistance_button);
        reduceRestistanceBtn = findViewById(R.id.reduce_resistance_button);
        currentResistanceTextView = findViewById(R.id.current_resistance_text);
        currentResistanceImageView = findViewById(R.id.current_resistance_image);

        fullScreenBtniv = findViewById(R.id.full_screen_btn);
        rlFullScreen = findViewById(R.id.rl_full_screen);
        smallScreenLayout  = findViewById(R.id.normal_screen_layout);
        // Full screen is offered only with the map feature.
        if(!MapPreferences.isMapFeatureEnabled()) {
            fullScreenBtniv.setVisibility(View.INVISIBLE);
            rlFullScreen.setVisibility(View.INVISIBLE);
        }

        // zoomLevel is read once here; leaving full screen restores that level, whatever the
        // double taps chose since then.
        if(fullScreenBtn == null) {
            fullScreenBtn = findViewById(R.id.right_view);
            fullScreenActivated = false;
            int zoomLevel = MapPreferences.getMapZoomLevel();
            rlFullScreen.setOnClickListener(new ErgoOnClickListener("full-screen") {
                @Override
                public void onClickEvent(View view) {
                    if(fullScreenActivated) {
                        leaveFullScreenMode();
                        emptyView.setVisibility(View.VISIBLE);
                        fullScreenActivated = false;
                        MapPreferences.setMapZoomLevel(zoomLevel);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        enterFullScreenMode();
                        fullScreenActivated = true;
                    }
                }
            });
        }

        // Both buttons set disableZoomOnDoubleTap, so a quick second tap is not taken as a map
        // double tap, then log the step read after the change, or 1 when no controller is present.
        increaseRestistanceBtn.setOnClickListener(new ErgoOnClickListener("increase_resistance") {
            @Override
            public void onClickEvent(View v) {
                disableZoomOnDoubleTap = true;
                increaseResistance();

                Crashlytics.log("increase_resistance");
                Timber.i("Increasing resistance to %s", (ErgoApplication.getHardware() != null && ErgoApplication.getHardware().getResistanceAuthority() != null && ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController() != null) ? ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().getCurrentStep() : 1);
            }
        });

        reduceRestistanceBtn.setOnClickListener(new ErgoOnClickListener("reduce_resistance") {
            @Override
            public void onClickEvent(View v) {
                disableZoomOnDoubleTap = true;
                reduceResistance();

                Crashlytics.log("reduce resistance");
                Timber.i("Decreasing resistance to %s", (ErgoApplication.getHardware() != null && ErgoApplication.getHardware().getResistanceAuthority() != null && ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController() != null) ? ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().getCurrentStep() : 1);
            }
        });


        resistanceSettingsButton = findViewById(R.id.current_resistance_layout);

        currentStepDiscreteProgress = findViewById(R.id.discreteCstep);

        // Tapping the current resistance opens the rowing settings.
        resistanceSettingsButton.setOnClickListener(new ErgoOnClickListener("resistanceOptions") {
            @Override
            public void onClickEvent(View view) {
                openRowingSettings();
            }
        });
        autoResistanceImageView = findViewById(R.id.auto_resistance_image);
        autoResistanceImageView.setVisibility(View.GONE);

        heartrateResistanceImageView = findViewById(R.id.heartrate_resistance_image);

        // Heart-rate stepping is switched off at start when it is offered but no monitor is
        // connected, or when it is not offered but still enabled.
        if (ErgoApplication.getDynamicResistanceController().isHeartrateResistanceSteppingOptionEnabled()) {
            if (!ErgoApplication.getHeartRateMonitor().isConnected()) {
                ErgoApplication.getDynamicResistanceController().setHeartrateResistanceStepping(false);
            }
        } else {
            if (ErgoApplication.getDynamicResistanceController().isHeartrateResistanceSteppingEnabled()) {
                ErgoApplication.getDynamicResistanceController().setHeartrateResistanceStepping(false);
            }
        }
        if (!ErgoApplication.getDynamicResistanceController().isHeartrateResistanceSteppingOptionEnabled()) {
            heartrateResistanceImageView.setVisibility(View.GONE);
        }

        // Both backgrounds are loaded once and swapped by activateBeastMode and
        // deactivateBeastMode.
        normalBackgroundDrawable = ContextCompat.getDrawable(this, R.drawable.normal_background_rect);
        beastModeDrawable = ContextCompat.getDrawable(this, R.drawable.beast_mode_rect);

        this.mViewInitialier = new ViewInitializer(this);

        mTopRoot = rowTop.findViewById(R.id.rowing_top_root);

        fragmentHeartRate.addConnectButtonListener(new ErgoOnClickListener("frag-heart-rate") {
            @Override
            public void onClickEvent(View view) {

                openHRSettings();

            }
        });
        // A signed-in user's config is applied in the callback; otherwise the local one is used
        // only when auto-save is enabled. Either way showUIConfig sets externalUIConfigLoaded,
        // which stops ViewInitializer from choosing the page.
        Timber.d("Loading UI config !");
        if(ErgoApplication.getUserManager() != null && ErgoApplication.getUserManager().isUser()){
            UiConfigExtensionsKt.loadUIConfigFromFirebase(this, config -> {
                if(config != null) {
                    showUIConfig(config);
                }
                return Unit.INSTANCE;
            });
        } else {
            if (UnitsStorage.getAutoSaveRowingUIConfigEnabled()) {
                showUIConfig(UiConfigExtensionsKt.loadUIConfigFromLocalStorage());
            }
        }
        StartMenu.indicateRowingWasStarted(this);


        // Result of the WorkoutFinished overlay. "home" or "timeout" leaves without asking;
        // "continue" starts a fresh Standard workout; "repeat" rebuilds a workout from the same
        // interval configs, named by the first interval's type, and resets entertainment offsets,
        // map distances and the progress bar.
        this.getSupportFragmentManager().setFragmentResultListener("WorkoutFinishedRequest", this, (requestKey, result) -> {
            String action = result.getString("WorkoutFinishedAction");
            if (action != null) {
                Workout workout = ErgoApplication.getWorkout();
                switch (action) {
                    case "home":
                    case "timeout": {
                        if("timeout".equals(action)) {
                            Timber.i("Returning home due to TIMEOUT");
                        }
                        IswitchToStartMenuBypassDialog();
                        break;
                    }
                    case "continue": {
                        WorkoutIntervalConfig inf = new WorkoutIntervalConfig.Standard();
                        ErgoApplication.setWorkout(new Workout(inf, ""));
                        IhideWorkoutFinished();

                        IinitializeTopElements();
                        break;
                    }
                    case "repeat": {
                        List<WorkoutIntervalConfig> configs = new ArrayList<>();
                        for(WorkoutInterval interval : workout.getIntervals()) {
                            configs.add(interval.getConfig());
                        }
                        for (int i = 0; i < configs.size(); i++) {
                            Timber.d("check configs -----%s", configs.get(i).getWorkoutType());
                        }
                        EntertainmentExtensionsKt.currentOffsetStored = 0;
                        EntertainmentExtensionsKt.listIndex = 0;
                        String str = "";
                        // An empty interval list leaves the type as an empty string instead of
                        // failing.
                        try {
                            str = workout.getIntervals().get(0).getConfig().getWorkoutType();
                        } catch (Exception ignored) { }
                        ErgoApplication.setWorkout(new Workout(configs, str));
                        IhideWorkoutFinished();
                        IresetMap();

                        IinitializeTopElements();
                        IresetWorkoutProgressBar(ErgoApplication.getWorkout());
                        break;
                    }
                }
            }
        });
    }

    /**
     * While the activity is not finishing or destroyed, each touch reaches the scale detector
     * before normal dispatch; afterwards touches are consumed without dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (!isFinishing() && !isDestroyed()) {
            try {
                if(mScaleDetector != null) {
                    mScaleDetector.onTouchEvent(ev);
                }

            } catch (Exception ignore) { }
            return super.dispatchTouchEvent(ev);
        }

        return true;
    }

    /**
     * Called for each interval sample from the boat. A workout with one distance or duration
     * interval gets one halfway message; any other workout gets marks every 5000 m and every 1800
     * s of interval clock, unless the interval config has its own notification text. The marks
     * advance even when no text is shown, so each mark is passed once.
     */
    void parseWorkoutDataToTrainerMessages(Workout workout, WorkoutInterval currentInterval) {

        if (workout.getIntervals().size() == 1 && currentInterval.getConfig().getType() == WorkoutIntervalConfig.Type.Distance && !halfwayPassed) {
            // Example: a 2000 m row shows the halfway message once currTotalDistance passes 1000.
            if (currTotalDistance > ((WorkoutIntervalConfig.Distance) currentInterval.getConfig()).getDistance() / 2) {
                showWorkoutNotification(getString(R.string.halfway_through_dist_title), String.format(getString(R.string.halfway_through_dist_desc), ((WorkoutIntervalConfig.Distance) currentInterval.getConfig()).getDistance() / 2));
                halfwayPassed = true;
            }
        } else if (workout.getIntervals().size() == 1 && currentInterval.getConfig().getType() == WorkoutIntervalConfig.Type.Duration && !halfwayPassed) {
            // Halfway is the integer half of the duration. Examples: 1800 s gives 900, that is 15
            // minutes and 0 seconds; 150 s gives 75, that is 1 minute and 15 seconds; 90 s gives
            // 45, shown in seconds.
            if (currentInterval.getClockMillis() / 1000f > ((WorkoutIntervalConfig.Duration) currentInterval.getConfig()).getDurationSeconds() / 2) {
                int time = ((WorkoutIntervalConfig.Duration) currentInterval.getConfig()).getDurationSeconds() / 2;
                int minutes = (int) Math.floor(time / 60d);
                if (time < 60) {
                    showWorkoutNotification(getString(R.string.halfway_through_time_title), String.format(getString(R.string.halfway_through_seconds_desc), time));
                } else {
                    int seconds = time % 60;
                    if (seconds == 0 && minutes == 1) {
                        showWorkoutNotification(getString(R.string.halfway_through_time_title), String.format(getString(R.string.halfway_through_minutes_desc), minutes));
                    } else if (seconds == 0) {
                        showWorkoutNotification(getString(R.string.halfway_through_time_title), String.format(getString(R.string.halfway_through_minutes_desc), minutes));
                    } else if (seconds == 1 && minutes == 1) {
                        showWorkoutNotification(getString(R.string.halfway_through_time_title), String.format(getString(R.string.halfway_through_minute_second_desc), minutes, seconds));
                    } else if (seconds == 1 && minutes > 1) {
                        showWorkoutNotification(getString(R.string.halfway_through_time_title), String.format(getString(R.string.halfway_through_minutes_second_desc), minutes, seconds));
                    } else if (minutes == 1) {
                        showWorkoutNotification(getString(R.string.halfway_through_time_title), String.format(getString(R.string.halfway_through_minute_seconds_desc), minutes, seconds));
                    } else {
                        showWorkoutNotification(getString(R.string.halfway_through_time_title), String.format(getString(R.string.halfway_through_minutes_seconds_desc), minutes, seconds));

                    }
                }
                halfwayPassed = true;
            }
        } else {
            // nextDistNotification > 0 stops a zero mark from firing. Example: passing 5003 m
            // shows the 5000 m mark, and the next one fires after 10000 m.
            if (currTotalDistance > nextDistNotification && nextDistNotification > 0) {
                if (!currentInterval.getConfig().hasNotificationText()) {
                    String text = String.format(getString(R.string.distance_mark_desc), nextDistNotification);
                    String title = String.format(getString(R.string.distance_mark_title), nextDistNotification);

                    showWorkoutNotification(title, text);
                }
                nextDistNotification += DIST_NOTIFICATION;
            }
            if (currentInterval.getClockMillis() / 1000f > nextTimeNotification && nextTimeNotification > 0) {

                if (!currentInterval.getConfig().hasNotificationText()) {
                    // The mark is shown in minutes: 1800 s reads 30, 3600 s reads 60.
                    int time = (int) (nextTimeNotification / 60);
                    String text = String.format(getString(R.string.time_mark_desc), time);
                    String title = String.format(getString(R.string.time_mark_title), time);

                    showWorkoutNotification(title, text);
                }

                nextTimeNotification += TIME_NOTIFICATION_SECS;
            }
        }




    }

    /**
     * When the interval stored from the previous sample now reports Finished, its section is
     * closed on whichever header is in use and the toast flag is reset; then the new interval
     * replaces it for InterfaceUpdater and onIntervalAboutToFinish.
     */
    void onIntervalDataFromBoat(WorkoutInterval workoutInterval) {

        if (lastBoatSampleWorkoutInterval != null && lastBoatSampleWorkoutInterval.getStatus() == WorkoutIntervalStatus.Finished) {
            if (header != null && !ErgoApplication.getWorkout().isInfiniteIntervalWorkout()) {
                header.finishIntervalSection(lastBoatSampleWorkoutInterval);
                toastShownForCurrentInterval = false;
            } else if (infiniteProgressHeader != null) {
                try {
                    toastShownForCurrentInterval = false;
                    infiniteProgressHeader.finishIntervalSection(lastBoatSampleWorkoutInterval);
                } catch (NullPointerException ignored) {
                    Timber.v(ignored, "caught null pointer in infinite progress header");
                }
            }
        }

        lastBoatSampleWorkoutInterval = workoutInterval;
    }

    // Gets the current UI configuration
    private RowingUIConfig getCurrentUIConfig() {
        // Reads the visible pages back into a RowingUIConfig that closeRowing stores. Pager
        // positions are mapped to the fixed order MAP, FORCE, COACH, DETAILS, HEARTRATE, APPS by
        // adding 1 when there is no map page, and 1 more from index 2 on when there is no coach
        // page. Example: without map or coach, details at pager index 1 becomes 2, then 3,
        // DETAILS.
        RowingUIConfig output = new RowingUIConfig();

        if(elementRight != null) {
            // Page 1 of elementRight is the coach view; any other page, score included, is stored
            // as stroke rate.
            if (elementRight.getPage() == 1) {
                output.rightLargeDisplayUnit = RowingUIConfig.RightLargeDisplayUnit.COACH;
            } else {
                output.rightLargeDisplayUnit = RowingUIConfig.RightLargeDisplayUnit.STROKERATE;
            }
        }

        if(elementLeft != null) {
            switch (elementLeft.getPage()) {
                case 0:
                    output.powerUnit = RowingUIConfig.PowerUnit.MIN_500M;
                    break;
                case 1:
                    output.powerUnit = RowingUIConfig.PowerUnit.KM_H;
                    break;
                case 2:
                    output.powerUnit = RowingUIConfig.PowerUnit.KCALS_H;
                    break;
                case 3:
                    output.powerUnit = RowingUIConfig.PowerUnit.WATTS;
                    break;
                case 4:
                    output.powerUnit = RowingUIConfig.PowerUnit.COACH;
                    break;
                default:
                    output.powerUnit = RowingUIConfig.PowerUnit.MIN_500M;
                    break;
            }
        }

        if(rowTopElementSmall2 != null) {
            switch (rowTopElementSmall2.getPage()) {
                case 0:
                    output.rightSmallDisplayUnit = RowingUIConfig.RightSmallDisplayUnit.AVG_MIN_500M;
                    break;
                case 1:
                    output.rightSmallDisplayUnit = RowingUIConfig.RightSmallDisplayUnit.AVG_KM_H;
                    break;
                case 2:
                    output.rightSmallDisplayUnit = RowingUIConfig.RightSmallDisplayUnit.AVG_KCALS_H;
                    break;
                case 3:
                    output.rightSmallDisplayUnit = RowingUIConfig.RightSmallDisplayUnit.AVG_WATTS;
                    break;
                case 4:
                    output.rightSmallDisplayUnit = RowingUIConfig.RightSmallDisplayUnit.HEARTRATE;
                    rowTopElementSmall2.setPage(4);
                    break;
                default:
                    output.rightSmallDisplayUnit = RowingUIConfig.RightSmallDisplayUnit.AVG_MIN_500M;
                    break;
            }
        }

        if(rowTopElementSmall3 != null) {
            switch (rowTopElementSmall3.getPage()) {
                case 0:
                    output.leftSmallDisplayUnit = RowingUIConfig.LeftSmallDisplayUnit.METERS;
                    break;
                case 1:
                    output.leftSmallDisplayUnit = RowingUIConfig.LeftSmallDisplayUnit.KCALS;
                    break;
                case 2:
                    output.leftSmallDisplayUnit = RowingUIConfig.LeftSmallDisplayUnit.HEARTRATE;
                    break;
                default:
                    output.leftSmallDisplayUnit = RowingUIConfig.LeftSmallDisplayUnit.METERS;
                    break;
            }
        }
        int itemNumber = mPager.getCurrentItem();
        Timber.d("current item is---%s", itemNumber);
        if (!MapPreferences.isMapFeatureEnabled()) {
            itemNumber = itemNumber + 1;
        }
        if (itemNumber >= 2 && !Arrays.asList(fragmentNames).contains("coach")) {
            itemNumber = itemNumber + 1;
        }

        switch (itemNumber) {
            case 0:
                output.bottomFragmentPreference = RowingUIConfig.BottomFragmentPreference.MAP;
                break;
            case 1:
                output.bottomFragmentPreference = RowingUIConfig.BottomFragmentPreference.FORCE;
                break;
            case 2:
                output.bottomFragmentPreference = RowingUIConfig.BottomFragmentPreference.COACH;
                break;
            case 3:
                output.bottomFragmentPreference = RowingUIConfig.BottomFragmentPreference.DETAILS;
                break;
            case 4:
                output.bottomFragmentPreference = RowingUIConfig.BottomFragmentPreference.HEARTRATE;
                break;
            case 5:
                output.bottomFragmentPreference = RowingUIConfig.BottomFragmentPreference.APPS;
                break;
            default:
                output.bottomFragmentPreference = RowingUIConfig.BottomFragmentPreference.MAP;
                break;
        }

        // Coach mode 1 is stored as HARD, any other mode as EASY.
        if(Settings.getCoachMode() == 1) {
            output.coachSetting = RowingUIConfig.CoachSetting.HARD;
        } else {
            output.coachSetting = RowingUIConfig.CoachSetting.EASY;
        }

        return output;
    }

    /**
     * Applies a saved or received UI configuration to the rowing screen.
     *
     * @param rowingUIConfig UI Config received or saved
     */
    private void showUIConfig(RowingUIConfig rowingUIConfig) {
        // A null config leaves the pages chosen in onCreate, and externalUIConfigLoaded stays
        // false.
        if (rowingUIConfig == null) {
            return;
        }
        Timber.d("rowing ui config: %s, %b", rowingUIConfig.bottomFragmentPreference, rowingUIConfig.bottomFragmentPreference == RowingUIConfig.BottomFragmentPreference.FORCE);

        if(elementRight != null) {
            // Challenge mode shows the score page, 3, whatever the stored choice.
            if (!Settings.isChallengeModeActive(this)) {
                if (rowingUIConfig.rightLargeDisplayUnit != null && rowingUIConfig.rightLargeDisplayUnit == RowingUIConfig.RightLargeDisplayUnit.COACH) {
                    elementRight.setPage(1);
                } else {
                    elementRight.setPage(0);
                }
            } else {
                elementRight.setPage(3);
            }
        }

        if (elementLeft != null && rowingUIConfig.powerUnit != null) {
            switch (rowingUIConfig.powerUnit) {
                case KM_H:
                    elementLeft.setPage(1);
                    break;
                case KCALS_H:
                    elementLeft.setPage(2);
                    break;
                case WATTS:
                    elementLeft.setPage(3);
                    break;
                case COACH:
                    // The small tablet does not get the coach page on elementLeft, so COACH falls
                    // back to pace.
                    if (ErgoApplication.isCustomSmallTablet()) {
                        elementLeft.setPage(0);
                    } else {
                        elementLeft.setPage(4);
                    }
                    break;
                case MIN_500M:
                default:
                    elementLeft.setPage(0);
                    break;
            }
        }
        if(rowTopElementSmall2 != null && rowingUIConfig.rightSmallDisplayUnit != null) {
            switch (rowingUIConfig.rightSmallDisplayUnit) {
                case AVG_MIN_500M:
                    rowTopElementSmall2.setPage(0);
                    break;
                case AVG_KM_H:
                    rowTopElementSmall2.setPage(1);
                    break;
                case AVG_KCALS_H:
                    rowTopElementSmall2.setPage(2);
                    break;
                case AVG_WATTS:
                    rowTopElementSmall2.setPage(3);
                    break;
                case HEARTRATE:
                    rowTopElementSmall2.setPage(4);
                    break;
                default:
                    rowTopElementSmall2.setPage(0);
                    break;
            }
        }
        if(rowTopElementSmall3 != null && rowingUIConfig.leftSmallDisplayUnit != null) {
            switch (rowingUIConfig.leftSmallDisplayUnit) {
                case METERS:
                    rowTopElementSmall3.setPage(0);
                    break;
                case KCALS:
                    rowTopElementSmall3.setPage(1);
                    break;
                case HEARTRATE:
                    rowTopElementSmall3.setPage(2);
                    break;
                default:
                    rowTopElementSmall3.setPage(0);
                    break;
            }
        }

        if(rowingUIConfig.bottomFragmentPreference != null) {
            // Without the coach page, the pages after it sit one button earlier.
            int noCoach = fragmentNames != null && !Arrays.asList(fragmentNames).contains("coach") ? 1 : 0;
            // These are button indices, not pager positions: -1 is the map, and pages after a
            // missing coach page move one earlier. Example: without coach, HEARTRATE selects 3 - 1
            // = 2. Each choice is force-loaded, so its content is built at once.
            switch(rowingUIConfig.bottomFragmentPreference) {
                case MAP:
                    setActiveViewpager(-1, true);
                    break;
                case FORCE:
                    setActiveViewpager(0, true);
                    break;
                case COACH:
                    if(ErgoApplication.isCustomSmallTablet()) {
                        setActiveViewpager(0, true);
                    } else {
                        setActiveViewpager(1, true);
                    }
                    break;
                case DETAILS:
                    setActiveViewpager(2 - noCoach, true);
                    break;
                case HEARTRATE:
                    setActiveViewpager(3 - noCoach, true);
                    break;
                case APPS:
                    setActiveViewpager(4 - noCoach, true);
                    break;
                default:
                    setActiveViewpager(0, true);
                    break;
            }
        }

        // Set after the page has been chosen, so the delayed ViewInitializer leaves it alone.
        this.externalUIConfigLoaded = true;

        // The stored coach difficulty is written to settings and pushed to listeners; a missing
        // setting counts as EASY.
        if(rowingUIConfig.coachSetting != null && rowingUIConfig.coachSetting == RowingUIConfig.CoachSetting.HARD) {
            Settings.setCoachMode(1, this);

            if(coachUIChangeListeners != null) {
                for (CoachUIChangeListener coachUIChangeListener : coachUIChangeListeners) {
                    coachUIChangeListener.onCoachDifficultyChanged(1);
                }
            }
        } else {
            Settings.setCoachMode(0, this);
            if(coachUIChangeListeners != null) {
                for (CoachUIChangeListener coachUIChangeListener : coachUIChangeListeners) {
                    coachUIChangeListener.onCoachDifficultyChanged(0);
                }
            }
        }
    }

    /**
     * Back does nothing; the screen is left through the header's left button or other callers of
     * switchToStartMenu and closeRowing.
     */
    @Override
    public void onBackPressed() { }

    /**
     * At most one notification every 10 s, and only with workout notifications enabled. The
     * timestamp is taken even for an empty message, which then still counts against the 10 s.
     * Math.max turns a clock that moved back into 0 elapsed, which blocks the message.
     */
    private void showWorkoutNotification(String title, String message) {
        if(ErgoApplication.isWorkoutNotificationsEnabled() && Math.max(0, System.currentTimeMillis() - lastWorkoutNotification) > 10000) {
            lastWorkoutNotification = System.currentTimeMillis();
            if(message != null && !message.equals("")) {
                SettingsNotification.makeText(Rowing.this, title, message, R.drawable.icon_coach_ci, 6500L);
            }
        }
    }

    /**
     * A NaN or infinite score resets the field to 0 and shows 0.0; otherwise one decimal in the
     * default locale, for example 12.34 becomes 12.3, or 12,3 where a comma is the decimal mark.
     */
    private String formatScore(Float s) {
        if (s.isInfinite() || s.isNaN()) {
            s = (score = 0);
        }

        return String.format(Locale.getDefault(), "%.1f", s);
    }

    /**
     * The challenge score comes from the data handler, not from the score field.
     */
    @Override
    public Float getScore() {
        return mDataHandler.getScore();
    }

    /**
     *  Updates the detail fragment with the values of a single stroke.
     *
     * @param stroke                Stroke that needs to be formated for use
     */
    void updateDetailsWithStroke(Stroke stroke) {
        // Element 5 is written only with seat-sensor use, as slide length, or on that device
        // class, as distance per stroke; otherwise it keeps the value written elsewhere, such as
        // calories from onKcalReceived.
        this.fragmentDetails.setDetailElement1Content(formatStrokeLength(stroke));
        this.fragmentDetails.setDetailElement2Content(formatDriveTime(stroke));
        this.fragmentDetails.setDetailElement3Content(formatRecoveryTime(stroke));
        this.fragmentDetails.setDetailElement4Content(formatRecoveryDriveRatio(stroke));

        if(ErgoApplication.isSeatSensorUsageAllowed()) {
            this.fragmentDetails.setDetailElement5Content(formatSlideLength(stroke));
        } else if (ErgoApplication.isAUG10()) {
            this.fragmentDetails.setDetailElement5Content(formatDistancePerMeter(stroke.meterPerStroke));
        }

        this.fragmentDetails.setDetailElement6Content(formatPowerWithW(stroke.power));
        this.fragmentDetails.setDetailElement7Content(formatMaxForce(stroke));
        this.fragmentDetails.setDetailElement8Content("" + stroke.strokeNumber);
    }

    /**
     * Debug path with the same rule as the header button: a finished workout closes at once,
     * otherwise switchToStartMenu decides. clickedFromAppsFrag is cleared first, so onDestroy
     * resets the workout.
     */
    public void debugTriggerLeave() {
        runOnUiThread(() -> {
            Timber.i("Closing rowing by DEBUG INTENT");
            EntertainmentExtensionsKt.clickedFromAppsFrag = false;
            Workout workout = ErgoApplication.getWorkout();
            if (workout != null && workout.getStatus().equals(WorkoutStatus.Finished)) {
                // A finished workout closes without asking.
                closeRowing();
            } else {
                switchToStartMenu();
            }
        });
    }

    /**
     * The leave behaviour comes from a stored option: never_ask closes at once, always_ask always
     * shows the 20 s confirmation, and automatic or any unknown value asks only while the boat is
     * moving.
     */
    public void switchToStartMenu() {
        String configuredOption = ExperimentalFeatureStorage.getLeaveEntertainmentOptions();
        switch (configuredOption) {
            case "never_ask": {
                closeRowing();
                break;
            }
            case "always_ask": {
                switchToStartMenuAlwaysAsk();
                break;
            }
            case "automatic":
            default: {
                switchToStartMenuIfOK();
                break;
            }
        }
    }

    /**
     * Stores the current UI layout, adds the session to the device statistics if the workout has
     * not finished, logs a user abort for a non-dummy interval, then opens the start menu and
     * finishes; onDestroy does the rest of the teardown.
     */
    void closeRowing() {
        // Stores UI configuration
        UiConfigExtensionsKt.handleTrainingEnd(this, getCurrentUIConfig());

        // Distance is truncated for DeviceStatsHelper, so 1234.9 m counts as 1234. A finished
        // workout was already counted by its summary.
        if (ErgoApplication.getWorkout().getStatus() != WorkoutStatus.Finished) {
            int totalMetersInt = (int)currTotalDistance;
            DeviceStatsHelper.addValues(currTotalTime, totalMetersInt);

            try {
                LocalDeviceStatsStorage.addData(currTotalDistance, currActualDuration);
            } catch (Exception x)
            {
                Timber.d(x, "Error writing device stats!!!");
            }
        }

        if (ErgoApplication.getWorkout().getCurrentInterval().getConfig().getType() != WorkoutIntervalConfig.Type.Dummy) {
            // Log that we aborted the workout.
            ErrorLogStorage.i("Workout ended by -> User clicked back button");

        }

        startActivity(new Intent(new Intent(this, StartMenu.class)));

        finish();
    }

    /**
     * Posts to the UI thread: shows the header with its animation and, when a resistance layout is
     * set, resets its margins.
     */
    private void showPauseViews() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showHeader();
                if (resistanceLayout != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) resistanceLayout.getLayoutParams();
                    params.setMargins(10, 13, 15, 4); //substitute parameters for left, top, right, bottom
                    resistanceLayout.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * Hides the stats, the top row, the header progress bars and the clock so only the map
     * remains. The click listener sets fullScreenActivated after calling this, so the early return
     * only stops a call made while the flag is already set.
     */
    void enterFullScreenMode() {

        if (fullScreenActivated) {
            return;

        }

        if(smallScreenLayout != null) {
            smallScreenLayout.setVisibility(View.GONE);
        }

        if(rowTop != null) {
            rowTop.setVisibility(View.GONE);
        }

        if(header != null) {
            header.hideProgressBar();
        }

        if(infiniteProgressHeader != null) {
            infiniteProgressHeader.hideProgressBar();
        }

        TextView minutes = findViewById(R.id.time_minutes);
        TextView hours = findViewById(R.id.time_hours);
        TextView colon = findViewById(R.id.time_colon);

        if (minutes != null) {
            minutes.setVisibility(View.INVISIBLE);
        }
        if (hours != null) {
            hours.setVisibility(View.INVISIBLE);
        }
        if (colon != null) {
            colon.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Reverse of enterFullScreenMode: shows the same views again, and returns early when full
     * screen is not active.
     */
    void leaveFullScreenMode() {
        if (!fullScreenActivated) {
            return;
        }

        if(smallScreenLayout != null) {
            smallScreenLayout.setVisibility(View.VISIBLE);
        }

        if(rowTop != null) {
            rowTop.setVisibility(View.VISIBLE);
        }

        if(header != null) {
            header.showProgressBar();
        }

        if(infiniteProgressHeader != null) {
            infiniteProgressHeader.showProgressBar();
        }

        TextView minutes = findViewById(R.id.time_minutes);
        TextView hours = findViewById(R.id.time_hours);
        TextView colon = findViewById(R.id.time_colon);

        if (minutes != null) {
            minutes.setVisibility(View.VISIBLE);
        }
        if (hours != null) {
            hours.setVisibility(View.VISIBLE);
        }
        if (colon != null) {
            colon.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Order matters: listeners and the data handler are attached, stopped is cleared before the
     * update loop is posted so that it keeps reposting, and the clock task starts only if onPause
     * shut the previous one down.
     */
    @Override
    public void onResume() {
        super.onResume();
        ErgoApplication.addWorkoutSampleListener(mSampleForwarder);

        // Google's MapView receives onResume here and onPause in onPause; Mapbox's view receives
        // onStart and onStop instead.
        if (mapView instanceof MapView) {
            ((MapView) mapView).onResume();
        } else if (mapView instanceof com.mapbox.maps.MapView) {
            ((com.mapbox.maps.MapView) mapView).onStart();
        }

        Crashlytics.setString("rowing_state", "resuming");
        if (timeoutFixer != null) {
            timeoutFixer.applyDisplayTimeoutFix();
        }

        Timber.i("Resuming rowing");

        if (getMyApplication() != null) {
            getMyApplication().setRFIDMode((byte) 0x02);
            LocalErgoIDStorage.persistErgoIDAsync();
        } else {
            Timber.w("Rowing resume ! getApplication is null!!");
        }

        stopped = false;
        // Heart-rate stepping counters start fresh after each resume.
        ErgoApplication.getDynamicResistanceController().resetHeartrateCounters();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);


        Timber.d("notified adding workout lifecycle listener");
        ErgoApplication.addWorkoutLifecycleListener(this);
        ErgoApplication.addWorkoutIntervalLifecycleListener(this);

        if (mapFeature != null) {
            mapFeature.onResume();
            if (fragmentMaps != null && fragmentMaps.getDebugAdapter() != null) {
                mapFeature.setDebugAdapter(fragmentMaps.getDebugAdapter());
            }
        }

        // A new single-thread scheduler is created on each resume; the first tick comes after 1 s,
        // then one every second.
        if (!this.isTaskRunning) {
            // Run the scheduler for updating the time every second
            scheduler = Executors.newSingleThreadScheduledExecutor();
            updateTimeTask = new UpdateTimeEverySecond(this);
            scheduledFuture = scheduler.scheduleAtFixedRate(updateTimeTask, 1, 1, TimeUnit.SECONDS);

            this.isTaskRunning = true;
        }
        // A new handler on each resume, registered by name so onDestroy can unregister it.
        mInterfaceUpdateHandler = new Handler();
        DefaultExecutorSupplier.getInstance().registerHandler("rowing-interface-updater", mInterfaceUpdateHandler);



        // The initial page choice waits 500 ms after each resume on which it has not yet run.
        if(mViewInitialier != null && !mViewInitialier.hasRun) {
            mInterfaceUpdateHandler.postDelayed(this.mViewInitialier, 500);
        }

        this.mInterfaceUpdateRunnable = new InterfaceUpdater();
        // The 50 ms loop starts 500 ms after resume.
        mInterfaceUpdateHandler.postDelayed(this.mInterfaceUpdateRunnable, 500);
        ErgoApplication.reportActivity(this);

        mDataHandler.listen();

        this.mLifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
        if(mapFeature != null && mapFeature.getMyNavigationMarker() != null){
            mapFeature.getMyNavigationMarker().onResume();
        }

        if(frameDebugger != null) {
            frameDebugger.onResume();
        }

        // On that device class, 3000 ms after resume the first-time resistance flag is set and a
        // MagPosDiscreteController re-applies its step; any other controller type is only logged.
        // onDestroy removes this post if it has not run yet.
        if (ErgoApplication.isEightEleven()) {
            resistanceHandler.postDelayed(() -> {
                if (ErgoApplication.isEightEleven()) {
                    RowingStorage.setResistFirstTime(true);
                    if (ErgoApplication.getHardware() != null) {
                        DiscreteController controller = ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController();
                        if (controller instanceof MagPosDiscreteController) {
                            ((MagPosDiscreteController) controller).forceSetStep();
                        } else {
                            Timber.e("This is the wrong class (ICVT on V6+ Implementation)");
                        }
                    }
                }
            }, 3000);
        }
    }

    /**
     * Swaps in the beast-mode background once; calls while already active do nothing.
     * InterfaceUpdater calls it for steps above 10.
     */
    void activateBeastMode() {
        if (beastModeIsActivated) {
            return;
        }


        mainRelativeLayout.setBackground(beastModeDrawable);


        beastModeIsActivated = true;
    }


    /**
     * Restores the normal background once; InterfaceUpdater calls it for steps of 10 and below.
     */
    void deactivateBeastMode() {
        if (!beastModeIsActivated) {
            return;
        }


        mainRelativeLayout.setBackground(normalBackgroundDrawable);


        beastModeIsActivated = false;
    }

    /**
     * Undoes onResume: sample and lifecycle listeners are removed, stopped is set so the update
     * loop stops reposting, the clock task is cancelled and its weak reference cleared, the
     * calibration fragment is removed and the power monitor resumed.
     */
    @Override
    public void onPause() {
        ErgoApplication.removeWorkoutSampleListener(mSampleForwarder);

        if (mapView instanceof MapView) {
            ((MapView) mapView).onPause();
        } else if(mapView instanceof com.mapbox.maps.MapView) {
            ((com.mapbox.maps.MapView) mapView).onStop();
        }

        super.onPause();
        Crashlytics.setString("rowing_state", "paused");
        PowerManagerHelper.getInstance().resumeMonitoring();
        removeCalibrationFragmentOnPause();
        MapPreferences.setMapSettingOpened(false);

        Timber.i("Pausing rowing");
        if (getMyApplication() != null)
            getMyApplication().setRFIDMode((byte) 0x02);


        EntertainmentExtensionsKt.showDownloadingAppsProgress = null;
        stopped = true;

        ErgoApplication.removeWorkoutIntervalLifecycleListener(this);
        ErgoApplication.removeWorkoutLifecycleListener(this);

        mDataHandler.stop();
        if (timeoutFixer != null) {
            timeoutFixer.end();
        }

        // Also drops a pending ViewInitializer, which onResume posts again while it has not run.
        mInterfaceUpdateHandler.removeCallbacksAndMessages(null);

        // Shutdown the scheduler for updating the time every second
        if (this.isTaskRunning) {
            scheduledFuture.cancel(true);
            scheduler.shutdown();
            this.isTaskRunning = false;
            updateTimeTask.destroy();
        }
        if (mapFeature != null)
            mapFeature.onPause();

        if(frameDebugger != null) {
            frameDebugger.onPause();
        }
    }
    /**
     * Removes every fragment with commitAllowingStateLoss, which is allowed after the state has
     * been saved during teardown; any failure is ignored.
     */
    private void closeAllFragments() {
        try {
            Timber.v("Closing fragments of rowing");
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragmentList) {
                if(fragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            }
        } catch (Exception ignored) { }
    }

    /**
     * Teardown runs in a fixed order: the map view first, then the abandon event while the session
     * fields are still set, pending uploads and handler registrations, fragments, the workout
     * reset, view elements, and finally wake locks and super.onDestroy. When clickedFromAppsFrag
     * is set, the workout, its listeners and the data handler are left in place.
     */
    @Override
    public void onDestroy() {
        // Destroy the map view on whichever backend is active.
        try {
            if (mapView instanceof MapView) {
                ((MapView) mapView).onDestroy();
            } else if (mapView instanceof com.mapbox.maps.MapView) {
                ((com.mapbox.maps.MapView) mapView).onDestroy();
            }
        } catch (Throwable t) {
            Timber.w(t, "MapView.onDestroy() threw during Rowing teardown");
        } finally {
            mapView = null;
        }

        Crashlytics.setString("rowing_state", "destroying");
        Crashlytics.log("[Rowing] onDestroy entered \u2014 beginning teardown");

        // Fire workout_abandoned if the workout did not end normally; no-op otherwise.
        fireWorkoutAbandonedAnalyticsIfNeeded();

        Timber.i("Rowing stoppingwith destroy");

        FitFileExtensionsKt.cancelPendingFitUploads("Rowing.onDestroy");

        try {
            DefaultExecutorSupplier.getInstance().unregisterHandler("rowing-interface-updater");
        } catch (Throwable ignored) {
        }

        // The staged map callback is cancelled so it does not run after this point.
        if (mPendingMapInitWaiter != null) {
            RenderingTransitionController.INSTANCE.cancelMapInitWaiter(mPendingMapInitWaiter);
            mPendingMapInitWaiter = null;
        }

        // Make sure challenge mode is terminated fully in case we leave the rowing activity
        Settings.setChallengeMode(false);

        RowingStorage.setFromRowing(false);
        closeAllFragments();

        EntertainmentExtensionsKt.updateAdapterView = null;
        ExtensionsKt.trainerType = null;
        // Drop the map fragment's listeners before removing it.
        if (fragmentMaps != null) {
            fragmentMaps.removeMapCountListeners();
            try {
                getSupportFragmentManager().beginTransaction().remove(fragmentMaps).commitAllowingStateLoss();
            } catch (Exception ex) {
                Timber.e(ex, "tried to remove the fragmentMaps");
            }
            fragmentMaps = null;
        }
        if (mInterfaceUpdateHandler != null) {
            mInterfaceUpdateHandler.removeCallbacksAndMessages(null);
        }
        if (inflateViewStubHandler != null) {
            inflateViewStubHandler.removeCallbacksAndMessages(null);
        }

        if(digitalCoachViewSmall != null) {
            DigitalCoachViewSmall.destroyView();

        }
        if(digitalCoachViewSmallLeft != null) {
            DigitalCoachViewSmall.destroyView();

        }


        try {
            if (header != null)
                header.destroyProgressBar();

            if (fragmentHeartRate != null) {
                fragmentHeartRate.destroy();
                try{
                    getSupportFragmentManager().beginTransaction().remove(fragmentHeartRate).commitAllowingStateLoss();
                }catch (Exception ex){
                    Timber.e(ex, "tried to remove the fragmentHeartRate");
                }

                fragmentHeartRate = null;
            }

            if (fragmentCurve != null) {
                fragmentCurve.clear();
                fragmentCurve.destroyView();
                try{
                    getSupportFragmentManager().beginTransaction().remove(fragmentCurve).commitAllowingStateLoss();
                }catch (Exception ex){
                    Timber.e(ex, "tried to remove the fragmentCurve");
                }
                fragmentCurve = null;

            }
        } catch (Exception ignore) {
            Timber.d(ignore, "failed to reset hr chart data");
        }

        // Reset the workout unless we left for the apps fragment
        if (!EntertainmentExtensionsKt.clickedFromAppsFrag) {
            if (mDataHandler != null) {
                mDataHandler.stop();
                mDataHandler.onDestroy();
            }

            // A Dummy workout replaces the global one and the stored interval list is cleared, so
            // the next screen starts from an empty workout.
            ErgoApplication.setWorkout(new Workout(new WorkoutIntervalConfig.Dummy(), ""));
            ErgoApplication.removeWorkoutIntervalLifecycleListener(this);
            ErgoApplication.removeWorkoutLifecycleListener(this);

            WorkoutIntervalsRepository.INSTANCE.setIntervals(null);
            Timber.i("listener removed--------");
            EntertainmentExtensionsKt.clickedFromAppsFrag = false;
            EntertainmentExtensionsKt.listIndex = 0;
        }


        if (resistanceHandler != null) {
            resistanceHandler.removeCallbacksAndMessages(null);
        }

        rowTopElementSmall3.destroyView();
        rowTopElementSmall3 = null;

        if (mapFeature != null)
            mapFeature.onDestroy();
        stopped = true;

        if (periodicTaskHandler != null)
            periodicTaskHandler.stop();

        lastBoatSampleWorkoutInterval = null;

        getMyApplication().resetRowingActivity();

        Timber.d("Clearing rowTop elements !");
        rowTopElementSmall2.destroyView();
        rowTopElementSmall2 = null;

        rowTopElementSmall4.destroyView();
        rowTopElementSmall4 = null;

        elementLeft.destroyView();
        elementLeft = null;

        elementRight.destroyView();
        elementRight = null;

        rowTopElementWide.destroyView();
        rowTopElementWide = null;

        // The array slots are nulled here; the fields themselves are handled one by one below.
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = null;

        }

        if(fragmentCoach != null) {
            fragmentCoach.destroyView();
            try{
                getSupportFragmentManager().beginTransaction().remove(fragmentCoach).commitAllowingStateLoss();
            }catch (Exception ex){
                Timber.e(ex, "tried to remove the fragmentCoach");
            }
            fragmentCoach = null;
        }

        if(appsFragment != null) {
            appsFragment.destroyView();
            try{
                getSupportFragmentManager().beginTransaction().remove(appsFragment).commitAllowingStateLoss();
            }catch (Exception ex){
                Timber.e(ex, "tried to remove the appsFragment");
            }
            appsFragment = null;

        }

        mTopRoot.removeAllViews();
        mTopRoot = null;

        if(fragmentDetails != null) {
            fragmentDetails.onDestroyView();
            try{
                getSupportFragmentManager().beginTransaction().remove(fragmentDetails).commitAllowingStateLoss();
            }catch (Exception ex){
                Timber.e(ex, "tried to remove the fragmentDetails");
            }

            fragmentDetails = null;
        }

        emptyView = null;

        Timber.e("Rowing activity destroyed completely!");

        beastModeDrawable = null;
        normalBackgroundDrawable = null;


        if (coachUIChangeListeners != null) coachUIChangeListeners.clear();

        if(mPager != null) {
            mPager.clearOnPageChangeListeners();
            mPager = null;
        }
        mPagerAdapter = null;
        fragmentNames = null;

        if (workoutFinished != null)
            workoutFinished.destroy();

        Timber.w("RowingPool has %d tasks", DefaultExecutorSupplier.getInstance().forRowingTasks().getActiveCount());
        // Make sure not to hold any wakelock that would cause the device to stay awake in background
        super.releaseAllWakelocks();
        super.onDestroy();
        Crashlytics.setString("rowing_state", "destroyed");
        Crashlytics.log("[Rowing] onDestroy completed \u2014 all teardown finished");
    }

    /**
     * Passes low memory on to whichever map view exists.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (mapView instanceof MapView) {
            ((MapView) mapView).onLowMemory();
        } else if (mapView instanceof com.mapbox.maps.MapView) {
            ((com.mapbox.maps.MapView) mapView).onLowMemory();
        }
    }

    public ErgoApplication getMyApplication() {
        return (ErgoApplication) getApplication();
    }

    // Handle hardware button events for resistance
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys step resistance: when isAndroid9 reports true, down lowers and up raises; on
        // other devices the mapping is reversed. Every key, volume or not, is reported as handled.
        if (ErgoApplication.isAndroid9()) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                reduceResistance();
            } if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                increaseResistance();
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                increaseResistance();
            } if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                reduceResistance();
            }
        }


        return true;
    }
    /**
     * Current discrete step, or 0 when the hardware, authority or controller is missing or throws;
     * used for the before and after values in resistance analytics.
     */
    private int safeGetCurrentStep() {
        try {
            if (ErgoApplication.getHardware() != null
                && ErgoApplication.getHardware().getResistanceAuthority() != null
                && ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController() != null) {
                return ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().getCurrentStep();
            }
        } catch (Throwable ignored) { }
        return 0;
    }

    /**
     * The diagnostic level is set first; with analytics available, a RESISTANCE_CHANGED event
     * carries both levels, the direction, the source and the hardware generation. Both levels are
     * read from the controller, so a step that did not move logs equal values.
     */
    private void fireResistanceChanged(int fromLevel, int toLevel, String direction, String source) {
        // The diagnostic level is set even when analytics is unavailable.
        DiagnosticKeys.setResistanceLevel(toLevel);
        if (SafeAnalytics.get() == null) return;
        android.os.Bundle b = new android.os.Bundle();
        b.putInt(Param.FROM_LEVEL.key, fromLevel);
        b.putInt(Param.TO_LEVEL.key, toLevel);
        b.putString(Param.DIRECTION.key, direction); // "up" | "down"
        b.putString(Param.SOURCE.key, source);
        b.putString(Param.HW_GENERATION.key, ErgoApplication.getHardwareGenerationTag());
        SafeAnalytics.get().log(AnalyticsEvent.RESISTANCE_CHANGED, b);
    }

    /**
     * A manual step switches automatic stepping off before logging. Without hardware nothing
     * moves, and both logged steps read 0.
     */
    void increaseResistance() {
        int before = safeGetCurrentStep();
        if (ErgoApplication.getHardware() != null) {
            ErgoApplication.getHardware().getResistanceAuthority().discreteStepUp();
        }
        DynamicResistanceController dyn = ErgoApplication.getDynamicResistanceController();
        dyn.isAutomaticResistanceSteppingEnabled();
        dyn.setAutomaticResistanceStepping(false);
        fireResistanceChanged(before, safeGetCurrentStep(), "up", "user");
    }

    /**
     * Mirror of increaseResistance for one step down; automatic stepping is also switched off
     * here.
     */
    void reduceResistance() {
        int before = safeGetCurrentStep();
        if (ErgoApplication.getHardware() != null) {
            ErgoApplication.getHardware().getResistanceAuthority().discreteStepDown();
        }
        DynamicResistanceController dyn = ErgoApplication.getDynamicResistanceController();
        dyn.isAutomaticResistanceSteppingEnabled();
        dyn.setAutomaticResistanceStepping(false);
        fireResistanceChanged(before, safeGetCurrentStep(), "down", "user");
    }

    /**
     * Animates the header layout's bottom padding from -100 to 0 px over 250 ms; does nothing
     * unless headerHidingSupported is set.
     */
    public void showHeader() {
        if(!headerHidingSupported) {
            return;
        }


        final RelativeLayout layout = findViewById(R.id.rowing_header_layout);
        ValueAnimator va = ValueAnimator.ofInt(-100, 0);
        va.setDuration(250);
        va.addUpdateListener(animation -> layout.setPadding(0, 0, 0, Integer.parseInt(animation.getAnimatedValue().toString())));
        va.start();
    }
    /**
     * Dismisses the overlay created by workoutFinished.
     */
    public void hideWorkoutFinished() {

        workoutFinished.dismiss();
    }
    /**
     * Entry from the button bar through ViewPagerCallback; no force load.
     */
    @Override
    public void setActiveViewpager(int i) {
        setActiveViewpager(i, false);
    }

    // This sets the viewpager with force load. Should only be used a few times (mostly once) in the entire runtime of Rowing
    public void setActiveViewpager(int i, boolean forceLoad) {
        // With the map, button i shows pager page i + 1. Pressing the button of the page already
        // shown returns to the map: at pager page 2, button 1, i = 1 equals 2 - 1, so i becomes -1
        // and page 0 is shown. Without the map, the button index is the page index. Any exception
        // is ignored.
        try {
            if (MapPreferences.isMapFeatureEnabled()) {
                /* Use the map fragment in the bottom area, if available */
                int newPosition = 0;
                // selecting the active page again goes back to the map
                if (i == mPager.getCurrentItem() - 1) {
                    i = -1;
                    newPosition = 0;
                } else {
                    newPosition = i + 1;
                }

                currentViewPagerPosition = i;
                viewPagerControl.setActiveButton(i);
                mPager.setCurrentItem(newPosition);
            } else {
                viewPagerControl.setActiveButton(i);
                mPager.setCurrentItem(i);
            }

            // Force load marks the shown fragment (i + 1 with the map, i without) as visible 100 ms later on the main looper,
            // so its lazy content is built without a page scroll. getItem clamps the index, so i =
            // -1 resolves to the first fragment.
            if(forceLoad) {
                Fragment presumableFragment = mPagerAdapter.getItem(MapPreferences.isMapFeatureEnabled() ? i + 1 : i);
                inflateViewStubHandler = new Handler(Looper.getMainLooper());
                inflateViewStubHandler.postDelayed(() -> {
                    Timber.i("Force load enabled ! ");

                    if (presumableFragment instanceof LazyFragmentHolderBase) {
                        presumableFragment.setUserVisibleHint(true);
                    } else {
                        Timber.e("Fragment not of type LazyFragment! ");
                    }
                }, 100);


            }
        } catch (Exception ignored) {
        }

    }
    /**
     * Wall-clock time as HH:mm, for example 07:05; the German locale pins the digits and the
     * 24-hour format.
     */
    public String getTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH", Locale.GERMANY);
        SimpleDateFormat sdf1 = new SimpleDateFormat("mm", Locale.GERMANY);
        Date resultdate = new Date();
        return (sdf.format(resultdate) + ":" + sdf1.format(resultdate));
    }

    /**
     * Elapsed milliseconds as m:ss, or h:mm:ss from one hour on. Padding prepends zeros and cuts
     * as many characters as the number has: 5 gives "005" minus one character, "05". Example:
     * 65000 ms gives 1:05; 3723400 ms gives 1:02:03.
     */
    public String formatTimeWithoutTenths(long currProgress) {

        final long seconds = (currProgress / 1000) % 60;
        final long minutes = (currProgress / 1000 / 60) % 60;
        final long hours = (currProgress / 1000 / 60 / 60);
        String secondstr;

        secondstr = ("00" + seconds).substring(("" + seconds).length());
        String minutestr;
        if (hours > 0) {
            minutestr = ("00" + minutes).substring(("" + minutes).length());
        } else {
            minutestr = "" + minutes;
        }
        String hourstr = "" + hours;
        if (hours == 0) {
            return String.format("%s:%s", minutestr, secondstr);
        } else {
            return String.format("%s:%s:%s", hourstr, minutestr, secondstr);
        }
    }
    /**
     * Adds tenths after a comma: 3723400 ms holds 37234 tenths, last digit 4, giving 1:02:03,4.
     * The one-character padding leaves the single digit unchanged.
     */
    public String formatTimeWithTenths(long currProgress) {
        final long tenth = (currProgress / 100) % 10;
        String formattedString = formatTimeWithoutTenths(currProgress);
        String tenthstr = ("0" + tenth).substring(("" + tenth).length());
        return formattedString + "," + tenthstr;
    }

    /**
     * Shows the clock after the current interval config's transformation; with no workout the raw
     * value is formatted.
     */
    public String formatTransformedTimeWithoutTenths(long currProgress) {
        Workout workout = ErgoApplication.getWorkout();

        return formatTimeWithoutTenths(workout != null
                ? workout.getCurrentInterval().getConfig().getTransformedMillis(currProgress)
                : currProgress);
    }

    /**
     * The cast truncates toward zero, for example 187.9 gives 187W.
     */
    private String formatPowerWithW(float power) {
        return String.format(Locale.ENGLISH, "%dW", (int)power);
    }

    /**
     * Handle travel between catch and finish as an absolute value, for example catch 0.35 and
     * finish 1.72 give 1.37m.
     */
    private String formatStrokeLength(Stroke stroke) {
        float strokeLength = Math.abs(stroke.finishHandlePosition - stroke.catchHandlePosition);
        return String.format(Locale.ENGLISH, "%.2fm", strokeLength);
    }
    private String formatDistancePerMeter(float meterPerStroke) {
        return String.format(Locale.ENGLISH, "%.2fm", meterPerStroke);
    }
    /**
     * Recovery time over drive time, with one decimal and ":1". Example: 1500 ms recovery and 750
     * ms drive give 2.0:1. A zero drive gives 0.0:1, and before any stroke has been stored the
     * text 0.00 is returned.
     */
    private String formatRecoveryDriveRatio(Stroke stroke) {
        if (mPreviousStroke == null) {
            return "0.00";
        }

        float value = 0.0f;

        if (stroke.driveDuration > 0) {
            value =  (float) stroke.recoveryDuration / stroke.driveDuration;
        }

        return String.format(Locale.ENGLISH, "%.1f", Math.abs(value)) + ":1";
    }
    /**
     * Example: 750 ms gives 0.75s.
     */
    private String formatDriveTime(Stroke stroke) {
        // Drive duration is in mSec.
        float second = Math.abs(((float) stroke.driveDuration) / 1000);
        return String.format(Locale.ENGLISH, "%.2fs", second);
    }
    private String formatRecoveryTime(Stroke stroke) {
        // Recovery duration is in mSec.
        float second = Math.abs(((float) stroke.recoveryDuration) / 1000);
        return String.format(Locale.ENGLISH, "%.2fs", second);
    }
    /**
     * Truncated to whole newtons, for example 412.8 gives 412N.
     */
    private String formatMaxForce(Stroke stroke) {
        return ((int)stroke.maxForce) + "N";
    }
    /**
     * Seat travel between catch and finish, absolute, with two decimals.
     */
    private String formatSlideLength(Stroke stroke) {
        float slideLength = Math.abs(stroke.finishSeatPosition - stroke.catchSeatPosition);
        return String.format(Locale.ENGLISH, "%.2fm", slideLength);
    }

    MapSettingsFragment mapSettingsFragment;
    private RowingSettingsFragment rowingSettings;
    /**
     * Adds the panel only when none is open; closeMapSettings clears the field so the panel can be
     * opened again. Failures are only logged.
     */
    public void openMapSettings() {
        try {
            if (mapSettingsFragment == null) {
                mapSettingsFragment = new MapSettingsFragment();
                mapSettingsFragment.setRowingActivity(this);

                FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                mFragmentTransaction.add(android.R.id.content, mapSettingsFragment).addToBackStack(null).commit();


            }
        } catch (Exception ex) {
            Timber.e(ex, "Failed to open MapSettings");
        }
    }

    /**
     * A new panel is added on every call; closeHRFragment dismisses only the latest one.
     */
    public void openHRSettings() {
        try {
            hrSettingsFragment = new HRSettingsFragment();

            FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            mFragmentTransaction.add(android.R.id.content, hrSettingsFragment).addToBackStack(null).commit();
        } catch (Exception ex) {
            Timber.e(ex, "Failed to open HRSettings");
        }
    }

    public void closeMapSettings() {
        if (mapSettingsFragment != null) {
            mapSettingsFragment.dismiss();
            mapSettingsFragment = null;
        }
    }

    public void closeHRFragment(){
        if(hrSettingsFragment != null){
            hrSettingsFragment.dismiss();
            hrSettingsFragment = null;
        }
    }

    /**
     * The field is kept after dismiss; openRowingSettings removes the old fragment when it creates
     * a new one. Messages are hidden only once calibration is loaded.
     */
    public void closeRowingSettings() {
        if (rowingSettings != null) {
            rowingSettings.dismiss();
        }
        try {
            if (ErgoApplication.getHardware() != null && ErgoApplication.getHardware().isCalibrationLoaded()) {
                SettingsNotification.hideMessages(this);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }



    /**
     * Only resets the halfway flag; the finished screen is shown by InterfaceUpdater.
     */
    @Override
    public void onWorkoutOver(Workout workout) {
        halfwayPassed = false;
    }

    /**
     * Logs completion, then shows the finished overlay over a blurred snapshot of the screen. The
     * snapshot is scaled to a quarter per side before blurring with radius 10, for example
     * 1280x800 becomes 320x200. Any failure is only logged, and then no overlay appears.
     */
    void workoutFinished(final Workout workout) {
        fireWorkoutCompletedAnalytics(workout, "finished");
        try {
            View view = findViewById(R.id.rowinglayout);

            view.setDrawingCacheEnabled(true);

            view.buildDrawingCache();

            Bitmap cache = view.getDrawingCache();
            // Size of the blured Image is really important to achive maximum performance
            cache = Bitmap.createScaledBitmap(cache, cache.getWidth() / 4, cache.getHeight() / 4, true);
            Bitmap bitmap = BitmapTools.fastblur(cache, 10);
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            view.setDrawingCacheEnabled(false);

            workoutFinished = new WorkoutFinished();
            workoutFinished.setWorkout(workout);
            workoutFinished.setBackground(drawable);
            FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            mFragmentTransaction.add(android.R.id.content, workoutFinished).addToBackStack(null).commit();
        } catch (Exception ex) {
            Timber.w(ex);
        }

    }

    /**
     * Logs the timeout as completed, then leaves through switchToStartMenu with its normal
     * confirmation rules.
     */
    void workoutTimeout(Workout workout) {
        fireWorkoutCompletedAnalytics(workout, "timeout");
        switchToStartMenu();

    }
    // Initializes all elements displaying the current status
    public void initializeTopElements() {

        // Zero values for every page. The elements must already be found in onCreate, since only
        // the wide one is null-checked here.
        elementLeft.setContent(WorkoutExtensionsKt.formatSpeed500m(0), INDICES_EL_SPEED500);
        elementLeft.setContent(WorkoutExtensionsKt.formatSpeedkmh(0), INDICES_EL_SPEEDKMH);
        elementLeft.setContent(WorkoutExtensionsKt.formatSpeedCalh(0), INDICES_EL_KCALH);
        elementLeft.setContent(WorkoutExtensionsKt.formatPower(0), INDICES_EL_POWER);
        if (ErgoApplication.isSeatSensorUsageAllowed()) {
            elementLeft.setContent(digitalCoachViewSmallLeft, INDICES_EL_COACH);
        }

        elementRight.setContent(WorkoutExtensionsKt.formatStrokeRate(0), INDICES_ER_STROKERATE);
        if(ErgoApplication.isSeatSensorUsageAllowed()) {
            elementRight.setContent(digitalCoachViewSmall, INDICES_ER_DIGITALCOACH);
            elementRight.setContent(WorkoutExtensionsKt.formatSpeed500m(0), INDICES_ER_SPEED500);
        } else {
            elementRight.setContent(WorkoutExtensionsKt.formatSpeed500m(0), 1);
        }
        if (Settings.isChallengeModeActive(this))
            elementRight.setContent(formatScore(score), INDICES_ER_SCORE);

        if(rowTopElementWide != null) {
            rowTopElementWide.setContent(formatTransformedTimeWithoutTenths(0));
        }

        rowTopElementSmall2.setContent(WorkoutExtensionsKt.formatAverageSpeed(0), INDICES_EL_SPEED500);
        rowTopElementSmall2.setContent(WorkoutExtensionsKt.formatSpeedkmh(0), INDICES_EL_SPEEDKMH);
        rowTopElementSmall2.setContent(WorkoutExtensionsKt.formatSpeedCalh(0), INDICES_EL_KCALH);
        rowTopElementSmall2.setContent(WorkoutExtensionsKt.formatPower(0), INDICES_EL_POWER);
        rowTopElementSmall2.setContent("--", INDICES_EL_COACH);

        rowTopElementSmall3.setContent(WorkoutExtensionsKt.formatBoatDistance(0), 0);
        rowTopElementSmall3.setContent(WorkoutExtensionsKt.formatCalories(0), 1);
        rowTopElementSmall3.setContent("--", 2);
        rowTopElementSmall4.setContent("--");

        showPauseViews();
    }

    /**
     * Initializes the Progress Header to display the total Workout time and current progress
     *
     */
    public void initializeProgressHeader(Workout currentWorkout) {
        // Lat/lng are requested in the FIT file for any non-null workout passed in.
        if (currentWorkout != null) {
            currentWorkout.setFitFileIncludesLatLng(true);
        }
        // Infinite (or missing) workouts use the infinite header
        if (currentWorkout == null || currentWorkout.isInfiniteIntervalWorkout()) {
            // Infinite header: up to two repeat templates are passed, the second possibly null,
            // with -1 as the third argument. If anything fails, the leave listener is attached
            // directly to leftBtn so the user can still exit.
            try{
                inflateInfiniteHeader();
                header = findViewById(R.id.rowing_header);

                if (header != null) {
                    header.setVisibility(View.GONE);
                }
                if (currentWorkout != null && currentWorkout.getRepeatIntervalsTemplate().size() > 0) {
                    WorkoutInterval intervalTemplate = currentWorkout.getRepeatIntervalsTemplate().get(0);
                    WorkoutInterval intervalTemplate2 = null;
                    if (currentWorkout.getRepeatIntervalsTemplate().size() > 1) {
                        intervalTemplate2 = currentWorkout.getRepeatIntervalsTemplate().get(1);
                    }

                    infiniteProgressHeader.setIntervalTemplate(intervalTemplate, intervalTemplate2, -1);

                }
                infiniteProgressHeader.setBtnLeftImage(R.drawable.btn_left_image);
                infiniteProgressHeader.setBtnRightColor(getResources().getColor(R.color.white));
                infiniteProgressHeader.getBtnLeft().setOnClickListener(new ErgoOnClickListener("leave-rowing") {
                    @Override
                    public void onClickEvent(View view) {
                        if (!FrontendTools.debounce(view)) {
                            return;
                        }
                        switchToStartMenu();
                    }
                });

                if(ErgoApplication.getDynamicResistanceController().isHeartrateResistanceSteppingOptionEnabled()) {
                    infiniteProgressHeader.setBtnRightImage(R.drawable.icon_dots_white_2);
                    infiniteProgressHeader.getBtnRight().setOnClickListener(new ErgoOnClickListener() {
                        @Override
                        public void onClickEvent(View view) {
                            if (!FrontendTools.debounce(view)) {
                                return;
                            }
                            openRowingSettings();
                        }
                    });
                }
            } catch (Exception ex) {
                Timber.e(ex,"failed to load infinite progress header ");
                try{
                    View view = findViewById(R.id.leftBtn);
                    view.setOnClickListener(new ErgoOnClickListener("leave-rowing") {
                        @Override
                        public void onClickEvent(View view) {
                            if (!FrontendTools.debounce(view)) {
                                return;
                            }
                            switchToStartMenu();
                        }
                    });
                } catch (Exception ex2) {
                    Timber.wtf(ex2, " but happens");
                }
            }

            return;
        }

        // Finite header: sections of intervals already Finished are closed at once, so intervals
        // finished before this call show as done.
        header = findViewById(R.id.rowing_header);
        header.setIntervals(currentWorkout.getIntervals());
        for (int i = 0; i < currentWorkout.getIntervals().size(); i++) {
            boolean finished = currentWorkout.getIntervals().get(i).getStatus() == WorkoutIntervalStatus.Finished;

            if (finished) {
                if (header != null) {
                    header.setOffsetWidth();
                    header.finishIntervalSection(currentWorkout.getIntervals().get(i));
                }
                Timber.i("status of workout----%s", finished);
            }
        }

        header.setBtnLeftImage(R.drawable.btn_left_image);
        header.setBtnRightColor(getResources().getColor(R.color.white));
        header.enableClock(false);
        header.getBtnLeft().setOnClickListener(new ErgoOnClickListener("leave-rowing") {
            @Override
            public void onClickEvent(View view) {
                Timber.i("Closing rowing by User CLICK");
                if (!FrontendTools.debounce(view)) {
                    return;
                }
                EntertainmentExtensionsKt.clickedFromAppsFrag = false;
                // The workout passed in is captured here, so the finished check uses that workout,
                // not a later global one.
                if(currentWorkout.getStatus().equals(WorkoutStatus.Finished)) {
                    closeRowing();
                } else {
                    switchToStartMenu();
                }
            }
        });
    }

    // Starts the map setup once the rendering controller allows map initialization
    private void startStagedMapInitialization() {
        // Runs at most once, and not when a map view exists, the activity is closing, or the map
        // feature or connection is missing. A running entertainment overlay is stopped first; then
        // initMap is queued on the controller and runs only once map init is allowed and the
        // activity is still alive.
        if (isMapInitStarted) return;
        if (mapView != null) return;
        if (isFinishing() || isDestroyed()) return;
        if (!MapPreferences.isMapFeatureEnabled() || !ErgoApplication.hasInternetConnection()) return;

        isMapInitStarted = true;

        if (EntertainmentServiceState.INSTANCE.isRunning()) {
            Timber.i("StagedInitialization - requesting overlay teardown via controller");
            RenderingTransitionController.INSTANCE.markStoppingEntertainment();
            stopService(new Intent(this, EntertainmentForegroundService.class));
        } else {
            Timber.i("StagedInitialization - no overlay active, controller already past teardown");
            RenderingTransitionController.INSTANCE.resetToTraining();
        }

        mPendingMapInitWaiter = () -> {
            mPendingMapInitWaiter = null;
            if (isFinishing() || isDestroyed() || mapView != null) {
                Timber.i("StagedInitialization - skipping initMap (activity gone or map already up)");
                return;
            }
            Timber.i("StagedInitialization - controller signalled MAP_INIT_ALLOWED, initializing map");
            initMap();
        };
        RenderingTransitionController.INSTANCE.runWhenMapInitAllowed(mPendingMapInitWaiter);
    }

    /**
     * Builds the feature and view from the provider chosen by a constant, adds the view to the map
     * container, and finishes setup in the ready callback. Without the container, the map is not
     * initialized and the controller is not marked training-active here.
     */
    private void initMap() {
        Timber.i("Initializing map setup...");

        // Determine selected map type
        boolean useGoogle = ConstantsKt.USE_GOOGLE_MAPS_FOR_ROWING;
        Timber.d("Map type selected: %s", useGoogle ? "Google Maps" : "Mapbox");

        // Create provider based on selection
        GenericMapProvider provider;
        if (useGoogle) {
            provider = new GoogleMapProvider(this);
        } else {
            provider = new MapBoxProvider(this);
        }

        // Build the map feature
        mapFeature = provider.getFeature();
        Timber.d("Map feature created: %s", mapFeature);

        // Create the appropriate MapView
        mapView = provider.createMapView(this);
        Timber.d("Map view created: %s", mapView);

        // Add MapView to the container
        FrameLayout mapContainer = findViewById(R.id.map);
        if (mapContainer != null) {
            mapContainer.addView(mapView);
            Timber.i("Map view successfully added to container.");
        } else {
            Timber.e("Map container (FrameLayout) not found in layout!");
            return;
        }

        // Initialize the map and set callback
        Timber.i("Initializing map provider...");
        // The ready callback may arrive after the activity has started or resumed, so the map is
        // brought up to the activity's current lifecycle state here before the feature is told it
        // loaded.
        provider.initializeMap(mapView, () -> {
            Timber.i("Map ready callback received.");

            // Attach MapView lifecycle binding
            if (mapFeature != null && mapFeature.mMap != null) {
                mapFeature.mMap.setMapViewInstance(mapView);

                if (this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    mapFeature.mMap.onStart();
                }
                if (this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    mapFeature.mMap.onResume();
                }
            }

            // Notify feature that map is ready
            if (mapFeature != null) {
                mapFeature.onAnyMapLoaded();
            }

            RenderingTransitionController.INSTANCE.markTrainingActive();
            // Update fragment map reference
            if (fragmentMaps != null) {
                Timber.d("Configuring fragmentMaps for rowing mode...");
                fragmentMaps.setRowing(Rowing.this);

                Timber.d("Updating city...");
                fragmentMaps.updateCity();
            } else {
                Timber.w("fragmentMaps is null \u2014 cannot complete map setup.");
            }
        });
    }

    /**
     * While boat speed is above 0.5, a 20 s countdown asks for confirmation and cancel only hides
     * it. When not moving, it closes at once unless backBtnClickable is false.
     */
    private void switchToStartMenuIfOK() {
        // Only ask for confirmation while the user is rowing.
        if (lastBoatSpeed > 0.5) {
            CountdownNotification.makeText(this, R.string.end_workout_question, R.string.cancel,
                    R.string.end_workout_confirm, null, new ErgoOnClickListener() {
                        @Override
                        public void onClickEvent(View v) {
                            CountdownNotification.hideMessages(Rowing.this);
                        }
                    }, new ErgoOnClickListener() {
                        @Override
                        public void onClickEvent(View v) {
                            closeRowing();
                            CountdownNotification.hideMessages(Rowing.this);
                        }
                    }, 20000L);
        } else {
            if (!EntertainmentExtensionsKt.backBtnClickable) {
                return;
            }
            closeRowing();

        }
    }

    /**
     * Here the backBtnClickable check applies to the confirm button rather than before the dialog.
     */
    private void switchToStartMenuAlwaysAsk() {
        CountdownNotification.makeText(this, R.string.end_workout_question, R.string.cancel,
                R.string.end_workout_confirm, null, new ErgoOnClickListener() {
                    @Override
                    public void onClickEvent(View v) {
                        CountdownNotification.hideMessages(Rowing.this);
                    }
                }, new ErgoOnClickListener() {
                    @Override
                    public void onClickEvent(View v) {
                        if (!EntertainmentExtensionsKt.backBtnClickable) {
                            return;
                        }
                        closeRowing();
                        CountdownNotification.hideMessages(Rowing.this);
                    }
                }, 20000L);
    }

    /**
     * Called by the settings fragment once its view exists; stores it for closeRowingSettings and
     * frees the open guard.
     */
    @Override
    public void onViewOpened(RowingSettingsFragment mFragment) {
        this.rowingSettings = mFragment;
        isOpeningRowingSettings = false;
    }

    /**
     * Pages come from the current fragments array. getItem clamps the index into range, so -1
     * gives the first page and an index past the end gives the last.
     * BEHAVIOR_SET_USER_VISIBLE_HINT keeps setUserVisibleHint calls, which onPageScrolled and
     * force load also use.
     */
    private class RowingPagerAdapter extends FragmentPagerAdapter {
        public RowingPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        }
        @Override
        public Fragment getItem(int i) {
            int idx = Math.max(
                    0,
                    Math.min(fragments.length - 1, i)
            );
            return fragments[idx];
        }
        @Override
        public int getCount() {
            return fragments.length;
        }
    }

    /**
     * Runs on the scheduler thread each second. It holds the activity weakly, skips work when
     * interrupted, and destroy() clears the reference so a late tick does nothing.
     */
    private static class UpdateTimeEverySecond implements Runnable {
        private final WeakReference<Rowing> ref;

        UpdateTimeEverySecond(Rowing sInstance) {
            ref = new WeakReference<>(sInstance);
        }

        @Override
        public void run() {
            if (!Thread.currentThread().isInterrupted()) {
                Rowing rowing = ref.get();
                if (rowing == null) {
                    return;
                }
                try {
                    rowing.changeTime();
                } catch (Exception ignored) { }
            }
        }

        public void destroy() {
            if (ref != null) {
                ref.clear();
            }
        }
    }

    /**
     * Zeroes the distances used for a repeated workout; currTotalDistance is kept.
     */
    @Override
    public void IresetMap() {
        currWorkoutDistance = 0;
        lastDisplayedDistance = 0;
    }

    @Override
    public WorkoutSummary getSummary() {
        return null;
    }
    private ScreenTimeoutPersistanceHelper timeoutFixer;
    /**
     * Main-thread poll loop: detects workout status changes, updates the clock, charts and
     * resistance indicators, and reposts itself every 50 ms until stopped. A NullPointerException
     * skips the rest of one run, but the loop still reposts.
     */
    class InterfaceUpdater implements  Runnable {
        @Override
        public void run() {
            try {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
                Workout currentWorkout = ErgoApplication.getWorkout();
                if (currentWorkout != null) {
                    WorkoutInterval currentInterval = currentWorkout.getCurrentInterval();


                    // Status reactions run once per change: Timeout leaves through workoutTimeout,
                    // and Finished closes the last section and shows the finished overlay.
                    if (lastWorkoutStatus != currentWorkout.getStatus()) {
                        if (currentWorkout.getStatus() == WorkoutStatus.Timeout) {
                            workoutTimeout(currentWorkout);
                        }

                        if (currentWorkout.getStatus() == WorkoutStatus.Finished) {
                            if ((header != null && !currentWorkout.isInfiniteIntervalWorkout())) {
                                header.finishIntervalSection(lastBoatSampleWorkoutInterval);
                            } else if (infiniteProgressHeader != null && currentWorkout.isInfiniteIntervalWorkout()) {
                                try{
                                    infiniteProgressHeader.finishIntervalSection(lastBoatSampleWorkoutInterval);
                                } catch (NullPointerException e){
                                    Timber.e(e, "infinite progress header crashed");
                                }

                            }

                            workoutFinished(currentWorkout);
                        }

                        if ((fragmentMaps != null && fragmentMaps.getDebugAdapter() != null)) {
                            fragmentMaps.getDebugAdapter().updateItem("WIStatus", "WI-Status : " + currentWorkout.getStatus().toString());

                        }

                        lastWorkoutStatus = currentWorkout.getStatus();
                    }

                    if (currentInterval != null) {
                        if (currentInterval.getStatus() != WorkoutIntervalStatus.Finished) {
                            // For a running interval the clock is rewritten only when the
                            // formatted text changes; for a finished one its finish clock is shown
                            // when present, else its current clock.
                            String newTimeString = formatTransformedTimeWithoutTenths(currentInterval.getClockMillis());

                            if (!lastDisplayTime.equals(newTimeString) && rowTopElementWide != null) {
                                rowTopElementWide.setContent(newTimeString);
                            }
                            lastDisplayTime = newTimeString;

                        } else {
                            if (rowTopElementWide != null) {
                                if (currentInterval.getFinishData() != null) {
                                    String formattedElapsedTime = formatTransformedTimeWithoutTenths(currentInterval.getFinishData().clockMillis);
                                    rowTopElementWide.setContent(formattedElapsedTime);
                                } else {
                                    String formattedElapsedTime = formatTransformedTimeWithoutTenths(currentInterval.getClockMillis());
                                    rowTopElementWide.setContent(formattedElapsedTime);
                                }
                            }
                        }

                        if(ExperimentalFeatureStorage.getIntervalNotification()) {
                            mDataHandler.onRequestingIntervalChangeNotification(currentWorkout, elapsedMeters, toastShownForCurrentInterval);
                        }

                        // While a current interval exists and the board is not resetting, each run
                        // adds one point per chart at the current handle position; while it
                        // resets, the charts are cleared instead.
                        if (!ErgoApplication.isBoardResetting()) {
                            fragmentCurve.addSimpleEntry(LazyChartsFragment.ChartSelect.FORCE, lastHandPos, lastForce);
                            fragmentCurve.addSimpleEntry(LazyChartsFragment.ChartSelect.SEAT, lastHandPos, lastSeatVelocity);
                            fragmentCurve.addSimpleEntry(LazyChartsFragment.ChartSelect.HANDLE, lastHandPos, lastHandVelocity);
                        } else {
                            Timber.e("Board is resetting");
                            fragmentCurve.clearAllCharts();
                        }

                        // Icons follow the controller only when it differs from the last shown
                        // state; the heart-rate icon is hidden whenever the option is not offered.
                        if (lastDisplayAutomaticResistanceSetting != ErgoApplication.getDynamicResistanceController().isAutomaticResistanceSteppingEnabled()) {
                            if (ErgoApplication.getDynamicResistanceController().isAutomaticResistanceSteppingEnabled()) {
                                autoResistanceImageView.setVisibility(View.VISIBLE);
                            } else {
                                autoResistanceImageView.setVisibility(View.GONE);
                            }
                        }
                        if(ErgoApplication.getDynamicResistanceController().isHeartrateResistanceSteppingOptionEnabled()) {
                            if (lastDisplayHeartrateResistanceSetting != ErgoApplication.getDynamicResistanceController().isHeartrateResistanceSteppingEnabled()) {
                                if (ErgoApplication.getDynamicResistanceController().isHeartrateResistanceSteppingOptionEnabled()) {
                                    heartrateResistanceImageView.setVisibility(View.VISIBLE);
                                }
                                if (ErgoApplication.getDynamicResistanceController().isHeartrateResistanceSteppingEnabled()) {
                                    heartrateResistanceImageView.setVisibility(View.VISIBLE);
                                } else {
                                    heartrateResistanceImageView.setVisibility(View.GONE);
                                }
                            }
                        }
                        else {
                            heartrateResistanceImageView.setVisibility(View.GONE);
                        }

                        lastDisplayAutomaticResistanceSetting = ErgoApplication.getDynamicResistanceController().isAutomaticResistanceSteppingEnabled();
                        lastDisplayHeartrateResistanceSetting = ErgoApplication.getDynamicResistanceController().isHeartrateResistanceSteppingEnabled();
                    }
                }

                // Without hardware the step reads 0, which differs from any real step and
                // refreshes the widgets.
                int currResistance = 0;
                if (ErgoApplication.getHardware() != null)
                    currResistance = ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().getCurrentStep();

                if (currResistance != lastResistance) {
                    if (reduceRestistanceBtn != null && increaseRestistanceBtn != null){
                        reduceRestistanceBtn.setActivated(true);
                        increaseRestistanceBtn.setActivated(true);
                        // Buttons are deactivated at the ends of the 1 to 15 range, reduce at 1
                        // and increase at 15.
                        if(currResistance == 1)
                            reduceRestistanceBtn.setActivated(false);
                        if(currResistance == 15)
                            increaseRestistanceBtn.setActivated(false);
                    }
                    // Steps 11 to 15 switch on beast mode and show one weight icon per step
                    // instead of the number; 10 and below show the number on the normal
                    // background.
                    if (currResistance > 10) {
                        activateBeastMode();

                        currentResistanceTextView.setVisibility(View.GONE);
                        currentResistanceImageView.setVisibility(View.VISIBLE);

                        switch (currResistance) {
                            case 11:
                                currentResistanceImageView.setImageResource(R.drawable.icon_weight);
                                break;
                            case 12:
                                currentResistanceImageView.setImageResource(R.drawable.icon_weight2);
                                break;
                            case 13:
                                currentResistanceImageView.setImageResource(R.drawable.icon_weight3);
                                break;
                            case 14:
                                currentResistanceImageView.setImageResource(R.drawable.icon_weight4);
                                break;
                            case 15:
                                currentResistanceImageView.setImageResource(R.drawable.icon_weight5);
                                break;
                            default:
                                break;
                        }
                    } else {
                        currentResistanceTextView.setText("" + ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().getCurrentStep());
                        Timber.d("current resistance is %s ", "" + ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().getCurrentStep());
                        deactivateBeastMode();
                        currentResistanceTextView.setVisibility(View.VISIBLE);
                        currentResistanceImageView.setVisibility(View.GONE);
                    }
                }
                if (!ErgoApplication.getDynamicResistanceController().isHeartrateResistanceSteppingOptionEnabled()){
                    heartrateResistanceImageView.setVisibility(View.GONE);
                }
                lastResistance = currResistance;
            } catch (NullPointerException ex) {
                Timber.v(ex, "failed to update in UI loop! ");
            }
            // Reposting after the try keeps the loop alive after a failed run; onPause sets
            // stopped and removes pending posts.
            if (!stopped)
                mInterfaceUpdateHandler.postDelayed(mInterfaceUpdateRunnable, INTERFACE_UPDATE_INTERVAL);
        }
    }

    private void setResistanceIdleBackground() {
        resistanceSettingsButton.setBackgroundColor(getResources().getColor(R.color.btnColor));
    }

    /**
     * Clears the calibration data, keeping the previous ICVT value so the fragment can restore it
     * on exit, then shows a new calibration fragment. An earlier one still added is removed in the
     * same transaction.
     */
    public void startCalibration() {
        Float prevICVT = ErgoApplication.clearCalibrationData("Workout startBoat", false);
        CalibrationFragment prevFragment = mCalibrationFragment;
        mCalibrationFragment = new CalibrationFragment();
        mCalibrationFragment.setRowingActivity(this);
        mCalibrationFragment.addWorkout(ErgoApplication.getWorkout());
        if (prevICVT != null) {
            mCalibrationFragment.setRestorePreviousICVTOnExit(prevICVT);
        }
        mCalibrationFragment.setBackground(R.drawable.background_blue_gauss2);
        mCalibrationFragment.enableHeader();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction().add(android.R.id.content, mCalibrationFragment);
        if (prevFragment != null) {
            if (prevFragment.isAdded()) {
                ft.remove(prevFragment);
            }
        }
        ft.commit();
    }

    /**
     * Removes and forgets the calibration fragment if it is added; andSettings also closes the
     * rowing settings.
     */
    public void closeCalibrationFragment(boolean andSettings) {
        if (mCalibrationFragment != null) {
            if (mCalibrationFragment.isAdded()) {
                try{
                    getSupportFragmentManager().beginTransaction().remove(mCalibrationFragment).commit();
                }catch (Exception ex){
                    Timber.e(ex, "tried to remove the mCalibrationFragment");
                }
                mCalibrationFragment = null;

                SettingsNotification.hideMessages(this);
            }
        }
        if (andSettings) {
            closeRowingSettings();
        }
    }

    // Removes the calibration fragment when the activity is paused.
    private void removeCalibrationFragmentOnPause() {
        // The reference is kept, so closeCalibrationFragment can still check it later.
        if (mCalibrationFragment == null) {
            return;
        }
        try {
            getSupportFragmentManager().beginTransaction().remove(mCalibrationFragment).commit();
        } catch (Exception ex) {
            Timber.e(ex, "tried to remove the mCalibrationFragment");
        }
    }

    /**
     * Delivered on the main thread: true shows the resistance progress bar and false hides it. The
     * change is posted to the bar and checked for null again when it runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void resistanceChangeShowProgressBar(OnTargetResistanceChangedEvent onTargetResistanceChange) {
        if (onTargetResistanceChange.isResistanceChanged()) {
            if (currentStepDiscreteProgress!=null){
                currentStepDiscreteProgress.post( ()-> {
                    if (currentStepDiscreteProgress!=null){
                        currentStepDiscreteProgress.setVisibility(View.VISIBLE);
                    }
                });
            }

        } else {
            if(currentStepDiscreteProgress != null) {
                currentStepDiscreteProgress.post( ()-> {
                    if (currentStepDiscreteProgress!=null)
                        currentStepDiscreteProgress.setVisibility(View.GONE);
                });
            }

        }
    }

    private void setResistanceChangingBackground() {
        resistanceSettingsButton.setBackgroundColor(getResources().getColor(R.color.red));
    }


    /**
     * A USB error records connection_lost as the abandon reason before closing, so onDestroy
     * reports it, then flags the error for the start menu.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)

    public void usbErrorMessageHandling(UsbErrorEvent usbErrorEvent) {
        if (usbErrorEvent.isUsbError()) {
            mAnalyticsAbandonReason = "connection_lost";
            closeRowing();
            StartMenuStorage.setUsbError(true);
        }
    }

    /**
     * The previously published HR phase, used to tell real transitions to
     * CONNECTED from repeated sticky events.
     */
    private HrPhase lastPublishedHrPhase = null;

    /**
     * Sticky events are delivered again on registration, so lastPublishedHrPhase is compared to
     * keep a repeated CONNECTED, or a return from STALE, from hiding messages for the one source
     * id checked. Heart-rate slots are 4 on the averages element and 2 on the small element.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onHrStateEvent(HrStateEvent event) {
        if (event == null) return;
        HrPhase prevPhase = lastPublishedHrPhase;
        lastPublishedHrPhase = event.phase;
        switch (event.phase) {
            case CONNECTING:
                if (rowTopElementSmall2 != null) {
                    rowTopElementSmall2.setSlotToConnecting(4);
                }
                if (rowTopElementSmall3 != null) {
                    rowTopElementSmall3.setSlotToConnecting(2);
                }
                break;
            case CONNECTED:
                if (event.active != null && "apple_watch".equals(event.active.id())) {
                    // Only a real transition to CONNECTED hides the messages.
                    if (prevPhase != HrPhase.CONNECTED && prevPhase != HrPhase.STALE) {
                        SettingsNotification.hideMessages(this);
                    }
                }
                break;
            case DISCONNECTED:
            case ERROR:
                if (rowTopElementSmall2 != null) {
                    rowTopElementSmall2.resetSlotForHrLoss(4);
                }
                if (rowTopElementSmall3 != null) {
                    rowTopElementSmall3.resetSlotForHrLoss(2);
                }
                break;
            case STALE:
                if (rowTopElementSmall2 != null) {
                    rowTopElementSmall2.fadeSlotToStale(4);
                }
                if (rowTopElementSmall3 != null) {
                    rowTopElementSmall3.fadeSlotToStale(2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Map page list for non-small devices: coach is always included, and apps only with the
     * entertainment bubble on a custom tablet with a connection.
     */
    private void fragsWithEight() {
        if (ExperimentalFeatureStorage.showEntertainmentBubbleEnabled() && ErgoApplication.isCustomTablet() && ErgoApplication.hasInternetConnection()) {
            fragments = new Fragment[]{fragmentMaps, fragmentCurve, fragmentCoach, fragmentDetails, fragmentHeartRate, appsFragment};
            fragmentNames = new String[]{"maps", "curve", "coach", "details", "heartrate", "apps"};
        } else {
            fragments = new Fragment[]{fragmentMaps, fragmentCurve, fragmentCoach, fragmentDetails, fragmentHeartRate};
            fragmentNames = new String[]{"maps", "curve", "coach", "details", "heartrate"};
        }
    }

    /**
     * Map page list for the small tablet. Without seat-sensor use and with the bubble, a tablet
     * and a connection, coach is left out and apps added; otherwise coach depends on a V5 board
     * and apps on the bubble flag alone.
     */
    private void fragsWithEightSport() {
        if (ExperimentalFeatureStorage.showEntertainmentBubbleEnabled() && (ErgoApplication.isCustomTablet() || ErgoApplication.isCustomSmallTablet()) && ErgoApplication.hasInternetConnection() && !ErgoApplication.isSeatSensorUsageAllowed()) {
            fragments = new Fragment[]{fragmentMaps, fragmentCurve, fragmentDetails, fragmentHeartRate, appsFragment};
            fragmentNames = new String[]{"maps", "curve", "details", "heartrate", "apps"};

        } else  {
            if (ExperimentalFeatureStorage.showEntertainmentBubbleEnabled()) {
                if (ErgoApplication.getHardware().getBackgroundThread().isV5()) {
                    fragments = new Fragment[]{fragmentMaps, fragmentCurve, fragmentCoach, fragmentDetails, fragmentHeartRate, appsFragment};
                    fragmentNames = new String[]{"maps", "curve", "coach", "details", "heartrate", "apps"};
                } else {
                    fragments = new Fragment[]{fragmentMaps, fragmentCurve, fragmentDetails, fragmentHeartRate, appsFragment};
                    fragmentNames = new String[]{"maps", "curve", "details", "heartrate", "apps"};
                }
            } else {
                if (ErgoApplication.getHardware().getBackgroundThread().isV5()) {
                    fragments = new Fragment[]{fragmentMaps, fragmentCurve, fragmentCoach, fragmentDetails, fragmentHeartRate};
                    fragmentNames = new String[]{"maps", "curve", "coach", "details", "heartrate"};
                } else {
                    fragments = new Fragment[]{fragmentMaps, fragmentCurve, fragmentDetails, fragmentHeartRate};
                    fragmentNames = new String[]{"maps", "curve", "details", "heartrate"};
                }
            }
        }
    }

    /**
     * Uses the infinite header if it is already in the layout, otherwise inflates its ViewStub; a
     * ViewStub can be inflated only once, so the lookup comes first.
     */
    private void inflateInfiniteHeader(){
        infiniteProgressHeader = findViewById(R.id.infinite_rowing_header);
        if(infiniteProgressHeader == null) {
            ViewStub headerStub = findViewById(R.id.stub_infinite_header);
            View inflaterView = headerStub.inflate();
            infiniteProgressHeader = inflaterView.findViewById(R.id.infinite_rowing_header);
        }

    }

    /**
     * Picks the workout mode reported as Param.MODE.
     */
    private String detectWorkoutMode(Workout w) {
        // free_rowing for an infinite workout, map_feature when a map feature exists, interval
        // otherwise; any error gives unknown.
        try {
            if (w != null && w.isInfiniteIntervalWorkout()) return "free_rowing";
            if (mapFeature != null) return "map_feature";
            return "interval";
        } catch (Throwable ignored) {
            return "unknown";
        }
    }

    /**
     * Starts a session: resets the end flag and reason, records start time and mode, and sets a
     * fresh random workout id for crash reports. Sends WORKOUT_STARTED and MODE_SELECTED with the
     * ergo id, or "unset" when it is empty. When analytics is unavailable, no start time is stored
     * and the abandon event cannot fire.
     */
    private void fireWorkoutStartedAnalytics(Workout workout) {
        if (SafeAnalytics.get() == null) return;
        mAnalyticsWorkoutStartMs = System.currentTimeMillis();
        mAnalyticsWorkoutEndedNormally = false;
        mAnalyticsAbandonReason = "unknown";
        mAnalyticsWorkoutMode = detectWorkoutMode(workout);
        mAnalyticsWorkoutRef = workout;
        mAnalyticsWorkoutId = UUID.randomUUID().toString();
        // Session-scope correlation key for crash reports; cleared when the workout ends.
        Crashlytics.setString("workout_id", mAnalyticsWorkoutId);

        Bundle b = new Bundle();
        b.putString(Param.MODE.key, mAnalyticsWorkoutMode);
        String ergoID = ErgoApplication.getErgoID();
        if (ergoID == null || ergoID.isEmpty()) ergoID = "unset";
        b.putString(Param.ERGO_ID.key, ergoID);
        b.putString(Param.HW_GENERATION.key, ErgoApplication.getHardwareGenerationTag());
        b.putString(Param.APP_VERSION.key, "14.5.6");
        SafeAnalytics.get().log(AnalyticsEvent.WORKOUT_STARTED, b);

        Bundle b2 = new Bundle();
        b2.putString(Param.MODE.key, mAnalyticsWorkoutMode);
        b2.putString(Param.ERGO_ID.key, ergoID);
        b2.putString(Param.HW_GENERATION.key, ErgoApplication.getHardwareGenerationTag());
        SafeAnalytics.get().log(AnalyticsEvent.MODE_SELECTED, b2);
    }

    /**
     * Fire workout_completed exactly once, if not already fired.
     * @param workout the ended workout (may be null)
     * @param terminalStatus "finished" | "timeout"
     */
    private void fireWorkoutCompletedAnalytics(Workout workout, String terminalStatus) {
        // The flag is set before logging, so a timeout after a finish, or a second finish, logs
        // once. The average stroke rate is added when summary data exists.
        if (SafeAnalytics.get() == null) return;
        if (mAnalyticsWorkoutEndedNormally) return;
        mAnalyticsWorkoutEndedNormally = true;
        long durationSec = computeWorkoutDurationSec();
        Crashlytics.setString("session_duration_sec", String.valueOf(durationSec));
        Bundle b = new Bundle();
        b.putString(Param.MODE.key, mAnalyticsWorkoutMode);
        b.putLong(Param.DURATION_SEC.key, durationSec);
        if (workout != null) {
            try {
                if (workout.getSummaryData() != null) {
                    b.putDouble(Param.AVG_SPM.key, workout.getSummaryData().getStrokeRate());
                }
            } catch (Throwable ignored) { }
        }

        b.putString("terminal_status", terminalStatus);
        SafeAnalytics.get().log(AnalyticsEvent.WORKOUT_COMPLETED, b);
        // Session is over; drop workout_id from future Crashlytics reports.
        Crashlytics.setString("workout_id", "");
    }

    /**
     * Fire workout_abandoned once if a workout was started but did not end normally.
     */
    private void fireWorkoutAbandonedAnalyticsIfNeeded() {
        // Reports only a started session that did not complete. For a finite workout with more
        // than one interval it also sends INTERVAL_ABANDONED with the current index as steps
        // completed; quitting during the third of five intervals reports 2 of 5.
        if (SafeAnalytics.get() == null) return;
        if (mAnalyticsWorkoutStartMs == 0L) return;
        if (mAnalyticsWorkoutEndedNormally) return;
        long durationSec = computeWorkoutDurationSec();
        Crashlytics.setString("session_duration_sec", String.valueOf(durationSec));
        Bundle b = new Bundle();
        b.putString(Param.MODE.key, mAnalyticsWorkoutMode);
        b.putLong(Param.DURATION_SEC.key, durationSec);
        b.putString(Param.REASON.key, mAnalyticsAbandonReason);
        b.putString(Param.LAST_SCREEN.key, "rowing");
        SafeAnalytics.get().log(AnalyticsEvent.WORKOUT_ABANDONED, b);
        try {
            // For structured workouts with several intervals, also report how far the user got.
            Workout abortedWorkout = mAnalyticsWorkoutRef;
            if (abortedWorkout != null && !abortedWorkout.isInfiniteIntervalWorkout()
                    && abortedWorkout.getIntervals() != null
                    && abortedWorkout.getIntervals().size() > 1) {
                int total = abortedWorkout.getIntervals().size();
                int currentIdx = abortedWorkout.getCurrentIntervalIdx();
                if (currentIdx < total) {
                    Bundle step = new Bundle();
                    String preProgramId = "unknown";
                    try {
                        if (abortedWorkout.getCurrentInterval() != null
                                && abortedWorkout.getCurrentInterval().getConfig() != null) {
                            String trainingId = abortedWorkout.getCurrentInterval().getConfig().getPreDefinedTrainingId();
                            if (trainingId != null && !trainingId.isEmpty()) {
                                preProgramId = trainingId;
                            }
                        }
                    } catch (Throwable ignored) { /* no-op */ }
                    step.putString(Param.PROGRAM_ID.key, preProgramId);
                    step.putInt(Param.STEPS_COMPLETED.key, currentIdx);
                    step.putInt(Param.STEPS_TOTAL.key, total);
                    step.putInt(Param.LAST_STEP_INDEX.key, currentIdx);
                    SafeAnalytics.get().log(AnalyticsEvent.INTERVAL_ABANDONED, step);
                }
            }
        } catch (Throwable ignored) { /* no-op */ }
        // Same session-over clean-up as the completed path.
        Crashlytics.setString("workout_id", "");
    }

    /**
     * Whole seconds since start, truncated: 125900 ms gives 125. Returns 0 when no start was
     * recorded or the difference is negative.
     */
    private long computeWorkoutDurationSec() {
        if (mAnalyticsWorkoutStartMs == 0L) return 0L;
        long nowMs = System.currentTimeMillis();
        long diff = nowMs - mAnalyticsWorkoutStartMs;
        if (diff < 0L) return 0L; // clock skew protection
        return diff / 1000L;
    }


    /**
     * Starts analytics, rebuilds whichever header matches the workout type, and sets the
     * notification marks: half the distance or duration for a single such interval, else the 5000
     * m and 1800 s steps.
     */
    @Override
    public void onWorkoutStarted(Workout workout) {
        Timber.d("workout started...");
        if (workout != null) {
            fireWorkoutStartedAnalytics(workout);
        } else {
            Timber.wtf("Workout is null ! How could it be started ? ");
            return;
        }
        if (header != null && !workout.isInfiniteIntervalWorkout()) {
            initializeProgressHeader(workout);
        } else if (infiniteProgressHeader != null && workout.isInfiniteIntervalWorkout()) {
            initializeProgressHeader(workout);
        }
        WorkoutInterval interval = workout.getCurrentInterval();

        if (workout.getIntervals().size() == 1 && interval.getConfig().getType() == WorkoutIntervalConfig.Type.Distance) {
            nextDistNotification = ((WorkoutIntervalConfig.Distance) interval.getConfig()).getDistance() / 2;
            Timber.d("next settingsnotification at dist %d", nextDistNotification);
        } else if (workout.getIntervals().size() == 1 && interval.getConfig().getType() == WorkoutIntervalConfig.Type.Duration) {
            nextTimeNotification = ((WorkoutIntervalConfig.Duration) interval.getConfig()).getDurationSeconds() / 2;
            Timber.d("next settingsnotification at time %d", nextTimeNotification);
        } else {
            nextDistNotification = DIST_NOTIFICATION;
            Timber.d("next settingsnotification at dist %d", DIST_NOTIFICATION);
            nextTimeNotification = TIME_NOTIFICATION_SECS;
            Timber.d("next settingsnotification at time %d", TIME_NOTIFICATION_SECS);
        }
    }

    @Override
    public void onWorkoutIntervalStarted(WorkoutInterval workoutInterval) {
        if (mapFeature != null) {
            mapFeature.onWorkoutIntervalStarted(workoutInterval);
        }

        // Just display empty stroke until first comes in
        updateDetailsWithStroke(new Stroke());
    }

    @Override
    public void onWorkoutIntervalOver(WorkoutInterval workoutInterval) {
        if(mapFeature != null) {
            mapFeature.onWorkoutIntervalOver(workoutInterval);
        }
    }

    public void updateFragmentCityName(String newCity){
        if (fragmentMaps != null) {
          fragmentMaps.updateCity(newCity);
        }
    }

    /**
     * The rower count is shown only when that display is enabled.
     */
    public void updateFragmentCityUserCount(int count){
        if(fragmentMaps != null && ExperimentalFeatureStorage.isRowerCountDisplayEnabled()) {
            fragmentMaps.updateCityCount(count);
        }
    }

    /**
     * Replaces any previous settings fragment in one transaction; the guard stays set until
     * onViewOpened, so rapid taps open one panel.
     */
    @SuppressWarnings("WeakerAccess")
    void openRowingSettings(){
        if(isOpeningRowingSettings) {
            return;
        }

        isOpeningRowingSettings = true;

        try {
            RowingSettingsFragment prevFragment = rowingSettings;
            rowingSettings = new RowingSettingsFragment();
            FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            if (prevFragment != null) {
                mFragmentTransaction.remove(prevFragment);
            }
            mFragmentTransaction.add(android.R.id.content, rowingSettings).addToBackStack(null).commit();


        } catch (Exception ex) {
            Timber.e(ex, "Failed to open settings !!");
            isOpeningRowingSettings = false;
        }
    }

    /**
     * Reports that the target resistance was reached once the ICVT block detection
     * bits match the current discrete step.
     *
     * @param sample sample
     */
    public void onHardwareSampleFreqLvl3(HardwareSample.FreqLvl3 sample) {
        // A sample whose block-detection bits equal the current step posts a false event, which
        // hides the resistance progress bar in resistanceChangeShowProgressBar.
        if (ErgoApplication.getHardware() != null && sample.icvtBlockDetectionBits == ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().getCurrentStep()) {
            EventBus.getDefault().post(new OnTargetResistanceChangedEvent(false));
        }
    }

}
