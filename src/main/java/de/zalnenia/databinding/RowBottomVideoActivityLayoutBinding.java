/*
 * Holds typed references to the views of the row_bottom_video_activity_layout layout, so callers
 * reach them through fields instead of repeated lookups. Either inflate builds the tree and hands
 * its root to bind, or bind is called on a tree inflated elsewhere. bind looks up four child views
 * by id and uses the root ConstraintLayout itself as the background field. If any lookup fails,
 * bind throws instead of returning a partly filled binding.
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

public final class RowBottomVideoActivityLayoutBinding implements ViewBinding {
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
   * This is the same object as rootView, because bind fills both from the root view.
   */
  @NonNull
  public final ConstraintLayout rowingTopElementBigLeftBackground;

  private RowBottomVideoActivityLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView content, @NonNull TextView label,
      @NonNull RelativeLayout nonTextContent, @NonNull LinearLayout pagesIndicator,
      @NonNull ConstraintLayout rowingTopElementBigLeftBackground) {
    this.rootView = rootView;
    this.content = content;
    this.label = label;
    this.nonTextContent = nonTextContent;
    this.pagesIndicator = pagesIndicator;
    this.rowingTopElementBigLeftBackground = rowingTopElementBigLeftBackground;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowBottomVideoActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed to the inflater so it can build layout params for the root, but attaching
   * is always left to addView below. For that reason, attachToParent true requires a non-null
   * parent.
   */
  @NonNull
  public static RowBottomVideoActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    @NonNull View root = inflater.inflate(R.layout.row_bottom_video_activity_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return RowBottomVideoActivityLayoutBinding.bind(root);
  }

  @NonNull
  public static RowBottomVideoActivityLayoutBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so a break out of the labelled block leaves it holding the id
    // that was not found. When several views are missing, the first one in this order is the one
    // reported.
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
      LinearLayout pagesIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pagesIndicator == null) {
        break missingId;
      }

      // findChildViewById searches only below rootView, so the root is taken by cast. A root that
      // is not a ConstraintLayout throws ClassCastException here, not the missing-id error.
      ConstraintLayout rowingTopElementBigLeftBackground = (ConstraintLayout) rootView;

      return new RowBottomVideoActivityLayoutBinding((ConstraintLayout) rootView, content, label,
          nonTextContent, pagesIndicator, rowingTopElementBigLeftBackground);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
