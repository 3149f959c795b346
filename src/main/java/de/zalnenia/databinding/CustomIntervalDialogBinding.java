/*
 * Binds the custom_interval_dialog layout: a RelativeLayout root, exposed again as background,
 * holding a settings TextView, a DialogHeader, a FrameLayout and a SettingsNotification. bind
 * takes the root first and then looks up the four children in order. If any child is missing, bind
 * throws a NullPointerException naming that view's id.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.DialogHeader;
import de.zalnenia.frontend.custumviews.SettingsNotification;

public final class CustomIntervalDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout background;

  @NonNull
  public final TextView detailSettingsBtn;

  @NonNull
  public final DialogHeader dialogHeader1;

  @NonNull
  public final FrameLayout framelayout;

  @NonNull
  public final SettingsNotification mainSettingsNotification;

  private CustomIntervalDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout background, @NonNull TextView detailSettingsBtn,
      @NonNull DialogHeader dialogHeader1, @NonNull FrameLayout framelayout,
      @NonNull SettingsNotification mainSettingsNotification) {
    this.rootView = rootView;
    this.background = background;
    this.detailSettingsBtn = detailSettingsBtn;
    this.dialogHeader1 = dialogHeader1;
    this.framelayout = framelayout;
    this.mainSettingsNotification = mainSettingsNotification;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomIntervalDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomIntervalDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the layout root is returned; addView attaches it afterwards
    // when requested, and parent must then be non-null.
    View root = inflater.inflate(R.layout.custom_interval_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomIntervalDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      // Taken before any lookup because it is the root itself. id is still unassigned here, which
      // compiles because every break below follows an assignment to id.
      RelativeLayout background = (RelativeLayout) rootView;

      id = R.id.detail_settings_btn;
      TextView detailSettingsBtn = ViewBindings.findChildViewById(rootView, id);
      if (detailSettingsBtn == null) {
        break missingId;
      }

      id = R.id.dialogHeader1;
      DialogHeader dialogHeader1 = ViewBindings.findChildViewById(rootView, id);
      if (dialogHeader1 == null) {
        break missingId;
      }

      id = R.id.framelayout;
      FrameLayout framelayout = ViewBindings.findChildViewById(rootView, id);
      if (framelayout == null) {
        break missingId;
      }

      id = R.id.main_settings_notification;
      // findChildViewById infers its return type from this variable, so a view with this id that
      // is not a SettingsNotification throws ClassCastException.
      SettingsNotification mainSettingsNotification = ViewBindings.findChildViewById(rootView, id);
      if (mainSettingsNotification == null) {
        break missingId;
      }

      // The same root object is passed both as rootView and as background.
      return new CustomIntervalDialogBinding((RelativeLayout) rootView, background,
          detailSettingsBtn, dialogHeader1, framelayout, mainSettingsNotification);
    }
    // Converts the missing id to its package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
