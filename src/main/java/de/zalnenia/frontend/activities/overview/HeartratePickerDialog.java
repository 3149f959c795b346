/*
 * Three number pickers give the hundreds, tens and units of a heart rate, which getHeartrate
 * returns. heartrate is reset to 0 each time the view is created. After that, each picker listener
 * swaps its old digit's share for the new one, so the total follows the changes. For example,
 * moving the tens picker from 0 to 7 and then the units picker from 0 to 2 gives 72.
 */
package de.zalnenia.frontend.activities.overview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.shawnlin.numberpicker.NumberPicker;

import de.zalnenia.R;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoDialogFragment;

import timber.log.Timber;

public class HeartratePickerDialog extends ErgoDialogFragment {
    /**
     * Sum of the three digit shares; after the reset in onCreateView only the picker listeners
     * change it.
     */
    private int heartrate;

    /**
     * Stays null until setCustomIntervalDialog is called.
     */
    private CustomIntervalDialog customIntervalDialog = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.heartrate_picker_dialog, container, false);

        view.setOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View v) {
                //nop
            }
        });

        // Reset on every creation, so a value from an earlier showing of the dialog is dropped.
        heartrate = 0;

        NumberPicker numberPickerBPMMSD = (NumberPicker) view.findViewById(R.id.number_picker_bpm_msd);
        NumberPicker numberPickerBPMMiddle = (NumberPicker) view.findViewById(R.id.number_picker_bpm_middle);
        NumberPicker numberPickerBPMLSD = (NumberPicker) view.findViewById(R.id.number_picker_bpm_lsd);

        numberPickerBPMMSD.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int oldBPM = heartrate;
                // Clamped at 0, e.g. 150 with the hundreds picker going from 1 to 2 becomes 150 -
                // 100 + 200 = 250.
                heartrate = Math.max(0, heartrate - oldVal * 100 + newVal * 100);
                Timber.tag("numberpicker").d("old heart rate: %d, new heart rate: %d", oldBPM, heartrate);
            }
        });

        numberPickerBPMMiddle.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int oldBPM = heartrate;
                heartrate = Math.max(0, heartrate - oldVal * 10 + newVal * 10);
                Timber.tag("numberpicker").d("old heart rate: %d, new heart rate: %d", oldBPM, heartrate);
            }
        });

        numberPickerBPMLSD.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int oldBPM = heartrate;
                // Units carry weight 1; the same swap rule applies.
                heartrate = Math.max(0, heartrate - oldVal + newVal);
                Timber.tag("numberpicker").d("old heart rate: %d, new heart rate: %d", oldBPM, heartrate);
            }
        });
        return view;
    }

    public int getHeartrate() {
        return heartrate;
    }

    public void setCustomIntervalDialog(CustomIntervalDialog customIntervalDialog) {
        this.customIntervalDialog = customIntervalDialog;
    }
}
