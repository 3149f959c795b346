/*
 * Runs the map frame loop on the looper's UI thread handler: each run processes one frame and then
 * re-posts itself with the interface's frame delay. The loop continues while shallRun is true and
 * a handler is available, and it keeps going after errors.
 */
package de.zalnenia.frontend.activities.rowing.map.core;

import android.os.SystemClock;

import de.zalnenia.backend.logging.Crashlytics;

import timber.log.Timber;

public class MapLooper implements Runnable{
    private final MapLoopable reference;
    public boolean shallRun =false;

    MapLooper(MapLoopable ref){
        this.reference = ref;
    }

    @Override
    public void run() {
        final MapLoopable mInterface = reference;
        // fallback delay used when the frame could not be processed normally
        long frameRate = 1L;
        try {
            if(mInterface==null){
                Timber.w( "Interface is gone. Stopping updater...");
                return;
            }
            // process catches drawing errors itself, so this catch only sees failures from
            // getFrameRateAsSleepTimeInMs or onAfterFrameRendered.
            process(mInterface);

            frameRate = mInterface.getFrameRateAsSleepTimeInMs();


        } catch (Exception e){
            Crashlytics.logException(e);
            Timber.e(e, "Severe error in Map Handling!");
            // on critical failure, don't stop!!
        }finally {
            // The finally block reschedules after errors too. Setting shallRun to false stops the
            // loop after the current frame, and a null interface ends it with no further post.
            if(shallRun && mInterface!=null && mInterface.getUIThreadHandler()!=null)mInterface.getUIThreadHandler().postDelayed(this,frameRate);
        }
    }

    public void process(MapLoopable mInterface){
        if(mInterface==null) return;
        Exception theProblem = null;
        final long startTimeInNanos = SystemClock.elapsedRealtimeNanos();

            try {
                MarkerInfo target = mInterface.drawMarkers();

                // Boxed so that null can mean "no target, skip the camera update".
                Float zoom = null;
                if(target!=null){
                    zoom = mInterface.processZoom(target);
                }
                if(zoom!=null){
                    mInterface.performCameraUpdate(target,zoom);
                }
            } catch (Exception e) {
                theProblem = e;
                Timber.e(e, "failed to update frame !");
            }
            // Called on every frame, with the caught exception or null and the elapsed
            // nanoseconds, whether or not the frame succeeded.
            mInterface.onAfterFrameRendered(theProblem,SystemClock.elapsedRealtimeNanos()-startTimeInNanos);

    }
}
