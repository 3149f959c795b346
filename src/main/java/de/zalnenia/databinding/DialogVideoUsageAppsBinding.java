/*
 * Turns the layout of a dialog that plays a video into an object with typed references to its
 * views. inflate creates the view tree and always passes it to bind. bind looks up every child it
 * needs by id and builds the instance only when all of them are present; otherwise it throws with
 * the name of the first missing id. The root ConstraintLayout comes back from getRoot, and the
 * video view, text views and guideline sit in public final fields.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class DialogVideoUsageAppsBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; the remaining fields are public but final, so they cannot be
   * swapped after binding.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Only this field is a VideoView; all the text fields are AppCompatTextView, and bind checks for
   * it first.
   */
  @NonNull
  public final VideoView animationView;

  @NonNull
  public final AppCompatTextView dialogDescription;

  @NonNull
  public final AppCompatTextView dialogGifDescription;

  @NonNull
  public final AppCompatTextView dialogHeading;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final AppCompatTextView tvCancel;

  @NonNull
  public final AppCompatTextView tvOkay;

  /**
   * Reachable only from bind, which calls it once every lookup has returned a view.
   */
  private DialogVideoUsageAppsBinding(@NonNull ConstraintLayout rootView,
      @NonNull VideoView animationView, @NonNull AppCompatTextView dialogDescription,
      @NonNull AppCompatTextView dialogGifDescription, @NonNull AppCompatTextView dialogHeading,
      @NonNull Guideline guideline, @NonNull AppCompatTextView tvCancel,
      @NonNull AppCompatTextView tvOkay) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.dialogDescription = dialogDescription;
    this.dialogGifDescription = dialogGifDescription;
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
   * Passes a null parent and false, so the root is neither attached nor given layout params from a
   * container.
   */
  @NonNull
  public static DialogVideoUsageAppsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent never reaches the inflater; the root is added to parent here instead, which
   * requires parent to be non-null in that case.
   */
  @NonNull
  public static DialogVideoUsageAppsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_video_usage_apps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order of the assignments below, and any null result jumps straight past the
   * return to the exception.
   */
  @NonNull
  public static DialogVideoUsageAppsBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.animationView;
      VideoView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.dialog_description;
      AppCompatTextView dialogDescription = ViewBindings.findChildViewById(rootView, id);
      if (dialogDescription == null) {
        break missingId;
      }

      id = R.id.dialog_gif_description;
      AppCompatTextView dialogGifDescription = ViewBindings.findChildViewById(rootView, id);
      if (dialogGifDescription == null) {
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

      // The cast assumes rootView is the layout's ConstraintLayout root; a different root type
      // fails here with ClassCastException.
      return new DialogVideoUsageAppsBinding((ConstraintLayout) rootView, animationView,
          dialogDescription, dialogGifDescription, dialogHeading, guideline, tvCancel, tvOkay);
    }
    // Example: if dialog_gif_description is missing, animationView and dialog_description are
    // found, id stays at R.id.dialog_gif_description, and the exception text ends in
    // id/dialog_gif_description.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
