/*
 * Robolectric tests that check which page the heart-rate settings host shows and what that page
 * displays. Each test turns on the Bluetooth LE system feature, builds
 * HeartRateMonitorHostActivity, drains the main looper and reads the child fragment that the
 * settings router shows. The first two tests drive the page only through sticky EventBus events.
 * The third connects a strap through the app's HeartRateMonitor: it starts HRService by hand and
 * simulates a GATT connection before building the activity. Each test resets the app first, and
 * the sticky events are cleared afterwards so that one test's CONNECTED state cannot reach the
 * next test.
 */
package de.zalnenia.frontend.activities.settings.heartrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static de.zalnenia.backend.hardware.heartrate.HeartRateMonitorTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

import de.zalnenia.ErgoApplication;
import de.zalnenia.FreshStart;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.heartrate.BleHrSource;
import de.zalnenia.backend.hardware.heartrate.HeartRateMonitor;
import de.zalnenia.backend.hardware.heartrate.HrPhase;
import de.zalnenia.backend.hardware.heartrate.events.HrStateEvent;
import de.zalnenia.backend.hardware.heartrate.ble.HRService;
import de.zalnenia.backend.hardware.heartrate.events.HrValueEvent;
import de.zalnenia.frontend.custumviews.MultiLineBubbleTable;

/**
 * T7: the heart-rate screen starts on the scan page and, once the strap is connected, shows its
 * pulse.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HeartRateMonitorHostActivityTest {

    /**
     * Runs before every test, so each activity is built on a freshly reset application.
     */
    @Before
    public void start() throws Exception {
        FreshStart.app();
    }

    @After
    public void clearStickyEvents() {
        // Sticky events stay in the default bus after the test ends, and any subscriber that
        // registers for sticky events receives the last one. Without this, a later test's scan
        // page could start out connected.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Reads the page in two steps: the host's first fragment must be the HeartRateMonitorSettings
     * router, and the page is whatever that router holds in its child container. The cast throws
     * if the first fragment is of another type, and get(0) throws if the host has no fragments.
     */
    private static Fragment shownPage(HeartRateMonitorHostActivity host) {
        HeartRateMonitorSettings router = (HeartRateMonitorSettings) host.getSupportFragmentManager().getFragments().get(0);
        return router.getChildFragmentManager().findFragmentById(R.id.child_fragment_container);
    }

    @Test
    public void connectedStrapShowsItsPulse() {
        // the tablet has Bluetooth LE
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // setup() runs the activity through create, start and resume. The looper is then idled so
        // the router's pending child transaction is committed before the page is read.
        HeartRateMonitorHostActivity host = Robolectric.buildActivity(HeartRateMonitorHostActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownPage(host) instanceof HeartRateMonitorScanFragment);

        // The CONNECTED state comes with two null arguments. A value of 72 follows, stamped with
        // the current time and the source "ble". Both stay sticky until the cleanup after the
        // test.
        EventBus.getDefault().postSticky(new HrStateEvent(HrPhase.CONNECTED, null, null));
        EventBus.getDefault().postSticky(new HrValueEvent(72, System.currentTimeMillis(), "ble"));
        // Idling delivers the events on the main thread and commits the swap from the scan page to
        // the connected page.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment connected = shownPage(host);
        assertTrue(connected instanceof HeartRateMonitorConnectedFragment);
        TextView pulse = connected.getView().findViewById(R.id.heart_rate);
        assertNotNull(pulse);
        // Only the end of the text is fixed, so any label in front of the value passes. For
        // example, "Pulse: 72" matches, while "Pulse: 172" and "72 bpm" do not.
        assertTrue(pulse.getText().toString().endsWith(" 72"));
    }

    /** With auto-connect on (the default), the connected page shows the strap's connection choices. */
    @Test
    public void connectedPageShowsTheConnectionChoicesWhileAutoConnectIsOn() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        HeartRateMonitorHostActivity host = Robolectric.buildActivity(HeartRateMonitorHostActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().postSticky(new HrStateEvent(HrPhase.CONNECTED, null, null));
        shadowOf(Looper.getMainLooper()).idle();

        Fragment connected = shownPage(host);
        assertTrue(connected instanceof HeartRateMonitorConnectedFragment);
        assertEquals(View.VISIBLE, connected.getView().findViewById(R.id.userSettingsRadioGroup).getVisibility());
        assertEquals(View.GONE, connected.getView().findViewById(R.id.tvFeatureDisabled).getVisibility());
    }

    /** A BLE strap connected through the app's monitor gets its pair bubble next to disconnect. */
    @Test
    public void connectedBleStrapOffersPairing() throws Exception {
        // This test needs both Bluetooth permissions granted and the default adapter enabled
        // before the monitor tries to scan or connect.
        ErgoApplication app = (ErgoApplication) RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice strap = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C4:7C:8D:6A:11:22");

        HeartRateMonitor monitor = ErgoApplication.getHeartRateMonitor();
        // The connect request ends in a service start. Robolectric only records started services,
        // so the test polls for the recorded intent and then creates and starts HRService itself.
        // It uses flags 0 and start id 1.
        monitor.connect(BleHrSource.ID, strap.getAddress());
        // A one-element array, because the lambda passed to await cannot assign a local variable.
        Intent[] started = new Intent[1];
        await("HR service started", () -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        Robolectric.buildService(HRService.class, started[0]).create().startCommand(0, 1);
        List<BluetoothGatt> gatts = shadowOf(strap).getBluetoothGatts();
        await("GATT connection opened", () -> !gatts.isEmpty());
        // Simulates the strap accepting the first GATT connection opened for it. The monitor then
        // reports a connected device, which the next wait checks.
        shadowOf(gatts.get(0)).notifyConnection(strap.getAddress());
        await("connected", () -> monitor.getConnectedDevice() != null);

        // The activity is built only after the monitor is connected, so it must open directly on
        // the connected page without any events being posted.
        HeartRateMonitorHostActivity host = Robolectric.buildActivity(HeartRateMonitorHostActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment connected = shownPage(host);
        assertTrue(connected instanceof HeartRateMonitorConnectedFragment);
        MultiLineBubbleTable table = connected.getView().findViewById(R.id.multiLineBubbleTable1);
        // The table is expected to hold exactly two bubbles, one for pairing and one for
        // disconnecting.
        assertEquals(2, table.getBubbleCount());
    }
}
