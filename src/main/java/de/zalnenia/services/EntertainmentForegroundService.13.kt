package de.zalnenia.services

import android.os.Binder
import android.view.View
import androidx.lifecycle.LifecycleService
import com.google.firebase.database.ValueEventListener
import de.zalnenia.ErgoApplication
import de.zalnenia.R
import de.zalnenia.backend.persistence.ExperimentalFeatureStorage
import de.zalnenia.backend.workout.Workout
import de.zalnenia.backend.workout.WorkoutInterval
import de.zalnenia.backend.workout.WorkoutIntervalLifecycleListener
import de.zalnenia.backend.workout.WorkoutLifecycleListener
import de.zalnenia.backend.workout.WorkoutSummary
import de.zalnenia.frontend.activities.rowing.RowingUIConfig
import de.zalnenia.frontend.activities.rowing.RowingUIConfig.LeftSmallDisplayUnit
import de.zalnenia.frontend.activities.rowing.RowingUIConfig.PowerUnit
import de.zalnenia.frontend.activities.rowing.RowingUIConfig.RightLargeDisplayUnit
import de.zalnenia.frontend.activities.rowing.RowingUIConfig.RightSmallDisplayUnit
import de.zalnenia.frontend.activities.rowing.WorkoutFinished
import de.zalnenia.frontend.activities.rowing.digitalcoach.DigitalCoachViewSmallService
import de.zalnenia.frontend.activities.videoGallery.clickCameFrom
import de.zalnenia.serviceViews.LayoutBottomContainer
import de.zalnenia.serviceViews.LayoutLeaveEntertainmentContainer
import de.zalnenia.utils.formatTimeWithoutTenths
import timber.log.Timber
import java.lang.ref.WeakReference

class EntertainmentForegroundService: LifecycleService(), WorkoutLifecycleListener,
    WorkoutIntervalLifecycleListener,
    WorkoutFinished.RowingInterface, ValueEventListener{

    /*

    #################################
    #                               #
    #           PROPERTIES          #
    #                               #
    #################################

     */



    /*

    General Classes Properties

     */

    private var layoutBottom: LayoutBottomContainer? = null
    private var layoutLeaveEntertainmentContainer: LayoutLeaveEntertainmentContainer? = null
    var digitalCoachViewSmall: DigitalCoachViewSmallService? = null
    var digitalCoachViewSmallRight: DigitalCoachViewSmallService? = null
    var digitalCoachViewSmallLeft: DigitalCoachViewSmallService? = null

    // Handed out by LocalBinder to bound clients
    private val serviceReference = WeakReference(this)

    /*

    Width/Height Properties

     */

    var isWidthChanged = false

    var totalHeight = 0

    /*

    Auxiliary Properties

     */

    private var lastBoatSpeed = 0f

    var finished = false


    /*

    #################################
    #                               #
    #            METHODS            #
    #                               #
    #################################

     */

    /*

    UI Configuration

     */

    private fun getCurrentUIConfig(): RowingUIConfig {

        // Default values for all elements
        val config = RowingUIConfig()

        // Right large element
        if (layoutBottom?.getRowElementRight() != null) {
            // Only page 1 selects the coach; every other page, including a null page, shows stroke
            // rate.
            when (layoutBottom?.getRowElementRight()?.getPage()) {
                1 -> config.setRightLargeDisplayUnit(RightLargeDisplayUnit.COACH)
                else -> config.setRightLargeDisplayUnit(RightLargeDisplayUnit.STROKERATE)
            }
        }

        // Left large element
        if (layoutBottom?.getRowElementLeft() != null) {
            // Pages 1 to 4 pick their unit; page 0, any unknown page and a null page all fall back
            // to minutes per 500 m.
            when (layoutBottom?.getRowElementLeft()?.getPage()) {
                1 -> config.setPowerUnit(PowerUnit.KM_H)
                2 -> config.setPowerUnit(PowerUnit.KCALS_H)
                3 -> config.setPowerUnit(PowerUnit.WATTS)
                4 -> config.setPowerUnit(PowerUnit.COACH)
                0 -> config.setPowerUnit(PowerUnit.MIN_500M)
                else -> config.setPowerUnit(PowerUnit.MIN_500M)
            }

        }


        // Right small element
        if (layoutBottom?.getRowElementSmall2() != null) {
            // Page 0, unknown pages and a null page fall back to average minutes per 500 m.
            when (layoutBottom?.getRowElementSmall2()?.getPage()) {
                1 -> config.setRightSmallDisplayUnit(RightSmallDisplayUnit.AVG_KM_H)
                2 -> config.setRightSmallDisplayUnit(RightSmallDisplayUnit.AVG_KCALS_H)
                3 -> config.setRightSmallDisplayUnit(RightSmallDisplayUnit.AVG_WATTS)
                4 -> {
                    config.setRightSmallDisplayUnit(RightSmallDisplayUnit.HEARTRATE)
                    layoutBottom?.getRowElementSmall2()?.setPage(4);
                }
                0 -> config.setRightSmallDisplayUnit(RightSmallDisplayUnit.AVG_MIN_500M)
                else -> config.setRightSmallDisplayUnit(RightSmallDisplayUnit.AVG_MIN_500M)
            }
        }

        // Left small element
        if (layoutBottom?.getRowElementSmall3() != null) {
            // Only pages 1 and 2 differ; every other page shows meters.
            when (layoutBottom?.getRowElementSmall3()?.getPage()) {
                1 -> config.setLeftSmallDisplayUnit(LeftSmallDisplayUnit.KCALS)
                2 -> config.setLeftSmallDisplayUnit(LeftSmallDisplayUnit.HEARTRATE)
                0 -> config.setLeftSmallDisplayUnit(LeftSmallDisplayUnit.METERS)
                else -> config.setLeftSmallDisplayUnit(LeftSmallDisplayUnit.METERS)
            }
        }

        // An element that is absent leaves its slot at the RowingUIConfig default.
        return config
    }

    /*

    Local Utils

     */

    private fun formatTransformedTimeWithoutTenths(millis: Long): String {
        // use the interval's transformed time
        val w = ErgoApplication.getWorkout()
        // With an active workout, the current interval's config transforms the time before
        // formatting; without one, the raw millis are formatted.
        return formatTimeWithoutTenths(
            if (w != null) w.getCurrentInterval().config.getTransformedMillis(millis) else millis
        )
    }


    private fun closeService() {
        Timber.i("closing service, ending workout")
        // When the session was started from the Kino map entry, the FTMS handler is disabled
        // before the service finishes.
        if (clickCameFrom == getString(R.string.kinoMap)) {
            ErgoApplication.getHardware().ftmsHandler.disable()
            Timber.w("disable the ftms handler - should not happen, as FTMS version is closed")
        }
        finishService()
    }

    internal fun showLeaveEntertainmentView() {
        Timber.i("Deciding to close immediately or to follow deivce settings for closing")


        val leaveEntertainmentOptions =
            ExperimentalFeatureStorage.getLeaveEntertainmentOptions()


        // "never_ask" closes at once, "always_ask" always shows the prompt, and "automatic"
        // prompts only while the last boat speed is above 0.5; any other value, including an unset
        // option, closes without asking.
        when (leaveEntertainmentOptions) {
            "never_ask" ->  closeService()
            "always_ask" -> initLeaveEntertainment()
            "automatic" -> if (this@EntertainmentForegroundService.lastBoatSpeed > 0.5) initLeaveEntertainment() else closeService()
            else -> closeService()
        }
    }

    private fun initLeaveEntertainment() {

        Timber.i("Asking user to end training");
        layoutLeaveEntertainmentContainer?.getNotfLayout()?.visibility =  View.VISIBLE

        // The click listeners are set again each time the prompt is shown, replacing the previous
        // ones, so repeated prompts never stack handlers.
        layoutLeaveEntertainmentContainer?.getBtnExit()?.setOnClickListener {
                    Timber.i("User confirmed to end training")
                    // The service is closed first and the prompt hidden afterwards; hiding does
                    // not depend on the close succeeding.
                    closeService()
                    layoutLeaveEntertainmentContainer?.getNotfLayout()?.visibility =  View.GONE

                }

        // Cancel only hides the prompt; the workout keeps running.
        layoutLeaveEntertainmentContainer?.getBtnCancel()?.setOnClickListener{
                    layoutLeaveEntertainmentContainer?.getNotfLayout()?.visibility =  View.GONE
                }
        }


    /*

    Interface Methods

     */

    /* Just to conform to WorkoutFinished.RowingInterface */
    override fun getSummary(): WorkoutSummary? {
        // This service keeps no summary, so callers always receive null.
        return null
    }

    override fun IresetMap() {
    }

    override fun onWorkoutOver(workout: Workout?) {
    }

    override fun onWorkoutIntervalStarted(interval: WorkoutInterval?) {
    }

    override fun onWorkoutIntervalOver(finishedInterval: WorkoutInterval?) {
    }

    /*

    #########################################
    #                                       #
    #                Binder                 #
    #                                       #
    #########################################

     */

    inner class LocalBinder() : Binder() {
        /**
         * Returns null when the service instance has been garbage collected or the lookup throws,
         * so bound clients must handle null.
         */
        fun getService(): EntertainmentForegroundService? {
            return try {
                val service = serviceReference.get()
                if (service == null) {
                    Timber.i("LocalBinder: serviceReference.get() returned null")
                } else {
                    Timber.i("LocalBinder: Successfully retrieved service instance: $service")
                }
                service
            } catch (e: Exception) {
                Timber.e(e, "LocalBinder: Error retrieving service from serviceReference")
                null
            }
        }
    }
}
