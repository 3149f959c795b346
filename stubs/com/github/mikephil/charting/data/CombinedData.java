// Stand-in for MPAndroidChart's CombinedData (line, bar and scatter data drawn in one chart).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public class CombinedData extends ChartData<IDataSet<? extends Entry>> {
    private LineData mLineData;
    private BarData mBarData;
    private ScatterData mScatterData;

    public CombinedData() {
        super();
    }

    public void setData(LineData data) {
        mLineData = data;
        notifyDataChanged();
    }

    public void setData(BarData data) {
        mBarData = data;
        notifyDataChanged();
    }

    public void setData(ScatterData data) {
        mScatterData = data;
        notifyDataChanged();
    }

    public LineData getLineData() {
        return mLineData;
    }

    public BarData getBarData() {
        return mBarData;
    }

    public ScatterData getScatterData() {
        return mScatterData;
    }

    /**
     * Joins only line, bar and scatter sets, while MPAndroidChart's CombinedData also adds its
     * candle and bubble data.
     */
    @Override
    public List<IDataSet<? extends Entry>> getDataSets() {
        List<IDataSet<? extends Entry>> all = new ArrayList<>();
        if (mLineData != null) all.addAll(mLineData.getDataSets());
        if (mBarData != null) all.addAll(mBarData.getDataSets());
        if (mScatterData != null) all.addAll(mScatterData.getDataSets());
        return all;
    }
}
