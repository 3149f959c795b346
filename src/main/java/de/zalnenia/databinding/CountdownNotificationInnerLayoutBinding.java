/*
 * Binds the countdown_notification_inner_layout layout: two buttons, a progress bar, a content
 * container and a header text inside a RelativeLayout root, which is also exposed as
 * notificationLayout. bind resolves the five children in a fixed order and throws a
 * NullPointerException naming the first missing id. If all are found, it passes seven references
 * to the private constructor.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class CountdownNotificationInnerLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button cnButtonLeft;

  @NonNull
  public final Button cnButtonRight;

  @NonNull
  public final ProgressBar cnProgressBar;

  @NonNull
  public final RelativeLayout notificationContent;

  @NonNull
  public final TextView notificationHeader;

  /**
   * Same object as rootView, because bind casts the root rather than searching for it.
   */
  @NonNull
  public final RelativeLayout notificationLayout;

  /**
   * Argument order must match the order bind passes them in; several share a type (two Buttons,
   * two RelativeLayouts), so swapped arguments would still compile.
   */
  private CountdownNotificationInnerLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull Button cnButtonLeft, @NonNull Button cnButtonRight,
      @NonNull ProgressBar cnProgressBar, @NonNull RelativeLayout notificationContent,
      @NonNull TextView notificationHeader, @NonNull RelativeLayout notificationLayout) {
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
  public static CountdownNotificationInnerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CountdownNotificationInnerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the layout root is returned; with attachToParent true,
    // addView attaches it afterwards, and parent must be non-null.
    View root = inflater.inflate(R.layout.countdown_notification_inner_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CountdownNotificationInnerLayoutBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Each lookup sets id before searching, so a break out of this block leaves id naming the view
    // that was absent.
    missingId: {
      // Lookups stop at the first miss; if both buttons are absent, only cn_button_left is
      // reported.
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
      ProgressBar cnProgressBar = ViewBindings.findChildViewById(rootView, id);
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

      // findChildViewById does not search the root itself, so the root is taken directly; a root
      // that is not a RelativeLayout throws ClassCastException here.
      RelativeLayout notificationLayout = (RelativeLayout) rootView;

      return new CountdownNotificationInnerLayoutBinding((RelativeLayout) rootView, cnButtonLeft,
          cnButtonRight, cnProgressBar, notificationContent, notificationHeader, notificationLayout);
    }
    // getResourceName turns the numeric id into a package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
