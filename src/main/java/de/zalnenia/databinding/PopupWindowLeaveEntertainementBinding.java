/*
 * Wraps the popup_window_leave_entertainement layout in an immutable object that exposes two
 * buttons, an image, a header text and two layouts as typed fields. inflate builds the tree and
 * passes its root to bind, which looks up five children by id in turn and throws a
 * NullPointerException that names the first one missing. The root must be a RelativeLayout, and it
 * also serves as notificationLayout.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class PopupWindowLeaveEntertainementBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same object as notificationLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button cnButtonLeft;

  @NonNull
  public final Button cnButtonRight;

  @NonNull
  public final ImageView cnProgressBar;

  @NonNull
  public final RelativeLayout notificationContent;

  @NonNull
  public final TextView notificationHeader;

  /**
   * Filled with the root view itself, not found by id.
   */
  @NonNull
  public final RelativeLayout notificationLayout;

  private PopupWindowLeaveEntertainementBinding(@NonNull RelativeLayout rootView,
      @NonNull Button cnButtonLeft, @NonNull Button cnButtonRight, @NonNull ImageView cnProgressBar,
      @NonNull RelativeLayout notificationContent, @NonNull TextView notificationHeader,
      @NonNull RelativeLayout notificationLayout) {
    this.rootView = rootView;
    this.cnButtonLeft = cnButtonLeft;
    this.cnButtonRight = cnButtonRight;
    this.cnProgressBar = cnProgressBar;
    this.notificationContent = notificationContent;
    this.notificationHeader = notificationHeader;
    this.notificationLayout = notificationLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupWindowLeaveEntertainementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching and then calls addView when attachToParent is true, so bind always
   * receives the layout's root. In that case parent must be non-null.
   */
  @NonNull
  public static PopupWindowLeaveEntertainementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_window_leave_entertainement, parent, false);
    // Attaching happens before bind, so a bind failure leaves the root already inside parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view tree that carries the five ids, wherever it came from. A view of the wrong
   * class under one of those ids throws a ClassCastException, because the lookup's generic result
   * is cast to the local's type.
   */
  @NonNull
  public static PopupWindowLeaveEntertainementBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.cn_button_left;
      Button cnButtonLeft = ViewBindings.findChildViewById(rootView, id);
      if (cnButtonLeft == null) {
        break missingId;
      }

      id = R.id.cn_button_right;
      Button cnButtonRight = ViewBindings.findChildViewById(rootView, id);
      if (cnButtonRight == null) {
        break missingId;
      }

      id = R.id.cn_progress_bar;
      ImageView cnProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (cnProgressBar == null) {
        break missingId;
      }

      id = R.id.notification_content;
      RelativeLayout notificationContent = ViewBindings.findChildViewById(rootView, id);
      if (notificationContent == null) {
        break missingId;
      }

      id = R.id.notification_header;
      TextView notificationHeader = ViewBindings.findChildViewById(rootView, id);
      if (notificationHeader == null) {
        break missingId;
      }

      // This root cast comes after all five lookups, so a root that is not a RelativeLayout throws
      // a ClassCastException only when every child is present. Otherwise the missing-view error is
      // raised first.
      RelativeLayout notificationLayout = (RelativeLayout) rootView;

      return new PopupWindowLeaveEntertainementBinding((RelativeLayout) rootView, cnButtonLeft,
          cnButtonRight, cnProgressBar, notificationContent, notificationHeader,
          notificationLayout);
    }
    // For example, with cn_button_left and cn_button_right present but cn_progress_bar absent, id
    // holds R.id.cn_progress_bar, and the message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
