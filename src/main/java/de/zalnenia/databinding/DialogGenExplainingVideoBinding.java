/*
 * Wraps a ConstraintLayout-rooted layout holding a LottieAnimationView, four AppCompatTextViews
 * and a Guideline, all required. The inflate overloads inflate the layout resource and defer to
 * bind, which searches for the children by id, the animation view first. Only when all six are
 * found does bind build the binding; otherwise it throws a NullPointerException that names the
 * missing resource.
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

import com.airbnb.lottie.LottieAnimationView;

import de.zalnenia.R;

public final class DialogGenExplainingVideoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as the Lottie library's animation view, so bind throws ClassCastException if the view
   * with this id is of another class.
   */
  @NonNull
  public final LottieAnimationView animationView;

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

  private DialogGenExplainingVideoBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView animationView, @NonNull AppCompatTextView dialogDescription,
      @NonNull AppCompatTextView dialogHeading, @NonNull Guideline guideline,
      @NonNull AppCompatTextView tvCancel, @NonNull AppCompatTextView tvOkay) {
    this.rootView = rootView;
    this.animationView = animationView;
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
  public static DialogGenExplainingVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation; the caller attaches the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGenExplainingVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from returning parent, so bind always receives the layout root;
    // attaching, if asked for, happens after inflation.
    View root = inflater.inflate(R.layout.dialog_gen_explaining_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGenExplainingVideoBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by resource name.
    int id;
    // Because animationView is looked up first, a layout missing it fails before any text view is
    // searched, and the message names animationView even if other children are also absent.
    missingId: {
      id = R.id.animationView;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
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

      // Each argument is non-null here, matching the @NonNull fields; the root cast requires bind
      // to receive a ConstraintLayout.
      return new DialogGenExplainingVideoBinding((ConstraintLayout) rootView, animationView,
          dialogDescription, dialogHeading, guideline, tvCancel, tvOkay);
    }
    // getResourceName itself throws Resources.NotFoundException if the id is unknown to these
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
