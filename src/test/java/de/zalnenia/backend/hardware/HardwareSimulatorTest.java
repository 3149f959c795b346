/*
 * Drives the app's hardware layer against its own Simulator board after a fresh start. connect()
 * waits for the dummy workout and connecting controller, then swaps in a sample handler on its own
 * thread that counts samples and copies the fields the tests read. It pairs with the simulator's
 * address and waits for RUNNING with firmware verified. It then wraps the down-queue sender so
 * every outgoing message is recorded in down before reaching the simulated board. Tests poll with
 * runUntil, which advances the main looper while real time passes. tearDown destroys the
 * simulator, quits its handler threads and clears its singleton.
 */
package de.zalnenia.backend.hardware;

import de.zalnenia.FreshStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.config.HardwareConfig;
import de.zalnenia.backend.hardware.config.MessageDownType;
import de.zalnenia.backend.hardware.resistance.Authority;
import de.zalnenia.backend.hardware.resistance.DiscreteController;
import de.zalnenia.backend.hardware.simulation.Simulator;
import de.zalnenia.backend.hardware.watchdogs.SeatSensorWatchdog;
import de.zalnenia.backend.persistence.CalibrationStorage;
import de.zalnenia.backend.workout.HardwareSampleHandlerEight;

import com.google.firebase.local.LocalFiles;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

/**
 * H1 and H3 with the app's own Simulator as the board: Hardware starts the thread, connects to the
 * simulated device, verifies the firmware, runs and streams samples; resistance steps and
 * calibration reach the board. M9 and H8: the recorder holds the samples that the workout receives.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HardwareSimulatorTest {

    /** What the last level-4 sample reported (samples are pooled, so the fields are copied). */
    private static final class Lvl4 {
        final float icvtControllerDesiredRatio;
        final boolean stepperEncoderMinSet;
        final int stepperEncoderMin;

        Lvl4(HardwareSample.FreqLvl4 s) {
            icvtControllerDesiredRatio = s.icvtControllerDesiredRatio;
            stepperEncoderMinSet = s.stepperEncoderMinSet;
            stepperEncoderMin = s.stepperEncoderMin;
        }
    }

    /**
     * Written on the samples thread and read on the test thread, hence atomic counters and
     * volatile fields.
     */
    private final AtomicLong lvl1Count = new AtomicLong();
    private final AtomicLong lvl4Count = new AtomicLong();
    private volatile Lvl4 lastLvl4;
    /**
     * The board's estimated ratio from the latest level-2 sample.
     */
    private volatile float boardRatio;
    /**
     * Copy-on-write lets the test thread iterate while the sending thread appends; each entry
     * copies the bytes that were sent.
     */
    private final List<ByteBuffer> down = new CopyOnWriteArrayList<>();
    private HandlerThread sampleThread;
    private Hardware hardware;
    /**
     * Set only by the reboot test; while it is set, the sample handler also feeds each level-4
     * sample to it.
     */
    private volatile SeatSensorWatchdog watchdog;

    /**
     * Runs the main looper and the fake clock in 10 ms steps alongside real time until cond holds.
     * The limits are generous for loaded build machines; a passing run returns early.
     */
    private static boolean runUntil(BooleanSupplier cond, long realMillis) throws InterruptedException {
        // The condition is checked before every step, so one already true returns without idling.
        // After the deadline it is checked once more, so a change during the last sleep still
        // counts.
        long end = System.currentTimeMillis() + realMillis;
        while (System.currentTimeMillis() < end) {
            if (cond.getAsBoolean()) return true;
            // Advances the paused main looper's clock by 10 ms and runs work now due; the real
            // sleep lets the hardware threads make progress.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        return cond.getAsBoolean();
    }

    @Before
    public void connect() throws Exception {
        FreshStart.app();
        hardware = ErgoApplication.getHardware();
        HardwareThread thread = hardware.getBackgroundThread();
        // the app's first (dummy) workout hands the board its own sample handler; ours comes after it
        assertTrue(runUntil(() -> thread.getConnectingController() != null && ErgoApplication.getWorkout() != null, 20000));

        // A dedicated HandlerThread runs the sample callback, so samples are drained in real time
        // rather than only while the test idles the main looper.
        sampleThread = new HandlerThread("samples");
        sampleThread.start();
        // This replaces the dummy workout's handler, which is why the wait above must finish
        // first. Each message carries a SampleRelay, whose samples are all drained here.
        hardware.setHardwareSampleHandler(new Handler(sampleThread.getLooper(),
                msg -> {
                    ((SampleRelay) msg.obj).drainTo(s -> {
                        if (s instanceof HardwareSample.FreqLvl1) lvl1Count.incrementAndGet();
                        if (s instanceof HardwareSample.FreqLvl2) boardRatio = ((HardwareSample.FreqLvl2) s).estimatedICVT;
                        if (s instanceof HardwareSample.FreqLvl4) {
                            lvl4Count.incrementAndGet();
                            lastLvl4 = new Lvl4((HardwareSample.FreqLvl4) s);
                            // Forwarded only when a test has created a watchdog, so it observes
                            // the board's level-4 samples.
                            if (watchdog != null) watchdog.onHardwareSampleFreqLvl4((HardwareSample.FreqLvl4) s);
                        }
                    });
                    // Returning true marks the message as handled.
                    return true;
                }));

        // the stored last device of a simulator pairing
        thread.getConnectingController().setMacAdress(Simulator.MAC_ADDRESS);
        // Allows up to 60 s for connecting plus firmware verification; the installed firmware
        // version must then equal the available one.
        assertTrue("connects and verifies the firmware", runUntil(() ->
                ErgoApplication.getHardwareState() == HardwareState.RUNNING && hardware.isFirmwareUpToDate(), 60000));
        assertEquals(thread.getAvailableFirmwareVersion(), thread.getInstalledFirmwareVersion());

        // record what the board is told, then hand it on to the simulated board
        thread.getRunningController().getMessageDownQueue().overrideSender(b -> {
            // The backing array is cloned so the record stays as sent even if the array of b
            // changes later; the original buffer still goes to the simulated board.
            down.add(ByteBuffer.wrap(b.array().clone()));
            Simulator.getInstance().simulationSender.send(b);
        });
    }

    @After
    public void tearDown() throws Exception {
        // The null checks cover a connect() that failed before these fields were set.
        if (sampleThread != null) sampleThread.quit();
        if (hardware != null) hardware.onDestroy();
        // the next test pairs with a fresh simulated board; this one stops generating
        Simulator simulator = Simulator.getInstance();
        // destroy alone does not quit the simulator's handler threads. They are quit by
        // reflection, and clearing myInstance keeps the next test from reusing this stopped
        // simulator.
        simulator.destroy();
        Field threads = Simulator.class.getDeclaredField("mHandlerThreads");
        threads.setAccessible(true);
        for (HandlerThread t : (HandlerThread[]) threads.get(simulator)) t.quit();
        Field instance = Simulator.class.getDeclaredField("myInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Scans every recorded message and keeps the last ICVT one, reading its ratio as a float at
     * byte offset 2, after the type byte at 0. Returns null when no ICVT message was sent.
     */
    private Float lastIcvtSent() {
        Float v = null;
        for (ByteBuffer b : down) {
            if (MessageDownType.convert(b.get(0)) == MessageDownType.ICVT) v = b.getFloat(2);
        }
        return v;
    }

    @Test
    public void samplesFlowAndConnectionIsReestablishedAfterTimeout() throws Exception {
        // Passes on more than 50 level-1 and more than 2 level-4 samples within 60 s.
        assertTrue("samples reach the handler", runUntil(() -> lvl1Count.get() > 50
                && lvl4Count.get() > 2, 60000));
        // Exact float equality with ICVT_RATIO_MIN, as reported in the level-2 estimate.
        assertTrue("a fresh board's stepper stands at its lowest ratio",
                runUntil(() -> boardRatio == HardwareConfig.ICVT_RATIO_MIN, 20000));

        // the board falls silent: no ping is answered any more
        hardware.getBackgroundThread().getRunningController().getMessageDownQueue().overrideSender(b -> { });
        // With the no-op sender, no ping reaches the board, so the state must leave RUNNING within
        // 30 s.
        assertTrue("sign-of-life timeout", runUntil(() -> ErgoApplication.getHardwareState() != HardwareState.RUNNING, 30000));

        // the board answers again
        hardware.getBackgroundThread().getRunningController().getMessageDownQueue()
                .overrideSender(Simulator.getInstance().simulationSender);
        // Puts the simulator's own sender back; reconnecting gets the same 60 s as the first
        // connect.
        assertTrue("reconnects", runUntil(() -> ErgoApplication.getHardwareState() == HardwareState.RUNNING, 60000));
    }

    @Test
    public void resistanceStepsAndCalibrationReachTheBoard() throws Exception {
        Authority authority = hardware.getResistanceAuthority();
        DiscreteController discrete = authority.getDiscreteController();

        // Step 3 then one up gives 4. The expected value is the discrete controller's ratio for
        // step 4, which must become the last ICVT sent and then the board's reported desired
        // ratio.
        authority.setDiscreteStep(3);
        authority.discreteStepUp();
        assertEquals(4, authority.getDiscreteStep());
        float expected = discrete.getCurrentICVT();
        // lastIcvtSent() is called twice; its Float is unboxed for an exact comparison.
        assertTrue("step 4 is sent", runUntil(() -> lastIcvtSent() != null && lastIcvtSent() == expected, 20000));
        boolean ok = runUntil(() -> lastLvl4 != null
                && lastLvl4.icvtControllerDesiredRatio == expected, 30000);
        // Lists the ICVT values sent, in order, only for the failure message below.
        StringBuilder sb = new StringBuilder();
        for (ByteBuffer b : down) {
            MessageDownType t = MessageDownType.convert(b.get(0));
            if (t == MessageDownType.ICVT) sb.append(b.getFloat(2)).append(' ');
        }
        assertTrue("the board reports the new target " + expected + ", reported "
                + (lastLvl4 == null ? null : lastLvl4.icvtControllerDesiredRatio) + ", sent: " + sb, ok);

        // lock down (loose stepper): the board is told nothing more
        hardware.setLockDown(true);
        // Under lock down, stepping up must send nothing: after 300 ms, the last ICVT sent is
        // still step 4's.
        authority.discreteStepUp();
        runUntil(() -> false, 300);
        assertEquals(expected, lastIcvtSent(), 0f);
        hardware.setLockDown(false);

        // calibration restored from a stored ratio, right after a board reboot (position 0)
        assertTrue(hardware.setCalibrationByLinearICVT(0.8f, 0));
        // With the board at position 0, the expected minimum encoder position is the negated,
        // rounded encoder delta for ratio 0.8.
        int minPosition = -(int) Math.round(HardwareLib.ratioToStepperEncoderDelta(0.8f));
        assertTrue("the board reports the calibration", runUntil(() -> lastLvl4 != null
                && lastLvl4.stepperEncoderMinSet && lastLvl4.stepperEncoderMin == minPosition, 30000));
        // A timestamp of -1 would mean no calibration time was recorded.
        assertNotEquals(-1, hardware.getCalibrationTimestamp());

        // The loaded flag drops at once, while the board's report follows in later level-4
        // samples. lastLvl4 is non-null here because the check above already required it.
        hardware.clearCalibration("test", false);
        assertFalse(hardware.isCalibrationLoaded());
        assertTrue("the board drops the calibration", runUntil(() -> !lastLvl4.stepperEncoderMinSet, 30000));
    }

    @Test
    public void boardRebootRestoresTheStoredCalibration() throws Exception {
        // Stores 0.8 as the last ratio for the reboot to restore. The watchdog gets level-4
        // samples through the handler set in connect().
        CalibrationStorage.setLastICVT(0.8f);
        watchdog = SeatSensorWatchdog.create();

        // The restart action must lead to a ResetCommand among the recorded messages within 20 s.
        watchdog.sendRestartAction();
        assertTrue("the board is reset", runUntil(() -> down.stream().anyMatch(b ->
                MessageDownType.convert(b.get(0)) == MessageDownType.ResetCommand), 20000));

        int minPosition = -(int) Math.round(HardwareLib.ratioToStepperEncoderDelta(0.8f));
        // Allows up to 90 s for the board to reboot, reconnect and get the stored 0.8 ratio back,
        // at the same position as computed for position 0.
        assertTrue("the rebooted board gets its calibration back", runUntil(() -> lastLvl4 != null
                && lastLvl4.stepperEncoderMinSet && lastLvl4.stepperEncoderMin == minPosition, 90000));
        assertTrue(hardware.isCalibrationLoaded());
    }

    @Test
    public void simulatedRowingStartsAgainAfterTheSimulatorWasStopped() throws Exception {
        // startRowing must succeed and the handle must move during a stroke; after destroy,
        // startRowing must succeed again.
        assertTrue(Simulator.startRowing());
        int progress = Simulator.getHandleProgress();
        assertTrue("a stroke is under way", runUntil(() -> Simulator.getHandleProgress() != progress, 20000));
        Simulator.getInstance().destroy();
        assertTrue("rowing starts again", Simulator.startRowing());
    }

    @Test
    public void recordingHoldsTheSamplesTheWorkoutReceives() throws Exception {
        // the workout's own handler takes the samples, as while rowing
        hardware.setHardwareSampleHandler(new HardwareSampleHandlerEight(ErgoApplication.getWorkout().getCurrentInterval()));
        // Records for one second of real time while samples pass through the workout's own handler
        // set above.
        Recorder.getInstance().start();
        runUntil(() -> false, 1000);
        // Stopping leads to an upload; the first file found must hold more than 20 mHandleCounter
        // entries.
        Recorder.getInstance().stop();

        // uploaded as simulator/teststand/<ms>.json (the main looper stays still: no activity shows the notification)
        assertTrue(handleCounts(uploads(1)[0]) > 20);
    }

    @Test
    public void recordingStartedAgainAtOnceKeepsTheStoppedOne() throws Exception {
        hardware.setHardwareSampleHandler(new HardwareSampleHandlerEight(ErgoApplication.getWorkout().getCurrentInterval()));
        Recorder.getInstance().start();
        runUntil(() -> false, 1000);
        Recorder.getInstance().stop();
        // Starting again right after stop must leave the first upload as the stopped recording
        // with its samples.
        Recorder.getInstance().start();

        assertTrue("the stopped recording is uploaded, not the new one", handleCounts(uploads(1)[0]) > 20);
        Recorder.getInstance().stop();
        // Stopping the second recording must add a second upload within the wait.
        uploads(2);
    }

    /** The recordings uploaded as simulator/teststand/<ms>.json, oldest first, once there are n. */
    private static File[] uploads(int n) throws InterruptedException {
        // Polls up to 400 times, 50 ms apart (about 20 s), under LocalFiles' firebase-storage
        // directory. If the folder still does not exist after that, files is null and Arrays.sort
        // throws, which fails the test.
        File folder = new File(LocalFiles.dir("firebase-storage"), "default/simulator/teststand");
        FilenameFilter uploaded = (dir, name) -> name.endsWith(".json");
        for (int i = 0; i < 400 && (folder.listFiles(uploaded) == null || folder.listFiles(uploaded).length < n); i++) {
            Thread.sleep(50);
        }
        File[] files = folder.listFiles(uploaded);
        // Names are millisecond counts, so sorting by name puts same-length names oldest first.
        Arrays.sort(files);
        return files;
    }

    private static int handleCounts(File upload) throws IOException {
        String json = new String(Files.readAllBytes(upload.toPath()));
        // Counts the entries in the top-level mHandleCounter array of the uploaded JSON.
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("mHandleCounter").size();
    }
}
