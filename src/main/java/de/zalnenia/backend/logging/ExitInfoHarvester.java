package de.zalnenia.backend.logging;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Build;

import de.zalnenia.backend.persistence.ExitInfoStorage;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * De-duplicated reporter for Android's {@link ApplicationExitInfo} (API 30+).
 *
 * <p><b>Watermark:</b> We persist the newest report timestamp we've forwarded to
 * Crashlytics and skip anything at or below it on subsequent harvests, so Crashlytics
 * only sees new deaths.
 *
 * <p><b>Cap:</b> if more than {@link #MAX_REPORTS_PER_HARVEST} fresh records are waiting,
 * we report only the most recent N (sorted oldest-to-newest, drop oldest) and still
 * advance the watermark to the newest reported timestamp, so dropped
 * records do not resurface on the next harvest.
 */
public final class ExitInfoHarvester {

    private ExitInfoHarvester() { /* static-only */ }

    /** Upper bound on records reported per harvest. Older fresh records are dropped when exceeded. */
    private static final int MAX_REPORTS_PER_HARVEST = 10;

    /**
     * Reads the historical process exit reasons, filters new records and reports them as
     * non-fatal exceptions. Safe to call on any API level — anything &lt; 30 short-circuits
     * with a {@code supported=false} caps marker.
     */
    public static void harvest(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Tag this device with supported=false so that exitinfo_caps distinguishes
            // pre-API-30 devices from devices where the harvester hasn't run.
            DiagnosticKeys.setExitInfoCaps("supported=false");
            Timber.i("[ExitInfo] unsupported on API %d - this device cannot report exit reasons",
                    Build.VERSION.SDK_INT);
            return;
        }
        try {
            Api30Impl.harvest(context);
        } catch (Throwable t) {
            // Defensive — harvesting failures are logged and ignored.
            Timber.e(t, "[ExitInfo] harvest failed");
        }
    }

    /**
     * Wrapped in a nested class so the {@link ActivityManager#getHistoricalProcessExitReasons}
     * call (min API 30) does not eagerly resolve on pre-API-30 devices when the outer
     * harvest() short-circuits.
     */
    private static final class Api30Impl {

        /**
         * Caps are written before the ActivityManager check, so they are set even when no records
         * can be read. Exceptions propagate to harvest(), which logs them.
         */
        static void harvest(Context context) {
            // Capability marker: whether low-memory-kill reporting is supported on this device.
            DiagnosticKeys.setExitInfoCaps(
                    "supported=true; lmk_report=" + ActivityManager.isLowMemoryKillReportSupported());

            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                Timber.w("[ExitInfo] ActivityManager unavailable");
                return;
            }

            // pid=0, maxNum=0 → all available records for this package.
            List<ApplicationExitInfo> all = am.getHistoricalProcessExitReasons(null, 0, 0);
            // Null and empty lists end the harvest without touching the watermark.
            if (all == null || all.isEmpty()) {
                Timber.i("[ExitInfo] no historical exits recorded");
                return;
            }

            long watermark = ExitInfoStorage.getLastSeenExitTimestamp();

            // Filter strictly newer-than-watermark, then order oldest-to-newest for reporting.
            List<ApplicationExitInfo> fresh = new ArrayList<>();
            for (ApplicationExitInfo r : all) {
                // Strictly greater: a record at exactly the watermark timestamp was reported last
                // time and is skipped.
                if (r.getTimestamp() > watermark) {
                    fresh.add(r);
                }
            }
            if (fresh.isEmpty()) {
                Timber.i("[ExitInfo] no new exits since watermark (%d records total)", all.size());
                return;
            }
            // Records arrive newest first. Reversing puts them oldest to newest, so the subList
            // below keeps the newest ones.
            Collections.reverse(fresh);

            // Cap. We report the most recent MAX_REPORTS_PER_HARVEST; older fresh records
            // are dropped. The watermark still advances to the newest fresh record, so
            // dropped records do not resurface on the next harvest.
            int dropped = 0;
            if (fresh.size() > MAX_REPORTS_PER_HARVEST) {
                dropped = fresh.size() - MAX_REPORTS_PER_HARVEST;
                // Example: 14 fresh records give dropped = 4, and subList(4, 14) keeps the 10
                // newest.
                fresh = fresh.subList(dropped, fresh.size());
            }

            // Starting from the old watermark keeps it from moving backwards. Dropped records are
            // older than the kept ones, so maxTs ends at the newest fresh timestamp.
            long maxTs = watermark;
            for (ApplicationExitInfo r : fresh) {
                report(r);
                if (r.getTimestamp() > maxTs) {
                    maxTs = r.getTimestamp();
                }
            }

            // Persisted only after every report has returned. If a report throws, nothing is saved
            // and the same records are reported again on the next harvest.
            ExitInfoStorage.setLastSeenExitTimestamp(maxTs);
            Timber.i("[ExitInfo] reported %d exit(s), dropped %d over cap, watermark now %d",
                    fresh.size(), dropped, maxTs);
        }

        /**
         * Builds and submits a single {@link SilentProcessDeath}. For ANR and native crashes
         * the trace stream is opened and closed only to record whether a trace is present.
         */
        private static void report(ApplicationExitInfo r) {
            int reason = r.getReason();
            String reason_name = reasonName(reason);

            boolean trace_present = false;
            if (reason == ApplicationExitInfo.REASON_ANR
                    || reason == ApplicationExitInfo.REASON_CRASH_NATIVE) {
                try {
                    InputStream is = r.getTraceInputStream();
                    if (is != null) {
                        trace_present = true;
                        is.close();
                    }
                } catch (Exception ignore) {
                    // Stream unavailable — trace_present stays false (or true if only close failed).
                }
            }

            // The age uses wall-clock time, as the record timestamp does. Example: 150,000 ms ago
            // gives 2 min, and a timestamp in the future clamps to 0.
            long age_min = Math.max(0L, (System.currentTimeMillis() - r.getTimestamp()) / 60000L);

            // Locale.US keeps the digits and format independent of the device locale. A null
            // description becomes "null" through String.valueOf before truncation.
            String composite = String.format(
                    Locale.US,
                    "reason=%s; status=%d; imp=%s; proc=%s; pss=%dkB; rss=%dkB; trace=%b; age=%dmin; ts=%d; desc=%s",
                    reason_name,
                    r.getStatus(),
                    importanceName(r.getImportance()),
                    r.getProcessName(),
                    r.getPss(),
                    r.getRss(),
                    trace_present,
                    age_min,
                    r.getTimestamp(),
                    truncate(String.valueOf(r.getDescription()), 300));

            // Each report overwrites last_exit, so after the loop it holds the newest reported
            // record.
            DiagnosticKeys.setLastExit(composite);

            // Report to Crashlytics as a non-fatal.
            Crashlytics.logException(new SilentProcessDeath(composite));

            Timber.i("[ExitInfo] previous death: %s", composite);
        }

        private static String truncate(String s, int max) {
            // Example: a 500-character description keeps its first 300 characters followed by "…".
            return s.length() > max ? s.substring(0, max) + "…" : s;
        }

        private static String reasonName(int reason) {
            switch (reason) {
                case ApplicationExitInfo.REASON_ANR:                            return "ANR";
                case ApplicationExitInfo.REASON_CRASH:                          return "CRASH";
                case ApplicationExitInfo.REASON_CRASH_NATIVE:                   return "CRASH_NATIVE";
                case ApplicationExitInfo.REASON_DEPENDENCY_DIED:                return "DEPENDENCY_DIED";
                case ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE:       return "EXCESSIVE_RESOURCE_USAGE";
                case ApplicationExitInfo.REASON_EXIT_SELF:                      return "EXIT_SELF";
                case ApplicationExitInfo.REASON_INITIALIZATION_FAILURE:         return "INITIALIZATION_FAILURE";
                case ApplicationExitInfo.REASON_LOW_MEMORY:                     return "LOW_MEMORY";
                case ApplicationExitInfo.REASON_OTHER:                          return "OTHER";
                case ApplicationExitInfo.REASON_PERMISSION_CHANGE:              return "PERMISSION_CHANGE";
                case ApplicationExitInfo.REASON_SIGNALED:                       return "SIGNALED";
                case ApplicationExitInfo.REASON_USER_REQUESTED:                 return "USER_REQUESTED";
                case ApplicationExitInfo.REASON_USER_STOPPED:                   return "USER_STOPPED";
                case ApplicationExitInfo.REASON_UNKNOWN:                        return "UNKNOWN";
                // Codes without a case are kept as their number behind a "REASON_" prefix, so new
                // platform reasons still show up.
                default:                                                        return "REASON_" + reason;
            }
        }

        private static String importanceName(int importance) {
            switch (importance) {
                case ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE: return "FOREGROUND_SERVICE";
                case ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND:         return "FOREGROUND";
                case ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE:            return "VISIBLE";
                case ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE:        return "PERCEPTIBLE";
                case ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE:            return "SERVICE";
                case ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED:             return "CACHED";
                case ActivityManager.RunningAppProcessInfo.IMPORTANCE_GONE:               return "GONE";
                default:                                                                  return "IMPORTANCE_" + importance;
            }
        }
    };

    /**
     * Synthetic exception used to surface a previous-process death to Crashlytics. The full
     * diagnostic composite is the message and also lives in the {@code last_exit} key.
     */
    public static final class SilentProcessDeath extends Exception {
        SilentProcessDeath(String message) {
            super(message);
        }
    }
}
