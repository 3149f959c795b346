/*
 * Gives typed access to the views of the locked layout. The root RelativeLayout holds a fragment
 * container, a button and three ViewStub placeholders. The inflate methods create the layout and
 * delegate to bind. bind looks up each child by ID in order and throws on the first one that is
 * absent, naming it. The root is exposed both through getRoot and as backgroundCal.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

/**
 * A view binding class for the locked layout.
 */
public final class LockedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Holds the same object as rootView and is not found by ID.
   */
  @NonNull
  public final RelativeLayout backgroundCal;

  @NonNull
  public final FrameLayout lockFragmentContainer;

  @NonNull
  public final Button skipButton;

  /**
   * These fields point at the ViewStub objects themselves. Once a stub is inflated it takes itself
   * out of the hierarchy, so its content has to be reached through the view that ViewStub.inflate
   * returns.
   */
  @NonNull
  public final ViewStub stubBeta;

  @NonNull
  public final ViewStub stubDebug;

  @NonNull
  public final ViewStub stubServer;

  private LockedBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout backgroundCal,
      @NonNull FrameLayout lockFragmentContainer, @NonNull Button skipButton,
      @NonNull ViewStub stubBeta, @NonNull ViewStub stubDebug, @NonNull ViewStub stubServer) {
    this.rootView = rootView;
    this.backgroundCal = backgroundCal;
    this.lockFragmentContainer = lockFragmentContainer;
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
  public static LockedBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so the root is neither attached nor given layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LockedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Always passes false so that the returned view is this layout's root. The parent is used only
    // to build layout parameters.
    View root = inflater.inflate(R.layout.locked, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LockedBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so a break leaves it holding the ID of the view that was
    // missing.
    missingId: {
      // Throws ClassCastException if the root is not a RelativeLayout. id is not updated here,
      // since the root cannot be absent.
      RelativeLayout backgroundCal = (RelativeLayout) rootView;

      id = R.id.lock_fragment_container;
      FrameLayout lockFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (lockFragmentContainer == null) {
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

      return new LockedBinding((RelativeLayout) rootView, backgroundCal, lockFragmentContainer,
          skipButton, stubBeta, stubDebug, stubServer);
    }
    // Converts the ID to a name such as package:id/entry so the exception message identifies the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
