/*
 * Tracks the Firebase Auth session, decides whether the signed-in account counts as a real user,
 * and relays every auth change to the app's own listeners. The constructor registers this object
 * with FirebaseAuth, so Firebase drives onAuthStateChanged, which sets isUser and displayName,
 * loads the allowed boolean claims, reads per-user Realtime Database flags and starts the first
 * incremental workout download. The workout paths (incremental paging, full history sync and
 * reconciliation against Firestore) share the pagination fields and one single-thread executor
 * that serializes SQLite reads and writes, and they post their completion callbacks to the main
 * thread. Sign-out and token login work through the same listener relay: signOut makes Firebase
 * report a signed-out state, and a one-shot relayed listener then starts the token sign-in.
 */
package de.zalnenia.backend.usermanagement;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldPath;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.RFID;
import de.zalnenia.backend.hardware.heartrate.HeartRateMonitor;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.logging.DiagnosticKeys;
import de.zalnenia.backend.logging.EventLogger;
import de.zalnenia.backend.logging.database.WorkoutSummaryHelper;
import de.zalnenia.backend.logging.diag.DiagEventType;
import de.zalnenia.backend.logging.diag.DiagRing;
import de.zalnenia.backend.server.RealtimeDatabase;
import de.zalnenia.frontend.activities.startmenu.LoginDialog;
import de.zalnenia.frontend.custumviews.Notification;
import de.zalnenia.frontend.custumviews.SettingsNotification;
import de.zalnenia.frontend.event.UserAuthEvent;
import de.zalnenia.model.FitWorkoutData;
import de.zalnenia.repository.ListenerRegistry;
import de.zalnenia.utils.FitFileDownloader;
import de.zalnenia.utils.FitFileExtensionsKt;
import de.zalnenia.utils.FitFileParser;
import de.zalnenia.utils.LocaleHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

import timber.log.Timber;

/**
 * Firebase calls onAuthStateChanged and onIdTokenChanged directly. The app's own listeners only
 * hear about auth changes through tellAuthStateListeners, after this class has updated isUser and
 * displayName.
 */
public class FirebaseUserManagement implements FirebaseAuth.AuthStateListener, FirebaseAuth.IdTokenListener, LoginDialog.LoginDialogCallback {

    public static final String TAG="Auth";
    /**
     * onIdTokenChanged posts to it on every token change, including sign-out with a null user.
     * postValue works from any thread, and observers only see the latest value.
     */
    private final MutableLiveData<UserAuthEvent> userAuthEventLiveData = new MutableLiveData<>();
    // Re-entrance guard: a nested tellAuthStateListeners() call on the thread that is already
    // dispatching is skipped (not deferred). Per-thread scope means only genuine nested calls
    // on the dispatching thread are suppressed.
    private final ThreadLocal<Boolean> dispatchingAuthState = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            // Each thread starts out as not dispatching, so the first relay on any thread always
            // goes through.
            return Boolean.FALSE;
        }
    };
    private static final int RC_SIGN_IN_GOOGLE=5342;

    /**
     * The claim names double as keys in userClaims and as entries in the allowlist below.
     */
    public static final String CLAIM_NAME_RESISTANCE_DESIGN_USER="resistanceDesignUser";
    public static final String CLAIM_NAME_RESISTANCE_ADMIN="resistanceAdmin";
    public static final String CLAIM_NAME_BOAT_SPEED_ADMIN="boatSpeedAdmin";
    public static final String CLAIM_NAME_ROUTE_TESTER = "routeTester";

    /**
     * loadClaims stores only claims named here. Any other claim in the ID token is logged as
     * ignored and never reaches userClaims.
     */
    private static final String[] knownBooleanUserClaims = {CLAIM_NAME_RESISTANCE_DESIGN_USER,CLAIM_NAME_RESISTANCE_ADMIN, CLAIM_NAME_BOAT_SPEED_ADMIN, CLAIM_NAME_ROUTE_TESTER};


   /**
    * Assigned in the constructor and again on the registration thread. onDestroy is the only
    * method here that checks it for null before use.
    */
   FirebaseAuth fauth;
   /**
    * True only after onAuthStateChanged has seen a non-anonymous user whose email is not the
    * shared service address. It gates getIfisUser, getPhotoUrl and every permission check.
    */
   private boolean isUser=false;
   /**
    * Reset to an empty string whenever the account is not a real user. For a real user it takes
    * Auth's display name, which can be null, and the backfill is triggered in that case.
    */
   private String displayName="";
   /**
    * Mirrors users/<uid>/storeUIConfig in the Realtime Database. It is read once per sign-in and
    * written by setAutoSaveRowingUIConfigEnabled.
    */
   boolean storeUIconfig = false;

    private final String authID = "";

    /**
     * An account signed in with this email is treated as signed out: isUser stays false and the
     * auth state is reported as "signed_out".
     */
    private static final String staticMail = "app@service.example";
    private static final String staticPassword = "<PASSWORD>";
    // Firestore (database for workouts)
    private final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    /**
     * Cursor for startAfter. It is set to the last document of each non-empty page in
     * executeFirestoreWorkoutQuery and cleared when a first batch starts.
     */
    private DocumentSnapshot lastWorkoutSnapshot = null;
    /**
     * Set to true only when the last page came back full. With exactly 10 remaining workouts, the
     * next request returns an empty page and that sets this to false.
     */
    private boolean hasMoreRemoteWorkouts = false;
    /**
     * Volatile because Firestore callbacks and bgExecutor tasks both read and write it. It keeps
     * syncAllUserWorkoutsFromFirebase from starting a second chain of pages.
     */
    private volatile boolean fullSyncInProgress = false;
    /**
     * When true, {@link #fetchUserWorkoutsFromFirebase} pages older cloud workouts below the
     * oldest workout already in the local DB (recovery path when {@code whereGreaterThan} found nothing new).
     */
    private boolean paginateOlderRemoteWorkouts = false;
    /** Exclusive upper bound for older-history pagination (= oldest local {@code beginMs}). */
    private long olderRemoteUpperBoundBeginMs = 0L;

    /** Firestore page size. */
    private static final int WORKOUT_DOWNLOAD_PAGE_SIZE = 10;

    /** Single-thread executor for background Firebase download + SQLite saves. */
    private final ExecutorService bgExecutor = Executors.newSingleThreadExecutor();

    /** Posts callbacks back to the main thread. */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Cleared at the start of each loadClaims call and refilled when the token task completes.
     * Until then, every can* method returns false.
     */
    private final Map<String, Boolean> userClaims=new HashMap<>();


    /**
     * add and remove lock on this list explicitly so that the contains-then-add pair happens in
     * one step. Dispatch copies the list under the same lock.
     */
    private final List<FirebaseAuth.AuthStateListener> listeners= Collections.synchronizedList(new ArrayList<FirebaseAuth.AuthStateListener>());


    /**
     * Firebase invokes an AuthStateListener once when it is added. The registration on the new
     * thread therefore leads to an onAuthStateChanged call with the persisted session shortly
     * after construction, and no auth callbacks arrive before that thread runs.
     */
    public FirebaseUserManagement(final Context c){
        // FirebaseAuth is obtained here, and again with the listeners registered on a separate thread.
        try {
            fauth = FirebaseAuth.getInstance();
        }catch (Exception e){
            Timber.e(e,"Failed to load fb usermanagement");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fauth = FirebaseAuth.getInstance();
                    fauth.addAuthStateListener(FirebaseUserManagement.this);
                    fauth.addIdTokenListener(FirebaseUserManagement.this);
                }catch (Exception e){
                    Timber.e(e,"Failed to load fb usermanagement");
                }
            }
        }).start();
    }





    /**
     * The checks run in a fixed order: no user, then anonymous, then the shared service account,
     * each ending in a signed-out relay. Only an account that passes all of them becomes a real
     * user. It then gets its claims loaded, listeners told, the HR monitor informed, the name
     * backfilled if missing, the storeUIConfig flag read and the first workout batch fetched.
     */
    @Override
    public void onAuthStateChanged(@NonNull final FirebaseAuth firebaseAuth) {
        Timber.i("AuthState changed");
        boolean hasUser = firebaseAuth.getCurrentUser() != null;
        Crashlytics.log("[Auth] onAuthStateChanged user=" + (hasUser ? "present" : "null"));
        DiagRing.log(DiagEventType.AUTH_STATE_CHANGED, hasUser ? "user present" : "user null", Collections.singletonMap("hasUser", Boolean.toString(hasUser)));
        if (firebaseAuth.getCurrentUser()==null){
            Timber.w("currentuser is null");
            displayName="";
            isUser=false;
            DiagnosticKeys.setAuthState("signed_out");
            tellAuthStateListeners(firebaseAuth);
            return;
        }

        String uid = firebaseAuth.getCurrentUser().getUid();

        Timber.d("Got uid %s", (uid!=null?uid:" none "));
        FirebaseUser fUser=firebaseAuth.getCurrentUser();
        // getCurrentUser is read again here, so the user is checked a second time before it is
        // dereferenced.
        if (fUser==null){
            Timber.w("No user associated");
            isUser=false;
            displayName="";
            DiagnosticKeys.setAuthState("signed_out");
            tellAuthStateListeners(firebaseAuth);
            return;
        }

        if (fUser.isAnonymous()){
            Timber.w("This user is anonymous");
            isUser=false;
            displayName="";
            DiagnosticKeys.setAuthState("anonymous");
            tellAuthStateListeners(firebaseAuth);
            return;
        }


        // A null email may simply mean the provider did not fill it in yet. Only the shared
        // service email ends the method here.
        if (fUser.getEmail()==null || fUser.getEmail().equalsIgnoreCase(staticMail)){

            if(fUser.getEmail()!=null) {
                Timber.w("This user is default");
                 displayName = "";
                isUser = false;
                DiagnosticKeys.setAuthState("signed_out");
                tellAuthStateListeners(firebaseAuth);
                return;
            }
            Timber.w("no email ");
            // Each provider entry that carries an email starts an updateEmail call. The returned
            // tasks are not awaited, so the rest of this pass runs with the email still null.
            for (UserInfo info:fUser.getProviderData()){

                Timber.w("User Info %s",info.getEmail());
                if (info.getEmail()!=null){
                    fUser.updateEmail(info.getEmail());
                }
            }
        }
        // Reaching this point means the account is a real, non-anonymous user.
        isUser = true;
        displayName = fUser.getDisplayName();
        // The claims arrive asynchronously, so the listeners told on the next lines may still see
        // every can* method returning false.
        loadClaims(fUser);
        Timber.w("Logged in as %s", displayName);
        DiagnosticKeys.setAuthState("signed_in");
        // Listeners are notified before storeUIconfig and the workouts load, so they can observe
        // those values still at their defaults.
        tellAuthStateListeners(firebaseAuth);
        // Give the HR monitor the signed-in uid. Guarded.
        try {
            HeartRateMonitor hrm = ErgoApplication.getHeartRateMonitor();
            if (hrm != null && uid != null) {
                hrm.onUserSignIn(uid);
            }
        } catch (Exception e) {
            Timber.w(e, "ED-7634: HR onUserSignIn failed");
        }


        // Back-fill Auth ``displayName`` from RTDB when it is missing.
        if (displayName == null || displayName.isEmpty()) {
            backfillMissingAuthDisplayName(fUser, firebaseAuth);
        }



        // The Users ui prefs tells us if the user wants our UI configs to be saved
        DatabaseReference ref= RealtimeDatabase.getMasterDB().getReference("users/"+FirebaseUserManagement.this.getIfisUser()+"/storeUIConfig");


        ref.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A missing node means the user never opted in, so the flag falls back to false.
                // If the read is cancelled, the previous value is kept.
                if (dataSnapshot.exists()){
                    storeUIconfig = dataSnapshot.getValue(Boolean.class);
                }else {
                    storeUIconfig = false;
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Timber.w("failed to update the storeUiConfig %s",databaseError.getMessage());

            }
        });




        // This starts an incremental restore from the newest locally held workout. Calling it on
        // each sign-in also resets the pagination state.
        fetchUserWorkoutsFromFirebase(getIfisUser(), true);

        EventLogger.logLogin(ErgoApplication.getInstance());
        Crashlytics.log("User logged in");
    }

    /**
     * If the signed-in account has no Auth ``displayName``, read the name stored in
     * Firebase RTDB once and mirror it to Auth ({@link UserProfileChangeRequest}).
     */
    private void backfillMissingAuthDisplayName(FirebaseUser fUser,
                                                @NonNull FirebaseAuth firebaseAuth) {
        // The read is a single-value event, so the name is fetched once per sign-in and not
        // tracked afterwards.
        if (fUser == null) {
            return;
        }
        DatabaseReference ref = RealtimeDatabase.getMasterDB()
                .getReference("users/" + getIfisUser() + "/name");
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String name = snapshot.getValue(String.class);
                // A missing or empty RTDB name leaves Auth untouched and triggers no second relay.
                if (name == null || name.isEmpty()) {
                    return;
                }
                UserProfileChangeRequest update = new UserProfileChangeRequest.Builder()
                        .setDisplayName(name)
                        .build();
                fUser.updateProfile(update)
                        .addOnSuccessListener(aVoid -> {
                            // The field changes only after Auth has accepted the profile update,
                            // so displayName never shows a name that Auth rejected.
                            FirebaseUserManagement.this.displayName = name;
                            Timber.i("back-filled missing Auth display name from RTDB: %s", name);
                            tellAuthStateListeners(firebaseAuth);
                        })
                        .addOnFailureListener(e ->
                                Timber.w(e, "Efailed to back-fill Auth display name"));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Timber.w("failed to read RTDB name for back-fill: %s", error.getMessage());
            }
        });
    }

    /**
     * Returns true only for a real user whose ID token carries the resistanceDesignUser claim set
     * to Boolean true. A missing claim counts as false.
     */
    public boolean canUseResistanceDesigner(){
        if (!isUser){
            return false;
        }else {
            return Boolean.TRUE.equals(userClaims.getOrDefault(FirebaseUserManagement.CLAIM_NAME_RESISTANCE_DESIGN_USER, false));
        }
    }

    /**
     * Same rule as above, applied to the resistanceAdmin claim.
     */
    public boolean canChangeResistanceDesign(){
        if (!isUser){
            return false;
        }else {
            return Boolean.TRUE.equals(userClaims.getOrDefault(FirebaseUserManagement.CLAIM_NAME_RESISTANCE_ADMIN, false));
        }
    }

    /**
     * Same rule as above, applied to the boatSpeedAdmin claim.
     */
    public boolean canChangeBoatSpeedFactor() {
        if (!isUser){
            return false;
        }else {
            return Boolean.TRUE.equals(userClaims.getOrDefault(FirebaseUserManagement.CLAIM_NAME_BOAT_SPEED_ADMIN, false));
        }
    }


    /**
     * The map is cleared first so that one account's permissions never survive into the next.
     * getIdToken(true) forces a token refresh, so claims recently changed on the server are picked
     * up.
     */
    private void loadClaims(FirebaseUser fUser){
        userClaims.clear();
        if (fUser==null){
            return;
        }
        try {
            Task<com.google.firebase.auth.GetTokenResult> claimsTask = fUser.getIdToken(true);
            claimsTask.addOnCompleteListener(task -> {
                        try {
                            // getResult on a failed task throws, and the outer catch logs that. A
                            // token without claims leaves userClaims empty.
                            Map<String, Object> claims = task.getResult() != null ? task.getResult().getClaims() : null;
                            if (claims == null) return;
                            List<String> all_claims = Arrays.asList(knownBooleanUserClaims);
                            StringBuilder logMessage = new StringBuilder();
                            for (String k : claims.keySet()) {
                                Timber.v("Found claim %s with value %s", k, claims.get(k));
                                // check if we know the claim and want to store it
                                if (k != null && all_claims.contains(k)) {
                                    // Any value that is not a Boolean true is stored as false. For
                                    // example, a resistanceAdmin claim of "yes" fails the cast, is
                                    // logged, and is stored as false.
                                    boolean claim_value = false;
                                    try {
                                        if (claims.get(k) != null && ((Boolean) claims.get(k))) {
                                            claim_value = true;
                                        }
                                    } catch (Exception e) {
                                        logMessage.append("Ignoring error on ").append(k).append(", ");
                                    }
                                    userClaims.put(k, claim_value);

                                } else {
                                    if (k != null) {
                                        logMessage.append("Ignoring unused (claim) ").append(k).append(", ");
                                    }
                                }
                            }
                            // All skipped and erroring claims are collected into one log line
                            // instead of one line per claim.
                            Timber.i(logMessage.toString());


                        } catch (Exception e) {
                            Timber.e(e);
                        }
                    })
                    .addOnFailureListener(task -> {

                    });

        }catch (Exception e){
            Timber.e(e);
        }

    }

    /**
     * Each change posts a new UserAuthEvent, including a null user after sign-out, so observers
     * can tell a refresh from a sign-out.
     */
    @Override
    public void onIdTokenChanged(@NonNull FirebaseAuth firebaseAuth) {
        FirebaseUser user = firebaseAuth.getCurrentUser();
        userAuthEventLiveData.postValue(new UserAuthEvent(user));

        Timber.d("Id token changed ! %s is now logged in !", firebaseAuth.getUid());
        // Non-null current user == a successful refresh; null == the token was cleared.
        if (user != null) {
            DiagnosticKeys.recordAuthTokenRefresh();
            DiagRing.log(DiagEventType.TOKEN_REFRESH_RESULT, "id token refreshed", null);
        } else {
            DiagRing.log(DiagEventType.TOKEN_REFRESH_RESULT, "id token cleared (user null)", null);
        }
    }

    /**
     * Relay auth state to every registered listener, dropping a re-entrant call made on the same thread
     * (see {@link #dispatchingAuthState}). The listener set is already thread-safe via the synchronized
     * wrapper, and the snapshot keeps delivery outside that lock.
     */
    private void tellAuthStateListeners(FirebaseAuth firebaseAuth){
        if (Boolean.TRUE.equals(dispatchingAuthState.get())) {
            Timber.w("[Auth] dropping re-entrant tellAuthStateListeners on thread=%s", Thread.currentThread().getName());
            DiagRing.log(DiagEventType.AUTH_STATE_CHANGED, "reentrant dispatch dropped", Collections.singletonMap("thread", Thread.currentThread().getName()));
            return;
        }
        // The flag is set before the loop and cleared in finally, so a listener that throws cannot
        // leave this thread stuck in the "dispatching" state.
        dispatchingAuthState.set(Boolean.TRUE);
        try {
            if (listeners != null) {
                final List<FirebaseAuth.AuthStateListener> snapshot;
                synchronized (listeners) {
                    // Delivery iterates a copy, so a listener can remove itself during its own
                    // callback without disturbing the loop. attemptToLoginFromToken's listener
                    // relies on this.
                    snapshot = new ArrayList<FirebaseAuth.AuthStateListener>(listeners);
                }
                for (FirebaseAuth.AuthStateListener listener : snapshot) {
                    try {
                        listener.onAuthStateChanged(firebaseAuth);
                    } catch (Throwable t) {
                        // Shield against a misbehaving listener crashing the dispatch loop.
                        Timber.w(t, "Failed to relay auth state to listener");
                    }
                }
            }
        } catch (ConcurrentModificationException e) {
            Timber.e(e, "failed to delvier auth data to listeners ! ");
        } catch (Throwable t) {
            Timber.e(t, "[Auth] outer dispatch failure");
        } finally {
            dispatchingAuthState.set(Boolean.FALSE);
        }
    }





    /**
     * Adding a listener that is already registered does nothing, so a listener never receives a
     * relay twice. Equality is decided by the listener's equals.
     */
    public void addAuthStateListener(FirebaseAuth.AuthStateListener l){
        synchronized (listeners){
            if (!listeners.contains(l)) {
                listeners.add(l);
            }
        }
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void removeAuthStateListener(FirebaseAuth.AuthStateListener l){
        synchronized (listeners){
            try {
                listeners.remove(l);
            }catch (Exception e){
                Timber.e(e,"Severe error on Remove");
            }
        }
    }


    /**
     * Returns null for any account that is not a real user, including the shared service account.
     */
    public Uri getPhotoUrl(){
        if (isUser){
           return fauth.getCurrentUser().getPhotoUrl();
        }else {
            return null;
        }
    }

    /**
     * Does nothing unless the account is a real user. Turning the option off also deletes the
     * stored users/<uid>/uiprefs node.
     */
    public void setAutoSaveRowingUIConfigEnabled(boolean enabled) {
        if (!isUser()) {
            return;
        }
        FirebaseDatabase masterDB = RealtimeDatabase.getMasterDB();
        DatabaseReference storeRef = masterDB.getReference("users/" + getIfisUser() + "/storeUIConfig");
        storeRef.setValue(enabled);

        if (!enabled) {
            String uid = ErgoApplication.getUserManager().getIfisUser();
            DatabaseReference uiPrefsRef = masterDB.getReference(String.format("users/%s/uiprefs", uid));
            uiPrefsRef.setValue(null);
        }
        // The local flag changes right away without waiting for the database writes to finish.
        storeUIconfig = enabled;
    }

    public boolean isUser() {
        return isUser;
    }

    public boolean isAutoSaveRowingUIConfigEnabled(){
        return storeUIconfig;
    }

    /**
     * Returns the Firebase uid for a real user and null in every other case. Callers use a null
     * result to mean "no user data path".
     */
    public String getIfisUser(){
        /*
            This is to reference the userdata to a user(uid)
         */
        if (!isUser){
            Timber.d("getIfisUser: is no user->null");
            return null;
        }else {
            if (fauth.getCurrentUser() == null){
                Timber.d("getIfisUser: current user is null");
                return null;
            }
            Timber.d("getIfisUser: current user uid is %s", fauth.getCurrentUser().getUid());
            return fauth.getCurrentUser().getUid();
        }
    }



    /**
     * An ApiException is logged with its status code, and nothing else happens for that sign-in
     * attempt.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            firebaseAuthWithGoogle(account);

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Timber.w("signInResult:failed code=%s", e.getStatusCode());

        }
    }

    /**
     * Verifies every local workout that was marked as cloud-synced against Firestore via
     * batched {@code whereIn} queries, then deletes any local entries whose Firestore
     * document no longer exists.
     *
     * <p>The SQLite read and delete run on {@link #bgExecutor}. The final {@code onComplete}
     * callback is posted back to the main thread.
     */
    public void reconcileLocalWorkoutsWithFirestore(String userId, Runnable onComplete) {
        // The early exit still posts onComplete, so callers are not left waiting when there is no
        // user.
        if (userId == null || userId.isEmpty()) {
            if (onComplete != null) mainHandler.post(onComplete);
            return;
        }

        // Move all DB work off the main thread.
        bgExecutor.execute(() -> {
            // Step 1 — read all locally cloud-synced workout outer IDs, then close the DB
            // before starting any async network work so we don't hold the connection open.
            WorkoutSummaryHelper dbHelper = new WorkoutSummaryHelper(ErgoApplication.getInstance());
            Map<Long, String> localCloudWorkouts;
            try {
                dbHelper.open();
                localCloudWorkouts = dbHelper.getAllCloudWorkoutOuterIds();
            } catch (Exception e) {
                Timber.e(e, "Reconcile: failed to read local workouts");
                if (onComplete != null) mainHandler.post(onComplete);
                return;
            } finally {
                dbHelper.close();
            }

            // With nothing marked as cloud-synced there is nothing to verify, and no Firestore
            // query is made.
            if (localCloudWorkouts.isEmpty()) {
                Timber.d("Reconcile: no cloud-synced local workouts — skipping");
                if (onComplete != null) mainHandler.post(onComplete);
                return;
            }

            // Step 2 — batch Firestore whereIn() queries, 10 IDs per query.
            List<String> allWorkoutIds = new ArrayList<>(localCloudWorkouts.values());
            Timber.i("Reconcile: checking %d local workouts against Firestore", allWorkoutIds.size());
            // Rounds up to whole chunks of 10, matching the loop step. For example, 23 IDs give
            // (23 + 9) / 10 = 3 chunks of 10, 10 and 3.
            int chunkCount = (allWorkoutIds.size() + 9) / 10;
            // Each success or failure decrements the count once. Only the callback that brings it
            // to zero calls onAllChunksDone, so the deletion step runs once.
            AtomicInteger remainingChunks = new AtomicInteger(chunkCount);
            // Every id starts as a deletion candidate. Ids that Firestore returns, and ids of a chunk
            // whose query fails, are removed, so only ids confirmed to have no matching document remain.
            Set<String> idsToDelete = new HashSet<>(allWorkoutIds);

            CollectionReference workoutsRef = firestore.collection("users").document(userId).collection("workouts");

            for (int i = 0; i < allWorkoutIds.size(); i += 10) {
                // The chunk is copied out of the subList so the failure handler keeps an
                // independent list to remove.
                List<String> chunk = new ArrayList<>(allWorkoutIds.subList(i, Math.min(i + 10, allWorkoutIds.size())));
                workoutsRef.whereIn(FieldPath.documentId(), chunk).get()
                        .addOnSuccessListener(snapshot -> {
                            for (DocumentSnapshot doc : snapshot.getDocuments()) {
                                idsToDelete.remove(doc.getId());
                            }

                            if (remainingChunks.decrementAndGet() == 0) {
                                onAllChunksDone(idsToDelete, onComplete);
                            }
                        })
                        .addOnFailureListener(e -> {
                            Timber.e(e, "Reconcile: Firestore batch query failed — skipping chunk");
                            // A failed chunk is treated as confirmed, so a network error never
                            // causes local workouts to be deleted.
                            idsToDelete.removeAll(chunk);
                            if (remainingChunks.decrementAndGet() == 0) {
                                onAllChunksDone(idsToDelete, onComplete);
                            }
                        });
            }
        });
    }

    /**
     * Runs when the last chunk reports back. Deletion goes through bgExecutor so the SQLite work
     * stays off the main thread, and onComplete is posted after the helper is closed.
     */
    private void onAllChunksDone(Set<String> idsToDelete, Runnable onComplete) {
        if (idsToDelete.isEmpty()) {
            Timber.i("Reconcile: all local workouts confirmed present in Firestore");
            if (onComplete != null) mainHandler.post(onComplete);
            return;
        }
        Timber.i("Reconcile: %d workout(s) no longer in Firestore — deleting from local DB", idsToDelete.size());
        bgExecutor.execute(() -> {
            WorkoutSummaryHelper dbHelper = new WorkoutSummaryHelper(ErgoApplication.getInstance());
            try {
                dbHelper.open();
                dbHelper.deleteWorkoutsByOuterIds(new ArrayList<>(idsToDelete));
            } catch (Exception e) {
                Timber.e(e, "Reconcile: failed to delete stale local workouts");
            } finally {
                dbHelper.close();
            }
            if (onComplete != null) mainHandler.post(onComplete);
        });
    }

    public void signOut(){
            finishSignOut();
    }

    /**
     * The sign-out steps run in order: the HR monitor first, then pending FIT uploads and
     * registered listeners, each guarded so that one failure cannot stop the rest. fauth.signOut
     * comes last. Firebase then reports a null user, which clears isUser and relays the change.
     */
    private void finishSignOut() {
        // Drop the live HR device while the uid is still resolvable. Guarded.
        try {
            HeartRateMonitor hrm = ErgoApplication.getHeartRateMonitor();
            if (hrm != null) {
                hrm.onUserSignOut();
            }
        } catch (Exception e) {
            Timber.w(e, "ED-7634: HR onUserSignOut failed");
        }
        // Best effort: cancel any not-yet-finished FIT uploads before signing out.
        try {
            FitFileExtensionsKt.cancelPendingFitUploads("FirebaseUserManagement.signOut");
        } catch (Throwable t) { /* ignored */ }
        // Best effort: disconnect every tracked listener.
        try {
            ListenerRegistry.removeAll("signOut");
        } catch (Throwable t) { /* ignored */ }
        fauth.signOut();

    }

    /**
     * If a user is already signed in, a listener is registered before signOut. The signed-out
     * relay then triggers the token sign-in. Otherwise the token sign-in starts immediately. On
     * success, executeWhenLoggedIn runs 500 ms later on the main looper.
     */
    public void attemptToLoginFromToken(final String token, Runnable executeWhenLoggedIn){
        FirebaseAuth.AuthStateListener listener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                Timber.i("Logout completed - logging in with token....");
                // Null/blank guard — an empty token is rejected, so fail cleanly here.
                if (token == null || token.trim().isEmpty()) {
                    Timber.e("Token is null or empty - aborting login");
                    handleLoginFailure();
                    removeAuthStateListener(this);
                    return;
                }
                fauth.signInWithCustomToken(token).addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        Timber.i("Login successful, Completed");
                        if (executeWhenLoggedIn != null) {
                            new Handler().postDelayed(executeWhenLoggedIn, 500);
                        }
                    } else {
                        Timber.e(task.getException(), "signInWithCustomToken failed");
                        handleLoginFailure();
                    }
                });
                // Removing the listener right after starting the sign-in makes it one-shot.
                // Without this, the signed-in state produced by the token would be relayed to it
                // and start another sign-in.
                removeAuthStateListener(this);
            }
        };

        if (getIfisUser()!=null){
            Timber.i("Someone else is signed in, signing the other user out, then the new one in!");
            addAuthStateListener(listener);
            signOut();
            Timber.i("Sign out started!");
        }else {
            Timber.i("There was no user signed in before - running task directly");
            // A failure here also reports a QUICK_NETWORK token-login error, but only when an
            // activity is current. In every case it is logged.
            fauth.signInWithCustomToken(token).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (!task.isSuccessful()) {
                        if (ErgoApplication.getCurrentActivity() != null) {
                            ErgoApplication.onTokenLoginFailed(RFID.RFIDErrror.QUICK_NETWORK);
                            SettingsNotification.makeText(
                                    ErgoApplication.getCurrentActivity().getApplicationContext(),
                                    ErgoApplication.getCurrentActivity().getResources().getString(R.string.something_went_wrong),
                                    ErgoApplication.getCurrentActivity().getResources().getString(R.string.something_wrong_login_again),
                                    2500L);
                        }
                        Timber.e("Login failed");
                    }else if (executeWhenLoggedIn != null) {
                        new Handler().postDelayed(executeWhenLoggedIn, 500);
                    }
                }
            });
        }

    }

    /**
     * Shows the generic retry-login notification when an activity is in front, and does nothing
     * otherwise.
     */
    private void handleLoginFailure() {
        if (ErgoApplication.getCurrentActivity() != null) {
            SettingsNotification.makeText(
                    ErgoApplication.getCurrentActivity().getApplicationContext(),
                    ErgoApplication.getCurrentActivity().getResources().getString(R.string.something_went_wrong),
                    ErgoApplication.getCurrentActivity().getResources().getString(R.string.something_wrong_login_again),
                    2500L);
        }
    }

    /**
     * Static entry point that works through the app's user manager. It deletes users/<uid>/uiprefs
     * only when that manager reports a real user.
     */
    public static void deleteUIConfigFromFirebase() {
        if (ErgoApplication.getUserManager() != null && ErgoApplication.getUserManager().isUser()) {
            FirebaseDatabase db = RealtimeDatabase.getMasterDB();
            DatabaseReference uiPrefsRef = db.getReference(String.format("users/%s/uiprefs", ErgoApplication.getUserManager().getIfisUser()));
            uiPrefsRef.setValue(null);
        }
    }

    /**
     * Writes the signed-in uid under rfid/<tag>, mapping the tag to this user. Writing the same
     * tag again replaces the stored uid.
     */
    public void linkRFIDTag(String rfid){

        Context c = null;

        // The all-zero tag is refused before the sign-in check, so a signed-out user also sees the
        // failure message.
        if (rfid.equals("0000000000")) {
            c =  ErgoApplication.getCurrentActivity();
            Timber.e("Invalid rfid ID 0000000000");
            SettingsNotification.makeText(c, c.getResources().getString(R.string.rowing_rfid_register_failed_title),
                    c.getResources().getString(R.string.rowing_rfid_register_failed_text), 6500L);
            return;
        }

        // A user who is signed out or not real gets no write and no message.
        if (!isUser){
            return;
        }

        FirebaseDatabase db = RealtimeDatabase.getMasterDB();
        String uid=fauth.getCurrentUser().getUid();
        DatabaseReference ref= db.getReference("rfid/" + rfid);

        ref.setValue(uid).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

                Context c = null;

                // The notifications use the application context, so they can appear even without a
                // foreground activity. Without an app instance, the callback ends silently.
                if (ErgoApplication.getInstance()!=null){
                    c= ErgoApplication.getInstance().getApplicationContext();
                }

                if (c==null){
                    return;
                }

                String description= LocaleHelper.getString(R.string.rfid_link_success);

                Notification.makeText(c, LocaleHelper.getString(R.string.rfid_link_title), description,2500L);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {


                Context c = null;

                if (ErgoApplication.getInstance()!=null){
                    c= ErgoApplication.getInstance().getApplicationContext();
                }

                if (c==null){
                    return;
                }
                String description= LocaleHelper.getString(R.string.rfid_link_fail);

                Notification.makeText(c, LocaleHelper.getString(R.string.rfid_link_title), description,2500L);

            }
        });
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {

    }



    /**
     * Convenience overload that passes no completion callback.
     */
    public void fetchUserWorkoutsFromFirebase(String userId, boolean isFirstBatch) {
        fetchUserWorkoutsFromFirebase(userId, isFirstBatch, null);
    }

    /**
     * @param onComplete optional callback posted to the main thread once this batch has been
     *                   downloaded and saved to SQLite. {@code null} means no notification needed.
     */
    public void fetchUserWorkoutsFromFirebase(String userId, boolean isFirstBatch, Runnable onComplete) {
        // Unlike reconcileLocalWorkoutsWithFirestore, this early exit posts no onComplete.
        if (userId == null || userId.isEmpty()) {
            Timber.w("Cannot fetch workouts - user ID is null or empty");
            return;
        }

        Query query;

        // The first batch resets all pagination state. It then builds its query on bgExecutor
        // because finding the newest and oldest local beginMs reads SQLite.
        if (isFirstBatch) {
            // Reset pagination so calling this twice gets a fresh slate.
            lastWorkoutSnapshot = null;
            hasMoreRemoteWorkouts = false;
            paginateOlderRemoteWorkouts = false;
            olderRemoteUpperBoundBeginMs = 0L;

            // Incremental restore: fetch only cloud workouts newer than the newest we
            // already hold locally.
            bgExecutor.execute(() -> {
                long newestLocalBeginMs = WorkoutSummaryHelper.getNewestFirestoreBeginMs(userId);
                long oldestLocalBeginMs = WorkoutSummaryHelper.getOldestFirestoreBeginMs(userId);
                Query incrementalQuery = firestore.collection("users")
                        .document(userId)
                        .collection("workouts")
                        .orderBy("beginMs", Query.Direction.DESCENDING)
                        .limit(WORKOUT_DOWNLOAD_PAGE_SIZE);
                // A value of 0 means no cloud workout is held locally, so the plain newest-first
                // page is used. For example, with a local newest of 5000 the query becomes beginMs
                // > 5000, newest first, at most 10 results.
                if (newestLocalBeginMs > 0) {
                    // Incremental: only workouts newer than the newest we already hold.
                    incrementalQuery = incrementalQuery.whereGreaterThan("beginMs", newestLocalBeginMs);
                }
                // The oldest local beginMs is passed along as the bound for the older-history
                // fallback when nothing newer exists.
                executeFirestoreWorkoutQuery(incrementalQuery, userId, onComplete, true, oldestLocalBeginMs);
            });
            return;
        } else {
            // With no further pages, the call returns without posting onComplete.
            if (!hasMoreRemoteWorkouts) {
                return;
            }
            // A missing cursor cannot be continued, so the call restarts as a first batch.
            if (lastWorkoutSnapshot == null) {
                fetchUserWorkoutsFromFirebase(userId, true, onComplete);
                return;
            }
            // In older-history mode, paginate strictly below the oldest local workout.
            query = firestore.collection("users")
                    .document(userId)
                    .collection("workouts")
                    .orderBy("beginMs", Query.Direction.DESCENDING);
            // The bound applies only in older-history mode. Otherwise later pages continue
            // newest-first from the cursor with no beginMs filter.
            if (paginateOlderRemoteWorkouts && olderRemoteUpperBoundBeginMs > 0) {
                query = query.whereLessThan("beginMs", olderRemoteUpperBoundBeginMs);
            }
            query = query.startAfter(lastWorkoutSnapshot)
                    .limit(WORKOUT_DOWNLOAD_PAGE_SIZE);
        }

        executeFirestoreWorkoutQuery(query, userId, onComplete, false, 0L);
    }

    /**
     * Query for workouts strictly older than {@code oldestBeginMs} when the incremental
     * ``whereGreaterThan(newest)`` query returned nothing.
     */
    private Query buildOlderHistoryQuery(String userId, long oldestBeginMs) {
        return firestore.collection("users")
                .document(userId)
                .collection("workouts")
                .orderBy("beginMs", Query.Direction.DESCENDING)
                .whereLessThan("beginMs", oldestBeginMs)
                .limit(WORKOUT_DOWNLOAD_PAGE_SIZE);
    }

    /**
     * Runs one page query. An empty result may switch once to older-history mode. A non-empty page
     * moves the cursor and queues the save, and onComplete is posted after the save or on failure.
     */
    private void executeFirestoreWorkoutQuery(Query query, String userId,
                                                 Runnable onComplete,
                                                 boolean allowOlderFallback,
                                                 long olderFallbackUpperBeginMs) {
        query.get()
                .addOnSuccessListener(snapshot -> {
                    if (snapshot == null || snapshot.isEmpty()) {
                        // For example, if the local beginMs values run from 1000 to 5000 and
                        // "beginMs > 5000" is empty, the next query is "beginMs < 1000". Passing
                        // false stops that query from falling back again.
                        if (allowOlderFallback && olderFallbackUpperBeginMs > 0) {
                            paginateOlderRemoteWorkouts = true;
                            olderRemoteUpperBoundBeginMs = olderFallbackUpperBeginMs;
                            Query olderQuery = buildOlderHistoryQuery(userId, olderFallbackUpperBeginMs);
                            executeFirestoreWorkoutQuery(olderQuery, userId, onComplete, false, 0L);
                            return;
                        }
                        hasMoreRemoteWorkouts = false;
                        if (onComplete != null) mainHandler.post(onComplete);
                        return;
                    }

                    List<DocumentSnapshot> documents = snapshot.getDocuments();
                    // The cursor moves on the main-thread callback, before the background save of
                    // the same page finishes.
                    lastWorkoutSnapshot = documents.get(documents.size() - 1);
                    // A page with 7 documents sets this to false, while a page with 10 leaves more
                    // pages possible.
                    hasMoreRemoteWorkouts = documents.size() == WORKOUT_DOWNLOAD_PAGE_SIZE;

                    // Download + save on background thread.
                    bgExecutor.execute(() -> {
                        downloadAndSaveWorkoutsFromFirestore(userId, documents);
                        if (onComplete != null) mainHandler.post(onComplete);
                    });
                })
                .addOnFailureListener(e -> {
                    Timber.e(e, "Firestore workout fetch failed for user %s", userId);
                    // A failed fetch leaves the cursor and hasMoreRemoteWorkouts unchanged, so the
                    // same page can be requested again.
                    if (onComplete != null) mainHandler.post(onComplete);
                });
    }

    /**
     * Downloads ALL workouts from Firestore for the given user, paginating through the
     * complete history and persisting each batch to the local SQLite database on
     * {@link #bgExecutor}.
     *
     * @param onPageSaved called on the main thread after each batch is persisted,
     *                    allowing callers to refresh UI progressively.
     */
    public void syncAllUserWorkoutsFromFirebase(String userId, Runnable onPageSaved) {
        if (userId == null || userId.isEmpty()) {
            Timber.w("Cannot sync workouts - user ID is null or empty");
            return;
        }
        // The check and the set are two separate steps, so the guard relies on this method being
        // called from one thread.
        if (fullSyncInProgress) {
            Timber.d("Full workout sync already in progress for %s - skipping", userId);
            return;
        }
        fullSyncInProgress = true;
        Timber.i("Starting full workout history sync for user %s", userId);

        // The full sync ignores the local newest and oldest values and walks the whole history
        // from the newest workout down.
        Query firstPage = firestore.collection("users")
                .document(userId)
                .collection("workouts")
                .orderBy("beginMs", Query.Direction.DESCENDING)
                .limit(WORKOUT_DOWNLOAD_PAGE_SIZE);

        fetchAllWorkoutsPage(firstPage, userId, onPageSaved);
    }

    /**
     * Each page is saved on bgExecutor before the next page query is issued from that same task,
     * so pages are saved strictly in order. For example, 25 workouts give pages of 10, 10 and 5,
     * and the short third page ends the chain.
     */
    private void fetchAllWorkoutsPage(Query query, String userId, Runnable onPageSaved) {
        query.get()
                .addOnSuccessListener(snapshot -> {
                    // With exactly 20 workouts, the third query returns empty, and this branch
                    // ends the sync instead of the morePages check.
                    if (snapshot == null || snapshot.isEmpty()) {
                        fullSyncInProgress = false;
                        Timber.i("Full workout history sync complete for user %s", userId);
                        return;
                    }
                    List<DocumentSnapshot> docs = snapshot.getDocuments();
                    DocumentSnapshot lastDoc = docs.get(docs.size() - 1);
                    boolean morePages = docs.size() == WORKOUT_DOWNLOAD_PAGE_SIZE;

                    // Save on the background executor, then continue with the next page.
                    bgExecutor.execute(() -> {
                        downloadAndSaveWorkoutsFromFirestore(userId, docs);

                        if (onPageSaved != null) {
                            mainHandler.post(onPageSaved);
                        }

                        if (morePages) {
                            Query nextPage = firestore.collection("users")
                                    .document(userId)
                                    .collection("workouts")
                                    .orderBy("beginMs", Query.Direction.DESCENDING)
                                    .limit(WORKOUT_DOWNLOAD_PAGE_SIZE)
                                    .startAfter(lastDoc);
                            fetchAllWorkoutsPage(nextPage, userId, onPageSaved);
                        } else {
                            fullSyncInProgress = false;
                            Timber.i("Full workout history sync complete for user %s", userId);
                        }
                    });
                })
                .addOnFailureListener(e -> {
                    // The flag is cleared so a later call can start again. onPageSaved is not
                    // called for the failed page.
                    fullSyncInProgress = false;
                    Timber.e(e, "Full workout sync failed for user %s", userId);
                });
    }

    /**
     * Each document is handled separately. A malformed document is skipped or its exception is
     * caught, and the rest of the batch is still saved.
     */
    private void downloadAndSaveWorkoutsFromFirestore(String userId, List<DocumentSnapshot> documents) {
        if (documents == null || documents.isEmpty()) return;

        for (DocumentSnapshot doc : documents) {
            if (doc == null || !doc.exists()) continue;
            try {
                String workoutId = doc.getString("workoutId");
                // The workoutId field takes precedence, and the Firestore document ID is the
                // fallback.
                if (workoutId == null || workoutId.trim().isEmpty()) workoutId = doc.getId();
                if (workoutId == null || workoutId.trim().isEmpty()) {
                    Timber.w("Skipping Firestore workout with empty ID for user %s", userId);
                    continue;
                }

                Double distanceM = doc.getDouble("distanceM");
                Long durationMs = doc.getLong("durationMs");
                Double kcal = doc.getDouble("kcal");
                Long beginMs = doc.getLong("beginMs");
                String mapName = doc.getString("mapName");

                // Distance, duration and start time are required. kcal defaults to 0 and mapName
                // to an empty string.
                if (distanceM == null || durationMs == null || beginMs == null) {
                    Timber.w("Incomplete Firestore workout data for %s - skipping", workoutId);
                    continue;
                }

                float distance = distanceM.floatValue();
                long duration = durationMs;
                float kcalValue = kcal != null ? kcal.floatValue() : 0f;
                long begin = beginMs;
                String map = mapName != null ? mapName : "";

                // Read bestCoachPercentages from embedded coach map
                int bestEasy = 0;
                int bestHard = 0;
                try {
                    Map<String, Object> coachMap = (Map<String, Object>) doc.get("coach");
                    if (coachMap != null) {
                        Object e = coachMap.get("bestValueEasy");
                        Object h = coachMap.get("bestValueHard");
                        // Firestore returns whole numbers as Long and decimals as Double. Doubles
                        // are truncated, so 87.9 becomes 87, and any other type gives 0. A coach
                        // field that is not a map throws a ClassCastException, which is swallowed,
                        // leaving both values at 0.
                        bestEasy = e instanceof Long ? ((Long) e).intValue() : (e instanceof Double ? ((Double) e).intValue() : 0);
                        bestHard = h instanceof Long ? ((Long) h).intValue() : (h instanceof Double ? ((Double) h).intValue() : 0);
                    }
                } catch (Exception ignored) {}

                WorkoutSummaryHelper.saveFirebaseWorkoutToLocalDB(
                        workoutId,
                        userId,
                        distance,
                        duration,
                        kcalValue,
                        begin,
                        map,
                        bestEasy,
                        bestHard
                );

                // When a FIT file exists, download and parse it as well.
                Boolean hasFit = doc.getBoolean("hasFit");
                // Only documents flagged with hasFit start a FIT download, and the summary row is
                // saved first.
                if (hasFit != null && hasFit) {
                    downloadAndParseFitFile(workoutId, userId);
                }
            } catch (Exception e) {
                Timber.e(e, "Failed to download/save Firestore workout for user %s", userId);
            }
        }
    }

    /**
     * The downloader's success callback queues parsing on bgExecutor, behind any save already
     * queued there. A null parse result or a download error saves nothing. The lambdas return Unit
     * because the downloader takes Kotlin function types.
     */
    private void downloadAndParseFitFile(String workoutId, String userId) {
        FitFileDownloader.INSTANCE.downloadFitFile(
                workoutId, userId,
                fitFile -> {
                    // Parse and save on bgExecutor
                    bgExecutor.execute(() -> {
                        FitWorkoutData fitData = FitFileParser.INSTANCE.parseFitFile(fitFile);
                        if (fitData != null) {
                            WorkoutSummaryHelper.saveFitDataToLocalDB(workoutId, fitData);
                        }
                    });
                    return Unit.INSTANCE;
                },
                error -> Unit.INSTANCE
        );
    }

    /**
     * Unregisters both Firebase listeners and stops bgExecutor from accepting new work. Tasks
     * already queued still run to completion.
     */
    public void onDestroy(){
        if (fauth != null){
            fauth.removeAuthStateListener(this);
            fauth.removeIdTokenListener(this);
        }
        bgExecutor.shutdown();
    }

    public FirebaseAuth getAuth() {
        return fauth;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Callers use this to decide whether a call with isFirstBatch set to false can load another
     * page.
     */
    public boolean hasMoreRemoteWorkouts() {
        return hasMoreRemoteWorkouts;
    }

    public LiveData<UserAuthEvent> getUserAuthEventLiveData() {
        return userAuthEventLiveData;
    }

    @Override
    public void onFacebookSignIn() {

    }

    @Override
    public void onGoogleSignIn() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){

    }

    /**
     * Stays true from the start of syncAllUserWorkoutsFromFirebase until its last page is saved,
     * the history runs out, or a page query fails.
     */
    public boolean isFullSyncInProgress() {
        return fullSyncInProgress;
    }
}
