// Stand-in for Firebase Storage's FileDownloadTask (copying a file from the local bucket folder to a local file).
package com.google.firebase.storage;

import androidx.annotation.NonNull;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    /**
     * Firebase's snapshot extends StorageTask.SnapshotBase and so also has getError; this one has
     * only the values given to its constructor.
     */
    public class TaskSnapshot {
        private final long transferred;
        private final long total;
        private final StorageReference ref;

        TaskSnapshot(StorageReference ref, long transferred, long total) {
            this.ref = ref;
            this.transferred = transferred;
            this.total = total;
        }

        public long getBytesTransferred() {
            return transferred;
        }

        public long getTotalByteCount() {
            return total;
        }

        @NonNull
        public StorageReference getStorage() {
            return ref;
        }

        @NonNull
        public FileDownloadTask getTask() {
            return FileDownloadTask.this;
        }
    }
}
