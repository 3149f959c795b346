/*
 * Binds the item_workout_fitness layout to typed view fields. inflate builds the tree and hands
 * its root to bind. bind looks up fourteen required children by id, converting the underscore
 * resource names to camel-case fields. It returns a binding holding them and the root, or throws a
 * NullPointerException that names the first missing id. Instances hold only final references.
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

public final class ItemWorkoutFitnessBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView date;

  /**
   * A RelativeLayout found by id, not the root. The same holds for rlUploadNow, so the layout must
   * use that class for both ids.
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

  /**
   * Field names come from the ids: rl_upload_now becomes rlUploadNow, and tv_workout_name becomes
   * tvWorkoutName.
   */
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
   * Private, so instances are built only by bind after every lookup has succeeded. No null checks
   * happen here.
   */
  private ItemWorkoutFitnessBinding(@NonNull RelativeLayout rootView, @NonNull TextView date,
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
  public static ItemWorkoutFitnessBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached result: with no parent, the root's layout params are not taken from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWorkoutFitnessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only to build layout params and is told not to attach. Adding is
    // done by addView, and only when attachToParent is true; a null parent is allowed only when it
    // is false.
    View root = inflater.inflate(R.layout.item_workout_fitness, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWorkoutFitnessBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // id lives outside the labelled block so it still holds the failing id after the break. Order
    // sets the report: with date and upload_now both absent, date is reported.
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

      // All fourteen references are non-null at this point. The cast of the root is the last check
      // that can fail.
      return new ItemWorkoutFitnessBinding((RelativeLayout) rootView, date, details, distance,
          distanceDesc, distanceIcon, durationDesc, durationIcon, rlUploadNow, speedDesc, speedIcon,
          split, time, tvWorkoutName, uploadNow);
    }
    // Resource name of the failing id, such as "de.zalnenia:id/upload_now", so the message says which
    // view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Because of this throw, bind either returns a full binding or fails; it never returns a
    // partial one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
