package de.zalnenia.backend.network;

import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.logging.DiagnosticKeys;
import de.zalnenia.backend.server.RealtimeDatabase;
import de.zalnenia.backend.workout.Workout;
import de.zalnenia.backend.workout.WorkoutLifecycleListener;
import de.zalnenia.backend.workout.WorkoutStatus;
import de.zalnenia.displayManagement.screenState.ScreenStateEvent;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Central authority for toggling Firebase RTDB + Firestore SDK connections.
 *
 * <p>This manager owns {@code goOnline()} / {@code goOffline()} and
 * {@code Firestore.enableNetwork()} / {@code disableNetwork()} on the master,
 * quickLogin and map RTDB handles and on the default Firestore instance.
 *
 * <h3>State machine</h3>
 * <pre>
 *   ┌──────────────────────────────────┐
 *   │  screen ON                  →  online (immediate)
 *   │  onWorkoutStarted           →  online (immediate)
 *   │  screen OFF + 30 s grace +
 *   │  no active workout          →  offline
 *   └──────────────────────────────────┘
 * </pre>
 *
 * <h3>Integration</h3>
 * <pre>
 *   FirebaseConnectivityManager.getInstance().start();
 *   FirebaseConnectivityManager.getInstance().ensureOnline(reason);
 * </pre>
 *
 * <p><b>Grace window.</b> On screen-off we wait {@link #OFFLINE_DEBOUNCE_MS}
 * before going offline. If a workout is running when that grace window
 * expires, the disconnect is skipped.
 */
public final class FirebaseConnectivityManager implements WorkoutLifecycleListener {
    // Reason markers — used in Timber logs and kept as lastReason.
    public static final String REASON_INIT = "init";
    /**
     * Reason strings are stored as lastReason and logged; callers of ensureOnline may pass their
     * own.
     */
    public static final String REASON_SCREEN_ON = "screen-on";
    public static final String REASON_SCREEN_OFF = "screen-off-debounced";
    public static final String REASON_WORKOUT_START = "workout-start";
    public static final String REASON_APPLE_WATCH_SYNC = "apple-watch-sync";

    private static final String DEPLOYMENT_BUILD_TYPE = "deployment";

    /**
     * Grace window for transient screen-off blips before going offline.
     */
    private static final long OFFLINE_DEBOUNCE_MS = 30_000L;

    // Singleton -----------------------------------------------------------------

    private static volatile FirebaseConnectivityManager sInstance;

    /**
     * Double-checked locking: the volatile read on the fast path skips locking once the instance
     * exists, and the second null check under the lock stops two racing callers from creating two
     * instances.
     */
    public static FirebaseConnectivityManager getInstance() {
        FirebaseConnectivityManager local = sInstance;
        if (local != null) return local;
        synchronized (FirebaseConnectivityManager.class) {
            if (sInstance == null) {
                sInstance = new FirebaseConnectivityManager();
            }
            return sInstance;
        }
    }

    // State ---------------------------------------------------------------------

    private final Object lock = new Object();
    /**
     * One thread runs every delayed offline task in submission order. It is a daemon, so it never
     * keeps the process alive.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "FirebaseConn-scheduler");
        t.setDaemon(true);
        return t;
    });

    private volatile boolean started = false;
    /**
     * Because of this starting value, an ensureOnline call before any offline transition returns
     * without touching the SDKs.
     */
    private volatile boolean online = true; // assumed online until the first transition
    /**
     * Set at construction, so the first logged dt measures time since the instance was created.
     */
    private volatile long lastTransitionMs = System.currentTimeMillis();
    private volatile String lastReason = REASON_INIT;
    /**
     * Guarded by lock. It is non-null only while an offline task is scheduled and has not yet run
     * or been cancelled.
     */
    private Future<?> pendingOfflineTask = null;
    /** Guarded by lock. Bumped on every cancel, so only the newest scheduled task may act. */
    private long offlineGeneration = 0;

    private FirebaseConnectivityManager() {}

    // Lifecycle -----------------------------------------------------------------

    /**
     * Subscribes to {@link ScreenStateEvent} and registers {@code this} as a
     * {@link WorkoutLifecycleListener}. Idempotent.
     */
    public synchronized void start() {
        // start is synchronized on this instance, a different monitor from lock. It only guards
        // registration, so repeated calls register with EventBus and the listener list once.
        if (started) return;
        started = true;
        EventBus.getDefault().register(this);
        ErgoApplication.addWorkoutLifecycleListener(this);
        Timber.i("[FirebaseConn] started (initial state assumed=online)");
    }

    // EventBus: screen state -> online/offline ---------------------------------

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onScreenStateChanged(@NonNull ScreenStateEvent event) {
        // BACKGROUND delivery keeps the SDK sweep and lock waits off the main thread. Cancelling
        // before ensureOnline means a screen-off shorter than the grace window leaves the
        // connection untouched.
        if (event.isOn()) {
            cancelPendingOffline();
            ensureOnline(REASON_SCREEN_ON);
        } else {
            // Every screen-off restarts the window, so off, on, off produces one timer counted
            // from the last off.
            scheduleOffline();
        }
    }

    // WorkoutLifecycleListener --------------------------------------------------

    @Override
    public void onWorkoutStarted(@NonNull Workout workout) {
        // ensureOnline also drops any scheduled offline task, so a workout started during the
        // grace window keeps the connection up.
        ensureOnline(REASON_WORKOUT_START);
    }

    /**
     * Nothing reschedules here. If the grace window expired during a workout, the connection stays
     * online until the next screen-off event.
     */
    @Override
    public void onWorkoutOver(@NonNull Workout workout) {
        // Do NOT go offline here. The screen-off grace window (handled by
        // onScreenStateChanged) is the single authority for dropping the
        // connection.
    }

    // Public API ----------------------------------------------------------------

    /**
     * Force-online from outside.
     *
     * @param reason short human-readable label for logs
     */
    public void ensureOnline(@NonNull String reason) {
        // This runs before the online check, so a pending offline task is dropped even when
        // already online.
        cancelPendingOffline();
        synchronized (lock) {
            // Repeated calls while online are no-ops.
            if (online) return;
            applyOnline(reason);
        }
    }

    /** @return true iff the SDK is currently in {@code goOnline} state. */
    public boolean isOnline() {
        return online;
    }

    /** @return the reason string for the most recent online/offline transition. */
    @NonNull
    public String lastReason() {
        return lastReason;
    }

    /** @return unix ms of the most recent transition. */
    public long lastTransitionMs() {
        return lastTransitionMs;
    }

    // Internal ------------------------------------------------------------------

    private void scheduleOffline() {
        synchronized (lock) {
            // Cancel any previously-scheduled offline task so bursts of
            // screen-off events only trigger one transition.
            cancelPendingOfflineLocked();
            // Example: screen-off at t=0 s and again at t=10 s gives a single offline attempt at
            // t=40 s.
            final long gen = ++offlineGeneration;
            pendingOfflineTask = scheduler.schedule(
                    () -> {
                        synchronized (lock) {
                            if (gen != offlineGeneration) return;
                            applyOfflineIfAllowed();
                        }
                    },
                    OFFLINE_DEBOUNCE_MS,
                    TimeUnit.MILLISECONDS);
        }
    }

    private void cancelPendingOffline() {
        synchronized (lock) {
            cancelPendingOfflineLocked();
        }
    }

    private void cancelPendingOfflineLocked() {
        offlineGeneration++;
        if (pendingOfflineTask != null) {
            // false means a task already executing is not interrupted. It still has to take lock
            // before acting.
            pendingOfflineTask.cancel(false);
            pendingOfflineTask = null;
        }
    }

    private void applyOfflineIfAllowed() {
        synchronized (lock) {
            // Cleared first so a later cancel does not act on a finished future.
            pendingOfflineTask = null;
            if (!online) return;  // already offline, nothing to do
            Workout active = ErgoApplication.getWorkout();
            // Only WorkoutStatus.Workout counts as active. A null workout or any other status lets
            // the disconnect go ahead.
            if (active != null && active.getStatus() == WorkoutStatus.Workout) {
                Timber.i("[FirebaseConn] skip goOffline — workout active");
                return;
            }
            applyOffline(REASON_SCREEN_OFF);
        }
    }

    /**
     * Called only with lock held, so an online sweep never interleaves with an offline sweep.
     */
    private void applyOnline(@NonNull String reason) {
        long now = System.currentTimeMillis();
        long dtMs = now - lastTransitionMs;

        // RTDB instances (master + quickLogin + one per map URL). Each goOnline
        // is wrapped in safeRtdb so a single failing handle cannot abort the
        // rest of the sweep.
        safeRtdb("master",     FirebaseDatabase::goOnline, RealtimeDatabase.getMasterDB());
        safeRtdb("quickLogin", FirebaseDatabase::goOnline, RealtimeDatabase.getQuickLoginDatabase());
        for (String regionUrl : RealtimeDatabase.getAllDbUrls()) {
            safeRtdb("map:" + regionUrl, FirebaseDatabase::goOnline,
                     RealtimeDatabase.getMapDatabase(regionUrl));
        }

        safeFirestoreEnable();

        // State is written after the SDK calls, so isOnline turns true only once every handle has
        // been told to go online. The Firestore task may still be pending.
        online = true;
        lastTransitionMs = now;
        lastReason = reason;
        DiagnosticKeys.setWifiState("connected");
        Timber.i("[FirebaseConn] ONLINE (reason=%s, dt=%d ms)", reason, dtMs);
        showDevToast("ONLINE", reason);
    }

    private void applyOffline(@NonNull String reason) {
        long now = System.currentTimeMillis();
        long dtMs = now - lastTransitionMs;

        // This covers the same handles in the same order as applyOnline, so every handle brought
        // online is also taken offline.
        safeRtdb("master",     FirebaseDatabase::goOffline, RealtimeDatabase.getMasterDB());
        safeRtdb("quickLogin", FirebaseDatabase::goOffline, RealtimeDatabase.getQuickLoginDatabase());
        for (String regionUrl : RealtimeDatabase.getAllDbUrls()) {
            safeRtdb("map:" + regionUrl, FirebaseDatabase::goOffline,
                     RealtimeDatabase.getMapDatabase(regionUrl));
        }

        safeFirestoreDisable();

        // online becomes false even if some handles failed, because failures are only logged.
        online = false;
        lastTransitionMs = now;
        lastReason = reason;
        DiagnosticKeys.setWifiState("disconnected");
        Timber.i("[FirebaseConn] OFFLINE (reason=%s, dt=%d ms)", reason, dtMs);
        showDevToast("OFFLINE", reason);
    }

    // SDK wrappers (null-safe, failure-safe) -----------------------------------

    @FunctionalInterface
    private interface RtdbAction { void apply(FirebaseDatabase db); }

    private static void safeRtdb(@NonNull String label,
                                 @NonNull RtdbAction action,
                                 @Nullable FirebaseDatabase db) {
        try {
            // A null handle makes the method reference throw NullPointerException, which lands
            // here like any SDK error. Only Exception is caught; Errors propagate.
            action.apply(db);
        } catch (Exception e) {
            // NPE if the handle is null; any other transient SDK error.
            // Never tear the whole state machine down over one handle.
            Timber.w(e, "[FirebaseConn] RTDB %s failed", label);
        }
    }

    private static void safeFirestoreEnable() {
        try {
            // The returned Task is not awaited. Asynchronous failures arrive through the listener
            // and synchronous throws through the catch.
            FirebaseFirestore.getInstance()
                    .enableNetwork()
                    .addOnFailureListener(e ->
                            Timber.w(e, "[FirebaseConn] Firestore enableNetwork failed"));
        } catch (Exception e) {
            Timber.w(e, "[FirebaseConn] Firestore enableNetwork threw");
        }
    }

    private static void safeFirestoreDisable() {
        try {
            // Same split as safeFirestoreEnable: the listener covers asynchronous failure and the
            // catch covers synchronous throws.
            FirebaseFirestore.getInstance()
                    .disableNetwork()
                    .addOnFailureListener(e ->
                            Timber.w(e, "[FirebaseConn] Firestore disableNetwork failed"));
        } catch (Exception e) {
            Timber.w(e, "[FirebaseConn] Firestore disableNetwork threw");
        }
    }

    // Toast tracer (currently disabled) -----------------------------------------

    private static void showDevToast(@NonNull String state, @NonNull String reason) {}

    private static void buildDevToast(@NonNull ErgoApplication ctx,
                                      @NonNull String state,
                                      @NonNull String reason) {
        Toast.makeText(ctx, "Firebase: " + state + " (reason=" + reason + ")", Toast.LENGTH_SHORT).show();
    }
}
