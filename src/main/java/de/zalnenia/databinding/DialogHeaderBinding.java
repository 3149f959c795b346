/*
 * Gives typed access to the views of the dialog_header layout, a RelativeLayout bar holding a
 * title, image and text buttons, a progress bar and two containers. inflate creates the tree and
 * passes it to bind, which checks eight child ids in a fixed order and uses the given view itself
 * as the header layout. The finished object therefore holds the root twice: once as the private
 * rootView returned by getRoot and once as the public headerLayout field. Any missing child id
 * stops binding with a NullPointerException that names it.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class DialogHeaderBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind fills it with the same cast root that it also stores in
   * headerLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout clStubContainer;

  @NonNull
  public final ImageButton closeBtn;

  @NonNull
  public final FrameLayout flSendFitfile;

  /**
   * Same object as rootView, because bind passes the one cast root for both constructor arguments;
   * a change made through either reference affects one view.
   */
  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final ImageButton rightBtnImg;

  @NonNull
  public final Button rightBtnText;

  @NonNull
  public final ProgressBar rightProgress;

  @NonNull
  public final ImageButton sendFitImg;

  @NonNull
  public final TextView title;

  private DialogHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout clStubContainer, @NonNull ImageButton closeBtn,
      @NonNull FrameLayout flSendFitfile, @NonNull RelativeLayout headerLayout,
      @NonNull ImageButton rightBtnImg, @NonNull Button rightBtnText,
      @NonNull ProgressBar rightProgress, @NonNull ImageButton sendFitImg, @NonNull TextView title) {
    this.rootView = rootView;
    this.clStubContainer = clStubContainer;
    this.closeBtn = closeBtn;
    this.flSendFitfile = flSendFitfile;
    this.headerLayout = headerLayout;
    this.rightBtnImg = rightBtnImg;
    this.rightBtnText = rightBtnText;
    this.rightProgress = rightProgress;
    this.sendFitImg = sendFitImg;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attaching, so the caller decides where the returned root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to build the root's LayoutParams; attaching follows by hand, and
    // attachToParent true with a null parent throws a NullPointerException there.
    View root = inflater.inflate(R.layout.dialog_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogHeaderBinding bind(@NonNull View rootView) {
    // These locals are only assigned inside the labelled block, and every break leaves the block
    // before the constructor call reads them, which satisfies Java's definite-assignment rules.
    @NonNull ConstraintLayout clStubContainer;
    @NonNull ImageButton closeBtn;
    @NonNull FrameLayout flSendFitfile;
    RelativeLayout headerLayout;
    @NonNull ImageButton rightBtnImg;
    @NonNull Button rightBtnText;
    @NonNull ProgressBar rightProgress;
    @NonNull ImageButton sendFitImg;
    @NonNull TextView title;

    int id;
    missingId: {
      id = R.id.cl_stub_container;
      clStubContainer = ViewBindings.findChildViewById(rootView, id);
      if (clStubContainer == null) {
        break missingId;
      }

      id = R.id.closeBtn;
      closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.fl_send_fitfile;
      flSendFitfile = ViewBindings.findChildViewById(rootView, id);
      if (flSendFitfile == null) {
        break missingId;
      }

      // The root view itself is the header layout
      headerLayout = (RelativeLayout) rootView;

      // The root has already been cast to RelativeLayout at this point, so a root of another type
      // throws ClassCastException before the five remaining ids are checked, while a missing
      // cl_stub_container, closeBtn or fl_send_fitfile is still reported first.
      id = R.id.rightBtn_img;
      rightBtnImg = ViewBindings.findChildViewById(rootView, id);
      if (rightBtnImg == null) {
        break missingId;
      }

      id = R.id.rightBtn_text;
      rightBtnText = ViewBindings.findChildViewById(rootView, id);
      if (rightBtnText == null) {
        break missingId;
      }

      id = R.id.rightProgress;
      rightProgress = ViewBindings.findChildViewById(rootView, id);
      if (rightProgress == null) {
        break missingId;
      }

      id = R.id.sendFit_img;
      sendFitImg = ViewBindings.findChildViewById(rootView, id);
      if (sendFitImg == null) {
        break missingId;
      }

      id = R.id.title;
      title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // headerLayout fills both the root argument and the headerLayout argument, so no second cast
      // is needed.
      return new DialogHeaderBinding(headerLayout, clStubContainer, closeBtn,
          flSendFitfile, headerLayout, rightBtnImg, rightBtnText, rightProgress, sendFitImg, title);
    }
    // id still holds the last id tried, e.g. R.id.rightProgress if only the progress bar is
    // missing, and its full resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
