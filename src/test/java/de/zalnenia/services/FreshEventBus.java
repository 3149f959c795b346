package de.zalnenia.services;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * ErgoApplication.onCreate installs the default EventBus, which may happen once per process. Robolectric creates
 * the application again for every test in the same JVM, so a test class that starts the app (lazily) drops the
 * previous test's default bus first.
 */
public final class FreshEventBus {
    private FreshEventBus() {
    }

    public static void reset() throws Exception {
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
