/*
 * Wraps the heartrate_picker_dialog layout: inflate builds the view tree from the resource and
 * always ends in bind, which looks up the three NumberPicker children and the holder layout by id
 * and keeps them in final fields. Callers may also call bind directly on a tree inflated
 * elsewhere. The root RelativeLayout is exposed twice, through getRoot() and through the
 * background field, which refer to the same object.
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

public final class HeartratePickerDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout background;

  @NonNull
  public final NumberPicker numberPickerBpmLsd;

  @NonNull
  public final NumberPicker numberPickerBpmMiddle;

  @NonNull
  public final NumberPicker numberPickerBpmMsd;

  @NonNull
  public final RelativeLayout numberPickerHolder;

  /**
   * Private, so instances come only from bind, which passes only views it has found.
   */
  private HeartratePickerDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout background, @NonNull NumberPicker numberPickerBpmLsd,
      @NonNull NumberPicker numberPickerBpmMiddle, @NonNull NumberPicker numberPickerBpmMsd,
      @NonNull RelativeLayout numberPickerHolder) {
    this.rootView = rootView;
    this.background = background;
    this.numberPickerBpmLsd = numberPickerBpmLsd;
    this.numberPickerBpmMiddle = numberPickerBpmMiddle;
    this.numberPickerBpmMsd = numberPickerBpmMsd;
    this.numberPickerHolder = numberPickerHolder;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeartratePickerDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeartratePickerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params from parent
    // without adding the view; attaching is done by hand below.
    View root = inflater.inflate(R.layout.heartrate_picker_dialog, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeartratePickerDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The root itself becomes background, so a root that is not a RelativeLayout throws
      // ClassCastException here, before any lookup runs.
      RelativeLayout background = (RelativeLayout) rootView;

      // id is assigned before each lookup so that after a break it still holds the id that was not
      // found.
      id = R.id.number_picker_bpm_lsd;
      NumberPicker numberPickerBpmLsd = ViewBindings.findChildViewById(rootView, id);
      if (numberPickerBpmLsd == null) {
        break missingId;
      }

      id = R.id.number_picker_bpm_middle;
      NumberPicker numberPickerBpmMiddle = ViewBindings.findChildViewById(rootView, id);
      if (numberPickerBpmMiddle == null) {
        break missingId;
      }

      id = R.id.number_picker_bpm_msd;
      NumberPicker numberPickerBpmMsd = ViewBindings.findChildViewById(rootView, id);
      if (numberPickerBpmMsd == null) {
        break missingId;
      }

      id = R.id.number_picker_holder;
      RelativeLayout numberPickerHolder = ViewBindings.findChildViewById(rootView, id);
      if (numberPickerHolder == null) {
        break missingId;
      }

      return new HeartratePickerDialogBinding((RelativeLayout) rootView, background,
          numberPickerBpmLsd, numberPickerBpmMiddle, numberPickerBpmMsd, numberPickerHolder);
    }
    // getResourceName turns the failing id into its full resource name; for example, a missing
    // middle picker gives a message ending in id/number_picker_bpm_middle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
