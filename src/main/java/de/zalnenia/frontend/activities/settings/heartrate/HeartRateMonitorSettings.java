/*
 * A dialog fragment that shows one of two child fragments in a shared container: a
 * connected-device view when the heart rate monitor phase is CONNECTED, and a scan view otherwise.
 * onViewCreated picks the first child from the monitor's current phase. onHrStateEvent then swaps
 * children as phase events arrive, and lastRoutedPhase suppresses repeated swaps for the same
 * phase. Events are only received between onResume and onPause, where the fragment registers and
 * unregisters with the default EventBus. When the autoClose argument is set, a phase change calls
 * the close listener instead of swapping children.
 */
package de.zalnenia.frontend.activities.settings.heartrate;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.heartrate.HrPhase;
import de.zalnenia.backend.hardware.heartrate.events.HrStateEvent;
import de.zalnenia.backend.logging.EventLogger;
import de.zalnenia.frontend.activities.ErgoDialogFragment;
import de.zalnenia.frontend.custumviews.NewHeader;
import de.zalnenia.frontend.custumviews.SettingsNotification;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class HeartRateMonitorSettings extends ErgoDialogFragment {
    public static final String TAG = "HeartRateSettings";

    /**
     * Read from the "autoClose" argument in onCreate. When true, phase changes and
     * closeOnAppleWatchActive call the close listener instead of routing to a child.
     */
    private boolean autoClose = false;
    /**
     * Phase whose child fragment is currently shown, or null until onViewCreated routes the first
     * child. Repeated events are ignored through it: a sticky CONNECTED replay right after
     * onViewCreated already showed the connected view commits nothing.
     */
    private HrPhase lastRoutedPhase = null;

    private NewHeader header;
    private OnDismissListener mCloseCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            autoClose = getArguments().getBoolean("autoClose", false);
        }
    }

    /**
     * Does nothing when no listener was set, and does not dismiss the dialog itself.
     */
    private void close() {
        if (mCloseCallback != null) {
            mCloseCallback.onClose();
        }
    }

    public void closeOnAppleWatchActive() {
        if (autoClose) {
            Timber.i("[AW-Diag] Settings: closing on Apple Watch active (before first pulse)");
            close();
        }
    }

    private HeartRateMonitorConnectedFragment mConnectedFragment;
    private HeartRateMonitorScanFragment mScanFragment;

    /**
     * Created once and then reused, so each routing replaces the container with the same instance.
     */
    private HeartRateMonitorConnectedFragment getConnectedFragment() {
        if (mConnectedFragment == null) {
            mConnectedFragment = new HeartRateMonitorConnectedFragment();
        }
        return mConnectedFragment;
    }

    private HeartRateMonitorScanFragment getScanFragment() {
        if (mScanFragment == null) {
            mScanFragment = new HeartRateMonitorScanFragment();
            mScanFragment.addDialogHeader(header);
        }
        // Each call re-applies this dialog's full arguments to the scan fragment when
        // "no_background" is true; otherwise the fragment's arguments are left as they were.
        if (getArguments() != null && getArguments().getBoolean("no_background", false)) {
            mScanFragment.setArguments(getArguments());
        }
        return mScanFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Without a monitor instance the scan view is shown as if DISCONNECTED, and every phase
        // other than CONNECTED also routes to the scan view.
        final HrPhase initialPhase = ErgoApplication.getHeartRateMonitor() != null
                ? ErgoApplication.getHeartRateMonitor().getNewPhase()
                : HrPhase.DISCONNECTED;
        if (initialPhase == HrPhase.CONNECTED) {
            final HeartRateMonitorConnectedFragment fragment = getConnectedFragment();
            if (header != null) {
                header.getBtnRight().setVisibility(View.INVISIBLE);
            }
            transaction.replace(R.id.child_fragment_container, fragment);
            lastRoutedPhase = HrPhase.CONNECTED;
        } else {
            final HeartRateMonitorScanFragment fragment = getScanFragment();
            // Passes the current header again, since getScanFragment only hands it over when it
            // first creates the fragment.
            fragment.addDialogHeader(header);
            transaction.replace(R.id.child_fragment_container, fragment);
            lastRoutedPhase = HrPhase.DISCONNECTED;
        }

        transaction.commit();

        // The child transaction is already committed at this point; without BLE support a notice
        // is shown for 2500 ms and the dialog is dismissed.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            SettingsNotification.makeText(getActivity().getApplicationContext(),
                    getString(R.string.info),
                    getString(R.string.ble_not_supported),
                    2500L);
            this.dismiss();
        }
    }

    /**
     * Steuert die Child-Fragment-Anzeige rein aus dem Phasen-Event.
     * Sticky → beim Oeffnen des Settings wird der vorhandene Zustand einmal ausgespielt.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onHrStateEvent(HrStateEvent event) {
        // Because the subscription is sticky, registering in onResume delivers the last posted
        // event at once, and the lastRoutedPhase checks keep that replay from re-committing the
        // child already shown.
        if (event == null) return;
        switch (event.phase) {
            case CONNECTED:
                if (lastRoutedPhase == HrPhase.CONNECTED) {
                    break;
                }
                Timber.i("ED-7634: routing → ConnectedFragment (active=%s)",
                        event.active != null ? event.active.id() : "null");
                // With autoClose the listener is called and lastRoutedPhase stays unchanged, so a
                // later event of the same phase calls close again.
                if (autoClose) {
                    Timber.w("Auto close feature enabled");
                    close();
                    break;
                }
                final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.child_fragment_container, getConnectedFragment());
                transaction.commit();
                lastRoutedPhase = HrPhase.CONNECTED;
                break;
            case DISCONNECTED:
                if (lastRoutedPhase == HrPhase.DISCONNECTED) {
                    break;
                }
                Timber.i("ED-7634: routing → ScanFragment");
                if (autoClose) {
                    Timber.w("Auto close feature enabled");
                    close();
                    break;
                }
                final FragmentTransaction scanTx = getChildFragmentManager().beginTransaction();
                scanTx.replace(R.id.child_fragment_container, getScanFragment());
                if (header != null) {
                    header.getBtnRight().setVisibility(View.INVISIBLE);
                }
                scanTx.commit();
                lastRoutedPhase = HrPhase.DISCONNECTED;
                break;
            // Phases other than CONNECTED and DISCONNECTED keep the current child.
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Any exception from the adapter is logged and does not stop the logging and
            // registration steps below.
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.enable();
                Timber.i("Had to enable bluetooth");
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        EventLogger.setCurrentScreen(getActivity(), "HRMonitor", null);
        EventLogger.logView(getActivity(), this.getClass().getSimpleName());
        // The isRegistered check avoids EventBus throwing when the same subscriber is registered
        // twice across repeated resumes.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here means phase events arriving while paused are not routed; the sticky
        // replay on the next resume catches up.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (header != null) {
            header.getBtnRight().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hr_monitor_settings_base_fragment, container, false);
    }

    /**
     * Forwards only when the scan fragment already exists, and never creates one.
     */
    public void onResumeIfItwasNot() {
        if (mScanFragment != null) {
            mScanFragment.onResumeIfItWasNot();
        }
    }

    /**
     * Adds a Header for the Dialog
     */
    public void setHeader(NewHeader header) {
        this.header = header;
    }

    /**
     * Stored callback that close() invokes; onDismiss does not call it.
     */
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        mCloseCallback = onDismissListener;
    }

    public interface OnDismissListener {
        void onClose();
    }
}
