// Stand-in for MPAndroidChart's RadarChart: a web of spokes with each data set drawn as a polygon.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

public class RadarChart extends Chart<RadarData> {
    private final YAxis mYAxis = new YAxis(YAxis.AxisDependency.LEFT);
    private final XAxis mXAxis = new XAxis();
    private int mWebColor = Color.rgb(122, 122, 122);
    private int mWebColorInner = Color.rgb(122, 122, 122);
    private float mWebLineWidth = 2.5f;
    private float mWebLineWidthInner = 1.5f;

    public RadarChart(Context context) {
        super(context);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getYAxis() {
        return mYAxis;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public void setWebColor(int color) {
        mWebColor = color;
    }

    public void setWebColorInner(int color) {
        mWebColorInner = color;
    }

    public void setWebLineWidth(float width) {
        mWebLineWidth = width;
    }

    public void setWebLineWidthInner(float width) {
        mWebLineWidthInner = width;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (mData != null) mYAxis.calculate(Math.min(0f, mData.getYMin()), mData.getYMax());
    }

    private int spokes() {
        int n = 0;
        for (IRadarDataSet set : mData.getDataSets()) n = Math.max(n, set.getEntryCount());
        return n;
    }

    /**
     * Only the web and the data polygons are drawn. MPAndroidChart's radar chart also draws axis
     * labels, which this stub leaves out.
     */
    @Override
    protected void drawData(Canvas canvas) {
        int n = spokes();
        if (n < 3) return;
        float cx = (contentLeft() + contentRight()) / 2f, cy = (contentTop() + contentBottom()) / 2f;
        float r = Math.min(contentRight() - contentLeft(), contentBottom() - contentTop()) / 2f;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mWebColor);
        mPaint.setStrokeWidth(mWebLineWidth);
        for (int i = 0; i < n; i++) {
            double a = -Math.PI / 2 + 2 * Math.PI * i / n;
            canvas.drawLine(cx, cy, cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)), mPaint);
        }
        mPaint.setColor(mWebColorInner);
        mPaint.setStrokeWidth(mWebLineWidthInner);
        for (int ring = 1; ring <= 4; ring++) canvas.drawPath(polygon(cx, cy, r * ring / 4f, n, null), mPaint);
        float min = mYAxis.getAxisMinimum(), max = mYAxis.getAxisMaximum();
        for (IRadarDataSet set : mData.getDataSets()) {
            if (!set.isVisible() || set.getEntryCount() == 0) continue;
            float[] values = new float[n];
            for (int i = 0; i < set.getEntryCount(); i++) {
                values[i] = max == min ? 0f : (set.getEntryForIndex(i).getY() - min) / (max - min);
            }
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(set.getLineWidth());
            mPaint.setStyle(set instanceof RadarDataSet && ((RadarDataSet) set).isDrawFilledEnabled() ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
            canvas.drawPath(polygon(cx, cy, r, n, values), mPaint);
        }
    }

    private static Path polygon(float cx, float cy, float r, int n, float[] scale) {
        Path p = new Path();
        for (int i = 0; i < n; i++) {
            double a = -Math.PI / 2 + 2 * Math.PI * i / n;
            float s = scale == null ? 1f : scale[i];
            float x = cx + (float) (r * s * Math.cos(a)), y = cy + (float) (r * s * Math.sin(a));
            if (i == 0) p.moveTo(x, y);
            else p.lineTo(x, y);
        }
        p.close();
        return p;
    }

    /**
     * This always returns null, so a tap only reports that nothing was selected, unlike
     * MPAndroidChart, which highlights the touched entry.
     */
    @Override
    protected Highlight highlightAt(float x, float y) {
        return null;
    }

    @Override
    protected Entry entryFor(Highlight h) {
        return null;
    }
}
