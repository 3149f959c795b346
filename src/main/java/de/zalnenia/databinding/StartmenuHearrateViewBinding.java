/*
 * Wraps the startmenu_hearrate_view layout in a holder with typed references to its root
 * LinearLayout, an image and a text view. The inflate overloads feed bind, which either returns
 * the holder or throws for the first child id it cannot find.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class StartmenuHearrateViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView, taken in bind by a cast rather than by looking up an id.
   */
  @NonNull
  public final LinearLayout heartRateView;

  @NonNull
  public final ImageView ivHeart;

  @NonNull
  public final TextView tvHeartrate;

  private StartmenuHearrateViewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout heartRateView, @NonNull ImageView ivHeart,
      @NonNull TextView tvHeartrate) {
    this.rootView = rootView;
    this.heartRateView = heartRateView;
    this.ivHeart = ivHeart;
    this.tvHeartrate = tvHeartrate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StartmenuHearrateViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StartmenuHearrateViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; any attaching is done by hand so that bind
    // gets the layout root itself.
    View root = inflater.inflate(R.layout.startmenu_hearrate_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartmenuHearrateViewBinding bind(@NonNull View rootView) {
    
    // This cast runs first, so a root of another type fails with ClassCastException before any id
    // lookup.
    LinearLayout heartRateView = (LinearLayout) rootView;

    int id;
    // The two lookups run in order, and a null from either jumps to the throw with id set to that
    // lookup. For example, a missing tv_heartrate leaves id as R.id.tv_heartrate, while a missing
    // ivHeart stops before tv_heartrate is searched.
    missingId: {
      id = R.id.ivHeart;
      ImageView ivHeart = ViewBindings.findChildViewById(rootView, id);
      if (ivHeart == null) {
        break missingId;
      }

      id = R.id.tv_heartrate;
      TextView tvHeartrate = ViewBindings.findChildViewById(rootView, id);
      if (tvHeartrate == null) {
        break missingId;
      }

      return new StartmenuHearrateViewBinding((LinearLayout) rootView, heartRateView, ivHeart,
          tvHeartrate);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
