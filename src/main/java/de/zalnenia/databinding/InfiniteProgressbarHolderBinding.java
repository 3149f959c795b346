/*
 * Binds a layout whose only view is its root, an InfiniteProgressHeader, and exposes it again as
 * infiniteRowingHeader. bind does no id lookups, only a null check and a cast.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.InfiniteProgressHeader;

public final class InfiniteProgressbarHolderBinding implements ViewBinding {
  @NonNull
  private final InfiniteProgressHeader rootView;

  /**
   * The same object as the root; there is no separate child view.
   */
  @NonNull
  public final InfiniteProgressHeader infiniteRowingHeader;

  private InfiniteProgressbarHolderBinding(@NonNull InfiniteProgressHeader rootView,
      @NonNull InfiniteProgressHeader infiniteRowingHeader) {
    this.rootView = rootView;
    this.infiniteRowingHeader = infiniteRowingHeader;
  }

  @Override
  @NonNull
  public InfiniteProgressHeader getRoot() {
    return rootView;
  }

  @NonNull
  public static InfiniteProgressbarHolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfiniteProgressbarHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with false, so the returned view is the header itself even when a parent is given.
    // With attachToParent true the parent must be non-null.
    View root = inflater.inflate(R.layout.infinite_progressbar_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfiniteProgressbarHolderBinding bind(@NonNull View rootView) {
    // Needed because casting null succeeds, so without it a binding with null fields would be
    // built.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout's root is not an InfiniteProgressHeader.
    InfiniteProgressHeader infiniteRowingHeader = (InfiniteProgressHeader) rootView;

    return new InfiniteProgressbarHolderBinding((InfiniteProgressHeader) rootView,
        infiniteRowingHeader);
  }
}
