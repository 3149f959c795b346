// Stand-in for Firebase Functions' HttpsCallableReference: calls one in-process callable (LocalFunctions).
package com.google.firebase.functions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    @NonNull
    public Task<HttpsCallableResult> call(@Nullable Object data) {
        // Runs the callable at once and returns a finished task, and any other runtime error comes
        // back as INTERNAL.
        try {
            return Tasks.forResult(new HttpsCallableResult(LocalFunctions.call(name, data)));
        } catch (FirebaseFunctionsException e) {
            return Tasks.forException(e);
        } catch (RuntimeException e) {
            return Tasks.forException(new FirebaseFunctionsException("INTERNAL", FirebaseFunctionsException.Code.INTERNAL, null));
        }
    }

    @NonNull
    public Task<HttpsCallableResult> call() {
        return call(null);
    }
}
