/*
 * Fills a ListView with one row per finished workout interval, showing its type, time, distance
 * and pace per 500 m. getView reads each interval's config type to choose the texts and icon.
 * Distance intervals take time from the finish clock, duration intervals take distance from the
 * finish data and time from the config, and standard intervals take both from the finish data.
 * Pause rows show only the configured length. The count is read from the list on every call.
 */
package de.zalnenia.frontend.activities.rowing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import de.zalnenia.R;
import de.zalnenia.backend.logging.database.WorkoutSummaryHelper;
import de.zalnenia.backend.workout.WorkoutInterval;
import de.zalnenia.backend.workout.WorkoutIntervalConfig;

import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class IntervalFinishedAdapter extends BaseAdapter {

    Context context;
    List<WorkoutInterval> intervals;
    private LayoutInflater inflater;

    /**
     * Adapter for listview to display the finished intervals of a workout.
     *
     * @param context            context for the inflater
     * @param inflater           for inflating
     * @param configs            list of intervals
     */
    public IntervalFinishedAdapter(Context context, LayoutInflater inflater,
                                   List<WorkoutInterval> configs) {
        this.context = context;
        this.intervals = configs;
        this.inflater = inflater;
    }

    /**
     * Below 1000 m the meters are truncated to an integer; otherwise they are shown in km with two
     * decimals. For example, 850.7 gives "850 m" and 2500 gives "2.50 km". No Locale is passed, so
     * the decimal separator follows the device locale.
     */
    private String convertDistance(float distance_m) {
        String text;
        if (distance_m < 1000.f) {
            text = String.format("%d m", ((int)distance_m));
        } else {
            text = String.format("%.2f km", distance_m / 1000.f);
        }
        return text;
    }

    /**
     * The cast applies before the division, so minutes come from the whole seconds. For example,
     * 125.5 gives "2 min 5 s" and 120 gives "2 min". Under a minute, 45 gives " 45 s" with a
     * leading space, and 0 gives an empty string.
     */
    private String convertDuration(float time) {
        float seconds = time % 60.f;
        int minutes = (int) time / 60;
        String text = "";
        if (minutes != 0) {
            text = minutes + " min";
        }
        return seconds != 0.f ? text + " " + (int) seconds + " s" : text;
    }

    /**
     * The integer twin of convertDuration; for example, 90 gives "1 min 30 s".
     */
    private String convertPause(int time) {
        int seconds = time % 60;
        int minutes = time / 60;
        String text = "";
        if (minutes != 0) {
            text = minutes + " min";
        }
        return seconds != 0 ? text + " " + seconds + " s" : text;
    }

    /**
     * Pace in tenths of a second per 500 m is 500 * 10 * time / distance. For example, 2000 m in
     * 480 s gives 1200 tenths, which prints "2:00,0 /500m". A zero time or distance leaves 0
     * tenths and prints "0:00,0 /500m".
     */
    public static String formatAverageSpeed(float distanceMeters, float time_s) {
        Timber.tag("WorkoutSummaryHelper").d("Using input %f meters and %f secs", distanceMeters, time_s);
        int tenths = 0;

        if (time_s != 0.f && distanceMeters != 0.f) {
            tenths = (int)(5000.f * time_s / distanceMeters);
        }

        int minutes = tenths / 600;

        int seconds = tenths / 10 % 60;

        int tenth = tenths % 10;

        // Left-pads seconds to two digits. For 5, "005" minus the one digit of "5" leaves "05";
        // for 42, "0042".substring(2) leaves "42".
        String secondString = "00" + seconds;
        secondString = secondString.substring(("" + seconds).length());

        return String.format(Locale.ENGLISH,"%d:%s,%d /500m", minutes, secondString, tenth);
    }

    @Override
    public int getCount() {
        return intervals.size();
    }

    /**
     * Returns the position, not the interval.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // inflating the row view unless a recycled one is given
        if (view == null) {
            view = inflater.inflate(R.layout.item_interval_finished, null);
        }

        // getting ui elements for the interval row
        ImageView item_image = view.findViewById(R.id.imageView);
        TextView type = view.findViewById(R.id.type);
        TextView time = view.findViewById(R.id.time);
        TextView distance = view.findViewById(R.id.distance);
        TextView speed = view.findViewById(R.id.average_speed);

        Timber.d("showing interval %d", i);

        // Every branch below sets the type, time, distance, speed and icon, so a recycled row
        // keeps no text from its previous interval.
        final WorkoutIntervalConfig.Type interval_type = this.intervals.get(i).getConfig().getType();

        if (interval_type == WorkoutIntervalConfig.Type.Distance) {
            WorkoutIntervalConfig.Distance config = (WorkoutIntervalConfig.Distance) this.intervals.get(i).getConfig();

            float dist = config.getDistance();
            // Time is the measured finish clock, while the distance is the configured one.
            float secs = WorkoutSummaryHelper.millisToSeconds(this.intervals.get(i).getFinishData().clockMillis);
            type.setText(context.getString(R.string.distance));
            distance.setText(convertDistance(dist));
            time.setText(convertDuration(secs));
            speed.setText(formatAverageSpeed(dist, secs));
            item_image.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.icon_distance_red, null));
        } else if (interval_type == WorkoutIntervalConfig.Type.Duration) {
            int meters = 0;

            // If reading the finish distance throws, the error is logged and meters stays 0. The
            // row then shows "0 m" and the pace "0:00,0 /500m".
            try {
                meters = (int) this.intervals.get(i).getFinishData().distance;
            } catch (Exception e) {
                Timber.e(e);
            }
            WorkoutIntervalConfig.Duration config = ((WorkoutIntervalConfig.Duration) this.intervals.get(i).getConfig());

            // Time here is the configured duration, not the measured clock.
            int seconds = (config.getDurationSeconds());

            type.setText(context.getString(R.string.time));
            time.setText(convertDuration(seconds));
            distance.setText(convertDistance(meters));
            String txt_speed = formatAverageSpeed(meters, seconds);

            speed.setText(formatAverageSpeed(meters, seconds));
            Timber.d("Using %d meters and %d seconds -> %s which comes from speed %f", meters, seconds, txt_speed,
                    ((float)meters) / (float)seconds);
            item_image.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.icon_time_green, null));
        } else if (interval_type == WorkoutIntervalConfig.Type.Standard) {
            type.setText("standard");

            int meters = (int) this.intervals.get(i).getFinishData().distance;
            // Seconds are truncated to an int, so the pace uses whole seconds.
            int seconds = (int) WorkoutSummaryHelper.millisToSeconds(this.intervals.get(i).getFinishData().clockMillis);
            int avg_speed = seconds != 0 ? meters / seconds : 0;
            time.setText(convertDuration(seconds));
            distance.setText(convertDistance(meters));
            speed.setText(formatAverageSpeed(meters, seconds));
            item_image.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.icon_rowing, null));
        } else if (interval_type == WorkoutIntervalConfig.Type.Pause) {
            WorkoutIntervalConfig.Pause config = (WorkoutIntervalConfig.Pause) this.intervals.get(i).getConfig();
            int s = config.getDurationSeconds();
            type.setText(context.getString(R.string.pause_interval));
            time.setText(convertPause(s));
            // Pauses have no distance or pace, so those cells are blanked.
            distance.setText("");
            speed.setText("");
            item_image.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.icon_rest_blue, null));
        } else {
            type.setText("other");
            time.setText("??");
            distance.setText("");
            speed.setText("");
            item_image.setImageDrawable(null);
        }


        return view;
    }

}
