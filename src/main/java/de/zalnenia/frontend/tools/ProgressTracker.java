package de.zalnenia.frontend.tools;

import android.os.Handler;

// Reschedules itself on the handler once every second until purged
public class ProgressTracker implements Runnable {

    private final Handler handler;
    private final PositionListener positionListener;

    public interface PositionListener {
        void progress(long units);
    }

    // Constructor
    public ProgressTracker(PositionListener positionListener) {
        this.positionListener = positionListener;
        // A Handler made without a Looper binds to the calling thread's looper, which must exist.
        this.handler = new Handler();
        // The cycle starts at construction and stops only through purgeHandler().
        handler.post(this);
    }

    @Override
    public void run() {
        // Rerun after one second
        handler.postDelayed(this, 1000);
    }

    // stops the periodic callbacks
    public void purgeHandler() {
        handler.removeCallbacks(this);
    }
}
