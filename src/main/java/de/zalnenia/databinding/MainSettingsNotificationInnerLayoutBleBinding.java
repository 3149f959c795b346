/*
 * Gives typed access to a notification layout with a header, text, image, close button, primary
 * and secondary action buttons and a spinner under a RelativeLayout root. The inflate methods
 * create the layout and delegate to bind. bind resolves nine children by ID in a fixed order and
 * throws with the resource name of the first absent one, so any binding it returns has all ten
 * fields set. The root appears both through getRoot and as notificationLayout.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

/**
 * A view binding class for the main_settings_notification_inner_layout_ble layout.
 */
public final class MainSettingsNotificationInnerLayoutBleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button notificationActionBtn;

  /**
   * Is looked up as a view of its own. The action buttons inside it are also bound directly, so
   * callers need not search this container.
   */
  @NonNull
  public final LinearLayout notificationActions;

  @NonNull
  public final ImageView notificationCloseBtn;

  @NonNull
  public final RelativeLayout notificationContent;

  @NonNull
  public final TextView notificationHeader;

  @NonNull
  public final ImageView notificationImage;

  /**
   * Holds the same object as rootView and is not found by ID.
   */
  @NonNull
  public final RelativeLayout notificationLayout;

  @NonNull
  public final Button notificationSecondaryActionBtn;

  @NonNull
  public final ProgressBar notificationSpinner;

  @NonNull
  public final TextView notificationText;

  private MainSettingsNotificationInnerLayoutBleBinding(@NonNull RelativeLayout rootView,
      @NonNull Button notificationActionBtn, @NonNull LinearLayout notificationActions,
      @NonNull ImageView notificationCloseBtn, @NonNull RelativeLayout notificationContent,
      @NonNull TextView notificationHeader, @NonNull ImageView notificationImage,
      @NonNull RelativeLayout notificationLayout, @NonNull Button notificationSecondaryActionBtn,
      @NonNull ProgressBar notificationSpinner, @NonNull TextView notificationText) {
    this.rootView = rootView;
    this.notificationActionBtn = notificationActionBtn;
    this.notificationActions = notificationActions;
    this.notificationCloseBtn = notificationCloseBtn;
    this.notificationContent = notificationContent;
    this.notificationHeader = notificationHeader;
    this.notificationImage = notificationImage;
    this.notificationLayout = notificationLayout;
    this.notificationSecondaryActionBtn = notificationSecondaryActionBtn;
    this.notificationSpinner = notificationSpinner;
    this.notificationText = notificationText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainSettingsNotificationInnerLayoutBleBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Uses a null parent, so the root is neither attached nor given layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainSettingsNotificationInnerLayoutBleBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so that the returned view is this layout's root, not the parent. The
    // parent only supplies layout parameters.
    View root = inflater.inflate(R.layout.main_settings_notification_inner_layout_ble, parent, false);
    if (attachToParent) {
      // Fails if parent is null while attachToParent is true, so callers must supply a parent when
      // they ask for attaching.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainSettingsNotificationInnerLayoutBleBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup, so a break leaves id naming the view that was missing.
    // Only the first absent view in this order is reported. For example, if notification_close_btn
    // and notification_text are both missing, the message names notification_close_btn.
    missingId: {
      id = R.id.notification_action_btn;
      Button notificationActionBtn = ViewBindings.findChildViewById(rootView, id);
      if (notificationActionBtn == null) {
        break missingId;
      }

      id = R.id.notification_actions;
      LinearLayout notificationActions = ViewBindings.findChildViewById(rootView, id);
      if (notificationActions == null) {
        break missingId;
      }

      id = R.id.notification_close_btn;
      ImageView notificationCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (notificationCloseBtn == null) {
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

      id = R.id.notification_image;
      ImageView notificationImage = ViewBindings.findChildViewById(rootView, id);
      if (notificationImage == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout. id is not updated here,
      // since the root can never be the missing view.
      RelativeLayout notificationLayout = (RelativeLayout) rootView;

      id = R.id.notification_secondary_action_btn;
      Button notificationSecondaryActionBtn = ViewBindings.findChildViewById(rootView, id);
      if (notificationSecondaryActionBtn == null) {
        break missingId;
      }

      id = R.id.notification_spinner;
      ProgressBar notificationSpinner = ViewBindings.findChildViewById(rootView, id);
      if (notificationSpinner == null) {
        break missingId;
      }

      id = R.id.notification_text;
      TextView notificationText = ViewBindings.findChildViewById(rootView, id);
      if (notificationText == null) {
        break missingId;
      }

      return new MainSettingsNotificationInnerLayoutBleBinding((RelativeLayout) rootView,
          notificationActionBtn, notificationActions, notificationCloseBtn, notificationContent,
          notificationHeader, notificationImage, notificationLayout, notificationSecondaryActionBtn,
          notificationSpinner, notificationText);
    }
    // Converts the numeric ID into a name of the form package:id/entry for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
