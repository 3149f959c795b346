/*
 * Base dialog fragment that shows its dialog frameless in a full-screen light theme and, when
 * ErgoApplication.isAndroid9() holds, reruns a supplied fix if the view did not lay out as
 * expected. onViewCreated records the result of the first layout pass in hasInflatedProper.
 * onResume checks that flag 500 ms later and runs the runnable given to addFixingRunnable, which
 * must be set before resume for any check to be scheduled. onPause cancels the pending check.
 */
package de.zalnenia.frontend.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.network.DefaultExecutorSupplier;

import timber.log.Timber;

public class ErgoDialogFragment extends DialogFragment {
    private Handler healHandler;
    private Runnable selfFix;
    boolean hasInflatedProper = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (ErgoApplication.isAndroid9()) {
            //check once whether the view was laid out at full screen size
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    Timber.d("Inflated history fragment has left = %d, top=%d, right =%d, bottom=%d",left, top, right, bottom);
                    // A bottom of 800 or a right edge of 1280 counts as a proper layout; any other
                    // size leaves the flag false, so the fix runs.
                    if (bottom == 800 || right == 1280) {
                        hasInflatedProper = true;
                    }
                    // Removing itself means only the first layout pass is judged.
                    v.removeOnLayoutChangeListener(this);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (selfFix != null && ErgoApplication.isAndroid9()) {
            if (healHandler == null) {
                healHandler = new Handler();
                DefaultExecutorSupplier.getInstance().registerHandler("history_healing", healHandler);
            }
            healHandler.postDelayed(() -> {
                if (!hasInflatedProper) {
                    try {
                        if (selfFix != null) {
                            // Exceptions thrown by the fix are logged as warnings and not
                            // rethrown.
                            selfFix.run();
                        }
                    } catch(Exception ex) {
                        Timber.w(ex, "Failed to self heal view.....");
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onPause() {
        if (healHandler != null) {
            // A null token removes every pending callback, so the delayed check never fires while
            // the fragment is paused.
            healHandler.removeCallbacksAndMessages(null);
        }
        super.onPause();
    }

    public void addFixingRunnable(Runnable runner) {
        selfFix = runner;
    }
}
