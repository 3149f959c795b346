package de.zalnenia.repository;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.gson.Gson;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.logging.DiagnosticKeys;
import de.zalnenia.backend.logging.diag.DiagEventType;
import de.zalnenia.backend.logging.diag.DiagRing;
import de.zalnenia.backend.usermanagement.FirebaseUserManagement;
import de.zalnenia.model.Coach;
import de.zalnenia.model.CoachMetrics;
import de.zalnenia.model.UserStatsData;
import de.zalnenia.utils.CoachDataParser;
import de.zalnenia.utils.UserStatsType;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class StatsRepository implements ListenerRegistry.TeardownAware {

    // listener handle
    private ListenerRegistration currentListener;

    // auth state listener that tears down the stats listener on sign-out
    private FirebaseAuth.AuthStateListener authStateListener;

    // diagnostics counter flag
    private boolean counterIncremented = false;

    /**
     * Callback interface for receiving stats updates or errors.
     */
    public interface StatsCallback {
        /**
         * Invoked when stats data is successfully retrieved and parsed.
         *
         * @param data The parsed statistics object
         * @param type The type of stats retrieved
         */
        void onDataReceived(UserStatsData data, UserStatsType type);

        /**
         * Invoked when an error occurs during retrieval.
         *
         * @param error The exception describing the failure
         */
        void onError(Exception error);

        /**
         * Invoked when no data is present for the given document.
         *
         * @param type The type of stats attempted to be loaded
         */
        void onNoData(UserStatsType type);
    }

    public StatsRepository() {}

    /**
     * Begins listening for changes to a specific user stats path in Firestore.
     * This method is safe to call multiple times it will automatically remove
     * any existing listener before attaching a new one to prevent duplicate updates.
     *
     * @param dbPath   The full path to the Firestore stats document
     * @param type     The type of stats being observed
     * @param callback A {@link StatsCallback} for receiving data updates or errors
     */
    public void observeStats(String dbPath, UserStatsType type, StatsCallback callback) {
        if (currentListener != null) {
            Timber.i("Removing existing stats listener before attaching new one — Path: %s | Type: %s", dbPath, type);
            removeListener("observeStats_reattach");
        }

        FirebaseUserManagement userManager = ErgoApplication.getUserManager();
        if (userManager == null || !userManager.isUser()) {
            Timber.e("Cannot observe stats: No Firebase user is currently signed in.");
            callback.onError(new Exception("User not authenticated with Firebase"));
            return;
        }

        if (dbPath == null || dbPath.isEmpty() || dbPath.contains("/null/")) {
            Timber.e("Cannot observe stats: Invalid database path: %s", dbPath);
            callback.onError(new Exception("Invalid stats path: User UID missing"));
            return;
        }

        Timber.i("Observing stats — Path: %s | Type: %s", dbPath, type);
        currentListener = FirebaseFirestore.getInstance()
                .document(dbPath)
                .addSnapshotListener((snapshot, e) -> {
                    if(ErgoApplication.getNetworkConnection() != null) {
                        ErgoApplication.getNetworkConnection().clearUpdateBackoff();
                    }

                    if (e != null) {
                        if (isBenignPermissionDenied(e)) {
                            Timber.w("Stats listener rejected with PERMISSION_DENIED (benign — sign-out/token transition) — Path: %s | Type: %s", dbPath, type);
                            removeListener("permission_denied");
                            return;
                        }
                        Timber.e(e, "Firestore error while observing stats — Path: %s | Type: %s", dbPath, type);
                        callback.onError(e);
                        return;
                    }

                    if (snapshot == null || !snapshot.exists()) {
                        Timber.w("No stats data found (snapshot null or doesn't exist) — Path: %s | Type: %s", dbPath, type);
                        callback.onNoData(type);
                        return;
                    }

                    UserStatsData stats = snapshot.toObject(UserStatsData.class);

                    if (stats != null) {
                        String json = new Gson().toJson(snapshot.getData());
                        Timber.d("json response data %s", json);

                        CoachDataParser coachDataParser = new CoachDataParser(json);
                        double totalCoachEasy = coachDataParser.getCoachEasyTotal();
                        int totalCoachEasyWorkout = coachDataParser.getCoachEasyWorkouts();

                        if (stats.getCoach() == null) {
                            stats.setCoach(new Coach());
                        }
                        if (stats.getCoach().getEasy() == null) {
                            stats.getCoach().setEasy(new CoachMetrics());
                        }

                        stats.getCoach().getEasy().setTotal(totalCoachEasy);
                        stats.getCoach().setWorkouts(totalCoachEasyWorkout);
                        Timber.d("fetch total coach easy %s and total workout %s",
                                stats.getCoach().getEasy().getTotal(),
                                stats.getCoach().getWorkouts());

                        Timber.d("Stats data received — Path: %s | Type: %s | Duration: %d ms | Distance: %.2f m | Calories: %.2f kcal | Workouts: %d",
                                dbPath, type, stats.getDurationMs(),
                                stats.getDistanceMeters(), stats.getCaloriesKCal(), stats.getWorkoutCount());

                        callback.onDataReceived(stats, type);
                    } else {
                        Timber.w("Parsed stats data is null — Path: %s | Type: %s", dbPath, type);
                        callback.onNoData(type);
                    }
                });

        // register with ListenerRegistry so a global teardown also removes this listener,
        // and attach an AuthStateListener so the listener tears itself down on sign-out
        ListenerRegistry.register(this);
        attachAuthStateListener();
        if (!counterIncremented) {
            counterIncremented = true;
            DiagnosticKeys.incrementFirestoreListeners();
            Map<String, String> attrs = new HashMap<>();
            attrs.put("owner", "StatsRepository");
            attrs.put("type", String.valueOf(type));
            DiagRing.log(DiagEventType.LISTENER_REGISTERED, "StatsRepository.observeStats", attrs);
        }
    }

    /**
     * returns true only for permission denied errors, which are treated as benign (sign-out or token transition).
     * All other errors must still propagate to the caller.
     */
    private static boolean isBenignPermissionDenied(final Exception e) {
        return e instanceof FirebaseFirestoreException
                && ((FirebaseFirestoreException) e).getCode()
                == FirebaseFirestoreException.Code.PERMISSION_DENIED;
    }

    /**
     * attaches a FirebaseAuth.AuthStateListener that tears down this instance's listener when the user signs out.
     */
    private void attachAuthStateListener() {
        if (this.authStateListener != null) {
            return;
        }
        this.authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(final FirebaseAuth firebaseAuth) {
                if (firebaseAuth.getCurrentUser() == null) {
                    Timber.i("StatsRepository: auth state changed to signed-out, tearing down listener");
                    removeListener("auth_signed_out");
                }
            }
        };
        try {
            FirebaseAuth.getInstance().addAuthStateListener(authStateListener);
        } catch (final Throwable t) {
            Timber.w(t, "StatsRepository: failed to attach AuthStateListener");
            authStateListener = null;
        }
    }

    private void detachAuthStateListener() {
        if (this.authStateListener == null) {
            return;
        }
        try {
            FirebaseAuth.getInstance().removeAuthStateListener(authStateListener);
        } catch (final Throwable t) {
            Timber.w(t, "StatsRepository: failed to remove AuthStateListener");
        }
        authStateListener = null;
    }

    /**
     * Removes any active Firestore stats listener.
     * Ensures resources are freed when stats observation is no longer needed.
     */
    public void removeListener() {
        removeListener("manual");
    }

    /**
     * Removes the active Firestore stats listener and detaches all coordination listeners, unregisters from ListenerRegistry, and fires the LISTENER_REMOVED diagnostic
     * event. Accepts a reason string (e.g. "permission_denied", "auth_signed_out", "manual")
     * for diagnostic logging. Safe to call when no listener is attached: idempotent, no crashes or double-decrements.
     */
    private synchronized void removeListener(final String reason) {
        if (currentListener != null) {
            Timber.i("Removing active stats listener (reason=%s)", reason);
            try {
                currentListener.remove();
            } catch (final Throwable t) {
                Timber.w(t, "StatsRepository: currentListener.remove() threw");
            }
            currentListener = null;
        } else {
            Timber.d("No active stats listener to remove (reason=%s)", reason);
        }
        detachAuthStateListener();
        ListenerRegistry.unregister(this);
        if (counterIncremented) {
            counterIncremented = false;
            DiagnosticKeys.decrementFirestoreListeners();
            final java.util.Map<String, String> attrs = new java.util.HashMap<>();
            attrs.put("owner", "StatsRepository");
            attrs.put("reason", reason);
            DiagRing.log(DiagEventType.LISTENER_REMOVED, "StatsRepository.removeListener", attrs);
        }
    }

    // ListenerRegistry.TeardownAware
    @Override
    public void tearDownListeners(final String reason) {
        removeListener(reason);
    }
}
