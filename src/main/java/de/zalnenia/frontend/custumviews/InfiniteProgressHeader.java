/*
 * Shows progress through a repeating workout made of a work section and a pause, with two bars,
 * their target values and a round counter. setIntervalTemplate stores both templates and the
 * repeat limit, resets to round one and draws the labels. setProgress then widens whichever bar
 * belongs to the running section. finishIntervalSection is called when a section ends: it hands
 * over from work to pause or, after a pause, starts the next round until a finite limit is
 * reached. Bar widths come from the measured width of their background bars, so they only scale
 * sensibly once those have been laid out.
 */
package de.zalnenia.frontend.custumviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.zalnenia.R;
import de.zalnenia.backend.workout.WorkoutInterval;
import de.zalnenia.backend.workout.WorkoutIntervalConfig;

import java.text.DecimalFormat;

import timber.log.Timber;

public class InfiniteProgressHeader extends NewHeader
{
	/**
	 * Template for the work section; its config type, Duration or Distance, decides how progress
	 * values are scaled and which label format is used.
	 */
	WorkoutInterval interval;
	WorkoutInterval pause;
	/**
	 * Section currently running, either interval or pause; setProgress routes values by its type
	 * and finishIntervalSection flips it between the two.
	 */
	WorkoutInterval currentInterval;
	ImageView intervalProgressBar;
	ImageView pauseProgressBar;
	LinearLayout progressBackgroundBar;
	LinearLayout pauseBackgroundBar;
	LinearLayout container;
	RelativeLayout repeatCounterView;
	/**
	 * Marks numberRepeats as unlimited; formatRepeats and finishIntervalSection compare against
	 * the literal -1, so the two must stay equal.
	 */
	private final int INFINITE = -1;
	/**
	 * Last computed bar widths in pixels, kept between calls and reused when a config type matches
	 * no branch.
	 */
	int intervalProgress = 0;
	int pauseProgress = 0;
	/**
	 * One-based number of the current round, shown on the left of the repeat counter.
	 */
	int currentCount = 1;
	int numberRepeats = INFINITE;
	RelativeLayout view;

	public InfiniteProgressHeader(Context con, AttributeSet attr)
	{
		super(con, attr);
		// With attachToRoot true the inflater returns this header itself, so lookups through view
		// and through this search the same tree.
		view = (RelativeLayout) LayoutInflater.from(con).inflate(R.layout.infinite_progress_header, this, true);
		LinearLayout progress = view.findViewById(R.id.progress_container);
		intervalProgressBar = progress.findViewById(R.id.progress);
		progress = view.findViewById(R.id.progress_container_pause);
		pauseProgressBar = progress.findViewById(R.id.progress_pause);
		progressBackgroundBar = view.findViewById(R.id.section_bar);
		pauseBackgroundBar = view.findViewById(R.id.section_bar_pause);
		container = view.findViewById(R.id.container);
		repeatCounterView = view.findViewById(R.id.repeat_counter);
	}

	/**
	 * Resets to round one with the interval as the running section; setProgress and
	 * finishIntervalSection do nothing useful until this has supplied the templates.
	 */
	public void setIntervalTemplate(WorkoutInterval interval, WorkoutInterval pause, int numberRepeats)
	{
		this.interval = interval;
		this.pause = pause;
		this.numberRepeats = numberRepeats;
		this.currentCount = 1;
		this.intervalProgress = 0;
		this.pauseProgress = 0;
		this.currentInterval = interval;
		initializeProgressBar();
	}

	private void initializeProgressBar()
	{
		// A label is filled only when the config class matches its declared type; a mismatch is
		// logged and leaves the previous text in place.
		TextView intervalValueView = findViewById(R.id.interval_value);
		if(this.interval != null)
		{
			WorkoutIntervalConfig intervalConfig = this.interval.getConfig();
			if(intervalConfig.getType() == WorkoutIntervalConfig.Type.Distance)
			{
				if(intervalConfig instanceof WorkoutIntervalConfig.Distance)
					intervalValueView.setText(formatDistance(((WorkoutIntervalConfig.Distance) intervalConfig).getDistance()));
				else
					Timber.w("InfiniteProgressHeader.initializeProgressBar: type=Distance but config is %s, skipping", intervalConfig.getClass().getSimpleName());
			}
			else
			{
				if(intervalConfig instanceof WorkoutIntervalConfig.Duration)
					intervalValueView.setText(formatTime(((WorkoutIntervalConfig.Duration) intervalConfig).getDurationSeconds()));
				else
					Timber.w("InfiniteProgressHeader.initializeProgressBar: type=%s with non-Duration config %s, skipping", intervalConfig.getType(), intervalConfig.getClass().getSimpleName());
			}
		}
		TextView pauseValueView = findViewById(R.id.pause_value);
		if(this.pause != null)
		{
			WorkoutIntervalConfig pauseConfig = this.pause.getConfig();
			if(pauseConfig instanceof WorkoutIntervalConfig.Pause)
				pauseValueView.setText(formatTime(((WorkoutIntervalConfig.Pause) pauseConfig).getDurationSeconds()));
			else
				Timber.w("InfiniteProgressHeader.initializeProgressBar: pause config is %s, not Pause, skipping", pauseConfig.getClass().getSimpleName());
		}

		TextView repeatsValueView = findViewById(R.id.repeats);
		repeatsValueView.setText(formatRepeats(this.currentCount, this.numberRepeats));

		// Both bars drop to their minimum width, so progress from a previous template is
		// discarded.
		setPauseProgress(0);
		setIntervalProgress(0);
	}

	public void hideProgressBar()
	{
		if(container != null)
			container.setVisibility(GONE);
		if(repeatCounterView != null)
			repeatCounterView.setVisibility(GONE);
	}

	public void showProgressBar()
	{
		if(container != null)
			container.setVisibility(VISIBLE);
		if(repeatCounterView != null)
			repeatCounterView.setVisibility(VISIBLE);
	}

	private String formatRepeats(int currentCount, int numberRepeats )
	{
		// Past the last round of a finite count the counter is blank. For example, 2 and 5 give
		// "2/5", 6 and 5 give "", and 3 with -1 gives 3 followed by the infinity_symbol string.
		if(currentCount > numberRepeats && numberRepeats != -1)
		{
			return "";
		}
		if(numberRepeats == -1)
		{
			return String.format("%d/%s", currentCount, getContext().getResources().getString(R.string.infinity_symbol));
		}
		else
		{
			return String.format("%d/%d", currentCount, numberRepeats);
		}
	}

	/**
	 * Receives the section that just ended and compares it with the stored templates by config
	 * type and value; any null argument or template makes it return without changes.
	 */
	public void finishIntervalSection(WorkoutInterval interval) throws NullPointerException{

		if (interval == null || currentInterval == null || pause == null || this.interval == null) return;
		// A finished section counts only if it equals the template and the running section has the
		// same type, so a repeated or out-of-turn call is ignored.
		if (interval.getConfig().getType() == WorkoutIntervalConfig.Type.Pause)
		{
			if (interval.getConfig() instanceof WorkoutIntervalConfig.Pause && pause.getConfig() instanceof WorkoutIntervalConfig.Pause){
				if (((WorkoutIntervalConfig.Pause) interval.getConfig()).getDurationSeconds() == ((WorkoutIntervalConfig.Pause) pause.getConfig())
						.getDurationSeconds() && this.currentInterval.getConfig().getType() == WorkoutIntervalConfig.Type.Pause)
				{
					setPauseProgress(((WorkoutIntervalConfig.Pause) pause.getConfig()).getDurationSeconds());
					ImageView end = ((ImageView) findViewById(R.id.left_border_pause));
					end.setImageResource(R.drawable.progress_bar_end_blue);
					end.invalidate();
					((TextView) findViewById(R.id.pause_value)).setTextColor(Color.parseColor("#3fbdd0"));
					// On the last round of a finite count only the counter is highlighted and the
					// header stays on the pause. Otherwise the next round begins: the interval bar
					// is reset, the count is raised and the counter text is refreshed.
					if (this.currentCount >= this.numberRepeats && this.numberRepeats != -1){
						((TextView) findViewById(R.id.repeats)).setTextColor(Color.parseColor("#3fbdd0"));
					}
					else{
						end = ((ImageView) findViewById(R.id.progress_bar_end));
						end.setImageResource(R.drawable.progress_bar_end_white);
						end.invalidate();
						this.currentInterval = this.interval;
						((TextView) findViewById(R.id.interval_value)).setTextColor(Color.WHITE);
						setIntervalProgress(0);
						this.currentCount += 1;
						((TextView) findViewById(R.id.repeats)).setText(formatRepeats(this.currentCount, this.numberRepeats));
					}
				}
			}
			else
			{
				Timber.w("InfiniteProgressHeader: type=Pause but config is %s, skipping",
						interval.getConfig() != null ? interval.getConfig().getClass().getSimpleName() : "null");
			}
		}
		else if (interval.getConfig().getType() == WorkoutIntervalConfig.Type.Duration)
		{
			if (interval.getConfig() instanceof WorkoutIntervalConfig.Duration && this.interval.getConfig() instanceof WorkoutIntervalConfig.Duration){
				if (((WorkoutIntervalConfig.Duration) interval.getConfig()).getDurationSeconds() == ((WorkoutIntervalConfig.Duration) this.interval.getConfig())
						.getDurationSeconds() && this.currentInterval.getConfig().getType() == WorkoutIntervalConfig.Type.Duration)
				{
					// Completing the work section fills its bar, reveals the pause container with
					// an empty pause bar and makes the pause the running section.
					setIntervalProgress(((WorkoutIntervalConfig.Duration)this.interval.getConfig()).getDurationSeconds());
					ImageView end = (ImageView) findViewById(R.id.progress_bar_end);
					end.setImageResource(R.drawable.progress_bar_end_blue);
					end.invalidate();
					((LinearLayout) findViewById(R.id.progress_container_pause)).setVisibility(VISIBLE);
					end = (ImageView) findViewById(R.id.progress_bar_pause_end);
					end.setImageResource(R.drawable.progress_bar_end_blue);
					end.invalidate();
					end = (ImageView) findViewById(R.id.left_border_pause);
					end.setImageResource(R.drawable.progress_bar_end_white);
					end.invalidate();
					((TextView) findViewById(R.id.interval_value)).setTextColor(Color.parseColor("#3fbdd0"));
					((TextView) findViewById(R.id.pause_value)).setTextColor(Color.WHITE);
					this.currentInterval = pause;
					setPauseProgress(0);
				}
			}
			else
			{
				Timber.w("InfiniteProgressHeader: type=Duration but config is %s, skipping",
						interval.getConfig() != null ? interval.getConfig().getClass().getSimpleName() : "null");
			}
		}
		else if (interval.getConfig().getType() == WorkoutIntervalConfig.Type.Distance)
		{
			if (interval.getConfig() instanceof WorkoutIntervalConfig.Distance && this.interval.getConfig() instanceof WorkoutIntervalConfig.Distance){
				if (((WorkoutIntervalConfig.Distance) interval.getConfig()).getDistance() == ((WorkoutIntervalConfig.Distance) this.interval.getConfig()).getDistance()
						&& this.currentInterval.getConfig().getType() == WorkoutIntervalConfig.Type.Distance)
				{
					// Same hand-over as the Duration branch, with the distance taken as the
					// full-bar value.
					setIntervalProgress(((WorkoutIntervalConfig.Distance) interval.getConfig()).getDistance());
					ImageView end = (ImageView) findViewById(R.id.progress_bar_end);
					end.setImageResource(R.drawable.progress_bar_end_blue);
					end.invalidate();
					((LinearLayout) findViewById(R.id.progress_container_pause)).setVisibility(VISIBLE);
					end = (ImageView) findViewById(R.id.progress_bar_pause_end);
					end.setImageResource(R.drawable.progress_bar_end_blue);
					end.invalidate();
					end = (ImageView) findViewById(R.id.left_border_pause);
					end.setImageResource(R.drawable.progress_bar_end_white);
					end.invalidate();
					((TextView) findViewById(R.id.interval_value)).setTextColor(Color.parseColor("#3fbdd0"));
					((TextView) findViewById(R.id.pause_value)).setTextColor(Color.WHITE);
					this.currentInterval = pause;
					setPauseProgress(0);
				}
			}
			else
			{
				Timber.w("InfiniteProgressHeader: type=Distance but config is %s, skipping",
						interval.getConfig() != null ? interval.getConfig().getClass().getSimpleName() : "null");
			}
		}


	}

	/**
	 * A single entry point for elapsed values: a running pause feeds the pause bar and anything
	 * else feeds the interval bar.
	 */
	public void setProgress(float seconds)
	{
		if (this.currentInterval == null || this.currentInterval.getConfig() == null) return;
		if (this.currentInterval.getConfig().getType() == WorkoutIntervalConfig.Type.Pause)
			setPauseProgress(seconds);
		else
			setIntervalProgress(seconds);
	}

	private void setIntervalProgress(float seconds)
	{
		if (this.interval == null){
			return;
		}
		//non-zero progress is shifted by one second; the bar never gets narrower than 20 px
		float value = seconds != 0 ? seconds + 1 : 0;
		// For example, a background 210 px wide gives a 200 px track; with a 60 s duration and
		// seconds = 29, value becomes 30 and the width is 30 / 60 * 200 = 100 px.
		int progressBarLength = progressBackgroundBar.getWidth() - 10;
		// For any other config type intervalProgress keeps its previous value.
		if (this.interval.getConfig().getType() == WorkoutIntervalConfig.Type.Duration)
		{
			intervalProgress = (int) ((value / ((WorkoutIntervalConfig.Duration) this.interval.getConfig()).getDurationSeconds())
					* progressBarLength);
		}
		else if (this.interval.getConfig().getType() == WorkoutIntervalConfig.Type.Distance)
		{
			intervalProgress = (int) ((value / ((WorkoutIntervalConfig.Distance) this.interval.getConfig()).getDistance())
					* progressBarLength);
		}
		Timber.d("intervalprogress is %d for value %d", intervalProgress, (int)value);
		ViewGroup.LayoutParams params = intervalProgressBar.getLayoutParams();
		// The floor is 20 px, or the track length when that is smaller, so an empty bar stays
		// visible.
		params.width = Math.max(Math.min(20, progressBarLength), intervalProgress);
		intervalProgressBar.requestLayout();
	}

	public void setPauseProgress(float seconds)
	{
		if(pauseProgressBar == null || pause == null)
			return;
		//non-zero progress is shifted by one second; the bar never gets narrower than 20 px
		float value = seconds != 0 ? seconds + 1 : 0;
		// Scaled like the interval bar, against the pause duration and the pause background width.
		int progressBarLength = pauseBackgroundBar.getWidth() - 10;
		if (pause.getConfig().getType() == WorkoutIntervalConfig.Type.Pause)
			pauseProgress = (int) ((value / ((WorkoutIntervalConfig.Pause)this.pause.getConfig()).getDurationSeconds()) * progressBarLength);
		ViewGroup.LayoutParams params = pauseProgressBar.getLayoutParams();
		params.width = Math.max(Math.min(20, progressBarLength), pauseProgress);
		pauseProgressBar.requestLayout();
	}

	/**
	 * Values below 1000 are rounded to whole metres, and larger values become kilometres with up
	 * to three decimals, using the default locale's separator. For example, 1500 gives 1.5km,
	 * 999.6 gives 1000m and zero or less gives --.
	 */
	public String formatDistance(float distance) {
		if (distance <= 0){
			return "--";
		}
		else if (distance < 1000){
			return String.valueOf(Math.round(distance)) + "m";
		}
		else if (distance >= 1000){
			DecimalFormat decimalFormat = new DecimalFormat("#.###");
			return decimalFormat.format(distance / 1000) + "km";
		}
		else {
			return "??";
		}
	}

	/**
	 * Under a minute shows seconds, for example 45 gives 45s. Longer times split into minutes and
	 * remaining seconds, so 90 gives 1:30min and 120 gives 2min; zero or less gives --.
	 */
	public String formatTime(int seconds) {
		if (seconds <= 0){
			return "--";
		}
		else if (seconds < 60){
			return String.format("%ds", seconds);
		}
		else if (seconds >= 60){
			int minutes = (int) (Math.floor((float) seconds / 60));
			int rest_seconds = seconds % 60;
			if (rest_seconds > 0){
				return String.format("%d:%dmin", minutes, rest_seconds);
			} else{
				return String.format("%dmin", minutes);
			}
		}
		else {
			return "??";
		}
	}
}
