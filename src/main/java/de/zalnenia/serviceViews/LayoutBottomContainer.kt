/*
 * Builds the bottom popup panel of the rowing screen and fills its row elements with labels and
 * zero values. The constructor inflates the layout and derives resources bound to the given
 * locale. The lazy properties look up child views in that inflated view. Labels come from
 * initializeView and localizeTopContainerView, values from initializeTopElements, and the slot
 * indices must match across these calls. With a null inflater, the view, the localized resources
 * and every element are null, so no element is updated.
 */
package de.zalnenia.serviceViews

import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import de.zalnenia.ErgoApplication
import de.zalnenia.R
import de.zalnenia.backend.workout.formatAverageSpeed
import de.zalnenia.backend.workout.formatBoatDistance
import de.zalnenia.backend.workout.formatCalories
import de.zalnenia.backend.workout.formatPower
import de.zalnenia.backend.workout.formatSpeed500m
import de.zalnenia.backend.workout.formatSpeedCalh
import de.zalnenia.backend.workout.formatSpeedkmh
import de.zalnenia.backend.workout.formatStrokeRate
import de.zalnenia.frontend.RowBottomElement
import de.zalnenia.frontend.RowBottomElementRight
import de.zalnenia.frontend.RowBottomLeftElement
import de.zalnenia.frontend.RowElementRightBottom
import de.zalnenia.frontend.Settings
import de.zalnenia.frontend.activities.rowing.digitalcoach.DigitalCoachViewSmallService

import java.util.Locale

import timber.log.Timber

class LayoutBottomContainer(
    layoutInflater: LayoutInflater?,
    locale: Locale) {

    /**
     * Copies the inflater context's configuration and overrides only its locale, so strings
     * resolve in the given locale while the device locale stays as it is.
     */
    private val context = layoutInflater?.context?.let {
        val config = Configuration(it.resources.configuration)
        config.setLocale(locale)
        it.createConfigurationContext(config)
    }
    private val localizedResources = context?.resources

    /**
     * Inflated without a parent, so the root's layout parameters are not applied until a caller
     * attaches the view.
     */
    var view = layoutInflater?.inflate(R.layout.popup_window_bottom, null)
        private set

    /**
     * Each lookup runs once, on first access, and its result is cached, including null.
     */
    val clMainLayout by lazy { view?.findViewById<ConstraintLayout>(R.id.clMainLayout) }
    val menuBtn by lazy { view?.findViewById<ConstraintLayout>(R.id.btnMenu) }
    val resistance by lazy { view?.findViewById<TextView>(R.id.tvStufe) }
    val rowElementSmall3 by lazy { view?.findViewById<RowElementRightBottom>(R.id.rowElementSmall3Bottom)}
    val rowElementLeft by lazy { view?.findViewById<RowBottomLeftElement>(R.id.rowElementLeft) }
    val rowElementSmall2 by lazy { view?.findViewById<RowBottomElement>(R.id.rowElementSmall2) }
    val rowElementRight by lazy { view?.findViewById<RowBottomElementRight>(R.id.rowElementRight) }

    // resistance buttons
    val reduceResistance by lazy { view?.findViewById<TextView>(R.id.reduce_resistance_button) }
    val increaseResistance by lazy { view?.findViewById<TextView>(R.id.increase_resistance_button) }
    val currentResistance by lazy { view?.findViewById<TextView>(R.id.current_resistance_layout) }

    /**
     * Sets the labels that depend on feature flags, and does nothing for a null context. With the
     * seat sensor allowed, left slot 4 and right slot 1 get a blank label, since
     * initializeTopElements puts digital coach views there.
     */
    fun initializeView(context: Context?){
        if(context == null) return

        if(ErgoApplication.isSeatSensorUsageAllowed()) {
            rowElementLeft?.setLabel(" ", 4)
        }
        if(Settings.isChallengeModeActive(context)) {
            rowElementRight?.setLabel(context.getString(R.string.score), 2)
        }
        if(ErgoApplication.isSeatSensorUsageAllowed()) {
            rowElementRight?.setLabel(" ", 1)
        }
    }

    /**
     * Fills each slot with its zero value, for example formatPower(0F) in left slot 3 under the
     * watt label.
     */
    fun initializeTopElements(
        context: Context?,
        digitalCoachViewSmallLeft: DigitalCoachViewSmallService?,
        digitalCoachViewSmall: DigitalCoachViewSmallService?,
        score: Float){
        rowElementLeft?.setContent(formatSpeed500m(0F), 0)
        rowElementLeft?.setContent(formatSpeedkmh(0F), 1)
        rowElementLeft?.setContent(formatSpeedCalh(0F), 2)
        rowElementLeft?.setContent(formatPower(0F), 3)
        if (ErgoApplication.isSeatSensorUsageAllowed()) {
            rowElementLeft?.setContent(digitalCoachViewSmallLeft, 4)
        }
        rowElementRight?.setContent(formatStrokeRate(0F), 0)

        if (ErgoApplication.isSeatSensorUsageAllowed()) {
            rowElementRight?.setContent(digitalCoachViewSmall, 1)
        }
        // The score slot is filled only in challenge mode, matching the score label from
        // initializeView.
        if(Settings.isChallengeModeActive(context))
            rowElementRight?.setContent(formatScore(score), 2)

        rowElementSmall2?.setContent(formatAverageSpeed(0F), 0)
        rowElementSmall2?.setContent(formatSpeedkmh(0F), 1)
        rowElementSmall2?.setContent(formatSpeedCalh(0F), 2)
        rowElementSmall2?.setContent(formatPower(0F), 3)
        // Slot 4 is labelled heart rate and shows a dash placeholder, as does small element 3 at
        // slot 2.
        rowElementSmall2?.setContent("--", 4)

        rowElementSmall3?.setContent(formatBoatDistance(0F), 0)
        rowElementSmall3?.setContent(formatCalories(0F), 1)
        rowElementSmall3?.setContent("--", 2)
    }

    private var score: Float = 0F
    /**
     * Maps an infinite or NaN value to 0 and resets the score field. The default locale is used,
     * not the constructor's locale, so 12.345 gives 12.3, or 12,3 under a German default, and NaN
     * gives 0.0.
     */
    private fun formatScore(value: Float): String {
        var displayValue = value
        // invalid scores are shown as 0
        if (value.isInfinite() || value.isNaN()) {
            displayValue = 0F
            this.score = 0F
        }
        return String.format(Locale.getDefault(), "%.1f", displayValue)
    }

    /**
     * Right slots 1 and 2 are labelled in initializeView instead. Without localized resources,
     * only an error is logged.
     */
    fun localizeTopContainerView() {
        localizedResources?.let { resourcesNotNull ->
            resistance?.text = resourcesNotNull.getString(R.string.resistance_level)
            rowElementSmall3?.setLabel(resourcesNotNull.getString(R.string.m), 0)
            rowElementSmall3?.setLabel(resourcesNotNull.getString(R.string.calories), 1)
            rowElementSmall3?.setLabel(resourcesNotNull.getString(R.string.heart_rate), 2)
            rowElementLeft?.setLabel(resourcesNotNull.getString(R.string.m_per_500m), 0)
            rowElementLeft?.setLabel(resourcesNotNull.getString(R.string.kmh), 1)
            rowElementLeft?.setLabel(resourcesNotNull.getString(R.string.cal_per_h), 2)
            rowElementLeft?.setLabel(resourcesNotNull.getString(R.string.watt), 3)
            rowElementSmall2?.setLabel(resourcesNotNull.getString(R.string.average_per500m), 0)
            rowElementSmall2?.setLabel(resourcesNotNull.getString(R.string.average_kmh), 1)
            rowElementSmall2?.setLabel(resourcesNotNull.getString(R.string.average_calh), 2)
            rowElementSmall2?.setLabel(resourcesNotNull.getString(R.string.average_watts), 3)
            rowElementSmall2?.setLabel(resourcesNotNull.getString(R.string.heart_rate), 4)
            rowElementRight?.setLabel(resourcesNotNull.getString(R.string.per_minute), 0)
        } ?: Timber.e("Localized resources are null")
    }
}
