/*
 * Tracks software update state in preferences: whether an update was downloaded and its version,
 * whether installing began, automatic checks, the selected channel and the last check time.
 * markUpdateInstalling records the device lock state together with the installing flag, and the
 * display timeout setting is read here too.
 */
package de.zalnenia.backend.persistence;

import de.zalnenia.ErgoApplication;

public class SoftwareHandlerStorage extends PrefStorage {
    public static boolean isSoftwarePresent() {
        return getBoolean("de.zalnenia.softwarehandler.update.downloaded", false);
    }

    public static void setSoftwarePresent(boolean value) {
        putBoolean("de.zalnenia.softwarehandler.update.downloaded", value);
    }

    /**
     * Set to true by markUpdateInstalling. No method in this class resets it.
     */
    public static boolean isAfterInstall() {
        return getBoolean("de.zalnenia.softwarehandler.update.installing", false);
    }

    public static int getTimeout() {
        return getInt("display_timeout_set", 10);
    }

    /**
     * Returns -1 until a version has been stored, which keeps an unset value apart from version 0.
     */
    public static long getVersionInstalled() {
        return getLong("de.zalnenia.softwarehandler.update.downloaded.version.number", -1L);
    }

    public static void setVersionInstalled(long version) {
        putLong("de.zalnenia.softwarehandler.update.downloaded.version.number", version);
    }

    public static boolean isAutomaticCheckedEnabled() {
        return getBoolean("de.zalnenia.softwarehandler.auto.update.enabled", true);
    }

    public static void setAutomaticCheckEnabled(boolean value) {
        putBoolean("de.zalnenia.softwarehandler.auto.update.enabled", value);
    }

    public static String getSelectedChannel() {
        return getString("de.zalnenia.softwarehandler.active.channel", "Standard");
    }

    public static void setSelectedChannel(String value) {
        putString("de.zalnenia.softwarehandler.active.channel", value);
    }

    public static long getLastTimeUpdate() {
        // Same -1 default as the version, so a check time of -1 means none was recorded.
        return getLong("de.zalnenia.softwarehandler.update.check.updates.timestamp", -1L);
    }

    public static void setLastTimeUpdate(long value) {
        putLong("de.zalnenia.softwarehandler.update.check.updates.timestamp", value);
    }

    public static void markUpdateInstalling() {
        // lock status 1 means the device is locked
        putBoolean("key_device_was_locked", ErgoApplication.getLockStatus() == ErgoApplication.LOCKSTATUS_LOCKED);
        // Written after the lock flag, so both values are stored once this call returns; this
        // class has no getter for the lock flag.
        putBoolean("de.zalnenia.softwarehandler.update.installing", true);
    }
}
