/*
 * Robolectric tests of the pairing-code step in CalibrationActivity, reached by reporting the
 * device-model step as done. Each test enters a code through the helpers, which type into the code
 * field, tap OK and drain the main looper, and then checks which services were started and what
 * the screen shows. "simu" pairs the simulated board without a service. A four-character board
 * code asks for permissions and starts BluetoothPairService only once the result has been
 * forwarded, and it allows a retry after not-found. With a shadow Bluetooth stack, a real service
 * run ends in a not-found error without killing the process, and malformed codes are rejected.
 */
package de.zalnenia.frontend.activities.calibration.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

import de.zalnenia.AppConsole;
import de.zalnenia.ConsoleDevice;
import de.zalnenia.FreshStart;
import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.bluetooth.BluetoothPairService;
import de.zalnenia.backend.hardware.simulation.Simulator;
import de.zalnenia.backend.persistence.BluetoothPairServiceStorage;
import de.zalnenia.frontend.activities.calibration.CalibrationActivity;
import de.zalnenia.frontend.activities.calibration.InitState;

/** S3: the pairing step of the first start, as CalibrationActivity shows it after the device model. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppConsole.ShadowPlayServices.class, AppConsole.ShadowMapView.class}, qualifiers = "w1280dp-h800dp-land-mdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeviceCodeFragmentTest {

    // Both location and both Bluetooth runtime permissions; tests grant them in the shadow app and
    // echo them in the forwarded result.
    private static final String[] BLUETOOTH_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};

    private Application app;
    private CalibrationActivity activity;

    @Before
    public void showPairingStep() throws Exception {
        FreshStart.app();
        app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        activity = Robolectric.buildActivity(CalibrationActivity.class).setup().get();
        // the device model step reports success, the activity moves on to the pairing code
        activity.onStepCompletion(true, InitState.DeviceSelection);
        // Runs the fragment transaction that replaces the step, so the child container holds the
        // pairing screen before it is checked.
        idle(0);
        assertTrue(screen() instanceof DeviceCodeFragment);
        while (shadowOf(app).getNextStartedService() != null) ;
    }

    private Fragment screen() {
        // The child container holds whichever step is currently shown, so this is re-read after
        // each transition.
        return activity.getSupportFragmentManager().findFragmentById(R.id.child_fragment_container);
    }

    private EditText codeInput() {
        return screen().requireView().findViewById(R.id.code_input);
    }

    // The looper is drained after the tap, so the fragment's reaction, such as a permission
    // request, a started service or an error, is visible to the next assertion.
    private void enter(String code) {
        codeInput().setText(code);
        screen().requireView().findViewById(R.id.okButton).performClick();
        idle(0);
    }

    // idleFor advances the simulated clock and runs tasks due within that span; the idle after it
    // runs whatever those tasks posted for now, and with 0 only current tasks run.
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void simulatorKeyPairsTheSimulatedBoard() {
        enter("simu");
        // Waits past the simulator's pairing time with one simulated second to spare.
        idle(Simulator.PAIRING_SIMULATION_TIME + 1000);

        // The simulator code pairs without starting any service.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("simu", ErgoApplication.getErgoID());
        assertEquals(Simulator.MAC_ADDRESS, BluetoothPairServiceStorage.getKeyLastDevice());
        assertTrue(screen() instanceof WaitingForHardwareFragment);
    }

    @Test
    public void boardCodeAsksPermissionsStartsPairingAndAllowsRetry() {
        enter("a1b2");
        // nothing is searched before the host forwards the permission result
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(DeviceCodeFragment.PERMISSION_REQUEST_CODE,
                shadowOf(activity).getLastRequestedPermission().requestCode);

        // Grants in the shadow app and forwards the result to the activity, as the system would
        // after the user agrees.
        shadowOf(app).grantPermissions(BLUETOOTH_PERMISSIONS);
        activity.onRequestPermissionsResult(DeviceCodeFragment.PERMISSION_REQUEST_CODE, BLUETOOTH_PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                        PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        assertEquals(BluetoothPairService.class.getName(), service.getComponent().getClassName());
        // The typed code reaches the service through its extra unchanged.
        assertEquals("a1b2", service.getStringExtra(BluetoothPairService.KEY_EXTRA_ERGO_ID));
        View ok = screen().requireView().findViewById(R.id.okButton);
        // OK stays disabled while the search runs, so a second tap cannot start another search.
        assertTrue(!ok.isEnabled());

        // the service found no board
        BluetoothPairServiceStorage.setActionNotFound(true);
        // Advancing the clock one second gives any delayed main-thread checks a chance to see the
        // not-found flag.
        idle(1000);
        assertTrue(screen() instanceof DeviceCodeFragment);
        assertNotNull(codeInput().getError());
        assertTrue(ok.isEnabled());
    }

    @Test
    @Config(shadows = ConsoleDevice.ShadowBluetooth.class)
    public void codeNoRowerAnswersEndsNotFound() throws Exception {
        shadowOf(app).grantPermissions(BLUETOOTH_PERMISSIONS);
        enter("QX7K");
        // Runs the very service the fragment started, with flags 0 and start id 1, instead of only
        // recording the start intent.
        Robolectric.buildService(BluetoothPairService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // the service readies the adapter in the background, then starts the search
        for (int i = 0; i < 250 && !BluetoothAdapter.getDefaultAdapter().isDiscovering(); i++) {
            Thread.sleep(20);
            idle(0);
        }
        // Forty simulated seconds are given for the search to run out with no board answering,
        // after which the not-found text is expected.
        idle(40_000);

        assertEquals(app.getString(R.string.device_code_not_found), String.valueOf(codeInput().getError()));
        // The not-found path must leave the process alive.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void malformedCodeIsRejected() {
        shadowOf(app).grantPermissions(BLUETOOTH_PERMISSIONS);
        // A four-character code with a space, then a three-character code; after both, no service
        // has started and the field shows an error.
        enter("a1 b");
        enter("a1b");

        assertNull(shadowOf(app).getNextStartedService());
        assertNotNull(codeInput().getError());
        assertTrue(screen() instanceof DeviceCodeFragment);
    }
}
