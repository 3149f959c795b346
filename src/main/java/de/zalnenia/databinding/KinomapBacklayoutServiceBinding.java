/*
 * Binds the kinomap_backlayout_service layout to typed view fields under a ConstraintLayout root.
 * inflate builds the tree and calls bind. bind looks up ten required children by id and reuses the
 * root itself for one further field, then returns the binding or throws a NullPointerException
 * naming the first missing id. Instances hold only final references.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.RowBottomElementRight;

public final class KinomapBacklayoutServiceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout backBtnKinoMap;

  @NonNull
  public final ConstraintLayout kinoMapDropDown;

  @NonNull
  public final ConstraintLayout kinomapParentBackBtnServiceLayout;

  /**
   * Typed as RowBottomElementRight from the app's frontend package, so the layout must declare
   * that class under this id or the assignment in bind fails its cast.
   */
  @NonNull
  public final RowBottomElementRight rowElementKinomapTimeElapsed;

  @NonNull
  public final TextView tvCountRate;

  @NonNull
  public final TextView tvStroke;

  @NonNull
  public final TextView tvavgPace;

  @NonNull
  public final TextView tvavgpower;

  @NonNull
  public final TextView tvpace;

  @NonNull
  public final TextView tvpower;

  @NonNull
  public final TextView tvseconds;

  /**
   * Private, so instances come only from bind. The root is passed twice: once as rootView and once
   * as kinomapParentBackBtnServiceLayout.
   */
  private KinomapBacklayoutServiceBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout backBtnKinoMap, @NonNull ConstraintLayout kinoMapDropDown,
      @NonNull ConstraintLayout kinomapParentBackBtnServiceLayout,
      @NonNull RowBottomElementRight rowElementKinomapTimeElapsed, @NonNull TextView tvCountRate,
      @NonNull TextView tvStroke, @NonNull TextView tvavgPace, @NonNull TextView tvavgpower,
      @NonNull TextView tvpace, @NonNull TextView tvpower, @NonNull TextView tvseconds) {
    this.rootView = rootView;
    this.backBtnKinoMap = backBtnKinoMap;
    this.kinoMapDropDown = kinoMapDropDown;
    this.kinomapParentBackBtnServiceLayout = kinomapParentBackBtnServiceLayout;
    this.rowElementKinomapTimeElapsed = rowElementKinomapTimeElapsed;
    this.tvCountRate = tvCountRate;
    this.tvStroke = tvStroke;
    this.tvavgPace = tvavgPace;
    this.tvavgpower = tvavgpower;
    this.tvpace = tvpace;
    this.tvpower = tvpower;
    this.tvseconds = tvseconds;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KinomapBacklayoutServiceBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached root whose layout params come from no container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KinomapBacklayoutServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params because attach is false here. addView attaches the
    // root only when attachToParent is true, so parent must not be null in that case.
    View root = inflater.inflate(R.layout.kinomap_backlayout_service, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KinomapBacklayoutServiceBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // id stays outside the block so the failing value is readable after the break. Lookups run in
    // the order written: if both tvStroke and tvseconds are missing, tvStroke is named.
    missingId: {
      id = R.id.backBtnKinoMap;
      ConstraintLayout backBtnKinoMap = ViewBindings.findChildViewById(rootView, id);
      if (backBtnKinoMap == null) {
        break missingId;
      }

      id = R.id.kinoMapDropDown;
      ConstraintLayout kinoMapDropDown = ViewBindings.findChildViewById(rootView, id);
      if (kinoMapDropDown == null) {
        break missingId;
      }

      // This field is the root itself, so no lookup is made and nothing is checked for null. The
      // cast throws ClassCastException here, before the remaining lookups, if the root is not a
      // ConstraintLayout.
      ConstraintLayout kinomapParentBackBtnServiceLayout = (ConstraintLayout) rootView;

      id = R.id.rowElementKinomapTimeElapsed;
      // The lookup returns the requested type, so a view with this id but another class fails with
      // ClassCastException at this assignment rather than breaking out.
      RowBottomElementRight rowElementKinomapTimeElapsed = ViewBindings.findChildViewById(rootView, id);
      if (rowElementKinomapTimeElapsed == null) {
        break missingId;
      }

      id = R.id.tvCountRate;
      TextView tvCountRate = ViewBindings.findChildViewById(rootView, id);
      if (tvCountRate == null) {
        break missingId;
      }

      id = R.id.tvStroke;
      TextView tvStroke = ViewBindings.findChildViewById(rootView, id);
      if (tvStroke == null) {
        break missingId;
      }

      id = R.id.tvavgPace;
      TextView tvavgPace = ViewBindings.findChildViewById(rootView, id);
      if (tvavgPace == null) {
        break missingId;
      }

      id = R.id.tvavgpower;
      TextView tvavgpower = ViewBindings.findChildViewById(rootView, id);
      if (tvavgpower == null) {
        break missingId;
      }

      id = R.id.tvpace;
      TextView tvpace = ViewBindings.findChildViewById(rootView, id);
      if (tvpace == null) {
        break missingId;
      }

      id = R.id.tvpower;
      TextView tvpower = ViewBindings.findChildViewById(rootView, id);
      if (tvpower == null) {
        break missingId;
      }

      id = R.id.tvseconds;
      TextView tvseconds = ViewBindings.findChildViewById(rootView, id);
      if (tvseconds == null) {
        break missingId;
      }

      // All ten looked-up views are non-null here, and the root was already cast once above.
      return new KinomapBacklayoutServiceBinding((ConstraintLayout) rootView, backBtnKinoMap,
          kinoMapDropDown, kinomapParentBackBtnServiceLayout, rowElementKinomapTimeElapsed,
          tvCountRate, tvStroke, tvavgPace, tvavgpower, tvpace, tvpower, tvseconds);
    }
    // Names the first missing id in lookup order, for example "de.zalnenia:id/tvpower".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing keeps bind from ever returning a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
