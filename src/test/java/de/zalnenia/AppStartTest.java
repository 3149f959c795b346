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

/** S1 and S2: the app starts from its launcher and the first-start flow is walked to the start menu. */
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
        host.command("click skip_button");       // calibration: skipped with a fake calibration
        host.advance(3000);
        assertTrue(host.current() instanceof StartMenu);
    }
}
