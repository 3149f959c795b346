package de.zalnenia.frontend.activities.rowing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.zalnenia.AppConsole;
import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.HardwareState;
import de.zalnenia.backend.workout.Workout;
import de.zalnenia.backend.workout.WorkoutIntervalConfig;
import de.zalnenia.frontend.activities.startmenu.StartMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * R1 and R4: from the start menu a workout opens the rowing screen; every bottom page comes up when paged to, and
 * the + button turns the board's resistance up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppConsole.ShadowPlayServices.class, qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RowingTest {

    @Test
    public void workoutOpensRowingScreenWithItsPagesAndPlusButton() throws Exception {
        AppConsole.Host host = new AppConsole.Host(new PrintStream(new ByteArrayOutputStream()));
        host.start();
        host.advance(3000);
        host.command("click okButton");
        host.advance(2000);
        host.command("click English");
        host.advance(3000);
        host.command("click ibEight");
        host.advance(3000);
        host.command("type code_input simu0");
        host.command("click okButton");
        for (int i = 0; i < 60 && ErgoApplication.getHardwareState() != HardwareState.RUNNING; i++) {
            host.advance(1000);
        }
        host.advance(3000);
        host.command("click skip_button");
        host.advance(3000);
        assertTrue(host.current() instanceof StartMenu);

        // as the start menu starts a chosen workout
        ErgoApplication.switchActivity(Rowing.class);
        ErgoApplication.setWorkout(new Workout(new WorkoutIntervalConfig.Distance(500), ""));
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
    }
}
