/*
 * Deletes a workout through a Firebase callable in a fixed region and turns the outcome into one
 * GenericCallBack call, plus a toast on every failure except a bad ID. The ID is checked locally
 * first. After that, the ok flag in the response map decides success, and mapCodeToMessage turns
 * its code into a localized message. String resources come from the application instance, so
 * messages fall back to empty text when it is absent.
 */
package de.zalnenia.frontend.activities.startmenu;

import androidx.annotation.Nullable;

import com.google.firebase.functions.HttpsCallableResult;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.network.FirebaseFunctionCalls;
import de.zalnenia.interfaces.GenericCallBack;
import de.zalnenia.model.ToastMessage;
import de.zalnenia.utils.AppToastHelper;

import java.util.HashMap;

import timber.log.Timber;

public class WorkoutDeletionService {

    public static final String WORKOUT_DELETION_SERVICE_REGION = "europe-west3";

    private final FirebaseFunctionCalls firebaseFunctionCalls;

    public WorkoutDeletionService() {
        this.firebaseFunctionCalls = new FirebaseFunctionCalls(WORKOUT_DELETION_SERVICE_REGION);
        Timber.i("WorkoutDeletionService initialized with region: %s", WORKOUT_DELETION_SERVICE_REGION);
    }

    public void deleteWorkout(@Nullable String workoutId, final GenericCallBack callBack) {
        // A null or empty ID fails at once, with no network call and no toast.
        if (workoutId == null || workoutId.isEmpty()) {
            Timber.e("deleteWorkout: workoutId is null or empty");
            callBack.onFailure(new IllegalArgumentException("workoutId is null or empty"));
            return;
        }

        Timber.i("Requesting deletion of workout: %s", workoutId);

        firebaseFunctionCalls.deleteWorkout(workoutId).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                try {
                    HttpsCallableResult result = task.getResult();
                    // The cast is raw, so a payload that isn't a map throws ClassCastException,
                    // which the catch below handles as a parse failure.
                    HashMap data = (HashMap) result.getData();

                    // Boolean.TRUE.equals treats a missing, null or non-Boolean ok as false, so
                    // only an explicit true counts as success.
                    boolean ok = Boolean.TRUE.equals(data != null ? data.get("ok") : null);
                    // These casts also throw into the catch if the server sends another type;
                    // fitDeleted and dbDeleted are only logged.
                    String code = data != null ? (String) data.get("code") : null;
                    Boolean fitDeleted = data != null ? (Boolean) data.get("fitDeleted") : null;
                    Boolean dbDeleted = data != null ? (Boolean) data.get("dbDeleted") : null;

                    Timber.i("Deletion response: workoutId=%s ok=%b code=%s fitDeleted=%s dbDeleted=%s",
                            workoutId, ok, code, fitDeleted, dbDeleted);

                    if (ok) {
                        Timber.i("Workout deletion successful: %s", workoutId);
                        callBack.onSuccess();
                    } else {
                        String errorMessage = mapCodeToMessage(code);
                        Timber.w("Workout deletion returned non-ok: workoutId=%s code=%s", workoutId, code);

                        // Show toast for failed deletion
                        AppToastHelper.showToast(new ToastMessage(getDeleteWorkoutTitle(), errorMessage));

                        // code may be null here, which gives "Deletion not ok, code=null".
                        callBack.onFailure(new RuntimeException("Deletion not ok, code=" + code));
                    }

                } catch (Exception e) {
                    // Any exception thrown inside the try lands here, including one thrown by
                    // callBack.onSuccess; it shows the generic toast and reports failure.
                    Timber.e(e, "Failed to parse deletion response for workout: %s", workoutId);
                    showGenericErrorToast();
                    callBack.onFailure(e);
                }
            } else {
                // This is a transport or function error, and the task's exception is passed on
                // unchanged.
                Exception e = task.getException();
                Timber.e(e, "Workout deletion callable failed for: %s", workoutId);
                showGenericErrorToast();
                callBack.onFailure(e);
            }
        });
    }

    /**
     * A null or unknown code falls back to the generic text. For example, "NOT_OWNER" gives
     * workout_delete_not_owner, while "OTHER" gives workout_delete_failed.
     */
    private String mapCodeToMessage(@Nullable String code) {
        if (code == null) {
            return getGenericErrorMessage();
        }

        switch (code) {
            case "WORKOUT_NOT_FOUND":
                return getString(R.string.workout_not_found);
            case "USER_NOT_FOUND":
                return getString(R.string.user_not_found);
            case "NOT_OWNER":
                return getString(R.string.workout_delete_not_owner);
            default:
                return getGenericErrorMessage();
        }
    }

    private void showGenericErrorToast() {
        AppToastHelper.showToast(new ToastMessage(getDeleteWorkoutTitle(), getGenericErrorMessage()));
    }

    private String getDeleteWorkoutTitle() {
        return getString(R.string.delete_custom_workout);
    }

    private String getGenericErrorMessage() {
        return getString(R.string.workout_delete_failed);
    }

    /**
     * Returns an empty string when ErgoApplication has no instance, so toasts can still be built
     * without a Context.
     */
    private String getString(int resId) {
        ErgoApplication application = ErgoApplication.getInstance();
        return application != null ? application.getString(resId) : "";
    }
}
