/*
 * Binds rowing_bottom_element_small, a RelativeLayout with two TextViews, content and label.
 * inflate builds the tree, and bind resolves content first and then label before creating the
 * holder that keeps both references.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class RowingBottomElementSmallBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView content;

  @NonNull
  public final TextView label;

  private RowingBottomElementSmallBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView content, @NonNull TextView label) {
    this.rootView = rootView;
    this.content = content;
    this.label = label;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowingBottomElementSmallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowingBottomElementSmallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout root itself, which bind expects. The optional
    // addView then attaches it, and this requires a non-null parent.
    View root = inflater.inflate(R.layout.rowing_bottom_element_small, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowingBottomElementSmallBinding bind(@NonNull View rootView) {
    // On the first missing child view, its ID is reported in the exception.
    int id;
    missingId: {
      // content is looked up first. When both children are absent, the exception names content and
      // label is never searched.
      id = R.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      // Both children are known to be non-null here. The cast requires the root to be a
      // RelativeLayout and throws ClassCastException otherwise.
      return new RowingBottomElementSmallBinding((RelativeLayout) rootView, content, label);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
