/*
 * Binds the error_log_items layout: a ConstraintLayout root with two TextViews, an ImageView and a
 * RelativeLayout under the rl_hint_layout id. inflate expands the layout and passes the root to
 * bind. bind looks up the four children in order and builds the binding, or throws a
 * NullPointerException naming the first id absent.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class ErrorLogItemsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView inBarLogText;

  @NonNull
  public final TextView inBarLogTitle;

  @NonNull
  public final ImageView logImage;

  /**
   * Declared as RelativeLayout, so the view with the rl_hint_layout id in this layout must be one.
   * Otherwise the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final RelativeLayout rlHintLayout;

  private ErrorLogItemsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView inBarLogText, @NonNull TextView inBarLogTitle,
      @NonNull ImageView logImage, @NonNull RelativeLayout rlHintLayout) {
    this.rootView = rootView;
    this.inBarLogText = inBarLogText;
    this.inBarLogTitle = inBarLogTitle;
    this.logImage = logImage;
    this.rlHintLayout = rlHintLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ErrorLogItemsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ErrorLogItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Calling inflate with attach false returns this layout's root. addView then attaches it when
    // asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.error_log_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ErrorLogItemsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // findChildViewById searches below the root only, so a root that itself carries one of these
      // ids does not satisfy the lookup.
      TextView inBarLogText = ViewBindings.findChildViewById(rootView, R.id.in_bar_log_text);
      if (inBarLogText == null) {
        id = R.id.in_bar_log_text;
        break missingId;
      }

      TextView inBarLogTitle = ViewBindings.findChildViewById(rootView, R.id.in_bar_log_title);
      if (inBarLogTitle == null) {
        id = R.id.in_bar_log_title;
        break missingId;
      }

      ImageView logImage = ViewBindings.findChildViewById(rootView, R.id.log_image);
      if (logImage == null) {
        id = R.id.log_image;
        break missingId;
      }

      RelativeLayout rlHintLayout = ViewBindings.findChildViewById(rootView, R.id.rl_hint_layout);
      if (rlHintLayout == null) {
        id = R.id.rl_hint_layout;
        break missingId;
      }

      return new ErrorLogItemsBinding((ConstraintLayout) rootView, inBarLogText, inBarLogTitle,
          logImage, rlHintLayout);
    }
    // Reached only through a break, so id is always assigned here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
