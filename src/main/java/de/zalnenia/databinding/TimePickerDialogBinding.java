/*
 * Binds the time_picker_dialog layout: a RelativeLayout root and five NumberPicker children, one
 * for hours and numberPickerMinsLsb, numberPickerMinsMsb, numberPickerSecsLsb and
 * numberPickerSecsMsb for the rest. inflate creates the tree and passes it to bind. bind takes
 * background from the root itself and looks the five pickers up by ID in field order, throwing on
 * the first one missing.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.shawnlin.numberpicker.NumberPicker;

import de.zalnenia.R;

public final class TimePickerDialogBinding implements ViewBinding {
    @NonNull private final RelativeLayout rootView;

    /**
     * Not a child: bind sets it to the root view, so background and getRoot() return the same
     * object.
     */
    @NonNull public final RelativeLayout background;

    @NonNull public final NumberPicker numberPickerHours;

    @NonNull public final NumberPicker numberPickerMinsLsb;

    @NonNull public final NumberPicker numberPickerMinsMsb;

    @NonNull public final NumberPicker numberPickerSecsLsb;

    @NonNull public final NumberPicker numberPickerSecsMsb;

    private TimePickerDialogBinding(@NonNull RelativeLayout rootView,
            @NonNull RelativeLayout background, @NonNull NumberPicker numberPickerHours,
            @NonNull NumberPicker numberPickerMinsLsb, @NonNull NumberPicker numberPickerMinsMsb,
            @NonNull NumberPicker numberPickerSecsLsb, @NonNull NumberPicker numberPickerSecsMsb) {
        this.rootView = rootView;
        this.background = background;
        this.numberPickerHours = numberPickerHours;
        this.numberPickerMinsLsb = numberPickerMinsLsb;
        this.numberPickerMinsMsb = numberPickerMinsMsb;
        this.numberPickerSecsLsb = numberPickerSecsLsb;
        this.numberPickerSecsMsb = numberPickerSecsMsb;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TimePickerDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TimePickerDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached and added by hand when attachToParent is true, which requires a
        // non-null parent.
        View root = inflater.inflate(R.layout.time_picker_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TimePickerDialogBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // No lookup or null check here, because the root is the background. This cast runs
            // before any ID is read, so a root that is not a RelativeLayout throws
            // ClassCastException at once.
            RelativeLayout background = (RelativeLayout) rootView;

            // From here, each ID is stored before its lookup, so a break leaves it in id for the
            // error message.
            id = R.id.number_picker_hours;
            NumberPicker numberPickerHours = ViewBindings.findChildViewById(rootView, id);
            if (numberPickerHours == null) {
                break missingId;
            }

            id = R.id.number_picker_mins_lsb;
            NumberPicker numberPickerMinsLsb = ViewBindings.findChildViewById(rootView, id);
            if (numberPickerMinsLsb == null) {
                break missingId;
            }

            id = R.id.number_picker_mins_msb;
            NumberPicker numberPickerMinsMsb = ViewBindings.findChildViewById(rootView, id);
            if (numberPickerMinsMsb == null) {
                break missingId;
            }

            id = R.id.number_picker_secs_lsb;
            NumberPicker numberPickerSecsLsb = ViewBindings.findChildViewById(rootView, id);
            if (numberPickerSecsLsb == null) {
                break missingId;
            }

            id = R.id.number_picker_secs_msb;
            NumberPicker numberPickerSecsMsb = ViewBindings.findChildViewById(rootView, id);
            if (numberPickerSecsMsb == null) {
                break missingId;
            }

            // rootView is passed twice, as the root and as background.
            return new TimePickerDialogBinding((RelativeLayout) rootView, background,
                    numberPickerHours, numberPickerMinsLsb, numberPickerMinsMsb,
                    numberPickerSecsLsb, numberPickerSecsMsb);
        }
        // Only the first missing picker is named. For example, if both seconds pickers are absent,
        // number_picker_secs_lsb is reported because it is checked before number_picker_secs_msb.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
