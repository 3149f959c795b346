/*
 * Holds typed references into the dialog_install_updater layout: a Lottie animation, a heading,
 * two description texts, a scroll container, a guideline and two text actions. inflate builds the
 * tree from the layout resource and passes it to bind, which is also the entry point for a tree
 * that already exists. bind checks all eight ids one after another and breaks out of a labelled
 * block at the first missing one, so the error can name exactly that id. Only when every lookup
 * succeeds is the root cast and the immutable binding built.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import de.zalnenia.R;

public final class DialogInstallUpdaterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A LottieAnimationView from the com.airbnb.lottie library; bind treats it as required like
   * every other view, so a layout without it cannot be bound.
   */
  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final AppCompatTextView dialogDescription;

  @NonNull
  public final AppCompatTextView dialogGifDescription;

  @NonNull
  public final AppCompatTextView dialogHeading;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ScrollView scroll;

  @NonNull
  public final AppCompatTextView tvCancel;

  @NonNull
  public final AppCompatTextView tvOkay;

  private DialogInstallUpdaterBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView animationView, @NonNull AppCompatTextView dialogDescription,
      @NonNull AppCompatTextView dialogGifDescription, @NonNull AppCompatTextView dialogHeading,
      @NonNull Guideline guideline, @NonNull ScrollView scroll, @NonNull AppCompatTextView tvCancel,
      @NonNull AppCompatTextView tvOkay) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.dialogDescription = dialogDescription;
    this.dialogGifDescription = dialogGifDescription;
    this.dialogHeading = dialogHeading;
    this.guideline = guideline;
    this.scroll = scroll;
    this.tvCancel = tvCancel;
    this.tvOkay = tvOkay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInstallUpdaterBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching; the caller must add the returned root to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInstallUpdaterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create suitable LayoutParams for the root;
    // adding it is done by hand, and attachToParent true with a null parent throws a
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.dialog_install_updater, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInstallUpdaterBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block but assigned only inside it; the code after the block
    // reads only id, never these locals.
    @NonNull LottieAnimationView animationView;
    @NonNull AppCompatTextView dialogDescription;
    @NonNull AppCompatTextView dialogGifDescription;
    @NonNull AppCompatTextView dialogHeading;
    @NonNull Guideline guideline;
    @NonNull ScrollView scroll;
    @NonNull AppCompatTextView tvCancel;
    @NonNull AppCompatTextView tvOkay;

    // Updated before every lookup, so on failure it still holds the id that returned null; e.g. a
    // missing scroll leaves R.id.scroll after five successful lookups.
    int id;
    missingId: {
      id = R.id.animationView;
      // The generic return type is inferred from this assignment, so a view with this id of
      // another class throws ClassCastException here rather than being reported as missing.
      animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.dialog_description;
      dialogDescription = ViewBindings.findChildViewById(rootView, id);
      if (dialogDescription == null) {
        break missingId;
      }

      id = R.id.dialog_gif_description;
      dialogGifDescription = ViewBindings.findChildViewById(rootView, id);
      if (dialogGifDescription == null) {
        break missingId;
      }

      id = R.id.dialog_heading;
      dialogHeading = ViewBindings.findChildViewById(rootView, id);
      if (dialogHeading == null) {
        break missingId;
      }

      id = R.id.guideline;
      guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.scroll;
      scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_okay;
      tvOkay = ViewBindings.findChildViewById(rootView, id);
      if (tvOkay == null) {
        break missingId;
      }

      // The root is cast only after all eight lookups succeed, so a root of the wrong type fails
      // with ClassCastException only once every child has been found.
      return new DialogInstallUpdaterBinding((ConstraintLayout) rootView, animationView,
          dialogDescription, dialogGifDescription, dialogHeading, guideline, scroll, tvCancel,
          tvOkay);
    }
    // getResourceName gives the full package:type/entry name that is added to the fixed message
    // prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
