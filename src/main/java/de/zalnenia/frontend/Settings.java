/*
 * Static pass-through to SettingsStorage for the frontend mode, the coach mode, the seat sensor
 * flag and the challenge mode flags. The Context parameters that some methods take are not used;
 * every value is read from and written to SettingsStorage directly.
 */
package de.zalnenia.frontend;

import android.content.Context;

import de.zalnenia.backend.persistence.SettingsStorage;

/**
 * This class simplifies access to the settings and removes the
 * need of context where just a boolean or an int value is required
 */
public class Settings {
    /**
     * Preference key names. The getters and setters in this class go through SettingsStorage
     * methods, not through these keys.
     */
    public static final String PREF_COACH_MODE = "coachMode";
    public static final String PREF_SEAT_SENSOR_Connected = "seatSensorConnected";
    public static final String PREF_FRONTEND_MODE = "frontendMode";
    public static final String PREF_CHALLENGE_MODE = "challengeMode";
    public static final  String PREF_CHALLENGE_MODE_SHOW = "challengeMode_show";

    public static final String PREF_SEAT_SENSOR_SUPPORT = "seatSensor_supported";
    /**
     * Values stored as the frontend mode.
     */
    public static final int FRONTEND_MODE_FITNESS_STUDIO = 1;
    public static final int FRONTEND_MODE_ROWING_CLUB = 0;
    /**
     * Values stored as the coach mode.
     */
    public static final int COACH_MODE_EASY = 0;
    public static final int COACH_MODE_HARD = 1;
    private static final String PREF_KEY_VR_START = "de.zalnenia.vr.server.start";
    private static final boolean VR_START_DEFAULT = false;

    private int frontendMode;

    public static int getFrontendMode(Context applicationContext) {
        return SettingsStorage.getFrontendMode();
    }

    public static void setFrontendMode(int newFrontendMode, Context applicationContext) {
        SettingsStorage.setFrontendMode(newFrontendMode);
    }

    public static int getCoachMode() {

        // Any exception while reading falls back to COACH_MODE_EASY, so this read never throws.
        try {
            return SettingsStorage.getCoachMode();
        } catch (Exception e) {
            return COACH_MODE_EASY;
        }
    }

    public static void setCoachMode(int newCoachMode, Context applicationContext) {
        SettingsStorage.setCoachMode(newCoachMode);
    }

    public static Boolean isSeatSensorConnected() {
        return SettingsStorage.isSeatSensorConnected();
    }

    public static void setSeatSensorConnected(Boolean isSeatSensorConnected) {
        SettingsStorage.setSeatSensorConnected(isSeatSensorConnected);
    }

    public static void setChallengeModeSHOWING(Boolean isChallengeModeShowing){
        SettingsStorage.setChallengeModeSHOWING(isChallengeModeShowing);
    }

    public static boolean isChallengeModeActive(Context applicationContext) {
        return SettingsStorage.isChallengeModeActive();
    }

    public static boolean isChallengeModeSHOWINGActive() {
        return SettingsStorage.isChallengeModeSHOWINGActive();
    }

    public static void setChallengeMode(Boolean isChallengeModeActive){
        SettingsStorage.setChallengeModeActive(isChallengeModeActive);
    }

}
