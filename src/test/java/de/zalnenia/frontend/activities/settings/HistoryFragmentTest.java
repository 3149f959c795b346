/*
 * Drives the workout history screen under Robolectric in a freshly started app. Workouts reach it
 * in two ways: rows inserted straight into the local summary table, or records, FIT bytes and
 * accounts created through Firebase Auth, Realtime Database and Storage, after which signing in
 * lets the app pull them down. The tests act through the list, its long-press dialogs and the
 * detail fragment tagged "temp". They check results locally through the content provider and
 * online through Firestore, Storage and the Realtime Database. All asynchronous work is awaited
 * with waitFor, which keeps advancing the main looper while it polls.
 */
package de.zalnenia.frontend.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garmin.fit.DateTime;
import com.garmin.fit.Fit;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Intensity;
import com.garmin.fit.LapMesg;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.Sport;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import de.zalnenia.AppConsole;
import de.zalnenia.ErgoApplication;
import de.zalnenia.FreshStart;
import de.zalnenia.R;
import de.zalnenia.backend.logging.database.MyContentProvider;
import de.zalnenia.backend.tools.FITFileTools;
import de.zalnenia.backend.usermanagement.AutoLoginManager;
import de.zalnenia.backend.logging.database.Database;
import de.zalnenia.frontend.activities.startmenu.HistoryActivity;
import de.zalnenia.frontend.activities.rowing.IntervalFinishedAdapter;
import de.zalnenia.frontend.activities.trainingssummary.IntervalArrayAdapter;

/**
 * T8: a workout rowed before is listed from the local database and its details open; workouts
 * held online come down (with their FIT file, whose values the details show) and are deleted or
 * reassigned (to another user or to no one) here and online, the stats following.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HistoryFragmentTest {

    @Before
    public void start() throws Exception {
        FreshStart.app();
    }

    @Test
    public void rowedWorkoutIsListedAndOpensItsDetails() throws Exception {
        // Only the columns the list needs are filled in; 480000 ms is 8 minutes, and the start
        // lies one hour back.
        ContentValues row = new ContentValues();
        row.put("w_distance", 2000f);
        row.put("duration", 480000L);
        row.put("calories", 120);
        row.put("begin", System.currentTimeMillis() - 3600000L);
        row.put("workout_name", "2000 m");
        // insert returns the new row id, or -1 on failure, hence the check for a positive id.
        long id = Database.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("tbl_summary", null, row);
        assertTrue(id > 0);

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = null;
        // Polls up to 50 times until the list exists and its adapter has rows, each time advancing
        // the looper 100 ms and sleeping 20 ms so work on other threads can finish.
        for (int i = 0; i < 50 && (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            list = history.findViewById(R.id.backgroundListView);
        }
        assertEquals(1, list.getAdapter().getItemCount());

        // Without measure and layout the RecyclerView creates no child views, and getChildAt(0)
        // would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1280, 800);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This row has no FIT file name, so it is expected to open HistoryDetailFragment; rows
        // with a FIT file open FitFileHistoryDetailFragment instead.
        Fragment detail = history.getSupportFragmentManager().findFragmentByTag("temp");
        assertTrue(detail instanceof HistoryDetailFragment);
    }

    /** An interval rowed at 4 m/s takes 125 s per 500 m: its pace shows 2:05, as does a workout's average. */
    @Test
    public void intervalPaceIsShownToTheSecond() {
        assertEquals("2:05", IntervalArrayAdapter.formatSpeed500m(4f));
        // The average is written with tenths after a comma and a "/500m" suffix, unlike the
        // interval pace.
        assertEquals("2:05,0 /500m", IntervalFinishedAdapter.formatAverageSpeed(2000f, 500f));
    }

    @Test
    public void fitFileWithoutCadenceStillShowsTheAverageHeartRate() throws Exception {
        long begin = System.currentTimeMillis() - 3600000L;
        // The file goes where the app keeps FIT files, under the name the row's
        // fit_file_local_name gives; mkdirs covers a fresh app that has not yet created that
        // directory.
        File fit = new File(FITFileTools.getFitFilesDirectory(RuntimeEnvironment.getApplication()), "w2000.fit");
        fit.getParentFile().mkdirs();
        Files.write(fit.toPath(), fitFile(begin));
        ContentValues row = new ContentValues();
        row.put("w_distance", 2000f);
        row.put("duration", 480000L);
        row.put("begin", begin);
        row.put("workout_name", "2000 m");
        row.put("fit_file_local_name", "w2000.fit");
        Database.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("tbl_summary", null, row);

        // Every FIT record written by fitFile has heart rate 140, so their average is also 140.
        Fragment detail = openFirstFitFile(1).getSupportFragmentManager().findFragmentByTag("temp");
        TextView heartRate = detail.getView().findViewById(R.id.heartrate_value);
        waitFor(() -> "140".equals(heartRate.getText().toString()));
    }

    @Test
    @Config(shadows = AppConsole.ShadowPlayServices.class)
    public void onlineWorkoutsShowTheirFitFileAndAreDeletedOrReassignedLocallyAndOnline() throws Exception {
        // The auto-login below is stored against the ergo ID, so one is set before the partner is
        // added.
        ErgoApplication.setErgoID(ErgoApplication.getInstance(), "ab12");
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // another rower saved for quick login on this ergo
        Task<?> other = auth.createUserWithEmailAndPassword("partner@example.org", "secret-9");
        // Creating an account also signs it in, so the uid read next is the partner's; signing out
        // afterwards lets the second account be created the same way.
        waitFor(other::isComplete);
        String partner = auth.getUid();
        AutoLoginManager.addAutoLogin(partner, ErgoApplication.getErgoID());
        // This waits until the saved auto-login has a key before the partner is signed out.
        waitFor(() -> AutoLoginManager.getAutoLoginFirebaseKey(partner) != null);
        auth.signOut();
        Task<?> signUp = auth.createUserWithEmailAndPassword("history@example.org", "secret-8");
        waitFor(signUp::isComplete);
        String uid = auth.getUid();
        auth.signOut();
        // The app's user manager must see no signed-in user before the workouts are written, so
        // that the later sign-in is the moment the user changes.
        waitFor(() -> ErgoApplication.getUserManager().getIfisUser() == null);

        // the workouts as the app uploads them (the FIT file first), which the server files in the
        // user's workouts and stats
        long begin = System.currentTimeMillis() - 3600000L;
        // The FIT file is stored under the user's uid, with the same key as its workout record,
        // w2000.
        StorageReference fitOnline = FirebaseStorage.getInstance("gs://your-fit-storage-bucket")
                .getReference("users/" + uid + "/workouts/w2000.fit");
        Task<?> upload = fitOnline.putBytes(fitFile(begin));
        waitFor(upload::isComplete);
        // Three records, each an hour earlier than the one before: w2000 at begin, w1000 one hour
        // before and w500 two hours before. The first row is expected to be w2000, the one with
        // the FIT file.
        for (int i = 0; i < 3; i++) {
            Map<String, Object> workout = new HashMap<>();
            workout.put("creator", uid);
            workout.put("mBeginMillis", begin - i * 3600000L);
            workout.put("distance", 2000.0);
            workout.put("duration", 480000L);
            workout.put("kcal", 120.0);
            // setValue is not awaited here; the later wait for three local rows covers it.
            FirebaseDatabase.getInstance().getReference("workouts").child(new String[]{"w2000", "w1000", "w500"}[i]).setValue(workout);
        }
        // This is the per-user Firestore copy of w2000, checked after the delete.
        DocumentReference online = FirebaseFirestore.getInstance().collection("users").document(uid)
                .collection("workouts").document("w2000");

        auth.signInWithEmailAndPassword("history@example.org", "secret-8");
        File local = new File(FITFileTools.getFitFilesDirectory(RuntimeEnvironment.getApplication()), "w2000.fit");
        // Signing in starts the download, and the test goes on only once the FIT file is stored
        // locally and all three workouts are rows in the local database.
        waitFor(() -> local.exists() && rows() == 3);

        HistoryActivity history = openFirstFitFile(3);
        RecyclerView list = history.findViewById(R.id.backgroundListView);
        Fragment detail = history.getSupportFragmentManager().findFragmentByTag("temp");
        TextView distance = detail.getView().findViewById(R.id.distance_value);
        TextView strokes = detail.getView().findViewById(R.id.strokecount_value);
        // 2000 m is shown grouped as "2.000", and 210 is the session's total cycles from fitFile.
        waitFor(() -> "2.000".equals(distance.getText().toString()) && "210".equals(strokes.getText().toString()));
        assertEquals("120", ((TextView) detail.getView().findViewById(R.id.calories_value)).getText().toString());

        // Closes the detail so that the list row can be long-pressed.
        history.getSupportFragmentManager().popBackStackImmediate();
        list.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the row's action list deletes the workout; item 0 starts the path that notMine
        // follows.
        actions.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The okay view of the confirmation dialog carries out the delete.
        confirm.findViewById(R.id.tv_okay).performClick();
        // Both the local table and the shown list must drop to two workouts.
        waitFor(() -> rows() == 2 && list.getAdapter().getItemCount() == 2);

        Task<DocumentSnapshot> docLeft = online.get();
        Task<?> fitLeft = fitOnline.getMetadata();
        Task<DataSnapshot> recordLeft = FirebaseDatabase.getInstance().getReference("workouts").child("w2000").get();
        // All three reads are awaited together; a failed metadata read below means the FIT file is
        // gone from Storage.
        waitFor(() -> docLeft.isComplete() && fitLeft.isComplete() && recordLeft.isComplete());
        assertFalse(docLeft.getResult().exists());
        assertFalse(fitLeft.isSuccessful());
        assertFalse(recordLeft.getResult().exists());
        // The user's all-time stats now count only the two remaining workouts.
        assertEquals(2, counted(uid));

        // the earlier one was rowed by the partner: "this is not mine", to the partner
        list.measure(0, 0);
        // The list is laid out again so the row views match the shorter list before row 0 is used.
        list.layout(0, 0, 1280, 800);
        // Owner 0 is the first choice offered, here the partner whose auto-login was saved.
        notMine(list.getChildAt(0), 0);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        Task<DocumentSnapshot> mine = FirebaseFirestore.getInstance().collection("users").document(uid)
                .collection("workouts").document("w1000").get();
        Task<DocumentSnapshot> theirs = FirebaseFirestore.getInstance().collection("users").document(partner)
                .collection("workouts").document("w1000").get();
        // The workout must have left the user's Firestore workouts and arrived in the partner's,
        // with each stats count at one.
        waitFor(() -> mine.isComplete() && theirs.isComplete());
        assertFalse(mine.getResult().exists());
        assertTrue(theirs.getResult().exists());
        assertEquals(1, counted(uid));
        assertEquals(1, counted(partner));

        // the last one, to "No one": it leaves the user and belongs to no one
        notMine(list.getChildAt(0), 1);
        // With the partner first, index 1 is the last choice, no one, and the list then empties.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, counted(uid));
        Task<DataSnapshot> uploaded = FirebaseDatabase.getInstance().getReference("workouts").child("w500").get();
        waitFor(uploaded::isComplete);
        // The Realtime Database record stays, but without a creator field.
        assertFalse(uploaded.getResult().child("creator").exists());
    }

    /** The history closed before the cloud answers: the deleted and the reassigned workout still leave the local list. */
    @Test
    @Config(shadows = AppConsole.ShadowPlayServices.class)
    public void workoutsLeaveTheLocalListWhenTheHistoryClosesBeforeTheCloudAnswers() throws Exception {
        ErgoApplication.setErgoID(ErgoApplication.getInstance(), "ab12");
        FirebaseAuth auth = FirebaseAuth.getInstance();
        Task<?> signUp = auth.createUserWithEmailAndPassword("closing@example.org", "secret-7");
        waitFor(signUp::isComplete);
        String uid = auth.getUid();
        auth.signOut();
        waitFor(() -> ErgoApplication.getUserManager().getIfisUser() == null);
        long begin = System.currentTimeMillis() - 3600000L;
        // Two records an hour apart, with no FIT files and no calories.
        for (int i = 0; i < 2; i++) {
            Map<String, Object> workout = new HashMap<>();
            workout.put("creator", uid);
            workout.put("mBeginMillis", begin - i * 3600000L);
            workout.put("distance", 2000.0);
            workout.put("duration", 480000L);
            FirebaseDatabase.getInstance().getReference("workouts").child(new String[]{"c2000", "c1000"}[i]).setValue(workout);
        }
        auth.signInWithEmailAndPassword("closing@example.org", "secret-7");
        // Signing in pulls both records into the local table.
        waitFor(() -> rows() == 2);

        // Each pass opens a fresh history, acts on the first row and closes the activity at once
        // without waiting for the cloud: the first pass deletes, the second reassigns.
        for (int left = 1; left >= 0; left--) {
            ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class).setup();
            RecyclerView list = controller.get().findViewById(R.id.backgroundListView);
            // Copied into an effectively final local, because the lambda cannot capture the
            // changing loop variable; remaining below has the same reason.
            int shown = left + 1;
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == shown);
            list.measure(0, 0);
            list.layout(0, 0, 1280, 800);
            if (left == 1) {
                list.getChildAt(0).performLongClick();
                shadowOf(Looper.getMainLooper()).idle();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
                shadowOf(Looper.getMainLooper()).idle();
                ShadowDialog.getLatestDialog().findViewById(R.id.tv_okay).performClick();
            } else {
                notMine(list.getChildAt(0), 0);
            }
            // The activity is destroyed right after the action and before any wait, so the local
            // removal has to complete without the screen.
            controller.pause().stop().destroy();
            int remaining = left;
            // One row fewer after each pass: 1, then 0.
            waitFor(() -> rows() == remaining);
        }
        auth.signOut();
        waitFor(() -> ErgoApplication.getUserManager().getIfisUser() == null);
    }

    /** A long press on a row, "This is not mine", then the owner at that place of the choice (the last: no one). */
    private static void notMine(View row, int owner) {
        // Each dialog appears only after a looper pass, so the looper is idled before the latest
        // dialog is read.
        row.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, owner, owner);
    }

    /** The workouts the user's all-time stats count. */
    private static long counted(String uid) throws InterruptedException {
        // The count sits in the all-time total document of the user's stats.
        Task<DocumentSnapshot> total = FirebaseFirestore.getInstance().document("users/" + uid + "/stats/_/total/all-time").get();
        waitFor(total::isComplete);
        Long count = total.getResult().getLong("workoutCount");
        // A missing document or field gives null, which is counted as 0, so a user with no stats
        // reads 0.
        return count == null ? 0 : count;
    }

    /** A rowing FIT file of 2000 m in 8 minutes, 210 strokes and 120 kcal, as the app writes one. */
    private static byte[] fitFile(long begin) throws Exception {
        // The encoder writes to a file, so a temporary one is used and then read back into bytes.
        File file = File.createTempFile("w2000", ".fit");
        DateTime start = new DateTime(new Date(begin));
        DateTime end = new DateTime(new Date(begin + 480000L));
        FileEncoder encoder = new FileEncoder(file, Fit.ProtocolVersion.V2_0);
        FileIdMesg id = new FileIdMesg();
        id.setType(com.garmin.fit.File.ACTIVITY);
        id.setTimeCreated(start);
        encoder.write(id);
        // One record per minute, at 0 through 420 s, eight in all. Distance grows evenly at
        // 2000/480 m per second, reaching 1750 m at 420 s, and each record has power 180 and heart
        // rate 140 but no cadence.
        for (int s = 0; s < 480; s += 60) {
            RecordMesg record = new RecordMesg();
            record.setTimestamp(new DateTime(new Date(begin + s * 1000L)));
            record.setDistance(s * 2000f / 480);
            record.setPower(180);
            record.setHeartRate((short) 140);
            encoder.write(record);
        }
        // One lap covering the whole 480 s and 2000 m.
        LapMesg lap = new LapMesg();
        lap.setTimestamp(end);
        lap.setStartTime(start);
        lap.setIntensity(Intensity.ACTIVE);
        lap.setTotalTimerTime(480f);
        lap.setTotalDistance(2000f);
        encoder.write(lap);
        SessionMesg session = new SessionMesg();
        session.setTimestamp(end);
        session.setStartTime(start);
        session.setSport(Sport.ROWING);
        session.setTotalTimerTime(480f);
        session.setTotalElapsedTime(480f);
        session.setTotalDistance(2000f);
        session.setTotalCalories(120);
        // Total cycles is the stroke count that the detail shows as 210; the enhanced average
        // speed is 2000/480, about 4.17 m/s.
        session.setTotalCycles(210L);
        session.setEnhancedAvgSpeed(2000f / 480);
        encoder.write(session);
        // Closing finishes the file before its bytes are read.
        encoder.close();
        byte[] bytes = Files.readAllBytes(file.toPath());
        // Removes the temporary file; only the bytes are kept.
        file.delete();
        return bytes;
    }

    /** The history with its rows listed, once the first row's FIT file detail is open. */
    private static HistoryActivity openFirstFitFile(int rows) throws InterruptedException {
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.backgroundListView);
        // Waits for exactly the expected number of rows, then lays the list out so that row views
        // exist to click.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        list.measure(0, 0);
        list.layout(0, 0, 1280, 800);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(history.getSupportFragmentManager().findFragmentByTag("temp") instanceof FitFileHistoryDetailFragment);
        return history;
    }

    private static int rows() {
        // Counts workout rows through the app's content provider, reading only the id column;
        // try-with-resources closes the cursor.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(MyContentProvider.WORKOUT_URI, new String[]{"_id"}, null, null, null)) {
            // A null cursor gives -1, which never matches an expected count, so waits on rows()
            // keep polling.
            return c == null ? -1 : c.getCount();
        }
    }

    /**
     * Polls the condition against a 20-second wall-clock deadline and throws an AssertionError
     * when it passes.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each round moves the main looper 100 ms forward so posted callbacks and timers run,
            // then sleeps 20 ms of real time so background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
