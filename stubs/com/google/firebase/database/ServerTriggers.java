// Stand-in for the app's database-triggered server functions: uploaded workouts filed into Firestore (history sync) and counted in the stats documents (trend graphs, with the digital coach's totals); mapFeatureCount kept.
package com.google.firebase.database;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.WeekFields;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class ServerTriggers {
    /** The bucket the app keeps FIT files in (users/<uid>/workouts/<key>.fit). */
    private static final String FIT_BUCKET = "gs://your-fit-storage-bucket";

    private ServerTriggers() {
    }

    /** Keeps mapFeatureCount equal to the number of children of mapFeature. */
    static void countMapFeatures(FirebaseDatabase db) {
        long n = db.getReference("mapFeature").get().getResult().getChildrenCount();
        Long stored = db.getReference("mapFeatureCount").get().getResult().getValue(Long.class);
        if (stored == null || stored != n) db.getReference("mapFeatureCount").setValue(n);
    }

    static void afterWrite(FirebaseDatabase db, Set<String> paths) {
        Set<String> keys = new HashSet<>();
        boolean mapFeatures = false;
        for (String p : paths) {
            List<String> segs = Repo.segments(p);
            if (segs.isEmpty() || segs.get(0).equals("mapFeature")) mapFeatures = true;
            if (segs.size() >= 2 && segs.get(0).equals("workouts")) keys.add(segs.get(1));
        }
        if (mapFeatures) countMapFeatures(db);
        if (!db.getUrl().isEmpty()) return;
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
            DocumentReference filed = FirebaseFirestore.getInstance().collection("users").document(uid).collection("workouts").document(key);
            boolean isNew = !filed.get().getResult().exists();
            filed.set(doc, SetOptions.merge());
            if (isNew) addToStats(uid, w, 1);
        }
    }

    /** Counts the uploaded workout <key> in (sign 1) or out of (sign -1) the user's stats: the Functions' delete and reassign. */
    public static void countInStats(String uid, String key, int sign) {
        DataSnapshot w = FirebaseDatabase.getInstance().getReference("workouts").child(key).get().getResult();
        if (w.exists()) addToStats(uid, w, sign);
    }

    /** Adds one workout (sign 1, or takes it: -1) to the stats documents of its UTC day, ISO week, month and year, and to
     * the all-time total; its digital coach's easy rating (the summary's avgRating) to the coach's easy totals. A document
     * left with no workout goes, as for a period never rowed in. */
    private static void addToStats(String uid, DataSnapshot w, int sign) {
        Long begin = w.child("mBeginMillis").getValue(Long.class);
        LocalDate day = Instant.ofEpochMilli(begin == null ? System.currentTimeMillis() : begin).atZone(ZoneOffset.UTC).toLocalDate();
        String prefix = "users/" + uid + "/stats/_/";
        String[] docs = {
                prefix + "days/" + day,
                prefix + "weeks/" + day.get(WeekFields.ISO.weekBasedYear()) + "-W" + String.format(Locale.US, "%02d", day.get(WeekFields.ISO.weekOfWeekBasedYear())),
                prefix + "months/" + day.getYear() + "-" + String.format(Locale.US, "%02d", day.getMonthValue()),
                prefix + "years/" + day.getYear(),
                prefix + "total/all-time"};
        for (String path : docs) {
            DocumentReference ref = FirebaseFirestore.getInstance().document(path);
            DocumentSnapshot s = ref.get().getResult();
            long count = number(s.getLong("workoutCount")) + sign;
            if (count <= 0) {
                ref.delete();
                continue;
            }
            Map<String, Object> stats = new HashMap<>();
            stats.put("workoutCount", count);
            stats.put("distanceMeters", number(s.getDouble("distanceMeters")) + sign * number(w.child("distance").getValue(Double.class)));
            stats.put("durationMs", number(s.getLong("durationMs")) + sign * number(w.child("duration").getValue(Long.class)));
            stats.put("caloriesKCal", number(s.getDouble("caloriesKCal")) + sign * number(w.child("kcal").getValue(Double.class)));
            stats.put("strokes", number(s.getLong("strokes")) + sign * number(w.child("strokeCount").getValue(Long.class)));
            Double rating = w.child("summary").child("avgRating").getValue(Double.class);
            if (rating != null) {
                Map<String, Object> easy = new HashMap<>();
                easy.put("total", number(s.getDouble("coach.easy.total")) + sign * rating);
                easy.put("workouts", number(s.getLong("coach.easy.workouts")) + sign);
                stats.put("coach", Collections.singletonMap("easy", easy));
            }
            stats.put("updatedAt", Timestamp.now());
            ref.set(stats, SetOptions.merge());
        }
    }

    private static long number(Long v) {
        return v == null ? 0L : v;
    }

    private static double number(Double v) {
        return v == null ? 0d : v;
    }
}
