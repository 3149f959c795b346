/*
 * Binds the rowing_workout_finished layout: a ConstraintLayout root with a check image, two
 * HorizontalRuler dividers, a list, a MultiLineBubbleTable and a time-and-distance text. Inflation
 * goes through bind, which fetches the six children in declaration order and fails on the first
 * missing one. The root itself is exposed twice, through getRoot and as dialogBackground.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.HorizontalRuler;
import de.zalnenia.frontend.custumviews.MultiLineBubbleTable;

public final class RowingWorkoutFinishedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView checkImageView;

  /**
   * Same object as rootView. Lookups only search below the root, so bind takes it by casting
   * instead of by id.
   */
  @NonNull
  public final ConstraintLayout dialogBackground;

  @NonNull
  public final HorizontalRuler horizontalRuler0;

  @NonNull
  public final HorizontalRuler horizontalRuler1;

  @NonNull
  public final ListView list;

  @NonNull
  public final MultiLineBubbleTable multiLineBubbleTable;

  @NonNull
  public final TextView timeAndDistance;

  private RowingWorkoutFinishedBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView checkImageView, @NonNull ConstraintLayout dialogBackground,
      @NonNull HorizontalRuler horizontalRuler0, @NonNull HorizontalRuler horizontalRuler1,
      @NonNull ListView list, @NonNull MultiLineBubbleTable multiLineBubbleTable,
      @NonNull TextView timeAndDistance) {
    this.rootView = rootView;
    this.checkImageView = checkImageView;
    this.dialogBackground = dialogBackground;
    this.horizontalRuler0 = horizontalRuler0;
    this.horizontalRuler1 = horizontalRuler1;
    this.list = list;
    this.multiLineBubbleTable = multiLineBubbleTable;
    this.timeAndDistance = timeAndDistance;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowingWorkoutFinishedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowingWorkoutFinishedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below, because inflate with attach set to true would return the
    // parent rather than this layout's root.
    View root = inflater.inflate(R.layout.rowing_workout_finished, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowingWorkoutFinishedBinding bind(@NonNull View rootView) {
    int id;
    // If any lookup returns null, control jumps past the return with id set to the failing
    // resource. For instance, a missing list leaves id at R.id.list, and the views found so far
    // are dropped.
    missingId: {
      id = R.id.check_image_view;
      ImageView checkImageView = ViewBindings.findChildViewById(rootView, id);
      if (checkImageView == null) {
        break missingId;
      }

      // No lookup and no id change here. ViewBindings.findChildViewById searches only the root's
      // children, never the root, so the root is cast. A root of another type throws
      // ClassCastException rather than the missing-view exception.
      ConstraintLayout dialogBackground = (ConstraintLayout) rootView;

      id = R.id.horizontalRuler0;
      HorizontalRuler horizontalRuler0 = ViewBindings.findChildViewById(rootView, id);
      if (horizontalRuler0 == null) {
        break missingId;
      }

      id = R.id.horizontalRuler1;
      HorizontalRuler horizontalRuler1 = ViewBindings.findChildViewById(rootView, id);
      if (horizontalRuler1 == null) {
        break missingId;
      }

      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.multi_line_bubble_table;
      MultiLineBubbleTable multiLineBubbleTable = ViewBindings.findChildViewById(rootView, id);
      if (multiLineBubbleTable == null) {
        break missingId;
      }

      id = R.id.time_and_distance;
      TextView timeAndDistance = ViewBindings.findChildViewById(rootView, id);
      if (timeAndDistance == null) {
        break missingId;
      }

      // Passes rootView twice, once as the private root and once as dialogBackground, so both
      // fields refer to the same ConstraintLayout.
      return new RowingWorkoutFinishedBinding((ConstraintLayout) rootView, checkImageView,
          dialogBackground, horizontalRuler0, horizontalRuler1, list, multiLineBubbleTable,
          timeAndDistance);
    }
    // The message is the fixed prefix plus the resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
