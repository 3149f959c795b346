/*
 * Wraps the video_rowing_curve_chart layout, whose FrameLayout root is the only view it exposes.
 * No child is looked up, so bind just checks for null and casts, and both inflate overloads
 * delegate to it.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.zalnenia.R;

public final class VideoRowingCurveChartBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private VideoRowingCurveChartBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoRowingCurveChartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoRowingCurveChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.video_rowing_curve_chart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoRowingCurveChartBinding bind(@NonNull View rootView) {
    // The null check is explicit because @NonNull is not enforced at runtime. The resulting
    // message names the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another type throws ClassCastException here.
    return new VideoRowingCurveChartBinding((FrameLayout) rootView);
  }
}
