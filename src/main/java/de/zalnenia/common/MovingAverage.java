package de.zalnenia.common;

public class MovingAverage extends DigitalFilter {
    private float[] mHistory;
    int index = 0;

    public MovingAverage(int len) {
        super();
        // len must be at least 2.
        if (len < 2) {
            throw new IllegalArgumentException("Moving average length must be greater than 2");
        }
        mHistory = new float[len];
    }

    @Override
    public float step(float y) {
        // History starts at zero, so early outputs include zeros; for example, with len 4 a first
        // input of 8 yields 2.
        mHistory[index] = y;
        index++;
        if (index >= mHistory.length) {
            index = 0;
        }

        float sum = 0f;
        for (float b : mHistory) {
            sum += b;
        }
        sum /= mHistory.length;
        return sum;
    }

    @Override
    protected void reset() {
        // Zeroes the history but keeps index.
        mHistory = new float[mHistory.length];
    }

    @Override
    public String getDisplayMessage() {
        // Its clearer to describe the moving average as its length because it is a known property set by the constructor
        // the window will be length samples
        return String.format("l = %d", mHistory.length);
    }

    /**
     * Assumes 5 ms per sample, so len 20 reports 100 ms.
     */
    public long getDelayMS(){
        // sample time is 5ms
        // -> delay = len * 5 (ms)
        return (long) mHistory.length * 5l;
    }
}
