/*
 * Holds typed references to the views of the history_detail_fragment layout, so callers read
 * fields instead of repeating findViewById lookups. A caller either inflates the layout through
 * one of the inflate overloads, which end in bind, or passes an already inflated root straight to
 * bind. bind looks up each child by its resource ID in a fixed order. Only when every lookup
 * succeeds does it call the private constructor, which stores each reference in a final field. The
 * views stay owned by the inflated hierarchy, whose root getRoot returns.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.mikephil.charting.charts.RadarChart;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.DialogHeaderHistory;
import de.zalnenia.frontend.custumviews.Switcher;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot. Instances come only
 * from bind, since the constructor is private and both inflate overloads delegate to bind.
 */
public final class HistoryDetailFragmentBinding implements ViewBinding {
  /**
   * The same object the caller handed to bind, narrowed by a cast to RelativeLayout; kept private
   * and exposed only through getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public view field is final and marked NonNull, and bind upholds that: if any lookup
   * returns null it throws before an instance exists, so code holding a binding never has to
   * null-check these fields.
   */
  @NonNull
  public final TextView averageRating;

  /**
   * avgCaloriesDesc, avgCaloriesIcon and avgCaloriesValue form a Desc/Icon/Value group. The same
   * three-part naming repeats for avgSpeed, bestRating, calories, distance, duration, heartrate,
   * maxHeartrate, minHeartrate, speed, strokeDistance, strokecount and strokerate. In every group
   * the Desc and Value members are TextViews and the Icon member is an ImageView.
   */
  @NonNull
  public final TextView avgCaloriesDesc;

  @NonNull
  public final ImageView avgCaloriesIcon;

  @NonNull
  public final TextView avgCaloriesValue;

  @NonNull
  public final TextView avgSpeedDesc;

  @NonNull
  public final ImageView avgSpeedIcon;

  @NonNull
  public final TextView avgSpeedValue;

  @NonNull
  public final RelativeLayout barChartField;

  @NonNull
  public final TextView barChartTitle;

  @NonNull
  public final TextView bestRatingDesc;

  @NonNull
  public final ImageView bestRatingIcon;

  @NonNull
  public final TextView bestRatingValue;

  /**
   * Typed ImageView, unlike the RelativeLayout barChartField that shares most of its name. If the
   * layout puts another view class under this ID, the assignment in bind fails with a
   * ClassCastException rather than taking the missing-ID path.
   */
  @NonNull
  public final ImageView cacheBarChartField;

  @NonNull
  public final TextView caloriesDesc;

  @NonNull
  public final ImageView caloriesIcon;

  @NonNull
  public final TextView caloriesValue;

  @NonNull
  public final RelativeLayout chartInfo;

  @NonNull
  public final RelativeLayout chartLinearLayout;

  /**
   * Typed as plain View, like coachPlaceholder below, so any view class declared under this ID
   * binds without a cast failure.
   */
  @NonNull
  public final View chartPlaceholder;

  @NonNull
  public final View coachPlaceholder;

  /**
   * Typed with the app's own Switcher class. The layout must declare that class, or a subclass,
   * under coach_switcher for the assignment in bind to succeed; the same holds for
   * DialogHeaderHistory below.
   */
  @NonNull
  public final Switcher coachSwitcher;

  @NonNull
  public final DialogHeaderHistory dialogHeader1;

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
  public final TextView heartrateDesc;

  @NonNull
  public final ImageView heartrateIcon;

  @NonNull
  public final TextView heartrateValue;

  /**
   * Only found and stored here; this binding sets no adapter or layout manager on it, so the list
   * shows nothing until other code does.
   */
  @NonNull
  public final RecyclerView intervalList;

  @NonNull
  public final RelativeLayout intervalsContainer;

  @NonNull
  public final TextView intervalsTitle;

  /**
   * Bound as a TextView, as its declared type shows, so code using this field gets TextView
   * methods only.
   */
  @NonNull
  public final TextView ivOpenFitFileFrag;

  @NonNull
  public final LinearLayout llAverageTotal;

  @NonNull
  public final LinearLayout llDetails;

  @NonNull
  public final TextView maxHeartrateDesc;

  @NonNull
  public final ImageView maxHeartrateIcon;

  @NonNull
  public final TextView maxHeartrateValue;

  @NonNull
  public final TextView minHeartrateDesc;

  @NonNull
  public final ImageView minHeartrateIcon;

  @NonNull
  public final TextView minHeartrateValue;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RelativeLayout rlDigitalCoach;

  /**
   * Typed ConstraintLayout, not RelativeLayout; code reading its layout params must use
   * ConstraintLayout's types.
   */
  @NonNull
  public final ConstraintLayout rlProgressLayout;

  @NonNull
  public final NestedScrollView scrollLayout;

  /**
   * One of three ShimmerFrameLayout fields from the Facebook Shimmer library, alongside
   * shimmerCoach and shimmerViewContainer; each is bound by its own ID.
   */
  @NonNull
  public final ShimmerFrameLayout shimmerChart;

  @NonNull
  public final ShimmerFrameLayout shimmerCoach;

  @NonNull
  public final ShimmerFrameLayout shimmerViewContainer;

  @NonNull
  public final TextView speedDesc;

  @NonNull
  public final ImageView speedIcon;

  @NonNull
  public final TextView speedValue;

  /**
   * A RadarChart from the MPAndroidChart library. Binding supplies only the view; chart data and
   * styling are not touched here.
   */
  @NonNull
  public final RadarChart spidergraph;

  @NonNull
  public final RelativeLayout spidergraphLayout;

  @NonNull
  public final TextView strokeDistanceDesc;

  @NonNull
  public final ImageView strokeDistanceIcon;

  @NonNull
  public final TextView strokeDistanceValue;

  @NonNull
  public final TextView strokecountDesc;

  @NonNull
  public final ImageView strokecountIcon;

  @NonNull
  public final TextView strokecountValue;

  @NonNull
  public final TextView strokerateDesc;

  @NonNull
  public final ImageView strokerateIcon;

  @NonNull
  public final TextView strokerateValue;

  @NonNull
  public final TextView tvDigitalCoach;

  @NonNull
  public final TextView tvWorkoutName;

  /**
   * Only bind calls this, passing views it has already checked for null. Many parameters share a
   * type, so arguments in the wrong position would still compile yet attach a field to the wrong
   * view. The parameter order here, the assignments below and the argument order in bind must stay
   * aligned.
   */
  private HistoryDetailFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView averageRating, @NonNull TextView avgCaloriesDesc,
      @NonNull ImageView avgCaloriesIcon, @NonNull TextView avgCaloriesValue,
      @NonNull TextView avgSpeedDesc, @NonNull ImageView avgSpeedIcon,
      @NonNull TextView avgSpeedValue, @NonNull RelativeLayout barChartField,
      @NonNull TextView barChartTitle, @NonNull TextView bestRatingDesc,
      @NonNull ImageView bestRatingIcon, @NonNull TextView bestRatingValue,
      @NonNull ImageView cacheBarChartField, @NonNull TextView caloriesDesc,
      @NonNull ImageView caloriesIcon, @NonNull TextView caloriesValue,
      @NonNull RelativeLayout chartInfo, @NonNull RelativeLayout chartLinearLayout,
      @NonNull View chartPlaceholder, @NonNull View coachPlaceholder,
      @NonNull Switcher coachSwitcher, @NonNull DialogHeaderHistory dialogHeader1,
      @NonNull TextView distanceDesc, @NonNull ImageView distanceIcon,
      @NonNull TextView distanceValue, @NonNull TextView durationDesc,
      @NonNull ImageView durationIcon, @NonNull TextView durationValue,
      @NonNull TextView heartrateDesc, @NonNull ImageView heartrateIcon,
      @NonNull TextView heartrateValue, @NonNull RecyclerView intervalList,
      @NonNull RelativeLayout intervalsContainer, @NonNull TextView intervalsTitle,
      @NonNull TextView ivOpenFitFileFrag, @NonNull LinearLayout llAverageTotal,
      @NonNull LinearLayout llDetails, @NonNull TextView maxHeartrateDesc,
      @NonNull ImageView maxHeartrateIcon, @NonNull TextView maxHeartrateValue,
      @NonNull TextView minHeartrateDesc, @NonNull ImageView minHeartrateIcon,
      @NonNull TextView minHeartrateValue, @NonNull ProgressBar progress,
      @NonNull RelativeLayout rlDigitalCoach, @NonNull ConstraintLayout rlProgressLayout,
      @NonNull NestedScrollView scrollLayout, @NonNull ShimmerFrameLayout shimmerChart,
      @NonNull ShimmerFrameLayout shimmerCoach,
      @NonNull ShimmerFrameLayout shimmerViewContainer, @NonNull TextView speedDesc,
      @NonNull ImageView speedIcon, @NonNull TextView speedValue, @NonNull RadarChart spidergraph,
      @NonNull RelativeLayout spidergraphLayout, @NonNull TextView strokeDistanceDesc,
      @NonNull ImageView strokeDistanceIcon, @NonNull TextView strokeDistanceValue,
      @NonNull TextView strokecountDesc, @NonNull ImageView strokecountIcon,
      @NonNull TextView strokecountValue, @NonNull TextView strokerateDesc,
      @NonNull ImageView strokerateIcon, @NonNull TextView strokerateValue,
      @NonNull TextView tvDigitalCoach, @NonNull TextView tvWorkoutName) {
    // Stores references only; no view is changed, measured or attached while the binding is built.
    this.rootView = rootView;
    this.averageRating = averageRating;
    this.avgCaloriesDesc = avgCaloriesDesc;
    this.avgCaloriesIcon = avgCaloriesIcon;
    this.avgCaloriesValue = avgCaloriesValue;
    this.avgSpeedDesc = avgSpeedDesc;
    this.avgSpeedIcon = avgSpeedIcon;
    this.avgSpeedValue = avgSpeedValue;
    this.barChartField = barChartField;
    this.barChartTitle = barChartTitle;
    this.bestRatingDesc = bestRatingDesc;
    this.bestRatingIcon = bestRatingIcon;
    this.bestRatingValue = bestRatingValue;
    this.cacheBarChartField = cacheBarChartField;
    this.caloriesDesc = caloriesDesc;
    this.caloriesIcon = caloriesIcon;
    this.caloriesValue = caloriesValue;
    this.chartInfo = chartInfo;
    this.chartLinearLayout = chartLinearLayout;
    this.chartPlaceholder = chartPlaceholder;
    this.coachPlaceholder = coachPlaceholder;
    this.coachSwitcher = coachSwitcher;
    this.dialogHeader1 = dialogHeader1;
    this.distanceDesc = distanceDesc;
    this.distanceIcon = distanceIcon;
    this.distanceValue = distanceValue;
    this.durationDesc = durationDesc;
    this.durationIcon = durationIcon;
    this.durationValue = durationValue;
    this.heartrateDesc = heartrateDesc;
    this.heartrateIcon = heartrateIcon;
    this.heartrateValue = heartrateValue;
    this.intervalList = intervalList;
    this.intervalsContainer = intervalsContainer;
    this.intervalsTitle = intervalsTitle;
    this.ivOpenFitFileFrag = ivOpenFitFileFrag;
    this.llAverageTotal = llAverageTotal;
    this.llDetails = llDetails;
    this.maxHeartrateDesc = maxHeartrateDesc;
    this.maxHeartrateIcon = maxHeartrateIcon;
    this.maxHeartrateValue = maxHeartrateValue;
    this.minHeartrateDesc = minHeartrateDesc;
    this.minHeartrateIcon = minHeartrateIcon;
    this.minHeartrateValue = minHeartrateValue;
    this.progress = progress;
    this.rlDigitalCoach = rlDigitalCoach;
    this.rlProgressLayout = rlProgressLayout;
    this.scrollLayout = scrollLayout;
    this.shimmerChart = shimmerChart;
    this.shimmerCoach = shimmerCoach;
    this.shimmerViewContainer = shimmerViewContainer;
    this.speedDesc = speedDesc;
    this.speedIcon = speedIcon;
    this.speedValue = speedValue;
    this.spidergraph = spidergraph;
    this.spidergraphLayout = spidergraphLayout;
    this.strokeDistanceDesc = strokeDistanceDesc;
    this.strokeDistanceIcon = strokeDistanceIcon;
    this.strokeDistanceValue = strokeDistanceValue;
    this.strokecountDesc = strokecountDesc;
    this.strokecountIcon = strokecountIcon;
    this.strokecountValue = strokecountValue;
    this.strokerateDesc = strokerateDesc;
    this.strokerateIcon = strokerateIcon;
    this.strokerateValue = strokerateValue;
    this.tvDigitalCoach = tvDigitalCoach;
    this.tvWorkoutName = tvWorkoutName;
  }

  /**
   * Returns the root bind received. For a binding made by the one-argument inflate, this root has
   * no parent, and the caller must add it to a window or container itself.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root gets no layout parameters from a container and is
   * not attached anywhere.
   */
  @NonNull
  public static HistoryDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HistoryDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attachToRoot and attaches by hand below, because with true the
    // inflater would return the parent instead of the layout root that bind needs. Passing a
    // non-null parent still lets the inflater build layout parameters fitting that parent for the
    // root.
    View root = inflater.inflate(R.layout.history_detail_fragment, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the root has been added. If a required view is missing, the exception is
    // thrown while the root is already attached to parent.
    return bind(root);
  }

  /**
   * Looks up each view in a fixed order and stops at the first lookup that returns null.
   * ViewBindings.findChildViewById searches beneath rootView rather than matching rootView itself.
   * Its result type comes from the local variable it is assigned to, so a view present under an ID
   * but of another class ends in a ClassCastException, not the missing-ID path.
   */
  @NonNull
  public static HistoryDetailFragmentBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the ID of the lookup
    // that failed. The code after the block turns that ID into the error message.
    int id;
    // A break out of missingId skips the return at the end of the block and falls through to the
    // throw. The block is left normally only through that return.
    missingId: {
      id = R.id.averageRating;
      TextView averageRating = ViewBindings.findChildViewById(rootView, id);
      if (averageRating == null) {
        break missingId;
      }

      // Example: if averageRating is found but this lookup returns null, id has just been set to
      // R.id.avg_calories_desc, the break leaves the block, and the message names that resource.
      // None of the later IDs are checked.
      id = R.id.avg_calories_desc;
      TextView avgCaloriesDesc = ViewBindings.findChildViewById(rootView, id);
      if (avgCaloriesDesc == null) {
        break missingId;
      }

      id = R.id.avg_calories_icon;
      ImageView avgCaloriesIcon = ViewBindings.findChildViewById(rootView, id);
      if (avgCaloriesIcon == null) {
        break missingId;
      }

      id = R.id.avg_calories_value;
      TextView avgCaloriesValue = ViewBindings.findChildViewById(rootView, id);
      if (avgCaloriesValue == null) {
        break missingId;
      }

      id = R.id.avg_speed_desc;
      TextView avgSpeedDesc = ViewBindings.findChildViewById(rootView, id);
      if (avgSpeedDesc == null) {
        break missingId;
      }

      id = R.id.avg_speed_icon;
      ImageView avgSpeedIcon = ViewBindings.findChildViewById(rootView, id);
      if (avgSpeedIcon == null) {
        break missingId;
      }

      id = R.id.avg_speed_value;
      TextView avgSpeedValue = ViewBindings.findChildViewById(rootView, id);
      if (avgSpeedValue == null) {
        break missingId;
      }

      id = R.id.bar_chart_field;
      RelativeLayout barChartField = ViewBindings.findChildViewById(rootView, id);
      if (barChartField == null) {
        break missingId;
      }

      id = R.id.bar_chart_title;
      TextView barChartTitle = ViewBindings.findChildViewById(rootView, id);
      if (barChartTitle == null) {
        break missingId;
      }

      id = R.id.best_rating_desc;
      TextView bestRatingDesc = ViewBindings.findChildViewById(rootView, id);
      if (bestRatingDesc == null) {
        break missingId;
      }

      id = R.id.best_rating_icon;
      ImageView bestRatingIcon = ViewBindings.findChildViewById(rootView, id);
      if (bestRatingIcon == null) {
        break missingId;
      }

      id = R.id.best_rating_value;
      TextView bestRatingValue = ViewBindings.findChildViewById(rootView, id);
      if (bestRatingValue == null) {
        break missingId;
      }

      id = R.id.cache_bar_chart_field;
      ImageView cacheBarChartField = ViewBindings.findChildViewById(rootView, id);
      if (cacheBarChartField == null) {
        break missingId;
      }

      id = R.id.calories_desc;
      TextView caloriesDesc = ViewBindings.findChildViewById(rootView, id);
      if (caloriesDesc == null) {
        break missingId;
      }

      id = R.id.calories_icon;
      ImageView caloriesIcon = ViewBindings.findChildViewById(rootView, id);
      if (caloriesIcon == null) {
        break missingId;
      }

      id = R.id.calories_value;
      TextView caloriesValue = ViewBindings.findChildViewById(rootView, id);
      if (caloriesValue == null) {
        break missingId;
      }

      id = R.id.chart_info;
      RelativeLayout chartInfo = ViewBindings.findChildViewById(rootView, id);
      if (chartInfo == null) {
        break missingId;
      }

      id = R.id.chart_linear_layout;
      RelativeLayout chartLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (chartLinearLayout == null) {
        break missingId;
      }

      // Placeholder lookups assign to a plain View, so for these two IDs only presence is checked,
      // not the view's class.
      id = R.id.chart_placeholder;
      View chartPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (chartPlaceholder == null) {
        break missingId;
      }

      id = R.id.coach_placeholder;
      View coachPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (coachPlaceholder == null) {
        break missingId;
      }

      id = R.id.coach_switcher;
      Switcher coachSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (coachSwitcher == null) {
        break missingId;
      }

      id = R.id.dialogHeader1;
      DialogHeaderHistory dialogHeader1 = ViewBindings.findChildViewById(rootView, id);
      if (dialogHeader1 == null) {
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

      id = R.id.heartrate_desc;
      TextView heartrateDesc = ViewBindings.findChildViewById(rootView, id);
      if (heartrateDesc == null) {
        break missingId;
      }

      id = R.id.heartrate_icon;
      ImageView heartrateIcon = ViewBindings.findChildViewById(rootView, id);
      if (heartrateIcon == null) {
        break missingId;
      }

      id = R.id.heartrate_value;
      TextView heartrateValue = ViewBindings.findChildViewById(rootView, id);
      if (heartrateValue == null) {
        break missingId;
      }

      // Only presence under this ID is checked. Item count, adapter and scrolling are left
      // entirely to the code that uses the binding.
      id = R.id.interval_list;
      RecyclerView intervalList = ViewBindings.findChildViewById(rootView, id);
      if (intervalList == null) {
        break missingId;
      }

      id = R.id.intervals_container;
      RelativeLayout intervalsContainer = ViewBindings.findChildViewById(rootView, id);
      if (intervalsContainer == null) {
        break missingId;
      }

      id = R.id.intervals_title;
      TextView intervalsTitle = ViewBindings.findChildViewById(rootView, id);
      if (intervalsTitle == null) {
        break missingId;
      }

      id = R.id.iv_open_fit_file_frag;
      TextView ivOpenFitFileFrag = ViewBindings.findChildViewById(rootView, id);
      if (ivOpenFitFileFrag == null) {
        break missingId;
      }

      id = R.id.llAverageTotal;
      LinearLayout llAverageTotal = ViewBindings.findChildViewById(rootView, id);
      if (llAverageTotal == null) {
        break missingId;
      }

      id = R.id.ll_details;
      LinearLayout llDetails = ViewBindings.findChildViewById(rootView, id);
      if (llDetails == null) {
        break missingId;
      }

      id = R.id.max_heartrate_desc;
      TextView maxHeartrateDesc = ViewBindings.findChildViewById(rootView, id);
      if (maxHeartrateDesc == null) {
        break missingId;
      }

      id = R.id.max_heartrate_icon;
      ImageView maxHeartrateIcon = ViewBindings.findChildViewById(rootView, id);
      if (maxHeartrateIcon == null) {
        break missingId;
      }

      id = R.id.max_heartrate_value;
      TextView maxHeartrateValue = ViewBindings.findChildViewById(rootView, id);
      if (maxHeartrateValue == null) {
        break missingId;
      }

      id = R.id.min_heartrate_desc;
      TextView minHeartrateDesc = ViewBindings.findChildViewById(rootView, id);
      if (minHeartrateDesc == null) {
        break missingId;
      }

      id = R.id.min_heartrate_icon;
      ImageView minHeartrateIcon = ViewBindings.findChildViewById(rootView, id);
      if (minHeartrateIcon == null) {
        break missingId;
      }

      id = R.id.min_heartrate_value;
      TextView minHeartrateValue = ViewBindings.findChildViewById(rootView, id);
      if (minHeartrateValue == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.rlDigitalCoach;
      RelativeLayout rlDigitalCoach = ViewBindings.findChildViewById(rootView, id);
      if (rlDigitalCoach == null) {
        break missingId;
      }

      id = R.id.rlProgressLayout;
      ConstraintLayout rlProgressLayout = ViewBindings.findChildViewById(rootView, id);
      if (rlProgressLayout == null) {
        break missingId;
      }

      // The scroll container is looked up like any other child. Views found after it may sit
      // inside it, because the search reaches the whole subtree beneath rootView.
      id = R.id.scroll_layout;
      NestedScrollView scrollLayout = ViewBindings.findChildViewById(rootView, id);
      if (scrollLayout == null) {
        break missingId;
      }

      id = R.id.shimmer_chart;
      ShimmerFrameLayout shimmerChart = ViewBindings.findChildViewById(rootView, id);
      if (shimmerChart == null) {
        break missingId;
      }

      id = R.id.shimmer_coach;
      ShimmerFrameLayout shimmerCoach = ViewBindings.findChildViewById(rootView, id);
      if (shimmerCoach == null) {
        break missingId;
      }

      id = R.id.shimmer_view_container;
      ShimmerFrameLayout shimmerViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (shimmerViewContainer == null) {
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

      // The chart field and its enclosing layout below are separate lookups. Removing either ID
      // from the layout makes bind throw, even if the other is still present.
      id = R.id.spidergraph;
      RadarChart spidergraph = ViewBindings.findChildViewById(rootView, id);
      if (spidergraph == null) {
        break missingId;
      }

      id = R.id.spidergraph_layout;
      RelativeLayout spidergraphLayout = ViewBindings.findChildViewById(rootView, id);
      if (spidergraphLayout == null) {
        break missingId;
      }

      id = R.id.stroke_distance_desc;
      TextView strokeDistanceDesc = ViewBindings.findChildViewById(rootView, id);
      if (strokeDistanceDesc == null) {
        break missingId;
      }

      id = R.id.stroke_distance_icon;
      ImageView strokeDistanceIcon = ViewBindings.findChildViewById(rootView, id);
      if (strokeDistanceIcon == null) {
        break missingId;
      }

      id = R.id.stroke_distance_value;
      TextView strokeDistanceValue = ViewBindings.findChildViewById(rootView, id);
      if (strokeDistanceValue == null) {
        break missingId;
      }

      id = R.id.strokecount_desc;
      TextView strokecountDesc = ViewBindings.findChildViewById(rootView, id);
      if (strokecountDesc == null) {
        break missingId;
      }

      id = R.id.strokecount_icon;
      ImageView strokecountIcon = ViewBindings.findChildViewById(rootView, id);
      if (strokecountIcon == null) {
        break missingId;
      }

      id = R.id.strokecount_value;
      TextView strokecountValue = ViewBindings.findChildViewById(rootView, id);
      if (strokecountValue == null) {
        break missingId;
      }

      id = R.id.strokerate_desc;
      TextView strokerateDesc = ViewBindings.findChildViewById(rootView, id);
      if (strokerateDesc == null) {
        break missingId;
      }

      id = R.id.strokerate_icon;
      ImageView strokerateIcon = ViewBindings.findChildViewById(rootView, id);
      if (strokerateIcon == null) {
        break missingId;
      }

      id = R.id.strokerate_value;
      TextView strokerateValue = ViewBindings.findChildViewById(rootView, id);
      if (strokerateValue == null) {
        break missingId;
      }

      id = R.id.tvDigitalCoach;
      TextView tvDigitalCoach = ViewBindings.findChildViewById(rootView, id);
      if (tvDigitalCoach == null) {
        break missingId;
      }

      // Last lookup; once it passes, every local in the block is non-null, and control reaches the
      // constructor call.
      id = R.id.tv_workout_name;
      TextView tvWorkoutName = ViewBindings.findChildViewById(rootView, id);
      if (tvWorkoutName == null) {
        break missingId;
      }

      // The cast assumes the layout root is a RelativeLayout. If the root is another ViewGroup,
      // this throws a ClassCastException even though every child was found. Arguments follow the
      // constructor's parameter order one for one.
      return new HistoryDetailFragmentBinding((RelativeLayout) rootView, averageRating,
          avgCaloriesDesc, avgCaloriesIcon, avgCaloriesValue, avgSpeedDesc, avgSpeedIcon,
          avgSpeedValue, barChartField, barChartTitle, bestRatingDesc, bestRatingIcon,
          bestRatingValue, cacheBarChartField, caloriesDesc, caloriesIcon, caloriesValue,
          chartInfo, chartLinearLayout, chartPlaceholder, coachPlaceholder, coachSwitcher,
          dialogHeader1, distanceDesc, distanceIcon, distanceValue, durationDesc, durationIcon,
          durationValue, heartrateDesc, heartrateIcon, heartrateValue, intervalList,
          intervalsContainer, intervalsTitle, ivOpenFitFileFrag, llAverageTotal, llDetails,
          maxHeartrateDesc, maxHeartrateIcon, maxHeartrateValue, minHeartrateDesc, minHeartrateIcon,
          minHeartrateValue, progress, rlDigitalCoach, rlProgressLayout, scrollLayout, shimmerChart,
          shimmerCoach, shimmerViewContainer, speedDesc, speedIcon, speedValue, spidergraph,
          spidergraphLayout, strokeDistanceDesc, strokeDistanceIcon, strokeDistanceValue,
          strokecountDesc, strokecountIcon, strokecountValue, strokerateDesc, strokerateIcon,
          strokerateValue, tvDigitalCoach, tvWorkoutName);
    }
    // getResourceName turns the numeric ID into its full package, type and entry name. The message
    // then identifies the view as declared in the layout rather than by a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Nothing is returned on this path, so a caller gets either a binding with every field set or
    // this exception naming the first missing ID.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
