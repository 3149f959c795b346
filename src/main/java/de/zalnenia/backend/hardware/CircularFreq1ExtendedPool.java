package de.zalnenia.backend.hardware;

import de.zalnenia.backend.persistence.ExperimentalFeatureStorage;

/**
 * Circular Data Pool.
 * This pool is basically already a ringbuffer for storing extended Freq1 samples
 */
public class CircularFreq1ExtendedPool{
    //Circular Message Pool parameters
    private static final int POOL_SIZE = 220;
    /**
     * In buffered mode CircularMessagePool multiplies POOL_SIZE by 60, so this holds 13,200
     * samples.
     */
    private final CircularMessagePool<HardwareSample.FreqLvl1ElevenExtended> pool;

    /**
     * Numbers only the samples created in unbuffered mode. Pooled samples get no entry_id here.
     */
    private long index = 0L;

    /**
     * Instantiates a new Circular Pools.
     */
    public CircularFreq1ExtendedPool() {
        // Initialize the message pools for the given POOL_SIZE
        pool = new CircularMessagePool<>(POOL_SIZE,
                new CircularMessagePool.PoolObjectFactory<HardwareSample.FreqLvl1ElevenExtended>() {
                    @Override
                    public HardwareSample.FreqLvl1ElevenExtended create() {
                        // Called once per slot while the pool is constructed.
                        return new HardwareSample.FreqLvl1ElevenExtended();
                    }

                    @Override
                    public void reset(HardwareSample.FreqLvl1ElevenExtended object) {
                        // Runs on every pool acquire, so a recycled sample never carries old
                        // values.
                        object.reset();
                    }
                });
    }

    /**
     * Retrieve the next message from the queue, or create a new instance
     *
     * @return the sample to fill
     */
    public HardwareSample.FreqLvl1ElevenExtended acquire() {
        // The mode is read on every call, but the pool size was fixed at construction. A sample
        // from the pool is handed out again after 13,200 further acquires.
        if (ExperimentalFeatureStorage.unbufferedMode()) {
            HardwareSample.FreqLvl1ElevenExtended entry = new HardwareSample.FreqLvl1ElevenExtended();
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
    public void reset(HardwareSample.FreqLvl1ElevenExtended object) {
        // Only clears the object. It does not return it to the pool or move the pool position.
        pool.reset(object);
    }
}
