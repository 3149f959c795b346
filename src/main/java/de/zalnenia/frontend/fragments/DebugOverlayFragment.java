/*
 * Debug overlay fragment for the connected hardware board. It inflates a panel of diagnostic rows
 * and test buttons, and receives hardware and workout samples through the
 * AdvancedWorkoutSampleListener callbacks. Those samples become formatted text in fixed rows of a
 * string array shown by SimpleDebugOverlayAdapter, and the same values are copied into
 * DebugOverlayLogging. Most buttons call into ErgoApplication.getHardware() and its resistance
 * authority to step, calibrate, flash, reset or crash parts of the system. A UIUpdater runnable,
 * posted by softResume, refreshes the slower rows about once per second, pushes the log to the
 * database and reposts itself only while the overlay is visible. softResume and onPause register
 * and unregister the EventBus subscription, the sample listener and the updater loop as matching
 * pairs, and show and hide switch the layout together with the cached visibility flag that gates
 * most on-screen work.
 */
package de.zalnenia.frontend.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.format.Formatter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.suke.widget.SwitchButton;

import de.zalnenia.ErgoApplication;
import de.zalnenia.ErgoBroadcastReceiver;
import de.zalnenia.R;
import de.zalnenia.backend.CrashingRunnable;
import de.zalnenia.backend.hardware.FirmwareVersionNormalizer;
import de.zalnenia.backend.hardware.Hardware;
import de.zalnenia.backend.hardware.HardwareDisplayState;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.hardware.MessageDownQueue;
import de.zalnenia.backend.hardware.Recorder;
import de.zalnenia.backend.hardware.resistance.Authority;
import de.zalnenia.backend.hardware.resistance.V6CalibrationStorage;
import de.zalnenia.backend.hardware.simulation.SimulationProfile;
import de.zalnenia.backend.hardware.simulation.Simulator;
import de.zalnenia.backend.hardware.usb.FTDI311XInterface;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.logging.DebugOverlayLogging;
import de.zalnenia.backend.logging.database.Database;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.backend.network.FirebaseConnectivityManager;
import de.zalnenia.backend.persistence.DebugOverlayStorage;
import de.zalnenia.backend.persistence.ExperimentalFeatureStorage;
import de.zalnenia.backend.persistence.HardwareStorage;
import de.zalnenia.backend.workout.AdvancedWorkoutSampleListener;
import de.zalnenia.backend.workout.BoatSample;
import de.zalnenia.backend.workout.RowerSample;
import de.zalnenia.backend.workout.Stroke;
import de.zalnenia.backend.workout.Workout;
import de.zalnenia.backend.workout.WorkoutMonitor;
import de.zalnenia.backend.workout.augletics_fit.FitFileBackupManager;
import de.zalnenia.dialogutil.DialogExtensionsKt;
import de.zalnenia.displayManagement.screenState.ScreenStateMonitor;
import de.zalnenia.frontend.adapter.SimpleDebugOverlayAdapter;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.Settings;
import de.zalnenia.frontend.custumviews.Notification;
import de.zalnenia.frontend.custumviews.SettingsNotification;
import de.zalnenia.frontend.tools.AS5047XFragment;
import de.zalnenia.frontend.tools.InputFilterMinMax;
import de.zalnenia.utils.AndroidFirmwareExtensionsKt;
import de.zalnenia.utils.ResetMode;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Lazily inflated overlay that is also a workout sample listener. The constructor retains the
 * instance, so non-view fields such as the calibration caches, the retry counters and the
 * background task handler outlive activity recreation. View fields are rebuilt on each inflation
 * and cleared in onDestroyView.
 */
public class DebugOverlayFragment extends LazyFragmentHolder implements AdvancedWorkoutSampleListener {

    public static final String TAG = "DebugOverlayFragment";

    private Button mChallengeModeButton;

    private Context mContext;
    private LinearLayout mDebugLayout;
    private ConstraintLayout unPinLayout;
    private View mRoot;


    private static final int ELEVEN_PROGRESSBAR_INITIALIZED = 123598;
    //===========PROGRESSBARS ==========================================================
    Button send, sendAccelerateVal, sendPidVal, en, ctl1, ctl2, ctl3;
    SeekBar accelerateProgress, pProgress, iProgress, dProgress;
    private SeekBar manualProgress;

    TextView tvAccelerate, tvD, usbTextView, tvPidDefault, tvI;
    TextView printAcceleratedValues, printPIDvalues;
    CheckBox accelerateCheckbox;
    /**
     * Starts at 70 to match accelerateProgress.setProgress(70) in the view setup. Pressing the
     * send button before touching the bar therefore sends 70 together with the checkbox state held
     * in useAccCBVal.
     */
    float progressAccVal = 70f;
    boolean useAccCBVal = false;
    TextView mDecelerationWatchdogHealth;
    // USB Charge controller part
    private byte USBOutByte = 0;
    //==================================================================

    float progressP = 0.1f, progressI = 0.36f;
    float progressD = 200f;

    private LinearLayout llPidView;
    private LinearLayout llAcceleratedView;
    private ProgressBar progressBarRange;
    boolean isShowingProperly = false;
    TextView tvIpAdres;
    private TextView mErgoId;
    private Button mVrButton;
    private Button pmoButton;
    /**
     * Raw position of the manual resistance bar when the user last released it.
     * onHardwareSampleFreqLvl2 compares it with the reported posInRange and re-sends it while a
     * retry is armed.
     */
    private int lastProgressClicked;

    private boolean isSongRunning = false;

    AS5047XFragment fwFrag, handleFrag, motorFrag;


    private int lastProgress = 0;
    //====FOR ONCE TIME ADDED THE PROGRESS BAR ====
    private boolean onceTimeAdded = true;
    /**
     * Delay before the first UIUpdater run posted by softResume. UIUpdater reposts itself with its
     * own literal 1000 ms, so changing this field affects only the first tick after a resume.
     */
    private final int mDisplayUpdatePeriod = 1000;

    private TextView mArduinoState;


    // The arduino state, info lines and spinner
    private ViewGroup mInfoLines;

    private ProgressBar mProgressBar;

    private TextView mStepperRpm;

    ProgressBar mSimulationProgress;
    ProgressBar mSimulationProfileProgress;
    private TextView tvSimulationProfileMessage;
    private TextView tvSimulationMessage;
    ProgressBar mSimulationHandleState;
    private Button mUnPinButton;

    /**
     * Created with the no-argument Handler constructor during view setup, so it is bound to the
     * looper of the thread that inflates the view. Every UIUpdater run and every
     * removeCallbacksAndMessages call goes through this one handler.
     */
    Handler mUpdateInterfaceHandler;
    Runnable mUpdateInterfaceRunnable;
    public static final String PREF_KEY_LOCK_DEBUG = "key_debug_lock_overlay";
    public static final String PREF_KEY_LOCK_FIRMWARE = "de.zalnenia.fw.lock.enable";

    /**
     * Static map from slot index to backup file name, filled in the static block. Its size of
     * three is the bound that dumpDatabase and restoreDatabase check a slot against.
     */
    private static final SparseArray<String> databaseSlots = new SparseArray<>();
    private ProgressBar dbProgress;

    /**
     * These format strings are used without a Locale, so the %.1f flywheel speed follows the
     * device's default locale for its decimal separator. In contrast, the drag values and the
     * queue size are formatted with Locale.ENGLISH.
     */
    private static final String stepperFormatSource = "StepperEncoder: %d / %d";
    private static final String flywheelFormatSource = "Flywheel: %d -> %.1f [RPM]";
    private static final String handleFormatSource = "Handle: %d";
    private static final String seatFormatSource = "Seat: %d";


    /**
     * Writes the inverted stored value, then reads the store again and returns what it now holds.
     * The lock buttons use this return value to choose red for enabled or green for disabled. The
     * context argument is only passed through, because the state lives in DebugOverlayStorage.
     */
    public static boolean toogleFirmwareLockState(Context context) {
        setFirmwareLockStatus(context, !isFirmwareLockEnabled(context));
        return isFirmwareLockEnabled(context);
    }

    public static void setFirmwareLockStatus(
            Context context, boolean enable) {
        DebugOverlayStorage.setFirmwareLockStatus(enable);
    }

    /**
     * Same toggle-and-reread pattern as the firmware lock, applied to the overlay lock flag in
     * DebugOverlayStorage. The caller colours the button from the returned value.
     */
    public static boolean toogleDebugOverlayLockEnabled(Context context) {
        setDebugOverlayLockEnabled(context, !isDebugOverlayLockEnabled());
        return isDebugOverlayLockEnabled();
    }

    public static void setDebugOverlayLockEnabled(Context context, boolean enable) {
        DebugOverlayStorage.setDebugOverlayLock(enable);
    }

    public static boolean isDebugOverlayLockEnabled() {
        return DebugOverlayStorage.isDebugOverlayLock();
    }

    public static boolean isFirmwareLockEnabled(Context context) {
        return DebugOverlayStorage.isFirmwareLockEnabled();
    }

    static {
        // Slots 0, 1 and 2 map to three fixed backup file names. The dump and restore buttons are
        // wired only to these three indices.
        databaseSlots.put(0, "backup1.bak");
        databaseSlots.put(1, "backup2.bak");
        databaseSlots.put(2, "backup3.bak");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for listeners that need a context after setup: the flash brightness store, the
        // production-mode dialog and the soft-reset notification. The soft-reset click returns
        // early when this is still null.
        mContext = context;
    }


    private TextView tvCalibrationHelperValue, tvCalibrationHelperValueMin, tvCalibrationHelperValueMax;
    private int mStepperEncoderMin;
    private boolean mCalibrated = false;
    private boolean mCalibrationActive = false;

    /**
     * Absolute flywheel count. onHardwareSampleFreqLvl1 updates currAbsFlywheelCount on every
     * sample, and onStroke copies it here so that each stroke can compute the count difference
     * since the previous stroke.
     */
    private long lastAbsFlywheelCount = 0;
    private long currAbsFlywheelCount = 0;
    private long lastFlywheelStrokeCount = 0;


    private SwitchButton btnHandleInversion;
    private SwitchButton btnResistanceSpeed;
    private long lastStrokeFinishMillis = 0;
    private Stroke lastStroke = null;

    /**
     * Estimated value from the level-2 samples and desired ratio from the level-4 samples. Each
     * callback stores its own half and calls setICVT with the latest value of the other, so row 10
     * always shows the most recent pair.
     */
    private float mEstimatedICVT;
    private float mICVTControllerDesiredRatio;

    /**
     * Values last rendered by updateCalibrating. The initial -1 percent and Integer.MIN_VALUE
     * minimum cannot match a real reading at the start, so the first call always renders the
     * calibration row.
     */
    private boolean mLastCalibActive = false;
    private boolean mLastCalibCalibrated = false;
    private int mLastCalibProgressPct = -1;
    private int mLastCalibStepperMin = Integer.MIN_VALUE;

    /**
     * Cache behind isDebugOverlayVisible. show and hide write tempIsVisible directly, and the
     * layout's real visibility is re-read at most every ten seconds.
     */
    private boolean tempIsVisible = false;
    private long lastCheckVisibility = 0;

    /**
     * Fast access to debugging data
     * index -> line index
     * <p>
     * 0 -> ergo type and firmware versions
     * 1 -> workout info
     * 2 -> messagedown queue
     * 3 -> hardware sample frequency lvl 3
     * 4 -> message rate monitor lvl 2
     * 5 -> calibrator info
     * 6 -> handle counter
     * 7 -> flywheel counter and speed lvl 1
     * 8 -> seat counter
     * 9 -> stepper encoder position lvl 1
     * 10 -> workout ICVT info lvl 2
     * 11 -> NuVinci blocks / controller resistance level
     * 12 -> monitor power change view item
     * 13 -> branch
     * 14 -> drag value
     * 15 -> customer drag value
     * 16 -> last stroke phase
     * 17 -> screen state
     * 18 -> firebase connectivity state
     */
    private final String[] values = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
    /**
     * Wraps the values array above. Each updateItem index used in this class follows the row table
     * in that Javadoc. The adapter is disabled at the end of the view setup and enabled again by
     * show().
     */
    final SimpleDebugOverlayAdapter mAdapter = new SimpleDebugOverlayAdapter(values);

    /**
     * Logging related field
     */
    final DebugOverlayLogging logging = new DebugOverlayLogging();

    /**
     * setRetainInstance(true) keeps this fragment object alive across configuration changes. As a
     * result, the background handler created here serves every later inflation, and it is released
     * only by onDestroy.
     */
    public DebugOverlayFragment() {
        setRetainInstance(true);
        mTaskHandler = DefaultExecutorSupplier.getInstance().newBackgroundHandler("DebugOverlayTasks");
    }

    /**
     * Background handler used to perform asynchronous tasks like dumping the db
     */
    private final Handler mTaskHandler;


    @Override
    protected void onCreateViewAfterViewStubInflated(View root, Bundle savedInstanceState) {
        mRoot = root;
        mRoot.setTag("mOverlay");

        RecyclerView recyclerView = mRoot.findViewById(R.id.myRecyclerView);
        // The list size does not depend on its content, because updates only replace text in a
        // fixed 19-row array.
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(root.getContext());
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setAdapter(mAdapter);

        // Save the view components for future reference
        mArduinoState = mRoot.findViewById(R.id.hardwareDisplayState);
        mInfoLines = mRoot.findViewById(R.id.infoLines);
        mProgressBar = mRoot.findViewById(R.id.progressBar);
        mStepperRpm = mRoot.findViewById(R.id.stepperRpm);
        mDecelerationWatchdogHealth = mRoot.findViewById(R.id.decelerationWatchdogHealth);
        mErgoId = mRoot.findViewById(R.id.ergo_id);

        tvAccelerate = mRoot.findViewById(R.id.tvAccelerate);
        tvPidDefault = mRoot.findViewById(R.id.tvPidDef);
        tvI = mRoot.findViewById(R.id.tvI);
        tvD = mRoot.findViewById(R.id.tvD);
        accelerateCheckbox = mRoot.findViewById(R.id.accelerate_checkbox);
        sendAccelerateVal = mRoot.findViewById(R.id.sendAccelerationVal);
        sendPidVal = mRoot.findViewById(R.id.sendPidVal);
        accelerateProgress = mRoot.findViewById(R.id.acceleration_progress);
        pProgress = mRoot.findViewById(R.id.p_progress);
        iProgress = mRoot.findViewById(R.id.i_progress);
        dProgress = mRoot.findViewById(R.id.d_progress);
        printPIDvalues = mRoot.findViewById(R.id.tvPrintPIDvalues);
        printAcceleratedValues = mRoot.findViewById(R.id.tvPrintAcceleratedValues);

        llAcceleratedView = mRoot.findViewById(R.id.llAccelView);
        llPidView = mRoot.findViewById(R.id.llpid_view);

        // The acceleration and PID panels start hidden, yet their seek bars and send buttons are
        // still wired below.
        hideAcceleratedViews();
        hidePidViews();


        accelerateCheckbox.setOnCheckedChangeListener((compoundButton, b) -> useAccCBVal = b);

        // The bar positions are derived so that the listeners reproduce the defaults. For P, 0.1 ×
        // 10 = 1, and the listener maps 1 × 0.1 back to 0.1. For I, 0.36 × 100 = 36, and 36 × 0.01
        // = 0.36. D uses its raw value of 200.
        pProgress.setProgress(calculateProgress(0.1f, 10));
        iProgress.setProgress(calculateProgress(progressI, 100));
        dProgress.setProgress((int) 200f);


        pProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progess, boolean b) {
                // Each P step is worth 0.1, so a bar position of 5 gives a P value of 0.5. The
                // value is only stored here and is sent when the PID send button is pressed.
                progressP = progess * 0.1f;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        iProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progess, boolean b) {
                progressI = progess * 0.01f;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        dProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progess, boolean b) {
                progressD = progess;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        accelerateProgress.setProgress(70);
        accelerateProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progess, boolean b) {
                progressAccVal = progess;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Sends the stored acceleration value and checkbox flag together, and prints them first so
        // that the panel shows exactly what was sent.
        sendAccelerateVal.setOnClickListener(new ErgoOnClickListener("send-accelerate") {
            @Override
            public void onClickEvent(View view) {
                Timber.d("sending the acceleration values %s ---%s", progressAccVal, useAccCBVal);
                printAcceleratedValues.setText(
                        "Accelerated rate progress is "
                                + progressAccVal + " and the use of accelerated filter is "
                                + useAccCBVal);
                ErgoApplication.getHardware().setAccelerationFilter(progressAccVal, useAccCBVal);
            }
        });


        sendPidVal.setOnClickListener(new ErgoOnClickListener("send-pid") {
            @Override
            public void onClickEvent(View view) {
                Timber.d("sending the pid values %s ---%s --- %s", progressP, progressI, progressD);
                printPIDvalues.setText("P progress is " + progressP + " I progress is " +
                        progressI + " and the D progress is " + progressD);
                ErgoApplication.getHardware().setPID(progressP, progressI, progressD);
            }
        });

        progressBarRange = mRoot.findViewById(R.id.progress);
        // The range indicator and the manual resistance bar are shown only on isEightEleven()
        // hardware. Their values are then driven by onHardwareSampleFreqLvl2 and by the user.
        if (ErgoApplication.isEightEleven()) {
            progressBarRange.setVisibility(View.VISIBLE);
        }

        manualProgress = mRoot.findViewById(R.id.manual_progress);
        if (ErgoApplication.isEightEleven())
            manualProgress.setVisibility(View.VISIBLE);

        Button hideButton = mRoot.findViewById(R.id.hideButton);
        Button calibrateICVTButton = mRoot.findViewById(R.id.calibrateICVTButton);

        // On isEightEleven() hardware the calibrate button is relabelled TEST. Its click handler
        // below then calls FTDI311XInterface.notifyUSBError instead of starting a calibration.
        if (ErgoApplication.isEightEleven() && calibrateICVTButton != null) {
            calibrateICVTButton.setText("TEST");
        }
        Button fakeCalibrationButton = mRoot.findViewById(R.id.fakeCalibrationButton);
        final Button restartButton = mRoot.findViewById(R.id.boardRestartButton);
        Button eraseButton = mRoot.findViewById(R.id.boardEraseButton);
        Button eraseButton2 = mRoot.findViewById(R.id.boardEraseButton1);
        Button eraseButton3 = mRoot.findViewById(R.id.boardEraseButton2);
        Button eraseButton4 = mRoot.findViewById(R.id.boardEraseButton3);
        Button eraseButton5 = mRoot.findViewById(R.id.boardEraseButton4);

        // Without isEightEleven() only the first erase button gets a listener. It makes the
        // hardware background thread switch from its running controller to its flashing
        // controller.
        if (!ErgoApplication.isEightEleven()) {
            eraseButton.setOnClickListener(new ErgoOnClickListener("FWerase") {
                @Override
                public void onClickEvent(View view) {
                    if (ErgoApplication.getHardware() != null) {
                        ErgoApplication.getHardware().getBackgroundThread().switchToController(ErgoApplication.getHardware().getBackgroundThread().getFlashingController());
                    }
                }
            });
        }

        else {
            // On isEightEleven() hardware the five board buttons are relabelled and re-purposed:
            // forced flash, board Bluetooth on and off, and two board renames.
            eraseButton.setText("FLASH");
            eraseButton2.setText("BT_On");
            eraseButton3.setText("BT_Off");
            eraseButton4.setText("RN_1");
            eraseButton5.setText("RN_2");
            eraseButton.setOnClickListener(new ErgoOnClickListener("Flash") {
                @Override
                public void onClickEvent(View view) {
                    try {
                        Timber.i("Forcing flash of controller !");
                        if (ErgoApplication.getHardware() != null) {
                            // The flash sequence first sets the discrete controller to step 14 and
                            // stores the screen brightness. It then asks the hardware to enter
                            // sync mode for flashing after a delay of 500 ms.
                            ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().setStep(14);
                            AndroidFirmwareExtensionsKt.storeBrightnessUponFwUpdate(mContext);
                            ScheduledExecutorService flashExecutor = Executors.newSingleThreadScheduledExecutor();
                            flashExecutor.schedule(() -> ErgoApplication.getHardware().enterSyncModeForFlashing(0),
                                            500, TimeUnit.MILLISECONDS);
                            // shutdown() accepts no new tasks, but a scheduled executor still runs
                            // delayed tasks already queued under its default policy. The pending
                            // sync call therefore fires after 500 ms, and the thread then ends.
                            flashExecutor.shutdown();
                        }
                    } catch (Exception e) {
                        Timber.e(e, "Failed to start flash0 !");
                        Notification.makeText(getActivity().getApplicationContext(), "Error", e.toString(), 25000L);
                    }

                    // The toast follows the try/catch, so it also appears when starting the flash
                    // threw and an error notification was shown.
                    Toast.makeText(getContext(), "Manual Firmware Flash triggered!", Toast.LENGTH_SHORT).show();
                }
            });

            eraseButton2.setOnClickListener(new ErgoOnClickListener("Flash") {
                @Override
                public void onClickEvent(View view) {
                    if (ErgoApplication.getHardware() != null) {
                        ErgoApplication.getHardware().controlBoardBluetooth(true);
                    }
                    Timber.i("Turning bluetooth on!");
                    Toast.makeText(getContext(), "Turning bluetooth on!", Toast.LENGTH_SHORT).show();
                }
            });

            eraseButton3.setOnClickListener(new ErgoOnClickListener("Flash") {
                @Override
                public void onClickEvent(View view) {
                    if (ErgoApplication.getHardware() != null) {
                        ErgoApplication.getHardware().controlBoardBluetooth(false);
                    }
                    Timber.i("Turning bluetooth off!");
                    Toast.makeText(getContext(), "Turning bluetooth off!", Toast.LENGTH_SHORT).show();
                }
            });

            eraseButton4.setOnClickListener(new ErgoOnClickListener("Flash") {
                @Override
                public void onClickEvent(View view) {
                    String boardName;
                    // Renames the board to the ergo ID when a valid one exists, otherwise to the
                    // fixed fallback Hi_1. The second rename button always uses Hi_2.
                    if (ErgoApplication.hasValidErgoID()) {
                        boardName = ErgoApplication.getErgoID();
                    }
                    else {
                        boardName = "Hi_1";
                    }
                    if (ErgoApplication.getHardware() != null) {
                        ErgoApplication.getHardware().renameBoardBluetooth(boardName);
                    }
                    Timber.i("RenameBoard to " + boardName + "!");
                    Toast.makeText(getContext(), "RenameBoard to " + boardName + "!", Toast.LENGTH_SHORT).show();
                }
            });

            eraseButton5.setOnClickListener(new ErgoOnClickListener("Flash2") {
                @Override
                public void onClickEvent(View view) {
                    if (ErgoApplication.getHardware() != null) {
                        ErgoApplication.getHardware().renameBoardBluetooth("Hi_2");
                    }
                    Timber.i("RenameBoard to Hi_2!");
                    Toast.makeText(getContext(), "RenameBoard to Hi_2!", Toast.LENGTH_SHORT).show();
                }
            });

        }

        Button icvtUpButton = mRoot.findViewById(R.id.icvtUpButton);
        Button icvtDownButton = mRoot.findViewById(R.id.icvtDownButton);
        Button setICVTButton = mRoot.findViewById(R.id.setICVT);
        Button icvtNoisyButton = mRoot.findViewById(R.id.icvtNoisyButton);
        Button closeAppButton = mRoot.findViewById(R.id.debug_close_app);
        Button crashAppButton = mRoot.findViewById(R.id.crash_abutton);
        Button crashHardwareButton = mRoot.findViewById(R.id.crash_hbutton);
        Button crashUIButton = mRoot.findViewById(R.id.crash_uibutton);
        mUnPinButton = mRoot.findViewById(R.id.debug_unpin_app);
        Button deleteDataButton = mRoot.findViewById(R.id.debug_delete_data);
        Button rpmUpButton = mRoot.findViewById(R.id.stepperRpmUp);
        Button rpmDownButton = mRoot.findViewById(R.id.stepperRpmDown);
        mDebugLayout = mRoot.findViewById(R.id.linearLayout3);
        unPinLayout=  mRoot.findViewById(R.id.clUnpin);
        unPinLayout.setVisibility(View.GONE);
        final Button clearCalibrationButton = mRoot.findViewById(R.id.clearCalibrationButton);
        final Button startMotorButton = mRoot.findViewById(R.id.startMotorTst);
        final Button shutdownButton = mRoot.findViewById(R.id.shutdown);
        final Button rebootButton = mRoot.findViewById(R.id.reboot);
        mVrButton = mRoot.findViewById(R.id.vr_button);
        pmoButton = mRoot.findViewById(R.id.pmo_button);
        mChallengeModeButton = mRoot.findViewById(R.id.show_challenge_mode);

        // Databases
        Button databaseDump = mRoot.findViewById(R.id.databaseDump);
        Button databaseDump2 = mRoot.findViewById(R.id.databaseDump2);
        Button databaseDump3 = mRoot.findViewById(R.id.databaseDump3);
        Button databaseRestore = mRoot.findViewById(R.id.databaseRestore);
        Button databaseRestore2 = mRoot.findViewById(R.id.databaseRestore2);
        Button databaseRestore3 = mRoot.findViewById(R.id.databaseRestore3);

        dbProgress = mRoot.findViewById(R.id.databaseProgress);

        Button mMotorTest2 = mRoot.findViewById(R.id.button_motor_test2);
        mMotorTest2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Timber.i("Clicked on continuuous range test! ");
                ErgoApplication.getHardware().getResistanceAuthority().continuousRangeTest();
            }
        });

        manualProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progess, boolean b) {
                // Changes not made by the user are ignored, such as the one-time setProgress from
                // onHardwareSampleFreqLvl2. This keeps sample-driven moves of the bar from being
                // echoed back to the controller.
                if (!b)
                    return;
                // Sends are throttled to at most one per 100 ms using the shared time field. For
                // example, drag events at 1000, 1040 and 1120 ms send only at 1000 and 1120.
                // onStopTrackingTouch then covers the final position.
                if ((System.currentTimeMillis() - time) > 100) {
                    Timber.i("progress with delay %s", seekBar.getProgress());
                    time = System.currentTimeMillis();
                    if (seekBar != null) {

                        // The int progress is narrowed to a byte, so positions above 127 wrap
                        // around; 200 is sent as -56. The same narrowing applies in
                        // onStopTrackingTouch and in the level-2 retry.
                        byte progressByte = (byte) seekBar.getProgress();
                        if (ErgoApplication.getHardware() != null)
                            ErgoApplication.getHardware().getBackgroundThread().getRunningController().setResInRange(progressByte);
                        lastSentProgressValue = progressByte;
                        // A throttled send during a drag disarms any retry left over from an
                        // earlier release. onStopTrackingTouch arms a new one when the user lets
                        // go.
                        isProgressClicked = false;
                    }
                }
            }

            private byte lastSentProgressValue;

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar != null) {

                    byte progressByte = (byte) seekBar.getProgress();

                    // On release, up to three level-2 samples will re-send lastProgressClicked
                    // until posInRange matches it. The value is sent here only when it differs
                    // from the last throttled send. A release at 42 after a send of 40 sends 42. A
                    // release at 40 sends nothing here, but the retries stay armed.
                    isProgressClicked = true;
                    lastProgressClicked = seekBar.getProgress();
                    progressCounter = 0;
                    if (progressByte != lastSentProgressValue) {
                        if (ErgoApplication.getHardware() != null)
                            ErgoApplication.getHardware().getBackgroundThread().getRunningController().setResInRange(progressByte);
                    }
                }

            }
        });


        pmoButton.setOnClickListener(new ErgoOnClickListener("debug-overlay-production-mode") {
            @Override
            public void onClickEvent(View view) {
                // After confirmation, resistance position 75 is sent and the dialog retry is
                // armed. The manual retry is cleared because the dialog check in
                // onHardwareSampleFreqLvl2 runs only when no manual retry is pending. Returning
                // null satisfies the Kotlin lambda's Unit result.
                DialogExtensionsKt.productionModeDialog(mContext, confirmed -> {
                    if (confirmed) {
                        if (ErgoApplication.getHardware() != null) {
                            ErgoApplication.getHardware().getBackgroundThread().getRunningController().setResInRange((byte) 75);
                        }
                        progressCounterDialog = 0;
                        isDialogClicked = true;
                        isProgressClicked = false;
                    }
                    return null;
                });
            }
        });

        hideButton.setOnClickListener(new ErgoOnClickListener("hide-debug-overlay") {
            @Override
            public void onClickEvent(View v) {
                // hide() stops the on-screen updates. disablePersistentDebugOverlay then clears
                // the application-level flag for the overlay.
                hide();
                ErgoApplication.disablePersistentDebugOverlay();
            }
        });

        restartButton.setOnClickListener(new ErgoOnClickListener("send-restart-arduino") {
            @Override
            public void onClickEvent(View v) {
                SettingsNotification.makeText(v.getContext(), "Settings Notification", "Restart Board !", 6500L);
                // isEightEleven() boards are restarted directly through ErgoApplication. Other
                // boards go through the seat sensor watchdog's restart action. The button is
                // removed entirely on Eight Pro hardware.
                if (ErgoApplication.isEightEleven()) {
                    ErgoApplication.restartBoardNow();
                } else {
                    ErgoApplication.getSeatSensorWatchdog().sendRestartAction();
                }
            }
        });

        if (ErgoApplication.isEightPro()) {
            restartButton.setVisibility(View.GONE);
        }

        // Both panels take the isEightEleven() flag. For the production panel it means hide, and
        // for the calibration helper it means keep visible.
        initProductionMode(ErgoApplication.isEightEleven());
        initCalibrationUpdaterMode(ErgoApplication.isEightEleven());

        //set up the default button listener ( calibrate ).
        calibrateICVTButton.setOnClickListener(new ErgoOnClickListener("start-calibration") {
            @Override
            public void onClickEvent(View v) {
                // The pre-calibration values are logged before either branch runs, including on
                // isEightEleven() hardware, where the button reports a USB error instead.
                logCurrentICVTSettings();
                if (ErgoApplication.isEightEleven()) {
                    FTDI311XInterface.notifyUSBError();
                }

                else {
                    if (ErgoApplication.getHardware() != null)
                        ErgoApplication.getHardware().getResistanceAuthority().startCalibration();
                }
            }
        });
        fakeCalibrationButton.setOnClickListener(new ErgoOnClickListener("fake-calibration") {
            @Override
            public void onClickEvent(View v) {
                if (ErgoApplication.getHardware() != null)
                    ErgoApplication.getHardware().getResistanceAuthority().fakeCalibration();
            }
        });

        icvtUpButton.setOnClickListener(new ErgoOnClickListener("cont-step-up") {
            @Override
            public void onClickEvent(View v) {
                if (ErgoApplication.getHardware() != null)
                    ErgoApplication.getHardware().getResistanceAuthority().continuousStepUp();
            }
        });
        icvtDownButton.setOnClickListener(new ErgoOnClickListener("cont-step-down") {
            @Override
            public void onClickEvent(View v) {
                if (ErgoApplication.getHardware() != null)
                    ErgoApplication.getHardware().getResistanceAuthority().continuousStepDown();
            }
        });

        // Long presses for continuous stepping are wired only on isEightEleven() hardware. Each
        // returns true to consume the press, so the ordinary click for a single step is not also
        // delivered.
        if (ErgoApplication.isEightEleven()) {
            icvtUpButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (ErgoApplication.isEightEleven() && ErgoApplication.getHardware() != null) {
                        ErgoApplication.getHardware().getResistanceAuthority().continuousStepUpLong();
                    }
                    return true;
                }
            });

            icvtDownButton.setOnLongClickListener(v -> {
                if (ErgoApplication.isEightEleven() && ErgoApplication.getHardware() != null) {
                    ErgoApplication.getHardware().getResistanceAuthority().continuousStepDownLong();
                }
                return true;
            });
        }

        Button dcMinSetButton = (Button) mRoot.findViewById(R.id.dc_min_set);
        Button dcMaxSetButton = (Button) mRoot.findViewById(R.id.dc_max_set);
        btnHandleInversion = (SwitchButton) mRoot.findViewById(R.id.hardware_handle_inversion);
        btnResistanceSpeed = (SwitchButton) mRoot.findViewById(R.id.resistance_speed_dependency);

        // Handle inversion switch
        if (getContext() != null) {
            // The switches start from the stored handle inversion and speed dependency flags. Each
            // toggle writes the new flag back to storage straight away.
            boolean inverted = HardwareStorage.getHandleInversion();
            btnHandleInversion.setChecked(inverted);
        }

        btnHandleInversion.setOnCheckedChangeListener((view, isChecked) -> {
            if (isChecked) {
                HardwareStorage.setHandleInversion(true);
                btnHandleInversion.setChecked(true);
            } else {
                HardwareStorage.setHandleInversion(false);
                btnHandleInversion.setChecked(false);
            }
        });

        if (getContext() != null) {
            boolean enabled = ExperimentalFeatureStorage.getIsSpeedDependencyEnabled();
            btnResistanceSpeed.setChecked(enabled);
        }

        btnResistanceSpeed.setOnCheckedChangeListener((view, isChecked) -> {
            Context context = view.getContext();
            if (isChecked) {
                ExperimentalFeatureStorage.setIsSpeedDependencyEnabled(true);
                btnResistanceSpeed.setChecked(true);
            } else {
                ExperimentalFeatureStorage.setIsSpeedDependencyEnabled(false);
                btnResistanceSpeed.setChecked(false);
            }
        });

        // One listener serves both motor calibration buttons and picks the max or min end from the
        // clicked view's id. It does nothing without hardware or for any other id.
        ErgoOnClickListener calibrationHandler = new ErgoOnClickListener("calibration-handler") {
            @Override
            public void onClickEvent(View v) {
                boolean max;

                if (ErgoApplication.getHardware() == null) {
                    return;
                }

                switch (v.getId()) {
                    case R.id.dc_max_set:
                        max = true;
                        break;
                    case R.id.dc_min_set:
                        max = false;
                        break;
                    default:
                        return;

                }
                ErgoApplication.getHardware().setMotorCalibration(max);
            }
        };
        dcMinSetButton.setOnClickListener(calibrationHandler);
        dcMaxSetButton.setOnClickListener(calibrationHandler);

        if (ErgoApplication.isEightEleven()) {
            dcMaxSetButton.setVisibility(View.VISIBLE);
        }

        // Applies a linear calibration with the fixed value 1.4, as the listener's tag also
        // records.
        setICVTButton.setOnClickListener(new ErgoOnClickListener("set-ICVT-1.4") {
            @Override
            public void onClickEvent(View v) {
                if (ErgoApplication.getHardware() != null)
                    ErgoApplication.getHardware().setCalibrationByLinearICVT(1.4f);
            }
        });

        icvtNoisyButton.setOnClickListener(new ErgoOnClickListener("noisy-stepping") {
            @Override
            public void onClickEvent(View v) {
                if (ErgoApplication.getHardware() != null)
                    ErgoApplication.getHardware().getResistanceAuthority().noisyStepping();
            }
        });

        mUnPinButton.setOnClickListener(new ErgoOnClickListener("unpin-app") {
            @Override
            public void onClickEvent(View v) {
                // A lock status of 1 is treated as pinned: the click unpins, and the label then
                // offers pinning. Any other status pins the app.
                if (ErgoApplication.getLockStatus() == 1) {
                    //Un-Pin
                    ErgoApplication.unlockDevice();
                    mUnPinButton.setText("Pin App");
                } else {
                    //pin
                    ErgoApplication.lockDevice();
                    mUnPinButton.setText("Unpin App");
                }
            }
        });


        // Wire up the soft reset, long press is hard reset
        deleteDataButton.setOnClickListener(new ErgoOnClickListener("delete-all-data") {
            @Override
            public void onClickEvent(View v) {

                // The notification is best effort. When it fails, the reason is logged and the
                // soft reset is still scheduled on mTaskHandler 2000 ms later, unless the fragment
                // has no context yet.
                try {
                    if (mContext == null) {
                        return;
                    }
                    Notification.makeText(mContext, mContext.getString(R.string.reset_settings),
                            mContext.getString(R.string.notification_soft_reset_message), 6500L);
                } catch (Exception e) {
                    Timber.i(e, "Could not dispatch soft delete info to UI");
                }

                // Start reset process after 2 seconds
                mTaskHandler.postDelayed(() -> ErgoApplication.runReset(ResetMode.SOFT_RESET), 2000);
            }

        });

        // A long press schedules a hard reset after 2000 ms on the same background handler.
        // Returning true consumes the press, so the soft-reset click does not also fire. onDestroy
        // removes any reset that is still pending.
        deleteDataButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                try {
                    Context context = view.getContext();
                    Notification.makeText(context, context.getString(R.string.notifcation_reset_title),
                            context.getString(R.string.notification_reset_msg), 6500L);
                } catch (Exception e) {
                    Timber.i(e, "Could not dispatch delete info to UI");
                }

                // Start reset process after 2 seconds
                mTaskHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ErgoApplication.runReset(ResetMode.HARD_RESET);
                    }
                }, 2000);

                return true;
            }
        });

        closeAppButton.setOnClickListener(new ErgoOnClickListener("restart-app") {
            @Override
            public void onClickEvent(View v) {
                ErgoApplication.restartApp("DebugOverlayClick");
            }
        });

        crashAppButton.setOnClickListener(new ErgoOnClickListener("crash-app") {
            @Override
            public void onClickEvent(View v) {
                ErgoApplication.getInstance().crash();
            }
        });

        crashHardwareButton.setOnClickListener(new ErgoOnClickListener("crash-hardware") {
            @Override
            public void onClickEvent(View v) {
                if (ErgoApplication.getHardware() != null)
                    ErgoApplication.getHardware().getBackgroundThread().crash();
            }
        });

        crashUIButton.setOnClickListener(new ErgoOnClickListener("crash-ui") {
            @Override
            public void onClickEvent(View v) {
                // The crash is delayed by one second on the application's UI handler, so the click
                // handler returns before the crash happens.
                ErgoApplication.getInstance().getUIHandler().postDelayed(new CrashingRunnable(), 1000);
            }
        });

        rpmUpButton.setOnClickListener(new ErgoOnClickListener("stepper-rpm+") {
            @Override
            public void onClickEvent(View v) {
                if (ErgoApplication.getHardware() != null)
                    ErgoApplication.getHardware().getResistanceAuthority().debugStepperRpmUp();
            }
        });
        rpmDownButton.setOnClickListener(new ErgoOnClickListener("stepper-rpm-") {
            @Override
            public void onClickEvent(View v) {
                if (ErgoApplication.getHardware() != null)
                    ErgoApplication.getHardware().getResistanceAuthority().debugStepperRpmDown();
            }
        });

        clearCalibrationButton.setOnClickListener(new ErgoOnClickListener("reset-calibration") {
            @Override
            public void onClickEvent(View view) {
                if (ErgoApplication.getHardware() != null)
                    ErgoApplication.getHardware().clearCalibration("Command", false);
            }
        });

        startMotorButton.setOnClickListener(new ErgoOnClickListener("start-motor-testing") {
            @Override
            public void onClickEvent(View view) {
                if (ErgoApplication.getHardware() != null)
                    ErgoApplication.getHardware().startMotorTesting();
            }
        });

        shutdownButton.setOnClickListener(new ErgoOnClickListener("debug-overlay-shutdown") {
            @Override
            public void onClickEvent(View view) {
                ErgoApplication.getInstance().shutdown();
            }
        });

        rebootButton.setOnClickListener(new ErgoOnClickListener("debug-overlay-reboot") {
            @Override
            public void onClickEvent(View view) {
                ErgoApplication.getInstance().reboot();
            }
        });
        Button fakeDropButton = mRoot.findViewById(R.id.fakeDrop);
        fakeDropButton.setOnClickListener(new ErgoOnClickListener("fake-icvt-drop") {
            @Override
            public void onClickEvent(View v) {
                fakeICVTDrop();
            }
        });

        // Setup the periodic update seeder
        mUpdateInterfaceHandler = new Handler();
        // The UIUpdater constructor runs init at once, and init writes to mErgoId and the adapter.
        // This line must therefore stay after mErgoId is found and after the adapter is attached.
        mUpdateInterfaceRunnable = new UIUpdater(this);

        if (ExperimentalFeatureStorage.shallStartVR()) {
            mVrButton.setText(R.string.stop_vr);
        } else {
            mVrButton.setText(R.string.start_vr);
        }

        if (Settings.isChallengeModeSHOWINGActive()) {
            mChallengeModeButton.setText(R.string.hide_challenge_mode);
        } else {
            mChallengeModeButton.setText(R.string.show_challenge_mode);
        }

        mChallengeModeButton.setOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View v) {
                toggleChallengeModeVisibility();
            }
        });

        mVrButton.setOnClickListener(new ErgoOnClickListener("vr-button") {
            @Override
            public void onClickEvent(View v) {
                // The label always names the action that the next click will take. While VR is
                // flagged to start, the button reads stop.
                boolean active = ExperimentalFeatureStorage.shallStartVR();
                ExperimentalFeatureStorage.setStartVR(!active);
                if (active) {
                    mVrButton.setText(R.string.start_vr);
                } else {
                    mVrButton.setText(R.string.stop_vr);
                }
            }
        });

        // Maps each dump and restore button id to slots 0 to 2. Any other id falls through without
        // action.
        ErgoOnClickListener slotHandler = new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View view) {
                switch (view.getId()) {
                    case R.id.databaseDump:
                        dumpDatabase(0);
                        break;
                    case R.id.databaseDump2:
                        dumpDatabase(1);
                        break;
                    case R.id.databaseDump3:
                        dumpDatabase(2);
                        break;
                    case R.id.databaseRestore:
                        restoreDatabase(0);
                        break;
                    case R.id.databaseRestore2:
                        restoreDatabase(1);
                        break;
                    case R.id.databaseRestore3:
                        restoreDatabase(2);
                        break;

                }
            }
        };


        databaseDump.setOnClickListener(slotHandler);
        databaseDump2.setOnClickListener(slotHandler);
        databaseDump3.setOnClickListener(slotHandler);

        databaseRestore.setOnClickListener(slotHandler);
        databaseRestore2.setOnClickListener(slotHandler);
        databaseRestore3.setOnClickListener(slotHandler);

        // The database progress bar stays hidden until a dump reports onStart.
        dbProgress.setVisibility(View.GONE);

        // The adapter starts disabled and is switched on only by show(), and hide() switches it
        // off again.
        mAdapter.disable(); // Start disabled and activate if required
        Button mLockFirmware = mRoot.findViewById(R.id.firmwareLock);
        // Red marks the firmware lock as enabled and green as disabled, both here and after each
        // toggle.
        if (isFirmwareLockEnabled(mRoot.getContext())) {
            mLockFirmware.setBackgroundColor(Color.RED);
        } else {
            mLockFirmware.setBackgroundColor(Color.GREEN);
        }

        mLockFirmware.setOnClickListener(new ErgoOnClickListener(
                "lock_firmware") {
            @Override
            public void onClickEvent(View view) {
                if (toogleFirmwareLockState(mRoot.getContext())) {
                    mLockFirmware.setBackgroundColor(Color.RED);
                } else {
                    mLockFirmware.setBackgroundColor(Color.GREEN);
                }
            }
        });

        // Overlay lock setup is wrapped so that a failure only logs a warning and the rest of the
        // view setup still runs.
        try {
            Button mLockOverlay = mRoot.findViewById(R.id.overlayLock);
            mLockOverlay.setOnClickListener(new ErgoOnClickListener(
                    "lock_overlay") {
                @Override
                public void onClickEvent(View view) {
                    if (toogleDebugOverlayLockEnabled(mRoot.getContext())) {
                        mLockOverlay.setBackgroundColor(Color.RED);
                    } else {
                        mLockOverlay.setBackgroundColor(Color.GREEN);
                    }
                }
            });
            if (isDebugOverlayLockEnabled()) {
                mLockOverlay.setBackgroundColor(Color.RED);
            } else {
                mLockOverlay.setBackgroundColor(Color.GREEN);
            }

        } catch (Exception e1) {
            Timber.w(e1, "failed to change debug overlay lock ! ");
        }

        try {
            // The analyzer section is always shown. On hardware other than isEightEleven(), the
            // max/min buttons and the speed dependency layout are hidden.
            mRoot.findViewById(R.id.eight_eleven_analyzer).setVisibility(View.VISIBLE);
            if (!ErgoApplication.isEightEleven()) {
                mRoot.findViewById(R.id.maxMinBtn).setVisibility(View.GONE);
                mRoot.findViewById(R.id.rsd_layout).setVisibility(View.GONE);
            }

            // The three angle views are child fragments declared in the layout. Each title is set
            // only when the lookup found the fragment.
            fwFrag = (AS5047XFragment) getChildFragmentManager().findFragmentById(R.id.fwView);
            if (fwFrag != null)
                fwFrag.setTitle("Flywheel");
            handleFrag = (AS5047XFragment) getChildFragmentManager().findFragmentById(R.id.handleView);
            if (handleFrag != null)
                handleFrag.setTitle("Handle");

            motorFrag = (AS5047XFragment) getChildFragmentManager().findFragmentById(R.id.motorView);
            if (motorFrag != null)
                motorFrag.setTitle("Motor");
        } catch (Exception e) {
            Timber.e(e);
        }

        setupSimulator();
        showUSBChargeController();
        // softResume runs here because onResume skips it until the lazy view has been inflated.
        // Errors are caught so that a failed resume does not abort the view setup.
        try {
            softResume();
        } catch (Exception e) {
            Timber.e(e, " Lazy load error");
        }

    }

    //used to update the calibration helper, which helps to tune the calibration settings during development.
    private void updateTau(int tau) {
        // The tau value is written only after initCalibrationUpdaterMode has enabled the helper
        // and found its text view.
        if (!isCalibrationHelperShowing)
            return;
        if (tvCalibrationHelperValue != null)
            tvCalibrationHelperValue.setText("" + tau);
    }

    private void updateCalibrationHelperView(float minTVmin, float maxTVmax) {
        if (!isCalibrationHelperShowing || tvCalibrationHelperValueMin == null || tvCalibrationHelperValueMax == null)
            return;
        tvCalibrationHelperValueMax.setText("" + maxTVmax);
        tvCalibrationHelperValueMin.setText("" + minTVmin);
    }

    private boolean isCalibrationHelperShowing = false;

    /**
     * When visible is false the interface is hidden, but the helper flag is still set and the
     * buttons are still wired. The calibration helper views therefore keep receiving updates while
     * hidden.
     */
    private void initCalibrationUpdaterMode(boolean visible) {
        if (!visible) {
            mRoot.findViewById(R.id.resistanceOffsetInterface).setVisibility(View.GONE);
        }
        isCalibrationHelperShowing = true;
        LinearLayout decreaseIncreaseResOffset = mRoot.findViewById(R.id.resistanceOffsetInterface);
        final Button plus = decreaseIncreaseResOffset.findViewById(R.id.increase_res_offset);
        final Button minus = decreaseIncreaseResOffset.findViewById(R.id.decrease_res_offset);
        final ProgressBar workingProgress = decreaseIncreaseResOffset.findViewById(R.id.upgrade_progress);
        tvCalibrationHelperValue = decreaseIncreaseResOffset.findViewById(R.id.calibrationHelperTextView);
        tvCalibrationHelperValueMin = decreaseIncreaseResOffset.findViewById(R.id.calibrationHelperTVMin);
        tvCalibrationHelperValueMax = decreaseIncreaseResOffset.findViewById(R.id.calibrationHelperTVMax);
        ErgoOnClickListener handler = new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View view) {

                boolean isPlusValue;
                switch (view.getId()) {
                    case R.id.increase_res_offset:
                        isPlusValue = true;
                        break;
                    case R.id.decrease_res_offset:
                        isPlusValue = false;
                        break;
                    default:
                        return;
                }
                // For a fixed 1000 ms the spinner replaces both buttons and the value, which
                // blocks quick repeated clicks. The offset call itself is made at once and does
                // not depend on that timer.
                try {
                    workingProgress.setVisibility(View.VISIBLE);
                    plus.setVisibility(View.GONE);
                    minus.setVisibility(View.GONE);
                    tvCalibrationHelperValue.setVisibility(View.GONE);
                    workingProgress.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            workingProgress.setVisibility(View.GONE);
                            plus.setVisibility(View.VISIBLE);
                            minus.setVisibility(View.VISIBLE);
                            tvCalibrationHelperValue.setVisibility(View.VISIBLE);
                        }
                    }, 1000);
                    if (ErgoApplication.getHardware() != null)
                        ErgoApplication.getHardware().offsetMotorCalibration(isPlusValue);
                } catch (Exception e) {
                    Timber.e(e, " failed to upgrade calibration data");
                }
            }
        };


        plus.setOnClickListener(handler);
        minus.setOnClickListener(handler);
    }

    /**
     * Retry state shared by the manual bar, the production dialog and onHardwareSampleFreqLvl2.
     * Each counter limits its retry to three level-2 samples after it was armed.
     */
    int progressCounter = 0;
    int progressCounterDialog = 0;
    private boolean isDialogClicked = false, isProgressClicked = false;

    /**
     * The production panel is hidden on isEightEleven() hardware, and its buttons are wired only
     * on other boards.
     */
    private void initProductionMode(boolean doHide) {
        if (doHide) {
            mRoot.findViewById(R.id.productionInterface).setVisibility(View.GONE);
            return;
        }
        Button increase = mRoot.findViewById(R.id.force_stepper_up);
        Button decrease = mRoot.findViewById(R.id.force_stepper_down);
        final ImageView mLeftOk = mRoot.findViewById(R.id.stepper_left_ok);
        final ImageView mRightOk = mRoot.findViewById(R.id.stepper_right_ok);
        increase.setOnClickListener(new ErgoOnClickListener("mup-debug-overlay-frag") {
            @Override
            public void onClickEvent(View view) {
                try {
                    // The icon is set to error first and switched to ok only if the watchdog
                    // position rose by more than 28 within 500 ms. For example, 1000 to 1040 is
                    // ok, and 1000 to 1020 stays in error. The loose watchdog is paused before the
                    // forced step.
                    mLeftOk.setImageResource(R.drawable.red_error);
                    int cpos = ErgoApplication.getInstance().getStepperLooseWatchdog().getCurrentPosition();
                    mLeftOk.postDelayed(() -> {
                        if ((ErgoApplication.getInstance().getStepperLooseWatchdog().getCurrentPosition() - cpos) > 28) {
                            mLeftOk.setImageResource(R.drawable.ok_btn);
                        }
                    }, 500);
                    ErgoApplication.getInstance().getStepperLooseWatchdog().temporarilyDisable();
                    ErgoApplication.getHardware().forceStepUp();
                } catch (Exception e) {
                    Timber.e(e, " failed to force move the stepper up!");
                }
            }
        });
        decrease.setOnClickListener(new ErgoOnClickListener("mdown-debug-overlay-frag") {
            @Override
            public void onClickEvent(View view) {
                try {
                    mRightOk.setImageResource(R.drawable.red_error);
                    int cpos = ErgoApplication.getInstance().getStepperLooseWatchdog().getCurrentPosition();
                    mRightOk.postDelayed(() -> {
                        // The mirror check for the down direction: the position must fall by more
                        // than 28, so 1000 to 960 passes.
                        if ((ErgoApplication.getInstance().getStepperLooseWatchdog().getCurrentPosition() - cpos) < -28) {
                            mRightOk.setImageResource(R.drawable.ok_btn);
                        }
                    }, 500);
                    ErgoApplication.getInstance().getStepperLooseWatchdog().temporarilyDisable();
                    ErgoApplication.getHardware().forceStepDown();
                } catch (Exception e) {
                    Timber.e(e, " failed to force move the stepper down !");
                }
            }
        });
    }


    /**
     * Records the fake drop in the crash log and sets the discrete resistance step straight to 1.
     */
    private void fakeICVTDrop() {
        Crashlytics.log("Performing fake drop");
        ErgoApplication.getHardware().getResistanceAuthority().setDiscreteStep(1);
        Timber.w("step to 1 immediate");
    }

    /**
     * Timestamp of the last throttled send from the manual resistance bar. It starts at 0, so the
     * first user change always sends.
     */
    long time = 0;

    private String getOutUSBState() {
        return parseStateData(USBOutByte, true);

    }

    /**
     * Returns an empty string when there is no hardware or background thread. Otherwise it decodes
     * the charge byte in the full form, with the charge and error parts included.
     */
    private String getIsStateUSB() {
        if(ErgoApplication.getHardware()!=null && ErgoApplication.getHardware().getBackgroundThread()!=null)
            return parseStateData(ErgoApplication.getHardware().getBackgroundThread().getUSBChargeByte());
        return "";
    }

    private String parseStateData(byte in) {
        return parseStateData(in, false);
    }

    /**
     * returns data from the usb out states
     *
     * @param in           the state byte
     * @param isDataToSend if true, the control buttons are colored and the charge/error part is left out
     */
    private String parseStateData(byte in, boolean isDataToSend) {
        // Each bit is decoded in a fixed order: 0x04, 0x02 and 0x01 for outputs 1 to 3, then 0x10
        // for EN, then 0x20 for CH and 0x40 for ERR, where a set bit reads NO. For example, 0x35
        // gives "1-H 2-L 3-H EN-H CH-NO ERR-YES ".
        String usbOutState = "";
        if ((in & 0x04) == 0x04) {
            if (isDataToSend)
                ctl1.setBackgroundColor(Color.RED);
            usbOutState = "1-H ";
        } else {
            if (isDataToSend)
                ctl1.setBackgroundColor(Color.GREEN);
            usbOutState = "1-L ";
        }
        usbOutState += "2-";
        if ((in & 0x02) == 0x02) {
            if (isDataToSend)
                ctl2.setBackgroundColor(Color.RED);
            usbOutState += "H ";
        } else {
            if (isDataToSend)
                ctl2.setBackgroundColor(Color.GREEN);
            usbOutState += "L ";
        }
        usbOutState += "3-";
        if ((in & 0x01) == 0x01) {
            if (isDataToSend)
                ctl3.setBackgroundColor(Color.RED);
            usbOutState += "H ";
        } else {
            if (isDataToSend)
                ctl3.setBackgroundColor(Color.GREEN);
            usbOutState += "L ";
        }
        usbOutState += "EN-";
        if ((in & 0x10) == 0x10) {
            if (isDataToSend)
                en.setBackgroundColor(Color.RED);
            usbOutState += "H ";
        } else {
            if (isDataToSend)
                en.setBackgroundColor(Color.GREEN);
            usbOutState += "L ";
        }
        // The send form stops after EN, because the charge and error bits only appear in the read
        // form.
        if (isDataToSend) {
            return usbOutState;
        }
        usbOutState += "CH-";
        if ((in & 0x20) == 0x20) {
            usbOutState += "NO ";
        } else {
            usbOutState += "YES ";
        }
        usbOutState += "ERR-";
        if ((in & 0x40) == 0x40) {
            usbOutState += "NO ";
        } else {
            usbOutState += "YES ";
        }
        return usbOutState;
    }


    private void hideAcceleratedViews() {
        llAcceleratedView.setVisibility(View.GONE);
    }

    private void hidePidViews() {
        llPidView.setVisibility(View.GONE);
    }

    /**
     * The product is truncated, not rounded. 0.36 × 100 gives 36, while 0.05 × 10 = 0.5 gives 0.
     */
    private int calculateProgress(float defaultValueP, int number) {
        return (int) (defaultValueP * number);
    }


    /**
     * Multiplies the counter by 1000 and divides by the duration divided by 1000. A counter of 5
     * over a duration of 2,000,000 gives 5000 / 2000 = 2.5.
     */
    private float getIsrFrequency(long counter, long duration) {
        return (float) ((1000.0 * counter) / (duration / 1000.0));
    }

    /**
     * Any failure is swallowed, including a missing context, a missing WifiManager or missing
     * connection info, and the method then returns "-".
     */
    private String getIPAddress() {
        String ipAddress = "-";
        try {
            WifiManager wm = (WifiManager) requireContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            ipAddress = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        } catch (Exception e) {
            //Doesn't matter
        }
        return ipAddress;
    }

    private void showUSBChargeController() {
        en = mRoot.findViewById(R.id.usbChEnable);
        send = mRoot.findViewById(R.id.usbCtrlSend);
        en.setOnClickListener(new ErgoOnClickListener("usb-charge-enable") {
            @Override
            public void onClickEvent(View v) {
                // XOR flips only the EN bit, so repeated clicks toggle the byte between 0x00 and
                // 0x10. The byte reaches the controller only when the send button is pressed.
                USBOutByte ^= 0x10;
            }
        });
        send.setOnClickListener(new ErgoOnClickListener("usb-charge-send") {
            @Override
            public void onClickEvent(View v) {
                if (ErgoApplication.getHardware() != null)
                    ErgoApplication.getHardware().getBackgroundThread().getRunningController().changeUSBChargeControl(USBOutByte);
            }
        });
    }

    private void updateFlywheelQuality() {
    }

    private void updateUSBView() {
    }


    /**
     * The firmware version stays 0 when there is no hardware or when reading it throws. Both the
     * normalized version and the raw version are shown in row 3 next to the sample rate.
     */
    private void setArduinoFrequency(float freq) {
        long fwVersion = 0L;
        try {
            if (ErgoApplication.getHardware() != null
                    && ErgoApplication.getHardware().getBackgroundThread() != null) {
                fwVersion = ErgoApplication.getHardware()
                        .getBackgroundThread()
                        .getInstalledFirmwareVersion();
            }
            // Failures while reading the firmware version are ignored
        } catch (java.lang.Throwable fireAndForget) { }
        // Normalization depends on the hardware generation tag, so the same raw number can display
        // differently on different boards.
        int fwNormalized = FirmwareVersionNormalizer.normalize(
                fwVersion, ErgoApplication.getHardwareGenerationTag());
        String s = String.format("HW Freq: %.2f Hz | FW: %d (raw=%d)", freq, fwNormalized, fwVersion);
        mAdapter.updateItem(3, s);
        logging.updateData().setmArduinoFrequency(freq);
    }


    /**
     * The formatted pair is always logged. Row 10 is updated only while the overlay is visible, so
     * the log keeps running while the overlay is hidden.
     */
    private void setICVT(float estimatedICVT, float controllerDesired) {
        String formated = String.format("%.2f/%.2f", estimatedICVT, controllerDesired);
        logging.updateData().setmICVT(formated);

        // Skip?
        if (!isDebugOverlayVisible()) {
            return;
        }

        String s;
        // On isEightEleven() hardware the pair is labelled as magnet position. Otherwise a third
        // value, fixed at 0, is appended.
        if (ErgoApplication.isEightEleven()) {
            s = String.format("MagPos: %.2f/%.2f", estimatedICVT, controllerDesired);
        } else {
            s = String.format("ICVT: %.2f/%.2f / %.2f",
                    estimatedICVT, controllerDesired, 0f);
        }
        mAdapter.updateItem(10, s);
    }


    /**
     * The phase is always logged in lower case. Row 16 is written only while the overlay is
     * visible.
     */
    private void setStrokePhase(boolean driveIsActive) {
        logging.updateData().setmStrokePhase(driveIsActive ? "drive" : "recovery");
        if (!isDebugOverlayVisible()) {
            return;
        }

        String s = "StrokePhase: " + (driveIsActive ? "Drive" : "Recovery");
        mAdapter.updateItem(16, s);
    }


    /**
     * Row 11 and the log are always written, with no visibility check. With block bits 0x02, the
     * caller passes false and true, and the row reads "no / yes".
     */
    private void setNuVinciBlocks(boolean blockedInc, boolean blockedDec) {
        String blockInc = blockedInc ? "yes" : "no";
        String blockDec = blockedDec ? "yes" : "no";

        String s = "NuVinci Blocks: " + blockInc + " / " + blockDec;
        mAdapter.updateItem(11, s);
        logging.updateData().setmNuVinciBlocks(blockInc + "/" + blockDec);
    }


    /**
     * Used on isEightEleven() hardware: the same block field is shown as a controller resistance
     * level number and is not logged.
     */
    private void setNuVinciBlocks(short numUnblocks) {
        String s = "Controller ResLevel " + (int) numUnblocks;
        mAdapter.updateItem(11, s);
    }

    /**
     * Locale.ENGLISH fixes the decimal point, and six decimals round the value. For example,
     * 0.0001234 becomes "0.000123" in both the row and the log.
     */
    private void setmDragValue(double mDragValue) {
        String formatted = String.format(Locale.ENGLISH, "drag value: %.6f", mDragValue);
        mAdapter.updateItem(14, formatted);
        logging.updateData().setmDragValue(String.format(Locale.ENGLISH, "%.6f", mDragValue));
        Timber.d("drag value set to %s", formatted);
    }

    /**
     * Writes row 15 and logs the value with six decimals, plus the time argument as a plain
     * decimal string under the last-updated field.
     */
    private void setmCustomerDragValue(double mCustomerDragValue, long timeSinceLast) {
        String formatted = String.format(Locale.ENGLISH, "customer drag value: %.6f", mCustomerDragValue);
        mAdapter.updateItem(15, formatted);
        logging.updateData().setmCustomerDragValue(String.format(Locale.ENGLISH, "%.6f", mCustomerDragValue));
        logging.updateData().setmCFSLastUpdated(Long.toString(timeSinceLast));
    }


    /**
     * call back for some debug variables
     *
     * @param firmwareStdVariableVariable the hardware sample of frequency level 1
     */
    @Override
    public void onHardwareSampleFreqLvl1(HardwareSample.FreqLvl1 firmwareStdVariableVariable) {

        // The flywheel count is stored and all four counters are logged before the visibility
        // check. onStroke and the log therefore stay current while the overlay is hidden.
        currAbsFlywheelCount = firmwareStdVariableVariable.flywheelCounter;

        logging.updateData().setmHandle(firmwareStdVariableVariable.handleCounter);
        logging.updateData().setmSeat(firmwareStdVariableVariable.seatCounter);
        logging.updateData().setmStepperEncoder(firmwareStdVariableVariable.stepperEncoderPosition);
        logging.updateData().setmFlywheel(firmwareStdVariableVariable.flywheelCounter);

        // OnScreen
        if (!isDebugOverlayVisible()) {
            return;
        }

        mAdapter.updateItem(6, String.format(handleFormatSource, firmwareStdVariableVariable.handleCounter));
        mAdapter.updateItem(8, String.format(seatFormatSource, firmwareStdVariableVariable.seatCounter));
        // Row 9 pairs the current encoder position with mMagnetTargetPos, which holds the last
        // stepperDelta received from the level-3 sample.
        mAdapter.updateItem(9, String.format(stepperFormatSource, firmwareStdVariableVariable.stepperEncoderPosition, mMagnetTargetPos));
        mAdapter.updateItem(7, String.format(flywheelFormatSource, firmwareStdVariableVariable.flywheelCounter, firmwareStdVariableVariable.flywheelAngularSpeed));

        // The flywheel view is fed only while it is visible. The handle and motor views get every
        // sample once they exist.
        if (fwFrag != null && fwFrag.isVisible()) {
            fwFrag.postDegrees(firmwareStdVariableVariable.flywheelCounter);
        }
        if (handleFrag != null)
            handleFrag.postDegrees(firmwareStdVariableVariable.handleCounter);
        if (motorFrag != null)
            motorFrag.postDegrees(firmwareStdVariableVariable.stepperEncoderPosition);
    }

    @Override
    public void onHardwareSampleFreqLvl2(HardwareSample.FreqLvl2 firmwareMedVariableVariable) {
        // Without isEightEleven() only the estimate is stored before setICVT and setStrokePhase
        // run. The retry and progress handling below need the FreqLvl2Eleven subtype.
        mEstimatedICVT = firmwareMedVariableVariable.estimatedICVT;
        if (ErgoApplication.isEightEleven()) {
            if (firmwareMedVariableVariable instanceof HardwareSample.FreqLvl2Eleven) {
                HardwareSample.FreqLvl2Eleven firmwareMedVariableMagDrag = (HardwareSample.FreqLvl2Eleven) firmwareMedVariableVariable;
                // updateTau runs only when the unblock count changes, so the helper text is not
                // rewritten for repeated values.
                if (firmwareMedVariableVariable.icvtNumUnblocks != lastUnblocks) {
                    lastUnblocks = firmwareMedVariableVariable.icvtNumUnblocks;
                    updateTau(firmwareMedVariableVariable.icvtNumUnblocks);
                }
                // Manual retry: up to three samples re-send lastProgressClicked until the reported
                // posInRange equals it. A match disarms the retry. For example, a release at 40
                // with samples reporting 38, 39 and 40 sends twice and then stops.
                try {
                    // use the set resistance value if required.
                    if (isProgressClicked && progressCounter < 3) {
                        if (lastProgressClicked == firmwareMedVariableMagDrag.posInRange) {
                            isProgressClicked = false;
                        } else {
                            ErgoApplication.getHardware().getBackgroundThread().getRunningController().setResInRange((byte) lastProgressClicked);
                        }
                        progressCounter++;
                    }

                    // first usage only
                    if (!isProgressClicked && isDialogClicked && progressCounterDialog < 3) {
                        // The dialog retry succeeds only for positions 71 to 77 around the 75 it
                        // sent. Otherwise it re-sends 75, for at most three samples.
                        if (firmwareMedVariableMagDrag.posInRange > 70 && firmwareMedVariableMagDrag.posInRange < 78) {
                            isDialogClicked = false;
                        } else {
                            ErgoApplication.getHardware().getBackgroundThread().getRunningController().setResInRange((byte) 75);
                        }
                        progressCounterDialog++;
                    }

                    progressBarRange.setProgress(firmwareMedVariableMagDrag.posInRange);
                    if (manualProgress != null) {
                        // The manual bar is moved to the hardware position once. The
                        // seekbar_initializedTag tag, set to true afterwards, prevents further
                        // moves. Both a Boolean tag and a "true" String tag count as initialized.
                        Object seekbar_tag = manualProgress.getTag(R.id.seekbar_initializedTag);
                        boolean initialized = false;
                        if (seekbar_tag != null && seekbar_tag instanceof Boolean) {
                            initialized = (Boolean) seekbar_tag;
                        } else if (seekbar_tag != null && seekbar_tag instanceof String) {
                            initialized = Boolean.parseBoolean((String) seekbar_tag);
                        }
                        else {
                            // When the tag is absent, the whole callback returns here, so setICVT
                            // and setStrokePhase do not run for this sample.
                            return;
                        }
                        if (!initialized) {
                            manualProgress.setProgress(firmwareMedVariableMagDrag.posInRange);
                            manualProgress.setTag(R.id.seekbar_initializedTag, true);
                        }
                    }
                } catch (Exception e) {
                    Timber.e(e, "failed to set progress");
                }
            }
        }
        setICVT(mEstimatedICVT, mICVTControllerDesiredRatio);
        setStrokePhase(firmwareMedVariableVariable.strokePhaseIsDrive);
    }
    int lastUnblocks = 0;
    int mMagnetTargetPos = 0;
    /**
     * event for common hardware rate sample
     *
     * @param fwSlowVariable the hardware sample of frequency level 3
     */
    @Override
    public void onHardwareSampleFreqLvl3(HardwareSample.FreqLvl3 fwSlowVariable) {
        // Every level-3 sample refreshes the frequency row. The block bits are shown as two flags
        // or as a level, depending on the hardware generation.
        setArduinoFrequency(fwSlowVariable.numCalculationsPerSecond);
        if (!ErgoApplication.isEightEleven())
            setNuVinciBlocks((fwSlowVariable.icvtBlockDetectionBits & 0x01) == 0x01,
                    (fwSlowVariable.icvtBlockDetectionBits & 0x02) == 0x02);
        else {
            setNuVinciBlocks(fwSlowVariable.icvtBlockDetectionBits);
        }
        // Stored for the encoder row written by the next level-1 sample. It is not displayed here.
        mMagnetTargetPos = fwSlowVariable.stepperDelta;
    }

    /**
     * Event for hardware sample frequency lvl 4
     *
     * @param sample the hardware sample of frequency level 4
     */
    @Override
    public void onHardwareSampleFreqLvl4(HardwareSample.FreqLvl4 sample) {
        // Stores the desired ratio and the calibration minimum, then refreshes row 10 and the
        // calibration row. updateCalibrating returns early when nothing it shows has changed.
        mICVTControllerDesiredRatio = sample.icvtControllerDesiredRatio;
        setICVT(mEstimatedICVT, mICVTControllerDesiredRatio);
        mCalibrated = sample.stepperEncoderMinSet;
        logging.updateData().setmCalibrated(mCalibrated);
        mStepperEncoderMin = sample.stepperEncoderMin;

        updateCalibrating();
    }

    /**
     * Nothing happens without an activity or without a shared DebugOverlayState. Storing the state
     * there first lets softResume replay the latest state after the views are recreated.
     */
    void displayHardwareState(final HardwareDisplayState newDisplayedState) {
        if (getActivity() == null) {
            return;
        }

        try {
            // Get state
            DebugOverlayState state = ErgoApplication.getDebugOverlayState();
            if (state == null) {
                return;
            }

            // Default
            state.displayedHardwareDisplayState = newDisplayedState;

            // When state is empty we clear out
            if (newDisplayedState == null) {
                // A null state clears the title, removes the info lines from the view and the log,
                // and hides the spinner.
                mArduinoState.setText("<No State>");
                logging.updateData().setmArduinoState("<No State>");

                if (mInfoLines.getChildCount() > 0) {
                    mInfoLines.removeAllViews();
                    logging.updateData().clearInfoLines();
                }
                mProgressBar.setVisibility(View.INVISIBLE);

                // Skip rest
                return;
            }

            Timber.v("Displaying HardwareDisplayState: %s", newDisplayedState.getTitle());

            // Set the state name
            mArduinoState.setText(newDisplayedState.getTitle());
            logging.updateData().setmArduinoState(newDisplayedState.getTitle());

            // Drop all child elements
            if (mInfoLines.getChildCount() > 0) {
                // Info lines are rebuilt from scratch on every call. The old views and logged
                // lines are dropped before one new TextView per line is added.
                mInfoLines.removeAllViews();
                logging.updateData().clearInfoLines();
            }

            // If there are any info lines, add them
            if (newDisplayedState.getInfoLines() != null) {
                for (String l : newDisplayedState.getInfoLines()) {
                    TextView t = new TextView(getActivity());
                    t.setText(l);
                    logging.updateData().addInfoLine(l);
                    mInfoLines.addView(t);
                }
            }

            // Show the spinner
            if (newDisplayedState.getShowSpinner()) {
                // INVISIBLE, not GONE, keeps the spinner's space in the layout whether or not it
                // shows.
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        } catch (NullPointerException e) {
            // A null pointer, for example from views cleared in onDestroyView, is recorded only as
            // a log line. Other exceptions are reported as full exceptions.
            Crashlytics.log("HardwareState, null catched");
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


    /**
     * simulation view sets up the indicators.
     */
    private void setupSimulator() {
        //first, setup the view
        final Button viewSelector = mRoot.findViewById(R.id.viewSelector);
        // The selector toggles between the two views of the switcher. Its label names the view the
        // next click leads to.
        viewSelector.setVisibility(View.VISIBLE);
        final ViewSwitcher viewSwitcher = mRoot.findViewById(R.id.viewSwitcher);
        final View view1 = mRoot.findViewById(R.id.view1);
        final View view2 = mRoot.findViewById(R.id.view2);
        viewSelector.setOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View view) {
                if (viewSwitcher.getCurrentView() == view1) {
                    viewSwitcher.showNext();
                    viewSelector.setText("Back");
                } else if (viewSwitcher.getCurrentView() == view2) {
                    viewSwitcher.showPrevious();
                    viewSelector.setText("Simulator Control");
                }
            }
        });
        LinearLayout lyChartButtons = view2.findViewById(R.id.simulatorButtons);
        lyChartButtons.setVisibility(View.VISIBLE);
        final Button startRecordingButton = lyChartButtons.findViewById(R.id.startRecorder);
        final Button stopRecordingButton = lyChartButtons.findViewById(R.id.stopRecorder);
        final Button startRowingButton = lyChartButtons.findViewById(R.id.startSimulation);
        final Button runProfile1Button = view2.findViewById(R.id.runProfile1);
        final Button runProfile2Button = view2.findViewById(R.id.runProfile2);
        mSimulationProgress = view2.findViewById(R.id.simulationProgress);
        tvSimulationMessage = view2.findViewById(R.id.tvSimulationMessage);
        mSimulationHandleState = view2.findViewById(R.id.simulationHandleProgress);
        mSimulationProfileProgress = view2.findViewById(R.id.simulationRunnablesProgress);
        tvSimulationProfileMessage = view2.findViewById(R.id.tvSimulationRunnablesMessage);
        mSimulationProgress.setMax(100);
        mSimulationHandleState.setMax(100);

        // ergo id override
        View overrideView = view2;
        EditText overrideErgoId = overrideView.findViewById(R.id.ergo_id_override);
        // The override field is given a min/max input filter constructed with 0 and 20.
        overrideErgoId.setFilters(new InputFilter[]{new InputFilterMinMax(0, 20)});

        Button overrideErgoIDButton = overrideView.findViewById(R.id.apply_ergo_id);
        overrideErgoIDButton.setOnClickListener(new ErgoOnClickListener("Override-ergo_id") {
            @Override
            public void onClickEvent(View view) {
                // The override applies only when an ergo ID already exists. The entered text is
                // prefixed with "simu" before it is stored.
                if (ErgoApplication.getErgoID() != null) {
                    String id = overrideErgoId.getText().toString();
                    if(id ==null)
                        return;
                    ErgoApplication.setErgoID(getActivity().getApplicationContext(), "simu"+id);
                }
            }
        });

        runProfile1Button.setOnClickListener(new ErgoOnClickListener("start-profile-1") {
            @Override
            public void onClickEvent(View view) {
                Simulator.getInstance().runSimulationProfile(null, false);
            }
        });
        runProfile2Button.setOnClickListener(new ErgoOnClickListener("start-simu-profile-2") {
            @Override
            public void onClickEvent(View view) {
                // The second profile comes from SimulationProfile.asWorkouts called with 10 and
                // 300000L. The first profile passes null.
                Simulator.getInstance().runSimulationProfile(SimulationProfile.asWorkouts(10, 300000L), false);
            }
        });
        //set listener on click to start recording the data
        startRecordingButton.setOnClickListener(new ErgoOnClickListener("start-recording") {
            @Override
            public void onClickEvent(View view) {
                Recorder.getInstance().start();
            }
        });
        stopRecordingButton.setOnClickListener(new ErgoOnClickListener("stop-recording") {
            @Override
            public void onClickEvent(View view) {
                Recorder.getInstance().stop();
            }
        });
        //add listener on click to start rowing simulation ( simulation playback first !)
        startRowingButton.setOnClickListener(new ErgoOnClickListener("sim-rowing") {
            @Override
            public void onClickEvent(View view) {
                // Ignored while the simulator is inactive. Otherwise the label reflects whether
                // startRowing returned true.
                if (Simulator.active()) {
                    if (Simulator.startRowing())
                        startRowingButton.setText("STARTED");
                    else {
                        startRowingButton.setText("STOPPED");
                    }
                }
            }
        });
    }

    /**
     * Runs only while the overlay is visible. Each progress bar and max value is written only when
     * it differs from what is shown, and the message texts are always rewritten.
     */
    void updateSimulatorUI() {
        if (!isDebugOverlayVisible()) {
            return;
        }
        int lastProgress = Simulator.getLastProgressResult();

        if (lastProgress != mSimulationProgress.getProgress()) {
            mSimulationProgress.setProgress(lastProgress);
        }
        String lastMessageImportProgress = Simulator.getLastKnownMessage();
        if (tvSimulationMessage != null)
            tvSimulationMessage.setText(lastMessageImportProgress);


        final int lastRunnableProgress = Simulator.getLastRunnablesProgress();
        final int lastRunnablesMax = Simulator.getLastRunnablesMax();
        final String runnableName = Simulator.getLastRunnablesMessage();

        //update the indicator !

        if (mSimulationProfileProgress != null) {
            if (mSimulationProfileProgress.getMax() != lastRunnablesMax)
                mSimulationProfileProgress.setMax(lastRunnablesMax);
            if (mSimulationProfileProgress.getProgress() != lastRunnableProgress) {
                mSimulationProfileProgress.setProgress(lastRunnableProgress);
            }

        }

        if (tvSimulationProfileMessage != null)
            tvSimulationProfileMessage.setText(runnableName);

        //3rd element : the handle state
        int handleVal = Simulator.getHandleProgress();
        if (mSimulationHandleState != null && mSimulationHandleState.getProgress() != handleVal) {
            mSimulationHandleState.setProgress(handleVal);

        }

    }

    /**
     * set the power connected
     *
     * @param connected whether external power is connected
     */
    void setPowerConnected(boolean connected) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Registering a null receiver for the battery action returns the current sticky battery
        // intent without actually registering anything.
        Intent intent = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The level is multiplied as an int and then divided as a float. A level of 45 on a scale
        // of 100 gives 45.0 percent.
        float batteryPct = level * 100 / (float) scale;
        String s = "Power connected: " + connected + ", " + batteryPct + "%";
        logging.updateData().setmPowerConnected(s);

        // This method is called from the background EventBus thread as well as from UIUpdater, so
        // the adapter write is moved to the UI thread.
        activity.runOnUiThread(() -> {
            mAdapter.updateItem(12, s);
        });
    }

    /**
     * Shows the given rpm beside the debug controller's rpm, both truncated to whole numbers.
     */
    private void setStepperRpm(float rpm) {
        String finalStr = "Stepper RPM: " + (int) rpm + "/" + (int) ErgoApplication.getHardware().getResistanceAuthority().getDebugController().getStepperRpm();
        mStepperRpm.setText(finalStr);
        logging.updateData().setmStepperRpm(finalStr);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the lazy view exists there are no views to fill. The view setup calls softResume
        // itself once inflation is done.
        if (!mHasInflated) {
            Timber.i("On resume called, but not inflated!");
            return;
        }

        softResume();
    }

    private boolean softResumed = false;

    /**
     * Replays the stored hardware state, then registers with EventBus only if not registered yet
     * and adds the sample listener.
     */
    private void softResume() {
        Timber.d("Soft resume of debugoverlay");

        DebugOverlayState state = ErgoApplication.getDebugOverlayState();
        if (null != state) {
            displayHardwareState(state.displayedHardwareDisplayState);
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Add event listener
        ErgoApplication.addWorkoutSampleListener(this);

        // Start updating the UI
        if (mUpdateInterfaceHandler != null) {
            // Removing all pending messages first leaves exactly one updater cycle queued, even
            // when softResume runs several times from show, onResume and the view setup.
            mUpdateInterfaceHandler.removeCallbacksAndMessages(null);
            mUpdateInterfaceHandler.postDelayed(mUpdateInterfaceRunnable, mDisplayUpdatePeriod);
        } else {
            Timber.w("Interfaceupdater is not available!");
        }

        setSoftResume(true);


    }

    @Override
    public void onPause() {
        // Undoes softResume: the updater loop, the EventBus subscription and the workout sample
        // listener are removed.
        super.onPause();

        Timber.d("Debugoverlay Fragment going into pause");
        // Remove updater
        if (mUpdateInterfaceHandler != null) {
            mUpdateInterfaceHandler.removeCallbacksAndMessages(null);
        }

        // Remove workout sample subscription
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Remove listening to workout samples
        ErgoApplication.removeWorkoutSampleListener(this);

        setSoftResume(false);
    }

    private void setSoftResume(boolean value) {
        if (value) {
            Timber.d("Setting softresume to TRUE");
            softResumed = true;
        } else {
            Timber.d("Setting softresume to false");
            softResumed = false;
        }
    }

    /**
     * Brings the root and the layout to the front and shows the unpin bar. tempIsVisible is set
     * directly so that sample callbacks render at once instead of waiting up to ten seconds for
     * the cached check.
     */
    public void show() {
        Timber.e("Show called of debug overlay !");
        if (mDebugLayout != null) {

            if (mRoot != null) {
                mRoot.bringToFront();
            }

            mDebugLayout.bringToFront();
            unPinLayout.setVisibility(View.VISIBLE);
            tempIsVisible = true;
            // Toggle update runnable
            mAdapter.enable();
            mDebugLayout.setVisibility(View.VISIBLE);

            Timber.d("Checking soft resume");
            softResume();
        } else {
            Timber.e("Layout is null");
        }
    }

    /**
     * Besides hiding the views, this clears the cached flag so that callbacks stop rendering at
     * once. The updater loop ends on its next tick, when its visibility check fails.
     */
    private void hide() {
        Timber.i("Hiding debugoverlay");
        if (mDebugLayout != null) {

            tempIsVisible = false;
            // Toggle update runnable
            mAdapter.disable();
            mDebugLayout.setVisibility(View.INVISIBLE);
            unPinLayout.setVisibility(View.INVISIBLE);

            // Clear soft resume
            setSoftResume(false);
        } else {
            Timber.wtf("Layout is null");
        }
    }

    /**
     * The layout's real visibility is re-read when the last check is more than 10 s old. For
     * example, a check at t=0 is reused until t=10 s, and at t=10.001 s it is refreshed.
     */
    boolean isDebugOverlayVisible() {
        if(lastCheckVisibility == 0 || (System.currentTimeMillis() - lastCheckVisibility) > 10000L) {
            lastCheckVisibility = System.currentTimeMillis();
            tempIsVisible = mDebugLayout != null && mDebugLayout.getVisibility() == View.VISIBLE;
        }
        return tempIsVisible;
    }

    @Override
    public void onBoatSample(BoatSample boatSample) {

    }

    @Override
    public void onCatch() {
    }


    @Override
    public void onRowerSample(RowerSample rowerSample) {

    }

    @Override
    public void onStroke(Stroke stroke) {
        long deltaRotations = (currAbsFlywheelCount - lastAbsFlywheelCount);
        Math.abs(deltaRotations - lastFlywheelStrokeCount); // Result is discarded
        long now = stroke.finishMillis;
        if (lastStroke != null) {
            // The drag value shown is that of the previous stroke, because lastStroke is replaced
            // only afterwards. The first stroke only logs that no earlier stroke exists.
            setmDragValue(lastStroke.dragValue);
        } else {
            Timber.d("last stroke is null!");
        }

        // Snapshots the flywheel count and the count difference for the next stroke.
        lastAbsFlywheelCount = currAbsFlywheelCount;
        lastFlywheelStrokeCount = deltaRotations;
        lastStrokeFinishMillis = stroke.finishMillis;
        lastStroke = stroke;
    }

    @Override
    public void onMonitorSampleFreqLvl1(WorkoutMonitor.SampleFreqLvl1 sampleFreqLvl1) {
        if (sampleFreqLvl1.resistanceControllerType == Authority.ResistanceControllerType.Calibration) {
            // Calibration counts as active only while the calibration controller drives resistance
            // and has not finished. Any other controller type clears the flag.
            mCalibrationActive = !ErgoApplication.getHardware().getResistanceAuthority().getCalibrationController().isFinished();
        } else {
            mCalibrationActive = false;
        }

        logging.updateData().setmCalibrationActive(mCalibrationActive);
        updateCalibrating();
    }

    @Override
    public void onMonitorSampleFreqLvl2(WorkoutMonitor.SampleFreqLvl2 sampleFreqLvl2) {
        // Row 4 shows received against expected samples, while the log keeps only the received
        // count.
        String s = "Message Rate: " + sampleFreqLvl2.numHardwareSamplesReceived + "/" + sampleFreqLvl2.numHardwareSamplesExpected;
        mAdapter.updateItem(4, s);
        logging.updateData().setmMessageRate(sampleFreqLvl2.numHardwareSamplesReceived + "");

    }

    /**
     * Delivered on an EventBus background thread. setPowerConnected moves its row update to the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPowerDataReceived(ErgoBroadcastReceiver.PowerStateChangeEvent mData) {
        Timber.i("Power connected: %b", mData.isState());
        setPowerConnected(mData.isState());
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onDestroyView() {
        mArduinoState = null;
        mDecelerationWatchdogHealth = null;
        mInfoLines = null;
        mErgoId = null;
        mStepperRpm = null;
        mProgressBar = null;
        mSimulationProgress = null;
        mSimulationProfileProgress = null;
        mSimulationHandleState = null;
        tvSimulationMessage = null;
        tvSimulationProfileMessage = null;
        mUnPinButton = null;
        mVrButton = null;
        mChallengeModeButton = null;
        dbProgress = null;
        // The angle fragments are told their view is gone and their references are dropped, so the
        // next inflation looks them up again.
        if (fwFrag != null) {
            fwFrag.onDestroyView();
            fwFrag = null;
        }
        if (handleFrag != null) {
            handleFrag.onDestroyView();
            handleFrag = null;
        }
        if (motorFrag != null) {
            motorFrag.onDestroyView();
            motorFrag = null;
        }
        super.onDestroyView();
    }

    /**
     * Static, so it holds no implicit reference to the fragment. It reaches the fragment only
     * through the weak reference, which lets the fragment be collected while a run is still
     * queued.
     */
    private static final class UIUpdater implements Runnable {
        private final WeakReference<DebugOverlayFragment> mRef;
        String sWorkoutInfo = "-";
        String sSoftware = null;

        public UIUpdater(DebugOverlayFragment con) {
            mRef = new WeakReference<>(con);
            // init failures, such as a missing ergo ID view, are logged, and the updater is still
            // created.
            try {
                init(con);
            } catch (Exception e) {
                Timber.e(e);
            }
        }

        private void init(DebugOverlayFragment con) {
            // Row 13 and the logged branch value are fixed literals. The ergo ID falls back to an
            // empty string for display, but the raw value, which may be null, is logged.
            con.logging.updateData().setmBranchInfo("release-master (110)");
            String line = "Branch : master" + System.getProperty("line.separator");
            con.mAdapter.updateItem(13, line);
            String fmrErgoId = ErgoApplication.getErgoID();
            if (fmrErgoId == null) {
                fmrErgoId = "";
            }
            mRef.get().mErgoId.setText(fmrErgoId);
            updateFWVersionInDebugOverlay(con);
            con.logging.updateData().setmErgoId(ErgoApplication.getErgoID());
        }

        /**
         * Fill out the debug overlay view
         */
        @Override
        public void run() {
            // Each run stops if the fragment has been collected. Without a repost, the loop then
            // ends.
            if (mRef == null || mRef.get() == null) {
                Timber.e("Weak ref is gone!");
                return;
            }

            Timber.d("Running UI Update!");

            try {
                // Power, workout info, firmware row, queue size and the database push run on every
                // tick before the visibility check. They therefore also run once on the tick that
                // finds the overlay hidden.
                mRef.get().setPowerConnected(ErgoApplication.isPowerConnected());
            } catch (Exception e) {
                Timber.e(e, "failed to delegate power state");
            }


            try {
                Workout workout = ErgoApplication.getWorkout();
                // For example, interval index 0 of 3 at 65,432 ms reads "(1/3) … 65s", because the
                // index is shown from 1 and the milliseconds are divided down to whole seconds.
                sWorkoutInfo = "Workout: " + workout.getCurrentInterval().getConfig().getType() + "(" + (workout.getCurrentIntervalIdx() + 1) + "/" + workout.getIntervals().size() + ") (" + ErgoApplication.getLastUploadedWorkout() + "), " + workout.getCurrentMillis() / 1000L + "s";
                mRef.get().logging.updateData().setmWorkoutInfo(sWorkoutInfo);
                updateFWVersionInDebugOverlay(mRef.get());
                if (ErgoApplication.getHardware() != null && ErgoApplication.getHardware().getBackgroundThread() != null) {
                    MessageDownQueue messageDownQueue = ErgoApplication.getHardware().getBackgroundThread().getRunningController().getMessageDownQueue();
                    String s = String.format(Locale.ENGLISH, "MessageDown Queue: %d", messageDownQueue.getQueueSize());
                    if (mRef.get().mAdapter != null) {
                        mRef.get().mAdapter.updateItem(2, s);
                    }
                    mRef.get().logging.updateData().setmMessageDownQueue(s);
                }
            } catch (Exception e) {
                Timber.e(e, "UI update DebugOverlay");
            }

            // A push rejected by the executor is only logged, and the tick continues.
            try {
                mRef.get().logging.pushToDB();
            } catch (RejectedExecutionException e) {
                Timber.w(e, "Rejected push");
            }

            // Skip on hidden
            if (!mRef.get().isDebugOverlayVisible()) {
                // A hidden overlay ends the loop here without reposting. It restarts only through
                // softResume, reached from show, onResume or the view setup.
                Timber.w("Debugoverlay is not visible");
                return;
            }

            // Re-run
            Timber.d("Enqueuing UI Update!");
            // Each tick queues the next one before doing its own display work, so a later
            // exception in this run does not stop the loop.
            if (!mRef.get().mUpdateInterfaceHandler.postDelayed(mRef.get().mUpdateInterfaceRunnable, 1000)) {
                Timber.w("Could not post UIUpdater!");
            }

            // Do something with the information we gained
            if (mRef.get().mAdapter != null) {
                mRef.get().mAdapter.updateItem(1, sWorkoutInfo);
                mRef.get().mAdapter.updateItem(17, formatScreenStateLine());
                mRef.get().mAdapter.updateItem(18, formatFirebaseStateLine());
            }

            DebugOverlayState state = ErgoApplication.getDebugOverlayState();
            // At most one queued hardware state is shown per tick, so three queued states take
            // about three seconds to display. Errors while showing one are dropped.
            if (null != state && !state.hardwareDisplayStateQueue.isEmpty()) {
                try {
                    HardwareDisplayState tmp = state.hardwareDisplayStateQueue.remove();
                    mRef.get().displayHardwareState(tmp);
                } catch (Exception e) {
                }
            }

            if (mRef.get().mDecelerationWatchdogHealth != null) {
                mRef.get().mDecelerationWatchdogHealth.setText("-");
            }

            // Simulator bars refresh only while the simulator is active and the simulation views
            // exist.
            if (mRef.get().mSimulationProgress != null && Simulator.active()) {
                mRef.get().updateSimulatorUI();
            }
        }

        /**
         * An unknown screen state gives a fixed text. Otherwise the elapsed milliseconds are
         * divided down to whole seconds, so 12,345 ms shows as 12 s.
         */
        private static String formatScreenStateLine() {
            ScreenStateMonitor mon = ScreenStateMonitor.getInstance();
            Boolean s = mon.getCurrentState();
            if (s == null) {
                return "Screen: unknown";
            }
            long sinceMs = System.currentTimeMillis() - mon.lastChangeMs();
            long sinceSec = sinceMs / 1000L;
            String src = mon.lastSource();
            return String.format(Locale.ENGLISH,
                    "Screen: %s (since %ds, source=%s)",
                    s ? "on" : "off", sinceSec,
                    src == null ? "?" : src);
        }

        /**
         * Same layout as the screen line. A missing reason is shown as "?".
         */
        private static String formatFirebaseStateLine() {
            FirebaseConnectivityManager m =
                    FirebaseConnectivityManager.getInstance();
            long sinceMs = System.currentTimeMillis() - m.lastTransitionMs();
            long sinceSec = sinceMs / 1000L;
            String reason = m.lastReason();
            return String.format(Locale.ENGLISH,
                    "Firebase: %s (since %ds, reason=%s)",
                    m.isOnline() ? "online" : "offline", sinceSec,
                    reason == null ? "?" : reason);
        }

    }



    /**
     * Works only when hardware exists. The percentage truncates, so a progress of 0.376 shows as
     * 37.
     */
    private void updateCalibrating() {
        if (ErgoApplication.getHardware() == null) {
            return;
        }
        // Some temporary values
        int calibrationPct = (int) (100 * ErgoApplication.getHardware().getResistanceAuthority()
                .getCalibrationController().getProgress());
        int stepperEncoderMin = mStepperEncoderMin;
        boolean calibrating = mCalibrationActive;

        // Compare last shown version
        if (stepperEncoderMin == mLastCalibStepperMin &&
                calibrationPct == mLastCalibProgressPct &&
                mCalibrated == mLastCalibCalibrated &&
                mCalibrationActive == mLastCalibActive) {
            // Nothing shown has changed, so the row, the helper view and the log are all left
            // untouched.
            return;
        }

        // Set last info
        mLastCalibStepperMin = stepperEncoderMin;
        mLastCalibProgressPct = calibrationPct;
        mLastCalibCalibrated = mCalibrated;
        mLastCalibActive = mCalibrationActive;

        // create new state
        float calibratedMax = 0, calibratedMin = 0;

        String currState;
        if (mCalibrated) {
            if (ErgoApplication.isEightEleven()) {
                // Lower 14 bits hold the min, bits 16..29 the max
                calibratedMin = ((stepperEncoderMin & 0b11111111111111) * 1f);
                // The packed value holds the min in the low 14 bits and the max in bits 16 to 29.
                // For example, (3000 << 16) | 1200 gives a min of 1200 and a max of 3000.
                calibratedMax = ((stepperEncoderMin >> 16 & 0b11111111111111) * 1f);
                currState = String.format("Calibrated at min : %.1f /  max :  %.1f ", calibratedMin, calibratedMax);
            } else {
                // Other boards show the stored minimum as a single number.
                currState = "Calibrated at " + mStepperEncoderMin;
            }
        } else {
            if (mCalibrationActive) {
                currState = "Calibration underway";
            } else {
                currState = "Not calibrated";
            }
        }

        // String output
        String calibrateStr = "Calibrating: " + currState +
                ", " + calibrationPct + "%" +
                V6CalibrationStorage.debugableString();

        // The helper's min and max text is updated only when the adapter reports true for the row
        // write.
        if (mAdapter.updateItem(5, calibrateStr)) {
            updateCalibrationHelperView(calibratedMin, calibratedMax);
        }

        logging.updateData().setmCalibrating(calibrateStr);
    }

    /**
     * No placeholder view is shown while the stub layout inflates. The layout id returned below
     * names debug_overlay.
     */
    @Override
    protected boolean useLoadingView() {
        return false;
    }

    @Override
    protected int getViewStubLayoutResource() {
        return R.layout.debug_overlay;
    }

    @Override
    public void onDestroy() {
        // Drops queued background work, including a reset posted within the last two seconds or a
        // dump that has not started.
        if (mTaskHandler != null) {
            mTaskHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Flips the stored challenge mode display flag and sets the label to the opposite action.
     */
    private void toggleChallengeModeVisibility() {
        if (Settings.isChallengeModeSHOWINGActive()) {
            Settings.setChallengeModeSHOWING(false);
            mChallengeModeButton.setText(R.string.show_challenge_mode);
        } else {
            Settings.setChallengeModeSHOWING(true);
            mChallengeModeButton.setText(R.string.hide_challenge_mode);
        }
    }

    /**
     * Reads the measured value and the last cached encoder samples of the current interval. Any
     * missing link in that chain is only logged.
     */
    private void logCurrentICVTSettings() {
        try {
            float currentICVT = ErgoApplication.getHardware().getResistanceAuthority()
                    .getCalibrationController().getMeasuredICVT();
            long stepperEncoderPosition = ErgoApplication.getWorkout().getCurrentInterval().getCache().getHardwareSampleFreqLvl1Cache().getLastSample().stepperEncoderPosition;
            long stepperEncoderMin = ErgoApplication.getWorkout().getCurrentInterval().getCache().getHardwareSampleFreqLvl4Cache().getLastSample().stepperEncoderMin;
            Timber.i("Pre calibration mICVT : %f, stepperMin : %d, stepperPos : %d", currentICVT, stepperEncoderMin, stepperEncoderPosition);
        } catch (Exception e) {
            Timber.e(e);
            Timber.w(" Could not log icvt settings !");
        }
    }


    /**
     * Slots outside 0 to 2 throw. The export runs on mTaskHandler, and its listener moves every
     * view change onto the UI thread.
     */
    private void dumpDatabase(int slot) {
        if (slot < 0 || slot > (databaseSlots.size() - 1))
            throw new IllegalArgumentException("You cant use an unknown slot");

        Timber.d("Dumping the database NOW");
        // Start the thread
        final String pathName = databaseSlots.get(slot);
        if (pathName == null || pathName.isEmpty() || pathName.equals(""))
            return;
        Runnable mDumpRunner = new Runnable() {
            @Override
            public void run() {
                Database localDB = new Database(getActivity().getApplicationContext());
                localDB.exportToGlobal(pathName, new Database.DatabaseReplacementListener() {
                    @Override
                    public void onComplete(final boolean success, final Exception e, final String message) {
                        // FIT files are uploaded only after a successful export and when an ergo
                        // ID exists. That upload's result is only logged.
                        if (success && ErgoApplication.getErgoID() != null) {
                            FitFileBackupManager.uploadFitFilesToFirebase(ErgoApplication.getErgoID(), new FitFileBackupManager.FitFileBackupCallback() {
                                @Override
                                public void onComplete(boolean fitFilesSuccess, Exception fitException, String fitMessage) {
                                if (fitFilesSuccess) {
                                    Timber.d("Overall backup (DB + FIT files) completed successfully.");
                                }
                                  else {
                                      Timber.e(fitException, "FIT file upload failed: %s", (fitMessage != null) ? fitMessage : "unknown error");
                                }
                            }
                        }   );
                        }

                        // Hides the progress bar and logs the export outcome along with any
                        // message.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dbProgress.setVisibility(View.GONE);
                                StringBuilder output = new StringBuilder();
                                String s = ((message != null) ? message : "");
                                output.append(s);
                                if (success) {
                                    output.append(System.getProperty("line.separator"));
                                    output.append("Upload success!!");
                                } else {
                                    output.append(System.getProperty("line.separator"));
                                    output.append("Upload failed!!");
                                }
                                Timber.d(output.toString());
                                Timber.i("Database was uploaded %b", success);
                                if (e != null) {
                                    Timber.i(e, "Failed to dump with reason %s ", (message != null) ? message : "");
                                } else {
                                    Timber.i("");
                                }
                            }
                        });

                    }

                    @Override
                    public void onStart() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The progress bar is shown and reset to 0 when the export reports
                                // that it has started.
                                dbProgress.setVisibility(View.VISIBLE);
                                dbProgress.setProgress(0);
                                Timber.i("Dumping database NOW");
                            }
                        });
                    }

                    @Override
                    public void onProgress(final long transferred, final long total) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The max value is reset only when the total changes. Both values
                                // are narrowed to int for the progress bar.
                                if (dbProgress.getMax() != total)
                                    dbProgress.setMax((int) total);
                                dbProgress.setProgress((int) transferred);
                            }
                        });
                    }
                });
            }
        };

        // The dump runner is queued on the background handler, so the click returns at once.
        mTaskHandler.post(mDumpRunner);

    }

    /**
     * Applies the same slot check as dumpDatabase and throws for any index outside 0 to 2.
     */
    private void restoreDatabase(int slot) {
        if (slot < 0 || slot > (databaseSlots.size() - 1)) {
            throw new IllegalArgumentException("You cant use an unknown slot");
        }

        final String pathName = databaseSlots.get(slot);
        Timber.d("Restoring the database NOW");
        return;
    }

    /**
     * The model name comes from the first matching hardware check, followed by a board revision
     * suffix.
     */
    private static void updateFWVersionInDebugOverlay(DebugOverlayFragment fragment) {
        if (fragment == null) {
            return;
        }
        String outputFwMotorType = "";
        if (ErgoApplication.isEight()) {
            outputFwMotorType = "Eight";
        } else if (ErgoApplication.isEightPro2019()) {
            outputFwMotorType = "Eight Pro 2019";
        } else if (ErgoApplication.isEightPro()) {
            outputFwMotorType = "Eight Pro";
        } else if (ErgoApplication.isEightEleven()) {
            outputFwMotorType = "Eight Eleven";
        }

        // V4 and V5 take precedence. V6 or V7c add the motor type only when a hardware revision is
        // present. Without a revision the suffix is V3.
        if (ErgoApplication.getHardware().getBackgroundThread().isV4()) {
            outputFwMotorType += " V4";
        } else if (ErgoApplication.getHardware().getBackgroundThread().isV5()) {
            outputFwMotorType += " V5";
        } else {
            if (ErgoApplication.isHardwareRevisionPresent()) {
                if (ErgoApplication.getHardware().getBackgroundThread().isV6()) {
                    // Add motor type
                    outputFwMotorType += " V6D/V6E-F " + ErgoApplication.getMotorType();
                }
                else if (ErgoApplication.getHardware().getBackgroundThread().isV7c()) {
                    // Add motor type
                    outputFwMotorType += " V7c " + ErgoApplication.getMotorType();
                }
                else {
                    outputFwMotorType = outputFwMotorType + " USB? " + ErgoApplication.getMotorType();
                }
            } else {
                outputFwMotorType += " V3";
            }
        }
        // The firmware pair is appended only if both reads succeed. Otherwise row 0 shows the
        // model and revision alone.
        try {
            outputFwMotorType += " FW[" + Hardware.readDeployedFirmwareVersion() + "/"
                    + ErgoApplication.getHardware().getBackgroundThread().getAvailableFirmwareVersion() + "]";
        }
        catch(Exception fireAndForget) {

        }
        // Row 0 and the logged ergo type always receive the same string.
        fragment.mAdapter.updateItem(0, outputFwMotorType);
        fragment.logging.updateData().setmErgoType(outputFwMotorType);
    }

}
