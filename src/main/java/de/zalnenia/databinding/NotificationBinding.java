/*
 * Binds the notification layout, a RelativeLayout root around one ViewStub. Because there is only
 * one lookup, bind checks it inline instead of through a labeled block. When the stub is absent,
 * bind throws a NullPointerException naming notification_inner_stub.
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

public final class NotificationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout notificationBackground;

  /**
   * Once inflated, the stub removes itself from the hierarchy, so this field keeps pointing at the
   * detached stub, not at the inflated content.
   */
  @NonNull
  public final ViewStub notificationInnerStub;

  private NotificationBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout notificationBackground,
      @NonNull ViewStub notificationInnerStub) {
    this.rootView = rootView;
    this.notificationBackground = notificationBackground;
    this.notificationInnerStub = notificationInnerStub;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used here only for layout params; it must be non-null when attachToParent is true,
    // since addView is then called on it.
    View root = inflater.inflate(R.layout.notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationBinding bind(@NonNull View rootView) {
    // Cast before the lookup, so a root of the wrong class fails with ClassCastException even when
    // the stub exists.
    RelativeLayout notificationBackground = (RelativeLayout) rootView;

    ViewStub notificationInnerStub = ViewBindings.findChildViewById(rootView, R.id.notification_inner_stub);
    if (notificationInnerStub == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.notification_inner_stub)));
    }

    return new NotificationBinding((RelativeLayout) rootView, notificationBackground,
        notificationInnerStub);
  }
}
