/*
 * Binds the item_workout_rowing layout to typed view fields. It has the same fourteen fields and
 * the same lookup order as ItemWorkoutFitnessBinding, but inflates a different layout resource.
 * Both inflate methods end in bind. bind either returns a binding holding every child and the
 * root, or throws a NullPointerException naming the first id it could not find. Instances hold
 * only final references.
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

public final class ItemWorkoutRowingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView date;

  /**
   * Looked up by id like the text and image fields. The layout must declare it as a
   * RelativeLayout, as it must for rl_upload_now.
   */
  @NonNull
  public final RelativeLayout details;

  @NonNull
  public final TextView distance;

  @NonNull
  public final TextView distanceDesc;

  @NonNull
  public final ImageView distanceIcon;

  @NonNull
  public final TextView durationDesc;

  @NonNull
  public final ImageView durationIcon;

  @NonNull
  public final RelativeLayout rlUploadNow;

  @NonNull
  public final TextView speedDesc;

  @NonNull
  public final ImageView speedIcon;

  @NonNull
  public final TextView split;

  @NonNull
  public final TextView time;

  @NonNull
  public final TextView tvWorkoutName;

  @NonNull
  public final ImageView uploadNow;

  /**
   * Private, so the only way in is through bind, which has already checked every argument for
   * null.
   */
  private ItemWorkoutRowingBinding(@NonNull RelativeLayout rootView, @NonNull TextView date,
      @NonNull RelativeLayout details, @NonNull TextView distance, @NonNull TextView distanceDesc,
      @NonNull ImageView distanceIcon, @NonNull TextView durationDesc,
      @NonNull ImageView durationIcon, @NonNull RelativeLayout rlUploadNow,
      @NonNull TextView speedDesc, @NonNull ImageView speedIcon, @NonNull TextView split,
      @NonNull TextView time, @NonNull TextView tvWorkoutName, @NonNull ImageView uploadNow) {
    this.rootView = rootView;
    this.date = date;
    this.details = details;
    this.distance = distance;
    this.distanceDesc = distanceDesc;
    this.distanceIcon = distanceIcon;
    this.durationDesc = durationDesc;
    this.durationIcon = durationIcon;
    this.rlUploadNow = rlUploadNow;
    this.speedDesc = speedDesc;
    this.speedIcon = speedIcon;
    this.split = split;
    this.time = time;
    this.tvWorkoutName = tvWorkoutName;
    this.uploadNow = uploadNow;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWorkoutRowingBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no container-derived layout params, and the returned root is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWorkoutRowingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, while parent still supplies layout params.
    // Attaching happens through addView only when requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_workout_rowing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWorkoutRowingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // id is kept outside the block so its last value is still readable after the break. If several
    // ids are missing, the earliest in this sequence is reported: details before time.
    missingId: {
      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.details;
      RelativeLayout details = ViewBindings.findChildViewById(rootView, id);
      if (details == null) {
        break missingId;
      }

      id = R.id.distance;
      TextView distance = ViewBindings.findChildViewById(rootView, id);
      if (distance == null) {
        break missingId;
      }

      id = R.id.distance_desc;
      TextView distanceDesc = ViewBindings.findChildViewById(rootView, id);
      if (distanceDesc == null) {
        break missingId;
      }

      id = R.id.distance_icon;
      ImageView distanceIcon = ViewBindings.findChildViewById(rootView, id);
      if (distanceIcon == null) {
        break missingId;
      }

      id = R.id.duration_desc;
      TextView durationDesc = ViewBindings.findChildViewById(rootView, id);
      if (durationDesc == null) {
        break missingId;
      }

      id = R.id.duration_icon;
      ImageView durationIcon = ViewBindings.findChildViewById(rootView, id);
      if (durationIcon == null) {
        break missingId;
      }

      id = R.id.rl_upload_now;
      RelativeLayout rlUploadNow = ViewBindings.findChildViewById(rootView, id);
      if (rlUploadNow == null) {
        break missingId;
      }

      id = R.id.speed_desc;
      TextView speedDesc = ViewBindings.findChildViewById(rootView, id);
      if (speedDesc == null) {
        break missingId;
      }

      id = R.id.speed_icon;
      ImageView speedIcon = ViewBindings.findChildViewById(rootView, id);
      if (speedIcon == null) {
        break missingId;
      }

      id = R.id.split;
      TextView split = ViewBindings.findChildViewById(rootView, id);
      if (split == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.tv_workout_name;
      TextView tvWorkoutName = ViewBindings.findChildViewById(rootView, id);
      if (tvWorkoutName == null) {
        break missingId;
      }

      id = R.id.upload_now;
      ImageView uploadNow = ViewBindings.findChildViewById(rootView, id);
      if (uploadNow == null) {
        break missingId;
      }

      // Only reached when all fourteen views were found.
      return new ItemWorkoutRowingBinding((RelativeLayout) rootView, date, details, distance,
          distanceDesc, distanceIcon, durationDesc, durationIcon, rlUploadNow, speedDesc, speedIcon,
          split, time, tvWorkoutName, uploadNow);
    }
    // Maps the id to a name like "de.zalnenia:id/tv_workout_name" for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here, rather than returning null, keeps the @NonNull promise on bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
