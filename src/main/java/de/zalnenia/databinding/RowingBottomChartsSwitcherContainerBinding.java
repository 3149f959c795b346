/*
 * Wraps the rowing_bottom_charts_switcher_container layout, whose root is a Switcher, and exposes
 * that root under two names. bind performs no child lookups; it only checks for null and casts.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.Switcher;

public final class RowingBottomChartsSwitcherContainerBinding implements ViewBinding {
  @NonNull
  private final Switcher rootView;

  @NonNull
  public final Switcher chartsSwitcher;

  private RowingBottomChartsSwitcherContainerBinding(@NonNull Switcher rootView,
      @NonNull Switcher chartsSwitcher) {
    this.rootView = rootView;
    this.chartsSwitcher = chartsSwitcher;
  }

  @Override
  @NonNull
  public Switcher getRoot() {
    return rootView;
  }

  @NonNull
  public static RowingBottomChartsSwitcherContainerBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowingBottomChartsSwitcherContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    @NonNull View root = inflater.inflate(R.layout.rowing_bottom_charts_switcher_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return RowingBottomChartsSwitcherContainerBinding.bind(root);
  }

  @NonNull
  public static RowingBottomChartsSwitcherContainerBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not enforced at run time, so a null is rejected here with a
    // NullPointerException that names the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // chartsSwitcher and rootView end up as the same Switcher. A view of any other class throws
    // ClassCastException here.
    Switcher chartsSwitcher = (Switcher) rootView;

    return new RowingBottomChartsSwitcherContainerBinding((Switcher) rootView, chartsSwitcher);
  }
}
