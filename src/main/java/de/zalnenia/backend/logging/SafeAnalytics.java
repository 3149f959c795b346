/*
 * Holds one process-wide instance created by the first init with a non-null context. Every init
 * call, including repeats, also re-sets the release_stage, active_language and ergo user
 * properties. log checks the event in a fixed order: debug-only drop, name check, parameter check,
 * then the Firebase call. get returns null until init has run.
 */
package de.zalnenia.backend.logging;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.persistence.LanguageStorage;

import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Thin singleton wrapper around {@link FirebaseAnalytics} that validates event
 * names and params, and drops events marked {@code debugOnly=true} in
 * deployment builds.
 *
 * <p>Call {@link #init(Context)} once early and {@link #get()} thereafter.
 * All {@code log} overloads are throwable-safe: any failure is logged via
 * Timber and swallowed so broken analytics can never crash the caller.
 */
public class SafeAnalytics
{

    private static final int MAX_NAME_LEN = 40;
    private static final int MAX_KEY_LEN = 40;
    private static final int MAX_VALUE_LEN = 100;

    /**
     * The name must start with a lowercase letter, followed by up to 39 lowercase letters, digits
     * or underscores. So "hw_loop_anomaly" passes, while "HwLoop" and "1abc" fail.
     */
    private static final Pattern NAME_PATTERN = Pattern.compile("^[a-z][a-z0-9_]{0,39}$");

    private static volatile SafeAnalytics sInstance;

    private final Context appContext;

    private SafeAnalytics(final Context ctx)
    {
        // Keeping the application context means the static instance does not hold on to a
        // passed-in Activity.
        this.appContext = ctx.getApplicationContext();
    }

    public static void init(final Context ctx)
    {
        if (ctx == null)
            return;
        // Double-checked locking on the volatile field creates exactly one instance. A later init
        // with another context keeps the first context but still runs the user-property setup
        // below.
        if (sInstance == null)
        {
            synchronized (SafeAnalytics.class)
            {
                if (sInstance == null)
                    sInstance = new SafeAnalytics(ctx);
            }
        }
        try
        {
            final FirebaseAnalytics fa = FirebaseAnalytics.getInstance(sInstance.appContext);

            fa.setUserProperty("release_stage", BuildTypeHelper.stageString());
            String activeLanguage = LanguageStorage.getSelectedLanguage();
            // A missing or empty language is reported as "unset", so the property is never blank.
            if (activeLanguage == null || activeLanguage.isEmpty())
                activeLanguage = "unset";
            fa.setUserProperty("active_language", activeLanguage);
            fa.setUserProperty("ergo", resolveErgoOrUnset());
        }
        catch (final Throwable t)
        {
            Timber.w(t, "[SafeAnalytics] init user-property setup failed");
        }
    }

    /**
     * Refresh the app-wide {@code ergo} user property from the current
     * {@link ErgoApplication#getErgoID()}. A no-op until {@link #init} ran.
     */
    public static void refreshErgoUserProperty()
    {
        if (sInstance == null)
            return;
        try
        {
            FirebaseAnalytics.getInstance(sInstance.appContext)
                             .setUserProperty("ergo", resolveErgoOrUnset());
        }
        catch (final Throwable t)
        {
            Timber.w(t, "[SafeAnalytics] refreshErgoUserProperty failed");
        }
    }

    @NonNull
    private static String resolveErgoOrUnset()
    {
        try
        {
            final String id = ErgoApplication.getErgoID();
            if (id != null && !id.isEmpty())
                return id;
        }
        catch (final Throwable ignored)
        {
            // Identity not resolved yet — defined placeholder, not blank.
        }
        return "unset";
    }

    public void log(@NonNull final AnalyticsEvent event, @Nullable final Bundle params)
    {
        try
        {
            // Debug-only events are dropped in deployment builds before any validation or logging.
            if (event.debugOnly && BuildTypeHelper.isDeployment())
                return;

            final String name = event.eventName;
            if (!isValidEventName(name))
            {
                Timber.w("[SafeAnalytics] dropped invalid event name: %s", name);
                return;
            }

            // Null params skip validation and are passed on to Firebase as null.
            if (params != null && !validateParams(params))
            {
                Timber.w("[SafeAnalytics] dropped event %s — invalid params", name);
                return;
            }

            if (appContext == null)
                return;

            final FirebaseAnalytics fa = FirebaseAnalytics.getInstance(appContext);
            fa.logEvent(name, params);
        }
        catch (final Throwable t)
        {
            Timber.e(t, "[SafeAnalytics] log failed");
        }
    }

    public void log(@NonNull final AnalyticsEvent event)
    {
        log(event, null);
    }

    private static boolean isValidEventName(@Nullable final String name)
    {
        return name != null && name.length() <= MAX_NAME_LEN && NAME_PATTERN.matcher(name).matches();
    }

    private static boolean validateParams(@NonNull final Bundle bundle)
    {
        for (final String key : bundle.keySet())
        {
            // One bad key drops the whole event, not just that entry. A key over 40 characters or
            // a String value over 100 characters, such as a 101-character string, rejects the
            // bundle.
            if (key == null || key.length() > MAX_KEY_LEN)
                return false;
            final Object value = bundle.get(key);
            if (value instanceof String)
            {
                if (((String) value).length() > MAX_VALUE_LEN)
                    return false;
            }
            // Non-string values are not length-checked.
        }
        return true;
    }

    /**
     * Returns null until init ran with a non-null context, so callers must check the result.
     */
    @Nullable
    public static SafeAnalytics get()
    {
        return sInstance;
    }
}
