/*
 * Inflates the leave-entertainment popup once and exposes its notification layout, header and two
 * buttons through lazy lookups that cache their result. It can also set their texts from strings
 * resolved for a given locale. With a null inflater the view, each child and the resources are
 * null, so localizing only logs an error.
 */
package de.zalnenia.serviceViews

import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import de.zalnenia.R
import timber.log.Timber
import java.util.Locale

class LayoutLeaveEntertainmentContainer(layoutInflater: LayoutInflater?, locale: Locale) {

    // Context whose resources resolve strings for the requested locale
    private val context = layoutInflater?.context?.let {
        // Only a copy of the configuration is changed, so the inflater's context keeps its own
        // locale.
        val configuration = Configuration(it.resources.configuration)
        configuration.setLocale(locale)
        it.createConfigurationContext(configuration)
    }

    private val localizedResources = context?. resources


    var view: View? = null
        private set
    init {
        view = layoutInflater?.inflate(R.layout.popup_window_leave_entertainement, null)
    }

    val notfLayout: RelativeLayout? by lazy {
        view?.findViewById<RelativeLayout>(R.id.notification_layout)
    }
    val heading: TextView? by lazy {
        view?.findViewById<TextView>(R.id.notification_header)
    }
    val btnCancel: Button? by lazy {
        view?.findViewById<Button>(R.id.cn_button_left)
    }
    val btnExit: Button? by lazy {
        view?.findViewById<Button>(R.id.cn_button_right)
    }
     /**
      * The left button gets the cancel text and the right one the end-workout confirmation, while
      * the header asks whether to end the workout.
      */
     fun localizeLeaveEntertainmentView() {
            localizedResources?.let {
                heading?.text = it.getString(R.string.end_workout_question)
                btnCancel?.text = it.getString(R.string.cancel)
                btnExit?.text = it.getString(R.string.end_workout_confirm)
            } ?: Timber.e("Localized resources are null")
    }
}
