/*
 * Wraps the bottom-menu layout and holds typed references to its RelativeLayout root, a
 * MultiLineBubbleTable and a HorizontalScrollView. Both inflate overloads end in bind, which
 * resolves each child by id and either builds the binding or throws, naming the first id it could
 * not find.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.MultiLineBubbleTable;

public final class RowingBottomMenuBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MultiLineBubbleTable menuListview;

  @NonNull
  public final HorizontalScrollView scrollView;

  private RowingBottomMenuBinding(@NonNull RelativeLayout rootView,
      @NonNull MultiLineBubbleTable menuListview, @NonNull HorizontalScrollView scrollView) {
    this.rootView = rootView;
    this.menuListview = menuListview;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root takes no layout params from a container and stays
   * detached.
   */
  @NonNull
  public static RowingBottomMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowingBottomMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets matching layout params. Attaching is done by hand
    // below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.rowing_bottom_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowingBottomMenuBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, and the labeled break leaves it set. For example, if
    // menu_listview is found but scroll_view is missing, the message names scroll_view.
    int id;
    missingId: {
      id = R.id.menu_listview;
      MultiLineBubbleTable menuListview = ViewBindings.findChildViewById(rootView, id);
      if (menuListview == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      HorizontalScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a RelativeLayout.
      return new RowingBottomMenuBinding((RelativeLayout) rootView, menuListview, scrollView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
