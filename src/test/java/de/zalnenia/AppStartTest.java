package de.zalnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import de.zalnenia.backend.hardware.HardwareState;
import de.zalnenia.backend.hardware.resistance.ICVTCalibrationController;
import de.zalnenia.backend.hardware.simulation.Simulator;
import de.zalnenia.backend.workout.WorkoutInterval;
import de.zalnenia.frontend.activities.calibration.CalibrationActivity;
import de.zalnenia.frontend.activities.rowing.Rowing;
import de.zalnenia.frontend.activities.startmenu.StartMenu;

/**
 * S1, S2, H3 and M6: the app starts from its launcher and the first-start flow is walked to the start menu; the
 * calibration is the real one, measured while the simulated rower rows, and the strokes then start a workout that
 * counts them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppConsole.ShadowPlayServices.class, AppConsole.ShadowMapView.class}, qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStartTest {

    @Test
    public void firstStartWalksFromLauncherToStartMenuWhereSimulatedStrokesStartAWorkout() throws Exception {
        AppConsole.Host host = new AppConsole.Host(new PrintStream(new ByteArrayOutputStream()));
        host.start();
        assertNotNull(ErgoApplication.getInstance());
        assertTrue(host.current() instanceof CalibrationActivity);

        host.advance(5000);                      // the permissions asked and allowed
        host.command("click English");           // language
        host.advance(3000);
        host.command("click ibEight");           // device model
        host.advance(3000);
        host.command("type code_input simu0");   // pairing code: a simulator key
        host.command("click okButton");
        for (int i = 0; i < 60 && host.current() instanceof CalibrationActivity
                && ErgoApplication.getHardwareState() != HardwareState.RUNNING; i++) {
            host.advance(1000);
        }
        assertTrue(Simulator.active());
        assertEquals(HardwareState.RUNNING, ErgoApplication.getHardwareState());

        host.advance(3000);
        host.command("fingers 5");               // debug overlay: the simulated rower starts rowing
        host.command("click viewSelector");
        host.command("click startSimulation");
        host.command("click hideButton");
        // the calibration completes and opens the start menu
        for (int i = 0; i < 1800 && !(host.current() instanceof StartMenu); i++) {
            host.advance(100);
        }
        assertTrue(host.current() instanceof StartMenu);
        ICVTCalibrationController calibration = (ICVTCalibrationController)
                ErgoApplication.getHardware().getResistanceAuthority().getCalibrationController();
        assertTrue("a calibration point was measured", calibration.isMinStepperEncoderPositionValid());
        assertTrue(ErgoApplication.getHardware().isCalibrationLoaded());

        // the strokes start a workout and are counted
        BooleanSupplier rowing = () -> {
            WorkoutInterval interval = ErgoApplication.getWorkout().getCurrentInterval();
            return host.current() instanceof Rowing && interval != null && interval.getCache().getStrokeCount() > 0
                    && interval.getBoatSimulator().getCurrentDistance() > 0;
        };
        for (int i = 0; i < 1800 && !rowing.getAsBoolean(); i++) {
            host.advance(100);
        }
        assertTrue(rowing.getAsBoolean());
    }
}
