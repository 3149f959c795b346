/*
 * Binds the drum-update dialog layout to typed fields. inflate builds the view tree from its
 * layout resource and passes it to bind, which resolves fourteen required child views by id and
 * holds them with the root in a holder of final fields. Ten of them form pairs, one plain and one
 * with an X suffix, for the heading, description, guideline, cancel label and okay label. The rest
 * are two ConstraintLayout containers and two version labels. A tree missing any id, or with a
 * root that is not a ConstraintLayout, throws instead of yielding an instance.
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

public final class DialogUpdateDrumBinding implements ViewBinding {
  /**
   * The view that bind received, cast to ConstraintLayout; getRoot is its only accessor.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clProceedAnyway;

  @NonNull
  public final ConstraintLayout clUpdateDrum;

  @NonNull
  public final AppCompatTextView dialogAvailableVersion;

  @NonNull
  public final AppCompatTextView dialogCurrentVersion;

  @NonNull
  public final AppCompatTextView dialogDescription;

  /**
   * Each X field is bound to its own id with a _X suffix, such as dialog_description_X, distinct
   * from the plain id. The layout must therefore hold both views of every pair.
   */
  @NonNull
  public final AppCompatTextView dialogDescriptionX;

  @NonNull
  public final AppCompatTextView dialogHeading;

  @NonNull
  public final AppCompatTextView dialogHeadingX;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final Guideline guidelineX;

  @NonNull
  public final AppCompatTextView tvCancel;

  @NonNull
  public final AppCompatTextView tvCancelX;

  @NonNull
  public final AppCompatTextView tvOkay;

  @NonNull
  public final AppCompatTextView tvOkayX;

  /**
   * Private; every instance comes from bind after all fourteen lookups returned non-null views.
   */
  private DialogUpdateDrumBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clProceedAnyway, @NonNull ConstraintLayout clUpdateDrum,
      @NonNull AppCompatTextView dialogAvailableVersion,
      @NonNull AppCompatTextView dialogCurrentVersion, @NonNull AppCompatTextView dialogDescription,
      @NonNull AppCompatTextView dialogDescriptionX, @NonNull AppCompatTextView dialogHeading,
      @NonNull AppCompatTextView dialogHeadingX, @NonNull Guideline guideline,
      @NonNull Guideline guidelineX, @NonNull AppCompatTextView tvCancel,
      @NonNull AppCompatTextView tvCancelX, @NonNull AppCompatTextView tvOkay,
      @NonNull AppCompatTextView tvOkayX) {
    this.rootView = rootView;
    this.clProceedAnyway = clProceedAnyway;
    this.clUpdateDrum = clUpdateDrum;
    this.dialogAvailableVersion = dialogAvailableVersion;
    this.dialogCurrentVersion = dialogCurrentVersion;
    this.dialogDescription = dialogDescription;
    this.dialogDescriptionX = dialogDescriptionX;
    this.dialogHeading = dialogHeading;
    this.dialogHeadingX = dialogHeadingX;
    this.guideline = guideline;
    this.guidelineX = guidelineX;
    this.tvCancel = tvCancel;
    this.tvCancelX = tvCancelX;
    this.tvOkay = tvOkay;
    this.tvOkayX = tvOkayX;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUpdateDrumBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment: the root gets no container layout params and the caller adds it
    // where needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUpdateDrumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params for the root. Attaching is left to the explicit
    // addView below, so attachToParent true with a null parent throws a NullPointerException
    // there.
    View root = inflater.inflate(R.layout.dialog_update_drum, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUpdateDrumBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    // Lookups run in the fields' declaration order. A layout missing both dialog_heading_X and
    // tv_okay_X therefore reports dialog_heading_X, the eighth lookup, and never reaches the
    // fourteenth.
    missingId: {
      id = R.id.cl_proceed_anyway;
      ConstraintLayout clProceedAnyway = ViewBindings.findChildViewById(rootView, id);
      if (clProceedAnyway == null) {
        break missingId;
      }

      id = R.id.cl_update_drum;
      ConstraintLayout clUpdateDrum = ViewBindings.findChildViewById(rootView, id);
      if (clUpdateDrum == null) {
        break missingId;
      }

      id = R.id.dialog_available_version;
      // The result is cast to the local's declared type. An id found on a view that is not an
      // AppCompatTextView throws ClassCastException here instead of reaching the missing-view
      // message.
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

      id = R.id.dialog_description_X;
      AppCompatTextView dialogDescriptionX = ViewBindings.findChildViewById(rootView, id);
      if (dialogDescriptionX == null) {
        break missingId;
      }

      id = R.id.dialog_heading;
      AppCompatTextView dialogHeading = ViewBindings.findChildViewById(rootView, id);
      if (dialogHeading == null) {
        break missingId;
      }

      id = R.id.dialog_heading_X;
      AppCompatTextView dialogHeadingX = ViewBindings.findChildViewById(rootView, id);
      if (dialogHeadingX == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.guideline_X;
      Guideline guidelineX = ViewBindings.findChildViewById(rootView, id);
      if (guidelineX == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      AppCompatTextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_cancel_X;
      AppCompatTextView tvCancelX = ViewBindings.findChildViewById(rootView, id);
      if (tvCancelX == null) {
        break missingId;
      }

      id = R.id.tv_okay;
      AppCompatTextView tvOkay = ViewBindings.findChildViewById(rootView, id);
      if (tvOkay == null) {
        break missingId;
      }

      id = R.id.tv_okay_X;
      AppCompatTextView tvOkayX = ViewBindings.findChildViewById(rootView, id);
      if (tvOkayX == null) {
        break missingId;
      }

      // The root cast runs only after all fourteen child lookups pass, so a root that is not a
      // ConstraintLayout fails here with ClassCastException.
      return new DialogUpdateDrumBinding((ConstraintLayout) rootView, clProceedAnyway,
          clUpdateDrum, dialogAvailableVersion, dialogCurrentVersion, dialogDescription,
          dialogDescriptionX, dialogHeading, dialogHeadingX, guideline, guidelineX, tvCancel,
          tvCancelX, tvOkay, tvOkayX);
    }
    // getResourceName maps the failing id back to its package:type/entry name. The message then
    // ends in, for example, id/guideline_X rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
