/*
 * Holds an interval's final values as public fields marked @Expose for Gson. toString prints all
 * five fields, and setComplete writes the same completed field, which starts false.
 */
package de.zalnenia.backend.workout;

import com.google.gson.annotations.Expose;

public class WorkoutIntervalFinishData {
    @Expose
    public float distance;
    @Expose
    public long millis;
    @Expose
    public long clockMillis;
    @Expose
    public Stroke lastStroke;
    @Expose
    public boolean completed = false;


    @Override
    public String toString() {
        return "WorkoutIntervalFinishData{" +
                "distance=" + distance +
                ", millis=" + millis +
                ", clockMillis=" + clockMillis +
                ", lastStroke=" + lastStroke +
                ", completed=" + completed +
                '}';
    }

    public void setComplete(boolean flag) {
        completed = flag;
    }
}
