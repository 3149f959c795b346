// Stand-in for Firebase Auth's UserInfo (one sign-in provider's data of a user).
package com.google.firebase.auth;

import androidx.annotation.Nullable;

public interface UserInfo {
    String getUid();

    String getProviderId();

    @Nullable
    String getEmail();

    @Nullable
    String getDisplayName();
}
