package de.zalnenia.backend.tools;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import timber.log.Timber;

/**
 * The ByteBufferPool class reuses byte[] buffers to minimize allocation overhead during streaming
 * or repeated data processing.
 */
public class ByteBufferPool {

    private final BlockingQueue<byte[]> pool;
    private final int bufferSize;

    /**
     * Constructs a ByteBufferPool with a specified pool size and buffer size.
     *
     * @param poolSize   The maximum number of buffers in the pool.
     * @param bufferSize The size of each buffer in bytes.
     */
    public ByteBufferPool(int poolSize, int bufferSize) {
        this.pool = new ArrayBlockingQueue<>(poolSize);
        this.bufferSize = bufferSize;
        // Prefill the pool with half of its capacity (at least one buffer)
        int initialFill = Math.max(1, poolSize / 2);
        for (int i = 0; i < initialFill; i++) {
            pool.offer(new byte[bufferSize]);
        }
    }

    /**
     * Acquires a byte[] buffer from the pool. If the pool is empty, a new buffer is created.
     *
     * @return A byte[] buffer.
     */
    public byte[] acquire() {
        byte[] buffer = pool.poll();
        if (buffer == null) {
            Timber.w("ByteBufferPool is empty; creating a new buffer. Consider increasing pool size.");
            buffer = new byte[bufferSize];
        }
        return buffer;
    }

    /**
     * Releases a byte[] buffer back to the pool for reuse.
     *
     * @param buffer The byte[] buffer to release.
     */
    public void release(byte[] buffer) {
        if (buffer != null && buffer.length == bufferSize) {
            pool.offer(buffer);
        } else {
            Timber.e("Attempted to release an invalid buffer to the pool.");
        }
    }
}
