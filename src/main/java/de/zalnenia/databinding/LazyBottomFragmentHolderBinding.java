/*
 * Binds the lazy_bottom_fragment_holder layout: a FrameLayout root with a ViewStub, a ProgressBar
 * and a FrameLayout background found by id. bind resolves those three children in order. It throws
 * a NullPointerException carrying the resource name of the first one absent; otherwise it returns
 * one immutable holder. Both inflate overloads end in bind.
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

public final class LazyBottomFragmentHolderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ViewStub fragmentViewStub;

  @NonNull
  public final ProgressBar inflateProgressbar;

  /**
   * A child found by id, so it is a separate FrameLayout from the root that getRoot() returns.
   */
  @NonNull
  public final FrameLayout lazyBottomFragmentBackground;

  private LazyBottomFragmentHolderBinding(@NonNull FrameLayout rootView,
      @NonNull ViewStub fragmentViewStub, @NonNull ProgressBar inflateProgressbar,
      @NonNull FrameLayout lazyBottomFragmentBackground) {
    this.rootView = rootView;
    this.fragmentViewStub = fragmentViewStub;
    this.inflateProgressbar = inflateProgressbar;
    this.lazyBottomFragmentBackground = lazyBottomFragmentBackground;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LazyBottomFragmentHolderBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root unattached and without layout params from any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LazyBottomFragmentHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.lazy_bottom_fragment_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LazyBottomFragmentHolderBinding bind(@NonNull View rootView) {
    int id;
    // A break from any check skips the return and lands on the error path with id set to the id
    // whose lookup came back null.
    missingId: {
      id = R.id.fragmentViewStub;
      ViewStub fragmentViewStub = ViewBindings.findChildViewById(rootView, id);
      if (fragmentViewStub == null) {
        break missingId;
      }

      id = R.id.inflateProgressbar;
      ProgressBar inflateProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (inflateProgressbar == null) {
        break missingId;
      }

      id = R.id.lazy_bottom_fragment_background;
      FrameLayout lazyBottomFragmentBackground = ViewBindings.findChildViewById(rootView, id);
      if (lazyBottomFragmentBackground == null) {
        break missingId;
      }

      // Because the cast happens here, a root of another type is only detected after all three
      // lookups have succeeded.
      return new LazyBottomFragmentHolderBinding((FrameLayout) rootView, fragmentViewStub,
          inflateProgressbar, lazyBottomFragmentBackground);
    }
    // For example, a missing stub gives a message ending in id/fragmentViewStub.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
