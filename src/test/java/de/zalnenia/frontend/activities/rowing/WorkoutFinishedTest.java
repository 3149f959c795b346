/*
 * Checks the workout summary fragment on its own, inside a bare FragmentActivity. The first test
 * adds a fresh summary for each of three buttons, clicks the button found by its text, and
 * collects the action string the fragment posts under its request key. The other two build a
 * workout with finish data for every interval. They wait in summaryList until the summary's list
 * has an adapter, then check which rows it shows and how they fit.
 */
package de.zalnenia.frontend.activities.rowing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import de.zalnenia.R;
import de.zalnenia.backend.workout.Workout;
import de.zalnenia.backend.workout.WorkoutIntervalConfig;
import de.zalnenia.backend.workout.WorkoutIntervalFinishData;
import de.zalnenia.FreshStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The summary hands the person's choice (Home, Continue, Repeat) back to the rowing screen as a fragment result.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WorkoutFinishedTest {

    @Before
    public void startApp() throws Exception {
        // A fresh program before each test.
        FreshStart.app();
    }

    @Test
    public void eachButtonPostsItsResult() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> actions = new ArrayList<>();
        // The listener is tied to the activity's lifecycle and records each result's action in the
        // order it arrives.
        activity.getSupportFragmentManager().setFragmentResultListener(WorkoutFinished.REQUEST_KEY, activity,
                (key, result) -> actions.add(result.getString(WorkoutFinished.RESULT_KEY_ACTION)));

        // One round per button, in the order the results are expected back.
        for (int button : new int[]{R.string.home, R.string.continue_rowing, R.string.repeat}) {
            // Each round needs its own finished workout: one 500 m interval rowed in 100 s.
            Workout workout = new Workout(new WorkoutIntervalConfig.Distance(500), "test");
            WorkoutIntervalFinishData rowed = new WorkoutIntervalFinishData();
            rowed.distance = 500;
            rowed.clockMillis = 100_000;
            workout.getIntervals().get(0).setFinishData(rowed);
            WorkoutFinished summary = new WorkoutFinished();
            summary.setWorkout(workout);
            // Each summary is added on top of the previous one, with a back-stack entry.
            activity.getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, summary).addToBackStack(null).commit();
            // Runs the commit so the summary's view exists before it is searched.
            shadowOf(Looper.getMainLooper()).idle();

            // The button is found by its shown text, the string behind the current resource id.
            click(summary.requireView(), activity.getString(button));
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(List.of(WorkoutFinished.ACTION_HOME, WorkoutFinished.ACTION_CONTINUE, WorkoutFinished.ACTION_REPEAT),
                actions);
    }

    /** R5: the summary's list takes the page down to its buttons: Time 30 s, Pause 20 s and Distance 100 m all show. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listShowsEveryInterval() throws Exception {
        Workout workout = new Workout(List.of(new WorkoutIntervalConfig.Duration(30), new WorkoutIntervalConfig.Pause(20),
                new WorkoutIntervalConfig.Distance(100)), "test");
        // Empty finish data is enough to give each interval a row; no distance or time is set.
        for (int i = 0; i < 3; i++) workout.getIntervals().get(i).setFinishData(new WorkoutIntervalFinishData());
        ListView list = summaryList(workout);

        // Three children mean all three rows are laid out at once.
        assertEquals(3, list.getChildCount());
        // The last row's bottom falling inside the list's height means the list reaches down to it
        // without scrolling.
        assertTrue(list.getChildAt(2).getBottom() <= list.getHeight());
    }

    /** A free-rowing interval ended within its first half second (0 s rounded) still shows its row: 3 m. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listShowsStandardIntervalEndedWithinASecond() throws Exception {
        Workout workout = new Workout(new WorkoutIntervalConfig.Standard(), "test");
        WorkoutIntervalFinishData rowed = new WorkoutIntervalFinishData();
        rowed.distance = 3;
        rowed.clockMillis = 400;
        workout.getIntervals().get(0).setFinishData(rowed);
        ListView list = summaryList(workout);

        assertEquals(1, list.getChildCount());
        // The row shows the rowed distance together with its unit.
        assertEquals("3 m", ((TextView) list.getChildAt(0).findViewById(R.id.distance)).getText().toString());
    }

    /** The summary of the workout, shown in an activity, once its list has its rows. */
    private static ListView summaryList(Workout workout) throws InterruptedException {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WorkoutFinished summary = new WorkoutFinished();
        summary.setWorkout(workout);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, summary).commit();
        ListView list = null;
        // Polls up to 100 rounds, each 20 ms of real sleep plus 20 ms of looper time, until the
        // view exists and its list has an adapter. If that never happens, the list returned is
        // null or has no adapter.
        for (int i = 0; i < 100 && (list == null || list.getAdapter() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            list = summary.getView() == null ? null : summary.getView().findViewById(R.id.list);
        }
        // A further 100 ms of looper time lets the list lay out its rows before they are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list;
    }

    /**
     * Searches the view tree depth-first for a text view whose text equals the given text, clicks
     * it and returns whether the click was handled; with no match it returns false.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // The text view itself may not be clickable, so the click goes to its nearest
            // clickable ancestor, or to the topmost view reached when there is none.
            View target = view;
            while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
            return target.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The search stops at the first match, so only one view is clicked.
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
