/*
 * Keeps the list of BLE heart-rate devices found by scanning and mirrors name changes into the BLE
 * devices table. update merges each scan batch into the list: an unknown result becomes a new
 * entry, and a known one gets a fresh name and RSSI. The table is written only for new entries or
 * changed names. clearDevices empties the list and prunes old table rows.
 */
package de.zalnenia.backend.hardware.heartrate;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.heartrate.hr.ExtendedBluetoothDevice;
import de.zalnenia.backend.logging.database.BLEDevicesTableHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class DeviceArrayList extends ArrayList<ExtendedBluetoothDevice> {

    /**
     * Stays null when no application instance exists at construction; every database write is then
     * skipped and the list works in memory only.
     */
    private BLEDevicesTableHelper mBLEHelper;

    public DeviceArrayList() {
        super();
        if (ErgoApplication.getInstance() != null) {
            mBLEHelper = new BLEDevicesTableHelper(ErgoApplication.getInstance().getApplicationContext());
        }
    }

    public void addDevices(final Collection<ExtendedBluetoothDevice> devices) {
        addAll(devices);
    }

    public void update(final List<ScanResult> results) {
        for (final ScanResult result : results) {
            final ExtendedBluetoothDevice device = findDevice(result);
            if (device == null) {
                // This device was not found on the list, so it must be new. Add it to the list.
                ExtendedBluetoothDevice ext = new ExtendedBluetoothDevice(result);
                add(ext);
                if (mBLEHelper != null) mBLEHelper.insertOrUpdateName(ext);
            } else {
                // The device is already in the list, update its name and RSSI
                String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
                // Compared case-insensitively, so "hr-1" after "HR-1" is not a change and is not
                // stored, though the field still takes the new spelling; a null stored name always
                // counts as changed.
                boolean nameChanged = device.name == null || !device.name.equalsIgnoreCase(name);
                device.name = name;
                device.rssi = result.getRssi();
                if (nameChanged && mBLEHelper != null) {
                   // name changed --- store in database
                   mBLEHelper.insertOrUpdateName(device);
                }
            }
        }
    }

    private ExtendedBluetoothDevice findDevice(final ScanResult result) {
        for (final ExtendedBluetoothDevice device : this) {
            // Linear search returning the first entry that matches, so with n entries each scan
            // result costs up to n comparisons.
            if (device.matches(result))
                return device;
        }
        return null;
    }

    public void clearDevices() {
        clear();
        if (mBLEHelper != null) {
            mBLEHelper.deleteOldEntries();
        }
    }
}
