/*
 * Shows the laps of a recorded workout file as rows of a list, one row per lap message. Each row
 * holder reads trigger, intensity, total distance, total timer time and average speed from its lap
 * and passes them with its views to the adapter's bindLapUI, which picks a label, icon and
 * formatted values. Rest laps are shown as pauses. Other laps are labelled by whether they ended
 * on distance or on time. The lap list is owned by the adapter and replaced in place by
 * updateLaps.
 */
package de.zalnenia.frontend.activities.trainingssummary;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.zalnenia.R;
import de.zalnenia.backend.workout.WorkoutExtensionsKt;
import com.garmin.fit.Intensity;
import com.garmin.fit.LapMesg;
import com.garmin.fit.LapTrigger;
import de.zalnenia.utils.FinishedIntervalExtensionsKt;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class FitFileLapMesgAdapter extends RecyclerView.Adapter<FitFileLapMesgAdapter.LapViewHolder> {

    private final List<LapMesg> laps;
    private final Context context;

    public FitFileLapMesgAdapter(Context context, List<LapMesg> laps) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount and updateLaps never have to check for
        // null.
        this.laps = laps != null ? laps : new ArrayList<>();
    }

    @NonNull
    @Override
    public LapViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_interval_finished, parent, false);
        return new LapViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LapViewHolder holder, int position) {
        holder.bind(laps.get(position), this);
    }

    @Override
    public int getItemCount() {
        return laps.size();
    }

    /**
     * Empties the held list and copies the new laps into it, then asks the list to rebind every
     * row.
     */
    public void updateLaps(List<LapMesg> newLaps) {
        this.laps.clear();
        this.laps.addAll(newLaps);
        notifyDataSetChanged();
    }

    /**
     * Every view is reset first because row views are recycled; without this, a lap with missing
     * fields or an unhandled trigger would still show the previous lap's values.
     */
    private void bindLapUI(LapTrigger lapTrigger, Intensity intensity, Float totalDistance, Float totalDuration, Float avgSpeed, TextView viewType, TextView viewTime,
                           TextView viewDistance, TextView viewAvgSpeed, ImageView icon) {

        viewType.setText("");
        viewTime.setText("--:--");
        viewDistance.setText("");
        viewAvgSpeed.setText("");
        icon.setImageDrawable(null);

        // A rest lap is shown as a pause whatever its trigger, and only its duration is displayed,
        // truncated to whole seconds.
        if (intensity == Intensity.REST) {
            viewType.setText(R.string.pause_interval);
            if (totalDuration != null)
                viewTime.setText(FinishedIntervalExtensionsKt.convertPause(totalDuration.intValue()));
            icon.setImageDrawable(getDrawable(R.drawable.icon_rest_blue));
        } else {
            if (totalDistance == null || totalDuration == null || avgSpeed == null) {
                Timber.w("Lap bound with missing fields: dist=%s, dur=%s, speed=%s", totalDistance, totalDuration, avgSpeed);
            }
            // A non-rest lap needs a trigger to choose its label; without one the row stays at its
            // reset values ("--:--" and blanks) and only a warning is logged.
            String logLapTrigger = lapTrigger == null ? "null" : lapTrigger.toString();
            if (lapTrigger == null) {
                Timber.w("Lap bound with missing fields: trigger %s", logLapTrigger);
                return;
            }
            switch (lapTrigger) {
                case DISTANCE:
                    viewType.setText(R.string.distance);
                    if (totalDistance != null)
                        viewDistance.setText(FinishedIntervalExtensionsKt.convertDistance(totalDistance));
                    if (totalDuration != null)
                        viewTime.setText(FinishedIntervalExtensionsKt.convertDuration(totalDuration));
                    // A missing speed still shows the unit, so the column reads "—/500m" rather
                    // than being empty.
                    if (avgSpeed != null)
                        viewAvgSpeed.setText(WorkoutExtensionsKt.formatSpeed500m(avgSpeed) + "/500m");
                    else
                        viewAvgSpeed.setText("—" + "/500m");
                    icon.setImageDrawable(getDrawable(R.drawable.icon_distance_red));
                    break;
                case TIME:
                    viewType.setText(R.string.time);
                    if (totalDuration != null)
                        viewTime.setText(FinishedIntervalExtensionsKt.convertDuration(totalDuration));
                    if (totalDistance != null)
                        viewDistance.setText(FinishedIntervalExtensionsKt.convertDistance(totalDistance));
                    if (avgSpeed != null)
                        viewAvgSpeed.setText(WorkoutExtensionsKt.formatSpeed500m(avgSpeed) + "/500m");
                    else
                        viewAvgSpeed.setText("—" + "/500m");

                    // Logs the inputs next to distance divided by duration, guarded against a zero
                    // duration, so the recorded average speed can be compared with one derived
                    // from the lap totals.
                    Timber.d("Using %s meters and %s seconds -> %s " +
                                    "(raw speed %s)",
                            totalDistance != null ? totalDistance : "null",
                            totalDuration != null ? totalDuration : "null",
                            avgSpeed != null
                                    ? WorkoutExtensionsKt.formatSpeed500m(avgSpeed)
                                    : "null",
                            (totalDistance != null && totalDuration != null && totalDuration != 0F
                                    ? (totalDistance / totalDuration) : "n/a")
                    );
                    icon.setImageDrawable(getDrawable(R.drawable.icon_time_green));
                    break;
                // Any other trigger leaves the row at its reset values.
                default:
                    break;
            }
        }
    }

    /**
     * Loads the drawable from the adapter's context with no theme.
     */
    private Drawable getDrawable(int id) {
        return ResourcesCompat.getDrawable(context.getResources(), id, null);
    }

    /**
     * Looks up the row's five views once when the row is inflated, so binding only sets values.
     */
    public static class LapViewHolder extends RecyclerView.ViewHolder {
        TextView wType;
        TextView time;
        TextView distance;
        TextView avgSpeed;
        ImageView icon;

        public LapViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imageView);
            wType = itemView.findViewById(R.id.type);
            time = itemView.findViewById(R.id.time);
            distance = itemView.findViewById(R.id.distance);
            avgSpeed = itemView.findViewById(R.id.average_speed);
        }

        /**
         * Delegates to the adapter, which may call the private bindLapUI because this holder is
         * nested in it.
         */
        void bind(LapMesg lap, FitFileLapMesgAdapter adapter) {
            adapter.bindLapUI(
                    lap.getLapTrigger(),
                    lap.getIntensity(),
                    lap.getTotalDistance(),
                    lap.getTotalTimerTime(),
                    lap.getAvgSpeed(),
                    wType,
                    time,
                    distance,
                    avgSpeed,
                    icon
            );
        }
    }
}
