/*
 * Wraps the dummy_fragment layout, whose top view is a RelativeLayout, with no child lookups: bind
 * only checks for null and casts, and both getRoot and dummyFragBackground return that same view.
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

public final class DummyFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout dummyFragBackground;

  private DummyFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout dummyFragBackground) {
    this.rootView = rootView;
    this.dummyFragBackground = dummyFragBackground;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DummyFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DummyFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dummy_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DummyFragmentBinding bind(@NonNull View rootView) {
    // Without this check a null root would pass both casts and be stored, because no
    // findChildViewById call runs first to reject it.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Same object as the root. A root that is not a RelativeLayout throws ClassCastException here.
    RelativeLayout dummyFragBackground = (RelativeLayout) rootView;

    return new DummyFragmentBinding((RelativeLayout) rootView, dummyFragBackground);
  }
}
