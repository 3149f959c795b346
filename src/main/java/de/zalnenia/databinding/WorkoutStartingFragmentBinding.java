/*
 * Binds the workout_starting_fragment layout. It exposes the RelativeLayout root as
 * backgroundLayout and one TextView found by the loading_text id. inflate builds the tree and
 * passes its root to bind, which throws with the view's resource name if the text view is absent.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class WorkoutStartingFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as the root, set by a cast in bind rather than by a lookup.
   */
  @NonNull
  public final RelativeLayout backgroundLayout;

  @NonNull
  public final TextView loadingText;

  private WorkoutStartingFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout backgroundLayout, @NonNull TextView loadingText) {
    this.rootView = rootView;
    this.backgroundLayout = backgroundLayout;
    this.loadingText = loadingText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WorkoutStartingFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WorkoutStartingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so that bind receives the layout root itself; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.workout_starting_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkoutStartingFragmentBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block and is reported by its id.
    int id;
    missingId: {
      // The cast runs before the lookup, so a root of the wrong type fails with ClassCastException
      // before the text view is searched for.
      RelativeLayout backgroundLayout = (RelativeLayout) rootView;
      id = R.id.loading_text;
      TextView loadingText = ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      return new WorkoutStartingFragmentBinding((RelativeLayout) rootView, backgroundLayout,
          loadingText);
    }
    // loading_text is the only lookup, so this message can only ever name that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
