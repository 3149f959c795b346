/*
 * Gives typed access to a notification layout made of a RelativeLayout root that holds one
 * ViewStub placeholder. The inflate methods create the layout and hand its root to bind. bind
 * finds the stub by ID and throws with its resource name if it is absent. The root is exposed both
 * through getRoot and as notificationBackground.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

/**
 * A view binding class for the main_settings_notification layout.
 */
public final class MainSettingsNotificationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Points at the ViewStub itself. After inflation the stub leaves the hierarchy, so its content
   * must be reached through the view that ViewStub.inflate returns.
   */
  @NonNull
  public final ViewStub mainSettingsStub;

  /**
   * Holds the same object as rootView.
   */
  @NonNull
  public final RelativeLayout notificationBackground;

  private MainSettingsNotificationBinding(@NonNull RelativeLayout rootView,
      @NonNull ViewStub mainSettingsStub, @NonNull RelativeLayout notificationBackground) {
    this.rootView = rootView;
    this.mainSettingsStub = mainSettingsStub;
    this.notificationBackground = notificationBackground;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainSettingsNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainSettingsNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so that the notification root is what gets returned. The parent only
    // supplies layout parameters, and attaching requires it to be non-null.
    View root = inflater.inflate(R.layout.main_settings_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainSettingsNotificationBinding bind(@NonNull View rootView) {
    int id;
    // id is set before the lookup, so a break leaves it holding the ID of the missing stub.
    missingId: {
      id = R.id.main_settings_stub;
      ViewStub mainSettingsStub = ViewBindings.findChildViewById(rootView, id);
      if (mainSettingsStub == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout. No ID is tracked here
      // because the root cannot be missing.
      RelativeLayout notificationBackground = (RelativeLayout) rootView;

      return new MainSettingsNotificationBinding((RelativeLayout) rootView, mainSettingsStub,
          notificationBackground);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
