/*
 * Holds typed references to the views of the calibration layout, so callers can reach them without
 * repeated lookups. Instances come only from bind, which either inflate overload reaches after
 * inflating the layout. bind finds each required child by id and throws if one is absent, so every
 * public field of a built instance is non-null. The root RelativeLayout is stored twice: as the
 * private root and as backgroundCal. The three ViewStub fields keep the stubs themselves, and
 * Android removes a stub from the hierarchy when it is inflated, so after that the field no longer
 * points at a view on screen.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.SettingsNotification;

public final class CalibrationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object that getRoot() returns, because bind casts the root view itself into this field
   * instead of looking up a child.
   */
  @NonNull
  public final RelativeLayout backgroundCal;

  @NonNull
  public final FrameLayout childFragmentContainer;

  @NonNull
  public final FragmentContainerView debugOverlay;

  @NonNull
  public final SettingsNotification mainSettingsNotification;

  @NonNull
  public final ImageView progressBarImage;

  @NonNull
  public final ImageButton shutdown;

  @NonNull
  public final Button skipButton;

  @NonNull
  public final ViewStub stubBeta;

  @NonNull
  public final ViewStub stubDebug;

  @NonNull
  public final ViewStub stubServer;

  /**
   * Private, so bind is the only way to build an instance, and it passes only views it has already
   * checked for null.
   */
  private CalibrationBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout backgroundCal,
      @NonNull FrameLayout childFragmentContainer, @NonNull FragmentContainerView debugOverlay,
      @NonNull SettingsNotification mainSettingsNotification,
      @NonNull ImageView progressBarImage, @NonNull ImageButton shutdown,
      @NonNull Button skipButton, @NonNull ViewStub stubBeta, @NonNull ViewStub stubDebug,
      @NonNull ViewStub stubServer) {
    this.rootView = rootView;
    this.backgroundCal = backgroundCal;
    this.childFragmentContainer = childFragmentContainer;
    this.debugOverlay = debugOverlay;
    this.mainSettingsNotification = mainSettingsNotification;
    this.progressBarImage = progressBarImage;
    this.shutdown = shutdown;
    this.skipButton = skipButton;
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
  public static CalibrationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalibrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here and attaches by hand below, so the parent only supplies fitting
    // layout params; when attachToParent is true the parent must be non-null, or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.calibration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalibrationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id in id before testing the result, so a break carries the first
    // missing id out of the block. Views are checked in this fixed order: if stub_debug and
    // stub_server were both absent, only stub_debug would be named.
    missingId: {
      // This cast runs before any lookup, so a root that is not a RelativeLayout fails with
      // ClassCastException rather than the missing-view error.
      RelativeLayout backgroundCal = (RelativeLayout) rootView;
      id = R.id.child_fragment_container;
      FrameLayout childFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (childFragmentContainer == null) {
        break missingId;
      }

      id = R.id.debug_overlay;
      FragmentContainerView debugOverlay = ViewBindings.findChildViewById(rootView, id);
      if (debugOverlay == null) {
        break missingId;
      }

      id = R.id.main_settings_notification;
      SettingsNotification mainSettingsNotification = ViewBindings.findChildViewById(rootView, id);
      if (mainSettingsNotification == null) {
        break missingId;
      }

      id = R.id.progressBarImage;
      ImageView progressBarImage = ViewBindings.findChildViewById(rootView, id);
      if (progressBarImage == null) {
        break missingId;
      }

      id = R.id.shutdown;
      ImageButton shutdown = ViewBindings.findChildViewById(rootView, id);
      if (shutdown == null) {
        break missingId;
      }

      id = R.id.skip_button;
      Button skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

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

      return new CalibrationBinding((RelativeLayout) rootView, backgroundCal,
          childFragmentContainer, debugOverlay, mainSettingsNotification, progressBarImage,
          shutdown, skipButton, stubBeta, stubDebug, stubServer);
    }
    // Reached only through a break; turns id into its full resource name, ending in
    // :id/skip_button for example, for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
