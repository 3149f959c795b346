/*
 * Turns a wrapping counter into a monotonic one by adding interval to a base whenever the raw
 * value drops; with interval 256, inputs 250 then 3 return 250 then 259.
 */
package de.zalnenia.common;

public class ContinuousCounterInflater {
    public static final String TAG = "ContinuousCounterInf...";
    private final long mInterval;
    private long mBaseValue;
    private long mLastDeflated;

    public ContinuousCounterInflater(long interval){
        mInterval = interval;
    }

    public long getBaseValue() {
        return mBaseValue;
    }

    public long getInterval() {
        return mInterval;
    }

    public long getLastDeflated() {
        return mLastDeflated;
    }

    public long inflate(long deflated){
        if(deflated < mLastDeflated){
            mBaseValue += mInterval;
        }
        mLastDeflated = deflated;
        return mBaseValue + deflated;
    }
}
