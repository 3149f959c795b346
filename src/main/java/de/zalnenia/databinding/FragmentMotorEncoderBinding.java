/*
 * Holds direct references to the views of the motor-encoder fragment layout, so callers read
 * fields instead of searching the view tree. Both inflate overloads turn the layout resource into
 * a view tree and hand its root to bind. bind looks up every child id in a fixed sequence and
 * builds the instance only when all of them are found. If any id is absent, bind stops at the
 * first gap and throws a NullPointerException naming that id, so a partly filled binding is never
 * created. The object holds no state beyond these final references, which the private constructor
 * sets once.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.CombinedChart;

import de.zalnenia.R;
import de.zalnenia.frontend.activities.tools.VerticalSeekBar;
import de.zalnenia.frontend.custumviews.OscPlotterSurfaceView;

public final class FragmentMotorEncoderBinding implements ViewBinding {
  /**
   * Top-level view of the inflated layout, returned by getRoot; every public field refers to a
   * view that bind found beneath it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnFreeze;

  @NonNull
  public final Button buttonClear;

  @NonNull
  public final Button buttonDeleteMeasurement;

  @NonNull
  public final CheckBox cbAutoScale;

  @NonNull
  public final CheckBox cbEnabled;

  @NonNull
  public final CheckBox cbLogValues;

  @NonNull
  public final ConstraintLayout clMotorView;

  @NonNull
  public final ConstraintLayout clSelectedSensor;

  @NonNull
  public final CombinedChart combinedChart;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final EditText etSingleInput;

  @NonNull
  public final FragmentContainerView fragmentContainerView;

  @NonNull
  public final Button icvtDownButton;

  @NonNull
  public final Button icvtNoisyButton;

  @NonNull
  public final Button icvtUpButton;

  /**
   * Bound from last_value, which is a different id from tv_last_value behind tvLastValue;
   * maxY/tvMaxY, minY/tvMinY and yScaleFactor/tvYScaleFactor are split the same way, so changing
   * one view of a pair does not touch the other.
   */
  @NonNull
  public final TextView lastValue;

  @NonNull
  public final ProgressBar mProgress;

  @NonNull
  public final SeekBar manualProgress;

  @NonNull
  public final TextView maxY;

  @NonNull
  public final TextView minY;

  @NonNull
  public final OscPlotterSurfaceView osc;

  @NonNull
  public final TextView pushListFirebase;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView reset;

  @NonNull
  public final Spinner rowingModeSpinner;

  @NonNull
  public final VerticalSeekBar seekBarYPosition;

  @NonNull
  public final Spinner spinnerStartOption;

  @NonNull
  public final Button startBtn;

  @NonNull
  public final Button stopBtn;

  @NonNull
  public final TextView tvLastValue;

  @NonNull
  public final TextView tvMaxY;

  @NonNull
  public final TextView tvMinY;

  @NonNull
  public final TextView tvMotorResult;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvYScaleFactor;

  @NonNull
  public final TextView yScaleFactor;

  /**
   * Private, so instances come only from bind, which has already checked each argument for null;
   * the constructor itself copies the references without checking them.
   */
  private FragmentMotorEncoderBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnFreeze,
      @NonNull Button buttonClear, @NonNull Button buttonDeleteMeasurement,
      @NonNull CheckBox cbAutoScale, @NonNull CheckBox cbEnabled, @NonNull CheckBox cbLogValues,
      @NonNull ConstraintLayout clMotorView, @NonNull ConstraintLayout clSelectedSensor,
      @NonNull CombinedChart combinedChart, @NonNull LinearLayout controls,
      @NonNull EditText etSingleInput, @NonNull FragmentContainerView fragmentContainerView,
      @NonNull Button icvtDownButton, @NonNull Button icvtNoisyButton, @NonNull Button icvtUpButton,
      @NonNull TextView lastValue, @NonNull ProgressBar mProgress, @NonNull SeekBar manualProgress,
      @NonNull TextView maxY, @NonNull TextView minY, @NonNull OscPlotterSurfaceView osc,
      @NonNull TextView pushListFirebase, @NonNull RecyclerView recyclerView,
      @NonNull TextView reset, @NonNull Spinner rowingModeSpinner,
      @NonNull VerticalSeekBar seekBarYPosition, @NonNull Spinner spinnerStartOption,
      @NonNull Button startBtn, @NonNull Button stopBtn, @NonNull TextView tvLastValue,
      @NonNull TextView tvMaxY, @NonNull TextView tvMinY, @NonNull TextView tvMotorResult,
      @NonNull TextView tvName, @NonNull TextView tvYScaleFactor, @NonNull TextView yScaleFactor) {
    this.rootView = rootView;
    this.btnFreeze = btnFreeze;
    this.buttonClear = buttonClear;
    this.buttonDeleteMeasurement = buttonDeleteMeasurement;
    this.cbAutoScale = cbAutoScale;
    this.cbEnabled = cbEnabled;
    this.cbLogValues = cbLogValues;
    this.clMotorView = clMotorView;
    this.clSelectedSensor = clSelectedSensor;
    this.combinedChart = combinedChart;
    this.controls = controls;
    this.etSingleInput = etSingleInput;
    this.fragmentContainerView = fragmentContainerView;
    this.icvtDownButton = icvtDownButton;
    this.icvtNoisyButton = icvtNoisyButton;
    this.icvtUpButton = icvtUpButton;
    this.lastValue = lastValue;
    this.mProgress = mProgress;
    this.manualProgress = manualProgress;
    this.maxY = maxY;
    this.minY = minY;
    this.osc = osc;
    this.pushListFirebase = pushListFirebase;
    this.recyclerView = recyclerView;
    this.reset = reset;
    this.rowingModeSpinner = rowingModeSpinner;
    this.seekBarYPosition = seekBarYPosition;
    this.spinnerStartOption = spinnerStartOption;
    this.startBtn = startBtn;
    this.stopBtn = stopBtn;
    this.tvLastValue = tvLastValue;
    this.tvMaxY = tvMaxY;
    this.tvMinY = tvMinY;
    this.tvMotorResult = tvMotorResult;
    this.tvName = tvName;
    this.tvYScaleFactor = tvYScaleFactor;
    this.yScaleFactor = yScaleFactor;
  }

  /**
   * Returns the same ConstraintLayout passed to the constructor, which is the view handed to bind,
   * cast to that type.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the layout's root gets no layout params from
   * a parent and the caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static FragmentMotorEncoderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, because addView is called on it; with a
   * null parent and attachToParent false this behaves like the one-argument overload.
   */
  @NonNull
  public static FragmentMotorEncoderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater give the root layout params
    // suited to parent without adding it yet, so the view can be attached explicitly just below.
    View root = inflater.inflate(R.layout.fragment_motor_encoder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attaching, so a lookup failure still throws even though the view has
    // already been added to parent.
    return bind(root);
  }

  /**
   * Works on any view whose tree uses this layout's ids, not only one produced by inflate;
   * rootView must be a ConstraintLayout or the cast at the end throws ClassCastException.
   */
  @NonNull
  public static FragmentMotorEncoderBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be named in the exception.
    int id;
    // Labelled block: every failed lookup breaks out of it and falls through to the throw below,
    // while a complete set of views returns from inside, so the code after the block runs only on
    // failure.
    missingId: {
      // Lookups run in alphabetical order of the field names, and id always holds the id of the
      // lookup in progress, which is what the failure path reports.
      id = R.id.btn_freeze;
      // The result type is inferred from the variable, so a view that exists under this id but has
      // another class causes a ClassCastException here instead of the missing-view error.
      Button btnFreeze = ViewBindings.findChildViewById(rootView, id);
      if (btnFreeze == null) {
        break missingId;
      }

      id = R.id.button_clear;
      Button buttonClear = ViewBindings.findChildViewById(rootView, id);
      if (buttonClear == null) {
        break missingId;
      }

      id = R.id.button_delete_measurement;
      Button buttonDeleteMeasurement = ViewBindings.findChildViewById(rootView, id);
      if (buttonDeleteMeasurement == null) {
        break missingId;
      }

      id = R.id.cb_auto_scale;
      CheckBox cbAutoScale = ViewBindings.findChildViewById(rootView, id);
      if (cbAutoScale == null) {
        break missingId;
      }

      // Example: if cb_enabled is absent but the four ids before it are present, id is set to
      // cb_enabled, the null check breaks out, and the views from cb_log_values onward are never
      // searched, so only cb_enabled is named.
      id = R.id.cb_enabled;
      CheckBox cbEnabled = ViewBindings.findChildViewById(rootView, id);
      if (cbEnabled == null) {
        break missingId;
      }

      id = R.id.cb_log_values;
      CheckBox cbLogValues = ViewBindings.findChildViewById(rootView, id);
      if (cbLogValues == null) {
        break missingId;
      }

      id = R.id.clMotorView;
      ConstraintLayout clMotorView = ViewBindings.findChildViewById(rootView, id);
      if (clMotorView == null) {
        break missingId;
      }

      id = R.id.clSelectedSensor;
      ConstraintLayout clSelectedSensor = ViewBindings.findChildViewById(rootView, id);
      if (clSelectedSensor == null) {
        break missingId;
      }

      id = R.id.combinedChart;
      CombinedChart combinedChart = ViewBindings.findChildViewById(rootView, id);
      if (combinedChart == null) {
        break missingId;
      }

      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.et_single_input;
      EditText etSingleInput = ViewBindings.findChildViewById(rootView, id);
      if (etSingleInput == null) {
        break missingId;
      }

      id = R.id.fragment_container_view;
      FragmentContainerView fragmentContainerView = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainerView == null) {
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

      id = R.id.last_value;
      TextView lastValue = ViewBindings.findChildViewById(rootView, id);
      if (lastValue == null) {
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

      id = R.id.max_y;
      TextView maxY = ViewBindings.findChildViewById(rootView, id);
      if (maxY == null) {
        break missingId;
      }

      id = R.id.min_y;
      TextView minY = ViewBindings.findChildViewById(rootView, id);
      if (minY == null) {
        break missingId;
      }

      id = R.id.osc;
      // OscPlotterSurfaceView here and VerticalSeekBar further down are classes of this app's own
      // package; the layout must declare them under these ids with these exact types for the
      // lookups to succeed.
      OscPlotterSurfaceView osc = ViewBindings.findChildViewById(rootView, id);
      if (osc == null) {
        break missingId;
      }

      id = R.id.pushListFirebase;
      TextView pushListFirebase = ViewBindings.findChildViewById(rootView, id);
      if (pushListFirebase == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.reset;
      TextView reset = ViewBindings.findChildViewById(rootView, id);
      if (reset == null) {
        break missingId;
      }

      id = R.id.rowing_mode_spinner;
      Spinner rowingModeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (rowingModeSpinner == null) {
        break missingId;
      }

      id = R.id.seekBarYPosition;
      VerticalSeekBar seekBarYPosition = ViewBindings.findChildViewById(rootView, id);
      if (seekBarYPosition == null) {
        break missingId;
      }

      id = R.id.spinner_start_option;
      Spinner spinnerStartOption = ViewBindings.findChildViewById(rootView, id);
      if (spinnerStartOption == null) {
        break missingId;
      }

      id = R.id.startBtn;
      Button startBtn = ViewBindings.findChildViewById(rootView, id);
      if (startBtn == null) {
        break missingId;
      }

      id = R.id.stop_btn;
      Button stopBtn = ViewBindings.findChildViewById(rootView, id);
      if (stopBtn == null) {
        break missingId;
      }

      id = R.id.tv_last_value;
      TextView tvLastValue = ViewBindings.findChildViewById(rootView, id);
      if (tvLastValue == null) {
        break missingId;
      }

      id = R.id.tv_max_y;
      TextView tvMaxY = ViewBindings.findChildViewById(rootView, id);
      if (tvMaxY == null) {
        break missingId;
      }

      id = R.id.tv_min_y;
      TextView tvMinY = ViewBindings.findChildViewById(rootView, id);
      if (tvMinY == null) {
        break missingId;
      }

      id = R.id.tvMotorResult;
      TextView tvMotorResult = ViewBindings.findChildViewById(rootView, id);
      if (tvMotorResult == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_y_scale_factor;
      TextView tvYScaleFactor = ViewBindings.findChildViewById(rootView, id);
      if (tvYScaleFactor == null) {
        break missingId;
      }

      // Last lookup; reaching the return below means every earlier check passed, so no constructor
      // argument is null.
      id = R.id.y_scale_factor;
      TextView yScaleFactor = ViewBindings.findChildViewById(rootView, id);
      if (yScaleFactor == null) {
        break missingId;
      }

      // The cast assumes the layout's top view is a ConstraintLayout, matching the type of
      // rootView and getRoot.
      return new FragmentMotorEncoderBinding((ConstraintLayout) rootView, btnFreeze, buttonClear,
          buttonDeleteMeasurement, cbAutoScale, cbEnabled, cbLogValues, clMotorView, clSelectedSensor,
          combinedChart, controls, etSingleInput, fragmentContainerView, icvtDownButton,
          icvtNoisyButton, icvtUpButton, lastValue, mProgress, manualProgress, maxY, minY, osc,
          pushListFirebase, recyclerView, reset, rowingModeSpinner, seekBarYPosition,
          spinnerStartOption, startBtn, stopBtn, tvLastValue, tvMaxY, tvMinY, tvMotorResult, tvName,
          tvYScaleFactor, yScaleFactor);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/entry form, so the message names the view, for example ending in id/cb_enabled.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception also propagates out of both inflate overloads, since they delegate to bind
    // without catching it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
