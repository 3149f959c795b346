/*
 * Builds a dialog of rowing resistance settings. onCreateView inflates the layout, shows a boat
 * speed factor slider and text field when the user manager permits it, and offers a heart rate
 * target slider. It also builds a multiple-choice banner whose click handlers switch the shared
 * DynamicResistanceController between manual, automatic and heart rate stepping. Closing works
 * through a local broadcast: the header close button sends ACTION_CLOSE_THIS_DIALOG, and the
 * receiver registered between onStart and onStop dismisses the dialog. The hosting activity must
 * implement RowingSettingsFragmentInteraction, which is checked in onAttach and called in
 * onResume.
 */
package de.zalnenia.frontend.activities.rowing.visualization;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.resistance.DynamicResistanceController;
import de.zalnenia.backend.persistence.RowingStorage;
import de.zalnenia.backend.workout.BoatSimulatorEleven;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoDialogFragment;
import de.zalnenia.frontend.activities.rowing.Rowing;
import de.zalnenia.frontend.custumviews.Banner;
import de.zalnenia.frontend.custumviews.DialogHeader;
import de.zalnenia.frontend.custumviews.MultiBannerTable;
import de.zalnenia.frontend.custumviews.MultipleChoiceBanner;

import java.util.ArrayList;
import java.util.Arrays;

import timber.log.Timber;

public class RowingSettingsFragment extends ErgoDialogFragment {

    /**
     * Set in onAttach from the host activity and used in onResume, so onAttach must run before the
     * dialog resumes.
     */
    private RowingSettingsFragmentInteraction mCallback;
    /**
     * Container of the heart rate slider; it is visible only while heart rate stepping is enabled
     * (see updateHRView).
     */
    private RelativeLayout mHeartRateRoot;
    private MultiBannerTable multiBannerTable;
    SeekBar seekbarBootFaktor;
    EditText etBootsfaktor;
    /**
     * Root of the inflated layout, kept so getView and the listeners can reach it; onDestroyView
     * sets it to null.
     */
    View view;

    @Override
    public View getView() {
        // Returns the field rather than the framework's stored view, so after onDestroyView this
        // yields null.
        return view;
    }

    public interface RowingSettingsFragmentInteraction {
        void onViewOpened(RowingSettingsFragment fragment);
    }

    /**
     * Label showing the heart rate slider value; it is re-looked-up lazily if it was cleared.
     */
    TextView tvProgressLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.rowing_settings_fragment, container, false);
        // Heart rate option entries and their enabled state depend on this snapshot taken once at
        // creation, not on later connection changes.
        boolean isHRMConnected = ErgoApplication.getHeartRateMonitor() != null && ErgoApplication.getHeartRateMonitor().isConnected();

        RelativeLayout rl = view.findViewById(R.id.dialogBackground);
        try {
            // Alpha 200 of 255 gives a mostly opaque black backdrop behind the dialog content; a
            // failure here is only logged.
            rl.setBackgroundColor(Color.argb(200, 0, 0, 0));
        }
        catch (Exception e) {
            Timber.w(e);
        }

        mHeartRateRoot = (RelativeLayout) view.findViewById(R.id.seekBarContainer);
        multiBannerTable = (MultiBannerTable) view.findViewById(R.id.multiBannerTable);
        // The slider value starts from the stored heart rate and is written back to storage only
        // when the header close button is pressed.
        heartrate = RowingStorage.getHeartRate();

        DialogHeader header = view.findViewById(R.id.dialogHeader);
        header.setTitle(getString(R.string.resistance_settings_title));
        header.setCloseBtnOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View v) {
                // Persist the possibly edited heart rate before broadcasting the close action;
                // dismissing by other means skips this save.
                RowingStorage.setHeartRate(heartrate);
                closeSettings();
            }
        });

        // The boat speed factor controls exist only on this hardware variant and only for users
        // allowed to change the factor; otherwise seekbarBootFaktor and etBootsfaktor stay null.
        if (ErgoApplication.isEightEleven()) {
            if (ErgoApplication.getUserManager() != null && ErgoApplication.getUserManager().canChangeBoatSpeedFactor()) {
                view.findViewById(R.id.rlBootsfaktor).setVisibility(View.VISIBLE);
                seekbarBootFaktor = (SeekBar) view.findViewById(R.id.seekBarBootFaktor);
                etBootsfaktor = (EditText) view.findViewById(R.id.etBootsfaktor);
                etBootsfaktor.setText(seekbarBootFaktor.getProgress() + "");
                float bootsfaktor = BoatSimulatorEleven.getBoatSpeedFactor(getContext());
                // A stored factor above zero puts the slider in its coarse mode (max 8, whole
                // steps); e.g. 2.7 shows "2.7" in the field and progress 2.
                if (bootsfaktor > 0) {
                    seekbarBootFaktor.setMax(8);
                    etBootsfaktor.setText(bootsfaktor + "");
                    seekbarBootFaktor.setProgress((int) bootsfaktor);
                }
                seekbarBootFaktor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags are handled, so the programmatic setProgress/setMax
                        // calls below, which report fromUser false, do not re-enter this logic.
                        if (fromUser) {
                            // The first drag after coarse mode switches to tenths: at max 8 a
                            // progress of 3 becomes max 80 and progress 30, so the factor below is
                            // 30 × 0.1 = 3.0.
                            if (seekbarBootFaktor.getMax() == 8) {
                                seekbarBootFaktor.setMax(80);
                                seekbarBootFaktor.setProgress(progress * 10);
                            }
                            seekbarBootFaktor.setMax(80);
                            // Progress counts tenths, so progress 15 stores and shows a factor of
                            // 1.5.
                            float factor = seekBar.getProgress() * 0.1f;
                            etBootsfaktor.setText(factor  + "");
                            BoatSimulatorEleven.updateBoatSpeedFactor(getContext(), factor);
                            // A slider at zero is replaced with 0.01, so the stored factor never
                            // ends up at 0 from the slider.
                            if (seekBar.getProgress() <= 0) {
                                etBootsfaktor.setText(0.01 + "");
                                BoatSimulatorEleven.updateBoatSpeedFactor(getContext(), 0.01f);
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                // Applies a typed factor when the keyboard's Done action fires; any other action
                // returns false so the default handling still runs.
                etBootsfaktor.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (etBootsfaktor.getText() != null) {
                            try {
                                // Typed values put the slider back in coarse mode, where progress
                                // is the rounded whole factor.
                                seekbarBootFaktor.setMax(8);
                                if (etBootsfaktor.getText().toString().contains(".")) {
                                    // Decimal input is stored exactly but shown rounded: "2.6"
                                    // stores 2.6 and sets progress 3.
                                    float tempBF = Math.round(Float.parseFloat(etBootsfaktor.getText().toString()));
                                    seekbarBootFaktor.setProgress((int) tempBF);
                                    BoatSimulatorEleven.updateBoatSpeedFactor(getContext(), Float.parseFloat(etBootsfaktor.getText().toString()));
                                    // The slider stops at 8 while the stored factor keeps the
                                    // typed value; "12.0" stores 12.0 and shows progress 8.
                                    if (tempBF > 8) {
                                        seekbarBootFaktor.setProgress(8);
                                    } else {
                                        seekbarBootFaktor.setProgress((int) tempBF);
                                    }
                                } else {
                                    // Whole-number input is parsed as float and rounded, so "5"
                                    // stores 5 and sets progress 5.
                                    int tempBF = Math.round(Float.parseFloat(etBootsfaktor.getText().toString()));
                                    seekbarBootFaktor.setProgress(tempBF);
                                    BoatSimulatorEleven.updateBoatSpeedFactor(getContext(), tempBF);
                                    if (tempBF > 8) {
                                        seekbarBootFaktor.setProgress(8);
                                    } else {
                                        seekbarBootFaktor.setProgress(tempBF);
                                    }
                                }
                            }
                            catch (Exception ex) {
                                // Unparseable text such as an empty field is only logged; the
                                // previous factor remains stored.
                                Timber.e(ex);
                            }
                        }
                        // The keyboard is hidden after Done whether or not parsing succeeded.
                        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        return true;
                    } else {
                        return false;
                    }
                });
            }
        }

        SeekBar seek = (SeekBar) view.findViewById(R.id.seekBar);
        seek.setProgress(heartrate);
        // seekBarChangeListener updates the label while dragging and sends the target to the
        // controller only when the drag ends.
        seek.setOnSeekBarChangeListener(seekBarChangeListener);
        tvProgressLabel = (TextView) view.findViewById(R.id.textView);
        tvProgressLabel.setText(getString(R.string.heart) + heartrate);

        Banner automaticRelistOptionBanner = null;
        String optionsArray[];
        // Choice indices in the banner: manual is always 0, and -1 marks an option absent from
        // optionsArray.
        int onSettingManualId = 0;
        int onSettingAutoId = -1;
        int onSettingsHeartrateId = -1;
        boolean isHeartrateSteppingOptionEnabled = ErgoApplication.getDynamicResistanceController().isHeartrateResistanceSteppingOptionEnabled();
        boolean isAutomaticResistanceOptionAvailable = ErgoApplication.getDynamicResistanceController().isAutomaticResistanceSteppingOptionAvailable();
        // The list order fixes the indices; e.g. heart rate enabled and automatic available gives
        // [manual, auto, heart rate] with ids 0, 1, 2, while heart rate without automatic gives
        // [manual, heart rate] with heart rate at 1.
        if (isHeartrateSteppingOptionEnabled) {
            if (!isAutomaticResistanceOptionAvailable) {
                onSettingsHeartrateId = 1;
                // Only the heart rate label text differs with the monitor connection; the option
                // keeps its index either way.
                if (isHRMConnected) {
                    optionsArray = new String[]{
                            getString(R.string.resistance_settings_manual),
                            getString(R.string.resistance_settings_heartrate)
                    };
                } else {
                    optionsArray = new String[]{
                            getString(R.string.resistance_settings_manual),
                            getString(R.string.resistance_settings_heartrate_nc)
                    };
                }
            } else {
                onSettingAutoId = 1;
                onSettingsHeartrateId = 2;
                if (isHRMConnected) {
                    optionsArray = new String[]{
                            getString(R.string.resistance_settings_manual),
                            getString(R.string.resistance_settings_auto),
                            getString(R.string.resistance_settings_heartrate)
                    };
                } else {
                    optionsArray = new String[]{
                            getString(R.string.resistance_settings_manual),
                            getString(R.string.resistance_settings_auto),
                            getString(R.string.resistance_settings_heartrate_nc)
                    };
                }
            }
        } else {
            if (!isAutomaticResistanceOptionAvailable) {
                optionsArray = new String[]{
                        getString(R.string.resistance_settings_manual),
                };
            } else {
                onSettingAutoId = 1;
                optionsArray = new String[]{
                        getString(R.string.resistance_settings_manual),
                        getString(R.string.resistance_settings_auto),
                };
            }
        }

        ArrayList<String> optionsList = new ArrayList<>(Arrays.asList(optionsArray));
        MultipleChoiceBanner resistanceMode = new MultipleChoiceBanner(getActivity(), getString(R.string.resistance_settings_modes), optionsList, R.drawable.icon_weight);
        resistanceMode.setCheckBoxColor(Banner.CheckBoxColor.AUGLETICS);

        // init current resistance stepping stats
        if (ErgoApplication.getDynamicResistanceController().isAutomaticResistanceSteppingEnabled()) {
            resistanceMode.setChoiceChecked(onSettingAutoId);
        } else if (ErgoApplication.getDynamicResistanceController().isHeartrateResistanceSteppingEnabled() && isHeartrateSteppingOptionEnabled) {
            resistanceMode.setChoiceChecked(onSettingsHeartrateId);
            mHeartRateRoot.setVisibility(View.VISIBLE);
        } else {
            resistanceMode.setChoiceChecked(onSettingManualId);
        }

        final int finalId_manual = onSettingManualId;
        // Manual mode turns both stepping modes off in the shared controller, then updates the
        // check mark and hides the heart rate slider via updateHRView.
        resistanceMode.setChoiceClickListener(onSettingManualId, new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View v) {
                DynamicResistanceController rc = ErgoApplication.getDynamicResistanceController();
                if (rc.isHeartrateResistanceSteppingEnabled()) {
                    rc.setHeartrateResistanceStepping(false);
                }
                if (rc.isAutomaticResistanceSteppingEnabled()) {
                    rc.setAutomaticResistanceStepping(false);
                }
                resistanceMode.setChoiceChecked(finalId_manual);
                updateHRView();
            }
        });

        // The automatic handler is attached only when that option is in the list.
        if (onSettingAutoId != -1) {
            final int finalId_automatic = onSettingAutoId;
            // Selecting automatic stepping turns heart rate stepping off first, so at most one
            // stepping mode is left enabled.
            resistanceMode.setChoiceClickListener(onSettingAutoId, new ErgoOnClickListener() {
                @Override
                public void onClickEvent(View v) {
                    DynamicResistanceController rc = ErgoApplication.getDynamicResistanceController();
                    if (rc.isHeartrateResistanceSteppingEnabled()) {
                        rc.setHeartrateResistanceStepping(false);
                    }
                    if (!rc.isAutomaticResistanceSteppingEnabled()) {
                        rc.setAutomaticResistanceStepping(true);
                    }
                    resistanceMode.setChoiceChecked(finalId_automatic);
                    updateHRView();
                }
            });
        }

        if (isHeartrateSteppingOptionEnabled) {
            final int finalId_heartrate = onSettingsHeartrateId;
            // Selecting heart rate stepping enables it and disables automatic stepping, then shows
            // the heart rate slider.
            resistanceMode.setChoiceClickListener(onSettingsHeartrateId, new ErgoOnClickListener() {
                @Override
                public void onClickEvent(View v) {
                    DynamicResistanceController rc = ErgoApplication.getDynamicResistanceController();
                    if (!rc.isHeartrateResistanceSteppingEnabled()) {
                        rc.setHeartrateResistanceStepping(true);
                    }
                    if (rc.isAutomaticResistanceSteppingEnabled()) {
                        rc.setAutomaticResistanceStepping(false);
                    }
                    resistanceMode.setChoiceChecked(finalId_heartrate);
                    updateHRView();
                }
            });
            // Without a connected monitor the heart rate choice is shown but cannot be selected.
            resistanceMode.setChoiceEnabled(onSettingsHeartrateId, isHRMConnected);
        }

        // With only the manual option there is nothing to choose, so the mode banner is left out.
        if (optionsArray.length > 1) {
            multiBannerTable.addBanner(resistanceMode);
        }

        automaticRelistOptionBanner = new Banner(getActivity(), getString(R.string.resistance_settings_recalibrate), R.drawable.icon_recalibrate_auto);
        automaticRelistOptionBanner.setDescText(getString(R.string.resistance_settings_recalibrate_desc));
        // Starting calibration casts the host to Rowing, so this banner relies on being hosted by
        // that activity.
        automaticRelistOptionBanner.setClickListener(new ErgoOnClickListener("recalibrate-banner-rowing-setting-frag") {
            @Override
            public void onClickEvent(View btnV) {
                 ((Rowing) getActivity()).startCalibration();
            }
        });
        // The recalibration banner is added only when not on the isEightEleven variant.
        if (!ErgoApplication.isEightEleven()) {
            multiBannerTable.addBanner(automaticRelistOptionBanner);
        }
        if (ErgoApplication.isEightEleven()) {
        }
        return view;
    }

    /**
     * Called after each mode click to sync the heart rate slider visibility with the controller;
     * it does nothing before the view is built.
     */
    void updateHRView() {
        if (mHeartRateRoot == null) {
            return;
        }

        if (ErgoApplication.getDynamicResistanceController().isHeartrateResistanceSteppingEnabled()) {
            mHeartRateRoot.setVisibility(View.VISIBLE);
        } else {
            mHeartRateRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Heart rate target currently on the slider; it is written to RowingStorage only by the header
     * close button.
     */
    int heartrate;
    /**
     * Action shared by closeSettings and the receiver's filter; both must use the same string for
     * closing to work.
     */
    final String ACTION_CLOSE_THIS_DIALOG = "RowingSettingsFragment_action_close";
    void closeSettings() {
        // Closing goes through a local broadcast instead of calling dismiss directly, so it only
        // takes effect while the receiver is registered between onStart and onStop.
        Intent i = new Intent(ACTION_CLOSE_THIS_DIALOG);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Notifies the host each time the dialog resumes, not only on first display.
        mCallback.onViewOpened(this);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        if (!(context instanceof RowingSettingsFragmentInteraction)) {
            throw new RuntimeException("You must implement the base interface");
        }
        mCallback = (RowingSettingsFragmentInteraction) context;
    }

    /**
     * Dismisses the dialog when the close action arrives; intents without an action are ignored.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            if (intent.getAction().equalsIgnoreCase(ACTION_CLOSE_THIS_DIALOG)) {
                dismiss();
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        try {
            // Registration failures are only logged, in which case the close button no longer
            // dismisses the dialog.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                    new IntentFilter(ACTION_CLOSE_THIS_DIALOG));
        }
        catch (Exception ex) {
            Timber.d(ex, "err while registering close receiver!");
        }
    }

    @Override
    public void onStop() {
        try {
            // Unregistering in onStop pairs with onStart, so a close broadcast sent while stopped
            // is not received.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        } catch (Exception e) {
            Timber.d(e, "failed to remove broadcast receiver!");
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Clears the view references so the listeners' lazy lookup and getView see null after the
        // view is gone.
        view = null;
        tvProgressLabel = null;
        super.onDestroyView();
    }

    private final SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The controller's target is updated once when a drag ends, rather than on every
            // intermediate value.
            heartrate = seekBar.getProgress();
            ErgoApplication.getDynamicResistanceController().setHeartrateAutoAim(seekBar.getProgress());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
            // The field follows every change, including programmatic ones, while the controller is
            // updated only in onStopTrackingTouch.
            heartrate = progress;
            // Re-finds the label through view when it was cleared; this relies on view still being
            // set.
            if (tvProgressLabel == null) {
                tvProgressLabel = (TextView) view.findViewById(R.id.textView);
            }
            tvProgressLabel.setText(getString(R.string.heart) + progress);
        }
    };
}
