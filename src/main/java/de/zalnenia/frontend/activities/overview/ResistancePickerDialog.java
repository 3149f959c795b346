/*
 * Lets the user pick a resistance level on a number picker and keeps the choice in resistance,
 * which starts at 3. setInitialValue stores a level even before the view exists. onCreateView then
 * applies the stored level to the picker. The picker's listener keeps the field in step with the
 * user's changes, and getResistance returns the field.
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

public class ResistancePickerDialog extends ErgoDialogFragment {

    private NumberPicker numberPicker;
    /**
     * Source of truth for the level; it is written both by the picker listener and by
     * setInitialValue.
     */
    private int resistance = 3;
    private View view;
    private CustomIntervalDialog customIntervalDialog = null;

    public ResistancePickerDialog() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.resistance_picker_dialog, container, false);
        view.setOnClickListener(new ErgoOnClickListener("view") {
            @Override
            public void onClickEvent(View v) {

            }
        });
        //init values
        numberPicker = (NumberPicker) view.findViewById(R.id.number_picker_resistance);

        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int oldRes=resistance;
                // Each picker change overwrites the stored level.
                resistance=newVal;
            }
        });
        // Applies the level stored before the view existed, or the default 3.
        numberPicker.setValue(resistance);

        return view;
    }

    public void setInitialValue(int res) {
        resistance=res;
        // Before onCreateView, only the field is updated; it is applied to the picker when the
        // view is created.
        if (view == null&&numberPicker==null) return;
        if (numberPicker ==null) numberPicker = (NumberPicker) view.findViewById(R.id.number_picker_resistance);
        numberPicker.setValue(resistance);
    }


    public int getResistance() {
        return resistance;
    }

    public void setCustomIntervalDialog(CustomIntervalDialog customIntervalDialog) {
        this.customIntervalDialog = customIntervalDialog;
    }
}
