/*
 * Binds video_rowing_coach_layout, a ConstraintLayout holding a nested ConstraintLayout, five
 * Buttons, five Guidelines, a TextView and a RadarChart from the MPAndroidChart library. bind
 * looks up these thirteen children in a fixed order and calls the private constructor only when
 * all are found. Callers therefore receive either a fully populated binding or an exception. The
 * inflate overloads only produce the view tree and then delegate to bind, so the validation lives
 * in one place.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.RadarChart;

import de.zalnenia.R;

public final class VideoRowingCoachLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout coachOverview;

  /**
   * The five error buttons are separate fields rather than an array. Code that needs them by
   * number has to map 1 to 5 onto these names itself.
   */
  @NonNull
  public final Button errorButton1;

  @NonNull
  public final Button errorButton2;

  @NonNull
  public final Button errorButton3;

  @NonNull
  public final Button errorButton4;

  @NonNull
  public final Button errorButton5;

  /**
   * A Guideline is a ConstraintLayout helper that takes part in layout but draws nothing. Its
   * field is still required, so removing a guideline from the XML breaks bind just as removing a
   * visible view would.
   */
  @NonNull
  public final Guideline guidelineHorzTop;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final Guideline guidelineStartBottom;

  @NonNull
  public final Guideline guidelineVertEnd;

  @NonNull
  public final Guideline guidelineVertEndBottom;

  @NonNull
  public final TextView skillPercentage;

  /**
   * The element with this id must be a RadarChart or a subclass, otherwise the generic lookup
   * fails with ClassCastException on assignment.
   */
  @NonNull
  public final RadarChart spidergraphCoachLayout;

  private VideoRowingCoachLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout coachOverview, @NonNull Button errorButton1,
      @NonNull Button errorButton2, @NonNull Button errorButton3, @NonNull Button errorButton4,
      @NonNull Button errorButton5, @NonNull Guideline guidelineHorzTop,
      @NonNull Guideline guidelineStart, @NonNull Guideline guidelineStartBottom,
      @NonNull Guideline guidelineVertEnd, @NonNull Guideline guidelineVertEndBottom,
      @NonNull TextView skillPercentage, @NonNull RadarChart spidergraphCoachLayout) {
    this.rootView = rootView;
    this.coachOverview = coachOverview;
    this.errorButton1 = errorButton1;
    this.errorButton2 = errorButton2;
    this.errorButton3 = errorButton3;
    this.errorButton4 = errorButton4;
    this.errorButton5 = errorButton5;
    this.guidelineHorzTop = guidelineHorzTop;
    this.guidelineStart = guidelineStart;
    this.guidelineStartBottom = guidelineStartBottom;
    this.guidelineVertEnd = guidelineVertEnd;
    this.guidelineVertEndBottom = guidelineVertEndBottom;
    this.skillPercentage = skillPercentage;
    this.spidergraphCoachLayout = spidergraphCoachLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoRowingCoachLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, the form used when the caller places the root
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoRowingCoachLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false defers attachment to the explicit addView below. With attachToParent true, a
    // null parent would make that call throw.
    View root = inflater.inflate(R.layout.video_rowing_coach_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoRowingCoachLayoutBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id set.
    int id;
    missingId: {
      // This id is checked first. A tree lacking both coach_overview and error_button_3 reports
      // only coach_overview, and adding that one may reveal the next missing id on the following
      // run.
      id = R.id.coach_overview;
      ConstraintLayout coachOverview = ViewBindings.findChildViewById(rootView, id);
      if (coachOverview == null) {
        break missingId;
      }

      id = R.id.error_button_1;
      Button errorButton1 = ViewBindings.findChildViewById(rootView, id);
      if (errorButton1 == null) {
        break missingId;
      }

      id = R.id.error_button_2;
      Button errorButton2 = ViewBindings.findChildViewById(rootView, id);
      if (errorButton2 == null) {
        break missingId;
      }

      id = R.id.error_button_3;
      Button errorButton3 = ViewBindings.findChildViewById(rootView, id);
      if (errorButton3 == null) {
        break missingId;
      }

      id = R.id.error_button_4;
      Button errorButton4 = ViewBindings.findChildViewById(rootView, id);
      if (errorButton4 == null) {
        break missingId;
      }

      id = R.id.error_button_5;
      Button errorButton5 = ViewBindings.findChildViewById(rootView, id);
      if (errorButton5 == null) {
        break missingId;
      }

      id = R.id.guidelineHorzTop;
      Guideline guidelineHorzTop = ViewBindings.findChildViewById(rootView, id);
      if (guidelineHorzTop == null) {
        break missingId;
      }

      id = R.id.guidelineStart;
      Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineStart == null) {
        break missingId;
      }

      id = R.id.guidelineStartBottom;
      Guideline guidelineStartBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineStartBottom == null) {
        break missingId;
      }

      id = R.id.guidelineVertEnd;
      Guideline guidelineVertEnd = ViewBindings.findChildViewById(rootView, id);
      if (guidelineVertEnd == null) {
        break missingId;
      }

      id = R.id.guidelineVertEndBottom;
      Guideline guidelineVertEndBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineVertEndBottom == null) {
        break missingId;
      }

      id = R.id.skillPercentage;
      TextView skillPercentage = ViewBindings.findChildViewById(rootView, id);
      if (skillPercentage == null) {
        break missingId;
      }

      id = R.id.spidergraphCoachLayout;
      RadarChart spidergraphCoachLayout = ViewBindings.findChildViewById(rootView, id);
      if (spidergraphCoachLayout == null) {
        break missingId;
      }

      // This line is reached only when all thirteen lookups returned views. The root cast needs
      // the inflated layout to have a ConstraintLayout at its top.
      return new VideoRowingCoachLayoutBinding((ConstraintLayout) rootView, coachOverview,
          errorButton1, errorButton2, errorButton3, errorButton4, errorButton5, guidelineHorzTop,
          guidelineStart, guidelineStartBottom, guidelineVertEnd, guidelineVertEndBottom,
          skillPercentage, spidergraphCoachLayout);
    }
    // id still holds the value set just before the failed lookup, which getResourceName turns into
    // a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
