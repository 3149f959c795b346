/*
 * Gives typed access to the ConstraintLayout root of support_arrow_frag_layout and 26 views found
 * beneath it by id: eight ConstraintLayouts, ten TextViews, three FragmentContainerViews, two
 * ProgressBars, a NewHeader, a CheckBox and a Button. Either inflate overload creates the tree and
 * passes it to bind. bind casts the root, runs the 26 lookups in a fixed order and calls the
 * private constructor only when none of them returned null. The root is stored twice, as rootView
 * and as background, and all fields are final, so an instance stays tied to one tree.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.NewHeader;

public final class SupportArrowFragLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not looked up by id: bind assigns the root itself, so this is the same object getRoot()
   * returns.
   */
  @NonNull
  public final ConstraintLayout background;

  @NonNull
  public final ConstraintLayout clFlywheel;

  @NonNull
  public final ConstraintLayout clHandle;

  @NonNull
  public final ConstraintLayout clMotor;

  @NonNull
  public final ConstraintLayout clProgressbar;

  @NonNull
  public final ConstraintLayout clSeatSensor;

  @NonNull
  public final ConstraintLayout clSensorTest;

  @NonNull
  public final ConstraintLayout clSensors;

  @NonNull
  public final TextView flywheel;

  /**
   * First of three FragmentContainerView fields, with handleView and motorView; the binding holds
   * only the container view, not any fragment placed in it.
   */
  @NonNull
  public final FragmentContainerView fwView;

  @NonNull
  public final TextView handle;

  @NonNull
  public final FragmentContainerView handleView;

  @NonNull
  public final NewHeader headerArrowSupport;

  @NonNull
  public final TextView inBarText;

  @NonNull
  public final TextView inBarTextSensor;

  @NonNull
  public final TextView inBarTextSmall;

  @NonNull
  public final TextView motor;

  @NonNull
  public final TextView motorBar;

  @NonNull
  public final FragmentContainerView motorView;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ConstraintLayout rlHintLayout;

  @NonNull
  public final TextView seatSensor;

  @NonNull
  public final TextView seatSensorConnectivity;

  @NonNull
  public final ProgressBar seatSensorProgress;

  @NonNull
  public final TextView sensor;

  @NonNull
  public final CheckBox supportCheckbox;

  @NonNull
  public final Button testPatternBtn;

  /**
   * Parameters follow field order, and rootView and background receive the same object from bind.
   * Eight parameters are ConstraintLayout and ten are TextView, so the argument list in bind must
   * keep exactly this order: swapping two of one type still compiles and silently binds each field
   * to the other's view.
   */
  private SupportArrowFragLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout background, @NonNull ConstraintLayout clFlywheel,
      @NonNull ConstraintLayout clHandle, @NonNull ConstraintLayout clMotor,
      @NonNull ConstraintLayout clProgressbar, @NonNull ConstraintLayout clSeatSensor,
      @NonNull ConstraintLayout clSensorTest, @NonNull ConstraintLayout clSensors,
      @NonNull TextView flywheel, @NonNull FragmentContainerView fwView, @NonNull TextView handle,
      @NonNull FragmentContainerView handleView, @NonNull NewHeader headerArrowSupport,
      @NonNull TextView inBarText, @NonNull TextView inBarTextSensor,
      @NonNull TextView inBarTextSmall, @NonNull TextView motor, @NonNull TextView motorBar,
      @NonNull FragmentContainerView motorView, @NonNull ProgressBar progress,
      @NonNull ConstraintLayout rlHintLayout, @NonNull TextView seatSensor,
      @NonNull TextView seatSensorConnectivity, @NonNull ProgressBar seatSensorProgress,
      @NonNull TextView sensor, @NonNull CheckBox supportCheckbox, @NonNull Button testPatternBtn) {
    this.rootView = rootView;
    this.background = background;
    this.clFlywheel = clFlywheel;
    this.clHandle = clHandle;
    this.clMotor = clMotor;
    this.clProgressbar = clProgressbar;
    this.clSeatSensor = clSeatSensor;
    this.clSensorTest = clSensorTest;
    this.clSensors = clSensors;
    this.flywheel = flywheel;
    this.fwView = fwView;
    this.handle = handle;
    this.handleView = handleView;
    this.headerArrowSupport = headerArrowSupport;
    this.inBarText = inBarText;
    this.inBarTextSensor = inBarTextSensor;
    this.inBarTextSmall = inBarTextSmall;
    this.motor = motor;
    this.motorBar = motorBar;
    this.motorView = motorView;
    this.progress = progress;
    this.rlHintLayout = rlHintLayout;
    this.seatSensor = seatSensor;
    this.seatSensorConnectivity = seatSensorConnectivity;
    this.seatSensorProgress = seatSensorProgress;
    this.sensor = sensor;
    this.supportCheckbox = supportCheckbox;
    this.testPatternBtn = testPatternBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SupportArrowFragLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the caller must add getRoot() to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SupportArrowFragLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; when attachToParent is true, addView attaches the
    // root before bind runs, and a null parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.support_arrow_frag_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SupportArrowFragLayoutBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException even when every id is present.
      ConstraintLayout background = (ConstraintLayout) rootView;

      // Lookups follow field order and stop at the first null, so each call reports only one
      // missing id; if cl_motor and progress are both absent, the message names cl_motor and
      // progress is never checked.
      id = R.id.cl_flywheel;
      ConstraintLayout clFlywheel = ViewBindings.findChildViewById(rootView, id);
      if (clFlywheel == null) {
        break missingId;
      }

      id = R.id.cl_handle;
      ConstraintLayout clHandle = ViewBindings.findChildViewById(rootView, id);
      if (clHandle == null) {
        break missingId;
      }

      id = R.id.cl_motor;
      ConstraintLayout clMotor = ViewBindings.findChildViewById(rootView, id);
      if (clMotor == null) {
        break missingId;
      }

      id = R.id.clProgressbar;
      ConstraintLayout clProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (clProgressbar == null) {
        break missingId;
      }

      id = R.id.cl_seat_sensor;
      ConstraintLayout clSeatSensor = ViewBindings.findChildViewById(rootView, id);
      if (clSeatSensor == null) {
        break missingId;
      }

      id = R.id.cl_sensor_test;
      ConstraintLayout clSensorTest = ViewBindings.findChildViewById(rootView, id);
      if (clSensorTest == null) {
        break missingId;
      }

      id = R.id.clSensors;
      ConstraintLayout clSensors = ViewBindings.findChildViewById(rootView, id);
      if (clSensors == null) {
        break missingId;
      }

      id = R.id.flywheel;
      TextView flywheel = ViewBindings.findChildViewById(rootView, id);
      if (flywheel == null) {
        break missingId;
      }

      id = R.id.fwView;
      FragmentContainerView fwView = ViewBindings.findChildViewById(rootView, id);
      if (fwView == null) {
        break missingId;
      }

      id = R.id.handle;
      TextView handle = ViewBindings.findChildViewById(rootView, id);
      if (handle == null) {
        break missingId;
      }

      id = R.id.handleView;
      FragmentContainerView handleView = ViewBindings.findChildViewById(rootView, id);
      if (handleView == null) {
        break missingId;
      }

      id = R.id.header_arrow_support;
      // findChildViewById returns its result typed to the receiving variable, so an id that exists
      // on a view of another class fails here with ClassCastException instead of the missing-view
      // message.
      NewHeader headerArrowSupport = ViewBindings.findChildViewById(rootView, id);
      if (headerArrowSupport == null) {
        break missingId;
      }

      id = R.id.in_bar_text;
      TextView inBarText = ViewBindings.findChildViewById(rootView, id);
      if (inBarText == null) {
        break missingId;
      }

      id = R.id.in_bar_text_sensor;
      TextView inBarTextSensor = ViewBindings.findChildViewById(rootView, id);
      if (inBarTextSensor == null) {
        break missingId;
      }

      id = R.id.in_bar_text_small;
      TextView inBarTextSmall = ViewBindings.findChildViewById(rootView, id);
      if (inBarTextSmall == null) {
        break missingId;
      }

      id = R.id.motor;
      TextView motor = ViewBindings.findChildViewById(rootView, id);
      if (motor == null) {
        break missingId;
      }

      id = R.id.motorBar;
      TextView motorBar = ViewBindings.findChildViewById(rootView, id);
      if (motorBar == null) {
        break missingId;
      }

      id = R.id.motorView;
      FragmentContainerView motorView = ViewBindings.findChildViewById(rootView, id);
      if (motorView == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.rl_hint_layout;
      ConstraintLayout rlHintLayout = ViewBindings.findChildViewById(rootView, id);
      if (rlHintLayout == null) {
        break missingId;
      }

      id = R.id.seat_sensor;
      TextView seatSensor = ViewBindings.findChildViewById(rootView, id);
      if (seatSensor == null) {
        break missingId;
      }

      id = R.id.seatSensorConnectivity;
      TextView seatSensorConnectivity = ViewBindings.findChildViewById(rootView, id);
      if (seatSensorConnectivity == null) {
        break missingId;
      }

      id = R.id.seatSensorProgress;
      ProgressBar seatSensorProgress = ViewBindings.findChildViewById(rootView, id);
      if (seatSensorProgress == null) {
        break missingId;
      }

      id = R.id.sensor;
      TextView sensor = ViewBindings.findChildViewById(rootView, id);
      if (sensor == null) {
        break missingId;
      }

      // The last two lookups, support_checkbox and test_pattern_btn, run only after all 24 earlier
      // ids resolved; a layout lacking only test_pattern_btn still fails the whole bind.
      id = R.id.support_checkbox;
      CheckBox supportCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (supportCheckbox == null) {
        break missingId;
      }

      id = R.id.test_pattern_btn;
      Button testPatternBtn = ViewBindings.findChildViewById(rootView, id);
      if (testPatternBtn == null) {
        break missingId;
      }

      // Reached only when all 26 lookups returned non-null; the repeated cast of rootView cannot
      // fail here because the same cast already succeeded for background.
      return new SupportArrowFragLayoutBinding((ConstraintLayout) rootView, background, clFlywheel,
          clHandle, clMotor, clProgressbar, clSeatSensor, clSensorTest, clSensors, flywheel, fwView,
          handle, handleView, headerArrowSupport, inBarText, inBarTextSensor, inBarTextSmall, motor,
          motorBar, motorView, progress, rlHintLayout, seatSensor, seatSensorConnectivity,
          seatSensorProgress, sensor, supportCheckbox, testPatternBtn);
    }
    // id still holds the value set just before the failed lookup, since every break follows that
    // assignment; getResourceName turns it into the resource's name so the message is readable
    // instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The error surfaces as NullPointerException even though no null was dereferenced, so only
    // callers catching that type will see it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
