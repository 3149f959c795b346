/*
 * Reports uncaught crashes and then passes them on to the handler installed earlier.
 * uncaughtException records a diagnostic event and updates crash-loop counters and diagnostic
 * keys. It then logs the thread name, a numbered and capped stack trace and a filtered logcat
 * excerpt through Timber, tries to disconnect Bluetooth and finally delegates. formatStacktrace
 * and extractLogToString share the MAX_LINES_TO_REPORT cap, and filter drops noisy logcat lines.
 */
package de.zalnenia;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import de.zalnenia.backend.logging.CrashLoopDetector;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.logging.DiagnosticKeys;
import de.zalnenia.backend.logging.diag.DiagEventType;
import de.zalnenia.backend.logging.diag.DiagRing;
import de.zalnenia.backend.logging.diag.DiagRingUploader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.Collections;

import timber.log.Timber;

public class ErgoUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
{
    /**
     * Both formatStacktrace and extractLogToString stop once their counter exceeds this cap, so up
     * to 71 lines appear before the overflow marker.
     */
    public static final int MAX_LINES_TO_REPORT = 70;
    /**
     * Extra substrings checked by filter after its fixed rules; a logcat line containing any of
     * them is left out.
     */
    private static final String[] filters = {
            "Screen on wakelock is acquired",
            "Screen on acquired !",
            "Screen on is released",
            "standard is acquired"
    };
    /**
     * Called last in uncaughtException, so the chained handler still receives every crash after
     * the local reporting.
     */
    private final Thread.UncaughtExceptionHandler priorHandler;

    /**
     * Chains to the current default uncaught exception handler, or to the
     * handler of the given thread if no default handler is set.
     */
    public ErgoUncaughtExceptionHandler(final Thread t)
    {
        priorHandler = Thread.getDefaultUncaughtExceptionHandler() != null ?
                Thread.getDefaultUncaughtExceptionHandler() :
                t.getUncaughtExceptionHandler();
    }

    private static String formatStacktrace(String s)
    {
        return formatStacktrace(s, MAX_LINES_TO_REPORT);
    }
    public static String formatStacktrace(String s, int MAX_LINES_TO_REPORT)
    {

        // A negative limit becomes 1; zero is kept and still lets one line through before the
        // marker.
        MAX_LINES_TO_REPORT = MAX_LINES_TO_REPORT < 0 ? 1 : MAX_LINES_TO_REPORT;
        ByteArrayInputStream in = new ByteArrayInputStream(s.getBytes());
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));


        String line="";
        StringBuilder filteredLinesBuilder = new StringBuilder();
        String lineSeparator = System.getProperty("line.separator");

        int lineCounter = 0;
        try
        {
            while((line = reader.readLine()) != null)
            {
                // Each line gets 'Trace#' plus its zero-based index with no space, e.g.
                // 'Trace#0java.lang.IllegalStateException'.
                filteredLinesBuilder.append("Trace#").append(lineCounter).append(line).append(lineSeparator);
                lineCounter++;
                if(lineCounter > MAX_LINES_TO_REPORT)
                {
                    filteredLinesBuilder.append("####too much output###");
                    break;
                }
            }
        }
        catch (Exception e)
        {
            return s; // Return original as best effort
        }
        finally
        {
            try
            {
                reader.close();
            }
            catch (Exception ignore)
            {

            }
        }
        return filteredLinesBuilder.toString();
    }


    @Override
    public void uncaughtException(final Thread thread, final Throwable exception)
    {
        // Logged first and outside the try, so the ring holds the crash even if the crash-loop
        // bookkeeping below fails.
        DiagRing.log(DiagEventType.CRASH_UNCAUGHT, exception.toString(),
                Collections.singletonMap("thread", thread.getName()));

        // Catching Throwable keeps any failure here from stopping the logging and the chained
        // handler below.
        try
        {
            // recordCrash returns the count that isLoop judges; a detected loop is logged and
            // triggers an immediate ring upload tagged as an uncaught-exception loop.
            int n = CrashLoopDetector.recordCrash();
            boolean loop = CrashLoopDetector.isLoop(n);
            DiagnosticKeys.setCrashLoopDetected(loop, n);
            if (loop)
            {
                Crashlytics.log("[CrashLoop] uncaught-exception loop detected, count=" + n + " in 60s");
                DiagRingUploader.uploadOnCrash("uncaught-exception-loop");
            }
            DiagnosticKeys.refreshAll();

            ErgoApplication app = ErgoApplication.getInstance();
            // The ring snapshot is persisted only when the application instance exists.
            if (app != null) CrashLoopDetector.persistDiagRingSnapshot(app);
        }
        catch (Throwable t)
        {
            Timber.w(t, "CrashLoopDetector failed");
        }

        // The logcat excerpt and the formatted trace are both built before any logging and both
        // are bounded by MAX_LINES_TO_REPORT.
        String log = extractLogToString();
        String title = thread.getName() + " crashed " ;
        String body = formatStacktrace(Log.getStackTraceString(exception));

        // Always and earliest log before attempting to finish the process or invoking handler.
        Timber.e("uncaught exception %s -- %s ", ErgoApplication.getInstance(), title);
        Timber.e("uncaught exception %s -- %s ", ErgoApplication.getInstance(), "---Beginning of Stacktrace---");
        Timber.e("uncaught exception %s -- %s ", ErgoApplication.getInstance(), body);
        Timber.e("uncaught exception %s -- %s ", ErgoApplication.getInstance(), "--------End  of Stacktrace---");
        Timber.e("uncaught exception %s -- %s ", ErgoApplication.getInstance(), log);

        // The same report goes once more as a single entry under the 'crash' tag.
        Timber.tag("crash")
                .e("Fatal Crash %s  \n%s  \n%s  \n%s  \n%s  ",
                         title,
                        "---Beginning of Stacktrace---",
                        body,
                        "--------End  of Stacktrace---",
                        log);

        try {
            // Any exception while disconnecting Bluetooth is swallowed, so delegation to the prior
            // handler still runs.
            ErgoApplication.getHardware().getBackgroundThread().disconnectBluetooth();
        }
        catch (Exception e) {}

        if (thread.getName() != null && thread.getName().equalsIgnoreCase(""))
        {
        }

        priorHandler.uncaughtException(thread, exception);
    }

    private static String extractLogToString()
    {
        ErgoApplication application = ErgoApplication.getInstance();
        // Without an application instance no package info or logcat is read and the excerpt is
        // empty.
        if (application == null) return "";

        PackageManager pm = application.getPackageManager();
        PackageInfo appInfo = null;

        try {
            appInfo = pm.getPackageInfo(application.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package only affects the header, which then shows '(null)' as the version.
            Timber.e(e);
        }


        Process process = null;
        BufferedReader bufferedReader = null;
        StringWriter sw = null;
        int lineCounter = 0;
        try
        {
            // Dumps the current logcat buffer in brief format and exits, so the read loop ends at
            // end of stream.
            process = Runtime.getRuntime().exec("logcat -d -v brief");
            bufferedReader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));

            sw = new StringWriter();
            String line;
            char separator = '#';
			String manufacturer = Build.MODEL;
			// Example: model 'M1' with manufacturer 'Maker' becomes 'Maker M1', while a model
			// already starting with the manufacturer is kept as is.
			if(!manufacturer.startsWith(Build.MANUFACTURER))
				manufacturer = Build.MANUFACTURER + " " + manufacturer;

			sw.write("Device: " + manufacturer + "\n");
            sw.write("App version: " + (appInfo != null ?  appInfo.versionCode : "(null)") + "\n");

            StringBuilder filteredLinesBuilder = new StringBuilder();
            String lineSeparator = System.getProperty("line.separator");

            while ((line = bufferedReader.readLine()) != null)
            {

                // Dropped lines do not advance the counter, so the excerpt keeps up to 71 lines
                // that pass the filter, each prefixed with '#' and its index.
                if(!filter(line))
                {
                    filteredLinesBuilder.append(separator).append(lineCounter).append(line).append(lineSeparator);
                    lineCounter++;
                }
                if(lineCounter > MAX_LINES_TO_REPORT)
                {
                    filteredLinesBuilder.append("####too much output###");
                    break;
                }
            }
            sw.write(filteredLinesBuilder.toString());
            bufferedReader.close();
            sw.close();
        }
        catch (IOException e)
        {
            if (sw != null)
            {
                try
                {
                    sw.close();
                }
                catch (IOException e1)
                {
                    Timber.e(e1);
                }
            }
            if (bufferedReader != null)
            {
                try
                {
                    bufferedReader.close();
                }
                catch (IOException e1)
                {
                    Timber.e(e1);
                }
            }
            // On an IOException the header written so far is discarded and an empty excerpt is
            // returned.
            return "";
        }
        return sw.toString();
    }


    /**
     * Returns true for lines to leave out: null or empty lines, two tag prefixes, several fixed
     * substrings and any entry of filters.
     */
    private static boolean filter(String s)
    {

        if(s == null) return true;
        if(s.equals("")) return true;
        // Prefix rules match only at the start of a line, while the other rules match anywhere in
        // it.
        if(s.startsWith("D/NativeCrypto")) return true;
        if(s.startsWith("D/Surface")) return true;
        if(s.contains("FeatureProxyBase")) return true;
        if(s.contains("MultiWindow")) return true;
        if(s.contains("LogCatcher")) return true;
        if(s.contains("sendRequest>>")) return true;
        if(s.contains("sendRequest<<")) return true;
        if(s.contains("OkHttp")) return true;
        if(s.contains("SQLiteDatabase")) return true;
        if(s.contains("Posix")) return true;
        if(s.contains("libc-netbsd")) return true;
        if(s.contains("[CDS]")) return true;

        for(String f : filters)
        {
            if(s.contains(f)) return true;
        }
        return false;
    }
}
