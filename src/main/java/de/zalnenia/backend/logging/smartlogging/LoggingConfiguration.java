package de.zalnenia.backend.logging.smartlogging;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.zalnenia.backend.logging.EventLogger;
import de.zalnenia.backend.persistence.RemoteLoggingStorage;

/**
 * Applies the logging options of the debug settings: the product improvement option is the
 * consent for analytics.
 */
public class LoggingConfiguration {

    private LoggingConfiguration() {
    }

    /**
     * Called at start, once Firebase is set up.
     */
    public static void load(Context context) {
        applyAnalyticsConsent(context, RemoteLoggingStorage.isAdvancedCrashlyticsLoggingEnabled());
    }

    public static void applyAnalyticsConsent(Context context, boolean consent) {
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(consent);
        EventLogger.enableAnalytics(consent);
    }
}
