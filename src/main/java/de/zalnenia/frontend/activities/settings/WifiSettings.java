/*
 * Keeps the network list current. The receiver registered in onResume reloads results whenever a
 * scan finishes, and onPause unregisters it. showScanResults fills accessPoints and the adapter in
 * the same order, so a list position indexes both. The click handler relies on that to pass the
 * tapped network's name to WifiDialog.
 */
package de.zalnenia.frontend.activities.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import de.zalnenia.R;
import de.zalnenia.databinding.WifiSettingsBinding;
import de.zalnenia.frontend.activities.ErgoDialogFragment;

/**
 * Lists the Wi-Fi networks in range, strongest first; a tap opens the WifiDialog for that network.
 */
public class WifiSettings extends ErgoDialogFragment {

    private WifiSettingsBinding binding;
    private WifiManager wifiManager;
    /**
     * Parallel to the adapter: entry i here is the network shown at row i.
     */
    private final List<AccessPoint> accessPoints = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showScanResults();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = WifiSettingsBinding.inflate(inflater, container, false);
        binding.dialogHeader1.setTitle(getString(R.string.settings_wifi));
        wifiManager = (WifiManager) requireContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        binding.scanList.setAdapter(adapter);
        // position is valid for accessPoints because both lists are filled in the same order.
        binding.scanList.setOnItemClickListener((parent, view, position, id) -> {
            WifiDialog dialog = new WifiDialog();
            Bundle args = new Bundle();
            args.putString("SSID", accessPoints.get(position).getSSID());
            dialog.setArguments(args);
            dialog.show(getChildFragmentManager(), "wifiDialog");
        });
        // Shows the results already cached before any new scan has finished.
        showScanResults();
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the receiver is active only while the
        // fragment is resumed.
        requireContext().registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifiManager.startScan();
    }

    @Override
    public void onPause() {
        super.onPause();
        requireContext().unregisterReceiver(scanReceiver);
    }

    /**
     * Rebuilds both lists from scratch. Hidden networks with no name are skipped, and only the
     * first result for each name is kept. Each new entry is inserted after all entries with equal
     * or stronger signal, giving a strongest-first order. With RSSIs -40 and -70 listed, a -55
     * result lands at index 1.
     */
    private void showScanResults() {
        accessPoints.clear();
        adapter.clear();
        for (ScanResult result : wifiManager.getScanResults()) {
            if (result.SSID == null || result.SSID.isEmpty()) {
                continue;
            }
            AccessPoint accessPoint = new AccessPoint(getContext(), result);
            int index = 0;
            boolean known = false;
            for (AccessPoint ap : accessPoints) {
                if (ap.getSSID().equals(accessPoint.getSSID())) {
                    known = true;
                    break;
                }
            }
            if (known) {
                continue;
            }
            while (index < accessPoints.size() && accessPoints.get(index).getRSSI() >= accessPoint.getRSSI()) {
                index++;
            }
            accessPoints.add(index, accessPoint);
            adapter.insert(accessPoint.getPrintableSSID(), index);
        }
        // Once hidden, the spinner is not shown again, even if a later scan returns nothing.
        if (!accessPoints.isEmpty()) {
            binding.scanningSpinner.setVisibility(View.GONE);
        }
    }
}
