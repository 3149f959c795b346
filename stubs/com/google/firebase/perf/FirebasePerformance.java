// Stand-in for Firebase Performance's FirebasePerformance: traces that only time and count, kept on this machine.
package com.google.firebase.perf;

import androidx.annotation.NonNull;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {
    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    private FirebasePerformance() {
    }

    @NonNull
    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    @NonNull
    public Trace newTrace(@NonNull String name) {
        return new Trace(name);
    }

    @NonNull
    public static Trace startTrace(@NonNull String name) {
        Trace t = new Trace(name);
        t.start();
        return t;
    }
}
