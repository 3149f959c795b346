/*
 * Callback contract through which a LengthMesg is handed to a listener.
 */
package de.zalnenia.backend.workout.fit;

import com.garmin.fit.LengthMesg;

public interface LengthMesgListener {
    public void onMesg(LengthMesg mesg);
}
