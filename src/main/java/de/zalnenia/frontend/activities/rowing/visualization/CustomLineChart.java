/*
 * Draws live force curves on a line chart. Each call to addSimpleEntry or addSimpleEntryBulk adds
 * time/force points to the bright main curve. clearChart moves the current curve into the dimmer
 * second slot and that one into the faintest third, so the last two curves stay visible behind the
 * new one. The three curve lists start with a seed point at (0, 0) and are the same list objects
 * the data sets were built from, so each change is followed by notifyDataSetChanged and
 * invalidate. adjustChartHeight sets the y-axis top from recent peak force, stepping between 300,
 * 800 and 1500.
 */
package de.zalnenia.frontend.activities.rowing.visualization;

import android.content.Context;
import android.util.Pair;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import de.zalnenia.R;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CustomLineChart extends LineChart {
    public static final String TAG = "CustomLineChart";
    private final XAxis xAxis;
    private final YAxis yAxis;
    /**
     * X of the last sample that was added, which arms the reset: a later sample with a smaller
     * time closes the curve with a zero point, and the value goes back to -1.
     */
    float lastValue = -1;
    /**
     * Counts adjustChartHeight calls since the last force above 300. It starts at 0, so the first
     * 199 calls keep the 800 scale even when force is low.
     */
    private int timeFromForceGreater300;
    /**
     * The same count for forces above 800. Starting at 1000 keeps the 1500 scale off until such a
     * force arrives.
     */
    private int timeFromForceGreater800 = 1000;
    public LineDataSet dataSet;
    public LineDataSet dataSetDummy;
    public LineDataSet dataSet2;
    public LineDataSet dataSet3;
    /**
     * Points of the curve being drawn now; component2 and component3 hold the two previous curves,
     * shifted along by clearChart.
     */
    public List<Entry> component = new ArrayList<>();
    public List<Entry> dummyComponent = new ArrayList<>();
    public List<Entry> component2 = new ArrayList<>();
    public List<Entry> component3 = new ArrayList<>();
    /**
     * Y-axis top last applied; 0 means it has not yet been read from the axis.
     */
    float currentMax = 0f;

    public CustomLineChart(Context context) {
        super(context);

        List<ILineDataSet> dataSets = new ArrayList<>();

        Description description = new Description();
        description.setText("");
        this.setDescription(description);

        component.add(new Entry(0, 0));
        dummyComponent.add(new Entry(0, 0));
        component2.add(new Entry(0, 0));
        component3.add(new Entry(0, 0));

        // The four sets share the same smoothing and differ only in colour and width, from the
        // bright 6 px current curve down to the 2 px oldest one.
        dataSet = new LineDataSet(component, "");
        dataSet.setColor(ContextCompat.getColor(context, R.color.white));
        dataSet.setLineWidth(6f);
        dataSet.setDrawCircles(false);
        dataSet.setDrawFilled(false);
        dataSet.setDrawValues(false);
        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        dataSet.setCubicIntensity(0.05f);

        dataSetDummy = new LineDataSet(dummyComponent, "");
        dataSetDummy.setColor(ContextCompat.getColor(context, R.color.green));
        dataSetDummy.setLineWidth(6f);
        dataSetDummy.setDrawCircles(false);
        dataSetDummy.setDrawFilled(false);
        dataSetDummy.setDrawValues(false);
        dataSetDummy.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        dataSetDummy.setCubicIntensity(0.05f);

        dataSet2 = new LineDataSet(component2, "");
        dataSet2.setColor(ContextCompat.getColor(context, R.color.white_60));
        dataSet2.setLineWidth(4f);
        dataSet2.setDrawCircles(false);
        dataSet2.setDrawFilled(false);
        dataSet2.setDrawValues(false);
        dataSet2.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        dataSet2.setCubicIntensity(0.05f);

        dataSet3 = new LineDataSet(component3, "");
        dataSet3.setColor(ContextCompat.getColor(context, R.color.white_20));
        dataSet3.setLineWidth(2f);
        dataSet3.setDrawCircles(false);
        dataSet3.setDrawFilled(false);
        dataSet3.setDrawValues(false);
        dataSet3.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        dataSet3.setCubicIntensity(0.05f);

        // Insertion order is draw order, so the dummy set is painted over the three curves.
        dataSets.add(dataSet);
        dataSets.add(dataSet2);
        dataSets.add(dataSet3);
        dataSets.add(dataSetDummy);

        LineData lineData = new LineData(dataSets);
        lineData.setValueTextColor(getResources().getColor(R.color.white_60));

        setData(lineData);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        setDrawGridBackground(false);
        setTouchEnabled(false);
        getLegend().setEnabled(false);
        xAxis = getXAxis();
        yAxis = getAxisLeft();
        YAxis yRight = getAxisRight();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(getResources().getColor(R.color.white_60));
        xAxis.setDrawAxisLine(true);
        xAxis.setGridColor(getResources().getColor(R.color.invisible));
        xAxis.setEnabled(false);
        // The x range is pinned to 0..2 whatever the data holds.
        xAxis.setAxisMaximum(2);
        yAxis.setEnabled(true);
        yAxis.setTextSize(25f);
        yAxis.setTextColor(getResources().getColor(R.color.white_60));
        yAxis.setGridColor(getResources().getColor(R.color.white_60));
        // Starts at 0..500; adjustChartHeight later replaces the top with 300, 800 or 1500.
        yAxis.setAxisMinValue(0);
        yAxis.setAxisMaxValue(500);
        yRight.setEnabled(false);
        this.setDragDecelerationFrictionCoef(1f);
    }

    /**
     * Applies the same rules as addSimpleEntry to each sample, but calls adjustChartHeight once
     * with the batch peak, so the scale counters move by one per batch rather than per sample.
     * Redraws once at the end.
     */
    public void addSimpleEntryBulk(List<Pair<Float, Float>> samples) {
        try {
            float maxForce = 0f;
            for (Pair<Float, Float> sample : samples) {
                float time = sample.first;
                float force = sample.second;
                maxForce = Math.max(maxForce, force);
                if (component.isEmpty()) {
                    component.add(new Entry(time - 0.01f, 0));
                } else if (time > component.get(component.size() - 1).getX()) {
                    component.add(new Entry(time, force));
                    // When this is only the first point after the seed, lastValue is left alone,
                    // so the reset is armed from the second real sample on.
                    if (component.size() != 2) {
                        lastValue = time;
                    }
                }
                // Time falling behind the last sample closes the curve: a zero point just after it
                // pulls the line down. Example: points at 1.0 and 2.0 leave lastValue 2.0; a
                // sample at 0.5 adds (0.6, 0), and a next sample at 0.7 is added because 0.7 >
                // 0.6.
                if (time < lastValue) {
                    lastValue = -1;
                    component.add(new Entry(time + 0.1f, 0));
                }
            }
            adjustChartHeight(maxForce);
            notifyDataSetChanged();
            invalidate();
        } catch (Exception e) {
            Timber.e(e, "addSimpleEntry: ");
        }
    }

    /**
     * Adds one sample, or a zero point when time jumps back. It redraws only when a point was
     * actually added, so a repeated or stale time stamp triggers no redraw.
     */
    public void addSimpleEntry(float timeStamp, float force) {
        try {
            boolean newPlannedPull = false;
            if (component.isEmpty()) {
                newPlannedPull = true;
                component.add(new Entry(timeStamp - 0.01f, 0));
            } else if (timeStamp > component.get(component.size() - 1).getX()) {
                newPlannedPull = true;
                adjustChartHeight(force);
                component.add(new Entry(timeStamp, force));
                if (component.size() != 2) {
                    lastValue = timeStamp;
                }
            }
            if (timeStamp < lastValue) {
                lastValue = -1;
                newPlannedPull = true;
                // The scale is fed the incoming force even though the point added here is zero.
                adjustChartHeight(force);
                component.add(new Entry(timeStamp + 0.1f, 0));
            }
            if (!newPlannedPull) {
                return;
            }
            notifyDataSetChanged();
            invalidate();
        } catch (Exception e) {
            Timber.e(e, "addSimpleEntry: ");
        }
    }

    // number of samples after a high force during which the larger scale is kept
    private static final int CHART_ADJUSTMENT_TIME = 200;

    /**
     * Picks the y top from how many calls ago force last went above 800 or 300: fewer than 200
     * calls gives 1500 or 800, otherwise 300. Example: a single force of 900 keeps 1500 for the
     * next 199 calls; after that, 800 stays only if a force above 300 came within the last 200.
     */
    private void adjustChartHeight(float lastForce) {
        float optimalCurrentMax;
        timeFromForceGreater300++;
        timeFromForceGreater800++;
        if (lastForce > 300) {
            timeFromForceGreater300 = 0;
        }
        if (lastForce > 800) {
            timeFromForceGreater800 = 0;
        }
        // The first call reads the constructor's 500, so the comparison below sees a change and
        // applies the new top.
        if (this.currentMax == 0) {
            this.currentMax = yAxis.getAxisMaximum();
        }
        float nextForceMax = 300;

        if (timeFromForceGreater800 < CHART_ADJUSTMENT_TIME) {
            nextForceMax = 1500;
        } else if (timeFromForceGreater300 < CHART_ADJUSTMENT_TIME) {
            nextForceMax = 800;
        }
        optimalCurrentMax = nextForceMax;

        if (optimalCurrentMax != this.currentMax) {
            yAxis.setAxisMaxValue(optimalCurrentMax);
            this.currentMax = optimalCurrentMax;
        }
    }

    private void setXAxisMaximum(float maximum) {
        xAxis.setAxisMaximum(maximum);
    }


    /**
     * Starts a new curve at timeStamp: the current points become the middle curve, the middle ones
     * become the oldest, and the oldest are dropped. The lists are refilled in place rather than
     * replaced because the data sets were built on these same list objects.
     */
    public void clearChart(float timeStamp) {
        component3.clear();
        component3.addAll(component2);
        component2.clear();
        component2.addAll(component);
        component.clear();
        component.add(new Entry(timeStamp, 0));
        notifyDataSetChanged();
        invalidate();
    }
}
