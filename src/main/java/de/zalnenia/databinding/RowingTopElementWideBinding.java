/*
 * Binds the wide tile layout: a ConstraintLayout root with label and content TextViews and a
 * pages-indicator LinearLayout. The inflate overloads create the tree and pass it to bind. bind
 * resolves the three children by id in order and throws naming the first absent one.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class RowingTopElementWideBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView content;

  @NonNull
  public final TextView label;

  @NonNull
  public final LinearLayout pagesIndicator;

  private RowingTopElementWideBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView content, @NonNull TextView label,
      @NonNull LinearLayout pagesIndicator) {
    this.rootView = rootView;
    this.content = content;
    this.label = label;
    this.pagesIndicator = pagesIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached, with no parent and no layout params from a container.
   */
  @NonNull
  public static RowingTopElementWideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowingTopElementWideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding the root manually keeps the returned view the layout
    // root. A true flag with a null parent fails on addView.
    View root = inflater.inflate(R.layout.rowing_top_element_wide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowingTopElementWideBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order content, label, pages_indicator decides which id the message reports when
    // several are missing. For example, with label and pages_indicator both absent, only label is
    // named.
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

      // The cast happens only after all three lookups succeed, so a root that is not a
      // ConstraintLayout but has all children present throws ClassCastException here.
      return new RowingTopElementWideBinding((ConstraintLayout) rootView, content, label,
          pagesIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
