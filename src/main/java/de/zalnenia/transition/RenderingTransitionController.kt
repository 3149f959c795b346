package de.zalnenia.transition

import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import de.zalnenia.backend.logging.diag.DiagEventType
import de.zalnenia.backend.logging.diag.DiagRing
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import timber.log.Timber

/**
 * Serialises the hand-over between entertainment playback and map init, so that
 * map init only starts once the entertainment overlay has been removed and one
 * main-thread frame has been rendered.
 *
 * ## State shape
 *
 * ```
 *                                            ENTERTAINMENT_ACTIVE
 *                                                      │
 *                           (1) markStoppingEntertainment
 *                                                      ▼
 *                                           STOPPING_ENTERTAINMENT
 *                                                      │
 *                           (2) markOverlayTeardownPending
 *                                                      ▼
 *                                          OVERLAY_TEARDOWN_PENDING
 *                                                      │
 *                           (3) markOverlayRemoved
 *                                                      ▼
 *                                             OVERLAY_REMOVED
 *                                                      │
 *                           (4) one main-thread frame + MessageQueue idle
 *                                                      ▼
 *                                            MAP_INIT_ALLOWED
 *                                                      │
 *                           drain waiters queued by runWhenMapInitAllowed
 * ```
 *
 * Callers that must not start before the overlay teardown finishes
 * must route through [runWhenMapInitAllowed] instead of calling directly.
 */
object RenderingTransitionController {

    const val ENTERTAINMENT_HANDOFF_DELAY_MS = 300L
    /**
     * Upper bound in milliseconds from entering STOPPING_ENTERTAINMENT to a forced
     * MAP_INIT_ALLOWED.
     */
    private const val MAP_INIT_TIMEOUT_MS = 3000L

    enum class Phase {
        ENTERTAINMENT_ACTIVE,
        STOPPING_ENTERTAINMENT,
        OVERLAY_TEARDOWN_PENDING,
        OVERLAY_REMOVED,
        MAP_INIT_ALLOWED,
        /**
         * TRAINING_ACTIVE is the starting phase and, like MAP_INIT_ALLOWED, leaves the map-init
         * gate open.
         */
        TRAINING_ACTIVE,
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Written from any thread; copy-on-write lets callers add or remove waiters without a lock.
     */
    private val mapInitWaiters = CopyOnWriteArrayList<Runnable>()
    /**
     * Only numbers transitions for logs and diagnostics; the first real transition gets 1.
     */
    private val transitionSeq = AtomicLong(0)

    /**
     * Volatile so a phase read on any thread sees the latest write.
     */
    @Volatile
    private var currentPhase: Phase = Phase.TRAINING_ACTIVE

    // Watchdog: if MAP_INIT_ALLOWED is never reached, force-promote after this fires and log
    // a warning.
    private val mapInitTimeout = Runnable { forceMapInitAllowedOnTimeout() }

    /** @return true once the gate has opened (MAP_INIT_ALLOWED or TRAINING_ACTIVE). */
    fun canStartMapInit(): Boolean {
        // Read once so both comparisons see the same phase.
        val p = currentPhase
        return p == Phase.MAP_INIT_ALLOWED || p == Phase.TRAINING_ACTIVE
    }

    /**
     * Run [runnable] immediately when we are past the teardown gate, otherwise queue it
     * until [Phase.MAP_INIT_ALLOWED] is reached. Safe to call from any thread. Runnables
     * posted here are dispatched on the main thread.
     */
    fun runWhenMapInitAllowed(runnable: Runnable) {
        if (canStartMapInit()) {
            // The immediate path also runs on the main thread, like the queued path.
            if (Looper.myLooper() == Looper.getMainLooper()) runnable.run()
            else mainHandler.post(runnable)
            return
        }
        mapInitWaiters.add(runnable)
        // The gate may have opened and drained between the check and the add; run it here if so.
        if (canStartMapInit() && mapInitWaiters.remove(runnable)) {
            if (Looper.myLooper() == Looper.getMainLooper()) runnable.run()
            else mainHandler.post(runnable)
        }
    }

    /**
     * Remove [runnable] from the map-init waiter queue, if it is still pending. Pass the same
     * runnable instance the matching [runWhenMapInitAllowed] call registered.
     */
    fun cancelMapInitWaiter(runnable: Runnable) {
        // Has no effect once the waiter has been drained or cleared.
        mapInitWaiters.remove(runnable)
    }

    // -------------------------------------------------------------------------
    // Training-overlay side
    // -------------------------------------------------------------------------

    /** Marks entertainment playback as active. */
    fun markEntertainmentActive() {
        transitionTo(Phase.ENTERTAINMENT_ACTIVE)
    }

    /** Records that an entertainment teardown has been initiated. */
    fun markStoppingEntertainment() {
        // Also accepted from TRAINING_ACTIVE; from any later phase the call is ignored.
        if (currentPhase == Phase.ENTERTAINMENT_ACTIVE || currentPhase == Phase.TRAINING_ACTIVE) {
            transitionTo(Phase.STOPPING_ENTERTAINMENT)
        }
    }

    /** Records that the overlay is about to be torn down. */
    fun markOverlayTeardownPending() {
        if (currentPhase == Phase.ENTERTAINMENT_ACTIVE || currentPhase == Phase.STOPPING_ENTERTAINMENT) {
            transitionTo(Phase.OVERLAY_TEARDOWN_PENDING)
        }
    }

    /**
     * Moves to [Phase.OVERLAY_REMOVED] if a teardown is under way, then promotes to
     * [Phase.MAP_INIT_ALLOWED] after one Choreographer frame and an idle main queue.
     */
    fun markOverlayRemoved() {
        // Runs on the main thread because Choreographer.getInstance and Looper.myQueue bind to the
        // calling thread's looper.
        runOnMain {
            if (currentPhase == Phase.ENTERTAINMENT_ACTIVE ||
                currentPhase == Phase.STOPPING_ENTERTAINMENT ||
                currentPhase == Phase.OVERLAY_TEARDOWN_PENDING
            ) {
                transitionTo(Phase.OVERLAY_REMOVED)
            }
            // Scheduled even when the phase was not changed; the idle handler only promotes from
            // OVERLAY_REMOVED.
            scheduleMapInitAllowedAfterIdle()
        }
    }

    /** Moves to [Phase.TRAINING_ACTIVE], which also counts as map init allowed. */
    fun markTrainingActive() {
        transitionTo(Phase.TRAINING_ACTIVE)
    }

    /**
     * Reset to training phase. Clears map-init waiters so stale callbacks cannot run.
     * Safe to call anytime.
     */
    fun resetToTraining() {
        // Cleared first so a later MAP_INIT_ALLOWED cannot run callbacks queued before this reset.
        mapInitWaiters.clear()
        transitionTo(Phase.TRAINING_ACTIVE)
    }

    // -------------------------------------------------------------------------
    // Internal
    // -------------------------------------------------------------------------

    private fun scheduleMapInitAllowedAfterIdle() {
        // Register the idle handler from inside the frame callback so "idle queue drained"
        // implicitly means "previous frame rendered".
        Choreographer.getInstance().postFrameCallback {
            Looper.myQueue().addIdleHandler {
                // Rechecked because another transition may have happened between removal and the
                // queue going idle.
                if (currentPhase == Phase.OVERLAY_REMOVED) {
                    transitionTo(Phase.MAP_INIT_ALLOWED)
                }
                // Returning false removes this idle handler after its first run.
                false // one-shot
            }
        }
    }

    private fun forceMapInitAllowedOnTimeout() {
        // Gate already open, so nothing is forced and no warning is logged.
        if (canStartMapInit()) return
        Timber.w("RenderingTransition: MAP_INIT_ALLOWED not reached within %d ms (stuck at %s); force-promoting",
            MAP_INIT_TIMEOUT_MS, currentPhase)
        DiagRing.log(
            DiagEventType.RENDER_TRANSITION, "timeout",
            mapOf("stuckPhase" to currentPhase.name, "timeoutMs" to MAP_INIT_TIMEOUT_MS.toString()),
        )
        transitionTo(Phase.MAP_INIT_ALLOWED)
    }

    private fun armMapInitTimeout() {
        // Removed first so re-arming restarts the full 3000 ms instead of queueing a second
        // callback.
        mainHandler.removeCallbacks(mapInitTimeout)
        mainHandler.postDelayed(mapInitTimeout, MAP_INIT_TIMEOUT_MS)
    }

    private fun cancelMapInitTimeout() {
        mainHandler.removeCallbacks(mapInitTimeout)
    }

    private fun drainMapInitWaiters() {
        // Each waiter is claimed by removing it before any waiter runs, so a waiter that
        // runWhenMapInitAllowed also claims runs only once, and one added meanwhile is not lost.
        val pending = mapInitWaiters.toList().filter { mapInitWaiters.remove(it) }
        // A throwing waiter is logged and the remaining waiters still run.
        for (r in pending) {
            // Waiters run on the main thread.
            try { r.run() } catch (t: Throwable) { Timber.e(t, "RenderingTransition: map-init waiter threw") }
        }
    }

    private fun transitionTo(next: Phase) {
        val prev = currentPhase
        // Setting the current phase again does nothing: no sequence number, log, watchdog change
        // or drain.
        if (prev == next) return
        currentPhase = next
        val seq = transitionSeq.incrementAndGet()
        Timber.i("RenderingTransition #%d: %s → %s", seq, prev, next)
        DiagRing.log(
            DiagEventType.RENDER_TRANSITION, "phase",
            mapOf("from" to prev.name, "to" to next.name, "seq" to seq.toString()),
        )
        // Arm the safety-net watchdog as soon as teardown starts; cancel it as soon as the
        // gate opens or the phase returns to training or entertainment.
        when (next) {
            Phase.STOPPING_ENTERTAINMENT -> armMapInitTimeout()
            Phase.MAP_INIT_ALLOWED,
            Phase.TRAINING_ACTIVE,
            Phase.ENTERTAINMENT_ACTIVE -> cancelMapInitTimeout()
            else -> {}
        }
        // Drained after the phase is already MAP_INIT_ALLOWED, so a waiter that calls
        // runWhenMapInitAllowed on the main thread runs at once instead of queueing.
        if (next == Phase.MAP_INIT_ALLOWED) {
            drainMapInitWaiters()
        }
    }

    private fun runOnMain(block: () -> Unit) {
        // Runs inline on the main thread to keep ordering with the caller; from other threads it
        // is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) block()
        else mainHandler.post { block() }
    }

    /** Current phase. */
    fun phase(): Phase = currentPhase

}
