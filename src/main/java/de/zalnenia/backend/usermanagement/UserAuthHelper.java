/*
 * Connects the auth event LiveData of FirebaseUserManagement to a single UserAuthListener,
 * following a LifecycleOwner. observeLifecycle registers this object, ON_START subscribes one
 * reused observer with observeForever, and ON_STOP unsubscribes it. Each event becomes
 * onUserSignedIn with a non-null user, or onUserSignedOut otherwise.
 */
package de.zalnenia.backend.usermanagement;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.firebase.auth.FirebaseUser;

import de.zalnenia.frontend.event.UserAuthEvent;

import timber.log.Timber;

/**
 * Helper class that listens to Firebase auth state,
 * registers an observer on LiveData immediately (ON_START),
 * and communicates sign-in / sign-out events to a listener.
 */
public class UserAuthHelper implements LifecycleObserver {

    private static final String TAG = "[UserAuthHelper]";

    public interface UserAuthListener {
        void onUserSignedIn(FirebaseUser user);
        void onUserSignedOut();
    }

    /**
     * May be null or replaced at any time. Events that arrive while it is null are logged and
     * dropped, and they are not delivered again once a listener is set.
     */
    private UserAuthListener listener;
    /**
     * Built on the first ON_START and kept afterwards, so stopListening removes the exact instance
     * that was registered.
     */
    private Observer<UserAuthEvent> authObserver;
    private final FirebaseUserManagement userManagement;

    public UserAuthHelper(FirebaseUserManagement userManagement) {
        this.userManagement = userManagement;
        Timber.d("%s Initialized with FirebaseUserManagement", TAG);
    }

    public void setListener(UserAuthListener listener) {
        this.listener = listener;
        Timber.d("%s Listener attached: %s", TAG, listener != null ? listener.getClass().getSimpleName() : "null");
    }

    public void observeLifecycle(LifecycleOwner owner) {
        owner.getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void startListening() {
        Timber.i("%s ON_START: Attaching auth observer.", TAG);
        if (authObserver == null) {
            authObserver = event -> {
                Timber.d("%s Auth event received: %s", TAG, event != null ? "non-null" : "null");

                if (listener == null) {
                    Timber.w("%s No listener attached — ignoring auth event", TAG);
                    return;
                }

                // A null event, a signed-out event and a signed-in event with no user all end in
                // onUserSignedOut.
                if (event != null && event.isSignedIn()) {
                    FirebaseUser user = event.getUser();
                    Timber.i("%s User signed in — UID: %s | Email: %s", TAG, user != null ? user.getUid() : "null", user != null ? user.getEmail() : "null");

                    if (user != null) {
                        listener.onUserSignedIn(user);
                    } else {
                        Timber.w("%s Auth event indicated signed-in but user object is null", TAG);
                        listener.onUserSignedOut();
                    }
                } else {
                    Timber.i("%s User signed out or no active session", TAG);
                    listener.onUserSignedOut();
                }
            };
        }

        // observeForever is not bound to any lifecycle, so events keep arriving until
        // stopListening removes the observer. LiveData also delivers its current value right away
        // if one is set.
        userManagement.getUserAuthEventLiveData().observeForever(authObserver);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void stopListening() {
        Timber.i("%s ON_STOP: Removing auth observer.", TAG);
        if (authObserver != null) {
            userManagement.getUserAuthEventLiveData().removeObserver(authObserver);
        }
    }

    /**
     * Only clears the listener. The LiveData subscription stays active until ON_STOP.
     */
    public void removeListener() {
        this.listener = null;
    }
}
