package de.zalnenia.backend.workout.common;

import de.zalnenia.backend.hardware.CircularMessagePool;
import de.zalnenia.backend.persistence.ExperimentalFeatureStorage;
import de.zalnenia.backend.workout.RowerSampleEight;

/**
 * Circular RowerSample Pool
 * This pool is basically already a ringbuffer for storing RowerSampleEight instances
 */
public class CircularRowerSamplePool {
    private static final int POOL_SIZE = 220;
    private static CircularRowerSamplePool sInstance;
    private final CircularMessagePool<RowerSampleEight> pool;
    /**
     * Counts only samples created in unbuffered mode.
     */
    private long index = 0L;

    public static synchronized CircularRowerSamplePool getInstance() {
        if (sInstance == null)
            sInstance = new CircularRowerSamplePool();
        return sInstance;
    }

    private CircularRowerSamplePool() {
        pool = new CircularMessagePool<>(POOL_SIZE,
                new CircularMessagePool.PoolObjectFactory<RowerSampleEight>() {
                    @Override
                    public RowerSampleEight create() {
                        return new RowerSampleEight();
                    }

                    @Override
                    public void reset(RowerSampleEight object) {
                        object.reset();
                    }
                });
    }

    /**
     * Retrieve the next sample from the pool, or create a new instance in unbuffered mode
     *
     * @return the sample to fill
     */
    public RowerSampleEight acquire() {
        if (ExperimentalFeatureStorage.unbufferedMode()) {
            RowerSampleEight entry = new RowerSampleEight();
            entry.entry_id = index++;
            return entry;
        } else {
            return pool.acquire();
        }
    }
}
