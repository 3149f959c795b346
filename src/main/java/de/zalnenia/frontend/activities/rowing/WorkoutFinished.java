/*
 * Shows the end-of-workout dialog. It paints a supplied background and animates a check icon. When
 * a workout was set, it tallies the workout's intervals on a background executor, then fills the
 * interval list on the main thread. Three buttons (home, continue, repeat) and a three-minute
 * auto-close timer each report their choice to the parent fragment manager, then dismiss; the
 * result goes under REQUEST_KEY with the action string under RESULT_KEY_ACTION. setBackground and
 * setWorkout must be called before the view is created, because onCreateView reads both fields
 * once.
 */
package de.zalnenia.frontend.activities.rowing;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.zalnenia.R;
import de.zalnenia.backend.logging.DeviceStatsHelper;
import de.zalnenia.backend.logging.persistence.LocalDeviceStatsStorage;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.backend.tools.LogCatcher;
import de.zalnenia.backend.workout.Workout;
import de.zalnenia.backend.workout.WorkoutInterval;
import de.zalnenia.backend.workout.WorkoutSummary;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoDialogFragment;
import de.zalnenia.frontend.custumviews.Bubble;
import de.zalnenia.frontend.custumviews.MultiLineBubbleTable;
import de.zalnenia.utils.ErrorLogStorage;

import java.util.List;

import timber.log.Timber;

public class WorkoutFinished extends ErgoDialogFragment {


    /**
     * A parent listening on REQUEST_KEY reads RESULT_KEY_ACTION from the result bundle to get one
     * of the four ACTION_ strings below.
     */
    public static final String REQUEST_KEY = "WorkoutFinishedRequest";
    public static final String RESULT_KEY_ACTION = "WorkoutFinishedAction";
    public static final String ACTION_REPEAT = "repeat";
    public static final String ACTION_HOME = "home";
    public static final String ACTION_CONTINUE = "continue";
    public static final String ACTION_TIMEOUT = "timeout";



    private BitmapDrawable backgroundImage;
    /**
     * 3 × 60,000 ms = 180,000 ms, so the dialog closes itself three minutes after the timer
     * starts.
     */
    private static final long SWITCH_BACK_MILLIS = 3 * 60_000L;


    /**
     * Set to true by each button handler before it dismisses; volatile so a read on another thread
     * sees the latest write.
     */
    volatile boolean finished = false;

    /**
     * Bound to the main looper so the timeout runnable runs on the UI thread, where dismiss and
     * fragment manager calls are allowed.
     */
    private final Handler autoCloseHandler = new Handler(Looper.getMainLooper());

    private Runnable autoCloseRunnable;

    /**
     * Posts a one-shot runnable that sends ACTION_TIMEOUT and dismisses after SWITCH_BACK_MILLIS;
     * it is started only from the main-thread post that follows the background tally.
     */
    private void startAutoCloseTimer() {
        autoCloseRunnable = () -> {
            timber.log.Timber.d("Workout finished timeout; switching back to startmenu");

            // The fragment may have been removed before the delay ends; getParentFragmentManager
            // throws when the fragment is not attached, so the result is sent only while it is
            // added.
            if (isAdded()) {
                Bundle result = new Bundle();
                result.putString(RESULT_KEY_ACTION, ACTION_TIMEOUT);
                getParentFragmentManager().setFragmentResult(REQUEST_KEY, result);
                dismiss();
            }
        };
        autoCloseHandler.postDelayed(autoCloseRunnable, SWITCH_BACK_MILLIS);
    }

    /**
     * Removes the pending timeout runnable; if the timer never started, the field is still null
     * and nothing happens.
     */
    void cancelAutoCloseTimer() {
        if (autoCloseRunnable != null) {
            autoCloseHandler.removeCallbacks(autoCloseRunnable);
        }
    }

    /**
     * Runs on a worker thread. It sums finish distance and clock time across all intervals, marks
     * each interval's finish data complete, and pushes the totals to the device statistics stores.
     * An interval whose finish data throws is logged and left out of the sums, while the others
     * still count. Returns null only for a null workout.
     */
    @WorkerThread
    private WorkoutSummaryViewHolder processWorkoutData(@NonNull Workout workout) {

        if (workout == null) {
            return null;
        }

        List<WorkoutInterval> intervals = workout.getIntervals();

        float distanceSumMeters = 0;
        long rowingDurationMillis = 0;

        for (int i = 0; i < intervals.size(); i++) {
            try {
                distanceSumMeters = distanceSumMeters + intervals.get(i).getFinishData().distance;
                rowingDurationMillis = rowingDurationMillis + intervals.get(i).getFinishData().clockMillis;

                intervals.get(i).getFinishData().setComplete(true);
            } catch (Exception e) {
                timber.log.Timber.e(e);
            }
        }

        // Converts milliseconds to fractional minutes, e.g. 90,000 ms gives 1.5 minutes.
        float minutes = (float) rowingDurationMillis / (float) 60_000L;
        // The distance is truncated to whole meters here, e.g. 1234.7 m is passed as 1234.
        DeviceStatsHelper.addValues(minutes, (int) distanceSumMeters);

        // A failure to persist the totals is only logged as a warning, so the summary is still
        // built and returned.
        try {
            de.zalnenia.backend.logging.persistence.LocalDeviceStatsStorage.addData(distanceSumMeters, rowingDurationMillis);
        } catch (Exception e) {
            timber.log.Timber.w(e, "Failed to store device stats !");
        }

        // Wraps the same interval list, not a copy, for handing back to the main thread.
        return new WorkoutSummaryViewHolder(intervals);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rowing_workout_finished, container, false);

        // A failure while setting the background is only logged, so the dialog still shows without
        // it.
        ConstraintLayout dialogBackground = v.findViewById(R.id.dialogBackground);
        try {
            dialogBackground.setBackgroundDrawable(backgroundImage);
        } catch (Exception e) {
            timber.log.Timber.w(e);
        }

        ImageView checkImageView = v.findViewById(R.id.check_image_view);
        Animation haloAnimation;
        if (inflater.getContext() != null) {
            haloAnimation = AnimationUtils.loadAnimation(inflater.getContext(), R.anim.fake3d);
            checkImageView.setAnimation(haloAnimation);
        }

        // With no workout set, no statistics are recorded and the auto-close timer never starts.
        if (workout != null) {
            ListView listView = v.findViewById(R.id.list);
            // The list is hidden while the background tally runs and shown again when its result
            // is posted.
            listView.setVisibility(View.GONE);

            Handler handler = new Handler(Looper.getMainLooper());
            DefaultExecutorSupplier.getInstance().forGeneralBackgroundThreads().execute(() -> {
                WorkoutSummaryViewHolder finishedWorkoutSummaryViewModel = processWorkoutData(workout);

                // Views and adapters may only be touched on the main thread, so the result is
                // posted back through a main-looper handler.
                handler.post(() -> {
                    listView.setVisibility(View.VISIBLE);

                    // The fragment may have detached while the worker ran; without a context no
                    // adapter is set, but the list is still made visible and the timer still
                    // starts.
                    if (getContext() != null && finishedWorkoutSummaryViewModel != null) {
                        listView.setAdapter(new IntervalFinishedAdapter(getContext(), getLayoutInflater(), finishedWorkoutSummaryViewModel.getIntervals()));
                    }

                    startAutoCloseTimer();
                });



            });
        }

        MultiLineBubbleTable multiLineBubbleTable = v.findViewById(R.id.multi_line_bubble_table);

        Bubble home = new Bubble(inflater.getContext(), getString(R.string.home), R.drawable.icon_home);
        home.setOnClickListener(new ErgoOnClickListener("bubble-home") {
            @Override
            public void onClickEvent(View v) {
                // Each of the three button handlers follows the same order: it cancels the timer
                // first so the timeout runnable cannot also send a result, then posts its action
                // and dismisses.
                finished = true;
                LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, "close", "workout-finished-activity", 0);
                cancelAutoCloseTimer();

                Bundle result = new Bundle();
                result.putString(RESULT_KEY_ACTION, ACTION_HOME);
                getParentFragmentManager().setFragmentResult(REQUEST_KEY, result);
                dismiss();
                ErrorLogStorage.i("Interval workout completed, User click on home button");
            }
        }) ;

        multiLineBubbleTable.addBubble(home);

        if (inflater.getContext() != null) {
            Animation scaleAnimation = AnimationUtils.loadAnimation(inflater.getContext(), R.anim.fadein_slow);
            multiLineBubbleTable.setAnimation(scaleAnimation);
        }

        Bubble keepRowing = new Bubble(inflater.getContext(), getString(R.string.continue_rowing), R.drawable.icon_arrow_right);

        keepRowing.setOnClickListener(new ErgoOnClickListener("bubble-continue") {
            @Override
            public void onClickEvent(View v) {
                    finished = true;
                    LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, "continue" , "workout-finished-activity", 0);
                    cancelAutoCloseTimer();

                    Bundle result = new Bundle();
                    result.putString(RESULT_KEY_ACTION, ACTION_CONTINUE);
                    getParentFragmentManager().setFragmentResult(REQUEST_KEY, result);
                    dismiss();
                    ErrorLogStorage.i("Interval workout completed, User decided to continue the workout again");
            }
        });
        multiLineBubbleTable.addBubble(keepRowing);

        Bubble repeat = new Bubble(inflater.getContext(), getString(R.string.repeat), R.drawable.icon_circulatory);
        repeat.setOnClickListener(new ErgoOnClickListener("bubble-repeat") {
            @Override
            public void onClickEvent(View v) {
                    finished = true;
                    LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK,"repeat","workout-finished-activity", 0);
                    cancelAutoCloseTimer();
                    Bundle result = new Bundle();
                    result.putString(RESULT_KEY_ACTION, ACTION_REPEAT);
                    getParentFragmentManager().setFragmentResult(REQUEST_KEY, result);
                    dismiss();

                    ErrorLogStorage.i("Interval workout completed, User clicked on repeat workout button");
                }
        });
        multiLineBubbleTable.addBubble(repeat);


        return v;
    }

    @Override
    public void onDestroyView() {
        // Stops a pending timeout so it cannot fire after the view is gone, then drops the
        // background reference.
        cancelAutoCloseTimer();
        destroy();
        super.onDestroyView();
    }

    public void destroy() {
        backgroundImage = null;
    }

    public void setBackground(BitmapDrawable image) {
        backgroundImage = image;
    }

    private Workout workout;

    public void setWorkout(Workout w) {
        this.workout = w;
    }

    public interface RowingInterface {
        void IinitializeTopElements();
        Float getScore();
        void IswitchToStartMenu();
        void IswitchToStartMenuBypassDialog();
        String IformatTimeWithTenths(long time);
        void IhideWorkoutFinished();
        WorkoutSummary getSummary();
        void IresetWorkoutProgressBar(Workout w);
        void IresetMap();
    }

    /**
     * Carries the interval list from the worker thread to the main-thread adapter.
     */
    private static class WorkoutSummaryViewHolder {
        private final List<WorkoutInterval> intervalData;

        public WorkoutSummaryViewHolder(List<WorkoutInterval> intervalData) {
            this.intervalData = intervalData;
        }

        public List<WorkoutInterval> getIntervals() {
            return intervalData;
        }
    }

}
