/*
 * Runs a motor test page that plots four live motor signals (position, current, high-resolution
 * position and power) on an oscilloscope view and sends range, PWM and resistance-stepping
 * commands to the hardware. onCreateView binds the views and creates the executor, adapter and
 * handler. onViewCreated wires the spinners and buttons and asks the scope for a render-ready
 * callback. onRenderReady builds the channels on the single-thread executor, then on the UI thread
 * fills the channel list and binds the settings panel to channel 0 through setData. While resumed,
 * EventBus background events feed samples into the channels and test text into the result view,
 * and a 20 ms handler loop refreshes the labels; onPause undoes that registration. Per-channel
 * settings live in ScopeStorage under keys built from the lowercased channel name, and
 * buildChannelAndAddToView reads them back.
 */
package de.zalnenia.frontend.activities.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.CombinedChart;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.adapter.OscChannelAdapter;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.hardware.messages.MotorRangeCompletedEvent;
import de.zalnenia.backend.persistence.RowingStorage;
import de.zalnenia.backend.persistence.ScopeStorage;
import de.zalnenia.backend.persistence.TinyDB;
import de.zalnenia.backend.workout.SimpleWorkoutSampleListener;
import de.zalnenia.common.ButterworthForwardFilter;
import de.zalnenia.common.MovingAverage;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.custumviews.NewHeader;
import de.zalnenia.frontend.custumviews.OSCChannel;
import de.zalnenia.frontend.custumviews.OscPlotterSurfaceView;
import de.zalnenia.frontend.tools.AS5047XFragment;
import de.zalnenia.model.OSCChannelModel;
import de.zalnenia.utils.BitmapCaptureCallback;
import de.zalnenia.utils.CORDIC;
import de.zalnenia.utils.CustomChartManager;
import de.zalnenia.utils.ExtensionsKt;
import de.zalnenia.utils.ScreenshorExtensionKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * The scope's render-ready callback starts channel creation, the channel list's click callbacks
 * choose which channel the settings panel edits, and spinner selections choose the filter applied
 * to the long-pressed channel.
 */
public class MotorEncoderFragment extends SettingsBannerHolderFragment implements OscPlotterSurfaceView.OnRenderReadyCallback,
        OscChannelAdapter.ItemClickListener, AdapterView.OnItemSelectedListener {

    private View view;

  /*----------------Scope views---------------*/
    private OscPlotterSurfaceView mScope;
    RecyclerView recyclerView;
    SeekBar sbYPosCenterLineMover;
    NewHeader header;

    /**
     * These checkboxes mirror the flags of whichever channel setData last bound; their listeners
     * are detached and re-attached on each bind.
     */
    CheckBox autoscale, enabled, log_values;
    /**
     * yScale shows the current factor, while yScaleValue is the tappable control that opens the
     * manual factor dialog.
     */
    TextView maxY, minY, name, yScale, lastValue, resetBtn, yScaleValue, filteredValues;

    /*----------------motor views---------------*/
    private Button startBtn,stopBtn,delMeasurementBtn;
    private ProgressBar progressBarRange;
    private Button mIcvtNoisyBtn,mIcvtUpBtn,mIcvtDownBtn,clearBtn;
    private SeekBar manualProgress;
    private EditText singleInput;
    private Spinner spinner;
    TextView motorDetail;
    //chart
    private CombinedChart combinedChart;
    private CustomChartManager chartManager;
    /**
     * Created in onCreateView with the no-argument constructor, so it posts to the looper of the
     * thread that runs onCreateView, here the main thread.
     */
    Handler timerHandler;
    /**
     * Null until the first setData; after that each setData replaces it with a loop bound to the
     * newly selected channel.
     */
    Runnable updater;
    Spinner spino;

    /**
     * Added to the application's sample listeners in onResume and removed in onPause and
     * onDestroy; it passes each FreqLvl2 sample to this fragment's handler and reports a fixed
     * name to the listener registry.
     */
    private final SimpleWorkoutSampleListener mSampleForwarder = new SimpleWorkoutSampleListener() {
        @Override
        public void onHardwareSampleFreqLvl2(HardwareSample.FreqLvl2 sample) {
            MotorEncoderFragment.this.onHardwareSampleFreqLvl2(sample);
        }

        @Override
        public String getName() {
            return "MotorEncoderFragment";
        }
    };

    private Context mContext;

    /**
     * These four stay null until the executor task in onRenderReady assigns them, which is why
     * onMotorRuntimeData drops data while any of them is still null.
     */
    private OSCChannel channel_motorPos;
    private OSCChannel channel_motorCurrent;
    private OSCChannel channel_motorHighResPos;
    private OSCChannel channel_motorPower;
    /**
     * Backs the channel list adapter; onRenderReady appends to it on the executor thread, and
     * positions follow the build order, so position 0 is mPos and the last is Power.
     */
    private final ArrayList<OSCChannelModel> oscChannelModels = new ArrayList<>();

    /**
     * Set by a long press in the channel list; while it is empty, filter spinner selections change
     * nothing.
     */
    private String longPressedName = "";

    /**
     * Entries for the filter spinner; onItemSelected acts only on indexes 0 to 2 (none,
     * Butterworth, moving average) and answers any other index with a toast.
     */
    String[] rowingMode = {"None", "Butterworth", "Moving Average", "Low Pass", "Band Pass", "High Pass", "FIR", "IIR"};
    /**
     * Default filter with the two values the Butterworth dialog starts from; a submit from that
     * dialog replaces it.
     */
    ButterworthForwardFilter speedFilter = new ButterworthForwardFilter(200, 5.0f);
    MovingAverage movingAverage = new MovingAverage(25);
    private OscChannelAdapter mAdapter;
    /**
     * Time in milliseconds of the last seek bar value sent to the controller; starting at 0 lets
     * the first user change through the 100 ms throttle.
     */
    long time = 0;

    /**
     * Read from TinyDB on each resume; calculateAngle uses it to choose which pair of axes to
     * plot.
     */
    private String selectedView = "";
    private AS5047XFragment fragContainer;
    private int inputNumber = 50;
    /**
     * Maps channel name to channel, created lazily by the first build; setData and
     * notifyScaleFactor look channels up here by their plain name.
     */
    private Map<String, OSCChannel> channelCreationGuard;
    /**
     * A single thread runs queued channel builds one at a time in submission order; onDestroyView
     * shuts it down and onCreateView replaces it.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    /** The screenshot hook this fragment installed last; onDestroyView clears only that one. */
    private kotlin.jvm.functions.Function2<Boolean, String, kotlin.Unit> oscScreenshotHook;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    public static MotorEncoderFragment newInstance() {
        return new MotorEncoderFragment();
    }

    @Override
    public void initialize(Context mContext) {
        super.initialize(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_motor_encoder, container, false);
        this.view = view;

        setviews(view);

        chartManager = new CustomChartManager(combinedChart);
        timerHandler = new Handler();
        if (executorService.isShutdown()) {
            executorService = Executors.newSingleThreadExecutor();
        }
        // The adapter shares the oscChannelModels list, so items appended later appear once the
        // list is attached in setAdapter.
        mAdapter = new OscChannelAdapter(oscChannelModels);
        mAdapter.setListener(this);
        return view;
    }

    /**
     * Called from onResume: reloads the stored view choice and installs the screenshot hook, which
     * captures only for a whole-screen request whose name contains "Motor2", for example
     * "Motor2_full" with part set to true.
     */
    private void getSelectedMotorView() {
        selectedView = TinyDB.getInstance(getContext()).getString("Motor_selectedView");
        Timber.d("selected view is %s", selectedView);

        ExtensionsKt.takeOscScreenshot = oscScreenshotHook = (part, s) -> {
            if (part && s.contains("Motor2")) {
                captureScreenshot(s);
            }
            return null;
        };
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        spino.setOnItemSelectedListener(this);
        ArrayAdapter<String> aa = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, rowingMode);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spino.setAdapter(aa);

        // Channel creation waits for this callback, because the channels need the scope's width,
        // height and center line.
        mScope.addOnRenderReadyCallback(this);
        setUpSpinner();
        // Preselects the fourth start option; the start button later acts on the text of the
        // selected entry.
        spinner.setSelection(3);
        clickListeners();

        //top-banner
        if (!RowingStorage.isFromRowing()) {
            header = getActivity().findViewById(R.id.header1);
            if (header != null) {
                header.getBtnRight().setOnClickListener(new ErgoOnClickListener("right-button-scope-frag") {
                    // The toggle state lives in the listener. Channels and background get the new
                    // state: the first click calls freeze(true) on every channel and
                    // freezeBackground(true).
                    boolean frozen = false;

                    @Override
                    public void onClickEvent(View view) {
                        try {
                            for (OSCChannel cch : channelCreationGuard.values()) {
                                cch.freeze(!frozen);
                            }
                            mScope.freezeBackground(!frozen);
                            frozen = !frozen;
                        } catch (Exception e) {
                            Timber.w(e, "Error freezing !");
                        }
                    }
                });
            }
        }

        // The automatic capture fires only for the "mCurrent" trigger and only while auto
        // screenshots are enabled, saving the image as "Motor2".
        ExtensionsKt.takeAutoScreenshot = s -> {
            if (s.equals("mCurrent") && ExtensionsKt.isAutoSsEnable) {
                captureScreenshot("Motor2");
            }
            return null;
        };
    }

    /**
     * Does nothing once the fragment view or the scope is gone; otherwise the captured bitmap is
     * saved and uploaded under the given name, and a failed capture shows a toast.
     */
    private void captureScreenshot(String imgName) {
        View frag = this.getView();
        if (frag != null && mScope != null) {
            ScreenshorExtensionKt.captureFullScreen(frag, mScope, new BitmapCaptureCallback() {
                @Override
                public void onBitmapCaptured(Bitmap bitmap) {
                    // Handle the captured bitmap
                    ExtensionsKt.saveUploadScreenshot(mContext, imgName, bitmap, 0);
                }

                @Override
                public void onBitmapCaptureFailed() {
                    // Handle the case when bitmap capture failed
                    Toast.makeText(mContext, "Capture Failed!", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    //method will create your OSCChannel
    public OSCChannel buildChannelAndAddToView(String name, int color) {
        // Repeated calls with the same name return the existing channel, so each name is added to
        // the scope once; otherwise a stroke paint is built from the color resource and stored
        // settings are applied over defaults, with autoscale on unless a saved choice exists.
        if (channelCreationGuard == null) {
            channelCreationGuard = new HashMap<>();
        }
        if (channelCreationGuard.containsKey(name)) {
            return channelCreationGuard.get(name);
        }

        OSCChannel chan;
        Paint mPaint = new Paint();
        mPaint.setColor(getResources().getColor(color));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);

        chan = new OSCChannel(mPaint, name);

        //load values from preference for specific channel
        boolean isAutoScaleOneTime = ScopeStorage.getAutoScale(name.toLowerCase());
        boolean isAutoScale = ScopeStorage.getBoolean(getString(R.string.pref_key_enable_checkbox_one_time, name.toLowerCase()), false);
        boolean isYScaleFactorOneTime = ScopeStorage.getBoolean(getString(R.string.pref_key_y_scale_value_one_time, name.toLowerCase()), false);
        int yOffSet = ScopeStorage.getInt(getString(R.string.pref_key_y_off_set, name.toLowerCase()), -1);

        // The offset first defaults to the scope's center line; a stored offset replaces it
        // further down.
        int mWIDTH = mScope.getWIDTH();
        int m_CENTER_Y = mScope.getCENTER_Y();
        chan.init(mWIDTH);
        chan.setOffset(m_CENTER_Y);

        if (isAutoScaleOneTime) {
            boolean autoScale = ScopeStorage.getBoolean(getString(R.string.pref_key_auto_scale_checkbox, name.toLowerCase()), false);
            chan.setAutoscale(autoScale);
        } else {
            chan.setAutoscale(true);
        }
        if (isAutoScale) {
            boolean enabled = ScopeStorage.getBoolean(getString(R.string.pref_key_enable_checkbox, name.toLowerCase()), false);
            chan.setEnabled(enabled);
        }
        if (isYScaleFactorOneTime) {
            String yScaleValue = ScopeStorage.getString(getString(R.string.pref_key_y_scale_value, name.toLowerCase()), "0");
            // "0" is the stored default and means no factor was saved, so the channel keeps its
            // own factor.
            if (yScaleValue != null && !yScaleValue.equals("0")) {
                chan.setyScaleFactor(Float.parseFloat(yScaleValue));
            }
        }

        // -1 marks no saved offset; a stored 120, for example, moves the line to pixel 120 in
        // place of the center.
        if (yOffSet > -1) {
            chan.setOffset(yOffSet);
        }
        chan.setPixelHeight(mScope.getHEIGHT());
        // The map entry is made before the scope gets the channel, so a later call with this name
        // finds it.
        channelCreationGuard.put(name, chan);
        mScope.addChannel(chan);
        return chan;
    }

    @Override
    public void onRenderReady() {
        // Channels are built on the executor thread in a fixed order, and the list and panel are
        // set up on the UI thread only after all four models exist.
        executorService.execute(() -> {
            channel_motorPos = buildChannelAndAddToView("mPos", R.color.colorA);
            channel_motorCurrent = buildChannelAndAddToView("mCurrent", R.color.colorB);
            channel_motorHighResPos = buildChannelAndAddToView("mHighRes", R.color.colorC);
            channel_motorPower = buildChannelAndAddToView("Power", R.color.colorE);

            // Models are appended in build order, matching the positions in notifyScaleFactor.
            for (OSCChannel ch : new OSCChannel[]{channel_motorPos, channel_motorCurrent, channel_motorHighResPos, channel_motorPower}) {
                oscChannelModels.add(new OSCChannelModel(ch.getName(), ch.getmPaint().getColor()));
            }

            getActivity().runOnUiThread(() -> {
                // Runs on the UI thread, where the list, the seek bar and setData can touch views;
                // setData(0) needs model 0 and its map entry, which the task above has just
                // created.
                setAdapter();
                // The seek bar range equals the scope height, so each step is one pixel row of
                // offset.
                sbYPosCenterLineMover.setMax(mScope.getHEIGHT());
                sbYPosCenterLineMover.setProgress(mScope.getCENTER_Y());
                setData(0);
            });

        });
    }

    /**
     * Binds the settings panel to the channel at pos and replaces every panel listener so they act
     * on that channel; model names may carry stats text from notifyScaleFactor, so the first
     * space-separated word is the key, for example "mCurrent ( Sf, 1.00 Max 3.20, Min 0.00 )"
     * gives "mCurrent".
     */
    private void setData(int pos) {

        final String trimName = oscChannelModels.get(pos).getName().split(" ")[0];
        //set first time one of the channel
        name.setText(channelCreationGuard.get(trimName).getName());
        name.setTextColor(channelCreationGuard.get(trimName).getmPaint().getColor());
        yScale.setText(String.format("%.2f", channelCreationGuard.get(trimName).getyScaleFactor()));

        resetBtn.setOnClickListener(new ErgoOnClickListener("reset-button-scope-frag") {
            @Override
            public void onClickEvent(View view) {
                //on reset click, recomputing the min and max values
                channelCreationGuard.get(trimName).resetSignalMinMax();
            }
        });

        // The delete action does not depend on the channel; it is bound here with the other panel
        // buttons.
        delMeasurementBtn.setOnClickListener(new ErgoOnClickListener("delete-measurement-btn") {
            @Override
            public void onClickEvent(View view) {
                //on delete click, removing the stored motor measurement
                ErgoApplication.getHardware().getBackgroundThread().getRunningController().getMotorTestManager().deleteMeasurement();
            }
        });

        //y scale value onClick
        yScaleValue.setOnClickListener(new ErgoOnClickListener("yscale-value-scope-frag") {
            @Override
            public void onClickEvent(View view) {
                // The manual factor dialog is offered only while the autoscale checkbox is
                // unchecked.
                if (!autoscale.isChecked()) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    View textView = getLayoutInflater().inflate(R.layout.edittext_dialog, null);
                    builder.setView(textView);
                    final AlertDialog alert = builder.create();
                    alert.setCancelable(true);
                    alert.setCanceledOnTouchOutside(true);
                    final EditText editText = textView.findViewById(R.id.ed_refer_user_input);
                    Button button = textView.findViewById(R.id.btn_refer_submit);

                    button.setOnClickListener(new ErgoOnClickListener("submit-button-scope-frag") {
                        @Override
                        public void onClickEvent(View view) {
                            String str = editText.getText().toString();
                            // An empty entry is ignored and the dialog stays open; text that does
                            // not parse shows a toast and also leaves it open.
                            if (!str.equals("")) {
                                float yFactor;
                                try {
                                    yFactor = Float.parseFloat(str);
                                } catch (NumberFormatException e) {
                                    Toast.makeText(mContext, "invalid input", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                channelCreationGuard.get(trimName).setyScaleFactor(yFactor);
                                yScale.setText(str);
                                // Storing the value together with its one-time flag is what lets
                                // buildChannelAndAddToView restore this factor the next time the
                                // channel is built.
                                ScopeStorage.putString(getString(R.string.pref_key_y_scale_value, channelCreationGuard.get(trimName).getName().toLowerCase()), str);
                                ScopeStorage.putBoolean(getString(R.string.pref_key_y_scale_value_one_time, channelCreationGuard.get(trimName).getName().toLowerCase()), true);
                                alert.dismiss();
                            }
                        }
                    });
                    alert.show();
                }
            }
        });

        //on change listener for y scale mover
        sbYPosCenterLineMover.setOnSeekBarChangeListener(null);
        // The old listener was removed first so this programmatic move writes nothing back; the
        // bar is inverted, so with max 400 and offset 100 the thumb sits at 300, and dragging it
        // to 350 later sets the offset to 50.
        sbYPosCenterLineMover.setProgress(sbYPosCenterLineMover.getMax() - channelCreationGuard.get(trimName).getyOffset());
        sbYPosCenterLineMover.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                channelCreationGuard.get(trimName).setOffset(seekBar.getMax() - progress);
                ScopeStorage.putInt(getString(R.string.pref_key_y_off_set, trimName.toLowerCase()), seekBar.getMax() - progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Stops the previous loop before replacing it, so only one updater reposts itself at a
        // time.
        timerHandler.removeCallbacks(updater);
        updater = new Runnable() {
            // Starting at -1 makes the first run write every label, unless a value is exactly -1.
            private float lastYScale = -1, lastMaxY = -1, lastMinY = -1, lastFValue = -1;

            @Override
            public void run() {
                //using this runnable to update all the scale factor values on the scope
                final float ySf = channelCreationGuard.get(trimName).getyScaleFactor();
                final float yMax = channelCreationGuard.get(trimName).getMaxY();
                final float yMin = channelCreationGuard.get(trimName).getMinY();
                final float fValue = channelCreationGuard.get(trimName).getLastValue();
                //notify min and max values
                notifyScaleFactor();
                // The factor label is refreshed here only under autoscale; a manual factor is
                // written to the label by the dialog instead.
                if (channelCreationGuard.get(trimName).isAutoscale() && ySf != lastYScale) {
                    yScale.setText(String.format("%.2f", ySf));
                    lastYScale = ySf;
                }
                if (yMax != lastMaxY) {
                    maxY.setText(String.format("%.2f", yMax));
                    lastMaxY = yMax;
                }
                if (yMin != lastMinY) {
                    minY.setText(String.format("%.2f", yMin));
                    lastMinY = yMin;
                }
                if (fValue != lastFValue) {
                    lastValue.setText(String.format("%.2f", fValue));
                    lastFValue = fValue;
                }
                // Reposts itself about 50 times a second. It stops only through removeCallbacks in
                // onPause or when setData replaces it.
                timerHandler.postDelayed(this, 20);
            }
        };
        timerHandler.post(updater);

        // Listeners are cleared before the checkboxes are set from the channel, so loading state
        // does not write preferences.
        autoscale.setOnCheckedChangeListener(null);
        enabled.setOnCheckedChangeListener(null);
        log_values.setOnCheckedChangeListener(null);

        autoscale.setChecked(channelCreationGuard.get(trimName).isAutoscale());
        enabled.setChecked(channelCreationGuard.get(trimName).isEnabled());
        log_values.setChecked(channelCreationGuard.get(trimName).isLogValues());

        // The setChecked calls inside these listeners pass the state the box already has, so per
        // CompoundButton they do not fire the listener again.
        autoscale.setOnCheckedChangeListener((compoundButton, b) -> {
            //save settings based on one time preference for autoscale
            if (b) {
                channelCreationGuard.get(trimName).setAutoscale(true);
                ScopeStorage.putBoolean(getString(R.string.pref_key_auto_scale_checkbox, channelCreationGuard.get(trimName).getName().toLowerCase()), true);
                autoscale.setChecked(true);
            } else {
                channelCreationGuard.get(trimName).setAutoscale(false);
                ScopeStorage.putBoolean(getString(R.string.pref_key_auto_scale_checkbox, channelCreationGuard.get(trimName).getName().toLowerCase()), false);
                autoscale.setChecked(false);
            }
            //enable one time for autoscale
            ScopeStorage.putBoolean(getString(R.string.pref_key_auto_scale_checkbox_one_time, channelCreationGuard.get(trimName).getName().toLowerCase()), true);
        });

        //save settings based on one time preference for graph visibility
        enabled.setOnCheckedChangeListener((compoundButton, b) -> {
            // Besides the value, the one-time flag is written so buildChannelAndAddToView restores
            // this visibility choice on the next build.
            if (b) {
                channelCreationGuard.get(trimName).setEnabled(true);
                enabled.setChecked(true);
                ScopeStorage.putBoolean(getString(R.string.pref_key_enable_checkbox, channelCreationGuard.get(trimName).getName().toLowerCase()), true);
            } else {
                channelCreationGuard.get(trimName).setEnabled(false);
                enabled.setChecked(false);
                ScopeStorage.putBoolean(getString(R.string.pref_key_enable_checkbox, channelCreationGuard.get(trimName).getName().toLowerCase()), false);
            }
            //enable one time for graph visibility
            ScopeStorage.putBoolean(getString(R.string.pref_key_enable_checkbox_one_time, channelCreationGuard.get(trimName).getName().toLowerCase()), true);
        });

        //toggle listener for log values
        log_values.setOnCheckedChangeListener((compoundButton, b) -> {
            // Log-values state is set only on the channel; nothing is written to ScopeStorage, so
            // it is not restored when the channel is built again.
            if (b) {
                channelCreationGuard.get(trimName).setLogValues(true);
                log_values.setChecked(true);
            } else {
                channelCreationGuard.get(trimName).setLogValues(false);
                log_values.setChecked(false);
            }
        });
    }

    /**
     * Runs on every updater tick and rewrites each channel's list item as its name followed by its
     * stats, for example "mPos ( Sf, 1.00 Max 12.00, Min -3.00 )".
     */
    private void notifyScaleFactor() {
        String[] channelArray = new String[]{
                "mPos",
                "mCurrent",
                "mHighRes",
                "Power"};

        for (String s : channelArray) {

            float yScaleFactor = channelCreationGuard.get(s).getyScaleFactor();
            float max = channelCreationGuard.get(s).getMaxY();
            float min = channelCreationGuard.get(s).getMinY();

            String output = String.format(
                    "( Sf, %.2f Max %.2f, Min %.2f )",
                    yScaleFactor, max, min);

            // Mapping chartNames to their positions
            Map<String, Integer> posData = new HashMap<>();
            posData.put("mPos", 0);
            posData.put("mCurrent", 1);
            posData.put("mHighRes", 2);
            // Power is mapped to the last position; with the four models from onRenderReady that
            // is index 3.
            posData.put("Power", oscChannelModels.size() - 1);

            if (posData.containsKey(s)) {
                mAdapter.updateItem(posData.get(s), s + " " + output);
            }
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position <= 2) {
            // The spinner reports its first entry when laid out, before any channel was long-pressed.
            if (position == 0 && !longPressedName.isEmpty()) {
                channelCreationGuard.get(longPressedName).setFilter(null);
            }
            if (position == 1 && !longPressedName.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                View textView = getLayoutInflater().inflate(R.layout.butterwoth_text_dialog, null);
                builder.setView(textView);
                final AlertDialog alert = builder.create();
                alert.setCancelable(true);
                alert.setCanceledOnTouchOutside(true);
                EditText editText = textView.findViewById(R.id.ed_refer_user_input);
                EditText editTextfloat = textView.findViewById(R.id.ed_refer_user_input_float);
                Button button = textView.findViewById(R.id.btn_refer_submit);

                // A previously saved filter description for this channel is shown in the filter
                // label before the dialog opens.
                String value = ScopeStorage.getString(getString(R.string.pref_key_butter_worth_value, longPressedName.toLowerCase()), "0");
                if (!value.equals("0") && !value.isEmpty()) {
                    filteredValues.setText(value);
                }
                // The sample rate field starts at 200, the same rate as the default filter.
                editText.setText("200");
                button.setOnClickListener(new ErgoOnClickListener("submit-button-scope-frag") {
                    @Override
                    public void onClickEvent(View view) {
                        String sampleRateText = editText.getText().toString();
                        String cutoffText = editTextfloat.getText().toString();

                        // Both fields must be filled; otherwise the tap does nothing and the
                        // dialog stays open.
                        if (!sampleRateText.equals("") && !cutoffText.equals("")) {
                            try {
                                // NumberFormatException is a subclass of IllegalArgumentException,
                                // so unparsable text reaches the catch below just as a constructor
                                // rejection would.
                                speedFilter = new ButterworthForwardFilter(Integer.parseInt(sampleRateText), Float.parseFloat(cutoffText));
                                channelCreationGuard.get(longPressedName).setFilter(speedFilter);
                                ScopeStorage.putString(getString(R.string.pref_key_butter_worth_value, longPressedName.toLowerCase()), speedFilter.getDisplayMessage());
                                alert.dismiss();
                            } catch (IllegalArgumentException e) {
                                Toast.makeText(mContext, "invalid input", Toast.LENGTH_SHORT).show();
                                alert.dismiss();
                            }
                        }
                    }
                });
                if (!alert.isShowing()) {
                    alert.show();
                }
            }
            if (position == 2 && !longPressedName.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                View textView = getLayoutInflater().inflate(R.layout.edittext_dialog, null);
                builder.setView(textView);
                final AlertDialog alert = builder.create();
                alert.setCancelable(true);
                alert.setCanceledOnTouchOutside(true);
                final EditText editText = textView.findViewById(R.id.ed_refer_user_input);
                Button button = textView.findViewById(R.id.btn_refer_submit);

                // Same flow as the Butterworth branch, with one field: the window length for a new
                // moving average.
                String value = ScopeStorage.getString(getString(R.string.pref_key_moving_average_value, longPressedName.toLowerCase()), "0");
                if (!value.equals("0") && !value.isEmpty()) {
                    filteredValues.setText(value);
                }

                button.setOnClickListener(new ErgoOnClickListener("submit-button-scope-frag") {
                    @Override
                    public void onClickEvent(View view) {
                        String str = editText.getText().toString();
                        if (!str.equals("")) {
                            try {
                                movingAverage = new MovingAverage(Integer.parseInt(str));
                                channelCreationGuard.get(longPressedName).setFilter(movingAverage);
                                ScopeStorage.putString(getString(R.string.pref_key_moving_average_value, longPressedName.toLowerCase()), movingAverage.getDisplayMessage());
                                alert.dismiss();
                            } catch (IllegalArgumentException e) {
                                Toast.makeText(mContext, "invalid input", Toast.LENGTH_SHORT).show();
                                alert.dismiss();
                            }
                        }
                    }
                });
                if (!alert.isShowing()) {
                    alert.show();
                }
            }


        } else {
            Toast.makeText(mContext, "Please select some other value", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //nothing to do
    }

    @Override
    public void onItemClick(int pos) {
        setData(pos);
    }

    @Override
    public void onItemLongClick(int pos, String name) {
        //long click listener for butterworth filter
        longPressedName = name;
        //for now just show dialog for time div
        selectTimeDiv(this.mContext);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (ErgoApplication.getHardware() != null) {
            ErgoApplication.getHardware().useExtendedDataStreams(false);
        }
        ErgoApplication.removeWorkoutSampleListener(mSampleForwarder);

        // The registration check lets both onPause and onDestroy run this without unregistering
        // twice.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        if (timerHandler != null) {
            timerHandler.removeCallbacks(updater);
        }
    }

    private void selectTimeDiv(final Context context) {
        // The chosen entry only produces a toast with the number alone, for example "50ms" gives
        // "Selected Value: 50"; nothing else is changed.
        final String[] options = {"1ms", "5ms", "10ms", "20ms", "50ms", "100ms", "500ms", "1000ms"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Select Time (in ms)");
        builder.setItems(options, (dialog, which) -> {
            String selectedValue = options[which];
            String message = "Selected Value: " + selectedValue.replace("ms", "");
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ErgoApplication.getHardware() != null) {
            ErgoApplication.getHardware().useExtendedDataStreams(false);
        }
        ErgoApplication.removeWorkoutSampleListener(mSampleForwarder);
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }


    /**
     * RecyclerView
     */
    private void setAdapter() {
        // Lays the channel list out horizontally and attaches the shared adapter.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
    }


    /**
     * Motor range and test controls
     */
    private void clickListeners() {

        // Stop ends measurement mode on the background thread, and start chooses a test from the
        // selected spinner text.
        stopBtn.setOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View v) {
                ErgoApplication.getHardware().getBackgroundThread().stopMeasurementMode();
            }
        });
        startBtn.setOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View v) {
                final String selectedMotorOption = MotorEncoderFragment.this.spinner.getSelectedItem().toString();
                Timber.d("selected motor option is %s ", selectedMotorOption);
                // Any text other than "Single", "Down" or "Full" starts the PWM up test.
                switch (selectedMotorOption) {
                    case "Single":
                        final String tempInput = singleInput.getText().toString();
                        // Empty input means 50; text that does not parse keeps the previous
                        // inputNumber, for example "abc" after a run with 30 sends 30 again.
                        final String motorInput = tempInput.isEmpty() ? "50" : tempInput;
                        try {
                            MotorEncoderFragment.this.inputNumber = Integer.parseInt(motorInput);
                        } catch (NumberFormatException ex) {
                            Timber.e("Could not parse " + ex);
                        }
                        startMotorPIDTest(MotorEncoderFragment.this.inputNumber);
                        break;
                    case "Down":
                        startPWMDownTest();
                        break;
                    case "Full":
                        startFullTest();
                        break;
                    default:
                        startPWMUpTest();
                }

            }
        });

        singleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    int value = Integer.parseInt(s.toString());
                    // Values outside 1 to 80 only mark the field with an error; the start button
                    // parses the text on its own.
                    if (value < 1 || value > 80) {
                        singleInput.setError("Enter a number between 1 and 80");
                    }
                } catch (NumberFormatException e) {
                    // Handle invalid input (not a number)
                }
            }
        });

        manualProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Remembers the last value sent, so the release handler can tell whether the final
            // position still needs sending.
            byte lastSentProgressValue;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                // Programmatic changes, such as the one-time initialization from hardware, are not
                // sent back to the controller.
                if (!fromUser) {
                    return;
                }
                final long curTimestamp = System.currentTimeMillis();
                // only forward user changes at most every 100 ms
                if ((curTimestamp - time) > 100) {
                    // The narrowing cast keeps the low eight bits, so a progress of 200 is passed
                    // as the byte -56.
                    final byte currentProgress = (byte) seekBar.getProgress();
                    Timber.i("progress with delay %s", seekBar.getProgress());
                    MotorEncoderFragment.this.time = curTimestamp;
                    if (ErgoApplication.getHardware() != null) {
                        ErgoApplication.getHardware().getBackgroundThread().getRunningController().setResInRange(currentProgress);
                    }
                    lastSentProgressValue = currentProgress;
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the final position is sent if the last throttled send carried a
                // different value, so a drag that stops within the window still delivers its end
                // point.
                if (seekBar != null) {
                    final byte currentProgress = (byte) seekBar.getProgress();
                    if (currentProgress != lastSentProgressValue && ErgoApplication.getHardware() != null) {
                        ErgoApplication.getHardware().getBackgroundThread().getRunningController().setResInRange(currentProgress);
                    }
                }
            }
        });

        // Each resistance button does nothing while no hardware is present.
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

        clearBtn.setOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View v) {
                // Clears only the displayed test results.
                motorDetail.setText("");
            }
        });
    }

    /**
     * This and the three start methods below do nothing while no hardware is present.
     */
    public void startFullTest() {
        if (ErgoApplication.getHardware() != null) {
            ErgoApplication.getHardware().getBackgroundThread().startMotorPWMFullTest();
        }
    }

    public void startPWMUpTest() {
        if (ErgoApplication.getHardware() != null) {
            ErgoApplication.getHardware().getBackgroundThread().startMotorPWMUpTest();
        }
    }

    public void startPWMDownTest() {
        if (ErgoApplication.getHardware() != null) {
            ErgoApplication.getHardware().getBackgroundThread().startMotorPWMDownTest();
        }
    }

    public void startMotorPIDTest(int inputNumber) {
        if (ErgoApplication.getHardware() != null) {
            ErgoApplication.getHardware().getBackgroundThread().startMotorTestMode(inputNumber);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMotorRuntimeData(HardwareSample.MotorRuntimeData input) {
        if (channel_motorCurrent == null || channel_motorPos == null || channel_motorHighResPos == null || channel_motorPower == null) {
            return;
        }

        channel_motorCurrent.addYValue(input.motorCurrentmA);
        channel_motorPos.addYValue(input.motorPos);
        channel_motorHighResPos.addYValue(input.highResolutionPosition);
        channel_motorPower.addYValue(input.power);

    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMotorTestCompleted(MotorRangeCompletedEvent input) {
        if (input.isWasFullTest()) {
            ExtensionsKt.testCompleted.invoke(true);
        }


    }

    public void onHardwareSampleFreqLvl2(HardwareSample.FreqLvl2 incoming) {
        // Ignored unless the application reports the EightEleven variant, and only FreqLvl2Eleven
        // samples are used: the range bar follows posInRange, and the manual seek bar is set from
        // it once.
        if (!ErgoApplication.isEightEleven())
            return;
        try {
            if (incoming instanceof HardwareSample.FreqLvl2Eleven) {
                HardwareSample.FreqLvl2Eleven innerSample = (HardwareSample.FreqLvl2Eleven) incoming;
                progressBarRange.setProgress(innerSample.posInRange);
                if (manualProgress == null)
                    return;
                Object tagObj = manualProgress.getTag(R.id.seekbar_initializedTag);
                boolean tagState = false;
                // The tag may be a Boolean or a String such as "true"; with no tag or any other
                // type the method returns and the seek bar is not initialized.
                if (tagObj != null && tagObj instanceof Boolean) {
                    tagState = (Boolean) tagObj;
                } else if (tagObj != null && tagObj instanceof String) {
                    tagState = Boolean.parseBoolean((String) tagObj);
                } else {
                    return;
                }
                // After the first sync the tag is true, so later samples move only the progress
                // bar and leave the user's seek bar alone.
                if (!tagState) {
                    manualProgress.setProgress(innerSample.posInRange);
                    manualProgress.setTag(R.id.seekbar_initializedTag, true);
                }
            }
        } catch (Exception ex) {
            Timber.e(ex, "failed to set progress");
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMotorTestResult(HardwareSample.MotorTestResult input) {
        // Delivered on a background thread; the text view is changed on the UI thread.
        motorDetail.post(() -> {
        // Each result is appended as its own line, and the whole text turns green or red by the
        // validity of the newest result.
        if (input.valid) {
            Timber.i(input.asMessage());
            motorDetail.append(input.asMessage() + "\n");
            motorDetail.setTextColor(getResources().getColor(R.color.green));
            scrollDown();
        } else {
            Timber.e(input.asMessage());
            motorDetail.append(input.asMessage() + "\n");
            motorDetail.setTextColor(getResources().getColor(R.color.red));
            scrollDown();
        }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ErgoApplication.getHardware() != null) {
            ErgoApplication.getHardware().useExtendedDataStreams(true);
        }
        EventBus.getDefault().register(this);

        ErgoApplication.addWorkoutSampleListener(mSampleForwarder);

        getSelectedMotorView();

        // updater stays null until setData first runs after render-ready; once it exists, the loop
        // stopped in onPause is restarted here.
        if (timerHandler != null && updater != null) {
            timerHandler.removeCallbacks(updater);
            timerHandler.post(updater);
        }
    }

    /**
     * Passes the three values straight to calculateAngle.
     */
    private void drawShapeWithValue(float x, float y, float z) {
        calculateAngle(x, y, z);
    }

    private void calculateAngle(float x, float y, float z) {
        // CORDIC is run on all three axis pairs; selectedView picks one: "Handle" posts and plots
        // XZ, "Motor" YZ, and any other value, including an empty one, XY.
        double xy = CORDIC.processNewData(x, y);
        double xz = CORDIC.processNewData(x, z);

        double yz = CORDIC.processNewData(y, z);

        switch (selectedView) {
            case "Handle":
                fragContainer.postDegrees((float) xz);
                fragContainer.setTitle("XZ");

                chartManager.addPoint(x, z);
                break;
            case "Motor":
                fragContainer.postDegrees((float) yz);
                fragContainer.setTitle("YZ");

                chartManager.addPoint(y, z);
                break;
            case "Fly":
            default:
                fragContainer.postDegrees((float) xy);
                fragContainer.setTitle("XY");

                chartManager.addPoint(x, y);
                break;
        }
    }


    /**
     * Binds every view field; fragContainer comes from the child fragment manager rather than the
     * view tree.
     */
    private void setviews(View view) {
        spino = view.findViewById(R.id.rowing_mode_spinner);
        fragContainer = (AS5047XFragment) getChildFragmentManager().findFragmentById(R.id.fragment_container_view);
        mScope = (OscPlotterSurfaceView) view.findViewById(R.id.osc);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        sbYPosCenterLineMover = (SeekBar) view.findViewById(R.id.seekBarYPosition);
        maxY = (TextView) view.findViewById(R.id.tv_max_y);
        minY = (TextView) view.findViewById(R.id.tv_min_y);
        name = (TextView) view.findViewById(R.id.tv_name);
        yScale = (TextView) view.findViewById(R.id.tv_y_scale_factor);
        lastValue = (TextView) view.findViewById(R.id.tv_last_value);
        autoscale = (CheckBox) view.findViewById(R.id.cb_auto_scale);
        enabled = (CheckBox) view.findViewById(R.id.cb_enabled);
        log_values = (CheckBox) view.findViewById(R.id.cb_log_values);
        resetBtn = (TextView) view.findViewById(R.id.reset);
        yScaleValue = (TextView) view.findViewById(R.id.y_scale_factor);
        filteredValues = (TextView) view.findViewById(R.id.tv_filter_values);

        startBtn = (Button) view.findViewById(R.id.startBtn);
        stopBtn = (Button) view.findViewById(R.id.stop_btn);
        progressBarRange = (ProgressBar) view.findViewById(R.id.m_progress);
        manualProgress = view.findViewById(R.id.manual_progress);
        mIcvtNoisyBtn = (Button) view.findViewById(R.id.icvtNoisyButton);
        mIcvtUpBtn = (Button) view.findViewById(R.id.icvtUpButton);
        mIcvtDownBtn = (Button) view.findViewById(R.id.icvtDownButton);
        motorDetail = (TextView) view.findViewById(R.id.tvMotorResult);
        combinedChart = view.findViewById(R.id.combinedChart);
        clearBtn = view.findViewById(R.id.button_clear);
        spinner = view.findViewById(R.id.spinner_start_option);
        singleInput = view.findViewById(R.id.et_single_input);
        delMeasurementBtn = view.findViewById(R.id.button_delete_measurement);

        // Lets the result view scroll, which scrollDown uses to keep the newest line visible.
        motorDetail.setMovementMethod(new ScrollingMovementMethod());
    }

    private void scrollDown() {
        // Posted so the layout already includes the appended line; with the text's last line
        // ending at 900 px in a 300 px view it scrolls to 600, and shorter text stays at the top.
        motorDetail.post(new Runnable() {
            public void run() {
                int scrollAmount = motorDetail.getLayout().getLineTop(motorDetail.getLineCount()) - motorDetail.getHeight();
                if (scrollAmount > 0)
                    motorDetail.scrollTo(0, scrollAmount);
                else
                    motorDetail.scrollTo(0, 0);
            }
        });
    }

    /**
     * Fills the start option spinner from a resource array; the start button matches the entry
     * texts "Single", "Down" and "Full".
     */
    private void setUpSpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.mContext,
                R.array.start_intervals_option, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Queued tasks still finish, but any execute call after this is rejected until onCreateView
     * replaces the executor.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        executorService.shutdown();
        // Another page may have installed its own screenshot hook since; that one stays.
        if (ExtensionsKt.takeOscScreenshot == oscScreenshotHook) {
            ExtensionsKt.takeOscScreenshot = (part, s) -> null;
        }
        // Unlike the OSC hook, the auto-screenshot hook is reset here without checking who
        // installed it.
        ExtensionsKt.takeAutoScreenshot = s -> null;
    }
}
