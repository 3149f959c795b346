/*
 * Binds the custom_detailed_view_dialog layout: a ConstraintLayout holding a heading, a
 * description, cancel and okay text views, and a Guideline. bind finds each child by id in a fixed
 * order and throws a NullPointerException naming the first one absent. Unlike several other
 * bindings here, the root is not exposed as a second field.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class CustomDetailedViewDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView dialogDescription;

  @NonNull
  public final AppCompatTextView dialogHeading;

  /**
   * A Guideline is a ConstraintLayout positioning helper. It is bound like any other child, so
   * removing it from the layout makes bind throw.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final AppCompatTextView tvCancel;

  @NonNull
  public final AppCompatTextView tvOkay;

  private CustomDetailedViewDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView dialogDescription, @NonNull AppCompatTextView dialogHeading,
      @NonNull Guideline guideline, @NonNull AppCompatTextView tvCancel,
      @NonNull AppCompatTextView tvOkay) {
    this.rootView = rootView;
    this.dialogDescription = dialogDescription;
    this.dialogHeading = dialogHeading;
    this.guideline = guideline;
    this.tvCancel = tvCancel;
    this.tvOkay = tvOkay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomDetailedViewDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomDetailedViewDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the layout root is returned; attaching happens below only on
    // request, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.custom_detailed_view_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomDetailedViewDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Any null lookup breaks to the error path after this block; only a complete set of five views
    // reaches the return.
    missingId: {
      id = R.id.dialog_description;
      // findChildViewById returns a type inferred from the variable, so a view with this id but
      // another class fails here with ClassCastException.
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

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new CustomDetailedViewDialogBinding((ConstraintLayout) rootView, dialogDescription,
          dialogHeading, guideline, tvCancel, tvOkay);
    }
    // The failing id is turned into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
