/*
 * Wraps a layout whose only view is an ImageView root, exposed both as the root and as
 * activatedCircle. There are no child lookups, so bind can fail only on a null root or a root that
 * is not an ImageView.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.zalnenia.R;

public final class BubbleActivatedLayoutHolderBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView activatedCircle;

  private BubbleActivatedLayoutHolderBinding(@NonNull ImageView rootView,
      @NonNull ImageView activatedCircle) {
    this.rootView = rootView;
    this.activatedCircle = activatedCircle;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static BubbleActivatedLayoutHolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BubbleActivatedLayoutHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bubble_activated_layout_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BubbleActivatedLayoutHolderBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at runtime, so this explicit check turns a null root into a
    // NullPointerException naming the parameter rather than a binding with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Same object as the root; the second cast below repeats it.
    ImageView activatedCircle = (ImageView) rootView;

    return new BubbleActivatedLayoutHolderBinding((ImageView) rootView, activatedCircle);
  }
}
