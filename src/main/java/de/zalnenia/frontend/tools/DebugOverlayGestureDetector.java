package de.zalnenia.frontend.tools;

import android.view.MotionEvent;

import de.zalnenia.ErgoApplication;
import de.zalnenia.frontend.activities.ErgoActivity;

import timber.log.Timber;

/**
 * Detects a user's gesture for requesting the
 * debug overlay.
 * <p>
 * The gesture is a 5-point touch on the screen,
 * where the events must be separated by at least
 * MIN_TIME_BETWEEN_POINTERS_DOWN and no more than MAX_TIME_BETWEEN_POINTERS_DOWN
 * milliseconds.
 */
public class DebugOverlayGestureDetector {
    public static final String TAG = "DebugOverlayGest";
    private static final long MIN_TIME_BETWEEN_POINTERS_DOWN = 100;
    private static final long MAX_TIME_BETWEEN_POINTERS_DOWN = 750;
    /**
     * Zero means no earlier press. After the first press this is never cleared, so the first
     * finger of a new gesture is timed against the last press of the previous one.
     */
    private long mLastPointerDownMillis;
    private int mNumPointersDown;

    public DebugOverlayGestureDetector() {
        Timber.i("Creating DebugOverlayGestureDetector");
    }

    public void onTouchEvent(MotionEvent e) {
        switch (e.getActionMasked()) {

            // The count is reset and then this finger is counted. If the gap since the last press
            // is within the window, the count is 1; if not, it is reset and then becomes 1 anyway.
            case MotionEvent.ACTION_DOWN:
                // the first starts the gesture, subsequent are just counted
                mNumPointersDown = 0;
                onPointerDown();
                break;

            case MotionEvent.ACTION_UP:
                // all pointers have raised
                mNumPointersDown = 0;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // additional point of contact count them
                onPointerDown();
                break;

            // Lifting any finger discards the progress, so all five fingers must stay down.
            case MotionEvent.ACTION_POINTER_UP:
                // a pointer was lifted, restart counting
                mNumPointersDown = 0;
                break;
        }

        // The count reaches five only when each press followed the previous one by 100 to 750 ms.
        // For example, presses at 0, 200, 400, 600 and 800 ms trigger the overlay.
        if (mNumPointersDown == 5) {
            Timber.d("Gesture detected");

            ErgoActivity activity = ErgoApplication.getCurrentActivity();

            if (activity != null) {
                activity.showDebugOverlay();
            }
            // The count is reset so that holding the same five fingers does not trigger again.
            mNumPointersDown = 0;
        }
    }

    private void onPointerDown() {

        if (mLastPointerDownMillis == 0) {
            mLastPointerDownMillis = System.currentTimeMillis();
        } else {
            long currentMillis = System.currentTimeMillis();
            long elapsed = currentMillis - mLastPointerDownMillis;
            mLastPointerDownMillis = currentMillis;

            // A gap outside the window restarts counting, and this press becomes the first of a
            // new sequence.
            if (elapsed < MIN_TIME_BETWEEN_POINTERS_DOWN || elapsed > MAX_TIME_BETWEEN_POINTERS_DOWN) {
                mNumPointersDown = 0;
            }
        }

        ++mNumPointersDown;
    }

}
