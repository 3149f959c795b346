/*
 * Holds one trace of an oscilloscope-style plot as a fixed-length ring buffer. addYValue writes
 * each sample at xVal, and xVal wraps to 0 at the end of the buffer. The channel also tracks the
 * running min and max, can recompute its y scale from the pixel height, and can keep a filtered
 * copy of the samples. init(length) must run before the first addYValue, because it allocates both
 * arrays.
 */
package de.zalnenia.frontend.custumviews;

import android.content.Context;
import android.graphics.Paint;

import de.zalnenia.R;
import de.zalnenia.common.DigitalFilter;
import de.zalnenia.utils.ExtensionsKt;

import timber.log.Timber;

public class OSCChannel {
    @SuppressWarnings("CanBeFinal")
    protected Paint mPaint;

    boolean enabled = false;

    /**
     * Multiplier from sample value to pixels. It can be set directly or recomputed by autoscale.
     */
    float yScaleFactor = 1.0f;
    /**
     * Start at the opposite infinities so the first non-NaN sample sets both limits.
     */
    float maxY = Float.NEGATIVE_INFINITY;
    float minY = Float.POSITIVE_INFINITY;

    int yOffset = 0;

    float[] mData;
    float[] mDataFiltered;

    private boolean freeze;

    /**
     * Next write index in mData, wrapping to 0 at the end of the buffer.
     */
    int xVal = 0;
    boolean autoscale = false;

    float lastValue = 0.0f;
    private String name = "";

    private boolean logValues = false;

    public OSCChannel(Paint paint, String name) {
        mPaint = paint;
        this.name = name;
    }

    public OSCChannel(Context c, String name) {
        mPaint = new Paint();
        mPaint.setColor(c.getResources().getColor(R.color.red));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2f);

        this.name = name;

    }

    /**
     * Writes past the end of either array are skipped. The filter is stepped only when the index
     * is in range, and its output is stored shifted up by 10.
     */
    private void updateValues(int x, float y) {

        if (x < mData.length) {
            mData[x] = y;
        }

        if (mFilter != null && x < mDataFiltered.length) {
            mDataFiltered[x] = mFilter.step(y) + 10;
        }

    }

    /**
     * While frozen, samples are dropped completely, and neither the buffer nor xVal changes.
     */
    public void addYValue(float f) {

        if (freeze) {
            return;
        }

        // NaN samples leave min and max unchanged but are stored as -1 further down.
        if (!Float.isNaN(f)) {
            maxY = Math.max(maxY, f);
            minY = Math.min(minY, f);
        }

        // The scale maps the largest magnitude to just under half the height. For example, with
        // pixelHeight 400, maxY 50 and minY -80, max is 80 and the factor is 0.5*396/80 = 2.475.
        // Because of the int cast, a peak below 1 gives max 0 and keeps the old factor.
        if (autoscale && pixelHeight != 0) {
            int max = (int) Math.max(maxY, Math.abs(minY));

            if (max > 0) {
                yScaleFactor = 0.5f * (pixelHeight * 0.99f) / max;
            }

        }


        if (logValues) {
            Timber.d("[%s](%d) => %.2f", getName(), xVal, f);
        }


        if (Float.isNaN(f)) {
            f = -1;
        }

        updateValues(xVal, f);


        lastValue = f;

        xVal += 1;

        // Each wrap of the buffer triggers the screenshot hook with this channel's name.
        if (xVal >= mData.length) {
            xVal = 0;
            ExtensionsKt.takeAutoScreenshot.invoke(getName());
        }

    }

    /**
     * Allocates fresh arrays of the given length, which drops earlier samples, and enables the
     * channel. xVal is not reset, so it starts at 0 only on a new channel.
     */
    public void init(int length) {
        mData = new float[length];
        mDataFiltered = new float[length];
        enabled = true;
    }

    public void freeze(boolean freeze) {
        this.freeze = freeze;
    }

    public float getLastValue() {
        return lastValue;
    }

    public float getMaxY() {
        return maxY;
    }

    public float getMinY() {
        return minY;
    }

    public String getName() {
        return name;
    }

    public float[] getmData() {
        return mData;
    }

    public Paint getmPaint() {
        return mPaint;
    }

    public int getyOffset() {
        return yOffset;
    }

    public float getyScaleFactor() {
        return yScaleFactor;
    }

    public boolean hasFilter() {
        return mFilter != null;
    }

    public boolean isAutoscale() {
        return autoscale;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isFreeze() {
        return freeze;
    }

    public boolean isLogValues() {
        return logValues;
    }

    /**
     * After this call the next non-NaN sample sets both limits again.
     */
    public void resetSignalMinMax() {
        maxY = Float.NEGATIVE_INFINITY;
        minY = Float.POSITIVE_INFINITY;
    }

    public void setAutoscale(boolean autoscale) {
        this.autoscale = autoscale;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFilter(DigitalFilter filter) {
        mFilter = filter;
    }

    public void setLogValues(boolean logValues) {
        this.logValues = logValues;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOffset(int center_y) {
        this.yOffset = center_y;
    }

    public void setPixelHeight(int pixelHeight) {
        this.pixelHeight = pixelHeight;
    }

    public void setyScaleFactor(float yScaleFactor) {
        this.yScaleFactor = yScaleFactor;
    }

    /**
     * Null means no filtered copy is kept.
     */
    private DigitalFilter mFilter;

    /**
     * Stays 0 until setPixelHeight is called, and 0 turns autoscaling off.
     */
    private int pixelHeight;


}
