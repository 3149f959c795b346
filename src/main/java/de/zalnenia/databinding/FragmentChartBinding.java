/*
 * Binds the chart fragment layout to typed public fields: five ConstraintLayout sections, three
 * CombinedChart views, three FragmentContainerView slots, three buttons, a ProgressBar and a
 * SeekBar. The inflate overloads inflate the layout and pass it to bind. bind looks up all sixteen
 * children by id in field order. It builds the binding only if every lookup succeeds, and
 * otherwise throws naming the first missing id. Every public field of a returned binding is
 * therefore non-null and belongs to the same view tree returned by getRoot.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.CombinedChart;

import de.zalnenia.R;

public final class FragmentChartBinding implements ViewBinding {
  /**
   * bind casts the passed view to ConstraintLayout; a root of another type throws
   * ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clFly;

  @NonNull
  public final ConstraintLayout clGraphView;

  @NonNull
  public final ConstraintLayout clHandle;

  @NonNull
  public final ConstraintLayout clMotor;

  @NonNull
  public final ConstraintLayout clMotorView;

  @NonNull
  public final CombinedChart combinedChartXY;

  @NonNull
  public final CombinedChart combinedChartXZ;

  @NonNull
  public final CombinedChart combinedChartYZ;

  /**
   * The binding holds only the container view; it places no fragment into it.
   */
  @NonNull
  public final FragmentContainerView fwView;

  @NonNull
  public final FragmentContainerView handleView;

  @NonNull
  public final Button icvtDownButton;

  @NonNull
  public final Button icvtNoisyButton;

  @NonNull
  public final Button icvtUpButton;

  /**
   * The field name comes from the id m_progress, with the underscore dropped and the next letter
   * capitalised; manualProgress maps from manual_progress the same way.
   */
  @NonNull
  public final ProgressBar mProgress;

  @NonNull
  public final SeekBar manualProgress;

  @NonNull
  public final FragmentContainerView motorView;

  /**
   * Private, so bind is the only path that creates an instance, and only after all sixteen lookups
   * have succeeded.
   */
  private FragmentChartBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clFly, @NonNull ConstraintLayout clGraphView,
      @NonNull ConstraintLayout clHandle, @NonNull ConstraintLayout clMotor,
      @NonNull ConstraintLayout clMotorView, @NonNull CombinedChart combinedChartXY,
      @NonNull CombinedChart combinedChartXZ, @NonNull CombinedChart combinedChartYZ,
      @NonNull FragmentContainerView fwView, @NonNull FragmentContainerView handleView,
      @NonNull Button icvtDownButton, @NonNull Button icvtNoisyButton,
      @NonNull Button icvtUpButton, @NonNull ProgressBar mProgress,
      @NonNull SeekBar manualProgress, @NonNull FragmentContainerView motorView) {
    this.rootView = rootView;
    this.clFly = clFly;
    this.clGraphView = clGraphView;
    this.clHandle = clHandle;
    this.clMotor = clMotor;
    this.clMotorView = clMotorView;
    this.combinedChartXY = combinedChartXY;
    this.combinedChartXZ = combinedChartXZ;
    this.combinedChartYZ = combinedChartYZ;
    this.fwView = fwView;
    this.handleView = handleView;
    this.icvtDownButton = icvtDownButton;
    this.icvtNoisyButton = icvtNoisyButton;
    this.icvtUpButton = icvtUpButton;
    this.mProgress = mProgress;
    this.manualProgress = manualProgress;
    this.motorView = motorView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChartBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflater resolves no layout params from a parent and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself; the parent serves only for layout params. When
    // attachToParent is true, the view is added in the next step, which throws
    // NullPointerException on a null parent.
    View root = inflater.inflate(R.layout.fragment_chart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChartBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes id before its lookup and breaks on null, so after the block id holds the
    // first missing view in this order, and the message names that one even if later views are
    // also absent.
    missingId: {
      id = R.id.clFly;
      ConstraintLayout clFly = ViewBindings.findChildViewById(rootView, id);
      if (clFly == null) {
        break missingId;
      }

      id = R.id.clGraphView;
      ConstraintLayout clGraphView = ViewBindings.findChildViewById(rootView, id);
      if (clGraphView == null) {
        break missingId;
      }

      id = R.id.clHandle;
      ConstraintLayout clHandle = ViewBindings.findChildViewById(rootView, id);
      if (clHandle == null) {
        break missingId;
      }

      id = R.id.clMotor;
      ConstraintLayout clMotor = ViewBindings.findChildViewById(rootView, id);
      if (clMotor == null) {
        break missingId;
      }

      id = R.id.clMotorView;
      ConstraintLayout clMotorView = ViewBindings.findChildViewById(rootView, id);
      if (clMotorView == null) {
        break missingId;
      }

      id = R.id.combinedChartXY;
      // findChildViewById is generic, so the result goes straight into the chart type without a
      // cast; it yields null when no view under the root has this id.
      CombinedChart combinedChartXY = ViewBindings.findChildViewById(rootView, id);
      if (combinedChartXY == null) {
        break missingId;
      }

      id = R.id.combinedChartXZ;
      CombinedChart combinedChartXZ = ViewBindings.findChildViewById(rootView, id);
      if (combinedChartXZ == null) {
        break missingId;
      }

      id = R.id.combinedChartYZ;
      CombinedChart combinedChartYZ = ViewBindings.findChildViewById(rootView, id);
      if (combinedChartYZ == null) {
        break missingId;
      }

      id = R.id.fwView;
      FragmentContainerView fwView = ViewBindings.findChildViewById(rootView, id);
      if (fwView == null) {
        break missingId;
      }

      id = R.id.handleView;
      FragmentContainerView handleView = ViewBindings.findChildViewById(rootView, id);
      if (handleView == null) {
        break missingId;
      }

      id = R.id.icvtDownButton;
      Button icvtDownButton = ViewBindings.findChildViewById(rootView, id);
      if (icvtDownButton == null) {
        break missingId;
      }

      id = R.id.icvtNoisyButton;
      Button icvtNoisyButton = ViewBindings.findChildViewById(rootView, id);
      if (icvtNoisyButton == null) {
        break missingId;
      }

      id = R.id.icvtUpButton;
      Button icvtUpButton = ViewBindings.findChildViewById(rootView, id);
      if (icvtUpButton == null) {
        break missingId;
      }

      id = R.id.m_progress;
      ProgressBar mProgress = ViewBindings.findChildViewById(rootView, id);
      if (mProgress == null) {
        break missingId;
      }

      id = R.id.manual_progress;
      SeekBar manualProgress = ViewBindings.findChildViewById(rootView, id);
      if (manualProgress == null) {
        break missingId;
      }

      id = R.id.motorView;
      FragmentContainerView motorView = ViewBindings.findChildViewById(rootView, id);
      if (motorView == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups returned non-null; the root cast happens here, after
      // the children are found.
      return new FragmentChartBinding((ConstraintLayout) rootView, clFly, clGraphView, clHandle,
          clMotor, clMotorView, combinedChartXY, combinedChartXZ, combinedChartYZ, fwView,
          handleView, icvtDownButton, icvtNoisyButton, icvtUpButton, mProgress, manualProgress,
          motorView);
    }
    // Worked case: if clHandle is missing while clFly and clGraphView exist, id still holds
    // R.id.clHandle, and getResourceName gives its package:id/clHandle name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
