/*
 * Inflates the resistance-control overlay and exposes its views through lazy lookups. A context
 * set to the given locale supplies the strings. Here view is read-only. localizeKinoMapView sets
 * only the resistance level label, and with a null inflater it logs an error instead.
 */
package de.zalnenia.serviceViews

import android.content.res.Configuration
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import de.zalnenia.R
import de.zalnenia.frontend.RowBottomElementRight

import java.util.Locale

import timber.log.Timber

class LayoutkinomapDataContainer(layoutInflater: LayoutInflater?, locale: Locale) {

    /**
     * Uses a copied configuration, so the inflater's context keeps its own locale while these
     * resources resolve in the given one.
     */
    private val context = layoutInflater?.context?.let { context ->
        val rConfiguration = Configuration(context.resources.configuration)
        rConfiguration.setLocale(locale)
        context.createConfigurationContext(rConfiguration)
    }

    private val localizedResources = context?.resources

    val view = layoutInflater?.inflate(R.layout.kinomap_service_layout, null)

    val rowRightkinoMap by lazy { view?.findViewById<RowBottomElementRight>(R.id.rowElementkinomap) }
    val parentLayout by lazy { view?.findViewById<ConstraintLayout>(R.id.kinomap_parent_resistance_layout_service) }
    val reduceResistance by lazy { view?.findViewById<TextView>(R.id.reduce_resistance_button_kinomap) }
    val increaseResistance by lazy { view?.findViewById<TextView>(R.id.increase_resistance_button_kinomap) }
    val currentResistance by lazy { view?.findViewById<TextView>(R.id.current_resistance_layout_kinomap) }

    val level by lazy { view?.findViewById<TextView>(R.id.tvStufe) }

    /**
     * Has an effect only after inflation has succeeded, because level is looked up in view.
     */
    fun localizeKinoMapView() {
        localizedResources?.let {
            level?.text = it.getString(R.string.resistance_level)
        } ?: run {
            Timber.e("Localized resources are null")
        }
    }
}
