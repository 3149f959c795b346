/*
 * Keeps two independent switches, a firmware lock and a debug overlay lock, in PrefStorage; both
 * read false until set.
 */
package de.zalnenia.backend.persistence;

public class DebugOverlayStorage extends PrefStorage {

    /**
     * Writes the same key that isFirmwareLockEnabled reads.
     */
    public static void setFirmwareLockStatus(boolean enableFirmwareLock) {
        putBoolean("de.zalnenia.fw.lock.enable", enableFirmwareLock);
    }

    public static void setDebugOverlayLock(boolean enableOverlayLock) {
        putBoolean("key_debug_lock_overlay",enableOverlayLock);
    }

    public static boolean isDebugOverlayLock() {
        return getBoolean("key_debug_lock_overlay", false);
    }

    public static boolean isFirmwareLockEnabled() {
        return getBoolean("de.zalnenia.fw.lock.enable", false);
    }
}
