package de.zalnenia.backend.workout.fit;

/**
 * Callback contract for consumers that handle each LengthMesg through onMesg.
 */
public interface LengthMesgListener {
    public void onMesg(LengthMesg mesg);
}
