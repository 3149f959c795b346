/*
 * Shows a stroke's ratings as a radar chart of three spokes, or five with the seat sensor,
 * together with the truncated and clamped average score. Each proper stroke redraws the shape from
 * scratch, with no pairing or comparison outline. initializeCoach puts a listener into the shared
 * static ExtensionsKt.trainerType; when the listener receives "coachMode" in any letter case, it
 * recolors the line and replays the last stroke with that mode's ratings. destroyView removes the
 * listener only while the slot still holds it. The one-argument constructor inflates
 * coach_element_small_service and the others inflate coach_element_small.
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

import de.zalnenia.R;
import de.zalnenia.backend.workout.DigitalCoach;
import de.zalnenia.backend.workout.Stroke;
import de.zalnenia.frontend.Settings;
import de.zalnenia.utils.ExtensionsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DigitalCoachViewSmallService extends RelativeLayout {

    /* Configuration */

    private static final float MIN_RADAR_VALUE = 30;


    /* Data */

    private RadarDataSet dataSet;
    /**
     * Values of the newest proper stroke in spoke order: constancy, rhythm, recovery, stroke
     * length, order of movement. The seat-only spokes are dropped without a seat sensor.
     */
    private List<RadarEntry> entries;

    /* Members */

    private Stroke previousStroke;

    private RadarChart spidergraph;

    /**
     * The listener this view last stored in ExtensionsKt.trainerType. destroyView compares against
     * it so that it clears only its own listener.
     */
    private Object coachModeListener;

    TextView skillPercentage;
    /**
     * Seat state that the current layout and spoke count were built for; addStroke rebuilds the
     * view when Settings disagrees with it.
     */
    private boolean seatConsideredConnected;

    /**
     * Inflates coach_element_small, adds it as the child, and records the seat state;
     * initializeCoach then finds its views by id.
     */
    public DigitalCoachViewSmallService(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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

    public DigitalCoachViewSmallService(Context context, AttributeSet attrs) {
        super(context, attrs);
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
     * Unlike the other constructors, this one inflates coach_element_small_service, which must
     * still contain the spidergraph and skill_percentage_text ids.
     */
    public DigitalCoachViewSmallService(Context context) {
        super(context);
        if (Settings.isSeatSensorConnected()) {
            currentView = LayoutInflater.from(context).inflate(R.layout.coach_element_small_service, this, false);
            addView(currentView);
            seatConsideredConnected = true;
        } else {
            currentView = LayoutInflater.from(context).inflate(R.layout.coach_element_small_service, this, false);
            addView(currentView);
            seatConsideredConnected = false;
        }

        initializeCoach();
    }

    /**
     * The inflated layout child, replaced when the seat state changes.
     */
    View currentView;
    public void initializeCoach() {
        spidergraph = findViewById(R.id.spidergraph);
        skillPercentage = findViewById(R.id.skill_percentage_text);
        Description description = new Description();
        description.setText("");
        spidergraph.setDescription(description);

        // The radius starts at 0 with no space above the largest value, and value labels are
        // hidden.
        YAxis y = spidergraph.getYAxis();
        y.setAxisMinimum(0f);
        y.setSpaceTop(0);
        y.setDrawLabels(false);

        spidergraph.getXAxis().setDrawLabels(false);

        spidergraph.getLegend().setEnabled(false);
        spidergraph.setTouchEnabled(false);
        spidergraph.setWebLineWidth(0.5f);
        spidergraph.setWebColor(ContextCompat.getColor(getContext(), R.color.dark_grey));
        spidergraph.setWebLineWidthInner(0.5f);
        spidergraph.setWebColorInner(ContextCompat.getColor(getContext(), R.color.dark_grey));

        // All-100 placeholders, three or five to match the spoke count that addStroke uses for the
        // same seat state.
        entries = new ArrayList<>();
        entries.add(new RadarEntry(100));
        entries.add(new RadarEntry(100));
        entries.add(new RadarEntry(100));
        if (Settings.isSeatSensorConnected()) {
            entries.add(new RadarEntry(100));
            entries.add(new RadarEntry(100));
        }
        dataSet = new RadarDataSet(entries, "Label");
        dataSet.setDrawValues(false);
        // Coach mode 1 draws in coach_hard and any other mode in neongreen.
        if (Settings.getCoachMode()==1) {
            dataSet.setColor(ContextCompat.getColor(DigitalCoachViewSmallService.this.getContext(), R.color.coach_hard));
        }else{
            dataSet.setColor(ContextCompat.getColor(DigitalCoachViewSmallService.this.getContext(), R.color.neongreen));
        }
        dataSet.setLineWidth(5f);

        RadarData radardata = new RadarData(dataSet);
        spidergraph.setData(radardata);
        spidergraph.invalidate();

        // Assigning replaces whatever listener the static held before, so only the view that ran
        // initializeCoach last is notified. Other messages and null are ignored, and the function
        // result is null. A rebuild after a seat change registers a new listener, and
        // coachModeListener follows it.
        ExtensionsKt.trainerType = s -> {
            if (s != null && s.equalsIgnoreCase("coachMode")) {
                updateLineColor();
            }
            return null;
        };
        coachModeListener = ExtensionsKt.trainerType;
    }
    /**
     * Recolors the line, then replays the last stroke; exceptions from the replay are swallowed so
     * the chart is still invalidated.
     */
    private void updateLineColor() {
       if (Settings.getCoachMode()==1) {
            dataSet.setColor(ContextCompat.getColor(DigitalCoachViewSmallService.this.getContext(), R.color.coach_hard));
        }else{
            dataSet.setColor(ContextCompat.getColor(DigitalCoachViewSmallService.this.getContext(), R.color.neongreen));
        }
        try {
            updateFromPreviousStroke();
        }catch (Exception e){}
        spidergraph.invalidate();
    }

    /**
     * Copies the mode's rating set into the stroke's top-level ratings and draws it again. The
     * Stroke object is changed in place, so any other holder of it sees the new ratings.
     */
    private void updateFromPreviousStroke() {
        if(previousStroke == null) return;

        if (Settings.getCoachMode()==1) {
            previousStroke.constancyRating = previousStroke.hardCoachValues.constancyRating;
            previousStroke.orderOfMovementRating = previousStroke.hardCoachValues.orderOfMovementRating;
            previousStroke.rhythmRating = previousStroke.hardCoachValues.rhythmRating;
            previousStroke.recoveryRating = previousStroke.hardCoachValues.recoveryRating;
            previousStroke.strokeLengthRating = previousStroke.hardCoachValues.strokeLengthRating;
            previousStroke.averageRating = previousStroke.hardCoachValues.averageRating;
        }else{
            previousStroke.constancyRating = previousStroke.easyCoachValues.constancyRating;
            previousStroke.orderOfMovementRating = previousStroke.easyCoachValues.orderOfMovementRating;
            previousStroke.rhythmRating = previousStroke.easyCoachValues.rhythmRating;
            previousStroke.recoveryRating = previousStroke.easyCoachValues.recoveryRating;
            previousStroke.strokeLengthRating = previousStroke.easyCoachValues.strokeLengthRating;
            previousStroke.averageRating = previousStroke.easyCoachValues.averageRating;
        }
        addStroke(previousStroke);
    }

    /**
     * Every proper stroke clears and refills the shape with ratings floored at 30. Improper
     * strokes change nothing on screen but still become previousStroke.
     */
    public void addStroke(Stroke stroke) {
        if(stroke.proper) {

                entries.clear();
                entries.add(new RadarEntry(minValue(stroke.constancyRating)));
                entries.add(new RadarEntry(minValue(stroke.rhythmRating)));
                if(Settings.isSeatSensorConnected()) {
                    entries.add(new RadarEntry(minValue(stroke.recoveryRating)));
                }
                entries.add(new RadarEntry(minValue(stroke.strokeLengthRating)));
            if(Settings.isSeatSensorConnected()) {
                entries.add(new RadarEntry(minValue(stroke.orderOfMovementRating)));
            }

            spidergraph.invalidate();
            // The raw ratings are averaged, truncated to int and clamped into 0..100; for example,
            // 104.7 becomes 100.
            int val;
            if(Settings.isSeatSensorConnected()) {
                val = (int) DigitalCoach.averageRating(stroke.constancyRating, stroke.rhythmRating, stroke.recoveryRating, stroke.strokeLengthRating, stroke.orderOfMovementRating);
                val = Math.min(Math.max(val, 0), 100);
            }else{
                val = (int) DigitalCoach.averageRating(stroke.constancyRating, stroke.rhythmRating,stroke.strokeLengthRating);
                val = Math.min(Math.max(val, 0), 100);
            }
            skillPercentage.setText(String.format(Locale.getDefault(), "%d", val));


            // On a change of seat state, the view rebuilds with coach_element_small whichever
            // constructor was used. The old child is removed first so that findViewById finds the
            // new views.
            if (Settings.isSeatSensorConnected() && !seatConsideredConnected) {
                entries.clear();
                seatConsideredConnected = true;
                removeView(currentView);
                currentView = LayoutInflater.from(getContext()).inflate(R.layout.coach_element_small, this, false);
                addView(currentView);
                initializeCoach();
            } else if (!Settings.isSeatSensorConnected() && seatConsideredConnected) {
                entries.clear();
                seatConsideredConnected = false;
                removeView(currentView);
                currentView = LayoutInflater.from(getContext()).inflate(R.layout.coach_element_small, this, false);
                addView(currentView);
                initializeCoach();
            }

        }
        // Remembered so that a coach mode change can replay it.
        previousStroke = stroke;
    }
    /**
     * Sets the score text to white; before the text view exists, it does nothing.
     */
    public void  setTextColor(){
        if(skillPercentage != null){
            skillPercentage.setTextColor(getResources().getColor(R.color.white));
        }
    }
    /**
     * Leaves the static untouched if another view has installed its own listener since, so that
     * listener stays active.
     */
    public void destroyView() {
        if (ExtensionsKt.trainerType == coachModeListener) {
            ExtensionsKt.trainerType = null;
        }
        coachModeListener = null;
    }


    /**
     * Floors a rating at 30; for example, 12 becomes 30 and 75 stays 75.
     */
    private float minValue(float entry) {
        if (entry < MIN_RADAR_VALUE) {
            return MIN_RADAR_VALUE;
        } else {
            return entry;
        }
    }
}
