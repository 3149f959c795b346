/*
 * Measures the gaps between Choreographer frame callbacks and reports stalls or a high share of
 * slow frames. Each frame sorts its gap into a seven-bucket atomic histogram and raises the
 * running maximum gap. Every 10 s, a background HandlerThread takes a snapshot of these values,
 * resets them and evaluates the window. A maximum gap of 2 s or more is reported as a stall. When
 * a window has at least 60 frames and 5 % or more of the gaps are 33 ms or longer, it is reported
 * as degraded. The running flag, set by start and cleared by stop, controls both loops; each loop
 * stops re-posting itself once the flag is false.
 */
package de.zalnenia.backend.diagnostics.health

import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.os.SystemClock
import android.view.Choreographer
import de.zalnenia.backend.logging.Crashlytics
import de.zalnenia.backend.logging.diag.DiagEventType
import de.zalnenia.backend.logging.diag.DiagRing
import timber.log.Timber
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicIntegerArray
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

/**
 * RenderHealthMonitor
 *
 * Leichtgewichtiger, beobachtender Monitor für UI-Render-Gesundheit via Choreographer.
 * Erhebt Frame-Zeit-Histogramm + maximale Frame-Deltas, und loggt/Crashlytics nur bei Verschlechterung oder Stall.
 */
object RenderHealthMonitor {

    // --- Parameter ---
    private const val AGGREGATION_WINDOW_MS = 10_000L      // Auswertungsintervall
    /**
     * A single gap of this length is enough, whatever the other frames in the window look like.
     */
    private const val STALL_THRESHOLD_MS = 2_000L          // >= 2s zwischen Frames -> Stall
    /**
     * With 60 frames in a window, 3 gaps of 33 ms or more reach this fraction.
     */
    private const val DEGRADED_TAIL_FRACTION = 0.05       // Anteil Frames >= 33ms, der einen Fehler darstellt
    /**
     * Below this count only the stall check runs, and the frame count is never zero when the
     * fraction is computed.
     */
    private const val MIN_FRAMES_FOR_EVAL = 60             // Mindestanzahl an Frames für sinnvolle Auswertung

    // --- Histogramm-Schwellen (ms, Obergrenzen) ---
    // Index: 0: <8, 1: <12, 2: <16, 3: <20, 4: <24, 5: <33, 6: >=33
    private val BUCKET_LABELS = arrayOf("<8", "<12", "<16", "<20", "<24", "<33", ">=33")
    /**
     * These indices address both histogram and BUCKET_LABELS, so the two must keep the same order.
     */
    private const val BUCKET_LT_8 = 0
    private const val BUCKET_LT_12 = 1
    private const val BUCKET_LT_16 = 2
    private const val BUCKET_LT_20 = 3
    private const val BUCKET_LT_24 = 4
    private const val BUCKET_LT_33 = 5
    private const val BUCKET_GE_33 = 6
    private const val BUCKET_COUNT = 7

    // --- Laufzeitzustand ---
    private val running = AtomicBoolean(false)
    /**
     * Written by the frame thread and drained by the aggregation thread without a lock; a frame
     * counted between the per-bucket getAndSet calls lands in the next window.
     */
    private val histogram = AtomicIntegerArray(BUCKET_COUNT)
    private val maxDeltaMs = AtomicLong(0L)
    private val lastEvalUptimeMs = AtomicLong(0L)
    /**
     * Set on every start call, even when already running, so reports name the most recent caller.
     */
    private val activityLabel = AtomicReference("(none)")

    // --- Choreographer-Callback (Hauptloop) ---
    private var lastFrameNs: Long = 0L
    /**
     * Re-posts itself after each frame, so it runs once per frame until running turns false and it
     * returns without re-posting.
     */
    private val frameCallback = object : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            if (!running.get()) return
            onFrame(frameTimeNanos)
            // reschedule
            Choreographer.getInstance().postFrameCallback(this)
        }
    }

    // --- Auswerter (Hintergrund-Thread) ---
    private val aggThread = HandlerThread("RenderHealth-agg", Process.THREAD_PRIORITY_BACKGROUND).apply { start() }
    /**
     * Evaluation and reporting run on this background thread, not the frame thread.
     */
    private val agg = Handler(aggThread.looper)

    /**
     * Re-posts itself about every 10 s, plus the time the evaluation takes; an exception is logged
     * so the loop continues.
     */
    private val aggTask = object : Runnable {
        override fun run() {
            if (!running.get()) return
            try {
                evaluateWindow()
            } catch (t: Throwable) {
                Timber.w(t, "[RenderHealth] evaluator threw")
            }
            agg.postDelayed(this, AGGREGATION_WINDOW_MS)
        }
    }

    // --- Public API ---
    @JvmStatic
    fun start(activityName: String) {
        activityLabel.set(activityName)
        if (running.compareAndSet(false, true)) {
            // Zeroing this makes the first frame after a restart a baseline, so the gap across the
            // stopped period is not counted as one huge delta.
            lastFrameNs = 0L
            resetWindow()
            // The first window is measured from this point.
            lastEvalUptimeMs.set(SystemClock.uptimeMillis())
            // Choreographer.getInstance needs a Looper on the calling thread, and the callback
            // runs on that thread.
            Choreographer.getInstance().postFrameCallback(frameCallback)
            agg.postDelayed(aggTask, AGGREGATION_WINDOW_MS)
            Timber.i("[RenderHealth] start (activity=%s)", activityName)
        } else {
            // The label was still updated above.
            Timber.v("[RenderHealth] start ignored (already running, activity=%s)", activityName)
        }
    }

    /**
     * activityName is only logged and is not compared with the stored label, so any caller can end
     * monitoring.
     */
    @JvmStatic
    fun stop(activityName: String) {
        if (running.compareAndSet(true, false)) {
            Choreographer.getInstance().removeFrameCallback(frameCallback)
            // Letzte Auswertung erzwingen, damit wir keinen Stall verpassen
            agg.removeCallbacks(aggTask)
            // Runs one last evaluation over the partial window since the previous one; runCatching
            // drops any failure, and aggTask no longer re-posts.
            agg.post { runCatching { evaluateWindow() } }
            Timber.i("[RenderHealth] stop (activity=%s)", activityName)
        }
    }

    // --- Hooks (im doFrame-Callback, Hauptloop) ---
    private fun onFrame(frameTimeNanos: Long) {
        val prev = lastFrameNs
        lastFrameNs = frameTimeNanos
        // A zero value marks the first frame after start.
        if (prev == 0L) return // erstes Frame, kein Delta vorhanden

        // Example: a 16_666_667 ns gap gives 16 ms after integer division, so it falls into the
        // <20 bucket (index 3), not <16.
        val deltaMs = (frameTimeNanos - prev) / 1_000_000

        // Im Fenster akkumulieren
        val bucket = when {
            deltaMs < 8 -> BUCKET_LT_8
            deltaMs < 12 -> BUCKET_LT_12
            deltaMs < 16 -> BUCKET_LT_16
            deltaMs < 20 -> BUCKET_LT_20
            deltaMs < 24 -> BUCKET_LT_24
            deltaMs < 33 -> BUCKET_LT_33
            else -> BUCKET_GE_33
        }
        histogram.incrementAndGet(bucket)
        // Maximum tracken
        while (true) {
            // CAS loop: it raises the maximum only when this gap is larger, and retries if the
            // value changed in between.
            val cur = maxDeltaMs.get()
            if (deltaMs <= cur) break
            if (maxDeltaMs.compareAndSet(cur, deltaMs)) break
        }
    }

    // --- Auswertung (Hintergrund) ---
    private fun evaluateWindow() {
        val now = SystemClock.uptimeMillis()
        val prev = lastEvalUptimeMs.get()
        // Uses the real elapsed time, which is shorter for the final run from stop; the floor of 1
        // ms keeps the value positive.
        val windowMs = (now - prev).coerceAtLeast(1L)
        lastEvalUptimeMs.set(now)

        // Snapshot und Reset
        val snap = IntArray(BUCKET_COUNT)
        for (i in 0 until BUCKET_COUNT) {
            // getAndSet reads and clears each bucket in one step, which starts the next window.
            snap[i] = histogram.getAndSet(i, 0)
        }
        val maxMs = maxDeltaMs.getAndSet(0L)
        val frames = snap.sum()
        val label = activityLabel.get()

        // Zu wenige Frames für eine Qualitätsauswertung: nur Stall prüfen
        if (frames < MIN_FRAMES_FOR_EVAL) {
            // A stall is reported however few frames the window holds.
            if (maxMs >= STALL_THRESHOLD_MS) {
                reportStall(maxMs, frames, snap, label, windowMs)
            }
            return
        }

        // Stall-Erkennung
        if (maxMs >= STALL_THRESHOLD_MS) {
            reportStall(maxMs, frames, snap, label, windowMs)
        }

        // Qualität: Anteil >= 33ms  (ein „Janky/Backlog“-Schwanz)
        val tail = snap[BUCKET_GE_33].toDouble()
        // Example: 30 gaps of 33 ms or more out of 600 frames gives 0.05, which is reported as
        // degraded.
        val tailFrac = tail / frames
        if (tailFrac >= DEGRADED_TAIL_FRACTION) {
            reportDegraded(snap[BUCKET_GE_33], frames, tailFrac, snap, label, windowMs)
        }
    }

    /**
     * Unlike reportDegraded, this also records a non-fatal exception in Crashlytics.
     */
    private fun reportStall(maxMs: Long, frames: Int, hist: IntArray, label: String, windowMs: Long) {
        val histStr = formatHistogram(hist)
        val msg = "stall activity=$label maxMs=$maxMs frames=$frames windowMs=$windowMs hist=$histStr"
        Crashlytics.log("[RenderHealth] $msg")
        // Both reports share the render_health key, so the latest one wins.
        Crashlytics.setString("render_health", "stall maxMs=$maxMs")
        Crashlytics.logException(RenderHealthStallException(msg))
        DiagRing.log(
            DiagEventType.RENDER_STALL,
            "render stall",
            mapOf(
                "activity" to label,
                "maxMs" to maxMs.toString(),
                "frames" to frames.toString(),
                "windowMs" to windowMs.toString(),
                "hist" to histStr
            )
        )
        Timber.w("[RenderHealth] %s", msg)
    }

    private fun reportDegraded(tailCount: Int, frames: Int, tailFrac: Double, hist: IntArray, label: String, windowMs: Long) {
        val histStr = formatHistogram(hist)
        // Truncates: a fraction of 0.057 gives 5.
        val pct = (tailFrac * 100.0).toInt()
        val msg = "degraded activity=$label tailPct=$pct tail=$tailCount total=$frames windowMs=$windowMs hist=$histStr"
        Crashlytics.log("[RenderHealth] $msg")
        Crashlytics.setString("render_health", "degraded tailPct=$pct")
        // Keine Non-Fatal-Exception, nur Log und Breadcrumb.
        DiagRing.log(
            DiagEventType.RENDER_DEGRADED,
            "render degraded",
            mapOf(
                "activity" to label,
                "tailPct" to pct.toString(),
                "tail" to tailCount.toString(),
                "total" to frames.toString(),
                "windowMs" to windowMs.toString(),
                "hist" to histStr
            )
        )
        Timber.w("[RenderHealth] %s", msg)
    }

    /**
     * Clears only the histogram and the maximum; start sets the window start separately.
     */
    private fun resetWindow() {
        for (i in 0 until BUCKET_COUNT) histogram.set(i, 0)
        maxDeltaMs.set(0L)
    }

    /**
     * Produces a string such as "<8=0,<12=4,<16=50,<20=3,<24=1,<33=0,>=33=2".
     */
    private fun formatHistogram(hist: IntArray): String {
        // Kompakt, menschenlesbar
        val sb = StringBuilder()
        for (i in 0 until BUCKET_COUNT) {
            if (i > 0) sb.append(',')
            sb.append(BUCKET_LABELS[i]).append('=').append(hist[i])
        }
        return sb.toString()
    }
}
