/*
 * Adapter that shows one list row per workout interval, with a label, time, distance, pace per 500
 * m and an icon. getView picks the row content by interval type. Each type reads time and distance
 * from a different source: the interval's configuration or its recorded finish data. The companion
 * formatter turns those two numbers into a pace string.
 */
package de.zalnenia.frontend.activities

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import de.zalnenia.R
import de.zalnenia.backend.workout.WorkoutInterval
import de.zalnenia.backend.workout.WorkoutIntervalConfig
import de.zalnenia.utils.convertDistance
import de.zalnenia.utils.convertDuration
import de.zalnenia.utils.convertPause
import timber.log.Timber
import java.util.Locale

class IntervalFinishedAdapterService(
    private val intervals: List<WorkoutInterval>,
    private val activity: Context
) :
    BaseAdapter() {

    override fun getCount(): Int {
        return intervals.size
    }

    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses the recycled row when the list passes one; otherwise it inflates a new row
        // without attaching it to a parent.
        val view = convertView
            ?: LayoutInflater.from(activity).inflate(R.layout.item_interval_finished, null)

        val imageView: ImageView = view.findViewById(R.id.imageView)
        val typeView: TextView = view.findViewById(R.id.type)
        val timeView: TextView = view.findViewById(R.id.time)
        val distanceView: TextView = view.findViewById(R.id.distance)
        val averageSpeedView: TextView = view.findViewById(R.id.average_speed)

        // The interval type decides the label, the icon and whether time and distance come from
        // the configuration or from the finish data.
        when (intervals[position].config.type) {
            WorkoutIntervalConfig.Type.Duration -> {
                // Duration intervals take their time from the configuration and their distance
                // from the finish data. Any exception while reading that distance shows 0 m.
                val distance: Int = try {
                    intervals[position].finishData.distance.toInt()
                } catch (exc: java.lang.Exception) {
                    0
                }
                val item = intervals[position].config as WorkoutIntervalConfig.Duration
                val timeSeconds = item.durationSeconds
                typeView.text = activity.getString(R.string.time)
                timeView.text = convertDuration(timeSeconds.toFloat())
                distanceView.text = convertDistance(distance.toFloat())
                averageSpeedView.text = formatAverageSpeed(distance.toFloat(), timeSeconds.toFloat())
                imageView.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        activity.resources, R.drawable.icon_time_green, null
                    )
                )

            }
            WorkoutIntervalConfig.Type.Distance -> {
                val item = intervals[position].config as WorkoutIntervalConfig.Distance
                // Distance intervals take their distance from the configuration and their time
                // from the finish clock, converted from milliseconds: 95500 ms gives 95.5 s.
                val distance: Int = item.distance

                val timeSeconds =
                    intervals[position].finishData.clockMillis / 1000.0
                typeView.text = activity.getString(R.string.distance)
                distanceView.text = convertDistance(distance.toFloat())
                timeView.text = convertDuration(timeSeconds.toFloat())
                averageSpeedView.text = formatAverageSpeed(distance.toFloat(), timeSeconds.toFloat())
                imageView.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        activity.resources, R.drawable.icon_distance_red, null
                    )
                )
            }
            // Pause rows set only the type, time and icon. The distance and average-speed views
            // are cleared.
            WorkoutIntervalConfig.Type.Pause -> {
                typeView.text = activity.getString(R.string.pause_interval)
                distanceView.text = ""
                averageSpeedView.text = ""
                val item = intervals[position].config as WorkoutIntervalConfig.Pause

                timeView.text = convertPause(item.durationSeconds)
                imageView.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        activity.resources, R.drawable.icon_rest_blue, null
                    )
                )
            }
            WorkoutIntervalConfig.Type.Standard -> {
                typeView.text = "standard"
                // Standard intervals take both values from the finish data, and the time is
                // truncated to whole seconds.
                val distance: Int = intervals[position].finishData.distance.toInt()
                val timeSeconds: Int =
                    (intervals[position].finishData.clockMillis / 1000).toInt()
                val average: Int = if (timeSeconds == 0) 0 else distance / timeSeconds
                timeView.text = convertDuration(timeSeconds.toFloat())
                distanceView.text = convertDistance(distance.toFloat())
                averageSpeedView.text =
                    formatAverageSpeed(distance.toFloat(), timeSeconds.toFloat())
                imageView.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        activity.resources, R.drawable.icon_rowing, null
                    )
                )
            }
            else -> {
                // Other types set only the type and time views.
                typeView.text = "other"
                timeView.text = "??"
            }
        }
        return view
    }

    companion object {
        /**
         * Returns the pace per 500 m as minutes, seconds and tenths, all truncated, where tenths =
         * secs·5000/meters. For example, 2000 m in 480 s gives 1200 tenths, shown as "2:00,0
         * /500m". Zero time or zero distance shows "0:00,0 /500m". Unlike formatAverageSpeed for a
         * single speed, this has no ten-minute cutoff.
         */
        fun formatAverageSpeed(meters: Float, secs: Float): String {
            Timber.tag("WorkoutSummaryHelper")
                .d("Using input %f meters and %f secs", meters, secs)
            val tenths = if (secs == 0f || meters == 0f) 0 else (secs * 5000f / meters).toInt()
            val minutes = tenths / 600
            val seconds = tenths / 10 % 60
            val secondsRemainder = tenths % 10
            // Pads the seconds to two digits, the same way as the other pace formatters.
            val secondStr = ("00$seconds").substring(("" + seconds).length)
            return String.format(
                Locale.ENGLISH, "%d:%s,%d /500m", minutes, secondStr, secondsRemainder
            )
        }
    }
}
