/*
 * Wraps a layout whose root is a ConstraintLayout and which must contain two AppCompatTextViews
 * and five TextViews. Both inflate overloads inflate the same layout resource and pass the root to
 * bind, which looks up the seven children by id one after another. bind either returns a binding
 * whose final fields point into that tree or throws a NullPointerException carrying the resource
 * name of the first child it could not find.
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

public final class DialogErrorLogsOperationBinding implements ViewBinding {
  /**
   * Private, and exposed only through getRoot, which returns the ConstraintLayout type rather than
   * plain View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView dialogDescription;

  @NonNull
  public final AppCompatTextView dialogHeading;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvClearLogFile;

  @NonNull
  public final TextView tvClearLogFileCache;

  @NonNull
  public final TextView tvSendUs;

  @NonNull
  public final TextView tvUpdate;

  private DialogErrorLogsOperationBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView dialogDescription, @NonNull AppCompatTextView dialogHeading,
      @NonNull TextView tvCancel, @NonNull TextView tvClearLogFile,
      @NonNull TextView tvClearLogFileCache, @NonNull TextView tvSendUs,
      @NonNull TextView tvUpdate) {
    this.rootView = rootView;
    this.dialogDescription = dialogDescription;
    this.dialogHeading = dialogHeading;
    this.tvCancel = tvCancel;
    this.tvClearLogFile = tvClearLogFile;
    this.tvClearLogFileCache = tvClearLogFileCache;
    this.tvSendUs = tvSendUs;
    this.tvUpdate = tvUpdate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogErrorLogsOperationBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogErrorLogsOperationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, so its return value is always the inflated root; with
    // attachToRoot true it would return parent instead.
    View root = inflater.inflate(R.layout.dialog_error_logs_operation, parent, false);
    if (attachToParent) {
      // Adding after inflation gives the same attached result while bind still receives the layout
      // root.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogErrorLogsOperationBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by resource name.
    int id;
    // For example, if tvClearLogFile is missing, lookups stop right after tvCancel succeeds, id
    // equals R.id.tvClearLogFile, and the three later children are never searched.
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
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tvClearLogFile;
      TextView tvClearLogFile = ViewBindings.findChildViewById(rootView, id);
      if (tvClearLogFile == null) {
        break missingId;
      }

      id = R.id.tvClearLogFileCache;
      TextView tvClearLogFileCache = ViewBindings.findChildViewById(rootView, id);
      if (tvClearLogFileCache == null) {
        break missingId;
      }

      id = R.id.tvSendUs;
      TextView tvSendUs = ViewBindings.findChildViewById(rootView, id);
      if (tvSendUs == null) {
        break missingId;
      }

      id = R.id.tvUpdate;
      TextView tvUpdate = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdate == null) {
        break missingId;
      }

      // Casting the root here means bind on a non-ConstraintLayout view throws ClassCastException,
      // but only after all children were found.
      return new DialogErrorLogsOperationBinding((ConstraintLayout) rootView, dialogDescription,
          dialogHeading, tvCancel, tvClearLogFile, tvClearLogFileCache, tvSendUs, tvUpdate);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
