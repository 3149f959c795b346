/*
 * Inflates the simple_debug_list_view layout, whose single view is a TextView, and wraps that view
 * as the binding root. There are no child lookups, so bind only checks for null and casts.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.zalnenia.R;

public final class SimpleDebugListViewBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private SimpleDebugListViewBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleDebugListViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimpleDebugListViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.simple_debug_list_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimpleDebugListViewBinding bind(@NonNull View rootView) {
    // bind does its own null check here, since it has no id lookups that would fail first.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The whole layout is this one view; a root that is not a TextView fails here with a
    // ClassCastException.
    return new SimpleDebugListViewBinding((TextView) rootView);
  }
}
