package de.zalnenia.frontend.activities.startmenu;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import de.zalnenia.AppConsole;
import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.HardwareState;
import de.zalnenia.backend.workout.WorkoutIntervalConfig;
import de.zalnenia.frontend.activities.rowing.Rowing;

/** M6: rowing on into the start menu, the first simulated strokes there start a standard workout. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppConsole.ShadowPlayServices.class, qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WorkoutAutoStartTest {

    @Test
    public void firstSimulatedStrokesAtTheStartMenuStartAStandardWorkout() throws Exception {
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
        // the person rows: the debug overlay's simulator panel starts the simulated strokes
        host.command("fingers 5");
        host.command("click viewSelector");
        host.command("click startSimulation");
        host.command("click hideButton");
        host.command("click skip_button");
        for (int i = 0; i < 30 && !(host.current() instanceof Rowing); i++) {
            host.advance(1000);
        }
        assertTrue(host.current() instanceof Rowing);
        assertTrue(ErgoApplication.getWorkout().getIntervals().get(0).getConfig()
                instanceof WorkoutIntervalConfig.Standard);
    }
}
