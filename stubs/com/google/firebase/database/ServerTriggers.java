// Stand-in for the app's server function triggered by database writes: each workout written under workouts/<key>
// of the default database is filed as the Firestore document users/<creator>/workouts/<key>, which history sync reads.
package com.google.firebase.database;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ServerTriggers {
    /** The bucket the app keeps FIT files in (users/<uid>/workouts/<key>.fit). */
    private static final String FIT_BUCKET = "gs://your-fit-storage-bucket";

    private ServerTriggers() {
    }

    static void afterWrite(FirebaseDatabase db, Set<String> paths) {
        Set<String> keys = new HashSet<>();
        for (String p : paths) {
            List<String> segs = Repo.segments(p);
            if (segs.size() >= 2 && segs.get(0).equals("workouts")) keys.add(segs.get(1));
        }
        for (String key : keys) {
            DataSnapshot w = db.getReference("workouts").child(key).get().getResult();
            String uid = w.child("creator").getValue(String.class);
            if (!w.exists() || uid == null || uid.isEmpty()) continue;
            Map<String, Object> doc = new HashMap<>();
            doc.put("workoutId", key);
            doc.put("beginMs", w.child("mBeginMillis").getValue(Long.class));
            doc.put("distanceM", w.child("distance").getValue(Double.class));
            doc.put("durationMs", w.child("duration").getValue(Long.class));
            doc.put("kcal", w.child("kcal").getValue(Double.class));
            doc.put("mapName", w.child("mapName").getValue(String.class));
            doc.put("hasFit", FirebaseStorage.getInstance(FIT_BUCKET).getReference("users/" + uid + "/workouts/" + key + ".fit")
                    .getMetadata().isSuccessful());
            FirebaseFirestore.getInstance().collection("users").document(uid).collection("workouts").document(key)
                    .set(doc, SetOptions.merge());
        }
    }
}
