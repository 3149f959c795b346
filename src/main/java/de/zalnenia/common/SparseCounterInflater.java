package de.zalnenia.common;

import timber.log.Timber;

/**
 * This inflater expects a lot of duplicated deflated values
 *
 * The processing is as follows:
 *    i)   check if feed was updated (counter reset)
 *    ii)  if yes add the interval to the offset
 *    iii) if equal to previous step input simply return previous inflated value
 */
public class SparseCounterInflater {
    public static final String TAG = "SparseCounterInflater";
    private final long mInterval;

    private long mBaseValue;
    private long mLastDeflated;
    private long mLastInflated;
    private long mLastFeed;

    public SparseCounterInflater(long interval){
        mInterval = interval;
    }

    public long step(long feed, long deflated){
        // Counter reset -> update our offset
        if(feed < mLastFeed) {
            mBaseValue += mInterval;
        }
        mLastFeed = feed;
        // deflated value equal to previous iteration -> return last inflate value and exit
        if(deflated == mLastDeflated){
            return mLastInflated;
        }
        mLastDeflated = deflated;

        // Example: interval 1000, one reset done, feed 5, deflated 990 gives 1000 - 1000 + 990 =
        // 990.
        if(deflated > feed){
            if(mBaseValue == 0) {
                Timber.e("inflate() called with deflated > mLastFeed. You're using ContinuousCounterInflater wrongly.");
                // mLastDeflated is already updated, so repeating this deflated value returns the
                // earlier mLastInflated, not 0.
                return 0L;
            }

            // deflated value belongs to the interval before the last reset
            mLastInflated = mBaseValue - mInterval + deflated;
            return mLastInflated;
        }


        // Example: base 1000 and deflated 3 give 1003.
        mLastInflated = mBaseValue + deflated;

        return mLastInflated;
    }


    /**
     * Return the unit-less base value (when counter resets 1 is added)
     */
    public long getBaseValue(){
        return mBaseValue;
    }

    /**
     * Return the absolute value to be added per reset
     */
    public long getInterval() {
        return mInterval;
    }
    /**
     * Return the last value read
     */
    public long getLastDeflated() {
        return mLastDeflated;
    }
    /**
     * Return the last feed seen
     */
    public long getLastFeed(){
        return mLastFeed;
    }
}
