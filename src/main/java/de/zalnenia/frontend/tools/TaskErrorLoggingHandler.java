/*
 * Logs a fixed message under the tag "FirebaseMapManager": at info level when a Task completes and
 * at warning level, with the exception, when it fails. A null message turns off both.
 */
package de.zalnenia.frontend.tools;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import timber.log.Timber;

public class TaskErrorLoggingHandler implements OnCompleteListener<Void>,OnFailureListener {

    private final Timber.Tree log = Timber.tag("FirebaseMapManager");

    private final String msg;

    public TaskErrorLoggingHandler(String msg) {
        this.msg = msg;
    }

    @Override
    public void onComplete(Task task) {
        if(msg != null)
            log.i(msg);
    }

    @Override
    public void onFailure(Exception e) {
        if(msg != null)
            log.w(e, msg);
    }
}
