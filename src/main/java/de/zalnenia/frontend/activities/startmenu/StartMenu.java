/*
 * Runs the machine's start menu. It builds the workout bubbles and the login, history, settings
 * and heart-rate controls, then sends each chosen workout through beginRowing, either into a
 * recalibration in CalibrationFragment or straight to startRowingActivityWithWorkoutData. onResume
 * and its post-resume block register the event bus, sample listeners, the auth listener and four
 * fixed-delay tasks on a shared pool (inactivity logout, calibration, network, clock). onPause
 * cancels or removes each of these, so the two must stay paired. Auth changes swap the login
 * button for the user stats header. Device setup is checked on every resume, while update and
 * connection state are rechecked every 30 s into a shared settings badge and an update icon.
 */
package de.zalnenia.frontend.activities.startmenu;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import de.zalnenia.ErgoApplication;
import de.zalnenia.GlideApp;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.CalibrationException;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.hardware.HardwareState;
import de.zalnenia.backend.hardware.RFID;
import de.zalnenia.backend.hardware.androidsytem.LockType;
import de.zalnenia.backend.hardware.heartrate.HeartRateMonitor;
import de.zalnenia.backend.hardware.heartrate.HrPhase;
import de.zalnenia.backend.hardware.heartrate.events.HrStateEvent;
import de.zalnenia.backend.hardware.heartrate.events.HrValueEvent;
import de.zalnenia.backend.logging.AnalyticsEvent;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.logging.EventLogger;
import de.zalnenia.backend.logging.Param;
import de.zalnenia.backend.logging.SafeAnalytics;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.backend.persistence.CalibrationStorage;
import de.zalnenia.backend.persistence.EntertainmentStorage;
import de.zalnenia.backend.persistence.ExperimentalFeatureStorage;
import de.zalnenia.backend.persistence.HistoryStorage;
import de.zalnenia.backend.persistence.LanguageStorage;
import de.zalnenia.backend.persistence.MainSettingsStorage;
import de.zalnenia.backend.persistence.PersonalAccountStorage;
import de.zalnenia.backend.persistence.StartMenuStorage;
import de.zalnenia.backend.server.DependencyHandler;
import de.zalnenia.backend.server.SoftwareHandler;
import de.zalnenia.backend.tools.LogCatcher;
import de.zalnenia.backend.usermanagement.AutoLoginManager;
import de.zalnenia.backend.usermanagement.FirebaseUserManagement;
import de.zalnenia.backend.workout.SimpleWorkoutSampleListener;
import de.zalnenia.backend.workout.Workout;
import de.zalnenia.backend.workout.WorkoutIntervalConfig;
import de.zalnenia.dialogutil.DialogExtensionsKt;
import de.zalnenia.frontend.ErgoMinumunClickListener;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoActivity;
import de.zalnenia.frontend.activities.calibration.InitState;
import de.zalnenia.frontend.activities.calibration.fragments.CalibrationFragment;
import de.zalnenia.frontend.activities.calibration.fragments.StartFragmentCallback;
import de.zalnenia.frontend.activities.interval.Interval;
import de.zalnenia.frontend.activities.overview.Overview;
import de.zalnenia.frontend.activities.rowing.Rowing;
import de.zalnenia.frontend.activities.rowing.map.server.FirebaseMapManager;
import de.zalnenia.frontend.activities.settings.MainSettingsActivity;
import de.zalnenia.frontend.activities.settings.OldSettingsFragmentCallback;
import de.zalnenia.frontend.activities.settings.SupportArrowsFragment;
import de.zalnenia.frontend.activities.settings.WhatsNewFragment;
import de.zalnenia.frontend.activities.settings.heartrate.HeartRateMonitorHostActivity;
import de.zalnenia.frontend.activities.tools.AsyncDrawableLoader;
import de.zalnenia.frontend.activities.videoGallery.EntertainmentActivity;
import de.zalnenia.frontend.activities.videoGallery.EntertainmentExtensionsKt;
import de.zalnenia.frontend.custumviews.Bubble;
import de.zalnenia.frontend.custumviews.CountdownNotification;
import de.zalnenia.frontend.custumviews.MultiLineBubbleTable;
import de.zalnenia.frontend.custumviews.SettingsNotification;
import de.zalnenia.frontend.fragments.SleepFragment;
import de.zalnenia.frontend.tools.FrontendTools;
import de.zalnenia.frontend.tools.PowerManagerHelper;
import de.zalnenia.frontend.tools.feedback.FeedbackButton;
import de.zalnenia.frontend.userprofileview.UserStatsHeader;
import de.zalnenia.kinomap.AugleticsRequests;
import de.zalnenia.services.EntertainmentForegroundService;
import de.zalnenia.utils.AndroidFirmwareExtensionsKt;
import de.zalnenia.utils.EntertainmentServiceState;
import de.zalnenia.utils.ExtensionsKt;
import de.zalnenia.utils.PeriodicTaskHandler;
import de.zalnenia.utils.WorkoutIntervalsRepository;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Activity that is also its own click listener, auth state listener and callback target for the
 * calibration, settings, workout-starting and user header fragments.
 */
public class StartMenu extends ErgoActivity implements View.OnClickListener, FirebaseAuth.AuthStateListener, StartFragmentCallback, OldSettingsFragmentCallback, WorkoutStartingFragment.CloseCallback, UserStatsHeader.LogoutCallback {

	public static final String TAG = "StartMenu";
	public static final String HISTORY_TAG = "historyFragment";
	private static final String HISTORY_DETAIL_TAG = "historyDetailFragment";
	/**
	 * Request codes for the interval picker and the workout overview; onActivityResult handles
	 * both in one case block.
	 */
	private static final int ACTIVITY_REQUEST_INTERVAL = 2554;
	private static final int ACTIVITY_REQUEST_OVERVIEW = 2558;
	/**
	 * Result code a child activity returns to ask for the overview to be opened next;
	 * onActivityResult answers it by calling addtraining.
	 */
	public static final int RESULT_REDIRECT_TO_OVERVIEW = 2553;
	public static final String OFFICE_WIFI = "AUGLETICS_WIFI";
	public static final String PRODUCTION_WIFI = "AUG_PROD";
	/**
	 * Extras read from a returned workout selection: the pending-config key, a repeat flag and the
	 * chosen entertainment app name.
	 */
	public static final String EXTRA_CONFIG_ID = "de.zalnenia.keys.intent.extra.workout.config";
	public static final String EXTRA_REPEAT_WORKOUT_ID = "de.zalnenia.keys.intent.extra.workout.repeat";
	public static final String EXTRA_SELECTED_ENTERTAINMENT_APP = "start.entertainemnt.app";
	private ImageButton mHistory;
	private ImageButton mSettingsButton;
	private ImageView mSoftwareUpdateNotification;
	private TextView tvSettingsNotification;
	public ImageButton mLogin;
	private WorkoutStartingFragment loadingWorkoutFragment;
	public LanguageFragment languageFragment;
	private CalibrationFragment mCalibrationFragment;
	private UserStatsHeader userStatsHeader;
	/**
	 * Forwards second-level hardware samples to onHardwareSampleFreqLvl2. onResume registers it
	 * only when a heart rate monitor exists, and it is removed in onPause or once the pinned
	 * resistance position is reached.
	 */
	private final SimpleWorkoutSampleListener mSampleForwarder = new SimpleWorkoutSampleListener() {

		@Override
		public String getName() {
			return TAG;
		}

		@Override
		public void onHardwareSampleFreqLvl2(HardwareSample.FreqLvl2 sample) {
			StartMenu.this.onHardwareSampleFreqLvl2(sample);
		}
	};
	/**
	 * Main-thread handler created in onCreate. It carries the 30 s update checker, the delayed
	 * calibration recheck, the no-network recheck and the wake-up retry, and onPause clears all of
	 * its pending callbacks at once.
	 */
	Handler mUIHandler;
	/**
	 * Set when the support arrows commit. The next post-resume consumes it instead of re-adding
	 * workout auto start, which stays detached while the arrows are shown.
	 */
	boolean supportArrowsFragmentWasAdded = false;
	private SupportArrowsFragment supportArrowsFragment;
	/**
	 * Only logs hardware state transitions; registered in the post-resume block and unregistered
	 * in onPause.
	 */
	private final HardwareState.HardwareStateReceiver mHardwareStateAwareHandler = new HardwareState.HardwareStateReceiver() {
		@Override
		public void onNewStateEntered(HardwareState previous, HardwareState next) {
			Timber.v("Changing HardwareState from %s to %s by receiver class !", previous.name(), next.name());
		}
	};
	/**
	 * One shared instance, so its isPosted flag can stop updateWifiStatus from queueing more than
	 * one delayed recheck.
	 */
	private final NoNetworkVerifyRunnner noNetworkRunnable = new NoNetworkVerifyRunnner(this);
	private ApplyTimeChanger mTimeViewUpdater;
	/**
	 * Handles of the four fixed-delay tasks scheduled after each resume; onPause cancels each with
	 * cancel(false), so a run already in progress finishes.
	 */
	private ScheduledFuture<?> scheduledFutureLogout;
	private ScheduledFuture<?> scheduledFutureCalibration;
	private ScheduledFuture<?> scheduledFutureWifi;
	private ScheduledFuture<?> scheduledFutureTime;
	/**
	 * Pool fetched by name in onCreate. It is shut down only in onDestroy when the activity leaves
	 * for good, so a configuration change keeps using it.
	 */
	private ScheduledExecutorService threadExecutorStartMenuService;
	public LoginDialog loginDialog;
	public SleepFragment sleepFragment;
	WhatsNewFragment whatsNewFragment;
	Bubble bubbleInterval;
	Bubble bubbleWarmup;
	/**
	 * Static and built lazily from the application context on the first broadcast click, so it
	 * outlives the activity without holding on to it.
	 */
	private static AugleticsRequests augleticsRequests;
	/**
	 * Opens the workout overview, whose result comes back under ACTIVITY_REQUEST_OVERVIEW.
	 */
	View.OnClickListener addtraininghandler = new ErgoOnClickListener("no-network") {
		public void onClickEvent(View v) {
			LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, "add-training", "startmenu-activity", 0);
			addtraining();
		}
	};
	/**
	 * Opens the interval picker. Its result returns under ACTIVITY_REQUEST_INTERVAL and can start
	 * a workout or redirect to the overview.
	 */
	View.OnClickListener intervalHandler = new ErgoOnClickListener("interval-handler") {
		public void onClickEvent(View v) {
			LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, "new interval", "startmenu-activity", 0);
			Intent mIntent = new Intent(getApplicationContext(), Interval.class);
			startActivityForResult(mIntent, ACTIVITY_REQUEST_INTERVAL);
		}
	};
	/**
	 * Volatile because it is written from the auth listener and read around the resume path; 0
	 * means no signed-in session is being timed.
	 */
	volatile long lastUserActionMillis = 0;
	/**
	 * Keeps the logout countdown from being posted again every second until the user answers it or
	 * the timeout fires.
	 */
	boolean logoutWarningShown = false;
	/**
	 * rfidUsed and familyLogin record the mode of the last login request, so onAuthStateChanged
	 * knows to close the dialog itself. loggingIn blocks a second dialog while one is in progress.
	 */
	private boolean rfidUsed = false;
	private boolean familyLogin = false;
	private boolean loggingIn = false;
	/**
	 * Lets the watch-connected banner appear once per connection; it is cleared on disconnect, on
	 * login and on logout.
	 */
	private boolean mAppleWatchConnectedBannerShown = false;
	private final int CHECK_INTERVAL = 15 * 1000;
	/**
	 * Last shown states of the update icon and the settings badge, so those views are only touched
	 * when a state flips.
	 */
	private boolean showUpdatePresentPreviousValue = false;
	private boolean showRestartPreviousValue = false;
	TextView tvHeartrate;
	ImageView ivHeartrate;
	/**
	 * Re-evaluates the update icon and the connection badge, then reposts itself 30 s later.
	 * onPause removes it along with every other handler callback, and startEvalSoftwareUpdateReady
	 * starts it again.
	 */
	final Runnable mSoftwareUpdateChecker = new Runnable() {
		@Override
		public void run() {
			Timber.d("Checking ui update");
			evalSoftwareUpdateReady();
			evalNoConnectionEstablished();
			mUIHandler.postDelayed(mSoftwareUpdateChecker, SOFTWARE_UPDATE_UI_CHECK_DELAY);
		}
	};

	private static final long SOFTWARE_UPDATE_UI_CHECK_DELAY = 30 * 1000;

	/**
	 * Guards checkCalibrationStateAndActAccordingly so the 8 s task does not start a second 30 s
	 * wait while one is pending.
	 */
	private volatile boolean isCalibrationCheckRunning = false;
	/**
	 * Set by the first post-calibration check that commits to a start, so only one of the queued
	 * polls in onStepCompletion launches rowing; startCalibration resets it.
	 */
	boolean rowingActivityStarted = false;
	/**
	 * Auto-start target: a start request runs the workout through beginRowing with a 200 ms delay.
	 * beginRowing locks it before a recalibration and onStepCompletion unlocks it afterwards.
	 */
	final WorkoutAutoStart mWorkoutAutoStart = new WorkoutAutoStart() {
		@Override
		public void onAutoStartRequest(Workout mWorkout) {
			beginRowing(mWorkout, 200, null);
		}

		@Override
		public String getName() {
			return TAG + "#WorkoutAutoStart";
		}
	};
	/**
	 * Warm-up used when the entertainment bubble is off: a single duration interval of 60 * 8 =
	 * 480, started through beginRowing after 200 ms.
	 */
	ErgoOnClickListener warmupHandler = new ErgoOnClickListener("warm-up-handler") {
		@Override
		public void onClickEvent(View v) {
			LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, "warm-up", "startmenu-activity", 0);
			List<WorkoutIntervalConfig> mConfigs = new ArrayList<>();
			mConfigs.add(new WorkoutIntervalConfig.Duration(60 * 8));
			Workout workout = new Workout(mConfigs, "");
			beginRowing(workout, 200, null);
		}
	};
	/**
	 * Set once a calibration step reports back, so onPause removes the calibration fragment only
	 * after completion.
	 */
	private boolean hasFragmentToRemove = false;
	ProgressBar hrConnectingSpinner;

	/**
	 * Sticky subscription, so registering in onResume delivers the last value at once. The text
	 * turns grey for a stale phase and black for a connected one; other phases keep the current
	 * colour.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onHrValueEvent(HrValueEvent event) {
		if (event == null || tvHeartrate == null)
			return;
		tvHeartrate.setText(String.valueOf(event.bpm));
		HeartRateMonitor monitor = ErgoApplication.getHeartRateMonitor();
		if (monitor == null)
			return;
		HrPhase phase = monitor.getNewPhase();
		if (phase == HrPhase.STALE)
			tvHeartrate.setTextColor(getResources().getColor(R.color.black_20));
		else if (phase == HrPhase.CONNECTED)
			tvHeartrate.setTextColor(getResources().getColor(R.color.black));
	}

	/**
	 * Drives the heart icon, spinner and value visibility from the monitor phase; the spinner is
	 * visible only while connecting. A disconnect after the watch banner was shown resets the
	 * banner flag and offers a reconnect action in the settings notification.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onHrStateEvent(HrStateEvent event) {
		Timber.i("[HR-ICON] onHrStateEvent phase=%s ivHeartrate=%s", event != null ? event.phase : "null",
				ivHeartrate == null ? "NULL" : "ok");
		if (event == null || ivHeartrate == null)
			return;
		if (hrConnectingSpinner != null) {
			hrConnectingSpinner.setVisibility(event.phase == HrPhase.CONNECTING ? View.VISIBLE : View.GONE);
		}
		switch (event.phase) {
		case CONNECTING:
			if (tvHeartrate != null) {
				tvHeartrate.setVisibility(View.INVISIBLE);
				tvHeartrate.setText("");
			}
			break;
		case CONNECTED:
			AsyncDrawableLoader.loadInto(ivHeartrate, R.drawable.heart_connected);
			if (tvHeartrate != null) {
				tvHeartrate.setVisibility(View.VISIBLE);
				tvHeartrate.setTextColor(getResources().getColor(R.color.black));
			}
			// The connected banner is limited to the watch source and shown at most once until its
			// flag is cleared.
			if (event.active != null && "apple_watch".equals(event.active.id())) {
				showAppleWatchConnectedBannerOnce("hr-state-event", true);
			}
			break;
		case STALE:
			AsyncDrawableLoader.loadInto(ivHeartrate, R.drawable.heart_connected);
			if (tvHeartrate != null) {
				tvHeartrate.setVisibility(View.VISIBLE);
				tvHeartrate.setTextColor(getResources().getColor(R.color.black_20));
			}
			break;
		case ERROR:
		case DISCONNECTED:
			AsyncDrawableLoader.loadInto(ivHeartrate, R.drawable.heart_connect);
			if (tvHeartrate != null) {
				tvHeartrate.setVisibility(View.INVISIBLE);
				tvHeartrate.setText("");
			}
			if (mAppleWatchConnectedBannerShown) {
				mAppleWatchConnectedBannerShown = false;
				// The retry looks the monitor up at click time, so it works even if the monitor
				// was replaced since the disconnect.
				Runnable retry = () -> {
					HeartRateMonitor monitor = ErgoApplication.getHeartRateMonitor();
					if (monitor != null) {
						monitor.connect("apple_watch", "watch");
					}
				};
				SettingsNotification.setAction(getString(R.string.hrm_bar_reconnect), retry);
				SettingsNotification.makeText(this, getString(R.string.apple_watch_disconnected_title), null,
						R.drawable.check_mark, 2500L, true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Removes a database listener, ignoring a null reference and logging instead of throwing when
	 * removal fails.
	 */
	public static void clearReference(DatabaseReference ref, ValueEventListener listener) {
		if (ref != null) {
			try {
				ref.removeEventListener(listener);
			} catch (Exception e) {
				Timber.e(e);
			}
		}
	}

	/**
	 * Sets a stored one-shot flag that the next start menu resume reads and clears.
	 */
	public static void indicateRowingWasStarted(Context context) {
		try {
			StartMenuStorage.setIndicateRowingWasStartedDefault(context, true);
		} catch (Exception e) {
			Timber.e(e);
		}
	}

	/**
	 * Read-and-clear of that flag, where a storage failure counts as not started. Example: after
	 * indicateRowingWasStarted, the first call returns true and the second returns false.
	 */
	public static boolean checkIfRowingWasStartedAndReset(Context context) {
		try {
			boolean ret = StartMenuStorage.getIndicateRowingWasStartedDefault(context);
			StartMenuStorage.setIndicateRowingWasStartedDefault(context, false);
			return ret;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Drops the auth listener before state is saved, so auth callbacks stop touching fragments
	 * from here on; the post-resume block adds it back. super always runs through finally.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			if (ErgoApplication.getInstance() != null && ErgoApplication.getUserManager() != null) {
				ErgoApplication.getUserManager().removeAuthStateListener(this);
			}
		} catch (Exception e) {
			// ignore
		} finally {
			super.onSaveInstanceState(outState);
		}
	}

	/**
	 * Builds the views and click wiring once. Everything that depends on current state (network,
	 * heart rate, listeners, scheduled tasks, bubble behaviour) is refreshed in onResume instead.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		// Bail out if the application is not initialized
		if (ErgoApplication.getInstance() == null) {
			return;
		}
		setContentView(R.layout.startmenu);
		// The background comes from the application's cached drawable via Glide; a null drawable
		// keeps the layout's own background.
		background = findViewById(R.id.background);
		Drawable backgroundDrawable = ErgoApplication.getBackgroundDrawable();
		if (backgroundDrawable != null) {
			GlideApp.with(this).load(backgroundDrawable).into(new CustomTarget<Drawable>() {
				@Override
				public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
					background.setBackground(resource);
				}

				@Override
				public void onLoadCleared(Drawable placeholder) {

				}
			});
		}
		// If the ergo ID was lost but a MAC is present, restore the stored ergo ID
		if (!ErgoApplication.hasValidErgoID() && !StartMenuStorage.getMac().equals("")) {
			// Restores the stored ergo ID only when a MAC is stored and the stored ID is
			// non-empty.
			Timber.w("No ergo ID assigned, but mac present....");
			String auMac = StartMenuStorage.getErgoId();
			if (!auMac.equals("")) {
				Timber.w("Reassigning ergo ID to  %s ", auMac);
				ErgoApplication.setErgoID(this, auMac);
			}
		}
		mUIHandler = new Handler();
		userStatsHeader = findViewById(R.id.user_stats_header);
		mLogin = findViewById(R.id.anmeldeBtn);
		userStatsHeader.setLogoutCallback(this);

		MultiLineBubbleTable mMultiBubbleTable = findViewById(R.id.multiLineBubbleTable1);
		RelativeLayout layout = findViewById(R.id.seven_time_click);
		mMultiBubbleTable.deleteAllBubbles();

		// Three bubbles in order: workout choices, new workout, and the warm-up/entertainment
		// bubble, whose image, text and click handler are set in onResume.
		bubbleInterval = new Bubble(this, getString(R.string.workouts), R.drawable.workout_choices_icon, true);
		bubbleInterval.setOnClickListener(intervalHandler);
		mMultiBubbleTable.addBubble(bubbleInterval);

		Bubble mBubble2 = new Bubble(this, getString(R.string.new_workout), R.drawable.icon_plus, true);
		mBubble2.setOnClickListener(addtraininghandler);
		mMultiBubbleTable.addBubble(mBubble2);

		// New warm up button with entertainment
		bubbleWarmup = new Bubble(this, getString(R.string.feature_entertainment_banner_title), R.drawable.ic_cinema,
				true);
		mMultiBubbleTable.addBubble(bubbleWarmup);

		ImageButton sleepButton = findViewById(R.id.startMenuSleepButton);

		// The sleep button is shown only when is12VTablet is true, and its handler checks that
		// again before opening the sleep overlay and putting the device to sleep.
		if (sleepButton != null) {
			if (ErgoApplication.is12VTablet()) {
				sleepButton.setVisibility(View.VISIBLE);
			}
			sleepButton.setOnClickListener(new ErgoOnClickListener("sleep") {
				@Override
				public void onClickEvent(View v) {
					if (!ErgoApplication.is12VTablet()) {
						return;
					}
					openSleepFragment();
					StartMenu.super.enterSleepMode();
					PowerManagerHelper.getInstance().sleepNow();
				}
			});
		}

		if (mLogin == null) {
			mLogin = findViewById(R.id.anmeldeBtn);
		}
		if (mHistory == null) {
			mHistory = findViewById(R.id.historyBtn);
		}

		mHistory.setOnClickListener(new ErgoOnClickListener("history") {
			@Override
			public void onClickEvent(View v) {
				openHistoryFragment();
			}
		});
		mLogin.setOnClickListener(this);
		// The broadcast button reuses one static request helper across activity instances.
		findViewById(R.id.btnBroadcastKinomap).setOnClickListener(new ErgoOnClickListener("broadcast-kinomap") {
			@Override
			public void onClickEvent(View v) {
				if (augleticsRequests == null) {
					augleticsRequests = new AugleticsRequests(getApplicationContext());
				}
				DialogExtensionsKt.broadCastKinoMapData(v.getContext(), augleticsRequests);
			}
		});

		// A stored RFID is replayed into the application as if the tag had just been presented.
		String rfid = PersonalAccountStorage.getRfid();
		if (!Objects.equals(rfid, "")) {
			ErgoApplication.getInstance().onRFIDContact(new RFID(rfid));
		}

		mSettingsButton = findViewById(R.id.startMenuSettingsButton);
		mSoftwareUpdateNotification = findViewById(R.id.update_notification);
		tvSettingsNotification = findViewById(R.id.settings_notification);
		AsyncDrawableLoader.loadInto(mSettingsButton, R.drawable.icon_settings);
		AsyncDrawableLoader.loadInto(mSoftwareUpdateNotification, R.drawable.icon_download_white);

		// First evaluation of the connection badge; later ones come from the 30 s checker.
		evalNoConnectionEstablished();

		// The what's-new flag is cleared before opening, so the post-resume check does not open
		// the fragment a second time.
		if (ErgoApplication.getShowWhatsNewFragment()) {
			ErgoApplication.setShowWhatsNewFragment(false);
			openWhatsNewFragment();
		}
		if (tvHeartrate == null) {
			tvHeartrate = findViewById(R.id.ivHeartRateValue);
		}
		ivHeartrate = findViewById(R.id.ivHeartConnect);
		hrConnectingSpinner = findViewById(R.id.hr_connecting_spinner);
		LinearLayout heartRateConnect = findViewById(R.id.heart_rate_connect_view);
		heartRateConnect.setOnClickListener(new ErgoOnClickListener("connect-hr-device") {
			@Override
			public void onClickEvent(View v) {
				Intent intent = new Intent(StartMenu.this, HeartRateMonitorHostActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fadein, R.anim.fadeout30);
			}
		});

		// Opens the production mode dialog after the layout has been clicked the listener's
		// minimum number of times. Choosing production mode pins resistance at 75 and sets
		// isProgressClicked, so onHardwareSampleFreqLvl2 keeps re-applying it.
		layout.setOnClickListener(new ErgoMinumunClickListener("debug-overlay-prod-multiple-click") {
			@Override
			public void onMinimunClickCountFullfilled(View v) {
				DialogExtensionsKt.productionModeDialog(v.getContext(), productionMode -> {
					if (productionMode) {
						// Static progress
						ErgoApplication.getHardware().getBackgroundThread().getRunningController()
								.setResInRange((byte) 75);
						isProgressClicked = true;
					} else {
						if (EventBus.getDefault().isRegistered(this)) {
							EventBus.getDefault().unregister(this);
						}
					}
					return null;
				});
			}
		});

		// Named pool with the arguments 10 and 4, shared by the four tasks scheduled after each
		// resume.
		threadExecutorStartMenuService = DefaultExecutorSupplier.getInstance().getScheduledExecutorService(
				"StartMenuPool", 10, 4);

		FeedbackButton feedbackButton = findViewById(R.id.feedbackButton);
		if (feedbackButton == null) {
			Timber.i("Feedback button not found!");
		}

	}

	// Fail fast if the Firebase project is not the expected one
	private void assertFirebaseEnvOrCrash() {
		// Reads the default Firebase app's options and logs them, then throws
		// IllegalStateException if the project ID differs from the expected constant. The message
		// repeats the app ID, database URL and bucket so a crash report shows which configuration
		// was loaded.
		FirebaseApp app = FirebaseApp.getInstance();
		FirebaseOptions opts = app.getOptions();

		String projectId = opts.getProjectId();
		String dbUrl = opts.getDatabaseUrl();
		String storage = opts.getStorageBucket();
		String appId = opts.getApplicationId();

		Timber.i("FB_OPTS flavor=true, " + "projectId=" + projectId + ", " + "appId=" + appId + ", "
				+ "dbUrl=" + dbUrl + ", " + "storage=" + storage);

		final String EXPECTED_PROD_PROJECT_ID = "example-firebase-project";
		if (!EXPECTED_PROD_PROJECT_ID.equals(projectId)) {
			String msg = "Falsches Firebase-Projekt geladen! " + "Flavor= PROD , "
					+ "expectedProjectId=" + EXPECTED_PROD_PROJECT_ID + ", " + "actualProjectId=" + projectId
					+ ", " + "appId=" + appId + ", " + "dbUrl=" + dbUrl + ", " + "storage=" + storage;
			throw new IllegalStateException(msg);
		}
	}

	@Override
	public void wakeUp(String reason) {

		// Closing the sleep overlay fails while fragment state is saved; in that case one retry
		// runs 1.5 s later on the UI handler.
		super.wakeUp(reason);
		this.runOnUiThread(() -> {
			if (!closeSleepFragment()) {
				mUIHandler.postDelayed(this::closeSleepFragment, 1500);
			}
		});
	}

	/**
	 * Logged-in view: hides the login button and starts the stats header with this activity.
	 */
	private void showLoggedInState() {
		mLogin.setVisibility(View.GONE);
		userStatsHeader.setVisibility(View.VISIBLE);
		userStatsHeader.start(this);
	}

	private void showLoggedOutState() {
		mLogin.setVisibility(View.VISIBLE);
		userStatsHeader.setVisibility(View.GONE);
	}

	/**
	 * Adds a new sleep overlay to the back stack with a fade; failures such as a commit after
	 * state save are only logged.
	 */
	public void openSleepFragment() {
		try {
			sleepFragment = new SleepFragment();
			FragmentManager fManager = getSupportFragmentManager();
			FragmentTransaction fTransaction = fManager.beginTransaction();
			fTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			if (!sleepFragment.isAdded()) {
				fTransaction.add(R.id.fragment_holder, sleepFragment, "sleepfragment").addToBackStack(null)
						.commit();
			}
		} catch (Exception e) {
			Timber.w(e);
		}
	}

	
	/**
	 * Shows the support arrows. Once the add commits, it removes the workout auto-start listener,
	 * so auto start gets no samples while the arrows are up.
	 */
	public void openSupportArrowFragment() {
		
		try {
			supportArrowsFragment = new SupportArrowsFragment(true);
			FragmentManager fManager = getSupportFragmentManager();
			FragmentTransaction fTransaction = fManager.beginTransaction();
			supportArrowsFragment.setBackground(R.drawable.background_blue_gauss2);
			supportArrowsFragment.enableHeader();
			supportArrowsFragment.setStartMenu(this);
			fTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fTransaction.runOnCommit(() -> {
				try {
					supportArrowsFragmentWasAdded = true;
					ErgoApplication.removeWorkoutSampleListener(mWorkoutAutoStart);
				} catch (Exception e) {
					Timber.w("Could not remove workout autostart");
				}
				Timber.i("Temporarily disabled workout auto start for support arrows");
			});
			if (!supportArrowsFragment.isAdded()) {
				fTransaction.add(R.id.fragment_holder, supportArrowsFragment, "supportarrowfragment").commit();
			}
		} catch (Exception e) {
			Timber.e(e);
		}
	}

	
	/**
	 * Reverses openSupportArrowFragment: on commit it clears the added flag, re-registers auto
	 * start and restarts it. Does nothing when the fragment is absent or not added.
	 */
	public void closeSupportArrowFragment() {
		if (supportArrowsFragment != null && supportArrowsFragment.isAdded()) {
			FragmentManager fManager = getSupportFragmentManager();
			FragmentTransaction fTransaction = fManager.beginTransaction();
			fTransaction.remove(supportArrowsFragment);
			fTransaction.runOnCommit(new Runnable() {
				@Override
				public void run() {
					supportArrowsFragmentWasAdded = false;
					ErgoApplication.addWorkoutSampleListener(mWorkoutAutoStart);
					mWorkoutAutoStart.restart();
					Timber.i("Workout auto start feature re-added du to support options closing");
				}
			});
			fTransaction.commit();
			supportArrowsFragment = null;
		}
	}

	public void closeLanguageSettings() {
		if (languageFragment != null) {
			languageFragment.dismiss();
		}
	}

	/**
	 * Returns true only when the overlay was dismissed. It returns false when none is shown, when
	 * state is already saved or on an exception, which is how wakeUp decides to retry.
	 */
	public boolean closeSleepFragment() {
		if (sleepFragment != null && sleepFragment.isAdded()) {
			try {
				if (getSupportFragmentManager().isStateSaved()) {
					Timber.w("Could not dismiss sleep fragment because state is already saved. Will retry.");
					return false;
				}
				sleepFragment.dismiss();
				return true;
			} catch (Exception e) {
				Timber.e(e, "Exception while dismissing sleep fragment.");
				return false;
			}
		}
		return false;
	}

	View background;


	/**
	 * Display a snack bar when the WLAN connection was lost
	 */
	public void showWifiConnectionLostNotification() {
		SettingsNotification.makeText(ErgoApplication.getInstance(),
				getString(R.string.login_failed),
				getString(R.string.login_failed_wifi_lost),
				2500L);
	}

	/**
	 * History opens as its own activity; a failed start is logged and the menu stays.
	 */
	void openHistoryFragment() {
		try {
			startActivity(new Intent(this, HistoryActivity.class));
		} catch (Exception e) {
			Timber.e(e, "Failed to display HistoryFragment ! ");
		}
	}


	/**
	 * Die Bedingungen für den Start prüfen
	 */
	public void evalConfig() {

		// Checks seven kiosk preconditions: lock screen, updater app, lock-task mode, install
		// sources, play services, home launcher and device owner. All must pass to hide the error
		// panel; otherwise each failing line is checked and shown.
		boolean playServicesAvailable;
		boolean kioskMode;
		boolean installSourcesDisabled = true;
		boolean updaterInstalled;
		boolean launcherOK;
		boolean isDeviceOwner;
		boolean lockScreenOk;


		ViewStub preconditionsStub = findViewById(R.id.stub_debug_warning);
		// Holds the negation of isGoogleApiAvailable, and a true value is what this method reports
		// as a failed check.
		playServicesAvailable = !ErgoApplication.isGoogleApiAvailable();


		// Non-market installs must be allowed: a value of 0, or a missing setting, sets
		// installSourcesDisabled and counts as a failure.
		try {
			if (android.provider.Settings.Secure.getInt(this.getContentResolver(),
					android.provider.Settings.Global.INSTALL_NON_MARKET_APPS) == 0) {
				installSourcesDisabled = true;
			} else {
				installSourcesDisabled = false;
			}
		} catch (Settings.SettingNotFoundException e) {
			installSourcesDisabled = true;
		}

		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return;
		}
		// From API 23 lock-task mode is read from getLockTaskModeState; older releases use
		// isInLockTaskMode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			kioskMode = am.getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_LOCKED;
		} else {
			kioskMode = am.isInLockTaskMode();
		}
		updaterInstalled = getPackageManager().getLaunchIntentForPackage("tools.augletics.ergoupdater") != null;

		// Resolves the current home activity; the check passes only if its package equals this
		// app's package, ignoring case.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo info = getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
		String res = info.activityInfo.packageName;
		Timber.d("Current launcher Package Name: %s", res);

		if (res != null && !res.isEmpty()){
			if (res.equalsIgnoreCase("de.zalnenia")){
				launcherOK = true;
			}else{
				launcherOK = false;
			}
		}else{
			launcherOK = false;
		}


		DevicePolicyManager dpm = (DevicePolicyManager) getApplication()
				.getSystemService(Context.DEVICE_POLICY_SERVICE);

		if (dpm == null) {
			return;
		}

		// It is enough for either this app or the updater to be device owner.
		isDeviceOwner = dpm.isDeviceOwnerApp("de.zalnenia") || dpm.isDeviceOwnerApp("tools.augletics.ergoupdater");

		lockScreenOk = LockType.isNoneOrSlider(getContentResolver());

		// When isEightEleven is true, the launcher, device owner and kiosk checks are forced to
		// pass and only a warning is logged for each.
		if (ErgoApplication.isEightEleven()) {
			if (!launcherOK) {
				Timber.w("Overriding error message launcher app!");
				launcherOK = true;
			}
			if (!isDeviceOwner) {
				Timber.w("Overriding error message device owner app!");
				isDeviceOwner = true;
			}

			if (!kioskMode) {
				Timber.w("Overriding error message lock task mode app!");
				kioskMode = true;
			}
		}
		// Example: lock screen none or slider, updater installed, lock task on, installs allowed,
		// play services not flagged, launcher and owner fine. The panel is hidden and the badge
		// cleared.
		if (lockScreenOk
		 && (updaterInstalled && kioskMode && !installSourcesDisabled && !playServicesAvailable)
		 && (launcherOK)
		 && (isDeviceOwner)) {
			RelativeLayout inflated = findViewById(R.id.error_container);
			if (inflated != null) {
				inflated.setVisibility(View.INVISIBLE);
			}

			hideSettingNotification();

		} else {
			CheckedTextView updaterInstalledL = null, installSourcesDisabledL = null, kioskModeL = null, playServicesAvailableL = null, lockScreenL=null;
			CheckedTextView launcherOKL = null;
			RelativeLayout inflated = findViewById(R.id.error_container);
			CheckedTextView isDeviceOwnerL = null;
			// The ViewStub is inflated on the first failure. After that, error_container exists
			// and is found directly, because an inflated stub removes itself from the layout.
			if (inflated == null) {
				ViewStub inflater = findViewById(R.id.stub_error_container);
				inflated = (RelativeLayout) inflater.inflate();
			}

			if(!lockScreenOk){
				lockScreenL = inflated.findViewById(R.id.config_lock_screen);
				lockScreenL.setChecked(true);
			}

			if (playServicesAvailable) {
				playServicesAvailableL = inflated.findViewById(R.id.config_play);
				playServicesAvailableL.setChecked(true);
			}
			if (!kioskMode) {
				kioskModeL = inflated.findViewById(R.id.config_kiosk);
				kioskModeL.setChecked(true);
			}
			if (installSourcesDisabled) {
				installSourcesDisabledL = inflated.findViewById(R.id.config_source);
				installSourcesDisabledL.setChecked(true);
			}
			if (!updaterInstalled) {
				updaterInstalledL = inflated.findViewById(R.id.config_updater);
				updaterInstalledL.setChecked(true);
			}
			// Only the launcher failure raises the settings badge; the other failures show only in
			// the panel.
			if (!launcherOK) {
				launcherOKL = inflated.findViewById(R.id.config_launcher);
				launcherOKL.setChecked(true);
				showSettingNotification("!");
			} else {
				hideSettingNotification();
			}
			if (!isDeviceOwner) {
				isDeviceOwnerL = inflated.findViewById(R.id.config_dpm);
				isDeviceOwnerL.setChecked(true);
			}

			// Null entries are the passing checks, so only failing lines are made visible.
			CheckedTextView[] viewsAr = { playServicesAvailableL, kioskModeL, installSourcesDisabledL, updaterInstalledL,
					isDeviceOwnerL, launcherOKL, lockScreenL };

			for (CheckedTextView view : viewsAr) {
				if (view != null) {
					view.setVisibility(View.VISIBLE);
				}
			}
			inflated.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The badge is shared by evalConfig and evalNoConnectionEstablished, so whichever runs last
	 * decides whether it shows.
	 */
	private void showSettingNotification(String text) {
		if (tvSettingsNotification != null) {
			tvSettingsNotification.setText(text);
			tvSettingsNotification.setVisibility(View.VISIBLE);
		}
	}

	private void hideSettingNotification() {
		if (tvSettingsNotification != null) {
			tvSettingsNotification.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Posts the connected banner, with the current pulse as subtitle, at most once per connection;
	 * closeExistingMessages hides other notifications first.
	 */
	private void showAppleWatchConnectedBannerOnce(String source, boolean closeExistingMessages) {
		if (mAppleWatchConnectedBannerShown) {
			Timber.i("[AW][StartMenu] Suppressing duplicate connected banner from %s", source);
			return;
		}
		mAppleWatchConnectedBannerShown = true;
		if (closeExistingMessages) {
			SettingsNotification.hideMessages(this);
		}
		SettingsNotification.makeText(this, getString(R.string.apple_watch_connected_title),
				buildPulseSubtitle(), R.drawable.check_mark, 2500L, true);
	}

	/**
	 * Subtitle built from the monitor's current rate. No monitor, or a rate of 0 or less, yields
	 * null, so the banner has no subtitle.
	 */
	private String buildPulseSubtitle() {
		HeartRateMonitor monitor = ErgoApplication.getHeartRateMonitor();
		int bpm = monitor != null ? monitor.getHeartRate() : 0;
		return bpm > 0 ? getString(R.string.apple_watch_pulse_message, bpm) : null;
	}

	/**
	 * Finishes with result 16 and a FROM_START_MENU intent; settings returns the same code 16,
	 * handled in onActivityResult.
	 */
	private void restartActivity() {
		Timber.w("finish and result delivery");
		setResult(16, new Intent("FROM_START_MENU"));
		finish();
	}

	@Override
	public void onResume() {

		// Timing starts before super.onResume. The first logged duration covers the base class
		// plus the start-menu notifications, and the second covers everything up to the log call.
		long start = SystemClock.elapsedRealtimeNanos();
		super.onResume();
		ErgoApplication.onStartMenuEntered(ErgoApplication.getInstance().getApplicationContext());

		notifyHardwareAboutStartmenu(true);

		long elapsedToErgoAcitivty = SystemClock.elapsedRealtimeNanos() - start ;

		try {
			Drawable backgroundDrawable = ErgoApplication.getBackgroundDrawable();
			if (backgroundDrawable != null) {
				try {
					GlideApp.with(this).load(backgroundDrawable).into(new CustomTarget<Drawable>() {
						@Override
						public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
							background.setBackground(resource);
						}

						@Override
						public void onLoadCleared(Drawable placeholder) {

						}
					});
				} catch (Exception e) {
					Timber.e(e, "failed to set background image ! ");
				}
			}
		} catch (NullPointerException e) {
			Timber.e(e);
		}

		// A running entertainment foreground service is stopped whenever the menu comes back.
		if (EntertainmentServiceState.INSTANCE.isRunning()) {
			stopService(new Intent(this, EntertainmentForegroundService.class));

		}

		// Polls the base class connection status every 2 s until onPause stops it; each resume
		// creates a new poller.
		periodicTaskHandler = new PeriodicTaskHandler(2000L, () -> super.getDeviceConnectionStatus());
		periodicTaskHandler.start();

		// Resets the shared entertainment list position so the next gallery opens at the start.
		EntertainmentExtensionsKt.currentOffsetStored = 0;
		EntertainmentExtensionsKt.listIndex = 0;
		// The entertainment bubble needs both the experimental flag and one of the custom tablets;
		// otherwise the third bubble is the warm-up. The icon reflects network state at resume
		// time, and the click checks it again, showing a no-Wi-Fi notice for 4 s when offline.
		if (ExperimentalFeatureStorage.showEntertainmentBubbleEnabled() && (ErgoApplication.isCustomTablet() || ErgoApplication.isCustomSmallTablet())) {
			if (AndroidFirmwareExtensionsKt.isNetworkAvailable(this)) {
				bubbleWarmup.setImageAsync(R.drawable.ic_cinema);
				bubbleWarmup.setText(getResources().getString(R.string.feature_entertainment_banner_title));
			} else {
				bubbleWarmup.setImageAsync(R.drawable.icon_no_wifi);
			}

			bubbleWarmup.setOnClickListener(new ErgoOnClickListener("bubble-warm-up") {
				@Override
				public void onClickEvent(View v) {
					if (AndroidFirmwareExtensionsKt.isNetworkAvailable(StartMenu.this)) {
						openEntertainmentActivity();
					} else {
						Timber.d("not connected to network; opening entertainment ");
						SettingsNotification.makeText(StartMenu.this,
								getString(R.string.settings_notification_title),
								getString(R.string.settings_notification_no_wifi), R.drawable.icon_wifi_blue, 4000L,
								true);
					}
				}

			});
		} else {
			bubbleWarmup.setText(getResources().getString(R.string.warmup));
			bubbleWarmup.setImageAsync(R.drawable.icon_fire);
			bubbleWarmup.setOnClickListener(warmupHandler);

		}

		// Login is clickable only with network. After this, the 15 s network task and
		// NoNetworkVerifyRunnner keep the button in step.
		boolean networkAvailable = AndroidFirmwareExtensionsKt.isNetworkAvailable(this);
		mLogin.setClickable(networkAvailable);
		AsyncDrawableLoader.loadInto(mLogin,
				networkAvailable ? R.drawable.button_round_login : R.drawable.icon_bubble_no_wifi);
		AsyncDrawableLoader.loadInto(mHistory, R.drawable.button_round_calendar);

		// Event bus registration and sample forwarding happen only when a heart rate monitor
		// exists. Connected and stale both count as connected; the value is filled only for a rate
		// above 0, and the spinner shows only while connecting.
		HeartRateMonitor heartRateMonitor = ErgoApplication.getHeartRateMonitor();
		if (heartRateMonitor != null) {
			if (!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().register(this);
			}
			ErgoApplication.addWorkoutSampleListener(mSampleForwarder);
			HrPhase phase = heartRateMonitor.getNewPhase();
			boolean connected = phase == HrPhase.CONNECTED || phase == HrPhase.STALE;
			if (connected) {
				AsyncDrawableLoader.loadInto(ivHeartrate, R.drawable.heart_connected);
				tvHeartrate.setVisibility(View.VISIBLE);
				int bpm = heartRateMonitor.getHeartRate();
				if (bpm > 0) {
					tvHeartrate.setText(String.valueOf(bpm));
					tvHeartrate.setTextColor(getResources().getColor(
							phase == HrPhase.STALE ? R.color.black_20 : R.color.black));
				}
			} else {
				AsyncDrawableLoader.loadInto(ivHeartrate, R.drawable.heart_connect);
				tvHeartrate.setVisibility(View.INVISIBLE);
				if (hrConnectingSpinner != null) {
					hrConnectingSpinner.setVisibility(
							phase == HrPhase.CONNECTING ? View.VISIBLE : View.GONE);
				}
			}
		}

		// Work handed to the base class post-resume hook; it re-adds listeners, tasks and flags
		// that onPause removed.
		super.onPostResume(() -> {
			try {
				if (ErgoApplication.getHardware() != null && ErgoApplication.isEightEleven())
					if (ErgoApplication.getHardware().getBackgroundThread().getFlashingController().isFlashing()) {
						showFlashingFirmwareDialog();
					}

			} catch (Exception e) {
				Timber.e(e);
			}

			// restore full operational power savings mode
			ErgoApplication.restorePowerSavingMode();

			// A rowing session since the last visit resets the map manager once, because the flag
			// is cleared on read.
			boolean autoresetMap = checkIfRowingWasStartedAndReset(this);
			if (autoresetMap) {
				FirebaseMapManager.reset();
			}

			mHardwareStateAwareHandler.register(this);
			hideLoadingWorkoutFragment();
			// A stored USB error is shown as a dialog on every resume for as long as the flag
			// stays set.
			if (StartMenuStorage.getUsbError()) {
				showErrorMessageDialog();
			}

			// A change made in settings reopens settings straight into the language page and
			// clears both flags. A change from elsewhere applies the locale here (only de and en
			// are mapped) and shows a confirmation.
			boolean languageChanged = ErgoApplication.hasLanguageChaged();
			if (ErgoApplication.hasLanguageChangedFromSettings()) {
				ErgoApplication.setLanguageChanged(false);
				ErgoApplication.setLanguageChangedFromSettings(false);
				openMainSettingsAcitivity(true);
			} else if (languageChanged) {
				SettingsNotification.makeText(this, getString(R.string.settings_language_changed_title),
						getString(R.string.settings_language_changed_desc), R.drawable.icon_check_green, 2500L,
						false);
				Resources res = this.getResources();
				Configuration conf = res.getConfiguration();
				String selectedLanguage = LanguageStorage.getSelectedLanguage();
				switch (selectedLanguage) {
				case "de":
					conf.setLocale(Locale.GERMAN);
					break;
				case "en":
					conf.setLocale(Locale.ENGLISH);
					break;
				default:
					Timber.w("Language %s not implemented", selectedLanguage);
				}
				// updateConfiguration applies the locale to this activity's resources at once;
				// clearing the flag afterwards makes the next resume skip this block.
				getResources().updateConfiguration(conf, res.getDisplayMetrics());
				ErgoApplication.setLanguageChanged(false);
			}

			// start the timeout
			if (lastUserActionMillis != 0 || (ErgoApplication.getUserManager() != null && ErgoApplication.getUserManager().isUser())) {

				// Restarts the inactivity clock for a user who is signed in or already being
				// timed, and allows the countdown warning again.
				lastUserActionMillis = System.currentTimeMillis();
				logoutWarningShown = false;
			}

			EventLogger.logView(this, getClass().getSimpleName());


			if (ErgoApplication.getUserManager() != null) {
				ErgoApplication.getUserManager().addAuthStateListener(StartMenu.this);
			}
			// MARK: SCHEDULE CHECKS
			Timber.d("Listener running");
			// New task objects are made on each resume, each holding only a weak reference, so a
			// cancelled task still queued does not keep this activity alive. Fixed delays: logout
			// and clock every 1 s, calibration 8 s, network 15 s.
			LogoutUponNoActivity logoutCheckRunner = new LogoutUponNoActivity(this);
			CheckCalibrationEvery8Seconds calibrationCheck = new CheckCalibrationEvery8Seconds(this);
			CheckWifiEveryMinute wifiChecker = new CheckWifiEveryMinute(this);
			UpdateTimeEverySecond timeUpdater = new UpdateTimeEverySecond(this);


			try {
				scheduledFutureLogout = threadExecutorStartMenuService.scheduleWithFixedDelay(logoutCheckRunner, 0, 1000, TimeUnit.MILLISECONDS);
				scheduledFutureCalibration = threadExecutorStartMenuService.scheduleWithFixedDelay(calibrationCheck, 0, 8000, TimeUnit.MILLISECONDS);
				scheduledFutureWifi = threadExecutorStartMenuService.scheduleWithFixedDelay(wifiChecker, 0, 15*1000, TimeUnit.MILLISECONDS);
				scheduledFutureTime = threadExecutorStartMenuService.scheduleWithFixedDelay(timeUpdater, 0, 1000, TimeUnit.MILLISECONDS);
			}catch(Exception ex){
				Timber.w(ex, "Tried to schedule while app shutting down");
			}


			// If the support arrows were open, auto start stays detached; the flag is consumed so
			// the following resume re-adds it.
			if (supportArrowsFragmentWasAdded) {
				supportArrowsFragmentWasAdded = false;
			} else {
				ErgoApplication.addWorkoutSampleListener(mWorkoutAutoStart);
				mWorkoutAutoStart.restart();
			}


			// Closes open system dialogs when the app may not show system notifications.
			if (!ErgoApplication.canShowSystemNotifications()) {
				sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			}
			try {
				turnGPSOff();
			} catch (Exception e) {
				Timber.i(e, "Disabling GPS failed ");
			}

			FirebaseUserManagement userManager = ErgoApplication.getUserManager();
			// Shows the logged-in header right away for a user who is already signed in.
			if (userManager != null && userManager.getAuth() != null && userManager.getAuth().getCurrentUser() != null) {
				runOnUiThread(this::showLoggedInState);

			}


			// Runs the calibration check once now, unless isEightEleven is true; the 8 s task runs
			// it again regardless.
			if (!ErgoApplication.isEightEleven()) {
				checkCalibrationStateAndActAccordingly();
			}

			reportGMSVersion();
			startEvalSoftwareUpdateReady();

			evalConfig();

			Timber.v("Show what's new frag..? %s ", ErgoApplication.getShowWhatsNewFragment());
			if (ErgoApplication.getShowWhatsNewFragment()) {
				ErgoApplication.setShowWhatsNewFragment(false);
				openWhatsNewFragment();
				Timber.i("Showing what's new frag...!");
			}

			// Reports this activity, refreshes analytics data, rechecks push registration and
			// tells the seat watchdog that the menu resumed.
			ErgoApplication.reportActivity(this);
			EventLogger.updateAnalyticsData(this);
			if (ErgoApplication.getInstance() != null) {
				ErgoApplication.getInstance().getRemoteDatabase().checkFCMRegistration();
			}
			if (ErgoApplication.getSeatSensorWatchdog() != null) {
				ErgoApplication.getSeatSensorWatchdog().onStartMenuResumed();
			}
			// After a firmware update, the upgrade marker is removed from history storage, the
			// device is unlocked and a short toast appears.
			if (StartMenuStorage.isFirmwareUpdated()) {
				HistoryStorage.removeHistory("pref_key_is_firmwareUpgrading");
				ErgoApplication.unlockDevice();
				Toast.makeText(this, R.string.firmware_update_in_progress, Toast.LENGTH_SHORT)
						.show();
			}
			// Any sleep overlay left open is closed once the menu is active again.
			closeSleepFragment();
		});

		long elapsedTotal= SystemClock.elapsedRealtimeNanos() - start;
		startKinomapIsDisabledVerfication();
		Timber.i("ErgoActivity %d [µs], startmenu %d [µs]", TimeUnit.NANOSECONDS.toMicros(elapsedToErgoAcitivty)
		, TimeUnit.NANOSECONDS.toMicros(elapsedTotal));
	}

	private Handler checkKinomapBridgeHandler;

	/**
	 * Logs a warning if the Kinomap interfaces are still enabled after one minute in the start menu.
	 */
	private void startKinomapIsDisabledVerfication(){
		// Posts a single check 60 s out that only logs a warning if the bridge interfaces are
		// still enabled; onPause removes it.
		if (checkKinomapBridgeHandler == null) {
			checkKinomapBridgeHandler = new Handler();
		}
		checkKinomapBridgeHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (ErgoApplication.isAnyOfKinomapEnabled()) {
					Timber.w("After 1 minute inside of Startmenu, Kinomap interfaces are still enabled!");
				}
			}

		}, 60000);
	}



	/**
	 * Tells the hardware whether the start menu is in front; any failure, including missing
	 * hardware, is ignored.
	 */
	private static void notifyHardwareAboutStartmenu(boolean isStartMenuActive) {
		try {
			if (ErgoApplication.getHardware() != null) {
				ErgoApplication.getHardware().notifyOnStartMenuEntered(isStartMenuActive);
			}
		} catch (Exception e) {
			// ignore
		}
	}

	private void startEvalSoftwareUpdateReady() {
		if (mUIHandler != null) {
			mUIHandler.post(mSoftwareUpdateChecker);
		}
	}

	/**
	 * Tags crash reports with the ergo ID and the play services state. SUCCESS maps to Valid, the
	 * five listed failure codes map to Invalid, and any other status leaves the value empty. The
	 * services version is -1 when the package lookup fails.
	 */
	private void reportGMSVersion() {
		try {
			if (ErgoApplication.getErgoID() != null
					&& !ErgoApplication.getErgoID().equalsIgnoreCase("")) {
				Crashlytics.setString("ergo", ErgoApplication.getErgoID());
			}

			int status = GoogleApiAvailability.getInstance()
					.isGooglePlayServicesAvailable(this.getApplicationContext());

			String text = "";
			switch (status) {
			case ConnectionResult.SUCCESS:
				text = "Valid";
				break;
			case ConnectionResult.SERVICE_MISSING:
			case ConnectionResult.SERVICE_DISABLED:
			case ConnectionResult.SERVICE_INVALID:
			case ConnectionResult.API_UNAVAILABLE:
			case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
				text = "Invalid";
			}
			Crashlytics.setString("gms_state", "avail=" + text);
			int gmsVersion = -1;
			try {
				gmsVersion = this.getPackageManager().getPackageInfo("com.google.android.gms", 0)
						.versionCode;
			} catch (Exception e) {
				// ignore
			}
			Crashlytics.setInt("gms_version", gmsVersion);
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Shows the settings badge when the ergo ID is invalid, no valid device model is selected or
	 * the hardware is not CONNECTED. An exception during the check leaves the result at not
	 * failing. Views change only when the result differs from the previous call.
	 */
	void evalNoConnectionEstablished() {
		if (mSettingsButton == null) {
			Timber.wtf("The view is not assigned");
			return;
		}
		boolean showNoConnection = false;
		try {
			// If one of these conditions is satisfied, something is wrong
			if (!ErgoApplication.hasValidErgoID() || !ErgoApplication.isValidDeviceModelSelected()
					|| ErgoApplication.getHardwareState() != HardwareState.CONNECTED) {
				showNoConnection = true;
			}
		} catch (Exception e) {
			LogCatcher.d("Problem with ConnectedCheck: " + e);
		}

		if (showRestartPreviousValue != showNoConnection) {
			if (showNoConnection) {
				Timber.i("Showing restart notification");
				showSettingNotification("!");
			} else {
				hideSettingNotification();
				Timber.i("Hiding restart notification");
			}
			showRestartPreviousValue = showNoConnection;
		}
	}

	/**
	 * Shows the download icon when an app or software update is available. Failing that, it checks
	 * for dependencies to install when isEightEleven is false, or for a possible firmware update
	 * when it is true. Example: no update, isEightEleven true and firmware possible gives a
	 * visible icon.
	 */
	void evalSoftwareUpdateReady() {
		if (mSettingsButton == null) {
			Timber.wtf("The view is not assigned");
			return;
		}
		boolean showUpdateOnAppOrGms = false;
		try {
			if (SoftwareHandler.getInstance().isUpdateAvailable() || SoftwareHandler.getInstance().isSoftwareAvailable()) {
				showUpdateOnAppOrGms = true;
			}
		} catch (Exception e) {
			LogCatcher.d("Problem with UpdateCheck: " + e);
		}
		if (!ErgoApplication.isEightEleven() && !showUpdateOnAppOrGms) {
			Timber.d("No update");
			boolean needsGMSUpdate = DependencyHandler.hasDependenciesToBeInstalled(getApplicationContext());
			if (needsGMSUpdate) {
				Timber.i("User needs to update the gms version");
				showUpdateOnAppOrGms = true;
			}
		}
		boolean showFirmwareUpdate = false;
		if (ErgoApplication.isEightEleven() && !showUpdateOnAppOrGms) {
			Timber.v("Checking firmware state");
			try {
				if(ErgoApplication.getHardware() != null){
					showFirmwareUpdate = ErgoApplication.getHardware().isFirmwareUpdatePossible();
				}
				if (showFirmwareUpdate) {
					Timber.v("Firmware version is not up to date! ");
				}
			} catch (Exception e) {
				Timber.e(e);
			}
		}

		// Touches the icon only when the combined result flips compared with the last call.
		if (showUpdatePresentPreviousValue != (showUpdateOnAppOrGms || showFirmwareUpdate)) {
			if (showUpdateOnAppOrGms || showFirmwareUpdate) {
				Timber.v("Showing update info");
				mSoftwareUpdateNotification.setVisibility(View.VISIBLE);
			} else {
				mSoftwareUpdateNotification.setVisibility(View.GONE);
				Timber.v("Hiding software info");
			}
			showUpdatePresentPreviousValue = (showUpdateOnAppOrGms || showFirmwareUpdate);
		}
	}

	/**
	 * Called on the UI thread and from the 8 s pool task; synchronized plus the running flag let
	 * only one check wait at a time. Returns at once unless the hardware is CONNECTED or RUNNING.
	 */
	synchronized void checkCalibrationStateAndActAccordingly() {
		if (isCalibrationCheckRunning) {
			return;
		}

		isCalibrationCheckRunning = true;

		try {
			Timber.v("Type %s", ErgoApplication.getHardwareState().name());

			if (ErgoApplication.getHardwareState() != HardwareState.CONNECTED
					&& ErgoApplication.getHardwareState() != HardwareState.RUNNING) {
				Timber.d("Not connected");
				isCalibrationCheckRunning = false;
				return;
			}
			if (ErgoApplication.getHardware() != null) {
				// A missing calibration gets 30 s to load; if it is still missing, an exception is
				// logged and the activity finishes with result 15. The flag stays set during the
				// wait, so scheduled checks return early, and onPause clears both the flag and the
				// pending callback.
				if (!ErgoApplication.getHardware().isCalibrationLoaded()) {
					Timber.d("Calibration is not loaded");
					mUIHandler.postDelayed(() -> {
						if (ErgoApplication.getHardware().isCalibrationLoaded()) {
							Timber.d("Calibration reloaded within 30 seconds");
							isCalibrationCheckRunning = false;
							return;
						}
						Crashlytics.logException(new CalibrationException(
								"StartMenu without Calibration"));
						runOnUiThread(() -> {
							setResult(15);
							isCalibrationCheckRunning = false;
							finish();
						});
					}, 30 * 1000);
					return;
				} else {
					isCalibrationCheckRunning = false;
				}
			}
		} catch (Exception e) {
			Timber.e(e);
		}
	}

	/**
	 * Make sure the GPS is OFF
	 */
	private void turnGPSOff() {
		// Sends a broadcast to the system settings widget provider only when the allowed location
		// providers contain gps.
		String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (provider.contains("gps")) { // if gps is enabled
			final Intent poke = new Intent();
			poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
			poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
			poke.setData(Uri.parse("3"));
			sendBroadcast(poke);
		}
	}


	/**
	 * Do the rowing magic - calibrate, then start !
	 *
	 * @param mWorkout
	 * @param timeout
	 */
	public void beginRowing(final Workout mWorkout, int timeout, String selectedApp) {

		// Opens the loading overlay and reloads the resistance step, then either recalibrates
		// (auto-reset setting on, auto start locked until onStepCompletion) or starts rowing.
		// Timeout 0 starts at once as a configured workout with selectedApp; 1 to 1999 ms starts
		// after that delay without an app; any other value starts nothing.
		if (ErgoApplication.getInstance() == null) {
			Timber.d("Seems like the app has crashed");
			return;
		}
		Timber.d("config size when beginRowing %s ", mWorkout.getIntervals().size());

		openLoadingWorkoutFragment();
		if(ErgoApplication.getHardware() != null){
			ErgoApplication.getHardware().reloadResistanceStep();
		}
		if (ErgoApplication.getInstance().isAutoResetCalibrationBeforeWorkout()) {
			mWorkoutAutoStart.lock();
			startCalibration(mWorkout);
		} else {
			if (timeout == 0) {
				startRowingActivityWithWorkoutData(mWorkout, true, selectedApp);
			} else if (timeout > 0 && timeout < 2000) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						startRowingActivityWithWorkoutData(mWorkout, false, null);
					}
				}, timeout);
			}
		}
	}
	/**
	 * Start normal workout
	 * 
	 * @param view
	 */
	public void startRow(View view) {
		// Standard workout, started after 200 ms like the other bubble starts.
		LogCatcher.dropBreadCrump("start-row-standard-request");
		beginRowing((new Workout(new WorkoutIntervalConfig.Standard(), "")), 200, null);
	}


	public void openLoginDialog(LoginDialog.LoginMode loginMode) {
		// Passes isAndroid9 as the second argument.
		openLoginDialog(loginMode, ErgoApplication.isAndroid9());
	}

	public void openLoginDialog(LoginDialog.LoginMode loginMode, boolean allowExplicitRelogin) {
		// Records the mode before any check. RFID login is allowed offline; every other mode needs
		// network.
		rfidUsed = loginMode == LoginDialog.LoginMode.RFID;
		familyLogin = loginMode == LoginDialog.LoginMode.AUTO_FAMILY;
		if (loginMode != LoginDialog.LoginMode.RFID && !AndroidFirmwareExtensionsKt.isNetworkAvailable(this)) {
			Timber.i("Trying to open login dialog, but no network");
			return;
		}
		// Opens only when nobody is signed in and no login is in progress; hideLoginDialog and
		// onAuthStateChanged clear loggingIn.
		if (!ErgoApplication.getUserManager().isUser() && !loggingIn) {
			Timber.d("Opening Login Dialog..."	+ ErgoApplication.getUserManager().isUser() + ", " + loggingIn);
			loggingIn = true;
			FragmentManager fm = this.getSupportFragmentManager();
			try {
				// Pending transactions run first so the old dialog's state is current; a still
				// visible old dialog is removed in the same transaction that adds the new one.
				this.runOnUiThread(fm::executePendingTransactions);
			} catch (Exception e) {
				Timber.e(e);
			}
			LoginDialog remove = null;

			if(loginDialog != null && loginDialog.isVisible()) {
				remove = loginDialog;
			}

			loginDialog = new LoginDialog();
			loginDialog.setStartMenu(this);
			loginDialog.setLoginMode(loginMode);
			FragmentTransaction ft = fm.beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			if(remove != null) {
				ft.remove(remove);
			}
			// The dialog is added over the background view, not the fragment holder.
			ft.add(R.id.background, loginDialog).commit();
		} else
			Timber.w("Opening login dialog failed!");
	}

	/**
	 * Adds the what's-new fragment to the back stack; hideWhatsNewFragment dismisses it.
	 */
	public void openWhatsNewFragment() {
		FragmentManager fManager = this.getSupportFragmentManager();
		whatsNewFragment = new WhatsNewFragment();
		FragmentTransaction fTransaction = fManager.beginTransaction();
		fTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		if (!whatsNewFragment.isAdded())
			fTransaction.add(R.id.fragment_holder, whatsNewFragment, "whatsNew").addToBackStack(null).commit();
	}

	public void addtraining() {
		Intent intent = new Intent(this.getApplicationContext(), Overview.class);
		startActivityForResult(intent, ACTIVITY_REQUEST_OVERVIEW);
	}

	public void settings(View view) {

		// Debounced settings entry. A null stored password is replaced by an empty one, and every
		// branch opens settings without the language redirect.
		if(!FrontendTools.debounce(view)){
			return;
		}
		LogCatcher.dropBreadCrump("open-settings");
		String pass = MainSettingsStorage.getPassword();
		if (pass == null) {
			MainSettingsStorage.setPassword("");
			openMainSettingsAcitivity(false);
		} else if (pass.equals("")) {
			openMainSettingsAcitivity(false);
		} else {
			openMainSettingsAcitivity(false);
		}
	}

	/**
	 * Request code 10253 is matched in onActivityResult; the extra makes settings open on its
	 * language page.
	 */
	public void openMainSettingsAcitivity(boolean restartIntoLanguageFragment) {
		Intent mIntent = new Intent(this, MainSettingsActivity.class);
		if (restartIntoLanguageFragment) {
			mIntent.putExtra("restartToLanguageFragment", true);
		}
		startActivityForResult(mIntent, 10253);
	}

	/**
	 * Called every second from the pool; the view updater is made once and always run on the UI
	 * thread.
	 */
	public void changeTime() {

		if (mTimeViewUpdater == null) {
			mTimeViewUpdater = new ApplyTimeChanger(this);
		}

		runOnUiThread(mTimeViewUpdater);
	}
	
	public void automaticLogout() {
		// Signs out on the UI thread; the resulting auth change switches the header back to the
		// login button.
		runOnUiThread(() -> {
			try {
				if (ErgoApplication.getUserManager() != null) {
					ErgoApplication.getUserManager().signOut();
				}
				Timber.d("signed out");
			} catch (Exception e) {
				// ignore
			}
		});
	}

	public void hideWhatsNewFragment() {
		if (whatsNewFragment != null) {
			try {
				whatsNewFragment.dismiss();
			} catch (Exception e) {
				Timber.e(e, "Failed to hide what's new fragment");
			}
		}
	}

	/**
	 * Dismisses the dialog unless the activity is finishing, then clears loggingIn even when no
	 * dialog exists.
	 */
	public void hideLoginDialog() {
		Timber.tag("RFID").d("hiding login dialog");
		if (loginDialog != null) {
			try {
				if (!this.isFinishing()) {
					loginDialog.dismiss();
				}
			} catch (Exception e) {
				Timber.e(e, "Failed to hide login dialog");
			}
			loggingIn = false;
		}else {
			Timber.tag("RFID").d("login dialog is null");
		}
		loggingIn = false;
	}

	public void hideLoginDialogWithErrorMessage() {
		hideLoginDialogWithErrorMessage(R.string.user_unknown);
	}

    /**
     * Show a error message an hide the loading dialog
     *
     * @param stringID the {@link R.string R string ID}
     */
    public void hideLoginDialogWithErrorMessage(int stringID) {
        hideLoginDialogWithErrorMessage(getString(stringID), null);
    }

	/**
	 * Show a error message an hide the loading dialog
	 *
	 * @param stringID the {@link R.string R string ID}
	 * @param notificationStringId The String ID which should be shown in the nofitication box rather than 'login_failed_rfid_unknown'
	 */
	public void hideLoginDialogWithErrorMessage(int stringID, int notificationStringId) {
		hideLoginDialogWithErrorMessage(getString(stringID), getString(notificationStringId));
	}

    /**
     * Show a error message an hide the loading dialog
     *
     * @param message  The String which should be shown loading dialog
     * @param notificationMessage The String which should be shown in the nofitication box rather than 'login_failed_rfid_unknown'. If set to null, it will default to 'login_failed_rfid_unknown'
     */
	public void hideLoginDialogWithErrorMessage(String message, String notificationMessage) {
		// Shows the message inside the dialog and stops its spinner. After 1.5 s it hides the
		// dialog and posts a 6.5 s notification on the current activity, using the unknown-RFID
		// text when notificationMessage is null. Does nothing when no dialog was opened.
		Timber.tag("RFID").d("Closing dialog with message %s ", message);
		if (loginDialog == null) {
			Timber.w("You are trying to alter the login dialog - but it is not loaded yet.");
			return;
		}
		loginDialog.setLoadingMessage(message);
		loginDialog.stopSpinning();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				hideLoginDialog();
				SettingsNotification
						.makeText(ErgoApplication.getCurrentActivity(), getString(R.string.login_failed),
								notificationMessage != null ? notificationMessage : getString(R.string.login_failed_rfid_unknown),
								6500L);
			}
		}, 1500);

	}
	
	/**
	 * setPassword, onLogoutCompleted, doNothing and onKeepScreenOnRequested are callbacks with
	 * empty bodies here.
	 */
	@Override
	public void setPassword(String password) {

	}

	@Override
	public void onLogoutCompleted() {
	}

	/**
	 * Adds the requested fragment under the tag temp with its own back stack entry, so
	 * hideSubFragment's popBackStack removes it.
	 */
	@Override
	public void onOpenSubFragmentRequest(Fragment saveFragment) {
		Timber.d("Opening fragment");
		if (!saveFragment.isAdded()) {
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.fragment_holder, saveFragment, "temp")
					.addToBackStack("temp")
					.show(saveFragment)
					.commit();
		}
	}

	@Override
	public void doNothing(View view) {
	}

	/**
	 * Back is swallowed: super is not called, so the start menu cannot be left with the back key.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onKeepScreenOnRequested(boolean state) {
	}

	@Override
	public void onCloseClick(String fragmentTag) {
		// The history tag logs and then falls through, so both history tags pop the back stack;
		// other tags are ignored.
		switch (fragmentTag) {
		case HISTORY_TAG:
			Timber.w("Close click caught by fragment tag !");
			// fall through
		case HISTORY_DETAIL_TAG:
			hideSubFragment();
			break;
		default:
			break;
		}
	}

	@Override
	public void doNothingClick(View v) {
		doNothing(v);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Login button: it needs to be clickable and have network. With stored auto logins the
		// family mode opens, otherwise text entry; the breadcrumb is logged even when nothing
		// opens.
		case R.id.anmeldeBtn:
			if (mLogin.isClickable() && AndroidFirmwareExtensionsKt.isNetworkAvailable(this)) {
				if (AutoLoginManager.getNumberAutoLogins() > 0) {
					openLoginDialog(LoginDialog.LoginMode.AUTO_FAMILY);
				} else {
					openLoginDialog(LoginDialog.LoginMode.TEXT_ENTER);
				}
			}
			LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, "open-login-dialog", "startmenu-activity", 0);
			break;
		}
	}

	/**
	 * Pops the newest back stack entry, whichever fragment that is.
	 */
	private void hideSubFragment() {
		getSupportFragmentManager().popBackStack();
	}

	/**
	 * Rebuilds the workout from the pending config cache by key, taking the workout type from the
	 * first interval. It starts the workout at once as a configured workout, then publishes the
	 * intervals to the shared repository. A missing key is only logged.
	 */
	private void loadWorkoutByKey(String id, boolean infinite, String selectedApp) {

		Timber.d("Loading workout from %s from pending cache", id);
		List<WorkoutIntervalConfig> configs = ErgoApplication.getPendingConfig(id);
		if (configs != null) {
			Workout mConfig = new Workout(configs, infinite, configs.get(0).getWorkoutType());
			beginRowing(mConfig, 0, selectedApp);
			WorkoutIntervalsRepository.INSTANCE.setIntervals(mConfig.getIntervals());
			Timber.d("Checking interval size %s ", mConfig.getIntervals().size());
		} else {
			Timber.wtf("Failed to interpret the config data !");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Overview results fall through into the interval handling, so both get the same outcomes.
		// RESULT_REDIRECT_TO_OVERVIEW reopens the overview and RESULT_OK loads the returned
		// workout key. The repeat flag defaults to false and the app name to the localized rowing
		// string.
		boolean wasHandled = false;
		switch (requestCode) {
		case ACTIVITY_REQUEST_OVERVIEW:
			Timber.d("Overview completed");
		case ACTIVITY_REQUEST_INTERVAL:
			wasHandled = true;
			Timber.d("Interval request completed");
			if (resultCode == RESULT_REDIRECT_TO_OVERVIEW) {
				addtraining();
			} else if (resultCode == RESULT_OK) {
				Timber.d("Result was ok. ");
				final String key = data.getStringExtra(EXTRA_CONFIG_ID);
				final String repeatExtra = getString(R.string.rudern);
				final boolean infinite = data.hasExtra(EXTRA_REPEAT_WORKOUT_ID)
						? data.getBooleanExtra(EXTRA_REPEAT_WORKOUT_ID, false) : false;
				final String selectedApp = data.hasExtra(EXTRA_SELECTED_ENTERTAINMENT_APP)
						? data.getStringExtra(EXTRA_SELECTED_ENTERTAINMENT_APP) : repeatExtra;
				Runnable mRunnable = new Runnable() {
					@Override
					public void run() {
						loadWorkoutByKey(key, infinite, selectedApp);
					}
				};
				// Loading is posted to the UI handler, so it runs after this callback has
				// returned.
				mUIHandler.post(mRunnable);
			}
			break;
		}

		Timber.d("Activity result was called and it was handled %b", wasHandled);
		if (!wasHandled) {

			// Settings (10253): result 16 is passed up with FROM_SETTINGS and the menu finishes. A
			// cancel while the language-from-settings flag is still set restarts through
			// restartActivity.
			if (requestCode == 10253) {
				if (resultCode == 16) {
					Timber.w("This activity will be finished with Result OK from settings");
					setResult(resultCode, new Intent("FROM_SETTINGS"));
					finish();
				} else if (resultCode == 0) {
					// Safety redundancy!
					Timber.w("Result seems canceled checking singleton state");
					if (ErgoApplication.hasLanguageChangedFromSettings()) {
						Timber.e("hasLanguageChangedFrom settings is true !");
						restartActivity();
					}
				}
			} else {
				// Any other request goes to the base class and then to the user manager.
				super.onActivityResult(requestCode, resultCode, data);
				ErgoApplication.getUserManager().onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Updates the LOGIN/LOGOUT Button depending on whether the user is logged in or not
	 */
	@Override
	public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
		Timber.i("Auth state changed in Start Menu");
		// Signed in: closes the login dialog only for RFID or family logins, restarts the
		// inactivity clock and shows the header. Signed out: clears the modes and the clock (0
		// stops timing) and shows the login button. loggingIn is cleared in both cases, except for
		// the early return when the user manager reports a user but no current user exists.
		if (ErgoApplication.getUserManager().isUser()) {
			Timber.d("isUser");
			FirebaseUser user = firebaseAuth.getCurrentUser();
			if (user == null) {
				return;
			}
			if (rfidUsed || familyLogin) {
				Timber.d("logged in. hiding login dialog");
				hideLoginDialog();
			}
			Timber.i("User %s is logged in", user.getUid());
			lastUserActionMillis = System.currentTimeMillis();
			logoutWarningShown = false;
			mAppleWatchConnectedBannerShown = false;
			runOnUiThread(this::showLoggedInState);

		} else {
			rfidUsed = false;
			familyLogin = false;
			lastUserActionMillis = 0;
			logoutWarningShown = false;
			mAppleWatchConnectedBannerShown = false;
			Timber.d("no relevant last user action (logout)");

			runOnUiThread(this::showLoggedOutState);
		}
		loggingIn = false;
	}

	/**
	 * True only when finishing for good rather than for a configuration change; onDestroy uses it
	 * to decide on teardown.
	 */
	private boolean isLeavingStartMenuPermanently() {
		return isFinishing() && !isChangingConfigurations();
	}

	@Override
	protected void onDestroy() {
		// Always unregisters listeners. Only a permanent exit also disconnects Bluetooth, clears
		// the auto-login user, signs out and shuts down the shared pool.
		super.onDestroy();

		// Ensure EventBus receivers are unregistered when StartMenu is destroyed.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

		try {
			ErgoApplication.getUserManager().removeAuthStateListener(this);
			if (isLeavingStartMenuPermanently()) {
				getErgoApplication().getHardwareLive().getBackgroundThread().disconnectBluetooth(false);
			}
		} catch (Exception ignored) {
		}

		if (isLeavingStartMenuPermanently()) {
			if (ExtensionsKt.autoLoginCurrentUser != null) {
				ExtensionsKt.autoLoginCurrentUser = null;
			}

			try {
				if (ErgoApplication.getUserManager() != null) {
					ErgoApplication.getUserManager().signOut();
				}
			} catch (Exception e) {
				Timber.e(e);
			}

			if (threadExecutorStartMenuService != null) {
				DefaultExecutorSupplier.getInstance().shutdownScheduledExecutorService("StartMenuPool");
				threadExecutorStartMenuService = null;
			}
		}

		// Logs a screen view event with action open on every destruction.
		Bundle bundle = new Bundle();
		bundle.putString(Param.SCREEN_NAME.key, "start_menu");
		bundle.putString(Param.SCREEN_ACTION.key, "open");
		if (SafeAnalytics.get() != null)
			SafeAnalytics.get().log(AnalyticsEvent.SCREEN_VIEW, bundle);

	}

	@Override
	public void onPause() {
		// Mirror of onResume: tells the hardware the menu left, drops the event bus and hardware
		// state registrations, cancels the four tasks, stops the status poller, hides the loading
		// overlay and removes both sample listeners.
		super.onPause();

		notifyHardwareAboutStartmenu(false);

		// Unregistrieren im EventBus
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

		if (mHardwareStateAwareHandler != null) {
			mHardwareStateAwareHandler.unregister(this);
		}

		removeCalibrationFragmentOnPause();

		try {
			if (scheduledFutureLogout != null) {
				scheduledFutureLogout.cancel(false);
			}
		} catch (Exception e) {
			Timber.e(e);
		}
		try {
			if (scheduledFutureCalibration != null) {
				scheduledFutureCalibration.cancel(false);
			}
		} catch (Exception e) {
			Timber.e(e);
		}
		try {
			if (scheduledFutureWifi != null) {
				scheduledFutureWifi.cancel(false);
			}
		} catch (Exception e) {
			Timber.e(e);
		}
		try {
			if (scheduledFutureTime != null) {
				scheduledFutureTime.cancel(false);
			}
		} catch (Exception e) {
			Timber.e(e);
		}
		if (periodicTaskHandler != null) {
			periodicTaskHandler.stop();
		}
		hideLoadingWorkoutFragment();
		ErgoApplication.removeWorkoutSampleListener(mWorkoutAutoStart);

        if (mUIHandler != null) {
        	// Clearing the handler drops the update checker, the 30 s calibration wait and any
        	// no-network recheck, which is why isCalibrationCheckRunning is reset next.
        	mUIHandler.removeCallbacksAndMessages(null);
        }
		isCalibrationCheckRunning = false;

        Timber.d("Removing listeners");
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		ErgoApplication.removeWorkoutSampleListener(mSampleForwarder);

		if (ErgoApplication.getSeatSensorWatchdog() != null) {
			ErgoApplication.getSeatSensorWatchdog().onStartMenuPaused();
		}

		if (checkKinomapBridgeHandler != null) {
			checkKinomapBridgeHandler.removeCallbacksAndMessages(null);
		}
	}


	/**
	 * Removes the calibration fragment only after it has reported completion; the flag is cleared
	 * first, so a repeated pause does nothing.
	 */
	private void removeCalibrationFragmentOnPause() {
		if (!hasFragmentToRemove) {
			return;
		}
		if (mCalibrationFragment == null) {
			return;
		}

		hasFragmentToRemove = false;

		getSupportFragmentManager()
				.beginTransaction()
				.remove(mCalibrationFragment)
				.commit();

	}

	private PeriodicTaskHandler periodicTaskHandler;
	boolean isProgressClicked = false;

	/**
	 * Only the Calibrating step acts here. On success with a pending workout it polls for a fresh
	 * calibration timestamp before starting rowing; auto start is unlocked whatever the outcome.
	 */
	@Override
	public void onStepCompletion(boolean success, InitState mode) {
		Timber.d("StepCompletion event for %s is successful %b", mode.name(), success);
		if (mode == InitState.LockedForPayment) {
			Timber.tag(mode.name()).d("on step completion (start menu)");
		} else if (mode == InitState.Calibrating) {
			Workout w = null;
			if (mCalibrationFragment != null) {
				w = mCalibrationFragment.getPendingWorkout();
			}
			Timber.d("The fragment returned (after calibration)");
			hasFragmentToRemove = true;
			if (success) {
				if (w != null) {

					Workout finalW = w;
					{
						int count = 0;
						// While no start has happened, queues 100 checks at 100, 200, ... 10000
						// ms. Example: calibration stored at T and a check fires at T+3000, so
						// timeDiff is 3000; that check shows the overlay and starts rowing 200 ms
						// later, and every later check sees rowingActivityStarted and skips.
						while (!rowingActivityStarted && count < 100) {
							count++;
							// wait until a fresh calibration timestamp is stored before starting the workout
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									long calibrationTimestamp = CalibrationStorage.getICVTCalibrationTimestamp();
									long timeDiff = System.currentTimeMillis() - calibrationTimestamp;
									Timber.tag("Ergo").d("timeDiff = %d", timeDiff);
									// Requiring timeDiff >= 0 rejects a stored timestamp that lies
									// in the future.
									if (timeDiff < 10000 && timeDiff >= 0 && !rowingActivityStarted) {
										rowingActivityStarted = true;
										openLoadingWorkoutFragment();
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												startRowingActivityWithWorkoutData(finalW, false, null);
											}
										}, 200);
									}
								}
							}, count * 100);
						}
					}

				} else {
					Timber.wtf("Failed to load workout data");
				}
			} else {
				Timber.d("Success was false !!!!");
			}
			// Unlocked even after a failure, so auto start works again; beginRowing took the lock.
			mWorkoutAutoStart.unlock();
		}
	}

	/**
	 * Picks the target. For a configured workout whose selectedApp matches a listed name, that app
	 * is started. The embedded app starts only when enabled in entertainment storage, otherwise it
	 * falls back to Rowing. Every path stores the workout in the application after switching.
	 */
	private void startRowingActivityWithWorkoutData(Workout workout, boolean isConfiguredWorkout, String selectedApp) {
		boolean entertainmentEnabled = false;

		Timber.d("Starting rowing.....");
		if (isConfiguredWorkout && selectedApp != null && !selectedApp.isEmpty()) {

			// Switch expression to determine the entertainment app to start
		String app = switch (selectedApp) {
			// Names not listed map to null and lead to Rowing.
			case "Chrome" -> "Chrome";
			case "Youtube" -> "Youtube";
			case "Netflix" -> "Netflix";
			case "Prime Video" -> "Prime Video";
			case "Kinomap" -> "Kinomap";
			case "Dazn" -> "Dazn";
			case "ARD Mediathek" -> "ARD Mediathek";
			case "ZDF Mediathek" -> "ZDF Mediathek";
			default -> null;
		};

            if (app != null) {
			entertainmentEnabled = EntertainmentStorage.isKinomapEmbeddedAppEnabled();
				if (!app.equals("Kinomap")) {
					// Start the selected app
					EntertainmentExtensionsKt.selectedEntertainmentStart(this, app);
					ErgoApplication.setWorkout(workout);

				} else if (entertainmentEnabled) {
				EntertainmentExtensionsKt.selectedEntertainmentStart(this, app);
					ErgoApplication.setWorkout(workout);
				} else {
					ErgoApplication.switchActivity(Rowing.class);
					ErgoApplication.setWorkout(workout);
				}

			} else {
				ErgoApplication.switchActivity(Rowing.class);
				ErgoApplication.setWorkout(workout);
			}

		} else {
			ErgoApplication.switchActivity(Rowing.class);
			ErgoApplication.setWorkout(workout);
		}

		Timber.d("Rowing should have started now !? ");
		Timber.d("Workout is being set now!!!!!");
		Timber.d("Workout updated!!!!");
	}

	/**
	 * Gives each attached workout-starting fragment this activity as its close callback, which
	 * ends in onRequestToClose.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof WorkoutStartingFragment) {
			((WorkoutStartingFragment) fragment).setCloseCallback(this);
		}
	}

	void openLoadingWorkoutFragment() {


		// Closes the sleep overlay first, then adds a new loading overlay to the back stack;
		// hideLoadingWorkoutFragment only knows about the newest one.
		if (sleepFragment != null) {
			closeSleepFragment();
		}
		loadingWorkoutFragment = new WorkoutStartingFragment();
		loadingWorkoutFragment.setStartTarget(WorkoutStartingFragment.StartTarget.ROWING_WORKOUT);
		loadingWorkoutFragment.setState(WorkoutStartingFragment.Visibility.VISIBLE);
		FragmentManager fManager = this.getSupportFragmentManager();
		FragmentTransaction fTransaction = fManager.beginTransaction();

		fTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		try {
			if (!loadingWorkoutFragment.isAdded()) {
				fTransaction.add(R.id.fragment_holder, loadingWorkoutFragment, "loadingWorkout").addToBackStack(null)
						.commit();
			}
		} catch (Exception e) {
			Timber.e(e, "Failed to start workout loading fragment !");
		}
	}

	private void hideLoadingWorkoutFragment() {
		// Marks the overlay hidden before dismissing it and drops the reference, so a second call
		// does nothing.
		if (loadingWorkoutFragment != null) {
			loadingWorkoutFragment.setState(WorkoutStartingFragment.Visibility.HIDDEN);
			loadingWorkoutFragment.dismiss();
			loadingWorkoutFragment = null;
			Timber.i("open workout fragment destroyed");
		}

	}

	public void startCalibration(Workout w) {

		// Clears calibration data but keeps a backup that the fragment restores on exit. It resets
		// rowingActivityStarted for the polling in onStepCompletion and swaps in a new calibration
		// fragment, removing an older added one in the same transaction.
		Float calibrationBackup = ErgoApplication.clearCalibrationData("Workout start", false);
		rowingActivityStarted = false;
		CalibrationFragment powerFragment = mCalibrationFragment;
		mCalibrationFragment = new CalibrationFragment();
		mCalibrationFragment.addWorkout(w);
		if (calibrationBackup != null) {
			mCalibrationFragment.setRestorePreviousICVTOnExit(calibrationBackup);
		}
		mCalibrationFragment.setBackground(R.drawable.background_blue_gauss2);
		mCalibrationFragment.enableHeader();

		FragmentTransaction trans = getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_holder, mCalibrationFragment, "calibrationFragment");
		if (powerFragment != null && powerFragment.isAdded()) {
			trans.remove(powerFragment);
		}
		trans.commit();

	}

	void updateWifiStatus() {
		// Runs on the UI thread every 15 s. With network the login button is enabled now; without
		// it one recheck is queued 10 s out, and isPosted blocks further ones until that recheck
		// has run.
		if (ErgoApplication.getInstance() == null || ErgoApplication.getUserManager() == null) {
			return;
		}

		if (AndroidFirmwareExtensionsKt.isNetworkAvailable(this) && mLogin != null) {
			AsyncDrawableLoader.loadInto(mLogin, R.drawable.button_round_login);
			mLogin.setClickable(true);
			mLogin.invalidate();
		} else if (!noNetworkRunnable.isPosted()) {
			mUIHandler.postDelayed(noNetworkRunnable, 10 * 1000);
			noNetworkRunnable.setPosted(true);
		} else {
			Timber.d("Already posted the no network runner ! ");
		}
	}

	/**
	 * A close request from the loading overlay only hides the overlay.
	 */
	@Override
	public void onRequestToClose() {
		hideLoadingWorkoutFragment();
	}

	/**
	 * Delayed network recheck for the login button, held by weak reference so a queued instance
	 * does not keep a finished activity.
	 */
	private static class NoNetworkVerifyRunnner implements Runnable {

		private boolean isPosted = false;
		private final WeakReference<StartMenu> mRef;

		NoNetworkVerifyRunnner(StartMenu mRef) {
			this.mRef = new WeakReference<>(mRef);
		}

		@Override
		public void run() {
			if (mRef.get() == null) {
				return;
			}
			ImageButton mImageButton = mRef.get().mLogin;
			if (mImageButton != null) {
				if (AndroidFirmwareExtensionsKt.isNetworkAvailable(mRef.get())) {
					AsyncDrawableLoader.loadInto(mImageButton, R.drawable.button_round_login);
					mImageButton.setClickable(true);
					mImageButton.invalidate();
				} else {
					AsyncDrawableLoader.loadInto(mImageButton, R.drawable.icon_bubble_no_wifi);
					mImageButton.setClickable(false);
					mImageButton.invalidate();
				}
			}
			// Clears the posted flag so the next offline tick may queue another recheck.
			setPosted(false);
		}

		public boolean isPosted() {
			return isPosted;
		}

		void setPosted(boolean state) {
			isPosted = state;
		}
	}

	/**
	 * Updates the hour and minute views from the current time; text is set only when it differs,
	 * so most ticks change nothing.
	 */
	private static class ApplyTimeChanger implements Runnable {

		/**
		 * Per-instance formatters, used only on the UI thread through changeTime.
		 */
		private final SimpleDateFormat hourFormat = new SimpleDateFormat("HH", Locale.getDefault());
		private final SimpleDateFormat minuteFormat = new SimpleDateFormat("mm", Locale.getDefault());
		private final WeakReference<TextView> hours, minutes;

		public ApplyTimeChanger(StartMenu mRef) {
			// Both views are looked up once, when changeTime first creates the updater.
			hours = new WeakReference<>((TextView) mRef.findViewById(R.id.text_time_hours));
			minutes = new WeakReference<>((TextView) mRef.findViewById(R.id.text_time_minutes));
		}

		@Override
		public void run() {
			try {
				Date now = new Date();
				String hour = hourFormat.format(now);
				String minute = minuteFormat.format(now);
				if (hours.get() != null && hours.get().getText() != null
						&& !hours.get().getText().toString().equals(hour)) {
					hours.get().setText(hour);
				}
				if (minutes.get() != null && minutes.get().getText() != null
						&& !minutes.get().getText().toString().equals(minute)) {
					minutes.get().setText(minute);
				}
			} catch (Exception e) {
				// ignore
			}
		}
	}
	
	/**
	 * Inactivity logout for signed-in users without auto login, checked every second. It uses the
	 * application-wide last activity time, seeding it with now when it is 0.
	 */
	private static class LogoutUponNoActivity implements Runnable {

		private final WeakReference<StartMenu> ref;

		LogoutUponNoActivity(StartMenu mRef) {
			ref = new WeakReference<>(mRef);
		}

		@Override
		public void run() {
			try{
			StartMenu sInstance = ref.get();
			if (sInstance == null) return;
			if (ErgoApplication.getUserManager() == null) {
				sInstance.logoutWarningShown = false;
				return;
			}
			// No user manager or no current user clears the warning flag and ends the check.
			if (ErgoApplication.getUserManager().getIfisUser() == null) {
				sInstance.logoutWarningShown = false;
				return;
			}
			if (AutoLoginManager.hasAutoLoginEnabled(ErgoApplication.getUserManager().getIfisUser())) {
				// users with auto login are not logged out automatically
				return;
			}
			long lastAct = ErgoApplication.getLastGlobalActivityMillis();
			long nowT = System.currentTimeMillis();
			if (lastAct == 0) {
				ErgoApplication.recordActivity(nowT);
				lastAct = nowT;
			}
			long delta = nowT - lastAct;
			// 10 mins
			if (delta > 600 * 1000) {
				// Example: last activity at T. At T+590 s the 20 s countdown appears once; past
				// T+600 s the user is signed out and the activity time set to 0, which the next
				// run reseeds.
				Timber.i("Timeout: Signing out");
				sInstance.automaticLogout();
				ErgoApplication.recordActivity(0);
				sInstance.logoutWarningShown = false;
				// 580 secs
			} else if (delta > 580 * 1000 && !sInstance.logoutWarningShown) {
				Timber.d("showing logout countdown...");
				sInstance.logoutWarningShown = true;
				// Stay records activity and allows a new warning; log out signs out at once and
				// resets the activity time.
				ErgoOnClickListener stayHandler = new ErgoOnClickListener() {
					@Override
					public void onClickEvent(View v) {
						ErgoApplication.recordActivity();
						sInstance.logoutWarningShown = false;
					}
				};
				ErgoOnClickListener logoutHandler = new ErgoOnClickListener() {
					@Override
					public void onClickEvent(View v) {
						sInstance.automaticLogout();
						ErgoApplication.recordActivity(0);
						sInstance.logoutWarningShown = false;
					}
				};
				CountdownNotification.makeText(sInstance.getString(R.string.login_timeout_title),
						sInstance.getString(R.string.login_timeout_stay_logged_in),
						sInstance.getString(R.string.login_timeout_logout_now), stayHandler, logoutHandler, 20000L);
			}
			} catch (Exception e) {
				// ignore
			}
		}
	}

	
	/**
	 * Runs the calibration check on the pool thread; exceptions are swallowed because the next run
	 * comes 8 s later.
	 */
	private static class CheckCalibrationEvery8Seconds implements Runnable {

		private final WeakReference<StartMenu> ref;

		CheckCalibrationEvery8Seconds(StartMenu mRef) {
			ref = new WeakReference<>(mRef);
		}

		@Override
		public void run() {
			try {
				StartMenu mRef = ref.get();
				if (mRef == null)
					return;
				mRef.checkCalibrationStateAndActAccordingly();
			} catch (Exception e) {
				// totally ignore, this will be re-initiated forever
			}
		}

	}
	

	/**
	 * Hands updateWifiStatus to the UI thread because it changes views.
	 */
	private static class CheckWifiEveryMinute implements Runnable {

		private final WeakReference<StartMenu> ref;

		CheckWifiEveryMinute(StartMenu mRef) {
			ref = new WeakReference<>(mRef);
		}

		@Override
		public void run() {
			try {
				StartMenu mRef = ref.get();
				if (mRef == null)
					return;
				mRef.runOnUiThread(mRef::updateWifiStatus);
			} catch (Exception e) {
				// totally ignore, this will be re-initiated forever
			}
		}

	}

	
	/**
	 * Calls changeTime, which switches to the UI thread itself.
	 */
	private static class UpdateTimeEverySecond implements Runnable {

		private final WeakReference<StartMenu> ref;

		UpdateTimeEverySecond(StartMenu mRef) {
			ref = new WeakReference<>(mRef);
		}

		@Override
		public void run() {
			StartMenu mRef = ref.get();
			if (mRef == null)
				return;
			try {
				mRef.changeTime();
			} catch (Exception e) {
				// totally ignore, this will be re-initiated forever
			}
		}
	}

	/**
	 * Production mode hold: while isProgressClicked is set, each sample outside 70 < pos < 78 sets
	 * resistance back to 75. The first sample inside the range, for example 74, clears the flag
	 * and stops the forwarding. Only FreqLvl2Eleven samples count, and only when isEightEleven is
	 * true.
	 */
	public void onHardwareSampleFreqLvl2(HardwareSample.FreqLvl2 sample) {
		if (ErgoApplication.isEightEleven() && sample instanceof HardwareSample.FreqLvl2Eleven) {
			HardwareSample.FreqLvl2Eleven mCast = (HardwareSample.FreqLvl2Eleven) sample;
			try {
				if (isProgressClicked) {
					if ((mCast.posInRange > 70 && mCast.posInRange < 78)) {
						isProgressClicked = false;
						ErgoApplication.removeWorkoutSampleListener(mSampleForwarder);
					} else {
						// Static progress
						ErgoApplication.getHardware().getBackgroundThread().getRunningController()
										.setResInRange((byte) 75);
					}
				}
			} catch(Exception e) {
				Timber.e(e, "failed to set progress");
			}
		}
	}

	/**
	 * Shows the USB error dialog; a failure such as showing after state save is only logged.
	 */
	public void showErrorMessageDialog() {
		try {
			new UsbDialogFragment().show(getSupportFragmentManager(), "usb_error_dialog");
		} catch (Exception e) {
			Timber.e(e);
		}
	}

	/**
	 * Opens the entertainment gallery; a failed start is written to the log catcher.
	 */
	public void openEntertainmentActivity() {
		try {
			startActivity(new Intent(this, EntertainmentActivity.class));
		} catch (Exception ex) {
			LogCatcher.write(ex);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
