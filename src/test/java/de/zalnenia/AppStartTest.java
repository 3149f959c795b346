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

import de.zalnenia.backend.hardware.HardwareState;
import de.zalnenia.backend.hardware.simulation.Simulator;
import de.zalnenia.frontend.activities.calibration.CalibrationActivity;
import de.zalnenia.frontend.activities.startmenu.StartMenu;

/**
 * S1 and S2: the app starts from its launcher and the first-start flow is walked to the start menu; the calibration
 * is the real one, done while the simulated rower rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppConsole.ShadowPlayServices.class, qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStartTest {

    @Test
    public void firstStartWalksFromLauncherToStartMenuWithSimulatedBoard() throws Exception {
        AppConsole.Host host = new AppConsole.Host(new PrintStream(new ByteArrayOutputStream()));
        host.start();
        assertNotNull(ErgoApplication.getInstance());
        assertTrue(host.current() instanceof CalibrationActivity);

        host.advance(3000);
        host.command("click okButton");          // permissions
        host.advance(2000);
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
        // the calibration completes and opens the start menu (where the strokes soon start a workout, M6)
        for (int i = 0; i < 1800 && !(host.current() instanceof StartMenu); i++) {
            host.advance(100);
        }
        assertTrue(host.current() instanceof StartMenu);
        assertTrue(ErgoApplication.getHardware().isCalibrationLoaded());
    }
}
