/*
 * Shows per-stroke rowing technique ratings as a radar chart, a skill number and a detail panel
 * opened by tapping one of five buttons, with an easy/hard switch for the coach mode. The view
 * inflates one of two layouts depending on whether the seat sensor is connected: five chart axes
 * with it, three without. addStroke rebuilds the view when it sees that state change. Strokes
 * arrive through addStroke, which refills the chart lists, the skill text and the
 * CoachDetailWrapper. Switching the coach mode re-rates the last stroke and replays it through the
 * same path. CoachDetailWrapper buffers detail values until its ViewStub is inflated on first
 * display, and destroyView releases the views and deregisters from the Rowing activity.
 */
package de.zalnenia.frontend.activities.rowing.digitalcoach;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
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

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.persistence.ExperimentalFeatureStorage;
import de.zalnenia.backend.workout.DigitalCoach;
import de.zalnenia.backend.workout.Stroke;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.Settings;
import de.zalnenia.frontend.activities.rowing.CoachUIChangeListener;
import de.zalnenia.frontend.activities.rowing.Rowing;
import de.zalnenia.frontend.custumviews.Switcher;
import de.zalnenia.utils.ExtensionsKt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Receives difficulty changes through onCoachDifficultyChanged once initializeCoach has registered
 * it with a Rowing context.
 */
public class DigitalCoachView extends RelativeLayout implements CoachUIChangeListener {
    public static final String TAG = "Digital Coach";
    /**
     * Floor that minValue applies to every value drawn on the chart; the skill number and the
     * detail ratings use the raw ratings instead.
     */
    private static final float MIN_RADAR_VALUE = 30;
    /**
     * Copy of the first stroke of a pair. While it is empty, the next proper stroke starts a new
     * pair.
     */
    private final List<RadarEntry> entriesTemp = new ArrayList<RadarEntry>();
    private RadarDataSet dataSet;
    /**
     * entries is the list the current data set was built on, and previousEntry backs the optional
     * previous-stroke data set. settingDigitalCoachView replaces both with new lists each time it
     * runs.
     */
    private List<RadarEntry> entries, previousEntry;
    private TextView skillPercentage;
    private RadarChart spidergraph;
    private RelativeLayout coachOverviewLayout;
    private CoachDetailWrapper coachDetail;
    /**
     * Last stroke passed to addStroke, whether proper or not; it is replayed when the coach mode
     * changes.
     */
    private Stroke previousStroke;
    Switcher switchBtn;
    View currentView;
    /**
     * True while the digital_coach layout is inflated. Every proper stroke compares it with
     * Settings to decide whether to swap layouts.
     */
    private boolean seatConsideredConnected;

    public DigitalCoachView(Context context) {
        super(context);

        // The layout depends on whether the seat sensor is connected; addStroke swaps it
        // when that state changes.
        if (Settings.isSeatSensorConnected()) {
            // Inflating with attachToRoot false returns the layout root itself, so currentView can
            // later be removed by addStroke before the other layout is added.
            currentView = LayoutInflater.from(context).inflate(R.layout.digital_coach, this, false);
            addView(currentView);
            seatConsideredConnected = true;
        } else {
            currentView = LayoutInflater.from(context).inflate(R.layout.digital_coach_without_sensor, this, false);
            addView(currentView);
            seatConsideredConnected = false;
        }
        // Must run after addView, because initializeCoach looks up every child with findViewById
        // on this view.
        initializeCoach();
    }

    /**
     * Wires the switcher, the detail buttons and the chart to the views of the current layout. It
     * runs again after every layout swap, so each lookup, listener and the CoachDetailWrapper are
     * recreated for the new layout.
     */
    private void initializeCoach() {
        switchBtn = findViewById(R.id.coach_switcher);
        switchBtn.setTextLeft(getResources().getString(R.string.easy));
        switchBtn.setTextRight(getResources().getString(R.string.hard));
        // The left side means easy (mode 0) and the right side means hard (mode 1). The mode is
        // stored before updateLineColorAndValues because that method reads it back from Settings
        // to choose the color and the rating set.
        switchBtn.setLeftOnClickListener(new ErgoOnClickListener("coach-switch-left") {
            @Override
            public void onClickEvent(View v) {
                switchBtn.setActiveSide(Switcher.SwitcherSide.SWITCHER_LEFT);
                Settings.setCoachMode(0, getContext());

                // Optional callback, invoked only when it has been set.
                if (ExtensionsKt.trainerType != null) {
                    ExtensionsKt.trainerType.invoke("coachMode");
                }

                updateLineColorAndValues();
                // This uses instanceof, so subclasses of Rowing are notified too, while the
                // registration below requires the exact Rowing class.
                if (getContext() instanceof Rowing) {
                    ((Rowing)getContext()).notifyCoachDifficultyChanged(0);
                }
            }
        });
        switchBtn.setRightOnClickListener(new ErgoOnClickListener("coach-switch-right") {
            @Override
            public void onClickEvent(View v) {
                switchBtn.setActiveSide(Switcher.SwitcherSide.SWITCHER_RIGHT);
                Settings.setCoachMode(1, getContext());

                if (ExtensionsKt.trainerType != null) {
                    ExtensionsKt.trainerType.invoke("coachMode");
                }

                updateLineColorAndValues();
                if (getContext() instanceof Rowing) {
                    ((Rowing)getContext()).notifyCoachDifficultyChanged(1);
                }
            }
        });

        // Restores the switcher from the stored mode; any value other than 0 shows the hard side.
        if (Settings.getCoachMode() == 0
        ) {
            switchBtn.setActiveSide(Switcher.SwitcherSide.SWITCHER_LEFT);
        } else {
            switchBtn.setActiveSide(Switcher.SwitcherSide.SWITCHER_RIGHT);
        }

        spidergraph = findViewById(R.id.spidergraph);
        coachOverviewLayout = findViewById(R.id.coach_overview);
        // Created before settingDigitalCoachView seeds ratings into it; until the detail panel is
        // shown, those ratings wait in the wrapper's buffer.
        coachDetail = new CoachDetailWrapper(this);
        Button error1Button = findViewById(R.id.error_button_1);
        Button error2Button = findViewById(R.id.error_button_2);
        Button error3Button = findViewById(R.id.error_button_3);
        Button error4Button = findViewById(R.id.error_button_4);
        Button error5Button = findViewById(R.id.error_button_5);
        skillPercentage = findViewById(R.id.skill_percentage_text);

        // Without seat sensor permission the chart is hidden and the skill text shows a notice,
        // but the next proper stroke in addStroke overwrites that text with the skill number.
        if (ErgoApplication.isSeatSensorUsageAllowed()) {
            spidergraph.setVisibility(VISIBLE);
        } else {
            skillPercentage.setText(R.string.sensor_required);
            spidergraph.setVisibility(GONE);
        }

        // Buttons 1 to 5 open the detail panel for rating indices 0 to 4.
        error1Button.setOnClickListener(new ErgoOnClickListener("coach-1") {
            @Override
            public void onClickEvent(View v) {
                showDetailCoach1();
            }
        });
        error2Button.setOnClickListener(new ErgoOnClickListener("coach-2") {
            @Override
            public void onClickEvent(View v) {
                showDetailCoach2();
            }
        });
        error3Button.setOnClickListener(new ErgoOnClickListener("coach-3") {
            @Override
            public void onClickEvent(View v) {
                showDetailCoach3();
            }
        });
        error4Button.setOnClickListener(new ErgoOnClickListener("coach-4") {
            @Override
            public void onClickEvent(View v) {
                showDetailCoach4();
            }
        });
        error5Button.setOnClickListener(new ErgoOnClickListener("coach-5") {
            @Override
            public void onClickEvent(View v) {
                showDetailCoach5();
            }
        });

        settingDigitalCoachView();
        // Registers only when the context class is exactly Rowing; destroyView deregisters under
        // the same check.
        if (getContext().getClass() == Rowing.class) {
            ((Rowing) getContext()).registerCoachUIChangeListener(this);
        }
    }

    /**
     * Configures the radar chart and seeds both data sets and all detail ratings with 100, so the
     * chart starts fully extended until the first proper stroke.
     */
    private void settingDigitalCoachView() {
        Description description = new Description();
        description.setText("");
        spidergraph.setDescription(description);

        // The axis starts at 0 with no extra top space, and labels on both axes are hidden.
        YAxis yAxis = spidergraph.getYAxis();
        yAxis.setAxisMinimum(0);
        yAxis.setSpaceTop(0);
        yAxis.setDrawLabels(false);
        spidergraph.getXAxis().setDrawLabels(false);

        ArrayList<IRadarDataSet> dataSets = new ArrayList<>();

        spidergraph.getLegend().setEnabled(false);
        spidergraph.setTouchEnabled(false);
        spidergraph.setWebLineWidth(0.5f);
        spidergraph.setWebColor(ContextCompat.getColor(getContext(), R.color.white));
        spidergraph.setWebLineWidthInner(0.5f);
        spidergraph.setWebColorInner(ContextCompat.getColor(getContext(), R.color.white));

        entries = new ArrayList<>();
        previousEntry = new ArrayList<>();

        // Three axes without the sensor (constancy, rhythm, stroke length) and five with it,
        // matching the number of values addStroke writes.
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

        // All five detail slots are seeded even without the sensor. The updateRating call has no
        // effect before the panel is inflated; the values are applied later by unpack.
        coachDetail.setRating(100, 0);
        coachDetail.setRating(100, 1);
        coachDetail.setRating(100, 2);
        coachDetail.setRating(100, 3);
        coachDetail.setRating(100, 4);
        coachDetail.updateRating();

        // The data set is built on the entries list itself, so when addStroke clears and refills
        // that list in place, the drawn shape changes without a new data set.
        dataSet = new RadarDataSet(entries, "Label");
        dataSet.setDrawValues(false);
        dataSet.setColor(ContextCompat.getColor(getContext(),R.color.neongreen));
        dataSet.setLineWidth(10f);

        // The previous-stroke outline is only added when the experimental feature is enabled, but
        // addStroke keeps previousEntry up to date either way.
        if (ExperimentalFeatureStorage.isCompareWithPreviousStrokeViewEnabled()) {
            RadarDataSet previousDataSet = new RadarDataSet(previousEntry, "Label");
            previousDataSet.setDrawValues(false);
            previousDataSet.setColor(ContextCompat.getColor(getContext(), R.color.augletics_primary));
            previousDataSet.setLineWidth(3f);
            dataSets.add(previousDataSet);
        }

        // Added last, so the current stroke is drawn after the previous-stroke outline.
        dataSets.add(dataSet);

        RadarData thedata = new RadarData(dataSets);
        spidergraph.setData(thedata);
        spidergraph.invalidate();
        // Applies the color for the stored mode and replays whatever previousStroke holds at this
        // moment; on first construction it is null, so only the color changes.
        updateLineColorAndValues();
    }

    /**
     * Mode 1 draws the current stroke in the hard color and any other mode in neon green, then
     * re-rates and redraws the last stroke for that mode.
     */
    void updateLineColorAndValues() {
        if (Settings.getCoachMode() == 1) {
            dataSet.setColor(ContextCompat.getColor(getContext(), R.color.coach_hard));
        } else {
            dataSet.setColor(ContextCompat.getColor(getContext(), R.color.neongreen));
        }

        // Any exception from the replay is swallowed, so the color change is still drawn.
        try {
            updateFromPreviousStroke();
        } catch (Exception ignored) {

        }
        spidergraph.invalidate();
    }

    /**
     * Copies the easy or hard ratings of the last stroke into its top-level rating fields and
     * feeds it through addStroke again; it does nothing before the first stroke.
     */
    private void updateFromPreviousStroke() {
        if (previousStroke == null)
            return;

        // This overwrites fields of the stroke object itself, so it keeps the ratings of the
        // chosen mode after the replay.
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

        // The replay goes through addStroke; the pairing kept in entriesTemp is left as it was
        // before the replay.
        boolean pairOpen = !entriesTemp.isEmpty();
        if (previousStroke.proper) {
            // A non-empty buffer holds this same stroke, so the replay reopens the same pair.
            entriesTemp.clear();
        }
        // Because the buffer is empty here for a proper stroke, the replay takes the first branch
        // of addStroke. It redraws entries, the skill text and the detail ratings but leaves
        // previousEntry as it was.
        addStroke(previousStroke);
        // The pair was closed before the replay, so the copy stored by the replay is dropped and
        // the next live stroke starts a new pair.
        if (!pairOpen) {
            entriesTemp.clear();
        }
    }

    /**
     * Only proper strokes change the chart, the skill and the detail panel. Every stroke, proper
     * or not, is recorded as previousStroke.
     */
    public void addStroke(Stroke stroke) {
        // Only update if, it is a proper stroke
        if(stroke.proper) {
            // The chart changes only when entriesTemp is empty or holds a full set of values. A stroke that
            // finds it empty draws itself and stores a copy. The next stroke draws itself and
            // moves that copy into previousEntry.
            if (entriesTemp.size() == 0) {
                // Example with proper strokes A, B and C: A finds the buffer empty, draws A and
                // stores A. B draws B, moves A into previousEntry and empties the buffer. C starts
                // a new pair, so the previous-stroke outline changes only on every second stroke.
                entries.clear();
                Timber.d("List size---------%s", entries.size());
                // The chart order is constancy, rhythm, recovery, stroke length, order of
                // movement. Without the sensor, stroke length sits at chart position 2 while its
                // detail index stays 3.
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
            }
            else if (!entriesTemp.isEmpty()) {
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

                // Copies each buffered value into a new entry, so previousEntry has as many values
                // as the buffer had when it was filled.
                for (int i = 0; i < entriesTemp.size(); i++) {
                    previousEntry.add(new RadarEntry(entriesTemp.get(i).getValue()));
                }
                spidergraph.invalidate();
                entriesTemp.clear();
            }

            int skill;
            if (Settings.isSeatSensorConnected()) {
                // The result of DigitalCoach.averageRating is truncated toward zero by the cast
                // and then clamped to 0..100. For example, 104.7 becomes 104 and then 100, and
                // -3.2 becomes -3 and then 0. The floor of 30 from the chart does not apply here.
                skill = (int) DigitalCoach.averageRating(
                        stroke.constancyRating, stroke.rhythmRating, stroke.recoveryRating,
                        stroke.strokeLengthRating, stroke.orderOfMovementRating);
                skill = Math.max(skill,0);
                skill = Math.min(skill,100);

                // Slots 2 and 4 are only updated with the sensor; without it they keep their last
                // value.
                coachDetail.setRating(stroke.recoveryRating, 2);
                coachDetail.setRating(stroke.orderOfMovementRating, 4);
            }
            else {
                skill = (int) DigitalCoach.averageRating(
                        stroke.constancyRating, stroke.rhythmRating,
                        stroke.strokeLengthRating);
                skill = Math.max(skill,0);
                skill = Math.min(skill,100);
            }

            coachDetail.setRating(stroke.constancyRating, 0);
            coachDetail.setRating(stroke.rhythmRating, 1);
            coachDetail.setRating(stroke.strokeLengthRating, 3);
            // One animated refresh after all slots are set, rather than one per rating.
            coachDetail.updateRatingWithAnimation();

            skillPercentage.setText(String.format(Locale.getDefault(), "%d", skill));
            // The text grows from size 30 at skill 0 to 80 at skill 100. For example, skill 60
            // gives (int)(0.6 × 50) = 30, plus 30, which is 60.
            skillPercentage.setTextSize((int) ((skill / 100.0f) * 50) + 30);

            // Settings is read again on every proper stroke. On a change, the old layout is
            // removed and initializeCoach binds new chart lists, a new detail wrapper and new
            // listeners to the inflated layout.
            if (Settings.isSeatSensorConnected() && !seatConsideredConnected){
                entries.clear();
                seatConsideredConnected = true;
                removeView(currentView);
                currentView = LayoutInflater.from(getContext()).inflate(R.layout.digital_coach, this, false);
                addView(currentView);
                initializeCoach();
            } else if (!Settings.isSeatSensorConnected() && seatConsideredConnected) {
                entries.clear();
                seatConsideredConnected = false;
                removeView(currentView);
                currentView = LayoutInflater.from(getContext()).inflate(R.layout.digital_coach_without_sensor, this, false);
                addView(currentView);
                initializeCoach();
            }
        }

        // Recorded even for strokes that are not proper, so a mode change right after such a
        // stroke leaves the chart shape unchanged and only recolors it.
        previousStroke = stroke;
    }


    /**
     * Reverses the showDetailCoach methods by showing the overview and hiding the detail panel.
     */
    protected void showCoachOverview() {
        coachOverviewLayout.setVisibility(VISIBLE);
        coachDetail.setVisibility(GONE);
    }

    /**
     * setVisibility comes first: on the first call it inflates the detail panel and flushes the
     * buffered values, so the following calls reach the CoachDetail directly. Index 0 is the
     * constancy rating.
     */
    void showDetailCoach1() {
        coachOverviewLayout.setVisibility(GONE);
        coachDetail.setVisibility(VISIBLE);
        coachDetail.setType(CoachDetail.CoachDetailType.ONE_SIDE_ERROR);
        coachDetail.setActiveRating(0);
        coachDetail.updateRating();
        coachDetail.setTitle(getResources().getString(R.string.coach_consistancy));
        coachDetail.setDescription(getResources().getString(R.string.coach_consistancy_description));
        coachDetail.setLeftLegendText(getResources().getString(R.string.coach_not_consistant));
        coachDetail.setRightLegendText("");
    }

    /**
     * Opens the detail panel for the rhythm rating, index 1.
     */
    void showDetailCoach2() {
        coachOverviewLayout.setVisibility(GONE);
        coachDetail.setVisibility(VISIBLE);
        coachDetail.setType(CoachDetail.CoachDetailType.ONE_SIDE_ERROR);
        coachDetail.setActiveRating(1);
        coachDetail.updateRating();
        coachDetail.setTitle(getResources().getString(R.string.coach_rhythm));
        coachDetail.setDescription(getResources().getString(R.string.coach_rhythm_description));
        // Both legends are set explicitly because the panel is shared; otherwise the left legend
        // text from the consistency panel would stay visible.
        coachDetail.setLeftLegendText("");
        coachDetail.setRightLegendText("");
    }

    /**
     * Opens the detail panel for rating index 2, the recovery rating set in addStroke.
     */
    void showDetailCoach3() {
        coachOverviewLayout.setVisibility(GONE);
        coachDetail.setVisibility(VISIBLE);
        coachDetail.setType(CoachDetail.CoachDetailType.ONE_SIDE_ERROR);
        coachDetail.setActiveRating(2);
        coachDetail.updateRating();
        coachDetail.setTitle(getResources().getString(R.string.coach_evenly_on_slide));
        coachDetail.setDescription(getResources().getString(R.string.coach_evenly_on_slide_description));
        coachDetail.setLeftLegendText("");
        coachDetail.setRightLegendText("");
    }

    /**
     * Opens the detail panel for the stroke length rating, index 3.
     */
    void showDetailCoach4() {
        coachOverviewLayout.setVisibility(GONE);
        coachDetail.setVisibility(VISIBLE);
        coachDetail.setType(CoachDetail.CoachDetailType.ONE_SIDE_ERROR);
        coachDetail.setActiveRating(3);
        coachDetail.updateRating();
        coachDetail.setTitle(getResources().getString(R.string.coach_length));
        coachDetail.setDescription(getResources().getString(R.string.coach_length_description));
        coachDetail.setLeftLegendText("");
        coachDetail.setRightLegendText("");
    }

    /**
     * Opens the detail panel for the order of movement rating, index 4.
     */
    void showDetailCoach5() {
        coachOverviewLayout.setVisibility(GONE);
        coachDetail.setVisibility(VISIBLE);
        coachDetail.setType(CoachDetail.CoachDetailType.ONE_SIDE_ERROR);
        coachDetail.setActiveRating(4);
        coachDetail.updateRating();
        coachDetail.setTitle(getResources().getString(R.string.coach_order));
        coachDetail.setDescription(getResources().getString(R.string.coach_order_description));
        coachDetail.setLeftLegendText("");
        coachDetail.setRightLegendText("");
    }

    /**
     * Releases the chart, the overview children and the switcher. The null switchBtn is the marker
     * onCoachDifficultyChanged checks to skip work after destruction.
     */
    public void destroyView() {
        spidergraph.clear();
        spidergraph = null;

        coachOverviewLayout.removeAllViews();
        coachOverviewLayout = null;

        skillPercentage = null;

        entries.clear();

        switchBtn.removeAllViews();
        switchBtn = null;
        currentView = null;

        coachDetail.destroyView();

        if (getContext().getClass() == Rowing.class) {
            ((Rowing) getContext()).deregisterCoachUIChangeListener(this);
        }
    }

    /**
     * The side is taken from Settings, not from the coachMode parameter; both branches then
     * recolor and replay the last stroke.
     */
    @Override
    public void onCoachDifficultyChanged(int coachMode) {

        if (switchBtn == null) {
            // The view has already been destroyed
            return;
        }

        if (Settings.getCoachMode() == 1) {
            switchBtn.setActiveSide(Switcher.SwitcherSide.SWITCHER_RIGHT);
            updateLineColorAndValues();
        } else {
            switchBtn.setActiveSide(Switcher.SwitcherSide.SWITCHER_LEFT);
            updateLineColorAndValues();
        }
    }

    /**
     * Raises a rating below the floor to the floor. For example, 12 gives 30, while 75 stays 75.
     */
    private static float minValue(float entry) {
        if (entry < MIN_RADAR_VALUE)
            return MIN_RADAR_VALUE;

        return entry;
    }

    /**
     * Forwards calls to the CoachDetail panel once it has been inflated and keeps the latest value
     * of each setting until then. Updates that carry no value are dropped before inflation.
     */
    private static class CoachDetailWrapper {
        /**
         * A null value means no active rating is pending.
         */
        Integer activeRating;
        /**
         * One pending rating per index 0 to 4; null means the slot has nothing pending.
         */
        final Float[] mRatingBuf;
        private WeakReference<CoachDetail> reference;
        CoachDetail.CoachDetailType type = null;
        private String leftLegendBuf, rightLegendBuf, descriptionBuf, titleBuf;
        private boolean mHasInflated = false;

        /**
         * Used to find the ViewStub and to give the panel a back reference to the coach view.
         */
        private final WeakReference<DigitalCoachView> mSuperRef;

        CoachDetailWrapper(DigitalCoachView ref) {
            mRatingBuf = new Float[5];
            mSuperRef = new WeakReference<>(ref);
        }

        /**
         * The first VISIBLE call inflates the stub and applies the buffered values. Other
         * visibility values before inflation are ignored, and after inflation every call is
         * forwarded.
         */
        public void setVisibility(int visibility) {
            if (visibility == VISIBLE && !mHasInflated) {
                ViewStub stub = mSuperRef.get().findViewById(R.id.stub_coach_detail);
                View detail = stub.inflate();
                CoachDetail cd = detail.findViewById(R.id.coach_detail);
                setCoachDetails(cd);

                // reference is already set here, so every setter called inside unpack goes
                // straight to the panel instead of back into the buffers.
                unpack();
                mHasInflated = true;
            } else if (mHasInflated) {
                reference.get().setVisibility(visibility);
            }
        }

        /**
         * Applies the buffered type, active rating, ratings, texts and legends in that order,
         * clearing each after use, then runs one animated rating refresh.
         */
        private void unpack() {
            if (type != null){
                setType(type);
                type = null;
            }
            if (activeRating != null) {
                setActiveRating(activeRating);
                activeRating = null;
            }
            if (mRatingBuf != null) {
                for (int i = 0; i < mRatingBuf.length; i++) {
                    if (mRatingBuf[i] != null) {
                        setRating(mRatingBuf[i], i);
                    }
                    // Cleared whether or not it held a value, so no rating is replayed twice.
                    mRatingBuf[i] = null;
                }
            }
            if (titleBuf != null) {
                setTitle(titleBuf);
                titleBuf = null;
            }
            if (descriptionBuf != null) {
                setDescription(descriptionBuf);
                descriptionBuf = null;
            }
            if (leftLegendBuf != null) {
                setLeftLegendText(leftLegendBuf);
                leftLegendBuf = null;
            }
            if (rightLegendBuf != null) {
                setRightLegendText(rightLegendBuf);
                rightLegendBuf = null;
            }
            updateRatingWithAnimation();
        }

        /**
         * Before inflation only the latest rating per index is kept; the index must be between 0
         * and 4 to fit the buffer.
         */
        void setRating(float val, int index) {
            if (reference != null && reference.get() != null) {
                reference.get().setRating(val, index);
            } else {
                mRatingBuf[index] = val;
            }
        }

        void setCoachDetails(CoachDetail detail) {
            this.reference = new WeakReference<>(detail);
            if (mSuperRef.get() != null) detail.setDigitalCoachView(mSuperRef.get());
        }

        public void setType(CoachDetail.CoachDetailType type) {
            if (reference != null && reference.get() != null) {
                reference.get().setType(type);
            } else {
                this.type = type;
            }
        }

        void setActiveRating(int val) {
            if (reference != null && reference.get() != null) {
                reference.get().setActiveRating(val);
            } else {
                this.activeRating = val;
            }

        }

        /**
         * Not buffered: before inflation the call has no effect, and the animated refresh at the
         * end of unpack shows the buffered ratings instead.
         */
        void updateRating() {
            if (reference != null && reference.get() != null) {
                reference.get().updateRating();
            }
        }

        public void setTitle(String title) {
            if (reference != null && reference.get() != null) {
                reference.get().setTitle(title);
            } else {
                this.titleBuf = title;
            }
        }

        public void setDescription(String description) {
            if (reference != null && reference.get() != null) {
                reference.get().setDescription(description);
            } else {
                this.descriptionBuf = description;
            }
        }

        void setLeftLegendText(String legendText) {
            if (reference != null && reference.get() != null) {
                reference.get().setLeftLegendText(legendText);
            } else {
                this.leftLegendBuf = legendText;
            }
        }

        void setRightLegendText(String legendText) {
            if (reference != null && reference.get() != null) {
                reference.get().setRightLegendText(legendText);
            } else {
                this.rightLegendBuf = legendText;
            }
        }

        /**
         * Only reaches the panel if it was inflated; otherwise there is nothing to release.
         */
        public void destroyView() {
            if (reference != null && reference.get() != null) {
                reference.get().destroyView();
            }
        }

        void updateRatingWithAnimation() {
            if (reference != null && reference.get() != null) {
                reference.get().updateRatingWithAnimation();
            }
        }

    }


}
