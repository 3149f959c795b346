/*
 * Checks that after a fresh start the app's default uncaught-exception handler wraps a recording
 * handler installed beforehand, forwards every crash to it, and adds each crash's timestamp to the
 * comma-separated preference that CrashLoopDetector counts. The @After method puts back the JVM's
 * earlier handler, because the default handler is process-wide and would otherwise stay the app's
 * in later tests.
 */
package de.zalnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

import de.zalnenia.backend.logging.CrashLoopDetector;
import de.zalnenia.backend.persistence.PrefStorage;

/** C5: the app's handler takes uncaught exceptions, keeps a diagnostics snapshot, counts the crashes
 * towards the crash-loop check and still hands each crash on to the handler it replaced. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CrashHandlingTest {

    private Thread.UncaughtExceptionHandler before;

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @Test
    public void repeatedCrashesAreHandledAndCountAsALoop() throws Exception {
        before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // Installed before the app starts, so this recorder is the handler the app's handler
        // replaces and hands each crash on to; handedOn collects them.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        ErgoApplication app = FreshStart.app();

        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof ErgoUncaughtExceptionHandler);
        Thread worker = new Thread("worker");

        handler.uncaughtException(worker, new IllegalStateException("first"));
        // After one crash the CSV holds one entry, which must not yet count as a loop.
        String[] oneCrash = PrefStorage.getString("diag.crash_timestamps_csv", "").split(",");
        assertFalse(CrashLoopDetector.isLoop(oneCrash.length));

        for (int i = 0; i < 3; i++) {
            // Sleeping 2 ms gives each crash a later millisecond timestamp than the one before.
            Thread.sleep(2);
            handler.uncaughtException(worker, new IllegalStateException("again " + i));
        }

        // The first crash plus three more makes four forwarded exceptions; four CSV entries must
        // count as a loop and leave a pending snapshot.
        assertEquals(4, handedOn.size());
        assertTrue(CrashLoopDetector.isLoop(PrefStorage.getString("diag.crash_timestamps_csv", "").split(",").length));
        assertFalse(CrashLoopDetector.getPendingSnapshots(app).isEmpty());
    }
}
