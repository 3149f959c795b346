package de.zalnenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.auth.LocalAuthServer;
import com.google.firebase.iid.FirebaseInstanceIdReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * The tablet itself (host part): what the system and Play services do for the app. Its data folder and storage
 * folders kept in tablet/ from one start to the next (delete the folder for a fresh tablet), and the restart the app
 * arms (an alarm for its launcher activity, then it kills its process) carried out by a new start, and its data
 * cleared as the system clears it; the plugged-in
 * power and Play services set up before the app is created; Play services' token service (a token for the app's
 * messaging library), its delivery of push messages to the app's messaging receiver, the Wi-Fi the app connects,
 * disconnects and forgets (three networks in range, passwords below), the Bluetooth adapter's search (no rower in
 * range) and a heart-rate strap in range.
 */
public final class ConsoleDevice {

    /** The tablet's folder (README): data/ is the app's data folder, storage/ its external storage. */
    static final File FOLDER = new File("tablet");
    private static final File PERMISSIONS = new File(FOLDER, "permissions.txt");
    static final String GMS = "com.google.android.gms";
    /** The networks in range: name, security, password (null: open). */
    static final String[][] NETWORKS = {
            {"Studio", "[WPA2-PSK-CCMP][ESS]", "studio-rower"},
            {"Guest", "[ESS]", null},
            {"Lounge", "[WPA2-PSK-CCMP][ESS]", "lounge-2024"}};

    static boolean kept;
    /** A start of the app that ends for a restart exits with this; the typed lines it left are in PENDING. */
    private static final int RESTART = 3;
    private static final File PENDING = new File("target/console-pending.txt");

    private ConsoleDevice() {
    }

    /**
     * Before the app is created: its data folder and the storage folders are those in tablet/, and the permissions
     * the person allowed it before are granted (tablet/permissions.txt).
     */
    static void keep() throws Exception {
        Path data = new File(FOLDER, "data").getAbsoluteFile().toPath();
        Path storage = new File(FOLDER, "storage").getAbsoluteFile().toPath();
        Files.createDirectories(data);
        Files.createDirectories(storage);
        Files.createSymbolicLink(RuntimeEnvironment.getTempDirectory().getBasePath()
                .resolve(BuildConfig.APPLICATION_ID + "-dataDir"), data);
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        if (PERMISSIONS.exists()) {
            ReflectionHelpers.callInstanceMethod(instrumentation(), "grantPermissions", ClassParameter.from(String[].class,
                    Files.readAllLines(PERMISSIONS.toPath()).toArray(new String[0])));
        }
        kept = true;
    }

    /** The permissions the person allows the app, kept with the tablet. */
    static void granted(String... permissions) {
        try {
            if (kept) Files.write(PERMISSIONS.toPath(), List.of(permissions), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Object instrumentation() {
        return Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
    }

    /**
     * Before the app is created, as the system has it when the app starts: the rower's power plugged in (the sticky
     * battery broadcast: the tablet charges over USB from the rower), the Android runtime as Retrofit finds it,
     * Bluetooth LE, Play services installed (in the
     * version the app's library asks for, allowed to send it messages) with its token service, and the screen
     * brightness setting at the tablet's default (102 of 255).
     */
    static void system() {
        // the Android runtime, as the app's HTTP client library finds it: its answers come on the main thread
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(ConsoleDevice.class.getClassLoader(), "retrofit2.Platform"), "get");
        System.setProperty("java.vm.name", vm);
        Context system = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext();
        Settings.System.putInt(system.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        system.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 100).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(system.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        PackageInfo gms = new PackageInfo();
        gms.packageName = GMS;
        gms.setLongVersionCode(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        gms.versionName = String.valueOf(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        gms.requestedPermissions = new String[]{"com.google.android.c2dm.permission.SEND"};
        gms.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(system.getPackageManager()).installPackage(gms);
        ComponentName tokens = new ComponentName(GMS, GMS + ".iid.InstanceIdReceiver");
        shadowOf(system.getPackageManager()).addReceiverIfNotPresent(tokens);
        shadowOf(system.getPackageManager()).addIntentFilterForReceiver(tokens, new IntentFilter("com.google.iid.TOKEN_REQUEST"));
        Intent register = new Intent("com.google.android.c2dm.intent.REGISTER").setPackage(GMS);
        ReflectionHelpers.callInstanceMethod(instrumentation(), "setComponentNameAndServiceForBindServiceForIntent",
                ClassParameter.from(Intent.class, register),
                ClassParameter.from(ComponentName.class, new ComponentName(GMS, GMS + ".gcm.GcmService")),
                ClassParameter.from(android.os.IBinder.class, new Messenger(new TokenService()).getBinder()));
    }

    /**
     * Play services' token service, as the app's messaging library binds it: a token request (what 1) is answered
     * with the app's registration token (one per start of Play services), a one-way notice (a message handled) is
     * acknowledged, anything else is not supported.
     */
    private static final class TokenService extends Handler {
        private final String token = UUID.randomUUID().toString().replace("-", "") + ":APA91b" + Long.toHexString(System.nanoTime());

        TokenService() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message request) {
            Bundle reply = new Bundle();
            if (request.what == 1) {
                Bundle data = new Bundle();
                data.putString("registration_id", token);
                reply.putBundle("data", data);
            } else if (request.getData().getBoolean("oneWay")) {
                reply.putBoolean("ack", true);
            } else {
                reply.putBoolean("unsupported", true);
            }
            Message answer = Message.obtain();
            answer.arg1 = request.arg1;
            answer.setData(reply);
            try {
                request.replyTo.send(answer);
            } catch (RemoteException e) {
                Log.w("GmsCore", "reply failed", e);
            }
        }
    }

    /**
     * Once the app is created: its process in the foreground, its messaging service bound as the system binds it
     * (one instance, among the host's running services), and the messaging library's receiver of Play services'
     * messages as the library's manifest declares it.
     */
    static void messaging(Application app, Map<ComponentName, ServiceController<? extends Service>> services) throws Exception {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), Process.myPid(), new String[]{app.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        ServiceInfo info = app.getPackageManager().resolveService(event, 0).serviceInfo;
        ComponentName component = new ComponentName(info.packageName, info.name);
        ServiceController<? extends Service> service = Robolectric.buildService(
                Class.forName(info.name).asSubclass(Service.class), event).create();
        services.put(component, service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(event, component, service.get().onBind(event));
        // (the permission it asks of its sender, which Play services holds, is not checked here)
        app.registerReceiver(new FirebaseInstanceIdReceiver(), new IntentFilter("com.google.android.c2dm.intent.RECEIVE"),
                Context.RECEIVER_EXPORTED);
    }

    /**
     * A push message from the server, as Play services broadcasts it to the app's messaging receiver: "key=value ..." data keys, or
     * "title | body" a notification.
     */
    static void push(Application app, String message) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("from", app.getString(R.string.gcm_defaultSenderId))
                .putExtra("google.message_id", "0:" + System.currentTimeMillis() + "%" + UUID.randomUUID().toString().substring(0, 8))
                .putExtra("google.sent_time", System.currentTimeMillis())
                .putExtra("google.delivered_priority", "normal")
                .putExtra("collapse_key", app.getPackageName());
        if (message.contains("|")) {
            String[] parts = message.split("\\|", 2);
            intent.putExtra("gcm.n.e", "1").putExtra("gcm.n.title", parts[0].trim()).putExtra("gcm.n.body", parts[1].trim());
        } else {
            for (String pair : message.trim().split("\\s+")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].isEmpty()) throw new IllegalArgumentException("push key=value ... or push title | body");
                intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        app.sendBroadcast(intent);
    }

    /** The Wi-Fi networks in range, and "Studio" saved and connected (its link validated: online). */
    static void wifi(Application app) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = new ArrayList<>();
        int rssi = -50;
        for (String[] network : NETWORKS) {
            results.add(ShadowScanResult.newInstance(network[0], "02:00:00:00:00:0" + (results.size() + 1), network[1],
                    rssi, 2437));
            rssi -= 10;
        }
        shadowOf(wifi).setScanResults(results);
        WifiConfiguration studio = new WifiConfiguration();
        studio.SSID = "\"Studio\"";
        studio.preSharedKey = "\"" + NETWORKS[0][2] + "\"";
        int id = wifi.addNetwork(studio);
        wifi.enableNetwork(id, false);
        shadowOf(wifi).setConnectionInfo(connection("Studio", id));
        AppConsole.online(app);
    }

    private static WifiInfo connection(String ssid, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid == null ? WifiManager.UNKNOWN_SSID : ssid);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(info).setSupplicantState(ssid == null ? SupplicantState.DISCONNECTED : SupplicantState.COMPLETED);
        return info;
    }

    /**
     * The tablet's Wi-Fi as the app drives it: saved networks with their own ids; enabling one with a connect
     * attempt joins it when it is in range and its password (or none, for an open one) is right, else the tablet
     * stays off any network; disabling, removing or disconnecting the connected one drops the connection. Online
     * follows the connection.
     */
    @Implements(WifiManager.class)
    public static class ShadowWifi extends ShadowWifiManager {
        private final Map<Integer, WifiConfiguration> saved = new TreeMap<>();
        private final Set<Integer> enabled = new HashSet<>();
        private int nextId;

        @Implementation
        protected List<WifiConfiguration> getConfiguredNetworks() {
            return new ArrayList<>(saved.values());
        }

        @Implementation
        protected int addNetwork(WifiConfiguration config) {
            if (config == null || config.SSID == null) return -1;
            WifiConfiguration copy = new WifiConfiguration(config);
            copy.networkId = nextId++;
            saved.put(copy.networkId, copy);
            return copy.networkId;
        }

        @Implementation
        protected boolean removeNetwork(int netId) {
            enabled.remove(netId);
            if (saved.remove(netId) == null) return false;
            if (getConnectionInfo().getNetworkId() == netId) drop();
            return true;
        }

        @Implementation
        protected boolean enableNetwork(int netId, boolean attemptConnect) {
            WifiConfiguration config = saved.get(netId);
            if (config == null) return false;
            enabled.add(netId);
            if (attemptConnect) join(config);
            return true;
        }

        @Implementation
        protected boolean disableNetwork(int netId) {
            if (!saved.containsKey(netId)) return false;
            enabled.remove(netId);
            if (getConnectionInfo().getNetworkId() == netId) drop();
            return true;
        }

        @Implementation
        protected boolean disconnect() {
            drop();
            return true;
        }

        @Implementation
        protected boolean saveConfiguration() {
            return true;
        }

        private void join(WifiConfiguration config) {
            String ssid = config.SSID.replace("\"", "");
            for (String[] network : NETWORKS) {
                if (!network[0].equals(ssid)) continue;
                boolean right = network[2] == null ? config.preSharedKey == null
                        : ("\"" + network[2] + "\"").equals(config.preSharedKey);
                if (!right) {
                    Log.w("WifiService", ssid + ": authentication failed (wrong password)");
                    drop();
                    return;
                }
                setConnectionInfo(connection(ssid, config.networkId));
                AppConsole.online(RuntimeEnvironment.getApplication());
                Log.i("WifiService", "connected to " + ssid);
                return;
            }
            Log.w("WifiService", ssid + ": not in range");
            drop();
        }

        private void drop() {
            if (getConnectionInfo() != null && getConnectionInfo().getNetworkId() >= 0) {
                Log.i("WifiService", "disconnected from " + getConnectionInfo().getSSID());
            }
            setConnectionInfo(connection(null, -1));
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        }
    }

    /**
     * The tablet's Bluetooth adapter searching as its stack does: a search (classic discovery) that starts sends
     * ACTION_DISCOVERY_STARTED, and ACTION_DISCOVERY_FINISHED when it ends, after an inquiry and its name requests
     * (about 12 s), or when it is cancelled. No rower is in range: the search finds no device.
     */
    @Implements(BluetoothAdapter.class)
    public static class ShadowBluetooth extends ShadowBluetoothAdapter {
        static final long DISCOVERY_MILLIS = 12_000L;
        private final Handler stack = new Handler(Looper.getMainLooper());
        private final Runnable finished = () -> cancelDiscovery();

        @Implementation
        @Override
        protected boolean startDiscovery() {
            if (!isEnabled()) return false;
            if (isDiscovering()) return true;
            super.startDiscovery();
            stack.post(() -> broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
            stack.postDelayed(finished, DISCOVERY_MILLIS);
            return true;
        }

        @Implementation
        @Override
        protected boolean cancelDiscovery() {
            if (!isEnabled()) return false;
            if (isDiscovering()) {
                stack.removeCallbacks(finished);
                super.cancelDiscovery();
                stack.post(() -> broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            }
            return true;
        }

        private static void broadcast(String action) {
            Log.i("BluetoothAdapter", action);
            Context system = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext();
            system.sendBroadcast(new Intent(action));
        }
    }

    /** The heart-rate strap in range: its name and address. */
    static final String[] STRAP = {"Polar H10 1A2B3C4D", "C4:7C:8D:6A:11:22"};

    /**
     * The heart-rate strap in range, as a strap does it: an LE scan finds it advertising the Heart Rate service
     * (0x180D) and its name; a GATT connection to it comes up a moment later and offers the Heart Rate service with
     * its measurement (0x2A37) and the Battery service with its level (0x2A19, 87 %); once the app has enabled the
     * measurement's notifications it sends the pulse about once a second while connected (from a resting 68 bpm up by
     * one every 2 s to a rowing 150), until the app closes the connection.
     */
    static void strap() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice strap = adapter.getRemoteDevice(STRAP[1]);
        shadowOf(strap).setName(STRAP[0]);
        shadowOf(strap).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService hr = new BluetoothGattService(uuid16(0x180D), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattService battery = new BluetoothGattService(uuid16(0x180F), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic pulse = notifying(hr, 0x2A37);
            BluetoothGattCharacteristic level = notifying(battery, 0x2A19);
            level.setValue(new byte[]{87});
            shadowOf(gatt).addDiscoverableService(hr);
            shadowOf(gatt).addDiscoverableService(battery);
            shadowOf(gatt).allowCharacteristicNotification(pulse);
            shadowOf(gatt).allowCharacteristicNotification(level);
            Handler radio = new Handler(Looper.getMainLooper());
            int[] beats = {0};
            Runnable beat = new Runnable() {
                @Override
                public void run() {
                    if (shadowOf(gatt).isClosed()) return;
                    if (shadowOf(gatt).isConnected() && Arrays.equals(pulse.getDescriptor(uuid16(0x2902)).getValue(),
                            BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                        byte bpm = (byte) Math.min(150, 68 + beats[0]++ / 2);
                        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, pulse, new byte[]{0, bpm});
                    }
                    radio.postDelayed(this, 1000);
                }
            };
            radio.postDelayed(() -> {
                if (shadowOf(gatt).isClosed()) return;
                shadowOf(gatt).notifyConnection(STRAP[1]);
                radio.postDelayed(beat, 1000);
            }, 300);
        });
        // its advertising: flags, the 16-bit service 0x180D, its name
        byte[] name = STRAP[0].getBytes(StandardCharsets.US_ASCII);
        byte[] adv = Arrays.copyOf(new byte[]{2, 0x01, 0x06, 3, 0x03, 0x0D, 0x18, (byte) (name.length + 1), 0x09}, 9 + name.length);
        System.arraycopy(name, 0, adv, 9, name.length);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new android.bluetooth.le.ScanResult(strap, ScanRecord.parseFromBytes(adv), -58, 0));
    }

    /** A Bluetooth SIG 16-bit id as its full UUID. */
    public static UUID uuid16(int id) {
        return UUID.fromString(String.format("%08X-0000-1000-8000-00805F9B34FB", id));
    }

    /** A characteristic of the service that can notify (with its client configuration descriptor). */
    public static BluetoothGattCharacteristic notifying(BluetoothGattService service, int id) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid16(id),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(uuid16(0x2902),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c);
        return c;
    }

    /**
     * The tablet's one audio state, which the system's audio service holds: every context of the app (the application,
     * its activities and services, and the contexts they make for another language) gets the system context's
     * AudioManager, where the host would give each context one with volumes of its own.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ShadowAudio extends ShadowContextImpl {
        @RealObject
        private Context context;

        @Implementation
        @Override
        protected Object getSystemService(String name) {
            Context system = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext();
            return Context.AUDIO_SERVICE.equals(name) && context != system ? system.getSystemService(name) : super.getSystemService(name);
        }
    }

    /**
     * The app clearing its data, as the system does it: its process ends, and its data folder is emptied (the storage
     * folders and the servers' data stay), so its next start is a first start.
     */
    @Implements(ActivityManager.class)
    public static class ShadowClearData extends ShadowActivityManager {
        @Implementation
        @Override
        protected boolean clearApplicationUserData() {
            Process.killProcess(Process.myPid());
            // the Firebase stand-ins keep their servers' data under files/firebase-*: the servers keep it, only the
            // tablet's signed-in user is the app's
            ReflectionHelpers.callInstanceMethod(LocalAuthServer.get(), "signOut");
            try {
                Path data = Path.of(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir).toRealPath();
                Path servers = data.resolve("files");
                try (Stream<Path> files = Files.walk(data)) {
                    files.skip(1).filter(file -> !file.startsWith(servers) || file.equals(servers)
                            || !file.getName(servers.getNameCount()).toString().startsWith("firebase-"))
                            .sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return super.clearApplicationUserData();
        }
    }

    /**
     * After the app's process has ended: when the app armed its restart (an alarm for one of its activities, then
     * killed its process), the process ends once the alarm is due, leaving the typed lines it has not run to the next
     * start, which the tablet makes (launch).
     */
    static void restart(Application app, BlockingQueue<Optional<String>> lines, PrintStream out) throws Exception {
        if (!kept) return;
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarms).getScheduledAlarms()) {
            if (scheduled.operation != null && shadowOf(scheduled.operation).isActivityIntent()
                    && (alarm == null || scheduled.triggerAtTime < alarm.triggerAtTime)) {
                alarm = scheduled;
            }
        }
        if (alarm == null) return;
        long due = alarm.triggerAtTime - (alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP
                ? System.currentTimeMillis() : android.os.SystemClock.elapsedRealtime());
        out.println("(the app's restart is due in " + Math.max(0, due) + " ms: it starts again)");
        out.flush();
        Thread.sleep(Math.max(0, due));
        List<String> left = new ArrayList<>();
        for (Optional<String> line; (line = lines.poll()) != null && line.isPresent(); ) left.add(line.get());
        Files.write(PENDING.toPath(), left);
        System.exit(RESTART);
    }

    /**
     * The program's start, as the tablet starts the app: each start of the app is a process of its own (this program
     * again, with -Dconsole.app), handed the typed lines; when it ends for a restart, the next start gets the lines
     * that it left, then the rest.
     */
    static int launch() throws Exception {
        BlockingQueue<Optional<String>> typed = AppConsole.typed(System.in);
        Files.deleteIfExists(PENDING.toPath());
        boolean ended = false;
        for (boolean restarted = false; ; restarted = true) {
            List<String> command = new ArrayList<>();
            command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
            command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
            command.add("-Dconsole.app=true");
            command.add("-Dconsole.restarted=" + restarted);
            command.add("-classpath");
            command.add(System.getProperty("java.class.path"));
            command.add(AppConsole.class.getName());
            java.lang.Process started = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.INHERIT)
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            Writer in = new OutputStreamWriter(started.getOutputStream(), StandardCharsets.UTF_8);
            if (PENDING.exists()) {
                for (String line : Files.readAllLines(PENDING.toPath())) in.write(line + "\n");
                in.flush();
                Files.delete(PENDING.toPath());
            }
            List<String> late = new ArrayList<>();
            while (!ended && started.isAlive()) {
                Optional<String> line = typed.poll(50, TimeUnit.MILLISECONDS);
                if (line == null) continue;
                ended = line.isEmpty();
                try {
                    if (ended) {
                        in.close();
                    } else {
                        in.write(line.get() + "\n");
                        in.flush();
                    }
                } catch (IOException e) {
                    // the app's process has just ended: the next start takes the line
                    line.ifPresent(late::add);
                }
            }
            if (ended) in.close();
            int code = started.waitFor();
            if (code != RESTART) return code;
            Files.write(PENDING.toPath(), late, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
    }
}
