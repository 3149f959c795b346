package de.zalnenia.backend.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import de.zalnenia.AppConsole;
import de.zalnenia.ErgoUncaughtExceptionHandler;
import de.zalnenia.FreshStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppConsole.ShadowPlayServices.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CrashLoopTest {

    @Test
    public void crashesAreKeptAsSnapshotsAndFourInAMinuteAreALoop() throws Exception {
        // the platform's handler, which the app chains to (it would end the process)
        List<Throwable> platform = new java.util.ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> platform.add(e));
        Application app = FreshStart.app();
        // Crashlytics, which the app starts after installing its handler, puts its own in front and hands on to the app's
        Thread.UncaughtExceptionHandler crashlytics = Thread.getDefaultUncaughtExceptionHandler();
        java.lang.reflect.Field next = crashlytics.getClass().getDeclaredField("defaultHandler");
        next.setAccessible(true);
        assertTrue(next.get(crashlytics) instanceof ErgoUncaughtExceptionHandler);

        for (int i = 0; i < 4; i++) {
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("board link lost");
            }, "crasher-" + i);
            worker.start();
            worker.join();
            // one snapshot per crash (named by the millisecond)
            Thread.sleep(5);
        }

        assertEquals(4, platform.size());
        List<File> snapshots = CrashLoopDetector.getPendingSnapshots(app);
        assertEquals(4, snapshots.size());
        String last = new String(Files.readAllBytes(snapshots.stream()
                .max((a, b) -> a.getName().compareTo(b.getName())).get().toPath()));
        assertTrue(last, last.contains("board link lost") && last.contains("crasher-3"));
        // the fifth event within the minute is a loop; the four crashes before it made one too
        assertTrue(CrashLoopDetector.isLoop(CrashLoopDetector.recordCrash()));
        assertTrue(AutoDiagPolicy.hasRecentCrashSnapshot(app));
    }
}
