// Stand-in for Firebase Storage's FirebaseStorage: one bucket per name, a folder under the app's files directory.
package com.google.firebase.storage;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseApp;
import com.google.firebase.local.LocalFiles;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseStorage {
    private static final Map<String, FirebaseStorage> INSTANCES = new HashMap<>();
    static final ExecutorService TRANSFERS = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "storage-stand-in");
        t.setDaemon(true);
        return t;
    });

    final String bucket;

    private FirebaseStorage(String bucket) {
        this.bucket = bucket;
    }

    @NonNull
    public static FirebaseStorage getInstance() {
        return getInstance("default");
    }

    @NonNull
    public static FirebaseStorage getInstance(@NonNull FirebaseApp app) {
        // The app argument is ignored and the "default" bucket is returned, whereas the real call
        // gives the instance for that app's configured bucket.
        return getInstance();
    }

    @NonNull
    public static synchronized FirebaseStorage getInstance(@NonNull String url) {
        String bucket = url.replaceFirst("^gs://", "").replaceAll("/+$", "");
        FirebaseStorage s = INSTANCES.get(bucket);
        if (s == null) {
            s = new FirebaseStorage(bucket);
            INSTANCES.put(bucket, s);
        }
        return s;
    }

    /** The folder holding this bucket's files (and, beside it, their metadata). */
    File root(String kind) {
        File base = LocalFiles.dir(kind);
        if (base == null) base = new File(System.getProperty("java.io.tmpdir"), kind);
        return new File(base, LocalFiles.safeName(bucket));
    }

    @NonNull
    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    @NonNull
    public StorageReference getReference(@NonNull String location) {
        return getReference().child(location);
    }
}
