/*
 * Binds the item_workout layout to typed view fields. Both inflate methods build the view tree and
 * pass its root to bind. bind looks up fourteen required children by id, then either returns a
 * binding that holds them with the root, or throws a NullPointerException naming the first id it
 * could not find. Code that already has the inflated view can call bind directly. Each instance
 * only holds final references and keeps no other state.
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

import com.github.mikephil.charting.charts.RadarChart;

import de.zalnenia.R;

public final class ItemWorkoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView averageRating;

  @NonNull
  public final TextView calories;

  @NonNull
  public final TextView distance;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final ImageView imageView5;

  @NonNull
  public final ImageView imageView6;

  @NonNull
  public final TextView metersPerStroke;

  /**
   * Unlike the other fields, this is a RadarChart from the MPAndroidChart library rather than a
   * platform widget. The layout must declare that class under this id, or the assignment in bind
   * fails its cast.
   */
  @NonNull
  public final RadarChart spidergraph;

  @NonNull
  public final TextView split;

  @NonNull
  public final TextView strokerate;

  @NonNull
  public final TextView time;

  /**
   * Private, so every instance comes from bind. It does no null checks of its own and relies on
   * bind having found each view first.
   */
  private ItemWorkoutBinding(@NonNull RelativeLayout rootView, @NonNull TextView averageRating,
      @NonNull TextView calories, @NonNull TextView distance, @NonNull ImageView imageView,
      @NonNull ImageView imageView2, @NonNull ImageView imageView3, @NonNull ImageView imageView4,
      @NonNull ImageView imageView5, @NonNull ImageView imageView6, @NonNull TextView metersPerStroke,
      @NonNull RadarChart spidergraph, @NonNull TextView split, @NonNull TextView strokerate,
      @NonNull TextView time) {
    this.rootView = rootView;
    this.averageRating = averageRating;
    this.calories = calories;
    this.distance = distance;
    this.imageView = imageView;
    this.imageView2 = imageView2;
    this.imageView3 = imageView3;
    this.imageView4 = imageView4;
    this.imageView5 = imageView5;
    this.imageView6 = imageView6;
    this.metersPerStroke = metersPerStroke;
    this.spidergraph = spidergraph;
    this.split = split;
    this.strokerate = strokerate;
    this.time = time;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWorkoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container, and the returned view is
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWorkoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while giving false lets the inflater build layout params for the root from
    // parent without adding it. The addView call then attaches it only when asked, so parent must
    // be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_workout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWorkoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // id is declared outside the block so the value it held at the break survives. Checks run in
    // the order written: if both calories and time are missing, calories is the one reported.
    missingId: {
      id = R.id.averageRating;
      TextView averageRating = ViewBindings.findChildViewById(rootView, id);
      if (averageRating == null) {
        break missingId;
      }

      id = R.id.calories;
      TextView calories = ViewBindings.findChildViewById(rootView, id);
      if (calories == null) {
        break missingId;
      }

      id = R.id.distance;
      TextView distance = ViewBindings.findChildViewById(rootView, id);
      if (distance == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.imageView4;
      ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
      if (imageView4 == null) {
        break missingId;
      }

      id = R.id.imageView5;
      ImageView imageView5 = ViewBindings.findChildViewById(rootView, id);
      if (imageView5 == null) {
        break missingId;
      }

      id = R.id.imageView6;
      ImageView imageView6 = ViewBindings.findChildViewById(rootView, id);
      if (imageView6 == null) {
        break missingId;
      }

      id = R.id.metersPerStroke;
      TextView metersPerStroke = ViewBindings.findChildViewById(rootView, id);
      if (metersPerStroke == null) {
        break missingId;
      }

      id = R.id.spidergraph;
      RadarChart spidergraph = ViewBindings.findChildViewById(rootView, id);
      if (spidergraph == null) {
        break missingId;
      }

      id = R.id.split;
      TextView split = ViewBindings.findChildViewById(rootView, id);
      if (split == null) {
        break missingId;
      }

      id = R.id.strokerate;
      TextView strokerate = ViewBindings.findChildViewById(rootView, id);
      if (strokerate == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups succeeded, so none of the arguments is null.
      return new ItemWorkoutBinding((RelativeLayout) rootView, averageRating, calories, distance,
          imageView, imageView2, imageView3, imageView4, imageView5, imageView6, metersPerStroke,
          spidergraph, split, strokerate, time);
    }
    // Turns the numeric id into its resource name for the message, for example "de.zalnenia:id/split"
    // rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means bind never returns null. A caller either gets a complete binding or an
    // exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
