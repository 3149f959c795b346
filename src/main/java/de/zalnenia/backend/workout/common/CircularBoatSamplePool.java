package de.zalnenia.backend.workout.common;

import de.zalnenia.backend.hardware.CircularMessagePool;
import de.zalnenia.backend.persistence.ExperimentalFeatureStorage;
import de.zalnenia.backend.workout.BoatSample;

/**
 * Circular BoatSample Pool
 * This pool is basically already a ringbuffer for storing BoatSample instances
 */
public class CircularBoatSamplePool {
    private static final int POOL_SIZE = 220;
    private static CircularBoatSamplePool sInstance;
    private final CircularMessagePool<BoatSample> pool;
    /**
     * Counts only samples created in unbuffered mode.
     */
    private long index = 0L;

    public static synchronized CircularBoatSamplePool getInstance() {
        if (sInstance == null)
            sInstance = new CircularBoatSamplePool();
        return sInstance;
    }

    private CircularBoatSamplePool() {
        pool = new CircularMessagePool<>(POOL_SIZE,
                new CircularMessagePool.PoolObjectFactory<BoatSample>() {
                    @Override
                    public BoatSample create() {
                        return new BoatSample();
                    }

                    @Override
                    public void reset(BoatSample object) {
                        object.reset();
                    }
                });
    }

    /**
     * Retrieve the next sample from the pool, or create a new instance in unbuffered mode
     *
     * @return the sample to fill
     */
    public BoatSample acquire() {
        if (ExperimentalFeatureStorage.unbufferedMode()) {
            BoatSample entry = new BoatSample();
            entry.entry_id = index++;
            return entry;
        } else {
            return pool.acquire();
        }
    }
}
