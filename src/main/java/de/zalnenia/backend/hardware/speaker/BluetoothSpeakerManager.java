/*
 * Manages Bluetooth audio output devices over the A2DP profile: it finds bonded and scanned audio
 * devices, pairs or connects a chosen one, disconnects it and tells registered listeners when
 * connection state may have changed. The constructor asks the adapter for an A2DP profile proxy
 * asynchronously and registers a receiver for link and A2DP broadcasts. The proxy arrives later
 * through the service listener, and every connected-device query reads it, reporting no device
 * until then. Connect work runs as polling runnables on the main-thread handler, waiting first for
 * the proxy and then for the device to show up as connected. onDestroy stops scans, unregisters
 * the receiver, closes the proxy and drops listeners.
 */
package de.zalnenia.backend.hardware.speaker;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.heartrate.ScanOverReason;
import de.zalnenia.backend.hardware.heartrate.hr.StartStopScanCallback;
import de.zalnenia.utils.ServiceBluetoothUtilsKt;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

public class BluetoothSpeakerManager {

    /**
     * With 250 ms between checks and an 8000 ms limit, one wait makes about 33 checks, the first
     * immediately, before it gives up.
     */
    private static final long A2DP_STATE_POLL_INTERVAL_MS = 250L;
    private static final long A2DP_STATE_TIMEOUT_MS = 8000L;
    private static final long CLASSIC_SCAN_DURATION_MS = 5000L;

    /**
     * Weak reference to the application context; getContext returns null once it is collected, so
     * every user checks for null.
     */
    private final WeakReference<Context> contextRef;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by the service listener and cleared on service disconnect or in onDestroy; while null,
     * connected-device queries return null and connectA2dp waits.
     */
    private BluetoothProfile a2dpProfile;
    /**
     * Holds the return value of getProfileProxy, so a refused request leaves it false and can be
     * retried, while an accepted one blocks duplicate requests until onServiceConnected clears it.
     */
    private boolean a2dpProxyPending;

    private final BluetoothProfile.ServiceListener a2dpListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // The listener could be told about any profile, so only A2DP events touch the proxy.
            if (profile == BluetoothProfile.A2DP) {
                a2dpProxyPending = false;
                a2dpProfile = proxy;
                Timber.d("BluetoothSpeakerManager: A2DP profile connected");
                // Listeners that queried before the proxy existed got no device, so they are told
                // to query again.
                notifyConnectionStateChanged();
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.A2DP) {
                // Queries report no device from here on; connectA2dp requests a fresh proxy when
                // it finds this field null.
                a2dpProfile = null;
                Timber.d("BluetoothSpeakerManager: A2DP profile disconnected");
            }
        }
    };

    /**
     * Copy-on-write lets listeners add or remove themselves during notification, because iteration
     * runs over a snapshot.
     */
    private final List<SpeakerConnectionStateListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Both start events of the underlying scan map to onScanStarted and both stop events to
     * onScanStopped.
     */
    public interface SpeakerScanCallback {
        void onScanStarted();
        void onSpeakerFound(@NonNull BluetoothDevice device);
        void onScanStopped();
    }

    /**
     * onPairingStarted ends the connect attempt; nothing here continues once bonding finishes, so
     * connect must be called again afterwards.
     */
    public interface SpeakerConnectionCallback {
        void onConnectionSuccess();
        void onConnectionFailed();
        void onPairingStarted();
    }

    /**
     * Carries no data; receivers re-query isConnected or getConnectedDevice.
     */
    public interface SpeakerConnectionStateListener {
        void onSpeakerConnectionStateChanged();
    }

    public BluetoothSpeakerManager(@NonNull Context context) {
        // The application context is kept so that no Activity is held by this object.
        contextRef = new WeakReference<>(context.getApplicationContext());
        // The proxy is requested before anything else; until it arrives, isConnected returns
        // false.
        requestA2dpProfile();

        Context ctx = getContext();
        if (ctx != null) {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
            // The flag form exists from API 33; RECEIVER_NOT_EXPORTED limits delivery to system
            // and own-app broadcasts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ctx.registerReceiver(connectionStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                ctx.registerReceiver(connectionStateReceiver, filter);
            }
        }
    }

    /**
     * Instance field initializers run before the constructor body, so this receiver is already set
     * when the constructor registers it.
     */
    private final BroadcastReceiver connectionStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intent extras are not read; either action only prompts listeners to re-query state.
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)
                    || BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                notifyConnectionStateChanged();
            }
        }
    };

    @Nullable
    private Context getContext() {
        return contextRef != null ? contextRef.get() : null;
    }

    private void requestA2dpProfile() {
        Context context = getContext();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A pending request is not repeated, and without a context or adapter there is nothing to
        // ask.
        if (context == null || adapter == null || a2dpProxyPending) {
            return;
        }
        a2dpProxyPending = adapter.getProfileProxy(context, a2dpListener, BluetoothProfile.A2DP);
    }

    private boolean isA2dpDeviceConnected(@Nullable BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        List<BluetoothDevice> connected = getA2dpConnectedDevices();
        // BluetoothDevice equality compares hardware addresses, so a different object for the same
        // device still matches.
        return connected != null && connected.contains(device);
    }

    /**
     * Polls until the device's connected state equals expectedConnected; a match reports success
     * only when expecting a connection, while a timeout always reports failure, and both outcomes
     * notify listeners.
     */
    private void waitForA2dpState(@NonNull BluetoothDevice device,
                                  boolean expectedConnected,
                                  @Nullable SpeakerConnectionCallback callback) {
        // Taken once outside the runnable, so the 8000 ms limit counts from this call, not from
        // each poll.
        long startMs = System.currentTimeMillis();
        final Runnable poll = new Runnable() {
            @Override
            public void run() {
                boolean connected = isA2dpDeviceConnected(device);
                if (connected == expectedConnected) {
                    if (callback != null && expectedConnected) {
                        callback.onConnectionSuccess();
                    }
                    notifyConnectionStateChanged();
                    return;
                }
                if (System.currentTimeMillis() - startMs >= A2DP_STATE_TIMEOUT_MS) {
                    if (callback != null) {
                        callback.onConnectionFailed();
                    }
                    notifyConnectionStateChanged();
                    return;
                }
                // Reposts this same runnable, keeping startMs across polls.
                mainHandler.postDelayed(this, A2DP_STATE_POLL_INTERVAL_MS);
            }
        };
        // The first check runs on a later main-loop pass, never synchronously in the caller.
        mainHandler.post(poll);
    }

    public boolean isConnected() {
        List<BluetoothDevice> connected = getA2dpConnectedDevices();
        // Any connected A2DP device counts, including ones not connected through this class.
        return connected != null && !connected.isEmpty();
    }

    @Nullable
    public BluetoothDevice getConnectedDevice() {
        List<BluetoothDevice> connected = getA2dpConnectedDevices();
        if (connected == null || connected.isEmpty()) {
            return null;
        }
        // With several devices connected, the first in the profile's list is returned.
        return connected.get(0);
    }

    /** Liefert das aktuell verbundene Gerät zurück. */
    @Nullable
    public BluetoothDevice getLastConnectedDevice() {
        return getConnectedDevice();
    }

    private List<BluetoothDevice> getA2dpConnectedDevices() {
        // A local copy, so a service disconnect clearing the field cannot strike between the null
        // check and the cast.
        BluetoothProfile profile = a2dpProfile;
        if (profile == null) {
            return null;
        }
        try {
            // Errors such as a SecurityException for a missing Bluetooth permission are logged and
            // reported as null.
            return ((BluetoothA2dp) profile).getConnectedDevices();
        } catch (Exception e) {
            Timber.e(e, "BluetoothSpeakerManager: getConnectedDevices failed");
            return null;
        }
    }

    /**
     * Always returns a new list, empty when there is no adapter or no bonded set.
     */
    public List<BluetoothDevice> getBondedAudioDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return new ArrayList<>();
        }
        Set<BluetoothDevice> bonded = adapter.getBondedDevices();
        if (bonded == null) {
            return new ArrayList<>();
        }
        List<BluetoothDevice> result = new ArrayList<>();
        for (BluetoothDevice device : bonded) {
            if (isAudioDevice(device)) {
                result.add(device);
            }
        }
        return result;
    }

    /**
     * Any one of three tests marks a device as audio: one of the listed device classes, the
     * AUDIO_VIDEO major class, or the audio service bit; for example, a device of another major
     * class advertising the audio service counts. Errors while reading the class yield false.
     */
    public static boolean isAudioDevice(@NonNull BluetoothDevice device) {
        try {
            BluetoothClass bc = device.getBluetoothClass();
            if (bc == null) {
                return false;
            }
            int deviceClass = bc.getDeviceClass();
            int majorClass = bc.getMajorDeviceClass();
            if (deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET
                    || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES
                    || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE
                    || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO
                    || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED) {
                return true;
            }
            if (majorClass == BluetoothClass.Device.Major.AUDIO_VIDEO) {
                return true;
            }
            if (bc.hasService(BluetoothClass.Service.AUDIO)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public void startSpeakerScan(@Nullable SpeakerScanCallback callback) {
        // Without the monitor, the caller gets onScanStopped with no preceding onScanStarted, so
        // it can reset its state.
        if (ErgoApplication.getHeartRateMonitor() == null) {
            if (callback != null) {
                callback.onScanStopped();
            }
            return;
        }

        // Scanning is done by the heart-rate monitor's Bluetooth scan; this adapter translates its
        // events and filters results.
        currentScanCallback = new StartStopScanCallback() {
            @Override
            public void onScanStarted(long duration) {
                if (callback != null) {
                    callback.onScanStarted();
                }
            }

            @Override
            public void onSpeakerFound(BluetoothDevice mDevice) {
                // Non-audio devices are dropped silently.
                if (isAudioDevice(mDevice) && callback != null) {
                    callback.onSpeakerFound(mDevice);
                }
            }

            @Override
            public void onScanStopped(ScanOverReason reason) {
                // Cleared so a later stopSpeakerScan does nothing for an already finished scan.
                currentScanCallback = null;
                if (callback != null) {
                    callback.onScanStopped();
                }
            }

            @Override
            public void onClassicScan(long duration) {
                if (callback != null) {
                    callback.onScanStarted();
                }
            }

            @Override
            public void onClassicStop(ScanOverReason reason) {
                currentScanCallback = null;
                if (callback != null) {
                    callback.onScanStopped();
                }
            }
        };
        ErgoApplication.getHeartRateMonitor().scanForBluetooth(true, currentScanCallback);
    }

    /**
     * Only one scan is tracked; starting another replaces this reference.
     */
    private StartStopScanCallback currentScanCallback;

    public void stopSpeakerScan() {
        // Stopping passes the same callback instance used to start.
        if (currentScanCallback != null && ErgoApplication.getHeartRateMonitor() != null) {
            ErgoApplication.getHeartRateMonitor().scanForBluetooth(false, currentScanCallback);
            currentScanCallback = null;
        }
    }

    public void connect(@Nullable BluetoothDevice device, @Nullable SpeakerConnectionCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onConnectionFailed();
            }
            return;
        }
        try {
            // An unbonded device only gets a bond request; false means pairing could not start.
            if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                boolean ok = device.createBond();
                if (!ok) {
                    Timber.w("BluetoothSpeakerManager: createBond returned false");
                    if (callback != null) {
                        callback.onConnectionFailed();
                    }
                    return;
                }
                if (callback != null) {
                    callback.onPairingStarted();
                }
                return;
            }
            // Only already bonded devices reach the A2DP connection step.
            connectA2dp(device, callback);
        } catch (Exception e) {
            Timber.e(e, "BluetoothSpeakerManager: connect failed");
            if (callback != null) {
                callback.onConnectionFailed();
            }
        }
    }

    /**
     * Waits up to 8000 ms for the proxy, then calls connect on it and waits another 8000 ms via
     * waitForA2dpState, which takes its own start time, so a full attempt can take about 16
     * seconds.
     */
    public void connectA2dp(@Nullable BluetoothDevice device, @Nullable SpeakerConnectionCallback callback) {
        if (device == null) {
            if (callback != null) {
                callback.onConnectionFailed();
            }
            return;
        }
        if (a2dpProfile == null) {
            requestA2dpProfile();
        }
        long startMs = System.currentTimeMillis();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (a2dpProfile == null) {
                    if (System.currentTimeMillis() - startMs >= A2DP_STATE_TIMEOUT_MS) {
                        if (callback != null) {
                            callback.onConnectionFailed();
                        }
                        return;
                    }
                    mainHandler.postDelayed(this, A2DP_STATE_POLL_INTERVAL_MS);
                    return;
                }
                try {
                    // connect is looked up by name on the proxy's runtime class; a missing method,
                    // denied access or invocation error all land in the catch and report failure.
                    Method m = a2dpProfile.getClass().getMethod("connect", BluetoothDevice.class);
                    m.setAccessible(true);
                    m.invoke(a2dpProfile, device);
                    waitForA2dpState(device, true, callback);
                } catch (Exception e) {
                    Timber.e(e, "BluetoothSpeakerManager: A2DP connect failed");
                    if (callback != null) {
                        callback.onConnectionFailed();
                    }
                }
            }
        });
    }

    /**
     * No callback: errors are only logged, and since all steps share one try, a failing A2DP
     * disconnect also skips unpairing and the notification.
     */
    public void disconnect(@Nullable BluetoothDevice device, boolean unpair) {
        if (device == null) {
            return;
        }
        try {
            BluetoothProfile profile = a2dpProfile;
            if (profile != null) {
                Method m = profile.getClass().getMethod("disconnect", BluetoothDevice.class);
                m.setAccessible(true);
                m.invoke(profile, device);
            }
            if (unpair) {
                // Unpairing is keyed by the device's address.
                ServiceBluetoothUtilsKt.disconnectUnpairDevice(device.getAddress());
            }
            notifyConnectionStateChanged();
        } catch (Exception e) {
            Timber.e(e, "BluetoothSpeakerManager: disconnect failed");
        }
    }

    public void addConnectionStateListener(@Nullable SpeakerConnectionStateListener listener) {
        // Null is ignored, but duplicates are kept and would be notified once per entry.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeConnectionStateListener(@Nullable SpeakerConnectionStateListener listener) {
        // Removes one entry; a listener added twice stays registered once.
        listeners.remove(listener);
    }

    private void notifyConnectionStateChanged() {
        for (SpeakerConnectionStateListener listener : listeners) {
            // Each listener is isolated, so one throwing does not stop the rest.
            try {
                listener.onSpeakerConnectionStateChanged();
            } catch (Exception e) {
                Timber.e(e, "BluetoothSpeakerManager: listener error");
            }
        }
    }

    public void onDestroy() {
        // The scan is stopped first so its callback cannot fire after cleanup.
        stopSpeakerScan();
        Context context = getContext();
        if (context != null) {
            try {
                // Caught because unregistering a receiver that was never registered, as when the
                // context was already gone at construction, throws.
                context.unregisterReceiver(connectionStateReceiver);
            } catch (Exception e) {
                Timber.w(e, "BluetoothSpeakerManager: unregisterReceiver");
            }
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (context != null && adapter != null && a2dpProfile != null) {
            try {
                // The proxy is closed only while a context still exists; the field is cleared in
                // that branch either way.
                adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dpProfile);
            } catch (Exception e) {
                Timber.e(e, "BluetoothSpeakerManager: closeProfileProxy failed");
            }
            a2dpProfile = null;
        }
        // Cleared last, after the stop and disconnect steps that could still notify.
        listeners.clear();
    }
}
