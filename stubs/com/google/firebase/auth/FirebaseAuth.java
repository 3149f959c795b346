// Stand-in for Firebase Auth's FirebaseAuth: e-mail/password and custom-token sign-in against the local accounts (LocalAuthServer).
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.local.LocalFiles;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final String appKey = LocalFiles.appKey();
    private final List<AuthStateListener> authStateListeners = new CopyOnWriteArrayList<>();
    private final List<IdTokenListener> idTokenListeners = new CopyOnWriteArrayList<>();

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    public interface IdTokenListener {
        void onIdTokenChanged(@NonNull FirebaseAuth auth);
    }

    private FirebaseAuth() {
    }

    @NonNull
    public static FirebaseAuth getInstance() {
        // Asked before the lock: asking may wait for the app's making, whose onCreate asks for this.
        String appKey = LocalFiles.appKey();
        synchronized (FirebaseAuth.class) {
            if (instance == null || !instance.appKey.equals(appKey)) instance = new FirebaseAuth();
            return instance;
        }
    }

    @NonNull
    public static FirebaseAuth getInstance(@NonNull FirebaseApp app) {
        // The app argument is ignored, so every app gets the one instance for the current app key;
        // the real method keeps a separate instance for each FirebaseApp.
        return getInstance();
    }

    @Nullable
    public FirebaseUser getCurrentUser() {
        String uid = LocalAuthServer.get().currentUid();
        return uid == null ? null : new FirebaseUser(uid);
    }

    @Nullable
    public String getUid() {
        return LocalAuthServer.get().currentUid();
    }

    public void addAuthStateListener(@NonNull AuthStateListener listener) {
        authStateListeners.add(listener);
        LocalFiles.post(() -> {
            if (authStateListeners.contains(listener)) listener.onAuthStateChanged(this);
        });
    }

    public void removeAuthStateListener(@NonNull AuthStateListener listener) {
        authStateListeners.remove(listener);
    }

    public void addIdTokenListener(@NonNull IdTokenListener listener) {
        idTokenListeners.add(listener);
        LocalFiles.post(() -> {
            if (idTokenListeners.contains(listener)) listener.onIdTokenChanged(this);
        });
    }

    public void removeIdTokenListener(@NonNull IdTokenListener listener) {
        idTokenListeners.remove(listener);
    }

    private void notifyListeners() {
        for (AuthStateListener l : authStateListeners) {
            LocalFiles.post(() -> {
                if (authStateListeners.contains(l)) l.onAuthStateChanged(this);
            });
        }
        for (IdTokenListener l : idTokenListeners) {
            LocalFiles.post(() -> {
                if (idTokenListeners.contains(l)) l.onIdTokenChanged(this);
            });
        }
    }

    private interface SignIn {
        String run() throws FirebaseAuthException;
    }

    /**
     * The sign-in runs synchronously on the caller's thread, and the returned task is already
     * complete; the real FirebaseAuth completes it later, after a server round trip.
     */
    private Task<AuthResult> signIn(SignIn s) {
        try {
            final FirebaseUser user = new FirebaseUser(s.run());
            notifyListeners();
            return Tasks.forResult(() -> user);
        } catch (FirebaseAuthException e) {
            return Tasks.forException(e);
        }
    }

    @NonNull
    public Task<AuthResult> createUserWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        return signIn(() -> LocalAuthServer.get().signUp(email, password));
    }

    @NonNull
    public Task<AuthResult> signInWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        return signIn(() -> LocalAuthServer.get().signInWithPassword(email, password));
    }

    @NonNull
    public Task<AuthResult> signInWithCustomToken(@NonNull String token) {
        return signIn(() -> LocalAuthServer.get().signInWithCustomToken(token));
    }

    /** Records the request (LocalAuthServer.passwordResetRequests); no e-mail leaves this machine. */
    @NonNull
    public Task<Void> sendPasswordResetEmail(@NonNull String email) {
        try {
            LocalAuthServer.get().recordPasswordReset(email);
            return Tasks.forResult(null);
        } catch (FirebaseAuthException e) {
            return Tasks.forException(e);
        }
    }

    public void signOut() {
        boolean was = LocalAuthServer.get().currentUid() != null;
        LocalAuthServer.get().signOut();
        if (was) notifyListeners();
    }
}
