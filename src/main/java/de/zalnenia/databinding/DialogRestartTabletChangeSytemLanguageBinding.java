/*
 * Binds the restart dialog layout to typed fields. inflate builds the view tree from its layout
 * resource and hands it to bind, which looks up six required child views by id and stores them
 * with the root in a holder of final fields. Callers may also call bind directly on a tree they
 * inflated themselves. That tree must have a ConstraintLayout root and contain every id, or bind
 * throws.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class DialogRestartTabletChangeSytemLanguageBinding implements ViewBinding {
  /**
   * The view that bind received, cast to ConstraintLayout; getRoot is its only accessor.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox cbDontShowDialog;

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
   * Private, so every instance comes from bind, which has already checked that none of the seven
   * views is null.
   */
  private DialogRestartTabletChangeSytemLanguageBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox cbDontShowDialog, @NonNull AppCompatTextView dialogDescription,
      @NonNull AppCompatTextView dialogHeading, @NonNull Guideline guideline,
      @NonNull AppCompatTextView tvCancel, @NonNull AppCompatTextView tvOkay) {
    this.rootView = rootView;
    this.cbDontShowDialog = cbDontShowDialog;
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
  public static DialogRestartTabletChangeSytemLanguageBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Without a parent the inflated root gets no layout params from a container and is not
    // attached anywhere; the caller adds it itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRestartTabletChangeSytemLanguageBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // left to the explicit addView below, so attachToParent true with a null parent fails there
    // with a NullPointerException.
    View root = inflater.inflate(R.layout.dialog_restart_tablet_change_sytem_language, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRestartTabletChangeSytemLanguageBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    // Lookups run in this fixed order, so when several ids are missing only the first is named in
    // the exception; cb_dont_show_dialog would be reported before tv_okay, and the later lookups
    // never run.
    missingId: {
      id = R.id.cb_dont_show_dialog;
      CheckBox cbDontShowDialog = ViewBindings.findChildViewById(rootView, id);
      if (cbDontShowDialog == null) {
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

      // The cast assumes the root passed to bind is itself a ConstraintLayout; any other root type
      // throws ClassCastException here, after all six child lookups have passed.
      return new DialogRestartTabletChangeSytemLanguageBinding((ConstraintLayout) rootView,
          cbDontShowDialog, dialogDescription, dialogHeading, guideline, tvCancel, tvOkay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
