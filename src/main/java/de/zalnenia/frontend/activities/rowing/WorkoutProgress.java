/*
 * A RelativeLayout that inflates the workout_progress layout into itself. setWorkoutIntervals adds
 * up the configured distance of every interval whose config type is Distance. It then computes
 * each such interval's fraction of that total and reads this view's layout width; intervals of any
 * other type are skipped in both passes.
 */
package de.zalnenia.frontend.activities.rowing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import de.zalnenia.R;
import de.zalnenia.backend.workout.WorkoutInterval;
import de.zalnenia.backend.workout.WorkoutIntervalConfig;

import java.util.List;

public class WorkoutProgress extends android.widget.RelativeLayout {


    public WorkoutProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.workout_progress, this, true);
    }




    public void setWorkoutIntervals(List<WorkoutInterval> intervals) {
        // A null list is ignored.
        if (intervals == null)
            return;


        int totalDistance = 0;
        for (int i = 0; i < intervals.size(); i++) {
            if(intervals.get(i).getConfig().getType() == WorkoutIntervalConfig.Type.Distance)
            totalDistance = totalDistance + ((WorkoutIntervalConfig.Distance)intervals.get(i).getConfig()).getDistance();
        }

        for (int i = 0; i < intervals.size(); i++) {
            if(intervals.get(i).getConfig().getType() == WorkoutIntervalConfig.Type.Distance) {
                int distance = ((WorkoutIntervalConfig.Distance)(intervals.get(i).getConfig())).getDistance();
                // This is the interval's share of the total distance, e.g. intervals of 500 m and
                // 1500 m give 0.25 and 0.75. A total of zero yields 0 instead of dividing by zero.
                float lengthRatio = totalDistance == 0 ? 0f : (float) distance / totalDistance;
                // Layout params exist only once this view has a parent, so this method must be
                // called after the view is attached.
                int parentWidth = getLayoutParams().width;
            }


        }
    }

}
