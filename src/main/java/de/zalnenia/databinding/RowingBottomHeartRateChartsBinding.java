/*
 * Binds rowing_bottom_heart_rate_charts, a RelativeLayout root with fifteen children. These are
 * six TextViews, two ProgressBars, two LinearLayouts, one ImageView, one RelativeLayout and three
 * views typed only as View. The inflate overloads end in bind, which resolves every child in the
 * order of the constructor parameters and gives up at the first one it cannot find. The resulting
 * holder keeps only final references and does no further work after construction.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class RowingBottomHeartRateChartsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as plain View, so any widget class with this ID is accepted. The same holds for
   * dummyView and whiteSquare1.
   */
  @NonNull
  public final View alignHeartDataView;

  @NonNull
  public final TextView avgHeartRate;

  /**
   * A RelativeLayout found beneath the root, so it is a different object from rootView even though
   * both have the same type.
   */
  @NonNull
  public final RelativeLayout coachOverview;

  @NonNull
  public final TextView connectHeartRate;

  @NonNull
  public final TextView currentHeartRate;

  @NonNull
  public final View dummyView;

  @NonNull
  public final LinearLayout heartrateChartLinearLayout;

  @NonNull
  public final ProgressBar hrChartLoading;

  @NonNull
  public final ProgressBar hrConnectingSpinner;

  /**
   * Typed as LinearLayout, so the layout must declare this ID on a LinearLayout or a subclass for
   * bind to succeed.
   */
  @NonNull
  public final LinearLayout hrSettingsBtn;

  @NonNull
  public final ImageView mapSettingsIcon;

  @NonNull
  public final TextView mapSettingsText;

  @NonNull
  public final TextView maxHeartRate;

  @NonNull
  public final TextView minHeartRate;

  @NonNull
  public final View whiteSquare1;

  /**
   * Parameter order matches both the field order and the lookup order in bind. The constructor is
   * private, so bind is the only way to obtain an instance.
   */
  private RowingBottomHeartRateChartsBinding(@NonNull RelativeLayout rootView,
      @NonNull View alignHeartDataView, @NonNull TextView avgHeartRate,
      @NonNull RelativeLayout coachOverview, @NonNull TextView connectHeartRate,
      @NonNull TextView currentHeartRate, @NonNull View dummyView,
      @NonNull LinearLayout heartrateChartLinearLayout, @NonNull ProgressBar hrChartLoading,
      @NonNull ProgressBar hrConnectingSpinner, @NonNull LinearLayout hrSettingsBtn,
      @NonNull ImageView mapSettingsIcon, @NonNull TextView mapSettingsText,
      @NonNull TextView maxHeartRate, @NonNull TextView minHeartRate, @NonNull View whiteSquare1) {
    this.rootView = rootView;
    this.alignHeartDataView = alignHeartDataView;
    this.avgHeartRate = avgHeartRate;
    this.coachOverview = coachOverview;
    this.connectHeartRate = connectHeartRate;
    this.currentHeartRate = currentHeartRate;
    this.dummyView = dummyView;
    this.heartrateChartLinearLayout = heartrateChartLinearLayout;
    this.hrChartLoading = hrChartLoading;
    this.hrConnectingSpinner = hrConnectingSpinner;
    this.hrSettingsBtn = hrSettingsBtn;
    this.mapSettingsIcon = mapSettingsIcon;
    this.mapSettingsText = mapSettingsText;
    this.maxHeartRate = maxHeartRate;
    this.minHeartRate = minHeartRate;
    this.whiteSquare1 = whiteSquare1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowingBottomHeartRateChartsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowingBottomHeartRateChartsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the chart layout's own root rather than parent, and a
    // non-null parent still provides layout params. attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.rowing_bottom_heart_rate_charts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowingBottomHeartRateChartsBinding bind(@NonNull View rootView) {
    // On the first missing child view, its ID is reported in the exception.
    int id;
    missingId: {
      // Fifteen lookups follow, and each one resets id first. With align_heart_data_view present
      // but avg_heart_rate absent, id ends as R.id.avg_heart_rate, the block is left, and no later
      // ID is searched.
      id = R.id.align_heart_data_view;
      // Because findChildViewById is generic, each assignment casts to the declared type. A child
      // with the right ID but the wrong class throws ClassCastException instead of reaching the
      // missing-ID message.
      View alignHeartDataView = ViewBindings.findChildViewById(rootView, id);
      if (alignHeartDataView == null) {
        break missingId;
      }

      id = R.id.avg_heart_rate;
      TextView avgHeartRate = ViewBindings.findChildViewById(rootView, id);
      if (avgHeartRate == null) {
        break missingId;
      }

      id = R.id.coach_overview;
      RelativeLayout coachOverview = ViewBindings.findChildViewById(rootView, id);
      if (coachOverview == null) {
        break missingId;
      }

      id = R.id.connect_heart_rate;
      TextView connectHeartRate = ViewBindings.findChildViewById(rootView, id);
      if (connectHeartRate == null) {
        break missingId;
      }

      id = R.id.current_heart_rate;
      TextView currentHeartRate = ViewBindings.findChildViewById(rootView, id);
      if (currentHeartRate == null) {
        break missingId;
      }

      // dummyView is required like every other child, so a layout without it makes bind throw.
      id = R.id.dummyView;
      View dummyView = ViewBindings.findChildViewById(rootView, id);
      if (dummyView == null) {
        break missingId;
      }

      id = R.id.heartrate_chart_linear_layout;
      LinearLayout heartrateChartLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (heartrateChartLinearLayout == null) {
        break missingId;
      }

      id = R.id.hr_chart_loading;
      ProgressBar hrChartLoading = ViewBindings.findChildViewById(rootView, id);
      if (hrChartLoading == null) {
        break missingId;
      }

      id = R.id.hr_connecting_spinner;
      ProgressBar hrConnectingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (hrConnectingSpinner == null) {
        break missingId;
      }

      id = R.id.hr_settings_btn;
      LinearLayout hrSettingsBtn = ViewBindings.findChildViewById(rootView, id);
      if (hrSettingsBtn == null) {
        break missingId;
      }

      id = R.id.map_settings_icon;
      ImageView mapSettingsIcon = ViewBindings.findChildViewById(rootView, id);
      if (mapSettingsIcon == null) {
        break missingId;
      }

      id = R.id.map_settings_text;
      TextView mapSettingsText = ViewBindings.findChildViewById(rootView, id);
      if (mapSettingsText == null) {
        break missingId;
      }

      id = R.id.max_heart_rate;
      TextView maxHeartRate = ViewBindings.findChildViewById(rootView, id);
      if (maxHeartRate == null) {
        break missingId;
      }

      id = R.id.min_heart_rate;
      TextView minHeartRate = ViewBindings.findChildViewById(rootView, id);
      if (minHeartRate == null) {
        break missingId;
      }

      id = R.id.white_square_1;
      View whiteSquare1 = ViewBindings.findChildViewById(rootView, id);
      if (whiteSquare1 == null) {
        break missingId;
      }

      // All fifteen children are non-null here. The root cast throws ClassCastException if the
      // layout's root is not a RelativeLayout.
      return new RowingBottomHeartRateChartsBinding((RelativeLayout) rootView, alignHeartDataView,
          avgHeartRate, coachOverview, connectHeartRate, currentHeartRate, dummyView,
          heartrateChartLinearLayout, hrChartLoading, hrConnectingSpinner, hrSettingsBtn,
          mapSettingsIcon, mapSettingsText, maxHeartRate, minHeartRate, whiteSquare1);
    }
    // getResourceName yields the package-qualified name of the ID left in id. It throws
    // Resources.NotFoundException if that ID is unknown to rootView's resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
