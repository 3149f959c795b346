/*
 * Binds the fragment_workout_detail layout, a FrameLayout root with one text view, through the
 * same inflate-then-bind path as the other bindings. bind throws if that text view is not found
 * below the root, so workoutDetailText is never null in a built instance.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class FragmentWorkoutDetailBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView workoutDetailText;

  /**
   * Only bind constructs this, after its single lookup succeeded.
   */
  private FragmentWorkoutDetailBinding(@NonNull FrameLayout rootView,
      @NonNull TextView workoutDetailText) {
    this.rootView = rootView;
    this.workoutDetailText = workoutDetailText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWorkoutDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only provides layout params to the inflater; the root is attached with addView when
   * attachToParent is true, which then needs a non-null parent.
   */
  @NonNull
  public static FragmentWorkoutDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_workout_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWorkoutDetailBinding bind(@NonNull View rootView) {
    // Looks up the required child; if it is missing, it is reported by its id.
    int id;
    // With a single lookup, reaching the error path always means workoutDetailText was missing, so
    // the message always names that id.
    missingId: {
      id = R.id.workoutDetailText;
      TextView workoutDetailText = ViewBindings.findChildViewById(rootView, id);
      if (workoutDetailText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a FrameLayout.
      return new FragmentWorkoutDetailBinding((FrameLayout) rootView, workoutDetailText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
