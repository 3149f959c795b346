// Stand-in for Firebase Performance's Trace: times from start to stop and counts metrics; the result goes to the log only.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class Trace {
    private final String name;
    private final Map<String, Long> metrics = new HashMap<>();
    private long startedAt = -1;
    private long durationMs = -1;

    public Trace(@NonNull String name) {
        this.name = name;
    }

    public synchronized void start() {
        if (startedAt < 0) startedAt = SystemClock.elapsedRealtime();
    }

    public synchronized void stop() {
        if (startedAt < 0 || durationMs >= 0) return;
        durationMs = SystemClock.elapsedRealtime() - startedAt;
        Log.d("Trace", name + " took " + durationMs + " ms " + metrics);
    }

    public synchronized void incrementMetric(@NonNull String metricName, long incrementBy) {
        Long v = metrics.get(metricName);
        metrics.put(metricName, (v == null ? 0 : v) + incrementBy);
    }

    public synchronized long getLongMetric(@NonNull String metricName) {
        Long v = metrics.get(metricName);
        return v == null ? 0 : v;
    }

    /** Milliseconds from start to stop (-1 before stop). */
    public synchronized long getDurationMs() {
        return durationMs;
    }
}
