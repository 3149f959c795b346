package de.zalnenia.repository;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import timber.log.Timber;

/**
 * Central collector for Firestore listener owners so they can be torn down
 * together in one call.
 * <p>
 * Owners implement {@link TeardownAware}. They must also call
 * {@link #register(TeardownAware)} when the listener attaches and
 * {@link #unregister(TeardownAware)} when the listener is removed.
 */
public final class ListenerRegistry {

    /**
     * Anything that can tear down its own Firestore listeners.
     */
    public interface TeardownAware {
        void tearDownListeners(String reason);
    }

    // WeakHashMap-backed set so registered owners garbage-collect naturally even
    // if they forget to unregister. The Boolean value is unused.
    private static final Set<TeardownAware> owners =
            Collections.newSetFromMap(new WeakHashMap<TeardownAware, Boolean>());

    private ListenerRegistry() {
    }

    public static synchronized void register(TeardownAware owner) {
        if (owner != null) {
            owners.add(owner);
        }
    }

    public static synchronized void unregister(TeardownAware owner) {
        if (owner != null) {
            owners.remove(owner);
        }
    }

    /**
     * Snapshot the current owner set and call tearDownListeners on each.
     * The snapshot prevents ConcurrentModificationException while owners
     * unregister themselves during teardown.
     *
     * @param reason free-form short string for logs (e.g. "sign_out")
     */
    public static void removeAll(String reason) {
        TeardownAware[] snapshot;
        synchronized (ListenerRegistry.class) {
            snapshot = owners.toArray(new TeardownAware[0]);
        }
        Timber.i("ListenerRegistry.removeAll(%s) — %d owner(s)", reason, snapshot.length);
        for (TeardownAware owner : snapshot) {
            try {
                owner.tearDownListeners(reason);
            } catch (Throwable t) {
                Timber.w(t, "ListenerRegistry: owner teardown threw");
            }
        }
    }
}
