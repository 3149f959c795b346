/*
 * Assembles the workout record written to the Firebase Realtime Database, from either a Workout
 * object or a workout's JSON plus its WorkoutInterval list. Both converting constructors run the
 * no-argument one for defaults, then turn each interval into a FirebaseInterval and attach its
 * IntervalSummary when present. An interval that fails is recorded in errors and skipped rather
 * than aborting the workout. The workout summary becomes a FirebaseWorkoutSummary, and ergo comes
 * from ErgoApplication. sanitize replaces NaN or infinite floats across the workout, its summary
 * and its intervals with -1.0f.
 */
package de.zalnenia.backend.workout;

import com.google.firebase.database.ServerValue;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.logging.database.IntervalSummary;
import de.zalnenia.backend.persistence.LanguageStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Modelclass for Firebase Workouts.
 */

public class FirebaseWorkout {
    public String creator;
    public float distance;
    public long duration;
    public String ergo;
    public float kcal;
    public String mapName;
    public float maxForce;
    public int strokeCount;
    public FirebaseWorkoutSummary summary;
    /**
     * Defaults to ServerValue.TIMESTAMP, a placeholder that the Firebase database replaces with
     * its server time when the record is written.
     */
    public Map<String, String> timestamp;
    public List<FirebaseInterval> mIntervals;
    public long mBeginMillis;
    private String workoutName;
    private String workoutDescription;
    private String language;
    public String workoutType;
    private String workoutPushKey;
    public int workoutVersion;
    public long localStorageID;
    /**
     * Stays null until the first interval fails, so getErrors returns null rather than an empty
     * list when every interval converted.
     */
    public List<FirebaseError> errors;          // catches parse errors

    public FirebaseWorkout() {
        this.timestamp      =   ServerValue.TIMESTAMP;
        this.ergo           =   "";
        this.distance       = 0.0f;
        this.kcal           = 0.0f;
        this.maxForce       = 0.0f;
        this.strokeCount    = 0;
        this.duration       = 0;
        this.workoutName = "";
        this.workoutDescription = "";
        this.workoutPushKey = "";
        // New records start at version 3 unless setWorkoutVersion changes it.
        this.workoutVersion = 3;
        String langString = LanguageStorage.getSelectedLanguage();
        // Falls back to "de" when no language has been selected.
        if(langString==null){
            langString = "de";
        }

        this.language = langString;
    }


    /**
     * Converts a Workout into its Firebase representation.
     */
    public FirebaseWorkout(Workout workout) {
        // Runs the defaults first; ergo is overwritten at the end. workoutName stays "" because
        // the workout's name is stored in workoutType instead.
        this();
        this.mBeginMillis = workout.getStartTimeStamp();
        this.mIntervals = new ArrayList<>();
        List<WorkoutInterval> workoutIntervals = workout.getIntervals();
        // A null interval list leaves mIntervals empty but non-null.
        if (workoutIntervals != null) {
            for (WorkoutInterval wi : workoutIntervals) {
                // Failures are caught per interval, so one bad interval drops only itself.
                // mIntervals can then be shorter than the workout's list, and later positions
                // shift down.
                try {
                    FirebaseInterval fi = new FirebaseInterval(wi);
                    IntervalSummary summary = wi.getSummary();
                    if (summary != null) {
                        fi.addSummary(summary);
                    }
                    mIntervals.add(fi);
                } catch (Exception e) {
                    Timber.e(e, "Error creating FirebaseInterval from WorkoutInterval");
                    if (errors == null) errors = new ArrayList<>();
                    JSONObject context = new JSONObject();
                    // The context carries only a fixed message, and a failure to build it is
                    // ignored so the error is still recorded.
                    try {
                        context.put("error_context", "Failed to serialize interval");
                    } catch (Exception ignored) {}
                    errors.add(new FirebaseError(e, context));
                }
            }
        }
        // The summary data goes from object to JSON text through the shared Gson builder, then
        // through the same JSON constructor the other path uses. Any failure is logged and leaves
        // summary null.
        if (workout.getSummaryData() != null) {
            try {
                // Use the existing Gson builder to get from Object to String
                String json = FirebaseWorkoutTypeAdapters.getBuilder().create().toJson(workout.getSummaryData());
                // Construct FirebaseWorkoutSummary from the JSONObject
                this.summary = new FirebaseWorkoutSummary(new JSONObject(json));
            } catch (Exception e) {
                Timber.e(e, "Error creating FirebaseWorkoutSummary");
            }
        }
        this.ergo = ErgoApplication.getErgoID();
        this.workoutType = workout.getWorkoutName();
    }

    /**
     * Builds a FirebaseWorkout from a JSON workout, attaching the summaries of the given intervals.
     *
     * @param json
     * @throws Exception
     */
    public FirebaseWorkout(final JSONObject json, final List<WorkoutInterval> ints) throws Exception {
        // A missing mBeginMillis, mIntervals, summaryData, currentUser or workoutName throws out
        // of the constructor. A non-object entry in mIntervals also throws, since that lookup sits
        // outside the try.
        this();
        this.mBeginMillis = json.getLong("mBeginMillis");
        this.mIntervals = new ArrayList<>();
        JSONArray jsonIntervals = json.getJSONArray("mIntervals");
        int intervalCount = jsonIntervals.length();

        for (int index = 0; index < intervalCount; index++) {
            JSONObject jsonInterval = jsonIntervals.getJSONObject(index);
            try {
                FirebaseInterval fi = new FirebaseInterval(jsonInterval);
                if (ints != null) {
                    // JSON interval i is paired with ints element i. If ints is shorter than the
                    // array, get throws, and the catch below records that interval as an error and
                    // leaves it out of mIntervals.
                    WorkoutInterval realint = ints.get(index);
                    if (realint != null) {
                        IntervalSummary summary = realint.getSummary();
                        if (summary != null) {
                            fi.addSummary(summary);
                        }
                    }
                }
                mIntervals.add(fi);
            } catch (Exception e) {
                if (errors == null) errors = new ArrayList<>();
                // Here the error keeps the raw interval JSON as its context, unlike the other
                // constructor's fixed message.
                errors.add(new FirebaseError(e, jsonInterval));
            }
        }

        this.summary           = new FirebaseWorkoutSummary(json.getJSONObject("summaryData"));
        // creator comes only from currentUser here; the Workout constructor never sets it, so it
        // stays null until setCreator.
        this.creator            = json.getString("currentUser");
        this.ergo               = ErgoApplication.getErgoID();
        this.workoutType        = json.getString("workoutName");
    }

    /**
     * sanitizer method that walks through all float based members of the workout, its summary and its intervals,
     * and checks if they are valid numbers. Otherwise it is overwritten with -1.0f.
     */
    public void sanitize(){
        // The fields are public, so values can reach them without cleaning. This pass re-cleans
        // the workout floats, delegates to the summary and each interval summary, and cleans the
        // interval floats in place. strokeCount and the times are integers and need nothing.
        this.distance = FirebaseRTDBSanitizer.cleanFloat(this.distance);
        this.kcal = FirebaseRTDBSanitizer.cleanFloat(this.kcal);
        this.maxForce = FirebaseRTDBSanitizer.cleanFloat(this.maxForce);

        if (this.summary != null) this.summary.sanitize();

        if (this.mIntervals != null) {
            for (FirebaseInterval fi : this.mIntervals) {
                if (fi != null) {
                    fi.distance = FirebaseRTDBSanitizer.cleanFloat(fi.distance);
                    fi.totalCalories = FirebaseRTDBSanitizer.cleanFloat(fi.totalCalories);
                    fi.maxForce = FirebaseRTDBSanitizer.cleanFloat(fi.maxForce);
                    fi.mRowerEnergy = FirebaseRTDBSanitizer.cleanFloat(fi.mRowerEnergy);
                    fi.mRowerHeartRate = FirebaseRTDBSanitizer.cleanFloat(fi.mRowerHeartRate);
                    fi.mRowerPower = FirebaseRTDBSanitizer.cleanFloat(fi.mRowerPower);
                    fi.mRowerTotalCalories = FirebaseRTDBSanitizer.cleanFloat(fi.mRowerTotalCalories);

                    if (fi.getIntervalSummary() != null) {
                        fi.getIntervalSummary().sanitize();
                    }
                }
            }
        }
    }

    /**
     * Only the distance, kcal and maxForce setters clean their input; the other setters store
     * values unchanged.
     */
    public void setDistance(float p) {
        this.distance = FirebaseRTDBSanitizer.cleanFloat(p);
    }

    public void setKcal(float p) {
        this.kcal = FirebaseRTDBSanitizer.cleanFloat(p);
    }

    public void setMaxForce(float p) {
        this.maxForce = FirebaseRTDBSanitizer.cleanFloat(p);
    }

    public String getCreator() {
        return creator;
    }

    public float getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }

    public String getErgo() {
        return ergo;
    }

    public List<FirebaseError> getErrors() {
        return errors;
    }

    public float getKcal() {
        return kcal;
    }

    public String getLanguage() {
        return language;
    }

    public long getLocalStorageID() {
        return localStorageID;
    }

    public String getMapName() {
        return mapName;
    }

    public float getMaxForce() {
        return maxForce;
    }

    public int getStrokeCount() {
        return strokeCount;
    }

    public FirebaseWorkoutSummary getSummary() {
        return summary;
    }

    public Map<String, String> getTimestamp(){
        return timestamp;
    }

    public String getWorkoutDescription() {
        return workoutDescription;
    }

    public String getWorkoutName() {
        return workoutName;
    }

    public String getWorkoutPushKey() {
        return workoutPushKey;
    }

    public String getWorkoutType() {
        return workoutType;
    }

    public int getWorkoutVersion() {
        return workoutVersion;
    }

    public long getmBeginMillis() {
        return mBeginMillis;
    }

    public List<FirebaseInterval> getmIntervals() {
        return mIntervals;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setDuration(long milliSeconds) {
        this.duration = milliSeconds;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLocalStorageID(long id) {
        this.localStorageID = id;
    }

    public void setMapName(String mapname) {
        this.mapName = mapname;
    }

    public void setStrokeCount(int s) {
        this.strokeCount = s;
    }

    public void setTimestamp(Map<String, String> timestamp) {
        this.timestamp = timestamp;
    }

    public void setWorkoutDescription(String desc) {
        this.workoutDescription = desc;
    }

    public void setWorkoutName(String wname) {
        this.workoutName = wname;
    }

    public void setWorkoutPushKey(String pushkey) {
        this.workoutPushKey = pushkey;
    }

    public void setWorkoutType(String wtype) {
        this.workoutType = wtype;
    }

    public void setWorkoutVersion(int version) {
        this.workoutVersion = version;
    }


}
