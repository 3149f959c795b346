package de.zalnenia.frontend.activities.rowing.visualization;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import de.zalnenia.R;
import de.zalnenia.frontend.activities.rowing.LazyHRChartsLazyFragment;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Handles interaction between data and its in-view display as well as the dynamic adjustment of the charts.
 * We are using BarData for the power data, and the LineData for the heart rate data.
 */
public class CustomHeartRateChart extends CombinedChart {

    public static final String TAG = "CustomHeartRateChart";

    // Bar data
    private final List<BarEntry> barComponent;
    /**
     * Dummy sets hold one (0,0) entry in green with an empty label; the custom legend set below
     * lists only heart rate and watts.
     */
    private final List<BarEntry> dummyBarComponent;
    private final BarDataSet barDataSetDummy, barDataSet;

    // Line data
    private final List<Entry> component;
    private final List<Entry> dummyComponent;
    private final LineDataSet lineDataSetDummy, lineDataSet;

    // General chart variables
    private final YAxis yAxisRight, yAxisLeft;
    private final XAxis xAxis;
    private final Legend legend;

    // Max data
    private int maxHR;
    private int persistentMaxHR;
    private float persistentMaxPower;

    // State
    float hrFirstVal;
    boolean batchOperationActive;
    private boolean isSetOnce;

    // Adjustment helpers
    private static final int HR_AXIS_ADJUSTMENT_TIME = 30;
    private static final int POWER_AXIS_ADJUSTMENT_TIME = 30;
    /**
     * Per step: how many consecutive values stayed below that step's buffer zone. Reset to 0
     * whenever a value enters the zone.
     */
    private final int[] inHRBufferZone;
    private final int[] inPowerBufferZone;

    /**
     * A value is near a step when it exceeds the step minus this buffer, e.g. HR 95 is near 120
     * (above 90) but not 140 (not above 110).
     */
    private static final int HR_AXIS_ADJUSTMENT_BUFFER = 30;
    /**
     * Step 100 minus 110 is negative, so every non-negative power value is near step 0 and its
     * counter never grows.
     */
    private static final int POWER_AXIS_ADJUSTMENT_BUFFER = 110;

    private static final int[] MAX_HR_STEPS = {100, 120, 140, 160, 180, 200, 220};
    private static final int[] MAX_POWER_STEPS = {100, 200, 300, 400, 500};

    /**
     * Initializes the chart component
     *
     * @param c       view context
     * @param mInitData data for initialization or null for empty init
     */
    public CustomHeartRateChart(Context c, List<LazyHRChartsLazyFragment.CombinedEntry> mInitData) {
        super(c);
        this.maxHR = 0;
        this.hrFirstVal = 0;
        this.isSetOnce = false;
        this.persistentMaxHR = 0;
        this.persistentMaxPower = 0;
        this.component = new ArrayList<>();
        this.dummyComponent = new ArrayList<>();
        this.barComponent = new ArrayList<>();
        this.dummyBarComponent = new ArrayList<>();

        List<ILineDataSet> datasets = new ArrayList<>();
        List<IBarDataSet> barDataSets = new ArrayList<>();
        Description d = new Description();
        d.setText("");

        this.setDescription(d);
        // Seed entries keep the lists non-empty; addCombinedEntry replaces the line seed with the
        // first real heart rate.
        this.component.add(new Entry(0, 0));
        this.dummyComponent.add(new Entry(0, 0));
        this.barComponent.add(new BarEntry(0, 0));
        this.dummyBarComponent.add(new BarEntry(0, 0));
        this.batchOperationActive = false;
        this.inHRBufferZone = new int[MAX_HR_STEPS.length];
        this.inPowerBufferZone = new int[MAX_POWER_STEPS.length];

        // Start every counter above the threshold so the axes can change on the first values
        // instead of after 30 samples.
        for (int i = 0; i < inHRBufferZone.length; i++) {
            inHRBufferZone[i] = HR_AXIS_ADJUSTMENT_TIME + 1;
        }

        for (int i = 0; i < inPowerBufferZone.length; i++) {
            inPowerBufferZone[i] = POWER_AXIS_ADJUSTMENT_TIME + 1;
        }

        // fill with data if available
        if (mInitData != null) {

            for (LazyHRChartsLazyFragment.CombinedEntry entry : mInitData) {
                // The index is truncated to a whole number before use as x.
                component.add(new Entry((int) entry.index, entry.hrAVG));
                barComponent.add(new BarEntry((int) entry.index, entry.wattAVG));
            }

        }

        String labelHeartRate = c.getString(R.string.charts_legend_heart_rate);
        String labelWatts = c.getString(R.string.charts_legend_watts);

        /* ## Creation of chart building blocks ## */
        this.lineDataSet = new LineDataSet(component, labelHeartRate);
        this.lineDataSet.setColor(Color.rgb(255, 0, 0));
        this.lineDataSet.setLineWidth(3f);
        this.lineDataSet.setDrawCircles(false);
        this.lineDataSet.setDrawFilled(false);
        this.lineDataSet.setDrawValues(false);
        this.lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        this.lineDataSet.setCubicIntensity(0.1f);
        this.lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        this.lineDataSetDummy = new LineDataSet(dummyComponent, "");
        this.lineDataSetDummy.setColor(ContextCompat.getColor(c, R.color.green));
        this.lineDataSetDummy.setLineWidth(6f);
        this.lineDataSetDummy.setDrawCircles(false);
        this.lineDataSetDummy.setDrawFilled(false);
        this.lineDataSetDummy.setDrawValues(false);
        this.lineDataSetDummy.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        this.lineDataSetDummy.setCubicIntensity(0.1f);
        this.lineDataSetDummy.setAxisDependency(YAxis.AxisDependency.LEFT);


        this.barDataSetDummy = new BarDataSet(dummyBarComponent, "");
        this.barDataSetDummy.setColor(ContextCompat.getColor(c, R.color.green));
        this.barDataSetDummy.setDrawValues(false);
        this.barDataSetDummy.setAxisDependency(YAxis.AxisDependency.RIGHT);

        this.barDataSet = new BarDataSet(barComponent, labelWatts);
        this.barDataSet.setColor(ContextCompat.getColor(c, R.color.white));
        this.barDataSet.setDrawValues(false);
        this.barDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        datasets.add(lineDataSet);
        datasets.add(lineDataSetDummy);
        barDataSets.add(barDataSet);
        barDataSets.add(barDataSetDummy);

        CombinedData cData = new CombinedData();

        BarData bData = new BarData(barDataSets);
        LineData lData = new LineData(datasets);
        // Width 1 with unit x spacing makes adjacent bars touch.
        bData.setBarWidth(1f);

        cData.setData(bData);
        cData.setData(lData);

        this.setData(cData);

        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(params);

        this.legend = this.getLegend();

        this.legend.setWordWrapEnabled(true);
        this.legend.setTextColor(ContextCompat.getColor(c, R.color.white));
        this.legend.setTextSize(10);

        // Custom legend texts
        List<LegendEntry> legendEntries = new ArrayList<>();
        LegendEntry lLegend = new LegendEntry();

        lLegend.formColor = Color.rgb(255, 0, 0);
        lLegend.label = labelHeartRate;
        legendEntries.add(lLegend);

        LegendEntry barLegend = new LegendEntry();
        barLegend.formColor = ContextCompat.getColor(c, R.color.white);
        barLegend.label = labelWatts;
        legendEntries.add(barLegend);

        // Custom entries replace the automatic legend, which would also list the unlabeled dummy
        // sets.
        this.legend.setCustom(legendEntries);
        this.legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        this.legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        this.legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);


        this.setDrawGridBackground(false);
        this.setTouchEnabled(false);

        /* Axis ##################*/
        this.xAxis = this.getXAxis();
        this.yAxisLeft = this.getAxisLeft();
        this.yAxisRight = this.getAxisRight();

        this.xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        this.xAxis.setTextColor(getResources().getColor(R.color.invisible));
        this.xAxis.setDrawAxisLine(true);
        this.xAxis.setGridColor(getResources().getColor(R.color.invisible));
        this.xAxis.setEnabled(true);
        this.xAxis.setAxisMinimum(0);
        // The x range starts at 0..50 and grows by 50 whenever an entry reaches the end.
        this.xAxis.setAxisMaximum(50);

        this.yAxisLeft.setEnabled(true);
        this.yAxisLeft.setTextSize(25f);
        this.yAxisLeft.setTextColor(Color.rgb(255, 0, 0));
        this.yAxisLeft.setGridColor(getResources().getColor(R.color.invisible));
        this.yAxisLeft.setAxisMinimum(0);
        this.yAxisLeft.setAxisMaximum(MAX_HR_STEPS[1]);

        this.yAxisRight.setEnabled(true);
        this.yAxisRight.setTextSize(25f);
        this.yAxisRight.setTextColor(getResources().getColor(R.color.white_60));
        this.yAxisRight.setGridColor(getResources().getColor(R.color.invisible));
        this.yAxisRight.setAxisMinimum(0);
        // Six forced labels over 0..200 give a label every 40 W.
        this.yAxisRight.setLabelCount(6, true);
        this.yAxisRight.setAxisMaximum(MAX_POWER_STEPS[1]);

        this.setDragDecelerationFrictionCoef(1f);
        this.maxHR = 0;
        this.setNoDataText(c.getString(R.string.no_data));
    }

    /**
     * Add a single value to the data set
     *
     * @param fIndex     float index on x-axis
     * @param hrValue    float heart rate value
     * @param wattValue  float watt value
     * @param fromHistory boolean set if this is history or live data
     */
    public void addCombinedEntry(float fIndex, float hrValue, float wattValue, boolean fromHistory) {
        if (this.component.size() == 0) {
            this.component.add(new Entry(fIndex - 0.01f, 0));
            this.barComponent.add(new BarEntry(fIndex - 0.01f, 0));
            Timber.d("added new hr entry: " + fIndex + "; " + hrValue + "; " + wattValue);

            // History entries never notify the chart; live entries during a batch only recalculate
            // without redrawing. A later endBatchUpdate, onFinalEntry or other invalidating call
            // must redraw.
            if (!this.batchOperationActive && !fromHistory)
                this.invalidateView();
            else if (!fromHistory)
                this.notifyDataSetChanged();

        } else if (fIndex > component.get(component.size() - 1).getX()) {
            this.maxHR = (int) Math.max(this.maxHR, hrValue);

            // Axes are rescaled from the new values before the entry is added.
            adjustChartHeightLeft((int) hrValue);
            adjustChartHeightRight(wattValue);

            // E.g. with maximum 50, index 50 widens the axis to 100.
            if (fIndex >= this.xAxis.mAxisMaximum)
                this.adjustChartWidth(this.xAxis.mAxisMaximum + 50);

            // Only the heart rate seed is replaced; the bar seed stays at 0.
            if (!this.isSetOnce) {
                // Replace 0 value with a valid hr value now that we got one
                this.component.set(0, new Entry(0, hrValue));
                this.isSetOnce = true;
            }

            this.component.add(new Entry(fIndex, hrValue));
            this.barComponent.add(new BarEntry(fIndex, wattValue));
            if (!this.batchOperationActive && !fromHistory)
                this.invalidateView();
            else if (!fromHistory)
                this.notifyDataSetChanged();

            Timber.d("added new entry");
        } else {
            Timber.d("added ??");
        }
    }

    /**
     * Disable batch operation.
     */
    public void endBatchUpdate() {
        this.batchOperationActive = false;
        this.invalidateView();
    }

    /**
     * Enable batch processing to disable notifying the chart upon data
     * addition.
     */
    public void startBatchUpdate() {
        this.batchOperationActive = true;
    }

    /**
     * notifyDataSetChanged recomputes bounds; invalidate schedules the redraw.
     */
    private void invalidateView() {
        this.notifyDataSetChanged();
        this.invalidate();
    }

    /**
     * Fit the chart width to the entry count once more than five entries exist
     */
    public void onFinalEntry() {
        int size = this.component.size();

        if (size > 5) {
            // The count includes the seed entry, so 40 added values give size 41 and an axis end
            // of 42. This fits the data only when x indexes count up by one.
            this.adjustChartWidth(size + 1);
            this.invalidateView();
        }
    }

    /**
     * Set chart colors to "no data" ones. Will call invalidate().
     */
    public void setNoDataColors() {
        this.yAxisRight.setTextColor(Color.rgb(82, 82, 82));
        this.yAxisLeft.setTextColor(Color.rgb(82, 82, 82));

        this.invalidateView();
    }

    /**
     * Prepare visualization for step history
     */
    public void setHistoryColors() {
        this.barDataSet.setColor(Color.rgb(153, 221, 255));

        this.yAxisLeft.setTextColor(Color.rgb(255, 0, 0));
        this.yAxisRight.setTextColor(Color.rgb(153, 221, 255));
        this.yAxisLeft.setTextSize(18f);
        this.yAxisRight.setTextSize(18f);
        this.legend.setEnabled(false);
        this.invalidateView();
    }

    /**
     * Adjust chart widths
     *
     * @param dataSize float width (entry count)
     */
    private void adjustChartWidth(float dataSize) {
        this.xAxis.setAxisMaximum(dataSize);
    }

    /**
     * Rescales the heart rate axis
     *
     * @param newestHRValue latest heart rate value
     */
    private void adjustChartHeightLeft(int newestHRValue) {
        this.persistentMaxHR = Math.max(this.persistentMaxHR, newestHRValue);
        // currentZone ends as the highest step whose buffer zone holds the value (zones nest, so
        // all lower steps match too); topZone is the highest step exceeded, never below 1. HR 150:
        // zones of 100 to 160 match, so currentZone 3; 100, 120 and 140 are exceeded, so topZone
        // 2.
        int currentZone = 0;
        int topZone = 1;

        // loop determines if and which zone we are currently in
        for (int i = 0; i < this.inHRBufferZone.length; i++) {
            // check all possible zones in hr buffer
            if (newestHRValue > MAX_HR_STEPS[i] - HR_AXIS_ADJUSTMENT_BUFFER) {

                // we are in buffer zone of current element
                this.inHRBufferZone[i] = 0;
                currentZone = i;

                if (newestHRValue > MAX_HR_STEPS[i]) // we exceed max value of curr.
                    topZone = Math.max(topZone, i);

            } else {
                // count values outside of this buffer zone
                this.inHRBufferZone[i]++;
            }
        }

        // Above 190 bpm the axis is pinned at 220 regardless of counters.
        if (currentZone == MAX_HR_STEPS.length - 1) { // top zone
            this.yAxisLeft.setAxisMaxValue(MAX_HR_STEPS[currentZone]);
            this.inHRBufferZone[currentZone] = 0;
        } else {

            // all zones must be flagged for the same amount, begin with top zone
            boolean isTopZone = false;
            int newZone = 2;

            // The descending scan keeps the lowest qualifying step i: its counter reached 30, it
            // lies above every exceeded step, and step i-1 still covers the session maximum. The
            // axis then becomes MAX_HR_STEPS[i-1], so it is never set below the session peak. HR
            // 150 with fresh counters gives i 4 and an axis of 160.
            for (int i = MAX_HR_STEPS.length - 1; i > currentZone; i--) {

                // if persistent max is larger, we must go a zone lower
                if (this.inHRBufferZone[i] >= HR_AXIS_ADJUSTMENT_TIME
                        && topZone < i
                        && MAX_HR_STEPS[i - 1] >= this.persistentMaxHR) {

                    isTopZone = true;
                    newZone = i;
                }
            }
            // Only touch the axis when the chosen step differs from the current maximum.
            if (isTopZone && MAX_HR_STEPS[newZone - 1] != this.yAxisLeft.mAxisMaximum) {
                this.yAxisLeft.setAxisMaximum(MAX_HR_STEPS[newZone - 1]);
                Timber.d("left chart height adjusted");
            }
        }
    }

    /**
     * Rescales the power axis
     *
     * @param newestPowerValue latest power value
     */
    private void adjustChartHeightRight(float newestPowerValue) {
        // boost value for bar chart to keep it off the very top of chart
        newestPowerValue = newestPowerValue * 1.1f;
        // Stored after the 10% boost, so all comparisons use boosted values: 200 W counts as 220,
        // above the 200 step.
        this.persistentMaxPower = Math.max(this.persistentMaxPower, newestPowerValue);
        int currentZone = 0;
        int topZone = 1;

        // determines if and which zone we are currently in
        for (int i = 0; i < this.inPowerBufferZone.length; i++) {
            // check all possible zones in power buffer
            if (newestPowerValue > MAX_POWER_STEPS[i] - POWER_AXIS_ADJUSTMENT_BUFFER) {
                // we are in buffer zone of current element
                Timber.d("adjustChartHeight: %.2f in buffer zone of %d", newestPowerValue, MAX_POWER_STEPS[i]);
                this.inPowerBufferZone[i] = 0;
                currentZone = i;

                if (newestPowerValue > MAX_POWER_STEPS[i]) // we exceed max value of current step
                    topZone = Math.max(topZone, i);

            } else {
                // count values outside of this buffer zone
                this.inPowerBufferZone[i]++;
            }
        }

        // Boosted power above 390 pins the axis at 500.
        if (currentZone == MAX_POWER_STEPS.length - 1) { // top zone
            this.yAxisRight.setAxisMaxValue(MAX_POWER_STEPS[currentZone]);
            this.inPowerBufferZone[currentZone] = 0;
            Timber.d("adjustChartHeight: at max power height");

        } else {
            // all zones must be flagged for the same amount, begin with top zone
            boolean isTopZone = false;
            int newZone = 2;

            // Unlike the heart rate scan, this one also tests currentZone itself. 200 W (220
            // boosted) gives currentZone 2, topZone 1, and with fresh counters i 3, so the axis
            // becomes 300.
            for (int i = MAX_POWER_STEPS.length - 1; i > Math.max(currentZone - 1, 0); i--) {

                // if persistent max is larger, we must go a zone lower
                if (this.inPowerBufferZone[i] >= POWER_AXIS_ADJUSTMENT_TIME
                        && i > topZone
                        && MAX_POWER_STEPS[Math.max(0, i - 1)] >= this.persistentMaxPower) {

                    isTopZone = true;
                    newZone = i;
                }
            }

            // Logged on every call, even when the axis is left unchanged below.
            Timber.d("adjustChartHeight: setting power height to %d", MAX_POWER_STEPS[newZone - 1]);

            if (isTopZone && this.yAxisRight.mAxisMaximum != MAX_POWER_STEPS[newZone - 1]) {
                Timber.d("right chart height adjusted");
                this.yAxisRight.setAxisMaximum(MAX_POWER_STEPS[newZone - 1]);
            }
        }

    }

}
