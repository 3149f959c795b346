/*
 * Tests the app's heart-rate monitor with four sources of input. A BLE strap is scanned, connected
 * through HRService, and delivers its pulse and battery level. ErgoBLEManager's data callback is
 * called directly and its broadcast is checked. A scan that is restarted is timed on the main
 * looper. The watch source is fed through Firestore and the Realtime Database. Each test starts
 * from FreshStart.app(), and await() advances the main looper while it polls for the app's
 * asynchronous results.
 */
package de.zalnenia.backend.hardware.heartrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import de.zalnenia.AppConsole;
import de.zalnenia.ConsoleDevice;
import de.zalnenia.ErgoApplication;
import de.zalnenia.FreshStart;
import de.zalnenia.backend.hardware.heartrate.ble.ErgoBLEManager;
import de.zalnenia.backend.hardware.heartrate.ble.HRService;
import de.zalnenia.backend.hardware.heartrate.hr.StartStopScanCallback;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Map;

import no.nordicsemi.android.ble.common.callback.hr.HeartRateMeasurementDataCallback;

/**
 * H6: heart rate from its two sources reaches the app's heart-rate monitor. A BLE strap is found by
 * the app's discovery and connected through HRService and the Nordic manager (Robolectric's
 * Bluetooth is the host; the test plays the strap). An Apple Watch reports through the Firestore
 * and Realtime Database stand-ins (the test plays the watch's cloud side).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppConsole.ShadowPlayServices.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HeartRateMonitorTest {
    /**
     * The strap's address is used to create the remote device and is also the itemId and address
     * the monitor must report.
     */
    private static final String MAC = "C4:7C:8D:6A:11:22";

    /** Runs the main looper and the clock on until the condition holds (the app's own threads run freely). */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // The condition is checked once before looping, so a condition that already holds costs no
        // looper time. Failing takes 1500 rounds, which is 30 s of looper time and at least 15 s
        // of real time.
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 1500 && !met; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            // The real sleep lets the app's background threads progress, since idling the looper
            // runs only main-thread work.
            Thread.sleep(10);
            met = condition.getAsBoolean();
        }
        assertTrue(what, met);
    }

    @Test
    public void strapIsFoundConnectedAndItsPulseReachesTheApp() throws Exception {
        ErgoApplication app = FreshStart.app();
        // Both permissions are granted up front because a scan and a GATT connection both follow.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);

        // the strap: Heart Rate service with its measurement, Battery service with its level
        BluetoothDevice strap = adapter.getRemoteDevice(MAC);
        shadowOf(strap).setName("Polar H10 1A2B3C4D");
        BluetoothGattService hrService = new BluetoothGattService(ConsoleDevice.uuid16(0x180D), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic measurement = ConsoleDevice.notifying(hrService, 0x2A37);
        BluetoothGattService batteryService = new BluetoothGattService(ConsoleDevice.uuid16(0x180F), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic level = ConsoleDevice.notifying(batteryService, 0x2A19);
        // The battery level is preset to 87 so the final check can expect that value.
        level.setValue(new byte[]{87});
        // The interceptor runs when a GATT connection to the strap is opened, giving that
        // connection both services and allowing notifications on both characteristics.
        shadowOf(strap).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(hrService);
            shadowOf(gatt).addDiscoverableService(batteryService);
            shadowOf(gatt).allowCharacteristicNotification(measurement);
            shadowOf(gatt).allowCharacteristicNotification(level);
        });
        // it advertises: flags, the 16-bit service 0x180D, its name
        byte[] name = "Polar H10".getBytes("US-ASCII");
        // Each advertising field is a length byte, a type byte and data, where the length counts
        // the type and the data. That gives 3 bytes of flags, 4 bytes of service list and a 2-byte
        // name header, so 18 bytes with the nine-byte name.
        byte[] adv = new byte[3 + 4 + 2 + name.length];
        adv[0] = 2; adv[1] = 0x01; adv[2] = 0x06;
        // The 16-bit service value is written low byte first, as 0x0D then 0x18.
        adv[3] = 3; adv[4] = 0x03; adv[5] = 0x0D; adv[6] = 0x18;
        adv[7] = (byte) (name.length + 1); adv[8] = 0x09;
        System.arraycopy(name, 0, adv, 9, name.length);
        // The queued result is reported to the next LE scan, so the discovery started below finds
        // the strap.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(strap, ScanRecord.parseFromBytes(adv), -58, 0));

        HeartRateMonitor monitor = ErgoApplication.getHeartRateMonitor();
        monitor.startDeviceDiscovery();
        await("strap found", () -> monitor.getAvailableDevices().stream().anyMatch(d -> MAC.equals(d.itemId)));

        monitor.connect(BleHrSource.ID, MAC);
        Intent[] started = new Intent[1];
        // Connecting starts HRService through the app context, but Robolectric only records the
        // intent, so the test builds the service from that intent and runs startCommand itself.
        // The one-element array lets the lambda keep the intent.
        await("HR service started", () -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        Robolectric.buildService(HRService.class, started[0]).create().startCommand(0, 1);

        List<BluetoothGatt> gatts = shadowOf(strap).getBluetoothGatts();
        await("GATT connection opened", () -> !gatts.isEmpty());
        BluetoothGatt gatt = gatts.get(0);
        // This reports the link as up to the GATT callback that the app registered.
        shadowOf(gatt).notifyConnection(MAC);
        await("connected", monitor::isConnected);

        // measurement: flags 0 (8-bit value), 72 bpm
        await("notifications on", () -> shadowOf(gatt).getLatestWrittenBytes() != null);
        // The test first waits until the app has written to the GATT, so that notifications are
        // enabled before this measurement is delivered through the app's own callback.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement, new byte[]{0x00, 72});
        await("pulse reaches the app", () -> monitor.getHeartRate() == 72);
        assertEquals(MAC, monitor.getConnectedDevice().getAddress());
        // The battery level is polled separately because it arrives independently of the pulse.
        await("battery reaches the app", () -> monitor.getBatteryMeasurement() == 87);
    }

    @Test
    public void managersOwnMeasurementBroadcastCarriesThePulse() throws Exception {
        ErgoApplication app = FreshStart.app();
        // Reflection reaches a constructor that needs setAccessible, and then the private
        // mDataCallback field, so the callback can be called without any connection.
        Constructor<ErgoBLEManager> create = ErgoBLEManager.class.getDeclaredConstructor(Context.class, Handler.class);
        create.setAccessible(true);
        ErgoBLEManager manager = create.newInstance(app, new Handler(Looper.getMainLooper()));
        Field callback = ErgoBLEManager.class.getDeclaredField("mDataCallback");
        callback.setAccessible(true);
        List<Intent> received = new ArrayList<>();
        // The receiver keeps every BROADCAST_DATA intent so the test can count them afterwards.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { received.add(intent); }
        }, new IntentFilter(HRService.BROADCAST_DATA));

        ((HeartRateMeasurementDataCallback) callback.get(manager)).onHeartRateMeasurementReceived(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC), 72, null, null, null);
        // LocalBroadcastManager delivers through the main looper, so idling it runs the receiver.
        ShadowLooper.idleMainLooper();

        assertEquals(1, received.size());
        // parseHeartrate reads the value back out of the intent, so the 72 passed in must come out
        // unchanged.
        assertEquals(Integer.valueOf(72), HRService.parseHeartrate(received.get(0)));
    }

    /** A scan callback that notes its scan duration and each stop under its name. */
    private static StartStopScanCallback scanCallback(String name, long[] duration, List<String> stops) {
        // Only start and stop are recorded; the classic-scan and speaker callbacks are ignored.
        return new StartStopScanCallback() {
            @Override public void onScanStarted(long scanDuration) { duration[0] = scanDuration; }
            @Override public void onClassicScan(long scanDuration) { }
            @Override public void onClassicStop(ScanOverReason reason) { }
            @Override public void onScanStopped(ScanOverReason reason) { stops.add(name); }
            @Override public void onSpeakerFound(BluetoothDevice speaker) { }
        };
    }

    @Test
    public void aScanStartedAgainRunsItsWholeDurationAndIsReportedStopped() throws Exception {
        ErgoApplication app = FreshStart.app();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        HeartRateMonitor monitor = ErgoApplication.getHeartRateMonitor();
        long[] duration = new long[1];
        List<String> stops = new ArrayList<>();

        // the user stops a scan halfway and starts a new one
        StartStopScanCallback first = scanCallback("first", duration, stops);
        monitor.scan(true, first);
        // Half of the duration reported by onScanStarted passes before the first scan is stopped.
        ShadowLooper.idleMainLooper(duration[0] / 2, TimeUnit.MILLISECONDS);
        monitor.scan(false, first);
        // The new scan is accepted while the first scan's timer is still pending.
        assertTrue(monitor.scan(true, scanCallback("second", duration, stops)));

        // the first scan's time runs out: the new scan goes on
        ShadowLooper.idleMainLooper(duration[0] / 2 + 1, TimeUnit.MILLISECONDS);
        // With a 10 s duration, for example, the first scan starts at 0 and stops at 5 s, and the
        // second starts at 5 s. At 10.001 s only "first" is recorded, so the first scan's timer
        // did not end the second.
        assertEquals(List.of("first"), stops);
        // and ends after its own duration
        ShadowLooper.idleMainLooper(duration[0] / 2, TimeUnit.MILLISECONDS);
        // The second scan has now run d/2 + 1 + d/2 ms, just past its own full duration, and is
        // reported stopped.
        assertEquals(List.of("first", "second"), stops);
    }

    @Test
    public void appleWatchPulseReachesTheAppThroughTheCloud() throws Exception {
        FreshStart.app();
        String uid = "watch-user-1";
        HeartRateMonitor monitor = ErgoApplication.getHeartRateMonitor();
        // Signing in with the uid points the monitor at this user's documents in both databases.
        monitor.onUserSignIn(uid);

        // the watch app registers and becomes active
        FirebaseFirestore.getInstance().collection("users").document(uid).collection("config").document("apple")
                .set(Map.of("status", "connected", "isAppleWatchActive", true));
        // The watch is offered once the config document says it is connected and active, and it is
        // matched by sourceId rather than by device id.
        await("watch offered", () -> monitor.getAvailableDevices().stream().anyMatch(d -> AppleWatchHrSource.ID.equals(d.sourceId)));
        monitor.connect(AppleWatchHrSource.ID, "watch");

        // the watch streams its pulse to users/{uid}/remoteHR; the first sample is only a baseline
        long now = System.currentTimeMillis();
        FirebaseDatabase.getInstance().getReference("users").child(uid).child("remoteHR")
                .setValue(Map.of("value", 91, "timestamp", now));
        // The second sample's later timestamp is the one that must be reported.
        FirebaseDatabase.getInstance().getReference("users").child(uid).child("remoteHR")
                .setValue(Map.of("value", 93, "timestamp", now + 1000));
        // The wait is for 93 and not for 91, so the pulse must come from the second sample.
        await("watch pulse reaches the app", () -> monitor.isConnected() && monitor.getHeartRate() == 93);
        // The active source confirms that the pulse came through the watch source and not through
        // BLE.
        assertEquals(AppleWatchHrSource.ID, monitor.getActiveSource().id());
    }
}
