/*
 * Binds the inerval_option layout: a LinearLayout root plus seven child views found by id. inflate
 * creates the tree and hands it to bind; bind checks each id in turn, and the first one missing
 * aborts with its resource name. A built instance therefore has every field set, and callers may
 * use them without null checks.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class InervalOptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Like every looked-up field, it must be of the declared class, since the generic lookup result
   * is cast on assignment and a view of another class under this id throws ClassCastException.
   */
  @NonNull
  public final ImageView imageview;

  @NonNull
  public final RelativeLayout intervalOptionBottomBox;

  @NonNull
  public final LinearLayout intervalOptionList;

  /**
   * The root itself, not a child, so llIntervalContainer == getRoot().
   */
  @NonNull
  public final LinearLayout llIntervalContainer;

  @NonNull
  public final TextView titleTextview;

  @NonNull
  public final RelativeLayout topBox;

  @NonNull
  public final ImageView topLeftImg;

  @NonNull
  public final TextView topRightTextview;

  private InervalOptionBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageview,
      @NonNull RelativeLayout intervalOptionBottomBox, @NonNull LinearLayout intervalOptionList,
      @NonNull LinearLayout llIntervalContainer, @NonNull TextView titleTextview,
      @NonNull RelativeLayout topBox, @NonNull ImageView topLeftImg,
      @NonNull TextView topRightTextview) {
    this.rootView = rootView;
    this.imageview = imageview;
    this.intervalOptionBottomBox = intervalOptionBottomBox;
    this.intervalOptionList = intervalOptionList;
    this.llIntervalContainer = llIntervalContainer;
    this.titleTextview = titleTextview;
    this.topBox = topBox;
    this.topLeftImg = topLeftImg;
    this.topRightTextview = topRightTextview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InervalOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InervalOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the result is the new root even when a parent is given; the
    // parent is used only for layout parameters. When attaching, the parent must be non-null.
    View root = inflater.inflate(R.layout.inerval_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InervalOptionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Lookups run in a fixed order: imageview, bottom box, list, title, top box, top-left image,
    // top-right text. With both title_textview and top_box absent, id holds title_textview when
    // the block is left, so only that name is reported.
    missingId: {
      id = R.id.imageview;
      ImageView imageview = ViewBindings.findChildViewById(rootView, id);
      if (imageview == null) {
        break missingId;
      }

      id = R.id.interval_option_bottom_box;
      RelativeLayout intervalOptionBottomBox = ViewBindings.findChildViewById(rootView, id);
      if (intervalOptionBottomBox == null) {
        break missingId;
      }

      id = R.id.interval_option_list;
      LinearLayout intervalOptionList = ViewBindings.findChildViewById(rootView, id);
      if (intervalOptionList == null) {
        break missingId;
      }

      // The cast comes after three lookups, so a tree that has the wrong root class but lacks
      // imageview reports the missing id instead of a ClassCastException.
      LinearLayout llIntervalContainer = (LinearLayout) rootView;

      id = R.id.title_textview;
      TextView titleTextview = ViewBindings.findChildViewById(rootView, id);
      if (titleTextview == null) {
        break missingId;
      }

      id = R.id.top_box;
      RelativeLayout topBox = ViewBindings.findChildViewById(rootView, id);
      if (topBox == null) {
        break missingId;
      }

      id = R.id.top_left_img;
      ImageView topLeftImg = ViewBindings.findChildViewById(rootView, id);
      if (topLeftImg == null) {
        break missingId;
      }

      id = R.id.top_right_textview;
      TextView topRightTextview = ViewBindings.findChildViewById(rootView, id);
      if (topRightTextview == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned views, which is what backs the non-null
      // marking on every field.
      return new InervalOptionBinding((LinearLayout) rootView, imageview, intervalOptionBottomBox,
          intervalOptionList, llIntervalContainer, titleTextview, topBox, topLeftImg,
          topRightTextview);
    }
    // getResourceName resolves the last id assigned, which is always the one that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
