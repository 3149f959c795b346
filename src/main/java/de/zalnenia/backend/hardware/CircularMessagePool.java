package de.zalnenia.backend.hardware;

import de.zalnenia.backend.persistence.ExperimentalFeatureStorage;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A generic circular message pool.
 *
 * @param <T> The type in this pool
 */
public class CircularMessagePool<T> {
    /**
     * Buffered pools hold sizeIn * 60 objects, for example 220 becomes 13,200.
     */
    private static final int STORAGE_DURATION_MULTIPLIER = 60;
    /**
     * Backed by an Object[] cast to T[]. It is only read as T inside this class.
     */
    private final T[] pool;
    private final PoolObjectFactory<T> factory;
    private final AtomicInteger currentIndex;

    /**
     * Instantiates a new Circular message pool.
     *
     * @param sizeIn  The base size of the pool
     * @param factory Factory used for pool object instantiation
     */
    public CircularMessagePool(int sizeIn, PoolObjectFactory<T> factory) {
        //in buffered mode the pool size is multiplied
        if (!ExperimentalFeatureStorage.unbufferedMode())
            sizeIn *= STORAGE_DURATION_MULTIPLIER;

        // Create the Packets
        @SuppressWarnings("unchecked")
        T[] tempPool = (T[]) new Object[sizeIn];
        pool = tempPool;
        this.factory = factory;

        // sizeIn must be positive. Zero makes acquire divide by zero, and a negative size fails
        // the array allocation.
        currentIndex = new AtomicInteger(0);

        // All objects are created up front, so acquire never allocates.
        for (int i = 0; i < sizeIn; i++) {
            pool[i] = factory.create();
        }
    }

    /**
     * Retrieve the next message from the pool
     *
     * @return the next pool object, already reset
     */
    public T acquire() {
        // getAndUpdate wraps atomically, so concurrent callers get distinct slots. The pre-update
        // value is returned, so with length 3 the slots go 0, 1, 2, 0.
        int i = currentIndex.getAndUpdate(i1 -> (i1 + 1) % pool.length);
        T object = pool[i];
        // Resetting on acquire means the caller never sees the previous user's values.
        factory.reset(object);
        return object;
    }

    /**
     * Reset the internal values in the acquired reference.
     *
     * @param object the object to reset
     */
    public void reset(T object) {
        factory.reset(object);
    }

    /**
     * Resets all objects in this pool.
     *
     * @param object unused
     */
    public void resetAll(T object) {
        // The parameter is ignored. Every pooled object is reset.
        for (T t : pool) {
            factory.reset(t);
        }
    }

    /**
     * Factory for instantiating new objects in the pool, and for resetting them when recycled.
     *
     * @param <T> The type of the pool objects
     */
    public interface PoolObjectFactory<T> {
        T create();

        void reset(T object);
    }
}
