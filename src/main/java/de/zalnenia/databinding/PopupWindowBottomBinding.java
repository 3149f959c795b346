/*
 * Binds the popup_window_bottom layout, following the same inflate-then-bind path as
 * PopupWindowBinding but for a smaller set of views, including a RowElementRightBottom under
 * rowElementSmall3Bottom. Both inflate overloads end in bind. bind checks each required id in
 * order below the root, uses the root itself as clMainLayout, and passes the results to the
 * private constructor. The first id not found aborts binding with a NullPointerException that
 * names it. A successful binding holds only final view references.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.RowBottomElement;
import de.zalnenia.frontend.RowBottomElementRight;
import de.zalnenia.frontend.RowBottomLeftElement;
import de.zalnenia.frontend.RowElementRightBottom;

public final class PopupWindowBottomBinding implements ViewBinding {
  /**
   * Same instance as clMainLayout, since bind uses the root for both fields.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView anmeldeBtn;

  @NonNull
  public final ConstraintLayout btnMenu;

  /**
   * Filled from the root view by a cast, not by an id lookup, so it can never be reported as a
   * missing view.
   */
  @NonNull
  public final ConstraintLayout clMainLayout;

  @NonNull
  public final ConstraintLayout clResistance;

  @NonNull
  public final TextView currentResistanceLayout;

  @NonNull
  public final TextView increaseResistanceButton;

  @NonNull
  public final ConstraintLayout layoutBottom;

  @NonNull
  public final TextView reduceResistanceButton;

  @NonNull
  public final RowBottomLeftElement rowElementLeft;

  @NonNull
  public final RowBottomElementRight rowElementRight;

  @NonNull
  public final RowBottomElement rowElementSmall2;

  @NonNull
  public final RowElementRightBottom rowElementSmall3Bottom;

  @NonNull
  public final TextView tvStufe;

  @NonNull
  public final ImageView viewBottom;

  /**
   * Reached only from bind once every lookup has succeeded, so the references are copied without
   * validation.
   */
  private PopupWindowBottomBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView anmeldeBtn, @NonNull ConstraintLayout btnMenu,
      @NonNull ConstraintLayout clMainLayout, @NonNull ConstraintLayout clResistance,
      @NonNull TextView currentResistanceLayout, @NonNull TextView increaseResistanceButton,
      @NonNull ConstraintLayout layoutBottom, @NonNull TextView reduceResistanceButton,
      @NonNull RowBottomLeftElement rowElementLeft, @NonNull RowBottomElementRight rowElementRight,
      @NonNull RowBottomElement rowElementSmall2,
      @NonNull RowElementRightBottom rowElementSmall3Bottom, @NonNull TextView tvStufe,
      @NonNull ImageView viewBottom) {
    this.rootView = rootView;
    this.anmeldeBtn = anmeldeBtn;
    this.btnMenu = btnMenu;
    this.clMainLayout = clMainLayout;
    this.clResistance = clResistance;
    this.currentResistanceLayout = currentResistanceLayout;
    this.increaseResistanceButton = increaseResistanceButton;
    this.layoutBottom = layoutBottom;
    this.reduceResistanceButton = reduceResistanceButton;
    this.rowElementLeft = rowElementLeft;
    this.rowElementRight = rowElementRight;
    this.rowElementSmall2 = rowElementSmall2;
    this.rowElementSmall3Bottom = rowElementSmall3Bottom;
    this.tvStufe = tvStufe;
    this.viewBottom = viewBottom;
  }

  /**
   * Returns the ConstraintLayout the binding was built on. After inflate(inflater) this view has
   * no parent, so the caller must attach it.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupWindowBottomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupWindowBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, and parent only supplies layout parameters. Adding the root by
    // hand keeps bind working on the layout root instead of on parent. It also means parent must
    // be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.popup_window_bottom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order below and stop at the first null. Because id is assigned before each
   * lookup, a missing rowElementSmall3Bottom with all earlier views present leaves id at
   * R.id.rowElementSmall3Bottom, and the message names that view. tvStufe and viewBottom are then
   * never checked.
   */
  @NonNull
  public static PopupWindowBottomBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.anmeldeBtn;
      TextView anmeldeBtn = ViewBindings.findChildViewById(rootView, id);
      if (anmeldeBtn == null) {
        break missingId;
      }

      id = R.id.btnMenu;
      ConstraintLayout btnMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnMenu == null) {
        break missingId;
      }

      // No id is set for this step, so a root of the wrong type surfaces as ClassCastException
      // rather than as the missing-view message.
      ConstraintLayout clMainLayout = (ConstraintLayout) rootView;

      id = R.id.cl_resistance;
      ConstraintLayout clResistance = ViewBindings.findChildViewById(rootView, id);
      if (clResistance == null) {
        break missingId;
      }

      id = R.id.current_resistance_layout;
      TextView currentResistanceLayout = ViewBindings.findChildViewById(rootView, id);
      if (currentResistanceLayout == null) {
        break missingId;
      }

      id = R.id.increase_resistance_button;
      TextView increaseResistanceButton = ViewBindings.findChildViewById(rootView, id);
      if (increaseResistanceButton == null) {
        break missingId;
      }

      id = R.id.layoutBottom;
      ConstraintLayout layoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottom == null) {
        break missingId;
      }

      id = R.id.reduce_resistance_button;
      TextView reduceResistanceButton = ViewBindings.findChildViewById(rootView, id);
      if (reduceResistanceButton == null) {
        break missingId;
      }

      id = R.id.rowElementLeft;
      RowBottomLeftElement rowElementLeft = ViewBindings.findChildViewById(rootView, id);
      if (rowElementLeft == null) {
        break missingId;
      }

      id = R.id.rowElementRight;
      RowBottomElementRight rowElementRight = ViewBindings.findChildViewById(rootView, id);
      if (rowElementRight == null) {
        break missingId;
      }

      id = R.id.rowElementSmall2;
      RowBottomElement rowElementSmall2 = ViewBindings.findChildViewById(rootView, id);
      if (rowElementSmall2 == null) {
        break missingId;
      }

      id = R.id.rowElementSmall3Bottom;
      // The declared type fixes the cast applied to the generic result. A view with this id but of
      // another class therefore fails with ClassCastException, not through the null path.
      RowElementRightBottom rowElementSmall3Bottom = ViewBindings.findChildViewById(rootView, id);
      if (rowElementSmall3Bottom == null) {
        break missingId;
      }

      id = R.id.tvStufe;
      TextView tvStufe = ViewBindings.findChildViewById(rootView, id);
      if (tvStufe == null) {
        break missingId;
      }

      id = R.id.viewBottom;
      ImageView viewBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewBottom == null) {
        break missingId;
      }

      return new PopupWindowBottomBinding((ConstraintLayout) rootView, anmeldeBtn, btnMenu,
          clMainLayout, clResistance, currentResistanceLayout, increaseResistanceButton,
          layoutBottom, reduceResistanceButton, rowElementLeft, rowElementRight, rowElementSmall2,
          rowElementSmall3Bottom, tvStufe, viewBottom);
    }
    // Only the break statements reach this line, so id always names the first required view whose
    // lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
