/*
 * Collects a pace from four number pickers and turns it into a speed value. Each picker's listener
 * adds only the change (newVal minus oldVal) times its weight to a running seconds total. The
 * weights are 60, 10, 1 and 0.1. After every change, speed is recomputed as 500 divided by that
 * total, and getPace returns it.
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

public class PacePickerDialog extends ErgoDialogFragment {


    /**
     * Running total built only from picker changes, so a picker's starting value does not count
     * until it is changed.
     */
    private float seconds;
    /**
     * Recomputed after each picker change; zero whenever seconds is zero.
     */
    private float speed;

    private CustomIntervalDialog customIntervalDialog = null;

    public PacePickerDialog() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pace_picker_dialog, container, false);

        // Setting a click listener makes the root clickable, so taps on the dialog background are
        // consumed with no action.
        view.setOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View v) {

            }
        });

        // A newly created view starts with a speed of zero until a picker is changed.
        speed = 0;

        NumberPicker numberPickerMinsLSB = (NumberPicker) view.findViewById(R.id.number_picker_mins_lsb);
        NumberPicker numberPickerSecsMSB = (NumberPicker) view.findViewById(R.id.number_picker_secs_msb);
        NumberPicker numberPickerSecsLSB = (NumberPicker) view.findViewById(R.id.number_picker_secs_lsb);
        NumberPicker numberPickerMS = (NumberPicker) view.findViewById(R.id.number_picker_ms);

        numberPickerMinsLSB.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                float olds = speed;

                // Moving this picker from 1 to 2 adds 60 seconds; Math.max keeps the total from
                // going below zero if the deltas overshoot.
                seconds = Math.max(0, seconds - (oldVal * 60) + (newVal * 60));
                // Speed is 500 divided by seconds. For example, 2:00.0 gives 500/120 ≈ 4.17. A
                // total of zero gives a speed of 0.
                speed = seconds > 0 ? 500f/seconds : 0;

                Timber.tag("numberpicker").d("old speed: %.2f, new speed: %.2f", olds, speed);
            }
        });

        numberPickerSecsMSB.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                float olds = speed;

                // Weight 10: moving from 3 to 4 adds 10 seconds.
                seconds = Math.max(0, seconds - (oldVal * 10) + (newVal * 10));
                speed = seconds > 0 ? 500f/seconds : 0;

                Timber.tag("numberpicker").d("old speed: %.2f, new speed: %.2f", olds, speed);
            }
        });

        numberPickerSecsLSB.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                float olds = speed;

                // Weight 1: each step adds or removes one second.
                seconds = Math.max(0, seconds - (oldVal) + (newVal));
                speed = seconds > 0 ? 500f/seconds : 0;

                Timber.tag("numberpicker").d("old speed: %.2f, new speed: %.2f", olds, speed);
            }
        });

        numberPickerMS.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                float olds = speed;

                // Weight 0.1 in float arithmetic, so repeated steps can leave small rounding
                // remainders in seconds.
                seconds = Math.max(0, seconds - (oldVal * 0.1f) + (newVal * 0.1f));
                speed = seconds > 0 ? 500f/seconds : 0;

                Timber.tag("numberpicker").d("old speed: %.2f, new speed: %.2f", olds, speed);
            }
        });

        return view;
    }

    /**
     * Returns the derived speed, not the time; for example, 1:40.0 on the pickers gives 500/100 =
     * 5.0.
     */
    public float getPace() {
        return speed;
    }

    public void setCustomIntervalDialog(CustomIntervalDialog customIntervalDialog) {
        this.customIntervalDialog = customIntervalDialog;
    }

}
