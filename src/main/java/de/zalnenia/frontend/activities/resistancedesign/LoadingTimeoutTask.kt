/*
 * Timer callback that restores the screen after a timeout. TimerTask runs off the main thread, so
 * the view changes are posted to the UI thread: it re-enables readDataFirebase, hides both loading
 * views and shows a toast.
 */
package de.zalnenia.frontend.activities.resistancedesign

import android.view.View
import android.widget.Toast
import java.util.TimerTask

class LoadingTimeoutTask(private val activity: ResistanceNewDesignActivity) : TimerTask() {
    override fun run() {
        activity.runOnUiThread {
            activity.binding.readDataFirebase.isEnabled = true
            activity.binding.loadingChartContent.visibility = View.GONE
            activity.binding.fetchData.visibility = View.GONE
            Toast.makeText(activity, "Request timeout", Toast.LENGTH_LONG).show()
        }
    }
}
