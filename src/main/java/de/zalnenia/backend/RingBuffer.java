package de.zalnenia.backend;

import java.lang.reflect.Array;

/**
 * Fixed-size ring buffer keeping the newest entries. Written by one thread and read by others:
 * append and getLatestForcedRefresh lock the buffer, getLatest reads the newest entry
 * remembered by the last append without locking.
 *
 * @param <T> The type of the entries
 */
public class RingBuffer<T> {
    private final T[] buffer;
    /**
     * Slot the next append writes to.
     */
    private int head = 0;
    private int count = 0;
    private volatile T latest;

    @SuppressWarnings("unchecked")
    public RingBuffer(int capacity, Class<T> type) {
        buffer = (T[]) Array.newInstance(type, capacity);
    }

    /**
     * Stores the entry, overwriting the oldest one when the buffer is full.
     */
    public synchronized void append(T entry) {
        buffer[head] = entry;
        head = (head + 1) % buffer.length;
        if (count < buffer.length)
            count++;
        latest = entry;
    }

    /**
     * @return the newest entry, or null when nothing was appended yet
     */
    public T getLatest() {
        return latest;
    }

    /**
     * Reads the newest entry from the buffer itself under its lock.
     *
     * @return the newest entry, or null when nothing was appended yet
     */
    public synchronized T getLatestForcedRefresh() {
        if (count == 0)
            return null;
        latest = buffer[(head - 1 + buffer.length) % buffer.length];
        return latest;
    }
}
