/*
 * Robolectric tests of the Interval activity's workout library. Custom workouts are written as
 * workout<N>.xml into the app's files directory before the activity opens. open() then polls until
 * IntervalOption views appear, and the helpers find cards by walking the view tree and matching a
 * TextView's text. The tests check three flows. Tapping a card finishes the activity with
 * RESULT_OK and a key for the pending config. Deleting a middle workout renumbers the later files
 * and their pins. Editing a later workout after a delete writes to its renumbered file.
 */
package de.zalnenia.frontend.activities.interval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import de.zalnenia.AppConsole;
import de.zalnenia.FreshStart;
import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.persistence.IntervalStorage;
import de.zalnenia.backend.workout.WorkoutIntervalConfig;

/** M5: the interval library lists the bundled workouts and the saved custom ones; pins, deletes, starts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppConsole.ShadowPlayServices.class, AppConsole.ShadowMapView.class}, qualifiers = "w1280dp-h800dp-land-mdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class IntervalTest {

    @Before
    public void freshProcess() throws Exception {
        FreshStart.app();
    }

    // One level-3 workout with a duration interval of the given seconds at resistance 4 and a 30 s
    // pause; the name goes into the attribute unescaped, so it must not contain quotes or XML
    // markup.
    private static String custom(String name, int seconds) {
        return "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><workouts><workoutlevel level=\"3\">"
                + "<workout name=\"" + name + "\" length_desc=\"1 min\" icon=\"icon_custom\" text=\"t\">"
                + "<interval type=\"duration\" value=\"" + seconds + "\" resistance=\"4\" />"
                + "<interval type=\"pause\" value=\"30\" resistance=\"0\" /></workout></workoutlevel></workouts>";
    }

    private static void write(String file, String xml) throws Exception {
        // Mode 0 is MODE_PRIVATE, which replaces any existing file, in the same files directory
        // the tests later read from.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(file, 0)) {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Interval open() throws Exception {
        Interval interval = Robolectric.buildActivity(Interval.class).setup().get();
        // the library is parsed on a background thread and built on the UI thread
        for (int i = 0; i < 100 && options(interval).isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return interval;
    }

    private static List<IntervalOption> options(Activity activity) {
        List<IntervalOption> found = new ArrayList<>();
        // Walking from the decor view finds options anywhere in the window, including inside
        // fragments.
        collect(activity.getWindow().getDecorView(), found);
        return found;
    }

    // Depth-first, with a parent added before its children, so options come out in layout order.
    private static void collect(View view, List<IntervalOption> found) {
        if (view instanceof IntervalOption) found.add((IntervalOption) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
        }
    }

    private static boolean containsText(View view, String text) {
        // contentEquals compares characters only, so styled text still matches; buttons are
        // TextViews too and are matched as well.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (containsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void listsBundledAndCustomWorkoutsAndStartsOne() throws Exception {
        write("workout1.xml", custom("My sprint", 120));
        Interval interval = open();

        List<IntervalOption> all = options(interval);
        IntervalOption mine = all.stream().filter(o -> containsText(o, "My sprint")).findFirst().orElse(null);
        assertNotNull(mine);
        // More than one option means the bundled workouts are listed alongside the single custom
        // one.
        assertTrue("bundled workouts listed", all.size() > 1);

        // a tap on the workout's card
        mine.findViewById(R.id.top_box).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(interval.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(interval).getResultCode());
        Intent result = shadowOf(interval).getResultIntent();
        // The result carries only a key; the configs themselves are fetched from ErgoApplication
        // with it.
        List<WorkoutIntervalConfig> configs = ErgoApplication.getPendingConfig(
                result.getStringExtra("de.zalnenia.keys.intent.extra.workout.config"));
        // Two configs, matching the duration interval and the pause written by custom().
        assertEquals(2, configs.size());
        assertEquals(WorkoutIntervalConfig.Type.Duration, configs.get(0).getType());
        assertEquals(WorkoutIntervalConfig.Type.Pause, configs.get(1).getType());
    }

    @Test
    public void deletingACustomWorkoutRenumbersFilesAndPins() throws Exception {
        write("workout1.xml", custom("One", 60));
        write("workout2.xml", custom("Two", 60));
        write("workout3.xml", custom("Three", 60));
        Interval interval = open();

        // Pins are stored as a comma-terminated list of workout numbers, so pinning 1 and 3 gives
        // "1,3,".
        interval.pinWorkout(1);
        interval.pinWorkout(3);
        assertEquals("1,3,", IntervalStorage.getPinnedWorkout());

        // Deleting number 2 moves workout3.xml to workout2.xml and shifts pin 3 to 2; pin 1 is
        // below the deleted number and stays, giving "1,2,".
        interval.deleteWorkoutFromStorage("workout2.xml");

        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        assertFalse(new File(dir, "workout3.xml").exists());
        assertTrue(new String(Files.readAllBytes(new File(dir, "workout2.xml").toPath()), StandardCharsets.UTF_8)
                .contains("Three"));
        // workout 3 is now workout 2 and stays pinned; workout 1 keeps its pin
        assertEquals("1,2,", IntervalStorage.getPinnedWorkout());
    }

    @Test
    public void afterADeleteALaterWorkoutStillEditsItsOwnFile() throws Exception {
        write("workout1.xml", custom("One", 60));
        write("workout2.xml", custom("Two", 60));
        write("workout3.xml", custom("Three", 60));
        Interval interval = open();

        // Deletes "Two" through its edit dialog, so "Three" now lives in workout2.xml.
        edit(interval, "Two").findViewById(R.id.deleteButton).performClick();
        // The card for "Three" is found by its name after the delete, so its rename must go to
        // workout2.xml, not the old workout3.xml.
        View dialog = edit(interval, "Three");
        ((TextView) dialog.findViewById(R.id.name_input)).setText("Renamed");
        dialog.findViewById(R.id.renameButton).performClick();

        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        assertTrue(new String(Files.readAllBytes(new File(dir, "workout2.xml").toPath()), StandardCharsets.UTF_8)
                .contains("Renamed"));
    }

    /** Long-clicks the named workout's card and returns the edit dialog's view. */
    private static View edit(Interval interval, String name) {
        // get() throws NoSuchElementException if no card shows the name.
        IntervalOption option = options(interval).stream().filter(o -> containsText(o, name)).findFirst().get();
        option.findViewById(R.id.top_box).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The edit dialog is found under the fragment tag "loginDialog".
        return interval.getSupportFragmentManager().findFragmentByTag("loginDialog").requireView();
    }
}
