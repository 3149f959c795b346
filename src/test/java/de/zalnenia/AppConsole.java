package de.zalnenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The program's start: Robolectric is the Android host. It creates ErgoApplication from the manifest, launches the
 * launcher activity, and then reads one command a line (screen, click, longclick, tap, type, key, wait, shot, quit).
 * Only the host's part is here: Play services reported available and installed, the Play services map delegate, a
 * Bluetooth adapter (its search finds no rower) with Bluetooth LE, a validated network through a Wi-Fi with another in range, the storage folders,
 * and the starting of the activities and services that the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppConsole.ShadowPlayServices.class, AppConsole.ShadowMapView.class, ConsoleDevice.ShadowWifi.class,
        AppConsole.ShadowKill.class, ConsoleDevice.ShadowAudio.class, ConsoleDevice.ShadowClearData.class,
        ConsoleDevice.ShadowBluetooth.class},
        qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppConsole {

    public static void main(String[] args) throws Exception {
        if (!Boolean.getBoolean("console.app")) System.exit(ConsoleDevice.launch());
        JUnitCore core = new JUnitCore();
        core.addListener(new TextListener(System.out));
        System.exit(core.run(AppConsole.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ConsoleDevice.keep();
        new Host(System.out).start().run(System.in);
    }

    /** Play services are present on the tablets; here the host reports them available. */
    @Implements(GoogleApiAvailability.class)
    public static class ShadowPlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
            return ConnectionResult.SUCCESS;
        }
    }

    /**
     * The Play services map delegate: what the Play services APK gives a map view. Each call of a delegate answers the
     * last value of its type handed to it (a marker's position), a wrapper of its argument, another delegate, or a
     * plain default; nothing is drawn.
     */
    @Implements(MapView.class)
    public static class ShadowMapView extends ShadowViewGroup {
        private static final String MODEL = "com.google.android.gms.maps.model.";

        /** The options of everything added to this view's map (markers, lines, circles), oldest first. */
        public final List<Object> added = new ArrayList<>();

        @Implementation
        protected void onCreate(Bundle savedInstanceState) {
            CameraUpdateFactory.zza(delegate(ICameraUpdateFactoryDelegate.class, new HashMap<>(), new ArrayList<>()));
            BitmapDescriptorFactory.zza(delegate(zzi.class, new HashMap<>(), new ArrayList<>()));
        }

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            callback.onMapReady(new GoogleMap(delegate(IGoogleMapDelegate.class, new HashMap<>(), added)));
        }

        private static <T> T delegate(Class<T> type, Map<Class<?>, Object> values, List<Object> added) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0]
                            : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getName();
                }
                Map<Class<?>, Object> given = new HashMap<>();
                for (Object arg : args == null ? new Object[0] : args) {
                    Object value = arg instanceof IObjectWrapper ? ObjectWrapper.unwrap((IObjectWrapper) arg) : arg;
                    if (value == null) continue;
                    given.put(value.getClass(), value);
                    if (!value.getClass().getName().startsWith(MODEL)) continue;
                    for (Method getter : value.getClass().getMethods()) {
                        Object got = getter.getParameterCount() == 0 && getter.getReturnType().getName().startsWith(MODEL)
                                ? getter.invoke(value) : null;
                        if (got != null) given.putIfAbsent(getter.getReturnType(), got);
                    }
                }
                values.putAll(given);
                if (method.getName().startsWith("add")) added.add(args[0]);
                Class<?> result = method.getReturnType();
                if (values.containsKey(result)) return values.get(result);
                if (result == IObjectWrapper.class) return ObjectWrapper.wrap(args == null ? null : args[0]);
                if (result.isInterface()) return delegate(result, given, added);
                return plain(result);
            }));
        }

        /** Zero, false, null, or a map value (position, region) built of those. */
        private static Object plain(Class<?> type) throws Exception {
            if (type == void.class) return null;
            if (type.isPrimitive()) return Array.get(Array.newInstance(type, 1), 0);
            if (!type.getName().startsWith(MODEL) || type.getConstructors().length == 0) return null;
            Constructor<?> constructor = type.getConstructors()[0];
            Object[] values = new Object[constructor.getParameterCount()];
            for (int i = 0; i < values.length; i++) values[i] = plain(constructor.getParameterTypes()[i]);
            return constructor.newInstance(values);
        }
    }

    /** The app killing its own process ends it there: the main looper runs none of the app's queued work after. */
    @Implements(Process.class)
    public static class ShadowKill extends ShadowProcess {
        @Implementation
        protected static void killProcess(int pid) {
            ShadowProcess.killProcess(pid);
            if (pid == Process.myPid()) Shadow.<ShadowPausedMessageQueue>extract(Looper.getMainLooper().getQueue()).reset();
        }
    }

    /** Online through a Wi-Fi, validated, with the link's speed estimates (which the sign-in's result check reads). */
    public static void online(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(caps).setLinkDownstreamBandwidthKbps(30_000);
        shadowOf(caps).setLinkUpstreamBandwidthKbps(10_000);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** The lines typed (or piped) on the input, read as they come; an empty one when the input ends. */
    static BlockingQueue<Optional<String>> typed(InputStream in) {
        BlockingQueue<Optional<String>> lines = new LinkedBlockingQueue<>();
        Thread typing = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                for (String typed; (typed = reader.readLine()) != null; ) lines.add(Optional.of(typed));
            } catch (Exception ignored) {
                // the input ends
            }
            lines.add(Optional.empty());
        }, "console-input");
        typing.setDaemon(true);
        typing.start();
        return lines;
    }

    /** The host: the app's process, its activity stack and the typed commands. */
    public static class Host {
        private final PrintStream out;
        private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        /** The app's services that run, one instance each, as the system keeps them until stopped. */
        private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
        private Application app;
        /** The crash that the platform's handler took, ending the app's process, or null. */
        private volatile String crash;
        /**
         * When the top activity started: activities finished below it are destroyed once it has had a frame (16 ms), as
         * the system waits for the new top to be idle.
         */
        private long topStarted;
        /** Activities the app started that the system has not brought up yet, and those it has answered. */
        private int launching;
        private final List<Intent> arrived = new ArrayList<>();
        /** The toasts shown so far, and when the latest came up. */
        private int toasts;
        private long toastShown;
        /** Another app that the app launched, in front of the app's activities (all stopped), or null. */
        private String outside;

        public Host(PrintStream out) {
            this.out = out;
        }

        /** Starts the app as the launcher does. */
        public Host start() throws Exception {
            ShadowLog.stream = new PrintStream(new FileOutputStream("target/logcat.txt", Boolean.getBoolean("console.restarted")), true);
            ConsoleTablet.tablet(System.getProperty("tablet"));
            // the platform's handler, which the app's own hands each crash on to: it ends the app's process
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
                Log.e("AndroidRuntime", "FATAL EXCEPTION: " + t.getName(), e);
                crash = "FATAL EXCEPTION in " + t.getName() + ": " + e;
            });
            // frames come with the clock, as on a screen (the start menu asks for a frame on every frame)
            ShadowChoreographer.setPaused(true);
            ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
            // the tablet was switched on a while ago
            ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
            // the rower's power supply plugged in, Bluetooth LE, Play services: there before the app starts
            ConsoleDevice.system();
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            shadowOf(adapter).setEnabled(true);
            ConsoleDevice.strap();
            for (String dir : new String[]{Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_DOCUMENTS}) {
                Environment.getExternalStoragePublicDirectory(dir).mkdirs();
            }
            app = RuntimeEnvironment.getApplication();
            ConsoleTablet.setUp(app);
            ConsoleServers.start();
            ConsoleDevice.messaging(app, services);
            // online through the Wi-Fi "Studio", validated; "Guest" (open) and "Lounge" (WPA2) are in range as well
            ConsoleDevice.wifi(app);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            launch(launch);
            settle();
            return this;
        }

        public Activity current() {
            return stack.isEmpty() ? null : stack.peek().get();
        }

        /**
         * Reads the commands. Lines already there (piped input) run at once; while a person is still typing the
         * next one, the app runs on in real time, as on the tablet.
         */
        public void run(InputStream in) throws Exception {
            BlockingQueue<Optional<String>> lines = typed(in);
            out.println("ready: " + describe(current()));
            while (!ended()) {
                Optional<String> next = lines.poll(50, TimeUnit.MILLISECONDS);
                while (next == null && !ended()) {
                    try {
                        advance(100);
                    } catch (RuntimeException crashed) {
                        // the platform's handler took it: the app's process has ended
                    }
                    next = lines.poll();
                }
                if (next == null || next.isEmpty()) break;
                String line = next.get().trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                out.println("> " + line);
                if (!command(line)) break;
            }
            if (ended()) out.println("(the app's process ended" + (crash != null ? ": " + crash : "") + ")");
            if (ended()) ConsoleDevice.restart(app, lines, out);
        }

        /** Runs one command; false on quit. */
        public boolean command(String line) throws Exception {
            String[] parts = line.split("\\s+", 2);
            String arg = parts.length > 1 ? parts[1] : "";
            try {
                switch (parts[0]) {
                    case "screen": screen(); break;
                    case "click": {
                        View view = target(find(arg), false);
                        if (view.isEnabled()) click(view);
                        break;
                    }
                    case "longclick": {
                        View view = target(find(arg), true);
                        if (view.isEnabled()) view.performLongClick();
                        break;
                    }
                    case "tap": {
                        Matcher point = Pattern.compile("(.+?)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)").matcher(arg);
                        if (!point.matches()) throw new IllegalArgumentException("tap <id|text> <x> <y>");
                        tap(find(point.group(1)), Float.parseFloat(point.group(2)), Float.parseFloat(point.group(3)));
                        break;
                    }
                    case "type": {
                        String[] t = arg.split("\\s+", 2);
                        View view = find(t[0]);
                        if (view instanceof NumberPicker) pick((NumberPicker) view, t.length > 1 ? t[1] : "");
                        else if (view instanceof SeekBar) drag((SeekBar) view, Integer.parseInt(t.length > 1 ? t[1] : ""));
                        else ((EditText) view).setText(t.length > 1 ? t[1] : "");
                        break;
                    }
                    case "key": key(arg); break;
                    case "fingers": fingers(Integer.parseInt(arg)); break;
                    case "wait": advance((long) (Double.parseDouble(arg) * 1000)); break;
                    case "shot": shot(arg); break;
                    case "push": ConsoleDevice.push(app, arg); break;
                    case "quit": return false;
                    default: out.println("commands: screen, click <id|text>[#n], longclick <id|text>[#n], "
                            + "tap <id|text>[#n] <x> <y>, type <id> <text>, key <back|volume_up|volume_down|enter|name>, "
                            + "fingers <n>, wait <seconds>, shot <file.png>, push <key=value ...|title | body>, quit");
                }
            } catch (Exception e) {
                out.println("error: " + e);
            }
            settle();
            // what the app started comes up before the next command, as a person waits for it
            while (launching > 0 && !ended()) advance(2);
            return true;
        }

        /** Moves a slider to a value as a drag does, its listener told of the touch and of the change by the user. */
        private void drag(SeekBar bar, int value) {
            ReflectionHelpers.callInstanceMethod(bar, "onStartTrackingTouch");
            ReflectionHelpers.callInstanceMethod(ProgressBar.class, bar, "setProgressInternal",
                    ReflectionHelpers.ClassParameter.from(int.class, value), ReflectionHelpers.ClassParameter.from(boolean.class, true),
                    ReflectionHelpers.ClassParameter.from(boolean.class, false));
            ReflectionHelpers.callInstanceMethod(bar, "onStopTrackingTouch");
        }

        /**
         * A finger put down and lifted at a point of a view (x, y in pixels from its top left), through its window: the
         * event's raw point is where on the screen, its point where in the window.
         */
        private void tap(View view, float x, float y) {
            View window = view.getRootView();
            int[] at = new int[2];
            int[] origin = new int[2];
            view.getLocationOnScreen(at);
            window.getLocationOnScreen(origin);
            long down = SystemClock.uptimeMillis();
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                MotionEvent touch = MotionEvent.obtain(down, action == MotionEvent.ACTION_DOWN ? down : down + 50, action,
                        at[0] + x, at[1] + y, 0);
                touch.offsetLocation(-origin[0], -origin[1]);
                window.dispatchTouchEvent(touch);
            }
        }

        /**
         * A click on a window over other apps lands there as a tap in the view's middle (the overlay's floating button
         * reads where); a view of no size there (a placeholder layout's) takes it as a click.
         */
        private void click(View view) {
            if (!overlays().contains(view.getRootView()) || view.getWidth() == 0 || view.getHeight() == 0) view.performClick();
            else tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
        }

        /** Turns a picker to a value (or a shown value) one step at a time as a swipe does, its listener told of each. */
        private void pick(NumberPicker picker, String value) {
            String[] shown = picker.getDisplayedValues();
            int index = shown == null ? -1 : List.of(shown).indexOf(value);
            int target = index >= 0 ? picker.getMinValue() + index : Integer.parseInt(value);
            if (target < picker.getMinValue() || target > picker.getMaxValue()) {
                throw new IllegalArgumentException(value + " is outside the picker's range");
            }
            while (picker.getValue() != target) {
                int next = picker.getValue() + Integer.signum(target - picker.getValue());
                ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                        ReflectionHelpers.ClassParameter.from(int.class, next), ReflectionHelpers.ClassParameter.from(boolean.class, true));
            }
        }

        private void key(String name) {
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + name.toUpperCase(Locale.ROOT));
            Dialog dialog = dialog();
            if (dialog != null) {
                dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            } else if (current() != null) {
                current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            }
        }

        /** Puts n fingers on the screen one after another (200 ms apart) where no control is, then lifts them. */
        private void fingers(int n) throws InterruptedException {
            Activity activity = current();
            View root = activity.getWindow().getDecorView();
            List<Rect> controls = new ArrayList<>();
            List<View> all = new ArrayList<>();
            collect(root, all);
            for (View v : all) {
                Rect rect = new Rect();
                if ((v.isClickable() || v.isLongClickable() || v instanceof AdapterView) && v.getGlobalVisibleRect(rect)) {
                    controls.add(rect);
                }
            }
            List<int[]> free = new ArrayList<>();
            for (int y = 50; y < root.getHeight() && free.size() < n; y += 50) {
                for (int x = 50; x < root.getWidth() && free.size() < n; x += 100) {
                    int px = x, py = y;
                    if (controls.stream().noneMatch(r -> r.contains(px, py))) free.add(new int[]{x, y});
                }
            }
            if (free.size() < n) throw new IllegalStateException("no room for " + n + " fingers beside the controls");
            long down = SystemClock.uptimeMillis();
            MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
            for (int i = 0; i < n; i++) {
                props[i] = new MotionEvent.PointerProperties();
                props[i].id = i;
                coords[i] = new MotionEvent.PointerCoords();
                coords[i].x = free.get(i)[0];
                coords[i].y = free.get(i)[1];
            }
            for (int i = 0; i < n; i++) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN
                        : MotionEvent.ACTION_POINTER_DOWN | (i << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, i + 1,
                        props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
                Thread.sleep(200);
            }
            activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1,
                    props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }

        /**
         * Runs the main looper and the clock on, in 2 ms steps alongside real time: the app's own threads wake
         * only when the clock moves, and the board sends a sample every 6 ms.
         */
        public void advance(long millis) throws InterruptedException {
            for (long done = 0; done < millis && !ended(); done += 2) {
                try {
                    ShadowLooper.idleMainLooper(Math.min(2, millis - done), TimeUnit.MILLISECONDS);
                } catch (RuntimeException e) {
                    // as on the device: what leaves the main looper goes to the thread's handler
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    throw e;
                }
                Thread.sleep(Math.min(2, millis - done));
                if (done % 100 == 0 || !arrived.isEmpty()) settle();
            }
        }

        /** Whether the app's process has ended: by a crash, or the app killed it. */
        private boolean ended() {
            return crash != null || ShadowProcess.wasKilled(Process.myPid());
        }

        /** Starts what the app asked for (activities, services) and removes finished activities. */
        private void settle() {
            for (int round = 0; round < 20 && !ended(); round++) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                if (ended()) return;
                if (ShadowToast.shownToastCount() != toasts) {
                    toasts = ShadowToast.shownToastCount();
                    toastShown = SystemClock.uptimeMillis();
                }
                boolean changed = false;
                Intent next;
                while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                    // the system brings it up through the main looper a frame or more later, after what the app posted
                    Intent started = next;
                    launching++;
                    new Handler(android.os.Looper.getMainLooper()).postDelayed(() -> arrived.add(started), 16);
                }
                while (!arrived.isEmpty()) {
                    launching--;
                    launch(arrived.remove(0));
                    changed = true;
                }
                Intent service;
                while ((service = shadowOf(app).getNextStartedService()) != null) {
                    startService(service);
                    changed = true;
                }
                while ((service = shadowOf(app).getNextStoppedService()) != null) {
                    ServiceController<? extends Service> stopped = services.remove(service.getComponent());
                    if (stopped != null) stopped.destroy();
                    changed = true;
                }
                // the system takes a finish after the starts asked for before it
                while (launching == 0 && !stack.isEmpty() && (stack.peek().get().isFinishing() || stack.peek().get().isDestroyed())) {
                    ActivityController<? extends Activity> top = stack.pop();
                    if (!top.get().isDestroyed()) (outside != null ? top : top.pause().stop()).destroy();
                    if (!stack.isEmpty() && outside == null) {
                        Activity below = stack.peek().get();
                        Intent result = shadowOf(top.get()).getResultIntent();
                        shadowOf(below).receiveResult(top.getIntent(), shadowOf(top.get()).getResultCode(), result);
                        stack.peek().restart().start().resume().visible();
                    }
                    changed = true;
                }
                // one that finished below the top (it started the next one, then finished) is destroyed as well, after
                // the top's first frame
                for (ActivityController<? extends Activity> below : new ArrayList<>(stack)) {
                    if (below == stack.peek() || !(below.get().isFinishing() || below.get().isDestroyed())
                            || SystemClock.uptimeMillis() < topStarted + 16) continue;
                    stack.remove(below);
                    if (!below.get().isDestroyed()) below.destroy();
                    changed = true;
                }
                if (!changed) return;
            }
        }

        @SuppressWarnings("unchecked")
        private void launch(Intent intent) {
            ComponentName component = intent.resolveActivity(app.getPackageManager());
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && current() != null) {
                allow(intent);
                return;
            }
            if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(intent.getAction()) && current() != null && outside == null) {
                // the system's screen comes over the app; the person allows the overlay and goes back
                stack.peek().pause().stop();
                ConsoleTablet.allowOverlay(app);
                stack.peek().restart().start().resume();
                out.println("(allowed the overlay: display over other apps)");
                return;
            }
            if (component != null && !component.getPackageName().equals(app.getPackageName()) && current() != null) {
                // another app comes in front: the app's activity goes to the background
                if (outside == null) stack.peek().pause().stop();
                outside = component.getPackageName();
                out.println("(another app in front: " + outside + ")");
                return;
            }
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                out.println("(outside the app: " + intent + ")");
                return;
            }
            try {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
                // the manifest's launch mode: a singleTask activity is the one of its kind in the task, and takes the
                // intent with what is above it cleared
                int flags = intent.getFlags();
                int mode = app.getPackageManager().getActivityInfo(component, 0).launchMode;
                if (mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
                    flags |= Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
                } else if (mode == ActivityInfo.LAUNCH_SINGLE_TOP) {
                    flags |= Intent.FLAG_ACTIVITY_SINGLE_TOP;
                }
                ActivityController<? extends Activity> existing = null;
                for (ActivityController<? extends Activity> c : stack) {
                    if (c.get().getClass() == cls && !c.get().isFinishing()) {
                        existing = c;
                        break;
                    }
                }
                boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
                boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
                if (existing != null && existing == stack.peek() && singleTop) {
                    // on top already: it takes the intent, paused for it
                    if (outside != null) existing.newIntent(intent).restart().start().resume();
                    else existing.pause().newIntent(intent).resume();
                    outside = null;
                    return;
                }
                if (!stack.isEmpty() && outside == null) stack.peek().pause().stop();
                outside = null;
                if (existing != null && (clearTop || (flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0)) {
                    // with CLEAR_TOP what is above it is finished (destroyed after the new top's first frame), and it
                    // too unless it takes the intent; with REORDER_TO_FRONT it is brought to the front
                    for (ActivityController<? extends Activity> c : stack) {
                        if (c == existing) break;
                        if (clearTop) c.get().finish();
                    }
                    if (clearTop && !singleTop) {
                        existing.get().finish();
                    } else {
                        stack.remove(existing);
                        stack.push(existing.newIntent(intent).restart().start().resume().visible());
                        topStarted = SystemClock.uptimeMillis();
                        return;
                    }
                }
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    while (!stack.isEmpty()) stack.pop().destroy();
                }
                stack.push(Robolectric.buildActivity(cls, intent).setup());
                topStarted = SystemClock.uptimeMillis();
            } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
                out.println("error: no class " + component.getClassName());
            }
        }

        /**
         * The person allows what the app asks for in the system's permission dialog; the activity is paused under
         * the dialog and gets the result as the system hands it back, before it resumes.
         */
        private void allow(Intent request) {
            ActivityController<? extends Activity> asking = stack.peek();
            String[] permissions = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            shadowOf(app).grantPermissions(permissions);
            ConsoleDevice.granted(permissions);
            asking.pause();
            shadowOf(asking.get()).receiveResult(request, Activity.RESULT_OK, new Intent(request)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[permissions.length]));
            asking.resume();
            out.println("(allowed " + String.join(", ", permissions) + ")");
        }

        @SuppressWarnings("unchecked")
        private void startService(Intent intent) {
            try {
                ComponentName component = intent.getComponent();
                if (component == null || !component.getPackageName().equals(app.getPackageName())) return;
                ServiceController<? extends Service> running = services.get(component);
                if (running == null) {
                    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
                    running = Robolectric.buildService(cls, intent).create();
                    services.put(component, running);
                }
                running.withIntent(intent).startCommand(0, 1);
            } catch (Exception e) {
                out.println("error: service " + intent + ": " + e);
            }
        }

        public Dialog dialog() {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() ? dialog : null;
        }

        /** The window a person sees on top: a showing dialog, else the current activity. */
        public View window() {
            Dialog dialog = dialog();
            if (dialog != null) return dialog.getWindow().getDecorView();
            return current() == null ? null : current().getWindow().getDecorView();
        }

        /** The windows that the app shows over other apps (its service's overlay), as the window manager holds them. */
        private List<View> overlays() {
            List<View> overlays = new ArrayList<>();
            ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
            for (View view : windows.getViews()) {
                if (view.getVisibility() == View.VISIBLE && view.getLayoutParams() instanceof WindowManager.LayoutParams
                        && ((WindowManager.LayoutParams) view.getLayoutParams()).type
                        == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) overlays.add(view);
            }
            return overlays;
        }

        public void screen() {
            out.println("activity: " + (outside != null ? "(another app: " + outside + ")" : describe(current())));
            Dialog dialog = dialog();
            if (dialog != null && outside == null) out.println("dialog: " + dialog.getClass().getName());
            View root = window();
            if (root != null && outside == null) print(root, 1);
            List<View> overlays = overlays();
            if (!overlays.isEmpty()) out.println("over other apps:");
            for (View overlay : overlays) print(overlay, 1);
            // the toast that is up: a short one for 2 s, a long one for 3.5 s
            Toast toast = ShadowToast.getLatestToast();
            if (toast != null && !shadowOf(toast).isCancelled() && SystemClock.uptimeMillis()
                    < toastShown + (toast.getDuration() == Toast.LENGTH_LONG ? 3500 : 2000)) {
                out.println("toast: \"" + ShadowToast.getTextOfLatestToast() + '"');
            }
        }

        private String describe(Activity activity) {
            return activity == null ? "(none)" : activity.getClass().getName();
        }

        private void print(View view, int depth) {
            // what draws nothing (hidden, or wholly transparent) is not seen
            if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0) return;
            String id = view.getId() == View.NO_ID ? "" : name(view.getId());
            StringBuilder line = new StringBuilder();
            if (!id.isEmpty() || view instanceof TextView) {
                line.append("  ".repeat(depth)).append(id.isEmpty() ? "-" : id).append(' ')
                        .append(view.getClass().getSimpleName());
                if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                    line.append(" \"").append(((TextView) view).getText()).append('"');
                }
                if (view instanceof Checkable) line.append(((Checkable) view).isChecked() ? " [checked]" : " [unchecked]");
                if (view instanceof NumberPicker) line.append(" [").append(((NumberPicker) view).getValue()).append(']');
                CharSequence error = view instanceof TextView ? ((TextView) view).getError() : null;
                if (error != null) line.append(" [error: ").append(error).append(']');
                if (!view.isEnabled()) line.append(" [disabled]");
                out.println(line);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), depth + 1);
            }
        }

        private String name(int id) {
            try {
                return app.getResources().getResourceEntryName(id);
            } catch (Exception e) {
                return "0x" + Integer.toHexString(id);
            }
        }

        /** A visible view by id name or by its text; "#n" right after it picks the n-th of several, in screen order. */
        public View find(String key) {
            int nth = 1;
            Matcher numbered = Pattern.compile("(.*?)\\s*#(\\d+)").matcher(key);
            if (numbered.matches()) {
                key = numbered.group(1);
                nth = Integer.parseInt(numbered.group(2));
            }
            List<View> all = new ArrayList<>();
            if (outside == null) collect(window(), all);
            for (View overlay : overlays()) collect(overlay, all);
            List<View> found = new ArrayList<>();
            for (View v : all) if (v.getId() != View.NO_ID && name(v.getId()).equals(key)) found.add(v);
            if (found.isEmpty()) {
                for (View v : all) {
                    if (v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(key)) found.add(v);
                }
            }
            if (found.size() < nth || nth < 1) {
                throw new IllegalArgumentException("no visible view " + key + (nth > 1 ? " #" + nth : ""));
            }
            return found.get(nth - 1);
        }

        /**
         * Where a tap on a view lands: the view or its nearest clickable (long-clickable for a long press) parent, a list
         * row through the list.
         */
        private View target(View v, boolean longPress) {
            View view = v;
            while (!(longPress ? view.isLongClickable() : view.isClickable()) && view.getParent() instanceof View) {
                View parent = (View) view.getParent();
                if (parent instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) parent;
                    int position = list.getPositionForView(view);
                    return new RowClick(list, view, position);
                }
                view = parent;
            }
            return (longPress ? view.isLongClickable() : view.isClickable()) ? view : v;
        }

        private void collect(View view, List<View> all) {
            if (view == null || view.getVisibility() != View.VISIBLE) return;
            all.add(view);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), all);
            }
        }

        public void shot(String file) throws Exception {
            Dialog dialog = dialog();
            View root = current() != null ? current().getWindow().getDecorView() : window();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // another app in front: its place, plain; the app's windows over other apps on top, where they are
            if (outside != null) canvas.drawColor(Color.DKGRAY);
            else draw(canvas, root);
            if (dialog != null && outside == null && dialog.getWindow().getDecorView() != root) {
                // a dialog's window over the activity, the activity dimmed behind it as its window asks
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb(Math.round(params.dimAmount * 255), 0, 0, 0));
                }
                place(canvas, dialog.getWindow().getDecorView(), params);
            }
            for (View overlay : overlays()) place(canvas, overlay, (WindowManager.LayoutParams) overlay.getLayoutParams());
            try (FileOutputStream stream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            out.println("saved " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        }

        /** Draws a window where the window manager places it: by its gravity and offset on the screen. */
        private void place(Canvas canvas, View window, WindowManager.LayoutParams params) {
            Rect at = new Rect();
            Gravity.apply(params.gravity, window.getWidth(), window.getHeight(),
                    new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), params.x, params.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            draw(canvas, window);
            canvas.restore();
        }

        /** Draws a window as its frame does: at the frame's time, so an animation set on a view is at its step now. */
        private void draw(Canvas canvas, View window) {
            Object attachInfo = ReflectionHelpers.getField(window, "mAttachInfo");
            if (attachInfo != null) ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            window.draw(canvas);
        }
    }

    /** A click on a row of a list goes through the list's item click, as a touch would. */
    private static class RowClick extends View {
        private final AdapterView<?> list;
        private final View row;
        private final int position;

        RowClick(AdapterView<?> list, View row, int position) {
            super(list.getContext());
            this.list = list;
            this.row = row;
            this.position = position;
        }

        @Override
        public boolean performClick() {
            return list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }

        @Override
        public boolean performLongClick() {
            return row.performLongClick();
        }
    }
}
