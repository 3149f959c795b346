/*
 * Wraps the popup_window_header layout in an immutable object whose final fields hold its views
 * with their concrete types. Either inflate overload builds the view tree and hands its root to
 * bind, and only bind calls the private constructor. bind looks up each id-bearing child in a
 * fixed order and stops at the first one that is absent, throwing a NullPointerException that
 * names it. The root must be a RelativeLayout: it is kept as the private root and also exposed as
 * customView, so getRoot() and customView are the same view.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.RowBottomElementRight;
import de.zalnenia.frontend.custumviews.ProgressHeader;

public final class PopupWindowHeaderBinding implements ViewBinding {
  /**
   * Root of the bound tree and the value getRoot returns; it is the same object as customView.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox cbDontShowHeader;

  /**
   * Not found by id: bind fills it with the root view itself, so changes made through customView
   * apply to the whole header tree.
   */
  @NonNull
  public final RelativeLayout customView;

  @NonNull
  public final ConstraintLayout headerBackgroundCB;

  @NonNull
  public final ConstraintLayout innerCL;

  @NonNull
  public final ImageView ivBackBtn;

  @NonNull
  public final RelativeLayout rightView;

  @NonNull
  public final RelativeLayout rlFullScreen;

  @NonNull
  public final RowBottomElementRight rowElementTimeElapsed;

  @NonNull
  public final RelativeLayout rowingHeaderLayout;

  @NonNull
  public final TextView triangle;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvDontShowHeader;

  @NonNull
  public final ProgressHeader videoRowingHeaderTop;

  @NonNull
  public final ImageView viewTop;

  /**
   * Only bind calls this, and only after every lookup has returned non-null, so no field can be
   * null; the constructor itself does no checks.
   */
  private PopupWindowHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckBox cbDontShowHeader, @NonNull RelativeLayout customView,
      @NonNull ConstraintLayout headerBackgroundCB, @NonNull ConstraintLayout innerCL,
      @NonNull ImageView ivBackBtn, @NonNull RelativeLayout rightView,
      @NonNull RelativeLayout rlFullScreen, @NonNull RowBottomElementRight rowElementTimeElapsed,
      @NonNull RelativeLayout rowingHeaderLayout, @NonNull TextView triangle,
      @NonNull TextView tvDescription, @NonNull TextView tvDontShowHeader,
      @NonNull ProgressHeader videoRowingHeaderTop, @NonNull ImageView viewTop) {
    this.rootView = rootView;
    this.cbDontShowHeader = cbDontShowHeader;
    this.customView = customView;
    this.headerBackgroundCB = headerBackgroundCB;
    this.innerCL = innerCL;
    this.ivBackBtn = ivBackBtn;
    this.rightView = rightView;
    this.rlFullScreen = rlFullScreen;
    this.rowElementTimeElapsed = rowElementTimeElapsed;
    this.rowingHeaderLayout = rowingHeaderLayout;
    this.triangle = triangle;
    this.tvDescription = tvDescription;
    this.tvDontShowHeader = tvDontShowHeader;
    this.videoRowingHeaderTop = videoRowingHeaderTop;
    this.viewTop = viewTop;
  }

  /**
   * Narrows the View return type of the ViewBinding interface to RelativeLayout, so callers need
   * no cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): the result is detached, and without a parent the
   * inflater has no container from which to build the root's layout params.
   */
  @NonNull
  public static PopupWindowHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false and adds the root itself afterwards, so bind always
   * gets the layout's own root rather than the parent. A parent passed with attachToParent false
   * still shapes the root's layout params. If attachToParent is true, parent must be non-null, or
   * addView throws a NullPointerException.
   */
  @NonNull
  public static PopupWindowHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_window_header, parent, false);
    // The root is added before bind runs, so if bind throws for a missing view, the root is still
    // attached to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose tree holds these ids, not only one built by inflate. A view found
   * under an id but of another class throws a ClassCastException on assignment, because the
   * generic lookup's result is cast to the local's type.
   */
  @NonNull
  public static PopupWindowHeaderBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // A failed lookup breaks out of this labeled block with id still set to that view's id, which
    // skips the return and lands on the throw below. The return inside is the only way out of the
    // block that does not throw.
    missingId: {
      id = R.id.cbDontShowHeader;
      CheckBox cbDontShowHeader = ViewBindings.findChildViewById(rootView, id);
      if (cbDontShowHeader == null) {
        break missingId;
      }

      // No id is set for this step. A root that is not a RelativeLayout fails here with a
      // ClassCastException, after cbDontShowHeader was found, and not with the missing-view
      // message.
      RelativeLayout customView = (RelativeLayout) rootView;

      id = R.id.headerBackgroundCB;
      ConstraintLayout headerBackgroundCB = ViewBindings.findChildViewById(rootView, id);
      if (headerBackgroundCB == null) {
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

      // The field name rightView is paired with the id right_view; renaming one side of that
      // pairing means changing this line to match.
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

      id = R.id.rowElementTimeElapsed;
      RowBottomElementRight rowElementTimeElapsed = ViewBindings.findChildViewById(rootView, id);
      if (rowElementTimeElapsed == null) {
        break missingId;
      }

      id = R.id.rowingHeaderLayout;
      RelativeLayout rowingHeaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (rowingHeaderLayout == null) {
        break missingId;
      }

      id = R.id.triangle;
      TextView triangle = ViewBindings.findChildViewById(rootView, id);
      if (triangle == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvDontShowHeader;
      TextView tvDontShowHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvDontShowHeader == null) {
        break missingId;
      }

      id = R.id.video_rowing_header_top;
      ProgressHeader videoRowingHeaderTop = ViewBindings.findChildViewById(rootView, id);
      if (videoRowingHeaderTop == null) {
        break missingId;
      }

      id = R.id.viewTop;
      ImageView viewTop = ViewBindings.findChildViewById(rootView, id);
      if (viewTop == null) {
        break missingId;
      }

      // The second root cast cannot fail here, because the same cast already succeeded for
      // customView.
      return new PopupWindowHeaderBinding((RelativeLayout) rootView, cbDontShowHeader, customView,
          headerBackgroundCB, innerCL, ivBackBtn, rightView, rlFullScreen, rowElementTimeElapsed,
          rowingHeaderLayout, triangle, tvDescription, tvDontShowHeader, videoRowingHeaderTop,
          viewTop);
    }
    // Reached only through a break. For example, if tvDescription is absent but every earlier view
    // exists, id holds R.id.tvDescription and the message ends with its full package:type/entry
    // resource name. Views after it are never looked up, so only the first gap is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
