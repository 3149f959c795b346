/*
 * Callbacks that MapLooper calls each frame: draw markers, compute a zoom for the target, move the
 * camera, then report the frame's error and duration.
 */
package de.zalnenia.frontend.activities.rowing.map.core;

import android.os.Handler;

public interface MapLoopable<LatLng> {
    MarkerInfo<LatLng> drawMarkers();

    Handler getUIThreadHandler();
    float processZoom(MarkerInfo<LatLng> target);

    long getFrameRateAsSleepTimeInMs();

    void performCameraUpdate(MarkerInfo<LatLng> target, float zoom);

    void onAfterFrameRendered(Exception theProblem, long durationInNs);
}
