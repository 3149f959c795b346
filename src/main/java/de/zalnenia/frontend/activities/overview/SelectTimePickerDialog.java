/*
 * Lets the user pick a duration on five number pickers: hours, tens and units of minutes, and tens
 * and units of seconds. The running total in seconds lives in `seconds`, where -1 means no value
 * has been set. `initWith` can be called before or after the view exists. It splits the total into
 * digits for the pickers at once, or later in `onCreateView`. Each picker's change listener shifts
 * the total by the digit difference times that picker's weight, and `getSeconds` reads the result.
 */
package de.zalnenia.frontend.activities.overview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.shawnlin.numberpicker.NumberPicker;

import de.zalnenia.R;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoDialogFragment;

import timber.log.Timber;

public class SelectTimePickerDialog extends ErgoDialogFragment {

    private NumberPicker numberPickerHours;
    private NumberPicker numberPickerMinMSD;
    private NumberPicker numberPickerMinLSD;
    private NumberPicker numberPickerSecLSD;
    private NumberPicker numberPickerSecMSD;

    /**
     * -1 marks that neither `initWith` nor any picker change has set a value yet.
     */
    private int seconds = -1;

    /**
     * While no view exists, only the value is stored; `onCreateView` applies it to the pickers
     * later.
     */
    public void initWith(int seconds){
        this.seconds = seconds;
        Timber.d("Overriding start value to %d", seconds);
        if (numberPickerHours != null){
            updateViewWith(seconds);
        }
        Timber.d("View updated");
    }


    private void updateViewWith(int seconds) {
        Timber.i("Updating view info !");
        try {
            // Splits the total into picker digits. For 3725 s: 3725 % 60 = 5 gives second digits 0
            // and 5; 3725 / 60 = 62, and 62 % 60 = 2, gives minute digits 0 and 2; 3725 / 3600 = 1
            // hour. The pickers show 1 : 0 2 : 0 5.
            final int secMSD = seconds % 60 / 10;
            final int secLSD = seconds % 60 - secMSD * 10;
            final int minutes = (seconds / 60) % 60;
            final int minMSD = minutes / 10;
            final int minLSD = minutes - minMSD * 10;
            // Hours are taken modulo 60 and shown whole, so 12 h shows as 12.
            final int hour = (seconds / 3600) % 60;

            final int s = seconds % 216000;
            Timber.d("Resolved value as %d : %d %d : %d %d ", hour,  minMSD, minLSD, secMSD, secLSD);
            // The hour picker's maximum is raised when needed, so a large hour value still fits
            // its range.
            if (hour > numberPickerHours.getMaxValue()) numberPickerHours.setMaxValue(hour);
            numberPickerHours.setValue(hour);
            numberPickerSecLSD.setValue(secLSD);
            numberPickerSecMSD.setValue(secMSD);
            numberPickerMinLSD.setValue(minLSD);
            numberPickerMinMSD.setValue(minMSD);
        } catch (Exception e){
            Timber.d(e,"Error in number picker");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.select_time_dialog,container, false);

        // swallow clicks on the dialog content
        view.setOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View v) {

            }
        });

        numberPickerHours = view.findViewById(R.id.number_picker_hours);
        numberPickerMinMSD =view.findViewById(R.id.number_picker_mins_msb);
        numberPickerMinLSD = view.findViewById(R.id.number_picker_mins_lsb);
        numberPickerSecMSD = view.findViewById(R.id.number_picker_secs_msb);
        numberPickerSecLSD = view.findViewById(R.id.number_picker_secs_lsb);
        // The five listeners differ only in weight: 3600, 600, 60, 10 and 1 seconds. An unset
        // total counts as 0 first. The result is clamped at 0. For example, moving the minute-tens
        // picker from 0 to 3 on 3725 gives 3725 + 1800 = 5525.
        numberPickerHours.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if(seconds == -1){
                    seconds = 0;
                }
                int oldDuration = seconds;
                seconds = Math.max(0, seconds - oldVal * 3600 + newVal * 3600);
                Timber.tag("numberpicker").d("old duration: %d, new duration: %d", oldDuration, seconds);

            }
        });
        numberPickerMinMSD.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if(seconds == -1){
                    seconds = 0;
                }
                int oldDuration = seconds;
                seconds = Math.max(0, seconds - oldVal * 600 + newVal * 600);
                Timber.tag("numberpicker").d("old duration: %d, new duration: %d", oldDuration, seconds);

            }
        });
        numberPickerMinLSD.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if(seconds == -1){
                    seconds = 0;
                }
                int oldDuration = seconds;
                seconds = Math.max(0, seconds - oldVal * 60 + newVal * 60);
                Timber.tag("numberpicker").d("old duration: %d, new duration: %d", oldDuration, seconds);
            }
        });
        numberPickerSecMSD.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if(seconds == -1){
                    seconds = 0;
                }
                int oldDuration = seconds;
                seconds = Math.max(0, seconds - oldVal * 10 + newVal * 10);
                Timber.tag("numberpicker").d("old duration: %d, new duration: %d", oldDuration, seconds);

            }
        });
        numberPickerSecLSD.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if(seconds == -1){
                    seconds = 0;
                }
                int oldDuration = seconds;
                seconds = Math.max(0, seconds - oldVal + newVal);
                Timber.tag("numberpicker").d("old duration: %d, new duration: %d", oldDuration, seconds);

            }
        });
        // Applies a value that `initWith` stored before the pickers existed.
        if (seconds != -1){
            Timber.d("Updating values from constructor");
            updateViewWith(seconds);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        numberPickerMinMSD = null;
        numberPickerMinLSD = null;
        numberPickerSecLSD = null;
        numberPickerSecMSD = null;
        numberPickerHours = null;

    }

    /**
     * An unset total is reported as 0 rather than -1.
     */
    public int getSeconds() {
        if (seconds == -1){
            return 0;
        }
        return seconds;
    }
}
