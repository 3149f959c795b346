/*
 * Holds typed references to the views of the fragment_motor4_encoder layout so callers can reach
 * them without repeated id lookups. Callers either inflate the layout through one of the two
 * inflate methods, both of which end in bind, or call bind directly on a view tree they inflated
 * themselves. bind resolves every required id in a fixed order and fails on the first absent one.
 * Otherwise it passes all views to the private constructor, which stores them in final fields. The
 * object keeps no other state, and getRoot returns the top ConstraintLayout for the caller to
 * attach or display.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.activities.tools.VerticalSeekBar;
import de.zalnenia.frontend.custumviews.OscPlotterSurfaceView;

/**
 * Implements ViewBinding so generic code can ask for the root through getRoot. Each instance
 * refers to exactly one inflated view tree and keeps references to its views for as long as the
 * instance is reachable.
 */
public final class FragmentMotor4EncoderBinding implements ViewBinding {
  /**
   * The top view of the tree handed to bind, kept private and exposed only through getRoot. bind
   * casts it to ConstraintLayout, so a layout whose top element is another type fails there with a
   * ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound from R.id.btn_freeze. Every public view field here is final and set once by the
   * constructor. Each is non-null because bind refuses to build an instance when any lookup comes
   * back empty.
   */
  @NonNull
  public final Button btnFreeze;

  @NonNull
  public final CheckBox cbAutoScale;

  @NonNull
  public final CheckBox cbEnabled;

  @NonNull
  public final CheckBox cbLogValues;

  /**
   * clMotorView and clSelectedSensor come from camelCase ids (R.id.clMotorView,
   * R.id.clSelectedSensor), while most neighbouring fields come from snake_case ids such as
   * R.id.cl_speed_accl. Renaming an id in the layout removes its R.id constant, so the matching
   * lookup in bind must change as well.
   */
  @NonNull
  public final ConstraintLayout clMotorView;

  @NonNull
  public final ConstraintLayout clSelectedSensor;

  @NonNull
  public final ConstraintLayout clSpeedAccl;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final Button downBtn;

  @NonNull
  public final EditText etD;

  @NonNull
  public final EditText etDD;

  @NonNull
  public final EditText etI;

  @NonNull
  public final EditText etID;

  /**
   * etMRpm and tvRpm are bound from separate ids (R.id.et_m_rpm, R.id.tv_rpm). Likewise etMaxSpeed
   * and etMaxAcceleration each have a TextView counterpart, tvMaxSpeed and tvMaxAcceleration, that
   * is a distinct view.
   */
  @NonNull
  public final EditText etMRpm;

  @NonNull
  public final EditText etMaxAcceleration;

  @NonNull
  public final EditText etMaxSpeed;

  @NonNull
  public final EditText etNegPwm;

  @NonNull
  public final EditText etP;

  @NonNull
  public final EditText etPD;

  @NonNull
  public final EditText etPosPwm;

  /**
   * Bound from R.id.last_value, a different view from tvLastValue (R.id.tv_last_value).
   * maxY/tvMaxY, minY/tvMinY and yScaleFactor/tvYScaleFactor are similar pairs of separate
   * TextViews, so setting text on one of a pair leaves the other unchanged.
   */
  @NonNull
  public final TextView lastValue;

  @NonNull
  public final LinearLayout llPids;

  @NonNull
  public final Button loopBtn;

  @NonNull
  public final ProgressBar mProgress;

  @NonNull
  public final SeekBar manualProgress;

  @NonNull
  public final TextView maxY;

  @NonNull
  public final TextView minY;

  /**
   * A custom OscPlotterSurfaceView, found by id like the platform widgets. The lookup in bind
   * casts to this type, so the layout element with id osc must be this class or a subclass.
   */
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

  /**
   * Uses the project's VerticalSeekBar rather than the platform SeekBar used by manualProgress.
   * The same type rule applies at its lookup in bind.
   */
  @NonNull
  public final VerticalSeekBar seekBarYPosition;

  @NonNull
  public final Button sendBtn;

  @NonNull
  public final Button startStopTestButton;

  @NonNull
  public final Button stopBtn;

  @NonNull
  public final TextView tvLastValue;

  @NonNull
  public final TextView tvMaxAcceleration;

  @NonNull
  public final TextView tvMaxSpeed;

  @NonNull
  public final TextView tvMaxY;

  @NonNull
  public final TextView tvMinY;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvNp;

  @NonNull
  public final TextView tvOutput;

  @NonNull
  public final TextView tvPp;

  @NonNull
  public final TextView tvRpm;

  @NonNull
  public final TextView tvStartStopValue;

  @NonNull
  public final TextView tvYScaleFactor;

  @NonNull
  public final Button upBtn;

  @NonNull
  public final Button upDownBtn;

  @NonNull
  public final TextView yScaleFactor;

  /**
   * Private so that instances come only from bind, which guarantees every argument is a found
   * view. The parameter order must match the argument order in bind's final return. Many arguments
   * share a type, so a swap would still compile but would store the wrong view in a field.
   */
  private FragmentMotor4EncoderBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnFreeze,
      @NonNull CheckBox cbAutoScale, @NonNull CheckBox cbEnabled, @NonNull CheckBox cbLogValues,
      @NonNull ConstraintLayout clMotorView, @NonNull ConstraintLayout clSelectedSensor,
      @NonNull ConstraintLayout clSpeedAccl, @NonNull LinearLayout controls, @NonNull Button downBtn,
      @NonNull EditText etD, @NonNull EditText etDD, @NonNull EditText etI, @NonNull EditText etID,
      @NonNull EditText etMRpm, @NonNull EditText etMaxAcceleration, @NonNull EditText etMaxSpeed,
      @NonNull EditText etNegPwm, @NonNull EditText etP, @NonNull EditText etPD,
      @NonNull EditText etPosPwm, @NonNull TextView lastValue, @NonNull LinearLayout llPids,
      @NonNull Button loopBtn, @NonNull ProgressBar mProgress, @NonNull SeekBar manualProgress,
      @NonNull TextView maxY, @NonNull TextView minY, @NonNull OscPlotterSurfaceView osc,
      @NonNull TextView pushListFirebase, @NonNull RecyclerView recyclerView,
      @NonNull TextView reset, @NonNull Spinner rowingModeSpinner,
      @NonNull VerticalSeekBar seekBarYPosition, @NonNull Button sendBtn,
      @NonNull Button startStopTestButton, @NonNull Button stopBtn, @NonNull TextView tvLastValue,
      @NonNull TextView tvMaxAcceleration, @NonNull TextView tvMaxSpeed, @NonNull TextView tvMaxY,
      @NonNull TextView tvMinY, @NonNull TextView tvName, @NonNull TextView tvNp,
      @NonNull TextView tvOutput, @NonNull TextView tvPp, @NonNull TextView tvRpm,
      @NonNull TextView tvStartStopValue, @NonNull TextView tvYScaleFactor, @NonNull Button upBtn,
      @NonNull Button upDownBtn, @NonNull TextView yScaleFactor) {
    // Plain reference assignments with no null checks of their own. The @NonNull annotations only
    // document the guarantee that bind provides.
    this.rootView = rootView;
    this.btnFreeze = btnFreeze;
    this.cbAutoScale = cbAutoScale;
    this.cbEnabled = cbEnabled;
    this.cbLogValues = cbLogValues;
    this.clMotorView = clMotorView;
    this.clSelectedSensor = clSelectedSensor;
    this.clSpeedAccl = clSpeedAccl;
    this.controls = controls;
    this.downBtn = downBtn;
    this.etD = etD;
    this.etDD = etDD;
    this.etI = etI;
    this.etID = etID;
    this.etMRpm = etMRpm;
    this.etMaxAcceleration = etMaxAcceleration;
    this.etMaxSpeed = etMaxSpeed;
    this.etNegPwm = etNegPwm;
    this.etP = etP;
    this.etPD = etPD;
    this.etPosPwm = etPosPwm;
    this.lastValue = lastValue;
    this.llPids = llPids;
    this.loopBtn = loopBtn;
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
    this.sendBtn = sendBtn;
    this.startStopTestButton = startStopTestButton;
    this.stopBtn = stopBtn;
    this.tvLastValue = tvLastValue;
    this.tvMaxAcceleration = tvMaxAcceleration;
    this.tvMaxSpeed = tvMaxSpeed;
    this.tvMaxY = tvMaxY;
    this.tvMinY = tvMinY;
    this.tvName = tvName;
    this.tvNp = tvNp;
    this.tvOutput = tvOutput;
    this.tvPp = tvPp;
    this.tvRpm = tvRpm;
    this.tvStartStopValue = tvStartStopValue;
    this.tvYScaleFactor = tvYScaleFactor;
    this.upBtn = upBtn;
    this.upDownBtn = upDownBtn;
    this.yScaleFactor = yScaleFactor;
  }

  /**
   * Returns the same object bind received as its argument, narrowed to ConstraintLayout. It is
   * never null for an instance built by bind.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflating without a parent. With a null parent and attachToParent false, the root
   * gets no layout parameters from a container and is attached nowhere, so the caller must add
   * getRoot to a hierarchy itself.
   */
  @NonNull
  public static FragmentMotor4EncoderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false. With true and a null parent,
   * parent.addView throws a NullPointerException after inflation.
   */
  @NonNull
  public static FragmentMotor4EncoderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot fixed at false even when the caller asked to attach.
    // LayoutInflater still uses parent, when given, to build the root's layout parameters. It also
    // returns the layout's own top view instead of parent, and that top view is what bind needs as
    // its argument.
    View root = inflater.inflate(R.layout.fragment_motor4_encoder, parent, false);
    // Attaching here, after inflation, gives the same result as attachToRoot true while keeping
    // root pointing at the layout's top view.
    if (attachToParent) {
      parent.addView(root);
    }
    // Inflation and binding run together, so a layout missing a required id fails here with the
    // exception thrown by bind.
    return bind(root);
  }

  /**
   * Accepts any view tree, inflated here or elsewhere, whose top view is a ConstraintLayout
   * containing every required id. The lookups run on each call, so binding the same tree twice
   * yields two objects that refer to the same views.
   */
  @NonNull
  public static FragmentMotor4EncoderBinding bind(@NonNull View rootView) {
    // Looks up every required view in turn; the first one not found breaks out with its id.
    int id;
    // The labeled block has two exits. The return at its end runs when all lookups succeed.
    // Otherwise a break skips straight to the error lines after the block, with id still holding
    // the constant of the view that failed.
    missingId: {
      id = R.id.btn_freeze;
      // findChildViewById is generic, so the result is cast to Button at this assignment. An
      // element with this id but an unrelated type throws ClassCastException instead of taking the
      // null path.
      Button btnFreeze = ViewBindings.findChildViewById(rootView, id);
      if (btnFreeze == null) {
        break missingId;
      }

      // id is reassigned before every lookup so that, after a break, the error names exactly the
      // view that failed. Example: if btn_freeze is found but cb_auto_scale is not, the break just
      // below leaves id equal to R.id.cb_auto_scale, and the later lookups never run.
      id = R.id.cb_auto_scale;
      CheckBox cbAutoScale = ViewBindings.findChildViewById(rootView, id);
      if (cbAutoScale == null) {
        break missingId;
      }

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

      id = R.id.cl_speed_accl;
      ConstraintLayout clSpeedAccl = ViewBindings.findChildViewById(rootView, id);
      if (clSpeedAccl == null) {
        break missingId;
      }

      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.down_btn;
      Button downBtn = ViewBindings.findChildViewById(rootView, id);
      if (downBtn == null) {
        break missingId;
      }

      id = R.id.et_d;
      EditText etD = ViewBindings.findChildViewById(rootView, id);
      if (etD == null) {
        break missingId;
      }

      id = R.id.et_d_d;
      EditText etDD = ViewBindings.findChildViewById(rootView, id);
      if (etDD == null) {
        break missingId;
      }

      id = R.id.et_i;
      EditText etI = ViewBindings.findChildViewById(rootView, id);
      if (etI == null) {
        break missingId;
      }

      id = R.id.et_i_d;
      EditText etID = ViewBindings.findChildViewById(rootView, id);
      if (etID == null) {
        break missingId;
      }

      id = R.id.et_m_rpm;
      EditText etMRpm = ViewBindings.findChildViewById(rootView, id);
      if (etMRpm == null) {
        break missingId;
      }

      id = R.id.et_max_acceleration;
      EditText etMaxAcceleration = ViewBindings.findChildViewById(rootView, id);
      if (etMaxAcceleration == null) {
        break missingId;
      }

      id = R.id.et_max_speed;
      EditText etMaxSpeed = ViewBindings.findChildViewById(rootView, id);
      if (etMaxSpeed == null) {
        break missingId;
      }

      id = R.id.et_neg_pwm;
      EditText etNegPwm = ViewBindings.findChildViewById(rootView, id);
      if (etNegPwm == null) {
        break missingId;
      }

      id = R.id.et_p;
      EditText etP = ViewBindings.findChildViewById(rootView, id);
      if (etP == null) {
        break missingId;
      }

      id = R.id.et_p_d;
      EditText etPD = ViewBindings.findChildViewById(rootView, id);
      if (etPD == null) {
        break missingId;
      }

      id = R.id.et_pos_pwm;
      EditText etPosPwm = ViewBindings.findChildViewById(rootView, id);
      if (etPosPwm == null) {
        break missingId;
      }

      id = R.id.last_value;
      TextView lastValue = ViewBindings.findChildViewById(rootView, id);
      if (lastValue == null) {
        break missingId;
      }

      id = R.id.ll_pids;
      LinearLayout llPids = ViewBindings.findChildViewById(rootView, id);
      if (llPids == null) {
        break missingId;
      }

      id = R.id.loop_btn;
      Button loopBtn = ViewBindings.findChildViewById(rootView, id);
      if (loopBtn == null) {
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

      id = R.id.send_btn;
      Button sendBtn = ViewBindings.findChildViewById(rootView, id);
      if (sendBtn == null) {
        break missingId;
      }

      id = R.id.start_stop_test_button;
      Button startStopTestButton = ViewBindings.findChildViewById(rootView, id);
      if (startStopTestButton == null) {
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

      id = R.id.tv_max_acceleration;
      TextView tvMaxAcceleration = ViewBindings.findChildViewById(rootView, id);
      if (tvMaxAcceleration == null) {
        break missingId;
      }

      id = R.id.tv_max_speed;
      TextView tvMaxSpeed = ViewBindings.findChildViewById(rootView, id);
      if (tvMaxSpeed == null) {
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

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_np;
      TextView tvNp = ViewBindings.findChildViewById(rootView, id);
      if (tvNp == null) {
        break missingId;
      }

      id = R.id.tv_output;
      TextView tvOutput = ViewBindings.findChildViewById(rootView, id);
      if (tvOutput == null) {
        break missingId;
      }

      id = R.id.tv_pp;
      TextView tvPp = ViewBindings.findChildViewById(rootView, id);
      if (tvPp == null) {
        break missingId;
      }

      id = R.id.tv_rpm;
      TextView tvRpm = ViewBindings.findChildViewById(rootView, id);
      if (tvRpm == null) {
        break missingId;
      }

      id = R.id.tv_start_stop_value;
      TextView tvStartStopValue = ViewBindings.findChildViewById(rootView, id);
      if (tvStartStopValue == null) {
        break missingId;
      }

      id = R.id.tv_y_scale_factor;
      TextView tvYScaleFactor = ViewBindings.findChildViewById(rootView, id);
      if (tvYScaleFactor == null) {
        break missingId;
      }

      id = R.id.up_btn;
      Button upBtn = ViewBindings.findChildViewById(rootView, id);
      if (upBtn == null) {
        break missingId;
      }

      id = R.id.up_down_btn;
      Button upDownBtn = ViewBindings.findChildViewById(rootView, id);
      if (upDownBtn == null) {
        break missingId;
      }

      id = R.id.y_scale_factor;
      TextView yScaleFactor = ViewBindings.findChildViewById(rootView, id);
      if (yScaleFactor == null) {
        break missingId;
      }

      // Reached only when every lookup above succeeded. The cast of rootView happens here, after
      // the lookups. A tree that contains every id but whose top view is not a ConstraintLayout
      // therefore fails with ClassCastException, not with the missing-view exception.
      return new FragmentMotor4EncoderBinding((ConstraintLayout) rootView, btnFreeze, cbAutoScale,
          cbEnabled, cbLogValues, clMotorView, clSelectedSensor, clSpeedAccl, controls, downBtn,
          etD, etDD, etI, etID, etMRpm, etMaxAcceleration, etMaxSpeed, etNegPwm, etP, etPD,
          etPosPwm, lastValue, llPids, loopBtn, mProgress, manualProgress, maxY, minY, osc,
          pushListFirebase, recyclerView, reset, rowingModeSpinner, seekBarYPosition, sendBtn,
          startStopTestButton, stopBtn, tvLastValue, tvMaxAcceleration, tvMaxSpeed, tvMaxY,
          tvMinY, tvName, tvNp, tvOutput, tvPp, tvRpm, tvStartStopValue, tvYScaleFactor, upBtn,
          upDownBtn, yScaleFactor);
    }
    // getResourceName turns the int id into its full "package:type/entry" name, such as one ending
    // in id/cb_auto_scale, so the message is readable. It throws Resources.NotFoundException if
    // the id is unknown to rootView's resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null so callers never receive a binding with absent views. Only
    // the first missing id is reported, so several missing views surface one at a time as each is
    // added to the layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
