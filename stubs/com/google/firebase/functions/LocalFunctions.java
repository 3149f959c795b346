// Stand-in for the app's Cloud Functions: each callable the app calls, done in process against the Database, Firestore, Storage and Auth stand-ins.
package com.google.firebase.functions;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.LocalAuthServer;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerTriggers;
import com.google.firebase.database.ServerValue;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.HashMap;
import java.util.Map;

final class LocalFunctions {
    /** The database the quick-login codes live in, and the bucket of the FIT files (as the app names them). */
    private static final String QUICK_LOGIN_DB = "https://quicklogins.example/";
    private static final String FIT_BUCKET = "gs://your-fit-storage-bucket";

    private LocalFunctions() {
    }

    /**
     * Runs the named callable in this process and hands back its answer at once, while a deployed
     * callable runs on the server and its result reaches the client through a Task.
     */
    static Object call(String name, Object data) throws FirebaseFunctionsException {
        Map<?, ?> in = data instanceof Map ? (Map<?, ?>) data : new HashMap<>();
        switch (name) {
            case "quickLoginCallEuropeV2":
                return quickLogin(str(in, "code"), str(in, "ergo_id"));
            case "createQuickLoginCallEuropeV2":
                return createQuickLogin(str(in, "ergo_id"), str(in, "user_id"));
            case "deleteQuickLoginCallableV2":
                return deleteQuickLogin(str(in, "ergo_id"), str(in, "code"));
            case "rfidCall":
                return rfidLogin(str(in, "code"));
            case "deleteWorkoutCallable":
                return deleteWorkout(str(in, "workoutId"));
            case "reassignWorkout":
                return reassignWorkout(str(in, "workoutId"), str(in, "fromUid"), str(in, "toUid"));
            case "sendFitFilerPerEmailV2":
                return sendFitFile(str(in, "userID"), str(in, "workoutID"), str(in, "ergo_id"));
            case "clearTokenOnUserSignOut":
                return clearToken(str(in, "userId"));
            default:
                // An unknown name fails with NOT_FOUND, as a call to a function that is not
                // deployed does, but the message here is only the code's name.
                throw new FirebaseFunctionsException("NOT_FOUND", FirebaseFunctionsException.Code.NOT_FOUND, null);
        }
    }

    private static String str(Map<?, ?> m, String key) {
        Object v = m.get(key);
        return v == null ? null : String.valueOf(v);
    }

    private static void require(boolean ok, String what) throws FirebaseFunctionsException {
        if (!ok) throw new FirebaseFunctionsException(what, FirebaseFunctionsException.Code.INVALID_ARGUMENT, null);
    }

    private static DatabaseReference quickLogins(String ergoId) {
        return FirebaseDatabase.getInstance(QUICK_LOGIN_DB).getReference("quickLogin").child(ergoId);
    }

    /** A saved quick-login code of this ergo gives a custom token for its user; an unknown code gives none. */
    private static Map<String, Object> quickLogin(String code, String ergoId) throws FirebaseFunctionsException {
        require(code != null && ergoId != null, "code and ergo_id are required");
        DataSnapshot entry = quickLogins(ergoId).child(code).get().getResult();
        String uid = entry.child("uid").getValue(String.class);
        Map<String, Object> out = new HashMap<>();
        out.put("token", uid != null && LocalAuthServer.get().hasUser(uid) ? LocalAuthServer.get().createCustomToken(uid) : null);
        return out;
    }

    /** Saves (or finds) the user's quick-login code on this ergo and answers it as "token". */
    private static Map<String, Object> createQuickLogin(String ergoId, String userId) throws FirebaseFunctionsException {
        require(ergoId != null, "ergo_id is required");
        Map<String, Object> out = new HashMap<>();
        if (userId == null || !LocalAuthServer.get().hasUser(userId)) {
            out.put("requestSuccessful", false);
            return out;
        }
        String code = null;
        for (DataSnapshot c : quickLogins(ergoId).get().getResult().getChildren()) {
            if (userId.equals(c.child("uid").getValue(String.class))) code = c.getKey();
        }
        if (code == null) {
            DatabaseReference ref = quickLogins(ergoId).push();
            code = ref.getKey();
            Map<String, Object> entry = new HashMap<>();
            entry.put("uid", userId);
            entry.put("created", ServerValue.TIMESTAMP);
            ref.setValue(entry);
        }
        out.put("requestSuccessful", true);
        out.put("token", code);
        return out;
    }

    private static Map<String, Object> deleteQuickLogin(String ergoId, String code) throws FirebaseFunctionsException {
        require(ergoId != null, "ergo_id is required");
        if (code != null && !code.isEmpty()) quickLogins(ergoId).child(code).removeValue();
        Map<String, Object> out = new HashMap<>();
        out.put("localDeletion", true);
        return out;
    }

    /** An RFID card registered under rfid/<code> gives a custom token for its user. */
    private static Map<String, Object> rfidLogin(String code) throws FirebaseFunctionsException {
        require(code != null, "code is required");
        String uid = FirebaseDatabase.getInstance().getReference("rfid").child(code).get().getResult().getValue(String.class);
        Map<String, Object> out = new HashMap<>();
        out.put("token", uid != null && LocalAuthServer.get().hasUser(uid) ? LocalAuthServer.get().createCustomToken(uid) : null);
        return out;
    }

    private static DocumentReference workoutDoc(String uid, String workoutId) {
        return FirebaseFirestore.getInstance().collection("users").document(uid).collection("workouts").document(workoutId);
    }

    /** A user's FIT file of the workout; with no user, the workout's FIT file that belongs to no one. */
    private static StorageReference fitFile(String uid, String workoutId) {
        String name = workoutId.endsWith(".fit") ? workoutId : workoutId + ".fit";
        return FirebaseStorage.getInstance(FIT_BUCKET).getReference((uid == null ? "" : "users/" + uid + "/") + "workouts/" + name);
    }

    private static Map<String, Object> answer(boolean ok, String code) {
        Map<String, Object> out = new HashMap<>();
        out.put("ok", ok);
        if (code != null) out.put("code", code);
        return out;
    }

    /** Deletes the signed-in user's workout: its document (taken out of the user's stats), its uploaded record and FIT file. */
    private static Map<String, Object> deleteWorkout(String workoutId) throws FirebaseFunctionsException {
        require(workoutId != null && !workoutId.isEmpty(), "workoutId is required");
        // The caller comes from the FirebaseAuth signed in on this device, while a deployed
        // callable reads it from the ID token sent with the request.
        String uid = FirebaseAuth.getInstance().getUid();
        if (uid == null) return answer(false, "UNAUTHENTICATED");
        DocumentReference doc = workoutDoc(uid, workoutId);
        StorageReference fit = fitFile(uid, workoutId);
        boolean dbDeleted = doc.get().getResult().exists();
        boolean fitDeleted = fit.getMetadata().isSuccessful();
        if (!dbDeleted && !fitDeleted) return answer(false, "WORKOUT_NOT_FOUND");
        if (dbDeleted) {
            ServerTriggers.countInStats(uid, workoutId, -1);
            doc.delete();
        }
        if (fitDeleted) fit.delete();
        DatabaseReference uploaded = FirebaseDatabase.getInstance().getReference("workouts").child(workoutId);
        if (uid.equals(uploaded.child("creator").get().getResult().getValue(String.class))) uploaded.removeValue();
        Map<String, Object> out = answer(true, null);
        out.put("dbDeleted", dbDeleted);
        out.put("fitDeleted", fitDeleted);
        return out;
    }

    /** Moves a workout (document, FIT file and stats) from one user to another, or to no one (toUid null): the uploaded
     * workout's creator is changed with it, which files it for the new owner and counts it in their stats. */
    private static Map<String, Object> reassignWorkout(String workoutId, String fromUid, String toUid) throws FirebaseFunctionsException {
        require(workoutId != null && !workoutId.isEmpty(), "workoutId is required");
        // When fromUid is missing, the source owner is this device's signed-in user, not a user
        // read from a request token.
        String from = fromUid != null ? fromUid : FirebaseAuth.getInstance().getUid();
        if (from == null) return answer(false, "UNAUTHENTICATED");
        if (toUid != null && (!LocalAuthServer.get().hasUser(toUid) || toUid.equals(from))) return answer(false, "TARGET_INVALID");
        DocumentSnapshot doc = workoutDoc(from, workoutId).get().getResult();
        StorageReference fit = fitFile(from, workoutId);
        boolean hasFit = fit.getMetadata().isSuccessful();
        if (!doc.exists() && !hasFit) return answer(false, "WORKOUT_NOT_FOUND");
        if (doc.exists()) {
            ServerTriggers.countInStats(from, workoutId, -1);
            workoutDoc(from, workoutId).delete();
        }
        DatabaseReference uploaded = FirebaseDatabase.getInstance().getReference("workouts").child(workoutId);
        if (uploaded.get().getResult().exists()) uploaded.child("creator").setValue(toUid);
        if (doc.exists() && toUid != null) workoutDoc(toUid, workoutId).set(doc.getData());
        if (hasFit) {
            StorageReference target = fitFile(toUid, workoutId);
            fit.getBytes(Long.MAX_VALUE)
                    .onSuccessTask(bytes -> target.putBytes(bytes))
                    .addOnSuccessListener(s -> fit.delete());
        }
        return answer(true, null);
    }

    /** Records the request to e-mail a workout's FIT file (under fitFileEmails in the database); nothing is sent. */
    private static Map<String, Object> sendFitFile(String userId, String workoutId, String ergoId) throws FirebaseFunctionsException {
        require(userId != null && workoutId != null, "userID and workoutID are required");
        if (!fitFile(userId, workoutId).getMetadata().isSuccessful()) {
            throw new FirebaseFunctionsException("The FIT file of this workout was not found.", FirebaseFunctionsException.Code.NOT_FOUND, null);
        }
        String email = LocalAuthServer.get().emailOf(userId);
        if (email == null) {
            throw new FirebaseFunctionsException("This account has no e-mail address.", FirebaseFunctionsException.Code.FAILED_PRECONDITION, null);
        }
        Map<String, Object> request = new HashMap<>();
        request.put("userID", userId);
        request.put("workoutID", workoutId);
        request.put("ergo_id", ergoId);
        request.put("email", email);
        request.put("requested", ServerValue.TIMESTAMP);
        FirebaseDatabase.getInstance().getReference("fitFileEmails").push().setValue(request);
        Map<String, Object> out = new HashMap<>();
        out.put("success", true);
        return out;
    }

    /** Tokens minted for a user stop working once they sign out: unused custom tokens are dropped. */
    private static Map<String, Object> clearToken(String userId) throws FirebaseFunctionsException {
        require(userId != null, "userId is required");
        LocalAuthServer.get().dropCustomTokens(userId);
        return answer(true, null);
    }
}
