package de.zalnenia.backend.hardware;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import de.zalnenia.AppConsole;
import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.resistance.ICVTCalibrationController;
import de.zalnenia.backend.workout.Workout;
import de.zalnenia.frontend.activities.calibration.CalibrationActivity;
import de.zalnenia.frontend.activities.rowing.Rowing;
import de.zalnenia.frontend.activities.startmenu.StartMenu;

/**
 * H3 and M6 from the start: on the first start the simulated board rows (started in the debug
 * overlay), the calibration screen's real calibration completes and opens the start menu, and the
 * simulated strokes start a workout that counts them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppConsole.ShadowPlayServices.class, qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SimulatedRowingTest {

    /** Runs the app on, a second at a time, until cond holds; the limit is generous for loaded machines. */
    private static boolean waitFor(AppConsole.Host host, BooleanSupplier cond, int seconds) throws Exception {
        for (int i = 0; i < seconds && !cond.getAsBoolean(); i++) host.advance(1000);
        return cond.getAsBoolean();
    }

    @Test
    public void simulatedRowingCalibratesOnFirstStartAndStrokesStartTheWorkout() throws Exception {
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
        assertTrue("the simulated board runs", waitFor(host,
                () -> ErgoApplication.getHardwareState() == HardwareState.RUNNING, 90));
        host.advance(3000);
        assertTrue(host.current() instanceof CalibrationActivity);

        // the debug overlay's simulator panel: the simulated rower starts rowing
        host.command("fingers 5");
        host.command("click viewSelector");
        host.command("click startSimulation");
        host.command("click hideButton");

        assertTrue("the calibration completes", waitFor(host, () -> host.current() instanceof StartMenu, 180));
        ICVTCalibrationController calibration = (ICVTCalibrationController)
                ErgoApplication.getHardware().getResistanceAuthority().getCalibrationController();
        assertTrue("a calibration point was measured", calibration.isMinStepperEncoderPositionValid());
        assertTrue(ErgoApplication.getHardware().isCalibrationLoaded());

        assertTrue("the strokes start a workout and are counted", waitFor(host, () -> {
            Workout workout = ErgoApplication.getWorkout();
            return host.current() instanceof Rowing && workout.getCurrentInterval() != null
                    && workout.getCurrentInterval().getCache().getStrokeCount() > 0
                    && workout.getCurrentInterval().getBoatSimulator().getCurrentDistance() > 0;
        }, 180));
    }
}
