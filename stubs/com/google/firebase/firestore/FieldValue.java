// Stand-in for Cloud Firestore's FieldValue (the array-remove sentinel, applied by the local store on write).
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

public abstract class FieldValue {
    FieldValue() {
    }

    static final class ArrayRemove extends FieldValue {
        final List<Object> elements;

        ArrayRemove(List<Object> elements) {
            this.elements = elements;
        }
    }

    @NonNull
    public static FieldValue arrayRemove(@NonNull Object... elements) {
        return new ArrayRemove(Arrays.asList(elements));
    }
}
