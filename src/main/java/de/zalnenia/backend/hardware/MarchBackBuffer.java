/*
 * A fixed-capacity ring buffer of timestamped samples that can step back from the newest sample
 * until a time span is covered. add grows the list up to capacity and then overwrites the oldest
 * slot. getCurrentSample needs at least one prior add.
 */
package de.zalnenia.backend.hardware;

import java.util.ArrayList;

public class MarchBackBuffer<T extends MarchBackSampleBase> {
    protected int mCurrentIndex = -1;
    protected ArrayList<T> mBuffer = new ArrayList<>();
    protected int mNumSamples;

    public MarchBackBuffer(int numSamples) {
        mNumSamples = numSamples;
    }

    void add(T sample) {
        // Append and store sample
        if (mCurrentIndex < 0) {
            mCurrentIndex = 0;
        } else {
            mCurrentIndex = ((mCurrentIndex + 1) % mNumSamples);
        }
        if (mBuffer.size() < mNumSamples) {
            mBuffer.add(sample);
        } else {
            mBuffer.set(mCurrentIndex, sample);
        }
    }

    /**
     * Walks backward, wrapping from 0 to the end, and stops at the first sample at least
     * timeMicros older than the newest or after size minus 2 steps. With fewer than three samples
     * it returns the newest sample.
     */
    T marchBack(long timeMicros) {
        int i = mCurrentIndex;
        int listCount = mBuffer.size();
        for (int j = 0; j < listCount - 2; j++) { // -2 because i already points to newer element
            i = (i == 0) ? mBuffer.size() : i;
            i--;
            if (mBuffer.get(mCurrentIndex).timestamp - mBuffer.get(i).timestamp >= timeMicros)
                break;
        }
        return mBuffer.get(i);
    }

    T getCurrentSample() {
        return mBuffer.get(mCurrentIndex);
    }

    /**
     * Index 0 wraps to the last list slot.
     */
    T getPreviousSample() {
        ArrayList<T> buf = mBuffer;
        int index = (mCurrentIndex == 0) ? buf.size() : mCurrentIndex;
        index--;
        return buf.get(index);
    }
}
