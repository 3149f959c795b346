/*
 * Wraps a layout consisting of a single TextView root, exposed as numberCount as well as the root.
 * bind needs no child lookups and fails only on a null root or a root of another type.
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

public final class BubbleNumberCountHolderBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView numberCount;

  private BubbleNumberCountHolderBinding(@NonNull TextView rootView,
      @NonNull TextView numberCount) {
    this.rootView = rootView;
    this.numberCount = numberCount;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static BubbleNumberCountHolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BubbleNumberCountHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bubble_number_count_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BubbleNumberCountHolderBinding bind(@NonNull View rootView) {
    // Explicit check because @NonNull is only an annotation; without it a null root would pass the
    // cast as null and yield a binding with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView numberCount = (TextView) rootView;

    // rootView and numberCount end up as the same object.
    return new BubbleNumberCountHolderBinding((TextView) rootView, numberCount);
  }
}
