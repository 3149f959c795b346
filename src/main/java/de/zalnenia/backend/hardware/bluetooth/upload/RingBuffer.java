package de.zalnenia.backend.hardware.bluetooth.upload;

/**
 * Byte FIFO of fixed capacity between the reader thread and the protocol; bytes that do not fit
 * are dropped.
 */
public class RingBuffer {
    private final byte[] mBuf;
    private int mHead = 0;
    private int mSize = 0;

    public RingBuffer(int capacity) {
        mBuf = new byte[capacity];
    }

    public synchronized int add(byte[] src, int len) {
        int n = Math.min(len, mBuf.length - mSize);
        for (int i = 0; i < n; i++) {
            mBuf[(mHead + mSize + i) % mBuf.length] = src[i];
        }
        mSize += n;
        return n;
    }

    /**
     * @return the number of bytes moved to the start of dest, at most len
     */
    public synchronized int get(byte[] dest, int len) {
        int n = Math.min(len, mSize);
        for (int i = 0; i < n; i++) {
            dest[i] = mBuf[(mHead + i) % mBuf.length];
        }
        mHead = (mHead + n) % mBuf.length;
        mSize -= n;
        return n;
    }

    public synchronized void clear() {
        mHead = 0;
        mSize = 0;
    }
}
