/*
 * Lets the user pick a duration on five wheels (hours, minute tens and units, second tens and
 * units) held together as one total of seconds. initWith sets a start value, applied at once if
 * the wheels exist or later by onCreateView. Each wheel's listener adjusts the total by the change
 * in its value times that wheel's weight. onDestroyView drops the wheels, so a later initWith only
 * stores its value, and getSeconds reports the total.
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

public class TimePickerDialog extends ErgoDialogFragment {

    private NumberPicker numberPickerHours;
    private NumberPicker numberPickerMinMSD;
    private NumberPicker numberPickerMinLSD;
    private NumberPicker numberPickerSecMSD;
    private NumberPicker numberPickerSecLSD;

    /**
     * -1 marks no value yet; getSeconds reports it as 0 and every listener turns it into 0 before
     * adjusting.
     */
    private int seconds = -1;

    /**
     * When loading a this dialog from elsewhere, the start value for starting counting can be set with this method
     *
     * @param start the start value to display and use
     */
    public void initWith(final int start) {
        this.seconds = start;
        Timber.d("Overriding start value to %d", start);
        // The hours picker stands in for "view exists"; it is null before onCreateView and after
        // onDestroyView.
        if (this.numberPickerHours != null) {
            updateViewWith(start);
        }
        Timber.d("View updated");
    }

    /**
     * Override the value this view is displaying, must only be called inside UI thread
     * @param seconds the bew value to display
     */
    private void updateViewWith(final int seconds) {
        Timber.i("Updating view info !");
        try {
            // Minutes here are the remainder after hours. Example: 3725 s
            // gives hours 1, minute digits 0 and 2, and second digits 0 and 5.
            int secMSD = (seconds % 60) / 10;
            int secLSD = (seconds % 60) - (secMSD * 10);
            int minutes = (seconds / 60) % 60;
            int minMSD = minutes / 10;
            int minLSD = minutes - (minMSD * 10);
            // Hours wrap at 60: 216000 s gives 0 hours and 219600 s gives 1.
            int hoursMSD = ((seconds / 3600) % 60);
            // The hours wheel shows the whole hour count, e.g. 12 shows as 12.
            int hours = hoursMSD;

            int displayableSecondsBaseValue = seconds % 216000; // 216000 = 60 * 60 * 60

            Timber.d("Resolved value as %d : %d %d : %d %d ", hours, minMSD, minLSD, secMSD, secLSD);
            // The hours wheel's maximum is raised when the value exceeds it, so setValue can show
            // it.
            if (hours > this.numberPickerHours.getMaxValue()) this.numberPickerHours.setMaxValue(hours);
            this.numberPickerHours.setValue(hours);
            this.numberPickerSecLSD.setValue(secLSD);
            this.numberPickerSecMSD.setValue(secMSD);
            this.numberPickerMinLSD.setValue(minLSD);
            this.numberPickerMinMSD.setValue(minMSD);
        } catch (Exception e) {
            Timber.d(e, "Error in number picker");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.time_picker_dialog, container, false);
        view.setOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View v) {
                // DO NOT REMOVE ! This will capture the click event and will avoid further distribution of this click event ...
            }
        });

        numberPickerHours = view.findViewById(R.id.number_picker_hours);
        numberPickerMinMSD = view.findViewById(R.id.number_picker_mins_msb);
        numberPickerMinLSD = view.findViewById(R.id.number_picker_mins_lsb);
        numberPickerSecMSD = view.findViewById(R.id.number_picker_secs_msb);
        numberPickerSecLSD = view.findViewById(R.id.number_picker_secs_lsb);

        //Set a value change listener for NumberPicker
        numberPickerHours.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Replaces this wheel's old contribution with the new one. For example 3725 s with
                // hours 1→2 gives 3725 − 3600 + 7200 = 7325. Starting from no value, hours 5→4
                // would give −3600, which is clamped to 0.
                if (TimePickerDialog.this.seconds == -1) TimePickerDialog.this.seconds = 0;
                int oldValue = TimePickerDialog.this.seconds;
                TimePickerDialog.this.seconds = Math.max(0, TimePickerDialog.this.seconds - (oldVal * 60 * 60) + (newVal * 60 * 60));
            }
        });

        numberPickerMinMSD.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (TimePickerDialog.this.seconds == -1) TimePickerDialog.this.seconds = 0;
                int oldValue = TimePickerDialog.this.seconds;
                // Each step on this wheel is 10 minutes, 600 s.
                TimePickerDialog.this.seconds = Math.max(0, TimePickerDialog.this.seconds - (oldVal * 10 * 60) + (newVal * 10 * 60));
            }
        });

        numberPickerMinLSD.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (TimePickerDialog.this.seconds == -1) TimePickerDialog.this.seconds = 0;
                int oldValue = TimePickerDialog.this.seconds;
                // Each step on this wheel is 60 s.
                TimePickerDialog.this.seconds = Math.max(0, TimePickerDialog.this.seconds - (oldVal * 60) + (newVal * 60));
            }
        });

        numberPickerSecMSD.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (TimePickerDialog.this.seconds == -1) TimePickerDialog.this.seconds = 0;
                int oldValue = TimePickerDialog.this.seconds;
                // Each step on this wheel is 10 s.
                TimePickerDialog.this.seconds = Math.max(0, TimePickerDialog.this.seconds - (oldVal * 10) + (newVal * 10));
            }
        });

        numberPickerSecLSD.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (TimePickerDialog.this.seconds == -1) TimePickerDialog.this.seconds = 0;
                int oldValue = TimePickerDialog.this.seconds;
                // Each step on this wheel is 1 s.
                TimePickerDialog.this.seconds = Math.max(0, TimePickerDialog.this.seconds - (oldVal) + (newVal));
            }
        });

        // Applies a value that initWith stored before the wheels existed.
        if (this.seconds != -1) updateViewWith(this.seconds);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.numberPickerMinMSD = null;
        this.numberPickerMinLSD = null;
        this.numberPickerSecLSD = null;
        this.numberPickerSecMSD = null;
        this.numberPickerHours = null;
    }

    /**
     * Never negative while set through the listeners, which clamp at 0; an unset value reads as 0.
     */
    public int getSeconds() {
        return this.seconds == -1 ? 0 : this.seconds;
    }
}
