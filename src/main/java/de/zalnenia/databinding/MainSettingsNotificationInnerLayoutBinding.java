/*
 * Gives typed access to a notification layout with a content area, header, image and text under a
 * RelativeLayout root. The inflate methods create the layout and pass the root to bind. bind looks
 * up four children by ID in order and throws with the resource name of the first one it cannot
 * find, so a returned binding has every field set. The root is reachable through getRoot and as
 * notificationLayout.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

/**
 * A view binding class for the main_settings_notification_inner_layout layout.
 */
public final class MainSettingsNotificationInnerLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout notificationContent;

  @NonNull
  public final TextView notificationHeader;

  @NonNull
  public final ImageView notificationImage;

  /**
   * Holds the same object as rootView and is not looked up by ID.
   */
  @NonNull
  public final RelativeLayout notificationLayout;

  @NonNull
  public final TextView notificationText;

  private MainSettingsNotificationInnerLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout notificationContent, @NonNull TextView notificationHeader,
      @NonNull ImageView notificationImage, @NonNull RelativeLayout notificationLayout,
      @NonNull TextView notificationText) {
    this.rootView = rootView;
    this.notificationContent = notificationContent;
    this.notificationHeader = notificationHeader;
    this.notificationImage = notificationImage;
    this.notificationLayout = notificationLayout;
    this.notificationText = notificationText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainSettingsNotificationInnerLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Uses a null parent, so the root is neither attached nor given layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainSettingsNotificationInnerLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so that the notification root is what gets returned. The parent, if any,
    // only supplies layout parameters.
    View root = inflater.inflate(R.layout.main_settings_notification_inner_layout, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainSettingsNotificationInnerLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it holding the ID of the view that was not
    // found. For example, if notification_header is missing, the search stops there and
    // notification_image and notification_text are never searched.
    missingId: {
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

      // Throws ClassCastException if the root is not a RelativeLayout. No ID is recorded because
      // the root cannot be missing.
      RelativeLayout notificationLayout = (RelativeLayout) rootView;

      id = R.id.notification_text;
      TextView notificationText = ViewBindings.findChildViewById(rootView, id);
      if (notificationText == null) {
        break missingId;
      }

      return new MainSettingsNotificationInnerLayoutBinding((RelativeLayout) rootView,
          notificationContent, notificationHeader, notificationImage, notificationLayout,
          notificationText);
    }
    // Turns the ID into a name of the form package:id/entry so the exception identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
