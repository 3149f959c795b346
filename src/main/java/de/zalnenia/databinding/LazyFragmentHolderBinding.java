/*
 * Binds the lazy_fragment_holder layout: a FrameLayout root holding a ViewStub and a ProgressBar.
 * bind looks up both children, the stub first, and throws with the missing id's name if either is
 * absent. The inflate overloads inflate the layout and pass the root to bind. A failed lookup
 * never yields a binding with null fields.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class LazyFragmentHolderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The ViewStub itself. Inflating it takes it out of the hierarchy, leaving this field pointing
   * at a detached view.
   */
  @NonNull
  public final ViewStub fragmentViewStub;

  @NonNull
  public final ProgressBar inflateProgressbar;

  private LazyFragmentHolderBinding(@NonNull FrameLayout rootView,
      @NonNull ViewStub fragmentViewStub, @NonNull ProgressBar inflateProgressbar) {
    this.rootView = rootView;
    this.fragmentViewStub = fragmentViewStub;
    this.inflateProgressbar = inflateProgressbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LazyFragmentHolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LazyFragmentHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot true would make inflate return the parent, so attaching is done
    // separately and bind gets the layout root.
    View root = inflater.inflate(R.layout.lazy_fragment_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LazyFragmentHolderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fragmentViewStub;
      ViewStub fragmentViewStub = ViewBindings.findChildViewById(rootView, id);
      if (fragmentViewStub == null) {
        break missingId;
      }

      // Reached only when the stub was found, so a message naming inflateProgressbar means the
      // stub is present.
      id = R.id.inflateProgressbar;
      ProgressBar inflateProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (inflateProgressbar == null) {
        break missingId;
      }

      return new LazyFragmentHolderBinding((FrameLayout) rootView, fragmentViewStub,
          inflateProgressbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
