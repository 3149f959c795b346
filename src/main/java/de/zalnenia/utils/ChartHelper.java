/*
 * Sets up a line chart with fixed axis ranges and then switches those ranges by chart type and
 * replaces the plotted line on request. The constructor applies the default ranges once. The
 * default ranges are x from -29 to 29 and y from -60 to 60, with the right axis hidden.
 * updateXAxisMaxValue and setChartData both act on the same wrapped chart and redraw it
 * themselves, so callers need no extra refresh.
 */
package de.zalnenia.utils;

import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;

public class ChartHelper {

    private LineChart chart;

    public ChartHelper(LineChart chart) {
        this.chart = chart;
        setupChart();
    }

    private void setupChart() {
        XAxis xAxis = chart.getXAxis();
        // These defaults equal the "Volt" branch below, so a chart starts in the voltage layout.
        xAxis.setAxisMinimum(-29f);
        xAxis.setAxisMaximum(29f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis yAxis = chart.getAxisLeft();
        yAxis.setAxisMinimum(-60f);
        yAxis.setAxisMaximum(60f);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
    }

    /**
     * Only the "Speed" case uses newMaxValue, giving x from 0 to newMaxValue and y from 0 to 4096.
     * Matching is exact and case-sensitive. Any other string leaves the axes as they were but
     * still redraws. A null type throws on equals.
     */
    public void updateXAxisMaxValue(float newMaxValue, String activeCharType) {
        XAxis xAxis = chart.getXAxis();
        YAxis yAxis = chart.getAxisLeft();

        if(activeCharType.equals("Volt")){
            xAxis.setAxisMinimum(-29f);
            xAxis.setAxisMaximum(29f);
            yAxis.setAxisMinimum(-60f);
            yAxis.setAxisMaximum(60f);
        }

        if(activeCharType.equals("Speed")){
            xAxis.setAxisMinimum(0f);
            xAxis.setAxisMaximum(newMaxValue);
            yAxis.setAxisMinimum(0f);
            yAxis.setAxisMaximum(4096f);
        }

        if(activeCharType.equals("Zeit")) {
            xAxis.setAxisMinimum(0f);
            xAxis.setAxisMaximum(1.7f);
            yAxis.setAxisMinimum(-60f);
            yAxis.setAxisMaximum(60f);
        }
        chart.invalidate();
    }

    public void setChartData(ArrayList<Entry> entries) {
        // Each call builds a new dataset from the given list and replaces any data the chart held
        // before, so it shows one red smoothed line with no values, circles or highlight.
        LineDataSet dataSet = new LineDataSet(entries, "Data Points");
        dataSet.setColor(Color.RED);
        dataSet.setDrawValues(false);
        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        dataSet.setDrawCircles(false);
        dataSet.setHighlightEnabled(false);
        dataSet.setLineWidth(3f);


        LineData lineData = new LineData(dataSet);
        chart.setData(lineData);
        chart.invalidate();
    }
}
