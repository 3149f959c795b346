/*
 * Screen for the calibration step, which either reuses a stored ICVT value or runs a fresh
 * hardware calibration and then closes itself through whichever host is set. onResume decides the
 * path: if the hardware is already calibrated it closes at once, an in-range stored value is
 * applied and the screen closes after 200 ms, and an out-of-range value or a failed apply starts
 * calibration. UIUpdater polls the calibration controller every 20 ms on mUIHandler, widening the
 * progress image and, once calibration has finished, marking the hardware calibrated and closing.
 * Closing prefers the MainSettingsActivity while it is alive, then, depending on the path, the
 * Rowing activity or mCallback.onStepCompletion. The setters and enableHeader take effect only
 * when called before the view is created and resumed.
 */
package de.zalnenia.frontend.activities.calibration.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.CalibrationException;
import de.zalnenia.backend.hardware.config.HardwareConfig;
import de.zalnenia.backend.hardware.resistance.Authority;
import de.zalnenia.backend.hardware.resistance.CalibrationController;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.logging.EventLogger;
import de.zalnenia.backend.persistence.CalibrationStorage;
import de.zalnenia.backend.workout.Workout;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.calibration.InitState;
import de.zalnenia.frontend.activities.rowing.Rowing;
import de.zalnenia.frontend.activities.settings.MainSettingsActivity;
import de.zalnenia.frontend.activities.settings.OldSettingsFragmentCallback;
import de.zalnenia.frontend.custumviews.DialogHeader;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class CalibrationFragment extends StartFragment implements View.OnClickListener {

    public static final String TAG = "CalibrationFragment";
    private ImageView progressBar;
    private ImageView calibrationImage;
    private CalibrationController calibrationController;
    private Workout pendingWorkout;

    private OldSettingsFragmentCallback mSettingsCallback;
    private WeakReference<MainSettingsActivity> mainSettingsActivity;
    private View background;
    private int backgroundImageID = -1;
    private DialogHeader mHeaderView;
    private boolean mHeaderEnabled = false;
    private WeakReference<Rowing> rowingActivity;
    private Float mRestoreICVTValue = null;
    /* performance trace measuring the calibration run */
    private final Trace calibrationTrace = FirebasePerformance.getInstance().newTrace("calibration");

    /**
     * Applies the stored ICVT value without showing the screen, returning false when there is no
     * application instance or the value lies outside ICVT_RATIO_MIN to ICVT_RATIO_MAX. An in-range
     * value returns true whatever applyCalibration reports.
     */
    public static boolean canCalibrationBeRestored() {
        if (ErgoApplication.getInstance() == null) {
            return false;
        }
        float lastIcvt = CalibrationStorage.getLastICVTValue();
        if (lastIcvt < HardwareConfig.ICVT_RATIO_MIN || lastIcvt > HardwareConfig.ICVT_RATIO_MAX) {
            Timber.d("Invalid ICVT value is %f", lastIcvt);
            // Out-of-range values are reported to Crashlytics only when
            // CalibrationStorage.isValidICVTValueFromStorage accepts them; either way the method
            // returns false.
            if (CalibrationStorage.isValidICVTValueFromStorage(lastIcvt))
                Crashlytics.logException(new CalibrationException("Not in range"));
            Timber.d("Found %f", lastIcvt);
            return false;
        }
        applyCalibration(lastIcvt);
        return true;
    }

    /**
     * Pushes the value into the hardware and, only when the hardware accepts it, marks calibration
     * loaded and sets the no-Bluetooth-problems flag, the same two flags UIUpdater sets after a
     * fresh calibration.
     */
    private static boolean applyCalibration(float lastIcvt) {
        boolean success = ErgoApplication.getHardware().setCalibrationByLinearICVT(lastIcvt);
        Timber.e("Applying calibration %s", success ? "was successful" : " has failed");
        if (success) {
            Timber.e("setCalibrationByLinearICVT (%f)", lastIcvt);
            ErgoApplication.getHardware().setCalibrationLoaded(true);
            ErgoApplication.getHardware().setNoBluetoothProblems(true);
        }
        return success;
    }

    public void setMainSettingsActivity(MainSettingsActivity msa) {
        mainSettingsActivity = new WeakReference<>(msa);
    }

    public void setRowingActivity(Rowing row) {
        rowingActivity = new WeakReference<>(row);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_calibration, container, false);
        progressBar = view.findViewById(R.id.progressBarImage);
        calibrationImage = view.findViewById(R.id.calibration_image);
        // calibrationImage must be found before this call; the settings icon stays until UIUpdater
        // swaps in the check mark.
        changeCalibrationImage(R.drawable.white_icon_settings);
        mHeaderView = view.findViewById(R.id.dialogHeader1);
        // The root view serves as the background holder, so the blurred drawable and the click
        // listener cover the whole screen.
        background = view;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Drawable backgroundDrawableBlurred = ErgoApplication.getBackgroundDrawableBlurred();
        if (backgroundDrawableBlurred != null && background != null) {
            background.setBackground(backgroundDrawableBlurred);
        }
        // mHeaderEnabled is read only here, so enableHeader has no effect once the view exists.
        if (mHeaderEnabled && mHeaderView != null) {
            mHeaderView.setVisibility(View.VISIBLE);
            mHeaderView.setCloseBtnOnClickListener(new ErgoOnClickListener() {
                @Override
                public void onClickEvent(View view) {
                    // With a restore value, the previous calibration is reapplied and the close is
                    // delayed by 200 ms; without one the fragment closes at once. The Rowing host
                    // gets false here, whereas UIUpdater passes true after a finished calibration.
                    if (mRestoreICVTValue != null) {
                        Timber.e("User exited this dialog. Restoring previous value!!!!");
                        //restore previous calibration value
                        applyCalibration(mRestoreICVTValue);

                        mTaskHandler.postDelayed(() -> {
                            //close dialog here
                            if (mainSettingsActivity != null && mainSettingsActivity.get() != null) {
                                mainSettingsActivity.get().closeCalibrationFragment();
                            } else if (rowingActivity != null) {
                                rowingActivity.get().closeCalibrationFragment(false);
                            }
                        }, 200);
                    } else {
                        if (mainSettingsActivity != null && mainSettingsActivity.get() != null) {
                            mainSettingsActivity.get().closeCalibrationFragment();
                        } else if (rowingActivity != null) {
                            rowingActivity.get().closeCalibrationFragment(false);
                        }
                    }
                }
            });
            if (background != null)
                background.setOnClickListener(this);
        }
        // The updater is built here and first posted in onResume, which runs after this method, so
        // it exists by the time onResume posts it.
        uiRunnable = new UIUpdater(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without an application instance the screen does nothing: no controller is fetched and no
        // polling starts.
        if (ErgoApplication.getInstance() == null) {
            return;
        }
        if (getActivity() != null) {
            EventLogger.setCurrentScreen(getActivity(), "Calibration Fragment", null);
        }
        EventLogger.logCalibrationEvent(getActivity(), "cal_frag_resume");

        if (ErgoApplication.getHardware() == null) {
            // calibrationController must be set before uiRunnable is posted, because UIUpdater
            // reads it on every tick. Polling starts 20 ms later in every path below, including
            // the already-calibrated one.
            throw new IllegalStateException("Hardware is not present!");
        }
        Authority resistanceAuthority = ErgoApplication.getHardware().getResistanceAuthority();
        calibrationController = resistanceAuthority.getCalibrationController();
        mUIHandler.postDelayed(uiRunnable, 20);

        if (ErgoApplication.getHardware().isCalibrationLoaded()) {
            Timber.d("Calibrated");

            if (mainSettingsActivity != null && mainSettingsActivity.get() != null) {
                mainSettingsActivity.get().closeCalibrationFragment();
            } else {
                mCallback.onStepCompletion(true, InitState.Calibrating);
            }
        } else {
            Timber.d("Not calibrated. Loading from storage");
            float lastIcvt = CalibrationStorage.getLastICVTValue();
            // This is the same range check as in canCalibrationBeRestored. For example, a value
            // below ICVT_RATIO_MIN skips the stored value and starts a fresh calibration, with the
            // performance trace timing that run.
            if (lastIcvt < HardwareConfig.ICVT_RATIO_MIN || lastIcvt > HardwareConfig.ICVT_RATIO_MAX) {
                Timber.d("ICVT value is %f", lastIcvt);
                if (CalibrationStorage.isValidICVTValueFromStorage(lastIcvt))
                    Crashlytics.logException(new CalibrationException("Not in range"));
                resistanceAuthority.startCalibration();
                calibrationTrace.start();
            } else {
                // If the hardware rejects an in-range value, calibration runs from scratch
                // instead, and the return skips the delayed close.
                if (!applyCalibration(lastIcvt)) {
                    resistanceAuthority.startCalibration();
                    calibrationTrace.start();
                    return;
                }
                // After a successful apply the screen closes 200 ms later via mTaskHandler; this
                // path does not consult the Rowing host.
                mTaskHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //close dialog here
                        if (mainSettingsActivity != null && mainSettingsActivity.get() != null) {
                            mainSettingsActivity.get().closeCalibrationFragment();
                        } else {
                            mCallback.onStepCompletion(true, InitState.Calibrating);
                        }
                    }
                }, 200);
            }
        }
    }

    private void changeCalibrationImage(int resId) {
        calibrationImage.setImageResource(resId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping here ends the trace when the fragment is destroyed before calibration finished.
        if (calibrationTrace != null) {
            calibrationTrace.stop();
        }
        pendingWorkout = null;
    }

    @Override
    public void onClick(View view) {
        if (mSettingsCallback != null) {
            mSettingsCallback.doNothingClick(view);
        }
    }

    @Override
    public void onPause() {
        // Dropping every callback stops UIUpdater's polling while paused; onResume posts it again.
        mUIHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * The workout is only held for getPendingWorkout and is cleared in onDestroy.
     */
    public void addWorkout(Workout mWorkout) {
        pendingWorkout = mWorkout;
    }

    public void enableHeader() {
        mHeaderEnabled = true;
    }

    public Workout getPendingWorkout() {
        return pendingWorkout;
    }

    public void setBackground(int bg_id) {
        backgroundImageID = bg_id;
    }

    /**
     * Holds the fragment weakly so that a queued tick does not keep a destroyed fragment alive;
     * once the fragment is collected, the polling ends.
     */
    private static class UIUpdater implements Runnable {
        private final WeakReference<CalibrationFragment> ref;

        UIUpdater(CalibrationFragment mInstance) {
            ref = new WeakReference<>(mInstance);
        }

        @Override
        public void run() {
            CalibrationFragment fragment = ref.get();
            if (fragment == null) {
                return;
            }
            // A finished calibration shows the check mark, marks the hardware calibrated, stops
            // the trace and closes; the Rowing host gets true and the plain step callback gets
            // false. An unfinished one reposts this runnable 20 ms later.
            if (fragment.calibrationController.isFinished()) {
                fragment.changeCalibrationImage(R.drawable.white_check);
                Timber.v("Calibration finished");
                if (ErgoApplication.getHardware() != null) {
                    ErgoApplication.getHardware().setCalibrationLoaded(true);
                    ErgoApplication.getHardware().setNoBluetoothProblems(true);
                }
                fragment.calibrationTrace.stop();
                if (fragment.mainSettingsActivity != null && fragment.mainSettingsActivity.get() != null) {
                    fragment.mainSettingsActivity.get().closeCalibrationFragment();
                } else if (fragment.rowingActivity != null) {
                    fragment.rowingActivity.get().closeCalibrationFragment(true);
                } else {
                    fragment.mCallback.onStepCompletion(false, InitState.Calibrating);
                }
            } else {
                //schedule next refresh and update status
                fragment.mUIHandler.postDelayed(this, 20);
            }
            //change progress
            int width = (int) (fragment.calibrationController.getProgress() * (ErgoApplication.isEightPro2019() ? 1920 : 1280));
            // The width is the progress times 1280, or 1920 when ErgoApplication.isEightPro2019()
            // holds, so a progress of 0.5 gives 640 or 960 pixels. It is set on the final tick as
            // well.
            fragment.progressBar.getLayoutParams().width = width;
            fragment.progressBar.requestLayout();
        }
    }

    /*
     * When the user exits the dialog restore the ICVT value we had before.
     */
    public void setRestorePreviousICVTOnExit(Float previousCalibrationValue) {
        // Passing null makes the header close button close immediately without reapplying
        // anything.
        mRestoreICVTValue = previousCalibrationValue;
    }
}
