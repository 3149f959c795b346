/*
 * Builds preference keys that are scoped to a user by appending a user id to a fixed raw key.
 */
package de.zalnenia.backend.persistence;

import de.zalnenia.ErgoApplication;

public class UserScopedKeys {

    private static String getSafeUid() {
        String uid = ErgoApplication.getUserManager() != null ? ErgoApplication.getUserManager().getIfisUser() : null;
        // Falls back to an empty string, so with no user manager or no user id the key becomes the
        // bare raw key.
        return uid != null ? uid : "";
    }

    private static String buildKey(String rawKey) {
        return rawKey + getSafeUid();
    }

    private static String buildKey(String rawKey, String uid) {
        // An explicit null uid also yields the bare raw key, so both overloads agree for a missing
        // user, e.g. "pref_key_entertainment_hint".
        return uid == null ? rawKey : rawKey + uid;
    }

    private static final String RAW_KEY_ENTERTAINMENT_HINT = "pref_key_entertainment_hint";

    public static String PREF_KEY_ENTERTAINMENT_HINT() {
        return buildKey(RAW_KEY_ENTERTAINMENT_HINT);
    }
    public static String PREF_KEY_ENTERTAINMENT_HINT(final String uid) {
        return buildKey(RAW_KEY_ENTERTAINMENT_HINT, uid);
    }
}
