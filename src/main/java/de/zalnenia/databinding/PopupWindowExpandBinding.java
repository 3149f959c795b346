/*
 * Binds the popup_window_expand layout, whose root ConstraintLayout is exposed both as rootView
 * and as rlFullScreenExpand. Callers inflate through either inflate overload or hand an existing
 * tree to bind. bind looks up each required child id and stops at the first one it cannot find,
 * throwing a NullPointerException that names it. Otherwise it passes all views to the private
 * constructor, and the result holds nothing but final view references.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class PopupWindowExpandBinding implements ViewBinding {
  /**
   * Same object as rlFullScreenExpand, and the value getRoot returns.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout backgroundCB;

  @NonNull
  public final CheckBox cbDontShow;

  @NonNull
  public final TextView dontShowMsg;

  @NonNull
  public final ConstraintLayout hideDragView;

  @NonNull
  public final ConstraintLayout innerCL;

  @NonNull
  public final ImageView ivBackBtn;

  @NonNull
  public final ImageView ivDisplayFrame;

  @NonNull
  public final ImageView ivDragDrop;

  /**
   * Not found by id: bind assigns the cast root view here.
   */
  @NonNull
  public final ConstraintLayout rlFullScreenExpand;

  @NonNull
  public final TextView triangle;

  @NonNull
  public final TextView tvDescription;

  /**
   * Only bind calls this, with every view already checked for null.
   */
  private PopupWindowExpandBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout backgroundCB, @NonNull CheckBox cbDontShow,
      @NonNull TextView dontShowMsg, @NonNull ConstraintLayout hideDragView,
      @NonNull ConstraintLayout innerCL, @NonNull ImageView ivBackBtn,
      @NonNull ImageView ivDisplayFrame, @NonNull ImageView ivDragDrop,
      @NonNull ConstraintLayout rlFullScreenExpand, @NonNull TextView triangle,
      @NonNull TextView tvDescription) {
    this.rootView = rootView;
    this.backgroundCB = backgroundCB;
    this.cbDontShow = cbDontShow;
    this.dontShowMsg = dontShowMsg;
    this.hideDragView = hideDragView;
    this.innerCL = innerCL;
    this.ivBackBtn = ivBackBtn;
    this.ivDisplayFrame = ivDisplayFrame;
    this.ivDragDrop = ivDragDrop;
    this.rlFullScreenExpand = rlFullScreenExpand;
    this.triangle = triangle;
    this.tvDescription = tvDescription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupWindowExpandBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupWindowExpandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so bind always receives the layout root. The manual addView
    // below needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.popup_window_expand, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Ids are checked in the order below. If backgroundCB through ivDragDrop are all found but
   * triangle is not, id equals R.id.triangle at the break, and tv_description is never looked up.
   */
  @NonNull
  public static PopupWindowExpandBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.backgroundCB;
      ConstraintLayout backgroundCB = ViewBindings.findChildViewById(rootView, id);
      if (backgroundCB == null) {
        break missingId;
      }

      id = R.id.cbDontShow;
      CheckBox cbDontShow = ViewBindings.findChildViewById(rootView, id);
      if (cbDontShow == null) {
        break missingId;
      }

      id = R.id.dont_show_msg;
      TextView dontShowMsg = ViewBindings.findChildViewById(rootView, id);
      if (dontShowMsg == null) {
        break missingId;
      }

      id = R.id.hideDragView;
      ConstraintLayout hideDragView = ViewBindings.findChildViewById(rootView, id);
      if (hideDragView == null) {
        break missingId;
      }

      id = R.id.innerCL;
      ConstraintLayout innerCL = ViewBindings.findChildViewById(rootView, id);
      if (innerCL == null) {
        break missingId;
      }

      id = R.id.ivBackBtn;
      ImageView ivBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (ivBackBtn == null) {
        break missingId;
      }

      id = R.id.ivDisplayFrame;
      ImageView ivDisplayFrame = ViewBindings.findChildViewById(rootView, id);
      if (ivDisplayFrame == null) {
        break missingId;
      }

      id = R.id.ivDragDrop;
      ImageView ivDragDrop = ViewBindings.findChildViewById(rootView, id);
      if (ivDragDrop == null) {
        break missingId;
      }

      // The root cast comes after eight lookups here and updates no id. A root that is not a
      // ConstraintLayout therefore throws ClassCastException rather than reaching the missing-view
      // message.
      ConstraintLayout rlFullScreenExpand = (ConstraintLayout) rootView;

      id = R.id.triangle;
      TextView triangle = ViewBindings.findChildViewById(rootView, id);
      if (triangle == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      return new PopupWindowExpandBinding((ConstraintLayout) rootView, backgroundCB, cbDontShow,
          dontShowMsg, hideDragView, innerCL, ivBackBtn, ivDisplayFrame, ivDragDrop,
          rlFullScreenExpand, triangle, tvDescription);
    }
    // Only a break reaches this line, so id holds the first required view whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
