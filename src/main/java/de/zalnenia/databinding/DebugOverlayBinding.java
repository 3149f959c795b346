/*
 * Holds direct references to the widgets of the debug_overlay layout so callers can reach them
 * without doing their own id lookups. A caller can inflate the layout through either inflate
 * overload, both of which end in bind, or pass a tree built elsewhere straight to bind. bind looks
 * up each required view by id in a fixed order. Only when every lookup succeeds does it call the
 * private constructor, which stores the root and each view in a final field. If any lookup comes
 * back null, construction stops and bind throws, naming the first resource id that was not found.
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.suke.widget.SwitchButton;

import de.zalnenia.R;

/**
 * Implements ViewBinding so generic code can ask any binding for its root view through getRoot.
 * Instances are immutable: every field is final and is assigned only in the private constructor.
 * Only bind calls that constructor, so an object of this class exists only for a tree in which
 * each listed id was found.
 */
public final class DebugOverlayBinding implements ViewBinding {
  /**
   * The view handed to bind. It is kept as a RelativeLayout because bind casts it to that type
   * before construction, and getRoot returns it with that type.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public field below is non-null once an instance exists, because bind gives up before
   * construction if any lookup returns null, so callers may use them without null checks. The
   * field order matches both the lookup order in bind and the parameter order of the constructor.
   */
  @NonNull
  public final CheckBox accelerateCheckbox;

  /**
   * accelerationProgress and the other SeekBar fields are ProgressBar subclasses with a draggable
   * thumb, so callers can attach change listeners to them. The plain ProgressBar fields further
   * down do not have that hook.
   */
  @NonNull
  public final SeekBar accelerationProgress;

  @NonNull
  public final Button applyErgoId;

  /**
   * boardEraseButton and boardEraseButton1 through boardEraseButton4 are five separate views with
   * five separate ids. bind checks each one on its own, so the layout must supply all five.
   */
  @NonNull
  public final Button boardEraseButton;

  @NonNull
  public final Button boardEraseButton1;

  @NonNull
  public final Button boardEraseButton2;

  @NonNull
  public final Button boardEraseButton3;

  @NonNull
  public final Button boardEraseButton4;

  @NonNull
  public final Button boardRestartButton;

  @NonNull
  public final Button buttonMotorTest2;

  @NonNull
  public final Button calibrateICVTButton;

  /**
   * clEee is a LinearLayout while clUnpin below is a ConstraintLayout. The declared type of each
   * field must match the element in the layout, because bind assigns each lookup result straight
   * to that type. A mismatch fails with a ClassCastException inside bind rather than with the
   * missing-id exception.
   */
  @NonNull
  public final LinearLayout clEee;

  @NonNull
  public final ConstraintLayout clUnpin;

  @NonNull
  public final Button clearCalibrationButton;

  @NonNull
  public final Button clearFlywheelDecelerationButton;

  @NonNull
  public final Button crashAbutton;

  @NonNull
  public final LinearLayout crashBar;

  @NonNull
  public final Button crashHbutton;

  @NonNull
  public final Button crashUibutton;

  @NonNull
  public final Button ctl1;

  @NonNull
  public final Button ctl2;

  @NonNull
  public final Button ctl3;

  /**
   * dProgress, iProgress, manualProgress and pProgress share the SeekBar type but are independent
   * views. Nothing in this class links their values or ranges.
   */
  @NonNull
  public final SeekBar dProgress;

  @NonNull
  public final Button databaseDump;

  @NonNull
  public final Button databaseDump2;

  @NonNull
  public final Button databaseDump3;

  /**
   * databaseProgress is a ProgressBar and has no user-drag callbacks. The three dump and three
   * restore buttons around it are looked up as six distinct ids, so all six must be present.
   */
  @NonNull
  public final ProgressBar databaseProgress;

  @NonNull
  public final Button databaseRestore;

  @NonNull
  public final Button databaseRestore2;

  @NonNull
  public final Button databaseRestore3;

  @NonNull
  public final Button dcMaxSet;

  @NonNull
  public final Button dcMinSet;

  @NonNull
  public final Button debugCloseApp;

  @NonNull
  public final Button debugDeleteData;

  @NonNull
  public final Button debugUnpinApp;

  /**
   * TextView fields such as this one, ergoId, hardwareDisplayState, ipAddress, stepperRpm and
   * usbState are exposed as plain views. The binding writes no text into them, so their content is
   * whatever the layout or the callers set.
   */
  @NonNull
  public final TextView decelerationWatchdogHealth;

  /**
   * LinearLayout fields such as this one, crashBar, infoLines, maxMinBtn, rsdLayout and
   * simulatorButtons give one reference to a whole group of views. Changing such a group's
   * visibility or children therefore affects everything inside it at once.
   */
  @NonNull
  public final LinearLayout eightElevenAnalyzer;

  @NonNull
  public final TextView ergoId;

  /**
   * The only EditText in the binding. The binding exposes the view itself, so reading the typed
   * text, validating it or adding input filters is left to callers.
   */
  @NonNull
  public final EditText ergoIdOverride;

  @NonNull
  public final Button fakeCalibrationButton;

  @NonNull
  public final Button fakeDrop;

  @NonNull
  public final Button firmwareLock;

  /**
   * fwView, handleView and motorView are FragmentContainerView instances. The binding holds only
   * these container views, not any fragment that may be placed inside them.
   */
  @NonNull
  public final FragmentContainerView fwView;

  @NonNull
  public final FragmentContainerView handleView;

  @NonNull
  public final TextView hardwareDisplayState;

  /**
   * hardwareHandleInversion and resistanceSpeedDependency use SwitchButton from the
   * com.suke.widget library rather than a platform switch. Their state and listener methods
   * therefore come from that library, and the layout must declare that exact class for these ids.
   */
  @NonNull
  public final SwitchButton hardwareHandleInversion;

  @NonNull
  public final Button hideButton;

  @NonNull
  public final SeekBar iProgress;

  @NonNull
  public final Button icvtDownButton;

  @NonNull
  public final Button icvtNoisyButton;

  @NonNull
  public final Button icvtUpButton;

  @NonNull
  public final LinearLayout infoLines;

  @NonNull
  public final TextView ipAddress;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final LinearLayout linearLayout3;

  @NonNull
  public final LinearLayout llAccelView;

  @NonNull
  public final LinearLayout llpidView;

  @NonNull
  public final SeekBar manualProgress;

  @NonNull
  public final LinearLayout maxMinBtn;

  @NonNull
  public final FragmentContainerView motorView;

  /**
   * myRecyclerView is bound like any other view; this class sets no adapter on it.
   */
  @NonNull
  public final RecyclerView myRecyclerView;

  @NonNull
  public final Button overlayLock;

  @NonNull
  public final SeekBar pProgress;

  @NonNull
  public final Button pmoButton;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button reboot;

  @NonNull
  public final SwitchButton resistanceSpeedDependency;

  @NonNull
  public final LinearLayout rsdLayout;

  @NonNull
  public final Button runProfile1;

  @NonNull
  public final Button runProfile2;

  @NonNull
  public final Button sendAccelerationVal;

  @NonNull
  public final Button sendPidVal;

  @NonNull
  public final Button setICVT;

  @NonNull
  public final Button showChallengeMode;

  @NonNull
  public final Button shutdown;

  @NonNull
  public final ProgressBar simulationHandleProgress;

  @NonNull
  public final ProgressBar simulationProgress;

  @NonNull
  public final ProgressBar simulationRunnablesProgress;

  @NonNull
  public final LinearLayout simulatorButtons;

  @NonNull
  public final Button startMotorTst;

  @NonNull
  public final Button startRecorder;

  @NonNull
  public final Button startSimulation;

  @NonNull
  public final TextView stepperRpm;

  @NonNull
  public final Button stepperRpmDown;

  @NonNull
  public final Button stepperRpmUp;

  @NonNull
  public final Button stopRecorder;

  @NonNull
  public final TextView tvAccelerate;

  @NonNull
  public final TextView tvD;

  @NonNull
  public final TextView tvI;

  @NonNull
  public final TextView tvPidDef;

  @NonNull
  public final TextView tvPrintAcceleratedValues;

  @NonNull
  public final TextView tvPrintPIDvalues;

  @NonNull
  public final TextView tvSimulationMessage;

  @NonNull
  public final TextView tvSimulationRunnablesMessage;

  @NonNull
  public final Button usbChEnable;

  @NonNull
  public final Button usbCtrlSend;

  @NonNull
  public final TextView usbState;

  @NonNull
  public final ScrollView view1;

  @NonNull
  public final LinearLayout view2;

  @NonNull
  public final Button viewSelector;

  /**
   * viewSwitcher is a ViewSwitcher, which shows one of at most two children at a time. The binding
   * only exposes it, so which child is visible depends on calls made outside this class.
   */
  @NonNull
  public final ViewSwitcher viewSwitcher;

  @NonNull
  public final Button vrButton;

  /**
   * Private so that bind is the only way to obtain an instance. It stores each argument unchanged
   * and checks none of them, relying on bind to have rejected every null lookup first.
   */
  private DebugOverlayBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckBox accelerateCheckbox, @NonNull SeekBar accelerationProgress,
      @NonNull Button applyErgoId, @NonNull Button boardEraseButton,
      @NonNull Button boardEraseButton1, @NonNull Button boardEraseButton2,
      @NonNull Button boardEraseButton3, @NonNull Button boardEraseButton4,
      @NonNull Button boardRestartButton, @NonNull Button buttonMotorTest2,
      @NonNull Button calibrateICVTButton, @NonNull LinearLayout clEee,
      @NonNull ConstraintLayout clUnpin, @NonNull Button clearCalibrationButton,
      @NonNull Button clearFlywheelDecelerationButton, @NonNull Button crashAbutton,
      @NonNull LinearLayout crashBar, @NonNull Button crashHbutton, @NonNull Button crashUibutton,
      @NonNull Button ctl1, @NonNull Button ctl2, @NonNull Button ctl3, @NonNull SeekBar dProgress,
      @NonNull Button databaseDump, @NonNull Button databaseDump2, @NonNull Button databaseDump3,
      @NonNull ProgressBar databaseProgress, @NonNull Button databaseRestore,
      @NonNull Button databaseRestore2, @NonNull Button databaseRestore3, @NonNull Button dcMaxSet,
      @NonNull Button dcMinSet, @NonNull Button debugCloseApp, @NonNull Button debugDeleteData,
      @NonNull Button debugUnpinApp, @NonNull TextView decelerationWatchdogHealth,
      @NonNull LinearLayout eightElevenAnalyzer, @NonNull TextView ergoId,
      @NonNull EditText ergoIdOverride, @NonNull Button fakeCalibrationButton,
      @NonNull Button fakeDrop, @NonNull Button firmwareLock,
      @NonNull FragmentContainerView fwView, @NonNull FragmentContainerView handleView,
      @NonNull TextView hardwareDisplayState, @NonNull SwitchButton hardwareHandleInversion,
      @NonNull Button hideButton, @NonNull SeekBar iProgress, @NonNull Button icvtDownButton,
      @NonNull Button icvtNoisyButton, @NonNull Button icvtUpButton,
      @NonNull LinearLayout infoLines, @NonNull TextView ipAddress,
      @NonNull LinearLayout linearLayout, @NonNull LinearLayout linearLayout3,
      @NonNull LinearLayout llAccelView, @NonNull LinearLayout llpidView,
      @NonNull SeekBar manualProgress, @NonNull LinearLayout maxMinBtn,
      @NonNull FragmentContainerView motorView, @NonNull RecyclerView myRecyclerView,
      @NonNull Button overlayLock, @NonNull SeekBar pProgress, @NonNull Button pmoButton,
      @NonNull ProgressBar progress, @NonNull ProgressBar progressBar, @NonNull Button reboot,
      @NonNull SwitchButton resistanceSpeedDependency, @NonNull LinearLayout rsdLayout,
      @NonNull Button runProfile1, @NonNull Button runProfile2,
      @NonNull Button sendAccelerationVal, @NonNull Button sendPidVal, @NonNull Button setICVT,
      @NonNull Button showChallengeMode, @NonNull Button shutdown,
      @NonNull ProgressBar simulationHandleProgress, @NonNull ProgressBar simulationProgress,
      @NonNull ProgressBar simulationRunnablesProgress, @NonNull LinearLayout simulatorButtons,
      @NonNull Button startMotorTst, @NonNull Button startRecorder,
      @NonNull Button startSimulation, @NonNull TextView stepperRpm,
      @NonNull Button stepperRpmDown, @NonNull Button stepperRpmUp, @NonNull Button stopRecorder,
      @NonNull TextView tvAccelerate, @NonNull TextView tvD, @NonNull TextView tvI,
      @NonNull TextView tvPidDef, @NonNull TextView tvPrintAcceleratedValues,
      @NonNull TextView tvPrintPIDvalues, @NonNull TextView tvSimulationMessage,
      @NonNull TextView tvSimulationRunnablesMessage, @NonNull Button usbChEnable,
      @NonNull Button usbCtrlSend, @NonNull TextView usbState, @NonNull ScrollView view1,
      @NonNull LinearLayout view2, @NonNull Button viewSelector,
      @NonNull ViewSwitcher viewSwitcher, @NonNull Button vrButton) {
    // rootView stays private, unlike the child fields, and is reached through getRoot as the
    // ViewBinding interface requires.
    this.rootView = rootView;
    // Each line copies one parameter into the field of the same name. Adding a view means adding a
    // field, a parameter, an assignment here, a lookup in bind and an argument in bind's
    // constructor call. bind's arguments are positional, and many parameters share the type
    // Button, so an out-of-order argument would still compile but silently wire the wrong button.
    this.accelerateCheckbox = accelerateCheckbox;
    this.accelerationProgress = accelerationProgress;
    this.applyErgoId = applyErgoId;
    this.boardEraseButton = boardEraseButton;
    this.boardEraseButton1 = boardEraseButton1;
    this.boardEraseButton2 = boardEraseButton2;
    this.boardEraseButton3 = boardEraseButton3;
    this.boardEraseButton4 = boardEraseButton4;
    this.boardRestartButton = boardRestartButton;
    this.buttonMotorTest2 = buttonMotorTest2;
    this.calibrateICVTButton = calibrateICVTButton;
    this.clEee = clEee;
    this.clUnpin = clUnpin;
    this.clearCalibrationButton = clearCalibrationButton;
    this.clearFlywheelDecelerationButton = clearFlywheelDecelerationButton;
    this.crashAbutton = crashAbutton;
    this.crashBar = crashBar;
    this.crashHbutton = crashHbutton;
    this.crashUibutton = crashUibutton;
    this.ctl1 = ctl1;
    this.ctl2 = ctl2;
    this.ctl3 = ctl3;
    this.dProgress = dProgress;
    this.databaseDump = databaseDump;
    this.databaseDump2 = databaseDump2;
    this.databaseDump3 = databaseDump3;
    this.databaseProgress = databaseProgress;
    this.databaseRestore = databaseRestore;
    this.databaseRestore2 = databaseRestore2;
    this.databaseRestore3 = databaseRestore3;
    this.dcMaxSet = dcMaxSet;
    this.dcMinSet = dcMinSet;
    this.debugCloseApp = debugCloseApp;
    this.debugDeleteData = debugDeleteData;
    this.debugUnpinApp = debugUnpinApp;
    this.decelerationWatchdogHealth = decelerationWatchdogHealth;
    this.eightElevenAnalyzer = eightElevenAnalyzer;
    this.ergoId = ergoId;
    this.ergoIdOverride = ergoIdOverride;
    this.fakeCalibrationButton = fakeCalibrationButton;
    this.fakeDrop = fakeDrop;
    this.firmwareLock = firmwareLock;
    this.fwView = fwView;
    this.handleView = handleView;
    this.hardwareDisplayState = hardwareDisplayState;
    this.hardwareHandleInversion = hardwareHandleInversion;
    this.hideButton = hideButton;
    this.iProgress = iProgress;
    this.icvtDownButton = icvtDownButton;
    this.icvtNoisyButton = icvtNoisyButton;
    this.icvtUpButton = icvtUpButton;
    this.infoLines = infoLines;
    this.ipAddress = ipAddress;
    this.linearLayout = linearLayout;
    this.linearLayout3 = linearLayout3;
    this.llAccelView = llAccelView;
    this.llpidView = llpidView;
    this.manualProgress = manualProgress;
    this.maxMinBtn = maxMinBtn;
    this.motorView = motorView;
    this.myRecyclerView = myRecyclerView;
    this.overlayLock = overlayLock;
    this.pProgress = pProgress;
    this.pmoButton = pmoButton;
    this.progress = progress;
    this.progressBar = progressBar;
    this.reboot = reboot;
    this.resistanceSpeedDependency = resistanceSpeedDependency;
    this.rsdLayout = rsdLayout;
    this.runProfile1 = runProfile1;
    this.runProfile2 = runProfile2;
    this.sendAccelerationVal = sendAccelerationVal;
    this.sendPidVal = sendPidVal;
    this.setICVT = setICVT;
    this.showChallengeMode = showChallengeMode;
    this.shutdown = shutdown;
    this.simulationHandleProgress = simulationHandleProgress;
    this.simulationProgress = simulationProgress;
    this.simulationRunnablesProgress = simulationRunnablesProgress;
    this.simulatorButtons = simulatorButtons;
    this.startMotorTst = startMotorTst;
    this.startRecorder = startRecorder;
    this.startSimulation = startSimulation;
    this.stepperRpm = stepperRpm;
    this.stepperRpmDown = stepperRpmDown;
    this.stepperRpmUp = stepperRpmUp;
    this.stopRecorder = stopRecorder;
    this.tvAccelerate = tvAccelerate;
    this.tvD = tvD;
    this.tvI = tvI;
    this.tvPidDef = tvPidDef;
    this.tvPrintAcceleratedValues = tvPrintAcceleratedValues;
    this.tvPrintPIDvalues = tvPrintPIDvalues;
    this.tvSimulationMessage = tvSimulationMessage;
    this.tvSimulationRunnablesMessage = tvSimulationRunnablesMessage;
    this.usbChEnable = usbChEnable;
    this.usbCtrlSend = usbCtrlSend;
    this.usbState = usbState;
    this.view1 = view1;
    this.view2 = view2;
    this.viewSelector = viewSelector;
    this.viewSwitcher = viewSwitcher;
    this.vrButton = vrButton;
  }

  /**
   * Returns the RelativeLayout that bind received, declared with the narrower type so callers need
   * no cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Overload for when there is no parent. It delegates with a null parent and attachToParent
   * false, so the inflated tree comes back detached.
   */
  @NonNull
  public static DebugOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates debug_overlay and binds it. When attachToParent is true, parent must be non-null
   * because parent.addView is then called on it. When it is false, parent may be null and is only
   * passed to the inflater.
   */
  @NonNull
  public static DebugOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true. Passing the
    // parent still lets the inflater build layout parameters for the new root from it. Passing
    // false also makes inflate return the inflated root instead of the parent, which bind needs:
    // it casts its argument to RelativeLayout and searches below it.
    View root = inflater.inflate(R.layout.debug_overlay, parent, false);
    if (attachToParent) {
      // addView runs before bind, so if bind then throws because an id is not found, the inflated
      // tree has already been added to parent and stays there.
      parent.addView(root);
    }
    // Binding runs on the root of the inflated layout, not on parent, so lookups cannot pick up
    // views with the same ids that belong to the parent's other children.
    return bind(root);
  }

  /**
   * Works on a tree inflated anywhere. rootView must be a RelativeLayout and must contain every
   * required id below it; otherwise this throws instead of returning.
   */
  @NonNull
  public static DebugOverlayBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the id of the lookup
    // that failed. That id is then turned into a resource name for the error message.
    int id;
    // A labeled block used as an early exit. Each failed lookup breaks out of it, skipping the
    // constructor call and falling through to the throw after the block. Only a pass in which
    // every lookup succeeds reaches the return inside.
    missingId: {
      // id is assigned before each lookup, so at any break it names exactly the view that was
      // being searched for.
      id = R.id.accelerate_checkbox;
      // findChildViewById searches below rootView for the id and returns null when it is absent.
      // The result is assigned to the declared widget type, so a view of a different class
      // carrying this id fails with a ClassCastException at this assignment, not with the
      // missing-id exception.
      CheckBox accelerateCheckbox = ViewBindings.findChildViewById(rootView, id);
      // A null result ends the whole pass, and the remaining views are not searched, so only the
      // first absent id in this order is reported. For example, if both ctl2 and vr_button were
      // absent, the message would name ctl2, and vr_button would surface only after ctl2 is
      // restored.
      if (accelerateCheckbox == null) {
        break missingId;
      }

      // Suppose accelerate_checkbox is found but acceleration_progress is not. When the break
      // happens, id still holds acceleration_progress, so the exception names that resource and
      // not the checkbox.
      id = R.id.acceleration_progress;
      SeekBar accelerationProgress = ViewBindings.findChildViewById(rootView, id);
      if (accelerationProgress == null) {
        break missingId;
      }

      id = R.id.apply_ergo_id;
      Button applyErgoId = ViewBindings.findChildViewById(rootView, id);
      if (applyErgoId == null) {
        break missingId;
      }

      id = R.id.boardEraseButton;
      Button boardEraseButton = ViewBindings.findChildViewById(rootView, id);
      if (boardEraseButton == null) {
        break missingId;
      }

      id = R.id.boardEraseButton1;
      Button boardEraseButton1 = ViewBindings.findChildViewById(rootView, id);
      if (boardEraseButton1 == null) {
        break missingId;
      }

      id = R.id.boardEraseButton2;
      Button boardEraseButton2 = ViewBindings.findChildViewById(rootView, id);
      if (boardEraseButton2 == null) {
        break missingId;
      }

      id = R.id.boardEraseButton3;
      Button boardEraseButton3 = ViewBindings.findChildViewById(rootView, id);
      if (boardEraseButton3 == null) {
        break missingId;
      }

      id = R.id.boardEraseButton4;
      Button boardEraseButton4 = ViewBindings.findChildViewById(rootView, id);
      if (boardEraseButton4 == null) {
        break missingId;
      }

      id = R.id.boardRestartButton;
      Button boardRestartButton = ViewBindings.findChildViewById(rootView, id);
      if (boardRestartButton == null) {
        break missingId;
      }

      id = R.id.button_motor_test2;
      Button buttonMotorTest2 = ViewBindings.findChildViewById(rootView, id);
      if (buttonMotorTest2 == null) {
        break missingId;
      }

      id = R.id.calibrateICVTButton;
      Button calibrateICVTButton = ViewBindings.findChildViewById(rootView, id);
      if (calibrateICVTButton == null) {
        break missingId;
      }

      id = R.id.clEee;
      LinearLayout clEee = ViewBindings.findChildViewById(rootView, id);
      if (clEee == null) {
        break missingId;
      }

      id = R.id.clUnpin;
      ConstraintLayout clUnpin = ViewBindings.findChildViewById(rootView, id);
      if (clUnpin == null) {
        break missingId;
      }

      id = R.id.clearCalibrationButton;
      Button clearCalibrationButton = ViewBindings.findChildViewById(rootView, id);
      if (clearCalibrationButton == null) {
        break missingId;
      }

      // Resource ids mix naming styles, such as clear_flywheel_deceleration_button next to
      // clearCalibrationButton. The lookup uses each id exactly as written in the layout, while
      // the field names are camel-case forms of them.
      id = R.id.clear_flywheel_deceleration_button;
      Button clearFlywheelDecelerationButton = ViewBindings.findChildViewById(rootView, id);
      if (clearFlywheelDecelerationButton == null) {
        break missingId;
      }

      id = R.id.crash_abutton;
      Button crashAbutton = ViewBindings.findChildViewById(rootView, id);
      if (crashAbutton == null) {
        break missingId;
      }

      id = R.id.crash_bar;
      LinearLayout crashBar = ViewBindings.findChildViewById(rootView, id);
      if (crashBar == null) {
        break missingId;
      }

      id = R.id.crash_hbutton;
      Button crashHbutton = ViewBindings.findChildViewById(rootView, id);
      if (crashHbutton == null) {
        break missingId;
      }

      id = R.id.crash_uibutton;
      Button crashUibutton = ViewBindings.findChildViewById(rootView, id);
      if (crashUibutton == null) {
        break missingId;
      }

      id = R.id.ctl1;
      Button ctl1 = ViewBindings.findChildViewById(rootView, id);
      if (ctl1 == null) {
        break missingId;
      }

      id = R.id.ctl2;
      Button ctl2 = ViewBindings.findChildViewById(rootView, id);
      if (ctl2 == null) {
        break missingId;
      }

      id = R.id.ctl3;
      Button ctl3 = ViewBindings.findChildViewById(rootView, id);
      if (ctl3 == null) {
        break missingId;
      }

      id = R.id.d_progress;
      SeekBar dProgress = ViewBindings.findChildViewById(rootView, id);
      if (dProgress == null) {
        break missingId;
      }

      id = R.id.databaseDump;
      Button databaseDump = ViewBindings.findChildViewById(rootView, id);
      if (databaseDump == null) {
        break missingId;
      }

      id = R.id.databaseDump2;
      Button databaseDump2 = ViewBindings.findChildViewById(rootView, id);
      if (databaseDump2 == null) {
        break missingId;
      }

      id = R.id.databaseDump3;
      Button databaseDump3 = ViewBindings.findChildViewById(rootView, id);
      if (databaseDump3 == null) {
        break missingId;
      }

      id = R.id.databaseProgress;
      ProgressBar databaseProgress = ViewBindings.findChildViewById(rootView, id);
      if (databaseProgress == null) {
        break missingId;
      }

      id = R.id.databaseRestore;
      Button databaseRestore = ViewBindings.findChildViewById(rootView, id);
      if (databaseRestore == null) {
        break missingId;
      }

      id = R.id.databaseRestore2;
      Button databaseRestore2 = ViewBindings.findChildViewById(rootView, id);
      if (databaseRestore2 == null) {
        break missingId;
      }

      id = R.id.databaseRestore3;
      Button databaseRestore3 = ViewBindings.findChildViewById(rootView, id);
      if (databaseRestore3 == null) {
        break missingId;
      }

      id = R.id.dc_max_set;
      Button dcMaxSet = ViewBindings.findChildViewById(rootView, id);
      if (dcMaxSet == null) {
        break missingId;
      }

      id = R.id.dc_min_set;
      Button dcMinSet = ViewBindings.findChildViewById(rootView, id);
      if (dcMinSet == null) {
        break missingId;
      }

      id = R.id.debug_close_app;
      Button debugCloseApp = ViewBindings.findChildViewById(rootView, id);
      if (debugCloseApp == null) {
        break missingId;
      }

      id = R.id.debug_delete_data;
      Button debugDeleteData = ViewBindings.findChildViewById(rootView, id);
      if (debugDeleteData == null) {
        break missingId;
      }

      id = R.id.debug_unpin_app;
      Button debugUnpinApp = ViewBindings.findChildViewById(rootView, id);
      if (debugUnpinApp == null) {
        break missingId;
      }

      id = R.id.decelerationWatchdogHealth;
      TextView decelerationWatchdogHealth = ViewBindings.findChildViewById(rootView, id);
      if (decelerationWatchdogHealth == null) {
        break missingId;
      }

      id = R.id.eight_eleven_analyzer;
      LinearLayout eightElevenAnalyzer = ViewBindings.findChildViewById(rootView, id);
      if (eightElevenAnalyzer == null) {
        break missingId;
      }

      id = R.id.ergo_id;
      TextView ergoId = ViewBindings.findChildViewById(rootView, id);
      if (ergoId == null) {
        break missingId;
      }

      id = R.id.ergo_id_override;
      EditText ergoIdOverride = ViewBindings.findChildViewById(rootView, id);
      if (ergoIdOverride == null) {
        break missingId;
      }

      id = R.id.fakeCalibrationButton;
      Button fakeCalibrationButton = ViewBindings.findChildViewById(rootView, id);
      if (fakeCalibrationButton == null) {
        break missingId;
      }

      id = R.id.fakeDrop;
      Button fakeDrop = ViewBindings.findChildViewById(rootView, id);
      if (fakeDrop == null) {
        break missingId;
      }

      id = R.id.firmwareLock;
      Button firmwareLock = ViewBindings.findChildViewById(rootView, id);
      if (firmwareLock == null) {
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

      id = R.id.hardwareDisplayState;
      TextView hardwareDisplayState = ViewBindings.findChildViewById(rootView, id);
      if (hardwareDisplayState == null) {
        break missingId;
      }

      id = R.id.hardware_handle_inversion;
      SwitchButton hardwareHandleInversion = ViewBindings.findChildViewById(rootView, id);
      if (hardwareHandleInversion == null) {
        break missingId;
      }

      id = R.id.hideButton;
      Button hideButton = ViewBindings.findChildViewById(rootView, id);
      if (hideButton == null) {
        break missingId;
      }

      id = R.id.i_progress;
      SeekBar iProgress = ViewBindings.findChildViewById(rootView, id);
      if (iProgress == null) {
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

      id = R.id.infoLines;
      LinearLayout infoLines = ViewBindings.findChildViewById(rootView, id);
      if (infoLines == null) {
        break missingId;
      }

      id = R.id.ipAddress;
      TextView ipAddress = ViewBindings.findChildViewById(rootView, id);
      if (ipAddress == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.linearLayout3;
      LinearLayout linearLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout3 == null) {
        break missingId;
      }

      id = R.id.llAccelView;
      LinearLayout llAccelView = ViewBindings.findChildViewById(rootView, id);
      if (llAccelView == null) {
        break missingId;
      }

      id = R.id.llpid_view;
      LinearLayout llpidView = ViewBindings.findChildViewById(rootView, id);
      if (llpidView == null) {
        break missingId;
      }

      id = R.id.manual_progress;
      SeekBar manualProgress = ViewBindings.findChildViewById(rootView, id);
      if (manualProgress == null) {
        break missingId;
      }

      id = R.id.maxMinBtn;
      LinearLayout maxMinBtn = ViewBindings.findChildViewById(rootView, id);
      if (maxMinBtn == null) {
        break missingId;
      }

      id = R.id.motorView;
      FragmentContainerView motorView = ViewBindings.findChildViewById(rootView, id);
      if (motorView == null) {
        break missingId;
      }

      id = R.id.myRecyclerView;
      RecyclerView myRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (myRecyclerView == null) {
        break missingId;
      }

      id = R.id.overlayLock;
      Button overlayLock = ViewBindings.findChildViewById(rootView, id);
      if (overlayLock == null) {
        break missingId;
      }

      id = R.id.p_progress;
      SeekBar pProgress = ViewBindings.findChildViewById(rootView, id);
      if (pProgress == null) {
        break missingId;
      }

      id = R.id.pmo_button;
      Button pmoButton = ViewBindings.findChildViewById(rootView, id);
      if (pmoButton == null) {
        break missingId;
      }

      // progress and progressBar are separate ids of the same type. Exchanging them in a lookup
      // would bind the wrong indicator without any error, because both pass the null check and the
      // type assignment.
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.reboot;
      Button reboot = ViewBindings.findChildViewById(rootView, id);
      if (reboot == null) {
        break missingId;
      }

      id = R.id.resistance_speed_dependency;
      SwitchButton resistanceSpeedDependency = ViewBindings.findChildViewById(rootView, id);
      if (resistanceSpeedDependency == null) {
        break missingId;
      }

      id = R.id.rsd_layout;
      LinearLayout rsdLayout = ViewBindings.findChildViewById(rootView, id);
      if (rsdLayout == null) {
        break missingId;
      }

      id = R.id.runProfile1;
      Button runProfile1 = ViewBindings.findChildViewById(rootView, id);
      if (runProfile1 == null) {
        break missingId;
      }

      id = R.id.runProfile2;
      Button runProfile2 = ViewBindings.findChildViewById(rootView, id);
      if (runProfile2 == null) {
        break missingId;
      }

      id = R.id.sendAccelerationVal;
      Button sendAccelerationVal = ViewBindings.findChildViewById(rootView, id);
      if (sendAccelerationVal == null) {
        break missingId;
      }

      id = R.id.sendPidVal;
      Button sendPidVal = ViewBindings.findChildViewById(rootView, id);
      if (sendPidVal == null) {
        break missingId;
      }

      id = R.id.setICVT;
      Button setICVT = ViewBindings.findChildViewById(rootView, id);
      if (setICVT == null) {
        break missingId;
      }

      id = R.id.show_challenge_mode;
      Button showChallengeMode = ViewBindings.findChildViewById(rootView, id);
      if (showChallengeMode == null) {
        break missingId;
      }

      id = R.id.shutdown;
      Button shutdown = ViewBindings.findChildViewById(rootView, id);
      if (shutdown == null) {
        break missingId;
      }

      id = R.id.simulationHandleProgress;
      ProgressBar simulationHandleProgress = ViewBindings.findChildViewById(rootView, id);
      if (simulationHandleProgress == null) {
        break missingId;
      }

      id = R.id.simulationProgress;
      ProgressBar simulationProgress = ViewBindings.findChildViewById(rootView, id);
      if (simulationProgress == null) {
        break missingId;
      }

      id = R.id.simulationRunnablesProgress;
      ProgressBar simulationRunnablesProgress = ViewBindings.findChildViewById(rootView, id);
      if (simulationRunnablesProgress == null) {
        break missingId;
      }

      id = R.id.simulatorButtons;
      LinearLayout simulatorButtons = ViewBindings.findChildViewById(rootView, id);
      if (simulatorButtons == null) {
        break missingId;
      }

      id = R.id.startMotorTst;
      Button startMotorTst = ViewBindings.findChildViewById(rootView, id);
      if (startMotorTst == null) {
        break missingId;
      }

      id = R.id.startRecorder;
      Button startRecorder = ViewBindings.findChildViewById(rootView, id);
      if (startRecorder == null) {
        break missingId;
      }

      id = R.id.startSimulation;
      Button startSimulation = ViewBindings.findChildViewById(rootView, id);
      if (startSimulation == null) {
        break missingId;
      }

      id = R.id.stepperRpm;
      TextView stepperRpm = ViewBindings.findChildViewById(rootView, id);
      if (stepperRpm == null) {
        break missingId;
      }

      id = R.id.stepperRpmDown;
      Button stepperRpmDown = ViewBindings.findChildViewById(rootView, id);
      if (stepperRpmDown == null) {
        break missingId;
      }

      id = R.id.stepperRpmUp;
      Button stepperRpmUp = ViewBindings.findChildViewById(rootView, id);
      if (stepperRpmUp == null) {
        break missingId;
      }

      id = R.id.stopRecorder;
      Button stopRecorder = ViewBindings.findChildViewById(rootView, id);
      if (stopRecorder == null) {
        break missingId;
      }

      id = R.id.tvAccelerate;
      TextView tvAccelerate = ViewBindings.findChildViewById(rootView, id);
      if (tvAccelerate == null) {
        break missingId;
      }

      id = R.id.tvD;
      TextView tvD = ViewBindings.findChildViewById(rootView, id);
      if (tvD == null) {
        break missingId;
      }

      id = R.id.tvI;
      TextView tvI = ViewBindings.findChildViewById(rootView, id);
      if (tvI == null) {
        break missingId;
      }

      id = R.id.tvPidDef;
      TextView tvPidDef = ViewBindings.findChildViewById(rootView, id);
      if (tvPidDef == null) {
        break missingId;
      }

      id = R.id.tvPrintAcceleratedValues;
      TextView tvPrintAcceleratedValues = ViewBindings.findChildViewById(rootView, id);
      if (tvPrintAcceleratedValues == null) {
        break missingId;
      }

      id = R.id.tvPrintPIDvalues;
      TextView tvPrintPIDvalues = ViewBindings.findChildViewById(rootView, id);
      if (tvPrintPIDvalues == null) {
        break missingId;
      }

      id = R.id.tvSimulationMessage;
      TextView tvSimulationMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvSimulationMessage == null) {
        break missingId;
      }

      id = R.id.tvSimulationRunnablesMessage;
      TextView tvSimulationRunnablesMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvSimulationRunnablesMessage == null) {
        break missingId;
      }

      id = R.id.usbChEnable;
      Button usbChEnable = ViewBindings.findChildViewById(rootView, id);
      if (usbChEnable == null) {
        break missingId;
      }

      id = R.id.usbCtrlSend;
      Button usbCtrlSend = ViewBindings.findChildViewById(rootView, id);
      if (usbCtrlSend == null) {
        break missingId;
      }

      id = R.id.usbState;
      TextView usbState = ViewBindings.findChildViewById(rootView, id);
      if (usbState == null) {
        break missingId;
      }

      id = R.id.view1;
      ScrollView view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      id = R.id.view2;
      LinearLayout view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      id = R.id.viewSelector;
      Button viewSelector = ViewBindings.findChildViewById(rootView, id);
      if (viewSelector == null) {
        break missingId;
      }

      id = R.id.viewSwitcher;
      ViewSwitcher viewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (viewSwitcher == null) {
        break missingId;
      }

      // vr_button is the last lookup, so reaching the return below means every id in the list was
      // found.
      id = R.id.vr_button;
      Button vrButton = ViewBindings.findChildViewById(rootView, id);
      if (vrButton == null) {
        break missingId;
      }

      // The cast to RelativeLayout happens only after every lookup has succeeded. A tree with all
      // ids present but a different root type therefore fails here with a ClassCastException,
      // while a tree lacking an id reports that id first. The arguments are positional and must
      // follow the constructor's parameter order exactly.
      return new DebugOverlayBinding((RelativeLayout) rootView, accelerateCheckbox,
          accelerationProgress, applyErgoId, boardEraseButton, boardEraseButton1, boardEraseButton2,
          boardEraseButton3, boardEraseButton4, boardRestartButton, buttonMotorTest2,
          calibrateICVTButton, clEee, clUnpin, clearCalibrationButton,
          clearFlywheelDecelerationButton, crashAbutton, crashBar, crashHbutton, crashUibutton,
          ctl1, ctl2, ctl3, dProgress, databaseDump, databaseDump2, databaseDump3, databaseProgress,
          databaseRestore, databaseRestore2, databaseRestore3, dcMaxSet, dcMinSet, debugCloseApp,
          debugDeleteData, debugUnpinApp, decelerationWatchdogHealth, eightElevenAnalyzer, ergoId,
          ergoIdOverride, fakeCalibrationButton, fakeDrop, firmwareLock, fwView, handleView,
          hardwareDisplayState, hardwareHandleInversion, hideButton, iProgress, icvtDownButton,
          icvtNoisyButton, icvtUpButton, infoLines, ipAddress, linearLayout, linearLayout3,
          llAccelView, llpidView, manualProgress, maxMinBtn, motorView, myRecyclerView, overlayLock,
          pProgress, pmoButton, progress, progressBar, reboot, resistanceSpeedDependency, rsdLayout,
          runProfile1, runProfile2, sendAccelerationVal, sendPidVal, setICVT, showChallengeMode,
          shutdown, simulationHandleProgress, simulationProgress, simulationRunnablesProgress,
          simulatorButtons, startMotorTst, startRecorder, startSimulation, stepperRpm,
          stepperRpmDown, stepperRpmUp, stopRecorder, tvAccelerate, tvD, tvI, tvPidDef,
          tvPrintAcceleratedValues, tvPrintPIDvalues, tvSimulationMessage,
          tvSimulationRunnablesMessage, usbChEnable, usbCtrlSend, usbState, view1, view2,
          viewSelector, viewSwitcher, vrButton);
    }
    // Reached only through a break. getResourceName turns the numeric id left in id into a full
    // resource name of the form package:id/entry, which can be matched against the layout far more
    // easily than the raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means callers never receive a partly filled binding. The
    // message is the fixed prefix followed by the resource name; for example, it ends in
    // id/vr_button when that view is the first one not found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
