// Stand-in for the tablet vendor's device API (com.innohi.YNHAPI): root is granted once the app switches it on (kept in
// the file that the system property ynhapi.root names, where the tablet's root shell, the start's su, reads it); the
// screen state is only remembered.
package com.innohi;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class YNHAPI {
    private static final String TAG = "YNHAPI";
    private static YNHAPI instance;
    private boolean screenOn = true;
    private boolean root;

    private YNHAPI() {
    }

    public static synchronized YNHAPI getInstance() {
        if (instance == null) instance = new YNHAPI();
        return instance;
    }

    public boolean isRoot() {
        return root;
    }

    /** Switches root on or off; true once done. */
    public boolean enableRoot(boolean enable) {
        root = enable;
        String file = System.getProperty("ynhapi.root");
        if (file == null) return true;
        try {
            if (enable) new File(file).createNewFile();
            else new File(file).delete();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "root switch", e);
            return false;
        }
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
