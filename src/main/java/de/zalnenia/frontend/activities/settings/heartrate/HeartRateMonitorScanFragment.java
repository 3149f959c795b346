/*
 * Drives a settings screen that scans for Bluetooth heart rate sensors, lists them together with
 * previously used devices and a virtual watch row, and hands the user's choice to the shared
 * HeartRateMonitor. onResume opens the device database, subscribes to HrStateEvent on EventBus,
 * starts a Firestore-backed watch state listener and restarts the scan, and onPause undoes those
 * steps. A ViewSwitcher flips between the scan list and a full-screen connecting view, driven by
 * the user-connect overlay flag and by monitor phase events. Watch connections instead run through
 * a shared should-start-sync flag, a notification banner and a 30 second timeout. Firestore
 * snapshots are compared with the previous one to detect transitions. One Handler carries every
 * timeout, so each path can cancel the others.
 */
package de.zalnenia.frontend.activities.settings.heartrate;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.ListenerRegistration;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.heartrate.HeartRateMonitor;
import de.zalnenia.backend.hardware.heartrate.HrPhase;
import de.zalnenia.backend.hardware.heartrate.HrSource;
import de.zalnenia.backend.hardware.heartrate.ScanOverReason;
import de.zalnenia.backend.hardware.heartrate.events.HrStateEvent;
import de.zalnenia.backend.hardware.heartrate.hr.ExtendedBluetoothDevice;
import de.zalnenia.backend.hardware.heartrate.hr.StartStopScanCallback;
import de.zalnenia.backend.logging.database.BLEDevicesTableHelper;
import de.zalnenia.backend.network.FirebaseConnectivityManager;
import de.zalnenia.backend.remotehr.AppleWatchState;
import de.zalnenia.backend.remotehr.AppleWatchUserState;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.custumviews.NewHeader;
import de.zalnenia.frontend.custumviews.Notification;
import de.zalnenia.frontend.custumviews.SettingsNotification;

import java.sql.SQLException;
import java.util.List;

import kotlin.Unit;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Scans for nearby heart rate monitors and connects the one the user selects.
 */
public class HeartRateMonitorScanFragment extends Fragment implements BleScannerDialogFragment.OnDeviceSelectedListener {

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment. It carries the watch connect timeout, the BLE overlay timeout, the delayed
     * restart in onResumeIfItWasNot and the 500 ms diagnostic log after a watch connect.
     */
    private final Handler             mHandler             = new Handler();
    private       DeviceListAdapter   mAdapter;
    /**
     * Set from the return value of scan() and from the scan callbacks. finishUserBleConnectAttempt
     * and onResumeIfItWasNot restart the search only while this is false.
     */
    private       boolean             mIsScanning          = false;
    /**
     * Holds the last value passed to showConnectingView so repeated calls with the same value do
     * nothing. handleAppleWatchBecameActive also reads it to learn whether the full-screen view is
     * up.
     */
    private       boolean             prevShowConnectingView      = false;
    private       RelativeLayout      view1;
    private       RelativeLayout      view2;
    /**
     * Created in onCreateView. onPause clears all of its callbacks and messages.
     */
    private       Handler             mTaskHandler;
    private       TextView            tvSearching;
    private       Context             mContext;
    private       BLEDevicesTableHelper databaseHelper;
    private       ProgressBar         spinner;
    private int itemClickedPosition;
    /**
     * Holds the last BLE row the user tapped. The retry dialog reconnects to this device.
     */
    private ExtendedBluetoothDevice itemClickedDevice;
    /**
     * Counts ERROR phase events since the last CONNECTED or STALE event, or since the user
     * aborted. When it passes 5, meaning on the sixth error and on each later one, the retry
     * dialog opens.
     */
    private int connectionAttempts = 0;
    private String lastConnectedDeviceName = "";

    private ViewSwitcher mSwitcher;
    private AnimationDrawable animationDrawable;
    private ImageView connectionAnimationView;
    private TextView tvConnectingTo;
    /**
     * True from startAppleWatchSyncAttempt until the timeout fires, the sync stops, the wake
     * attempt is cancelled or the watch becomes active. The timeout runnable does nothing while
     * this is false.
     */
    private boolean mShowingAppleWatchConnectingBanner = false;
    /**
     * Together with mPrevAppleWatchShouldSync, holds the previous Firestore snapshot so
     * handleAppleWatchStateChanged can detect edges such as inactive to active.
     */
    private boolean mPrevAppleWatchActive = false;
    private ListenerRegistration appleWatchRegistration;

    /**
     * Firestore may deliver multiple snapshots with {@code active == true}. Only the first snapshot is
     * taken as baseline; later ones are handled as transitions against the previous state.
     */
    private boolean mAppleWatchFirestoreBaselineReady = false;
    /**
     * This flag is never reset in onPause. After a resume, the first new snapshot is therefore
     * compared with the state seen before the pause and is not taken as a fresh baseline.
     */
    private boolean mPrevAppleWatchShouldSync = false;
    /**
     * Sets how long the timeout error banner, with its retry action, stays visible.
     */
    private static final long APPLE_WATCH_RECONNECT_ERROR_VISIBLE_MS = 7_000L;
    /**
     * Serves both as the wake banner's display time and as the delay of the timeout runnable, so
     * the banner and the timeout expire together.
     */
    private static final long APPLE_WATCH_CONNECT_TIMEOUT_MS = 30_000L;
    /**
     * If no CONNECTED, ERROR or final DISCONNECTED event arrives within 25 s of a tap, the overlay
     * closes with outcome "ui-timeout". That outcome also disconnects the monitor.
     */
    private static final long USER_BLE_CONNECT_OVERLAY_TIMEOUT_MS = 25_000L;

    /**
     * Injected through addDialogHeader rather than found in onCreateView. It must be set before
     * showConnectingView(true) runs, because that method uses it without the try blocks that wrap
     * the search indicator methods.
     */
    private NewHeader dialogHeader;

    /**
     * True while the full-screen "Connecting to …" view for a sensor the user tapped is shown.
     */
    private boolean mUserBleConnectOverlayActive = false;
    /**
     * Used as the banner's try-again action, so a tap simply restarts the wake flow.
     */
    private final Runnable appleWatchRetryRunnable = this::startAppleWatchSyncAttempt;
    /**
     * Posted by beginUserBleConnectAttempt and removed by every path that ends the overlay.
     */
    private final Runnable userBleConnectOverlayTimeoutRunnable = () -> finishUserBleConnectAttempt("ui-timeout");

    /**
     * Hard timeout for the Apple Watch wake-up. If the connecting banner is still shown after
     * {@link #APPLE_WATCH_CONNECT_TIMEOUT_MS}, we show an error with a retry action and cancel
     * the sync request.
     */
    private final Runnable appleWatchConnectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Another path may already have hidden the banner, for example when the watch became
            // active. The fragment may also be detached, since getString needs an attached
            // fragment.
            if (!mShowingAppleWatchConnectingBanner || getActivity() == null) {
                return;
            }
            // Drops any duplicate post of this runnable that may still be queued.
            mHandler.removeCallbacks(appleWatchConnectTimeoutRunnable);
            mShowingAppleWatchConnectingBanner = false;
            // The action is registered before the error banner is built, so the banner offers the
            // retry that reruns startAppleWatchSyncAttempt.
            SettingsNotification.setAction(getString(R.string.hrm_bar_try_again), appleWatchRetryRunnable);
            SettingsNotification.makeText(getActivity(),
                    getString(R.string.hrm_bar_error),
                    getString(R.string.hrm_bar_error_connect, getString(R.string.apple_watch_name)),
                    R.drawable.warning_icon, APPLE_WATCH_RECONNECT_ERROR_VISIBLE_MS, true);
            // Writes the sync flag back to false so the wake request is withdrawn. A null id skips
            // the write.
            final String uid = resolveUserIdForAppleWatch("connect-timeout");
            if (uid != null) {
                AppleWatchUserState.INSTANCE.setShouldStartSyncWorkout(uid, false);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for building the removal and retry dialogs.
        this.mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("OnResume");
        try {
            // databaseHelper is created in onCreateView, which runs before onResume. It is closed
            // again in onPause.
            databaseHelper.open();
        } catch (SQLException ex) {
            Timber.i(ex, " sql exception exception");
        }

        try {
            // onResume runs on every return to the screen, and EventBus throws when the same
            // subscriber registers twice, so the check comes first. Because the subscriber is
            // sticky, the last HrStateEvent is delivered right away on registration.
            if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        } catch (Exception e) {
            Timber.w(e, "ScanFragment: EventBus.register failed");
        }

        // Force Firestore online when the scanner is used.
        FirebaseConnectivityManager.getInstance().ensureOnline("apple-watch-sync");

        // Unlike resolveUserIdForAppleWatch, this takes the user id from UserManager only, with no
        // FirebaseAuth fallback.
        String uid = ErgoApplication.getUserManager() != null ? ErgoApplication.getUserManager().getIfisUser() : null;
        if (uid != null && ErgoApplication.getHeartRateMonitor() != null) {
            ErgoApplication.getHeartRateMonitor().onUserSignIn(uid);
        }

        // The listener starts before the scan so the adapter can receive the watch row state while
        // scanning begins. A repeat call does nothing while a registration is still held.
        startAppleWatchStateListener();
        restartSearch();
    }

    /**
     * Receives {@link HrStateEvent}s from the {@link HeartRateMonitor} on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onHrStateEvent(HrStateEvent event) {
        // Events arrive on the main thread because of ThreadMode.MAIN, so the view calls below
        // need no posting.
        if (event == null) {
            return;
        }
        switch (event.phase) {
            case CONNECTING: {
                // The watch has its own banner with a spinner, so its CONNECTING phase must not
                // also open the full-screen view.
                if (event.active != null && "apple_watch".equals(event.active.id())) {
                    Timber.i("[AW-Diag] ScanFragment: Apple Watch CONNECTING \u2014 skip full-screen spinner");
                    return;
                }
                // The overlay opens only for a connect the user started from a row. A sticky
                // CONNECTING event delivered on re-registration therefore does not reopen it on
                // its own.
                if (mUserBleConnectOverlayActive) {
                    showConnectingView(true);
                    if (event.active != null && tvConnectingTo != null) {
                        tvConnectingTo.setText(getString(R.string.connecting_to_device, event.active.meta().displayName));
                    }
                }
                break;
            }
            // STALE is treated like CONNECTED: the counter resets and any open overlay ends with
            // outcome "connected", so the monitor is not disconnected.
            case CONNECTED:
            case STALE: {
                connectionAttempts = 0;
                if (mUserBleConnectOverlayActive) {
                    finishUserBleConnectAttempt("connected");
                } else {
                    showConnectingView(false);
                }
                Timber.i("ED-7634: source %s (%s)", event.phase, event.active != null ? event.active.id() : "?");
                break;
            }
            case ERROR: {
                // Because this counter is reset only on a successful connect or a user abort,
                // errors from consecutive attempts add up across retries.
                connectionAttempts++;
                if (mUserBleConnectOverlayActive) {
                    finishUserBleConnectAttempt("error");
                } else {
                    showConnectingView(false);
                }
                Timber.i("ED-7634: source error (count=%d, reason=%s)", connectionAttempts, event.error);
                if (connectionAttempts > 5) {
                    showRetryDialogHRM();
                }
                break;
            }
            case DISCONNECTED: {
                // If the user is mid-connect, close the overlay only once the monitor is really
                // disconnected or failed. Otherwise just return to the scan list.
                if (mUserBleConnectOverlayActive) {
                    // The event may be a sticky or outdated DISCONNECTED, so the monitor's live
                    // phase is read again. A missing monitor counts as DISCONNECTED. If a new
                    // attempt is already CONNECTING, the overlay stays open.
                    HeartRateMonitor m = ErgoApplication.getHeartRateMonitor();
                    HrPhase phase = m != null
                            ? m.getNewPhase() : HrPhase.DISCONNECTED;
                    if (phase == HrPhase.DISCONNECTED || phase == HrPhase.ERROR) {
                        finishUserBleConnectAttempt("disconnected");
                    }
                } else {
                    showConnectingView(false);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Loads the current Apple Watch state once and registers a listener for later changes.
     */
    private void startAppleWatchStateListener() {
        // onPause removes the registration and sets the field to null, so a later onResume
        // registers again.
        if (appleWatchRegistration != null) {
            Timber.d("[AW-Diag] ScanFragment.startAppleWatchStateListener: already registered — skip");
            return;
        }
        String uid = ErgoApplication.getUserManager() != null
                ? ErgoApplication.getUserManager().getIfisUser() : null;
        Timber.i("[AW-Diag] ScanFragment.startAppleWatchStateListener: uid=%s adapter=%s fragmentAdded=%s",
                uid, mAdapter != null, isAdded());
        // The one-time read and the listener both feed handleAppleWatchStateChanged. Whichever
        // snapshot reaches the UI thread first becomes the baseline. Both Kotlin callbacks must
        // return Unit.INSTANCE.
        AppleWatchUserState.INSTANCE.getStateOnce(uid, initial -> {
            Timber.i("[AW-Diag] ScanFragment getStateOnce callback: statusConnected=%b isActive=%b shouldSync=%b "
                            + "| activity=%s adapter=%s",
                    initial.isStatusConnected(), initial.isAppleWatchActive(), initial.getShouldStartSyncWorkout(),
                    getActivity() != null, mAdapter != null);
            // The callback may arrive after the fragment has detached. In that case the snapshot
            // is dropped, and so is the baseline it would have set.
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> handleAppleWatchStateChanged(initial));
            } else {
                Timber.w("[AW-Diag] ScanFragment getStateOnce: cannot update UI — activity=%s adapter=%s",
                        getActivity() != null, mAdapter != null);
            }
            return Unit.INSTANCE;
        });
        // The ListenerRegistration is kept so onPause can stop the snapshots.
        appleWatchRegistration = AppleWatchUserState.INSTANCE.addListener(uid,
                (AppleWatchState state) -> {
                    if (getActivity() != null) {
                        // Callbacks are moved onto the UI thread because
                        // handleAppleWatchStateChanged touches views and the shared Handler state.
                        getActivity().runOnUiThread(() -> {
                            Timber.i("[AW-Diag] ScanFragment listener callback: statusConnected=%b isActive=%b shouldSync=%b adapter=%s",
                                    state.isStatusConnected(), state.isAppleWatchActive(), state.getShouldStartSyncWorkout(), mAdapter != null);
                            handleAppleWatchStateChanged(state);
                        });
                    }
                    return Unit.INSTANCE;
                });
    }

    private void handleAppleWatchStateChanged(final AppleWatchState state) {
        final boolean shouldSync = state.getShouldStartSyncWorkout();
        // The adapter's watch row is refreshed on every snapshot, before any edge detection, so
        // its state always matches the latest document.
        if (mAdapter != null) {
            mAdapter.setAppleWatchState(
                    state.isStatusConnected(), state.isAppleWatchActive(), shouldSync);
        } else {
            Timber.w("[AW-Diag] ScanFragment state changed: mAdapter is null");
        }

        final boolean isActive = state.isAppleWatchActive();
        // On the first snapshot there is no previous state to compare with. An already active
        // watch is handed to handleAppleWatchBecameActive, which dismisses a prompt and connects
        // only if one was showing.
        if (!mAppleWatchFirestoreBaselineReady) {
            // First snapshot — record it as baseline; only an already active watch is handled.
            mPrevAppleWatchActive = isActive;
            mPrevAppleWatchShouldSync = shouldSync;
            mAppleWatchFirestoreBaselineReady = true;
            Timber.i("[AW-Diag] ScanFragment: Firestore baseline active=%b shouldSync=%b",
                    isActive, shouldSync);
            if (isActive) {
                handleAppleWatchBecameActive(state);
            }
            return;
        }
        // The old values are captured before the fields are overwritten. Both edges can fire in
        // one snapshot. Example: prev active=true, shouldSync=true and new active=false,
        // shouldSync=false runs the sync-stopped handler and then the became-inactive handler.
        final boolean prevActive = mPrevAppleWatchActive;
        final boolean prevShouldSync = mPrevAppleWatchShouldSync;
        mPrevAppleWatchActive = isActive;
        mPrevAppleWatchShouldSync = shouldSync;

        if (prevShouldSync && !shouldSync) {
            // Sync request was withdrawn; dismiss the connecting UI even though
            // isAppleWatchActive may still be false now.
            handleAppleWatchSyncStopped("should-sync-off");
        }

        // Example: prev active=false with new active=true gives the became-active path. Equal
        // values on both sides give neither path, so repeated identical snapshots cause no action.
        if (isActive && !prevActive) {
            handleAppleWatchBecameActive(state);
        } else if (prevActive && !isActive) {
            handleAppleWatchBecameInactive(state);
        }
    }

    private void handleAppleWatchSyncStopped(String reason) {
        if (getActivity() == null) {
            return;
        }
        Timber.i("[AW-Diag] ScanFragment handleAppleWatchSyncStopped reason=%s", reason);
        // Unlike stopAppleWatchSyncFromServer, this does not write the flag, because the snapshot
        // already reports it as false. It also disconnects a watch source in any phase.
        mHandler.removeCallbacks(appleWatchConnectTimeoutRunnable);
        // Messages are hidden only when this fragment's banner is up, so other notifications stay
        // visible.
        if (mShowingAppleWatchConnectingBanner) {
            SettingsNotification.hideMessages(getActivity());
        }
        mShowingAppleWatchConnectingBanner = false;
        showConnectingView(false);
        // Ends a BLE overlay too, together with its timeout, so a later timeout cannot fire for an
        // overlay that is already closed.
        mUserBleConnectOverlayActive = false;
        mHandler.removeCallbacks(userBleConnectOverlayTimeoutRunnable);
        HeartRateMonitor monitor = ErgoApplication.getHeartRateMonitor();
        if (monitor != null) {
            final HrSource activeSource = monitor.getActiveSource();
            if (activeSource != null && "apple_watch".equals(activeSource.id())) {
                monitor.disconnect();
            }
        }
    }

    /**
     * The watch went from active to inactive: stop the Apple Watch sync.
     */
    private void handleAppleWatchBecameInactive(final AppleWatchState state) {
        if (getActivity() == null) {
            return;
        }
        Timber.i("[AW-Diag] ScanFragment: watch became inactive (active\u2192inactive) shouldSync=%b",
                state.getShouldStartSyncWorkout());
        // A server-side drop from active to inactive is handled like a local stop, including
        // writing the sync flag back to false.
        stopAppleWatchSyncFromServer("server-became-inactive");
    }

    /**
     * Tears down the in-flight Apple Watch wake attempt: removes timeouts, hides the
     * connecting banner, flips the shouldSync flag to false, disconnects the watch if it is
     * connected or connecting, and returns the scan UI to the list.
     */
    private void stopAppleWatchSyncFromServer(final String reason) {
        Timber.i("[AW-Diag] ScanFragment stopAppleWatchSync reason=%s", reason);
        mHandler.removeCallbacks(appleWatchConnectTimeoutRunnable);
        mShowingAppleWatchConnectingBanner = false;
        if (getActivity() != null) {
            SettingsNotification.hideMessages(getActivity());
        }

        // The user id comes straight from UserManager, without the FirebaseAuth fallback used by
        // resolveUserIdForAppleWatch.
        final String uid = ErgoApplication.getUserManager() != null
                ? ErgoApplication.getUserManager().getIfisUser() : null;
        AppleWatchUserState.INSTANCE.setShouldStartSyncWorkout(uid, false);
        showConnectingView(false);

        final HeartRateMonitor monitor = ErgoApplication.getHeartRateMonitor();
        if (monitor == null) {
            return;
        }
        final HrSource active = monitor.getActiveSource();
        // The disconnect happens only when the watch is the active source and is connected or
        // still connecting. A BLE sensor that is currently the active source is left alone.
        final boolean aliveAwTransport = active != null && "apple_watch".equals(active.id())
                && (monitor.isConnected() || monitor.getNewPhase() == HrPhase.CONNECTING);
        if (aliveAwTransport) {
            Timber.i("[AW-Diag] ScanFragment: disconnect Apple Watch");
            monitor.disconnect();
        }
    }

    /**
     * The watch workout became active. If a connecting banner or full-screen view was shown,
     * dismiss it, connect the Apple Watch and close the parent settings screen.
     */
    private void handleAppleWatchBecameActive(final AppleWatchState state) {
        // The isActive check repeats the caller's, because the baseline path calls this method
        // directly.
        if (!state.isAppleWatchActive() || getActivity() == null) {
            return;
        }
        // Both flags are captured before showConnectingView(false) resets prevShowConnectingView.
        // Reading that field afterwards would always give false.
        final boolean wasShowingBanner = mShowingAppleWatchConnectingBanner;
        final boolean wasFullScreen = prevShowConnectingView;
        final boolean bannerOrFullScreen =
                wasShowingBanner || wasFullScreen;
        if (wasShowingBanner) {
            mHandler.removeCallbacks(appleWatchConnectTimeoutRunnable);
            mShowingAppleWatchConnectingBanner = false;
            SettingsNotification.hideMessages(getActivity());
            // The wake banner is replaced by a success banner shown for 2.5 s. Its subtitle may be
            // null when no heart rate is known yet.
            SettingsNotification.makeText(getActivity(),
                    getString(R.string.apple_watch_connected_title),
                    buildPulseSubtitle(),
                    R.drawable.check_mark, 2500L, true);
        }
        if (bannerOrFullScreen) {
            Timber.i("[AW-Diag] ScanFragment: watch active — dismiss connecting UI (banner=%b fullScreen=%b)",
                    wasShowingBanner, wasFullScreen);
            showConnectingView(false);
        }
        // Wake prompt was active (full-screen or banner) and Firestore says the workout is live — connect the watch.
        if (bannerOrFullScreen) {
            connectAppleWatch();
            Fragment parent = getParentFragment();
            // Closing the parent settings screen is specific to HeartRateMonitorSettings. Any
            // other parent is left open.
            if (parent instanceof HeartRateMonitorSettings) {
                ((HeartRateMonitorSettings) parent).closeOnAppleWatchActive();
            }
        }
    }

    private String buildPulseSubtitle() {
        final HeartRateMonitor monitor = ErgoApplication.getHeartRateMonitor();
        // Example: a monitor reporting 72 bpm gives the formatted pulse message. A missing
        // monitor, or a rate of 0, gives null.
        final int hr = monitor != null ? monitor.getHeartRate() : 0;
        return hr > 0 ? getString(R.string.apple_watch_pulse_message, hr) : null;
    }

    private void restartSearch() {
        // After hideSearching puts the scan button back, showSearching sets it to GONE again. The
        // net result is a visible spinner and no scan button until the scan ends.
        hideSearching();
        startScanning();
        showSearching();
    }

    public void hideSearching() {
        // A fresh click listener is attached on each call, and every one of them restarts the
        // search.
        attachScanButton();
        // Disable indeterminate mode so the spinner animation stops.
        spinner.setIndeterminate(false);
        spinner.setVisibility(View.INVISIBLE);
        tvSearching.setVisibility(View.INVISIBLE);
    }

    public void attachScanButton(){
        // The catch covers a missing header and getString on a detached fragment. Both leave the
        // button state unchanged.
        try {
            dialogHeader.getBtnRight().setVisibility(View.VISIBLE);
            dialogHeader.setBtnRight(getString(R.string.button_scan_again_title));
            dialogHeader.getBtnRight().setOnClickListener(new ErgoOnClickListener() {
                @Override
                public void onClickEvent(View view) {
                    restartSearch();
                }
            });
        } catch (java.lang.Exception e) {
            Timber.d("Activity is no longer attached");
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes everything queued on mTaskHandler. The watch and overlay timeouts live on
        // mHandler and are removed below.
        mTaskHandler.removeCallbacksAndMessages(null);
        databaseHelper.close();
        try {
            if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            Timber.w(e, "ScanFragment: EventBus.unregister failed");
        }
        // Snapshots stop here. Because the baseline flag stays true, the next resume resumes edge
        // detection from the last seen state.
        if (appleWatchRegistration != null) {
            appleWatchRegistration.remove();
            appleWatchRegistration = null;
        }
        // Both timeouts are dropped, so a banner or overlay still open when the screen pauses is
        // not closed by them later.
        mHandler.removeCallbacks(appleWatchConnectTimeoutRunnable);
        mHandler.removeCallbacks(userBleConnectOverlayTimeoutRunnable);
        if (dialogHeader != null) {
            // The header may never have been injected, hence the null check.
            dialogHeader.getBtnRight().setVisibility(View.INVISIBLE);
        }
    }

    public void showConnectingView(boolean show) {
        // Repeat calls with the same value return at once, so the switcher animation does not
        // replay and the animation is not restarted.
        if (show == prevShowConnectingView) {
            return;
        }
        prevShowConnectingView = show;
        if (show) {
            mSwitcher.setDisplayedChild(1); // view2
            // The button label is set to empty while connecting. hideSearching later restores the
            // label and listener through attachScanButton.
            dialogHeader.setBtnRight(""); // hide the scan button
        } else {
            mSwitcher.setDisplayedChild(0); // view1
        }
        // The check uses the child actually shown rather than the argument, so the animation state
        // follows the switcher.
        if (mSwitcher.getCurrentView() == view2) {
            if (animationDrawable == null) {
                // The drawable is loaded the first time the connecting view appears. onDestroyView
                // sets it to null so that a recreated view loads its own copy.
                connectionAnimationView.setBackgroundResource(R.drawable.hr_connection_animation);
                animationDrawable = (AnimationDrawable) connectionAnimationView.getBackground();
            }
            animationDrawable.start();
        } else if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }

    /**
     * Cancels a pending Apple Watch wake-up, disconnects the heart rate monitor and
     * closes the connecting view.
     */
    private void abortConnecting() {
        Timber.i("User aborted in-flight HR connection");
        // The wake request is withdrawn first, so a pending watch sync cannot complete after the
        // user has cancelled.
        cancelAppleWatchWakeAttempt("user-cancel");
        HeartRateMonitor m = ErgoApplication.getHeartRateMonitor();
        if (m != null) {
            m.disconnect();
        }
        // "user-cancel" stops finishUserBleConnectAttempt from calling disconnect a second time,
        // since the monitor was just disconnected above.
        finishUserBleConnectAttempt("user-cancel");
    }

    /**
     * After the user picks a peripheral: show full-screen spinner with "Connecting to …"
     * until the connect attempt finishes or times out.
     */
    private void beginUserBleConnectAttempt(String deviceDisplayName) {
        lastConnectedDeviceName = deviceDisplayName;
        // The flag is set before the view is shown, so a CONNECTING event arriving next updates
        // the text instead of being ignored.
        mUserBleConnectOverlayActive = true;
        // Removing before posting restarts the 25 s window when the user taps another device
        // during an attempt.
        mHandler.removeCallbacks(userBleConnectOverlayTimeoutRunnable);
        mHandler.postDelayed(userBleConnectOverlayTimeoutRunnable, USER_BLE_CONNECT_OVERLAY_TIMEOUT_MS);
        showConnectingView(true);
        if (tvConnectingTo != null) {
            tvConnectingTo.setText(getString(R.string.connecting_to_device, deviceDisplayName));
        }
    }

    /**
     * @param outcome one of {@code connected}, {@code error}, {@code disconnected}, {@code ui-timeout}, {@code user-cancel}
     */
    private void finishUserBleConnectAttempt(String outcome) {
        Timber.i("User BLE connect overlay finished: %s", outcome);
        mUserBleConnectOverlayActive = false;
        mHandler.removeCallbacks(userBleConnectOverlayTimeoutRunnable);
        // The view closes for every outcome, success included, so the list shows again once a
        // sensor connects.
        showConnectingView(false);
        // Stop a connect that is still in flight, unless it succeeded or the user already cancelled it.
        if (!"connected".equals(outcome) && !"user-cancel".equals(outcome)) {
            HeartRateMonitor m = ErgoApplication.getHeartRateMonitor();
            if (m != null) {
                m.disconnect();
            }
        }
        // The row tap stores the result of scan(false, …) in mIsScanning. If that left it false, a
        // new search starts here.
        if (!mIsScanning) {
            restartSearch();
        }
    }

    /**
     * Resolve uid for Apple Watch state operations.
     *
     * The UserManager uid is preferred; if it is null or blank, the FirebaseAuth uid is used.
     */
    @Nullable
    private String resolveUserIdForAppleWatch(String reason) {
        String uid = ErgoApplication.getUserManager() != null
                ? ErgoApplication.getUserManager().getIfisUser()
                : null;
        // A value made only of whitespace counts as blank, just like null.
        if (uid != null && !uid.trim().isEmpty()) {
            return uid;
        }
        // The catch covers FirebaseAuth.getInstance throwing. The reason string is used only in
        // the log lines.
        try {
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            String authUid = firebaseUser != null ? firebaseUser.getUid() : null;
            if (authUid != null && !authUid.trim().isEmpty()) {
                Timber.w("[AW-Diag] ScanFragment resolveUserIdForAppleWatch: UserManager uid null, fallback to FirebaseAuth uid=%s reason=%s", authUid, reason);
                return authUid;
            }
        } catch (Exception e) {
            Timber.w(e, "[AW-Diag] ScanFragment resolveUserIdForAppleWatch: FirebaseAuth fallback failed reason=%s", reason);
        }
        Timber.w("[AW-Diag] ScanFragment resolveUserIdForAppleWatch: uid is null/blank reason=%s", reason);
        return null;
    }

    private void cancelAppleWatchWakeAttempt(final String reason) {
        Timber.i("[AW-Diag] ScanFragment cancelAppleWatchWake reason=%s", reason);
        // Clears the timeout and the banner flag but does not hide a banner that is already shown.
        // The flag write is skipped when no user id resolves.
        mHandler.removeCallbacks(appleWatchConnectTimeoutRunnable);
        mShowingAppleWatchConnectingBanner = false;
        final String uid = resolveUserIdForAppleWatch("cancelAppleWatchWakeAttempt/" + reason);
        if (uid == null) {
            return;
        }
        AppleWatchUserState.INSTANCE.setShouldStartSyncWorkout(uid, false);
    }

    private void connectAppleWatch() {
        final String uid = resolveUserIdForAppleWatch("connectAppleWatch");
        if (uid == null) {
            return;
        }
        Timber.i("[AW-Diag] ScanFragment connectAppleWatch uid=%s", uid);
        FirebaseConnectivityManager.getInstance().ensureOnline("apple-watch-sync");
        // A timeout posted by an earlier wake attempt is removed, so it cannot report an error
        // after this direct connect.
        mHandler.removeCallbacks(appleWatchConnectTimeoutRunnable);
        // The sync flag is set before connecting, so the watch is asked to start syncing while the
        // monitor connects to the "apple_watch" source.
        AppleWatchUserState.INSTANCE.setShouldStartSyncWorkout(uid, true);
        HeartRateMonitor monitor = ErgoApplication.getHeartRateMonitor();
        if (monitor != null) {
            Timber.i("[AW-Diag] ScanFragment before connect: phase=%s connected=%b hr=%d",
                    monitor.getNewPhase(), monitor.isConnected(), monitor.getHeartRate());
            monitor.connect("apple_watch", "watch");
            // After 500 ms the monitor's phase, rate and active source are only logged. Nothing
            // acts on them.
            mHandler.postDelayed(() -> {
                HeartRateMonitor m = ErgoApplication.getHeartRateMonitor();
                if (m == null) {
                    return;
                }
                Timber.i("[AW-Diag] ScanFragment +500ms after connect: phase=%s connected=%b hr=%d active=%s",
                        m.getNewPhase(), m.isConnected(), m.getHeartRate(),
                        m.getActiveSource() != null ? m.getActiveSource().id() : "null");
            }, 500L);
        } else {
            Timber.w("[AW-Diag] ScanFragment connectAppleWatch: HeartRateMonitor is null");
        }
    }

    private void startAppleWatchSyncAttempt() {
        if (getActivity() == null) {
            return;
        }
        final String uid = resolveUserIdForAppleWatch("startAppleWatchSyncAttempt");
        if (uid == null) {
            return;
        }
        // Switch from the full-screen spinner to the wake-up banner so only one loader is shown.
        mHandler.removeCallbacks(appleWatchConnectTimeoutRunnable);
        showConnectingView(false);
        // The flag is set before the banner and the timeout, because the timeout runnable and
        // handleAppleWatchBecameActive both test it.
        mShowingAppleWatchConnectingBanner = true;
        AppleWatchUserState.INSTANCE.setShouldStartSyncWorkout(uid, true);
        mHandler.postDelayed(appleWatchConnectTimeoutRunnable, APPLE_WATCH_CONNECT_TIMEOUT_MS);
        // The banner uses the same 30 s as the timeout, so it disappears on its own at the moment
        // the error banner would replace it.
        SettingsNotification.makeText(getActivity(),
                getString(R.string.hrm_bar_connecting, getString(R.string.apple_watch_name)),
                getString(R.string.apple_watch_connecting_instruction),
                R.drawable.progress_spinner, APPLE_WATCH_CONNECT_TIMEOUT_MS, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.hr_monitor_scan_fragment, container, false);

        mTaskHandler = new Handler();
        view2 = v.findViewById(R.id.view2);
        tvConnectingTo = view2.findViewById(R.id.tv_connecting_text);
        connectionAnimationView = view2.findViewById(R.id.iv_connection_animation);
        Button btnAbort = view2.findViewById(R.id.btn_abort_connecting);
        // Both this listener and the one below are attached to btn_abort_connecting.
        // setOnClickListener replaces the earlier one, so the later listener, which also resets
        // connectionAttempts, is the one that runs.
        btnAbort.setOnClickListener(new ErgoOnClickListener("abort-hrm-connecting") {
            @Override
            public void onClickEvent(View v) {
                abortConnecting();
            }
        });

        // The "no_background" argument clears the background of the connecting view.
        if (getArguments() != null && getArguments().getBoolean("no_background", false)){
            view2.setBackgroundResource(0);
        }

        View abortBtn = view2.findViewById(R.id.btn_abort_connecting);
        if (abortBtn != null) {
            abortBtn.setOnClickListener(new ErgoOnClickListener("abort-hr-connecting") {
                @Override
                public void onClickEvent(View view) {
                    Timber.i("User aborted in-flight HR connect");
                    // Drop the connection, not just the UI.
                    abortConnecting();
                    // After an abort the error count starts again from zero, so the retry dialog
                    // needs six new errors before it shows.
                    connectionAttempts = 0;
                }
            });
        }

        mSwitcher = v.findViewById(R.id.viewswitcher);
        // set the in and out animations
        mSwitcher.setOutAnimation(getActivity(), android.R.anim.slide_out_right);
        mSwitcher.setInAnimation(getActivity(), android.R.anim.slide_in_left);

        view1 = v.findViewById(R.id.view1);
        tvSearching = v.findViewById(R.id.heart_rate_tv_searching);
        // Uses the application context so the helper does not hold on to the activity.
        databaseHelper = new BLEDevicesTableHelper(getActivity().getApplicationContext());

        ListView listView = v.findViewById(R.id.scan_list);

        TextView emptyText = new TextView(getActivity());
        emptyText.setText(R.string.scanner_empty);
        listView.setEmptyView(emptyText);

        mAdapter = new DeviceListAdapter(getActivity());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = mAdapter.getItem(position);
                // Virtual rows map to the watch flow. A row without a token is ignored, a row that
                // can connect goes straight to connectAppleWatch, and any other row starts the
                // wake banner.
                if (item instanceof VirtualHrListItem) {
                    VirtualHrListItem vh = (VirtualHrListItem) item;
                    if (!vh.hasToken) {
                        return;
                    }
                    if (vh.canConnect) {
                        connectAppleWatch();
                        return;
                    }
                    startAppleWatchSyncAttempt();
                    return;
                }
                // scan(false, …) runs before connecting, and its result goes into mIsScanning.
                // That value later decides whether finishUserBleConnectAttempt restarts the
                // search.
                mIsScanning = ErgoApplication.getHeartRateMonitor().scan(false, scanCallback);
                // The device is stored so the retry dialog can reconnect to the same device later.
                itemClickedPosition = position;
                // When a user selects a device to connect to, one of three outcomes follows:
                // 1) inputted hrm is successfully connected (handled by HeartrateMonitor())
                // 2) inputted hrm is not recognized (handled by HeartrateMonitor())
                // 3) inputted hrm is not found, possibly out of range or poor battery life
                //              in this case, a retry dialog is implemented
                ExtendedBluetoothDevice ebd = (ExtendedBluetoothDevice) item;
                // Saved so the retry dialog can call onDeviceSelected again with the same device
                // and name.
                itemClickedDevice = ebd;
                onDeviceSelected(ebd.device, ebd.name);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Timber.i("Long press on item detected ! ");
                // A long press on a BLE device asks for confirmation to remove it from the history;
                // virtual rows cannot be removed.
                try {
                    // Returning false for virtual rows leaves the long press unconsumed. BLE rows
                    // go to the removal dialog, which always returns true.
                    Object item = mAdapter.getItem(position);
                    if (item instanceof VirtualHrListItem) {
                        return false;
                    }
                    if (item instanceof ExtendedBluetoothDevice) {
                        ExtendedBluetoothDevice ebd = (ExtendedBluetoothDevice) item;
                        return onDeviceSelectedForDeletion(ebd);
                    }
                    Timber.e("Invalid item type at position: %s", position);
                    return false;
                } catch (ClassCastException e) {
                    Timber.e(e, " cannot cast integer to ExtendedBluetoothDevice");
                    return false;
                }
            }
        });

        // Up to five historical devices are added once per created view, before any scan results
        // arrive.
        addHistoricalDevices();

        // spinner shown while scanning
        spinner = view1.findViewById(R.id.loading_spinner);

        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Make sure that we are currently visible
        if (isVisibleToUser && isResumed()) {
            attachScanButton();
            Timber.d( "Fragment became visible !");
        }
    }

    private void startScanning() {
        try {
            // show the scan list
            showConnectingView(false);
            mAdapter.clearDevices();
            mAdapter.markScanStart();
            // The catch also covers a null monitor. In that case mIsScanning keeps its previous
            // value.
            mIsScanning = ErgoApplication.getHeartRateMonitor().scan(true, scanCallback);
        } catch (Exception e) {
            Timber.d("Scanner seem to have started already. Aborting.....");
        }
    }

    private void addHistoricalDevices() {
        List<ExtendedBluetoothDevice> devices = BLEDevicesTableHelper.getHistoricalDevices(5);

        // An empty history leaves the adapter untouched.
        if (devices.size() == 0) return;

        mAdapter.addHistoricalDevices(devices);
    }

    public void showSearching() {
        try{
            // GONE is used here and INVISIBLE in hideSearching, so the button takes no space while
            // a scan runs.
            dialogHeader.getBtnRight().setVisibility(View.GONE);
            // Re-enable indeterminate mode in case hideSearching() disabled it
            spinner.setIndeterminate(true);
            spinner.setVisibility(View.VISIBLE);
            tvSearching.setVisibility(View.VISIBLE);
        } catch (java.lang.Exception e) {
            Timber.d("Activity is no longer attached");
        }

    }

    @Override
    public void onDialogCanceled() {
        // unused
    }

    /**
     * After the user has selected a bluetooth device, we start connecting to it.
     *
     * @param device the device to connect to
     */
    @Override
    public void onDeviceSelected(BluetoothDevice device, String name) {
        // A device without an address cannot be passed to connect, so both null cases return
        // before the overlay opens.
        if (device == null || device.getAddress() == null) {
            Timber.w("onDeviceSelected: null device");
            return;
        }
        Timber.i("User initiated connection to %s (mac=%s)", name, device.getAddress());
        // Prefer the name parsed by the monitor, fall back to the captured name.
        String displayName = HeartRateMonitor.parseName(device);
        // Example: when parseName returns "NO NAME" and the captured name is "Strap A", the
        // overlay reads "Strap A". If both are null, an empty string is used.
        if (displayName == null || displayName.equalsIgnoreCase("no name")) {
            displayName = name;
        }
        // The overlay opens before connect is called, so the CONNECTING event that the connect may
        // post finds the flag already set.
        beginUserBleConnectAttempt(displayName == null ? "" : displayName);
        HeartRateMonitor monitor = ErgoApplication.getHeartRateMonitor();
        if (monitor != null) {
            monitor.connect("ble", device.getAddress());
        }
    }

    @Override
    public boolean onDeviceSelectedForDeletion(final ExtendedBluetoothDevice device) {
        // An empty string replaces a null name, so both the message and the notification avoid the
        // text "null".
        String finalDeviceName = device.name != null ? device.name : "";
        Timber.i("Removing device by users selection....");
        final Dialog dialog =  new Dialog(mContext,R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be cancelled, so only the OK or Cancel button closes it.
        dialog.setCancelable(false);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.setContentView(R.layout.dialog_gen);

        TextView btnLayout = dialog.findViewById(R.id.tv_okay);
        TextView txtTitle = dialog.findViewById(R.id.dialog_heading);
        TextView dialogDesc = dialog.findViewById(R.id.dialog_description);
        TextView cancelButton = dialog.findViewById(R.id.tv_cancel);

        txtTitle.setText(getString(R.string.delete_hr_device_title));
        dialogDesc.setText(getString(R.string.delete_hr_device_msg,finalDeviceName));

        btnLayout.setOnClickListener(new ErgoOnClickListener("dialog-ok-main-setting-act") {
            @Override
            public void onClickEvent(View view) {
                dialog.dismiss();

                if (databaseHelper != null) {
                    // The row is removed and the monitor told to forget the address only after the
                    // database delete succeeds. A failed delete changes nothing on screen.
                    if (databaseHelper.deleteHistoricalDevice(device)) {
                        if (mAdapter != null) {
                            Timber.i("Deleting device from history BLE");
                            mAdapter.removeItem(device);
                        } else {
                            Timber.w("Could not update the list");
                        }

                        if (device.device != null) {
                            HeartRateMonitor m = ErgoApplication.getHeartRateMonitor();
                            // A device without a BluetoothDevice is removed from the list and the
                            // database only.
                            if (m != null) m.forgetDevice("ble", device.device.getAddress());
                        }

                        Notification.makeText(getContext(), getString(R.string.device_deleted), finalDeviceName + getString(R.string.was_deleted_device) , 6500L);

                    } else {
                        Timber.w("Not deleted the item ! ");
                    }
                } else {
                    Timber.e("Helper is null!");
                }
            }
        });

        cancelButton.setOnClickListener(v -> dialog.dismiss());


        if(!dialog.isShowing()) {
            dialog.show();
        }

        // Always true, so the long press is consumed whether or not the user confirms.
        return true;
    }



    public void onResumeIfItWasNot() {
        // After a 200 ms delay, a search starts only if no scan is running. Calls made while a
        // scan runs therefore do nothing.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!mIsScanning){
                    restartSearch();
                }
            }
        }, 200);
    }

    /**
     * Scan callback that keeps the device list and the search indicator up to date.
     */
    private final StartStopScanCallback scanCallback = new StartStopScanCallback() {
        @Override
        public void onScanResult(final int callbackType, final ScanResult result) {
            // Single results are only logged. The list changes only through batch results.
            Timber.i("Received scan result %s", result == null ? "null" : result.toString());
        }

        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
            Timber.d("ScanResult len = %d", results == null ? 0 : results.size());
            // Batches replace or merge the adapter contents on the main callback path used by the
            // monitor.
            mAdapter.update(results);
        }

        @Override
        public void onScanFailed(final int errorCode) {
            // The flag is cleared so that a finishing connect attempt or onResumeIfItWasNot can
            // start a new search.
            mIsScanning = false;
            Timber.i("scanning has been failed and the code error is %s ",  errorCode);
            hideSearching(); // hide the spinner
        }

        @Override
        public void onScanStarted(long duration) {
            mIsScanning = true;
            // Starting a scan switches back to the list even if a connecting view was up.
            showConnectingView(false); // shows the scan list
            showSearching(); // shows the spinner
            Timber.i("scanning started to find the nearby bluetooth devices so can can connect");
        }

        @Override
        public void onScanStopped(ScanOverReason reason) {
            // The flag is cleared before the spinner is hidden, so a restart requested afterwards
            // is not skipped.
            mIsScanning = false;
            hideSearching();
            // The adapter prunes its list only once a scan has finished, after the spinner is
            // hidden.
            mAdapter.expireUnverifiedNearby();
            Timber.i("auto scan that was started is stopped now");
        }

        @Override
        public void onClassicScan(long duration) {
            Timber.i("looking for devices and this will only scan devices for 5 seconds");
        }

        @Override
        public void onSpeakerFound(BluetoothDevice d) {
            Timber.i("we have found the bluetooth speaker device and the device is %s ", d.getName());
        }

        @Override
        public void onClassicStop(ScanOverReason reason) {
            Timber.i("the scan has been stopped after the 5 seconds because we didn't find any device");
        }
    };

    /**
     * Must be called before the view shows a connecting state. The search indicator methods
     * tolerate its absence only through their catch blocks.
     */
    public void addDialogHeader(NewHeader dialogHeader) {
        this.dialogHeader = dialogHeader;
    }

    private void showRetryDialogHRM() {
        // isAdded guards getString and the dialog against a detached fragment, since ERROR events
        // can arrive late.
        if (mContext != null && isAdded()) {
            final Dialog dialog =  new Dialog(mContext,R.style.DialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
            dialog.setContentView(R.layout.dialog_gen);

            TextView btnOkay = dialog.findViewById(R.id.tv_okay);
            TextView txtTitle = dialog.findViewById(R.id.dialog_heading);
            TextView dialogDesc = dialog.findViewById(R.id.dialog_description);
            TextView btnCancel = dialog.findViewById(R.id.tv_cancel);

            txtTitle.setText(getString(R.string.info));
            // The cancel button is relabelled as the retry action, and OK just closes the dialog.
            btnCancel.setText(getString(R.string.retry_connect));
            dialogDesc.setText(getString(R.string.try_again));

            btnOkay.setOnClickListener(v -> dialog.dismiss());

            btnCancel.setOnClickListener(new ErgoOnClickListener("retry-heart-rate-monitor-frag") {
                @Override
                public void onClickEvent(View view) {
                    if (ErgoApplication.getHeartRateMonitor() != null) {
                        // The scan is stopped before reconnecting, as on a row tap.
                        // connectionAttempts is not reset, so one more error reopens this dialog.
                        mIsScanning = ErgoApplication.getHeartRateMonitor().scan(false, scanCallback);
                    }

                    // After retry, the item clicked will start the connecting process on the view
                    ExtendedBluetoothDevice ebd = itemClickedDevice;
                    if (ebd != null) {
                        onDeviceSelected(ebd.device, ebd.name);
                    }

                    dialog.dismiss();
                }
            });

            if(!dialog.isShowing() && mContext != null) {
                dialog.show();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The drawable belongs to the destroyed view, so it is stopped and dropped.
        if (animationDrawable != null) animationDrawable.stop();
        animationDrawable = null;
        // Reset so a recreated view starts from the scan list state.
        prevShowConnectingView = false;
    }
}
