/*
 * Callback contract through which a MagnetometerDataMesg is delivered to a listener.
 */
package de.zalnenia.backend.workout.fit;

import com.garmin.fit.MagnetometerDataMesg;

public interface MagnetometerDataMesgListener {

    public void onMesg(MagnetometerDataMesg mesg);
}
