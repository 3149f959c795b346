/*
 * Wraps a ConstraintLayout-rooted layout holding four AppCompatTextViews, a Guideline and an
 * ImageView, all required. inflate produces the view tree and delegates to bind. bind resolves the
 * six children by id in declaration order and builds the binding only when every one is present;
 * otherwise it throws with the resource name of the first missing id. The fields are final, so a
 * binding always refers to the tree it was bound against.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class DialogBootMachineSeatSensorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView dialogDescription;

  @NonNull
  public final AppCompatTextView dialogHeading;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView ivExplainBootSeatSensor;

  @NonNull
  public final AppCompatTextView tvCancel;

  @NonNull
  public final AppCompatTextView tvOkay;

  private DialogBootMachineSeatSensorBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView dialogDescription, @NonNull AppCompatTextView dialogHeading,
      @NonNull Guideline guideline, @NonNull ImageView ivExplainBootSeatSensor,
      @NonNull AppCompatTextView tvCancel, @NonNull AppCompatTextView tvOkay) {
    this.rootView = rootView;
    this.dialogDescription = dialogDescription;
    this.dialogHeading = dialogHeading;
    this.guideline = guideline;
    this.ivExplainBootSeatSensor = ivExplainBootSeatSensor;
    this.tvCancel = tvCancel;
    this.tvOkay = tvOkay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBootMachineSeatSensorBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent: the view comes back detached, and the caller adds it where
    // needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBootMachineSeatSensorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view equal to the layout root instead of parent; a non-null
    // parent still shapes the layout params.
    View root = inflater.inflate(R.layout.dialog_boot_machine_seat_sensor, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBootMachineSeatSensorBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by resource name.
    int id;
    // Lookups run in a fixed order, so if both tv_cancel and tv_okay were absent, the exception
    // would name tv_cancel, the first to fail.
    missingId: {
      id = R.id.dialog_description;
      AppCompatTextView dialogDescription = ViewBindings.findChildViewById(rootView, id);
      if (dialogDescription == null) {
        break missingId;
      }

      id = R.id.dialog_heading;
      AppCompatTextView dialogHeading = ViewBindings.findChildViewById(rootView, id);
      if (dialogHeading == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.ivExplainBootSeatSensor;
      ImageView ivExplainBootSeatSensor = ViewBindings.findChildViewById(rootView, id);
      if (ivExplainBootSeatSensor == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      AppCompatTextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_okay;
      AppCompatTextView tvOkay = ViewBindings.findChildViewById(rootView, id);
      if (tvOkay == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException if bind is given a view that is not a
      // ConstraintLayout.
      return new DialogBootMachineSeatSensorBinding((ConstraintLayout) rootView, dialogDescription,
          dialogHeading, guideline, ivExplainBootSeatSensor, tvCancel, tvOkay);
    }
    // Reached only via break; getResourceName turns the stored numeric id into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
