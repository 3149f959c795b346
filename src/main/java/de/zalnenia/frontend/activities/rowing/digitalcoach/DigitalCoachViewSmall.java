/*
 * Draws a rowing stroke's ratings as a radar chart and shows a numeric score whose text size grows
 * with its value. The chart has three spokes, or five when the seat sensor is connected. Callers
 * pass strokes to addStroke, which takes proper strokes in pairs: the first is buffered in
 * entriesTemp and moves into previousEntry when the second arrives. previousEntry is drawn as an
 * outline only when the experimental compare flag was on at setup. updateLineColor recolors the
 * line for the current coach mode and replays the last stroke with that mode's ratings.
 * initializeCoach must run after a layout child is added, because it finds the chart and text by
 * id.
 */
package de.zalnenia.frontend.activities.rowing.digitalcoach;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import de.zalnenia.R;
import de.zalnenia.backend.persistence.ExperimentalFeatureStorage;
import de.zalnenia.backend.workout.DigitalCoach;
import de.zalnenia.backend.workout.Stroke;
import de.zalnenia.frontend.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class DigitalCoachViewSmall extends RelativeLayout {

    /* Configuration */

    private static final float MIN_RADAR_VALUE = 30;
    /* Data */


    private RadarDataSet dataSet;
    /**
     * Outline series built from previousEntry only when the compare flag is on during
     * initializeCoach; otherwise it stays null and nothing is drawn behind the main shape.
     */
    private RadarDataSet previousdataSet;
    /**
     * Values of the newest proper stroke in spoke order: constancy, rhythm, recovery, stroke
     * length, order of movement. Recovery and order of movement are left out without a seat
     * sensor. The list handed to dataSet is refilled in place rather than replaced.
     */
    private List<RadarEntry> entries;
    /**
     * First stroke of the last completed pair, copied value by value from entriesTemp; it starts
     * as the same all-100 placeholders as entries.
     */
    private List<RadarEntry> previousEntry;
    /**
     * Floored values of the first stroke of a pair. When it is empty, the next proper stroke opens
     * a pair. When it holds values, the next proper stroke moves them into previousEntry and
     * empties the buffer.
     */
    private final List<RadarEntry> entriesTemp = new ArrayList<>();
    /* Members */

    private Stroke previousStroke;

    private RadarChart spidergraph;

    TextView skillPercentage;
    /**
     * Seat state that the current layout and spoke count were built for; addStroke compares it
     * with Settings to detect a change between strokes.
     */
    private boolean seatConsideredConnected;

    /**
     * Inflates coach_element_small without attaching it, adds it as the child, and records the
     * seat state before setup. initializeCoach needs the child in place to find its views.
     */
    public DigitalCoachViewSmall(Context context) {
        super(context);
        if (Settings.isSeatSensorConnected()) {
            currentView = LayoutInflater.from(context).inflate(R.layout.coach_element_small, this, false);
            addView(currentView);
            seatConsideredConnected = true;
        } else {
            currentView = LayoutInflater.from(context).inflate(R.layout.coach_element_small, this, false);
            addView(currentView);
            seatConsideredConnected = false;
        }

        initializeCoach();
    }

    /**
     * Same setup as the one-argument constructor, with a log line naming the seat state seen.
     */
    public DigitalCoachViewSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Settings.isSeatSensorConnected()) {
            Timber.d("seat sensor is connected");
            currentView = LayoutInflater.from(context).inflate(R.layout.coach_element_small, this, false);
            addView(currentView);
            seatConsideredConnected = true;
        } else {
            Timber.d("seat sensor is not connected");
            currentView = LayoutInflater.from(context).inflate(R.layout.coach_element_small, this, false);
            addView(currentView);
            seatConsideredConnected = false;
        }

        initializeCoach();
    }

    /**
     * Same setup again for the style-aware constructor.
     */
    public DigitalCoachViewSmall(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (Settings.isSeatSensorConnected()) {
            Timber.d("seat sensor is connected");
            currentView = LayoutInflater.from(context).inflate(R.layout.coach_element_small, this, false);
            addView(currentView);
            seatConsideredConnected = true;
        } else {
            Timber.d("seat sensor is not connected");
            currentView = LayoutInflater.from(context).inflate(R.layout.coach_element_small, this, false);
            addView(currentView);
            seatConsideredConnected = false;
        }
        initializeCoach();
    }

    /**
     * The inflated layout child, swapped out by addStroke when the seat state changes.
     */
    View currentView;

    public void initializeCoach() {
        spidergraph = findViewById(R.id.spidergraph);
        skillPercentage = findViewById(R.id.skill_percentage_text);
        // An empty description text keeps the chart from drawing a caption.
        Description description = new Description();
        description.setText("");
        spidergraph.setDescription(description);

        // The radius starts at 0, and with no space on top the largest value marks the outer edge;
        // the value labels are hidden.
        YAxis y = spidergraph.getYAxis();
        y.setAxisMinimum(0f);
        y.setSpaceTop(0);
        y.setDrawLabels(false);

        spidergraph.getXAxis().setDrawLabels(false);


        ArrayList<IRadarDataSet> sets = new ArrayList<>();

        spidergraph.getLegend().setEnabled(false);
        spidergraph.setTouchEnabled(false);
        spidergraph.setWebLineWidth(0.5f);
        spidergraph.setWebColor(ContextCompat.getColor(getContext(), R.color.dark_grey));
        spidergraph.setWebLineWidthInner(0.5f);
        spidergraph.setWebColorInner(ContextCompat.getColor(getContext(), R.color.dark_grey));

        // Placeholders of 100 show a full shape before the first stroke. Their count, three or
        // five, must match what addStroke produces for the same seat state.
        entries = new ArrayList<>();
        previousEntry = new ArrayList<>();
        entries.add(new RadarEntry(100));
        entries.add(new RadarEntry(100));
        entries.add(new RadarEntry(100));
        if (Settings.isSeatSensorConnected()) {
            entries.add(new RadarEntry(100));
            entries.add(new RadarEntry(100));
        }

        previousEntry.add(new RadarEntry(100));
        previousEntry.add(new RadarEntry(100));
        previousEntry.add(new RadarEntry(100));
        if (Settings.isSeatSensorConnected()) {
            previousEntry.add(new RadarEntry(100));
            previousEntry.add(new RadarEntry(100));
        }
        dataSet = new RadarDataSet(entries, "Label");
        dataSet.setDrawValues(false);
        // The outline series goes into sets ahead of dataSet. Turning the flag on later has no
        // effect until initializeCoach runs again.
        if (ExperimentalFeatureStorage.isCompareWithPreviousStrokeViewEnabled()) {
            previousdataSet = new RadarDataSet(previousEntry, "Label");
            previousdataSet.setDrawValues(false);
            previousdataSet.setColor(ContextCompat.getColor(DigitalCoachViewSmall.this.getContext(), R.color.augletics_primary));
            previousdataSet.setLineWidth(3f);
            sets.add(previousdataSet);
        }

        // Coach mode 1 uses coach_hard and any other mode uses neongreen; updateLineColor applies
        // the same rule.
        if (Settings.getCoachMode() == 1) {
            dataSet.setColor(ContextCompat.getColor(DigitalCoachViewSmall.this.getContext(), R.color.coach_hard));
        } else {
            dataSet.setColor(ContextCompat.getColor(DigitalCoachViewSmall.this.getContext(), R.color.neongreen));
        }
        dataSet.setLineWidth(8f);
        sets.add(dataSet);

        RadarData radardata = new RadarData(sets);

        spidergraph.setData(radardata);
        spidergraph.invalidate();
    }

    /**
     * Recolors first, then replays the last stroke with the ratings of the current mode. Any
     * exception from the replay is caught and dropped, so the chart is still invalidated.
     */
    public void updateLineColor() {
        if (Settings.getCoachMode() == 1) {
            dataSet.setColor(ContextCompat.getColor(DigitalCoachViewSmall.this.getContext(), R.color.coach_hard));
        } else {
            dataSet.setColor(ContextCompat.getColor(DigitalCoachViewSmall.this.getContext(), R.color.neongreen));
        }
        try {
            updateFromPreviousStroke();
        } catch (Exception e) {
        }
        spidergraph.invalidate();
    }

    /**
     * Overwrites the stroke's top-level ratings with hardCoachValues (mode 1) or easyCoachValues,
     * then feeds it back through addStroke. The pairing kept in entriesTemp is left as it was
     * before the replay.
     */
    private void updateFromPreviousStroke() {
        if (previousStroke == null) return;

        if (Settings.getCoachMode() == 1) {
            previousStroke.constancyRating = previousStroke.hardCoachValues.constancyRating;
            previousStroke.orderOfMovementRating = previousStroke.hardCoachValues.orderOfMovementRating;
            previousStroke.rhythmRating = previousStroke.hardCoachValues.rhythmRating;
            previousStroke.recoveryRating = previousStroke.hardCoachValues.recoveryRating;
            previousStroke.strokeLengthRating = previousStroke.hardCoachValues.strokeLengthRating;
            previousStroke.averageRating = previousStroke.hardCoachValues.averageRating;
        } else {
            previousStroke.constancyRating = previousStroke.easyCoachValues.constancyRating;
            previousStroke.orderOfMovementRating = previousStroke.easyCoachValues.orderOfMovementRating;
            previousStroke.rhythmRating = previousStroke.easyCoachValues.rhythmRating;
            previousStroke.recoveryRating = previousStroke.easyCoachValues.recoveryRating;
            previousStroke.strokeLengthRating = previousStroke.easyCoachValues.strokeLengthRating;
            previousStroke.averageRating = previousStroke.easyCoachValues.averageRating;
        }
        // Two cases are traced here. If the stroke was the first of a pair, the buffer holds it,
        // so it is cleared and refilled with the new mode's values and the pair stays open. If the
        // stroke closed a pair, the buffer is empty, so the replay opens a pair that is then
        // discarded below.
        boolean pairOpen = !entriesTemp.isEmpty();
        if (previousStroke.proper) {
            // A non-empty buffer holds this same stroke, so the replay reopens the same pair.
            entriesTemp.clear();
        }
        addStroke(previousStroke);
        // Empties the buffer that the replay just filled. This way only the main shape changes,
        // and the next proper stroke still opens a new pair.
        if (!pairOpen) {
            entriesTemp.clear();
        }
    }

    /**
     * Only proper strokes change the chart or the score; every stroke, proper or not, becomes
     * previousStroke.
     */
    public void addStroke(Stroke stroke) {

        if (stroke.proper) {

            // The first stroke of a pair replaces the main shape and buffers the same floored
            // values, while previousEntry keeps the older outline.
            if (entriesTemp.size() == 0) {
                entries.clear();
                Timber.d("List size---------%s", entries.size());
                entries.add(new RadarEntry(minValue(stroke.constancyRating)));
                entries.add(new RadarEntry(minValue(stroke.rhythmRating)));
                if (Settings.isSeatSensorConnected()) {
                    entries.add(new RadarEntry(minValue(stroke.recoveryRating)));
                }
                entries.add(new RadarEntry(minValue(stroke.strokeLengthRating)));
                if (Settings.isSeatSensorConnected()) {
                    entries.add(new RadarEntry(minValue(stroke.orderOfMovementRating)));
                }

                entriesTemp.add(new RadarEntry(minValue(stroke.constancyRating)));
                entriesTemp.add(new RadarEntry(minValue(stroke.rhythmRating)));
                if (Settings.isSeatSensorConnected()) {
                    entriesTemp.add(new RadarEntry(minValue(stroke.recoveryRating)));
                }

                entriesTemp.add(new RadarEntry(minValue(stroke.strokeLengthRating)));
                if (Settings.isSeatSensorConnected()) {
                    entriesTemp.add(new RadarEntry(minValue(stroke.orderOfMovementRating)));
                }

                spidergraph.invalidate();

            } else if (!entriesTemp.isEmpty()) {
                entries.clear();
                previousEntry.clear();
                Timber.d("List size---------%s", entries.size());
                entries.add(new RadarEntry(minValue(stroke.constancyRating)));
                entries.add(new RadarEntry(minValue(stroke.rhythmRating)));
                if (Settings.isSeatSensorConnected()) {
                    entries.add(new RadarEntry(minValue(stroke.recoveryRating)));
                }
                entries.add(new RadarEntry(minValue(stroke.strokeLengthRating)));
                if (Settings.isSeatSensorConnected()) {
                    entries.add(new RadarEntry(minValue(stroke.orderOfMovementRating)));
                }

                for (int i = 0; i < entriesTemp.size(); i++) {
                    previousEntry.add(new RadarEntry(entriesTemp.get(i).getValue()));
                }

                spidergraph.invalidate();
                // Emptying the buffer makes the next proper stroke open a new pair. For strokes A,
                // B, C: A shows alone, B shows with A as outline, and C shows with A still as
                // outline.
                entriesTemp.clear();
            }

            // The average is taken from the raw ratings, not the floored chart values. The cast
            // truncates and the result is clamped: 104.7 becomes 100 and -3 becomes 0.
            int val;
            if (Settings.isSeatSensorConnected()) {
                val = (int) DigitalCoach.averageRating(stroke.constancyRating, stroke.rhythmRating, stroke.recoveryRating, stroke.strokeLengthRating, stroke.orderOfMovementRating);
                val = Math.min(Math.max(val, 0), 100);
            } else {
                val = (int) DigitalCoach.averageRating(stroke.constancyRating, stroke.rhythmRating, stroke.strokeLengthRating);
                val = Math.min(Math.max(val, 0), 100);
            }

            // compute dynamic scaling between 25 to 65.
            skillPercentage.setText(String.format(Locale.getDefault(), "%d", val));
            // The size maps the score 0..100 onto 25..65; for example, 50 gives (int)(0.5*40)+25 =
            // 45.
            skillPercentage.setTextSize((int) ((val / 100f) * 40f) + 25);

            // When the seat state has changed since the layout was built, a fresh layout is
            // inflated and initializeCoach rebuilds the placeholders with the new spoke count. The
            // stroke just drawn is not kept on the chart.
            if (Settings.isSeatSensorConnected() && !seatConsideredConnected) {
                entries.clear();
                entriesTemp.clear();
                seatConsideredConnected = true;
                // The old child is removed before initializeCoach so that findViewById resolves to
                // the new layout's chart and text view.
                removeView(currentView);
                currentView = LayoutInflater.from(getContext()).inflate(R.layout.coach_element_small, this, false);
                addView(currentView);
                initializeCoach();
            } else if (!Settings.isSeatSensorConnected() && seatConsideredConnected) {
                entries.clear();
                entriesTemp.clear();
                seatConsideredConnected = false;
                removeView(currentView);
                currentView = LayoutInflater.from(getContext()).inflate(R.layout.coach_element_small, this, false);
                addView(currentView);
                initializeCoach();
            }


        }
        // Kept for updateFromPreviousStroke, even when the stroke was not proper.
        previousStroke = stroke;
    }

    public static void destroyView() {
    }

    /**
     * Floors a rating at 30 so a weak spoke still shows; for example, 12 becomes 30 and 75 stays
     * 75.
     */
    private static float minValue(float entry) {
        if (entry < MIN_RADAR_VALUE) {
            return MIN_RADAR_VALUE;
        } else {
            return entry;
        }
    }
}
