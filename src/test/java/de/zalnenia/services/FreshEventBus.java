package de.zalnenia.services;

import android.app.Application;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * ErgoApplication.onCreate installs the default EventBus, which may happen once per process. Robolectric creates
 * the application again for every test in the same JVM, so a test that starts the app (lazily) drops the previous
 * test's default bus first, holding EventBus's lock so that threads left from that test cannot create a new one
 * before onCreate installs its own.
 */
public final class FreshEventBus {
    private FreshEventBus() {
    }

    public static Application startApp() throws Exception {
        synchronized (EventBus.class) {
            Field instance = EventBus.class.getDeclaredField("defaultInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            return RuntimeEnvironment.getApplication();
        }
    }
}
