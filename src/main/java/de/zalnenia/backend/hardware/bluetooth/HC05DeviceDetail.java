/*
 * Adds Bluetooth class major and minor values and a type to a discovered device and decides
 * whether it is the wanted module.
 */
package de.zalnenia.backend.hardware.bluetooth;

import timber.log.Timber;

class HC05DeviceDetail extends HC05Device {
    private int major;
    private int minor;
    private int type;

    HC05DeviceDetail(String name, String rawhex, short rssi, int major, int minor, int type) {
        super(name, rawhex, rssi);
        this.major = major;
        this.minor = minor;
        this.type = type;
        String TAG = "BluetoothPairService";
        Timber.tag(TAG).d(this.toString());
    }

    /**
     * A non-empty name is compared case-insensitively with desiredHC05Name; with an empty name the
     * match needs major equal to 0x1F00 and type 0 or 1. The mismatch message is logged for every
     * named check, matching or not.
     */
    boolean isMatching(String desiredHC05Name) {

        if (super.getName() != null && !super.getName().equalsIgnoreCase("")) {
            Timber.d("Name mismatch !");
            return desiredHC05Name.equalsIgnoreCase(super.getName());
        } else {
            return major != -1 && major == 0x1F00 && (type == 1 || type == 0);
        }
    }

    @Override
    public String toString() {
        return "HC05DeviceDetail{" +
                "major=" + major +
                ", minor=" + minor +
                ", type=" + type +
                "} " + super.toString();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
