/*
 * Holds a discovered Bluetooth device's name, MAC address and signal strength. The constructor
 * turns a null name into an empty string, and the name is the only field that can change later.
 */
package de.zalnenia.backend.hardware.bluetooth;

import timber.log.Timber;

class HC05Device {
    private String name;
    private final String mac; //android bluetooth mac address
    private final short rssi;

    HC05Device(String name, String rawhex, short rssi){
        // Scrape Name of Device, if known:
        this.name = name;
        if (name == null)
            this.name = "";
        this.mac = rawhex;
        this.rssi = rssi;
    }

    /**
     * Does not apply the constructor's null-to-empty rule, so a null passed here is stored as
     * null.
     */
    public void setName(String newName){
        String TAG = "BluetoothPairService";
        Timber.tag(TAG).d("Updating device name from " + this.name + " to " + newName);
        this.name = newName;
    }

    @Override
    public String toString() {
        return "HC05Device{" +
                "name='" + name + '\'' +
                ", mac='" + mac + '\'' +
                ", rssi=" + rssi +
                '}';
    }

    String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    short getRssi() {
        return rssi;
    }
}
