/*
 * Inflates the back-button overlay layout once and builds resources for a chosen locale. Its
 * containers, metric text views and a RowBottomElementRight are exposed through lazy lookups that
 * cache their result. A null inflater leaves all of these null. localizeKinomapTimeView only
 * checks that the localized resources exist and reads no string from them; instead it clears two
 * labels of the row element and applies its text size.
 */
package de.zalnenia.serviceViews

import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import de.zalnenia.R
import de.zalnenia.frontend.RowBottomElementRight
import timber.log.Timber
import java.util.Locale

class LayoutKinomapBackBtnContainer(layoutInflater: LayoutInflater?, locale: Locale) {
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
        // With a null root, the inflated view is returned without a parent.
        view = layoutInflater?.inflate(R.layout.kinomap_backlayout_service, null)
    }

    val kinomapBackBtn: ConstraintLayout? by lazy {
        view?.findViewById<ConstraintLayout>(R.id.backBtnKinoMap)
    }

    val kinomapBackBtnParentLayout: ConstraintLayout? by lazy {
        view?.findViewById<ConstraintLayout>(R.id.kinomap_parent_backBtn_service_layout)
    }
    val dropDown: ConstraintLayout? by lazy {
        view?.findViewById<ConstraintLayout>(R.id.kinoMapDropDown)
    }

    val rowBottomElementRightKinomap: RowBottomElementRight? by lazy {
        view?.findViewById<RowBottomElementRight>(R.id.rowElementKinomapTimeElapsed)
    }

    val stroke: TextView? by lazy {
        view?.findViewById<TextView>(R.id.tvStroke)
    }
    val countRate: TextView? by lazy {
        view?.findViewById<TextView>(R.id.tvCountRate)
    }
    val pace: TextView? by lazy {
        view?.findViewById<TextView>(R.id.tvpace)
    }
    val avgPace: TextView? by lazy {
        view?.findViewById<TextView>(R.id.tvavgPace)
    }
    val power: TextView? by lazy {
        view?.findViewById<TextView>(R.id.tvpower)
    }
    val avgPower: TextView? by lazy {
        view?.findViewById<TextView>(R.id.tvavgpower)
    }
    val seconds: TextView? by lazy {
        view?.findViewById<TextView>(R.id.tvseconds)
    }

    fun localizeKinomapTimeView() {
        // The local copies allow smart casts, because the row element is a delegated property and
        // cannot be smart-cast directly.
        val localizedResources = this.localizedResources
        val rowElement = rowBottomElementRightKinomap

        // Runs only when both exist; otherwise the row stays unchanged and an error is logged.
        if (localizedResources != null && rowElement != null) {
            rowElement.setLabel("", 0)
            rowElement.setLabel("", 1)
            rowElement.setTextSizeKinomap()
        } else {
            Timber.e("Localized resources are null")
        }
    }
}
