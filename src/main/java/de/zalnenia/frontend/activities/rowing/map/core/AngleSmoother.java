package de.zalnenia.frontend.activities.rowing.map.core;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Console mAverage pFilter Class
 */
public class AngleSmoother {
    private final List<Float> valueHolder;
    private final FloatSmoother sinFilter;
    private final FloatSmoother cosFilter;
    private String nameHelper;

    private boolean loggingEnabled = false;

    private int smoothLen;

    private float lastValue;

    public AngleSmoother(int len) {
        smoothLen = len;
        valueHolder = new ArrayList<>(smoothLen);
        sinFilter = new FloatSmoother(smoothLen);
        cosFilter = new FloatSmoother(smoothLen);
    }

    /**
     * Add float to the pFilter
     *
     * The pFilter makes the values smoother
     * - does this by smoothing the sine and cosine of the angle separately and converting the result back into an angle
     *
     * - As we will check the values based on the variable length set in the constructor...it needs get filled first of all. So we will return the current value as it comes in until the inner queue has enough items
     *
     * - the last calculated value will always be returned by the pFilter's last() method
     *
     * @param in angle in degrees
     * @return smoothed angle in degrees
     */
    public float smooth(float in) {
        // Angles are smoothed as sine and cosine so the wrap at 360 is handled: averaging 359 and
        // 1 gives about 0, not 180.
        final double radians = (float) Math.toRadians(in);
        final float sin = (float)Math.sin(radians);
        final float cos = (float)Math.cos(radians);

        final float smoothedSin = sinFilter.smooth(sin);
        final float smoothedCos = cosFilter.smooth(cos);

        // atan2 yields degrees in (-180, 180], so inputs in 0..360 can come back negative, e.g.
        // 270 returns as -90.
        final float result = (float)Math.toDegrees((float)Math.atan2(smoothedSin, smoothedCos));

        // The first smoothLen - 1 calls return their result without setting lastValue, so last()
        // stays 0 until the window is nearly full.
        if(valueHolder.size() < smoothLen - 1) {
            valueHolder.add(result);
            return result;
        }

        valueHolder.add(result);

        if(valueHolder.size() > smoothLen) {
            valueHolder.remove(0);
        }

        lastValue = result;

        if(loggingEnabled) {

                Timber.d("Smooting %s from %f to %f", nameHelper != null ? nameHelper : "" , in, lastValue );

        }

        return lastValue;
    }

    /**
     * lastValue is kept, so last() still returns the value from before clear().
     */
    public void clear() {
        valueHolder.clear();
        sinFilter.clear();
        cosFilter.clear();
    }

    public void enableLogging(boolean enable, String name) {
        loggingEnabled = enable;
        nameHelper = name;
    }

    public float last() {
        return lastValue;
    }

}
