/*
 * Binds the osc_channel_list layout, a ConstraintLayout root holding a RelativeLayout and a title
 * TextView. inflate builds the tree and passes the root to bind. bind finds background and then
 * title_name by id, and throws before constructing anything if either is absent, naming the first
 * missing id.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class OscChannelListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found by R.id.background under the root; because the root is a ConstraintLayout, this is
   * always a different view from getRoot().
   */
  @NonNull
  public final RelativeLayout background;

  @NonNull
  public final TextView titleName;

  private OscChannelListBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout background, @NonNull TextView titleName) {
    this.rootView = rootView;
    this.background = background;
    this.titleName = titleName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OscChannelListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OscChannelListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the layout root for bind; when attachToParent is true,
    // parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.osc_channel_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OscChannelListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.background;
      RelativeLayout background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.title_name;
      TextView titleName = ViewBindings.findChildViewById(rootView, id);
      if (titleName == null) {
        break missingId;
      }

      // The ConstraintLayout cast happens only after both lookups, so a root of another type
      // raises ClassCastException, not the missing-view message.
      return new OscChannelListBinding((ConstraintLayout) rootView, background, titleName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
