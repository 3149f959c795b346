/*
 * Tracks the software update cycle: when updates were last checked, whether a download finished,
 * and whether an install is under way.
 */
package de.zalnenia.backend.persistence;

import de.zalnenia.ErgoApplication;

public class DependencyHandlerStorage extends PrefStorage {

    public static void setLastUpdateTime(long lastUpdate) {
        putLong("de.zalnenia.softwarehandler.updateGMS.check.updates.timestamp", lastUpdate);
    }

    public static long getLastUpdateTime() {
        // Returns -1 when no check time was ever stored.
        return getLong("de.zalnenia.softwarehandler.updateGMS.check.updates.timestamp", -1);
    }

    public static boolean isSoftwareAvailable() {
        return getBoolean("de.zalnenia.softwarehandler.updateGMS.downloaded", false);
    }

    public static void markUpdateInstalling() {
        // Captures the lock status at the moment the install is marked, before the installing flag
        // is raised.
        putBoolean("key_device_was_locked", ErgoApplication.getLockStatus() == ErgoApplication.LOCKSTATUS_LOCKED);
        putBoolean("de.zalnenia.softwarehandlerGMS.update.installing", true);
    }

    public static void softwareDownloaded() {
        putBoolean("de.zalnenia.softwarehandler.updateGMS.downloaded", true);
    }
}
