package de.zalnenia.backend.hardware;

import de.zalnenia.backend.persistence.ExperimentalFeatureStorage;

/**
 * Circular Data Pool
 * This pool is basically already a ringbuffer for storing Freq2 samples
 */
public class CircularFreq2Pool {
    private static final int POOL_SIZE = 50;
    /**
     * Buffered mode holds POOL_SIZE * 60 = 3,000 samples.
     */
    private final CircularMessagePool<HardwareSample.FreqLvl2> pool;
    /**
     * Counts only samples created in unbuffered mode.
     */
    private long index = 0L;

    /**
     * Instantiates a new Circular Dataframe Pool.
     */
    public CircularFreq2Pool() {
        // Initialize the message pools for the given POOL_SIZE
        pool = new CircularMessagePool<>(POOL_SIZE,
                new CircularMessagePool.PoolObjectFactory<HardwareSample.FreqLvl2>() {
                    @Override
                    public HardwareSample.FreqLvl2 create() {
                        // Called once per slot during pool construction.
                        return new HardwareSample.FreqLvl2();
                    }

                    @Override
                    public void reset(HardwareSample.FreqLvl2 object) {
                        // Executed on every acquire of a recycled sample.
                        object.reset();
                    }
                });
    }

    /**
     * Retrieve the next message from the queue, or create a new instance
     *
     * @return the sample to fill
     */
    public HardwareSample.FreqLvl2 acquire() {
        // The mode is read per call, but the pool size was fixed when the pool was built. A pooled
        // sample is reused after 3,000 further acquires.
        if (ExperimentalFeatureStorage.unbufferedMode()) {
            HardwareSample.FreqLvl2 entry = new HardwareSample.FreqLvl2();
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
    public void reset(HardwareSample.FreqLvl2 object) {
        // Clears values only. The pool position is not affected.
        pool.reset(object);
    }
}
