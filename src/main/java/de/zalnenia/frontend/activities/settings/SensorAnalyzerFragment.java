/*
 * Shows magnetometer readings from HardwareSample.TMAGData events as points on three plane charts
 * (XY, XZ, YZ) and as three angles on child AS5047XFragment gauges, next to a resistance range
 * bar, a resistance seek bar and stepping buttons. onCreateView binds the views and child
 * fragments. onViewCreated reads the chart_type argument, restores the saved panel selection,
 * builds the chart managers and then wires the listeners in inIt. onResume turns on extended data
 * streams and registers with EventBus and as a workout sample listener. onPause and onDestroy undo
 * that registration, and onPause also clears the plotted points.
 */
package de.zalnenia.frontend.activities.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.CombinedChart;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.persistence.TinyDB;
import de.zalnenia.backend.workout.SimpleWorkoutSampleListener;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.tools.AS5047XFragment;
import de.zalnenia.utils.CORDIC;
import de.zalnenia.utils.CustomChartManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class SensorAnalyzerFragment extends Fragment {

    /**
     * Child gauges found in setViews. They start titled Flywheel, Handle and Motor, but
     * calculateAngle retitles them XY, XZ and YZ on every magnetometer event.
     */
    AS5047XFragment fwFrag,handleFrag,motorFrag;
    View rootView;
    private static final String ARG_CHART_TYPE = "chart_type";
    private ConstraintLayout clMotorView;
    /**
     * Prefix of the TinyDB key for the selected panel, set from the chart_type argument in
     * onViewCreated. With no arguments it stays null, and the key becomes "null_selectedView".
     */
    private String fragmentType;
    /**
     * Added to ErgoApplication in onResume and removed in onPause and onDestroy; it passes level-2
     * frequency samples on to onHardwareSampleFreqLvl2.
     */
    private final SimpleWorkoutSampleListener mSampleForwarder = new SimpleWorkoutSampleListener() {
        @Override
        public void onHardwareSampleFreqLvl2(final HardwareSample.FreqLvl2 sample) {
            SensorAnalyzerFragment.this.onHardwareSampleFreqLvl2(sample);
        }

        @Override
        public String getName() {
            return "SensorAnalyzerFragment";
        }
    };
    private ProgressBar progressBarRange;
    private SeekBar manualProgress;
    private Button mIcvtDownBtn, mIcvtNoisyBtn, mIcvtUpBtn;
    ConstraintLayout clflyWheel,clHandle,clMotorEncoder;
    CombinedChart combinedChartXY,combinedChartXZ,combinedChartYZ;
    private CustomChartManager chartManagerXY;
    private CustomChartManager chartManagerXZ;
    private CustomChartManager chartManagerYZ;

    /**
     * The chart type is kept in the arguments bundle, so it survives fragment recreation.
     * onViewCreated uses it to show the motor controls and to key the saved selection.
     */
    public static SensorAnalyzerFragment newInstance(String chartType) {
        SensorAnalyzerFragment fragment = new SensorAnalyzerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CHART_TYPE, chartType);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chart, container, false);
        setViews(rootView);
        return rootView;
    }

    private void setViews(View view) {
        clflyWheel= view.findViewById(R.id.clFly);
        clHandle= view.findViewById(R.id.clHandle);
        clMotorEncoder = view.findViewById(R.id.clMotor);
        combinedChartXY = view.findViewById(R.id.combinedChartXY);
        combinedChartXZ = view.findViewById(R.id.combinedChartXZ);
        combinedChartYZ = view.findViewById(R.id.combinedChartYZ);
        clMotorView = view.findViewById(R.id.clMotorView);
        progressBarRange = view.findViewById(R.id.m_progress);
        manualProgress = view.findViewById(R.id.manual_progress);
        mIcvtNoisyBtn = view.findViewById(R.id.icvtNoisyButton);
        mIcvtUpBtn = view.findViewById(R.id.icvtUpButton);
        mIcvtDownBtn = view.findViewById(R.id.icvtDownButton);



        // A missing child fragment stays null and is skipped. A fragment of another type throws
        // ClassCastException, which is logged, so view setup still returns normally.
        try {
            fwFrag = (AS5047XFragment) getChildFragmentManager().findFragmentById(R.id.fwView);
            if (fwFrag != null) {
                fwFrag.setTitle("Flywheel");
            }

            handleFrag = (AS5047XFragment) getChildFragmentManager().findFragmentById(R.id.handleView);
            if (handleFrag != null) {
                handleFrag.setTitle("Handle");
            }

            motorFrag = (AS5047XFragment) getChildFragmentManager().findFragmentById(R.id.motorView);
            if (motorFrag != null) {
                motorFrag.setTitle("Motor");
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private void saveSelection(String selectedViewId) {
        // Keying by fragmentType gives the Fly and Motor instances separate stored selections.
        TinyDB.getInstance(getContext()).putString(fragmentType + "_selectedView", selectedViewId);
    }

    /**
     * All panels are first reset to gray, then the stored one is painted yellow. A stored value
     * other than Fly, Handle or Motor leaves all three gray.
     */
    private void restoreSelection() {
        String selectedView = TinyDB.getInstance(getContext()).getString(fragmentType + "_selectedView");

        resetSelection();

        switch (selectedView) {
            case "Fly":
                clflyWheel.setBackgroundColor(Color.YELLOW);
                break;
            case "Handle":
                clHandle.setBackgroundColor(Color.YELLOW);
                break;
            case "Motor":
                clMotorEncoder.setBackgroundColor(Color.YELLOW);
                break;
        }
    }

    private void resetSelection() {
        clflyWheel.setBackgroundColor(Color.GRAY);
        clHandle.setBackgroundColor(Color.GRAY);
        clMotorEncoder.setBackgroundColor(Color.GRAY);
    }

    private String currentCategory ="";
    private void inIt() {
        clflyWheel.setOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View view) {
                saveSelection("Fly");
                restoreSelection();
            }
        });

        clHandle.setOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View view) {
                saveSelection("Handle");
                restoreSelection();
            }
        });

        clMotorEncoder.setOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View view) {
                saveSelection("Motor");
                restoreSelection();
            }
        });

        // While dragging, the position is sent as resistance at most once per 100 ms. On release,
        // the final position is sent if it differs from the last value sent, so the throttle
        // cannot drop the value the user let go at.
        this.manualProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Starts at 0, so a release at 0 without any earlier send sends nothing.
            byte lastSentProgressValue;

            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                if (fromUser) {
                    // time only moves when a value is sent, so intermediate positions are dropped.
                    // For example, after a send at t=0, a move at t=60 is skipped and a move at
                    // t=120 is sent.
                    if (System.currentTimeMillis() - time > 100) {
                        Timber.i("progress with delay %s", seekBar.getProgress());
                        time = System.currentTimeMillis();
                        // The byte cast keeps the low 8 bits, so a progress of 200 becomes -56.
                        byte progressValue = Byte.valueOf((byte) seekBar.getProgress());
                        if( ErgoApplication.getHardware() != null){
                            ErgoApplication.getHardware().getBackgroundThread().getRunningController().setResInRange(progressValue);
                        }
                        lastSentProgressValue = progressValue;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                if (seekBar != null) {
                    byte progressValue = Byte.valueOf((byte) seekBar.getProgress());
                    if (progressValue != lastSentProgressValue) {
                        if( ErgoApplication.getHardware() != null){
                            ErgoApplication.getHardware().getBackgroundThread().getRunningController().setResInRange(progressValue);
                        }
                    }
                }
            }
        });

        // Each step button calls the resistance authority only while a hardware instance exists;
        // otherwise the tap does nothing.
        mIcvtNoisyBtn.setOnClickListener(new ErgoOnClickListener("noisy-stepping") {
            @Override
            public void onClickEvent(View v) {
                if (ErgoApplication.getHardware() != null) {
                    ErgoApplication.getHardware().getResistanceAuthority().noisyStepping();
                }
            }
        });

        mIcvtUpBtn.setOnClickListener(new ErgoOnClickListener("cont-step-up") {
            @Override
            public void onClickEvent(View v) {
                if (ErgoApplication.getHardware() != null) {
                    ErgoApplication.getHardware().getResistanceAuthority().continuousStepUp();
                }
            }
        });

        mIcvtDownBtn.setOnClickListener(new ErgoOnClickListener("cont-step-down") {
            @Override
            public void onClickEvent(View v) {
                if (ErgoApplication.getHardware() != null) {
                    ErgoApplication.getHardware().getResistanceAuthority().continuousStepDown();
                }
            }
        });
    }

    public void onHardwareSampleFreqLvl2(final HardwareSample.FreqLvl2 incoming) {
        // Acts only when isEightEleven() is true and the sample is a FreqLvl2Eleven. posInRange
        // then drives the range bar on every such sample.
        if (ErgoApplication.isEightEleven()) {
            try {
                if (incoming instanceof HardwareSample.FreqLvl2Eleven) {
                    final HardwareSample.FreqLvl2Eleven sample = (HardwareSample.FreqLvl2Eleven) incoming;
                    progressBarRange.setProgress(sample.posInRange);
                    if (this.manualProgress != null) {
                        // The seekbar_initializedTag tag decides whether the slider is seeded from
                        // the hardware position. With no tag nothing happens, a String is parsed
                        // as a boolean, a Boolean is used as is, and any other type returns early.
                        Object obj = this.manualProgress.getTag(R.id.seekbar_initializedTag);
                        boolean initialized = false;

                        if (obj != null) {
                            if (obj instanceof String)
                                initialized = Boolean.parseBoolean((String) obj);
                            else if (obj instanceof Boolean)
                                initialized = (boolean) obj;
                            else
                                return;

                            if (!initialized) {
                                this.manualProgress.setProgress(sample.posInRange);
                                // Marking the tag true seeds the slider only once, so later
                                // samples leave the user's position alone.
                                this.manualProgress.setTag(R.id.seekbar_initializedTag, true);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception here is logged and that sample's update is dropped.
                Timber.e(e, "failed to set progress");
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Without arguments, fragmentType stays null and the motor panel keeps its layout
        // visibility.
        if (getArguments() != null) {
            String chartType = getArguments().getString(ARG_CHART_TYPE);
            if (chartType != null && chartType.equals("Motor")) {
                clMotorView.setVisibility(View.VISIBLE);
            } else {
                clMotorView.setVisibility(View.GONE);
            }
            // The Fly default applies only when the key is absent from the bundle.
            fragmentType = getArguments().getString(ARG_CHART_TYPE, "Fly");
        }

        // Must follow the fragmentType assignment, because the storage key is built from it.
        restoreSelection();
        // Combined chart
        combinedChartXY.setTouchEnabled(false);
        combinedChartXZ.setTouchEnabled(false);
        combinedChartYZ.setTouchEnabled(false);

        // The managers are created here, before onResume registers for events, so
        // drawShapeWithValue finds them set.
        chartManagerXY = new CustomChartManager(combinedChartXY);
        chartManagerXZ = new CustomChartManager(combinedChartXZ);
        chartManagerYZ = new CustomChartManager(combinedChartYZ);

        inIt();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (ErgoApplication.getHardware() != null) {
            ErgoApplication.getHardware().useExtendedDataStreams(true);
        }

        // Registration makes onTMAGMessage receive TMAGData events in EventBus background mode,
        // off the main thread.
        EventBus.getDefault().register(this);
        ErgoApplication.addWorkoutSampleListener(this.mSampleForwarder);
    }

    /**
     * Time in milliseconds of the last resistance value sent while dragging. The start value 0
     * lets the first drag event through.
     */
    long time = 0;

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onTMAGMessage(final HardwareSample.TMAGData input) {
        // A NullPointerException, for instance from a null chart manager or gauge, is swallowed
        // and that event is dropped.
        try{
            drawShapeWithValue(input.xMagnitude, input.yMagnitude,input.zMagnitude);
        }catch(NullPointerException ignore){

        }
    }

    @Override
    public void onPause() {
        super.onPause();



        // Clearing on every pause makes a resumed view start with empty charts.
        removePoints();




        if (ErgoApplication.getHardware() != null) {
            ErgoApplication.getHardware().useExtendedDataStreams(false);
        }

        ErgoApplication.removeWorkoutSampleListener(this.mSampleForwarder);




        // The isRegistered guard lets onDestroy repeat this cleanup without unregistering twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Timber.d("calling the onDestroy");


        // The chart managers are dropped first, then the charts cleared, and then the stream and
        // listener shutdown from onPause is repeated.
        chartManagerXY = null;
        chartManagerXZ = null;
        chartManagerYZ = null;

        combinedChartXY.clear();
        combinedChartXZ.clear();
        combinedChartYZ.clear();


        if (ErgoApplication.getHardware() != null) {
            ErgoApplication.getHardware().useExtendedDataStreams(false);
        }
        // removing itself as a receiver
        ErgoApplication.removeWorkoutSampleListener(this.mSampleForwarder);

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void drawShapeWithValue(float xAngle, float yAngle, float zAngle) {

        // Each vector is projected onto three planes, one point per chart; the arguments are the
        // sample's magnitudes.
        chartManagerXY.addPoint(xAngle,yAngle);
        chartManagerXZ.addPoint(xAngle,zAngle);
        chartManagerYZ.addPoint(yAngle,zAngle);
        calculateAngle(xAngle,yAngle,zAngle);

    }

    private void calculateAngle(float xAngle, float yAngle, float zAngle) {
        // CORDIC.processNewData turns each component pair into degrees. XY goes to the flywheel
        // gauge, XZ to the handle gauge and YZ to the motor gauge, and each gauge is retitled on
        // every call.
        double xyDegrees = CORDIC.processNewData(xAngle, yAngle);
        double xzDegrees = CORDIC.processNewData(xAngle, zAngle);
        double yzDegrees = CORDIC.processNewData(yAngle, zAngle);
        fwFrag.postDegrees((float) xyDegrees);
        fwFrag.setTitle("XY");
        handleFrag.postDegrees((float) xzDegrees);
        handleFrag.setTitle("XZ");
        motorFrag.postDegrees((float) yzDegrees);
        motorFrag.setTitle("YZ");

    }




    private void removePoints() {
        chartManagerXY.removePoints();
        chartManagerXZ.removePoints();
        chartManagerYZ.removePoints();
    }
}
