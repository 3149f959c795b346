/*
 * Flattens one workout interval into plain fields for storage in the Firebase Realtime Database.
 * It can be built from a live WorkoutInterval or from that interval's JSON form. Both constructors
 * read the same pieces in the same order: begin time, the cache's last boat and rower samples with
 * max force and stroke count, finish times, halted times, and the config type. Floats read from
 * samples pass through FirebaseRTDBSanitizer.cleanFloat, so NaN or infinite values arrive as
 * -1.0f, while absent samples leave zeros. An IntervalSummary is attached afterwards through
 * addSummary.
 */
package de.zalnenia.backend.workout;

import de.zalnenia.backend.logging.database.IntervalSummary;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class FirebaseInterval {

    public IntervalSummary intervalSummary;
    public String intervalType;
    public boolean hasTypePause;
    public long mBeginMillis;
    public float distance;
    public int strokeCount;
    public float totalCalories;
    public float maxForce;
    public long mFinishClockMillis;
    public long mFinishMillis;

    public float mRowerEnergy;
    public float mRowerHeartRate;
    public float mRowerPower;
    public float mRowerTotalCalories;

    public long mHaltedBeginMillis;
    public long mNumHaltedMillis;

    /**
     * Only set through setCompletedProper; neither constructor touches it, so it starts false.
     */
    private boolean completedProper;

    public FirebaseInterval() {
    }
    /**
     * conversion from WorkoutInterval to FirebaseInterval.
     */
    public FirebaseInterval(final WorkoutInterval wi){

        // mBeginMillis
        mBeginMillis    = wi.getmBeginMillis();

        // Cache
        WorkoutCache wc = wi.getCache();

        // Boat Data
        if (wc != null) {
            // With no boat sample yet, distance is 0.0f rather than -1.0f, so zero marks missing
            // data and -1.0f marks an invalid number.
            BoatSample bc = wc.getLastBoatSample();

            if (bc != null) {
                distance = FirebaseRTDBSanitizer.cleanFloat(bc.distance);
            } else {
                distance = 0.0f;
            }
        } else {
            // A null cache is only logged; the sections below still run, and each checks wc again.
            Timber.i("FirebaseWorkout -"+ "failed to get last boat sample for interval!");
            distance = 0.0f;
        }

        // Rower Data
        totalCalories       = 0.0f;
        // Rower fields are zeroed first, so a null cache or null rower sample leaves them at 0.0f.
        mRowerEnergy        = 0.0f;
        mRowerHeartRate     = 0.0f;
        mRowerPower         = 0.0f;
        mRowerTotalCalories = 0.0f;

        if (wc != null) {
            RowerSample rc = wc.getLastRowerSample();
            if (rc != null) {
                totalCalories       = FirebaseRTDBSanitizer.cleanFloat(rc.totalCalories);
                mRowerEnergy        = FirebaseRTDBSanitizer.cleanFloat(rc.energy);
                mRowerHeartRate     = FirebaseRTDBSanitizer.cleanFloat(rc.heartRate);
                mRowerPower         = FirebaseRTDBSanitizer.cleanFloat(rc.power);
                // Reads the same rc.totalCalories as totalCalories, so the two fields are equal
                // after this constructor.
                mRowerTotalCalories = FirebaseRTDBSanitizer.cleanFloat(rc.totalCalories);
            }
        } else {
            Timber.i("failed to get last rower data!");
        }

        // Without a cache, maxForce and strokeCount keep their Java defaults of 0.0f and 0.
        if (wc != null) {
            maxForce    = FirebaseRTDBSanitizer.cleanFloat(wc.getMaxForce());
            strokeCount = wc.getStrokeCount();
        }

        // Finish
        WorkoutIntervalFinishData wifd  = wi.getFinishData();

        // Without finish data, both finish times stay 0.
        if (wifd != null) {
            mFinishClockMillis        = wifd.clockMillis;
            mFinishMillis             = wifd.millis;
        }

        // Halted
        mHaltedBeginMillis              = wi.getHaltedBeginMillis();
        mNumHaltedMillis                = wi.getmNumHaltedMillis();

        // Config
        WorkoutIntervalConfig wic       = wi.getConfig();

        if (wic != null) {
            String type = wic.getTypeAsString();
            Timber.d("type is %s", type);
            // The match is exact for "Pause" or "pause" only, so "PAUSE" leaves hasTypePause false
            // but is still stored as intervalType. Without a config, intervalType stays null.
            if (type.equals("Pause") || type.equals("pause")) {
                hasTypePause = true;
            }
            intervalType = type;
        }
    }

    /**
     * Only the lastB and lastR lookups are guarded here. A missing mBeginMillis, mCache, maxForce,
     * strokeCount, mFinishData, halted field or mConfig.mType throws out of the constructor.
     * FirebaseWorkout catches that per interval and records it as a FirebaseError.
     */
    protected FirebaseInterval(JSONObject json) throws Exception{

        // mBeginMillis
        mBeginMillis    = json.getLong("mBeginMillis");

        // Cache
        JSONObject jsonCache = json.getJSONObject("mCache");

        // Boat Data
        try {
            if(jsonCache.has("lastB")){
                // Numbers are read as double, narrowed to float, then cleaned. A value too large
                // for float becomes infinite on the cast and is stored as -1.0f.
                distance        = FirebaseRTDBSanitizer.cleanFloat((float) jsonCache.getJSONObject("lastB").getDouble("distance"));
            }else{
                distance        = 0.0f;
            }
        } catch (JSONException e) {
            Timber.i("FirebaseWorkout -"+ "failed to get last boat sample for interval!");
            distance        = 0.0f;
        }

        // Rower Data
        totalCalories       = 0.0f;
        mRowerEnergy        = 0.0f;
        mRowerHeartRate     = 0.0f;
        mRowerPower         = 0.0f;
        mRowerTotalCalories = 0.0f;

        try {
            if(jsonCache.has("lastR")){
                JSONObject lastRowerJson = jsonCache.getJSONObject("lastR");
                totalCalories       = FirebaseRTDBSanitizer.cleanFloat((float) lastRowerJson.getDouble("totalCalories"));
                mRowerEnergy        = FirebaseRTDBSanitizer.cleanFloat((float) lastRowerJson.getDouble("energy"));
                mRowerHeartRate     = FirebaseRTDBSanitizer.cleanFloat((float) lastRowerJson.getDouble("heartRate"));
                mRowerPower         = FirebaseRTDBSanitizer.cleanFloat((float) lastRowerJson.getDouble("power"));
                mRowerTotalCalories = FirebaseRTDBSanitizer.cleanFloat((float) lastRowerJson.getDouble("totalCalories"));
            }
        } catch (JSONException e) {
            // If any one of the five lastR keys is missing or not a number, all five are reset to
            // 0.0f, so no partly read sample survives.
            Timber.i("failed to get last rower data!");
            totalCalories       = 0.0f;
            mRowerEnergy        = 0.0f;
            mRowerHeartRate     = 0.0f;
            mRowerPower         = 0.0f;
            mRowerTotalCalories = 0.0f;
        }
        maxForce    = FirebaseRTDBSanitizer.cleanFloat((float) jsonCache.getDouble("maxForce"));
        strokeCount = jsonCache.getInt("strokeCount");

        // Finish
        JSONObject jsonFinish               = json.getJSONObject("mFinishData");
        mFinishClockMillis        = jsonFinish.getLong("clockMillis");
        mFinishMillis             = jsonFinish.getLong("millis");

        // Halted
        mHaltedBeginMillis              = json.getLong("mHaltedBeginMillis");
        mNumHaltedMillis                = json.getLong("mNumHaltedMillis");

        // Config
        JSONObject jsonConfig           = json.getJSONObject("mConfig");
        String type = jsonConfig.getString("mType");
        Timber.d("type is %s", type);
        if (type.equals("Pause") || type.equals("pause")) {
            hasTypePause = true;
        }
        intervalType = type;
    }

    /**
     * A null summary is accepted and clears intervalSummary; otherwise sanitize is called on it
     * before it is stored.
     */
    public void addSummary(final IntervalSummary is) {
        if (is != null) {
            is.sanitize();
        }
        intervalSummary = is;
    }

    public float getDistance() { return distance; }

    public boolean getHasTypePause() {
        return hasTypePause;
    }

    public IntervalSummary getIntervalSummary() {
        return intervalSummary;
    }


    public String getIntervalType() {
        return intervalType;
    }

    public float getMaxForce() {
        return maxForce;
    }

    public int getStrokeCount() {
        return strokeCount;
    }

    public float getTotalCalories() {
        return totalCalories;
    }

    public long getmBeginMillis() {
        return mBeginMillis;
    }

    public long getmFinishClockMillis() {
        return mFinishClockMillis;
    }

    public long getmFinishMillis() {
        return mFinishMillis;
    }

    public long getmHaltedBeginMillis() {
        return mHaltedBeginMillis;
    }

    public long getmNumHaltedMillis() {
        return mNumHaltedMillis;
    }

    public float getmRowerEnergy() {
        return mRowerEnergy;
    }

    public float getmRowerHeartRate() {
        return mRowerHeartRate;
    }

    public float getmRowerPower() {
        return mRowerPower;
    }

    public float getmRowerTotalCalories() {
        return mRowerTotalCalories;
    }

    public boolean isCompletedProper() {
        return completedProper;
    }

    public void setCompletedProper(boolean completedProper) {
        this.completedProper = completedProper;
    }

    public void setIntervalType(String intervalType) {
        this.intervalType = intervalType;
    }
}
