/*
 * Maps the notification_inner_layout views to typed fields: a button, header and body text views,
 * an image, and the RelativeLayout root. The inflate overloads build the tree and delegate to
 * bind. bind checks the four children in field order and throws on the first absent one, so a
 * returned binding has every field set. The root is held both as rootView and as
 * notificationLayout.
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

public final class NotificationInnerLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button notificationButton;

  @NonNull
  public final TextView notificationHeader;

  @NonNull
  public final ImageView notificationImage;

  /**
   * Same view as rootView and the value of getRoot().
   */
  @NonNull
  public final RelativeLayout notificationLayout;

  @NonNull
  public final TextView notificationText;

  private NotificationInnerLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull Button notificationButton, @NonNull TextView notificationHeader,
      @NonNull ImageView notificationImage, @NonNull RelativeLayout notificationLayout,
      @NonNull TextView notificationText) {
    this.rootView = rootView;
    this.notificationButton = notificationButton;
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
  public static NotificationInnerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationInnerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout root for bind while still letting a non-null parent
    // provide layout params; parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.notification_inner_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationInnerLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each null lookup jumps past the constructor call with id naming the view not found; if
    // button, header and image are found but notification_text is not, the message names
    // notification_text.
    missingId: {
      id = R.id.notificationButton;
      Button notificationButton = ViewBindings.findChildViewById(rootView, id);
      if (notificationButton == null) {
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

      // This cast sits between the image and text lookups. A missing button, header or image is
      // therefore reported before a wrong root type, while a missing notification_text is reported
      // only if the root is a RelativeLayout.
      RelativeLayout notificationLayout = (RelativeLayout) rootView;

      id = R.id.notification_text;
      TextView notificationText = ViewBindings.findChildViewById(rootView, id);
      if (notificationText == null) {
        break missingId;
      }

      return new NotificationInnerLayoutBinding((RelativeLayout) rootView, notificationButton,
          notificationHeader, notificationImage, notificationLayout, notificationText);
    }
    // getResourceName turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
