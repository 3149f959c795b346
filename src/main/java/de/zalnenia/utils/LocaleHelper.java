package de.zalnenia.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import de.zalnenia.ErgoApplication;

import java.util.Locale;

import timber.log.Timber;

/**
 * Resolves strings in the app-selected locale, including from code that has no Activity context.
 */
public final class LocaleHelper {

    private LocaleHelper() { }

    /**
     * Wrap a {@link Context} so its {@code getResources()} resolves using the
     * app's user-selected locale instead of the system default.
     */
    public static Context wrap(final Context base) {
        if (base == null) return null;
        try {
            final Locale appliedLocale = ErgoApplication.getAppliedLocale();
            // The base configuration is copied, so only the locale differs from the base context.
            final Configuration override = new Configuration(base.getResources().getConfiguration());
            override.setLocale(appliedLocale);
            return base.createConfigurationContext(override);
        } catch (final Exception e) {
            Timber.e(e, "LocaleHelper.wrap failed; falling back to system locale context");
            return base;
        }
    }

    private static Resources appLocalizedResources() {
        final Context app = ErgoApplication.getInstance();
        if (app == null) {
            Timber.w("LocaleHelper.getString called before ErgoApplication init");
            return null;
        }
        // Fresh wrap per call — cheap (just swaps a Configuration) and picks
        // up any mid-session locale change.
        final Context wrapped = wrap(app);
        // The fallback covers wrap's null return, which happens only for null input.
        return wrapped != null ? wrapped.getResources() : app.getResources();
    }

    public static String getString(final int resId) {
        final Resources res = appLocalizedResources();
        // Before the application is initialised, both getString variants return an empty string
        // instead of throwing.
        return res != null ? res.getString(resId) : "";
    }

    public static String getString(final int resId, final Object... formatArgs) {
        final Resources res = appLocalizedResources();
        return res != null ? res.getString(resId, formatArgs) : "";
    }
}
