// Stand-in for MPAndroidChart's BarLineChartBase: x axis and two y axes; lines, bars and points drawn on them.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    protected YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected XAxis mXAxis = new XAxis();
    protected boolean mDrawGridBackground;
    protected boolean mPinchZoomEnabled;
    protected boolean mScaleXEnabled = true;
    protected boolean mScaleYEnabled = true;
    protected int mMaxVisibleCount = 100;
    protected int mGridBackColor = Color.rgb(240, 240, 240);

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackColor = color;
    }

    /**
     * This value is only stored: the stub handles no pinch zoom, unlike MPAndroidChart.
     */
    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    /**
     * These values are only stored: the stub never scales on touch, unlike MPAndroidChart.
     */
    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    /**
     * This value is only stored: the stub draws no value labels, which MPAndroidChart draws while
     * the entry count stays under this limit.
     */
    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    protected float barWidth() {
        if (mData instanceof BarData) return ((BarData) mData).getBarWidth();
        if (mData instanceof CombinedData && ((CombinedData) mData).getBarData() != null) {
            return ((CombinedData) mData).getBarData().getBarWidth();
        }
        return 0f;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (mData == null) return;
        float half = barWidth() / 2f;
        mXAxis.calculate(mData.getXMin() - half, mData.getXMax() + half);
        float[] left = yRange(YAxis.AxisDependency.LEFT);
        float[] right = yRange(YAxis.AxisDependency.RIGHT);
        mAxisLeft.calculate(left[0], left[1]);
        mAxisRight.calculate(right[0], right[1]);
    }

    private float[] yRange(YAxis.AxisDependency dependency) {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.getAxisDependency() != dependency || set.getEntryCount() == 0) continue;
            min = Math.min(min, set.getYMin());
            max = Math.max(max, set.getYMax());
        }
        if (min > max) {
            min = mData.getYMin() > mData.getYMax() ? 0f : mData.getYMin();
            max = mData.getYMin() > mData.getYMax() ? 0f : mData.getYMax();
        }
        if (barWidth() > 0f) min = Math.min(0f, min);
        return new float[]{min, max};
    }

    protected float px(float x) {
        float min = mXAxis.getAxisMinimum(), max = mXAxis.getAxisMaximum();
        return contentLeft() + (max == min ? 0f : (x - min) / (max - min)) * (contentRight() - contentLeft());
    }

    protected float py(float y, YAxis axis) {
        float min = axis.getAxisMinimum(), max = axis.getAxisMaximum();
        return contentBottom() - (max == min ? 0f : (y - min) / (max - min)) * (contentBottom() - contentTop());
    }

    /**
     * Unlike MPAndroidChart, this draws no axis lines, axis labels, legend or value labels, only
     * the grid background, horizontal grid lines and the data.
     */
    @Override
    protected void drawData(Canvas canvas) {
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mGridBackColor);
            canvas.drawRect(contentLeft(), contentTop(), contentRight(), contentBottom(), mPaint);
        }
        YAxis grid = mAxisLeft.isEnabled() ? mAxisLeft : mAxisRight;
        if (grid.isEnabled() && grid.isDrawGridLinesEnabled()) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(1f);
            mPaint.setColor(grid.getGridColor());
            int n = Math.max(2, grid.getLabelCount());
            for (int i = 0; i < n; i++) {
                float y = contentBottom() - i * (contentBottom() - contentTop()) / (n - 1);
                canvas.drawLine(contentLeft(), y, contentRight(), y, mPaint);
            }
        }
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (!set.isVisible() || set.getEntryCount() == 0) continue;
            YAxis axis = getAxis(set.getAxisDependency());
            mPaint.setColor(set.getColor());
            if (set instanceof BarDataSet) {
                mPaint.setStyle(Paint.Style.FILL);
                float half = barWidth() / 2f;
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    mPaint.setColor(((BarDataSet) set).getColor(i));
                    float top = py(Math.max(e.getY(), 0f), axis), bottom = py(Math.min(e.getY(), 0f), axis);
                    canvas.drawRect(px(e.getX() - half), top, px(e.getX() + half), bottom, mPaint);
                }
            } else if (set instanceof ScatterDataSet) {
                ScatterDataSet s = (ScatterDataSet) set;
                for (int i = 0; i < s.getEntryCount(); i++) {
                    Entry e = s.getEntryForIndex(i);
                    s.getShapeRenderer().renderShape(canvas, px(e.getX()), py(e.getY(), axis), s.getScatterShapeSize(), mPaint);
                }
            } else {
                float width = set instanceof LineDataSet ? ((LineDataSet) set).getLineWidth() : 2f;
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(width);
                Path path = new Path();
                List<? extends Entry> values = ((DataSet<? extends Entry>) set).getValues();
                for (int i = 0; i < values.size(); i++) {
                    Entry e = values.get(i);
                    if (i == 0) path.moveTo(px(e.getX()), py(e.getY(), axis));
                    else path.lineTo(px(e.getX()), py(e.getY(), axis));
                }
                canvas.drawPath(path, mPaint);
            }
        }
    }

    @Override
    protected Highlight highlightAt(float x, float y) {
        Highlight best = null;
        float bestDist = Float.MAX_VALUE;
        List<? extends IDataSet<? extends Entry>> sets = mData.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            IDataSet<? extends Entry> set = sets.get(s);
            if (!set.isHighlightEnabled()) continue;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float d = Math.abs(px(e.getX()) - x);
                if (d < bestDist) {
                    bestDist = d;
                    best = new Highlight(e.getX(), e.getY(), s);
                }
            }
        }
        return best;
    }

    @Override
    protected Entry entryFor(Highlight h) {
        IDataSet<? extends Entry> set = mData.getDataSetByIndex(h.getDataSetIndex());
        if (set == null) return null;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (e.getX() == h.getX() && e.getY() == h.getY()) return e;
        }
        return null;
    }
}
