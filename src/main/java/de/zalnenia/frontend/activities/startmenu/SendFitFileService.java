/*
 * Asks a Firebase callable, reached through a FirebaseFunctionCalls bound to one fixed region, to
 * email a FIT file for a user, workout and ergo ID, and reports the outcome to a GenericCallBack.
 * Null arguments never reach the network: they are rejected at once with an
 * IllegalArgumentException naming each missing parameter.
 */
package de.zalnenia.frontend.activities.startmenu;

import de.zalnenia.backend.network.FirebaseFunctionCalls;
import de.zalnenia.interfaces.GenericCallBack;

import timber.log.Timber;

public class SendFitFileService {

    private final FirebaseFunctionCalls firebaseFunctionCalls;

    public SendFitFileService() {
        this.firebaseFunctionCalls = new FirebaseFunctionCalls("europe-west1");
        Timber.i("QuickLoginService initialized with region: %s", "europe-west1");
    }

    public void sendFITFileToEmail(String userID, String workoutID, String ergoID, final GenericCallBack callBack) {

        if (userID != null && workoutID != null && ergoID != null) {

            // Completion is asynchronous, and callBack gets exactly one of onSuccess or onFailure
            // when the task finishes.
            firebaseFunctionCalls.sendFITFileToEmail(userID, workoutID, ergoID).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    Timber.i("FIT file successfully sent via email for user: %s", userID);
                    callBack.onSuccess();
                } else {
                    Exception e = task.getException();
                    Timber.e(e, "Failed to send FIT file for user: %s", userID);
                    callBack.onFailure(e);
                }
            });
        } else {

            StringBuilder sb = new StringBuilder();

            if(userID == null) {
                sb.append("userID ");
            }

            if(workoutID == null) {
                sb.append("workoutID ");
            }

            if(ergoID == null) {
                sb.append("ergoID ");
            }

            // trim drops the trailing space left by the appends, so a null workoutID and ergoID
            // give "...are null: workoutID ergoID".
            String msg = "Invalid arguments provided. The following parameters are null: " + sb.toString().trim();

            Timber.e(msg);
            callBack.onFailure(new IllegalArgumentException(msg));
        }
    }
}
