// Stand-in for MPAndroidChart's IRadarDataSet (a data set drawn on a radar web).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.RadarEntry;

public interface IRadarDataSet extends IDataSet<RadarEntry> {
    float getLineWidth();
}
