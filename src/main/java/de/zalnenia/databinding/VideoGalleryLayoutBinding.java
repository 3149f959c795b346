/*
 * Gives typed access to the seven required child views of video_gallery_layout, whose root is a
 * ConstraintLayout. Callers either inflate the layout through one of the inflate overloads or hand
 * an existing tree to bind. Both paths end in bind, which looks up each child in a fixed order and
 * only then calls the private constructor. The fields are final and set once, so a returned
 * binding never holds a null view and always points to the same views.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.NewHeader;

public final class VideoGalleryLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentContainerView debugOverlay;

  @NonNull
  public final NewHeader headerPlayer;

  @NonNull
  public final ProgressBar loadingVideoDuration;

  @NonNull
  public final RecyclerView rvVideoPlayer;

  @NonNull
  public final TextView tvFilterCoach;

  @NonNull
  public final TextView tvFilterDuration;

  @NonNull
  public final TextView tvFilterType;

  private VideoGalleryLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView debugOverlay, @NonNull NewHeader headerPlayer,
      @NonNull ProgressBar loadingVideoDuration, @NonNull RecyclerView rvVideoPlayer,
      @NonNull TextView tvFilterCoach, @NonNull TextView tvFilterDuration,
      @NonNull TextView tvFilterType) {
    this.rootView = rootView;
    this.debugOverlay = debugOverlay;
    this.headerPlayer = headerPlayer;
    this.loadingVideoDuration = loadingVideoDuration;
    this.rvVideoPlayer = rvVideoPlayer;
    this.tvFilterCoach = tvFilterCoach;
    this.tvFilterDuration = tvFilterDuration;
    this.tvFilterType = tvFilterType;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoGalleryLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // This shortcut has no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoGalleryLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView separately keeps the parent's layout params on the
    // root while leaving attachment to the caller. parent must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.video_gallery_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoGalleryLayoutBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id set.
    int id;
    missingId: {
      // The lookups run in this order and stop at the first miss, so only one id is reported. If
      // debug_overlay and tvFilterType were both absent, the message names debug_overlay. A view
      // found under an id but of another class fails the assignment with a ClassCastException
      // instead.
      id = R.id.debug_overlay;
      FragmentContainerView debugOverlay = ViewBindings.findChildViewById(rootView, id);
      if (debugOverlay == null) {
        break missingId;
      }

      id = R.id.headerPlayer;
      NewHeader headerPlayer = ViewBindings.findChildViewById(rootView, id);
      if (headerPlayer == null) {
        break missingId;
      }

      id = R.id.loadingVideoDuration;
      ProgressBar loadingVideoDuration = ViewBindings.findChildViewById(rootView, id);
      if (loadingVideoDuration == null) {
        break missingId;
      }

      id = R.id.rv_video_player;
      RecyclerView rvVideoPlayer = ViewBindings.findChildViewById(rootView, id);
      if (rvVideoPlayer == null) {
        break missingId;
      }

      id = R.id.tvFilterCoach;
      TextView tvFilterCoach = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterCoach == null) {
        break missingId;
      }

      id = R.id.tvFilterDuration;
      TextView tvFilterDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterDuration == null) {
        break missingId;
      }

      id = R.id.tvFilterType;
      TextView tvFilterType = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterType == null) {
        break missingId;
      }

      // This line is reached only after every lookup succeeded. The cast requires the root view
      // itself to be a ConstraintLayout.
      return new VideoGalleryLayoutBinding((ConstraintLayout) rootView, debugOverlay, headerPlayer,
          loadingVideoDuration, rvVideoPlayer, tvFilterCoach, tvFilterDuration, tvFilterType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
