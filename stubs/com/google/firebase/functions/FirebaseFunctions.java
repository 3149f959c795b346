// Stand-in for Firebase Functions' FirebaseFunctions: callables run in process (LocalFunctions), whatever the region.
package com.google.firebase.functions;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseApp;

public class FirebaseFunctions {
    private static final FirebaseFunctions INSTANCE = new FirebaseFunctions();

    private FirebaseFunctions() {
    }

    @NonNull
    public static FirebaseFunctions getInstance() {
        return INSTANCE;
    }

    /**
     * Every region gets this one shared instance, while Firebase keeps a separate instance for
     * each region.
     */
    @NonNull
    public static FirebaseFunctions getInstance(@NonNull String regionOrCustomDomain) {
        return INSTANCE;
    }

    @NonNull
    public static FirebaseFunctions getInstance(@NonNull FirebaseApp app) {
        return INSTANCE;
    }

    @NonNull
    public HttpsCallableReference getHttpsCallable(@NonNull String name) {
        return new HttpsCallableReference(name);
    }
}
