package de.zalnenia.backend.hardware.heartrate;

import de.zalnenia.backend.hardware.heartrate.hr.ExtendedBluetoothDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Connectable device list holder.
 * Provides the ability to retain the devices which are "can be automatically connected" and the pure
 * "notification info sources".
 */

public class ConnectableDevices {
    private final List<ExtendedBluetoothDevice> mDevicesAutoConnect = new ArrayList<>();
    private final List<ExtendedBluetoothDevice> notificationOnly = new ArrayList<>();

    public void addAutoConnectDevice(final ExtendedBluetoothDevice mDevice) {
        mDevicesAutoConnect.add(mDevice);
    }

    public void addNotificationDevice(final ExtendedBluetoothDevice mDevice) {
        notificationOnly.add(mDevice);
    }

    public boolean hasAutoConnectors() {
        return mDevicesAutoConnect.size() != 0;
    }

    public boolean hasNotifiers() {
        return notificationOnly.size() != 0;
    }

    /**
     * Auto-connect devices come first, then notification-only ones. Each call builds a new list,
     * and entries added twice stay twice.
     */
    public List<ExtendedBluetoothDevice> getMergedResult() {
        final List<ExtendedBluetoothDevice> retL = new ArrayList<>();
        retL.addAll(mDevicesAutoConnect);
        retL.addAll(notificationOnly);
        return retL;
    }

}
