/*
 * Binds rowing_bottom_fragment, whose root LinearLayout is the only view it exposes. bind looks up
 * no children, so it cannot fail with a missing-ID error.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.zalnenia.R;

public final class RowingBottomFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout rowingBottomLinearLayout;

  private RowingBottomFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout rowingBottomLinearLayout) {
    this.rootView = rootView;
    this.rowingBottomLinearLayout = rowingBottomLinearLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowingBottomFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowingBottomFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.rowing_bottom_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowingBottomFragmentBinding bind(@NonNull View rootView) {
    // With no child lookups, this explicit check is the only guard against a null rootView. It
    // fails with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // rowingBottomLinearLayout is the root itself, so this field and getRoot() return the same
    // object. A root of another type throws ClassCastException here.
    LinearLayout rowingBottomLinearLayout = (LinearLayout) rootView;

    return new RowingBottomFragmentBinding((LinearLayout) rootView, rowingBottomLinearLayout);
  }
}
