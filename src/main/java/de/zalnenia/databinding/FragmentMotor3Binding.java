/*
 * Gives typed access to the views of the fragment_motor_3 layout: a nested ConstraintLayout, three
 * LineChart views from the MPAndroidChart library, two Buttons and a TextView under a
 * ConstraintLayout root. inflate builds the layout and passes the root to bind, which finds each
 * of the seven children by ID and calls the private constructor. If a child is missing, bind
 * instead throws NullPointerException naming the first missing ID. All fields are final after
 * construction.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.LineChart;

import de.zalnenia.R;

public final class FragmentMotor3Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clFly;

  @NonNull
  public final LineChart motorChart;

  @NonNull
  public final LineChart motorChartX;

  @NonNull
  public final LineChart motorChartZ;

  @NonNull
  public final Button showDetailButton;

  /**
   * Typed as Button, so the view found under spinner_rpm must be a Button or a subclass. The
   * generic result of findChildViewById is cast to this type at the assignment in bind.
   */
  @NonNull
  public final Button spinnerRpm;

  @NonNull
  public final TextView tvInputTitle;

  private FragmentMotor3Binding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clFly, @NonNull LineChart motorChart,
      @NonNull LineChart motorChartX, @NonNull LineChart motorChartZ,
      @NonNull Button showDetailButton, @NonNull Button spinnerRpm,
      @NonNull TextView tvInputTitle) {
    this.rootView = rootView;
    this.clFly = clFly;
    this.motorChart = motorChart;
    this.motorChartX = motorChartX;
    this.motorChartZ = motorChartZ;
    this.showDetailButton = showDetailButton;
    this.spinnerRpm = spinnerRpm;
    this.tvInputTitle = tvInputTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMotor3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMotor3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters, and attaching happens through addView, so parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_motor_3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMotor3Binding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and a null result breaks out with id still holding the failing
    // ID. For example, if motor_chart_x is missing, clFly and motor_chart are found first and the
    // exception names motor_chart_x.
    missingId: {
      id = R.id.clFly;
      ConstraintLayout clFly = ViewBindings.findChildViewById(rootView, id);
      if (clFly == null) {
        break missingId;
      }

      id = R.id.motor_chart;
      LineChart motorChart = ViewBindings.findChildViewById(rootView, id);
      if (motorChart == null) {
        break missingId;
      }

      id = R.id.motor_chart_x;
      LineChart motorChartX = ViewBindings.findChildViewById(rootView, id);
      if (motorChartX == null) {
        break missingId;
      }

      id = R.id.motor_chart_z;
      LineChart motorChartZ = ViewBindings.findChildViewById(rootView, id);
      if (motorChartZ == null) {
        break missingId;
      }

      id = R.id.show_detail_button;
      Button showDetailButton = ViewBindings.findChildViewById(rootView, id);
      if (showDetailButton == null) {
        break missingId;
      }

      id = R.id.spinner_rpm;
      Button spinnerRpm = ViewBindings.findChildViewById(rootView, id);
      if (spinnerRpm == null) {
        break missingId;
      }

      id = R.id.tv_input_title;
      TextView tvInputTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvInputTitle == null) {
        break missingId;
      }

      // The root cast requires a ConstraintLayout top element, so any other root type throws
      // ClassCastException here even though every child was found.
      return new FragmentMotor3Binding((ConstraintLayout) rootView, clFly, motorChart, motorChartX,
          motorChartZ, showDetailButton, spinnerRpm, tvInputTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
