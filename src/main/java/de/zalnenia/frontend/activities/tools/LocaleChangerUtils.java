package de.zalnenia.frontend.activities.tools;

import android.content.res.Configuration;

import java.lang.reflect.Method;
import java.util.Locale;

import timber.log.Timber;

/**
 * Changes the locale of the whole device. Needs the system permission CHANGE_CONFIGURATION
 * (granted on the tablets the app runs on as system app); elsewhere the change fails and is only
 * logged.
 */
public class LocaleChangerUtils {

    private LocaleChangerUtils() {
    }

    public static void changeSystemLanguage(String language, String country) {
        try {
            Object am;
            try {
                am = Class.forName("android.app.ActivityManager").getMethod("getService").invoke(null);
            } catch (NoSuchMethodException e) {
                am = Class.forName("android.app.ActivityManagerNative").getMethod("getDefault").invoke(null);
            }
            Method getConfiguration = am.getClass().getMethod("getConfiguration");
            Configuration config = (Configuration) getConfiguration.invoke(am);
            config.setLocale(new Locale(language, country));
            Configuration.class.getField("userSetLocale").setBoolean(config, true);
            am.getClass().getMethod("updatePersistentConfiguration", Configuration.class).invoke(am, config);
            Timber.i("System language changed to %s_%s", language, country);
        } catch (Exception e) {
            Timber.e(e, "Failed to change the system language to %s_%s", language, country);
        }
    }
}
