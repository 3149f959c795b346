/*
 * Parses the JSON once in the constructor and keeps only the coach.easy object. Both getters read
 * from it and fall back to 0 when the object or the field is absent or is not a primitive.
 */
package de.zalnenia.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import timber.log.Timber;

/**
 * Reads the digital coach's easy totals from a stats document given as JSON
 * ({"coach": {"easy": {"total": .., "workouts": ..}}}). Missing values read as 0.
 */
public class CoachDataParser {

    private JsonObject easy;

    public CoachDataParser(String json) {
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            JsonObject coach = root.has("coach") && root.get("coach").isJsonObject() ? root.getAsJsonObject("coach") : null;
            easy = coach != null && coach.has("easy") && coach.get("easy").isJsonObject() ? coach.getAsJsonObject("easy") : null;
        } catch (RuntimeException e) {
            // Invalid JSON, or a root that is not an object, is logged and leaves easy null, so
            // the getters return 0 instead of throwing.
            Timber.w(e, "failed to parse coach data");
        }
    }

    public double getCoachEasyTotal() {
        JsonElement total = easy == null ? null : easy.get("total");
        return total == null || !total.isJsonPrimitive() ? 0 : total.getAsDouble();
    }

    public int getCoachEasyWorkouts() {
        JsonElement workouts = easy == null ? null : easy.get("workouts");
        return workouts == null || !workouts.isJsonPrimitive() ? 0 : workouts.getAsInt();
    }
}
