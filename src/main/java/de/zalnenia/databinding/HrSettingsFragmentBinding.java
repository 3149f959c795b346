/*
 * Gathers the views of the hr_settings_fragment layout into one object with typed fields, so
 * callers reach the child container and the header without their own lookups. Callers either
 * inflate the layout, which passes the new tree straight to bind, or hand an existing tree to
 * bind. bind resolves every field or throws, so no instance is ever built with a missing view.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.NewHeader;

public final class HrSettingsFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout childFragmentContainer;

  /**
   * The same object as the root, so dialogBackground == getRoot() always holds.
   */
  @NonNull
  public final RelativeLayout dialogBackground;

  @NonNull
  public final NewHeader dialogHeader;

  private HrSettingsFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout childFragmentContainer, @NonNull RelativeLayout dialogBackground,
      @NonNull NewHeader dialogHeader) {
    this.rootView = rootView;
    this.childFragmentContainer = childFragmentContainer;
    this.dialogBackground = dialogBackground;
    this.dialogHeader = dialogHeader;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HrSettingsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HrSettingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with false even when attaching: the parent here only supplies layout parameters,
    // and the view is added by hand below so that bind receives the inflated root rather than the
    // parent. With attachToParent true the parent must be non-null, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.hr_settings_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HrSettingsFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.child_fragment_container;
      FrameLayout childFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (childFragmentContainer == null) {
        break missingId;
      }

      // Taken from the root itself, so there is no id check. A root that is not a RelativeLayout
      // throws ClassCastException here, but only after the container lookup has passed.
      RelativeLayout dialogBackground = (RelativeLayout) rootView;

      id = R.id.dialogHeader;
      NewHeader dialogHeader = ViewBindings.findChildViewById(rootView, id);
      if (dialogHeader == null) {
        break missingId;
      }

      return new HrSettingsFragmentBinding((RelativeLayout) rootView, childFragmentContainer,
          dialogBackground, dialogHeader);
    }
    // Turns the int id into its resource name for the message. If a tree lacks both required
    // views, id still holds child_fragment_container, the first one checked, and that is the name
    // reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
