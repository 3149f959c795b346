/*
 * Binds the inerval_option_list_item layout: a RelativeLayout root holding a left and a right
 * TextView found by id. inflate creates the tree and calls bind. bind returns an instance only
 * when both text views are found, and otherwise throws with the name of the first id that is
 * missing.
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

public final class InervalOptionListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Must be a TextView: the lookup result is cast on assignment, so a view of another class under
   * this id throws ClassCastException rather than producing null.
   */
  @NonNull
  public final TextView intervalOptionListLeftItem;

  @NonNull
  public final TextView intervalOptionListRightItem;

  private InervalOptionListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView intervalOptionListLeftItem,
      @NonNull TextView intervalOptionListRightItem) {
    this.rootView = rootView;
    this.intervalOptionListLeftItem = intervalOptionListLeftItem;
    this.intervalOptionListRightItem = intervalOptionListRightItem;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InervalOptionListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InervalOptionListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so that the returned view is the new item root and not the parent. The parent,
    // if any, only supplies layout parameters, and attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.inerval_option_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InervalOptionListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The left item is checked first. If both items are absent, id holds
    // interval_option_list_left_item when the block is left, and that name appears in the message.
    missingId: {
      id = R.id.interval_option_list_left_item;
      TextView intervalOptionListLeftItem = ViewBindings.findChildViewById(rootView, id);
      if (intervalOptionListLeftItem == null) {
        break missingId;
      }

      id = R.id.interval_option_list_right_item;
      TextView intervalOptionListRightItem = ViewBindings.findChildViewById(rootView, id);
      if (intervalOptionListRightItem == null) {
        break missingId;
      }

      // The root is cast only here, after both lookups, so a root of the wrong class shows up as a
      // ClassCastException only when both text views exist.
      return new InervalOptionListItemBinding((RelativeLayout) rootView,
          intervalOptionListLeftItem, intervalOptionListRightItem);
    }
    // Reached only through a break, so id is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
