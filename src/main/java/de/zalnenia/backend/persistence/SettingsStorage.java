/*
 * Caches five settings, frontend mode, coach mode, seat sensor connection and two challenge mode
 * flags, in static volatile fields over preferences. A null field means the key has not been
 * loaded; the first getter call reads it and every later call returns the cached value. Setters
 * write the cache before persisting, so readers in the same process see a new value at once.
 */
package de.zalnenia.backend.persistence;

public class SettingsStorage extends PrefStorage {
    /**
     * Both mode integers read as 0 when nothing was stored.
     */
    private static volatile Integer cachedFrontendMode;
    private static volatile Integer cachedCoachMode;
    private static volatile Boolean cachedSeatSensorConnected;
    private static volatile Boolean cachedChallengeModeActive;
    private static volatile Boolean cachedChallengeModeShowingActive;

    public static int getFrontendMode() {
        if (cachedFrontendMode == null) {
            cachedFrontendMode = getInt("frontendMode", 0);
        }
        return cachedFrontendMode;
    }

    public static void setFrontendMode(int frontendMode) {
        cachedFrontendMode = frontendMode;
        putInt("frontendMode", frontendMode);
    }

    public static int getCoachMode() {
        if (cachedCoachMode == null) {
            cachedCoachMode = getInt("coachMode", 0);
        }
        return cachedCoachMode;
    }

    public static void setCoachMode(int coachMode) {
        cachedCoachMode = coachMode;
        putInt("coachMode", coachMode);
    }

    public static boolean isSeatSensorConnected() {
        if (cachedSeatSensorConnected == null) {
            // Defaults to true, unlike both challenge flags, which default to false.
            cachedSeatSensorConnected = getBoolean("seatSensorConnected", true);
        }
        return cachedSeatSensorConnected;
    }

    /**
     * Backed by the key "challengeMode_show", written in this class by setChallengeModeSHOWING,
     * and independent of the "challengeMode" flag.
     */
    public static boolean isChallengeModeSHOWINGActive() {
        if (cachedChallengeModeShowingActive == null) {
            cachedChallengeModeShowingActive = getBoolean("challengeMode_show", false);
        }
        return cachedChallengeModeShowingActive;
    }
    public static void setSeatSensorConnected(boolean seatSensorConnected) {
        cachedSeatSensorConnected = seatSensorConnected;
        putBoolean("seatSensorConnected", seatSensorConnected);
    }

    public static boolean isChallengeModeActive() {
        if (cachedChallengeModeActive == null) {
            cachedChallengeModeActive = getBoolean("challengeMode", false);
        }
        return cachedChallengeModeActive;
    }

    public static void setChallengeModeActive(boolean challengeMode) {
        cachedChallengeModeActive = challengeMode;
        putBoolean("challengeMode", challengeMode);
    }

    public static void setChallengeModeSHOWING(boolean challengeModeSHOWING){
        cachedChallengeModeShowingActive = challengeModeSHOWING;
        putBoolean("challengeMode_show", challengeModeSHOWING);
    }

}
