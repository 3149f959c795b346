package de.zalnenia.backend.persistence;

import de.zalnenia.backend.usermanagement.AutoLoginManager;

import java.util.Set;

/**
 * The users saved for quick login on this ergo: their ids and, per id, token, name and picture.
 */
public class PersonalAccountStorage extends PrefStorage {

    /**
     * A mutable set, empty when none is stored.
     */
    public static Set<String> getUuIdSet() {
        return getStringSet(AutoLoginManager.SHAREDPREFS_UID_LIST);
    }

    /**
     * null removes the whole list.
     */
    public static void setUuIdSet(Set<String> uuids) {
        if (uuids == null) removeKey(AutoLoginManager.SHAREDPREFS_UID_LIST);
        else putStringSet(AutoLoginManager.SHAREDPREFS_UID_LIST, uuids);
    }

    public static void removeUuId(String key) {
        removeKey(key);
    }

    /**
     * The value stored under a per-user key of user uid; null when absent.
     */
    public static String autoLoginRefKey(String key, String uid) {
        return getString(key, null);
    }

    public static void setAutoLoginRefKey(String key, String value) {
        putString(key, value);
    }

    public static boolean hasAutoLoginEnabled(String uid) {
        return getUuIdSet().contains(uid);
    }

    public static String getRfid() {
        return getString("auto_login_rfid", "");
    }
}
