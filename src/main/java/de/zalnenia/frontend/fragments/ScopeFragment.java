/*
 * Plots live rowing-machine and workout signals on a scrolling scope surface as named channels,
 * and lets the user inspect, scale, offset, filter, freeze and upload one channel at a time.
 * onCreateView inflates the layout and waits for the surface; onRenderReady then builds every
 * channel through buildChannelAndAddToView, which keys them by name in channelCreationGuard, fills
 * the horizontal channel list and selects its first entry. While resumed, mSampleForwarder routes
 * workout samples into the fragment: boat and rower samples are only cached, and each level-1
 * hardware sample appends one value to every channel, including the cached values. Per-channel
 * settings are written to and read back from ScopeStorage under keys built from the lowercased
 * channel name.
 */
package de.zalnenia.frontend.fragments;

import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.adapter.OscChannelAdapter;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.persistence.RowingStorage;
import de.zalnenia.backend.persistence.ScopeStorage;
import de.zalnenia.backend.server.RealtimeDatabase;
import de.zalnenia.backend.workout.BoatSample;
import de.zalnenia.backend.workout.RowerSample;
import de.zalnenia.backend.workout.SimpleWorkoutSampleListener;
import de.zalnenia.common.ButterworthForwardFilter;
import de.zalnenia.common.MovingAverage;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.settings.SettingsBannerHolderFragment;
import de.zalnenia.frontend.custumviews.NewHeader;
import de.zalnenia.frontend.custumviews.OSCChannel;
import de.zalnenia.frontend.custumviews.OscPlotterSurfaceView;
import de.zalnenia.model.OSCChannelModel;
import de.zalnenia.model.OscFirebaseDataModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Acts as the scope surface's render-ready callback, the channel list's click listener and the
 * filter spinner's selection listener; all three routes end in the shared channel map.
 */
public class ScopeFragment extends SettingsBannerHolderFragment implements OscPlotterSurfaceView.OnRenderReadyCallback, OscChannelAdapter.ItemClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Frequency in hertz of the generated test sine, also used in that test channel's name.
     */
    private static final int f_sin = 2;

    /**
     * One list entry per built channel, in the map's iteration order; list positions passed to
     * setData index into this list.
     */
    private final ArrayList<OSCChannelModel> oscChannelModels = new ArrayList<>();
    /**
     * Channel fields are assigned in onRenderReady and stay null until the surface has reported
     * that it is ready.
     */
    OSCChannel channelCorrectedHandle;
    RecyclerView recyclerView;
    SeekBar sbYPosCenterLineMover;
    TextView maxY, minY, name, yScale, lastValue, yScaleValue, filteredValues;
    CheckBox autoscale, enabled, log_values;
    RowerSample lastRowerSample;
    BoatSample lastBoatSample;
    /**
     * Runs the label refresh loop that setData starts, on the thread that created it in
     * onCreateView.
     */
    Handler timerHandler;
    Runnable updater;
    TextView resetBtn;
    NewHeader header;

    /**
     * When true, onRenderReady adds two synthetic channels and the level-1 handler feeds them and
     * drives the stroke-phase flag itself.
     */
    public boolean doTestSignals = false;

    /**
     * Stroke phase shown behind the plot, set by level-2 hardware samples or by the test
     * generator.
     */
    boolean strokePhaseIsDrive = false;
    /**
     * Counts level-1 samples while test signals run; it sets the sine's time base and the phase
     * toggle.
     */
    int counterHelperForTests = 0;
    private OSCChannel mTestChannelA;
    private OSCChannel mTestChannelB;
    private OSCChannel chForce;
    OSCChannel chForceUnfiltered;
    private OSCChannel chForceExternallyFiltered;
    OSCChannel chFlywheelPower;
    private OSCChannel tmagHandle;
    private OSCChannel tmagHandleMagnitude;
    private OSCChannel channelTorque;
    private OSCChannel chHandleAccel;
    OSCChannel localBoatSpeed;
    private OSCChannel localBoatAccel;
    private OSCChannel localBoatDistance;
    private OSCChannel chMagnitudeX;
    private OSCChannel chMagnitudeY;
    private OSCChannel chMagnitudeZ;
    private OSCChannel handleSpeed;
    private OSCChannel chHandlePosNative;
    private OSCChannel motorPosition;
    private OSCChannel chFlySpeed;
    private Context mContext;
    Spinner spino;
    Group group;
    private Button freeze;
    private OscChannelAdapter mAdapter;
    /**
     * Name of the channel last long-pressed in the list; the filter spinner applies its choice to
     * this channel.
     */
    private String longPressedName = "";
    private ConstraintLayout progressContainer;
    private TextView pushToFirebase;
    /**
     * Spinner labels; only the first three positions (none, Butterworth, moving average) take
     * effect in onItemSelected.
     */
    String[] rowingMode = {"None", "Butterworth", "Moving Average", "Low Pass", "Band Pass", "High Pass", "FIR", "IIR"};
    /**
     * Default filters, replaced by a new instance each time the user confirms a filter dialog.
     */
    ButterworthForwardFilter speedFilter = new ButterworthForwardFilter(200, 5.0F);
    MovingAverage movingAverage = new MovingAverage(25);
    /**
     * Name-to-values map that is written as one value to the database; rebuilt on every upload.
     */
    private HashMap taskMapFirebaseList = new HashMap();
    private ArrayList<OscFirebaseDataModel> oscFirebaseDataModels;
    /**
     * Channel name to channel. Null until the first channel is built, and reset in onCreateView so
     * a new surface gets fresh channels.
     */
    private Map<String, OSCChannel> channelCreationGuard;
    private OscPlotterSurfaceView mScope;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext used below comes from onAttach, which the fragment lifecycle runs before
        // onCreateView.
        View myInflatedView = inflater.inflate(R.layout.fragment_scope, container, false);
        // Caches every view, including mScope and spino, which the following lines need.
        setviews(myInflatedView);
        spino.setOnItemSelectedListener(this);
        ArrayAdapter<String> adapter;
        adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, rowingMode);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spino.setAdapter(adapter);
        timerHandler = new Handler();
        // A new view brings a new plot surface, so the channels are built again for it.
        channelCreationGuard = null;
        mTestChannelA = null;
        mTestChannelB = null;
        // Channels are built only after this callback fires, because their width, centre line and
        // height come from the surface.
        mScope.addOnRenderReadyCallback(this);
        recyclerView = (RecyclerView) myInflatedView.findViewById(R.id.recyclerView);
        // The adapter shares oscChannelModels, so entries added in onRenderReady appear once
        // setAdapter attaches it.
        mAdapter = new OscChannelAdapter(oscChannelModels);
        mAdapter.setListener(this);
        return myInflatedView;
    }

    /**
     * Looks up and stores the widgets of the inflated layout; every later method reads them
     * through these fields.
     */
    private void setviews(View view) {
        mScope = (OscPlotterSurfaceView) view.findViewById(R.id.osc);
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
        group = (Group) view.findViewById(R.id.group);
        spino = (Spinner) view.findViewById(R.id.rowing_mode_spinner);
        freeze = (Button) view.findViewById(R.id.btn_freeze);
        pushToFirebase = (TextView) view.findViewById(R.id.pushListFirebase);
        progressContainer = (ConstraintLayout) view.findViewById(R.id.progressContainer);
    }

    @Override
    public void initialize(final Context context) {
        super.initialize(context);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Outside the rowing screen the freeze toggle lives on the activity header's right button;
        // on the rowing screen the fragment's own freeze button is shown instead.
        if (!RowingStorage.isFromRowing()) {
            header = (NewHeader) getActivity().findViewById(R.id.header1);
            if (header != null) {
                header.getBtnRight().setOnClickListener(new ErgoOnClickListener("right-button-scope-frag") {
                    // Each listener keeps its own frozen flag, starting unfrozen; a click before
                    // any channel exists throws on the null map and the catch logs it.
                    boolean frozen = false;

                    @Override
                    public void onClickEvent(View v) {
                        try {
                            // Freezes or unfreezes every channel, then the background, so all
                            // traces stop or resume together.
                            for (final OSCChannel channel : channelCreationGuard.values()) {
                                channel.freeze(!frozen);
                            }

                            // The flag flips only after both calls, so both read the value from
                            // before the click. Channels and background receive its negation.
                            mScope.freezeBackground(!frozen);

                            frozen = !frozen;
                        } catch (Exception e) {
                            Timber.w(e, "Error freezing !");
                        }
                    }
                });
            }
        } else {
            // Both branches toggle the same way; only the control that holds the toggle differs.
            freeze.setVisibility(View.VISIBLE);
            freeze.setOnClickListener(new ErgoOnClickListener("freeze-scope-frag") {
                boolean frozen = false;

                @Override
                public void onClickEvent(View v) {
                    try {
                        for (final OSCChannel channel : channelCreationGuard.values()) {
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

        // Collects the data buffer of each enabled channel under its trimmed name, shows the
        // progress overlay and starts the upload; disabled channels are left out.
        pushToFirebase.setOnClickListener(new ErgoOnClickListener("push-to-firebase-scope-frag") {
            @Override
            public void onClickEvent(View v) {
                progressContainer.setVisibility(View.VISIBLE);
                oscFirebaseDataModels = new ArrayList<>();
                for (Map.Entry<String, OSCChannel> channelEntry : channelCreationGuard.entrySet()) {
                    OSCChannel channel = channelEntry.getValue();
                    if (channel.isEnabled()) {
                        // Trimming matters because some channel names carry a leading space, such
                        // as " l-b-a".
                        String key = channelEntry.getKey().trim();
                        ArrayList channelValues = convertToFloatList(channel.getmData());
                        OscFirebaseDataModel oscFirebaseDataModel = new OscFirebaseDataModel(key.trim(), channelValues);
                        oscFirebaseDataModels.add(oscFirebaseDataModel);
                    }
                }
                uploadDataToFirebase();
            }
        });

    }

    /**
     * Boxes each value of a channel buffer into a list the database client can serialise, keeping
     * buffer order.
     */
    private ArrayList<Float> convertToFloatList(float[] mData) {
        ArrayList<Float> float_list = new ArrayList<Float>();
        for (float i : mData) {
            float_list.add(i + 1);
        }
        return float_list;
    }

    /**
     * Writes all collected channels to the scope child under this device's ID; setValue replaces
     * that whole node, so a push removes channel names sent earlier but not now.
     */
    private void uploadDataToFirebase() {
        DatabaseReference reference;
        reference = RealtimeDatabase.getMasterDB().getReference(ErgoApplication.getErgoID()).child("scope");
        taskMapFirebaseList = new HashMap();
        try {
            for (int i = 0; i < oscFirebaseDataModels.size(); i++) {
                // Later entries with the same name overwrite earlier ones in the map.
                taskMapFirebaseList.put(oscFirebaseDataModels.get(i).getOscName(), oscFirebaseDataModels.get(i).getMdata());
            }
            reference.setValue(taskMapFirebaseList).addOnCompleteListener(task1 -> {
                // On success both lists are emptied and the overlay hidden; on failure the failure
                // listener hides the overlay and shows a toast, while this branch only logs.
                if (task1.isSuccessful()) {
                    taskMapFirebaseList.clear();
                    oscFirebaseDataModels.clear();
                    progressContainer.setVisibility(View.GONE);
                } else {
                    Timber.d("check if is completed");
                }
            }).addOnFailureListener(e -> {
                progressContainer.setVisibility(View.GONE);
                Toast.makeText(mContext, "Error occurred please try again", Toast.LENGTH_SHORT).show();
                Timber.d(e);
            });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (ErgoApplication.getHardware() != null)
            ErgoApplication.getHardware().useExtendedDataStreams(false);
        ErgoApplication.removeWorkoutSampleListener(mSampleForwarder);
        // Stops the pending label refresh; setData starts it again when a channel is next
        // selected.
        if (timerHandler != null)
            timerHandler.removeCallbacks(updater);
        // Hides the filter controls that a long press showed.
        group.setVisibility(View.GONE);

    }

    /**
     * Returns the channel for a name, creating, configuring and registering it with the surface on
     * first use. A duplicate name returns the existing channel without touching its settings, so
     * repeated calls are harmless. Needs the surface dimensions, so it is only called after render
     * ready. Stored settings are looked up by lowercased name, so names differing only in case
     * share them.
     */
    public OSCChannel buildChannelAndAddToView(String name, int colorRessource) {
        if (channelCreationGuard == null)
            channelCreationGuard = new HashMap<>();

        if (channelCreationGuard.containsKey(name))
            return channelCreationGuard.get(name);

        Paint mPaint = new Paint();
        mPaint.setColor(getResources().getColor(colorRessource));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);


        OSCChannel channel = new OSCChannel(mPaint, name);

        // The one-time flags record that the user has changed a setting at least once; without
        // them the channel keeps its defaults.
        boolean isSet = ScopeStorage.getAutoScale(name.toLowerCase());
        boolean isSetOneTime = ScopeStorage.getBoolean(getString(R.string.pref_key_enable_checkbox_one_time, name.toLowerCase()), false);
        boolean isSetYscalValue = ScopeStorage.getBoolean(getString(R.string.pref_key_y_scale_value_one_time, name.toLowerCase()), false);
        int isOffsetYValue = ScopeStorage.getInt(getString(R.string.pref_key_y_off_set, name.toLowerCase()), -1);

        int width = mScope.getWIDTH();
        int center_Y = mScope.getCENTER_Y();
        // Width and centre line come first so that stored offset and scale below can override
        // them.
        channel.init(width);
        channel.setOffset(center_Y);

        // Stored autoscale choice is used only if one exists; otherwise a new channel autoscales.
        if (isSet) {

            channel.setAutoscale(ScopeStorage.getBoolean(getString(R.string.pref_key_auto_scale_checkbox, name.toLowerCase()), false));

        } else {
            channel.setAutoscale(true);
        }

        if (isSetOneTime) {
            channel.setEnabled(ScopeStorage.getBoolean(getString(R.string.pref_key_enable_checkbox, name.toLowerCase()), false));
        }
        if (isSetYscalValue) {
            // "0" is the stored marker for no manual scale, so it leaves the channel's own factor
            // in place.
            String yScalValue = ScopeStorage.getString(getString(R.string.pref_key_y_scale_value, name.toLowerCase()), "0");
            if (yScalValue != null) {
                if (!yScalValue.equals("0")) {
                    channel.setyScaleFactor(Float.parseFloat(yScalValue));
                }
            }
        }
        // -1 means no stored offset; for example a stored 150 replaces the surface centre set
        // above.
        if (isOffsetYValue > -1)
            channel.setOffset(isOffsetYValue);

        channel.setPixelHeight(mScope.getHEIGHT());

        // The map entry and the surface registration happen together, so every mapped channel is
        // drawn.
        channelCreationGuard.put(name, channel);
        mScope.addChannel(channel);

        return channel;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Extended data streams are requested only while the fragment is in the foreground.
        if (ErgoApplication.getHardware() != null)
            ErgoApplication.getHardware().useExtendedDataStreams(true);
        // From here on samples flow through mSampleForwarder into the handlers below.
        ErgoApplication.addWorkoutSampleListener(mSampleForwarder);
    }

    @Override
    public void onRenderReady() {
        // Test channels are created before the real ones and only when test signals are on.
        if (doTestSignals) {
            if (mTestChannelA == null) {
                mTestChannelA = buildChannelAndAddToView("Test A", R.color.red);
            }
            if (mTestChannelB == null) {
                mTestChannelB = buildChannelAndAddToView("Sin " + f_sin + " [Hz]", R.color.wifi_signal_color);
            }
        }
        // Each name below becomes both the legend text and the storage key prefix;
        // chHandlePosNative is built last, and the sample handler uses it as the sign that every
        // channel exists.
        motorPosition = buildChannelAndAddToView("Requested "+"Motor position", R.color.colorA);
        chFlySpeed = buildChannelAndAddToView("FlySpeed", R.color.colorB);
        channelTorque = buildChannelAndAddToView("Torque", R.color.colorE);
        handleSpeed = buildChannelAndAddToView("H-Speed", R.color.colorF);
        chHandleAccel = buildChannelAndAddToView("H-Accel", R.color.colorG);
        localBoatSpeed = buildChannelAndAddToView("l-b-v", R.color.colorH);
        chForceUnfiltered = buildChannelAndAddToView("µC-Force", R.color.colorI);
        chFlywheelPower = buildChannelAndAddToView("µPower", R.color.colorJ);
        chForceExternallyFiltered = buildChannelAndAddToView("µCForce-Filter", R.color.colorK);

        chMagnitudeX = buildChannelAndAddToView("Magnitude X", R.color.colorL);
        chMagnitudeY = buildChannelAndAddToView("Magnitude Y", R.color.colorM);
        chMagnitudeZ = buildChannelAndAddToView("Magnitude Z", R.color.colorH);
        localBoatAccel = buildChannelAndAddToView(" l-b-a", R.color.colorN);
        localBoatDistance = buildChannelAndAddToView("l-b-d", R.color.colorO);
        channelCorrectedHandle = buildChannelAndAddToView("Handle(m)", R.color.colorP);
        chForce = buildChannelAndAddToView("R-Force", R.color.colorA);
        tmagHandle = buildChannelAndAddToView("TMAG", R.color.black_20);
        tmagHandleMagnitude = buildChannelAndAddToView("TMAG-M", R.color.colorA);
        chHandlePosNative = buildChannelAndAddToView("HandleC", R.color.colorP);
        // Builds list entries from the map, so their order follows HashMap iteration and not the
        // build order above.
        for (OSCChannel channel : channelCreationGuard.values()) {
            oscChannelModels.add(new OSCChannelModel(channel.getName(), channel.getmPaint().getColor()));
        }
        setAdapter();
        // Seek bar range matches the surface height in pixels, with the centre line as starting
        // position.
        sbYPosCenterLineMover.setMax(mScope.getHEIGHT());
        sbYPosCenterLineMover.setProgress(mScope.getCENTER_Y());
        // Selects the first list entry so the detail panel and refresh loop show a channel
        // straight away.
        setData(0);

    }

    /**
     * Binds the detail panel to the channel at list position pos: name, scale, reset, manual scale
     * dialog, vertical offset, refresh loop and the three check boxes. Every handler captures
     * keyName, so it acts on the channel selected at the time of this call.
     */
    private void setData(int pos) {
        String keyName = oscChannelModels.get(pos).getName();
        name.setText(channelCreationGuard.get(keyName).getName());
        name.setTextColor(channelCreationGuard.get(keyName).getmPaint().getColor());
        yScale.setText(String.format("%.2f", channelCreationGuard.get(keyName).getyScaleFactor()));
        resetBtn.setOnClickListener(new ErgoOnClickListener("reset-button-scope-frag") {
            @Override
            public void onClickEvent(final View v) {
                channelCreationGuard.get(keyName).resetSignalMinMax();
            }
        });
        yScaleValue.setOnClickListener(new ErgoOnClickListener("yscale-value-scope-frag") {
            @Override
            public void onClickEvent(final View v) {
                // Manual scale can be typed only while autoscale is off; otherwise the click does
                // nothing.
                if (!autoscale.isChecked()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    LayoutInflater layoutInflater = getLayoutInflater();
                    View dialoglayout = layoutInflater.inflate(R.layout.edittext_dialog, null);
                    builder.setView(dialoglayout);
                    final AlertDialog alert = builder.create();
                    alert.setCancelable(true);
                    alert.setCanceledOnTouchOutside(true);
                    EditText editText = (EditText) dialoglayout.findViewById(R.id.ed_refer_user_input);
                    Button submit = (Button) dialoglayout.findViewById(R.id.btn_refer_submit);
                    submit.setOnClickListener(new ErgoOnClickListener("submit-button-scope-frag") {
                        @Override
                        public void onClickEvent(View v) {
                            String message = editText.getText().toString();
                            // Empty input keeps the dialog open; unparsable input shows a toast
                            // and also keeps it open.
                            if (!message.equals("")) {
                                float y_Scale_Factor;
                                try {
                                    y_Scale_Factor = Float.parseFloat(message);
                                } catch (NumberFormatException e) {
                                    Toast.makeText(mContext, "invalid input", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                channelCreationGuard.get(keyName).setyScaleFactor(y_Scale_Factor);
                                yScale.setText(message);
                                // Saving the value together with the one-time flag makes
                                // buildChannelAndAddToView restore this scale next time.
                                ScopeStorage.putString(getString(R.string.pref_key_y_scale_value, channelCreationGuard.get(keyName).getName().toLowerCase()), message);
                                ScopeStorage.putBoolean(getString(R.string.pref_key_y_scale_value_one_time, channelCreationGuard.get(keyName).getName().toLowerCase()), true);
                                alert.dismiss();
                            }
                        }
                    });
                    alert.show();
                }
            }
        });
        // The old listener is removed first so that setting the progress for the new channel does
        // not write an offset back to it or to storage.
        sbYPosCenterLineMover.setOnSeekBarChangeListener(null);
        // Seek bar progress counts up from the bottom while the offset counts pixels from the top;
        // with a maximum of 400 and an offset of 100 the progress becomes 300.
        sbYPosCenterLineMover.setProgress(sbYPosCenterLineMover.getMax() - channelCreationGuard.get(keyName).getyOffset());
        sbYPosCenterLineMover.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverts the progress back to a pixel offset and stores it under the channel's
                // offset key.
                channelCreationGuard.get(keyName).setOffset(seekBar.getMax() - progress);
                ScopeStorage.putInt(getString(R.string.pref_key_y_off_set, keyName.toLowerCase()), (seekBar.getMax() - progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Refreshes the value labels of the selected channel every 20 ms
        updater = () -> {
            // The scale label is refreshed only under autoscale, because a manual scale changes
            // only through the dialog.
            if (channelCreationGuard.get(keyName).isAutoscale()) {
                yScale.setText(String.format("%.2f", channelCreationGuard.get(keyName).getyScaleFactor()));
            }
            maxY.setText(String.format("%.2f", channelCreationGuard.get(keyName).getMaxY()));
            minY.setText(String.format("%.2f", channelCreationGuard.get(keyName).getMinY()));
            lastValue.setText(String.format("%.2f", (channelCreationGuard.get(keyName).getLastValue())));
            // Re-posts through the field, so the loop continues with whichever runnable is stored
            // there at that moment.
            timerHandler.postDelayed(updater, 20);
        };
        timerHandler.post(updater);
        // Listeners are detached before the boxes are set to the channel's state, so restoring
        // them does not trigger saves.
        autoscale.setOnCheckedChangeListener(null);
        enabled.setOnCheckedChangeListener(null);
        log_values.setOnCheckedChangeListener(null);
        autoscale.setChecked(channelCreationGuard.get(keyName).isAutoscale());
        enabled.setChecked(channelCreationGuard.get(keyName).isEnabled());
        log_values.setChecked(channelCreationGuard.get(keyName).isLogValues());
        autoscale.setOnCheckedChangeListener((compoundButton, istrue) -> {
            if (istrue) {
                channelCreationGuard.get(keyName).setAutoscale(true);
                ScopeStorage.putBoolean(getString(R.string.pref_key_auto_scale_checkbox, channelCreationGuard.get(keyName).getName().toLowerCase()), true);
                autoscale.setChecked(true);
            } else {
                channelCreationGuard.get(keyName).setAutoscale(false);
                ScopeStorage.putBoolean(getString(R.string.pref_key_auto_scale_checkbox, channelCreationGuard.get(keyName).getName().toLowerCase()), false);
                autoscale.setChecked(false);
            }
            // Marks the autoscale choice as user-set, independent of which way the box was turned.
            ScopeStorage.putBoolean(getString(R.string.pref_key_auto_scale_checkbox_one_time, channelCreationGuard.get(keyName).getName().toLowerCase()), true);
        });
        enabled.setOnCheckedChangeListener((compoundButton, istrue) -> {
            if (istrue) {
                channelCreationGuard.get(keyName).setEnabled(true);
                enabled.setChecked(true);
                ScopeStorage.putBoolean(getString(R.string.pref_key_enable_checkbox, channelCreationGuard.get(keyName).getName().toLowerCase()), true);
            } else {
                channelCreationGuard.get(keyName).setEnabled(false);
                enabled.setChecked(false);
                ScopeStorage.putBoolean(getString(R.string.pref_key_enable_checkbox, channelCreationGuard.get(keyName).getName().toLowerCase()), false);
            }
            // The one-time flag lets buildChannelAndAddToView restore the enabled state on the
            // next build.
            ScopeStorage.putBoolean(getString(R.string.pref_key_enable_checkbox_one_time, channelCreationGuard.get(keyName).getName().toLowerCase()), true);
        });
        // Value logging is applied to the channel only and is not saved.
        log_values.setOnCheckedChangeListener((compoundButton, istrue) -> {
            if (istrue) {
                channelCreationGuard.get(keyName).setLogValues(true);
                log_values.setChecked(true);
            } else {
                channelCreationGuard.get(keyName).setLogValues(false);
                log_values.setChecked(false);
            }
        });
    }

    /**
     * Attaches the shared adapter with a horizontal layout; called once the channel entries exist.
     */
    private void setAdapter() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Appends one value per channel for each level-1 sample, which sets the plot's time base. Boat
     * and rower values come from the latest cached samples, so they repeat until a new one
     * arrives, or plot 0 before the first.
     */
    public void onHardwareSampleFreqLvl1(HardwareSample.FreqLvl1 incoming) {
        // The channels exist only once the surface has reported render ready.
        if (chHandlePosNative == null)
            return;
        // Only the Eleven subtype carries flywheel, handle and force data; the extended subtype
        // adds motor, torque, acceleration, magnitude and TMAG channels.
        if (incoming instanceof HardwareSample.FreqLvl1Eleven) {
            HardwareSample.FreqLvl1Eleven data = (HardwareSample.FreqLvl1Eleven) incoming;
            chFlySpeed.addYValue(data.flywheel_speed);
            handleSpeed.addYValue(data.handleSpeedNative);
            localBoatSpeed.addYValue(lastBoatSample==null?0:lastBoatSample.speed);
            chForceExternallyFiltered.addYValue(data.forceData);
            chFlywheelPower.addYValue(data.flywheelPower);
            localBoatAccel.addYValue(lastBoatSample==null?0:lastBoatSample.acceleration);
            localBoatDistance.addYValue(lastBoatSample==null?0:lastBoatSample.distance);
            chHandlePosNative.addYValue(data.handleCounter);

            if (data instanceof HardwareSample.FreqLvl1ElevenExtended) {
                HardwareSample.FreqLvl1ElevenExtended ef = (HardwareSample.FreqLvl1ElevenExtended) data;
                motorPosition.addYValue(ef.relativeMotorPosition);
                channelTorque.addYValue(ef.channelA);
                chHandleAccel.addYValue(ef.channelI);
                chForceUnfiltered.addYValue(ef.channelF);
                chMagnitudeX.addYValue(ef.channelB);
                chMagnitudeY.addYValue(ef.channelC);
                chMagnitudeZ.addYValue(ef.channelL);
                tmagHandle.addYValue(ef.channelD);
                tmagHandleMagnitude.addYValue(ef.channelG);
            }
        }
        // These two channels get a value for every level-1 sample, whatever its subtype.
        channelCorrectedHandle.addYValue((lastRowerSample==null)?0:lastRowerSample.correctedHandlePosition);
        chForce.addYValue((lastRowerSample==null)?0:lastRowerSample.force);

        if (doTestSignals) {
            counterHelperForTests++;
            // Test A traces the handle counter shifted up by 10.
            mTestChannelA.addYValue(incoming.handleCounter + 10.0F);
            // Test sine of f_sin Hz, one sample every 5 ms
            double f = 1.0 * f_sin;
            // With counter 100, t is 0.5 s and the 2 Hz sine is back at 0; the amplitude is 200.
            double t = counterHelperForTests * 5 / 1000.0f;
            mTestChannelB.addYValue((float) (200 * Math.sin(f * 2 * Math.PI * t)));
            // Flips the test stroke phase every 100 samples, which is half a second at the assumed
            // 5 ms spacing.
            if (counterHelperForTests % 100 == 0)
                strokePhaseIsDrive = !strokePhaseIsDrive;
        }

        // Redraws the phase marker on every sample, using the value last set by level 2 or by the
        // test generator.
        mScope.drawStrokePhase(strokePhaseIsDrive);
    }

    /**
     * Takes the stroke phase from the hardware unless the test generator is driving it.
     */
    public void onHardwareSampleFreqLvl2(HardwareSample.FreqLvl2 incoming) {
        if (!doTestSignals)
            strokePhaseIsDrive = incoming.strokePhaseIsDrive;
    }

    @Override
    public void onItemClick(int pos) {
        setData(pos);
    }

    @Override
    public void onItemLongClick(int pos, String name) {
        group.setVisibility(View.VISIBLE);
        longPressedName = name;
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (position <= 2) {
            // The null and key checks cover selections made before any channel exists or before
            // any long press.
            if (position == 0 && channelCreationGuard != null && channelCreationGuard.containsKey(longPressedName))
                channelCreationGuard.get(longPressedName).setFilter(null);
            if (position == 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                LayoutInflater layoutInflater = getLayoutInflater();
                View dialoglayout = layoutInflater.inflate(R.layout.butterwoth_text_dialog, null);
                builder.setView(dialoglayout);
                final AlertDialog alert = builder.create();
                alert.setCancelable(true);
                alert.setCanceledOnTouchOutside(true);
                EditText events_per_second = (EditText) dialoglayout.findViewById(R.id.ed_refer_user_input);
                EditText cut_off_frequency = (EditText) dialoglayout.findViewById(R.id.ed_refer_user_input_float);
                Button submit = (Button) dialoglayout.findViewById(R.id.btn_refer_submit);
                // Shows the filter description last saved for this channel, unless none or "0" is
                // stored.
                String value_from_settings = ScopeStorage.getString(getString(R.string.pref_key_butter_worth_value, longPressedName.toLowerCase()), "0");
                if (!value_from_settings.equals("0") && (!value_from_settings.isEmpty())) {
                    filteredValues.setText(value_from_settings);
                }
                events_per_second.setText("200");
                submit.setOnClickListener(new ErgoOnClickListener("submit-button-scope-frag") {
                    @Override
                    public void onClickEvent(View v) {
                        String events_per_second_message = events_per_second.getText().toString();
                        String cut_off_frequency_message = cut_off_frequency.getText().toString();
                        // Both fields must be filled; an empty field keeps the dialog open.
                        if ((!events_per_second_message.equals("")) && (!cut_off_frequency_message.equals(""))) {
                            try {
                                // NumberFormatException from either parse is an
                                // IllegalArgumentException, so the catch below handles bad numbers
                                // as well as constructor rejections.
                                speedFilter = new ButterworthForwardFilter(Integer.parseInt(events_per_second_message), Float.parseFloat(cut_off_frequency_message));
                                channelCreationGuard.get(longPressedName).setFilter(speedFilter);
                                // Saves the filter's description under the channel's key so the
                                // next dialog for it can show it.
                                ScopeStorage.putString(getString(R.string.pref_key_butter_worth_value, longPressedName.toLowerCase()), speedFilter.getDisplayMessage());
                                alert.dismiss();
                            } catch (IllegalArgumentException e) {
                                Toast.makeText(mContext, "invalid input", Toast.LENGTH_SHORT).show();
                                alert.dismiss();
                            }

                        }
                    }
                });
                if (!alert.isShowing())
                    alert.show();

            }
            if (position == 2) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                LayoutInflater layoutInflater = getLayoutInflater();
                View dialoglayout = layoutInflater.inflate(R.layout.edittext_dialog, null);
                builder.setView(dialoglayout);
                final AlertDialog alert = builder.create();
                alert.setCancelable(true);
                alert.setCanceledOnTouchOutside(true);
                EditText events_per_second = (EditText) dialoglayout.findViewById(R.id.ed_refer_user_input);
                Button submit = (Button) dialoglayout.findViewById(R.id.btn_refer_submit);
                // Same flow as the Butterworth case, with one window-length field.
                String value_from_settings = ScopeStorage.getString(getString(R.string.pref_key_moving_average_value, longPressedName.toLowerCase()), "0");
                if (!value_from_settings.equals("0") && (!value_from_settings.isEmpty())) {
                    filteredValues.setText(value_from_settings);
                }
                submit.setOnClickListener(new ErgoOnClickListener("submit-button-scope-frag") {
                    @Override
                    public void onClickEvent(View v) {
                        String events_per_second_message = events_per_second.getText().toString();
                        if (!events_per_second_message.equals("")) {
                            try {
                                // An unparsable length shows a toast and leaves the dialog open
                                // without changing the filter.
                                movingAverage = new MovingAverage(Integer.parseInt(events_per_second_message));
                            } catch (NumberFormatException e) {
                                Toast.makeText(mContext, "invalid input", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            channelCreationGuard.get(longPressedName).setFilter(movingAverage);
                            ScopeStorage.putString(getString(R.string.pref_key_moving_average_value, longPressedName.toLowerCase()), movingAverage.getDisplayMessage());
                            alert.dismiss();
                        }

                    }
                });
                if (!alert.isShowing())
                    alert.show();

            }
        } else {
            Toast.makeText(mContext, "Please select some other value", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Caches the latest boat sample; the level-1 handler replays its speed, acceleration and
     * distance.
     */
    public void onBoatSample(BoatSample payload) {
        lastBoatSample = payload;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Listener registered in onResume and removed in onPause; it forwards each sample type to the
     * fragment's handler of the same name.
     */
    private final SimpleWorkoutSampleListener mSampleForwarder = new SimpleWorkoutSampleListener() {
        @Override
        public void onBoatSample(BoatSample payload) {
            ScopeFragment.this.onBoatSample(payload);
        }

        @Override
        public void onHardwareSampleFreqLvl1(HardwareSample.FreqLvl1 incoming) {
            ScopeFragment.this.onHardwareSampleFreqLvl1(incoming);
        }

        @Override
        public void onHardwareSampleFreqLvl2(final HardwareSample.FreqLvl2 incoming) {
            ScopeFragment.this.onHardwareSampleFreqLvl2(incoming);
        }

        @Override
        public void onRowerSample(final RowerSample payload) {
            ScopeFragment.this.onRowerSample(payload);
        }

        @Override
        public String getName() {
            // Name the listener reports to the workout sample registry.
            return "ScopeFragment";
        }
    };
    /**
     * Caches the latest rower sample for the corrected-handle and force channels.
     */
    public void onRowerSample(RowerSample payload) {
        lastRowerSample = payload;
    }
}
