// Stand-in for Firebase Storage's ListResult (the files and folders directly below a reference).
package com.google.firebase.storage;

import androidx.annotation.NonNull;

import java.util.List;

public class ListResult {
    private final List<StorageReference> items;
    private final List<StorageReference> prefixes;

    ListResult(List<StorageReference> items, List<StorageReference> prefixes) {
        this.items = items;
        this.prefixes = prefixes;
    }

    @NonNull
    public List<StorageReference> getItems() {
        return items;
    }

    @NonNull
    public List<StorageReference> getPrefixes() {
        return prefixes;
    }
}
