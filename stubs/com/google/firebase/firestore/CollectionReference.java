// Stand-in for Cloud Firestore's CollectionReference: a collection of the local store.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import java.util.UUID;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    @NonNull
    public String getId() {
        return collectionPath.substring(collectionPath.lastIndexOf('/') + 1);
    }

    @NonNull
    public String getPath() {
        return collectionPath;
    }

    @NonNull
    public DocumentReference document(@NonNull String documentPath) {
        return firestore.document(collectionPath + "/" + FirebaseFirestore.clean(documentPath));
    }

    @NonNull
    public DocumentReference document() {
        // IDs here are 20 lowercase hex digits; Firestore's mix digits and letters of both cases.
        return document(UUID.randomUUID().toString().replace("-", "").substring(0, 20));
    }
}
