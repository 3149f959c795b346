/*
 * Callback that receives the finished Firebase callable-function task on success, or the exception
 * on failure.
 */
package de.zalnenia.interfaces;

import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.HttpsCallableResult;

public interface QuickLoginGenericCallBack {
    void onSuccess(Task<HttpsCallableResult> task);
    void onFailure(Exception exception);

}
