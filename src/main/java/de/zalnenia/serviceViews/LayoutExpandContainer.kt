/*
 * Inflates a popup layout once at construction and exposes its child views through lazy lookups
 * that cache their result. On request it fills two of its texts from strings resolved for a given
 * locale instead of the context's own locale. A null inflater leaves the view, every child
 * reference and the localized resources null, so callers get nulls rather than exceptions.
 */
package de.zalnenia.serviceViews

import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import de.zalnenia.R
import timber.log.Timber
import java.util.Locale

class LayoutExpandContainer(layoutInflater: LayoutInflater?, locale: Locale) {

    // Context whose resources resolve strings for the requested locale
    private val context = layoutInflater?.context?.let {
        // Copies the configuration so that setting the locale does not change the inflater's
        // context; createConfigurationContext then returns a separate context.
        val configuration = Configuration(it.resources.configuration)
        configuration.setLocale(locale)
        it.createConfigurationContext(configuration)
    }

    private val localizedResources = context?. resources


    var view: View? = null
        private set
    init {
        view = layoutInflater?.inflate(R.layout.popup_window_expand, null)
    }
    /**
     * Each lookup runs once on first read and keeps its result, null included.
     */
    val fullScrExp: ConstraintLayout? by lazy {
        view?.findViewById<ConstraintLayout>(R.id.rlFullScreenExpand)
    }
    val description: TextView? by lazy {
        view?.findViewById<TextView>(R.id.tv_description)
    }
    val dontShow: TextView? by lazy {
        view?.findViewById<TextView>(R.id.dont_show_msg)
    }
    val backgroundCB: ConstraintLayout? by lazy {
        view?.findViewById<ConstraintLayout>(R.id.backgroundCB)
    }

    val ivBackBtn: ImageView? by lazy {
        view?.findViewById<ImageView>(R.id.ivBackBtn)
    }
    val ivShowMenu: ImageView? by lazy {
        view?.findViewById<ImageView>(R.id.ivDisplayFrame)
    }
    val cbDontShow: CheckBox? by lazy {
        view?.findViewById<CheckBox>(R.id.cbDontShow)
    }
    /**
     * Writes nothing and logs an error when no localized resources exist.
     */
    fun localizeExpandView() {
        localizedResources?.let {
            description?.text = it.getString(R.string.expand_view_header_description)
            dontShow?.text = it.getString(R.string.dont_show_msg_again)
        } ?: Timber.e("Localized resources are null")
    }
}
