/*
 * Wraps the activity_history layout, whose only bound view is its root RelativeLayout; inflate
 * builds the tree and bind wraps its root, so backgroundHolder and getRoot return the same object.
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

public final class ActivityHistoryBinding implements ViewBinding {
@NonNull
private final RelativeLayout rootView;

@NonNull
public final RelativeLayout backgroundHolder;

private ActivityHistoryBinding(@NonNull RelativeLayout rootView,
    @NonNull RelativeLayout backgroundHolder) {
  this.rootView = rootView;
  this.backgroundHolder = backgroundHolder;
}

@Override
@NonNull
public RelativeLayout getRoot() {
  return rootView;
}

@NonNull
public static ActivityHistoryBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

@NonNull
public static ActivityHistoryBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  View root = inflater.inflate(R.layout.activity_history, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static ActivityHistoryBinding bind(@NonNull View rootView) {
  // The explicit check makes a null argument fail with the message rootView instead of at the
  // cast; since no child ids are looked up, no missing-view error can occur, only a
  // ClassCastException for a root of the wrong type.
  if (rootView == null) {
    throw new NullPointerException("rootView");
  }

  RelativeLayout backgroundHolder = (RelativeLayout) rootView;

  return new ActivityHistoryBinding((RelativeLayout) rootView, backgroundHolder);
}
}
