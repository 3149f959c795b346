/*
 * Five number pickers together spell a distance of up to five decimal digits, weighted from 10000
 * down to 1. Each picker's change listener moves distance by the change in its digit times that
 * weight, so distance follows the pickers without re-reading them, and getDistance returns it.
 * setDistance works the other way: it splits a value into digits and pushes them into whichever
 * pickers already exist. onCreateView calls it with the stored value, so a distance set before
 * inflation shows up once the pickers are found.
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

public class DistancePickerDialog extends ErgoDialogFragment
{
    /**
     * Running total of the five digits, written by setDistance and by the picker listeners.
     */
    private int distance = 0;

    /**
     * Pickers from left to right are ten thousands, thousands, hundreds, tens and units; they stay
     * null until onCreateView has run.
     */
    NumberPicker numberPickerKmMSD;
    NumberPicker numberPickerKmLSD;
    NumberPicker numberPickerMMSD;
    NumberPicker numberPickerMMiddle;
    NumberPicker numberPickerMLSD;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.distance_picker_dialog, container, false);

        view.setOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View v) {
                //nop
            }
        });


        numberPickerKmMSD = (NumberPicker) view.findViewById(R.id.number_picker_km_msd);
        numberPickerKmLSD = (NumberPicker) view.findViewById(R.id.number_picker_km_lsd);
        numberPickerMMSD = (NumberPicker) view.findViewById(R.id.number_picker_m_msd);
        numberPickerMMiddle = (NumberPicker) view.findViewById(R.id.number_picker_m_middle);
        numberPickerMLSD = (NumberPicker) view.findViewById(R.id.number_picker_m_lsd);

        numberPickerKmMSD.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int oldDistance = distance;
                // Swaps the old digit's share for the new one and clamps at 0, e.g. 12345 with
                // this picker going from 1 to 3 becomes 12345 - 10000 + 30000 = 32345.
                distance = Math.max(0,distance - oldVal * 10000 + newVal * 10000);
                Timber.tag("numberpicker").d("old distance: %d, new distance: %d", oldDistance, distance);
            }
        });

        numberPickerKmLSD.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int oldDistance = distance;
                distance = Math.max(0,distance - oldVal * 1000 + newVal * 1000);
                Timber.tag("numberpicker").d("old distance: %d, new distance: %d", oldDistance, distance);
            }
        });

        numberPickerMMSD.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int oldDistance = distance;
                distance = Math.max(0,distance - oldVal * 100 + newVal * 100);
                Timber.tag("numberpicker").d("old distance: %d, new distance: %d", oldDistance, distance);
            }
        });

        numberPickerMMiddle.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int oldDistance = distance;
                distance = Math.max(0,distance - oldVal * 10 + newVal * 10);
                Timber.tag("numberpicker").d("old distance: %d, new distance: %d", oldDistance, distance);
            }
        });

        numberPickerMLSD.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The units picker has weight 1 and follows the same rule.
                distance = Math.max(0,distance - oldVal + newVal);
            }
        });

        // Pushes a distance set before inflation into the freshly found pickers.
        setDistance(distance);
        return view;
    }

    public void setCustomIntervalDialog(CustomIntervalDialog customIntervalDialog) {
    }



    /**
     * Works before or after onCreateView: the value is always stored, and the null checks skip
     * pickers that do not exist yet.
     */
    public void setDistance(int distance){
        this.distance = distance;

        int kmMSDValue = 0;
        if (null != numberPickerKmMSD)
        {
            // Example 12345: 1 ten thousand, then (12345 - 10000)/1000 = 2 thousands, 345/100 = 3
            // hundreds, 45/10 = 4 tens and 5 units.
            kmMSDValue = (int) Math.floor(distance / 10000.0f);
            numberPickerKmMSD.setValue(kmMSDValue);
        }

        if (null != numberPickerKmLSD)
        {
            // The thousands digit subtracts the ten thousands found above, so it relies on
            // kmMSDValue having been computed in the previous block.
            int kmLSDValue = (int) Math.floor((distance - kmMSDValue * 10000) / 1000.0f);
            numberPickerKmLSD.setValue(kmLSDValue);
        }

        if (null != numberPickerMMSD)
        {
            // The lower three digits come from remainders and do not depend on the upper pickers.
            int mMSDValue = (int) Math.floor((distance % 1000) / 100.0f);
            numberPickerMMSD.setValue(mMSDValue);
        }

        if (null != numberPickerMMiddle)
        {
            int mMiddleValue = (int) Math.floor((distance % 100) / 10.0f);
            numberPickerMMiddle.setValue(mMiddleValue);
        }

        if (null != numberPickerMLSD)
        {
            numberPickerMLSD.setValue(distance % 10);
        }
    }

    public int getDistance(){
        return distance;
    }
}
