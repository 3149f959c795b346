// Stand-in for Cloud Firestore's FieldPath (a field name, or the document id).
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

public final class FieldPath {
    static final String DOCUMENT_ID = "__name__";
    private final String path;

    private FieldPath(String path) {
        this.path = path;
    }

    @NonNull
    public static FieldPath documentId() {
        return new FieldPath(DOCUMENT_ID);
    }

    @NonNull
    public static FieldPath of(@NonNull String... fieldNames) {
        // Joining with dots makes a name that holds a dot look like two names; Firestore keeps
        // each name as its own segment.
        return new FieldPath(String.join(".", fieldNames));
    }

    String path() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FieldPath && ((FieldPath) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return path;
    }
}
