/*
 * Turns distances and durations into display strings, and sets a RecyclerView's height to the
 * measured height of its first items.
 */
package de.zalnenia.utils

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * Example: 999.9 m gives "999 m" and 1500 m gives "1.50 km".
 */
fun convertDistance(meters: Float): String =
    if (meters < 1000) "${meters.toInt()} m"
    else "%.2f km".format(meters /1000)

fun convertDuration(seconds: Float): String {
    val remainingSeconds = seconds % 60
    val minutes = (seconds / 60).toInt()
    var result = ""
    if (minutes != 0) result += "$minutes min"
    // With zero minutes the result starts with a space (45 gives " 45 s"), and 0 seconds gives an
    // empty string.
    if (remainingSeconds != 0f) result += " ${remainingSeconds.toInt()} s"
    return result
}

fun convertPause(seconds: Int): String {
    val remainingSeconds = seconds % 60
    val minutes = seconds / 60
    var result = ""
    if (minutes != 0) result += "$minutes min"
    if (remainingSeconds != 0) result += " $remainingSeconds s"
    return result
}

fun resizeRecyclerView(recyclerView: RecyclerView) {
    @Suppress("UNCHECKED_CAST")
    val adapter = recyclerView.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>? ?: return

    // Only the first five items are counted, so the height fits at most five rows.
    val itemsToShow = minOf(adapter.itemCount, 5)
    var totalHeight = 0

    for (i in 0 until itemsToShow) {
        // Each holder is created and bound here only to be measured, and the exact width comes
        // from recyclerView.width, so the view must already be laid out.
        val holder = adapter.createViewHolder(recyclerView as ViewGroup, adapter.getItemViewType(i))
        adapter.onBindViewHolder(holder, i)
        holder.itemView.measure(
            View.MeasureSpec.makeMeasureSpec(recyclerView.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.UNSPECIFIED
        )
        totalHeight += holder.itemView.measuredHeight
    }

    val layoutParams = recyclerView.layoutParams
    layoutParams.height = totalHeight
    recyclerView.layoutParams = layoutParams
}

fun formatDistance(distanceInMeters: Double): String {
    return if (distanceInMeters < 1000) {
        "%.0fm".format(distanceInMeters)
    } else {
        "%.1fkm".format(distanceInMeters / 1000)
    }
}

fun formatDuration(durationInSeconds: Long): String {
    val hours = durationInSeconds / 3600
    val minutes = (durationInSeconds % 3600) / 60
    val seconds = durationInSeconds % 60

    // Example: 3725 s gives "01:02 h" (the seconds are dropped), 125 s gives "02:05 min", and 9 s
    // gives "00:09 min".
    return when {
        hours > 0 -> "%02d:%02d h".format(hours, minutes)
        minutes > 0 -> "%02d:%02d min".format(minutes, seconds)
        else -> "00:%02d min".format(seconds)
    }
}
