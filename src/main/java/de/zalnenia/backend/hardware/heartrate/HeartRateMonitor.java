/*
 * Gives the app one entry point to heart-rate monitoring: connect, disconnect, source switching,
 * sign-in and screen events become triggers or calls on an HrConnectionController that owns a
 * BleHrSource and an AppleWatchHrSource, and BPM and battery readings are read back from it.
 * Alongside that it runs its own timed scans: a BLE scan filtered by one service UUID, and a
 * classic Bluetooth discovery fed by a broadcast receiver, each ended by a Runnable posted to a
 * main-looper Handler after scanDuration. The auto-connect flag lives in HeartRateMonitorStorage
 * and is pushed to the controller. When no application instance exists at construction the
 * controller stays null, and the forwarding methods fall back to no-ops or defaults.
 */
package de.zalnenia.backend.hardware.heartrate;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.ParcelUuid;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.heartrate.hr.ExtendedBluetoothDevice;
import de.zalnenia.backend.hardware.heartrate.hr.StartStopScanCallback;
import de.zalnenia.backend.persistence.HeartRateMonitorStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

import timber.log.Timber;

/**
 * Heart-rate monitor façade. Delegates connection-state logic to
 * {@link HrConnectionController}; handles the user-facing API, BLE and classic scanning
 * and the auto-connect preference.
 */
public class HeartRateMonitor {

    public static final String TAG = "HeartRateMonitor";

    public static final String KEY_AUTO_CONNECT                 = "pref_key.auto_connect_ble_hearrate";
    public static final String DEFAULT_NO_NAME                  = "no name";
    /**
     * Passed unchanged to ScanSettings.Builder.setScanMode when a BLE scan starts.
     */
    public static final int DEFAULT_SCAN_MODE                 = 1;
    /**
     * Static, so one value in milliseconds (3000 by default) is shared by every instance; it is
     * read when a scan starts, so setScanDuration affects only scans started afterwards.
     */
    private static long scanDuration = 3 * 1000;

    private Handler  mHandler;
    private BluetoothAdapter mBtAdapter;
    /**
     * Callback of the classic discovery in progress; the receiver drops broadcasts while it is
     * null, and a stop request acts only when it passes this same instance.
     */
    StartStopScanCallback scanCallbackGLoabal;
    /**
     * True only between a successful BLE startScan and the next stopScan, which checks it so the
     * scanner is not asked to stop twice.
     */
    boolean mIsScanning = false;
    /**
     * Addresses already reported in the current classic discovery, so each device is reported
     * once; cleared on timeout and on stop.
     */
    final ArrayList<String> mDeviceList = new ArrayList<String>();
    /**
     * Kept so a new scan can cancel the previous scan's timeout before posting its own.
     */
    private Runnable mBleScanTimeout;
    private Runnable mClassicScanTimeout;

    // Per-source backends + controller.
    private BleHrSource         bleSource;
    private AppleWatchHrSource appleWatchSource;
    private HrConnectionController controller;

    /**
     * Without an application instance it returns before anything is built, leaving the handler,
     * sources and controller null. Otherwise the two sources are listed BLE first and handed to
     * the controller, which gets the stored auto-connect flag before any trigger can reach it.
     */
    public HeartRateMonitor() {
        if (ErgoApplication.getInstance() == null) {
            return;
        }
        Timber.i("HeartRateMonitor constructor called");
        mHandler = new Handler(ErgoApplication.getInstance().getMainLooper());
        bleSource         = new BleHrSource(ErgoApplication.getInstance().getApplicationContext());
        appleWatchSource = new AppleWatchHrSource();
        java.util.List<HrSource> list = new java.util.ArrayList<>();
        list.add(bleSource);
        list.add(appleWatchSource);
        controller = new HrConnectionController(list);
        controller.setAutoConnectEnabled(isAutoConnectEnabled());
        // Listen for screen-state events to trigger a reconnect on screen-on
        try {
            // EventBus throws when an object registers twice, so the check keeps a repeated
            // registration from failing; any other failure is only logged, and screen events then
            // never arrive.
            if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
                org.greenrobot.eventbus.EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            Timber.w(e, "HeartRateMonitor: EventBus.register failed");
        }
    }

    /**
     * BACKGROUND mode moves delivery off the main thread when the event is posted from it;
     * screen-off events are ignored, and screen-on is handled the same way as onScreenUnlock.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.BACKGROUND)
    public void onScreenStateEvent(de.zalnenia.displayManagement.screenState.ScreenStateEvent event) {
        if (event == null || controller == null) return;
        if (!event.isOn()) return; // Only screen-on is handled.
        controller.onTrigger(de.zalnenia.backend.hardware.heartrate.HrConnectTrigger.SCREEN_UNLOCK, null, null);
    }

    // ---- public per-source / per-device API ----

    /** Registered sources of the controller. */
    public java.util.List<HrSource> getSources() {
        return controller != null ? controller.getSources() : java.util.Collections.emptyList();
    }

    /** Devices currently available from the controller's sources. */
    public java.util.List<HrConnectableItem> getAvailableDevices() {
        return controller != null ? controller.getAvailableDevices() : java.util.Collections.emptyList();
    }

    /** Starts device discovery via the controller. */
    public void startDeviceDiscovery() {
        if (controller != null) controller.startDeviceDiscovery();
    }

    public void stopDeviceDiscovery() {
        if (controller != null) controller.stopDeviceDiscovery();
    }

    /** Sets the filter the controller applies to discovered devices. */
    public void setDiscoveryFilter(java.util.function.Predicate<HrConnectableItem> filter) {
        if (controller != null) controller.setDiscoveryFilter(filter);
    }

    /** Connect on a specific source. For BLE, {@code itemId} is the MAC address; it may be {@code null}. */
    public void connect(String sourceId, String itemId) {
        Timber.i("[AW-Diag] HeartRateMonitor.connect sourceId=%s itemId=%s controller=%b", sourceId, itemId, controller != null);
        if (controller != null) {
            controller.onTrigger(de.zalnenia.backend.hardware.heartrate.HrConnectTrigger.USER_BUTTON_CONNECT, sourceId, itemId);
        }
    }

    /** Connect on a source without naming a specific item. */
    public void connect(String sourceId) {
        connect(sourceId, null);
    }

    /** Disconnect whichever source is currently active. */
    public void disconnect() {
        if (controller != null) {
            controller.onTrigger(de.zalnenia.backend.hardware.heartrate.HrDisconnectTrigger.USER_BUTTON_DISCONNECT);
        }
    }

    /** Accepts a pending switch to the given source. */
    public void acceptSourceSwitch(String sourceId, String itemId) {
        if (controller != null) controller.acceptSourceSwitch(sourceId, itemId);
    }

    /** Rejects a pending switch to the given source. */
    public void rejectSourceSwitch(String sourceId) {
        if (controller != null) controller.rejectSourceSwitch(sourceId);
    }

    /** Forget / "Clear" operation. Only handles the BLE source: clears the per-user remembered MAC
     *  and the user's device row, and disconnects if the BLE source is active. */
    public void forgetDevice(String sourceId, String itemId) {
        // Any other sourceId is ignored. The stored MAC is cleared only when a user is signed in.
        // A failure in the database helper is logged and swallowed so the disconnect step still
        // runs, and the disconnect trigger fires only if the BLE source is the active one.
        if ("ble".equals(sourceId) && bleSource != null) {
            String userId = de.zalnenia.ErgoApplication.getUserManager() != null
                ? de.zalnenia.ErgoApplication.getUserManager().getIfisUser() : null;
            if (userId != null) bleSource.clearStoredMac(userId);
            // Also wipe the BLEDevices DB row for this user.
            try {
                if (de.zalnenia.ErgoApplication.getInstance() != null) {
                    new de.zalnenia.backend.logging.database.BLEDevicesTableHelper(
                            de.zalnenia.ErgoApplication.getInstance()).deleteUsersDevice(userId);
                }
            } catch (Exception e) {
                Timber.w(e, "forgetDevice: helper.deleteUsersDevice failed");
            }
            HrSource active = controller != null ? controller.getActive() : null;
            boolean wasActive = active != null && active.id().equals(sourceId);
            if (wasActive) disconnect();
        }
    }

    public HrSource getActiveSource() {
        return controller != null ? controller.getActive() : null;
    }

    public HrPhase getNewPhase() {
        return controller != null ? controller.getPhase() : HrPhase.DISCONNECTED;
    }

    /** Called on app boot when a user is already signed in. Passes the user to the
     *  controller and fires a BOOT_WITH_USER trigger. */
    public void onAppBootedWithUser() {
        if (controller == null) return;
        // Nothing happens without a signed-in user; the user is handed over before BOOT_WITH_USER
        // fires, so the controller already has it when the trigger arrives.
        String uid = de.zalnenia.ErgoApplication.getUserManager()!=null?de.zalnenia.ErgoApplication.getUserManager().getIfisUser():null;
        if (uid == null) return;
        controller.onUserSignedIn(uid);
        controller.onTrigger(de.zalnenia.backend.hardware.heartrate.HrConnectTrigger.BOOT_WITH_USER, null, null);
    }

    /** Passes a signed-in user to the controller. */
    public void onUserSignIn(String uid) {
        if (controller == null) return;
        // Only hands the user over; no connect trigger fires here, unlike onAppBootedWithUser.
        controller.onUserSignedIn(uid);
    }

    public void onUserSignOut() {
        if (controller == null) return;
        controller.onUserSignedOut();
    }

    /** Fires a SCREEN_UNLOCK trigger on the controller. */
    public void onScreenUnlock() {
        if (controller == null) return;
        controller.onTrigger(de.zalnenia.backend.hardware.heartrate.HrConnectTrigger.SCREEN_UNLOCK, null, null);
    }

    /*********************************** name parsing **********************************/

    public static String parseName(final String input) {
        if (input == null) {
            return DEFAULT_NO_NAME;
        } else if (
                input.startsWith("AUG ") &&
                ExtendedBluetoothDevice.doesMatchWithNameLength(input)
        ) {
            return input.replace("AUG ", "AUGLETICS ");
        } else {
            return input;
        }
    }

    public static String parseName(final BluetoothDevice device) {
        // A null device or null name maps to DEFAULT_NO_NAME, which then passes through the other
        // overload unchanged.
        return parseName(device == null || device.getName() == null ? DEFAULT_NO_NAME : device.getName());
    }

    /*********************************** Measurements **********************************/

    public int getBatteryMeasurement(){
        // Returns 0 unless the phase is CONNECTED and an active source exists; a negative percent
        // from the source is clamped, so -1 yields 0.
        if (isConnected()) {
            if(controller != null) {
                HrSource a = controller.getActive();
                if (a == null) return 0;
                int p = a.latestBatteryPercent();
                return Math.max(p, 0);
            }
        }
        return 0;
    }

    public int getHeartRate() {
        if(controller != null) {
            // Any non-positive reading is reported as 0, the same value as having no controller.
            int bpm = controller.getCurrentBpm();
            if (bpm > 0) return bpm;
        }
        return 0;
    }

    public boolean isConnected(){
        return controller != null && controller.getPhase() == HrPhase.CONNECTED;
    }

    /** Returns the {@link BluetoothDevice} for the active connection if and only if the
     *  active source is the BLE source; {@code null} otherwise. */
    public BluetoothDevice getConnectedDevice() {
        // A device is returned only when connected, the active source's id is "ble" and its active
        // item id is a non-empty address. getRemoteDevice throws IllegalArgumentException for a
        // malformed address, which is logged and turned into null.
        if (controller == null) return null;
        if (controller.getPhase() != HrPhase.CONNECTED) return null;
        HrSource active = controller.getActive();
        if (active == null || !"ble".equals(active.id())) return null;
        String addr = active.activeItemId();
        if (addr == null || addr.isEmpty()) return null;
        BluetoothAdapter ad = BluetoothAdapter.getDefaultAdapter();
        if (ad == null) return null;
        try {
            return ad.getRemoteDevice(addr);
        } catch (IllegalArgumentException e) {
            Timber.w(e, "getConnectedDevice: invalid MAC %s", addr);
            return null;
        }
    }

    /**
     * Returns false when no application instance exists, the adapter is missing or switched off,
     * or startScan throws; on those paths no callback is invoked. Otherwise it returns the
     * scanning state after the call: true after a start, false after a stop. Both of these
     * branches end by reporting onClassicScan(scanDuration).
     */
    public boolean scan(final boolean enable, StartStopScanCallback callback) {
        if (ErgoApplication.getInstance() == null) {
            return false;
        }

        final BluetoothManager manager = (BluetoothManager) ErgoApplication.getInstance().getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter adapter = manager.getAdapter();

        if (adapter == null || !adapter.isEnabled()) return false;

        if (enable) {
            final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
            // A report delay of 1000 ms makes the scanner deliver results in batches about once a
            // second, instead of once per advertisement.
            final ScanSettings settings = new ScanSettings.Builder()
                    .setLegacy(false)
                    .setScanMode(DEFAULT_SCAN_MODE)
                    .setReportDelay(1000L)
                    .setUseHardwareBatchingIfSupported(false)
                    .build();

            final List<ScanFilter> filters = new ArrayList<>();
            // One filter on the service UUID from getFilter, so only devices advertising that
            // service are reported.
            filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(getFilter())).build());

            try {
                scanner.startScan(filters, settings, callback);
            } catch (IllegalStateException ise) {
                Timber.e(ise, " HeartRateMonitor Failed to start scan ");
                return false;
            }

            // Set before the timeout is posted, because the timeout stops the scan only while this
            // flag is true.
            mIsScanning = true;
            callback.onScanStarted(scanDuration);
            // Cancels an earlier scan's timeout so it cannot end this scan early: with 3000 ms, a
            // restart at 2000 ms would otherwise be cut off at 3000 ms instead of at 5000 ms.
            if (mBleScanTimeout != null) {
                mHandler.removeCallbacks(mBleScanTimeout);
            }
            // Stops the scanner, then reports Timeout; stopScan already clears mIsScanning, so the
            // last assignment only repeats it.
            mBleScanTimeout = () -> {
                if (mIsScanning) {
                    // stop scanning
                    stopScan(callback);
                    callback.onScanStopped(ScanOverReason.Timeout);
                    mIsScanning = false;
                }
            };
            mHandler.postDelayed(mBleScanTimeout, scanDuration);
        } else {
            // A manual stop is also reported with ScanOverReason.Timeout.
            stopScan(callback);
            callback.onScanStopped(ScanOverReason.Timeout);
            mIsScanning = false;
        }
        // also report the classic scan duration to the callback
        callback.onClassicScan(scanDuration);
        return mIsScanning;
    }

    /**
     * False stops the scan that callback started. mDeviceList deduplicates found devices by
     * address and is emptied when the scan stops or the timeout fires.
     */
    public void scanForBluetooth(boolean isStatrted, StartStopScanCallback callback){
        // Starting registers mBtReceiver for ACTION_FOUND, reports onClassicScan, replaces any
        // pending classic timeout and starts discovery on the default adapter. The timeout stops a
        // running BLE scan, reports onClassicStop(Timeout), cancels discovery, unregisters the
        // receiver and clears the seen addresses.
        if(isStatrted){
            scanCallbackGLoabal = callback;
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            if (ErgoApplication.getInstance() != null) {
                ErgoApplication.getInstance().registerReceiver(mBtReceiver, filter);
            }
            scanCallbackGLoabal.onClassicScan(scanDuration);

            if (mClassicScanTimeout != null) {
                mHandler.removeCallbacks(mClassicScanTimeout);
            }
            mClassicScanTimeout = () -> {
                if(scanCallbackGLoabal == null) return;

                // Also ends a BLE scan if one is running, passing the classic callback to the
                // scanner.
                stopScan(scanCallbackGLoabal);
                scanCallbackGLoabal.onClassicStop(ScanOverReason.Timeout);

                // Stop searching
                if (mBtAdapter != null) {
                    mBtAdapter.cancelDiscovery();
                }
                unregisterBtReceiver();
                mDeviceList.clear();
            };
            mHandler.postDelayed(mClassicScanTimeout, scanDuration);
            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBtAdapter != null) {
                mBtAdapter.startDiscovery();
            } else {
                Timber.d("Bluetooth is not available");
            }
        } else if (scanCallbackGLoabal == callback) {
            // the pending timeout is cancelled
            if (mClassicScanTimeout != null) {
                mHandler.removeCallbacks(mClassicScanTimeout);
            }
            unregisterBtReceiver();
            scanCallbackGLoabal = null;
            if (mBtAdapter != null) {
                mBtAdapter.cancelDiscovery();
            }
            mDeviceList.clear();
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * swallowing it makes repeated stops and timeouts harmless.
     */
    private void unregisterBtReceiver() {
        if (ErgoApplication.getInstance() == null) return;
        try {
            ErgoApplication.getInstance().unregisterReceiver(mBtReceiver);
        } catch (IllegalArgumentException ignored) {
            // not registered
        }
    }

    /** Called to stop a scan in progress */
    private void stopScan(final StartStopScanCallback callback) {
        // The scanner matches a stop to its scan by the callback object, so this must be the one
        // passed to startScan.
        if (mIsScanning) {
            BluetoothLeScannerCompat.getScanner().stopScan(callback);
            mIsScanning = false;
        }
    }

    public boolean isAutoConnectEnabled() {
        return ErgoApplication.getInstance() == null ? false : HeartRateMonitorStorage.getAutoConnect();
    }

    public void setAutoConnectEnabled(final boolean value){
        // Unchanged values are ignored, so neither storage nor the controller is touched; the
        // check reads storage, so with no application instance it compares against false.
        if (value == isAutoConnectEnabled()) return;
        if (ErgoApplication.getInstance() == null) return;
        HeartRateMonitorStorage.setAutoConnect(value);
        if (controller != null) controller.setAutoConnectEnabled(value);
    }

    /*********************************** local utilities **********************************/

    private static UUID getFilter() {
        return UUID.fromString("0000180D-0000-1000-8000-00805f9b34fb");
    }

    public void onDestroy() {
        // Undoes what the constructor and the scans set up; removeCallbacksAndMessages(null) drops
        // both scan timeouts so neither fires after teardown.
        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }
        if (ErgoApplication.getInstance() != null) {
            try {
                ErgoApplication.getInstance().unregisterReceiver(mBtReceiver);
            } catch (Exception ignored) {
                // not registered
            }
        }
    }

    /**
     * Reports each found device once per classic discovery by remembering its address; broadcasts
     * are ignored while no classic callback is set, or when the device or its address is missing.
     */
    private final BroadcastReceiver mBtReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(scanCallbackGLoabal == null) return;

            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device =  intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device==null ||  device.getAddress() == null ) return;

                if (!mDeviceList.contains(device.getAddress())) {
                    mDeviceList.add(device.getAddress());

                    scanCallbackGLoabal.onSpeakerFound(device);
                }
            }
        }
    };
    /*********************************** Duration **********************************/


    public static long getScanDuration() {
        return scanDuration;
    }

    /**
     * Changes the duration for every instance; scans already running keep the timeout they posted.
     */
    public static void setScanDuration(long scanDuration1) {
        scanDuration = scanDuration1;
    }
}
