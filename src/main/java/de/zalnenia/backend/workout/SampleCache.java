/*
 * Keeps a capped, time-ordered list of samples for the current workout and stamps samples that
 * arrive without a time using the WorkoutCache's current interval. Callers append through add and
 * read back by relative time, by index or the newest entry. When the cap is hit, the older half is
 * dropped in one step, so lookups reach only as far back as the retained half. A Dummy interval
 * lowers the cap.
 */
package de.zalnenia.backend.workout;

import de.zalnenia.common.SampleBase;

import java.util.ArrayList;

import timber.log.Timber;

public class SampleCache<T extends SampleBase> {
    /**
     * Cap used instead of the configured size while the interval is of type Dummy; the smaller of
     * the two applies.
     */
    public final static int MAX_NUMBER_OF_ELEMENTS_IDLE = 128;
    public final static int MAX_NUMBER_OF_ELEMENTS = 1700;
    public final static int BOAT_CACHE_SIZE = 2000;
    public final static int STROKE_CACHE_SIZE = 32;
    public final static int LATEST_ONLY_CACHE_SIZE = 256;
    public static String TAG = "SampleCache<>";
    private final int mMaxElements;
    private final ArrayList<T> mData;
    WorkoutCache mCache;

    public SampleCache(WorkoutCache cache) {
        this(cache, MAX_NUMBER_OF_ELEMENTS);
    }

    public SampleCache(WorkoutCache cache, int maxElements) {
        mCache = cache;
        mMaxElements = maxElements;
        mData = new ArrayList<>(maxElements);
    }

    public void add(T sample) {
        // A sample with zero micros counts as unstamped and gets the interval's current millis; a
        // zero clock time is filled the same way.
        if (sample.getMicros() == 0) {
            sample.setMillis(mCache.getWorkoutInterval().getCurrentMillis());
        }
        if (sample.getClockMillis() == 0) {
            sample.setClockMillis(mCache.getWorkoutInterval().getClockMillis());
        }

        int myMaxElements = mMaxElements;

        WorkoutInterval i = mCache.getWorkoutInterval();

        if (i != null && i.getConfig() != null && i.getConfig().getType() == WorkoutIntervalConfig.Type.Dummy) {
            // dummy intervals keep a smaller cache
            myMaxElements = Math.min(MAX_NUMBER_OF_ELEMENTS_IDLE, mMaxElements);
        }

        // Example: with the default cap of 1700, the 1701st add finds 1700 entries, removes the
        // oldest 850 and appends, leaving 851; under a Dummy interval the cap is 128 and 64 are
        // dropped.
        if (mData.size() >= myMaxElements) {
            // drop the older half of the samples
            mData.subList(0, myMaxElements / 2).clear();
        }
        mData.add(sample);
    }

    /**
     * @param timeMS time in relative milliseconds
     * @return The entry at the time specified, null if there is none.
     */
    public T getSampleAtMillis(long timeMS) {
        if (mData.isEmpty()) {
            Timber.e("Trying to access empty cache");
            return null;
        }
        SampleBase first = mData.get(0);
        SampleBase last = mData.get(mData.size() - 1);
        if (timeMS < first.getMillis()) {
            Timber.e("Trying to access cache at time (" + timeMS + ") before record start (which they do at "
                    + first.getMillis() + ")");
            return null;
        }
        if (timeMS >= last.getMillis()) {
            return (T) last;
        }

        // search backwards from the newest samples
        for (int i = mData.size() - 2; i >= 0; i--) {
            // Assumes ascending millis and returns the newest sample at or before timeMS; stored
            // 0, 100, 200 with timeMS 150 yields the 100 sample.
            if (mData.get(i + 1).getMillis() >= timeMS && mData.get(i).getMillis() <= timeMS) {
                return mData.get(i);
            }
            if (mData.size() - i == 20) {
                Timber.w("Have to go far into the past to obtain sample at " + timeMS + ", records range from "
                        + (float) first.getMillis() + " to " + (float) last.getMillis());
            }
        }

        Timber.e("Couldn't find sample at " + timeMS + ", records range from " + (float) first.getMillis() + " to "
                + (float) last.getMillis() + ", in cache. This shouldn't happen.");
        return null;
    }

    public T getSampleAtIndex(int num) {
        if (num < mData.size()) {
            // A negative num passes the size check and lands here, where the thrown exception
            // turns into null.
            try {
                return mData.get(num);
            } catch (IndexOutOfBoundsException e) {
                return null;
            }
        }
        return null;
    }

    public T getLastSample() {
        int lastIndex = mData.size() - 1;
        if (lastIndex >= 0)
            return mData.get(lastIndex);
        return null;
    }

    public int getNumSamples() {
        return mData.size();
    }

    public void reset() {
        mData.clear();
    }
}
