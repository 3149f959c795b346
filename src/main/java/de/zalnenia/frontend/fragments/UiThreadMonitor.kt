/*
 * Detects main-thread stalls with a heartbeat. The watchdog HandlerThread runs tick every 100 ms,
 * and tick posts beat to the main Looper when no beat is pending. beat measures how long it waited
 * in the queue and counts waits over 100 ms. A beat still pending after 5 s is logged once to
 * DiagRing. start must run first; screen-off events pause ticking, a screen-on event or
 * onUserVisible resumes it, and stopAndGetReport ends monitoring and returns the counters.
 */
package de.zalnenia.frontend.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.util.Log

import de.zalnenia.ErgoApplication
import de.zalnenia.backend.logging.diag.DiagEventType
import de.zalnenia.backend.logging.diag.DiagRing
import de.zalnenia.displayManagement.screenState.ScreenStateEvent

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("StaticFieldLeak")
object UiThreadMonitor {

    private const val TAG = "UiThreadMonitor"
    private const val HEARTBEAT_INTERVAL_MS = 100L
    /**
     * For example, a beat posted at uptime 1000 that runs at 1250 counts as one 250 ms block.
     */
    private const val BLOCK_THRESHOLD_MS = 100L
    private const val ANR_DIAG_THRESHOLD_MS = 5_000L

    // Handler on the main thread's Looper
    private val mainHandler = Handler(Looper.getMainLooper())
    @SuppressLint("StaticFieldLeak")
    private var watchdogThread: HandlerThread? = null
    private var watchdogHandler: Handler? = null

    /**
     * 0 means no beat is pending. Any other value is the uptime at which tick posted the current
     * beat. Both threads write this field.
     */
    @Volatile
    private var beatPostedAtMs = 0L

    /**
     * Limits each stall to one DiagRing event. tick resets it whenever it posts a fresh beat.
     */
    @Volatile
    private var diagLoggedForCurrentBlock = false

    /**
     * These counters are updated only inside beat on the main thread. start resets them;
     * stopAndGetReport does not.
     */
    private var totalBlocks = 0
    private var maxBlockTimeMs = 0L
    private var monitoring = false
    private var pausedForScreenOff = false
    @Volatile
    private var ticking = false

    @JvmStatic
    fun start() {
        // Repeated calls are ignored, so only one watchdog thread and one EventBus registration
        // exist.
        if (monitoring) return
        Log.i(TAG, "Starting UI thread monitoring...")
        monitoring = true
        pausedForScreenOff = false
        totalBlocks = 0
        maxBlockTimeMs = 0
        beatPostedAtMs = 0L

        val thread = HandlerThread("UiWatchdog").also { it.start() }
        watchdogThread = thread
        val wh = Handler(thread.looper)
        watchdogHandler = wh
        ticking = true
        wh.post(tick)

        EventBus.getDefault().register(this)
    }

    @JvmStatic
    fun stopAndGetReport(): String {
        // Calling this without start returns the message and changes no state.
        if (!monitoring) return "Monitoring was not active."
        EventBus.getDefault().unregister(this)
        stopTicking()
        watchdogThread?.quitSafely()
        watchdogThread = null
        watchdogHandler = null
        monitoring = false
        pausedForScreenOff = false
        Log.i(TAG, "Stopped UI thread monitoring.")
        return """
            --- UI Thread Report ---
            Total blocks (> ${BLOCK_THRESHOLD_MS}ms): $totalBlocks
            Longest block: ${maxBlockTimeMs}ms
        """.trimIndent()
    }

    /**
     * Subscribe to screen state events to pause monitoring when the screen turns off.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScreenState(event: ScreenStateEvent) {
        if (!monitoring) return
        if (event.isOn) {
            resumeMonitoring("screen-on event")
        } else if (!pausedForScreenOff) {
            // Guard against spurious broadcasts: trust the PowerManager state, not the event.
            if (displayInteractive() == true) {
                Log.i(TAG, "Ignoring screen-off event, display is interactive (spurious edge)")
                return
            }
            pausedForScreenOff = true
            stopTicking()
            Log.i(TAG, "Screen off - UI thread monitoring paused")
        }
    }

    /**
     * Resumes paused monitoring when an activity becomes visible.
     */
    @JvmStatic
    fun onUserVisible() {
        if (!monitoring) return
        resumeMonitoring("activity resume")
    }

    private fun resumeMonitoring(trigger: String) {
        if (!pausedForScreenOff) return
        // Only an explicit false keeps the pause; a null result resumes monitoring.
        if (displayInteractive() == false) {
            // Stay paused until the display is interactive.
            pausedForScreenOff = true
            Log.i(TAG, "UI thread monitoring skipped resume, display not interactive ($trigger)")
            return
        }
        pausedForScreenOff = false
        // Clearing the timestamp keeps the time spent paused from being measured as a block.
        beatPostedAtMs = 0L
        ticking = true
        watchdogHandler?.apply {
            val t = tick
            // Removing first keeps a single tick chain running, even if a tick was still queued.
            removeCallbacks(t)
            post(t)
        }
        Log.i(TAG, "UI thread monitoring resumed ($trigger)")
    }

    private fun stopTicking() {
        // tick.run locks the same object, so this waits for a running tick to finish. The
        // removeCallbacks call after it then drops that tick's reschedule.
        synchronized(tick) { ticking = false }
        watchdogHandler?.removeCallbacks(tick)
        // Drops any pending beat so no stale duration is recorded later.
        mainHandler.removeCallbacks(beat)
        beatPostedAtMs = 0L
    }

    private fun displayInteractive(): Boolean? {
        val pm = ErgoApplication.getInstance()?.getSystemService(Context.POWER_SERVICE) as? PowerManager
        return pm?.isInteractive
    }

    private val beat = Runnable {
        // Read once into a local, because tick or stopTicking may change the field concurrently.
        val posted = beatPostedAtMs
        if (posted != 0L) {
            // For example, a beat posted at 5000 that runs at 5180 gives 180 ms, which counts as a
            // block.
            val duration = SystemClock.uptimeMillis() - posted
            beatPostedAtMs = 0L
            if (duration > BLOCK_THRESHOLD_MS) {
                totalBlocks++
                if (duration > maxBlockTimeMs) maxBlockTimeMs = duration
                Log.w(TAG, "UI thread block detected! Duration: ${duration}ms")
            }
        }
    }

    private val tick = object : Runnable {
        @Synchronized
        override fun run() {
            // Returning here skips the reschedule, which ends the chain.
            if (!ticking) return
            val posted = beatPostedAtMs
            // A new beat is posted only after the previous one has run, so at most one beat is
            // pending.
            if (posted == 0L) {
                diagLoggedForCurrentBlock = false
                beatPostedAtMs = SystemClock.uptimeMillis()
                mainHandler.post(beat)
            } else {
                // For example, posted at 10000 and checked at 15050 gives 5050 ms, which is logged
                // once. Later ticks skip logging until that beat runs.
                val stuck = SystemClock.uptimeMillis() - posted
                if (stuck >= ANR_DIAG_THRESHOLD_MS && !diagLoggedForCurrentBlock) {
                    diagLoggedForCurrentBlock = true
                    DiagRing.log(DiagEventType.ANR_DETECTED,
                        "Main thread blocked ${stuck}ms (ongoing)",
                        mapOf("duration_ms" to "$stuck"))
                }
            }
            // The tick reschedules itself; only stopTicking ends it.
            watchdogHandler?.postDelayed(this, HEARTBEAT_INTERVAL_MS)
        }
    }
}
