/*
 * Turns the firmware-update dialog layout into an object with typed references to its views.
 * inflate builds the view tree and passes it to bind, which looks up each required child by id and
 * hands them all to the private constructor. Because bind throws as soon as any child is absent,
 * every field of an existing instance is non-null. Callers reach the root ConstraintLayout through
 * getRoot and the text views and guideline through public final fields.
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

public final class DialogUpdateFirmwareBinding implements ViewBinding {
  /**
   * Private so that callers read the root only through getRoot, which the ViewBinding interface
   * requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView dialogAvailableVersion;

  @NonNull
  public final AppCompatTextView dialogCurrentVersion;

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

  /**
   * Private, so an instance only ever comes from bind after all seven lookups have succeeded; it
   * only stores the references.
   */
  private DialogUpdateFirmwareBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView dialogAvailableVersion,
      @NonNull AppCompatTextView dialogCurrentVersion, @NonNull AppCompatTextView dialogDescription,
      @NonNull AppCompatTextView dialogHeading, @NonNull Guideline guideline,
      @NonNull AppCompatTextView tvCancel, @NonNull AppCompatTextView tvOkay) {
    this.rootView = rootView;
    this.dialogAvailableVersion = dialogAvailableVersion;
    this.dialogCurrentVersion = dialogCurrentVersion;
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

  /**
   * With no parent, the inflater has no container to build layout params for, so the root's
   * layout_ attributes are ignored until something attaches it.
   */
  @NonNull
  public static DialogUpdateFirmwareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation always passes attachToRoot false and adds the root by hand afterwards, so parent
   * must be non-null whenever attachToParent is true; a parent alone still supplies layout params.
   */
  @NonNull
  public static DialogUpdateFirmwareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_update_firmware, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The views are checked in a fixed order and the first missing one ends the search, so only that
   * one is reported; the cast below fails with ClassCastException if rootView is not a
   * ConstraintLayout.
   */
  @NonNull
  public static DialogUpdateFirmwareBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.dialog_available_version;
      AppCompatTextView dialogAvailableVersion = ViewBindings.findChildViewById(rootView, id);
      if (dialogAvailableVersion == null) {
        break missingId;
      }

      id = R.id.dialog_current_version;
      AppCompatTextView dialogCurrentVersion = ViewBindings.findChildViewById(rootView, id);
      if (dialogCurrentVersion == null) {
        break missingId;
      }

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

      return new DialogUpdateFirmwareBinding((ConstraintLayout) rootView, dialogAvailableVersion,
          dialogCurrentVersion, dialogDescription, dialogHeading, guideline, tvCancel, tvOkay);
    }
    // Example: if only tv_cancel is absent, five lookups pass, id is left at R.id.tv_cancel, and
    // the message ends in the resource name id/tv_cancel; tv_okay is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
