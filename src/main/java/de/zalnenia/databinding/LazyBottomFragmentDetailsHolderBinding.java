/*
 * Binds the lazy_bottom_fragment_details_holder layout: a FrameLayout root with a ViewStub, a
 * ProgressBar and a LinearLayout background. The inflate overloads load the layout and delegate to
 * bind. bind resolves all three children below the root and throws a NullPointerException naming
 * the first missing id. The resulting holder exposes the stub, the progress bar and the background
 * as final fields.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class LazyBottomFragmentDetailsHolderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Placeholder whose inflate() replaces it in its parent with the inflated view. After that, this
   * field refers to a stub that is no longer in the tree.
   */
  @NonNull
  public final ViewStub fragmentViewStub;

  @NonNull
  public final ProgressBar inflateProgressbar;

  /**
   * Looked up as a child, not taken from the root, so it is a different object from getRoot().
   */
  @NonNull
  public final LinearLayout lazyBFDHolderBackground;

  private LazyBottomFragmentDetailsHolderBinding(@NonNull FrameLayout rootView,
      @NonNull ViewStub fragmentViewStub, @NonNull ProgressBar inflateProgressbar,
      @NonNull LinearLayout lazyBFDHolderBackground) {
    this.rootView = rootView;
    this.fragmentViewStub = fragmentViewStub;
    this.inflateProgressbar = inflateProgressbar;
    this.lazyBFDHolderBackground = lazyBFDHolderBackground;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LazyBottomFragmentDetailsHolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LazyBottomFragmentDetailsHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a parent, the parent only supplies layout params here. With attachToParent true and a
    // null parent, the addView below throws NullPointerException.
    View root = inflater.inflate(R.layout.lazy_bottom_fragment_details_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LazyBottomFragmentDetailsHolderBinding bind(@NonNull View rootView) {
    int id;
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

      id = R.id.lazy_b_f_d_holder_background;
      LinearLayout lazyBFDHolderBackground = ViewBindings.findChildViewById(rootView, id);
      if (lazyBFDHolderBackground == null) {
        break missingId;
      }

      // The root is cast only at construction, after all lookups succeed, so a root that is not a
      // FrameLayout passes the checks and then fails with ClassCastException.
      return new LazyBottomFragmentDetailsHolderBinding((FrameLayout) rootView, fragmentViewStub,
          inflateProgressbar, lazyBFDHolderBackground);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
