/*
 * Stores a workout's paused distance and paused duration and moves them to and from JSON with
 * Gson. fromJson turns null, empty or malformed input into a zeroed instance instead of throwing.
 */
package de.zalnenia.backend.workout.augletics_fit;

import com.google.gson.Gson;

/**
 * This class is to store how much distance and time was paused in a workout.
 */
public class PauseData {
    /**
     * Gson uses these field names as JSON keys, so renaming one makes previously stored strings
     * read back with that value left at zero.
     */
    private float pausedDistance;
    private long pausedDuration;

    public PauseData(float pausedDistance, long pausedDuration) {
        this.pausedDistance = pausedDistance;
        this.pausedDuration = pausedDuration;
    }

    public PauseData() {
        this.pausedDistance = 0;
        this.pausedDuration = 0;
    }

    public String asJSONString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static PauseData fromJson(String json) {
        if ((json == null) || (json.isEmpty())) {
            return new PauseData();
        }

        Gson obj = new Gson();
        try {
            return obj.fromJson(json, PauseData.class);
        } catch(Exception ex) {
            return new PauseData();
        }
    }

    public float getPausedDistance() {
        return this.pausedDistance;
    }

    public long getPausedDuration() {
        return this.pausedDuration;
    }

    public void setPausedDistance(float pausedDistance) {
        this.pausedDistance = pausedDistance;
    }

    public void setPausedDuration(long pausedDuration) {
        this.pausedDuration = pausedDuration;
    }
}
