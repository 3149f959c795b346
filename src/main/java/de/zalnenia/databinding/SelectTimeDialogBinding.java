/*
 * Binds the select_time_dialog layout, whose RelativeLayout root holds five NumberPicker widgets
 * from the com.shawnlin.numberpicker library. There is one picker for hours and two each for
 * minutes and seconds, named by msb and lsb. bind collects the pickers in a fixed order and
 * throws, naming the first one it cannot find. The root is exposed both through getRoot and
 * through the background field.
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

public final class SelectTimeDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The same RelativeLayout as rootView, taken by casting in bind.
   */
  @NonNull
  public final RelativeLayout background;

  @NonNull
  public final NumberPicker numberPickerHours;

  @NonNull
  public final NumberPicker numberPickerMinsLsb;

  @NonNull
  public final NumberPicker numberPickerMinsMsb;

  @NonNull
  public final NumberPicker numberPickerSecsLsb;

  @NonNull
  public final NumberPicker numberPickerSecsMsb;

  private SelectTimeDialogBinding(@NonNull RelativeLayout rootView,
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
  public static SelectTimeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectTimeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately below, because inflate with attach set to true returns the
    // parent rather than the dialog's root.
    View root = inflater.inflate(R.layout.select_time_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectTimeDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Cast before any id is set, because findChildViewById looks only below the root. A wrong
      // root type throws ClassCastException here, not the missing-view exception. Every break
      // follows an assignment to id, so id is always set when the exception path reads it.
      RelativeLayout background = (RelativeLayout) rootView;

      // Checks run in this order: hours, minutes lsb, minutes msb, seconds lsb, seconds msb. For
      // example, if only number_picker_secs_lsb is missing, the first three are found and id is
      // left at number_picker_secs_lsb.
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

      return new SelectTimeDialogBinding((RelativeLayout) rootView, background, numberPickerHours,
          numberPickerMinsLsb, numberPickerMinsMsb, numberPickerSecsLsb, numberPickerSecsMsb);
    }
    // The message is the prefix plus the package:type/entry name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
