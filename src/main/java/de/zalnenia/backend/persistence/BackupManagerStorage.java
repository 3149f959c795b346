/*
 * Reads and writes the backup-enabled flag through PrefStorage, treating backup as enabled until
 * it is set to false.
 */
package de.zalnenia.backend.persistence;

public class BackupManagerStorage extends PrefStorage {

    public static boolean isEnabled() {
        return getBoolean(PrefConstants.PREF_KEY_BACKUP_ENABLED, true);
    }

    public static void setEnabled(boolean enabled) {
        putBoolean(PrefConstants.PREF_KEY_BACKUP_ENABLED, enabled);
    }

}
