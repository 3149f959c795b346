package de.zalnenia.frontend.activities.rowing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import de.zalnenia.AppConsole;
import de.zalnenia.ErgoApplication;
import de.zalnenia.FreshStart;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.HardwareState;
import de.zalnenia.backend.hardware.simulation.Simulator;
import de.zalnenia.backend.server.RealtimeDatabase;
import de.zalnenia.backend.persistence.UIConfigStorage;
import de.zalnenia.backend.workout.Workout;
import de.zalnenia.backend.workout.Stroke;
import de.zalnenia.backend.workout.WorkoutIntervalConfig;
import de.zalnenia.frontend.Settings;
import de.zalnenia.frontend.activities.rowing.digitalcoach.DigitalCoachView;
import de.zalnenia.frontend.activities.rowing.digitalcoach.DigitalCoachViewSmall;
import de.zalnenia.frontend.activities.rowing.visualization.MapSettingsFragment;
import de.zalnenia.frontend.activities.startmenu.StartMenu;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.data.RadarData;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

/**
 * R1, R4, R5 and R9 from the start menu: a workout opens the rowing screen; every bottom page comes up when paged
 * to, the + button turns the board's resistance up and a swipe to the right closes the map settings; a workout
 * rowed to its end on the simulated board shows the summary, whose Repeat rows the same interval again and Continue
 * an open one, and halfway through a workout notification comes up; the tile units are kept for the next workout,
 * on the tablet and, signed in, in the account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppConsole.ShadowPlayServices.class, AppConsole.ShadowMapView.class}, qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RowingTest {

    @Test
    public void workoutOpensRowingScreenWithItsPagesAndPlusButton() throws Exception {
        AppConsole.Host host = toStartMenu();

        // as the start menu starts a chosen workout
        ErgoApplication.switchActivity(Rowing.class);
        ErgoApplication.setWorkout(new Workout(new WorkoutIntervalConfig.Distance(10), ""));
        host.advance(3000);
        assertTrue(host.current() instanceof Rowing);

        // R4: each bottom page comes up when paged to
        Rowing rowing = (Rowing) host.current();
        androidx.viewpager.widget.ViewPager pager = rowing.findViewById(de.zalnenia.R.id.slowviewpager);
        for (int page = 0; page < rowing.fragments.length; page++) {
            pager.setCurrentItem(page);
            host.advance(1000);
            assertTrue(rowing.fragmentNames[page], rowing.fragments[page].getView() != null);
        }

        int before = ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().getCurrentStep();
        host.command("click increase_resistance_button");
        host.advance(1000);
        assertEquals(before + 1,
                ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().getCurrentStep());

        // M9: the debug overlay lies over the resistance buttons: a tap on its Use acceleration reaches the box
        host.command("fingers 5");
        host.advance(2000);
        host.command("click viewSelector");
        host.advance(1000);
        host.command("click viewSelector");
        host.advance(1000);
        host.command("tap accelerate_checkbox 30 15");
        assertTrue(((CheckBox) rowing.findViewById(R.id.accelerate_checkbox)).isChecked());
        host.command("click hideButton");

        // R4: the map settings (as the map page's city button opens them) close on a swipe to the right
        rowing.openMapSettings();
        host.advance(1000);
        assertTrue(shows(rowing, MapSettingsFragment.class));
        swipe(rowing, 300, 900);
        host.advance(1000);
        assertFalse(shows(rowing, MapSettingsFragment.class));

        // R9: the left tile set to its next unit
        host.command("click rowing_top_element_big_left_background");

        // R5: rowed to its end on the simulated board, the summary comes up; Repeat rows the same interval again,
        // Continue an open one
        Workout first = ErgoApplication.getWorkout();
        Simulator.startRowing();
        // R9: halfway through, the workout notification comes up
        String halfway = rowing.getString(R.string.halfway_through_dist_title);
        waitFor(host, () -> {
            TextView header = rowing.findViewById(R.id.notification_header);
            return header != null && header.isShown() && halfway.contentEquals(header.getText());
        });
        waitFor(host, () -> shows(rowing, WorkoutFinished.class));
        host.command("click " + rowing.getString(R.string.repeat));
        host.advance(1000);
        Workout repeated = ErgoApplication.getWorkout();
        assertNotSame(first, repeated);
        assertEquals(10, ((WorkoutIntervalConfig.Distance) repeated.getIntervals().get(0).getConfig()).getDistance());
        assertFalse(shows(rowing, WorkoutFinished.class));

        waitFor(host, () -> shows(rowing, WorkoutFinished.class));
        host.command("click " + rowing.getString(R.string.continue_rowing));
        host.advance(1000);
        assertEquals(WorkoutIntervalConfig.Type.Standard, ErgoApplication.getWorkout().getCurrentInterval().getConfig().getType());
        assertFalse(shows(rowing, WorkoutFinished.class));
        // the rower stops
        Simulator.startRowing();
        waitFor(host, () -> rowing.lastBoatSpeed < 0.5);

        // R9: leaving keeps the tile units, and the next rowing screen shows them
        host.command("click leftBtn");
        waitFor(host, () -> host.current() instanceof StartMenu && "KM_H".equals(UIConfigStorage.getUiConfigPower()));
        ErgoApplication.switchActivity(Rowing.class);
        ErgoApplication.setWorkout(new Workout(new WorkoutIntervalConfig.Distance(500), ""));
        host.advance(3000);
        assertEquals(1, ((Rowing) host.current()).elementLeft.getPage());

        // R9 online: a signed-in rower whose account keeps the layout gets it back from the database
        FirebaseAuth auth = FirebaseAuth.getInstance();
        Task<AuthResult> signUp = auth.createUserWithEmailAndPassword("rower@example.org", "secret-42");
        waitFor(host, signUp::isComplete);
        String uid = signUp.getResult().getUser().getUid();
        RealtimeDatabase.getMasterDB().getReference("users/" + uid + "/storeUIConfig").setValue(true);
        auth.signOut();
        auth.signInWithEmailAndPassword("rower@example.org", "secret-42");
        waitFor(host, () -> ErgoApplication.getUserManager().isAutoSaveRowingUIConfigEnabled());
        host.command("click rowing_top_element_big_left_background");
        host.command("click leftBtn");
        waitFor(host, () -> host.current() instanceof StartMenu && "KCALS_H".equals(RealtimeDatabase.getMasterDB()
                .getReference("users/" + uid + "/uiprefs/powerUnit").get().getResult().getValue()));
        ErgoApplication.switchActivity(Rowing.class);
        ErgoApplication.setWorkout(new Workout(new WorkoutIntervalConfig.Distance(500), ""));
        waitFor(host, () -> host.current() instanceof Rowing && ((Rowing) host.current()).elementLeft.getPage() == 2);
    }

    /** Without the seat sensor, the coach tile's and coach page's charts follow each proper stroke, not only the first. */
    @Test
    public void coachChartFollowsStrokesWithoutSeatSensor() throws Exception {
        FreshStart.app();
        Settings.setSeatSensorConnected(false);
        try {
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            DigitalCoachViewSmall tile = new DigitalCoachViewSmall(activity);
            DigitalCoachView page = new DigitalCoachView(activity);
            for (float rating : new float[]{40, 60, 80}) {
                Stroke stroke = new Stroke();
                stroke.proper = true;
                stroke.constancyRating = rating;
                stroke.rhythmRating = rating;
                stroke.strokeLengthRating = rating;
                tile.addStroke(stroke);
                page.addStroke(stroke);
            }
            for (View coach : new View[]{tile, page}) {
                RadarData shown = ((RadarChart) coach.findViewById(R.id.spidergraph)).getData();
                // the current stroke's set is drawn last, over the previous one
                assertEquals(80, shown.getDataSetByIndex(shown.getDataSetCount() - 1).getEntryForIndex(0).getValue(), 0);
            }
        } finally {
            Settings.setSeatSensorConnected(true);
            // as a restart: the next test's program starts afresh
            FreshStart.app();
        }
    }

    /** A wide or small tile made in code gets a dot per page once a second page is filled. */
    @Test
    public void tilesMadeInCodeShowDotsForTwoPages() throws Exception {
        FreshStart.app();
        try {
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            RowTopElementWide tile = new RowTopElementWide(activity);
            tile.setContent("1:50", 0);
            tile.setContent("2:00", 1);
            assertEquals(2, ((android.view.ViewGroup) tile.findViewById(R.id.pages_indicator)).getChildCount());
            RowTopElementSmall small = new RowTopElementSmall(activity);
            small.setContent("1:50", 0);
            small.setContent("2:00", 1);
            assertEquals(2, ((android.view.ViewGroup) small.findViewById(R.id.pages_indicator)).getChildCount());
        } finally {
            // as a restart: the next test's program starts afresh
            FreshStart.app();
        }
    }

    /** From the program's start through the first-start flow on the simulated board to the start menu. */
    static AppConsole.Host toStartMenu() throws Exception {
        AppConsole.Host host = new AppConsole.Host(new PrintStream(new ByteArrayOutputStream()));
        host.start();
        host.advance(5000);                      // the permissions asked and allowed
        host.command("click English");
        host.advance(3000);
        host.command("click ibEight");
        host.advance(3000);
        host.command("type code_input simu0");
        host.command("click okButton");
        waitFor(host, () -> ErgoApplication.getHardwareState() == HardwareState.RUNNING);
        host.advance(3000);
        host.command("click skip_button");
        host.advance(3000);
        assertTrue(host.current() instanceof StartMenu);
        return host;
    }

    static void waitFor(AppConsole.Host host, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) host.advance(100);
        assertTrue(condition.getAsBoolean());
    }

    private static boolean shows(Rowing rowing, Class<?> type) {
        return rowing.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance);
    }

    private static void swipe(Activity activity, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 400, 0));
        for (int i = 1; i <= 5; i++) {
            SystemClock.sleep(10);
            activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5, 400, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, 400, 0));
    }
}
