package de.zalnenia.backend.hardware;

import de.zalnenia.ErgoApplication;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Starts the app for a test with @LazyApplication(ON). ErgoApplication.onCreate installs the
 * EventBus default instance, which may exist only once per class loader, so the one left by an
 * earlier test in the same sandbox is dropped first.
 */
public final class FreshApp {
    private FreshApp() {
    }

    public static ErgoApplication start() throws Exception {
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        return (ErgoApplication) RuntimeEnvironment.getApplication();
    }
}
