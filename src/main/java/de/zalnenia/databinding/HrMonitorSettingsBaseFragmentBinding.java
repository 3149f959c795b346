/*
 * Binds the hr_monitor_settings_base_fragment layout: one FrameLayout child found by id and the
 * root LinearLayout, exposed both through getRoot and as dialogBackground. bind throws a
 * NullPointerException naming the child when it is absent, and the inflate overloads inflate the
 * layout and pass its root to bind.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class HrMonitorSettingsBaseFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout childFragmentContainer;

  /**
   * The same object as rootView, assigned from the root in bind rather than looked up.
   */
  @NonNull
  public final LinearLayout dialogBackground;

  private HrMonitorSettingsBaseFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout childFragmentContainer, @NonNull LinearLayout dialogBackground) {
    this.rootView = rootView;
    this.childFragmentContainer = childFragmentContainer;
    this.dialogBackground = dialogBackground;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HrMonitorSettingsBaseFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HrMonitorSettingsBaseFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout root comes back; attaching happens through addView only
    // when requested, and then the parent must be non-null.
    View root = inflater.inflate(R.layout.hr_monitor_settings_base_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HrMonitorSettingsBaseFragmentBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, id can only be R.id.child_fragment_container when the throw is
    // reached.
    missingId: {
      id = R.id.child_fragment_container;
      FrameLayout childFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (childFragmentContainer == null) {
        break missingId;
      }

      // No lookup: the root is reused, and a root that is not a LinearLayout throws
      // ClassCastException.
      LinearLayout dialogBackground = (LinearLayout) rootView;

      return new HrMonitorSettingsBaseFragmentBinding((LinearLayout) rootView,
          childFragmentContainer, dialogBackground);
    }
    // Reached only by the break; the message carries the full resource name of
    // child_fragment_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
