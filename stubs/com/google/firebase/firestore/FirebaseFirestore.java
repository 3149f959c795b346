// Stand-in for Cloud Firestore's FirebaseFirestore: collections and documents of the local store (LocalStore).
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    private FirebaseFirestore() {
    }

    @NonNull
    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    @NonNull
    public static FirebaseFirestore getInstance(@NonNull FirebaseApp app) {
        // The app argument is ignored, so all apps share one instance, unlike Firestore, which
        // keeps one instance per app.
        return getInstance();
    }

    static String clean(String path) {
        // Runs of slashes collapse into one here, whereas Firestore throws
        // IllegalArgumentException for a path containing //.
        return path.replaceAll("^/+|/+$", "").replaceAll("/+", "/");
    }

    @NonNull
    public CollectionReference collection(@NonNull String collectionPath) {
        String p = clean(collectionPath);
        if (p.isEmpty() || p.split("/").length % 2 == 0) {
            throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd number of segments, but " + p + " has " + p.split("/").length);
        }
        return new CollectionReference(this, p);
    }

    @NonNull
    public DocumentReference document(@NonNull String documentPath) {
        String p = clean(documentPath);
        if (p.isEmpty() || p.split("/").length % 2 != 0) {
            throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but " + p + " has " + p.split("/").length);
        }
        return new DocumentReference(this, p);
    }

    @NonNull
    public Task<Void> enableNetwork() {
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> disableNetwork() {
        return Tasks.forResult(null);
    }
}
