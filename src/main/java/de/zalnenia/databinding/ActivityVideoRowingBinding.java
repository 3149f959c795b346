/*
 * Gives typed access to the child views of the activity_video_rowing layout, including four areas
 * held as their own binding objects. inflate builds the view tree and passes its root to bind,
 * which looks up each required ID in turn. For the four nested areas, bind finds the container
 * view and immediately passes it to that area's binding class, keeping the returned binding
 * instead of the view. If any lookup returns null, control leaves the labelled block and an
 * exception names the absent ID; otherwise the private constructor stores all references, and the
 * object holds no other state.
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
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.RowBottomElement;
import de.zalnenia.frontend.RowBottomElementRight;
import de.zalnenia.frontend.RowBottomLeftElement;
import de.zalnenia.frontend.custumviews.ProgressHeader;

/**
 * Fields mix platform views, ConstraintLayout helpers, custom view classes from the frontend
 * packages and nested bindings. Each type must match the class the layout actually creates under
 * that ID, because bind assigns every lookup to a variable of the declared type.
 */
public final class ActivityVideoRowingBinding implements ViewBinding {
  /**
   * Reached only through getRoot; bind casts the incoming view to ConstraintLayout after all
   * lookups succeed.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView anmeldeBtn;

  @NonNull
  public final ConstraintLayout btnMenu;

  @NonNull
  public final ConstraintLayout clResistance;

  /**
   * A binding object, not a View; it was built from the view found under R.id.coachLayout, and
   * that area's views are reached through it.
   */
  @NonNull
  public final VideoRowingCoachLayoutBinding coachLayout;

  @NonNull
  public final TextView currentResistanceLayout;

  /**
   * Typed as plain View, so a view of any class under this ID passes; only its absence fails bind.
   */
  @NonNull
  public final View dummyview;

  /**
   * A ConstraintLayout Group: changing its visibility applies to the views it references in the
   * layout, so it acts as one handle for several views.
   */
  @NonNull
  public final Group group;

  @NonNull
  public final Guideline guidelineHorzBottom;

  @NonNull
  public final Guideline guidelineHorzBottomdetail;

  @NonNull
  public final Guideline guildeLineEnd;

  @NonNull
  public final TextView increaseResistanceButton;

  @NonNull
  public final ImageView ivBackBtn;

  @NonNull
  public final ConstraintLayout layoutBottom;

  @NonNull
  public final TextView reduceResistanceButton;

  @NonNull
  public final RelativeLayout rightView;

  @NonNull
  public final RelativeLayout rlFullScreen;

  @NonNull
  public final RowBottomLeftElement rowElementLeft;

  @NonNull
  public final RowBottomElementRight rowElementRight;

  @NonNull
  public final RowBottomElement rowElementSmall2;

  @NonNull
  public final RowBottomElement rowElementSmall3;

  @NonNull
  public final RelativeLayout rowingHeaderLayout;

  @NonNull
  public final TextView timeColon;

  @NonNull
  public final TextView timeHours;

  @NonNull
  public final TextView timeMinutes;

  @NonNull
  public final TextView tvStufe;

  @NonNull
  public final VideoRowingCurveChartBinding videoRowingCurveChart;

  @NonNull
  public final VideoRowingDigitalCoachDetailBinding videoRowingDigitalCoachDetail;

  /**
   * Unlike the three other fields named after video_rowing IDs, this is a ProgressHeader view, not
   * a nested binding, so bind makes no second bind call for it.
   */
  @NonNull
  public final ProgressHeader videoRowingHeader;

  @NonNull
  public final VideoRowingHeartRateBinding videoRowingHeartRate;

  @NonNull
  public final ImageView viewBottom;

  @NonNull
  public final ImageView viewTop;

  /**
   * Receives nested bindings already built, not their container views; no lookups or null checks
   * happen here.
   */
  private ActivityVideoRowingBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView anmeldeBtn, @NonNull ConstraintLayout btnMenu,
      @NonNull ConstraintLayout clResistance, @NonNull VideoRowingCoachLayoutBinding coachLayout,
      @NonNull TextView currentResistanceLayout, @NonNull View dummyview, @NonNull Group group,
      @NonNull Guideline guidelineHorzBottom, @NonNull Guideline guidelineHorzBottomdetail,
      @NonNull Guideline guildeLineEnd, @NonNull TextView increaseResistanceButton,
      @NonNull ImageView ivBackBtn, @NonNull ConstraintLayout layoutBottom,
      @NonNull TextView reduceResistanceButton, @NonNull RelativeLayout rightView,
      @NonNull RelativeLayout rlFullScreen, @NonNull RowBottomLeftElement rowElementLeft,
      @NonNull RowBottomElementRight rowElementRight, @NonNull RowBottomElement rowElementSmall2,
      @NonNull RowBottomElement rowElementSmall3, @NonNull RelativeLayout rowingHeaderLayout,
      @NonNull TextView timeColon, @NonNull TextView timeHours, @NonNull TextView timeMinutes,
      @NonNull TextView tvStufe, @NonNull VideoRowingCurveChartBinding videoRowingCurveChart,
      @NonNull VideoRowingDigitalCoachDetailBinding videoRowingDigitalCoachDetail,
      @NonNull ProgressHeader videoRowingHeader,
      @NonNull VideoRowingHeartRateBinding videoRowingHeartRate, @NonNull ImageView viewBottom,
      @NonNull ImageView viewTop) {
    this.rootView = rootView;
    this.anmeldeBtn = anmeldeBtn;
    this.btnMenu = btnMenu;
    this.clResistance = clResistance;
    this.coachLayout = coachLayout;
    this.currentResistanceLayout = currentResistanceLayout;
    this.dummyview = dummyview;
    this.group = group;
    this.guidelineHorzBottom = guidelineHorzBottom;
    this.guidelineHorzBottomdetail = guidelineHorzBottomdetail;
    this.guildeLineEnd = guildeLineEnd;
    this.increaseResistanceButton = increaseResistanceButton;
    this.ivBackBtn = ivBackBtn;
    this.layoutBottom = layoutBottom;
    this.reduceResistanceButton = reduceResistanceButton;
    this.rightView = rightView;
    this.rlFullScreen = rlFullScreen;
    this.rowElementLeft = rowElementLeft;
    this.rowElementRight = rowElementRight;
    this.rowElementSmall2 = rowElementSmall2;
    this.rowElementSmall3 = rowElementSmall3;
    this.rowingHeaderLayout = rowingHeaderLayout;
    this.timeColon = timeColon;
    this.timeHours = timeHours;
    this.timeMinutes = timeMinutes;
    this.tvStufe = tvStufe;
    this.videoRowingCurveChart = videoRowingCurveChart;
    this.videoRowingDigitalCoachDetail = videoRowingDigitalCoachDetail;
    this.videoRowingHeader = videoRowingHeader;
    this.videoRowingHeartRate = videoRowingHeartRate;
    this.viewBottom = viewBottom;
    this.viewTop = viewTop;
  }

  /**
   * Returns the exact view bind received, typed as ConstraintLayout so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand with no parent: the root is attached nowhere and gets no LayoutParams from a
   * container.
   */
  @NonNull
  public static ActivityVideoRowingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only supplies LayoutParams during inflation; attaching is a separate addView so the
   * value passed to bind is always the layout's own root. attachToParent true with a null parent
   * makes addView throw NullPointerException.
   */
  @NonNull
  public static ActivityVideoRowingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_video_rowing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each ID among the children of rootView in field order. A null result ends the
   * labelled block; a view of the wrong class throws ClassCastException at the typed assignment
   * instead of reaching the exception below.
   */
  @NonNull
  public static ActivityVideoRowingBinding bind(@NonNull View rootView) {
    // Set before every lookup, so after a break it holds the ID that was not found.
    int id;
    // Every break skips the return and lands on the throw. Example: if everything up to ivBackBtn
    // is found but layoutBottom is not, id equals R.id.layoutBottom when the block exits and the
    // message names it.
    missingId: {
      id = R.id.anmeldeBtn;
      TextView anmeldeBtn = ViewBindings.findChildViewById(rootView, id);
      if (anmeldeBtn == null) {
        break missingId;
      }

      id = R.id.btnMenu;
      ConstraintLayout btnMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnMenu == null) {
        break missingId;
      }

      id = R.id.cl_resistance;
      ConstraintLayout clResistance = ViewBindings.findChildViewById(rootView, id);
      if (clResistance == null) {
        break missingId;
      }

      id = R.id.coachLayout;
      // Looked up as a plain View because only the nested binding below needs its type.
      View coachLayout = ViewBindings.findChildViewById(rootView, id);
      if (coachLayout == null) {
        break missingId;
      }
      // The nested bind runs here, before any later outer ID is checked, so whatever it does when
      // its own views are absent happens before those checks.
      VideoRowingCoachLayoutBinding bindingCoachLayout = VideoRowingCoachLayoutBinding.bind(coachLayout);

      id = R.id.current_resistance_layout;
      TextView currentResistanceLayout = ViewBindings.findChildViewById(rootView, id);
      if (currentResistanceLayout == null) {
        break missingId;
      }

      id = R.id.dummyview;
      View dummyview = ViewBindings.findChildViewById(rootView, id);
      if (dummyview == null) {
        break missingId;
      }

      id = R.id.group;
      Group group = ViewBindings.findChildViewById(rootView, id);
      if (group == null) {
        break missingId;
      }

      id = R.id.guidelineHorzBottom;
      Guideline guidelineHorzBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineHorzBottom == null) {
        break missingId;
      }

      id = R.id.guidelineHorzBottomdetail;
      Guideline guidelineHorzBottomdetail = ViewBindings.findChildViewById(rootView, id);
      if (guidelineHorzBottomdetail == null) {
        break missingId;
      }

      id = R.id.guildeLineEnd;
      Guideline guildeLineEnd = ViewBindings.findChildViewById(rootView, id);
      if (guildeLineEnd == null) {
        break missingId;
      }

      id = R.id.increase_resistance_button;
      TextView increaseResistanceButton = ViewBindings.findChildViewById(rootView, id);
      if (increaseResistanceButton == null) {
        break missingId;
      }

      id = R.id.ivBackBtn;
      ImageView ivBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (ivBackBtn == null) {
        break missingId;
      }

      id = R.id.layoutBottom;
      ConstraintLayout layoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottom == null) {
        break missingId;
      }

      id = R.id.reduce_resistance_button;
      TextView reduceResistanceButton = ViewBindings.findChildViewById(rootView, id);
      if (reduceResistanceButton == null) {
        break missingId;
      }

      id = R.id.right_view;
      RelativeLayout rightView = ViewBindings.findChildViewById(rootView, id);
      if (rightView == null) {
        break missingId;
      }

      id = R.id.rlFullScreen;
      RelativeLayout rlFullScreen = ViewBindings.findChildViewById(rootView, id);
      if (rlFullScreen == null) {
        break missingId;
      }

      id = R.id.rowElementLeft;
      RowBottomLeftElement rowElementLeft = ViewBindings.findChildViewById(rootView, id);
      if (rowElementLeft == null) {
        break missingId;
      }

      id = R.id.rowElementRight;
      RowBottomElementRight rowElementRight = ViewBindings.findChildViewById(rootView, id);
      if (rowElementRight == null) {
        break missingId;
      }

      id = R.id.rowElementSmall2;
      RowBottomElement rowElementSmall2 = ViewBindings.findChildViewById(rootView, id);
      if (rowElementSmall2 == null) {
        break missingId;
      }

      id = R.id.rowElementSmall3;
      RowBottomElement rowElementSmall3 = ViewBindings.findChildViewById(rootView, id);
      if (rowElementSmall3 == null) {
        break missingId;
      }

      id = R.id.rowing_header_layout;
      RelativeLayout rowingHeaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (rowingHeaderLayout == null) {
        break missingId;
      }

      id = R.id.time_colon;
      TextView timeColon = ViewBindings.findChildViewById(rootView, id);
      if (timeColon == null) {
        break missingId;
      }

      id = R.id.time_hours;
      TextView timeHours = ViewBindings.findChildViewById(rootView, id);
      if (timeHours == null) {
        break missingId;
      }

      id = R.id.time_minutes;
      TextView timeMinutes = ViewBindings.findChildViewById(rootView, id);
      if (timeMinutes == null) {
        break missingId;
      }

      id = R.id.tvStufe;
      TextView tvStufe = ViewBindings.findChildViewById(rootView, id);
      if (tvStufe == null) {
        break missingId;
      }

      id = R.id.video_rowing_curve_chart;
      // Same pattern as coachLayout: a plain View lookup whose result is handed straight to a
      // nested binding.
      View videoRowingCurveChart = ViewBindings.findChildViewById(rootView, id);
      if (videoRowingCurveChart == null) {
        break missingId;
      }
      // Only the binding is kept; the container view itself is not stored in any field of this
      // class.
      VideoRowingCurveChartBinding bindingVideoRowingCurveChart = VideoRowingCurveChartBinding.bind(videoRowingCurveChart);

      id = R.id.video_rowing_digital_coach_detail;
      // A plain View is enough here, since VideoRowingDigitalCoachDetailBinding.bind takes the
      // view as given.
      View videoRowingDigitalCoachDetail = ViewBindings.findChildViewById(rootView, id);
      if (videoRowingDigitalCoachDetail == null) {
        break missingId;
      }
      VideoRowingDigitalCoachDetailBinding bindingVideoRowingDigitalCoachDetail = VideoRowingDigitalCoachDetailBinding.bind(videoRowingDigitalCoachDetail);

      id = R.id.video_rowing_header;
      ProgressHeader videoRowingHeader = ViewBindings.findChildViewById(rootView, id);
      if (videoRowingHeader == null) {
        break missingId;
      }

      id = R.id.video_rowing_heart_rate;
      // The last of the four nested areas; its binding is built at once, before viewBottom and
      // viewTop are checked.
      View videoRowingHeartRate = ViewBindings.findChildViewById(rootView, id);
      if (videoRowingHeartRate == null) {
        break missingId;
      }
      VideoRowingHeartRateBinding bindingVideoRowingHeartRate = VideoRowingHeartRateBinding.bind(videoRowingHeartRate);

      id = R.id.viewBottom;
      ImageView viewBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewBottom == null) {
        break missingId;
      }

      id = R.id.viewTop;
      ImageView viewTop = ViewBindings.findChildViewById(rootView, id);
      if (viewTop == null) {
        break missingId;
      }

      // Passes the four nested bindings in place of their container views, matching the
      // constructor's parameter types; the root cast runs only once every lookup has succeeded.
      return new ActivityVideoRowingBinding((ConstraintLayout) rootView, anmeldeBtn, btnMenu,
          clResistance, bindingCoachLayout, currentResistanceLayout, dummyview, group,
          guidelineHorzBottom, guidelineHorzBottomdetail, guildeLineEnd, increaseResistanceButton,
          ivBackBtn, layoutBottom, reduceResistanceButton, rightView, rlFullScreen, rowElementLeft,
          rowElementRight, rowElementSmall2, rowElementSmall3, rowingHeaderLayout, timeColon,
          timeHours, timeMinutes, tvStufe, bindingVideoRowingCurveChart,
          bindingVideoRowingDigitalCoachDetail, videoRowingHeader, bindingVideoRowingHeartRate,
          viewBottom, viewTop);
    }
    // getResourceName turns the numeric ID into its package:type/name form, so the message names
    // the layout ID rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so callers of inflate and bind need no throws clause; when a view is absent, no
    // partially filled binding is returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
