package de.zalnenia.backend.hardware;

import de.zalnenia.backend.persistence.ExperimentalFeatureStorage;

/**
 * Circular Dataframe Pool
 * This pool is basically already a ringbuffer for storing Freq1 samples
 */
public class CircularFreq1Pool {
    private static final int POOL_SIZE = 220;
    /**
     * Buffered mode multiplies POOL_SIZE by 60, giving 13,200 pooled samples.
     */
    private final CircularMessagePool<HardwareSample.FreqLvl1Eleven> pool;
    /**
     * Increments only for samples allocated in unbuffered mode.
     */
    private long index = 0L;

    /**
     * Instantiates a new Circular Pool.
     */
    public CircularFreq1Pool() {
        // Initialize the message pools for the given POOL_SIZE
        pool = new CircularMessagePool<>(POOL_SIZE,
                new CircularMessagePool.PoolObjectFactory<HardwareSample.FreqLvl1Eleven>() {
                    @Override
                    public HardwareSample.FreqLvl1Eleven create() {
                        // Invoked once per pool slot during construction.
                        return new HardwareSample.FreqLvl1Eleven();
                    }

                    @Override
                    public void reset(HardwareSample.FreqLvl1Eleven object) {
                        // Applied on each acquire of a recycled sample.
                        object.reset();
                    }
                });
    }

    /**
     * Retrieve the next message from the queue, or create a new instance
     *
     * @return the sample to fill
     */
    public HardwareSample.FreqLvl1Eleven acquire() {
        // The mode is checked per call, while the pool size was chosen at construction. A pooled
        // sample is reused after 13,200 further acquires.
        if (ExperimentalFeatureStorage.unbufferedMode()) {
            HardwareSample.FreqLvl1Eleven entry = new HardwareSample.FreqLvl1Eleven();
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
    public void reset(HardwareSample.FreqLvl1Eleven object) {
        // Clears the sample only. The pool position is unchanged.
        pool.reset(object);
    }
}
