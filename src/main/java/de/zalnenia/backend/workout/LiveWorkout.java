/*
 * Publishes live workout figures to the Firebase Realtime Database on a one-second loop. start()
 * posts this Runnable on a main-looper Handler, and each run reposts itself. A run writes this
 * object under ErgoApplication.getErgoID() + "/live" only when a setter has flagged a change and
 * the device is online. Firebase maps the public getters to fields of the stored record, and
 * getTimestamp supplies ServerValue.TIMESTAMP so the server stamps each write.
 */
package de.zalnenia.backend.workout;

import android.os.Handler;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.server.RealtimeDatabase;

import java.util.Map;

import timber.log.Timber;

public class LiveWorkout implements Runnable {

    private static final int DELAY_MILLIS = 1000;
    private float averageRating;
    private float constancyRating;
    private float currentSpeed;
    private Handler myHandler;
    private float orderOfMovementRating;
    private float recoveryRating;
    private float rhythmRating;
    private String status;
    private int strokeCount;
    private float strokeLengthRating;

    /**
     * Placeholder map that the database replaces with its own time on each write.
     */
    private final Map<String, String> timestamp = ServerValue.TIMESTAMP;

    private boolean started = false;

    private String distance = "0";
    private String time = "";
    private int resistance = 0;

    boolean valueDidChange;

    public LiveWorkout() {
        ErgoApplication app = ErgoApplication.getInstance();
        // Without an application instance nothing is scheduled and no write takes place.
        if (app == null) return;

        valueDidChange = false;
        start();
    }

    public void setDistance(String distance) {
        if (distance == null) return;
        // Comparison ignores case, so "1.5KM" after "1.5km" is stored but not flagged as a change.
        // A null argument is ignored.
        if (this.distance != null && !this.distance.equalsIgnoreCase(distance))
            valueDidChange = true;
        this.distance = distance;
    }

    public void setTime(String time) {
        // Unlike setDistance, null is stored. While the stored time is null, the next new value is
        // stored without flagging a change.
        if (this.time != null && !this.time.equalsIgnoreCase(time))
            valueDidChange = true;
        this.time = time;
    }

    /**
     * Maps NaN and ±Infinity to -1, the same convention as the Gson adapters.
     */
    private float saveFloat(float f){

        if(Float.isInfinite(f)) return -1f;
        if(Float.isNaN(f)) return -1f;
        return f;
    }

    public void setStroke(Stroke stroke) {
        if (stroke == null) return;
        // Every stroke flags a change, even if the ratings are unchanged.
        valueDidChange = true;
        this.constancyRating = saveFloat(stroke.constancyRating);
        this.rhythmRating = saveFloat(stroke.rhythmRating);
        this.recoveryRating = saveFloat(stroke.recoveryRating);
        this.strokeLengthRating = saveFloat(stroke.strokeLengthRating);
        this.orderOfMovementRating = saveFloat(stroke.orderOfMovementRating);
        this.averageRating = saveFloat(stroke.averageRating);
        // Speed is narrowed to float before the check, so a double beyond float range becomes
        // Infinity and then -1.
        this.currentSpeed = saveFloat((float)stroke.speed);
    }

    @Override
    public void run() {
        if (ErgoApplication.hasInternetConnection() && valueDidChange) {
            try {
                // The flag is cleared before writing. A setter call during the write marks the
                // next tick, but a failed write is not retried until another setter flags a
                // change.
                valueDidChange = false;
                DatabaseReference realReference = RealtimeDatabase.getMasterDB()
                        .getReference(ErgoApplication.getErgoID() + "/live");
                realReference.setValue(this);
            } catch (Exception e) {
                Timber.d(e);
            }
        }
        // The repost happens whether or not anything was written, so the loop keeps running once
        // started.
        if (myHandler != null)
            myHandler.postDelayed(this, DELAY_MILLIS);
    }

    public void start() {
        // The started flag keeps repeated calls from adding a second posting loop.
        if (!started) {
            myHandler = new Handler(ErgoApplication.getInstance().getMainLooper());

            myHandler.postDelayed(this, DELAY_MILLIS);
            started = true;
        } else
            Timber.w("Already started");
    }

    /**
     * Getters
     **/
    public float getAverageRating() {
        return averageRating;
    }

    public float getConstancyRating() {
        return constancyRating;
    }

    public float getCurrentSpeed() {
        return currentSpeed;
    }

    public float getOrderOfMovementRating() {
        return orderOfMovementRating;
    }

    public float getRecoveryRating() {
        return recoveryRating;
    }

    public float getRhythmRating() {
        return rhythmRating;
    }

    public int getStrokeCount() {
        return strokeCount;
    }

    public float getStrokeLengthRating() {
        return strokeLengthRating;
    }

    public String getDistance() {
        return distance;
    }

    public String getTime() {
        return time;
    }

    public int getResistance() {
        return resistance;
    }

    public String getStatus() {
        return status;
    }

    public Map<String, String> getTimestamp() {
        return timestamp;
    }

    /**
     * Does not flag a change, so a new resistance goes out only with the next write triggered by
     * another setter.
     */
    public void setResistance(int resistance) {
        this.resistance = resistance;
    }

    public void setStatus(String status) {
        // A null status is ignored, and no change is flagged either way.
        if (status != null) this.status = status;
    }

    /**
     * Like setResistance, this does not flag a change on its own.
     */
    public void setStrokeCount(int strokeCount) {
        this.strokeCount = strokeCount;
    }
}
