/*
 * Holds a workout's summary statistics parsed from JSON: speed, stroke rate, calories per hour,
 * power, metres per stroke, the easy and hard digital coach rating arrays, an average heart rate
 * and the latest stroke. Construction reads every field at once and throws on any missing key
 * except latestStrokeData, which falls back to null. sanitize replaces NaN or infinite floats with
 * -1.0f, and the float setters clean on assignment.
 */
package de.zalnenia.backend.workout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.zalnenia.frontend.Settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirebaseWorkoutSummary {

    private Stroke latestStrokeData;

    private float averageSpeed;
    private float caloriesPerHour;
    private float power;
    private float strokeRate;
    private float speed;
    private float meterPerStroke;
    /**
     * Refers to the same list object as averageRatings, so changes sanitize makes to that list
     * also show here.
     */
    public ArrayList<Float> ratings;
    private ArrayList<Float> averageRatingsHard;
    private ArrayList<Float> averageRatings;
    /**
     * After parsing, these hold the last entries of the easy and hard arrays, or 0.0f when the
     * arrays are empty.
     */
    private float avgRating;
    private float avgRatingHard;
    private String coachMode;

    private static final String COACH_MODE_EASY = "easy";
    private static final String COACH_MODE_HARD = "hard";
    private int averageHeartRate;

    public FirebaseWorkoutSummary() {

    }

    protected FirebaseWorkoutSummary(JSONObject json) throws Exception {
        this();

        // stats
        this.averageSpeed       = (float)json.getDouble("averageSpeed");
        this.strokeRate         = (float)json.getDouble("strokeRate");
        this.speed              = (float)json.getDouble("speed");
        this.caloriesPerHour    = (float)json.getDouble("caloriesPerHour");
        this.power              = (float)json.getDouble("power");
        this.meterPerStroke     = (float)json.getDouble("meterPerStroke");

        // coach to ratings array
        JSONObject coach            = json.getJSONObject("digitalCoach");
        // Both averager objects and their averageRatings arrays are required; a missing one
        // throws.
        JSONObject averageRatingObj = coach.getJSONObject("averager");
        JSONObject averageRatingObjHard = coach.getJSONObject("hardAverager");

        JSONArray averageRatingJson = averageRatingObj.getJSONArray("averageRatings");
        JSONArray averageRatingJsonHard = averageRatingObjHard.getJSONArray("averageRatings");

        averageRatings = new ArrayList<>();
        averageRatingsHard = new ArrayList<>();

        // Taken from the current Settings at parse time, not from the JSON: "easy" when
        // Settings.getCoachMode() == Settings.COACH_MODE_EASY holds, and "hard" for anything else.
        coachMode = Settings.getCoachMode() == Settings.COACH_MODE_EASY ? COACH_MODE_EASY : COACH_MODE_HARD;

        // The easy array's length drives both lists. A shorter hard array makes getDouble throw,
        // and extra hard entries are ignored.
        int len = averageRatingJson.length();

        for (int i = 0; i < len; i++) {
            // Each pass overwrites the field, so for [0.4, 0.7] avgRating ends as 0.7.
            avgRating = (float) averageRatingJson.getDouble(i);
            avgRatingHard = (float) averageRatingJsonHard.getDouble(i);
            averageRatings.add(avgRating);
            averageRatingsHard.add(avgRatingHard);
        }

        this.ratings = averageRatings;

        long hrSum = json.getLong("heartRateSum");
        int hrCount = json.getInt("heartRateCount");

        if(hrCount > 0 ) {
            // Integer division truncates, so a sum of 1455 over a count of 10 gives 145. A count
            // of zero or below gives 0.
            averageHeartRate = (int) (hrSum / hrCount);
        } else {
            averageHeartRate = 0;
        }

        // excludeFieldsWithoutExposeAnnotation means only Stroke fields marked with @Expose are
        // filled.
        GsonBuilder b = new GsonBuilder();
        b.serializeSpecialFloatingPointValues();
        b.excludeFieldsWithoutExposeAnnotation();
        Gson gson = b.create();

        try {
            latestStrokeData = gson.fromJson(json.getJSONObject("latestStrokeData").toString(), Stroke.class);
        } catch (Exception e) {
            // A missing or malformed latestStrokeData leaves the stroke null without failing the
            // whole summary.
            latestStrokeData = null;
        }

    }

    /**
     * The rating lists are cleaned element by element in place, which also updates ratings because
     * it shares the easy list.
     */
    public void sanitize(){
        this.strokeRate         = FirebaseRTDBSanitizer.cleanFloat(this.strokeRate);
        this.speed              = FirebaseRTDBSanitizer.cleanFloat(this.speed);
        this.caloriesPerHour    = FirebaseRTDBSanitizer.cleanFloat(this.caloriesPerHour);
        this.averageSpeed       = FirebaseRTDBSanitizer.cleanFloat(this.averageSpeed);
        this.power              = FirebaseRTDBSanitizer.cleanFloat(this.power);
        this.meterPerStroke     = FirebaseRTDBSanitizer.cleanFloat(this.meterPerStroke);
        this.avgRating          = FirebaseRTDBSanitizer.cleanFloat(this.avgRating);
        this.avgRatingHard      = FirebaseRTDBSanitizer.cleanFloat(this.avgRatingHard);
        // no averageHeartRate to sanitize

        if(this.averageRatings != null) {
            for (int i = 0; i < this.averageRatings.size(); i++) {
                this.averageRatings.set(i, FirebaseRTDBSanitizer.cleanFloat(this.averageRatings.get(i)));
            }
        }
        if(this.averageRatingsHard != null) {
            for (int i = 0; i < this.averageRatingsHard.size(); i++) {
                this.averageRatingsHard.set(i, FirebaseRTDBSanitizer.cleanFloat(this.averageRatingsHard.get(i)));
            }
        }
        if(this.latestStrokeData != null) {
            this.latestStrokeData.sanitize();
        }
    }


    public void setAverageSpeed(float p) {
        this.averageSpeed = FirebaseRTDBSanitizer.cleanFloat(p);
    }

    public void setMeterPerStroke(float p) {
        this.meterPerStroke = FirebaseRTDBSanitizer.cleanFloat(p);
    }

    public void setStrokeRate(float p) {
        this.strokeRate = FirebaseRTDBSanitizer.cleanFloat(p);
    }

    public void setCaloriesPerHour(float p) {
        this.caloriesPerHour = FirebaseRTDBSanitizer.cleanFloat(p);
    }

    public void setPower(float p) { this.power = FirebaseRTDBSanitizer.cleanFloat(p); }

    /**
     * Returns the int average widened to float, so it never has a fractional part.
     */
    public float getAverageHeartRate() {
        return averageHeartRate;
    }

    public List<Float> getAverageRatings() {
        return averageRatings;
    }

    public List<Float> getAverageRatingsHard() {
        return averageRatingsHard;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    public float getAvgRating() {
        return avgRating;
    }

    public float getCaloriesPerHour() {
        return caloriesPerHour;
    }

    public String getCoachMode() {
        return coachMode;
    }

    public Stroke getLatestStrokeData() {
        return latestStrokeData;
    }

    public float getMeterPerStroke() {
        return meterPerStroke;
    }

    public float getPower() {
        return power;
    }

    public float getSpeed() {
        return speed;
    }

    public float getStrokeRate() {
        return strokeRate;
    }
}
