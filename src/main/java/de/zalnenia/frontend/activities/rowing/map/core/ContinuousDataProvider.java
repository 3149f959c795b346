/*
 * Stitches the intervals of one workout into running totals. Each time an interval ends, its clock
 * time and its boat simulator distance are added to two buffers. getElapsedTotalWorkoutTime and
 * toTotalDistance then add those buffers to the current interval's own values.
 * onWorkoutIntervalOver must run exactly once per finished interval, before values from the next
 * interval are converted; otherwise that interval is missing from the totals or counted twice.
 */
package de.zalnenia.frontend.activities.rowing.map.core;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.workout.WorkoutInterval;
import de.zalnenia.backend.workout.WorkoutIntervalLifecycleListener;

import timber.log.Timber;

/**
 * Routine class to stitch two workout intervals together by offsetting objects
 * by the last interval's values
 */
public class ContinuousDataProvider implements WorkoutIntervalLifecycleListener {


    double lastDistanceIn = 0d;
    private final int mapOffset;

    private double distanceBuffer ;
    long elapsedTimeBuffer;


    public ContinuousDataProvider() {
        distanceBuffer =0;
        elapsedTimeBuffer = 0;
        // The map offset is copied once into a final field, so a preference change after
        // construction does not affect this instance.
        mapOffset = MapPreferences.getMapOffset();
    }

    @Override
    public void onWorkoutIntervalStarted(WorkoutInterval workoutInterval) {

    }

    @Override
    public void onWorkoutIntervalOver(WorkoutInterval workoutInterval) {

        {
            final long intervalTime = workoutInterval.getClockMillis();
            // Example: intervals of 60000 ms and 90000 ms leave the buffer at 150000 ms.
            elapsedTimeBuffer+=intervalTime;

            Timber.v("Adding %d ms to clock ! -> %d ms clockBuffer", intervalTime, elapsedTimeBuffer );
        }

        {

            final double intervalDistance = workoutInterval.getBoatSimulator().getCurrentDistance();
            distanceBuffer+=intervalDistance;
            Timber.v("Last interval boat offset is %.2f increasing buf to %.2f", intervalDistance, distanceBuffer);

        }


    }

    public long getElapsedTotalWorkoutTime() {

        // The buffer holds only finished intervals, so the running interval's clock is added live.
        // Example: 150000 buffered plus 15000 current gives 165000.
        final long currentIntervalTime = ErgoApplication.getWorkout().getCurrentInterval().getClockMillis();

        return elapsedTimeBuffer + currentIntervalTime;
    }


    public long toTotalTime(long raw) {
        return 0;
    }

    public double toTotalDistance(double raw) {
        lastDistanceIn = raw;

        // local interval distance -> total distance
            return mapOffset + distanceBuffer + raw;


    }
}
