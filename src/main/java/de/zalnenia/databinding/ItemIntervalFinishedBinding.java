/*
 * Wraps the item_interval_finished layout, a ConstraintLayout root with speed, distance, time and
 * type texts, an image and four guidelines, as typed fields. inflate builds the tree from the
 * layout and passes it to bind. bind requires all nine ids in a fixed order and returns a binding
 * only when each one is found, otherwise it throws for the first absent one. getRoot returns the
 * root typed as ConstraintLayout.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class ItemIntervalFinishedBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout, unlike the RelativeLayout roots of the other item bindings, so bind
   * casts to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView averageSpeed;

  @NonNull
  public final TextView distance;

  /**
   * The four Guidelines are required like any other view, so removing one from the layout makes
   * bind throw.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final Guideline guideline1;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final Guideline guideline3;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView time;

  @NonNull
  public final TextView type;

  private ItemIntervalFinishedBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView averageSpeed, @NonNull TextView distance, @NonNull Guideline guideline,
      @NonNull Guideline guideline1, @NonNull Guideline guideline2, @NonNull Guideline guideline3,
      @NonNull ImageView imageView, @NonNull TextView time, @NonNull TextView type) {
    this.rootView = rootView;
    this.averageSpeed = averageSpeed;
    this.distance = distance;
    this.guideline = guideline;
    this.guideline1 = guideline1;
    this.guideline2 = guideline2;
    this.guideline3 = guideline3;
    this.imageView = imageView;
    this.time = time;
    this.type = type;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemIntervalFinishedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemIntervalFinishedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the root's layout attributes be resolved against
    // the parent without adding it. The add is done below, and only when asked for.
    View root = inflater.inflate(R.layout.item_interval_finished, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemIntervalFinishedBinding bind(@NonNull View rootView) {
    int id;
    // Checks run in field order: two texts, four guidelines, then the image, time and type.
    missingId: {
      id = R.id.average_speed;
      TextView averageSpeed = ViewBindings.findChildViewById(rootView, id);
      if (averageSpeed == null) {
        break missingId;
      }

      id = R.id.distance;
      TextView distance = ViewBindings.findChildViewById(rootView, id);
      if (distance == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.guideline1;
      Guideline guideline1 = ViewBindings.findChildViewById(rootView, id);
      if (guideline1 == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.guideline3;
      Guideline guideline3 = ViewBindings.findChildViewById(rootView, id);
      if (guideline3 == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.type;
      TextView type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      // The root is checked only by this cast, so a RelativeLayout root would pass every id lookup
      // and then fail here with ClassCastException.
      return new ItemIntervalFinishedBinding((ConstraintLayout) rootView, averageSpeed, distance,
          guideline, guideline1, guideline2, guideline3, imageView, time, type);
    }
    // Example: if guideline2 is missing, guideline and guideline1 have already passed, id is
    // R.id.guideline2, and imageView, time and type are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
