/*
 * Lists Bluetooth audio devices and lets the user connect, switch, disconnect or remove a speaker
 * through the app-wide speaker manager. Devices come from the manager's bonded audio list and from
 * a scan, and are kept in one address-keyed map that every list rebuild turns into adapter items.
 * A tap starts a connect and records the target address in connectingAddress, which the status
 * text, the scan spinner and the bond-state receiver all read. Manager callbacks and state changes
 * are posted to the UI thread and checked with isAdded before they touch views. The bond receiver
 * lives from onAttach to onDetach, and the manager listener from the end of onViewCreated to
 * onDetach.
 */
package de.zalnenia.frontend.activities.settings.bluetooth;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.heartrate.hr.ExtendedBluetoothDevice;
import de.zalnenia.backend.hardware.speaker.BluetoothSpeakerManager;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.adapter.ServiceDeviceAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import timber.log.Timber;

public class BluetoothSpeakerSetupFragment extends Fragment
        implements BluetoothSpeakerManager.SpeakerConnectionStateListener {

    /**
     * The view fields stay null until onViewCreated binds them, which is why refreshStatus first
     * checks statusText.
     */
    private TextView statusText;
    private ProgressBar scanProgress;
    private RecyclerView listView;
    private TextView emptyView;

    private ServiceDeviceAdapter adapter;

    /**
     * Keyed by device address, so a device seen both as bonded and by the scan appears once;
     * insertion order is the order shown in the list.
     */
    private final LinkedHashMap<String, ExtendedBluetoothDevice> knownDevices = new LinkedHashMap<>();
    private boolean isScanning;

    /** Address of the device the user is currently trying to connect to (A2DP). */
    private String connectingAddress;

    /** Receives BOND_STATE_CHANGED to trigger A2DP connection after pairing completes. */
    private final BroadcastReceiver bondStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only bond-state broadcasts for the device being connected are handled; all other
            // addresses are ignored.
            if (!BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) return;
            BluetoothDevice bonded = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int newState   = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);

            if (bonded == null || bonded.getAddress() == null) return;
            if (!bonded.getAddress().equals(connectingAddress)) return;

            // BOND_BONDED starts A2DP and BOND_NONE counts as a failed pairing; any other state,
            // such as an in-progress bond, falls through and changes nothing.
            if (newState == BluetoothDevice.BOND_BONDED) {
                // Pairing complete — now establish A2DP
                BluetoothSpeakerManager manager = ErgoApplication.getSpeakerManager();
                if (manager != null) {
                    manager.connectA2dp(bonded, new BluetoothSpeakerManager.SpeakerConnectionCallback() {
                        @Override public void onConnectionSuccess() {
                            connectingAddress = null;
                            runOnUiThreadAndRefresh();
                        }
                        @Override public void onConnectionFailed() {
                            connectingAddress = null;
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(() -> {
                                    if (isAdded())
                                        Toast.makeText(requireContext(), R.string.bluetooth_speaker_connection_failed, Toast.LENGTH_SHORT).show();
                                });
                            }
                            runOnUiThreadAndRefresh();
                        }
                        @Override public void onPairingStarted() {}
                    });
                }
            } else if (newState == BluetoothDevice.BOND_NONE) {
                // Pairing failed
                connectingAddress = null;
                // The toast is shown directly because onReceive runs on the main thread by
                // default; isAdded keeps requireContext from throwing after the fragment is
                // removed.
                if (isAdded())
                    Toast.makeText(requireContext(), R.string.bluetooth_speaker_connection_failed, Toast.LENGTH_SHORT).show();
                runOnUiThreadAndRefresh();
            }
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The overload that takes an export flag exists only from API 33 (TIRAMISU), so older
        // versions use the two-argument form.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(bondStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(bondStateReceiver, filter);
        }
    }

    @Override
    public void onDetach() {
        // unregisterReceiver throws if the receiver is not registered, so a failure here is logged
        // and detaching still goes on.
        try {
            Context ctx = getContext();
            if (ctx != null) ctx.unregisterReceiver(bondStateReceiver);
        } catch (Exception e) {
            Timber.w(e, "BluetoothSpeakerSetupFragment: unregisterReceiver");
        }
        // Stopping the scan and dropping the listener here ends manager callbacks into a fragment
        // that no longer has an activity.
        BluetoothSpeakerManager mgr = ErgoApplication.getSpeakerManager();
        if (mgr != null) {
            mgr.removeConnectionStateListener(BluetoothSpeakerSetupFragment.this);
            mgr.stopSpeakerScan();
        }
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bluetooth_speaker_setup_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        statusText    = view.findViewById(R.id.speaker_status_text);
        scanProgress  = view.findViewById(R.id.speaker_scan_progress);
        listView      = view.findViewById(R.id.speaker_list);
        emptyView     = view.findViewById(R.id.speaker_empty);

        listView.setLayoutManager(new LinearLayoutManager(requireContext()));

        Button retryBtn = view.findViewById(R.id.speaker_retry);
        retryBtn.setOnClickListener(new ErgoOnClickListener("bluetooth-speaker-retry") {
            @Override
            public void onClickEvent(View v) {
                // Retry stops any running scan and clears every known device; the rebuild then
                // re-adds only the bonded ones before a fresh scan starts.
                BluetoothSpeakerManager mgr = ErgoApplication.getSpeakerManager();
                if (mgr != null) mgr.stopSpeakerScan();
                knownDevices.clear();
                refreshStatus();
                rebuildDeviceList();
                startScan();
            }
        });

        adapter = new ServiceDeviceAdapter(requireContext());
        listView.setAdapter(adapter);

        adapter.setOnItemClickListener((extDevice, v) -> {
            BluetoothSpeakerManager mgr = ErgoApplication.getSpeakerManager();
            if (mgr == null) return;

            BluetoothDevice device = extDevice.device;

            // Tapping the connected device disconnects it; tapping any other device first drops
            // the current connection and then connects to the new one.
            if (mgr.isConnected() && device.equals(mgr.getConnectedDevice())) {
                mgr.disconnect(device, false);
                statusText.setText(R.string.settings_bluetooth_speaker_not_connected);
                refreshList();
            } else {
                // Disconnect any existing connection first, then start new connect.
                // Show spinner immediately; hide it when A2DP confirms success or failure.
                if (mgr.isConnected()) {
                    BluetoothDevice prev = mgr.getConnectedDevice();
                    if (prev != null) mgr.disconnect(prev, false);
                }
                // Set before connect so refreshStatus shows the connecting text and the bond
                // receiver can match this device if pairing is needed.
                connectingAddress = device.getAddress();
                scanProgress.setVisibility(View.VISIBLE);
                refreshStatus();
                // Success and failure both clear connectingAddress and hide the spinner via
                // runOnUiThreadAndRefresh; failure also shows a toast on the UI thread.
                mgr.connect(device, new BluetoothSpeakerManager.SpeakerConnectionCallback() {
                    @Override
                    public void onPairingStarted() {
                        // Keep spinner visible — pairing is in progress
                        if (isAdded()) scanProgress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onConnectionSuccess() {
                        connectingAddress = null;
                        runOnUiThreadAndRefresh();
                    }

                    @Override
                    public void onConnectionFailed() {
                        connectingAddress = null;
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                if (isAdded())
                                    Toast.makeText(requireContext(), R.string.bluetooth_speaker_connection_failed, Toast.LENGTH_SHORT).show();
                            });
                        }
                        runOnUiThreadAndRefresh();
                    }
                });
            }
        });

        // A long press opens a confirm dialog and returns true to consume the event; it returns
        // false, with no dialog, when the manager is null.
        adapter.setOnItemLongClickListener((extDevice, v) -> {
            BluetoothSpeakerManager mgr = ErgoApplication.getSpeakerManager();
            if (mgr == null) return false;
            // A null device name becomes an empty string so the message format still gets an
            // argument.
            String extDeviceName = extDevice.name != null ? extDevice.name : "";

            Dialog dialog = new Dialog(requireContext(), R.style.DialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so only the OK or Cancel button closes the dialog.
            dialog.setCancelable(false);
            if (dialog.getWindow() != null)
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_gen);

            TextView ok      = dialog.findViewById(R.id.tv_okay);
            TextView heading = dialog.findViewById(R.id.dialog_heading);
            TextView desc    = dialog.findViewById(R.id.dialog_description);
            TextView cancel  = dialog.findViewById(R.id.tv_cancel);

            heading.setText(getString(R.string.delete_hr_device_title));
            desc.setText(getString(R.string.delete_hr_device_msg, extDeviceName));

            ok.setOnClickListener(new ErgoOnClickListener("dialog-ok-bluetooth-speaker-delete") {
                @Override
                public void onClickEvent(View view) {
                    dialog.dismiss();
                    // The device is dropped from the map right after the manager call, so the scan
                    // can add it back only if it is seen again.
                    mgr.disconnect(extDevice.device, true);
                    if (extDevice.device != null && extDevice.device.getAddress() != null)
                        knownDevices.remove(extDevice.device.getAddress());
                    Toast.makeText(BluetoothSpeakerSetupFragment.this.requireContext(), R.string.device_deleted, Toast.LENGTH_SHORT).show();
                    runOnUiThreadAndRefresh();
                    // A second rebuild runs 750 ms later, and only if the fragment is still added,
                    // so the list reflects the manager's state after the removal.
                    if (listView != null)
                        listView.postDelayed(() -> {
                            if (!isAdded()) return;
                            refreshList();
                        }, 750);
                }
            });
            cancel.setOnClickListener(cancelView -> dialog.dismiss());
            if (!dialog.isShowing()) dialog.show();
            return true;
        });

        // Status and list are filled from the manager's current state before scanning starts; the
        // state listener is registered last, after all views and the adapter exist.
        refreshStatus();
        rebuildDeviceList();
        startScan();

        BluetoothSpeakerManager mgr = ErgoApplication.getSpeakerManager();
        if (mgr != null) mgr.addConnectionStateListener(this);
    }

    @Override
    public void onSpeakerConnectionStateChanged() {
        // The state listener posts to the activity's UI thread and refreshes views only while the
        // fragment is still added.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (isAdded()) {
                    refreshStatus();
                    refreshList();
                }
            });
        }
    }

    /**
     * Shared by the connect callbacks: it hides the spinner and redraws status and list on the UI
     * thread, and does nothing once the activity or fragment is gone.
     */
    private void runOnUiThreadAndRefresh() {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            if (!isAdded()) return;
            scanProgress.setVisibility(View.GONE);
            refreshStatus();
            refreshList();
        });
    }

    /**
     * An active connection takes precedence over a pending one; for example, a connected device
     * plus a set connectingAddress still shows the connected text with the device name.
     */
    private void refreshStatus() {
        if (statusText == null) return;
        BluetoothSpeakerManager mgr = ErgoApplication.getSpeakerManager();
        if (mgr != null && mgr.isConnected()) {
            BluetoothDevice d = mgr.getConnectedDevice();
            String name = (d != null && d.getName() != null) ? d.getName() : getString(R.string.unknown_device);
            statusText.setText(getString(R.string.settings_bluetooth_speaker_connected, name));
        } else if (connectingAddress != null) {
            statusText.setText(R.string.connecting);
        } else {
            statusText.setText(R.string.settings_bluetooth_speaker_not_connected);
        }
    }

    private void rebuildDeviceList() {
        BluetoothSpeakerManager mgr = ErgoApplication.getSpeakerManager();
        if (mgr == null) return;

        // Bonded audio devices are added only when their address is new, so an entry already in
        // the map, such as one from the scan, is kept.
        for (BluetoothDevice d : mgr.getBondedAudioDevices()) {
            String addr = d.getAddress();
            if (addr != null && !knownDevices.containsKey(addr))
                knownDevices.put(addr, new ExtendedBluetoothDevice(d));
        }

        BluetoothDevice connectedDevice = mgr.isConnected() ? mgr.getConnectedDevice() : null;
        String connectedAddr = connectedDevice != null ? connectedDevice.getAddress() : null;

        // With known devices A, B, C and B connected, the list becomes B, A, C: the connected
        // entry goes to index 0 and the rest keep map order.
        ArrayList<ExtendedBluetoothDevice> list = new ArrayList<>(knownDevices.size());
        for (ExtendedBluetoothDevice stored : knownDevices.values()) {
            // The connected flag is set on a new instance built from the stored entry, and that
            // instance is the one given to the adapter.
            ExtendedBluetoothDevice copy = new ExtendedBluetoothDevice(stored);
            copy.isConnected = connectedAddr != null && connectedAddr.equals(copy.device.getAddress());
            if (copy.isConnected) list.add(0, copy);
            else list.add(copy);
        }

        adapter.submitList(list);
        // The empty view is shown only when neither bonded nor scanned devices exist.
        emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void startScan() {
        BluetoothSpeakerManager mgr = ErgoApplication.getSpeakerManager();
        if (mgr == null) return;
        isScanning = true;
        // The spinner is shown at once instead of waiting for onScanStarted.
        scanProgress.setVisibility(View.VISIBLE);
        mgr.startSpeakerScan(new BluetoothSpeakerManager.SpeakerScanCallback() {
            @Override public void onScanStarted() {
                if (BluetoothSpeakerSetupFragment.this.isAdded())
                    scanProgress.setVisibility(View.VISIBLE);
            }

            @Override public void onSpeakerFound(BluetoothDevice device) {
                if (!BluetoothSpeakerSetupFragment.this.isAdded()) return;
                if (device == null || device.getAddress() == null) return;
                ExtendedBluetoothDevice existing = knownDevices.get(device.getAddress());
                // A scan result replaces the stored entry only if the address is new or the stored
                // entry has no name and this result has one; for example, a nameless hit followed
                // by a named hit upgrades the entry, and a second named hit changes nothing.
                if (existing == null || (existing.name == null && device.getName() != null)) {
                    knownDevices.put(device.getAddress(), new ExtendedBluetoothDevice(device));
                    rebuildDeviceList();
                }
            }

            // When the scan ends, the spinner stays visible if a connect is still pending, since
            // connectingAddress is then non-null.
            @Override public void onScanStopped() {
                isScanning = false;
                if (BluetoothSpeakerSetupFragment.this.isAdded())
                    scanProgress.setVisibility(connectingAddress == null ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * On resume, status and list are re-read from the manager, so connection changes made while
     * the fragment was in the background are shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshStatus();
        refreshList();
    }

    /**
     * Named refresh entry point; it rebuilds the whole list from the map and the manager.
     */
    private void refreshList() {
        rebuildDeviceList();
    }
}
