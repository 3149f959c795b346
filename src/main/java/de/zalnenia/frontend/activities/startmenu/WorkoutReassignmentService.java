/*
 * Moves a workout from one user type to another through a Firebase callable and reports the result
 * through a GenericCallBack, showing a toast on failure. Before calling, it checks the workout ID
 * and that the target user type has a quick-login key from AutoLoginManager on this device. The ok
 * flag in the response map then decides success, and its code picks the toast text through
 * mapCodeToMessage.
 */
package de.zalnenia.frontend.activities.startmenu;

import androidx.annotation.Nullable;

import com.google.firebase.functions.HttpsCallableResult;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.network.FirebaseFunctionCalls;
import de.zalnenia.backend.usermanagement.AutoLoginManager;
import de.zalnenia.interfaces.GenericCallBack;
import de.zalnenia.model.ToastMessage;
import de.zalnenia.utils.AppToastHelper;

import java.util.HashMap;

import timber.log.Timber;

public class WorkoutReassignmentService {

    public static final String WORKOUT_REASSIGNMENT_SERVICE_REGION = "europe-west3";

    private final FirebaseFunctionCalls firebaseFunctionCalls;

    public WorkoutReassignmentService() {
        this.firebaseFunctionCalls = new FirebaseFunctionCalls(WORKOUT_REASSIGNMENT_SERVICE_REGION);
        Timber.i("WorkoutReassignmentService initialized with region: %s", WORKOUT_REASSIGNMENT_SERVICE_REGION);
    }

    public void reassignWorkout(@Nullable String workoutId,
                                @Nullable String fromUserType,
                                @Nullable String toUserType,
                                final GenericCallBack callBack) {
        // A null or empty ID fails immediately, with no toast and no network call.
        if (workoutId == null || workoutId.isEmpty()) {
            Timber.e("reassignWorkout: workoutId is null or empty");
            callBack.onFailure(new IllegalArgumentException("workoutId is null or empty"));
            return;
        }

        if (fromUserType != null) {
            AutoLoginManager.getAutoLoginFirebaseKey(fromUserType);
        }
        // A null toUserType skips the key lookup and the check below, so the request is sent with
        // a null target.
        String toAutoLoginKey = toUserType == null
                ? null
                : AutoLoginManager.getAutoLoginFirebaseKey(toUserType);

        // Only a given target is checked, and its key must be non-null and non-empty. Otherwise
        // the user sees the generic toast and the call fails with IllegalStateException before any
        // request is sent.
        if (toUserType != null && (toAutoLoginKey == null || toAutoLoginKey.isEmpty())) {
            Timber.e("reassignWorkout: target user %s has no quick-login key on this device", toUserType);
            AppToastHelper.showToast(new ToastMessage(getReassignTitle(), getGenericErrorMessage()));
            callBack.onFailure(new IllegalStateException("Target user has no quick-login key"));
            return;
        }

        Timber.i("Requesting reassignment of workout %s: from=%s to=%s", workoutId, fromUserType, toUserType);

        // fromUserType and toUserType are passed as given, including null; completion arrives
        // asynchronously and triggers exactly one callback.
        firebaseFunctionCalls.changeWorkoutsUser(workoutId, fromUserType, toUserType).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                try {
                    HttpsCallableResult result = task.getResult();
                    // A result that isn't a map throws ClassCastException, which the catch handles
                    // as a parse failure.
                    HashMap data = (HashMap) result.getData();

                    // Only an explicit Boolean true under "ok" counts as success, so missing or
                    // null data is treated as a non-ok response.
                    boolean ok = Boolean.TRUE.equals(data != null ? data.get("ok") : null);
                    String code = data != null ? (String) data.get("code") : null;

                    Timber.i("Reassignment response: workoutId=%s ok=%b code=%s", workoutId, ok, code);

                    if (ok) {
                        Timber.i("Workout reassignment successful: %s", workoutId);
                        callBack.onSuccess();
                    } else {
                        String errorMessage = mapCodeToMessage(code);
                        Timber.w("Workout reassignment returned non-ok: workoutId=%s code=%s", workoutId, code);

                        AppToastHelper.showToast(new ToastMessage(getReassignTitle(), errorMessage));

                        // A non-ok response always shows a toast and then fails. For example, code
                        // "NOT_FIT" shows reassign_not_fit and fails with "Reassignment not ok,
                        // code=NOT_FIT".
                        callBack.onFailure(new RuntimeException("Reassignment not ok, code=" + code));
                    }

                } catch (Exception e) {
                    Timber.e(e, "Failed to parse reassignment response for workout: %s", workoutId);
                    showGenericErrorToast();
                    callBack.onFailure(e);
                }
            } else {
                // When the callable itself fails, the generic toast is shown and the task's
                // exception is forwarded unchanged.
                Exception e = task.getException();
                Timber.e(e, "Workout reassignment callable failed for: %s", workoutId);
                showGenericErrorToast();
                callBack.onFailure(e);
            }
        });
    }

    /**
     * Five known codes map to specific strings; null or any other value gives
     * reassign_workout_failed.
     */
    private String mapCodeToMessage(@Nullable String code) {
        if (code == null) {
            return getGenericErrorMessage();
        }

        switch (code) {
            case "WORKOUT_NOT_FOUND":
                return getString(R.string.workout_not_found);
            case "NOT_OWNER":
                return getString(R.string.reassign_not_owner);
            case "NOT_FIT":
                return getString(R.string.reassign_not_fit);
            case "TARGET_INVALID":
                return getString(R.string.reassign_target_invalid);
            case "UNAUTHENTICATED":
                return getString(R.string.reassign_unauthenticated);
            default:
                return getGenericErrorMessage();
        }
    }

    private void showGenericErrorToast() {
        AppToastHelper.showToast(new ToastMessage(getReassignTitle(), getGenericErrorMessage()));
    }

    private String getReassignTitle() {
        return getString(R.string.reassign_workout_title);
    }

    private String getGenericErrorMessage() {
        return getString(R.string.reassign_workout_failed);
    }

    /**
     * Falls back to an empty string when no ErgoApplication instance exists.
     */
    private String getString(int resId) {
        ErgoApplication application = ErgoApplication.getInstance();
        return application != null ? application.getString(resId) : "";
    }
}
