/*
 * Immutable event holding a Firebase user, where null means signed out; isSignedIn and toString
 * both derive from that null check.
 */
package de.zalnenia.frontend.event;

import com.google.firebase.auth.FirebaseUser;

/**
 * Event carrying the current firebase user (null when signed out)
 */
public final class UserAuthEvent {
    private final FirebaseUser user;

    public UserAuthEvent(FirebaseUser user) {
        this.user = user;
    }

    @Override
    public String toString() {
        // Prints only the sign-in flag and uid.
        return "UserAuthEvent{" +
            "signedIn=" + isSignedIn() +
            ", uid=" + (user != null ? user.getUid() : "null") +
            '}';
    }

    public FirebaseUser getUser() {
        return user;
    }

    public boolean isSignedIn() {
        return user != null;
    }
}
