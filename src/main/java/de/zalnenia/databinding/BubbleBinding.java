/*
 * Holds typed references to the bubble layout: a RelativeLayout root that also serves as
 * bubbleLayout, a nested background layout, a small and a large image, two texts and three
 * ViewStub placeholders. inflate inflates the layout unattached, adds it to the parent when asked
 * and hands the root to bind. bind looks up eight children by id, stopping at the first that is
 * missing and reporting it through its resource name. The stubs are kept as stubs; turning them
 * into real views is left to whoever calls inflate on them.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class BubbleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A ViewStub, not the inflated view; ViewStub.inflate() replaces the stub in the hierarchy and
   * returns the new view, so keep that returned view to reach the inflated content.
   */
  @NonNull
  public final ViewStub activatedCircle;

  @NonNull
  public final RelativeLayout bubbleBackground;

  @NonNull
  public final ImageView bubbleImage;

  @NonNull
  public final ImageView bubbleImageLarge;

  /**
   * The root itself, cast from rootView in bind partway through the lookups.
   */
  @NonNull
  public final RelativeLayout bubbleLayout;

  @NonNull
  public final TextView inBubbleText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final ViewStub stubInBubbleTextSmall;

  @NonNull
  public final ViewStub stubNumberCount;

  private BubbleBinding(@NonNull RelativeLayout rootView, @NonNull ViewStub activatedCircle,
      @NonNull RelativeLayout bubbleBackground, @NonNull ImageView bubbleImage,
      @NonNull ImageView bubbleImageLarge, @NonNull RelativeLayout bubbleLayout,
      @NonNull TextView inBubbleText, @NonNull TextView statusText,
      @NonNull ViewStub stubInBubbleTextSmall, @NonNull ViewStub stubNumberCount) {
    this.rootView = rootView;
    this.activatedCircle = activatedCircle;
    this.bubbleBackground = bubbleBackground;
    this.bubbleImage = bubbleImage;
    this.bubbleImageLarge = bubbleImageLarge;
    this.bubbleLayout = bubbleLayout;
    this.inBubbleText = inBubbleText;
    this.statusText = statusText;
    this.stubInBubbleTextSmall = stubInBubbleTextSmall;
    this.stubNumberCount = stubNumberCount;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BubbleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BubbleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.bubble, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BubbleBinding bind(@NonNull View rootView) {
    // Look up each required child view; the first missing one is reported by its id.
    int id;
    missingId: {
      // bind must run while the stubs are still in place, since inflate() takes each stub out of
      // the hierarchy it is looked up in.
      ViewStub activatedCircle = ViewBindings.findChildViewById(rootView, R.id.activated_circle);
      if (activatedCircle == null) {
        id = R.id.activated_circle;
        break missingId;
      }

      RelativeLayout bubbleBackground = ViewBindings.findChildViewById(rootView,
          R.id.bubbleBackground);
      if (bubbleBackground == null) {
        id = R.id.bubbleBackground;
        break missingId;
      }

      ImageView bubbleImage = ViewBindings.findChildViewById(rootView, R.id.bubble_image);
      if (bubbleImage == null) {
        id = R.id.bubble_image;
        break missingId;
      }

      ImageView bubbleImageLarge = ViewBindings.findChildViewById(rootView,
          R.id.bubble_image_large);
      if (bubbleImageLarge == null) {
        id = R.id.bubble_image_large;
        break missingId;
      }

      // This cast sits after four lookups, so a root that is not a RelativeLayout fails with
      // ClassCastException only if those four children were found; otherwise the missing-id error
      // comes first.
      RelativeLayout bubbleLayout = (RelativeLayout) rootView;

      TextView inBubbleText = ViewBindings.findChildViewById(rootView, R.id.in_bubble_text);
      if (inBubbleText == null) {
        id = R.id.in_bubble_text;
        break missingId;
      }

      TextView statusText = ViewBindings.findChildViewById(rootView, R.id.statusText);
      if (statusText == null) {
        id = R.id.statusText;
        break missingId;
      }

      ViewStub stubInBubbleTextSmall = ViewBindings.findChildViewById(rootView,
          R.id.stub_in_bubble_text_small);
      if (stubInBubbleTextSmall == null) {
        id = R.id.stub_in_bubble_text_small;
        break missingId;
      }

      ViewStub stubNumberCount = ViewBindings.findChildViewById(rootView, R.id.stub_numberCount);
      if (stubNumberCount == null) {
        id = R.id.stub_numberCount;
        break missingId;
      }

      return new BubbleBinding((RelativeLayout) rootView, activatedCircle, bubbleBackground,
          bubbleImage, bubbleImageLarge, bubbleLayout, inBubbleText, statusText,
          stubInBubbleTextSmall, stubNumberCount);
    }
    // For a missing bubble image this yields a message ending in the qualified name of
    // bubble_image, in the package:id/entry form that getResourceName returns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
