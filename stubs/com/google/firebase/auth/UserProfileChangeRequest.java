// Stand-in for Firebase Auth's UserProfileChangeRequest (a display name and/or photo change).
package com.google.firebase.auth;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Unlike the real class, this one has no public getDisplayName or getPhotoUri; FirebaseUser reads
 * these package-private fields directly.
 */
public class UserProfileChangeRequest {
    final String displayName;
    final boolean setName;
    final Uri photoUri;
    final boolean setPhoto;

    private UserProfileChangeRequest(Builder b) {
        displayName = b.displayName;
        setName = b.setName;
        photoUri = b.photoUri;
        setPhoto = b.setPhoto;
    }

    public static class Builder {
        private String displayName;
        private boolean setName;
        private Uri photoUri;
        private boolean setPhoto;

        @NonNull
        public Builder setDisplayName(@Nullable String displayName) {
            this.displayName = displayName;
            setName = true;
            return this;
        }

        @NonNull
        public Builder setPhotoUri(@Nullable Uri photoUri) {
            this.photoUri = photoUri;
            setPhoto = true;
            return this;
        }

        @NonNull
        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(this);
        }
    }
}
