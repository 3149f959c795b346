package de.zalnenia.frontend.tools;

import android.content.Context;
import android.util.SparseLongArray;
import android.view.View;

import timber.log.Timber;

// UI related functions
public class FrontendTools {

    public static final long DEFAULT_DELAY_UNASSIGNED = 1000L;
    private static final long DEBOUNCE_DELAY = 500L;
    /**
     * Timestamps are keyed by view id and shared by all views app-wide. Views with the same id
     * share one debounce window.
     */
    private static final SparseLongArray mDebounceMap = new SparseLongArray();
    private static final SparseLongArray mDelayConfigMap = new SparseLongArray();

    /**
     * Converts DP to PX using the system default display density
     *
     * @param dp - DP to be converted
     * @return - Converted PX value
     */
    public static int convertDpsToPxl(int dp, Context context) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }


    /**
     * This method is used to debounce any clicks. It validates the interaction. It can be used to ignore any accidental touches
     *
     * @param view - the view that was clicked
     * @return returns true in case of a valid and debounced click. false if the click time delta is less than debounce time
     */
    public static boolean debounce(View view) {
        int id = view.getId();

        // All views without an id share the NO_ID key. A click on one blocks clicks on any other
        // unidentified view for 1000 ms.
        if (id == View.NO_ID) {

            Timber.wtf("This view cant be debounced properly. Assign a valid View.Id using View.generateID and View.setID");

            // -1 means no click has been recorded for this key.
            long lastTimeStamp = mDebounceMap.get(id, -1);
            if (lastTimeStamp == -1) {
                mDebounceMap.put(id, System.currentTimeMillis());
                Timber.d("Unassigned id - valid");
                return true;
            } else {
                // The comparison is strict, so a click exactly 1000 ms later is rejected. Math.abs
                // also makes a clock set backwards count by the size of the gap.
                if (Math.abs(System.currentTimeMillis() - lastTimeStamp) > DEFAULT_DELAY_UNASSIGNED) {
                    mDebounceMap.put(id, System.currentTimeMillis());
                    Timber.d("Valid click of %d", id);
                    return true;
                } else {
                    Timber.d("Button is debouncing %d ", id);
                    return false;
                }
            }
        } else {
            long lastTimeStamp = mDebounceMap.get(id, -1);
            if (lastTimeStamp == -1) {
                mDebounceMap.put(id, System.currentTimeMillis());
                Timber.d("Valid click of %d - never clicked before", id);
                return true;
            } else {
                // Rejected clicks do not move the reference time. With taps every 300 ms, those at
                // 0 and 600 pass and the one at 300 does not.
                if (Math.abs(System.currentTimeMillis() - lastTimeStamp) > DEBOUNCE_DELAY) {
                    mDebounceMap.put(id, System.currentTimeMillis());
                    Timber.d("Valid click of %d - time elapsed", id);
                    return true;
                } else {
                    Timber.d("This is an invalid click - not debounced");
                    return false;
                }
            }
        }
    }

    /**
     * Flags for a fullscreen layout with the navigation bar hidden in sticky immersive mode
     */
    public static int getSystemUiFlags() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }
}
