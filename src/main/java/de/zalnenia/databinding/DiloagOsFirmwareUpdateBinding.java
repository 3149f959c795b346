/*
 * Binds the seven children of a ConstraintLayout-rooted layout to typed fields. inflate inflates
 * the layout and passes the new root to bind, which looks up each child by ID in a fixed order and
 * throws a NullPointerException naming the first one it cannot find. Instances are only created
 * through bind, so each field holds a view that was found.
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

public final class DiloagOsFirmwareUpdateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView dialogDescription;

  @NonNull
  public final AppCompatTextView dialogHeading;

  /**
   * A Guideline only positions other ConstraintLayout children and draws nothing, yet bind still
   * requires it, so removing either guideline from the layout makes bind throw.
   */
  @NonNull
  public final Guideline guideline1;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final AppCompatTextView tvCancel;

  @NonNull
  public final AppCompatTextView tvDelete;

  @NonNull
  public final AppCompatTextView tvOkay;

  /**
   * Private: bind is the only caller, and it has already null-checked every argument.
   */
  private DiloagOsFirmwareUpdateBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView dialogDescription, @NonNull AppCompatTextView dialogHeading,
      @NonNull Guideline guideline1, @NonNull Guideline guideline2,
      @NonNull AppCompatTextView tvCancel, @NonNull AppCompatTextView tvDelete,
      @NonNull AppCompatTextView tvOkay) {
    this.rootView = rootView;
    this.dialogDescription = dialogDescription;
    this.dialogHeading = dialogHeading;
    this.guideline1 = guideline1;
    this.guideline2 = guideline2;
    this.tvCancel = tvCancel;
    this.tvDelete = tvDelete;
    this.tvOkay = tvOkay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiloagOsFirmwareUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root gets no layout parameters until it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiloagOsFirmwareUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout's root; the parent only supplies
    // layout parameters.
    View root = inflater.inflate(R.layout.diloag_os_firmware_update, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, otherwise addView is called on
      // null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiloagOsFirmwareUpdateBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    // Control leaves this block only through a break, with id set to the lookup that returned
    // null; if all seven views are found, the method returns from inside the block.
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

      id = R.id.guideline1;
      Guideline guideline1 = ViewBindings.findChildViewById(rootView, id);
      if (guideline1 == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      AppCompatTextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_delete;
      AppCompatTextView tvDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvDelete == null) {
        break missingId;
      }

      id = R.id.tv_okay;
      AppCompatTextView tvOkay = ViewBindings.findChildViewById(rootView, id);
      if (tvOkay == null) {
        break missingId;
      }

      // Throws ClassCastException if the given root is not a ConstraintLayout.
      return new DiloagOsFirmwareUpdateBinding((ConstraintLayout) rootView, dialogDescription,
          dialogHeading, guideline1, guideline2, tvCancel, tvDelete, tvOkay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reports only the first missing ID in lookup order; later views are not looked up.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
