package de.zalnenia.backend.hardware;

import de.zalnenia.backend.persistence.ExperimentalFeatureStorage;

/**
 * Circular Data Pool.
 * This pool is basically already a ringbuffer for storing Freq2 samples
 */
public class CircularFreq2ElevenPool {
    //Circular Message Pool parameters
    private static final int POOL_SIZE = 50;
    /**
     * With buffering, POOL_SIZE is multiplied by 60 inside CircularMessagePool, so 3,000 samples.
     */
    private final CircularMessagePool<HardwareSample.FreqLvl2Eleven> pool;
    /**
     * Only unbuffered samples receive ids from this counter.
     */
    private long index = 0L;

    /**
     * Instantiates a new Circular Pools.
     */
    public CircularFreq2ElevenPool() {
        // Initialize the message pools for the given POOL_SIZE
        pool = new CircularMessagePool<>(POOL_SIZE,
                new CircularMessagePool.PoolObjectFactory<HardwareSample.FreqLvl2Eleven>() {
                    @Override
                    public HardwareSample.FreqLvl2Eleven create() {
                        // Runs once per slot when the pool is built.
                        return new HardwareSample.FreqLvl2Eleven();
                    }

                    @Override
                    public void reset(HardwareSample.FreqLvl2Eleven object) {
                        // Also runs on each acquire, so reused samples start cleared.
                        object.reset();
                    }
                });
    }

    /**
     * Retrieve the next message from the queue, or create a new instance
     *
     * @return the sample to fill
     */
    public HardwareSample.FreqLvl2Eleven acquire() {
        // In unbuffered mode, create a new object without the ring buffer
        if (ExperimentalFeatureStorage.unbufferedMode()) {
            HardwareSample.FreqLvl2Eleven entry = new HardwareSample.FreqLvl2Eleven();
            // Ids increase by one per allocated sample.
            entry.entry_id = index++;
            return entry;
        } else { //By default we return one from the pool
            // The same object comes back after 3,000 further acquires, so it must be consumed by
            // then.
            return pool.acquire();
        }
    }

    /**
     * Reset the internal values of the given object
     *
     * @param object Instance which should be reset
     */
    public void reset(HardwareSample.FreqLvl2Eleven object) {
        // Only clears the values. The object stays in its pool slot.
        pool.reset(object);
    }
}
