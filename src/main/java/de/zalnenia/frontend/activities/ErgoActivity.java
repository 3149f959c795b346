/*
 * Every screen extends this activity and shares one lifecycle. onCreate adds the activity to a
 * static list of weak references, which killAllActivities walks, and onDestroy removes it again.
 * onResume and onPause work in pairs: the first sets the resumed flags, registers with EventBus,
 * takes the wake lock if asked to and resumes the remote management features and the notification
 * views, and the second undoes each step. The flag mResumed follows only the lifecycle, while
 * mInPause also changes through the sleep calls (wakeUp, pauseModeCorrection). A wake lock taken
 * while resumed is always given back in onPause or onDestroy.
 */
package de.zalnenia.frontend.activities;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import de.zalnenia.ErgoApplication;
import de.zalnenia.ErgoBroadcastReceiver;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.HardwareErrorState;
import de.zalnenia.backend.hardware.HardwareState;
import de.zalnenia.backend.workout.AdvancedWorkoutSampleListener;
import de.zalnenia.databinding.DialogHardwareErrorBinding;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.tools.ErrorDialog;
import de.zalnenia.frontend.custumviews.CountdownNotification;
import de.zalnenia.frontend.custumviews.SettingsNotification;
import de.zalnenia.frontend.fragments.DebugOverlayFragment;
import de.zalnenia.frontend.fragments.RestartFragment;
import de.zalnenia.frontend.tools.DebugOverlayGestureDetector;
import de.zalnenia.frontend.tools.PowerManagerHelper;
import de.zalnenia.frontend.tools.RemoteManagementFeatures;

import timber.log.Timber;

/**
 * Base of every screen of the app. Registers itself as the current activity with
 * {@link ErgoApplication}, feeds touches to the debug overlay gesture and to the auto-logout
 * activity clock, drives the remote management listeners, holds the wake lock while resumed
 * (when asked to) and hosts the countdown notification and the error dialogs.
 */
public class ErgoActivity extends AppCompatActivity {

    /**
     * A sample listener that is told when it is added to or removed from the sample distributor.
     */
    public interface StateAwareAdvancedWorkoutSampleListener extends AdvancedWorkoutSampleListener {
        void onActivate();

        void onDeactivate();
    }

    /**
     * Holds every created ErgoActivity that has not yet been destroyed, and all access
     * synchronizes on the list itself. Weak references let an activity be collected even if its
     * onDestroy never pruned it, and onDestroy also drops such cleared entries.
     */
    private static final List<WeakReference<ErgoActivity>> sActivities = new ArrayList<>();

    /** Progress dialog of a firmware flashing, updated by the flashing controllers. */
    public ErrorDialog errorDialog;
    /** Falls back to the view R.id.countdown_notification of the layout when not set. */
    protected CountdownNotification countdownNotification;
    /** Swipes on a screen's pages, set by the screens that have them. */
    protected GestureDetector swipeGestureDetector;

    /**
     * Created in onCreate, so every lifecycle callback after it can assume it is non-null.
     */
    private RemoteManagementFeatures mRemoteManagementFeatures;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Set only by changeWakeLockBehaviour, and false by default, so no wake lock is taken until a
     * screen asks for one.
     */
    private boolean mKeepAwake = false;
    /**
     * Starts true so the activity counts as paused until its first onResume, and unlike mResumed
     * it is also changed by wakeUp and pauseModeCorrection.
     */
    private boolean mInPause = true;
    private boolean mResumed = false;
    /**
     * Holds a single slot, so a second onPostResume(Runnable) before the next onPostResume
     * replaces the first task.
     */
    private Runnable mPostResumeTask;

    public static void killAllActivities(Context context) {
        List<WeakReference<ErgoActivity>> activities;
        synchronized (sActivities) {
            // The list is copied under the lock and the activities are finished outside it,
            // because an activity's onDestroy takes the same lock to remove itself.
            activities = new ArrayList<>(sActivities);
        }
        for (WeakReference<ErgoActivity> ref : activities) {
            ErgoActivity activity = ref.get();
            // Cleared references and activities that are already finishing are skipped, so calling
            // this twice does no harm.
            if (activity != null && !activity.isFinishing()) {
                Timber.i("Finishing %s", activity.getClass().getSimpleName());
                activity.finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (sActivities) {
            sActivities.add(new WeakReference<>(this));
        }
        // Also done in onResume, so the current activity becomes the one that most recently came
        // to the front, not only the one that was created.
        ErgoApplication.setCurrentActivity(this);
        mRemoteManagementFeatures = new RemoteManagementFeatures(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        mInPause = false;
        ErgoApplication.setCurrentActivity(this);
        // Coming back to the front counts as user activity, just as a touch does.
        ErgoApplication.recordActivity();
        // Does nothing unless changeWakeLockBehaviour(true) was called earlier.
        acquireWakeLock();
        // greenrobot EventBus throws if a subscriber registers twice, so the check keeps repeated
        // resumes harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A failure in remote management is only logged, so the rest of the resume still runs.
        try {
            mRemoteManagementFeatures.onResume();
        } catch (Exception e) {
            Timber.e(e, "remote management not available");
        }
        CountdownNotification notification = getCountdownNotification();
        if (notification != null) {
            notification.onResume();
        }
        // Looked up on every call because not every layout has this view, and a missing view is
        // simply skipped.
        SettingsNotification settingsNotification = findViewById(R.id.main_settings_notification);
        if (settingsNotification != null) {
            settingsNotification.onResume();
        }
        if (ErgoApplication.hasPersistentDebugOverlayEnabled()) {
            showDebugOverlay();
        }
    }

    /**
     * Runs the given task once, after the coming {@link #onPostResume()}.
     */
    protected void onPostResume(Runnable task) {
        mPostResumeTask = task;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The slot is cleared before the task runs, so the task runs once, and any task it sets
        // itself waits for the next onPostResume.
        Runnable task = mPostResumeTask;
        mPostResumeTask = null;
        if (task != null) {
            task.run();
        }
    }

    @Override
    protected void onPause() {
        // Both flags are reset first, so a wakeUp that arrives while the activity is pausing takes
        // no new wake lock.
        mResumed = false;
        mInPause = true;
        releaseAllWakelocks();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        try {
            mRemoteManagementFeatures.onPause();
        } catch (Exception e) {
            Timber.e(e, "remote management not available");
        }
        CountdownNotification notification = getCountdownNotification();
        if (notification != null) {
            notification.onPause();
        }
        SettingsNotification settingsNotification = findViewById(R.id.main_settings_notification);
        if (settingsNotification != null) {
            settingsNotification.onPause();
        }
        // The superclass call comes last, after the activity's own listeners have been stopped.
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Guards the case where onPause did not release the lock, such as a lock taken after the
        // pause.
        releaseAllWakelocks();
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        try {
            mRemoteManagementFeatures.onDestroy();
        } catch (Exception e) {
            Timber.e(e, "remote management not available");
        }
        synchronized (sActivities) {
            // Walks backwards so that removing by index does not skip the next entry, and drops
            // both this activity and references that have already been cleared.
            for (int i = sActivities.size() - 1; i >= 0; i--) {
                ErgoActivity activity = sActivities.get(i).get();
                if (activity == null || activity == this) {
                    sActivities.remove(i);
                }
            }
        }
        ErgoApplication.clearCurrentActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // every touch counts as user activity (auto logout) and may be part of the debug gesture
        ErgoApplication.recordActivity();
        DebugOverlayGestureDetector detector = ErgoApplication.getDebugOverlayGestureDetector();
        if (detector != null) {
            detector.onTouchEvent(ev);
        }
        // Set only by screens with swipeable pages.
        if (swipeGestureDetector != null) {
            swipeGestureDetector.onTouchEvent(ev);
        }
        // The detectors only watch the event and their results are ignored, so normal dispatch to
        // the views always goes on.
        return super.dispatchTouchEvent(ev);
    }

    public ErgoApplication getErgoApplication() {
        return (ErgoApplication) getApplication();
    }

    /**
     * Sink for android:onClick attributes of views that must swallow clicks.
     */
    public void doNothing(View view) {
    }

    public void attemptKioskMode() {
        ErgoApplication.lockDevice();
    }

    public HardwareState getDeviceConnectionStatus() {
        return ErgoApplication.getHardwareState();
    }

    //region wake locks and sleep

    /**
     * @param keepAwake true to hold a screen wake lock while this activity is resumed
     */
    public void changeWakeLockBehaviour(boolean keepAwake) {
        // When keepAwake is true but the activity is not resumed, only the flag is stored, and the
        // next onResume takes the lock.
        mKeepAwake = keepAwake;
        if (!keepAwake) {
            releaseAllWakelocks();
        } else if (mResumed) {
            acquireWakeLock();
        }
    }

    @SuppressWarnings("deprecation")
    private void acquireWakeLock() {
        if (!mKeepAwake) return;
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (pm == null) return;
            // Created once and then reused. With reference counting off, a single release frees
            // the lock however many times it was acquired, and the tag carries the screen's class
            // name.
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "ergo:" + getClass().getSimpleName());
            mWakeLock.setReferenceCounted(false);
        }
        // Acquire runs only when the lock is not already held, which keeps repeated resumes from
        // stacking holds.
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    /**
     * Releases the lock only when it is held and keeps the object for reuse. mKeepAwake is left
     * unchanged, so the next onResume takes the lock again.
     */
    public void releaseAllWakelocks() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    public void enterSleepMode() {
        Timber.i("%s entering sleep mode", getClass().getSimpleName());
        releaseAllWakelocks();
    }

    public void wakeUp(String reason) {
        Timber.i("%s waking up: %s", getClass().getSimpleName(), reason);
        ErgoApplication.recordActivity();
        PowerManagerHelper.wakeScreenUp();
        // While the activity is not resumed, only the screen is switched on and the activity
        // recorded, and onResume later handles the flag and the lock.
        if (mResumed) {
            mInPause = false;
            acquireWakeLock();
        }
    }

    public boolean isInPause() {
        return mInPause;
    }

    /**
     * The screen went off while this activity counted as running: treat it as paused.
     */
    public void pauseModeCorrection() {
        // mResumed stays true, so a later wakeUp can clear the pause and take the lock again
        // without a lifecycle change.
        mInPause = true;
        releaseAllWakelocks();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPowerDataReceived(ErgoBroadcastReceiver.PowerStateChangeEvent event) {
        // Only an event whose state is true wakes the screen, logged as the power being connected.
        // A null event or a false state is ignored.
        if (event != null && event.isState()) {
            wakeUp("Power connected");
        }
    }
    //endregion

    //region hardware

    public void onHardwareStateChanged(HardwareState oldState, HardwareState newState) {
        Timber.d("%s: hardware %s -> %s", getClass().getSimpleName(), oldState, newState);
    }

    public void onHardwareErrorStateChanged(HardwareErrorState errorState) {
        // A null state or an empty error list shows no dialog.
        if (errorState == null || errorState.getErrors().isEmpty()) return;
        // Callers may be on any thread, so the dialog is built on the UI thread, and it is skipped
        // when the activity is already finishing.
        runOnUiThread(() -> {
            if (isFinishing()) return;
            new AlertDialog.Builder(this)
                    .setTitle(R.string.hardware_error_title)
                    .setMessage(getString(R.string.hardware_error_message, errorState.getErrors().toString()))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                    .show();
        });
    }

    /**
     * Shows what is wrong with the connected USB accessory.
     */
    public void showDialog(String msg, UsbAccessory accessory) {
        runOnUiThread(() -> {
            if (isFinishing()) return;
            DialogHardwareErrorBinding binding = DialogHardwareErrorBinding.inflate(LayoutInflater.from(this));
            binding.dialogMsg.setText(msg);
            // Without an accessory, the whole accessory details block is hidden and only the
            // message is shown.
            if (accessory != null) {
                binding.tvManufacturer.setText(accessory.getManufacturer());
                binding.tvModel.setText(accessory.getModel());
                binding.tvDescription.setText(accessory.getDescription());
                binding.tvVersion.setText(accessory.getVersion());
                binding.tvUri.setText(accessory.getUri());
                binding.tvSerialNumberReader.setText(accessory.getSerial());
            } else {
                binding.clUsbAccessory.setVisibility(View.GONE);
            }
            new AlertDialog.Builder(this)
                    .setView(binding.getRoot())
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                    .show();
        });
    }

    public void showFlashingFirmwareDialog() {
        // Created lazily and kept for reuse, and it is shown only when it is not already showing,
        // so repeated calls do not stack dialogs.
        if (errorDialog == null) {
            errorDialog = new ErrorDialog(this);
        }
        if (!errorDialog.isShowing()) {
            errorDialog.show();
        }
    }

    public void openRestartFragment() {
        new RestartFragment().show(getSupportFragmentManager(), "restart");
    }
    //endregion

    //region overlays

    public void showDebugOverlay() {
        runOnUiThread(() -> {
            // Layouts without the overlay container only log a warning.
            if (findViewById(R.id.debug_overlay) == null) {
                Timber.w("%s has no debug overlay container", getClass().getSimpleName());
                return;
            }
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.debug_overlay);
            // An existing overlay is reused, and a new one is put in the container only when it
            // holds no DebugOverlayFragment. commitNow attaches the fragment before show() is
            // called on it.
            if (!(fragment instanceof DebugOverlayFragment)) {
                fragment = new DebugOverlayFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.debug_overlay, fragment)
                        .commitNow();
            }
            DebugOverlayFragment overlay = (DebugOverlayFragment) fragment;
            overlay.setUserVisibleHint(true);
            overlay.show();
        });
    }

    private CountdownNotification getCountdownNotification() {
        // The lookup is cached once it succeeds, and it is retried on every call while the layout
        // has no such view.
        if (countdownNotification == null) {
            countdownNotification = findViewById(R.id.countdown_notification);
        }
        return countdownNotification;
    }

    public void showCountdownNotification(String title, String buttonLeftText, String buttonRightText,
                                          Runnable defaultAction, ErgoOnClickListener onClickListenerLeft,
                                          ErgoOnClickListener onClickListenerRight, Long duration) {
        // This form always switches the screen on for the notification.
        showCountdownNotification(title, buttonLeftText, buttonRightText, defaultAction, onClickListenerLeft,
                onClickListenerRight, duration, true);
    }

    /**
     * @param wakeUp true to switch the screen on for the notification
     */
    public void showCountdownNotification(String title, String buttonLeftText, String buttonRightText,
                                          Runnable defaultAction, ErgoOnClickListener onClickListenerLeft,
                                          ErgoOnClickListener onClickListenerRight, Long duration, boolean wakeUp) {
        CountdownNotification notification = getCountdownNotification();
        // Screens without the view only log a warning, and the title is logged so the lost
        // notification can be traced.
        if (notification == null) {
            Timber.w("%s has no countdown notification: %s", getClass().getSimpleName(), title);
            return;
        }
        if (wakeUp) {
            wakeUp("countdown notification");
        }
        // Cleared first, so texts, listeners and the default action of an earlier notification do
        // not carry over.
        notification.clear();
        notification.setText(title);
        notification.setButtonLeftText(buttonLeftText);
        notification.setButtonRightText(buttonRightText);
        notification.setLeftOnClickListener(onClickListenerLeft);
        notification.setRightOnClickListener(onClickListenerRight);
        notification.setDefaultAction(defaultAction);
        // A null duration falls back to CountdownNotification.LENGHT_LONG.
        notification.show(duration == null ? CountdownNotification.LENGHT_LONG : duration);
    }

    public void hideCountdownNotification() {
        CountdownNotification notification = getCountdownNotification();
        if (notification != null) {
            notification.hide();
        }
    }
    //endregion
}
