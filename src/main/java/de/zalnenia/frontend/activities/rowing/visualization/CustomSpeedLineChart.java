/*
 * Plots handle and seat speeds against time on one chart, around a visible zero line. Each part
 * has a forward curve that grows to the right and a back curve that grows to the left.
 * addSimpleEntry routes a sample by type to the handle (0) or seat (1) lists: it adds to the
 * forward list when time moves on and prepends to the back list when time moves back. Forward
 * samples feed adjustChartHeight, which widens the symmetric y range after fast samples.
 * clearChart restarts all four curves at one time stamp, and every change is followed by
 * notifyDataSetChanged and invalidate.
 */
package de.zalnenia.frontend.activities.rowing.visualization;

import android.content.Context;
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

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CustomSpeedLineChart extends LineChart {
    public static final String TAG = "CustomSpeedLineChart";

    /**
     * Number of forward samples after a fast one during which the wider y range is kept.
     */
    private static final int CHART_ADJUSTMENT_TIME = 200;

    public LineDataSet handleDataSet;
    public LineDataSet handleBackDataSet;
    public LineDataSet seatDataSet;
    public LineDataSet seatBackDataSet;
    public LineDataSet dataSetDummy;
    private final XAxis xAxis;
    private final YAxis yAxis;

    public List<Entry> handleComponent = new ArrayList<>();
    public List<Entry> handleBackComponent = new ArrayList<>();
    public List<Entry> seatComponent = new ArrayList<>();
    public List<Entry> seatBackComponent = new ArrayList<>();
    public List<Entry> dummyComponent = new ArrayList<>();

    /**
     * Calls to adjustChartHeight since speed last went above 2 or 3. Starting at 1000 keeps the
     * narrowest range until such a speed occurs.
     */
    private int timeFromSpeedGreater2 = 1000;
    private int timeFromSpeedGreater3 = 1000;

    public CustomSpeedLineChart(Context context) {
        super(context);

        List<ILineDataSet> dataSets = new ArrayList<>();

        Description description = new Description();
        description.setText("");
        this.setDescription(description);

        handleComponent.add(new Entry(0, 0));
        handleBackComponent.add(new Entry(0, 0));
        seatComponent.add(new Entry(0, 0));
        seatBackComponent.add(new Entry(0, 0));
        dummyComponent.add(new Entry(0, 0));

        // The forward and back curves of one part share colour and width so the two halves read as
        // one line: white for the handle, light grey for the seat.
        handleDataSet = new LineDataSet(handleComponent, "");
        if (context != null) {
            handleDataSet.setColor(ContextCompat.getColor(context,R.color.white));
        }
        handleDataSet.setLineWidth(6f);
        handleDataSet.setDrawCircles(false);
        handleDataSet.setDrawFilled(false);
        handleDataSet.setDrawValues(false);
        handleDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        handleDataSet.setCubicIntensity(0.1f);

        handleBackDataSet = new LineDataSet(handleBackComponent, "");
        if (context != null) {
            handleBackDataSet.setColor(ContextCompat.getColor(context, R.color.white));
        }
        handleBackDataSet.setLineWidth(6f);
        handleBackDataSet.setDrawCircles(false);
        handleBackDataSet.setDrawFilled(false);
        handleBackDataSet.setDrawValues(false);
        handleBackDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        handleBackDataSet.setCubicIntensity(0.1f);

        seatDataSet = new LineDataSet(seatComponent, "");
        seatDataSet.setColor(ContextCompat.getColor(context, R.color.light_grey));
        seatDataSet.setLineWidth(6f);
        seatDataSet.setDrawCircles(false);
        seatDataSet.setDrawFilled(false);
        seatDataSet.setDrawValues(false);
        seatDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        seatDataSet.setCubicIntensity(0.1f);

        seatBackDataSet = new LineDataSet(seatBackComponent, "");
        seatBackDataSet.setColor(ContextCompat.getColor(context,R.color.light_grey));
        seatBackDataSet.setLineWidth(6f);
        seatBackDataSet.setDrawCircles(false);
        seatBackDataSet.setDrawFilled(false);
        seatBackDataSet.setDrawValues(false);
        seatBackDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        seatBackDataSet.setCubicIntensity(0.1f);

        // Drawn last and twice as wide, so it sits over the four curves; its list starts with just
        // the seed point added above.
        dataSetDummy = new LineDataSet(dummyComponent, "");
        dataSetDummy.setColor(ContextCompat.getColor(context, R.color.green));
        dataSetDummy.setLineWidth(12f);
        dataSetDummy.setDrawCircles(false);
        dataSetDummy.setDrawFilled(false);
        dataSetDummy.setDrawValues(false);
        dataSetDummy.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        dataSetDummy.setCubicIntensity(0.1f);


        dataSets.add(handleDataSet);
        dataSets.add(handleBackDataSet);
        dataSets.add(seatDataSet);
        dataSets.add(seatBackDataSet);
        dataSets.add(dataSetDummy);

        LineData lineData = new LineData(dataSets);
        lineData.setValueTextColor(getResources().getColor(R.color.white_60));

        this.setData(lineData);
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.setDrawGridBackground(false);
        this.setTouchEnabled(false);
        this.getLegend().setEnabled(false);
        this.xAxis = this.getXAxis();
        this.yAxis = this.getAxisLeft();
        YAxis yRight = this.getAxisRight();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setEnabled(false);
        // The x range is pinned to 0..2 whatever the data holds.
        xAxis.setAxisMaximum(2f);

        yAxis.setDrawAxisLine(false);
        yAxis.setDrawZeroLine(true);
        yAxis.setTextSize(25f);
        // Labels and grid use the invisible colour, so only the zero line marks the axis. The
        // range starts at ±2.5 and adjustChartHeight moves it.
        yAxis.setTextColor(getResources().getColor(R.color.invisible));
        yAxis.setGridColor(getResources().getColor(R.color.invisible));
        yAxis.setZeroLineColor(getResources().getColor(R.color.white_60));
        yAxis.setAxisMinValue(-2.5f);
        yAxis.setAxisMaxValue(2.5f);

        handleDataSet.setDrawValues(false);
        handleBackDataSet.setDrawValues(false);
        seatDataSet.setDrawValues(false);
        seatBackDataSet.setDrawValues(false);
        dataSetDummy.setDrawValues(false);
        yRight.setEnabled(false);
        this.setDragDecelerationFrictionCoef(1f);
    }

    /**
     * Smallest handle seed time seen so far; backstroke times are raised to it. clearChart does
     * not reset it.
     */
    private Float minX = null;

    /**
     * Either infinity becomes Float.MAX_VALUE and NaN becomes 0, so no non-finite value reaches an
     * Entry.
     */
    private float clampValue(float value) {
        if (Float.isInfinite(value)) {
            return Float.MAX_VALUE;
        } else if (Float.isNaN(value)) {
            return 0;
        }
        return value;
    }

    /**
     * Adds one sample for type 0 (handle) or 1 (seat); any other type is ignored. Exceptions are
     * logged and swallowed, so a bad sample only loses its own point.
     */
    public void addSimpleEntry(int type, float time, float speed) {
        time = clampValue(time);
        speed = clampValue(speed);

        try {
            // type 0: handle, type 1: seat
            if (type == 0) {
                // Handle samples are dropped entirely when ErgoApplication reports either of these
                // models.
                if (ErgoApplication.isEight() || ErgoApplication.isEightPro2019()) {
                    return;
                }
                // An empty handle list only gets a zero seed just before the sample; the sample's
                // own speed is not plotted.
                if (handleComponent.size() == 0) {
                    handleComponent.add(new Entry(time - 0.01f, 0));

                    // remember the smallest x seen so backstroke entries never go left of it
                    Float minX = this.minX;
                    if (minX == null) {
                        this.minX = time - 0.01f;
                    } else {
                        this.minX = Math.min(minX, time - 0.01f);
                    }
                    notifyDataSetChanged();
                    invalidate();
                    return;
                }
                // Only strictly later times extend the forward curve. An equal or earlier time
                // with positive speed falls through both branches and adds nothing, without a
                // redraw.
                if (time > handleComponent.get(handleComponent.size() - 1).getX()) {
                    adjustChartHeight(speed);
                    handleComponent.add(new Entry(time, speed));
                    notifyDataSetChanged();
                    invalidate();
                    return;
                }

                // Time went backwards with non-positive speed: draw the backstroke
                if (speed <= 0) {

                    if (handleComponent.size() <= 0) {
                        return;
                    }

                    // Start the backstroke from the last forward entry
                    if (handleBackComponent.size() == 1) {
                        handleBackComponent.clear();
                        // The Entry object is shared with the forward list, not copied, so the
                        // backstroke starts exactly where the forward curve ended.
                        handleBackComponent.add(handleComponent.get(handleComponent.size() - 1));
                    }

                    // This is the field. With no seed time recorded, the first backstroke time
                    // becomes the floor.
                    if (minX == null) {
                        minX = time;
                    }
                    if (time < minX) {
                        time = minX;
                    }
                    // Only times at or left of the current back start are prepended, which keeps
                    // the list in ascending x. Example: with the back list starting at 1.5, a
                    // sample at 1.2 goes to index 0, and a following sample at 1.4 is ignored.
                    if (time <= handleBackComponent.get(0).getX()) {
                        handleBackComponent.add(0, new Entry(time, speed));
                    }

                    notifyDataSetChanged();
                    invalidate();
                    return;
                }
            } else if (type == 1) {
                if (seatComponent.size() == 0) {
                    seatComponent.add(new Entry(time - 0.01f, 0));
                    notifyDataSetChanged();
                    invalidate();
                    return;
                }
                // Unlike the handle branch, the seat also accepts equal times, so repeated time
                // stamps stack points at the same x.
                if (time >= seatComponent.get(seatComponent.size() - 1).getX()) {
                    adjustChartHeight(speed);
                    seatComponent.add(new Entry(time, speed));
                    notifyDataSetChanged();
                    invalidate();
                } else if (speed <= 0) {
                    // Nothing is drawn backwards until the seat has at least one sample beyond its
                    // seed.
                    if (seatComponent.size() <= 1) {
                        return;
                    }
                    // A back list holding only its seed, or nothing, restarts at the last forward
                    // seat point.
                    if (seatBackComponent.size() <= 1) {
                        seatBackComponent.clear();
                        seatBackComponent.add(seatComponent.get(seatComponent.size() - 1));
                    }
                    if (time <= seatBackComponent.get(0).getX()) {
                        seatBackComponent.add(0, new Entry(time, speed));
                        notifyDataSetChanged();
                        invalidate();
                    }
                } else {
                    // Backward samples with positive speed are drawn at zero. A fresh back list
                    // starts at (time, 0), and the check below then prepends a second point at the
                    // same x, since time <= time.
                    if (seatComponent.size() <= 1) {
                        return;
                    }
                    if (seatBackComponent.size() <= 1) {
                        seatBackComponent.clear();
                        seatBackComponent.add(new Entry(time, 0));
                    }
                    if (time <= seatBackComponent.get(0).getX()) {
                        seatBackComponent.add(0, new Entry(time, 0));
                        notifyDataSetChanged();
                        invalidate();
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e, "addSimpleEntry: ");
        }
    }

    private void setXAxisMaximum(float maximum) {
        xAxis.setAxisMaximum(maximum);
    }

    /**
     * Restarts all four curves with one zero point at timeStamp. Unlike the force chart, no
     * earlier curve is kept, and the dummy list, minX and the y range stay as they are.
     */
    public void clearChart(float timeStamp) {
        handleComponent.clear();
        handleComponent.add(new Entry(timeStamp, 0));

        handleBackComponent.clear();
        handleBackComponent.add(new Entry(timeStamp, 0));

        seatComponent.clear();
        seatComponent.add(new Entry(timeStamp, 0));

        seatBackComponent.clear();
        seatBackComponent.add(new Entry(timeStamp, 0));

        notifyDataSetChanged();
        invalidate();
    }

    /**
     * Called once per forward sample: a speed above 3 within the last 200 calls gives ±4.5, above
     * 2 gives ±3.5, otherwise ±2.5. Only values above the thresholds count, so a speed of -3 does
     * not widen the range. The range is reapplied on every call, even when it is unchanged.
     */
    private void adjustChartHeight(float lastSpeed) {
        timeFromSpeedGreater2++;
        timeFromSpeedGreater3++;
        if (lastSpeed > 2) {
            timeFromSpeedGreater2 = 0;
        }
        if (lastSpeed > 3) {
            timeFromSpeedGreater3 = 0;
        }
        if (timeFromSpeedGreater3 < CHART_ADJUSTMENT_TIME) {
            yAxis.setAxisMaxValue(4.5f);
            yAxis.setAxisMinValue(-4.5f);
        } else if (timeFromSpeedGreater2 < CHART_ADJUSTMENT_TIME) {
            yAxis.setAxisMaxValue(3.5f);
            yAxis.setAxisMinValue(-3.5f);
        } else {
            yAxis.setAxisMaxValue(2.5f);
            yAxis.setAxisMinValue(-2.5f);
        }
    }
}
