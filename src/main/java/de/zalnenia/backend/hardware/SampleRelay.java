package de.zalnenia.backend.hardware;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

/**
 * Buffers samples from producer threads in a lock-free queue that is drained by a single consumer.
 * Each offer sets a drain-pending flag with a compare-and-set; only the offer that flips the flag
 * from false to true tells its caller to schedule a drain, so consecutive offers share one drain.
 *
 * <p>{@link #drainTo} must be externally serialised: its counters are plain {@code long} fields
 * and concurrent drains would lose increments.
 */
public final class SampleRelay {

    /**
     * Called on the draining thread, once per sample, in queue order.
     */
    public interface Sink {
        void onRelayedSample(Object o);
    }

    private final String mTag;
    private final ConcurrentLinkedQueue<Object> mQueue = new ConcurrentLinkedQueue<>();
    private final AtomicBoolean mDrainPending = new AtomicBoolean(false);

    // Consumer-thread only statistics, updated inside the drain cycle.
    private long mDrains;
    private long mDrainedSamples;
    private long mLastStatsLogMs;

    public SampleRelay(String tag) {
        mTag = tag;
    }

    /**
     * Enqueue {@code o} for the next drain run.
     *
     * @return true if the caller must schedule a drain; false if a drain is already pending.
     */
    public boolean offer(Object o) {
        mQueue.offer(o);
        // The sample is enqueued before the flag is tested. A drain that already cleared the flag
        // will either poll it on its recheck, or this offer wins the flag and schedules a new
        // drain.
        return mDrainPending.compareAndSet(false, true);
    }

    /**
     * Drain every sample currently in the queue into {@code sink}. The {@code try/finally}
     * clears the drain-pending flag even if {@code sink} throws.
     *
     * <p>After clearing the flag the queue is checked again; samples that arrived meanwhile are
     * drained here if this call wins the flag back.
     */
    public void drainTo(Sink sink) {
        boolean completed = false;
        try {
            while (true) {
                Object o;
                while ((o = mQueue.poll()) != null) {
                    mDrainedSamples++;
                    sink.onRelayedSample(o);
                }
                // Cleared before the emptiness check. A sample offered just before this point saw
                // the flag still set and scheduled nothing, so the recheck below picks it up.
                mDrainPending.set(false);
                // Keep draining only if samples arrived and no producer has claimed the flag.
                if (mQueue.isEmpty()) break;
                // A failed set means a producer claimed the flag and will schedule its own drain.
                if (!mDrainPending.compareAndSet(false, true)) break;
            }
            completed = true;
        } finally {
            if (!completed) mDrainPending.set(false);
        }
        // Counts drainTo calls, not loop passes. If sink throws, neither this nor the stats log
        // runs.
        mDrains++;

        logStats();
    }

    /** Consumer-thread only. Logs at most once per minute, tagged with this relay's {@link #mTag}. */
    private void logStats() {
        long now = System.currentTimeMillis();
        // The first call only sets the baseline, so the first log comes at least 60 s later.
        if (mLastStatsLogMs == 0L) {
            mLastStatsLogMs = now;
            return;
        }
        long elapsedMs = now - mLastStatsLogMs;
        if (elapsedMs < 60_000L) return;

        // E.g. 1200 samples over 300 drains logs 4.0 samples/wake.
        double samplesPerWake = mDrains > 0 ? (double) mDrainedSamples / (double) mDrains : 0.0;
        Timber.i("[SampleRelay:%s] %d samples in %d wakes (%.1f samples/wake) over %ds",
                mTag, mDrainedSamples, mDrains, samplesPerWake, elapsedMs / 1000);
        mDrainedSamples = 0;
        mDrains = 0;
        mLastStatsLogMs = now;
    }

}
