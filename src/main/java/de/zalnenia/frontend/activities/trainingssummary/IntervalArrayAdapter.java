/*
 * Shows per-interval totals of a finished workout as list rows with duration, distance and speed.
 * Each row reads the no-pause result of its interval summary. Speed is shown either as time per
 * 500 m or as km/h, depending on the stored unit setting. Each field is written in its own guarded
 * block, so a failure in one does not stop the others.
 */
package de.zalnenia.frontend.activities.trainingssummary;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.zalnenia.R;
import de.zalnenia.backend.logging.database.IntervalSummary;
import de.zalnenia.backend.persistence.UnitsStorage;
import de.zalnenia.backend.workout.CalculatorResult;

import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class IntervalArrayAdapter extends RecyclerView.Adapter<IntervalArrayAdapter.ViewHolder> {

    private final Context context;
    private final List<IntervalSummary> intervalList;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView durationView;
        TextView distanceView;
        TextView speedView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            durationView = itemView.findViewById(R.id.duration_value);
            distanceView = itemView.findViewById(R.id.distance_value);
            speedView = itemView.findViewById(R.id.speed_value);
        }
    }

    public IntervalArrayAdapter(Context context, List<IntervalSummary> intervals) {
        this.context = context;
        this.intervalList = intervals;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_detail_intervals, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        IntervalSummary interval = intervalList.get(position);
        // When the interval or its no-pause result is null, no field of the row is written.
        CalculatorResult cr = interval != null ? interval.getNoPause() : null;

        if (cr != null) {
            try {
                setTextSafely(holder.durationView, formatDriveTime(cr.timePassed));
            } catch (Exception ignored) {
            }
        }
        if (cr != null) {
            try {
                // Metres are shown as kilometres with three decimals, for example 1234 becomes
                // "1.234". The decimal sign follows the default locale.
                setTextSafely(holder.distanceView, String.format("%.3f", cr.distanceTraveled / 1000f));
            } catch (Exception ignored) {
            }
        }
        if (cr != null) {
            try {
                if ("minutes_per_distance".equals(UnitsStorage.getPerformMeasureUnit())) {
                    holder.speedView.setText(formatSpeed500m(cr.avgSpeed));
                } else {
                    holder.speedView.setText(formatSpeedkmh(cr.avgSpeed));
                }
            } catch (Exception e) {
                Timber.e(e, "Crash during loading of intervals....");
            }
        }
    }

    @Override
    public int getItemCount() {
        return intervalList.size();
    }

    /**
     * Remembers the current text before writing, so that if setting the new text throws, the
     * earlier text is put back.
     */
    private void setTextSafely(TextView tv, String text) {
        if (tv == null) return;
        String last;
        try {
            CharSequence t = tv.getText();
            last = t != null ? t.toString() : null;
        } catch (Exception e) {
            last = null;
            Timber.e(e, "failed to retrieve original text");
        }
        try {
            tv.setText(text);
        } catch (Exception e) {
            Timber.e(e, "Error setting text");
            if (last != null) {
                tv.setText(last);
            }
        }
    }

    /**
     * Takes milliseconds and always returns an hour part. Example: 125000 ms is 125 s, which
     * formatElapsedTime gives as "02:05", so the result is "00:02:05". At an hour or more,
     * formatElapsedTime already includes the hours.
     */
    private String formatDriveTime(long time) {
        float totalsec = Math.abs((float) time / 1000f);
        if (totalsec < 3600f) {
            return "00:" + DateUtils.formatElapsedTime((long) totalsec);
        }
        return DateUtils.formatElapsedTime((long) totalsec);
    }

    public static String formatSpeed500m(float speed) {
        // Treats speed as metres per second, so the result is the seconds per 500 m. Example: 2.5
        // gives 200 s, shown as "3:20". A zero speed gives "0:00" instead of dividing by zero.
        int totalseconds = (speed != 0) ? (int) (500f / speed) : 0;
        int minutes = totalseconds / 60;
        int seconds = totalseconds % 60;
        // Paces of ten minutes or more, and NaN speeds, are shown as "-:--". Example: 0.8 gives
        // 625 s, which is 10 minutes.
        if (minutes < 10 && !Float.isNaN(speed)) {
            // Pads the seconds to two digits: 5 becomes "005".substring(1), which is "05".
            String secondsString = ("00" + seconds).substring(("" + seconds).length());
            return String.format(Locale.ENGLISH, "%d:%s", minutes, secondsString);
        } else {
            if (Float.isNaN(speed)) {
                Timber.d("Showing -:-- because speed isNaN");
            }
            return "-:--";
        }
    }

    private String formatSpeedkmh(float speed) {
        if (Float.isNaN(speed)) {
            return "0.0";
        } else {
            // Converts metres per second to km/h with one decimal, for example 2.5 gives "9.0". A
            // NaN speed shows "0.0".
            return String.format(Locale.ENGLISH, "%.1f", speed * 3.6f);
        }
    }
}
