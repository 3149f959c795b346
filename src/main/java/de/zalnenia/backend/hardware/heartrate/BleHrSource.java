package de.zalnenia.backend.hardware.heartrate;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.heartrate.ble.HRRecordReceiveEvent;
import de.zalnenia.backend.hardware.heartrate.ble.HRService;
import de.zalnenia.backend.logging.database.BLEDevicesTableHelper;
import de.zalnenia.utils.LocaleHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

import timber.log.Timber;

/**
 * Bridge between the {@link HrSource} interface and the BLE stack
 * driven by {@link HRService}.
 *
 * <p>Connections are started and stopped through {@link HRService};
 * state, data, battery and error updates arrive as local broadcasts.
 */
public final class BleHrSource implements HrSource {

    private static final String TAG = "BleHrSource";

    public static final String ID = "ble";

    /** Standard Bluetooth HR service UUID. */
    static final UUID HR_SERVICE_UUID =
            UUID.fromString("0000180D-0000-1000-8000-00805f9b34fb");

    /** Duration of the brief scan for devices known to the current user. */
    private static final long BRIEF_SCAN_MS = 10_000L;
    /**
     * Connect-attempt timeout — once we entered CONNECTING, this fires if
     * we don't reach CONNECTED within this window.
     */
    private static final long CONNECT_TIMEOUT_MS = 15_000L;
    /**
     * After {@link #BLE_STALE_MS} of no HR sample while CONNECTED, we
     * emit ERROR(STALE_DATA).
     */
    private static final long BLE_STALE_MS = 3000L;
    /** SharedPreferences key prefix for remembered MACs. */
    private static final String PREF_AUTO_CONNECT_PREFIX = "auto_connect_";

    private final Context                appCtx;
    private final SharedPreferences      prefs;
    private final android.os.HandlerThread workThreadOwner;
    private final Handler                workHandler;

    private final HrSourceMeta meta;

    private HrSourceSink sink;

    private volatile HrPhase phase         = HrPhase.DISCONNECTED;
    private volatile String  currentMac;     // null when disconnected
    private volatile String  userId;
    private volatile int     latestBpm     = -1;
    /** Battery level reported by the BLE service broadcast, or -1 unknown. */
    private volatile int     latestBattery = -1;
    /**
     * Timestamp of the most recent fresh BPM sample. {@code -1} when no
     * sample seen yet. Updated only from {@link #handleHrBroadcast}.
     */
    private volatile long    lastFreshTimestampMs = -1L;

    /**
     * MAC of the most recent {@link #connectItem} call. Used as the
     * fallback target when {@link #connectItem} is called with an empty
     * id; cleared on {@link #disconnect()} and sign-out.
     */
    private volatile String  lastAttemptedMac;

    private final List<HrConnectableItem> currentItems = new CopyOnWriteArrayList<>();

    /**
     * Results from the most recent discovery scan. Reset when a new
     * discovery cycle begins or discovery is stopped; read by
     * {@link #getCurrentItems()}.
     */
    private final List<HrConnectableItem> scanResults = new CopyOnWriteArrayList<>();
    private ScanCallback briefScanCallback;
    /** Delayed stop of the brief scan; one instance so it can be removed again. */
    private final Runnable briefScanStopRunnable = this::stopBriefScan;

    /** Callback of the running discovery scan, or null. */
    private ScanCallback discoveryScanCallback;
    private boolean         discoveryRunning    = false;
    private boolean         briefScanRunning    = false;
    private boolean         receiverRegistered  = false;

    /**
     * Set when {@link #disconnect()} was called while CONNECTING or
     * CONNECTED. When the DISCONNECTED state arrives we mute the
     * user-facing ERROR + the sink-onSourceConnectionLost callback —
     * disconnect is not a failure.
     */
    private volatile boolean userRequestedDisconnect = false;

    /**
     * LocalBroadcastManager delivers on the main thread; posting to workHandler runs every state
     * change on the same thread as the connect timeout, stale watchdog and delayed name fetch, so
     * they never interleave. Actions are never null past this point, which handleHrBroadcast
     * needs.
     */
    private final BroadcastReceiver hrReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            // Handle the broadcast on the work thread.
            workHandler.post(() -> handleHrBroadcast(intent));
        }
    };

    private final Runnable connectTimeoutRunnable = this::handleConnectTimeout;
    /**
     * Stale-data watchdog. Scheduled on every fresh HR sample. When it
     * fires while still CONNECTED, no data is flowing → emit
     * {@code ERROR(STALE_DATA)} so the UI can surface it.
     */
    private final Runnable staleCheckRunnable = () -> {
        // Fires at most once per gap: after it the phase is ERROR, and it is only rescheduled by
        // the next sample, which also restores CONNECTED.
        if (phase != HrPhase.CONNECTED) return;
        Timber.w("[%s] stale: no sample for %d ms", TAG, BLE_STALE_MS);
        emitPhase(HrPhase.ERROR, HrError.STALE_DATA);
        latestBpm = -1;
        HrSourceSink s = sink;
        if (s != null) s.onSourceConnectionLost(ID);
    };

    public BleHrSource(Context appCtx) {
        this.appCtx = appCtx;
        this.prefs  = PreferenceManager.getDefaultSharedPreferences(appCtx);
        HandlerThread t = new HandlerThread("BleHrThread");
        t.start();
        this.workThreadOwner = t;
        this.workHandler = new Handler(workThreadOwner.getLooper());
        this.meta = new HrSourceMeta(
                LocaleHelper.getString(R.string.heart_rate_device),
                R.drawable.heart_connected,
                false);
        // Registered once at construction, so broadcasts are handled for the whole lifetime of
        // this object.
        registerReceiver();
    }

    // --- metadata -------------------------------------------------------

    @Override public String     id()                            { return ID; }
    @Override public HrSourceMeta meta()                        { return meta; }
    @Override public boolean      canConnect(String userId){
        if (userId == null) return false;
        // BLE source can connect once the user has a remembered MAC
        // and Bluetooth is enabled.
        String m = prefs.getString(PREF_AUTO_CONNECT_PREFIX + userId, null);
        // An empty stored MAC counts as none.
        if (m == null || m.isEmpty()) return false;
        BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
        return a != null && a.isEnabled();
    }
    @Override public int          priority()                      { return 0; }
    /**
     * Same window the stale watchdog uses.
     */
    @Override public long         staleAfterMs()                  { return BLE_STALE_MS; }

    // --- items ----------------------------------------------------------

    @Override
    public List<HrConnectableItem> getCurrentItems() {
        List<HrConnectableItem> items = new ArrayList<>();
        String uid = userId;

        // 1) Gather known names for this user.
        Map<String, String> knownNames = new HashMap<>();
        if (uid != null && ErgoApplication.getInstance() != null) {
            try {
                BLEDevicesTableHelper dbHelper =
                        new BLEDevicesTableHelper(ErgoApplication.getInstance());
                List<String[]> persisted = dbHelper.findUserHistory(uid);
                for (String[] entry : persisted) {
                    String mac = entry[0];
                    // History rows without a name are dropped, so a known MAC without a name
                    // appears only via the remembered MAC or a scan.
                    String name = entry.length > 1 ? entry[1] : null;
                    if (mac != null && name != null && !name.isEmpty()) {
                        knownNames.put(mac, name);
                    }
                }
            } catch (Exception e) {
                Timber.w(e, "[%s] history lookup failed", TAG);
            }
        }

        // 2) Remembered MAC (auto-reconnect).
        String rememberedMac = null;
        if (uid != null) {
            rememberedMac = prefs.getString(PREF_AUTO_CONNECT_PREFIX + uid, null);
            if (rememberedMac != null && !rememberedMac.isEmpty()) {
                // "connected" is also true for a device seen in the current scan results, not only
                // for the active one.
                boolean connected =
                        (currentMac != null && currentMac.equals(rememberedMac))
                        || containsMac(scanResults, rememberedMac);
                // displayName: DB > scan-results (by MAC) > remote name >
                // generic placeholder.
                String name = knownNames.get(rememberedMac);
                if (name == null) {
                    int idx = indexOfMac(scanResults, rememberedMac);
                    if (idx >= 0) {
                        HrConnectableItem item = scanResults.get(idx);
                        if (item != null && item.displayName != null && !item.displayName.isEmpty()
                                && !item.displayName.startsWith("HR ")) {
                            name = item.displayName;
                        }
                    }
                }
                if (name == null) {
                    try {
                        BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
                        if (a != null) {
                            BluetoothDevice dev = a.getRemoteDevice(rememberedMac);
                            if (dev != null && dev.getName() != null
                                    && !dev.getName().isEmpty()) {
                                name = dev.getName();
                            }
                        }
                    } catch (Exception ignored) {}
                }
                if (name == null) name = displayNameForMac(rememberedMac);  // placeholder
                items.add(new HrConnectableItem(ID, rememberedMac, name,
                        R.drawable.heart_connected, connected));
            }
        }

        // 3) All devices with history — even without current scan results.
        for (Map.Entry<String, String> e : knownNames.entrySet()) {
            String mac = e.getKey();
            if (containsMac(items, mac)) continue;
            boolean connected = (currentMac != null && currentMac.equals(mac))
                    || containsMac(scanResults, mac);
            items.add(new HrConnectableItem(ID, mac, e.getValue(),
                    R.drawable.heart_connected, connected));
        }

        // 4) Newly discovered devices from scan results (not in history yet).
        for (HrConnectableItem r : scanResults) {
            if (containsMac(items, r.itemId)) continue;
            items.add(r);
        }

        return items;
    }

    // --- discovery ------------------------------------------------------

    @Override
    public void startDiscovery() {
        if (discoveryRunning) return;
        discoveryRunning = true;
        // Clearing and notifying up front makes the UI drop results from the previous discovery
        // cycle.
        scanResults.clear();
        if (sink != null) sink.onSourceItemsChanged(ID);

        BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        ScanSettings settings = new ScanSettings.Builder()
                .setLegacy(false)
                .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                .setReportDelay(500L)
                .setUseHardwareBatchingIfSupported(false)
                .build();
        List<ScanFilter> filters = Collections.singletonList(
                new no.nordicsemi.android.support.v18.scanner.ScanFilter.Builder()
                        .setServiceUuid(new ParcelUuid(HR_SERVICE_UUID))
                        .build());

        discoveryScanCallback = new ScanCallback() {
            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                boolean changed = false;
                for (ScanResult r : results) {
                    android.bluetooth.BluetoothDevice dev = r.getDevice();
                    if (dev == null || dev.getAddress() == null) continue;
                    String mac  = dev.getAddress();
                    String name = dev.getName() != null ? dev.getName() : displayNameForMac(mac);
                    int idx = indexOfMac(scanResults, mac);
                    if (idx < 0) {
                        scanResults.add(new HrConnectableItem(
                                ID, mac, name, R.drawable.heart_connected, true));
                        changed = true;
                    } else {
                        // Update name if device name becomes available.
                        HrConnectableItem existing = scanResults.get(idx);
                        // Only a placeholder name ("HR " + MAC tail) is replaced by a real one; a
                        // real name, once seen, is never overwritten.
                        if (existing != null && existing.displayName != null
                                && existing.displayName.startsWith("HR ")
                                && dev.getName() != null && !dev.getName().equals(existing.displayName)) {
                            scanResults.set(idx, new HrConnectableItem(
                                    ID, mac, dev.getName(), R.drawable.heart_connected, true));
                            changed = true;
                        }
                    }
                }
                // The sink is notified at most once per batch, and only if an item was added or
                // renamed.
                if (changed && sink != null) sink.onSourceItemsChanged(ID);
            }
        };
        try {
            scanner.startScan(filters, settings, discoveryScanCallback);
        } catch (Exception e) {
            Timber.e(e, "[%s] startDiscovery failed", TAG);
            discoveryRunning = false;
        }
    }

    @Override
    public void stopDiscovery() {
        stopDiscoveryInternal(true);
    }

    private void stopDiscoveryInternal(boolean clearItems) {
        if (discoveryRunning) {
            discoveryRunning = false;
            try {
                BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
                if (discoveryScanCallback != null) scanner.stopScan(discoveryScanCallback);
            } catch (Exception e) {
                Timber.w(e, "[%s] stopDiscovery", TAG);
            }
            discoveryScanCallback = null;
        }
        if (clearItems) scanResults.clear();
        // The sink is notified even when no discovery was running.
        if (sink != null) sink.onSourceItemsChanged(ID);
    }

    private static int indexOfMac(List<HrConnectableItem> list, String mac) {
        for (int i = 0; i < list.size(); i++) {
            HrConnectableItem item = list.get(i);
            if (item != null && mac.equals(item.itemId)) return i;
        }
        return -1;
    }

    @Override
    public void requestKnownDeviceScan(String userId) {
        if (userId == null) return;
        // Scan only when no MAC is remembered for the user.
        if (hasStoredMacForUser(userId)) {
            return;
        }
        startBriefScan();
    }

    // --- connection lifecycle ------------------------------------------

    /**
     * Short low-latency BLE scan for {@link #BRIEF_SCAN_MS}. Each found
     * device whose MAC is known to the current user fires onSourceSelfReady.
     * Independent of the discovery scan.
     */
    public void startBriefScan() {
        if (briefScanRunning) return;
        String uid = userId;
        // Needs a signed-in user because matches are checked against that user's MACs; uid is
        // captured so the whole scan checks the user it started for.
        if (uid == null) return;
        briefScanRunning = true;

        BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        ScanSettings settings = new ScanSettings.Builder()
                .setLegacy(false)
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(0L)
                .build();
        List<ScanFilter> filters = Collections.singletonList(
                new no.nordicsemi.android.support.v18.scanner.ScanFilter.Builder()
                        .setServiceUuid(new ParcelUuid(HR_SERVICE_UUID))
                        .build());
        briefScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int type, ScanResult result) {
                android.bluetooth.BluetoothDevice bd = result.getDevice();
                if (bd == null) return;
                String mac = bd.getAddress();
                if (mac == null) return;
                if (isMacKnownToUser(uid, mac)) {
                    if (sink != null) sink.onSourceSelfReady(ID, mac);
                }
            }
        };
        try {
            scanner.startScan(filters, settings, briefScanCallback);
            // The stop runs on the work thread after 10 s; a manual stopBriefScan before that
            // removes it.
            workHandler.postDelayed(briefScanStopRunnable, BRIEF_SCAN_MS);
        } catch (Exception e) {
            Timber.e(e, "[%s] startBriefScan failed", TAG);
            briefScanRunning = false;
        }
    }

    private void stopBriefScan() {
        workHandler.removeCallbacks(briefScanStopRunnable);
        if (!briefScanRunning) return;
        briefScanRunning = false;
        try {
            BluetoothLeScannerCompat s = BluetoothLeScannerCompat.getScanner();
            if (briefScanCallback != null) s.stopScan(briefScanCallback);
        } catch (Exception e) {
            Timber.w(e, "[%s] stopBriefScan", TAG);
        }
        briefScanCallback = null;
    }

    @Override
    public void connectItem(String itemId) {
        // Cancel any pending delayed name fetch from a previous connect.
        cancelPendingNameFetch();
        // Empty itemId = use the last attempted MAC, else the remembered one.
        String target = itemId;
        // itemId must not be null; target.isEmpty() would throw. Fallback order for an empty id:
        // last attempted MAC, then the remembered MAC, else SOURCE_NOT_CONFIGURED.
        if (target.isEmpty()) {
            if (lastAttemptedMac != null && !lastAttemptedMac.isEmpty()) {
                target = lastAttemptedMac;
            } else if (userId != null) {
                String stored = prefs.getString(PREF_AUTO_CONNECT_PREFIX + userId, null);
                target = stored;
            }
        }
        if (target == null || target.isEmpty()) {
            emitPhase(HrPhase.ERROR, HrError.SOURCE_NOT_CONFIGURED);
            return;
        }
        // currentMac holds the target while CONNECTING, so getCurrentItems marks it and
        // activeItemId returns it before the connection is confirmed.
        currentMac = target;
        lastAttemptedMac = target;
        // Stop both scan flavours before connecting.
        stopDiscoveryInternal(false);
        stopBriefScan();
        // CONNECTING must be set before the timeout fires, because handleConnectTimeout does
        // nothing unless the phase is still CONNECTING.
        emitPhase(HrPhase.CONNECTING, null);
        armConnectTimeout();
        try {
            HRService.startConnectionServiceTo(appCtx, target);
        } catch (IllegalStateException e) {
            // Starting the service can be rejected while the app is in the
            // background — end the attempt cleanly instead of crashing.
            Timber.w("[%s] startService rejected (background) — back to DISCONNECTED, request retry", TAG);
            // lastAttemptedMac is kept, so a retry with an empty id goes to the same device.
            cancelConnectTimeout();
            emitPhase(HrPhase.ERROR, HrError.UNKNOWN);
            HrSourceSink s = sink;
            if (s != null) s.onSourceConnectionLost(ID);
            emitPhase(HrPhase.DISCONNECTED, null);
            currentMac = null;
        }
    }

    @Override
    public void disconnect() {
        // If we are CONNECTING or CONNECTED, set the flag so the eventual
        // DISCONNECTED state broadcast does NOT emit a user-visible ERROR
        // + call sink.onSourceConnectionLost().
        if (phase == HrPhase.CONNECTING || phase == HrPhase.CONNECTED) {
            // From DISCONNECTED or ERROR no flag is needed: a later DISCONNECTED then fires no
            // callback anyway, since neither wasConnected nor wasConnecting holds.
            userRequestedDisconnect = true;
        }
        // Forget the last attempted MAC so an empty connectItem() does not reuse it.
        lastAttemptedMac = null;
        cancelConnectTimeout();
        HRService.startDisconnect(appCtx);
    }

    // --- lifecycle hooks ------------------------------------------------

    @Override
    public void onUserSignedIn(String userId) {
        Timber.i("[%s] onUserSignedIn uid=%s", TAG, userId);
        this.userId = userId;
        if (sink != null) sink.onSourceItemsChanged(ID);
    }

    @Override
    public void onUserSignedOut() {
        Timber.i("[%s] onUserSignedOut", TAG);
        cancelPendingNameFetch();
        // disconnect() is called only when a connection or attempt may exist; fields are reset
        // right away instead of waiting for the DISCONNECTED broadcast, which then finds no user.
        if (phase != HrPhase.DISCONNECTED) disconnect();
        stopBriefScan();
        stopDiscovery();
        userId = null;
        currentMac = null;
        lastAttemptedMac = null;
        latestBpm = -1;
        latestBattery = -1;
    }

    // --- MAC persistence (NOT on the interface — concrete-class API) -----

    /**
     * Returns {@code true} when SharedPreferences already knows a
     * remembered MAC for {@code userId}.
     */
    public boolean hasStoredMacForUser(String userId) {
        // Null and empty stored values both count as no remembered MAC.
        return prefs.getString(PREF_AUTO_CONNECT_PREFIX + userId, null) != null
                && !prefs.getString(PREF_AUTO_CONNECT_PREFIX + userId, "").isEmpty();
    }

    public void persistMac(String userId, String mac) {
        prefs.edit().putString(PREF_AUTO_CONNECT_PREFIX + userId, mac).apply();
    }

    public void clearStoredMac(String userId) {
        prefs.edit().remove(PREF_AUTO_CONNECT_PREFIX + userId).apply();
    }

    private boolean isMacKnownToUser(String userId, String mac) {
        String stored = prefs.getString(PREF_AUTO_CONNECT_PREFIX + userId, null);
        // The remembered MAC is checked first; the database is only consulted otherwise, and a
        // failed lookup counts as unknown.
        if (stored != null && stored.equals(mac)) return true;
        try {
            if (ErgoApplication.getInstance() != null) {
                return new BLEDevicesTableHelper(ErgoApplication.getInstance())
                        .isMacKnownToUser(userId, mac);
            }
        } catch (Exception e) {
            Timber.w(e, "[%s] isMacKnownToUser lookup failed", TAG);
        }
        return false;
    }

    // --- BroadcastReceiver glue ----------------------------------------

    private void handleHrBroadcast(Intent intent) {
        String action = intent.getAction();
        // A switch on a null String throws NullPointerException; the receiver drops null actions
        // before posting.
        switch (action) {
            case "no.ble.android.hrservice.data": {
                HRRecordReceiveEvent ev = HRService.parseBroadcast(intent);
                if (ev == null) return;
                long now = System.currentTimeMillis();
                latestBpm = ev.heartRate;
                lastFreshTimestampMs = now;
                // Rearm the stale watchdog on every fresh sample.
                armStaleCheck();
                HrSourceSink s = sink;
                if (s != null) s.onSourceValue(ID, ev.heartRate, now);
                break;
            }
            case "no.nordicsemi.android.nrftoolbox.BROADCAST_CONNECTION_STATE": {
                // -2 matches no handled code, so a broadcast without the extra falls to default
                // and is ignored.
                int state = intent.getIntExtra("no.nordicsemi.android.nrftoolbox.EXTRA_CONNECTION_STATE", -2);
                // May be null; case 1 then skips remembering the MAC.
                android.bluetooth.BluetoothDevice dev = intent.getParcelableExtra(
                        "no.nordicsemi.android.nrftoolbox.EXTRA_DEVICE");
                handleStateBroadcast(state, dev);
                break;
            }
            case "no.nordicsemi.android.nrftoolbox.BROADCAST_BATTERY_LEVEL": {
                // Default -1 fails the level check, so a broadcast without the extra changes
                // nothing.
                int level = intent.getIntExtra("EXTRA_BATTERY_LEVEL", -1);
                if (level >= 0) {
                    latestBattery = level;
                    HrSourceSink s = sink;
                    if (s != null) s.onSourceBattery(ID, level);
                }
                break;
            }
            case "no.nordicsemi.android.nrftoolbox.BROADCAST_ERROR": {
                emitPhase(HrPhase.ERROR, HrError.UNKNOWN);
                HrSourceSink s = sink;
                if (s != null) s.onSourceConnectionLost(ID);
                break;
            }
            default:
                break;
        }
    }

    /** State codes: -1 failure, 0 disconnected, 1 connected, 2 connecting. */
    private void handleStateBroadcast(int state, android.bluetooth.BluetoothDevice dev) {
        switch (state) {
            case 1: {
                cancelConnectTimeout();
                // Drops any leftover disconnect flag so a later real loss of this connection is
                // not muted.
                userRequestedDisconnect = false;
                // Without a signed-in user or device address the MAC is not remembered, but the
                // phase still becomes CONNECTED.
                if (userId != null && dev != null && dev.getAddress() != null) {
                    currentMac = dev.getAddress();
                    // Makes this device the remembered one, which canConnect,
                    // requestKnownDeviceScan and an empty-id connectItem rely on.
                    persistMac(userId, currentMac);
                    // Also record the device in the known-devices table.
                    try {
                        if (ErgoApplication.getInstance() != null) {
                            new BLEDevicesTableHelper(ErgoApplication.getInstance())
                                    .recordKnownDevice(userId, currentMac, dev.getName());
                        }
                    } catch (Exception e) {
                        Timber.w(e, "[%s] recordKnownDevice failed", TAG);
                    }
                    // getName() can be null right after connecting —
                    // re-read the name after a short delay.
                    if (dev.getName() == null) {
                        scheduleDelayedNameFetch(userId, currentMac);
                    }
                }
                emitPhase(HrPhase.CONNECTED, null);
                break;
            }
            case 0: {
                cancelConnectTimeout();
                cancelStaleCheck();
                cancelPendingNameFetch();
                // Snapshot phase BEFORE we overwrite it — needed to decide
                // whether to fire onSourceConnectionLost().
                boolean wasConnected = phase == HrPhase.CONNECTED;
                boolean wasConnecting = phase == HrPhase.CONNECTING;
                boolean cancelledByUser = userRequestedDisconnect;
                userRequestedDisconnect = false;
                // User-cancelled connect → no error event, no callback.
                if (!cancelledByUser && wasConnecting) {
                    emitPhase(HrPhase.ERROR, HrError.TIMEOUT);
                }
                if (!cancelledByUser && (wasConnected || wasConnecting)) {
                    HrSourceSink s = sink;
                    if (s != null) s.onSourceConnectionLost(ID);
                }
                emitPhase(HrPhase.DISCONNECTED, null);
                currentMac = null;
                latestBpm = -1;
                break;
            }
            case 2: {
                // Clearing here means a disconnect() flag only mutes the DISCONNECTED that ends
                // the attempt it was set for; a later CONNECTING or CONNECTED report starts a
                // fresh attempt whose loss is reported.
                userRequestedDisconnect = false;
                emitPhase(HrPhase.CONNECTING, null);
                break;
            }
            // Unlike state 0, this leaves the phase at ERROR and keeps currentMac; the next fresh
            // sample flips it back to CONNECTED through armStaleCheck.
            case -1: {
                cancelConnectTimeout();
                emitPhase(HrPhase.ERROR, HrError.TIMEOUT);
                HrSourceSink s = sink;
                if (s != null) s.onSourceConnectionLost(ID);
                latestBpm = -1;
                break;
            }
            default:
                break;
        }
    }

    // --- Connect-timeout glue ------------------------------------------

    private void handleConnectTimeout() {
        // After a timeout the phase is DISCONNECTED, so the DISCONNECTED broadcast that follows
        // startDisconnect finds neither wasConnected nor wasConnecting and adds no second ERROR or
        // connection-lost callback.
        if (phase != HrPhase.CONNECTING) return;  // already transitioned via broadcast
        Timber.w("[%s] connect timeout %d ms — emitting ERROR + ConnectionLost",
                TAG, CONNECT_TIMEOUT_MS);
        // Tear down the pending connection attempt.
        HRService.startDisconnect(appCtx);
        emitPhase(HrPhase.ERROR, HrError.TIMEOUT);
        HrSourceSink s = sink;
        if (s != null) s.onSourceConnectionLost(ID);
        emitPhase(HrPhase.DISCONNECTED, null);
        currentMac = null;
    }

    private void armConnectTimeout() {
        workHandler.removeCallbacks(connectTimeoutRunnable);
        workHandler.postDelayed(connectTimeoutRunnable, CONNECT_TIMEOUT_MS);
    }

    private void cancelConnectTimeout() {
        workHandler.removeCallbacks(connectTimeoutRunnable);
    }

    // --- BroadcastReceiver registration --------------------------------

    private void registerReceiver() {
        if (receiverRegistered) return;
        IntentFilter f = new IntentFilter();
        f.addAction("no.nordicsemi.android.nrftoolbox.BROADCAST_CONNECTION_STATE");
        f.addAction("no.ble.android.hrservice.data");
        f.addAction("no.nordicsemi.android.nrftoolbox.BROADCAST_BATTERY_LEVEL");
        f.addAction("no.nordicsemi.android.nrftoolbox.BROADCAST_ERROR");
        LocalBroadcastManager.getInstance(appCtx).registerReceiver(hrReceiver, f);
        receiverRegistered = true;
    }

    private void unregisterReceiver() {
        if (!receiverRegistered) return;
        try {
            LocalBroadcastManager.getInstance(appCtx).unregisterReceiver(hrReceiver);
        } catch (Exception e) {
            Timber.w(e, "[%s] unregisterReceiver", TAG);
        }
        receiverRegistered = false;
    }

    // --- Stale-data watchdog glue --------------------------------------

    /**
     * Schedules the stale-watchdog at {@link #BLE_STALE_MS}, cancelling
     * any previously queued one. Invoked from {@link #handleHrBroadcast}
     * on every fresh HR sample.
     */
    private void armStaleCheck() {
        // Reset any ERROR from a prior stale-flip — fresh data arrived.
        if (phase == HrPhase.ERROR) emitPhase(HrPhase.CONNECTED, null);
        workHandler.removeCallbacks(staleCheckRunnable);
        workHandler.postDelayed(staleCheckRunnable, BLE_STALE_MS);
    }

    private void cancelStaleCheck() {
        workHandler.removeCallbacks(staleCheckRunnable);
    }

    // --- phase emit + helpers ------------------------------------------

    private void emitPhase(HrPhase p, HrError e) {
        // Phase is stored before the sink callback so a sink reading state sees the new phase.
        phase = p;
        HrSourceSink s = sink;
        if (s != null) s.onSourcePhase(ID, p, e);
    }

    private static boolean containsMac(List<HrConnectableItem> list, String mac) {
        if (mac == null) return false;
        for (HrConnectableItem item : list) {
            if (mac.equals(item.itemId)) return true;
        }
        return false;
    }

    /** Short placeholder when we have no name — fallback only. */
    private static String displayNameForMac(String mac) {
        // Last five characters of the MAC, e.g. "AA:BB:CC:DD:EE:FF" gives "HR EE:FF"; a shorter
        // MAC is used whole.
        String tail = mac.substring(Math.max(0, mac.length() - 5));
        return "HR " + tail;
    }

    /**
     * Re-reads the device name via BluetoothAdapter.getRemoteDevice(mac)
     * after 2000 ms; if a name is available it is stored in the
     * known-devices table and the sink is notified.
     */
    private void scheduleDelayedNameFetch(String uid, String mac) {
        cancelPendingNameFetch();
        Runnable r = () -> {
            // Cleared first so cancelPendingNameFetch does not try to remove a runnable that has
            // already run.
            pendingNameFetchRunnable = null;
            BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
            if (a == null) return;
            try {
                String name = a.getRemoteDevice(mac).getName();
                if (name == null || name.isEmpty()) return;
                new BLEDevicesTableHelper(appCtx).recordKnownDevice(uid, mac, name);
                HrSourceSink s = sink;
                if (s != null) s.onSourceNameChanged(ID);
            } catch (Exception e) {
                Timber.w(e, "[%s] delayed name fetch failed for %s", TAG, mac);
            }
        };
        pendingNameFetchRunnable = r;
        // Cancelled by a new connectItem, by the DISCONNECTED state and on sign-out, so a name is
        // never written after that connection ended.
        workHandler.postDelayed(r, 2_000L);
    }

    private Runnable pendingNameFetchRunnable;

    private void cancelPendingNameFetch() {
        if (pendingNameFetchRunnable != null) {
            workHandler.removeCallbacks(pendingNameFetchRunnable);
            pendingNameFetchRunnable = null;
        }
    }

    @Override
    public String activeItemId() {
        return currentMac;
    }

    @Override public void setSink(HrSourceSink s)   { this.sink = s; }
    @Override public int latestBpm()                { return latestBpm; }
    /**
     * Battery values arrive only through the battery-level broadcast; nothing is requested here.
     */
    @Override public void requestBattery()          { }
    @Override public int latestBatteryPercent()     { return latestBattery; }
}
