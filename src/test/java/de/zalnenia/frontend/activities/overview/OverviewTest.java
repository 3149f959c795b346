/*
 * Robolectric tests of the Overview activity's workout builder and dialogs. build() adds a time
 * interval and a rest to a custom workout and starts it. Since the files directory persists across
 * the activities of one test, a second build writes the next numbered file. The time-picker tests
 * set the wheels through the picker's internal setter and check the seconds that result, or reopen
 * stored intervals and read the wheels back. Other tests check that the builder list lays out
 * every row, that the team dialog applies the chosen mode, and that a boat is full only when every
 * seat has a rower.
 */
package de.zalnenia.frontend.activities.overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import de.zalnenia.AppConsole;
import de.zalnenia.FreshStart;
import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.workout.WorkoutIntervalConfig;

/** M4: a custom workout built in the overview is saved as the next workout<N>.xml and started; the time picker's
 * wheels give its length. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppConsole.ShadowPlayServices.class, AppConsole.ShadowMapView.class}, qualifiers = "w1280dp-h800dp-land-mdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OverviewTest {

    @Before
    public void freshProcess() throws Exception {
        FreshStart.app();
    }

    // Each call builds a new activity; a time interval of minutes * 60 s is added with 5 as the
    // third argument, which the saved file shows as resistance="5", followed by a rest of
    // restSeconds.
    private static Overview build(int minutes, int restSeconds) {
        Overview overview = Robolectric.buildActivity(Overview.class).setup().get();
        overview.openCustomIntervalFragment();
        shadowOf(Looper.getMainLooper()).idle();
        // what the interval dialog hands over for a time interval and a rest
        overview.addIntervalToWorkout(Overview.TrainingMode.TIME_INTERVAL, minutes * 60, 5, 0f, false);
        overview.addIntervalToWorkout(Overview.TrainingMode.REST_INTERVAL, restSeconds, 2, 0f, false);
        // the start button of the interval list
        overview.startIntervalWorkout();
        // Runs the saving and finishing posted by startIntervalWorkout, so the file exists and the
        // result is set before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return overview;
    }

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(
                new File(RuntimeEnvironment.getApplication().getFilesDir(), name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void customWorkoutIsSavedAsNextFileAndStarted() throws Exception {
        // 5 min gives value="300" in workout1.xml; the second build's 10 min gives 600 in
        // workout2.xml.
        build(5, 60);
        Overview second = build(10, 90);

        String first = read("workout1.xml");
        assertTrue(first.contains("value=\"300\""));
        assertTrue(first.contains("resistance=\"5\""));
        // The workout's name carries the same number as its file, 1 here and 2 below.
        assertTrue(first.contains(second.getString(R.string.interval_custom_numbered, 1)));
        String next = read("workout2.xml");
        assertTrue(next.contains("value=\"600\""));
        assertTrue(next.contains(second.getString(R.string.interval_custom_numbered, 2)));
        // Two builds make exactly two files.
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "workout3.xml").exists());

        assertTrue(second.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        List<WorkoutIntervalConfig> configs = ErgoApplication.getPendingConfig(shadowOf(second).getResultIntent()
                .getStringExtra("de.zalnenia.keys.intent.extra.workout.config"));
        assertEquals(2, configs.size());
        // The started workout is the second one, so its first interval lasts 600 s.
        assertEquals(600, ((WorkoutIntervalConfig.Duration) configs.get(0)).getDurationSeconds());
    }

    /** M4: the time picker's wheels are the digits of a time (from 0, tens of minutes and seconds up to 5): turned to
     * 1 h 25 min 30 s as a swipe turns them, they start a workout of 5130 s. */
    @Test
    public void timePickerWheelsGiveTheWorkoutsLength() {
        Overview overview = Robolectric.buildActivity(Overview.class).setup().get();
        // the Time mode's own-time bubble
        overview.openCustomIntervalDialog(CustomIntervalDialog.WorkoutType.TIME);
        shadowOf(Looper.getMainLooper()).idle();
        // The tens-of-minutes wheel starts at 0 and ends at 5, so minutes reach 59 at most.
        NumberPicker tensOfMinutes = overview.findViewById(R.id.number_picker_mins_msb);
        assertEquals(0, tensOfMinutes.getValue());
        assertEquals(5, tensOfMinutes.getMaxValue());
        // Hours 1, tens of minutes 2, minutes 5 and tens of seconds 3, with the seconds wheel left
        // at 0: 3600 + 1500 + 30 = 5130 s.
        turn(overview, R.id.number_picker_hours, 1);
        turn(overview, R.id.number_picker_mins_msb, 2);
        turn(overview, R.id.number_picker_mins_lsb, 5);
        turn(overview, R.id.number_picker_secs_msb, 3);
        View header = overview.findViewById(R.id.overview_layout);
        // The header's right button applies the time and starts the workout, which sets the result
        // read below.
        header.findViewById(R.id.rightBtn_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(overview).getResultCode());
        List<WorkoutIntervalConfig> configs = ErgoApplication.getPendingConfig(shadowOf(overview).getResultIntent()
                .getStringExtra("de.zalnenia.keys.intent.extra.workout.config"));
        assertEquals(5130, ((WorkoutIntervalConfig.Duration) configs.get(0)).getDurationSeconds());
    }

    /** An interval of 2 h 25 min 30 s or of 12 h 5 min opened again shows its own hours and minutes on the wheels. */
    @Test
    public void timePickerShowsTheHoursAndMinutesOfAnInterval() {
        Overview overview = Robolectric.buildActivity(Overview.class).setup().get();
        overview.openCustomIntervalFragment();
        shadowOf(Looper.getMainLooper()).idle();
        // 8730 s = 7200 + 1500 + 30, so the wheels show 2 h, 2 and 5 for 25 min, and 3 for 30 s;
        // 43500 s = 43200 + 300 shows 12 h, 0, 5, 0, so the hours wheel goes past 9.
        overview.addIntervalToWorkout(Overview.TrainingMode.TIME_INTERVAL, 8730, 3, 0f, false);
        overview.addIntervalToWorkout(Overview.TrainingMode.TIME_INTERVAL, 43500, 3, 0f, false);
        int[][] shown = {{2, 2, 5, 3}, {12, 0, 5, 0}};
        for (int i = 0; i < 2; i++) {
            // Each stored config is reopened in its own dialog, and the wheels must show that
            // config's time, not the previous one.
            overview.openCustomIntervalDialogWithConfig(CustomIntervalDialog.WorkoutType.INTERVAL_TIME, overview.getIntervalConfig().get(i));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(shown[i][0], ((NumberPicker) overview.findViewById(R.id.number_picker_hours)).getValue());
            assertEquals(shown[i][1], ((NumberPicker) overview.findViewById(R.id.number_picker_mins_msb)).getValue());
            assertEquals(shown[i][2], ((NumberPicker) overview.findViewById(R.id.number_picker_mins_lsb)).getValue());
            assertEquals(shown[i][3], ((NumberPicker) overview.findViewById(R.id.number_picker_secs_msb)).getValue());
        }
    }

    /** M4: the builder's list takes the page below its bubbles, so Time 30 s, Pause 20 s and Distance 100 m all show. */
    @Test
    public void builderListShowsEveryInterval() {
        Overview overview = Robolectric.buildActivity(Overview.class).setup().get();
        overview.openCustomIntervalFragment();
        shadowOf(Looper.getMainLooper()).idle();
        overview.addIntervalToWorkout(Overview.TrainingMode.TIME_INTERVAL, 30, 3, 0f, false);
        overview.addIntervalToWorkout(Overview.TrainingMode.REST_INTERVAL, 20, 3, 0f, false);
        overview.addIntervalToWorkout(Overview.TrainingMode.DISTANCE_INTERVAL, 100, 3, 0f, false);
        // Lets the list lay out its rows before they are measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        ViewGroup list = overview.intervalFragment.requireView().findViewById(R.id.list);
        assertEquals(3, list.getChildCount());
        // The third row's bottom edge must lie within the list's height, so the last interval is
        // fully visible.
        assertTrue(list.getChildAt(2).getBottom() <= list.getHeight());
    }

    /** The team dialog's local network choice, applied with the header's right button, becomes the team's mode. */
    @Test
    public void teamDialogAppliesTheChosenMode() {
        Overview overview = Robolectric.buildActivity(Overview.class).setup().get();
        overview.openTeamDialog();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = overview.teamDialog.requireView();
        // The first row of the bubble table holds the three mode bubbles.
        ViewGroup modes = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.multiLineBubbleTable1)).getChildAt(0);
        // offline, local network, online
        modes.getChildAt(1).findViewById(R.id.bubbleBackground).performClick();
        // The chosen mode takes effect only when applied with the right button.
        dialog.findViewById(R.id.rightBtn_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(SeatsFragment.visibility.local, overview.seatsFragment.teamVisibility);
    }

    /** A two-seat boat is full once two rowers are listed, and not before. */
    @Test
    public void boatIsFullWhenEverySeatHasARower() {
        Overview overview = Robolectric.buildActivity(Overview.class).setup().get();
        // Set directly so the boat has two seats without going through the seat dialog.
        overview.numberOfSeats = 2;
        assertFalse(overview.isBoatFull());
        // updateRowerList is not public and is called by reflection with two names, two ids and
        // two null bitmaps, which must be enough to fill both seats.
        ReflectionHelpers.callInstanceMethod(overview, "updateRowerList",
                ClassParameter.from(String[].class, new String[]{"Anna", "Ben"}),
                ClassParameter.from(byte[].class, new byte[]{1, 2}),
                ClassParameter.from(Bitmap[].class, new Bitmap[2]));
        assertTrue(overview.isBoatFull());
    }

    // setValueInternal is called with notify set to true, so the picker's change listener fires as
    // it does on a swipe and the overview sees the new digit.
    private static void turn(Overview overview, int id, int value) {
        NumberPicker picker = overview.findViewById(id);
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }
}
