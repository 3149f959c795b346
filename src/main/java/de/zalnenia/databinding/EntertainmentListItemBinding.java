/*
 * Binds the entertainment_list_item layout, whose root is a ConstraintLayout, to two ImageViews,
 * two TextViews and a nested ConstraintLayout. inflate expands the layout and passes the top view
 * to bind. bind finds each child by id in a fixed order and either builds the binding or throws a
 * NullPointerException naming the first id not found.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class EntertainmentListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView barImage;

  @NonNull
  public final TextView inBarText;

  @NonNull
  public final TextView inBarTextSmall;

  @NonNull
  public final ImageView ivPlayStore;

  /**
   * Unlike rootView, this is a child ConstraintLayout found under the rl_hint_layout id.
   */
  @NonNull
  public final ConstraintLayout rlHintLayout;

  private EntertainmentListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView barImage, @NonNull TextView inBarText, @NonNull TextView inBarTextSmall,
      @NonNull ImageView ivPlayStore, @NonNull ConstraintLayout rlHintLayout) {
    this.rootView = rootView;
    this.barImage = barImage;
    this.inBarText = inBarText;
    this.inBarTextSmall = inBarTextSmall;
    this.ivPlayStore = ivPlayStore;
    this.rlHintLayout = rlHintLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EntertainmentListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EntertainmentListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the root's layout_* attributes be resolved against it, while the view
    // stays unattached unless attachToParent asks for addView.
    View root = inflater.inflate(R.layout.entertainment_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EntertainmentListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The order bar_image, in_bar_text, in_bar_text_small, iv_play_store, rl_hint_layout decides
      // which id the exception reports when several are absent.
      ImageView barImage = ViewBindings.findChildViewById(rootView, R.id.bar_image);
      if (barImage == null) {
        id = R.id.bar_image;
        break missingId;
      }

      TextView inBarText = ViewBindings.findChildViewById(rootView, R.id.in_bar_text);
      if (inBarText == null) {
        id = R.id.in_bar_text;
        break missingId;
      }

      TextView inBarTextSmall = ViewBindings.findChildViewById(rootView, R.id.in_bar_text_small);
      if (inBarTextSmall == null) {
        id = R.id.in_bar_text_small;
        break missingId;
      }

      ImageView ivPlayStore = ViewBindings.findChildViewById(rootView, R.id.iv_play_store);
      if (ivPlayStore == null) {
        id = R.id.iv_play_store;
        break missingId;
      }

      ConstraintLayout rlHintLayout = ViewBindings.findChildViewById(rootView, R.id.rl_hint_layout);
      if (rlHintLayout == null) {
        id = R.id.rl_hint_layout;
        break missingId;
      }

      // The root is cast only here, so a root that is not a ConstraintLayout throws
      // ClassCastException even though every child was found.
      return new EntertainmentListItemBinding((ConstraintLayout) rootView, barImage, inBarText,
          inBarTextSmall, ivPlayStore, rlHintLayout);
    }
    // getResourceName gives the full name, package:id/entry, so the message shows a readable id
    // rather than a raw int.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
