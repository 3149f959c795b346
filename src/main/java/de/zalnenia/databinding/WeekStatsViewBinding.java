/*
 * Holds typed references to the weekly stats card: text and icon pairs for coach, distance,
 * duration and calories, plus date, time and rating labels. inflate creates the week_stats_view
 * layout, either detached or attached to a parent, and hands its root to bind. bind checks
 * thirteen child ids in a fixed order and stops at the first one absent, reporting it by resource
 * name. The binding is built only when all thirteen are present. The root LinearLayout is returned
 * by getRoot and is also stored as weeklyView.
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

public final class WeekStatsViewBinding implements ViewBinding {
  /**
   * Root of the bound hierarchy. It must be a LinearLayout, because bind casts it to one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView coachDesc;

  @NonNull
  public final ImageView coachIcon;

  @NonNull
  public final TextView date;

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
  public final TextView kcal;

  @NonNull
  public final TextView kcalDesc;

  @NonNull
  public final ImageView kcalIcon;

  @NonNull
  public final TextView rating;

  @NonNull
  public final TextView time;

  /**
   * Same instance as rootView. bind takes it by casting the root, not by a child lookup.
   */
  @NonNull
  public final LinearLayout weeklyView;

  private WeekStatsViewBinding(@NonNull LinearLayout rootView, @NonNull TextView coachDesc,
      @NonNull ImageView coachIcon, @NonNull TextView date, @NonNull TextView distance,
      @NonNull TextView distanceDesc, @NonNull ImageView distanceIcon,
      @NonNull TextView durationDesc, @NonNull ImageView durationIcon, @NonNull TextView kcal,
      @NonNull TextView kcalDesc, @NonNull ImageView kcalIcon, @NonNull TextView rating,
      @NonNull TextView time, @NonNull LinearLayout weeklyView) {
    this.rootView = rootView;
    this.coachDesc = coachDesc;
    this.coachIcon = coachIcon;
    this.date = date;
    this.distance = distance;
    this.distanceDesc = distanceDesc;
    this.distanceIcon = distanceIcon;
    this.durationDesc = durationDesc;
    this.durationIcon = durationIcon;
    this.kcal = kcal;
    this.kcalDesc = kcalDesc;
    this.kcalIcon = kcalIcon;
    this.rating = rating;
    this.time = time;
    this.weeklyView = weeklyView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WeekStatsViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attaching. The caller adds the returned root wherever it is
    // needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WeekStatsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so that its layout params apply, but attachToRoot stays false. This
    // keeps the attach step under the flag below.
    View root = inflater.inflate(R.layout.week_stats_view, parent, false);
    if (attachToParent) {
      // When attachToParent is true, the parent must not be null, or this addView call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WeekStatsViewBinding bind(@NonNull View rootView) {
    int id;
    // A break from this labeled block skips the constructor and jumps to the error path, with id
    // still holding the lookup that failed.
    missingId: {
      id = R.id.coach_desc;
      // findChildViewById returns whatever type the variable declares. A view with this id but of
      // another class throws ClassCastException at the assignment, not a null.
      TextView coachDesc = ViewBindings.findChildViewById(rootView, id);
      if (coachDesc == null) {
        break missingId;
      }

      id = R.id.coach_icon;
      ImageView coachIcon = ViewBindings.findChildViewById(rootView, id);
      if (coachIcon == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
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

      id = R.id.kcal;
      TextView kcal = ViewBindings.findChildViewById(rootView, id);
      if (kcal == null) {
        break missingId;
      }

      id = R.id.kcal_desc;
      TextView kcalDesc = ViewBindings.findChildViewById(rootView, id);
      if (kcalDesc == null) {
        break missingId;
      }

      id = R.id.kcal_icon;
      ImageView kcalIcon = ViewBindings.findChildViewById(rootView, id);
      if (kcalIcon == null) {
        break missingId;
      }

      id = R.id.rating;
      TextView rating = ViewBindings.findChildViewById(rootView, id);
      if (rating == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      // This cast comes after all thirteen lookups. A missing child is therefore reported before a
      // wrong root type would throw ClassCastException.
      LinearLayout weeklyView = (LinearLayout) rootView;

      return new WeekStatsViewBinding((LinearLayout) rootView, coachDesc, coachIcon, date, distance,
          distanceDesc, distanceIcon, durationDesc, durationIcon, kcal, kcalDesc, kcalIcon, rating,
          time, weeklyView);
    }
    // Example: if coach_icon is absent, bind stops at the second check. The message ends with the
    // resource name of R.id.coach_icon, and the later eleven ids are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
