package de.zalnenia.frontend.activities.startmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.MapsInitializer;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoDialogFragment;
import de.zalnenia.frontend.activities.rowing.map.core.MapPreferences;
import de.zalnenia.frontend.tools.PowerManagerHelper;

import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

/**
 * Overlay dialog that watches its own visibility. After 7000 ms visible, it asks the attached
 * callback to close it.
 */
public class WorkoutStartingFragment extends ErgoDialogFragment {
    /** Guard to ensure Maps renderer pre-warming is started at most once per process lifetime. */
    private static final AtomicBoolean sMapsPreWarmStarted = new AtomicBoolean(false);

    public static final long TIMEOUT_TIME_MS = 7000;
    private View view;
    long startTimestamp = 0;
    boolean mCloseRequested = false;
    Visibility mState = Visibility.HIDDEN;
    CloseCallback mCallback;

    /**
     * Use this method to inform the fragment which activity transition is coming. When the
     * ROWING_WORKOUT target is given the fragment initialises the Google Maps renderer on a
     * background thread.
     *
     * <p>Pre-warm is skipped when:
     * <ul>
     *   <li>the target is not the rowing workout</li>
     *   <li>the Maps feature flag is off or Google Maps is not the selected map</li>
     *   <li>there is no internet connection</li>
     *   <li>pre-warm was already started once in this process</li>
     * </ul>
     *
     * @param target The expected upcoming start target.
     */
    public void setStartTarget(StartTarget target) {
        preWarmMapsRendererIfNeeded(target);
    }

    private static void preWarmMapsRendererIfNeeded(StartTarget target) {
        if (target != StartTarget.ROWING_WORKOUT) {
            return;
        }
        if (!MapPreferences.isMapFeatureEnabled() || !MapPreferences.useGoogleMap()) {
            return;
        }
        if (!ErgoApplication.hasInternetConnection()) {
            // Do not call MapsInitializer offline
            return;
        }
        // compareAndSet lets only one caller through, even if several threads race here.
        if (!sMapsPreWarmStarted.compareAndSet(false, true)) {
            return;
        }
        final Context context = ErgoApplication.getInstance();
        if (context == null) {
            // The flag is cleared again so a later call can still pre-warm once a context exists.
            sMapsPreWarmStarted.set(false);
            return;
        }
        Crashlytics.log("[WorkoutStarting] pre-warming Maps renderer (Dynamite load)");
        // Initialising off the main thread keeps the renderer load from blocking the UI.
        Thread preWarmThread = new Thread(() -> {
            try {
                MapsInitializer.initialize(context, MapsInitializer.Renderer.LATEST,
                        renderer -> Timber.i("Maps Renderer used: %s", renderer));
            } catch (Exception e) {
                // Pre-warm failures are only logged
                Crashlytics.log("[WorkoutStarting] Maps pre-warm failed: " + e.getClass().getSimpleName());
                Timber.e(e, "Maps pre-warm failed");
            }
        }, "MapsPreWarm");
        // Daemon, so this thread never keeps the process alive.
        preWarmThread.setDaemon(true);
        preWarmThread.start();
    }

    /**
     * Target screen that the fragment is concealing. Used to decide whether to pre-warm the
     * Google Maps renderer (only relevant for the rowing workout flow).
     */
    public enum StartTarget {
        ROWING_WORKOUT,
    }

    public enum Visibility {
        VISIBLE,
        HIDDEN
    }

    public interface CloseCallback {
        void onRequestToClose();
    }

    /**
     * Repeating the current state does nothing apart from logging.
     */
    public void setState(Visibility visibility) {
        if (visibility != mState) {
            Timber.d("New state %s applied. Starting logic : ", visibility.name());
            switch (visibility) {
                case VISIBLE:
                    Timber.d("Posting the looper !");
                    // The first check runs 100 ms after showing. Later checks run every 50 ms
                    // while visible.
                    mUIHandler.postDelayed(timeoutGuard,100);
                    // The timeout is measured from here, not from the delayed first check.
                    startTimestamp = System.currentTimeMillis();
                    mCloseRequested = false;
                    break;
                case HIDDEN:
                    Timber.d("Stopping the looper");
                    // A null token removes every pending callback and message on this handler,
                    // including timeoutGuard.
                    mUIHandler.removeCallbacksAndMessages(null);
                    startTimestamp = System.currentTimeMillis();
                    break;
            }
        } else {
            Timber.d("State did not change");
        }
        mState = visibility;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.workout_starting_fragment, container, false);
        RelativeLayout rl = view.findViewById(R.id.background_layout);
        try {
            Drawable dw = ErgoApplication.getBackgroundDrawableBlurred();
            if (dw != null) rl.setBackground(dw);
        } catch (Exception e) {
            Timber.w(e);
        }

        rl.setOnClickListener(new ErgoOnClickListener("background") {
            @Override
            public void onClickEvent(View view) {
                // Set HIDDEN before dismissing so the timeout loop stops and fires no close
                // request.
                setState(Visibility.HIDDEN);
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ErgoApplication.is12VTablet()) {
            PowerManagerHelper.wakeScreenUp();
        }
        if (mState == Visibility.VISIBLE) {
            mUIHandler.removeCallbacks(timeoutGuard);
            mUIHandler.postDelayed(timeoutGuard, 50);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the timeout loop while paused. onResume posts it again if the state is still
        // VISIBLE.
        mUIHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        try {
            view = null;
        } catch (Exception e) {
            Timber.wtf(e, "Failed to detach view");
        }
        super.onDestroyView();
    }


    @Override
    public View getView() {
        return view;
    }

    final Runnable timeoutGuard = new Runnable() {
        @Override
        public void run() {
            // Is timeout reached?
            if (!mCloseRequested && System.currentTimeMillis() - startTimestamp > TIMEOUT_TIME_MS) {
                mCloseRequested = true;
                Timber.d("The timeout has elapsed !");
                // Is client attached ?
                if (mCallback != null) {
                    // Then let it know that it needs to close the fragment
                    Timber.i("Requesting to close the fragment. ");
                    try {
                        // The exception is logged before asking to close. A failure inside the
                        // callback is only logged.
                        Crashlytics.logException(new WorkoutNotStartingException());
                        mCallback.onRequestToClose();
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                } else {
                    Timber.w("No callback attached!");
                }
            }
            Timber.d("Fragment is visible since %d ms", (System.currentTimeMillis() - startTimestamp));

            // If this fragment is still supposed to show
            if (mState == Visibility.VISIBLE) {
                Timber.d("The fragment is visible. So we keep checking the state");
                // Repeat the run
                if (mUIHandler != null) mUIHandler.postDelayed(timeoutGuard,50);
            } else {
                Timber.d("The fragment is no longer visible. No action required");
            }
        }
    };
    /**
     * Bound to the looper of the thread that creates the fragment. timeoutGuard and the state
     * checks run there.
     */
    final Handler mUIHandler = new Handler();

    public void setCloseCallback(CloseCallback closeCallback) {
        mCallback = closeCallback;
    }

    private class WorkoutNotStartingException extends RuntimeException {
        WorkoutNotStartingException() {
            super("The workout did not start within 7s");
        }
    }
}
