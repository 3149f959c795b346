package de.zalnenia.backend.workout.common;

import de.zalnenia.backend.hardware.CircularMessagePool;
import de.zalnenia.backend.persistence.ExperimentalFeatureStorage;
import de.zalnenia.backend.workout.RowerSampleEleven;

/**
 * Circular RowerSampleEleven Pool
 * This pool is basically already a ringbuffer for storing RowerSampleEleven instances
 */
public class CircularRowerSampleElevenPool {
    private static final int POOL_SIZE = 220;
    private static CircularRowerSampleElevenPool sInstance;
    private final CircularMessagePool<RowerSampleEleven> pool;
    /**
     * Counts only samples created in unbuffered mode.
     */
    private long index = 0L;

    public static synchronized CircularRowerSampleElevenPool getInstance() {
        if (sInstance == null)
            sInstance = new CircularRowerSampleElevenPool();
        return sInstance;
    }

    private CircularRowerSampleElevenPool() {
        pool = new CircularMessagePool<>(POOL_SIZE,
                new CircularMessagePool.PoolObjectFactory<RowerSampleEleven>() {
                    @Override
                    public RowerSampleEleven create() {
                        return new RowerSampleEleven();
                    }

                    @Override
                    public void reset(RowerSampleEleven object) {
                        object.reset();
                    }
                });
    }

    /**
     * Retrieve the next sample from the pool, or create a new instance in unbuffered mode
     *
     * @return the sample to fill
     */
    public RowerSampleEleven acquire() {
        if (ExperimentalFeatureStorage.unbufferedMode()) {
            RowerSampleEleven entry = new RowerSampleEleven();
            entry.entry_id = index++;
            return entry;
        } else {
            return pool.acquire();
        }
    }
}
