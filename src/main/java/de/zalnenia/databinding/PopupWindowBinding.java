/*
 * Holds typed references to the views of the popup_window layout so callers can use them without
 * repeated findViewById lookups. Callers either inflate the layout through one of the two inflate
 * methods, which both end in bind, or pass an already inflated tree to bind directly. bind looks
 * up each required child id under the root, uses the root itself as clMainLayout, and hands every
 * view to the private constructor. The first id it cannot find ends binding with a
 * NullPointerException naming that view. A finished binding holds nothing but final view
 * references.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import de.zalnenia.frontend.custumviews.ProgressHeader;

public final class PopupWindowBinding implements ViewBinding {
  /**
   * Root of the bound tree. bind passes the same object for clMainLayout, so both fields refer to
   * one view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView anmeldeBtn;

  @NonNull
  public final ConstraintLayout btnMenu;

  /**
   * Not found by id: bind fills it by casting the root view, so it is always the same instance as
   * rootView.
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
  public final ImageView ivBackBtn;

  @NonNull
  public final ConstraintLayout layoutBottom;

  @NonNull
  public final TextView reduceResistanceButton;

  @NonNull
  public final RelativeLayout rightView;

  @NonNull
  public final RelativeLayout rlFullScreen;

  @NonNull
  public final RowBottomLeftElement rowElementLeft;

  @NonNull
  public final RowBottomElementRight rowElementRight;

  @NonNull
  public final RowBottomElement rowElementSmall2;

  @NonNull
  public final RowBottomElement rowElementSmall3;

  @NonNull
  public final RelativeLayout rowingHeaderLayout;

  @NonNull
  public final TextView timeColon;

  @NonNull
  public final TextView timeHours;

  @NonNull
  public final TextView timeMinutes;

  @NonNull
  public final TextView tvStufe;

  @NonNull
  public final ProgressHeader videoRowingHeader;

  @NonNull
  public final ImageView viewBottom;

  @NonNull
  public final ImageView viewTop;

  /**
   * Only bind calls this, after every lookup has returned a non-null view, so the references are
   * stored as given without further checks.
   */
  private PopupWindowBinding(@NonNull ConstraintLayout rootView, @NonNull TextView anmeldeBtn,
      @NonNull ConstraintLayout btnMenu, @NonNull ConstraintLayout clMainLayout,
      @NonNull ConstraintLayout clResistance, @NonNull TextView currentResistanceLayout,
      @NonNull TextView increaseResistanceButton, @NonNull ImageView ivBackBtn,
      @NonNull ConstraintLayout layoutBottom, @NonNull TextView reduceResistanceButton,
      @NonNull RelativeLayout rightView, @NonNull RelativeLayout rlFullScreen,
      @NonNull RowBottomLeftElement rowElementLeft, @NonNull RowBottomElementRight rowElementRight,
      @NonNull RowBottomElement rowElementSmall2, @NonNull RowBottomElement rowElementSmall3,
      @NonNull RelativeLayout rowingHeaderLayout, @NonNull TextView timeColon,
      @NonNull TextView timeHours, @NonNull TextView timeMinutes, @NonNull TextView tvStufe,
      @NonNull ProgressHeader videoRowingHeader, @NonNull ImageView viewBottom,
      @NonNull ImageView viewTop) {
    this.rootView = rootView;
    this.anmeldeBtn = anmeldeBtn;
    this.btnMenu = btnMenu;
    this.clMainLayout = clMainLayout;
    this.clResistance = clResistance;
    this.currentResistanceLayout = currentResistanceLayout;
    this.increaseResistanceButton = increaseResistanceButton;
    this.ivBackBtn = ivBackBtn;
    this.layoutBottom = layoutBottom;
    this.reduceResistanceButton = reduceResistanceButton;
    this.rightView = rightView;
    this.rlFullScreen = rlFullScreen;
    this.rowElementLeft = rowElementLeft;
    this.rowElementRight = rowElementRight;
    this.rowElementSmall2 = rowElementSmall2;
    this.rowElementSmall3 = rowElementSmall3;
    this.rowingHeaderLayout = rowingHeaderLayout;
    this.timeColon = timeColon;
    this.timeHours = timeHours;
    this.timeMinutes = timeMinutes;
    this.tvStufe = tvStufe;
    this.videoRowingHeader = videoRowingHeader;
    this.viewBottom = viewBottom;
    this.viewTop = viewTop;
  }

  /**
   * Returns the view the binding was created from. A caller that inflated without attaching must
   * add this view to a window or parent itself.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no layout parameters from a
   * parent, and getRoot() has to be placed by the caller.
   */
  @NonNull
  public static PopupWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and parent is passed only so it can supply layout
    // parameters for the root. When an inflater attaches itself it returns the parent, so
    // attaching by hand below keeps bind working on the inflated root.
    View root = inflater.inflate(R.layout.popup_window, parent, false);
    // Precondition: when attachToParent is true, parent must be non-null, because addView is
    // called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on the output of inflate and on any already inflated popup_window tree. Before each
   * lookup, the local id is set to the id about to be tried, so a break leaves id pointing at the
   * missing view. For example, if anmeldeBtn and btnMenu are found but cl_resistance is not, the
   * block is left with id equal to R.id.cl_resistance. The exception then names that view, and the
   * later ids are never checked.
   */
  @NonNull
  public static PopupWindowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets every failed lookup jump to the single error path after it instead of
    // repeating the throw for each view. Reaching the end of the block means all views were found.
    missingId: {
      id = R.id.anmeldeBtn;
      // findChildViewById searches below rootView and returns null when the id is absent, which is
      // the case each following check tests.
      TextView anmeldeBtn = ViewBindings.findChildViewById(rootView, id);
      if (anmeldeBtn == null) {
        break missingId;
      }

      id = R.id.btnMenu;
      ConstraintLayout btnMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnMenu == null) {
        break missingId;
      }

      // The root itself is the main layout, so this step does no lookup and sets no id. A root
      // that is not a ConstraintLayout throws ClassCastException here. A missing anmeldeBtn or
      // btnMenu would already have ended the block before this cast.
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

      id = R.id.ivBackBtn;
      ImageView ivBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (ivBackBtn == null) {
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

      id = R.id.right_view;
      RelativeLayout rightView = ViewBindings.findChildViewById(rootView, id);
      if (rightView == null) {
        break missingId;
      }

      id = R.id.rlFullScreen;
      RelativeLayout rlFullScreen = ViewBindings.findChildViewById(rootView, id);
      if (rlFullScreen == null) {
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

      id = R.id.rowElementSmall3;
      RowBottomElement rowElementSmall3 = ViewBindings.findChildViewById(rootView, id);
      if (rowElementSmall3 == null) {
        break missingId;
      }

      id = R.id.rowing_header_layout;
      RelativeLayout rowingHeaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (rowingHeaderLayout == null) {
        break missingId;
      }

      id = R.id.time_colon;
      TextView timeColon = ViewBindings.findChildViewById(rootView, id);
      if (timeColon == null) {
        break missingId;
      }

      id = R.id.time_hours;
      TextView timeHours = ViewBindings.findChildViewById(rootView, id);
      if (timeHours == null) {
        break missingId;
      }

      id = R.id.time_minutes;
      TextView timeMinutes = ViewBindings.findChildViewById(rootView, id);
      if (timeMinutes == null) {
        break missingId;
      }

      id = R.id.tvStufe;
      TextView tvStufe = ViewBindings.findChildViewById(rootView, id);
      if (tvStufe == null) {
        break missingId;
      }

      id = R.id.video_rowing_header;
      ProgressHeader videoRowingHeader = ViewBindings.findChildViewById(rootView, id);
      if (videoRowingHeader == null) {
        break missingId;
      }

      id = R.id.viewBottom;
      ImageView viewBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewBottom == null) {
        break missingId;
      }

      id = R.id.viewTop;
      ImageView viewTop = ViewBindings.findChildViewById(rootView, id);
      if (viewTop == null) {
        break missingId;
      }

      // The root is cast again for the rootView parameter. That cast already succeeded above, so
      // rootView and clMainLayout receive the same ConstraintLayout.
      return new PopupWindowBinding((ConstraintLayout) rootView, anmeldeBtn, btnMenu, clMainLayout,
          clResistance, currentResistanceLayout, increaseResistanceButton, ivBackBtn, layoutBottom,
          reduceResistanceButton, rightView, rlFullScreen, rowElementLeft, rowElementRight,
          rowElementSmall2, rowElementSmall3, rowingHeaderLayout, timeColon, timeHours,
          timeMinutes, tvStufe, videoRowingHeader, viewBottom, viewTop);
    }
    // Turns the numeric id into its resource name, for example "de.zalnenia:id/tvStufe", so the
    // message names the view instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Only a break reaches this line, so id is always the first required view that was missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
