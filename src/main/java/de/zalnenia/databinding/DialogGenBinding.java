/*
 * Wraps a ConstraintLayout-rooted layout containing four AppCompatTextViews, a Guideline and a
 * ProgressBar, every one required. Callers obtain an instance through inflate or through bind on
 * an already inflated view, and inflate always finishes in bind. bind locates the six children by
 * id in a fixed order and throws a NullPointerException naming the first absent one rather than
 * returning a partial binding.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class DialogGenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView dialogDescription;

  @NonNull
  public final AppCompatTextView dialogHeading;

  /**
   * Holds the Guideline found by id; it is required like the visible children, so a layout without
   * it cannot be bound.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppCompatTextView tvCancel;

  @NonNull
  public final AppCompatTextView tvOkay;

  private DialogGenBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView dialogDescription, @NonNull AppCompatTextView dialogHeading,
      @NonNull Guideline guideline, @NonNull ProgressBar progressBar,
      @NonNull AppCompatTextView tvCancel, @NonNull AppCompatTextView tvOkay) {
    this.rootView = rootView;
    this.dialogDescription = dialogDescription;
    this.dialogHeading = dialogHeading;
    this.guideline = guideline;
    this.progressBar = progressBar;
    this.tvCancel = tvCancel;
    this.tvOkay = tvOkay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGenBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with parent null and attachToParent false, returning a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps the returned view the layout root that bind expects, even when
    // parent is non-null.
    View root = inflater.inflate(R.layout.dialog_gen, parent, false);
    if (attachToParent) {
      // Called on parent only when attachToParent is true; a null parent there throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGenBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by resource name.
    int id;
    // Lookup order is dialog_description, dialog_heading, guideline, progress_bar, tv_cancel,
    // tv_okay; for example, a layout lacking both progress_bar and tv_okay reports progress_bar.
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

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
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

      return new DialogGenBinding((ConstraintLayout) rootView, dialogDescription, dialogHeading,
          guideline, progressBar, tvCancel, tvOkay);
    }
    // Reached only through break, so id is the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
