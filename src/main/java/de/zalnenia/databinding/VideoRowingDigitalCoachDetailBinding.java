/*
 * Binds the video_rowing_digital_coach_detail layout: a ConstraintLayout root with three
 * TextViews, two ImageViews and a RelativeLayout as required children. Inflation and binding are
 * split, so a caller may build the tree with an inflate overload or bind one inflated elsewhere.
 * Either way, bind verifies all six children before the private constructor runs, which leaves
 * every field non-null.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class VideoRowingDigitalCoachDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView coachDetailLeftLegend;

  @NonNull
  public final TextView coachErrorDescriptionText;

  @NonNull
  public final ImageView coachIndicator;

  @NonNull
  public final ImageView coachScale;

  @NonNull
  public final TextView coachTitle;

  /**
   * This is a RelativeLayout nested in the ConstraintLayout root. Changing its tag in the XML to
   * another layout class makes bind fail on assignment.
   */
  @NonNull
  public final RelativeLayout rlView;

  private VideoRowingDigitalCoachDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView coachDetailLeftLegend, @NonNull TextView coachErrorDescriptionText,
      @NonNull ImageView coachIndicator, @NonNull ImageView coachScale,
      @NonNull TextView coachTitle, @NonNull RelativeLayout rlView) {
    this.rootView = rootView;
    this.coachDetailLeftLegend = coachDetailLeftLegend;
    this.coachErrorDescriptionText = coachErrorDescriptionText;
    this.coachIndicator = coachIndicator;
    this.coachScale = coachScale;
    this.coachTitle = coachTitle;
    this.rlView = rlView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoRowingDigitalCoachDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes cannot be turned into layout params at this
    // point.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoRowingDigitalCoachDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and adding the view manually makes the return value the
    // inflated root rather than the parent, which bind needs. parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.video_rowing_digital_coach_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoRowingDigitalCoachDetailBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id set.
    int id;
    missingId: {
      // The six lookups run top to bottom and the first absent id wins. Without coach_indicator
      // and rlView, the message names coach_indicator.
      id = R.id.coach_detail_left_legend;
      TextView coachDetailLeftLegend = ViewBindings.findChildViewById(rootView, id);
      if (coachDetailLeftLegend == null) {
        break missingId;
      }

      id = R.id.coach_error_description_text;
      TextView coachErrorDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (coachErrorDescriptionText == null) {
        break missingId;
      }

      id = R.id.coach_indicator;
      ImageView coachIndicator = ViewBindings.findChildViewById(rootView, id);
      if (coachIndicator == null) {
        break missingId;
      }

      id = R.id.coach_scale;
      ImageView coachScale = ViewBindings.findChildViewById(rootView, id);
      if (coachScale == null) {
        break missingId;
      }

      id = R.id.coach_title;
      TextView coachTitle = ViewBindings.findChildViewById(rootView, id);
      if (coachTitle == null) {
        break missingId;
      }

      id = R.id.rlView;
      RelativeLayout rlView = ViewBindings.findChildViewById(rootView, id);
      if (rlView == null) {
        break missingId;
      }

      // Built only after all six children were found. The cast requires the root to be a
      // ConstraintLayout.
      return new VideoRowingDigitalCoachDetailBinding((ConstraintLayout) rootView,
          coachDetailLeftLegend, coachErrorDescriptionText, coachIndicator, coachScale, coachTitle,
          rlView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
