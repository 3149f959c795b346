// Stand-in for Firebase Storage's StorageMetadata (name, path, size, MD5 hash, content type, custom metadata of a stored file).
package com.google.firebase.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class StorageMetadata {
    String path;
    String md5Hash;
    long sizeBytes;
    long updatedTimeMillis;
    String contentType;
    final Map<String, String> custom = new HashMap<>();

    public StorageMetadata() {
    }

    @Nullable
    public String getName() {
        return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    @NonNull
    public String getPath() {
        return path == null ? "" : path;
    }

    @Nullable
    public String getMd5Hash() {
        return md5Hash;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public long getUpdatedTimeMillis() {
        return updatedTimeMillis;
    }

    @Nullable
    public String getContentType() {
        return contentType;
    }

    @Nullable
    public String getCustomMetadata(@NonNull String key) {
        return custom.get(key);
    }

    @NonNull
    public Set<String> getCustomMetadataKeys() {
        return custom.keySet();
    }

    public static class Builder {
        private final StorageMetadata m = new StorageMetadata();

        @NonNull
        public Builder setContentType(@Nullable String contentType) {
            m.contentType = contentType;
            return this;
        }

        @NonNull
        public Builder setCustomMetadata(@NonNull String key, @Nullable String value) {
            m.custom.put(key, value);
            return this;
        }

        /**
         * Each call returns the builder's own object, so setters called after build change
         * metadata already built; Firebase's builder returns a new object.
         */
        @NonNull
        public StorageMetadata build() {
            return m;
        }
    }
}
