/*
 * Logs the completion and failure of a Firebase Task under a fixed tag, using the caller's message
 * text; one instance can serve as both listeners of a task.
 */
package de.zalnenia.frontend.tools;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import timber.log.Timber;

/*
 * Use this class to log Firebase task results. It logs with the tag "FirebaseMapManager"
 */
public class FirebaseTaskLogger implements OnCompleteListener<Void>, OnFailureListener {
    private final String msg;
    private final Timber.Tree log = Timber.tag("FirebaseMapManager");

    public FirebaseTaskLogger(String msg) {
        this.msg = msg;
    }

    @Override
    public void onComplete(Task<Void> task) {
        // A null message silences both callbacks.
        if (msg != null) {
            log.i("sucess %s", msg);
        }
    }

    @Override
    public void onFailure(Exception e) {
        if (msg != null) {
            log.w(e, "faile to %s", msg);
        }
    }
}
