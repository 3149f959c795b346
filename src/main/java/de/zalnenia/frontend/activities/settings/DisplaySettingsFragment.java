/*
 * A settings dialog for screen brightness, seat recognition and screen-off timeout, all wired up
 * in onCreateView. The slider reads the system SCREEN_BRIGHTNESS once when the view is created,
 * and each user drag writes it back, scaled down by 0.6 on EIGHT_PRO devices. The checkbox mirrors
 * the flag in SeatSensorStorage. The four timeout bubbles share one code in DisplayStorage (1, 10,
 * 120 or -1). That code picks both a millisecond value for ScreenTimeoutPersistanceHelper and the
 * bubble to activate, and a matching stored code is pushed to the system again each time the view
 * is built.
 */
package de.zalnenia.frontend.activities.settings;

import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.config.device.DeviceModel;
import de.zalnenia.backend.persistence.DisplayStorage;
import de.zalnenia.backend.persistence.SeatSensorStorage;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoDialogFragment;
import de.zalnenia.frontend.custumviews.Bubble;
import de.zalnenia.frontend.custumviews.MultiLineBubbleTable;
import de.zalnenia.utils.ScreenTimeoutPersistanceHelper;

import timber.log.Timber;

public class DisplaySettingsFragment extends ErgoDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves it to the fragment framework to attach the
        // returned view to the container.
        final View view = inflater.inflate(R.layout.display_settings_fragment, container, false);
        // This table receives the four timeout bubbles at the end of the method, in ascending
        // duration.
        final MultiLineBubbleTable multiLineBubbleTable = view.findViewById(R.id.multi_line_bubble_table);

        final TextView headerText = view.findViewById(R.id.header_text);
        headerText.setText(getString(R.string.display_timeout_description));

        final TextView brightnessText = view.findViewById(R.id.brightness_text);
        brightnessText.setText(getString(R.string.display_brightness_description));

        final SeekBar brightnessSlider = view.findViewById(R.id.brightness_slider);
        // Settings.System.getInt without a default throws SettingNotFoundException when the key is
        // absent, which sends control to the catch below.
        try {
            // Maps stored brightness (0..255) back to slider percent, dividing by 0.6 first on
            // EIGHT_PRO devices. There stored 153 gives 153 / 0.6 = 255, then 255 / 2.55 = 100;
            // anything above 153 is capped at 100. Rounding gives back the percent that was set.
            brightnessSlider.setProgress(Math.min(100, Math.round((Settings.System.getInt(ErgoApplication.getCurrentActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) * (ErgoApplication.getDeviceType() == DeviceModel.EIGHT_PRO ? 1.0f / 0.6f : 1.0f)) / 2.55f)));
        } catch (final Settings.SettingNotFoundException e) {
            // With no stored brightness, it is set to 60 * 255 / 100 = 153 in integer math, which
            // the formula above reads back as 100 on EIGHT_PRO devices.
            Settings.System.putInt(ErgoApplication.getCurrentActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 60 * 255 / 100);
            brightnessSlider.setProgress(100);
        }

        // The listener is registered only outside Espresso tests, so dragging the slider in a test
        // run never writes the system brightness.
        if (!ErgoApplication.isEspressoTest()) {
            brightnessSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                    // Progress changes made in code are ignored; only drags by the user write the
                    // setting.
                    if (fromUser) {
                        // reduced brightness factor for EIGHT_PRO devices
                        float brightnessFactor = 1.0f;
                        if (ErgoApplication.getDeviceType() == DeviceModel.EIGHT_PRO) {
                            brightnessFactor = 0.6f;
                        }
                        // Example: progress 50 gives 50 / 100 * 255 * 0.6 = 76.5, truncated to 76
                        // on EIGHT_PRO, and 127.5, truncated to 127, elsewhere, so the written
                        // range is 0..153 or 0..255.
                        Settings.System.putInt(ErgoApplication.getCurrentActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) (progress / 100.0f * 255.0f * brightnessFactor));
                    }
                }

                // Nothing happens at the start or end of a drag; every step is already written in
                // onProgressChanged.
                @Override
                public void onStartTrackingTouch(final SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(final SeekBar seekBar) {
                }
            });
        }

        CheckBox enableSeatRecognitionCheckBox = view.findViewById(R.id.seatRecognitionBtn);
        // The box starts from the stored flag, so it shows the saved state each time the dialog
        // opens.
        enableSeatRecognitionCheckBox.setChecked(SeatSensorStorage.seatSensorEnabled());
        enableSeatRecognitionCheckBox.setOnClickListener(new ErgoOnClickListener("enable-seat-rec") {
            @Override
            public void onClickEvent(@NonNull final View v) {
                // A CheckBox toggles before its click listeners run, so isChecked here is the new
                // state that gets stored and logged.
                SeatSensorStorage.setSeatSensorEnabled(enableSeatRecognitionCheckBox.isChecked());
                Timber.d("seat recognition enabled: %b", enableSeatRecognitionCheckBox.isChecked());
            }
        });

        TextView enableSeatRec = view.findViewById(R.id.enableSeatRecognition);
        enableSeatRec.setText(getString(R.string.enable_seat_recognition));

        // The stored code is 1, 10 or 120 for that many minutes, or -1, which this screen treats
        // as four hours.
        final int timeout = DisplayStorage.getDisplayTimeout();

        // in minutes
        final Bubble setTimeout1Btn = new Bubble(ErgoApplication.getCurrentActivity());
        final Bubble setTimeout10Btn = new Bubble(ErgoApplication.getCurrentActivity());
        final Bubble setTimeout120Btn = new Bubble(ErgoApplication.getCurrentActivity());
        final Bubble setTimeout240Btn = new Bubble(ErgoApplication.getCurrentActivity());

        setTimeout1Btn.setText(getString(R.string.display_one_minute));
        setTimeout10Btn.setText(getString(R.string.display_ten_minutes));
        setTimeout120Btn.setText(getString(R.string.display_two_hours));
        setTimeout240Btn.setText(getString(R.string.display_four_hours));

        // These short labels are drawn inside each bubble; the longer strings set above are
        // separate text.
        setTimeout1Btn.setInBubbleText("1'");
        setTimeout10Btn.setInBubbleText("10'");
        setTimeout120Btn.setInBubbleText("2 h");
        setTimeout240Btn.setInBubbleText("4 h");

        // Only the four known codes write a timeout and activate a bubble. For any other stored
        // value this switch writes nothing and activates none.
        switch (timeout) {
            case 1: {
                // 1 minute = 60 * 1000 = 60000 ms.
                ScreenTimeoutPersistanceHelper.setScreenOffTimeout(ErgoApplication.getCurrentActivity(), String.valueOf(60000));
                setTimeout1Btn.setActivated();
                break;
            }
            case 10: {
                ScreenTimeoutPersistanceHelper.setScreenOffTimeout(ErgoApplication.getCurrentActivity(), String.valueOf(600000));
                setTimeout10Btn.setActivated();
                break;
            }
            case 120: {
                // 120 minutes = 120 * 60000 = 7200000 ms.
                ScreenTimeoutPersistanceHelper.setScreenOffTimeout(ErgoApplication.getCurrentActivity(), String.valueOf(7200000));
                setTimeout120Btn.setActivated();
                break;
            }
            case -1: {
                // -1 maps to 240 minutes = 240 * 60000 = 14400000 ms.
                ScreenTimeoutPersistanceHelper.setScreenOffTimeout(ErgoApplication.getCurrentActivity(), String.valueOf(14400000));
                setTimeout240Btn.setActivated();
                break;
            }
        }

        // All four handlers run in the same order: store the code, push the milliseconds, log the
        // read-back, then update the bubbles. Storing the code is what lets the switch above find
        // a matching case the next time the view is built.
        setTimeout1Btn.setOnClickListener(new ErgoOnClickListener("timeout-1") {
            @Override
            public void onClickEvent(@NonNull final View v) {
                DisplayStorage.setDisplayTimeout(1);
                ScreenTimeoutPersistanceHelper.setScreenOffTimeout(ErgoApplication.getCurrentActivity(), String.valueOf(60000));

                // The setting is read back only for the log line; if it is missing, nothing is
                // logged and the click still completes.
                try {
                    Timber.i("timeout set to: %d", Settings.System.getInt(ErgoApplication.getCurrentActivity().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
                } catch (final Settings.SettingNotFoundException e) {

                }

                // Only the clicked bubble is activated and the other three are cleared, so the
                // group acts as a single choice.
                setTimeout1Btn.setActivated();
                setTimeout10Btn.setDeActivated();
                setTimeout120Btn.setDeActivated();
                setTimeout240Btn.setDeActivated();
            }
        });
        setTimeout10Btn.setOnClickListener(new ErgoOnClickListener("timeout-10") {
            @Override
            public void onClickEvent(@NonNull final View v) {
                DisplayStorage.setDisplayTimeout(10);
                ScreenTimeoutPersistanceHelper.setScreenOffTimeout(ErgoApplication.getCurrentActivity(), String.valueOf(600000));

                try {
                    Timber.i("timeout set to: %d", Settings.System.getInt(ErgoApplication.getCurrentActivity().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
                } catch (final Settings.SettingNotFoundException e) {

                }

                setTimeout1Btn.setDeActivated();
                setTimeout10Btn.setActivated();
                setTimeout120Btn.setDeActivated();
                setTimeout240Btn.setDeActivated();
            }
        });
        setTimeout120Btn.setOnClickListener(new ErgoOnClickListener("timeout-120") {
            @Override
            public void onClickEvent(@NonNull final View v) {
                DisplayStorage.setDisplayTimeout(120);
                ScreenTimeoutPersistanceHelper.setScreenOffTimeout(ErgoApplication.getCurrentActivity(), String.valueOf(7200000));

                try {
                    Timber.i("timeout set to: %d", Settings.System.getInt(ErgoApplication.getCurrentActivity().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
                } catch (final Settings.SettingNotFoundException e) {

                }

                setTimeout1Btn.setDeActivated();
                setTimeout10Btn.setDeActivated();
                setTimeout120Btn.setActivated();
                setTimeout240Btn.setDeActivated();
            }
        });
        setTimeout240Btn.setOnClickListener(new ErgoOnClickListener("timeout-240") {
            @Override
            public void onClickEvent(@NonNull final View v) {
                // The code -1 is stored here instead of 240, matching case -1 in the switch above.
                DisplayStorage.setDisplayTimeout(-1);
                ScreenTimeoutPersistanceHelper.setScreenOffTimeout(ErgoApplication.getCurrentActivity(), String.valueOf(14400000));

                try {
                    Timber.i("timeout set to: %d ", Settings.System.getInt(ErgoApplication.getCurrentActivity().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
                } catch (final Settings.SettingNotFoundException e) {

                }

                setTimeout1Btn.setDeActivated();
                setTimeout10Btn.setDeActivated();
                setTimeout120Btn.setDeActivated();
                setTimeout240Btn.setActivated();
            }
        });

        // The bubbles are added only after their listeners and activation state are set.
        multiLineBubbleTable.addBubble(setTimeout1Btn);
        multiLineBubbleTable.addBubble(setTimeout10Btn);
        multiLineBubbleTable.addBubble(setTimeout120Btn);
        multiLineBubbleTable.addBubble(setTimeout240Btn);

        return view;
    }
}
