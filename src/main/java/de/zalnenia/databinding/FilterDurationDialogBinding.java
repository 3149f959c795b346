/*
 * Binds the views of the duration filter dialog layout to typed public fields so callers reach
 * them without repeated lookups. Both inflate overloads create the layout and end in bind. bind
 * can also be called on a view tree that already exists. bind resolves every required child by
 * resource id and builds the binding only when all eight are found; otherwise it throws, so a
 * returned binding never holds a null field.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class FilterDurationDialogBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the passed view to ConstraintLayout, so a root of another type
   * fails there with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RadioButton radioElevenTwenty;

  @NonNull
  public final RadioGroup radioGroupDuration;

  @NonNull
  public final RadioButton radioPlusThirty;

  @NonNull
  public final RadioButton radioTwentyOneThirty;

  @NonNull
  public final RadioButton radioZeroTen;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvOK;

  @NonNull
  public final TextView tvSortby;

  private FilterDurationDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull RadioButton radioElevenTwenty, @NonNull RadioGroup radioGroupDuration,
      @NonNull RadioButton radioPlusThirty, @NonNull RadioButton radioTwentyOneThirty,
      @NonNull RadioButton radioZeroTen, @NonNull TextView tvCancel, @NonNull TextView tvOK,
      @NonNull TextView tvSortby) {
    this.rootView = rootView;
    this.radioElevenTwenty = radioElevenTwenty;
    this.radioGroupDuration = radioGroupDuration;
    this.radioPlusThirty = radioPlusThirty;
    this.radioTwentyOneThirty = radioTwentyOneThirty;
    this.radioZeroTen = radioZeroTen;
    this.tvCancel = tvCancel;
    this.tvOK = tvOK;
    this.tvSortby = tvSortby;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterDurationDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so no layout params come from a parent and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilterDurationDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, so the parent only supplies layout params here and
    // the view is added in the next step instead; calling with attachToParent true and a null
    // parent fails at addView with NullPointerException.
    View root = inflater.inflate(R.layout.filter_duration_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterDurationDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before its lookup, so after a break the variable holds the first
    // missing view in this order, and the code below the block reports exactly that one.
    missingId: {
      id = R.id.radio_eleven_twenty;
      // findChildViewById returns null when no view under the root carries this id.
      RadioButton radioElevenTwenty = ViewBindings.findChildViewById(rootView, id);
      if (radioElevenTwenty == null) {
        break missingId;
      }

      id = R.id.radioGroupDuration;
      RadioGroup radioGroupDuration = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupDuration == null) {
        break missingId;
      }

      id = R.id.radioPlus_thirty;
      RadioButton radioPlusThirty = ViewBindings.findChildViewById(rootView, id);
      if (radioPlusThirty == null) {
        break missingId;
      }

      id = R.id.radio_twentyOne_thirty;
      RadioButton radioTwentyOneThirty = ViewBindings.findChildViewById(rootView, id);
      if (radioTwentyOneThirty == null) {
        break missingId;
      }

      id = R.id.radio_zero_ten;
      RadioButton radioZeroTen = ViewBindings.findChildViewById(rootView, id);
      if (radioZeroTen == null) {
        break missingId;
      }

      id = R.id.tvCancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tvOK;
      TextView tvOK = ViewBindings.findChildViewById(rootView, id);
      if (tvOK == null) {
        break missingId;
      }

      id = R.id.tvSortby;
      TextView tvSortby = ViewBindings.findChildViewById(rootView, id);
      if (tvSortby == null) {
        break missingId;
      }

      return new FilterDurationDialogBinding((ConstraintLayout) rootView, radioElevenTwenty,
          radioGroupDuration, radioPlusThirty, radioTwentyOneThirty, radioZeroTen, tvCancel, tvOK,
          tvSortby);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message; the
    // constructor is never reached, so no partly filled binding escapes.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
