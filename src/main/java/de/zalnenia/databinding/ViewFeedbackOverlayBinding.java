/*
 * Gives typed access to the feedback overlay: the close and hide-keyboard buttons, a QR image with
 * its host layout, and the WebView. Callers inflate the overlay layout and may attach it to a
 * parent. bind then resolves every child by id and fails with the name of the first one missing.
 * The root FrameLayout is returned by getRoot and also stored as feedbackOverlayRoot, so both
 * refer to the same object.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

/** Overlay that hosts the feedback WebView. */
public final class ViewFeedbackOverlayBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton feedbackClose;

  @NonNull
  public final ImageButton feedbackHideKeyboard;

  /**
   * Same instance as rootView. bind gets it by casting the root, not by a child lookup.
   */
  @NonNull
  public final FrameLayout feedbackOverlayRoot;

  @NonNull
  public final ImageView feedbackQr;

  @NonNull
  public final WebView feedbackWeb;

  @NonNull
  public final LinearLayout qrHostLayout;

  private ViewFeedbackOverlayBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton feedbackClose, @NonNull ImageButton feedbackHideKeyboard,
      @NonNull FrameLayout feedbackOverlayRoot, @NonNull ImageView feedbackQr,
      @NonNull WebView feedbackWeb, @NonNull LinearLayout qrHostLayout) {
    this.rootView = rootView;
    this.feedbackClose = feedbackClose;
    this.feedbackHideKeyboard = feedbackHideKeyboard;
    this.feedbackOverlayRoot = feedbackOverlayRoot;
    this.feedbackQr = feedbackQr;
    this.feedbackWeb = feedbackWeb;
    this.qrHostLayout = qrHostLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFeedbackOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached overlay. With no parent, no layout params come from a parent and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewFeedbackOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false, so the parent only supplies layout params. Attaching
    // happens separately below. When attachToParent is true, the parent must be non-null, because
    // addView is called on it.
    View root = inflater.inflate(R.layout.view_feedback_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewFeedbackOverlayBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.feedback_close;
      ImageButton feedbackClose = ViewBindings.findChildViewById(rootView, id);
      if (feedbackClose == null) {
        break missingId;
      }

      id = R.id.feedback_hide_keyboard;
      ImageButton feedbackHideKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (feedbackHideKeyboard == null) {
        break missingId;
      }

      // The root is taken by cast because the child lookups search beneath rootView, not rootView
      // itself. A root that is not a FrameLayout throws ClassCastException here, after the two
      // button lookups have passed.
      FrameLayout feedbackOverlayRoot = (FrameLayout) rootView;

      id = R.id.feedback_qr;
      ImageView feedbackQr = ViewBindings.findChildViewById(rootView, id);
      if (feedbackQr == null) {
        break missingId;
      }

      id = R.id.feedback_web;
      WebView feedbackWeb = ViewBindings.findChildViewById(rootView, id);
      if (feedbackWeb == null) {
        break missingId;
      }

      id = R.id.qr_host_layout;
      LinearLayout qrHostLayout = ViewBindings.findChildViewById(rootView, id);
      if (qrHostLayout == null) {
        break missingId;
      }

      // Reached only when all five child lookups found a view. Every field of the binding is
      // therefore non-null.
      return new ViewFeedbackOverlayBinding((FrameLayout) rootView, feedbackClose,
          feedbackHideKeyboard, feedbackOverlayRoot, feedbackQr, feedbackWeb, qrHostLayout);
    }
    // Example: if feedback_web is absent, id still holds R.id.feedback_web. The message then ends
    // with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
