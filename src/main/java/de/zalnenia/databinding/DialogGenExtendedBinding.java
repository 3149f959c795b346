/*
 * Binds the views of the dialog_gen_extended layout to typed references in one immutable object:
 * two text blocks, two text actions and a guideline. Both inflate overloads build the view tree
 * and then pass it to bind, which also accepts a tree inflated elsewhere. bind checks each
 * required id in a fixed order and stops at the first one it cannot find, so an object is only
 * built once every view has been found.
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

public final class DialogGenExtendedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView dialogDescription;

  @NonNull
  public final AppCompatTextView dialogHeading;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final AppCompatTextView tvCancel;

  @NonNull
  public final AppCompatTextView tvOkay;

  private DialogGenExtendedBinding(@NonNull ConstraintLayout rootView,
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
  public static DialogGenExtendedBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater creates no parent LayoutParams for the root and attaches
    // nothing, so the caller must add the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGenExtendedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can create matching LayoutParams for the root, and
    // attaching happens in the next step; attachToParent true with a null parent throws a
    // NullPointerException there.
    View root = inflater.inflate(R.layout.dialog_gen_extended, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGenExtendedBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names exactly the missing view; e.g. a
    // layout without tv_cancel leaves the block after three successful lookups with id still set
    // to R.id.tv_cancel.
    int id;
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

      // The cast runs only after all five lookups succeed, so a root that is not a
      // ConstraintLayout throws ClassCastException rather than the missing-view error.
      return new DialogGenExtendedBinding((ConstraintLayout) rootView, dialogDescription,
          dialogHeading, guideline, tvCancel, tvOkay);
    }
    // getResourceName returns the full package:type/entry name, which is added after the fixed
    // message prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
