package de.zalnenia.frontend.activities.rowing.map.core;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Moving average over the last values
 */
public class DoubleAverageInterpolator {
    private final List<Double> valueHolder;
    private String nameHelper;

    private boolean loggingEnabled = false;

    private int smoothLen;



    private double lastValue;

    public DoubleAverageInterpolator(int len) {
        smoothLen = len;
        valueHolder = new ArrayList<>(smoothLen);
    }

    /**
     * Add double to the pFilter
     *
     * The pFilter makes the values smoother
     * - does this by storing the next value in a list of pre-defined length before the pFilter calculates the average value from all stored values
     * - The average will than be returned from the pFilter smooth method
     *
     * - As we will check the values based on the variable length set in the constructor...it needs get filled first of all. So we will return the current value as it comes in until the inner queue has enough items to calculate  an average
     * - While the queue has not that much entries all smoothed values are equal for the in value
     *
     * - the last calculated value will always be returned by the pFilter's last() method
     *
     * @param in raw value
     * @return smoothed value
     */
    public double smooth(double in) {

        // The first smoothLen - 1 inputs are stored and returned unchanged, and lastValue is not
        // touched; from the smoothLen-th call on, the mean is returned.
        if(valueHolder.size() < smoothLen - 1) {
            valueHolder.add(in);
            return in;
        }

        valueHolder.add(in);

        // Keeps at most smoothLen values; the oldest is dropped first.
        if(valueHolder.size() > smoothLen) {
            valueHolder.remove(0);
        }

        final int max = valueHolder.size();

        double buf = 0;

        for(int i = 0; i < max; ++i) {
            // Each term is divided before adding: values 2, 4, 6 give 0.667 + 1.333 + 2 = 4.
            buf += valueHolder.get(i) / max;
        }

        lastValue = buf;

        if(loggingEnabled) {
            Timber.d("Smooting %s from %f to %f", nameHelper != null ? nameHelper : "" , in, lastValue );
        }

        return lastValue;
    }

    /**
     * lastValue is kept, so last() still returns the mean from before clear().
     */
    public void clear() {
        valueHolder.clear();
    }

    public void enableLogging(boolean enable, String name) {
        loggingEnabled = enable;
        nameHelper = name;
    }

    public double last() {
        return lastValue;
    }


}
