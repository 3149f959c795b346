/*
 * Turns the coach screen layout into an object with typed references to its sixteen required child
 * views. These include text views, images, five error buttons, a custom Switcher, a RadarChart
 * from the charting library and a ViewStub for the detail part. inflate builds the tree and hands
 * it to bind, which finds each child by id in a fixed order. bind creates the instance only when
 * every lookup succeeds and otherwise throws, naming the first missing id. The root RelativeLayout
 * is reached through getRoot.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.RadarChart;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.Switcher;

public final class DigitalCoachBinding implements ViewBinding {
  /**
   * The whole layout's root, returned by getRoot; coachOverview below is a separate RelativeLayout
   * nested inside it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView coachDescriptionText;

  @NonNull
  public final TextView coachDetailLeftLegend;

  @NonNull
  public final ImageView coachIndicator;

  @NonNull
  public final TextView coachMaxLegend;

  @NonNull
  public final RelativeLayout coachOverview;

  @NonNull
  public final ImageView coachScale;

  /**
   * Switcher is a view class from this app's own frontend package; bind only checks that a view
   * with coach_switcher exists and assigns it to this type.
   */
  @NonNull
  public final Switcher coachSwitcher;

  @NonNull
  public final TextView coachTitle;

  /**
   * The five error buttons are separate fields and separate required lookups; removing any one of
   * them from the layout makes bind throw, naming that button's id.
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

  @NonNull
  public final TextView skillPercentageText;

  /**
   * The RadarChart is bound like any other view; setting its data and drawing it is left to the
   * caller.
   */
  @NonNull
  public final RadarChart spidergraph;

  /**
   * Inflating a ViewStub removes the stub from its parent, so after that this reference points at
   * a detached view. Use the view returned by the stub's inflate instead. Calling bind again on
   * the same tree may then fail on stub_coach_detail.
   */
  @NonNull
  public final ViewStub stubCoachDetail;

  /**
   * Private, so every instance comes from bind, which passes the seventeen references in the order
   * they were looked up.
   */
  private DigitalCoachBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView coachDescriptionText, @NonNull TextView coachDetailLeftLegend,
      @NonNull ImageView coachIndicator, @NonNull TextView coachMaxLegend,
      @NonNull RelativeLayout coachOverview, @NonNull ImageView coachScale,
      @NonNull Switcher coachSwitcher, @NonNull TextView coachTitle, @NonNull Button errorButton1,
      @NonNull Button errorButton2, @NonNull Button errorButton3, @NonNull Button errorButton4,
      @NonNull Button errorButton5, @NonNull TextView skillPercentageText,
      @NonNull RadarChart spidergraph, @NonNull ViewStub stubCoachDetail) {
    this.rootView = rootView;
    this.coachDescriptionText = coachDescriptionText;
    this.coachDetailLeftLegend = coachDetailLeftLegend;
    this.coachIndicator = coachIndicator;
    this.coachMaxLegend = coachMaxLegend;
    this.coachOverview = coachOverview;
    this.coachScale = coachScale;
    this.coachSwitcher = coachSwitcher;
    this.coachTitle = coachTitle;
    this.errorButton1 = errorButton1;
    this.errorButton2 = errorButton2;
    this.errorButton3 = errorButton3;
    this.errorButton4 = errorButton4;
    this.errorButton5 = errorButton5;
    this.skillPercentageText = skillPercentageText;
    this.spidergraph = spidergraph;
    this.stubCoachDetail = stubCoachDetail;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent, so the root gets no container layout params and stays unattached.
   */
  @NonNull
  public static DigitalCoachBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always told not to attach. When attachToParent is true, the root is added to
   * parent afterwards, so parent must not be null then.
   */
  @NonNull
  public static DigitalCoachBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.digital_coach, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Sixteen lookups run in a fixed order from coach_description_text to stub_coach_detail, and the
   * first null ends the search. A missing view later in the order is therefore only reported once
   * the earlier ones are present.
   */
  @NonNull
  public static DigitalCoachBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.coach_description_text;
      TextView coachDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (coachDescriptionText == null) {
        break missingId;
      }

      id = R.id.coach_detail_left_legend;
      TextView coachDetailLeftLegend = ViewBindings.findChildViewById(rootView, id);
      if (coachDetailLeftLegend == null) {
        break missingId;
      }

      id = R.id.coach_indicator;
      ImageView coachIndicator = ViewBindings.findChildViewById(rootView, id);
      if (coachIndicator == null) {
        break missingId;
      }

      id = R.id.coach_max_legend;
      TextView coachMaxLegend = ViewBindings.findChildViewById(rootView, id);
      if (coachMaxLegend == null) {
        break missingId;
      }

      id = R.id.coach_overview;
      RelativeLayout coachOverview = ViewBindings.findChildViewById(rootView, id);
      if (coachOverview == null) {
        break missingId;
      }

      id = R.id.coach_scale;
      ImageView coachScale = ViewBindings.findChildViewById(rootView, id);
      if (coachScale == null) {
        break missingId;
      }

      id = R.id.coach_switcher;
      Switcher coachSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (coachSwitcher == null) {
        break missingId;
      }

      id = R.id.coach_title;
      TextView coachTitle = ViewBindings.findChildViewById(rootView, id);
      if (coachTitle == null) {
        break missingId;
      }

      // Example: if error_button_1 exists but error_button_2 does not, the search stops here on
      // the next step. id is left at R.id.error_button_2, and buttons 3 to 5 are never checked.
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

      id = R.id.skill_percentage_text;
      TextView skillPercentageText = ViewBindings.findChildViewById(rootView, id);
      if (skillPercentageText == null) {
        break missingId;
      }

      id = R.id.spidergraph;
      RadarChart spidergraph = ViewBindings.findChildViewById(rootView, id);
      if (spidergraph == null) {
        break missingId;
      }

      id = R.id.stub_coach_detail;
      ViewStub stubCoachDetail = ViewBindings.findChildViewById(rootView, id);
      if (stubCoachDetail == null) {
        break missingId;
      }

      // The cast requires rootView to be a RelativeLayout; any other root fails with
      // ClassCastException even though every child was found.
      return new DigitalCoachBinding((RelativeLayout) rootView, coachDescriptionText,
          coachDetailLeftLegend, coachIndicator, coachMaxLegend, coachOverview, coachScale,
          coachSwitcher, coachTitle, errorButton1, errorButton2, errorButton3, errorButton4,
          errorButton5, skillPercentageText, spidergraph, stubCoachDetail);
    }
    // getResourceName turns the stored int into a readable resource name such as one ending in
    // id/spidergraph, which is joined onto the fixed message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
