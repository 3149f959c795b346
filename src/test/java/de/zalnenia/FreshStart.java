package de.zalnenia;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import de.zalnenia.backend.logging.database.Database;
import de.zalnenia.backend.persistence.PrefStorage;
import de.zalnenia.backend.persistence.UnitsStorage;
import de.zalnenia.utils.NetworkState;

/**
 * Robolectric keeps the app's static state from one test to the next in the same JVM, which a new
 * process would not: the default EventBus (installDefaultEventBus may run once per process),
 * PrefStorage's backend (bound to the previous test's application), UnitsStorage's cached values,
 * the history Database (opened in the previous test's files) and NetworkState's cached answer.
 * Clearing them and then asking for the application starts the app as a new process does (use with
 * @LazyApplication(ON)).
 */
public final class FreshStart {

    private FreshStart() {
    }

    public static ErgoApplication app() throws Exception {
        dropStorageBackend();
        clearStatic(Database.class, "sInstance");
        Field checked = NetworkState.class.getDeclaredField("lastCheckTimestamp");
        checked.setAccessible(true);
        checked.setLong(null, 0L);
        // EventBus's own lock: a thread of the previous test still running can't make a default bus in between;
        // Robolectric's lock first, as a thread of the previous test that asks for the application makes it (and
        // its onCreate takes EventBus's lock) under that lock
        Field made = RuntimeEnvironment.class.getDeclaredField("supplierLock");
        made.setAccessible(true);
        synchronized (made.get(null)) {
            synchronized (EventBus.class) {
                clearStatic(EventBus.class, "defaultInstance");
                return (ErgoApplication) RuntimeEnvironment.getApplication();
            }
        }
    }

    /** What a restart of the process does to the storage: the backend is built again from the file, no value kept in memory. */
    public static void dropStorageBackend() throws Exception {
        clearStatic(PrefStorage.class, "kv");
        for (String cached : new String[]{"cachedWorkoutUnit", "cachedPerformMeasureUnit", "cachedAutoSaveRowingUIConfigEnabled"}) {
            clearStatic(UnitsStorage.class, cached);
        }
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
