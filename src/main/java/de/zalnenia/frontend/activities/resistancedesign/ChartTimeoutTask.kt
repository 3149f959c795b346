/*
 * Timer callback that, on the UI thread, hides the chart loading view and shows a long "Request
 * timeout" toast on the activity.
 */
package de.zalnenia.frontend.activities.resistancedesign

import android.view.View
import android.widget.Toast
import java.util.TimerTask

class ChartTimeoutTask(private val activity: ResistanceNewDesignActivity) : TimerTask() {
    override fun run() {
        activity.runOnUiThread {
            activity.binding.loadingChartContent.visibility = View.GONE
            Toast.makeText(activity, "Request timeout", Toast.LENGTH_LONG).show()
        }
    }
}
