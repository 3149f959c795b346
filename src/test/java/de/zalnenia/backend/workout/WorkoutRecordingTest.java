/*
 * Drives the workout engine without hardware by computing rowing samples and posting them straight
 * to the current interval's sample handler. row builds batches of samples from a fixed stroke
 * model, and holdStill sends one motionless sample per step. Both share rowMicros and flywheel, so
 * board time and the flywheel count carry on across calls within a test. feed, advance and the
 * local waitFor then move the main looper clock, so the engine's stroke, distance, pause, timeout
 * and interval changes happen while the test watches. Later tests follow a finished workout into a
 * FIT file, a content-provider row, Firebase Storage and Database, and user stats, including a
 * workout that stays held until a user signs in.
 */
package de.zalnenia.backend.workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.garmin.fit.Decode;
import com.garmin.fit.MesgBroadcaster;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.SessionMesgListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;

import de.zalnenia.AppConsole;
import de.zalnenia.FreshStart;
import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.hardware.config.HardwareConfig;
import de.zalnenia.backend.logging.database.MyContentProvider;
import de.zalnenia.backend.persistence.WorkoutFeaturesStorage;
import de.zalnenia.backend.tools.FITFileTools;
import de.zalnenia.backend.workout.augletics_fit.ErgoDeveloperFields;
import de.zalnenia.frontend.activities.ErgoActivity;
import de.zalnenia.frontend.activities.startmenu.StartMenu;
import de.zalnenia.model.UserStatsData;
import de.zalnenia.repository.StatsRepository;
import de.zalnenia.utils.UserStatsType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Rows on the workout engine: level-1 board samples of a rowing motion go into the current
 * interval's HardwareSampleHandler, as the running board controller hands them on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppConsole.ShadowPlayServices.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WorkoutRecordingTest {

    /**
     * One sample every 6 ms. A 100 ms batch therefore holds 17 samples (0 to 96,000 µs), which
     * moves board time on by 102 ms for every 100 ms of looper time.
     */
    private static final long SAMPLE_MICROS = 6000;
    /**
     * 60,000 / 2,400 gives 25 strokes a minute, the value the stroke-rate assertion expects to
     * fall between 20 and 30.
     */
    private static final long STROKE_MILLIS = 2400;
    /**
     * An 800 ms drive leaves 1,600 ms of recovery in each 2,400 ms stroke.
     */
    private static final long DRIVE_MILLIS = 800;
    /**
     * Serves as the leave-rowing timeout setting and as the base for the stillness that must
     * exceed it.
     */
    private static final long TIMEOUT_MILLIS = 21000;

    private Application app;
    /**
     * Board time in microseconds; it is never reset within a test, so each call to row continues
     * the stroke at the phase where the last call stopped.
     */
    private long rowMicros;
    /** Flywheel turns of the board, about 4 m/s of boat speed while rowing. */
    private double flywheel;

    @Before
    public void start() throws Exception {
        app = FreshStart.app();
        // Runs whatever the app posted while starting before any workout is created.
        advance(500);
    }

    @Test
    public void rowingSamplesBecomeStrokesAndBoatDistance() throws Exception {
        // 500 m is well beyond what 8 s of rowing covers, so the interval is still running when
        // the assertions are made.
        Workout workout = startWorkout(new WorkoutIntervalConfig.Distance(500));
        // 8,000 ms is 80 batches, a little over three 2.4 s strokes.
        row(8000);

        WorkoutInterval interval = workout.getCurrentInterval();
        assertEquals(WorkoutStatus.Workout, workout.getStatus());
        assertEquals(WorkoutIntervalStatus.Workout, interval.getStatus());
        // rows on, if need be, until two proper strokes are counted (on a loaded machine 8 s counted only one)
        rowUntil(() -> interval.getCache().getStrokeCount() >= 2, 10000);
        Stroke stroke = interval.getCache().getLastStroke();
        assertTrue("rate " + stroke.strokeRate, stroke.strokeRate > 20 && stroke.strokeRate < 30);
        BoatSample b = interval.getCache().getLastBoatSample();
        assertTrue("boat " + b.distance + " " + b.speed + " n " + interval.getCache().getBoatSampleCache().getNumSamples(), b.distance > 5);
    }

    @Test
    public void intervalsStartPauseFinishAndTimeOut() throws Exception {
        // the shortest leave-rowing timeout that still shows its 20 s countdown
        WorkoutFeaturesStorage.setTimeoutLeave(TIMEOUT_MILLIS);
        // The 10 m interval finishes after a few strokes; the 1,000 m interval then stays open for
        // the pause and timeout checks.
        Workout workout = startWorkout(new WorkoutIntervalConfig.Distance(10), new WorkoutIntervalConfig.Distance(1000));
        row(3000);
        WorkoutInterval first = workout.getIntervals().get(0);
        rowUntil(() -> workout.getCurrentIntervalIdx() == 1, 30000);
        assertEquals(WorkoutIntervalStatus.Finished, first.getStatus());
        // The finish distance matches the 10 m target to within 1 cm, even though rowing
        // overshoots within a batch.
        assertEquals(10f, first.getFinishData().distance, 0.01f);

        WorkoutInterval second = workout.getCurrentInterval();
        assertEquals(WorkoutIntervalStatus.Workout, second.getStatus());
        // Two seconds without motion is enough for the running interval to switch to Pause; rowing
        // then switches it back.
        holdStill(2000);
        assertEquals(WorkoutIntervalStatus.Pause, second.getStatus());
        row(5000);
        assertEquals(WorkoutIntervalStatus.Workout, second.getStatus());

        // 21 s plus 3 s, i.e. 24 s of stillness, goes past the timeout and its countdown, so both
        // the workout and the interval end in Timeout.
        holdStill(TIMEOUT_MILLIS + 3000);
        assertEquals(WorkoutStatus.Timeout, workout.getStatus());
        assertEquals(WorkoutIntervalStatus.Timeout, second.getStatus());
    }

    /** An endless workout of one interval starts it again once rowed; a workout left early ends with no further interval. */
    @Test
    public void endlessWorkoutRepeatsAndLeftWorkoutEndsThere() throws Exception {
        // The true argument marks the workout as endless; with only one 10 m interval, finishing
        // it must start interval index 1 rather than end the workout.
        Workout endless = new Workout(new WorkoutIntervalConfig.Distance(10), true, "test");
        ErgoApplication.setWorkout(endless);
        advance(300);
        row(3000);
        // The condition also stops on Finished, so an endless workout that wrongly ends fails at
        // the index assertion instead of rowing for 30 s.
        rowUntil(() -> endless.getCurrentIntervalIdx() == 1 || endless.getStatus() == WorkoutStatus.Finished, 30000);
        assertEquals(1, endless.getCurrentIntervalIdx());
        assertEquals(WorkoutIntervalStatus.Workout, endless.getCurrentInterval().getStatus());

        Workout workout = startWorkout(new WorkoutIntervalConfig.Distance(1000), new WorkoutIntervalConfig.Distance(1000));
        row(3000);
        // Replacing the workout part-way through must close the old one as Finished at index 0 and
        // leave its second interval in PreStart.
        ErgoApplication.setWorkout(new Workout(new WorkoutIntervalConfig.Dummy(), ""));
        advance(300);
        assertEquals(WorkoutStatus.Finished, workout.getStatus());
        assertEquals(0, workout.getCurrentIntervalIdx());
        assertEquals(WorkoutIntervalStatus.PreStart, workout.getIntervals().get(1).getStatus());
    }

    @Test
    public void clearedCalculatorStartsWithoutTheLastBestHardRating() {
        WorkoutCalculator calculator = new WorkoutCalculator();
        calculator.getmResult().coachHardBestOverallRating = 87;
        // clear() must reset the stored best rating from 87 back to 0.
        calculator.clear();
        assertEquals(0, calculator.getmResult().coachHardBestOverallRating);
    }

    @Test
    public void destroyedWorkoutHandlerEndsItsThread() throws Exception {
        WorkoutHandler handler = WorkoutHandler.create();
        handler.onDestroy();
        // The handler is a thread; joining for at most 5 s and then checking isAlive shows that
        // onDestroy ends its run loop.
        handler.join(5000);
        assertFalse(handler.isAlive());
    }

    @Test
    public void finishedWorkoutIsSavedAsRowAndFitFileAndUploaded() throws Exception {
        // an account that has no display name (yet), signed in
        FirebaseAuth auth = FirebaseAuth.getInstance();
        Task<AuthResult> signUp = auth.createUserWithEmailAndPassword("rower@example.org", "secret-42");
        waitFor(signUp::isComplete, 5000);
        // Signing out and back in gives a fresh sign-in for an account that was created without a
        // display name.
        auth.signOut();
        auth.signInWithEmailAndPassword("rower@example.org", "secret-42");
        waitFor(() -> ErgoApplication.getUserManager().getIfisUser() != null, 5000);
        String uid = ErgoApplication.getUserManager().getIfisUser();

        Workout workout = startWorkout(new WorkoutIntervalConfig.Distance(60));
        rowUntil(() -> workout.getStatus() == WorkoutStatus.Finished, 40000);
        // Read before the workout is replaced, so later checks compare the file and the row with
        // the engine's own stroke count.
        int strokes = workout.getIntervals().get(0).getCache().getStrokeCount();

        // the rowing screen leaves a finished workout for the idle one
        ErgoApplication.setWorkout(new Workout(new WorkoutIntervalConfig.Dummy(), ""));
        // Exactly one .fit file must appear; finishing alone does not write it, leaving the
        // workout does.
        waitFor(() -> FITFileTools.getFitFilesDirectory(app).listFiles((d, n) -> n.endsWith(".fit")).length == 1, 20000);

        File fit = FITFileTools.getFitFilesDirectory(app).listFiles((d, n) -> n.endsWith(".fit"))[0];
        List<SessionMesg> sessions = new ArrayList<>();
        try (InputStream in = new FileInputStream(fit)) {
            // The FIT decoder hands each message to the broadcaster, which passes only session
            // messages to the listener that collects them.
            Decode decode = new Decode();
            MesgBroadcaster broadcaster = new MesgBroadcaster(decode);
            broadcaster.addListener((SessionMesgListener) sessions::add);
            decode.read(in, broadcaster, broadcaster);
        }
        assertEquals(1, sessions.size());
        assertEquals(60f, sessions.get(0).getTotalDistance(), 1f);
        assertEquals(strokes, sessions.get(0).getTotalStrokes().intValue());
        assertNotNull(ErgoDeveloperFields.getDeveloperIntField(sessions.get(0), "coach_easy_total_max"));
        assertEquals(strokes, ErgoDeveloperFields.getDeveloperIntField(sessions.get(0), "count_strokes").intValue());
        Integer perStroke = ErgoDeveloperFields.getDeveloperIntField(sessions.get(0), "distance_per_stroke_cm");
        assertNotNull(perStroke);
        // 60 m is 6,000 cm, spread over the strokes: with 20 strokes the expected value is 300 cm
        // and the allowed error is 100 / 20 + 1 = 6 cm.
        assertEquals(6000f / strokes, perStroke, 100f / strokes + 1);

        // the upload: the FIT file to the user's storage folder (its row then holds the id), the
        // workout under its push key
        String pushKey = fit.getName().replace(".fit", "");
        // Once uploaded, the local row's w_dbid holds the file name without ".fit", which is also
        // the workout's key in the database.
        waitFor(() -> pushKey.equals(uploadedId()), 10000);
        // The FIT file is looked up under users/<uid>/workouts/ with its local name; a metadata
        // task that succeeds shows the file was stored.
        Task<StorageMetadata> stored = FirebaseStorage.getInstance("gs://your-fit-storage-bucket").getReference("users/" + uid + "/workouts").child(fit.getName()).getMetadata();
        Task<DataSnapshot> online = FirebaseDatabase.getInstance().getReference("workouts").child(pushKey).get();
        waitFor(() -> stored.isComplete() && online.isComplete(), 5000);
        assertTrue(stored.isSuccessful());
        assertTrue(online.getResult().exists());
        assertEquals(uid, online.getResult().child("creator").getValue());

        // T8: the stats the trend page reads count it, with its digital coach's rating
        UserStatsData[] total = {null};
        // The callback stores the first total it receives; onNoData and onError leave it null, and
        // the wait then fails.
        new StatsRepository().observeStats("users/" + uid + "/stats/_/total/all-time", UserStatsType.TOTAL, new StatsRepository.StatsCallback() {
            public void onDataReceived(UserStatsData data, UserStatsType type) { total[0] = data; }
            public void onNoData(UserStatsType type) { }
            public void onError(Exception e) { }
        });
        waitFor(() -> total[0] != null, 5000);
        assertEquals(1, total[0].getWorkoutCount());
        // The average rating in the workout's online summary must equal the coach's easy total
        // divided by the coach's workout count in the stats.
        assertEquals(online.getResult().child("summary").child("avgRating").getValue(Double.class),
                total[0].getCoach().getEasy().getTotal() / total[0].getCoach().getWorkouts(), 0.001);

        // Columns are read by their position in this projection: 0 is _id, 1 is w_distance, 3 is
        // fit_file_local_name.
        try (Cursor list = app.getContentResolver().query(MyContentProvider.WORKOUT_URI,
                new String[]{"_id", "w_distance", "strokecount", "fit_file_local_name"}, null, null, null)) {
            assertEquals(1, list.getCount());
            list.moveToFirst();
            assertEquals(fit.getName(), list.getString(3));
            assertEquals(60f, list.getFloat(1), 1f);
            long id = list.getLong(0);
            // Appending the row id to WORKOUT_URI asks the provider for that single row, which
            // must give the same stroke count as the list.
            try (Cursor one = app.getContentResolver().query(MyContentProvider.WORKOUT_URI.buildUpon()
                    .appendPath(String.valueOf(id)).build(), new String[]{"strokecount"}, null, null, null)) {
                assertNotNull(one);
                assertEquals(1, one.getCount());
                one.moveToFirst();
                assertEquals(strokes, one.getInt(0));
            }
        }
    }

    /** R6: a workout rowed while nobody is signed in is held; the sign-in offers it, and "yes" uploads it. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void workoutRowedSignedOutIsUploadedAfterSignIn() throws Exception {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // The account exists before the workout, but nobody is signed in while rowing.
        waitFor(auth.createUserWithEmailAndPassword("late@example.org", "secret-42")::isComplete, 5000);
        auth.signOut();
        waitFor(() -> !ErgoApplication.getUserManager().isUser(), 5000);
        // the start menu's render monitor asks for every frame: frames come only as the clock moves
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // The start menu is running so that the sign-in prompt has a screen to appear on.
        ErgoActivity screen = Robolectric.buildActivity(StartMenu.class).setup().get();

        Workout workout = startWorkout(new WorkoutIntervalConfig.Distance(20));
        rowUntil(() -> workout.getStatus() == WorkoutStatus.Finished, 40000);
        ErgoApplication.setWorkout(new Workout(new WorkoutIntervalConfig.Dummy(), ""));
        waitFor(() -> FITFileTools.getFitFilesDirectory(app).listFiles((d, n) -> n.endsWith(".fit")).length == 1, 20000);
        String pushKey = FITFileTools.getFitFilesDirectory(app).listFiles((d, n) -> n.endsWith(".fit"))[0].getName().replace(".fit", "");
        // held (on the workout thread, waiting for a sign-in): neither the FIT file nor the workout went up
        waitFor(() -> !ErgoApplication.getWorkoutHandler().mRunnningUnwrappers.isEmpty(), 5000);
        // Two more seconds pass with the workout held, to show the upload does not happen late on
        // its own.
        advance(2000);
        assertNull(uploadedId());

        // signing in offers it; "yes" uploads it for the signed-in user
        auth.signInWithEmailAndPassword("late@example.org", "secret-42");
        // The prompt appears only after the sign-in is noticed; its left button accepts the offer.
        waitFor(() -> screen.findViewById(R.id.cn_button_left) != null && screen.findViewById(R.id.cn_button_left).isShown(), 5000);
        screen.findViewById(R.id.cn_button_left).performClick();
        // Read after the click, so the creator check uses the user who was signed in when the
        // upload started.
        String uid = ErgoApplication.getUserManager().getIfisUser();
        waitFor(() -> pushKey.equals(uploadedId()), 10000);
        Task<DataSnapshot> online = FirebaseDatabase.getInstance().getReference("workouts").child(pushKey).get();
        waitFor(online::isComplete, 5000);
        assertEquals(uid, online.getResult().child("creator").getValue());
    }

    private String uploadedId() {
        try (Cursor c = app.getContentResolver().query(MyContentProvider.WORKOUT_URI, new String[]{"w_dbid"}, null, null, null)) {
            // Gives null when there is no cursor or no row yet, as well as when w_dbid is unset.
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    // --- the board's side ---

    private Workout startWorkout(WorkoutIntervalConfig... configs) throws Exception {
        Workout workout = new Workout(Arrays.asList(configs), "test");
        ErgoApplication.setWorkout(workout);
        // 300 ms of looper time lets the engine bring the first interval into its running state
        // before samples arrive.
        advance(300);
        return workout;
    }

    interface Condition {
        boolean met();
    }

    private void rowUntil(Condition c, long maxMillis) throws Exception {
        // The condition is checked before each 100 ms of rowing, so rowing stops as soon as it
        // holds and lasts at most maxMillis.
        for (long t = 0; t < maxMillis && !c.met(); t += 100) row(100);
        assertTrue("not reached in " + maxMillis + " ms", c.met());
    }

    private void waitFor(Condition c, long maxMillis) throws Exception {
        // Moves only the clock and feeds no samples, so the board sends nothing while this waits.
        for (long t = 0; t < maxMillis && !c.met(); t += 100) advance(100);
        assertTrue("not reached in " + maxMillis + " ms", c.met());
    }

    /** Handle pulled out 1.4 m in the drive with up to 400 N, and back in the recovery; 25 strokes a minute. */
    private void row(long millis) throws Exception {
        // One pass produces one batch, i.e. 100 ms of looper time.
        for (long done = 0; done < millis; done += 100) {
            List<HardwareSample.FreqLvl1> batch = new ArrayList<>();
            for (long us = 0; us < 100_000; us += SAMPLE_MICROS) {
                // The phase within the stroke in seconds: with rowMicros at 3,000,000 this gives
                // 3,000 ms mod 2,400 = 0.6 s, which falls in the drive.
                double t = ((rowMicros / 1000) % STROKE_MILLIS) / 1000.0;
                double drive = DRIVE_MILLIS / 1000.0, recovery = (STROKE_MILLIS - DRIVE_MILLIS) / 1000.0;
                double pos, speed, force;
                if (t < drive) {
                    // The handle moves from 0 to 1.4 m on a half cosine; speed is its derivative,
                    // and force is a half sine peaking at 400 N mid-drive.
                    pos = 0.7 * (1 - Math.cos(Math.PI * t / drive));
                    speed = 0.7 * Math.PI / drive * Math.sin(Math.PI * t / drive);
                    force = 400 * Math.sin(Math.PI * t / drive);
                } else {
                    double r = t - drive;
                    // The recovery runs the position back from 1.4 m to 0 with no force.
                    pos = 0.7 * (1 + Math.cos(Math.PI * r / recovery));
                    speed = -0.7 * Math.PI / recovery * Math.sin(Math.PI * r / recovery);
                    force = 0;
                }
                // The flywheel gains 135 × 0.006 = 0.81 turns per sample in both drive and
                // recovery.
                flywheel += 135.0 * SAMPLE_MICROS / 1e6;
                batch.add(sample(pos, speed, (float) force));
                rowMicros += SAMPLE_MICROS;
            }
            feed(batch);
        }
    }

    private void holdStill(long millis) throws Exception {
        for (long done = 0; done < millis; done += 100) {
            List<HardwareSample.FreqLvl1> batch = new ArrayList<>();
            batch.add(sample(0, 0, 0));
            // One still sample stands for 100 ms, so board time jumps by the same amount; the
            // flywheel count does not change.
            rowMicros += 100_000;
            feed(batch);
            // the engine measures stillness and inactivity on the wall clock
            Thread.sleep(100);
        }
    }

    private HardwareSample.FreqLvl1 sample(double pos, double speed, float force) {
        float divisor = HardwareConfig.sInstance.HANDLE_COUNTER_TO_MILLIMETER_DIVISOR;
        HardwareSample.FreqLvl1 s = new HardwareSample.FreqLvl1();
        // Metres become millimetres and are then scaled by the board's divisor, so 1.4 m becomes
        // 1,400 × divisor counts.
        s.handleCounter = (int) Math.round(pos * 1000 * divisor);
        s.handleSpeed = (float) (speed * 1000 * divisor);
        s.force = force;
        // Truncated to whole turns, the way a counter reports them.
        s.flywheelCounter = (long) flywheel;
        // Every timestamp in a sample carries the same board time.
        s.hardwareMicros = rowMicros;
        s.handleCounterTimestampMicros = rowMicros;
        s.seatCounterTimestampMicros = rowMicros;
        s.flywheelCounterTimestampMicros = rowMicros;
        s.setMicros(rowMicros);
        // The clock time comes from System.currentTimeMillis rather than board time.
        s.setClockMillis(System.currentTimeMillis());
        return s;
    }

    private void feed(List<HardwareSample.FreqLvl1> batch) throws Exception {
        // The handler is looked up on every feed, so after an interval change samples go to the
        // new interval.
        Handler handler = sampleHandler(ErgoApplication.getWorkout().getCurrentInterval());
        for (HardwareSample.FreqLvl1 s : batch) handler.obtainMessage(0, s).sendToTarget();
        // Draining the handler's looper processes the whole batch before the main clock moves on.
        shadowOf(handler.getLooper()).idle();
        advance(100);
    }

    private static Handler sampleHandler(WorkoutInterval interval) throws Exception {
        // The handler is a private field of WorkoutInterval and is reached only through
        // reflection.
        Field f = WorkoutInterval.class.getDeclaredField("mHardwareSampleHandler");
        f.setAccessible(true);
        return (Handler) f.get(interval);
    }

    private static void advance(long millis) throws Exception {
        // Moves the main looper's clock and runs whatever falls due; the short sleep lets other
        // threads post their results, and the second idle runs those.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        Thread.sleep(5);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
