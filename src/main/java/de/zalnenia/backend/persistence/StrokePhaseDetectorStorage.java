/*
 * Stores whether the stroke phase detector uses its simple mode, true when nothing is stored.
 */
package de.zalnenia.backend.persistence;

public class StrokePhaseDetectorStorage extends PrefStorage {

    public static boolean getSppMode() {
        return getBoolean("spp-mode-simple", true);
    }

    public static void setSppMode(boolean state) {
        putBoolean("spp-mode-simple", state);
    }

}
