/*
 * Runs a small embedded HTTP server that exposes the live rowing session to external clients (the
 * startup log calls it a VR server). `serve` dispatches on the request URI. The read endpoints
 * (`/stroke`, `/hf`, `/lf`, `/getRes`) turn the current workout interval's cache or the resistance
 * controller into JSON. The control endpoints (`/startWorkout`, `/endWorkout`, `/setRes`) drive
 * the activity returned by `ErgoApplication.getCurrentActivity()` or the hardware. Every reply is
 * a fixed-length text body. Errors go back as JSON of the form `{"Error": ...}` built by `error`,
 * or as plain text messages.
 */
package de.zalnenia.backend.rest;

import android.util.Log;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.workout.BoatSample;
import de.zalnenia.backend.workout.RowerSample;
import de.zalnenia.backend.workout.Stroke;
import de.zalnenia.backend.workout.Workout;
import de.zalnenia.backend.workout.WorkoutCache;
import de.zalnenia.backend.workout.WorkoutInterval;
import de.zalnenia.backend.workout.WorkoutIntervalConfig;
import de.zalnenia.frontend.activities.rowing.Rowing;
import de.zalnenia.frontend.activities.startmenu.StartMenu;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class HttpServer extends NanoHTTPD {
    public final static String TAG = "HttpServer";
    /**
     * Fixed listening port; clients must connect to 5222.
     */
    private final static int PORT = 5222;
    /**
     * Starts listening as soon as the object is built. If `start` throws `IOException`, the
     * failure is only logged and the constructor still returns an instance that serves nothing.
     */
    public HttpServer(){
        super(PORT);
        try {
            this.start();
            Timber.i("Started VR server");
        } catch (IOException e) {
            Timber.wtf("Failed to start VR server");
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        // Any exception escaping a branch, including one from a null current activity, ends in the
        // generic severe-error JSON in the outer catch.
        try {
            switch(session.getUri()){
                case "/stroke":
                    return newFixedLengthResponse(getStroke().toString());
                case "/hf":
                    return newFixedLengthResponse(getHF().toString());
                case "/lf":
                    return newFixedLengthResponse(getLF().toString());
                case "/startWorkout":
                    // Only the start menu may launch a workout; from any other screen the request
                    // is refused without side effects.
                    if(ErgoApplication.getCurrentActivity().getClass() == StartMenu.class){
                        // `beginRowing` is posted to the UI thread, so the check is repeated
                        // inside the runnable in case the screen changed before it runs.
                        ErgoApplication.getCurrentActivity().runOnUiThread(new Runnable () {
                            public void run() {
                                if(ErgoApplication.getCurrentActivity().getClass() == StartMenu.class){
                                    ((StartMenu) ErgoApplication.getCurrentActivity()).beginRowing(new Workout(new WorkoutIntervalConfig.Standard(), ""), 200, null); //this runs a workout!!
                                }
                            }
                        });
                        // "success" means only that the start was queued, not that the workout has
                        // begun.
                        return newFixedLengthResponse("success");
                    } else {
                        return newFixedLengthResponse("Cannot start new workout outside of start menu!");
                    }

                case "/endWorkout":
                    // Ending is allowed only while the `Rowing` activity is current.
                    if(ErgoApplication.getCurrentActivity().getClass() != Rowing.class){
                        return newFixedLengthResponse("Error: no workout running");
                    }
                    ((Rowing) ErgoApplication.getCurrentActivity()).switchToStartMenu();
                    return newFixedLengthResponse("success");

                case "/getRes":
                    if(ErgoApplication.getCurrentActivity().getClass() != Rowing.class){
                        return newFixedLengthResponse("Error: no workout running");
                    }
                    JSONObject msg = new JSONObject();
                    // Reports the discrete controller's current step as `{"Resistance": n}`.
                    msg.put("Resistance", ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().getCurrentStep());
                    return newFixedLengthResponse(msg.toString());

                case "/setRes":
                    Map<String, String> map = new HashMap<>();
                    // `parseBody` fills the map, and the raw request body is read back under the
                    // "postData" key. Parsing happens before the activity check, so the body is
                    // consumed even when the request is then refused.
                    session.parseBody(map);
                    String received_data = map.get("postData");
                    if(ErgoApplication.getCurrentActivity().getClass() != Rowing.class){
                        return newFixedLengthResponse("Error: no workout running");
                    }

                    try{
                        JSONObject data = new JSONObject(received_data);
                        int lvl = data.getInt("lvl");
                        Timber.d("request: %s %d", map.toString(), lvl);
                        // Accepts levels 1 to 15 only: 0 and 16 are rejected, 15 is applied.
                        if(lvl <= 0 || lvl >= 16){
                            return newFixedLengthResponse("Invalid Input: only resistance levels 1-15 permitted");
                        } else {
                            ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().setStep(lvl);
                        }
                    } catch (NumberFormatException | JSONException e){
                        return newFixedLengthResponse("Invalid Input: not an integer");
                    }

                    return newFixedLengthResponse("success");
                // Unknown URIs break out of the switch and reach the "Failed to resolve name"
                // error below.
                default:
                    JSONObject msg2 = new JSONObject();
                    try {
                        msg2.put("page", session.getUri());
                        msg2.put("availability", false);
                    } catch (JSONException ignored) {
                    }
                    break;
            }
            return newFixedLengthResponse(error("Failed to resolve name " + session.getUri()).toString());
        } catch (Exception e){
            Timber.wtf(Log.getStackTraceString(e));
            return newFixedLengthResponse("{\"Error\" : \"A severe error occured\"}");
        }

    }

    /**
     * Low-frequency snapshot combining the latest boat sample, rower sample and stroke ratings. It
     * needs an active workout, a current interval and both samples; otherwise it returns
     * `error()`.
     */
    private JSONObject getLF(){
        if(ErgoApplication.getWorkout() == null){
            return error();
        }
        WorkoutInterval interval = ErgoApplication.getWorkout().getCurrentInterval();
        if(interval == null){
            return error();
        }
        try {
            WorkoutCache cache = interval.getCache();
            try {
                JSONObject msg = new JSONObject();
                RowerSample rSample = cache.getLastRSample();
                BoatSample bSample = cache.getLastBSample();
                Stroke stroke =  cache.getLastStroke();
                // Before the first stroke, a fresh `Stroke` supplies the rating fields with its
                // default values.
                if(stroke == null){
                    stroke = new Stroke();
                }
                if(rSample == null || bSample == null){
                    return error();
                }
                // org.json rejects NaN and infinite numbers, so each float goes through
                // `makeJsonCompatible`, which turns them into 0.
                msg.put("BoatSpeed", makeJsonCompatible(bSample.speed));
                msg.put("RowerForce", makeJsonCompatible(rSample.force));
                msg.put("BoatDistance", makeJsonCompatible(bSample.distance));
                msg.put("WorkoutClock", rSample.getMillis());
                msg.put("Recovery", makeJsonCompatible(stroke.recoveryRating));
                msg.put("OrderOfMovement", makeJsonCompatible(stroke.orderOfMovementRating));
                msg.put("Constancy", makeJsonCompatible(stroke.constancyRating));
                msg.put("Rhythm", makeJsonCompatible(stroke.rhythmRating));
                msg.put("StrokeLength", makeJsonCompatible(stroke.strokeLengthRating));
                return msg;
            } catch(JSONException e){
                Timber.w(e, "Error writing JSON: ");
                return error("InternalJsonError");
            } catch(Exception e){
                Timber.d(e, "Error accessing the last elements");
            }
        } catch (Exception e){
            Timber.wtf(Log.getStackTraceString(e));
            return error("Severe server error. Please report to support team");
        }

        return error();
    }

    /**
     * Default error text used when no workout or sample is available.
     */
    private JSONObject error(){
        return error("No workout active");
    }

    /**
     * Builds `{"Error": info}`; the `put` failure branch is only logged, and the possibly empty
     * object is still returned.
     */
    private JSONObject error(String info){
        JSONObject msg = new JSONObject();
        try{
            msg.put("Error", info);
        } catch (Exception e){
            Timber.wtf(Log.getStackTraceString(e));
        }
        return msg;
    }


    /**
     * High-frequency snapshot of handle and seat position and speed from the last rower sample
     * only. Exceptions outside the JSON writing fall through to the severe-error reply.
     */
    private JSONObject getHF(){
        if(ErgoApplication.getWorkout() == null){
            return error();
        }
        WorkoutInterval interval = ErgoApplication.getWorkout().getCurrentInterval();
        if(interval == null){
            return error();
        }
        try {
            WorkoutCache cache = interval.getCache();
            try {
                JSONObject msg = new JSONObject();
                RowerSample curr = cache.getLastRSample();
                if(curr == null){
                    return error();
                }
                msg.put("HandlePosition", makeJsonCompatible(curr.correctedHandlePosition));
                msg.put("SeatPosition", makeJsonCompatible(curr.seatPosition));
                msg.put("HandleSpeed", makeJsonCompatible(curr.handleSpeed));
                msg.put("SeatSpeed", makeJsonCompatible(curr.seatSpeed));

                return msg;
            } catch(JSONException e){
                Timber.w(e, "Error writing JSON: ");
                return error("InternalJsonError");
            }
        } catch(Exception e){
            Timber.wtf(Log.getStackTraceString(e));
        }
        return error("Severe server error. Please report to support team");
    }

    /**
     * Per-stroke metrics of the latest stroke. An empty stroke cache yields
     * `{"Error":"NoStrokes"}` rather than default values.
     */
    private JSONObject getStroke(){
        if(ErgoApplication.getWorkout() == null){
            return error();
        }
        WorkoutInterval interval = ErgoApplication.getWorkout().getCurrentInterval();
        if(interval == null){
            return error();
        }
        try {
            WorkoutCache cache = interval.getCache();
            if(cache.getStrokeCache().getNumSamples() == 0){
                return error("NoStrokes");
            }
            Stroke curr = cache.getLastStroke();
            if(curr == null){
                curr = new Stroke();
            }
            try {
                JSONObject msg = new JSONObject();
                // `speed` is cast to float before sanitizing, because `makeJsonCompatible` takes
                // floats.
                msg.put("Speed", makeJsonCompatible( (float) curr.speed));
                msg.put("Power", makeJsonCompatible( curr.power));
                msg.put("Rate", makeJsonCompatible( curr.strokeRate));
                msg.put("AverageSpeed", makeJsonCompatible( curr.averageSpeed));
                // Ratings use -1 instead of 0 for non-finite values. A failure here records its
                // stack trace under "error" but still returns the speed, power and rate fields
                // already written.
                try {
                    msg.put("constancyRating", makeJsonCompatible(curr.constancyRating, -1));
                    msg.put("recoveryRating", makeJsonCompatible(curr.recoveryRating, -1));
                    msg.put("strokeLengthRating", makeJsonCompatible(curr.strokeLengthRating, -1));
                    msg.put("orderOfMovementRating", makeJsonCompatible(curr.orderOfMovementRating, -1));
                    msg.put("rhythmRating", makeJsonCompatible(curr.rhythmRating, -1));
                    msg.put("coachAverageRating", makeJsonCompatible(curr.averageRating, -1));
                } catch (Exception ex){
                    msg.put("error", Log.getStackTraceString(ex));
                }
                return msg;
            } catch(JSONException e){
                Timber.w(e, "Error writing JSON: ");
                return error("InternalJsonError");
            }
        } catch(Exception e){
            // Unexpected failures are logged at debug level and answered with the severe-error
            // JSON.
            Timber.d(Log.getStackTraceString(e));
        }
        return error("Severe server error. Please report to support");
    }

    /**
     * Shortcut that maps NaN and infinities to 0.
     */
    private float makeJsonCompatible(float in){
        return makeJsonCompatible(in, 0.0f);
    }

    /**
     * Returns `def` for NaN or either infinity and `in` unchanged otherwise. For example, NaN with
     * def -1 gives -1, and 3.5 gives 3.5.
     */
    private float makeJsonCompatible(float in, float def){
        Float i = in;
        if (i.isNaN()){
            return def;
        }
        if (i.isInfinite()){
            return def;
        }
        if (Float.isNaN(i) || i == Float.POSITIVE_INFINITY || i == Float.NEGATIVE_INFINITY) { return def; } else { return i; }
    }
}
