package de.zalnenia.backend.hardware;

import de.zalnenia.backend.persistence.ExperimentalFeatureStorage;

/**
 * Circular Data Pool
 * This pool is basically already a ringbuffer for storing Freq3 samples
 */
public class CircularFreq3Pool {
    private static final int POOL_SIZE = 25;
    /**
     * In buffered mode this holds 25 * 60 = 1,500 samples.
     */
    private final CircularMessagePool<HardwareSample.FreqLvl3> pool;
    /**
     * Advances only for samples allocated in unbuffered mode.
     */
    private long index = 0L;

    /**
     * Instantiates a new Circular Pool.
     */
    public CircularFreq3Pool() {
        // Initialize the message pool for the given POOL_SIZE
        pool = new CircularMessagePool<>(POOL_SIZE,
                new CircularMessagePool.PoolObjectFactory<HardwareSample.FreqLvl3>() {
                    @Override
                    public HardwareSample.FreqLvl3 create() {
                        // Called once for each of the pool slots at construction.
                        return new HardwareSample.FreqLvl3();
                    }

                    @Override
                    public void reset(HardwareSample.FreqLvl3 object) {
                        // Runs on every acquire of a reused sample.
                        object.reset();
                    }
                });
    }

    /**
     * Retrieve the next message from the queue, or create a new instance
     *
     * @return the sample to fill
     */
    public HardwareSample.FreqLvl3 acquire() {
        // The mode is read per call, but the pool size was fixed at construction. A pooled sample
        // returns after 1,500 further acquires.
        if (ExperimentalFeatureStorage.unbufferedMode()) {
            HardwareSample.FreqLvl3 entry = new HardwareSample.FreqLvl3();
            entry.entry_id = index++;
            return entry;
        } else {
            return pool.acquire();
        }
    }

    /**
     * Reset the internal values of the given object
     *
     * @param object Instance which should be reset
     */
    public void reset(HardwareSample.FreqLvl3 object) {
        // Clears values only. The pool index does not change.
        pool.reset(object);
    }
}
