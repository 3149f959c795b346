/*
 * Wraps the views of activity_heart_rate_monitor_host as typed fields. inflate builds the tree and
 * passes its root to bind. bind looks up eight child views by id and throws an exception naming
 * the first one missing. The settingslayout field is not looked up at all: it is the root itself,
 * so it and getRoot return the same RelativeLayout.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.NewHeader;
import de.zalnenia.frontend.custumviews.Notification;
import de.zalnenia.frontend.custumviews.SettingsNotification;

public final class ActivityHeartRateMonitorHostBinding implements ViewBinding {
@NonNull
private final RelativeLayout rootView;

@NonNull
public final FrameLayout container;

@NonNull
public final FragmentContainerView debugOverlay;

@NonNull
public final NewHeader header1;

@NonNull
public final SettingsNotification mainSettingsNotification;

@NonNull
public final Notification rowingNotification;

/**
 * Same object as rootView; bind takes it from the cast root rather than by id, so it can never be
 * reported missing.
 */
@NonNull
public final RelativeLayout settingslayout;

/**
 * The three ViewStub fields hold the stubs themselves, which leave the hierarchy once inflated;
 * inflated content comes from each stub's inflate return value.
 */
@NonNull
public final ViewStub stubBeta;

@NonNull
public final ViewStub stubDebug;

@NonNull
public final ViewStub stubServer;

private ActivityHeartRateMonitorHostBinding(@NonNull RelativeLayout rootView,
    @NonNull FrameLayout container, @NonNull FragmentContainerView debugOverlay,
    @NonNull NewHeader header1, @NonNull SettingsNotification mainSettingsNotification,
    @NonNull Notification rowingNotification, @NonNull RelativeLayout settingslayout,
    @NonNull ViewStub stubBeta, @NonNull ViewStub stubDebug, @NonNull ViewStub stubServer) {
  this.rootView = rootView;
  this.container = container;
  this.debugOverlay = debugOverlay;
  this.header1 = header1;
  this.mainSettingsNotification = mainSettingsNotification;
  this.rowingNotification = rowingNotification;
  this.settingslayout = settingslayout;
  this.stubBeta = stubBeta;
  this.stubDebug = stubDebug;
  this.stubServer = stubServer;
}

@Override
@NonNull
public RelativeLayout getRoot() {
  return rootView;
}

@NonNull
public static ActivityHeartRateMonitorHostBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

/**
 * A true attachToParent needs a non-null parent, since addView is called on it directly; passing
 * parent to the inflater with attach false only lends its layout parameters.
 */
@NonNull
public static ActivityHeartRateMonitorHostBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  View root = inflater.inflate(R.layout.activity_heart_rate_monitor_host, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static ActivityHeartRateMonitorHostBinding bind(@NonNull View rootView) {
  // The body of this method is generated in a way you would not otherwise write.
  int id;
  // Breaking out of this block skips the return and lands on the exception, with id still set to
  // the lookup that failed; a layout without stub_debug, for example, passes the first six checks
  // and is reported as missing stub_debug.
  missingId: {
    id = R.id.container;
    FrameLayout container = ViewBindings.findChildViewById(rootView, id);
    if (container == null) {
      break missingId;
    }

    id = R.id.debug_overlay;
    FragmentContainerView debugOverlay = ViewBindings.findChildViewById(rootView, id);
    if (debugOverlay == null) {
      break missingId;
    }

    id = R.id.header1;
    NewHeader header1 = ViewBindings.findChildViewById(rootView, id);
    if (header1 == null) {
      break missingId;
    }

    id = R.id.main_settings_notification;
    SettingsNotification mainSettingsNotification = ViewBindings.findChildViewById(rootView, id);
    if (mainSettingsNotification == null) {
      break missingId;
    }

    id = R.id.rowing_notification;
    Notification rowingNotification = ViewBindings.findChildViewById(rootView, id);
    if (rowingNotification == null) {
      break missingId;
    }

    // No lookup or null check here; a root that is not a RelativeLayout throws ClassCastException
    // at this cast, before stub_beta, stub_debug and stub_server are checked.
    RelativeLayout settingslayout = (RelativeLayout) rootView;

    id = R.id.stub_beta;
    ViewStub stubBeta = ViewBindings.findChildViewById(rootView, id);
    if (stubBeta == null) {
      break missingId;
    }

    id = R.id.stub_debug;
    ViewStub stubDebug = ViewBindings.findChildViewById(rootView, id);
    if (stubDebug == null) {
      break missingId;
    }

    id = R.id.stub_server;
    ViewStub stubServer = ViewBindings.findChildViewById(rootView, id);
    if (stubServer == null) {
      break missingId;
    }

    return new ActivityHeartRateMonitorHostBinding((RelativeLayout) rootView, container,
        debugOverlay, header1, mainSettingsNotification, rowingNotification, settingslayout,
        stubBeta, stubDebug, stubServer);
  }
  // getResourceName gives the id's package:type/entry name, so the message identifies the view the
  // layout lacks.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
