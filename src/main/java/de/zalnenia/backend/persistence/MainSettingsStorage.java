/*
 * Static setters and one password getter over PrefStorage for the main settings: process and
 * download flags, two MD5 values and the total download size, most keyed by PrefConstants.
 */
package de.zalnenia.backend.persistence;

public class MainSettingsStorage extends PrefStorage {

    /**
     * The admin password; null when none was ever set.
     */
    public static String getPassword() {
        return getString("pref_key_admin_password", null);
    }

    public static void setPassword(String password) {
        putString("pref_key_admin_password", password);
    }

    /**
     * Each setter overwrites one key through PrefStorage's static putters.
     */
    public static void setProcessRunning(boolean running) {
        putBoolean(PrefConstants.PREF_KEY_PROCESS_RUNNING, running);
    }

    public static void setFileDownloaded(boolean downloaded) {
        putBoolean(PrefConstants.PREF_KEY_FILE_DOWNLOADED, downloaded);
    }

    public static void setMd5(String md5) {
        putString(PrefConstants.PREF_KEY_MD5, md5);
    }

    public static void setMd5Sports(String md5) {
        putString(PrefConstants.PREF_KEY_MD5_SPORTS, md5);
    }

    public static void setBytesDownload(long bytes) {
        putLong(PrefConstants.PREF_KEY_TOTAL_BYTES_TO_DOWNLOAD, bytes);
    }
}
