/*
 * Turns each HrSourceConflictEvent into a short on-screen banner and does nothing else with it.
 * install creates one process-wide subscriber and registers it with the default EventBus. Events
 * are then delivered on the main thread, where the message text depends on whether a current
 * source is set.
 */
package de.zalnenia.backend.hardware.heartrate;

import android.content.Context;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.heartrate.events.HrSourceConflictEvent;
import de.zalnenia.frontend.custumviews.SettingsNotification;
import de.zalnenia.utils.LocaleHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Single global host for {@link HrSourceConflictEvent}. Shows a
 * {@link SettingsNotification} banner for 6.5s.
 *
 * <p>Pure presentation layer: subscribes to events on the main thread, renders a banner,
 * does <b>not</b> trigger backend actions.
 */
public final class HrConflictHost {

    /**
     * Written only inside the synchronized install, so two concurrent calls cannot create two
     * subscribers.
     */
    private static volatile HrConflictHost sInstance;

    private HrConflictHost() {
    }

    /** Idempotent. */
    public static synchronized void install() {
        if (sInstance != null) return;
        HrConflictHost host = new HrConflictHost();
        try {
            EventBus.getDefault().register(host);
        } catch (Exception e) {
            Timber.w(e, "HrConflictHost.install: EventBus.register failed");
        }
        // Set even when registration failed, so later install calls do not retry and no banners
        // appear.
        sInstance = host;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHrSourceConflict(HrSourceConflictEvent event) {
        // Events without an alternative, or arriving before an application instance exists, are
        // dropped without a banner.
        if (event == null || event.alternative == null) return;
        ErgoApplication app = ErgoApplication.getInstance();
        if (app == null) return;
        Context ctx = app.getApplicationContext();

        String title = LocaleHelper.getString(R.string.heart_rate_device);
        String alt   = event.alternative.displayName;
        String message;
        // With a current source the text offers a switch to the alternative, otherwise a
        // connection to it; both insert the alternative's display name.
        if (event.current != null) {
            message = LocaleHelper.getString(R.string.hr_source_switch_available, alt);
        } else {
            message = LocaleHelper.getString(R.string.hr_source_connect_available, alt);
        }
        try {
            // Shown for 6500 ms; a rendering failure is logged and not rethrown, so it does not
            // reach EventBus.
            SettingsNotification.makeText(ctx, title, message, R.drawable.icon_info_black, 6500L, true);
        } catch (Exception e) {
            Timber.w(e, "HrConflictHost: failed to render notification");
        }
    }
}
