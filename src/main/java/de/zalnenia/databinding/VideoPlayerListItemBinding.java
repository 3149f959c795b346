/*
 * Binds the views of the video_player_list_item layout, which mixes ImageViews, TextViews, a
 * nested ConstraintLayout and a CircularProgressBar under a ConstraintLayout root. bind is the
 * single construction path, and both inflate overloads end there. It gathers sixteen child views
 * plus the root before calling the private constructor. Because construction happens only after
 * every lookup succeeds, each public field is non-null for the life of the binding. A layout
 * lacking any looked-up id makes bind throw a NullPointerException naming the first missing one.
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

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import de.zalnenia.R;

public final class VideoPlayerListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clProgressDownload;

  @NonNull
  public final CircularProgressBar downloadProgress;

  @NonNull
  public final ImageView downloadVideo;

  @NonNull
  public final ImageView icPlay;

  @NonNull
  public final ImageView ivActionType;

  @NonNull
  public final ImageView ivMenu;

  @NonNull
  public final ImageView ivUser;

  @NonNull
  public final ImageView playVideo;

  /**
   * This is not a child. bind assigns the root view itself here, so relativeLayout and getRoot()
   * refer to the same ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout relativeLayout;

  @NonNull
  public final TextView tvActionType;

  @NonNull
  public final TextView tvCoachName;

  @NonNull
  public final TextView tvProgress;

  @NonNull
  public final TextView tvVideoDownloadStatus;

  @NonNull
  public final TextView tvVideoDuration;

  @NonNull
  public final TextView videoDescription;

  @NonNull
  public final ImageView videoThumbnail;

  /**
   * The field is typed as an ImageView, so the layout element carrying this id must be an
   * ImageView or a subclass, or bind fails at the assignment.
   */
  @NonNull
  public final ImageView view;

  private VideoPlayerListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clProgressDownload, @NonNull CircularProgressBar downloadProgress,
      @NonNull ImageView downloadVideo, @NonNull ImageView icPlay, @NonNull ImageView ivActionType,
      @NonNull ImageView ivMenu, @NonNull ImageView ivUser, @NonNull ImageView playVideo,
      @NonNull ConstraintLayout relativeLayout, @NonNull TextView tvActionType,
      @NonNull TextView tvCoachName, @NonNull TextView tvProgress,
      @NonNull TextView tvVideoDownloadStatus, @NonNull TextView tvVideoDuration,
      @NonNull TextView videoDescription, @NonNull ImageView videoThumbnail,
      @NonNull ImageView view) {
    this.rootView = rootView;
    this.clProgressDownload = clProgressDownload;
    this.downloadProgress = downloadProgress;
    this.downloadVideo = downloadVideo;
    this.icPlay = icPlay;
    this.ivActionType = ivActionType;
    this.ivMenu = ivMenu;
    this.ivUser = ivUser;
    this.playVideo = playVideo;
    this.relativeLayout = relativeLayout;
    this.tvActionType = tvActionType;
    this.tvCoachName = tvCoachName;
    this.tvProgress = tvProgress;
    this.tvVideoDownloadStatus = tvVideoDownloadStatus;
    this.tvVideoDuration = tvVideoDuration;
    this.videoDescription = videoDescription;
    this.videoThumbnail = videoThumbnail;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoPlayerListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Used where no container is known yet. The root is then inflated without parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoPlayerListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always passed as false to the inflater, so the attach step below stays
    // explicit. A true flag with a null parent fails on addView.
    View root = inflater.inflate(R.layout.video_player_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoPlayerListItemBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id set.
    int id;
    missingId: {
      // Order matters only for the error message. The first absent id in this sequence is the one
      // reported, even if later ones are also absent. For example, a row missing both ivMenu and
      // view yields a message naming ivMenu.
      id = R.id.cl_progress_download;
      ConstraintLayout clProgressDownload = ViewBindings.findChildViewById(rootView, id);
      if (clProgressDownload == null) {
        break missingId;
      }

      id = R.id.download_progress;
      CircularProgressBar downloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgress == null) {
        break missingId;
      }

      id = R.id.download_video;
      ImageView downloadVideo = ViewBindings.findChildViewById(rootView, id);
      if (downloadVideo == null) {
        break missingId;
      }

      id = R.id.icPlay;
      ImageView icPlay = ViewBindings.findChildViewById(rootView, id);
      if (icPlay == null) {
        break missingId;
      }

      id = R.id.ivActionType;
      ImageView ivActionType = ViewBindings.findChildViewById(rootView, id);
      if (ivActionType == null) {
        break missingId;
      }

      id = R.id.ivMenu;
      ImageView ivMenu = ViewBindings.findChildViewById(rootView, id);
      if (ivMenu == null) {
        break missingId;
      }

      id = R.id.ivUser;
      ImageView ivUser = ViewBindings.findChildViewById(rootView, id);
      if (ivUser == null) {
        break missingId;
      }

      id = R.id.play_video;
      ImageView playVideo = ViewBindings.findChildViewById(rootView, id);
      if (playVideo == null) {
        break missingId;
      }

      // The root is taken here before the remaining lookups. The cast throws ClassCastException if
      // the row's root is not a ConstraintLayout, which ends bind before any error message is
      // built.
      ConstraintLayout relativeLayout = (ConstraintLayout) rootView;

      id = R.id.tvActionType;
      TextView tvActionType = ViewBindings.findChildViewById(rootView, id);
      if (tvActionType == null) {
        break missingId;
      }

      id = R.id.tvCoachName;
      TextView tvCoachName = ViewBindings.findChildViewById(rootView, id);
      if (tvCoachName == null) {
        break missingId;
      }

      id = R.id.tv_progress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.tv_video_download_status;
      TextView tvVideoDownloadStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoDownloadStatus == null) {
        break missingId;
      }

      id = R.id.tv_video_duration;
      TextView tvVideoDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoDuration == null) {
        break missingId;
      }

      id = R.id.video_description;
      TextView videoDescription = ViewBindings.findChildViewById(rootView, id);
      if (videoDescription == null) {
        break missingId;
      }

      id = R.id.video_thumbnail;
      ImageView videoThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (videoThumbnail == null) {
        break missingId;
      }

      id = R.id.view;
      ImageView view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // rootView is cast a second time for the root field. Both casts see the same object, so the
      // root field and relativeLayout end up identical.
      return new VideoPlayerListItemBinding((ConstraintLayout) rootView, clProgressDownload,
          downloadProgress, downloadVideo, icPlay, ivActionType, ivMenu, ivUser, playVideo,
          relativeLayout, tvActionType, tvCoachName, tvProgress, tvVideoDownloadStatus,
          tvVideoDuration, videoDescription, videoThumbnail, view);
    }
    // getResourceName turns the numeric id into a readable resource name, so the exception says
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
