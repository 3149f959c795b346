/*
 * Start-menu header showing the signed-in user's name, avatar, total time and distance; it is
 * hidden after sign-out. start() registers the view as a lifecycle observer and hooks an auth
 * listener. Sign-in fills the profile and starts stats observation through StatsStartMenuHelper,
 * and sign-out hides the view and stops observation. Stats arrive through the helper's callback
 * and are formatted into the time and distance fields. Cleanup runs once, on the owner's onDestroy
 * or on detaching from the window, and removes the observer, the stats subscription and the auth
 * listener.
 */
package de.zalnenia.frontend.userprofileview;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.firebase.auth.FirebaseUser;

import de.zalnenia.ErgoApplication;
import de.zalnenia.GlideApp;
import de.zalnenia.R;
import de.zalnenia.backend.logging.DiagnosticKeys;
import de.zalnenia.backend.logging.diag.DiagEventType;
import de.zalnenia.backend.logging.diag.DiagRing;
import de.zalnenia.backend.tools.LogCatcher;
import de.zalnenia.backend.usermanagement.UserAuthHelper;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.custumviews.LetterAvatar;
import de.zalnenia.frontend.custumviews.SettingsNotification;
import de.zalnenia.model.UserStatsData;
import de.zalnenia.repository.StatsRepository;
import de.zalnenia.utils.UserStatsType;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

/**
 * Displays user statistics and authentication UI elements such as
 * login button and cumulative stats (distance and time).
 */
public class UserStatsHeader extends RelativeLayout implements DefaultLifecycleObserver {

    /**
     * Stays null when the user manager was missing at construction, which makes start() return
     * after logging an error.
     */
    private UserAuthHelper userAuthHelper;
    private LogoutCallback logoutCallback;

    private StatsStartMenuHelper userStatsStartMenuHelper;

    private TextView
            logoutTextView,
            timeDescriptionTextView,
            distanceDescriptionTextView;

    private ImageView avatarImageView;

    private TextView
            userNameTextView,
            userDistanceTextView,
            totalTimeTextView;

    /**
     * One repository per header is handed to the helper, so subscribing and unsubscribing go
     * through the same instance.
     */
    private final StatsRepository statsRepository = new StatsRepository();

    /**
     * Kept so tearDownListeners can unregister this view from the lifecycle it was added to in
     * start().
     */
    private Lifecycle observedLifecycle;

    /**
     * Set on the first start() that reaches the diagnostic step, so the listener counter is
     * incremented only once.
     */
    private final AtomicBoolean listenersRegistered = new AtomicBoolean(false);
    /**
     * Set by the first teardown; later calls return at once.
     */
    private final AtomicBoolean listenersTornDown = new AtomicBoolean(false);

    /**
     * Notifies about a completed logout.
     */
    public interface LogoutCallback {
        void onLogoutCompleted();
    }

    // --------------------
    // Constructors
    // --------------------

    /**
     * Programmatic constructor.
     */
    public UserStatsHeader(Context context) {
        super(context);
        init(context);
    }

    /**
     * XML constructor.
     */
    public UserStatsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * XML constructor with style attribute.
     */
    public UserStatsHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    // --------------------
    // Init
    // --------------------

    /**
     * Inflates layout and initializes sub-views and helpers.
     */
    private void init(Context context) {
        // Inflating with attachToRoot true makes this view the parent, so findViews can look up
        // the children on it.
        LayoutInflater.from(context).inflate(R.layout.startmenu_user_view, this, true);

        findViews();
        setupLogoutTouchListener();

        userStatsStartMenuHelper = new StatsStartMenuHelper(statsRepository);

        var userManager = ErgoApplication.getUserManager();
        if (userManager != null) {
            userAuthHelper = new UserAuthHelper(userManager);
        } else {
            Timber.e("FirebaseUserManagement is null. User authentication will not work.");
        }
    }

    /**
     * Binds all child views.
     */
    private void findViews() {
        logoutTextView = findViewById(R.id.logoutText);
        avatarImageView = findViewById(R.id.avatarBtn);
        timeDescriptionTextView = findViewById(R.id.hours);
        distanceDescriptionTextView = findViewById(R.id.km);
        userNameTextView = findViewById(R.id.userName);
        userDistanceTextView = findViewById(R.id.userDistance);
        totalTimeTextView = findViewById(R.id.userTime);
    }

    // --------------------
    // Lifecycle Start
    // --------------------

    /**
     * Starts observing lifecycle and auth changes.
     */
    public void start(LifecycleOwner owner) {
        if (userAuthHelper == null) {
            Timber.e("Cannot start observing. UserAuthHelper was not initialized.");
            return;
        }

        // Registering as an observer lets the owner's onDestroy trigger the cleanup.
        observedLifecycle = owner.getLifecycle();
        observedLifecycle.addObserver(this);

        // Stats observation is started on sign-in and stopped on sign-out, alongside the visible
        // state.
        userAuthHelper.setListener(new UserAuthHelper.UserAuthListener() {
            @Override
            public void onUserSignedIn(FirebaseUser user) {
                Timber.i("[UserStatsHeader] User signed in: %s", user.getUid());
                showLoggedInUser(user);
                UserStatsHeader.this.startObservingStats();
            }

            @Override
            public void onUserSignedOut() {
                Timber.i("[UserStatsHeader] User signed out.");
                showLoggedOutUser();
                UserStatsHeader.this.stopObservingStats();
            }
        });

        // Record the listener registration for diagnostics only once.
        if (listenersRegistered.compareAndSet(false, true)) {
            DiagRing.log(
                    DiagEventType.LISTENER_REGISTERED,
                    "UserStatsHeader.userAuthHelper",
                    Collections.singletonMap("owner", "UserStatsHeader")
            );
            DiagnosticKeys.incrementFirestoreListeners();
        }

        // Called after setListener, so the listener is in place when observation of the owner
        // begins.
        userAuthHelper.observeLifecycle(owner);
    }

    // --------------------
    // Callbacks
    // --------------------

    /**
     * Sets logout callback and click listener for logout action.
     */
    public void setLogoutCallback(LogoutCallback logoutCallback) {
        this.logoutCallback = logoutCallback;
        // The click listener covers the whole header. A click signs out only when a user manager
        // exists and reports a signed-in user, and the callback runs right after signOut()
        // returns.
        setOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View v) {
                if (ErgoApplication.getUserManager() != null
                        && ErgoApplication.getUserManager().isUser()) {
                    LogCatcher.dropBreadCrump(
                            LogCatcher.BreadCrump.CLICK, "logout", "startmenu-activity", 0L);
                    Timber.i("Signing out from UserStatsHeader.");
                    ErgoApplication.getUserManager().signOut();
                    if (UserStatsHeader.this.logoutCallback != null) {
                        UserStatsHeader.this.logoutCallback.onLogoutCompleted();
                    }
                }
            }
        });
    }

    // --------------------
    // Stats
    // --------------------

    /**
     * Starts observing stats from Firebase.
     */
    private void startObservingStats() {
        if (userStatsStartMenuHelper == null) {
            Timber.e("StatsStartMenuHelper is not initialized. Cannot observe stats.");
            return;
        }

        Timber.d("startObservingStats() called — requesting stats from helper.");

        // Callbacks may arrive repeatedly while the subscription lasts, and errors show the same
        // placeholders as missing data.
        userStatsStartMenuHelper.showStatsStartMenu(new StatsStartMenuHelper.UiCallback() {

            @Override
            public void onStats(UserStatsData data, UserStatsType type) {
                Timber.i("Stats received successfully.");
                updateStats(data);
            }

            @Override
            public void onEmpty() {
                Timber.w("No stats available — showing empty state.");
                updateUIForEmptyState();
            }

            @Override
            public void onError(Exception e) {
                Timber.e(e, "Error loading stats — showing fallback empty UI.");
                updateUIForEmptyState();
            }
        });
    }

    /**
     * Stops observing stats and removes Firebase listener.
     */
    private void stopObservingStats() {
        if (userStatsStartMenuHelper != null) {
            userStatsStartMenuHelper.removeListener();
            Timber.d("Stopped observing stats.");
        }
    }

    // --------------------
    // UI Updates
    // --------------------

    /**
     * Updates UI when user is logged in.
     */
    private void showLoggedInUser(FirebaseUser user) {
        setVisibility(View.VISIBLE);

        // Name anzeigen (kann kurz null sein direkt nach OAuth Login)
        var displayName = user.getDisplayName();
        userNameTextView.setText(displayName);

        // The name is shown at once even if it is null. When it is null or empty, the user is
        // reloaded and the name is read again. If it is still empty, a hint is shown for 2.5 s
        // unless creation and last sign-in lie within 10 s of each other: creation at t and
        // sign-in at t+3 s gives 3000 ms and no hint. Missing metadata always shows the hint.
        if (displayName == null || displayName.isEmpty()) {
            user.reload().addOnCompleteListener(task -> {
                var refreshedName = user.getDisplayName();
                if (refreshedName != null && !refreshedName.isEmpty()) {
                    userNameTextView.setText(refreshedName);
                } else {
                    var metadata = user.getMetadata();
                    if (metadata == null
                            || Math.abs(metadata.getCreationTimestamp() - metadata.getLastSignInTimestamp()) >= 10000) {
                        if (getContext() != null) {
                            SettingsNotification.makeText(
                                    getContext(),
                                    getContext().getString(R.string.no_username_set),
                                    getContext().getString(R.string.no_username_set_desc),
                                    2500L
                            );
                        }
                    }
                }
            });
        }
        var photoUrl = user.getPhotoUrl();
        if (photoUrl != null) {
            GlideApp.with(getContext())
                    .load(photoUrl.toString())
                    .circleCrop()
                    .into(avatarImageView);
        } else {
            // The letter avatar is built from the name read before the reload, which may be null.
            // If create() returns null, the round login drawable is used instead.
            LetterAvatar avatar = LetterAvatar.create(getContext(), displayName);
            if (avatar != null)
                avatarImageView.setImageDrawable(avatar);
            else
                avatarImageView.setImageResource(R.drawable.button_round_login);
        }
    }

    /**
     * Updates UI when user is logged out.
     */
    private void showLoggedOutUser() {
        // Hiding also resets the fields, so the previous user's values are not left in the views.
        setVisibility(View.GONE);
        totalTimeTextView.setText("0");
        userDistanceTextView.setText("0");
        userNameTextView.setText("");
    }

    /**
     * Called when stats arrive.
     */
    private void updateStats(UserStatsData values) {
        // A null payload is treated the same as missing data.
        if (values == null) {
            updateUIForEmptyState();
            return;
        }

        setDuration(values.getDurationMs());
        setDistance(values.getDistanceMeters());
    }

    /**
     * Shows empty stats placeholders when no stats are available.
     */
    private void updateUIForEmptyState() {
        resetStatColors();
        totalTimeTextView.setText(" - ");
        userDistanceTextView.setText("0");
    }

    /**
     * Formats and sets duration text.
     */
    private void setDuration(long milliseconds) {
        // Integer division drops the sub-second remainder before Math.abs, so a negative duration
        // shows its magnitude.
        long duration = Math.abs(milliseconds / 1000);

        String timeText;
        // 45000 ms gives "45" plus the seconds suffix. 125000 ms is 125 s: formatElapsedTime gives
        // "02:05", cutting ":05" leaves "02", and the text becomes "00:02" plus the minutes
        // suffix. 3725000 ms gives "1:02:05" plus the hours suffix.
        if (duration < 60) {
            timeText = duration + getContext()
                    .getString(R.string.workout_display_seconds);
        } else if (duration < 60 * 60) {
            String tmp = DateUtils.formatElapsedTime(duration);
            timeText = "00:" + tmp.substring(0, tmp.length() - 3)
                    + getContext().getString(R.string.workout_display_minutes);
        } else {
            timeText = DateUtils.formatElapsedTime(duration)
                    + getContext().getString(R.string.workout_display_hours);
        }

        // The text goes through Html.fromHtml, so any markup in the suffix resources is rendered.
        totalTimeTextView.setText(Html.fromHtml(timeText));
    }

    /**
     * Formats and sets distance text.
     */
    private void setDistance(double distance) {
        resetStatColors();
        String val = formatDistance(distance);
        userDistanceTextView.setText(val);
    }

    /**
     * Converts meters to kilometers.
     */
    private String formatDistance(double distance) {
        // Locale.GERMANY uses a comma as the decimal separator, so 1500 m becomes "1,50".
        return String.format(Locale.GERMANY,  "%.2f", distance / 1_000);
    }

    /**
     * Resets stat text colors to default.
     */
    private void resetStatColors() {
        // Only the distance label and the two values turn white; the time label keeps its colour.
        int white = Color.parseColor("#FFFFFF");
        distanceDescriptionTextView.setTextColor(white);
        userDistanceTextView.setTextColor(white);
        totalTimeTextView.setTextColor(white);
    }

    /**
     * Sets touch listener for logout text highlighting.
     */
    private void setupLogoutTouchListener() {
        setOnTouchListener((v, event) -> {
            // The test is strict, so a touch exactly on the edge counts as outside.
            boolean inside = event.getX() > 0
                    && event.getX() < v.getWidth()
                    && event.getY() > 0
                    && event.getY() < v.getHeight();

            // Consuming these actions bypasses the default click detection. The performClick on
            // ACTION_UP inside the bounds is what fires the listener set by setLogoutCallback,
            // while logoutTextView only mirrors the pressed state. Other actions return false.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    logoutTextView.setPressed(true);
                    return true;

                case MotionEvent.ACTION_UP:
                    logoutTextView.setPressed(false);
                    if (inside) {
                        v.performClick();
                    }
                    return true;

                case MotionEvent.ACTION_MOVE:
                    logoutTextView.setPressed(inside);
                    return true;

                case MotionEvent.ACTION_CANCEL:
                    logoutTextView.setPressed(false);
                    return true;
            }
            return false;
        });
    }

    // --------------------
    // Lifecycle
    // --------------------

    /**
     * Cleans up listeners when owner lifecycle ends.
     */
    @Override
    public void onDestroy(LifecycleOwner owner) {
        tearDownListeners("LifecycleOwner.onDestroy");
    }

    /**
     * Cleans up listeners when this custom view is removed from the view hierarchy.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        tearDownListeners("View.onDetachedFromWindow");
    }

    /**
     * reason is recorded in the diagnostic log entry. Each cleanup step is guarded or wrapped, so
     * one failing step does not skip the rest.
     */
    private void tearDownListeners(String reason) {
        // Tear down only once, even if called from several places
        if (!listenersTornDown.compareAndSet(false, true)) {
            return;
        }

        // observedLifecycle is null if start() never got past the auth-helper check.
        if (observedLifecycle != null) {
            observedLifecycle.removeObserver(this);
        }

        try {
            stopObservingStats();
        } catch (Throwable ignored) {
            // best effort
        }

        if (userAuthHelper != null) {
            try {
                userAuthHelper.removeListener();
            } catch (Throwable ignored) {
                // best effort
            }
        }

        // The counter is decremented only when start() incremented it, which keeps the diagnostic
        // count balanced.
        if (listenersRegistered.get()) {
            DiagRing.log(
                    DiagEventType.LISTENER_REMOVED,
                    "UserStatsHeader.userAuthHelper",
                    Collections.singletonMap("owner", reason)
            );
            DiagnosticKeys.decrementFirestoreListeners();
        }
    }
}
