/*
 * Binds the rowing_youtube_player_layout, a RelativeLayout root that contains a back button and a
 * FrameLayout. Either inflate overload inflates the layout and passes it to bind. bind checks the
 * two children and returns an instance whose youtubePlayerLayout field and getRoot both point at
 * the root.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class RowingYoutubePlayerLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button playerBackButton;

  @NonNull
  public final FrameLayout youtubePlayerFrameLayout;

  /**
   * Alias of rootView, filled by casting the root in bind, not by an id lookup.
   */
  @NonNull
  public final RelativeLayout youtubePlayerLayout;

  private RowingYoutubePlayerLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull Button playerBackButton, @NonNull FrameLayout youtubePlayerFrameLayout,
      @NonNull RelativeLayout youtubePlayerLayout) {
    this.rootView = rootView;
    this.playerBackButton = playerBackButton;
    this.youtubePlayerFrameLayout = youtubePlayerFrameLayout;
    this.youtubePlayerLayout = youtubePlayerLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowingYoutubePlayerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowingYoutubePlayerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate from attaching and returning the parent. Attachment, if asked
    // for, is done just below.
    View root = inflater.inflate(R.layout.rowing_youtube_player_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowingYoutubePlayerLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The button is checked before the frame. If both are absent, only the button's id is
    // reported, since the block is left at the first null.
    missingId: {
      id = R.id.playerBackButton;
      Button playerBackButton = ViewBindings.findChildViewById(rootView, id);
      if (playerBackButton == null) {
        break missingId;
      }

      id = R.id.youtube_player_frame_layout;
      FrameLayout youtubePlayerFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (youtubePlayerFrameLayout == null) {
        break missingId;
      }

      // findChildViewById never matches the root itself, so the root is cast here. A root that is
      // not a RelativeLayout throws ClassCastException.
      RelativeLayout youtubePlayerLayout = (RelativeLayout) rootView;

      return new RowingYoutubePlayerLayoutBinding((RelativeLayout) rootView, playerBackButton,
          youtubePlayerFrameLayout, youtubePlayerLayout);
    }
    // Only reached through a break, so id is always the id of the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
