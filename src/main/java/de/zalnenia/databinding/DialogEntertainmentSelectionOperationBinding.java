/*
 * Wraps a ConstraintLayout-rooted layout with two AppCompatTextViews and six TextViews, all
 * treated as required. The inflate overloads create the tree and hand it to bind. bind resolves
 * each child by id in the order of the fields and constructs the binding only after all eight are
 * found. A missing child ends binding with a NullPointerException naming that child's resource, so
 * callers never receive a partly filled binding.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class DialogEntertainmentSelectionOperationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView dialogDescription;

  @NonNull
  public final AppCompatTextView dialogHeading;

  /**
   * Typed as plain TextView, unlike the two AppCompatTextView fields above, so code using it sees
   * only the TextView API.
   */
  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvClear;

  @NonNull
  public final TextView tvClearCache;

  @NonNull
  public final TextView tvStop;

  @NonNull
  public final TextView tvUninstall;

  @NonNull
  public final TextView tvUpdate;

  private DialogEntertainmentSelectionOperationBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView dialogDescription, @NonNull AppCompatTextView dialogHeading,
      @NonNull TextView tvCancel, @NonNull TextView tvClear, @NonNull TextView tvClearCache,
      @NonNull TextView tvStop, @NonNull TextView tvUninstall, @NonNull TextView tvUpdate) {
    this.rootView = rootView;
    this.dialogDescription = dialogDescription;
    this.dialogHeading = dialogHeading;
    this.tvCancel = tvCancel;
    this.tvClear = tvClear;
    this.tvClearCache = tvClearCache;
    this.tvStop = tvStop;
    this.tvUninstall = tvUninstall;
    this.tvUpdate = tvUpdate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEntertainmentSelectionOperationBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to derive layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEntertainmentSelectionOperationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so inflate returns the layout root; returning the parent instead would make
    // bind search and cast the wrong view.
    View root = inflater.inflate(R.layout.dialog_entertainment_selection_operation, parent, false);
    // A true flag with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEntertainmentSelectionOperationBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by resource name.
    int id;
    // Each found child is a local scoped to this block, and a break exits before the constructor
    // call, so none escape a failed bind.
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

      id = R.id.tvCancel;
      // findChildViewById is generic, so the assigned type drives the cast; a view with this id
      // that is not a TextView throws ClassCastException.
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tvClear;
      TextView tvClear = ViewBindings.findChildViewById(rootView, id);
      if (tvClear == null) {
        break missingId;
      }

      id = R.id.tvClearCache;
      TextView tvClearCache = ViewBindings.findChildViewById(rootView, id);
      if (tvClearCache == null) {
        break missingId;
      }

      id = R.id.tvStop;
      TextView tvStop = ViewBindings.findChildViewById(rootView, id);
      if (tvStop == null) {
        break missingId;
      }

      id = R.id.tvUninstall;
      TextView tvUninstall = ViewBindings.findChildViewById(rootView, id);
      if (tvUninstall == null) {
        break missingId;
      }

      id = R.id.tvUpdate;
      TextView tvUpdate = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdate == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed.
      return new DialogEntertainmentSelectionOperationBinding((ConstraintLayout) rootView,
          dialogDescription, dialogHeading, tvCancel, tvClear, tvClearCache, tvStop, tvUninstall,
          tvUpdate);
    }
    // id still holds the lookup that failed; for example, if tvStop is absent, the four lookups
    // before it succeed and the message names tvStop.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
