/*
 * Gives typed access to one what's-new feature entry: a content holder with a header, a version
 * header, a description text and an image view. inflate builds whats_new_item, either detached or
 * attached to a parent. bind checks five child ids in order and throws a NullPointerException
 * naming the first missing id. The RelativeLayout root is reachable only through getRoot.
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

public final class WhatsNewItemBinding implements ViewBinding {
  /**
   * Root of the entry. It must be a RelativeLayout, because bind casts it to one when building the
   * binding.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout contentHolder;

  @NonNull
  public final TextView featureDesc;

  @NonNull
  public final TextView featureHeader;

  @NonNull
  public final TextView featureHeaderversion;

  @NonNull
  public final ImageView gifHolder;

  private WhatsNewItemBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout contentHolder, @NonNull TextView featureDesc,
      @NonNull TextView featureHeader, @NonNull TextView featureHeaderversion,
      @NonNull ImageView gifHolder) {
    this.rootView = rootView;
    this.contentHolder = contentHolder;
    this.featureDesc = featureDesc;
    this.featureHeader = featureHeader;
    this.featureHeaderversion = featureHeaderversion;
    this.gifHolder = gifHolder;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WhatsNewItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent, so the entry is created detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WhatsNewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only supplies layout params. When attachToParent is
    // true, the parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.whats_new_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WhatsNewItemBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break leaves id naming the view that was not
    // found.
    missingId: {
      id = R.id.contentHolder;
      LinearLayout contentHolder = ViewBindings.findChildViewById(rootView, id);
      if (contentHolder == null) {
        break missingId;
      }

      id = R.id.feature_desc;
      TextView featureDesc = ViewBindings.findChildViewById(rootView, id);
      if (featureDesc == null) {
        break missingId;
      }

      id = R.id.feature_header;
      TextView featureHeader = ViewBindings.findChildViewById(rootView, id);
      if (featureHeader == null) {
        break missingId;
      }

      id = R.id.feature_headerversion;
      TextView featureHeaderversion = ViewBindings.findChildViewById(rootView, id);
      if (featureHeaderversion == null) {
        break missingId;
      }

      id = R.id.gif_holder;
      // Typed lookup. A view with this id that is not an ImageView throws ClassCastException at
      // this assignment.
      ImageView gifHolder = ViewBindings.findChildViewById(rootView, id);
      if (gifHolder == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded. The root cast happens only here, after the
      // children have been checked.
      return new WhatsNewItemBinding((RelativeLayout) rootView, contentHolder, featureDesc,
          featureHeader, featureHeaderversion, gifHolder);
    }
    // Example: if feature_header is absent, id holds R.id.feature_header, and the message ends
    // with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
