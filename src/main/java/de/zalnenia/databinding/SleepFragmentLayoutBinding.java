/*
 * Inflates the sleep_fragment_layout layout and keeps references to its ConstraintLayout root and
 * one inner ConstraintLayout, rlSleep. Both inflate overloads end in bind. bind returns a binding
 * if rl_sleep is found under the root, and otherwise throws a NullPointerException naming that id.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class SleepFragmentLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout rlSleep;

  private SleepFragmentLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout rlSleep) {
    this.rootView = rootView;
    this.rlSleep = rlSleep;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SleepFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SleepFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the layout root; a true attachToParent then adds it by hand
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.sleep_fragment_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SleepFragmentLayoutBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // rl_sleep is searched for only among the root's descendants. If the root itself carried
      // that id, it would not match, and bind would throw.
      id = R.id.rl_sleep;
      ConstraintLayout rlSleep = ViewBindings.findChildViewById(rootView, id);
      if (rlSleep == null) {
        break missingId;
      }

      return new SleepFragmentLayoutBinding((ConstraintLayout) rootView, rlSleep);
    }
    // With a single lookup, the name here is always rl_sleep's, in the form package:id/rl_sleep.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
