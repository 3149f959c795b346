// Stand-in for Firebase Storage's UploadTask (copying a file, bytes or a stream into the local bucket folder).
package com.google.firebase.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    /**
     * This snapshot lacks getUploadSessionUri, which Firebase's upload snapshot offers.
     */
    public class TaskSnapshot {
        private final long transferred;
        private final long total;
        private final StorageReference ref;
        private final StorageMetadata metadata;

        TaskSnapshot(StorageReference ref, long transferred, long total, StorageMetadata metadata) {
            this.ref = ref;
            this.transferred = transferred;
            this.total = total;
            this.metadata = metadata;
        }

        public long getBytesTransferred() {
            return transferred;
        }

        public long getTotalByteCount() {
            return total;
        }

        @Nullable
        public StorageMetadata getMetadata() {
            return metadata;
        }

        @NonNull
        public StorageReference getStorage() {
            return ref;
        }

        @NonNull
        public UploadTask getTask() {
            return UploadTask.this;
        }
    }
}
