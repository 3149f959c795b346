/*
 * Wraps the item_detail_intervals layout, a RelativeLayout holding three icon, description and
 * value groups for distance, duration and speed, as nine typed fields. inflate builds the tree and
 * hands it to bind, and bind can also wrap a view inflated by other code. The private constructor
 * sets the fields once and nothing changes them, so a binding stays tied to the one tree it was
 * built from.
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

public final class ItemDetailIntervalsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each group has one desc, one icon and one value field. bind looks up the nine in the order
   * distance, duration, speed.
   */
  @NonNull
  public final TextView distanceDesc;

  @NonNull
  public final ImageView distanceIcon;

  @NonNull
  public final TextView distanceValue;

  @NonNull
  public final TextView durationDesc;

  @NonNull
  public final ImageView durationIcon;

  @NonNull
  public final TextView durationValue;

  @NonNull
  public final TextView speedDesc;

  @NonNull
  public final ImageView speedIcon;

  @NonNull
  public final TextView speedValue;

  private ItemDetailIntervalsBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView distanceDesc, @NonNull ImageView distanceIcon,
      @NonNull TextView distanceValue, @NonNull TextView durationDesc,
      @NonNull ImageView durationIcon, @NonNull TextView durationValue,
      @NonNull TextView speedDesc, @NonNull ImageView speedIcon, @NonNull TextView speedValue) {
    this.rootView = rootView;
    this.distanceDesc = distanceDesc;
    this.distanceIcon = distanceIcon;
    this.distanceValue = distanceValue;
    this.durationDesc = durationDesc;
    this.durationIcon = durationIcon;
    this.durationValue = durationValue;
    this.speedDesc = speedDesc;
    this.speedIcon = speedIcon;
    this.speedValue = speedValue;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDetailIntervalsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false: nothing is attached, and no parent helps build the
    // root's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDetailIntervalsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_detail_intervals, parent, false);
    // The root is added only after inflating with attachToRoot false, so root stays the inflated
    // view itself and is what bind wraps.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDetailIntervalsBinding bind(@NonNull View rootView) {
    // id is overwritten before each lookup, so its value at a break is the id that came back null.
    int id;
    missingId: {
      id = R.id.distance_desc;
      // The lookup searches only under rootView, so a view with the same id elsewhere in the
      // window is not seen.
      TextView distanceDesc = ViewBindings.findChildViewById(rootView, id);
      if (distanceDesc == null) {
        break missingId;
      }

      id = R.id.distance_icon;
      ImageView distanceIcon = ViewBindings.findChildViewById(rootView, id);
      if (distanceIcon == null) {
        break missingId;
      }

      id = R.id.distance_value;
      TextView distanceValue = ViewBindings.findChildViewById(rootView, id);
      if (distanceValue == null) {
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

      id = R.id.duration_value;
      TextView durationValue = ViewBindings.findChildViewById(rootView, id);
      if (durationValue == null) {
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

      id = R.id.speed_value;
      TextView speedValue = ViewBindings.findChildViewById(rootView, id);
      if (speedValue == null) {
        break missingId;
      }

      return new ItemDetailIntervalsBinding((RelativeLayout) rootView, distanceDesc, distanceIcon,
          distanceValue, durationDesc, durationIcon, durationValue, speedDesc, speedIcon,
          speedValue);
    }
    // Example: if all three distance views exist but duration_desc does not, the block breaks at
    // the fourth check and the message names duration_desc. Later views are never tried, so any
    // further missing ids go unreported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
