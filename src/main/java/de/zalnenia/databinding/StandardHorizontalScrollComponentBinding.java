/*
 * Wraps an inflated standard_horizontal_scroll_component layout, a RelativeLayout root holding one
 * ImageView and two TextViews, so callers reach those children through final fields instead of
 * repeated id searches. Both inflate overloads end in bind. bind resolves every child once and
 * either returns a fully populated instance or throws, so no instance ever holds a missing view.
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

public final class StandardHorizontalScrollComponentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView bubbleImage;

  @NonNull
  public final TextView numberCount;

  @NonNull
  public final TextView statusText;

  private StandardHorizontalScrollComponentBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView bubbleImage, @NonNull TextView numberCount, @NonNull TextView statusText) {
    this.rootView = rootView;
    this.bubbleImage = bubbleImage;
    this.numberCount = numberCount;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StandardHorizontalScrollComponentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StandardHorizontalScrollComponentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater only uses parent to build layout params. Attaching
    // happens just below and only on request, so parent must be non-null whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.standard_horizontal_scroll_component, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StandardHorizontalScrollComponentBinding bind(@NonNull View rootView) {
    // Looks up each required child; the id of the first missing one is reported.
    int id;
    // Any failed lookup breaks out of this block to the error path. The return inside is reached
    // only when all three children exist.
    missingId: {
      id = R.id.bubble_image;
      ImageView bubbleImage = ViewBindings.findChildViewById(rootView, id);
      if (bubbleImage == null) {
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

      return new StandardHorizontalScrollComponentBinding((RelativeLayout) rootView, bubbleImage,
          numberCount, statusText);
    }
    // id still holds the lookup that failed. For example, with bubble_image present but
    // numberCount absent, the message names numberCount's resource, in the form
    // package:id/numberCount.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
