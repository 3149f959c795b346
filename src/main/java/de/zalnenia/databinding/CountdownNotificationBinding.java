/*
 * Binds the countdown_notification layout, a RelativeLayout root that holds a ViewStub. bind looks
 * up only the stub, and the root itself is exposed a second time as notificationBackground. The
 * binding only references the stub and does not inflate it.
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

public final class CountdownNotificationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * ViewStub.inflate replaces the stub in its parent, so after that call this field no longer
   * refers to a view in the hierarchy.
   */
  @NonNull
  public final ViewStub countdownNotificationStub;

  @NonNull
  public final RelativeLayout notificationBackground;

  private CountdownNotificationBinding(@NonNull RelativeLayout rootView,
      @NonNull ViewStub countdownNotificationStub,
      @NonNull RelativeLayout notificationBackground) {
    this.rootView = rootView;
    this.countdownNotificationStub = countdownNotificationStub;
    this.notificationBackground = notificationBackground;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CountdownNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CountdownNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the layout root is returned; attaching happens below only
    // when requested, and it requires a non-null parent.
    View root = inflater.inflate(R.layout.countdown_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CountdownNotificationBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Leaving this block by break means the stub lookup returned null; success returns from inside
    // it.
    missingId: {
      id = R.id.countdown_notification_stub;
      ViewStub countdownNotificationStub = ViewBindings.findChildViewById(rootView, id);
      if (countdownNotificationStub == null) {
        break missingId;
      }

      // The root is cast rather than looked up because findChildViewById searches only the root's
      // children; a root of another type throws ClassCastException.
      RelativeLayout notificationBackground = (RelativeLayout) rootView;

      return new CountdownNotificationBinding((RelativeLayout) rootView, countdownNotificationStub,
          notificationBackground);
    }
    // Converts the failing id to its package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
