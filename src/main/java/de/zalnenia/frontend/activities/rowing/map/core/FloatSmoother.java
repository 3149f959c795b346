package de.zalnenia.frontend.activities.rowing.map.core;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Console mAverage pFilter Class
 */
public class FloatSmoother {
    private final List<Float> valueHolder;
    private String nameHelper;

    private boolean loggingEnabled = false;

    private int smoothLen;



    private float lastValue;

    public FloatSmoother(int len) {
        smoothLen = len;
        valueHolder = new ArrayList<>(smoothLen);
    }

    /**
     * Average of the last 30 zoom values (including the given one)
     */
    public float smmothZoom(float actualZooom) {
        // Uses a fixed window of 30, not smoothLen, and shares valueHolder with smooth(), so
        // calling both on one instance mixes their samples.
        valueHolder.add(actualZooom);

        if(valueHolder.size() > 30) {
            valueHolder.remove(0);
        }


        int max = valueHolder.size();

        float total = 0;

        for(int i = 0; i < max; ++i) {
            total += valueHolder.get(i);
        }


        // Cannot divide by zero, since the new value is added first.
        return total / valueHolder.size();

    }

    /**
     * Add float to the pFilter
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
    public float smooth(float in) {

        // The first smoothLen - 1 inputs are returned unchanged and do not update lastValue.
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

        float buf = 0;

        for(int i = 0; i < max; ++i) {
            buf += valueHolder.get(i);
        }

        // Window of three holding 1, 2 and 6 gives 3.
        lastValue = buf / max;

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

    public float last() {
        return lastValue;
    }

}
