package de.zalnenia.common;

import java.io.Serializable;

public class SampleBase implements Serializable {
    /**
     * Changing this value breaks deserialization of previously stored instances.
     */
    public static final long serialVersionUID = 4L;
    /*
     * Time relative to sync-event at the beginning of the workout in microseconds
     */
    private long mMicros;
    /**
     * absolute timestamp (in ms) using system clock at the time of data acquisition
     */
    private long mClockMillis;
    // FIXME: Why is this public??
    public long entry_id = 0l;

    public long getMillis() {
        // Integer division truncates, so 1999 µs reads as 1 ms, and setMillis(getMillis()) drops
        // the sub-millisecond part.
        return mMicros / 1000;
    }

    public long getClockMillis() {
        return mClockMillis;
    }

    public long getMicros() {
        return mMicros;
    }

    public void reset() {
        mMicros = 0l;
        mClockMillis = 0l;
        entry_id = 0l;
    }

    public void setClockMillis(long clockMillis) {
        mClockMillis = clockMillis;
    }

    public void setEntry_id(long entry_id) {
        this.entry_id = entry_id;
    }

    public void setMicros(long micros) {
        mMicros = micros;
    }

    public void setMillis(long millis) {
        // Overflows for millis above Long.MAX_VALUE / 1000.
        mMicros = millis * 1_000;
    }
}
