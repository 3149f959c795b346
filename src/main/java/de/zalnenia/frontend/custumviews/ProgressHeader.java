/*
 * Draws a workout progress bar inside a header view, with one weighted section per interval sized
 * by its share of the estimated total seconds, and an ImageView whose width grows across those
 * sections as the workout runs; it can also show a clock that refreshes every second. setIntervals
 * or updateInfiniteProgressBar builds the sections, setProgress is fed timer seconds to stretch
 * the bar inside the current section, and finishIntervalSection moves to the next section. Those
 * methods share currentIndex, the section in progress, and currentOffset, the summed pixel width
 * of finished sections. Section widths exist only after a layout pass, so several steps are posted
 * to the view queue instead of run at once.
 */
package de.zalnenia.frontend.custumviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.workout.Workout;
import de.zalnenia.backend.workout.WorkoutInterval;
import de.zalnenia.backend.workout.WorkoutIntervalConfig;
import de.zalnenia.frontend.activities.videoGallery.EntertainmentExtensionsKt;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class ProgressHeader extends NewHeader {

    /**
     * Kept so sections can be inflated later, after construction.
     */
    private final Context context;

    /**
     * Parallel to mIntervalSections by index; both are null before the first build and again after
     * destroyProgressBar.
     */
    List<WorkoutInterval> mIntervals;
    List<RelativeLayout> mIntervalSections;
    /**
     * Not final because destroyProgressBar sets it to null; after that, initializeProgressBar logs
     * an error and builds nothing, and hide and show skip it.
     */
    private LinearLayout progressBarContainer;
    private final LinearLayout progressContainer;
    private final ImageView progress;
    private final RelativeLayout view;
    /**
     * Index into mIntervals of the interval in progress; it only advances in
     * finishIntervalSection.
     */
    private int currentIndex;
    /**
     * Pixel width of all finished sections, the base that the current section's fraction is added
     * to.
     */
    private int currentOffset;
    /**
     * Scale in seconds for a Standard interval: it starts at 600, then goes to 1800, then doubles
     * to 3600, 7200 and so on.
     */
    private int currentStandardDuration;

    /**
     * Used to turn meters into estimated seconds, so 500 m counts as 500 / 4.1666665 ≈ 120 s.
     */
    private static final float EXPECTED_ROWER_SPEED = 4.1666665F; /// 15 km/h in m/s

    /**
     * Created on first enable and reused, so the same instance can be removed from the clock's
     * queue.
     */
    private UpdateTimeRunnable updateTime;

    public ProgressHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, the layout's children are added to this header.
        this.view = (RelativeLayout)inflater.inflate(R.layout.progressheader, this, true);
        this.progressBarContainer = (LinearLayout)view.findViewById(R.id.middle);
        this.progressContainer = (LinearLayout)view.findViewById(R.id.progress_container);
        this.progress = (ImageView)progressContainer.findViewById(R.id.progress);
        this.currentOffset = 0;
        this.currentIndex = 0;
        this.currentStandardDuration = 10 * 60;
    }

    /**
     * Enabling posts the runnable, which then re-posts itself; disabling removes its pending
     * callbacks and hides the clock.
     */
    public void enableClock(boolean enable){
        TextView clockView = (TextView)findViewById(R.id.header_clock);
        if(enable) {
            if(updateTime == null) updateTime = new UpdateTimeRunnable(clockView);
            clockView.setVisibility(VISIBLE);
            clockView.post(updateTime);
        }else{
            if(updateTime != null) clockView.removeCallbacks(updateTime);
            clockView.setVisibility(GONE);
        }

    }

    /**
     * Holds the TextView weakly, so a queued runnable does not keep it reachable; once it is
     * collected, run returns without re-posting and the loop ends.
     */
    private static class UpdateTimeRunnable implements Runnable{

        private final WeakReference<TextView> tvRef;
        private final SimpleDateFormat timeFormat;

        public UpdateTimeRunnable(TextView clockView) {
            this.tvRef = new WeakReference<>(clockView);
            // Formats 24-hour hours and minutes in the device's default locale.
            this.timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        }

        @Override
        public void run() {
            TextView clockView = tvRef.get();
            if(clockView == null) return;
            clockView.setText(timeFormat.format(new Date()));
            // Re-posting every 1000 ms keeps the minute display at most one second late.
            clockView.postDelayed(this, 1000);
        }
    }

    /**
     * Resets every divider to white, the end cap to white, and index and offset to zero; any
     * exception, for example a NullPointerException when no sections were built yet, is logged and
     * not thrown.
     */
    public void restartWorkout(){
        try{
            for(RelativeLayout relativeLayout : mIntervalSections){
                View divLine = relativeLayout.findViewById(R.id.divider);
                divLine.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            ImageView progress_bar_end = (ImageView) progressBarContainer.findViewById(R.id.progress_bar_end);
            progress_bar_end.setImageResource(R.drawable.progress_bar_end_white);
            progress_bar_end.invalidate();
            currentIndex = 0;
            currentOffset = 0;
            // With index and time both zero, setIntervalProgress takes its start case and shrinks
            // the bar to its minimum width.
            setIntervalProgress(0);
        }catch (Exception e){
            Timber.e(e, "Failed to update restarted workout info !");
            Crashlytics.logException(e);
        }
    }

    /**
     * Removes the old sections from the container, resets index and offset, and builds new
     * sections from the given list.
     */
    public void setIntervals(List<WorkoutInterval> intervals) {

        if (mIntervalSections != null) {
            // destroy old interval-sections and section-separations
            for (RelativeLayout intervalSection : mIntervalSections) {
                progressBarContainer.removeView(intervalSection);
            }
        }
        mIntervalSections = new ArrayList<>();
        mIntervals = intervals;
        currentIndex = 0;
        currentOffset = 0;

        initializeProgressBar();
    }

    /**
     * Rebuilds the sections from the workout like initializeProgressBar, but keeps currentIndex
     * and afterwards recomputes currentOffset from the new widths; it sets no icons and labels
     * every section whatever its width.
     */
    public void updateInfiniteProgressBar(Workout workout) {

        if (mIntervalSections != null) {
            // destroy old interval-sections and section-separations
            for (RelativeLayout intervalSection : mIntervalSections) {
                progressBarContainer.removeView(intervalSection);
            }
        }
        mIntervalSections = new ArrayList<>();

        mIntervals = workout.getIntervals();

        if (mIntervals == null || progressBarContainer == null) {
            Timber.e("mIntervals or progressBarContainer was null when initializing progressbar");
            return;
        }
        if (progress != null) {
            progress.getLayoutParams().width = 20;
            progress.requestLayout();
        }

        // The sum is in seconds: distances are converted with the expected speed, and durations
        // and pauses are taken as they are.
        float workoutDurationMs = 0;
        for (WorkoutInterval interval : mIntervals) {
            if(interval.getConfig().getType() == WorkoutIntervalConfig.Type.Distance){
                int d = ((WorkoutIntervalConfig.Distance)interval.getConfig()).getDistance();
                float dur = d / EXPECTED_ROWER_SPEED;
                workoutDurationMs += dur;
            }else if(interval.getConfig().getType() == WorkoutIntervalConfig.Type.Duration){
                int dur = ((WorkoutIntervalConfig.Duration)interval.getConfig()).getDurationSeconds();
                workoutDurationMs += dur;
            }else if(interval.getConfig().getType() == WorkoutIntervalConfig.Type.Pause){
                int dur = ((WorkoutIntervalConfig.Pause)interval.getConfig()).getDurationSeconds();
                workoutDurationMs += dur;
            }else{
                // Any other type, such as Standard, counts as the current standard scale.
                workoutDurationMs += currentStandardDuration;
            }
        }
        int workoutTime = Math.round(workoutDurationMs);
        int totalWidth = progressBarContainer.getWidth();
        int iterator = 1;
        for (WorkoutInterval interval : mIntervals) {

            RelativeLayout intervalSection = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.interval_progress_section, this, false);
            TextView intervalSectionText = intervalSection.findViewById(R.id.interval_value);
            int width = 1;
            // The width is the percent of estimated total time, used as a layout weight; for a 500
            // m interval and a 120 s interval, each is 120 of 240 s, so both get weight 50.
            if(interval.getConfig().getType() == WorkoutIntervalConfig.Type.Distance){
                int distance = ((WorkoutIntervalConfig.Distance)interval.getConfig()).getDistance();
                float e = (float)distance / EXPECTED_ROWER_SPEED;
                float p = e / workoutTime;
                width = Math.round(p * 100f);
                intervalSectionText.setText(formatDistance(distance));
            }else if(interval.getConfig().getType() == WorkoutIntervalConfig.Type.Duration){
                int duration = ((WorkoutIntervalConfig.Duration)interval.getConfig()).getDurationSeconds();
                float p = duration * 100f / workoutTime;
                width = Math.round(p);
                intervalSectionText.setText(formatTime(duration));
            }else if(interval.getConfig().getType() == WorkoutIntervalConfig.Type.Pause){
                int duration = ((WorkoutIntervalConfig.Pause)interval.getConfig()).getDurationSeconds();
                float p = duration * 100f / workoutTime;
                width = Math.round(p);
                intervalSectionText.setText(formatTime(duration));
            }else{
                // Other types get weight 1, which only matters next to other sections.
                width = 1;
                intervalSectionText.setText(formatTime(currentStandardDuration));
            }

            // Clamps to 1, so an interval that rounds to 0 percent, such as 1 s of 1000 s, still
            // gets a sliver.
            width = Math.max(width, 1);

            mIntervalSections.add(intervalSection);
            // remove last divider
            if (mIntervals.indexOf(interval) == mIntervals.size() - 1) {
                View divLine = intervalSection.findViewById(R.id.divider);
                divLine.setVisibility(View.GONE);
            }
            intervalSection.setElevation(0);
            // 1 is the correct index: 0 is the layout with the IV
            progressBarContainer.addView(intervalSection, iterator, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, width));
            iterator++;
        }
        progressBarContainer.requestLayout();
        progressBarContainer.invalidate();

        // restore the offset of the sections that are already finished
        final List<RelativeLayout> sections = mIntervalSections;
        // Runs after the new sections are laid out, when getWidth returns their real sizes.
        progressBarContainer.post(() -> {
            int offset = 0;
            // Sums widths of the sections before currentIndex once the new sections are laid out.
            for (int i = 0; i < currentIndex; i++) {
                int sectionWidth = sections.get(i).getWidth();
                offset += sectionWidth;
                Timber.d("updated repeat interval current offset to %d, currentSectionWidth is %d, size sectionlist is %d", offset, sectionWidth, sections.size());
            }
            Timber.d("current index is %d, offset is %d", currentIndex, offset);
            currentOffset = offset;
        });

    }

    /**
     * Builds the sections for setIntervals from mIntervals; it needs mIntervalSections to be a
     * fresh empty list, which setIntervals creates first.
     */
    private void initializeProgressBar() {
        if (mIntervals == null || progressBarContainer == null) {
            Timber.e("mIntervals or progressBarContainer was null when initializing progressbar");
            return;
        }
        if (progress != null) {
            progress.getLayoutParams().width = 20;
            progress.requestLayout();
        }

        // The sum is in seconds, built the same way as in updateInfiniteProgressBar.
        float workoutDurationMs = 0;
        for (WorkoutInterval interval : mIntervals) {
            if(interval.getConfig().getType() == WorkoutIntervalConfig.Type.Distance){
                int d = ((WorkoutIntervalConfig.Distance)interval.getConfig()).getDistance();
                float dur = d / EXPECTED_ROWER_SPEED;
                workoutDurationMs += dur;
            }else if(interval.getConfig().getType() == WorkoutIntervalConfig.Type.Duration){
                int dur = ((WorkoutIntervalConfig.Duration)interval.getConfig()).getDurationSeconds();
                workoutDurationMs += dur;
            }else if(interval.getConfig().getType() == WorkoutIntervalConfig.Type.Pause){
                int dur = ((WorkoutIntervalConfig.Pause)interval.getConfig()).getDurationSeconds();
                workoutDurationMs += dur;
            }else{
                workoutDurationMs += currentStandardDuration;
            }
        }
        int workoutTime = Math.round(workoutDurationMs);
        int totalWidth = progressBarContainer.getWidth();
        int iterator = 1;
        for (WorkoutInterval interval : mIntervals) {

            RelativeLayout intervalSection = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.interval_progress_section, this, false);
            TextView intervalSectionText = intervalSection.findViewById(R.id.interval_value);
            ImageView intervalSectionIcon = intervalSection.findViewById(R.id.interval_icon);
            // Hidden by default; each type branch below sets and shows its own icon.
            intervalSectionIcon.setVisibility(GONE);
            int width = 1;
            if(interval.getConfig().getType() == WorkoutIntervalConfig.Type.Distance){
                int distance = ((WorkoutIntervalConfig.Distance)interval.getConfig()).getDistance();
                float e = (float)distance / EXPECTED_ROWER_SPEED;
                float p = e / workoutTime;
                width = Math.round(p * 100f);
                Timber.tag("Ergo").d("updateInfiniteProgressBar: %d",width);

                // only label sections that are wide enough
                if(width > 15) {
                    intervalSectionText.setText(formatDistance(distance));
                }else{
                    intervalSectionText.setText("");
                }

                intervalSectionIcon.setImageResource(R.drawable.icon_distance_white);
                intervalSectionIcon.setVisibility(VISIBLE);

            }else if(interval.getConfig().getType() == WorkoutIntervalConfig.Type.Duration){
                int duration = ((WorkoutIntervalConfig.Duration)interval.getConfig()).getDurationSeconds();
                float p = duration * 100f / workoutTime;
                width = Math.round(p);
                if(width > 15) {
                    intervalSectionText.setText(formatTime(duration));
                }else{
                    intervalSectionText.setText("");
                }
                intervalSectionIcon.setImageResource(R.drawable.icon_time_white);
                intervalSectionIcon.setVisibility(VISIBLE);
            }else if(interval.getConfig().getType() == WorkoutIntervalConfig.Type.Pause){
                int duration = ((WorkoutIntervalConfig.Pause)interval.getConfig()).getDurationSeconds();
                float p = duration * 100f / workoutTime;
                width = Math.round(p);
                if(width > 15) {
                    intervalSectionText.setText(formatTime(duration));
                }else{
                    intervalSectionText.setText("");
                }
                intervalSectionIcon.setImageResource(R.drawable.icon_rest_white);
                intervalSectionIcon.setVisibility(VISIBLE);
            }else{
                width = 1;
                // The label shows the current scale, for example "10 min" at 600 s.
                intervalSectionText.setText(formatTime(currentStandardDuration));
                intervalSectionIcon.setImageResource(R.drawable.icon_time_white);
                intervalSectionIcon.setVisibility(VISIBLE);
            }

            width = Math.max(width, 1);

            mIntervalSections.add(intervalSection);
            // remove last divider
            if (mIntervals.indexOf(interval) == mIntervals.size() - 1) {
                View divLine = intervalSection.findViewById(R.id.divider);
                divLine.setVisibility(View.GONE);
            }
            intervalSection.setElevation(0);
            // 1 is the correct index: 0 is the layout with the IV
            progressBarContainer.addView(intervalSection, iterator, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, width));
            iterator++;
        }

        // Draws the minimum bar at the start of the first section once the sections are laid out.
        progressBarContainer.post(() -> {
            // Checked because destroyProgressBar may clear both lists before this posted task
            // runs.
            if (mIntervals != null && mIntervalSections != null) setIntervalProgress(0);
        });

    }

    /**
     * Only applies when the bar has exactly one section; it raises the scale, relabels that
     * section and redraws the bar from the first interval's clock.
     */
    private void recalculateStandard(){
        if(mIntervalSections.size() != 1) return;
        final int oldDuration = this.currentStandardDuration;
        if(oldDuration == 10*60){
            this.currentStandardDuration = 30 * 60;
        }else{
            this.currentStandardDuration = oldDuration * 2;
        }

        TextView ifView = mIntervalSections.get(0).findViewById(R.id.interval_value);
        ifView.setText(formatTime(this.currentStandardDuration));

        // Clock millis are turned into seconds; if they still reach the new scale,
        // setStandardProgress calls back here and the scale grows again until it fits.
        final float intervalTimeSeconds = mIntervals.get(0).getClockMillis() / 1000f;
        setStandardProgress(intervalTimeSeconds);
    }

    /**
     * Finishes current interval in progressbar. Only call this with intervals displayed in progressbar
     * @param interval the interval that has been finished
     */
    public void finishIntervalSection(WorkoutInterval interval) {
        // The interval must equal the application workout's interval at currentIndex, so a late or
        // repeated call for an interval that is already finished changes nothing.
        if (mIntervals == null) return;
        // safety check
        try{
            if (currentIndex < mIntervals.size() && ErgoApplication.getWorkout().getIntervals().get(currentIndex).equals(interval)) {
                if (currentIndex < mIntervalSections.size()) {
                    Timber.d("current index is----%s---- interval section is---%s--- interval size---%s", currentIndex, mIntervalSections.size(), mIntervals.size());
                    int sectionWidth = mIntervalSections.get(currentIndex).getWidth();
                    // Adds the finished section's pixel width to the base and also stores it in
                    // the shared field that setOffsetWidth reads back.
                    currentOffset += sectionWidth;
                    EntertainmentExtensionsKt.currentOffsetStored = currentOffset;
                    TextView tv = mIntervalSections.get(currentIndex).findViewById(R.id.interval_value);
                    // The finished section's label turns blue.
                    tv.setTextColor(Color.parseColor("#3fbdd0"));
                    // turn the icon of the finished interval blue
                    if(ErgoApplication.getWorkout().getIntervals().get(currentIndex).getConfig().getType() == WorkoutIntervalConfig.Type.Pause){
                        ImageView intervalSectionIconStilPause = mIntervalSections.get(currentIndex).findViewById(R.id.interval_icon);
                        // The icon swap is queued on the icon view instead of applied right away.
                        intervalSectionIconStilPause.post(() ->intervalSectionIconStilPause.setImageResource(R.drawable.icon_rest_smurf));
                    }
                    if(ErgoApplication.getWorkout().getIntervals().get(currentIndex).getConfig().getType() == WorkoutIntervalConfig.Type.Distance){
                        ImageView intervalSectionIconStilPause = mIntervalSections.get(currentIndex).findViewById(R.id.interval_icon);
                        intervalSectionIconStilPause.post(() -> intervalSectionIconStilPause.setImageResource(R.drawable.icon_distance_smurf));
                    }
                    if(ErgoApplication.getWorkout().getIntervals().get(currentIndex).getConfig().getType() == WorkoutIntervalConfig.Type.Duration){
                        ImageView intervalSectionIconStilPause = mIntervalSections.get(currentIndex).findViewById(R.id.interval_icon);
                        intervalSectionIconStilPause.post(() -> intervalSectionIconStilPause.setImageResource(R.drawable.icon_time_smurf));

                    }

                    // The last section has no visible divider, so the end cap is turned blue
                    // instead.
                    if (currentIndex == mIntervals.size() - 1) {
                        ImageView progress_bar_end = (ImageView) progressBarContainer.findViewById(R.id.progress_bar_end);    //sets blue progress_bar_end
                        progress_bar_end.post(() -> progress_bar_end.setImageResource(R.drawable.progress_bar_end_blue));
                        progress_bar_end.invalidate();
                    } else {
                        mIntervalSections.get(currentIndex).findViewById(R.id.divider).setBackgroundColor(Color.parseColor("#3fbdd0")); //this is the divider
                    }

                    // Only advances when the interval matched, so later setProgress calls draw
                    // inside the next section.
                    currentIndex++;
                }
            }
        }catch (IndexOutOfBoundsException e){
            Timber.e(e, "index out of bound exception finish interval");
        }


    }

    /**
     * Removes the sections, stops the clock loop and clears all progress state; since the
     * container reference stays null, a later setIntervals builds no sections.
     */
    public void destroyProgressBar() {
        if (mIntervalSections != null) {
            // destroy old interval-sections and section-separations
            for (RelativeLayout intervalSection : mIntervalSections) {
                progressBarContainer.removeView(intervalSection);
            }
        }
        TextView clockView = (TextView)findViewById(R.id.header_clock);
        if(clockView != null){
            if(updateTime != null) clockView.removeCallbacks(updateTime);
        }
        currentIndex = 0;
        currentOffset = 0;
        progressBarContainer = null;
        mIntervalSections = null;
        mIntervals = null;
    }

    /**
     *
     * @param at in timer seconds
     */
    private void setStandardProgress(float at) {
        // Works only with exactly one section; the bar width is the elapsed fraction of the
        // current scale times the section width.
        if (mIntervalSections == null) return;
        if (mIntervalSections.size() != 1) return;

        // Reaching the scale rescales instead of drawing past the section.
        if(at >= currentStandardDuration){
            recalculateStandard();
        }else{
            int sectionWidth = mIntervalSections.get(0).getWidth();
            // For example, a 600 s scale, an 800 px section and 150 s give 200 px.
            int x = (int) (at / currentStandardDuration * sectionWidth);
            // At least 20 px, or the whole section width if that is narrower.
            progress.getLayoutParams().width = Math.max(Math.min(20, sectionWidth), x);
            progress.requestLayout();
        }
    }

    /**
     * calls setIntervalProgress for the current interval, setStandardProgress if current Interval is Standard
     *
     * @param at              in timer seconds
     */
    public void setProgress(final float at) {
        // Chooses the drawing mode by the type of the current interval; Dummy intervals are only
        // logged.
        if (mIntervals == null) return;
        if (currentIndex >= mIntervals.size()) return;
        final WorkoutInterval interval = mIntervals.get(currentIndex);
        if (interval != null && interval.getConfig().getType() == WorkoutIntervalConfig.Type.Standard) {
            setStandardProgress(at);
        } else if (interval != null && interval.getConfig().getType() == WorkoutIntervalConfig.Type.Dummy) {
            Timber.e("progressbar workout is a dummy");
        } else {
            setIntervalProgress(at);
        }
    }

    /**
     * at is in seconds! TIMER
     * @param at
     */
    private void setIntervalProgress(final float at) {
        // The bar width is currentOffset plus the current section's width times the elapsed
        // fraction; for example, a 120 s interval in a 300 px section after 200 px of finished
        // sections, at 59 s, gives 200 + 0.5 × 300 = 350 px.
        try {
            if (currentIndex >= mIntervals.size()){
                Timber.e("current progressbar interval index out of bounds");
                return;
            }
            Timber.d("check where it come first------%s-- current offset%s", 1, currentOffset);
            int offset = currentOffset;
            float value;
            if(at == 0 && currentIndex == 0){
                // first interval starts at offset 0
                value = at;
            }else {                             //fixes the gap between end of the old and start of the new interval
                // Outside the very start, one second is added to the timer value.
                value = at+1;
            }

            WorkoutInterval workoutInterval = mIntervals.get(currentIndex);
            int sectionWidth = mIntervalSections.get(currentIndex).getWidth();
            if(workoutInterval.getConfig().getType() == WorkoutIntervalConfig.Type.Duration){
                int duration = ((WorkoutIntervalConfig.Duration)workoutInterval.getConfig()).getDurationSeconds();
                float ratio = (value / (float) duration);
                offset = (int) (currentOffset + ratio * sectionWidth);
            }else if(workoutInterval.getConfig().getType() == WorkoutIntervalConfig.Type.Distance){
                int distance = ((WorkoutIntervalConfig.Distance)workoutInterval.getConfig()).getDistance();
                // The same timer value is divided by the interval's distance in meters; a 500 m
                // interval with a value of 250 gives a ratio of 0.5.
                float ratio = (value / (float) distance);
                offset = (int) (currentOffset + ratio * sectionWidth);
            }else if(workoutInterval.getConfig().getType() == WorkoutIntervalConfig.Type.Pause){
                int duration = ((WorkoutIntervalConfig.Pause)workoutInterval.getConfig()).getDurationSeconds();
                float ratio = (value / (float) duration);
                offset = (int) (currentOffset + ratio * sectionWidth);
            }

            // Types not handled above leave the offset at currentOffset; the width never drops
            // below 20 px unless the section is narrower.
            progress.getLayoutParams().width = Math.max(Math.min(20, sectionWidth), offset);
            progress.requestLayout();
        }catch (IndexOutOfBoundsException e){
            Timber.e(e, "Error updating progress header");
        }
    }

    /**
     * Values of zero or less give "--", values under 1000 give rounded meters such as "750m", and
     * larger values give kilometers with up to three decimals, so 1500 gives "1.5km" and 2000
     * gives "2km"; NaN fails every comparison and gives "??".
     */
    public static String formatDistance(float dMeters){
        if(dMeters <= 0){
            return "--";
        }else if(dMeters < 1000){
            return Math.round(dMeters) + "m";
        }else if(dMeters >= 1000){
            // DecimalFormat uses the default locale, so the decimal separator follows the device
            // language.
            return new DecimalFormat("#.###").format(dMeters / 1000f) + "km";
        }else{
            return "??";
        }
    }

    /**
     * Seconds become "--" at zero or less, "45s" under a minute, "1:30" for 90 and "2 min" for
     * 120.
     */
    public static String formatTime(int duration){
        int seconds_rounded = duration;
        if(seconds_rounded <= 0){
            return "--";
        }else if(seconds_rounded < 60){
            return String.format("%ds",seconds_rounded);
        }else if(seconds_rounded >= 60){
            int min = (int) Math.floor(seconds_rounded / 60f);
            int sec = seconds_rounded % 60;
            if(sec > 0){
                return String.format("%d:%02d",min, sec);
            } else{
                return String.format("%d min", min);
            }

        }else{
            return "??";
        }
    }

    /**
     * Hides both the bar and its container; the null check covers the container after
     * destroyProgressBar.
     */
    public void hideProgressBar(){
        if (progressContainer != null) progressContainer.setVisibility(GONE);
        if (progressBarContainer != null)progressBarContainer.setVisibility(GONE);

    }

    /**
     * Shows both the bar and its container again, with the same null check.
     */
    public void showProgressBar(){
        if (progressContainer != null) progressContainer.setVisibility(VISIBLE);
        if (progressBarContainer != null)progressBarContainer.setVisibility(VISIBLE);
    }

    /**
     * Restores the base offset from the shared field that finishIntervalSection writes, so the bar
     * resumes after finished sections without replaying them.
     */
    public void setOffsetWidth(){
        currentOffset = EntertainmentExtensionsKt.currentOffsetStored;
    }

}
