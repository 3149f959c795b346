/*
 * Plots live x/y points on a scatter chart fixed to -120..120 on both axes, with a translucent red
 * circle marked at the origin. Callers feed points through addPoint from any thread. A main-thread
 * loop started in the constructor redraws every 250 ms. Each redraw copies and sorts the shared
 * list, builds fresh datasets and replaces the chart data. The loop stops when the chart leaves
 * the window and restarts when it is attached again.
 */
package de.zalnenia.utils;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.renderer.scatter.CircleShapeRenderer;
import com.github.mikephil.charting.utils.EntryXComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CustomChartManager {
    private CombinedChart chart;
    /**
     * A copy-on-write list, so the redraw can copy it while other threads add or clear points.
     */
    private List<Entry> points = new CopyOnWriteArrayList<>();
    /**
     * Used as the maximum number of kept points: adding the 5001st point drops the oldest, so the
     * list stays at 5000.
     */
    public static int REMOVE_SHAPE_INTERVAL_TIME = 5000;

    public CustomChartManager(CombinedChart chart) {
        this.chart = chart;
        setupChart();
        // The update loop starts here and reposts itself every 250 ms while the chart is attached
        // to a window.
        startRealTimeUpdate();
    }

    private void setupChart() {
        XAxis xAxis = chart.getXAxis();
        xAxis.setAxisMinimum(-120f);
        xAxis.setAxisMaximum(120f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis yAxis = chart.getAxisLeft();
        yAxis.setAxisMinimum(-120f);
        yAxis.setAxisMaximum(120f);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
    }

    /**
     * Adds the point to the buffer only; it appears on the chart at the next 250 ms redraw.
     */
    public void addPoint(float x, float y) {
        points.add(new Entry(x, y));
        if (points.size() > REMOVE_SHAPE_INTERVAL_TIME) {
            points.remove(0);
        }
    }

    public void removePoints() {
        points.clear();
    }

    /**
     * Both the handler and the runnable live only inside this method, so the attach listener is
     * the only way to stop or restart the loop.
     */
    private void startRealTimeUpdate() {
        Handler handler = new Handler(Looper.getMainLooper());
        final long interval = 250;

        Runnable updater = new Runnable() {
            @Override
            public void run() {
                updateChart();
                handler.postDelayed(this, interval);
            }
        };
        // When the chart is not yet attached, nothing runs until the attach callback below starts
        // the loop.
        if (chart.isAttachedToWindow()) {
            handler.post(updater);
        }
        chart.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Removing pending posts first ensures a repeated attach leaves just one chain of
                // reposts running.
                handler.removeCallbacks(updater);
                handler.post(updater);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacks(updater);
            }
        });
    }

    /**
     * The work is queued on the chart's own view queue, so the data swap happens on the UI thread
     * even if the caller is elsewhere.
     */
    private void updateChart() {
        chart.post(() -> {
            try {
                // Ensure the points list is synchronized and sorted
                List<Entry> sortedPoints;
                synchronized (points) {
                    sortedPoints = new ArrayList<>(points);
                }
                // Entries are sorted by x because the chart library expects each dataset's entries
                // in ascending x order.
                Collections.sort(sortedPoints, new EntryXComparator());

                // Create a red circle at the center (0, 0)
                ScatterDataSet centerCircle = new ScatterDataSet(List.of(new Entry(0f, 0f)), "Center Circle");
                centerCircle.setColor(Color.argb(128, 255, 0, 0)); // Red color with 50% opacity
                centerCircle.setScatterShapeSize(80f); // Size of the circle
                centerCircle.setShapeRenderer(new CircleShapeRenderer());

                // Plot the points
                ScatterDataSet pointDataSet = new ScatterDataSet(sortedPoints, "Plotted Points");
                pointDataSet.setColor(Color.BLUE); // Blue color for the points
                pointDataSet.setScatterShapeSize(3f); // Size of the points

                // Create ScatterData and add both datasets
                ScatterData scatterData = new ScatterData(pointDataSet);
                scatterData.addDataSet(centerCircle);

                // Create CombinedData and set to the chart
                CombinedData combinedData = new CombinedData();
                combinedData.setData(scatterData);

                // The whole data object is replaced on each tick, so dataset styling must be set
                // here each time and not once in setupChart.
                chart.setData(combinedData);
                chart.invalidate(); // refresh the chart
            } catch (ConcurrentModificationException e) {
            }
        });
    }
}
