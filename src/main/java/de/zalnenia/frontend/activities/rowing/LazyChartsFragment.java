/*
 * Bottom fragment showing a force chart and a two-series speed chart inside Charts, with the
 * handle at index 0 and the seat at index 1. Points that arrive before the lazy view is inflated
 * go into three synchronized buffers. These are replayed into the charts in
 * onCreateViewAfterViewStubInflated; after that, calls go straight to the charts. mHasInflated
 * from the base class chooses the path. speedChart is checked for null at each use.
 */
package de.zalnenia.frontend.activities.rowing;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LazyChartsFragment extends LazyBottomFragment {

    // to save values before the charts get initialized
    private final List<Pair<Float, Float>> forceBuffer = Collections.synchronizedList(new ArrayList<Pair<Float, Float>>());
    private final List<Pair<Float, Float>> seatBuffer = Collections.synchronizedList(new ArrayList<Pair<Float, Float>>());
    private final List<Pair<Float, Float>> handleBuffer = Collections.synchronizedList(new ArrayList<Pair<Float, Float>>());

    Charts charts;

    @Override
    protected void onCreateViewAfterViewStubInflated(View view, Bundle savedInstanceState) {
        // view must be assigned before the super call so the base class attaches the Charts
        // layout.
        charts = new Charts(view.getContext());
        super.view = charts;
        super.onCreateViewAfterViewStubInflated(view, savedInstanceState);

        // adding the values buffered before inflation
        synchronized (forceBuffer) {
            for (Pair<Float, Float> entry : forceBuffer) {
                charts.forceChart.addSimpleEntry(entry.first, entry.second);
            }
            forceBuffer.clear();
        }
        synchronized (seatBuffer) {
            for (Pair<Float, Float> entry : seatBuffer) {
                // If speedChart is null, the buffered seat and handle points are discarded by the
                // clear below.
                if(charts.speedChart != null) {
                    charts.speedChart.addSimpleEntry(1, entry.first, entry.second);
                }
            }
            seatBuffer.clear();
        }
        synchronized (handleBuffer) {
            for (Pair<Float, Float> entry : handleBuffer) {
                if(charts.speedChart != null) {
                    charts.speedChart.addSimpleEntry(0, entry.first, entry.second);
                }
            }
            handleBuffer.clear();
        }
    }


    /**
     * Clears the charts, or the buffered values if the charts are not inflated yet.
     */
    public void clearAllCharts() {
        if (!mHasInflated) {
            synchronized (forceBuffer) {
                forceBuffer.clear();
            }
            synchronized (seatBuffer) {
                seatBuffer.clear();
            }
            synchronized (handleBuffer) {
                handleBuffer.clear();
            }
        } else {
            charts.forceChart.clearChart(0f);
            if(charts.speedChart != null) {
                charts.speedChart.clearChart(0f);
            }
        }
    }


    /**
     * Add a point to a chart.
     *
     * @param select Chart to which the point will be added
     * @param lastHandPos x coordinate of point
     * @param lastForce y coordinate of point
     */
    public void addSimpleEntry(ChartSelect select, float lastHandPos, float lastForce) {
        // Points go to the buffers before inflation and to the charts afterwards. SEAT goes to
        // speedChart series 1 and HANDLE to series 0.
        if (!mHasInflated) {
            switch (select) {
                case FORCE:
                    synchronized (forceBuffer) {
                        forceBuffer.add(new Pair<>(lastHandPos, lastForce));
                    }
                    break;
                case SEAT:
                    synchronized (seatBuffer) {
                        seatBuffer.add(new Pair<>(lastHandPos, lastForce));
                    }
                    break;
                case HANDLE:
                    synchronized (handleBuffer) {
                        handleBuffer.add(new Pair<>(lastHandPos, lastForce));
                    }
                    break;
            }
        } else {
            switch (select) {
                case FORCE:
                    charts.forceChart.addSimpleEntry(lastHandPos, lastForce);
                    break;
                case SEAT:
                    if(charts.speedChart != null) {
                        charts.speedChart.addSimpleEntry(1, lastHandPos, lastForce);
                    }
                    break;
                case HANDLE:
                    if(charts.speedChart != null) {
                        charts.speedChart.addSimpleEntry(0, lastHandPos, lastForce);
                    }
                    break;
            }
        }
    }

    /**
     * Add points in bulk to a chart
     * @param select Chart to which the point will be added
     * @param toPlot the values
     */
    public void addSimpleEntryInBulk(ChartSelect select, List<Pair<Float, Float>> toPlot) {
        // Before inflation all three buffers accept bulk lists, and SEAT and HANDLE points are
        // later replayed one by one. After inflation only FORCE is plotted, and SEAT or HANDLE
        // lists are ignored.
        if (!mHasInflated) {
            switch (select) {
                case FORCE:
                    synchronized (forceBuffer) {
                        forceBuffer.addAll(toPlot);
                    }
                    break;
                case SEAT:
                    synchronized (seatBuffer) {
                        seatBuffer.addAll(toPlot);
                    }
                    break;
                case HANDLE:
                    synchronized (handleBuffer) {
                        handleBuffer.addAll(toPlot);
                    }
                    break;
            }
        } else {
            switch (select) {
                case FORCE:
                    charts.forceChart.addSimpleEntryBulk(toPlot);
                    break;
                case SEAT:
                    // not supported in bulk mode
                    break;
                case HANDLE:
                    // not supported in bulk mode
                    break;
            }
        }
    }

    /**
     * Empties the charts and the buffers but keeps the Charts object.
     */
    public void clear() {
        if (charts!= null) {
            charts.clear();
        }

        synchronized (forceBuffer) {
            forceBuffer.clear();
        }
        synchronized (seatBuffer) {
            seatBuffer.clear();
        }
        synchronized (handleBuffer) {
            handleBuffer.clear();
        }
    }

    /**
     * Selects the chart a point is added to
     */
    public enum ChartSelect {
        FORCE,
        HANDLE,
        SEAT
    }

    /**
     * Unlike onDestroyView, this also discards buffered points.
     */
    public void destroyView() {
        if (charts != null) {
            charts.destroyView();
            charts = null;
        }

        synchronized (forceBuffer) {
            forceBuffer.clear();
        }
        synchronized (seatBuffer) {
            seatBuffer.clear();
        }
        synchronized (handleBuffer) {
            handleBuffer.clear();
        }
    }

    @Override
    public void onDestroyView() {
        if (charts != null) {
            charts.destroyView();
            charts = null;
        }
        super.onDestroyView();
    }

    @Override
    protected boolean useLoadingView() {
        return true;
    }
}
