/*
 * Stores one sound factor as a float preference, reading 0.0 when it has never been set.
 */
package de.zalnenia.backend.persistence;

public class SoundStorage extends PrefStorage {

    public static float getSoundFactor() {
        return getFloat("device_sound_factor", 0.0f);
    }

    public static void setSoundFactor(float soundFactor) {
        putFloat("device_sound_factor", soundFactor);
    }

}
