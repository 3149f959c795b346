/*
 * Binds the views of the rowing_bottom_charts layout. inflate creates the tree and hands its root
 * to bind. bind looks up two ViewStubs, a RelativeLayout, a LinearLayout and a plain View by id,
 * then wraps them together with the root RelativeLayout. If any lookup fails, bind throws instead
 * of returning a partial binding.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class RowingBottomChartsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This field holds the stub itself. Once inflated, the stub leaves the tree, and the new view
   * has to be taken from what inflate returns.
   */
  @NonNull
  public final ViewStub chartsSwitcher;

  @NonNull
  public final RelativeLayout coachOverview;

  @NonNull
  public final LinearLayout forceChartLinearLayout;

  @NonNull
  public final ViewStub stubExtendLegend;

  @NonNull
  public final View whiteSquare1;

  private RowingBottomChartsBinding(@NonNull RelativeLayout rootView,
      @NonNull ViewStub chartsSwitcher, @NonNull RelativeLayout coachOverview,
      @NonNull LinearLayout forceChartLinearLayout, @NonNull ViewStub stubExtendLegend,
      @NonNull View whiteSquare1) {
    this.rootView = rootView;
    this.chartsSwitcher = chartsSwitcher;
    this.coachOverview = coachOverview;
    this.forceChartLinearLayout = forceChartLinearLayout;
    this.stubExtendLegend = stubExtendLegend;
    this.whiteSquare1 = whiteSquare1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowingBottomChartsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attaching happens through addView rather than through the inflater, so attachToParent true
   * requires a non-null parent.
   */
  @NonNull
  public static RowingBottomChartsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    @NonNull View root = inflater.inflate(R.layout.rowing_bottom_charts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return RowingBottomChartsBinding.bind(root);
  }

  @NonNull
  public static RowingBottomChartsBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress. A break leaves it naming the first missing view, in the
    // order checked below.
    missingId: {
      id = R.id.charts_switcher;
      ViewStub chartsSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (chartsSwitcher == null) {
        break missingId;
      }

      id = R.id.coach_overview;
      RelativeLayout coachOverview = ViewBindings.findChildViewById(rootView, id);
      if (coachOverview == null) {
        break missingId;
      }

      id = R.id.force_chart_linear_layout;
      LinearLayout forceChartLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (forceChartLinearLayout == null) {
        break missingId;
      }

      id = R.id.stub_extend_legend;
      ViewStub stubExtendLegend = ViewBindings.findChildViewById(rootView, id);
      if (stubExtendLegend == null) {
        break missingId;
      }

      id = R.id.white_square_1;
      // Typed as plain View, so any view class with this id is accepted without a cast failure.
      View whiteSquare1 = ViewBindings.findChildViewById(rootView, id);
      if (whiteSquare1 == null) {
        break missingId;
      }

      // rootView is cast to RelativeLayout only here, after all lookups. A root of another type
      // therefore fails with ClassCastException, not the missing-id error.
      return new RowingBottomChartsBinding((RelativeLayout) rootView, chartsSwitcher, coachOverview,
          forceChartLinearLayout, stubExtendLegend, whiteSquare1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
