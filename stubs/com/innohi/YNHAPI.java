// Stand-in for the tablet vendor's device API (com.innohi.YNHAPI): a tablet without root whose screen state is only remembered.
package com.innohi;

import android.os.Build;
import android.util.Log;

public class YNHAPI {
    private static final String TAG = "YNHAPI";
    private static YNHAPI instance;
    private boolean screenOn = true;

    private YNHAPI() {
    }

    public static synchronized YNHAPI getInstance() {
        if (instance == null) instance = new YNHAPI();
        return instance;
    }

    public boolean isRoot() {
        return false;
    }

    /** Root can't be granted on this tablet: always false. */
    public boolean enableRoot(boolean enable) {
        return false;
    }

    public String getSerialNo() {
        return Build.SERIAL;
    }

    public void reboot() {
        Log.i(TAG, "reboot requested");
    }

    public void shutdown() {
        Log.i(TAG, "shutdown requested");
    }

    public void sleep() {
        screenOn = false;
    }

    public void wakeUp() {
        screenOn = true;
    }

    public boolean isScreenOn() {
        return screenOn;
    }
}
