package de.zalnenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowRoleManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Locale;

import de.zalnenia.frontend.activities.startmenu.MyAdmin;

/**
 * The vendor's tablet as set up for the rower (host part; -Dtablet=AUG10 or AUG15): the system properties that tell
 * the model, the app as the device owner (its MyAdmin) and the home app, YouTube installed, and the tablet's root shell. The start's su
 * (target/host-bin/su, first on the start's PATH) stands in for it: it runs nothing on this machine; it refuses until
 * the app has switched root on (the YNHAPI stand-in keeps the switch in target/tablet/root, afresh with each start),
 * then `appops get` and `appops set` read and write the app-op modes, kept with the tablet's data (tablet/appops; in
 * a test, target/tablet/appops, afresh), and other commands are taken without output. On any tablet the person allows
 * the overlay on the overlay permission screen, once for good.
 */
public final class ConsoleTablet {

    /** The tablet's state: the root switch, and the app-op modes (kept with the tablet's data when it is kept). */
    private static final File STATE = new File("target/tablet");
    private static File appops;
    private static boolean vendor;

    private ConsoleTablet() {
    }

    /** Before the app starts: the vendor's tablet, "AUG10" or "AUG15" (none: a plain tablet, whose su refuses). */
    static void tablet(String model) throws Exception {
        File su = new File("target/host-bin/su");
        su.getParentFile().mkdirs();
        STATE.mkdirs();
        new File(STATE, "root").delete();
        appops = new File(ConsoleDevice.kept ? ConsoleDevice.FOLDER : STATE, "appops");
        if (!ConsoleDevice.kept || !appops.exists()) Files.writeString(appops.toPath(), "");
        // the overlay's mode as `appops get` reads it: the last one set
        String overlay = Files.readAllLines(appops.toPath()).stream()
                .filter(line -> line.startsWith(BuildConfig.APPLICATION_ID + " SYSTEM_ALERT_WINDOW "))
                .reduce((earlier, later) -> later).orElse("");
        if (overlay.endsWith(" allow")) ShadowSettings.setCanDrawOverlays(true);
        vendor = model != null && !model.isEmpty();
        Files.writeString(su.toPath(), !vendor ? "#!/bin/sh\necho 'su: permission denied' >&2\nexit 1\n"
                : "#!/bin/sh\n"
                + "# the vendor tablet's root shell, a stand-in made by the start (ConsoleTablet): it runs nothing here\n"
                + "state='" + STATE.getAbsolutePath() + "'\n"
                + "appops='" + appops.getAbsolutePath() + "'\n"
                + "[ -e \"$state/root\" ] || { echo 'su: permission denied' >&2; exit 1; }\n"
                + "set -f\n"
                + "run() {\n"
                + "  [ \"$1\" = appops ] || return 0\n"
                + "  case \"$2\" in\n"
                + "    get) mode=$(awk -v p=\"$3\" -v o=\"$4\" '$1 == p && $2 == o { m = $3 } END { print m }' \"$appops\")\n"
                + "         if [ -n \"$mode\" ]; then echo \"$4: $mode\"; else echo 'No operations.'; fi ;;\n"
                + "    set) echo \"$3 $4 $5\" >> \"$appops\" ;;\n"
                + "  esac\n"
                + "}\n"
                + "if [ \"$1\" = -c ]; then shift; run $(echo \"$*\" | tr -d \"'\\\"\"); exit 0; fi\n"
                + "while IFS= read -r line; do\n"
                + "  [ \"$line\" = exit ] && break\n"
                + "  run $(printf '%s\\n' \"$line\" | tr -d \"'\\\"\")\n"
                + "done\n");
        su.setExecutable(true);
        if (!vendor) return;
        System.setProperty("ynhapi.root", new File(STATE, "root").getAbsolutePath());
        String name = model.toUpperCase(Locale.ROOT).replaceFirst("^AUG\\s*", "AUG ");
        ShadowSystemProperties.override("persist.ynh.product", "YNH");
        ShadowSystemProperties.override("ro.product.model", name);
        ShadowBuild.setModel(name);
    }

    /** Once the app is created, on the vendor's tablet: the app is the device owner and the home app; YouTube is installed. */
    static void setUp(Application app) {
        if (!vendor) return;
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setDeviceOwner(new ComponentName(app, MyAdmin.class));
        ShadowRoleManager roles = Shadow.extract(app.getSystemService(RoleManager.class));
        roles.addHeldRole(RoleManager.ROLE_HOME);
        installYouTube(app);
    }

    /** YouTube installed on the tablet, with its launcher activity (the host's package manager stands in for it). */
    public static void installYouTube(Application app) {
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        youtube.versionName = "19.0";
        youtube.applicationInfo = new ApplicationInfo();
        youtube.applicationInfo.packageName = youtube.packageName;
        shadowOf(app.getPackageManager()).installPackage(youtube);
        ComponentName main = new ComponentName(youtube.packageName, youtube.packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** The person allows the app's overlay on the system's screen: the app-op that su reads, and Settings. */
    static void allowOverlay(Application app) {
        ShadowSettings.setCanDrawOverlays(true);
        try {
            Files.writeString(appops.toPath(), app.getPackageName() + " SYSTEM_ALERT_WINDOW allow\n",
                    StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
