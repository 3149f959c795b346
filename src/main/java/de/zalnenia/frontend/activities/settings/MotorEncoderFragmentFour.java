/*
 * Runs a settings screen that plots motor runtime data on an oscilloscope surface and sends motor
 * test, step and PID commands to the hardware's running controller. Once the plotter reports it
 * can render, eight named channels are built on a single background thread, registered with the
 * plotter and mirrored as list models. Tapping a list entry chooses which channel the detail panel
 * (scale, offset, min/max, checkboxes) shows and edits, and a long press chooses which channel the
 * filter spinner changes. Runtime records arrive through EventBus and are appended to the
 * channels, while level-2 hardware samples arrive through a workout sample listener and move the
 * range progress bar. Per-channel choices are saved to and reloaded from ScopeStorage under keys
 * built from the lowercase channel name, and onResume and onPause attach and detach these inputs
 * and the polling runnable.
 */
package de.zalnenia.frontend.activities.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.adapter.OscChannelAdapter;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.persistence.RowingStorage;
import de.zalnenia.backend.persistence.ScopeStorage;
import de.zalnenia.backend.workout.SimpleWorkoutSampleListener;
import de.zalnenia.common.ButterworthForwardFilter;
import de.zalnenia.common.MovingAverage;
import de.zalnenia.dialogutil.DialogExtensionsKt;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.custumviews.NewHeader;
import de.zalnenia.frontend.custumviews.OSCChannel;
import de.zalnenia.frontend.custumviews.OscPlotterSurfaceView;
import de.zalnenia.model.OSCChannelModel;
import de.zalnenia.model.RpmDataModel;
import de.zalnenia.utils.BitmapCaptureCallback;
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
 * Serves as the plotter's render-ready callback, the channel list's click and long-click listener
 * and the filter spinner's selection listener, so all three views call back into this one
 * instance.
 */
public class MotorEncoderFragmentFour extends SettingsBannerHolderFragment implements OscPlotterSurfaceView.OnRenderReadyCallback, OscChannelAdapter.ItemClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Highest spinner index that onItemSelected acts on: 0 clears the filter, 1 sets a Butterworth
     * filter and 2 a moving average, while entries 3 to 7 of rowingMode only show a toast.
     */
    private static final int MAX_FILTER_INDEX = 2;
    /**
     * Added to ErgoApplication in onResume and removed in onPause and onDestroy; it passes only
     * level-2 frequency samples on to this fragment's method of the same name and reports a fixed
     * listener name.
     */
    private final SimpleWorkoutSampleListener mSampleForwarder = new SimpleWorkoutSampleListener() {
        @Override
        public void onHardwareSampleFreqLvl2(HardwareSample.FreqLvl2 sample) {
            MotorEncoderFragmentFour.this.onHardwareSampleFreqLvl2(sample);
        }

        @Override
        public String getName() {
            return "MotorEncoderFragmentFour";
        }
    };
    /**
     * Start values for the motion and PID fields; setviews writes them into the edit texts,
     * fetchPIDNumbers keeps the previous value when a field does not parse, and fetchRpmNumber
     * sets rpmNumber to 0 instead.
     */
    float pNumber = 1, iNumber = 0, dNumber = 0, maxSpeedNumber = 60, maxAccelerationNumber = 1000, rpmNumber = 10;
    private final ArrayList<OSCChannelModel> oscChannelModels = new ArrayList<>();
    /**
     * While true, onHardwareSampleFreqLvl2 leaves strokePhaseIsDrive as it is instead of copying
     * it from each sample.
     */
    public boolean doTestSignals = false;
    int counterHelperForTests;
    /**
     * setviews gives each _D field the same start value as its partner without the suffix.
     */
    private EditText etP, etP_D, etI, etI_D, etD, etD_D, etMaxSpeed, etMaxAcceleration, etRpm, etNegPwm, etPosPwm;
    /**
     * Filled from etNegPwm by fetchPIDNumbers and cast to int when sent with changePID, so a typed
     * 12.9 goes out as 12; it starts at 0 and keeps its last value when the field does not parse.
     */
    private float negPwmN;
    private TextView tvOutput;
    private View view;
    private Button stopBtn, upBtn, downBtn, upDownBtn, loopBtn, sendBtn, startTestBtn;
    private SeekBar manualProgress;
    private ProgressBar progressBarRange;
    private Context mContext;
    private OscPlotterSurfaceView mScope;
    TextView name, maxY, minY, tvStartStop, lastValue, resetBtn, yScale, yScaleValue, filteredValues;
    CheckBox autoscale, enabled, log_values;
    NewHeader header;
    /**
     * Name of the channel last long-pressed in the list; while it is empty, index 0 clears nothing
     * and the filter dialogs' submit buttons do nothing.
     */
    private String longPressedName = "";
    /**
     * Built in onCreateView over oscChannelModels but attached to the list only in setAdapter,
     * after onRenderReady has filled the models.
     */
    private OscChannelAdapter mAdapter;
    RecyclerView recyclerView;
    private RpmDataModel rpmDataModel;
    SeekBar sbYPosCenterLineMover;
    /**
     * The handler is created in onCreateView on the main thread, so the polling runnable in
     * updater runs there; setData replaces updater for each newly selected channel.
     */
    Handler timerHandler;
    Runnable updater;

    /**
     * Channels keyed by name; buildChannelAndAddToView creates the map on first use, so it stays
     * null until onRenderReady builds the first channel, and a repeated name returns the existing
     * channel.
     */
    private Map<String, OSCChannel> channelCreationGuard;
    /**
     * Direct references used by onMotorReturnTimeData; they are assigned on the executor thread in
     * onRenderReady, read on the EventBus background thread, and stay null until built.
     */
    private OSCChannel channel_acceleration, channel_currentSpeed,
                channel_motorCurrentmA,
                channel_highResolutionPosition,
                channel_targetSpeed,
                channel_pwm,
                channel_voltage,
                channel_power;

    /**
     * Spinner entries; only the first three trigger an action, per MAX_FILTER_INDEX.
     */
    String[] rowingMode = {"None", "Butterworth", "Moving Average", "Low Pass", "Band Pass", "High Pass", "FIR", "IIR"};
    boolean strokePhaseIsDrive = false;
    /**
     * Initial filter objects; each accepted dialog submit replaces the matching field with a new
     * instance and hands it to the long-pressed channel.
     */
    ButterworthForwardFilter speedFilter = new ButterworthForwardFilter(200, 5);
    MovingAverage movingAverage = new MovingAverage(25);
    /**
     * Time in milliseconds of the last throttled send from the manual seek bar; with its start
     * value of 0 the first drag event always passes the 100 ms check.
     */
    long time = 0;
    /**
     * A single thread runs queued channel builds one after another; onDestroyView shuts it down
     * and onCreateView replaces it when shut down, because a shut-down executor rejects new tasks.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    /** The screenshot hook this fragment installed last; onDestroyView clears only that one. */
    private kotlin.jvm.functions.Function2<Boolean, String, kotlin.Unit> oscScreenshotHook;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the dialogs, adapters and toasts created later.
        this.mContext = context;
    }

    /**
     * Bounds passed to each step and loop command; the start-test dialog replaces them and shows
     * them as upper/lower in tvStartStop.
     */
    private int upperNumber = 10, lowerNumber = 90;
    private float posPwmN = 50.0f;

    public static MotorEncoderFragmentFour newInstance() {
        return new MotorEncoderFragmentFour();
    }

    @Override
    public void initialize(Context context) {
        super.initialize(context);
    }

    /**
     * Inflates the layout, binds views and seeds fields, recreates the executor if an earlier
     * onDestroyView shut it, and builds the list adapter over the shared model list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_motor4_encoder, container, false);
        setviews(view);

        timerHandler = new Handler();
        if (executorService.isShutdown()) {
            executorService = Executors.newSingleThreadExecutor();
        }
        mAdapter = new OscChannelAdapter(oscChannelModels);
        mAdapter.setListener(this);
        // Taken from the activity's ViewModelProvider, so every fragment of that activity that
        // asks for RpmDataModel gets this same instance.
        rpmDataModel = new ViewModelProvider(requireActivity()).get(RpmDataModel.class);
        return view;
    }

    /**
     * Bound in setviews during onCreateView, so it is set before onViewCreated uses it.
     */
    Spinner spino;

    /**
     * Wires the filter spinner, asks for the render-ready callback, attaches the control
     * listeners, mirrors PWM limits from RpmDataModel into two fields and, when not opened from
     * rowing, turns the header's right button into a freeze toggle.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        spino.setOnItemSelectedListener(MotorEncoderFragmentFour.this);
        ArrayAdapter aa = new ArrayAdapter(mContext, android.R.layout.simple_spinner_item, rowingMode);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spino.setAdapter(aa);

        // Channel building waits for this callback because it needs the plotter's width, height
        // and center line.
        mScope.addOnRenderReadyCallback(this);
        clickListeners();

        // Observed with the view's lifecycle owner, so updates stop when the view is destroyed;
        // null data leaves the fields as they are, and the mirrored values only reach the hardware
        // when the send button runs fetchPIDNumbers.
        rpmDataModel.getData().observe(getViewLifecycleOwner(), (data) -> {
            if (data != null) {
                if (etNegPwm != null && etPosPwm != null) {
                    etNegPwm.setText("" + data.getmNeg());
                    etPosPwm.setText("" + data.getmPos());
                }
            }
        });
        // The freeze toggle is installed only when the screen was not opened from rowing and the
        // activity's layout contains header1.
        if (!RowingStorage.isFromRowing()) {
            header = getActivity().findViewById(R.id.header1);
            if (header != null) {
                header.getBtnRight().setOnClickListener(new ErgoOnClickListener("right-button-scope-frag") {
                    // frozen lives in the listener, so it starts false whenever onViewCreated
                    // installs a new one; a click before any channel exists hits the null map, and
                    // the caught exception leaves frozen and the background unchanged.
                    boolean frozen = false;

                    @Override
                    public void onClickEvent(View v) {
                        try {
                            for (OSCChannel channel : channelCreationGuard.values()) {
                                channel.freeze(!frozen);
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
    }

    /**
     * Returns the channel registered under channelName, creating it on first use with a 2-pixel
     * stroke in the given color resource, the plotter's width and center line, any saved
     * autoscale, enabled, scale and offset, and registration in both the map and the plotter.
     */
    public OSCChannel buildChannelAndAddToView(String channelName, int color) {
        OSCChannel channel;
        if (channelCreationGuard == null) {
            channelCreationGuard = new HashMap<>();
        }
        if (channelCreationGuard.containsKey(channelName)) {
            channel = channelCreationGuard.get(channelName);
        } else {
            Paint p = new Paint();
            p.setColor(getResources().getColor(color));
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(2.0f);
            channel = new OSCChannel(p, channelName);

            // When getAutoScale returns false the channel starts with autoscale on; when it
            // returns true the saved checkbox value is used, with off as its default.
            boolean mIsAutoScaleActive = ScopeStorage.getAutoScale(channelName.toLowerCase());
            // The one-time flags are set by the checkbox and dialog listeners in setData when the
            // user changes a value; without them the enabled state stays at the channel's own
            // default and a saved scale is ignored.
            boolean mIsEnabledOneTime = ScopeStorage.getBoolean(getString(R.string.pref_key_enable_checkbox_one_time, channelName.toLowerCase()), false);
            boolean mIsYScaleValueEdited = ScopeStorage.getBoolean(getString(R.string.pref_key_y_scale_value_one_time, channelName.toLowerCase()), false);

            // A stored offset is max minus progress of the offset seek bar and so never below 0,
            // which leaves -1 free to mean none was saved.
            int offset = ScopeStorage.getInt(getString(R.string.pref_key_y_off_set, channelName.toLowerCase()), -1);

            int w = mScope.getWIDTH();
            int centerLine = mScope.getCENTER_Y();

            // The center line is applied first as the default offset and replaced further down if
            // a saved offset exists.
            channel.init(w);
            channel.setOffset(centerLine);

            if (mIsAutoScaleActive) {
                boolean is = ScopeStorage.getBoolean(getString(R.string.pref_key_auto_scale_checkbox, channelName.toLowerCase()), false);
                channel.setAutoscale(is);
            } else {
                channel.setAutoscale(true);
            }
            if (mIsEnabledOneTime) {
                boolean is = ScopeStorage.getBoolean(getString(R.string.pref_key_enable_checkbox, channelName.toLowerCase()), false);
                channel.setEnabled(is);
            }
            if (mIsYScaleValueEdited) {
                // A stored "0" counts as unset and keeps the channel's scale factor; other text is
                // parsed, and the scale dialog stores only text that parsed.
                String yScaleValue = ScopeStorage.getString(getString(R.string.pref_key_y_scale_value, channelName.toLowerCase()), "0");
                if (yScaleValue != null && !yScaleValue.equals("0")) {
                    float yScaleValueF = Float.parseFloat(yScaleValue);
                    channel.setyScaleFactor(yScaleValueF);
                }
            }
            if (offset > -1) {
                channel.setOffset(offset);
            }

            channel.setPixelHeight(mScope.getHEIGHT());
            // Registering under this name makes later calls with the same name return this channel
            // instead of adding another to the plotter.
            channelCreationGuard.put(channelName, channel);
            mScope.addChannel(channel);
        }
        return channel;
    }

    /**
     * Builds the eight channels off the main thread, copies a name and color model for each into
     * oscChannelModels, then on the UI thread attaches the list, sizes the offset seek bar and
     * shows position 0.
     */
    @Override
    public void onRenderReady() {
        executorService.execute(() -> {
            channel_acceleration = buildChannelAndAddToView("accl", R.color.colorA);
            channel_currentSpeed = buildChannelAndAddToView("c speed", R.color.colorP);
            channel_motorCurrentmA = buildChannelAndAddToView("m current", R.color.colorN);
            channel_highResolutionPosition = buildChannelAndAddToView("h resolution pos", R.color.colorD);
            channel_targetSpeed = buildChannelAndAddToView("t speed", R.color.colorE);
            channel_pwm = buildChannelAndAddToView("pwm", R.color.colorG);
            channel_voltage = buildChannelAndAddToView("voltage", R.color.colorH);
            channel_power = buildChannelAndAddToView("power", R.color.colorI);

            // HashMap iteration order, not build order, decides the list order, so position 0
            // shown by setData(0) is whichever channel the map yields first.
            for (OSCChannel channel : channelCreationGuard.values()) {
                oscChannelModels.add(new OSCChannelModel(channel.getName(), channel.getmPaint().getColor()));
            }

            // View and adapter changes must run on the UI thread, so the list setup, seek bar
            // range and first selection are posted there from the executor.
            getActivity().runOnUiThread(() -> {
                setAdapter();
                // The seek bar range equals the plotter height in pixels, the same unit as channel
                // offsets and the center line.
                sbYPosCenterLineMover.setMax(mScope.getHEIGHT());
                sbYPosCenterLineMover.setProgress(mScope.getCENTER_Y());
                setData(0);
            });
        });
    }

    /**
     * Makes the channel at list position pos the one the detail panel shows and edits: it rebinds
     * reset, scale, offset and checkbox controls to that channel's key and replaces the polling
     * runnable, each listener capturing keyName.
     */
    private void setData(final int pos) {
        final String keyName = oscChannelModels.get(pos).getName();
        name.setText(channelCreationGuard.get(keyName).getName());
        name.setTextColor(channelCreationGuard.get(keyName).getmPaint().getColor());
        yScale.setText(String.format("%.2f", channelCreationGuard.get(keyName).getyScaleFactor()));
        resetBtn.setOnClickListener(new ErgoOnClickListener("reset-button-scope-frag") {
            @Override
            public void onClickEvent(View v) {
                (channelCreationGuard.get(keyName)).resetSignalMinMax();
            }
        });
        yScaleValue.setOnClickListener(new ErgoOnClickListener("yscale-value-scope-frag") {
            @Override
            public void onClickEvent(View v) {
                // The manual scale dialog opens only while the autoscale box is unchecked.
                if (!autoscale.isChecked()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    View viewInflated = getLayoutInflater().inflate(R.layout.edittext_dialog, null);
                    builder.setView(viewInflated);
                    final AlertDialog alert = builder.create();
                    alert.setCancelable(true);
                    alert.setCanceledOnTouchOutside(true);

                    EditText editText = (EditText) viewInflated.findViewById(R.id.ed_refer_user_input);
                    Button submit = (Button) viewInflated.findViewById(R.id.btn_refer_submit);
                    submit.setOnClickListener(new ErgoOnClickListener("submit-button-scope-frag") {
                        @Override
                        public void onClickEvent(View v) {
                            String value = editText.getText().toString();
                            // Empty text keeps the dialog open, and text that does not parse as a
                            // float returns early and keeps it open too; a value such as 2.5
                            // becomes the scale factor, is shown as typed and is saved with its
                            // one-time flag for buildChannelAndAddToView.
                            if (!value.equals("")) {
                                float valueFl;
                                try {
                                    valueFl = Float.parseFloat(value);
                                } catch (NumberFormatException e) {
                                    return;
                                }
                                channelCreationGuard.get(keyName).setyScaleFactor(valueFl);
                                MotorEncoderFragmentFour.this.yScale.setText(value);
                                ScopeStorage.putString(getString(R.string.pref_key_y_scale_value, channelCreationGuard.get(keyName).getName().toLowerCase()), value);
                                ScopeStorage.putBoolean(getString(R.string.pref_key_y_scale_value_one_time, channelCreationGuard.get(keyName).getName().toLowerCase()), true);
                                alert.dismiss();
                            }
                        }
                    });
                    alert.show();
                }
            }
        });
        // Removing the listener first stops setProgress from writing the displayed offset back to
        // the channel and to storage.
        sbYPosCenterLineMover.setOnSeekBarChangeListener(null);
        // Progress and offset mirror each other around the bar's maximum: with max 400 and offset
        // 100 the bar shows 300, and dragging it to 250 sets and saves offset 150.
        sbYPosCenterLineMover.setProgress(sbYPosCenterLineMover.getMax() - channelCreationGuard.get(keyName).getyOffset());
        sbYPosCenterLineMover.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                channelCreationGuard.get(keyName).setOffset(seekBar.getMax() - progress);
                ScopeStorage.putInt(getString(R.string.pref_key_y_off_set, keyName.toLowerCase()),
                        seekBar.getMax() - progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Stop the updater of the previously selected channel
        timerHandler.removeCallbacks(updater);
        // Polls the selected channel every 20 ms and updates a text only when its value changed;
        // the -1 start values force the first update unless a value is exactly -1.
        updater = new Runnable() {

            private float lastYScale = -1;
            private float lastMaxY = -1;
            private float lastMinY = -1;
            private float lastFValue = -1;

            @Override
            public void run() {
                float yScaleFactor = channelCreationGuard.get(keyName).getyScaleFactor();
                float maxYval = channelCreationGuard.get(keyName).getMaxY();

                float minYval = (channelCreationGuard.get(keyName).getMinY());
                float lastValu = channelCreationGuard.get(keyName).getLastValue();

                // The scale text follows the channel only under autoscale; with autoscale off it
                // is set by setData and by the manual dialog.
                if (channelCreationGuard.get(keyName).isAutoscale()) {
                    if (yScaleFactor != lastYScale) {
                        MotorEncoderFragmentFour.this.yScale.setText(String.format("%.2f", yScaleFactor));
                        lastYScale = yScaleFactor;
                    }
                }

                if (maxYval != lastMaxY) {
                    maxY.setText(String.format("%.2f", maxYval));
                    lastMaxY = maxYval;
                }
                if (minYval != lastMinY) {
                    minY.setText(String.format("%.2f", minYval));
                    lastMinY = minYval;
                }
                if (lastValu != lastFValue) {
                    lastValue.setText(String.format("%.2f", lastValu));
                    lastFValue = lastValu;
                }
                // The runnable reposts itself, so it runs until removed by the next setData or by
                // onPause, and onResume posts it again.
                timerHandler.postDelayed(this, 20);
            }
        };
        timerHandler.post(updater);
        // Listeners are cleared before setChecked so that showing this channel's state does not
        // fire the previous listeners, which would write to the previously selected channel and
        // its storage keys.
        autoscale.setOnCheckedChangeListener(null);
        enabled.setOnCheckedChangeListener(null);
        log_values.setOnCheckedChangeListener(null);
        autoscale.setChecked(channelCreationGuard.get(keyName).isAutoscale());
        enabled.setChecked(channelCreationGuard.get(keyName).isEnabled());
        log_values.setChecked(channelCreationGuard.get(keyName).isLogValues());
        // Autoscale and enabled changes are saved per channel together with a one-time flag, while
        // log_values changes only the channel in memory; calling setChecked with the box's current
        // value does not fire the listener again.
        autoscale.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                channelCreationGuard.get(keyName).setAutoscale(true);
                ScopeStorage.putBoolean(getString(R.string.pref_key_auto_scale_checkbox, channelCreationGuard.get(keyName).getName().toLowerCase()), true);
                autoscale.setChecked(true);
            } else {
                channelCreationGuard.get(keyName).setAutoscale(false);
                ScopeStorage.putBoolean(getString(R.string.pref_key_auto_scale_checkbox, channelCreationGuard.get(keyName).getName().toLowerCase()), false);
                autoscale.setChecked(false);
            }
            ScopeStorage.putBoolean(getString(R.string.pref_key_auto_scale_checkbox_one_time, channelCreationGuard.get(keyName).getName().toLowerCase()), true);
        });
        enabled.setOnCheckedChangeListener((b, isChecked) -> {
            if (isChecked) {
                channelCreationGuard.get(keyName).setEnabled(true);
                enabled.setChecked(true);
                ScopeStorage.putBoolean(getString(R.string.pref_key_enable_checkbox, channelCreationGuard.get(keyName).getName().toLowerCase()), true);
            } else {
                channelCreationGuard.get(keyName).setEnabled(false);
                enabled.setChecked(false);
                ScopeStorage.putBoolean(getString(R.string.pref_key_enable_checkbox, channelCreationGuard.get(keyName).getName().toLowerCase()), false);
            }
            ScopeStorage.putBoolean(getString(R.string.pref_key_enable_checkbox_one_time, channelCreationGuard.get(keyName).getName().toLowerCase()), true);
        });
        log_values.setOnCheckedChangeListener((b, isChecked) -> {
            if (isChecked) {
                channelCreationGuard.get(keyName).setLogValues(true);
                log_values.setChecked(true);
            } else {
                channelCreationGuard.get(keyName).setLogValues(false);
                log_values.setChecked(false);
            }
        });
    }


    /**
     * Applies the chosen spinner entry to the long-pressed channel: 0 removes its filter, 1 and 2
     * open dialogs that build a Butterworth or moving-average filter, and any higher index shows a
     * toast.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
        if (index <= MAX_FILTER_INDEX) {
            if (index == 0 && !longPressedName.isEmpty()) {
                // Filters apply to the channel last long-pressed in the list (see
                // onItemLongClick), not to the one shown by setData. The spinner reports its
                // first entry when laid out, before any channel was long-pressed.
                channelCreationGuard.get(longPressedName).setFilter(null);
            }
            if (index == 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                View viewInflated = getLayoutInflater().inflate(R.layout.butterwoth_text_dialog, null);
                builder.setView(viewInflated);
                final AlertDialog alert = builder.create();
                alert.setCancelable(true);
                alert.setCanceledOnTouchOutside(true);
                EditText editText = (EditText) viewInflated.findViewById(R.id.ed_refer_user_input);
                EditText editTextfloat = (EditText) viewInflated.findViewById(R.id.ed_refer_user_input_float);
                Button submit = (Button) viewInflated.findViewById(R.id.btn_refer_submit);
                // A saved description other than "0" or empty is shown in filteredValues before
                // the dialog opens.
                String filteredValue = ScopeStorage.getString(getString(R.string.pref_key_butter_worth_value, longPressedName.toLowerCase()), "0");
                if (!filteredValue.equals("0") && !filteredValue.isEmpty()) {
                    filteredValues.setText(filteredValue);
                }
                // Prefilled with 200, the same first argument the start value of speedFilter uses.
                editText.setText("200");
                submit.setOnClickListener(new ErgoOnClickListener("submit-button-scope-frag") {
                    @Override
                    public void onClickEvent(View v) {
                        String value = editText.getText().toString();
                        String valueFl = editTextfloat.getText().toString();
                        // Both fields must be non-empty and a channel long-pressed; otherwise the
                        // tap does nothing and the dialog stays open.
                        if (!value.equals("") && !valueFl.equals("") && !longPressedName.isEmpty()) {
                            try {
                                speedFilter = new ButterworthForwardFilter(Integer.parseInt(value), Float.parseFloat(valueFl));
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
            if (index == 2) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                View viewInflated = getLayoutInflater().inflate(R.layout.edittext_dialog, null);
                builder.setView(viewInflated);
                final AlertDialog alert = builder.create();
                alert.setCancelable(true);
                alert.setCanceledOnTouchOutside(true);
                EditText editText = (EditText) viewInflated.findViewById(R.id.ed_refer_user_input);
                Button submit = (Button) viewInflated.findViewById(R.id.btn_refer_submit);
                String filteredValue = ScopeStorage.getString(getString(R.string.pref_key_moving_average_value, longPressedName.toLowerCase()), "0");
                if (!filteredValue.equals("0") && !filteredValue.isEmpty()) {
                    filteredValues.setText(filteredValue);
                }
                submit.setOnClickListener(new ErgoOnClickListener("submit-button-scope-frag") {
                    @Override
                    public void onClickEvent(View v) {
                        String value = editText.getText().toString();
                        // The window must parse as an int, so 2.5 shows the toast and leaves the
                        // channel's filter as it was; otherwise the new MovingAverage replaces the
                        // field, becomes the channel's filter and its description is saved.
                        if (!value.equals("") && !longPressedName.isEmpty()) {
                            try {
                                movingAverage = new MovingAverage(Integer.parseInt(value));
                                channelCreationGuard.get(longPressedName).setFilter(movingAverage);
                                ScopeStorage.putString(getString(R.string.pref_key_moving_average_value, longPressedName.toLowerCase()), movingAverage.getDisplayMessage());
                                alert.dismiss();
                            } catch (NumberFormatException e) {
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
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * A tap selects the detail panel's channel; a long press, handled in onItemLongClick, selects
     * the filter target instead.
     */
    @Override
    public void onItemClick(int pos) {
        setData(pos);
    }


    /**
     * Turns off extended streams, removes the sample listener and the EventBus subscription and
     * stops the polling runnable while paused; onDestroy repeats the unregistering, and the
     * isRegistered checks let either run after the other.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (ErgoApplication.getHardware() != null)
            ErgoApplication.getHardware().useExtendedDataStreams(false);
        ErgoApplication.removeWorkoutSampleListener(mSampleForwarder);
        EventBus eventBus = EventBus.getDefault();
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
        if (timerHandler != null) {
            timerHandler.removeCallbacks(updater);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ErgoApplication.getHardware() != null)
            ErgoApplication.getHardware().useExtendedDataStreams(false);
        ErgoApplication.removeWorkoutSampleListener(mSampleForwarder);
        EventBus eventBus = EventBus.getDefault();
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    /**
     * Lays the channel list out horizontally; it is called only from onRenderReady's UI-thread
     * step, after the models exist.
     */
    private void setAdapter() {
        LinearLayoutManager res = new LinearLayoutManager(mContext);
        res.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(res);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
    }


    /**
     * Skipped when no hardware is present.
     */
    public void startMotorPIDTest(int motorId) {
        if (ErgoApplication.getHardware() != null)
            ErgoApplication.getHardware().getBackgroundThread().startMotorTestMode(motorId);
    }

    /**
     * Reads the RPM field first, so an empty or unparsable field sends rpm 0 with the current
     * upper and lower bounds; the down, up-down and loop methods below follow the same pattern.
     */
    public void startMotorUp() {
        fetchRpmNumber();
        ErgoApplication.getHardware().getBackgroundThread().getRunningController().startStepUp(upperNumber, lowerNumber, rpmNumber);
    }

    public void startMotorDown() {
        fetchRpmNumber();
        ErgoApplication.getHardware().getBackgroundThread().getRunningController().startStepDown(upperNumber, lowerNumber, rpmNumber);
    }

    public void startMotorUpDown() {
        fetchRpmNumber();
        ErgoApplication.getHardware().getBackgroundThread().getRunningController().startStepUpDown(upperNumber, lowerNumber, rpmNumber);
    }

    public void startMotorLoop() {
        fetchRpmNumber();
        ErgoApplication.getHardware().getBackgroundThread().getRunningController().startLoop(upperNumber, lowerNumber, rpmNumber);
    }

    /**
     * Unlike getFloatFromEditText, a missing or bad value sets rpmNumber to 0 rather than keeping
     * the old one: "12.5" gives 12.5, while "" or "abc" gives 0 and the parse error is logged.
     */
    private void fetchRpmNumber() {
        String rpmString = etRpm.getText().toString();
        float f = 0;
        if (!rpmString.isEmpty()) {
            try {
                f = Float.parseFloat(rpmString);
            } catch (NumberFormatException e) {
                Timber.e(e);
            }
        }
        rpmNumber = f;
    }

    /**
     * Refreshes each PID and limit value from its field and keeps the old value when the text does
     * not parse, so "" in etP leaves pNumber at its previous value, 1 before any change.
     */
    private void fetchPIDNumbers() {
        pNumber = getFloatFromEditText(etP, pNumber);
        iNumber = getFloatFromEditText(etI, iNumber);
        dNumber = getFloatFromEditText(etD, dNumber);
        maxSpeedNumber = getFloatFromEditText(etMaxSpeed, maxSpeedNumber);
        maxAccelerationNumber = getFloatFromEditText(etMaxAcceleration, maxAccelerationNumber);
        negPwmN = getFloatFromEditText(etNegPwm, negPwmN);
        posPwmN = getFloatFromEditText(etPosPwm, posPwmN);
    }

    /**
     * Trims before parsing, so " 0.5 " reads as 0.5; any text Float.parseFloat rejects, including
     * empty, returns fallBack.
     */
    private float getFloatFromEditText(EditText et, float fallBack) {
        String val = et.getText().toString().trim();
        try {
            return Float.parseFloat(val);
        } catch (NumberFormatException e) {
            return fallBack;
        }
    }


    /**
     * Binds each motor control to a command on the running controller of the hardware's background
     * thread: stop, loop, up-down, up, down, PID send and manual resistance, plus the start-test
     * bounds dialog.
     */
    private void clickListeners() {
        stopBtn.setOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View v) {
                ErgoApplication.getHardware().getBackgroundThread().getRunningController().stopSpeedControlMode();
            }
        });

        loopBtn.setOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View v) {
                startMotorLoop();
            }
        });

        upDownBtn.setOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View v) {
                startMotorUpDown();
            }
        });

        upBtn.setOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View v) {
                startMotorUp();
            }
        });

        downBtn.setOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View v) {
                startMotorDown();
            }
        });

        startTestBtn.setOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View v) {
                // The dialog opens with the current bounds; on confirm the pair is shown as
                // "upper/lower" and used by later step and loop commands.
                DialogExtensionsKt.showStartTestDialog(mContext, (upper, lower) -> {
                    tvStartStop.setText(upper + "/" + lower);
                    upperNumber = upper;
                    lowerNumber = lower;
                }, upperNumber, lowerNumber);
            }
        });

        sendBtn.setOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View v) {
                // The PWM limits are truncated to int for changePID, while the PID, speed and
                // acceleration values go as floats.
                fetchPIDNumbers();
                ErgoApplication.getHardware().getBackgroundThread().getRunningController().changePID(
                        pNumber, iNumber, dNumber, maxSpeedNumber, maxAccelerationNumber,
                        (int) posPwmN, (int) negPwmN);
            }
        });

        // Sends the range value while dragging at most once per 100 ms, and on release sends the
        // final value if it differs from the last one sent, so the controller ends where the thumb
        // stopped.
        manualProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            byte lastSentProgressValue = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;

                // With a send at 1000 ms, events at 1060 and 1130 give differences of 60 and 130,
                // so only the one at 1130 is sent and becomes the new reference.
                if (System.currentTimeMillis() - time > 100) {
                    Timber.i("progress with delay %s", seekBar.getProgress());
                    time = System.currentTimeMillis();
                    if (seekBar != null) {
                        // The cast to byte wraps progress above 127, so 200 becomes -56 before it
                        // is sent.
                        byte progressIn = (byte) seekBar.getProgress();
                        if (ErgoApplication.getHardware() != null)
                            ErgoApplication.getHardware().getBackgroundThread().getRunningController().setResInRange(progressIn);
                        lastSentProgressValue = progressIn;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Covers movements that fell inside the 100 ms window, so the last drag position
                // is not lost.
                if (seekBar == null) return;
                byte progressIn = (byte) seekBar.getProgress();
                if (progressIn != lastSentProgressValue) {
                    if (ErgoApplication.getHardware() != null)
                        ErgoApplication.getHardware().getBackgroundThread().getRunningController().setResInRange(progressIn);
                }
            }
        });
    }

    /**
     * Records the stroke phase unless test signals are on, and when
     * ErgoApplication.isEightEleven() holds and the sample is a FreqLvl2Eleven, mirrors posInRange
     * into the progress bar and, once, into the manual seek bar.
     */
    public void onHardwareSampleFreqLvl2(HardwareSample.FreqLvl2 in) {
        if (!doTestSignals) {
            strokePhaseIsDrive = in.strokePhaseIsDrive;
        }

        if (ErgoApplication.isEightEleven()) {
            try {
                if (in instanceof HardwareSample.FreqLvl2Eleven) {
                    HardwareSample.FreqLvl2Eleven in11 = (HardwareSample.FreqLvl2Eleven) in;
                    progressBarRange.setProgress(in11.posInRange);

                    if (manualProgress != null) {
                        // The tag may be a Boolean or a "true"/"false" string; any other tag,
                        // including none, ends the method, and only a false tag lets a sample set
                        // the thumb, after which the tag becomes true and later samples leave it
                        // alone.
                        final Object initializedTagObject = manualProgress.getTag(R.id.seekbar_initializedTag);
                        boolean manualSeekBarInitialized;
                        if (initializedTagObject instanceof Boolean) {
                            manualSeekBarInitialized = (boolean) initializedTagObject;
                        } else if (initializedTagObject instanceof String) {
                            manualSeekBarInitialized = Boolean.parseBoolean((String) initializedTagObject);
                        } else {
                            return;
                        }

                        if (!manualSeekBarInitialized) {
                            manualProgress.setProgress(in11.posInRange);
                            manualProgress.setTag(R.id.seekbar_initializedTag, true);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while updating the views is logged and the sample is dropped.
                Timber.e(e, "failed to set progress");
            }
        }
    }

    /**
     * Delivered off the main thread; each record appends one value to each of the eight channels
     * in a fixed order, and a null channel ends the try block, so later channels also miss that
     * record.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMotorReturnTimeData(HardwareSample.MotorERuntimeData in) {
        try {

            channel_acceleration.addYValue(in.acceleration);
            channel_currentSpeed.addYValue(in.currentSpeed);
            channel_motorCurrentmA.addYValue(in.motorCurrentmA);
            channel_highResolutionPosition.addYValue(in.highResolutionPosition);
            channel_targetSpeed.addYValue(in.targetSpeed);
            channel_pwm.addYValue(in.pwm);
            channel_voltage.addYValue(in.voltage);
            channel_power.addYValue(in.power);
        } catch (NullPointerException e) {
            // Channels are not built until the scope is ready to render
        }
    }

    /**
     * Turns on extended data streams, subscribes to EventBus and the workout samples, restarts the
     * polling runnable if a channel was already selected, and installs the screenshot hook;
     * removing before posting keeps a single copy of the runnable queued.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (ErgoApplication.getHardware() != null) {
            ErgoApplication.getHardware().useExtendedDataStreams(true);
        }
        EventBus eventBus = EventBus.getDefault();
        eventBus.register(this);

        ErgoApplication.addWorkoutSampleListener(mSampleForwarder);
        if (timerHandler != null && updater != null) {
            timerHandler.removeCallbacks(updater);
            timerHandler.post(updater);
        }

        // Also kept in oscScreenshotHook so onDestroyView can tell whether it is still installed;
        // it captures only when a toast is requested and the name contains "Motor4", and returning
        // null satisfies the Kotlin Unit return type from Java.
        ExtensionsKt.takeOscScreenshot = oscScreenshotHook = (doShowToast, imgName) -> {
            if (doShowToast && imgName.contains("Motor4")) {
                captureScreenshot(imgName);
            }
            return null;
        };
    }

    /**
     * Binds the view fields by id and writes the numeric start values into the RPM, PID and limit
     * fields; the two PWM fields are left for the RpmDataModel observer.
     */
    private void setviews(View view) {
        spino = (Spinner) view.findViewById(R.id.rowing_mode_spinner);
        mScope = view.findViewById(R.id.osc);
        recyclerView = view.findViewById(R.id.recyclerView);
        sbYPosCenterLineMover = view.findViewById(R.id.seekBarYPosition);
        maxY = view.findViewById(R.id.tv_max_y);
        minY = view.findViewById(R.id.tv_min_y);
        name = (TextView) view.findViewById(R.id.tv_name);
        yScale = view.findViewById(R.id.tv_y_scale_factor);
        lastValue = view.findViewById(R.id.tv_last_value);
        autoscale = view.findViewById(R.id.cb_auto_scale);
        enabled = view.findViewById(R.id.cb_enabled);
        log_values = view.findViewById(R.id.cb_log_values);
        resetBtn = view.findViewById(R.id.reset);
        yScaleValue = view.findViewById(R.id.y_scale_factor);
        filteredValues = view.findViewById(R.id.tv_filter_values);
        stopBtn = view.findViewById(R.id.stop_btn);
        progressBarRange = view.findViewById(R.id.m_progress);
        manualProgress = view.findViewById(R.id.manual_progress);
        upBtn = view.findViewById(R.id.up_btn);
        downBtn = view.findViewById(R.id.down_btn);
        loopBtn = view.findViewById(R.id.loop_btn);
        upDownBtn = view.findViewById(R.id.up_down_btn);
        etP = view.findViewById(R.id.et_p);
        etP_D = view.findViewById(R.id.et_p_d);
        etI = view.findViewById(R.id.et_i);
        etI_D = view.findViewById(R.id.et_i_d);
        etD = view.findViewById(R.id.et_d);
        etD_D = view.findViewById(R.id.et_d_d);
        etMaxSpeed = view.findViewById(R.id.et_max_speed);
        etMaxAcceleration = view.findViewById(R.id.et_max_acceleration);
        tvOutput = view.findViewById(R.id.tv_output);
        startTestBtn = view.findViewById(R.id.start_stop_test_button);
        tvStartStop = view.findViewById(R.id.tv_start_stop_value);
        sendBtn = view.findViewById(R.id.send_btn);
        etRpm = view.findViewById(R.id.et_m_rpm);
        etNegPwm = view.findViewById(R.id.et_neg_pwm);
        etPosPwm = view.findViewById(R.id.et_pos_pwm);

        // Float concatenation renders 10 as "10.0", which fetchRpmNumber parses back unchanged.
        etRpm.setText(rpmNumber + "");
        etP.setText(pNumber + "");
        etP_D.setText(pNumber + "");
        etI.setText(iNumber + "");
        etI_D.setText(iNumber + "");
        etD.setText(dNumber + "");
        etD_D.setText(dNumber + "");
        etMaxSpeed.setText(maxSpeedNumber + "");
        etMaxAcceleration.setText(maxAccelerationNumber + "");

    }

    /**
     * Captures the root view together with the plotter surface and passes the bitmap to
     * saveUploadScreenshot under imgName; nothing happens when the view or plotter is missing, and
     * a failed capture shows a toast.
     */
    private void captureScreenshot(String imgName) {
        View rootViewToCapture = getView();
        if (rootViewToCapture != null && mScope != null) {
            ScreenshorExtensionKt.captureFullScreen(rootViewToCapture, mScope, new BitmapCaptureCallback() {
                @Override
                public void onBitmapCaptured(Bitmap bitmap) {
                    ExtensionsKt.saveUploadScreenshot(mContext, imgName, bitmap, 0);
                }

                @Override
                public void onBitmapCaptureFailed() {
                    Toast.makeText(mContext, "Capture Failed!", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // shutdown stops new channel builds but still lets an already queued one run; onCreateView
        // creates a fresh executor for the next view.
        executorService.shutdown();
        // Another page may have installed its own screenshot hook since; that one stays.
        if (ExtensionsKt.takeOscScreenshot == oscScreenshotHook) {
            ExtensionsKt.takeOscScreenshot = (doShowToast, imgName) -> null;
        }
    }

    /**
     * Only records the name; the spinner acts on it at its next selection, and the detail panel
     * keeps showing whichever channel was last tapped.
     */
    @Override
    public void onItemLongClick(int pos, String name) {
        longPressedName = name;
    }
}
