package de.zalnenia.displayManagement.screenState;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import de.zalnenia.ErgoApplication;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * ScreenStateMonitor
 *
 * <p>
 * Tracks the last reported screen state (ON / OFF) and emits debounced
 * {@link ScreenStateEvent} instances over {@link EventBus}.
 * </p>
 */
public final class ScreenStateMonitor {

    private static final String DEPLOYMENT_BUILD_TYPE = "deployment";

    /* -----------------------------------------------------------------------------------------
     * Singleton
     * ---------------------------------------------------------------------------------------- */

    private static volatile ScreenStateMonitor sInstance;
    /**
     * Double-checked locking: the volatile field keeps other threads from seeing a partly built
     * instance.
     */
    public static ScreenStateMonitor getInstance() {
        if (sInstance == null) {
            synchronized (ScreenStateMonitor.class) {
                if (sInstance == null) sInstance = new ScreenStateMonitor();
            }
        }
        return sInstance;
    }
    private ScreenStateMonitor() { }

    /* -----------------------------------------------------------------------------------------
     * Debounce
     * ---------------------------------------------------------------------------------------- */

    // Ignore duplicate toggles for the same on-state inside this window
    private static final long DEDUP_WINDOW_MS = 5_000L;

    /* -----------------------------------------------------------------------------------------
     * Subscriber state
     * ---------------------------------------------------------------------------------------- */

    private final Object lock = new Object();
    private Boolean lastOn = null;
    private long lastFireMs = 0L;
    private String lastSource = null;


    /* -----------------------------------------------------------------------------------------
     * Public helpers
     * ---------------------------------------------------------------------------------------- */

    /** Dispatches a debounced {@link ScreenStateEvent}. */
    public void notify(boolean on, String source) {
        // The clock is read before taking the lock. A wall-clock jump backwards makes the gap
        // negative, which counts as inside the window.
        long now = System.currentTimeMillis();
        long dtMs;
        synchronized (lock) {
            // Drops only a repeat of the same state within 5 s of the last posted event; a change
            // of state always posts. Dropped calls leave lastFireMs unchanged. With ON at 0, 3000
            // and 6000 ms, the second call is dropped and the third posts.
            if (lastOn != null && lastOn == on && (now - lastFireMs) < DEDUP_WINDOW_MS) return;
            // -1 marks the first event, since lastFireMs stays 0 until something has been posted.
            dtMs = (lastFireMs == 0L) ? -1L : (now - lastFireMs);
            lastOn = on; lastFireMs = now; lastSource = source;
        }
        Timber.i("[ScreenState] %s (source=%s, dt=%d ms)", on ? "ON" : "OFF", source, dtMs);
        // The event is posted outside the lock, so subscribers never run while holding it.
        EventBus.getDefault().post(new ScreenStateEvent(on, source, now));
    }

    /** @return {@code true} if last seen state is ON, {@code false} if OFF, or {@code null} if unknown. */
    public Boolean getCurrentState() {
        synchronized (lock) { return lastOn; }
    }

    /**
     * @return epoch millis of the most recent emitted state, or {@code 0} if none
     */
    public long lastChangeMs(){ synchronized (lock){ return lastFireMs; } }

    /**
     *
     * @return string describing the source of the most recent state change
     */
    public String lastSource(){ synchronized (lock){ return lastSource; } }

    /* -----------------------------------------------------------------------------------------
     * Internal helper
     * ---------------------------------------------------------------------------------------- */

    /**
     * Shows a short debug toast with the current screen state and its source.
     *
     * @param on boolean of the current screen state
     * @param src string describing the source of the state update
     */
    private static void showDevToast(boolean on, String src) {
        ErgoApplication app = ErgoApplication.getInstance();
        if (app == null) return;

        new Handler(Looper.getMainLooper()).post(() -> {
            String msg = "Screen: " + (on ? "ON" : "OFF") + ", source=" + src;
            Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
        });
    }

}
