/*
 * Periodically checks whether Google Play services is available and reports failed or slow checks
 * to Crashlytics, the diagnostic ring and Timber. start schedules tick on a scheduler thread, and
 * tick runs only while an activity or service counter is positive. Each check runs on a separate
 * probe thread while tick waits up to the timeout for it. evaluate reports a non-success code or a
 * high latency, and a timeout is reported separately. The counters are shared state that callers
 * change through the notify methods, and nothing is probed until start has stored a context.
 */
package de.zalnenia.backend.diagnostics.health

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import de.zalnenia.backend.logging.Crashlytics
import de.zalnenia.backend.logging.diag.DiagEventType
import de.zalnenia.backend.logging.diag.DiagRing
import timber.log.Timber
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Schreibt **ausschließlich** Log/Breadcrumb/Non-Fatal.
 *
 * Vorgehen:
 * - Starten im Application: start(applicationContext)
 * - Referenz-Zählung: notifyActivityStarted()/notifyActivityStopped() und
 *   notifyServiceActive()/notifyServiceInactive() bei Bedarf.
 */
object GMSHealthWatchdog {

    // --- Zeitliche Parameter ---
    private const val PROBE_INITIAL_DELAY_MS = 5_000L
    /**
     * The period is a fixed delay counted from the end of one tick, so a tick that waits the full
     * 10 s timeout pushes the next one back by that much.
     */
    private const val PROBE_PERIOD_MS = 30_000L
    /**
     * Latencies from 5 s up to this bound count as "slow"; a probe still running at this point is
     * reported as a timeout instead.
     */
    private const val PROBE_TIMEOUT_MS = 10_000L
    private const val DEGRADED_LATENCY_MS = 5_000L

    // --- Interner Zustand ---
    private val started = AtomicBoolean(false)
    /**
     * Each counter is raised and lowered by its notify pair; a probe runs while either one is
     * above zero.
     */
    private val activeActivityCount = AtomicInteger(0)
    private val activeServiceCount = AtomicInteger(0)

    private var appContext: Context? = null
    @Volatile private var scheduled: ScheduledFuture<*>? = null

    /**
     * Probing on a second thread lets this scheduler thread enforce the timeout; both factories
     * make daemon threads.
     */
    private val scheduler = Executors.newSingleThreadScheduledExecutor(namedFactory("GMSHealth-sched"))
    /**
     * Single thread: if a timed-out probe keeps running after cancel, later probes queue behind it
     * and can time out as well.
     */
    private val probeExec = Executors.newSingleThreadExecutor(namedFactory("GMSHealth-probe"))

    /** Startet den Watchdog einmalig. */
    @JvmStatic
    fun start(context: Context) {
        // Only the first call schedules anything, and later calls with another context are
        // ignored.
        if (started.compareAndSet(false, true)) {
            // The application context is stored instead of the given one, so an Activity passed
            // here is not held.
            appContext = context.applicationContext
            scheduled = scheduler.scheduleWithFixedDelay(
                { tick() },
                PROBE_INITIAL_DELAY_MS,
                PROBE_PERIOD_MS,
                TimeUnit.MILLISECONDS
            )
            Timber.i("[GMSHealth] watchdog started")
        }
    }

    // --- Referenz-Zählung ---
    /** Bei aktiver Activity. */
    @JvmStatic fun notifyActivityStarted() { activeActivityCount.incrementAndGet() }
    /**
     * Extra stops clamp to zero instead of going negative: 0 → −1 → 0, so the next start brings
     * the count back to 1.
     */
    @JvmStatic fun notifyActivityStopped() { if (activeActivityCount.decrementAndGet() < 0) activeActivityCount.set(0) }

    /** Bei aktivem Service. */
    @JvmStatic fun notifyServiceActive() { activeServiceCount.incrementAndGet() }
    @JvmStatic fun notifyServiceInactive() { if (activeServiceCount.decrementAndGet() < 0) activeServiceCount.set(0) }

    // --- Prüflogik ---
    private fun tick() {
        // Skips the probe while no activity or service is active.
        if (activeActivityCount.get() <= 0 && activeServiceCount.get() <= 0) return
        // Null until start has run.
        val ctx = appContext ?: return

        // If submitting fails (for example because the executor rejects the task), this tick is
        // skipped without a report.
        val future = try { probeExec.submit(Callable { probeGmsStatus(ctx) }) } catch (_: Throwable) { return }
        // t0 is taken after submit, so the latency includes any time the probe spent queued behind
        // an earlier one.
        val t0 = System.nanoTime()
        try {
            // Blocks the scheduler thread for up to PROBE_TIMEOUT_MS.
            val status = future.get(PROBE_TIMEOUT_MS, TimeUnit.MILLISECONDS)
            // Integer division truncates: 5_400_000_000 ns gives 5400 ms, which counts as slow.
            val latencyMs = (System.nanoTime() - t0) / 1_000_000
            evaluate(status, latencyMs)
        } catch (_: TimeoutException) {
            // cancel(true) interrupts the probe thread if the probe is still running.
            future.cancel(true)
            reportTimeout()
        } catch (t: Throwable) {
            // Other failures, such as ExecutionException or an interrupt of this thread, are
            // reported as degraded with SERVICE_INVALID and the time measured so far.
            val latencyMs = (System.nanoTime() - t0) / 1_000_000
            Timber.w(t, "[GMSHealth] probe failed unexpectedly latencyMs=%d", latencyMs)
            // Interne Messfehler als degraded loggen
            reportDegraded(ConnectionResult.SERVICE_INVALID, latencyMs, "probe threw: ${t.javaClass.simpleName}")
        }
    }

    /**
     * Returns a ConnectionResult code; any exception from the check is turned into
     * SERVICE_INVALID, so it shows up as non-success.
     */
    private fun probeGmsStatus(ctx: Context): Int {
        return try {
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx)
        } catch (t: Throwable) {
            Timber.w(t, "[GMSHealth] isGooglePlayServicesAvailable threw")
            ConnectionResult.SERVICE_INVALID
        }
    }

    /**
     * Examples: SUCCESS after 6000 ms gives "slow"; SERVICE_DISABLED after 200 ms gives
     * "non-success"; SUCCESS after 200 ms reports nothing.
     */
    private fun evaluate(status: Int, latencyMs: Long) {
        val failed = status != ConnectionResult.SUCCESS
        val slow = latencyMs >= DEGRADED_LATENCY_MS
        if (!failed && !slow) return
        reportDegraded(status, latencyMs, when {
            failed && slow -> "non-success and slow"
            failed -> "non-success"
            else -> "slow"
        })
    }

    /**
     * Sends the same detail to the Crashlytics log, key and non-fatal, the diag ring and Timber.
     */
    private fun reportDegraded(status: Int, latencyMs: Long, reason: String) {
        val statusStr = statusToString(status)
        val detail = "degraded latencyMs=$latencyMs result=$statusStr reason=$reason"
        Crashlytics.log("[GMSHealth] $detail")
        // gms_state is only written by the two report methods, so it keeps the last problem even
        // after later healthy probes.
        Crashlytics.setString("gms_state", detail)
        Crashlytics.logException(GMSHealthDegradedException(detail))
        DiagRing.log(
            DiagEventType.GMS_DEGRADED,
            "gms degraded",
            mapOf(
                "latencyMs" to latencyMs.toString(),
                "result" to statusStr,
                "reason" to reason
            )
        )
        Timber.w("[GMSHealth] %s", detail)
    }

    private fun reportTimeout() {
        // Contains no status code or measured latency because the probe did not finish.
        val detail = "timeout probeMs>=$PROBE_TIMEOUT_MS"
        Crashlytics.log("[GMSHealth] $detail")
        Crashlytics.setString("gms_state", detail)
        Crashlytics.logException(GMSHealthTimeoutException(detail))
        DiagRing.log(
            DiagEventType.GMS_TIMEOUT,
            "gms probe timeout",
            mapOf("probeTimeoutMs" to PROBE_TIMEOUT_MS.toString())
        )
        Timber.w("[GMSHealth] %s", detail)
    }

    /**
     * Names the known ConnectionResult codes and prints any other code as UNKNOWN(n).
     */
    private fun statusToString(status: Int): String = when (status) {
        ConnectionResult.SUCCESS -> "SUCCESS"
        ConnectionResult.SERVICE_MISSING -> "SERVICE_MISSING"
        ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED -> "SERVICE_VERSION_UPDATE_REQUIRED"
        ConnectionResult.SERVICE_DISABLED -> "SERVICE_DISABLED"
        ConnectionResult.SERVICE_INVALID -> "SERVICE_INVALID"
        ConnectionResult.SERVICE_UPDATING -> "SERVICE_UPDATING"
        else -> "UNKNOWN($status)"
    }

    private fun namedFactory(name: String) = ThreadFactory { r ->
        Thread(r, name).apply { isDaemon = true }
    }
}
