/*
 * Binds the rowing top layout: a RelativeLayout root holding a TableLayout and six tile views of
 * four kinds (one wide, three small, a big-left and a big-right). bind looks them up by id in a
 * fixed order, reads the root itself as rowingTopRoot, and throws naming the first id it cannot
 * find. Both inflate overloads end in bind.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.activities.rowing.RowTopElementBigLeft;
import de.zalnenia.frontend.activities.rowing.RowTopElementBigRight;
import de.zalnenia.frontend.activities.rowing.RowTopElementSmall;
import de.zalnenia.frontend.activities.rowing.RowTopElementWide;

public final class RowingTopBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RowTopElementWide rowTopElement1;

  @NonNull
  public final RowTopElementSmall rowTopElement2;

  @NonNull
  public final RowTopElementSmall rowTopElement3;

  @NonNull
  public final RowTopElementSmall rowTopElement4;

  @NonNull
  public final RowTopElementBigLeft rowTopElementLeft;

  @NonNull
  public final RowTopElementBigRight rowTopElementRight;

  /**
   * Same object as the private rootView, exposed publicly under this name.
   */
  @NonNull
  public final RelativeLayout rowingTopRoot;

  @NonNull
  public final TableLayout tableLayout;

  private RowingTopBinding(@NonNull RelativeLayout rootView,
      @NonNull RowTopElementWide rowTopElement1, @NonNull RowTopElementSmall rowTopElement2,
      @NonNull RowTopElementSmall rowTopElement3, @NonNull RowTopElementSmall rowTopElement4,
      @NonNull RowTopElementBigLeft rowTopElementLeft,
      @NonNull RowTopElementBigRight rowTopElementRight,
      @NonNull RelativeLayout rowingTopRoot, @NonNull TableLayout tableLayout) {
    this.rootView = rootView;
    this.rowTopElement1 = rowTopElement1;
    this.rowTopElement2 = rowTopElement2;
    this.rowTopElement3 = rowTopElement3;
    this.rowTopElement4 = rowTopElement4;
    this.rowTopElementLeft = rowTopElementLeft;
    this.rowTopElementRight = rowTopElementRight;
    this.rowingTopRoot = rowingTopRoot;
    this.tableLayout = tableLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets default layout params and stays detached.
   */
  @NonNull
  public static RowingTopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowingTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Adding the root manually rather than through the inflater keeps root pointing at the
    // inflated layout, so bind always receives it. attachToParent true with a null parent throws
    // on addView.
    View root = inflater.inflate(R.layout.rowing_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowingTopBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run from element 1 to 4, then left, right and tableLayout, and the first null breaks
    // out. For example, with all tiles present and tableLayout missing, the message names
    // tableLayout.
    missingId: {
      id = R.id.row_top_element_1;
      // Elements 2 to 4 share the type RowTopElementSmall, so only their ids distinguish them. A
      // view found under an id but of another class throws ClassCastException on assignment.
      RowTopElementWide rowTopElement1 = ViewBindings.findChildViewById(rootView, id);
      if (rowTopElement1 == null) {
        break missingId;
      }

      id = R.id.row_top_element_2;
      RowTopElementSmall rowTopElement2 = ViewBindings.findChildViewById(rootView, id);
      if (rowTopElement2 == null) {
        break missingId;
      }

      id = R.id.row_top_element_3;
      RowTopElementSmall rowTopElement3 = ViewBindings.findChildViewById(rootView, id);
      if (rowTopElement3 == null) {
        break missingId;
      }

      id = R.id.row_top_element_4;
      RowTopElementSmall rowTopElement4 = ViewBindings.findChildViewById(rootView, id);
      if (rowTopElement4 == null) {
        break missingId;
      }

      id = R.id.row_top_element_left;
      RowTopElementBigLeft rowTopElementLeft = ViewBindings.findChildViewById(rootView, id);
      if (rowTopElementLeft == null) {
        break missingId;
      }

      id = R.id.row_top_element_right;
      RowTopElementBigRight rowTopElementRight = ViewBindings.findChildViewById(rootView, id);
      if (rowTopElementRight == null) {
        break missingId;
      }

      // A failed cast here throws ClassCastException directly while id still holds
      // row_top_element_right, so it never produces the missing-view message.
      RelativeLayout rowingTopRoot = (RelativeLayout) rootView;

      id = R.id.tableLayout;
      TableLayout tableLayout = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout == null) {
        break missingId;
      }

      return new RowingTopBinding((RelativeLayout) rootView, rowTopElement1, rowTopElement2,
          rowTopElement3, rowTopElement4, rowTopElementLeft, rowTopElementRight, rowingTopRoot,
          tableLayout);
    }
    // getResourceName turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
