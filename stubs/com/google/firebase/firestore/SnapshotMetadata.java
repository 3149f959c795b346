// Stand-in for Cloud Firestore's SnapshotMetadata (the local store's snapshots are never stale cache copies).
package com.google.firebase.firestore;

public class SnapshotMetadata {
    public boolean isFromCache() {
        return false;
    }

    public boolean hasPendingWrites() {
        return false;
    }
}
