/*
 * Inflates the slow_view_pager_button layout and keeps typed references to its RelativeLayout root
 * and the views drawn inside it: an activation circle, a bubble background and image, a small
 * text, a count and a status text. bind finds six children by id, in field order, and builds the
 * binding only when all are present. A missing one makes bind throw a NullPointerException naming
 * the first id that failed. bubbleLayout is not looked up but is the root itself, so it and
 * getRoot return the same object.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class SlowViewPagerButtonBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView activatedCircle;

  @NonNull
  public final RelativeLayout bubbleBackground;

  @NonNull
  public final ImageView bubbleImage;

  @NonNull
  public final RelativeLayout bubbleLayout;

  @NonNull
  public final TextView inBubbleTextSmall;

  @NonNull
  public final TextView numberCount;

  @NonNull
  public final TextView statusText;

  private SlowViewPagerButtonBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView activatedCircle, @NonNull RelativeLayout bubbleBackground,
      @NonNull ImageView bubbleImage, @NonNull RelativeLayout bubbleLayout,
      @NonNull TextView inBubbleTextSmall, @NonNull TextView numberCount,
      @NonNull TextView statusText) {
    this.rootView = rootView;
    this.activatedCircle = activatedCircle;
    this.bubbleBackground = bubbleBackground;
    this.bubbleImage = bubbleImage;
    this.bubbleLayout = bubbleLayout;
    this.inBubbleTextSmall = inBubbleTextSmall;
    this.numberCount = numberCount;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SlowViewPagerButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SlowViewPagerButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout root is returned because the inflater is told not to attach. The caller's
    // attachToParent flag is honoured afterwards by addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.slow_view_pager_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SlowViewPagerButtonBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // Each lookup sets id before searching, so a break at any later check still reports the
      // right view. For example, a missing numberCount gives a message naming numberCount, and
      // statusText is never checked.
      id = R.id.activated_circle;
      ImageView activatedCircle = ViewBindings.findChildViewById(rootView, id);
      if (activatedCircle == null) {
        break missingId;
      }

      id = R.id.bubbleBackground;
      RelativeLayout bubbleBackground = ViewBindings.findChildViewById(rootView, id);
      if (bubbleBackground == null) {
        break missingId;
      }

      id = R.id.bubble_image;
      ImageView bubbleImage = ViewBindings.findChildViewById(rootView, id);
      if (bubbleImage == null) {
        break missingId;
      }

      // The root's own id cannot be found by findChildViewById, which searches only below the
      // root. The root is cast directly, without a null check or an id update.
      RelativeLayout bubbleLayout = (RelativeLayout) rootView;

      id = R.id.in_bubble_text_small;
      TextView inBubbleTextSmall = ViewBindings.findChildViewById(rootView, id);
      if (inBubbleTextSmall == null) {
        break missingId;
      }

      id = R.id.numberCount;
      TextView numberCount = ViewBindings.findChildViewById(rootView, id);
      if (numberCount == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // The root goes in both as rootView and as bubbleLayout, so these two fields share one view.
      return new SlowViewPagerButtonBinding((RelativeLayout) rootView, activatedCircle,
          bubbleBackground, bubbleImage, bubbleLayout, inBubbleTextSmall, numberCount, statusText);
    }
    // Only a failed lookup reaches this line, and id is the resource id of the view that was null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
