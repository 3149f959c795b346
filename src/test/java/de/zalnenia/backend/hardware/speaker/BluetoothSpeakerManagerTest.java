/*
 * Walks the speaker manager through a whole lifecycle: classic discovery filtered by device class,
 * a scan stopped by hand, pairing on the first connect, A2DP on the second, and forgetting, which
 * removes the bond. The events list records the scan and connection callbacks in order, so the
 * asserts check both their order and their absence.
 */
package de.zalnenia.backend.hardware.speaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import androidx.annotation.NonNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import de.zalnenia.AppConsole;
import de.zalnenia.ErgoApplication;
import de.zalnenia.FreshStart;

/**
 * H7: a Bluetooth speaker is found by the classic scan, paired, connected over A2DP and forgotten
 * through the app's speaker manager. Robolectric's Bluetooth is the host; the test plays the
 * speaker and the system's A2DP service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppConsole.ShadowPlayServices.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BluetoothSpeakerManagerTest {

    /**
     * Both the scan callback and the connection callback append here, and the list is cleared
     * between phases.
     */
    private final List<String> events = new ArrayList<>();

    private final BluetoothSpeakerManager.SpeakerConnectionCallback connection = new BluetoothSpeakerManager.SpeakerConnectionCallback() {
        @Override public void onConnectionSuccess() { events.add("connected"); }
        @Override public void onConnectionFailed() { events.add("failed"); }
        @Override public void onPairingStarted() { events.add("pairing"); }
    };

    @Test
    public void speakerIsFoundPairedConnectedAndForgotten() throws Exception {
        ErgoApplication app = FreshStart.app();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // the system's A2DP service, one proxy for everyone who asks
        BluetoothA2dp[] a2dp = new BluetoothA2dp[1];
        adapter.getProfileProxy(app, new BluetoothProfile.ServiceListener() {
            @Override public void onServiceConnected(int profile, BluetoothProfile proxy) { a2dp[0] = (BluetoothA2dp) proxy; }
            @Override public void onServiceDisconnected(int profile) { }
        }, BluetoothProfile.A2DP);
        // The proxy arrives through the listener on the main looper, so idling fills a2dp[0]
        // before it is used.
        ShadowLooper.idleMainLooper();
        // Registering the captured proxy gives the manager the same instance that the test later
        // adds the speaker to.
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp[0]);

        // a loudspeaker (audio/video major class, rendering audio) that accepts pairing
        BluetoothDevice speaker = adapter.getRemoteDevice("30:C0:1B:52:7A:10");
        shadowOf(speaker).setName("Flip 5");
        shadowOf(speaker).setBluetoothClass(new BluetoothClass(0x240414));
        // A bond that is created at once takes the first connect straight to BOND_BONDED.
        shadowOf(speaker).setCreatedBond(true);
        // a phone nearby, found too, but not offered
        BluetoothDevice phone = adapter.getRemoteDevice("5C:F3:70:00:00:01");
        shadowOf(phone).setBluetoothClass(new BluetoothClass(0x5A020C));

        BluetoothSpeakerManager manager = ErgoApplication.getSpeakerManager();
        int[] stateChanges = {0};
        // The listener counts state notifications; the count is compared before and after
        // forgetting.
        manager.addConnectionStateListener(() -> stateChanges[0]++);
        List<BluetoothDevice> found = new ArrayList<>();
        manager.startSpeakerScan(new BluetoothSpeakerManager.SpeakerScanCallback() {
            @Override public void onScanStarted() { events.add("scan"); }
            @Override public void onSpeakerFound(@NonNull BluetoothDevice device) { found.add(device); }
            @Override public void onScanStopped() { events.add("scan stopped"); }
        });
        for (BluetoothDevice device : new BluetoothDevice[]{phone, speaker}) {
            // These are the broadcasts classic discovery would send, with the phone first, so the
            // found list shows the manager filtered it out.
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(speaker), found);
        // Finding a speaker does not end discovery; only stopSpeakerScan does.
        assertTrue(adapter.isDiscovering());
        // the person closes the list before the scan times out
        manager.stopSpeakerScan();
        assertFalse(adapter.isDiscovering());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // Ten seconds after the manual stop, onScanStopped has still not been called, and only the
        // start was recorded.
        assertEquals(List.of("scan"), events);
        events.clear();

        // first tap pairs, the bond comes, then A2DP is connected (what the overlay does on BOND_BONDED)
        manager.connect(speaker, connection);
        // The first connect on an unbonded speaker only starts pairing and reports no connection.
        assertEquals(List.of("pairing"), events);
        assertEquals(BluetoothDevice.BOND_BONDED, speaker.getBondState());
        // Now that the speaker is bonded, this connect goes on to A2DP, and idling runs whatever
        // the manager posted.
        manager.connect(speaker, connection);
        ShadowLooper.idleMainLooper();
        // The test plays the system side here: the proxy lists the speaker as connected, and the
        // state-change broadcast reports the same state.
        shadowOf(a2dp[0]).addDevice(speaker, BluetoothProfile.STATE_CONNECTED);
        app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, speaker));
        // One second of looper time covers any work the manager delays after the broadcast.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(List.of("pairing", "connected"), events);
        assertTrue(manager.isConnected());
        assertEquals(speaker, manager.getConnectedDevice());

        // forget: A2DP dropped and the bond removed
        int before = stateChanges[0];
        // Passing true forgets the device, so the bond is removed as well as the A2DP link.
        manager.disconnect(speaker, true);
        assertEquals(BluetoothDevice.BOND_NONE, speaker.getBondState());
        // The count is compared with the earlier snapshot rather than exactly, since the connect
        // also changed it.
        assertTrue(stateChanges[0] > before);
    }
}
