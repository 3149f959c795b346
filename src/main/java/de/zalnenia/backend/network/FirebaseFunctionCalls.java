package de.zalnenia.backend.network;

import android.content.res.Resources;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.RFID;
import de.zalnenia.frontend.activities.ErgoActivity;
import de.zalnenia.frontend.custumviews.SettingsNotification;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Centralized access point for the Firebase Cloud Function calls used by
 * the app. Provides:
 *
 * - **RFID login** – Authenticates a user via RFID code.
 *
 * - **Quick login** – Authenticates via QuickLogin credentials.
 *
 * - **QuickLogin lifecycle** – Creates and deletes QuickLogin entries.
 *
 * - **Workout operations** – Reassigns or deletes workouts through
 * callable Cloud Functions.
 *
 * - **User session management** – Triggers server-side cleanup on sign-out.
 *
 * - **FIT File export** – Sends FIT workout files by email
 * using a callable Cloud Function.
 *
 * <b>Architectural role:</b> Backend &gt; Network &gt; Cloud Functions Interface
 * (acts as the gateway between client operations and Firebase server logic).
 *
 * Notes:
 * - All Cloud Function invocations are asynchronous.
 * - The login handlers in this class also update the UI on failure.
 */
public class FirebaseFunctionCalls {
    private final FirebaseFunctions mFunctions;

    /**
     * Callables are addressed by these names, so changing a string calls a different function.
     */
    private static final String CALLABLE_RFID = "rfidCall";
    private static final String CALLABLE_QUICKLOGIN_EUROPE = "quickLoginCallEuropeV2";
    private static final String CALLABLE_FIT_TO_EMAIL = "sendFitFilerPerEmailV2";
    private static final String CALLABLE_CLEAR_TOKEN_ON_SIGN_OUT = "clearTokenOnUserSignOut";
    private static final String CALLABLE_CREATE_QUICKLOGIN_EUROPE = "createQuickLoginCallEuropeV2";
    private static final String CALLABLE_DELETE_WORKOUT = "deleteWorkoutCallable";
    private static final String CALLABLE_DELETE_QUICKLOGIN_EUROPE = "deleteQuickLoginCallableV2";
    private static final String CALLABLE_REASSIGN_WORKOUT = "reassignWorkout";

    /**
     * Uses the default Cloud Functions instance.
     */
    public FirebaseFunctionCalls() {
        mFunctions = FirebaseFunctions.getInstance();
    }

    /**
     * Uses the Cloud Functions instance for the given region or custom domain.
     * @param regionDomain Region or custom domain of the cloud functions endpoint to call
     */
    public FirebaseFunctionCalls(String regionDomain) {
        // regionDomain selects the endpoint, and every call made through this instance goes there.
        mFunctions = FirebaseFunctions.getInstance(regionDomain);
    }
    public Task<String> loginRFID(String code){
        Map<String, Object> data = new HashMap<>();
        // "code" is the payload field name the function receives.
        data.put("code", code);

        return mFunctions
                .getHttpsCallable(CALLABLE_RFID)
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    private void notifyApp(){
                        ErgoApplication.onTokenLoginSuccessful();
                    }
                    @Override
                    public String then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        // If the call itself failed, getResult throws. The exception is logged and
                        // rethrown, so the returned task fails rather than resolving.
                        try {
                            // getData is cast to a raw HashMap. A response of another shape throws
                            // ClassCastException, which is logged and rethrown.
                            HashMap result = (HashMap) task.getResult().getData();
                            String token;
                            if (result != null) {
                                token = (String) result.get("token");
                            } else {
                                token = null;
                            }
                            // A null map, a missing token and a whitespace-only token all count as
                            // an unregistered RFID card. The failure is reported and a 2500 ms
                            // notification is shown on the current activity.
                            if(token==null || token.trim().isEmpty()){
                                Timber.e("Token is empty or null, failed to login");
                                //Fail with rfid unregistered
                                ErgoActivity activity = ErgoApplication.getCurrentActivity();
                                Resources rec = ErgoApplication.getCurrentActivity().getResources();
                                ErgoApplication.onTokenLoginFailed(RFID.RFIDErrror.RFID_UNREGISTERED);
                                SettingsNotification.makeText(activity, rec.getString(R.string.login_failed), rec.getString(R.string.invalid_rfid), R.drawable.icon_danger, 2500L, false);
                            } else {
                                // onTokenLoginSuccessful is reported only once the login attempt
                                // completes: notifyApp is handed to attemptToLoginFromToken as its
                                // completion callback.
                                ErgoApplication.getUserManager().attemptToLoginFromToken(token, this::notifyApp);
                                Timber.i("Token is not empty, trying to login");
                            }
                            return result != null ? result.toString() : "";
                        }catch(Exception e){
                            Timber.d(e);
                            throw e;
                        }
                    }
                });
    }

    public Task<String> quickLogin(String code, String ergoID) {
        if (code == null || ergoID == null){
            Timber.e("user code or ergoID is null"); //TODO HANDLE
        }
        Map<String, Object> data = new HashMap<>();
        data.put("code", code);
        data.put("ergo_id", ergoID);
        Timber.i("Running quick login for %s on %s", code, ergoID);
        //Calls Cloud Function to quickLogin user in Europe
        return mFunctions
                .getHttpsCallable(CALLABLE_QUICKLOGIN_EUROPE)
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                private void notifyApp(){
                    ErgoApplication.onTokenLoginSuccessful();
                }

                @Override
                public String then(@NonNull Task<HttpsCallableResult> task) {
                    // Unlike loginRFID, every failure is caught here. The returned task never
                    // fails; it resolves to "" after reporting QUICK_NETWORK.
                    try {
                        // A null data map throws here and is handled by the catch below as a
                        // network failure.
                        HashMap token = (HashMap) task.getResult().getData();
                        String idToken = (String) token.get("token");
                        // A blank or missing token means the quick-login code is unregistered.
                        // This is reported as QUICK_UNREGISTERED, distinct from the network
                        // failure below.
                        if(idToken==null || idToken.trim().isEmpty()){
                            //Fail because quick is unregistered
                            ErgoActivity activity = ErgoApplication.getCurrentActivity();
                            Resources rec = ErgoApplication.getCurrentActivity().getResources();
                            ErgoApplication.onTokenLoginFailed(RFID.RFIDErrror.QUICK_UNREGISTERED);
                            SettingsNotification.makeText(activity, rec.getString(R.string.login_failed), rec.getString(R.string.invalid_quick), R.drawable.icon_danger, 2500L, false);
                        } else {
                            ErgoApplication.getUserManager().attemptToLoginFromToken(idToken, this::notifyApp);
                        }
                        return token.toString();
                    }catch(Exception e){
                        //Fail because quickLogin request failed
                        Timber.w(e, "Quick login failed");
                        ErgoApplication.onTokenLoginFailed(RFID.RFIDErrror.QUICK_NETWORK);
                    }
                    return "";
                }
            });
    }

    /**
     * Calls Cloud Function to send a FIT file per email
     * @param userID ID of the user that is requesting data
     * @param workoutID ID of workout to send to user
     * @param ergoID ID of the ergo the request should be sent to
     * @return Task<HttpsCallableResult> of the callable
     */
    public Task<HttpsCallableResult> sendFITFileToEmail(String userID, String workoutID, String ergoID){
        if (userID == null || ergoID == null || workoutID == null){
            Timber.e("Invalid arguments provided is null");
        }
        // The keys mix casing ("userID", "ergo_id", "workoutID") and are sent exactly as written,
        // so renaming one changes what the function receives.
        Map<String, Object> data = new HashMap<>();
        data.put("userID", userID);
        data.put("ergo_id", ergoID);
        data.put("workoutID", workoutID);
        Timber.i("Running callbale fit-to-email for user %s to send workout %s", userID, workoutID);
        //Calls Cloud Function to send the FIT file per email
        return mFunctions
                .getHttpsCallable(CALLABLE_FIT_TO_EMAIL)
                .call(data);
    }

    /**
     * Calls Cloud Function to clear the user's token on sign-out
     * @param userId userId of the user that signed out
     */
    public void clearTokenOnUserSignOut(String userId) {
        Map<String, Object> data = new HashMap<>();
        data.put("userId", userId);
        Timber.i("Calling Cloud Function %s for userId: %s", CALLABLE_CLEAR_TOKEN_ON_SIGN_OUT, userId);
        // Fire-and-forget: nothing is returned to the caller, and only failures are logged.
        mFunctions
                .getHttpsCallable(CALLABLE_CLEAR_TOKEN_ON_SIGN_OUT)
                .call(data)
                .addOnFailureListener(e ->
                        Timber.w(e, "clearTokenOnUserSignOut failed for userId: %s", userId)
                );
    }

    /**
     * Reassigns a workout from one user to another
     * @param workoutId ID of the workout to migrate
     * @param fromUid ID of the current owner
     * @param toUid ID of the target user
     * @return Task<HttpsCallableResult> of the callable
     */
    public Task<HttpsCallableResult> changeWorkoutsUser(String workoutId, String fromUid, String toUid) {
        if (workoutId == null || workoutId.isEmpty()) {
            Timber.e("changeWorkoutsUser: workoutId is null or empty");
        }
        Map<String, Object> data = new HashMap<>();
        data.put("workoutId", workoutId);
        data.put("fromUid", fromUid);
        data.put("toUid", toUid);

        Timber.i("Calling Cloud Function %s to reassign workout: %s", CALLABLE_REASSIGN_WORKOUT, workoutId);
        return mFunctions.getHttpsCallable(CALLABLE_REASSIGN_WORKOUT)
                .call(data);
    }

    /**
     * Calls a cloud function to delete a quick-login.
     * @param ergoId ID of ergo the quick login is assigned to
     * @param keyCode code of the quick login to delete
     * @return Task<HttpsCallableResult> of the callable, or null if ergoId is null or empty
     */
    public Task<HttpsCallableResult> deleteQuickLogin(String ergoId, String keyCode) {
        // A missing ergoId returns null instead of a Task, so callers must null-check before
        // chaining. keyCode is not checked and may be sent as null.
        if (ergoId == null || ergoId.isEmpty()) {
            Timber.e("deleteQuickLogin: ergoId is null or empty");
            return null;
        }

        Map<String, Object> data = new HashMap<>();
        data.put("ergo_id", ergoId);
        data.put("code", keyCode);

        Timber.i("Calling Cloud Function %s to delete quick login for ergoId: %s", CALLABLE_DELETE_QUICKLOGIN_EUROPE, ergoId);
        return mFunctions.getHttpsCallable(CALLABLE_DELETE_QUICKLOGIN_EUROPE)
                .call(data);
    }

    /**
     * Calls a cloud function to create a quick-login.
     * @param ergoId ID of ergo the quick login is assigned to
     * @param userId ID of the user the quick login belongs to
     * @return Task<HttpsCallableResult> of the callable, or null if ergoId is null or empty
     */
    public Task<HttpsCallableResult> createQuickLogin(String ergoId, String userId) {
        // Same null return as deleteQuickLogin. userId is not checked and may be sent as null.
        if (ergoId == null || ergoId.isEmpty()) {
            Timber.e("deleteQuickLogin: ergoId is null or empty");
            return null;
        }

        Map<String, Object> data = new HashMap<>();
        data.put("ergo_id", ergoId);
        data.put("user_id", userId);

        Timber.i("Calling Cloud Function %s to create quick login for ergoId: %s", CALLABLE_CREATE_QUICKLOGIN_EUROPE, ergoId);
        return mFunctions.getHttpsCallable(CALLABLE_CREATE_QUICKLOGIN_EUROPE)
                .call(data);
    }

    /**
     * Calls a cloud function to delete a workout.
     * @param workoutId ID of the workout to delete
     * @return Task<HttpsCallableResult> of the callable, or null if workoutId is null or empty
     */
    public Task<HttpsCallableResult> deleteWorkout(String workoutId) {
        // Returns null rather than a failed Task, so callers must null-check before chaining.
        if (workoutId == null || workoutId.isEmpty()) {
            Timber.e("deleteWorkout: workoutId is null or empty");
            return null;
        }

        Map<String, Object> data = new HashMap<>();
        data.put("workoutId", workoutId);

        Timber.i("Calling Cloud Function %s to delete workout: %s", CALLABLE_DELETE_WORKOUT, workoutId);
        return mFunctions.getHttpsCallable(CALLABLE_DELETE_WORKOUT)
                .call(data);
    }
}
