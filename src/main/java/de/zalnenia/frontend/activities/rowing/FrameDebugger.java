/*
 * Measures the time between consecutive Choreographer frames and sorts each interval into one of
 * seven duration buckets. About once a second, it writes the counts and percentages into a
 * TextView. onResume starts a frame callback that reposts itself, and onPause stops it.
 * Choreographer.getInstance is bound to the calling thread's Looper, so construction and these
 * calls belong on the thread that owns the TextView. After a reset, the first frame only records a
 * timestamp, and each later frame adds one interval. Every report clears the counts, so each
 * report covers roughly the last second.
 */
package de.zalnenia.frontend.activities.rowing;

import android.view.Choreographer;
import android.widget.TextView;

public final class FrameDebugger {

    /**
     * Must match the number of else-if branches in onFrame and the lines in the report format.
     */
    private static final int BUCKET_COUNT = 7;

    /**
     * One second in nanoseconds.
     */
    private static final long UI_UPDATE_INTERVAL_NS = 1_000_000_000L;

    private final Choreographer choreographer;
    private final TextView textView;

    /**
     * Zero marks that no frame has been seen since reset; onFrame uses it to skip measuring the
     * first interval.
     */
    private long lastFrameTimeNs = 0L;
    private long lastUiUpdateNs = 0L;

    private final int[] frameHistogram = new int[BUCKET_COUNT];

    private boolean running = false;

    public FrameDebugger(TextView textView) {
        this.textView = textView;
        this.choreographer = Choreographer.getInstance();
    }

    public void onResume() {
        // Without this guard, a second call would post another callback and every frame would be
        // counted twice.
        if (running) return;
        running = true;
        reset();
        choreographer.postFrameCallback(frameCallback);
    }

    public void onPause() {
        // The flag also stops a callback that is already running from reposting itself.
        running = false;
        choreographer.removeFrameCallback(frameCallback);
    }

    public void reset() {
        lastFrameTimeNs = 0L;
        lastUiUpdateNs = 0L;
        clearHistogram();
        textView.setText(
                "Frame Debugger\n" +
                        "(waiting for data)"
        );
    }

    private final Choreographer.FrameCallback frameCallback =
            new Choreographer.FrameCallback() {
                @Override
                public void doFrame(long frameTimeNanos) {
                    onFrame(frameTimeNanos);
                    if (running) {
                        choreographer.postFrameCallback(this);
                    }
                }
            };

    private void onFrame(long frameTimeNs) {
        // The first frame has no predecessor, so it only seeds both timestamps.
        if (lastFrameTimeNs == 0L) {
            lastFrameTimeNs = frameTimeNs;
            lastUiUpdateNs = frameTimeNs;
            return;
        }

        long dtNs = frameTimeNs - lastFrameTimeNs;
        lastFrameTimeNs = frameTimeNs;

        // Example: a 16,700,000 ns gap is 16.7 ms, which fails the checks for < 8, < 12 and < 16
        // but passes < 20, so it lands in bucket 3.
        double frameMs = dtNs / 1_000_000.0;

        if (frameMs < 8.0) {
            frameHistogram[0]++;
        } else if (frameMs < 12.0) {
            frameHistogram[1]++;
        } else if (frameMs < 16.0) {
            frameHistogram[2]++;
        } else if (frameMs < 20.0) {
            frameHistogram[3]++;
        } else if (frameMs < 24.0) {
            frameHistogram[4]++;
        } else if (frameMs < 33.0) {
            frameHistogram[5]++;
        } else {
            frameHistogram[6]++;
        }

        // A report fires on the first frame at least one second after the last report time, then
        // the counts restart from that frame's time.
        if (frameTimeNs - lastUiUpdateNs >= UI_UPDATE_INTERVAL_NS) {
            updateTextView();
            clearHistogram();
            lastUiUpdateNs = frameTimeNs;
        }
    }

    private void updateTextView() {
        int total = 0;
        for (int c : frameHistogram) total += c;
        // With no counts, the text is left unchanged, so the waiting message stays.
        if (total == 0) return;

        String text =
                String.format(
                        "Histogram (1s)\n" +
                                "< 8 ms  : %3d (%2d%%)\n" +
                                "<12 ms  : %3d (%2d%%)\n" +
                                "<16 ms  : %3d (%2d%%)\n" +
                                "<20 ms  : %3d (%2d%%)\n" +
                                "<24 ms  : %3d (%2d%%)\n" +
                                "<33 ms  : %3d (%2d%%)\n" +
                                ">=33 ms : %3d (%2d%%)",
                        frameHistogram[0], percent(frameHistogram[0], total),
                        frameHistogram[1], percent(frameHistogram[1], total),
                        frameHistogram[2], percent(frameHistogram[2], total),
                        frameHistogram[3], percent(frameHistogram[3], total),
                        frameHistogram[4], percent(frameHistogram[4], total),
                        frameHistogram[5], percent(frameHistogram[5], total),
                        frameHistogram[6], percent(frameHistogram[6], total)
                );

        textView.setText(text);
    }

    private void clearHistogram() {
        for (int i = 0; i < BUCKET_COUNT; i++) {
            frameHistogram[i] = 0;
        }
    }

    private int percent(int count, int total) {
        // Truncates toward zero: 1 of 3 frames gives 33, so the seven percentages can add up to
        // less than 100.
        return (int)((count * 100.0) / total);
    }
}
