package de.zalnenia.backend.workout.fit;

/**
 * Callback contract for consumers that handle each MagnetometerDataMesg through onMesg.
 */
public interface MagnetometerDataMesgListener {

    public void onMesg(MagnetometerDataMesg mesg);
}
