/*
 * Lets the user pick a repetition count from 1 to 20, or infinity, on a single number picker.
 * Picker values 1 to 21 are mapped to labels "1" to "20" plus the infinity symbol. Value 21 is
 * stored as a count of -1. getRepetitions returns that count, and setInitialValue can move the
 * picker once the view exists.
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

public class RepetitionPickerDialog extends ErgoDialogFragment {

    private NumberPicker numberPicker;
    /**
     * Chosen repetitions, or -1 for infinity; -1 is also the starting value, matching the picker's
     * initial position 21.
     */
    private int count = -1;
    private View view;
    private CustomIntervalDialog customIntervalDialog = null;

    public RepetitionPickerDialog() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.repetition_picker_dialog, container, false);
        view.setOnClickListener(new ErgoOnClickListener("view") {
            @Override
            public void onClickEvent(View v) {

            }
        });
        //init values
        count=-1;
        numberPicker = (NumberPicker) view.findViewById(R.id.number_picker_repeat);

        // Label index is value minus one: value 1 shows data[0] = "1", and value 21 shows
        // data[20], the infinity symbol.
        String[] data = new String[21];
        for (int i=1;i<21;i++){
            data[i-1] = String.valueOf(i);
        }
        data[20] = getString(R.string.infinity_symbol);

        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(21);
        numberPicker.setDisplayedValues(data);
        // Starts on the infinity entry.
        numberPicker.setValue(21);

        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int oldcount=count;
                // value 21 stands for infinite repetitions
                if ((newVal)==21) count=-1;
                else count=newVal;
                // Logs the labels rather than the raw values, looked up by value minus one.
                Timber.d("old count: %s, new count: %s",data[oldVal-1], data[newVal-1]);
            }
        });

        return view;
    }

    public void setInitialValue(int res) {
        // Does nothing until onCreateView has built the view.
        if (view == null) return;
        if (numberPicker ==null) numberPicker = (NumberPicker) view.findViewById(R.id.number_picker_resistance);
        numberPicker.setValue(res);
        // The count is read back from the picker after setting it, and 21 is again mapped to -1.
        count = (numberPicker.getValue() == 21) ? -1 : numberPicker.getValue();
    }


    /**
     * Returns -1 when infinity is selected.
     */
    public int getRepetitions() {
        return count;
    }


    public void setCustomIntervalDialog(CustomIntervalDialog customIntervalDialog) {
        this.customIntervalDialog = customIntervalDialog;
    }
}
