package de.zalnenia.backend.hardware;

import de.zalnenia.backend.persistence.ExperimentalFeatureStorage;

/**
 * Circular Data Pool.
 * This pool is basically already a ringbuffer for storing Freq4 samples
 */
public class CircularFreq4Pool {
    //Circular Message Pool parameters
    private static final int POOL_SIZE = 10;
    /**
     * Buffered mode multiplies POOL_SIZE by 60, so 600 samples.
     */
    private final CircularMessagePool<HardwareSample.FreqLvl4> pool;

    /**
     * Used only for samples created outside the pool.
     */
    private long index = 0L;

    /**
     * Instantiates a new Circular Pools.
     */
    public CircularFreq4Pool() {
        // Initialize the message pools for the given POOL_SIZE
        pool = new CircularMessagePool<>(POOL_SIZE,
                new CircularMessagePool.PoolObjectFactory<HardwareSample.FreqLvl4>() {
                    @Override
                    public HardwareSample.FreqLvl4 create() {
                        // Runs once per slot when the pool is constructed.
                        return new HardwareSample.FreqLvl4();
                    }

                    @Override
                    public void reset(HardwareSample.FreqLvl4 object) {
                        // Runs on each acquire, so no stale values reach the caller.
                        object.reset();
                    }
                });
    }

    /**
     * Retrieve the next message from the queue, or create a new instance
     *
     * @return the sample to fill
     */
    public HardwareSample.FreqLvl4 acquire() {
        // In unbuffered mode, create a new object without the ring buffer
        if (ExperimentalFeatureStorage.unbufferedMode()) {
            HardwareSample.FreqLvl4 entry = new HardwareSample.FreqLvl4();
            // Each unbuffered sample gets the next id, starting at 0.
            entry.entry_id = index++;
            return entry;
        } else { //By default we return one from the pool
            // The same instance returns after 600 further acquires. Consumers must be done with it
            // by then.
            return pool.acquire();
        }
    }

    /**
     * Reset the internal values of the given object
     *
     * @param object Instance which should be reset
     */
    public void reset(HardwareSample.FreqLvl4 object) {
        // Clears the object. It is not released and its slot is unchanged.
        pool.reset(object);
    }
}
