// Stand-in for Firebase Auth's FirebaseUser: one account of the local auth stand-in (LocalAuthServer).
package com.google.firebase.auth;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseUser implements UserInfo {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    private static LocalAuthServer server() {
        return LocalAuthServer.get();
    }

    @NonNull
    @Override
    public String getUid() {
        return uid;
    }

    @NonNull
    @Override
    public String getProviderId() {
        return "firebase";
    }

    @Nullable
    @Override
    public String getEmail() {
        return (String) server().field(uid, "email");
    }

    @Nullable
    @Override
    public String getDisplayName() {
        return (String) server().field(uid, "displayName");
    }

    @Nullable
    public Uri getPhotoUrl() {
        Object p = server().field(uid, "photoUrl");
        return p == null ? null : Uri.parse((String) p);
    }

    /**
     * Always false, unlike the real method, which returns true for anonymous sign-ins.
     */
    public boolean isAnonymous() {
        return false;
    }

    @NonNull
    public List<? extends UserInfo> getProviderData() {
        List<UserInfo> out = new ArrayList<>();
        out.add(this);
        if (server().field(uid, "passwordHash") != null) {
            final String email = getEmail();
            final String name = getDisplayName();
            out.add(new UserInfo() {
                public String getUid() {
                    return email;
                }

                public String getProviderId() {
                    return "password";
                }

                public String getEmail() {
                    return email;
                }

                public String getDisplayName() {
                    return name;
                }
            });
        }
        return out;
    }

    @Nullable
    public FirebaseUserMetadata getMetadata() {
        Object c = server().field(uid, "created");
        Object l = server().field(uid, "lastSignIn");
        return new FirebaseUserMetadata(c instanceof Number ? ((Number) c).longValue() : 0L,
                l instanceof Number ? ((Number) l).longValue() : 0L);
    }

    @NonNull
    public Task<Void> reload() {
        if (!server().hasUser(uid)) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier."));
        }
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> updateProfile(@NonNull UserProfileChangeRequest request) {
        if (request.setName) server().setField(uid, "displayName", request.displayName);
        if (request.setPhoto) server().setField(uid, "photoUrl", request.photoUri == null ? null : request.photoUri.toString());
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> updateEmail(@NonNull String email) {
        try {
            server().changeEmail(uid, email);
            return Tasks.forResult(null);
        } catch (FirebaseAuthException e) {
            return Tasks.forException(e);
        }
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        Object c = server().field(uid, "claims");
        Map<String, Object> claims = new HashMap<>();
        if (c instanceof Map) claims.putAll((Map<String, Object>) c);
        claims.put("user_id", uid);
        return Tasks.forResult(new GetTokenResult(server().idToken(uid), claims));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FirebaseUser && ((FirebaseUser) o).uid.equals(uid);
    }

    @Override
    public int hashCode() {
        return uid.hashCode();
    }
}
