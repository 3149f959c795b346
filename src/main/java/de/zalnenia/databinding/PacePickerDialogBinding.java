/*
 * Wraps the pace_picker_dialog layout: a RelativeLayout root, also exposed as background, and four
 * NumberPicker views from the com.shawnlin.numberpicker library. Either inflate overload ends in
 * bind, which looks up the four pickers in order and calls the private constructor only when all
 * are present. The first missing picker makes bind throw a NullPointerException carrying that
 * picker's resource name.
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

public final class PacePickerDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout background;

  @NonNull
  public final NumberPicker numberPickerMinsLsb;

  @NonNull
  public final NumberPicker numberPickerMs;

  @NonNull
  public final NumberPicker numberPickerSecsLsb;

  @NonNull
  public final NumberPicker numberPickerSecsMsb;

  private PacePickerDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout background, @NonNull NumberPicker numberPickerMinsLsb,
      @NonNull NumberPicker numberPickerMs, @NonNull NumberPicker numberPickerSecsLsb,
      @NonNull NumberPicker numberPickerSecsMsb) {
    this.rootView = rootView;
    this.background = background;
    this.numberPickerMinsLsb = numberPickerMinsLsb;
    this.numberPickerMs = numberPickerMs;
    this.numberPickerSecsLsb = numberPickerSecsLsb;
    this.numberPickerSecsMsb = numberPickerSecsMsb;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PacePickerDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PacePickerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand below, so a true value needs a non-null parent.
    View root = inflater.inflate(R.layout.pace_picker_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PacePickerDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Cast first: a root that is not a RelativeLayout throws ClassCastException before any
      // picker lookup.
      RelativeLayout background = (RelativeLayout) rootView;

      // Pickers are checked in this order; for example, if number_picker_ms and
      // number_picker_secs_lsb are both missing, only number_picker_ms is reported, because the
      // first break ends the search.
      id = R.id.number_picker_mins_lsb;
      NumberPicker numberPickerMinsLsb = ViewBindings.findChildViewById(rootView, id);
      if (numberPickerMinsLsb == null) {
        break missingId;
      }

      id = R.id.number_picker_ms;
      NumberPicker numberPickerMs = ViewBindings.findChildViewById(rootView, id);
      if (numberPickerMs == null) {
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

      // Every picker was found, so no field of the new binding is null.
      return new PacePickerDialogBinding((RelativeLayout) rootView, background,
          numberPickerMinsLsb, numberPickerMs, numberPickerSecsLsb, numberPickerSecsMsb);
    }
    // Resource name of the picker whose lookup broke out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
