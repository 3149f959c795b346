/*
 * Binds the big right tile layout, whose ConstraintLayout root also serves as its background. Its
 * children are label and content TextViews, a RelativeLayout for non-text content and a
 * LinearLayout pages indicator. inflate builds the tree and passes it to bind, which resolves the
 * four children in a fixed order. bind stops at the first absent id and reports it by resource
 * name.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class RowingTopElementBigRightBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView content;

  @NonNull
  public final TextView label;

  @NonNull
  public final RelativeLayout nonTextContent;

  @NonNull
  public final LinearLayout pagesIndicator;

  /**
   * Holds the same object as rootView, because bind passes the root for both arguments.
   */
  @NonNull
  public final ConstraintLayout rowingTopElementBigRightBackground;

  private RowingTopElementBigRightBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView content, @NonNull TextView label,
      @NonNull RelativeLayout nonTextContent, @NonNull LinearLayout pagesIndicator,
      @NonNull ConstraintLayout rowingTopElementBigRightBackground) {
    this.rootView = rootView;
    this.content = content;
    this.label = label;
    this.nonTextContent = nonTextContent;
    this.pagesIndicator = pagesIndicator;
    this.rowingTopElementBigRightBackground = rowingTopElementBigRightBackground;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowingTopElementBigRightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowingTopElementBigRightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done here rather than by the inflater so that root stays the layout root. A
    // true flag with a null parent fails on addView.
    View root = inflater.inflate(R.layout.rowing_top_element_big_right, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowingTopElementBigRightBinding bind(@NonNull View rootView) {
    // Shared by every lookup, so after a break it holds the id that returned null. For example, if
    // content and label are found but non_text_content is not, the message names non_text_content.
    int id;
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

      id = R.id.non_text_content;
      RelativeLayout nonTextContent = ViewBindings.findChildViewById(rootView, id);
      if (nonTextContent == null) {
        break missingId;
      }

      id = R.id.pages_indicator;
      // A view found under pages_indicator that is not a LinearLayout throws ClassCastException on
      // assignment rather than breaking out.
      LinearLayout pagesIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pagesIndicator == null) {
        break missingId;
      }

      // No lookup is needed for the background, but a root that is not a ConstraintLayout throws
      // ClassCastException at this cast.
      ConstraintLayout rowingTopElementBigRightBackground = (ConstraintLayout) rootView;

      return new RowingTopElementBigRightBinding((ConstraintLayout) rootView, content, label,
          nonTextContent, pagesIndicator, rowingTopElementBigRightBackground);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
