/*
 * Binds the small tile layout and holds its label and content TextViews and a pages-indicator
 * LinearLayout. bind looks these three up by id in order, throws with the name of the first
 * missing id, and keeps the root as a plain View.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class RowingTopElementSmallBinding implements ViewBinding {
  /**
   * Typed as View rather than a layout class, so any root type is accepted and bind never casts
   * it.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView content;

  @NonNull
  public final TextView label;

  @NonNull
  public final LinearLayout pagesIndicator;

  private RowingTopElementSmallBinding(@NonNull View rootView, @NonNull TextView content,
      @NonNull TextView label, @NonNull LinearLayout pagesIndicator) {
    this.rootView = rootView;
    this.content = content;
    this.label = label;
    this.pagesIndicator = pagesIndicator;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static RowingTopElementSmallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowingTopElementSmallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params only. The root is attached afterwards when attachToParent is
    // true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.rowing_top_element_small, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowingTopElementSmallBinding bind(@NonNull View rootView) {
    int id;
    // If label is missing, id has just been set to R.id.label, so the message names label even
    // though content was found.
    missingId: {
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

      id = R.id.pages_indicator;
      LinearLayout pagesIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pagesIndicator == null) {
        break missingId;
      }

      // No cast is applied to rootView, so only the three children constrain the layout.
      return new RowingTopElementSmallBinding(rootView, content, label, pagesIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
