package de.zalnenia.frontend.tools;

import com.innohi.YNHAPI;

import timber.log.Timber;

/**
 * Centralised access to YNH-specific display and system APIs.
 * <p>
 * This class checks if the device is a YNH device before calling YNHAPI,
 * so YNHAPI is not called on non-YNH OEM devices.
 * <p>
 * Failures of sleep and wakeUp on YNH devices are logged.
 */

public class DisplayAccess {

    /**
     * Check if the device is a YNH device
     * before attempting to call any YNHAPI methods.
     *
     * @return true if device is YNH; false otherwise
     */
    private static boolean isYnHApiDevice() {
        try {
            // DisplayDetector caches this answer after the first call, so the system properties
            // are read only once.
            return DisplayDetector.isYnHDevice();
        } catch (Exception e) {
            // Any failure during detection counts as a non-YNH device, so every method below takes
            // its fallback branch.
            Timber.w(e, "YNHAPI not available on this device");
            return false;
        }
    }

    /**
     * Check if the device is running with root privileges.
     *
     * @return true if device is YNH and has root; false otherwise
     */
    public static boolean isRoot() {
        if (isYnHApiDevice()) {
            // Only isRoot, enableRoot, getSerialNo, reboot and shutdown pass YNHAPI exceptions to
            // the caller. Only sleep and wakeUp catch them.
            return YNHAPI.getInstance().isRoot();
        }
        Timber.w("isRoot() called on non-YNHAPI device");
        return false;
    }

    /**
     * Enable or disable root access (YNH devices only).
     *
     * @param enabled true to enable root, false to disable
     * @return true if command succeeded; false otherwise
     */
    public static boolean enableRoot(boolean enabled) {
        if (isYnHApiDevice()) {
            return YNHAPI.getInstance().enableRoot(enabled);
        }
        Timber.w("enableRoot(%s) called on non-YNHAPI device", enabled);
        return false;
    }

    /**
     * Get the device serial number (YNH devices only).
     *
     * @return serial number string, or empty string if not a YNH device
     */
    public static String getSerialNo() {
        if (isYnHApiDevice()) {
            return YNHAPI.getInstance().getSerialNo();
        }
        Timber.w("getSerialNo() called on non-YNHAPI device");
        // Non-YNH devices get an empty string rather than null.
        return "";
    }

    /**
     * Reboot the device (YNH devices only).
     * Non-YNH devices will ignore this call.
     */
    public static void reboot() {
        if (isYnHApiDevice()) {
            YNHAPI.getInstance().reboot();
        } else {
            Timber.w("reboot() called on non-YNHAPI device - ignored");
        }
    }

    /**
     * Shutdown the device (YNH devices only).
     * Non-YNH devices will ignore this call.
     */
    public static void shutdown() {
        if (isYnHApiDevice()) {
            YNHAPI.getInstance().shutdown();
        } else {
            Timber.w("shutdown() called on non-YNHAPI device - ignored");
        }
    }

    /**
     * Put device into sleep (YNH devices only).
     * Failures of the YNH sleep() call are logged.
     */
    public static void sleep() {
        if (isYnHApiDevice()) {
            try {
                YNHAPI.getInstance().sleep();
            } catch (Exception e) {
                Timber.e(e, "Failed to call YNHAPI.sleep()");
            }
        } else {
            Timber.w("sleep() called on non-YNHAPI device - ignored");
        }
    }

    /**
     * Wake up the device (YNH devices only).
     * Failures of the YNH wakeUp() call are logged.
     */
    public static void wakeUp() {
        if (isYnHApiDevice()) {
            try {
                YNHAPI.getInstance().wakeUp();
            } catch (Exception e) {
                Timber.e(e, "Failed to call YNHAPI.wakeUp()");
            }
        } else {
            Timber.w("wakeUp() called on non-YNHAPI device - ignored");
        }
    }
}
