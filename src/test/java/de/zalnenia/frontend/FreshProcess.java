package de.zalnenia.frontend;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * Robolectric runs the tests of a class in one process, while the app installs its EventBus
 * (with the generated index) once per process in ErgoApplication.onCreate. Tests that start the
 * app again clear it first, as a new process would.
 */
public final class FreshProcess {

    private FreshProcess() {
    }

    public static void reset() {
        try {
            Field field = EventBus.class.getDeclaredField("defaultInstance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
