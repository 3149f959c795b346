/*
 * Wraps the workout_progress layout, whose root RelativeLayout is the only view it exposes.
 * inflate builds the tree, and bind does no child lookups; it only checks and casts the root.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.zalnenia.R;

public final class WorkoutProgressBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private WorkoutProgressBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WorkoutProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WorkoutProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout root; attaching afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.workout_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkoutProgressBinding bind(@NonNull View rootView) {
    // Rejects null explicitly, because the cast below would let null through and produce a binding
    // with no root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any type other than RelativeLayout throws ClassCastException.
    return new WorkoutProgressBinding((RelativeLayout) rootView);
  }
}
