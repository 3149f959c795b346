/*
 * Gives typed access to an inflated startmenu_error_layout_holder layout: a RelativeLayout root
 * holding a LinearLayout list and a group of CheckedTextView rows. inflate hands the new root to
 * bind, which looks the children up in a fixed sequence and builds the instance only when all of
 * them are present. errorContainer and getRoot() are the same root object.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class StartmenuErrorLayoutHolderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The config fields are CheckedTextViews, so each one carries its own checked state alongside
   * its text. Nothing here reads or sets that state.
   */
  @NonNull
  public final CheckedTextView configDpm;

  @NonNull
  public final CheckedTextView configKiosk;

  @NonNull
  public final CheckedTextView configLauncher;

  @NonNull
  public final CheckedTextView configLockScreen;

  @NonNull
  public final CheckedTextView configPlay;

  @NonNull
  public final CheckedTextView configSource;

  @NonNull
  public final CheckedTextView configUpdater;

  /**
   * Not looked up by id: bind assigns the root view itself here.
   */
  @NonNull
  public final RelativeLayout errorContainer;

  @NonNull
  public final LinearLayout errorList;

  private StartmenuErrorLayoutHolderBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckedTextView configDpm, @NonNull CheckedTextView configKiosk,
      @NonNull CheckedTextView configLauncher, @NonNull CheckedTextView configLockScreen,
      @NonNull CheckedTextView configPlay, @NonNull CheckedTextView configSource,
      @NonNull CheckedTextView configUpdater, @NonNull RelativeLayout errorContainer,
      @NonNull LinearLayout errorList) {
    this.rootView = rootView;
    this.configDpm = configDpm;
    this.configKiosk = configKiosk;
    this.configLauncher = configLauncher;
    this.configLockScreen = configLockScreen;
    this.configPlay = configPlay;
    this.configSource = configSource;
    this.configUpdater = configUpdater;
    this.errorContainer = errorContainer;
    this.errorList = errorList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StartmenuErrorLayoutHolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StartmenuErrorLayoutHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so parent only supplies layout params. When attachToParent is true,
    // the add below needs a non-null parent.
    View root = inflater.inflate(R.layout.startmenu_error_layout_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartmenuErrorLayoutHolderBinding bind(@NonNull View rootView) {
    // Looks up each required child; the id of the first missing one is reported.
    int id;
    // The first null ends the block. For example, with config_kiosk and config_play both absent,
    // id still holds config_kiosk, so only that name reaches the message.
    missingId: {
      id = R.id.config_dpm;
      CheckedTextView configDpm = ViewBindings.findChildViewById(rootView, id);
      if (configDpm == null) {
        break missingId;
      }

      id = R.id.config_kiosk;
      CheckedTextView configKiosk = ViewBindings.findChildViewById(rootView, id);
      if (configKiosk == null) {
        break missingId;
      }

      id = R.id.config_launcher;
      CheckedTextView configLauncher = ViewBindings.findChildViewById(rootView, id);
      if (configLauncher == null) {
        break missingId;
      }

      id = R.id.config_lock_screen;
      CheckedTextView configLockScreen = ViewBindings.findChildViewById(rootView, id);
      if (configLockScreen == null) {
        break missingId;
      }

      id = R.id.config_play;
      CheckedTextView configPlay = ViewBindings.findChildViewById(rootView, id);
      if (configPlay == null) {
        break missingId;
      }

      id = R.id.config_source;
      CheckedTextView configSource = ViewBindings.findChildViewById(rootView, id);
      if (configSource == null) {
        break missingId;
      }

      id = R.id.config_updater;
      CheckedTextView configUpdater = ViewBindings.findChildViewById(rootView, id);
      if (configUpdater == null) {
        break missingId;
      }

      // Placed after the config lookups but needs no lookup itself. If the root is not a
      // RelativeLayout, ClassCastException is thrown here while id still names config_updater.
      RelativeLayout errorContainer = (RelativeLayout) rootView;

      id = R.id.error_list;
      LinearLayout errorList = ViewBindings.findChildViewById(rootView, id);
      if (errorList == null) {
        break missingId;
      }

      // The root appears twice in this call, as rootView and as errorContainer.
      return new StartmenuErrorLayoutHolderBinding((RelativeLayout) rootView, configDpm, configKiosk,
          configLauncher, configLockScreen, configPlay, configSource, configUpdater, errorContainer,
          errorList);
    }
    // getResourceName yields the full form package:id/entry. For example, the message ends in
    // id/error_list when only the list is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
