package de.zalnenia.services

import android.content.Intent
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils

import androidx.lifecycle.LifecycleService
import com.google.firebase.database.ValueEventListener

import de.zalnenia.ErgoApplication
import de.zalnenia.R
import de.zalnenia.backend.logging.DeviceStatsHelper
import de.zalnenia.backend.logging.persistence.LocalDeviceStatsStorage
import de.zalnenia.backend.network.DefaultExecutorSupplier
import de.zalnenia.backend.persistence.EntertainmentStorage
import de.zalnenia.backend.tools.LogCatcher
import de.zalnenia.backend.workout.Workout
import de.zalnenia.backend.workout.WorkoutIntervalConfig
import de.zalnenia.backend.workout.WorkoutIntervalLifecycleListener
import de.zalnenia.backend.workout.WorkoutLifecycleListener
import de.zalnenia.backend.workout.simpleFormatScore
import de.zalnenia.frontend.ErgoOnClickListener
import de.zalnenia.frontend.Settings
import de.zalnenia.frontend.activities.IntervalFinishedAdapterService
import de.zalnenia.frontend.activities.rowing.WorkoutFinished
import de.zalnenia.frontend.activities.startmenu.StartMenu
import de.zalnenia.frontend.activities.videoGallery.currentOffsetStored
import de.zalnenia.frontend.activities.videoGallery.listIndex
import de.zalnenia.frontend.activities.videoGallery.clickCameFrom
import de.zalnenia.frontend.custumviews.Bubble
import de.zalnenia.serviceViews.LayoutBottomContainer
import de.zalnenia.serviceViews.LayoutExpandContainer
import de.zalnenia.serviceViews.LayoutIntervalContainer
import de.zalnenia.serviceViews.LayoutKinomapBackBtnContainer
import de.zalnenia.serviceViews.LayoutLeaveEntertainmentContainer
import de.zalnenia.serviceViews.LayoutMenuContainer
import de.zalnenia.serviceViews.LayoutTopContainer
import de.zalnenia.serviceViews.LayoutkinomapDataContainer
import de.zalnenia.serviceViews.WindowManagerLayoutParamsFactory
import de.zalnenia.utils.ErrorLogStorage

import java.lang.ref.WeakReference

import timber.log.Timber

class EntertainmentForegroundService : LifecycleService(), WorkoutLifecycleListener,
    WorkoutIntervalLifecycleListener, WorkoutFinished.RowingInterface, ValueEventListener {

    private val serviceReference = WeakReference(this)

    // Layouts
    private var layoutKinomapdata: LayoutkinomapDataContainer? = null
    private var layoutExpand: LayoutExpandContainer? = null
    private var layoutTop: LayoutTopContainer? = null
    var layoutMenu: LayoutMenuContainer? = null
    private var layoutBottom: LayoutBottomContainer? = null
    private var layoutInterval: LayoutIntervalContainer? = null
    private var layoutKinomapBackBtn: LayoutKinomapBackBtnContainer? = null
    private var layoutLeaveEntertainmentContainer: LayoutLeaveEntertainmentContainer? = null

    // Flags and variables
    private var finished = false
    private var clickedOnMapBanner = false

    // Workout metadata
    private var workoutName = ""
    private var rowingInterface: WorkoutFinished.RowingInterface? = null
    private var intervalFinishedAdapter: IntervalFinishedAdapterService? = null

    private var mOpenedMillis: Long = 0

    // Time after which the finished screen switches back to the start menu
    private val switchBackMillis: Long

    private lateinit var layoutparamsExpand: WindowManager.LayoutParams

    private var shoudlShowCheckboxOrNotHeader = false

    private var shoudlShowCheckboxOrNot = false

    /**
     * Shows the finished dialog for the given workout, fills the interval list and totals, starts
     * the auto-return timer and adds the home, continue and repeat bubbles. Any exception here is
     * logged as a warning and the remaining setup steps are skipped.
     */
    private fun workoutFinished(workout: Workout) {
        WorkoutEndEntertainmentHandler.onWorkoutEnd(this)
        try {
            layoutInterval?.intervalDialogBackground?.visibility = View.VISIBLE
            currentOffsetStored = 0
            listIndex = 0
            val animIcon = AnimationUtils.loadAnimation(this, R.anim.fake3d)
            layoutInterval?.checkImage?.animation = animIcon

            val animText = AnimationUtils.loadAnimation(this, R.anim.fadein_slow)
            layoutInterval?.timeAndDistance?.animation = animText

            // An empty intervals list throws on index 0, which leaves the name empty. The repeat
            // bubble reuses this name for the new workout.
            try {
                workoutName = workout.intervals[0].config.workoutType
            } catch (e: Exception) {
                workoutName = ""
                e.message
            }

            val mInterval = workout.intervals
            Timber.d("showing  %d intervals", mInterval.size)
            intervalFinishedAdapter = IntervalFinishedAdapterService(mInterval, this)
            layoutInterval?.list?.adapter = intervalFinishedAdapter

            // Calculate total meters and total time
            var totalMeters = 0f
            var totalTime: Long = 0
            // Each interval is summed inside its own try, so one failing interval is logged and
            // skipped without losing the others. Each interval that gets through is also marked
            // complete.
            for (i in mInterval.indices) {
                try {
                    totalMeters += mInterval[i].finishData.distance
                    totalTime += mInterval[i].finishData.clockMillis
                    mInterval[i].finishData.setComplete(true)
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }

            // Truncates instead of rounding, so 1234.9 m shows as 1234.
            val meters = totalMeters.toInt()
            layoutInterval?.timeAndDistance?.text =
                ("$meters ${getString(R.string.workout_finished_meters)} " +
                        "${rowingInterface?.IformatTimeWithTenths(totalTime)} " +
                        "${getString(R.string.workout_finished_minutes)}")

            // In challenge mode, the score replaces the meter count in the same text, while the
            // time is kept.
            if (Settings.isChallengeModeActive(this)) {
                layoutInterval?.timeAndDistance?.text =
                    ("${rowingInterface?.getScore()?.simpleFormatScore()} " +
                            getString(R.string.workout_finished_points) + " " +
                            rowingInterface?.IformatTimeWithTenths(totalTime) +
                            " " + getString(R.string.workout_finished_minutes))
            }

            // Converts milliseconds to minutes, so 90000 ms is stored as 1.5.
            DeviceStatsHelper.addValues(totalTime / 60000f, meters)
            try {
                LocalDeviceStatsStorage.addData(totalMeters, totalTime)
            } catch (e: Exception) {
                Timber.w(e, "Failed to store device stats !")
            }

            // Polls once per second until finished is set, either by this timeout or by a bubble
            // click through setFinished(true). The interval starts counting from the first pass
            // that finds mOpenedMillis at zero.
            val timeoutRunnable = Runnable {
                while (!Thread.currentThread().isInterrupted) {
                    try {
                        if (!finished) {
                            if (mOpenedMillis == 0L) {
                                mOpenedMillis = System.currentTimeMillis()
                            }
                            val currentTime = System.currentTimeMillis()

                            // Past switchBackMillis, finished is set before switching, so the next
                            // pass breaks out and the switch runs at most once per loop.
                            if (currentTime - mOpenedMillis > switchBackMillis) {
                                finished = true
                                Timber.d("workout finished timeout; switching back to startmenu")
                                LogCatcher.dropBreadCrump(
                                    LogCatcher.BreadCrump.CLICK,
                                    "close",
                                    "workout-finished-activity-service",
                                    0L
                                )
                                rowingInterface?.IswitchToStartMenu()
                            }
                            Thread.sleep(1000L)
                        } else {
                            break
                        }
                    } catch (e: InterruptedException) {
                        Thread.currentThread().interrupt()
                        // Any other exception is swallowed without a sleep, so the loop keeps
                        // polling rather than dying.
                        break
                    } catch (e: Exception) {
                        // Ignore other exceptions
                    }
                }
            }

            val timeoutThread =
                DefaultExecutorSupplier.getInstance().newThreadWithPool("WorkoutFinished-Timeout", timeoutRunnable)
            timeoutThread.priority = Thread.MAX_PRIORITY
            timeoutThread.start()

            // Clears earlier bubbles, so showing the dialog again does not stack duplicate
            // buttons.
            layoutInterval?.options?.deleteAllBubbles()

            // Setup home button
            val home = Bubble(this, getString(R.string.home), R.drawable.icon_home).apply {
                setOnClickListener(object : ErgoOnClickListener("bubble-home") {
                    override fun onClickEvent(v: View?) {
                        setFinished(true)
                        LogCatcher.dropBreadCrump(
                            LogCatcher.BreadCrump.CLICK,
                            "close",
                            "workout-finished-activity-service",
                            0L
                        )
                        layoutInterval?.intervalDialogBackground?.visibility = View.GONE
                        finishService()
                    }
                })
            }
            layoutInterval?.options?.addBubble(home)
            layoutInterval?.options?.setAnimation(animText)

            // setup continue button

            val cont =
                Bubble(this, getString(R.string.continue_rowing), R.drawable.icon_arrow_right).apply {
                    setOnClickListener(object : ErgoOnClickListener("bubble-continue") {
                        override fun onClickEvent(v: View?) {
                            currentOffsetStored = 0
                            listIndex = 0
                            setFinished(true)
                            LogCatcher.dropBreadCrump(
                                LogCatcher.BreadCrump.CLICK,
                                "continue",
                                "workout-finished-activity-service",
                                0L
                            )
                            // Continue starts a fresh standard workout with an empty name instead
                            // of the finished intervals.
                            ErgoApplication.workout =
                                Workout(WorkoutIntervalConfig.Standard(), "")
                            WorkoutEndEntertainmentHandler.onWorkoutRestart(this@EntertainmentForegroundService)
                            rowingInterface?.IhideWorkoutFinished()
                            rowingInterface?.IinitializeTopElements()
                            ErrorLogStorage.i("Interval workout completed, User decided to continue the workout again within Entertainment")
                        }
                    })
                }
            layoutInterval?.options?.addBubble(cont)

            // setup repeat button
            val repeat = Bubble(this, getString(R.string.repeat), R.drawable.icon_circulatory).apply {
                setOnClickListener(object : ErgoOnClickListener("bubble-repeat") {
                    override fun onClickEvent(v: View?) {

                        setFinished(true)
                        currentOffsetStored = 0
                        listIndex = 0

                        LogCatcher.dropBreadCrump(
                            LogCatcher.BreadCrump.CLICK,
                            "repeat",
                            "workout-finished-activity",
                            0L
                        )
                        // Repeat rebuilds the workout from the configs of the finished intervals,
                        // in their original order, under the same workoutName.
                        val configList = mutableListOf<WorkoutIntervalConfig>()

                        for (interval in workout.intervals) {
                            val config = interval.config
                            configList.add(config)
                        }

                        configList.indices.forEach { i ->
                            Timber.d("check configs -----%s", configList[i].workoutType)
                        }

                        ErgoApplication.workout = Workout(configList, workoutName)
                        WorkoutEndEntertainmentHandler.onWorkoutRestart(this@EntertainmentForegroundService)

                        rowingInterface?.IhideWorkoutFinished()
                        rowingInterface?.IresetMap()
                        rowingInterface?.IinitializeTopElements()
                        rowingInterface?.IresetWorkoutProgressBar(ErgoApplication.workout)
                        ErrorLogStorage.i("Interval workout completed, User clicked on repeat workout button within Entertainment")
                    }
                })
            }
            layoutInterval?.options?.addBubble(repeat)
        } catch (e: Exception) {
            Timber.w(e)
        }
    }

    /**
     * Hides every overlay container. Containers that were never created are null and are skipped
     * by the safe calls.
     */
    private fun hideAllOverlays() {
        layoutTop?.customMainLayout?.visibility = View.GONE

        layoutBottom?.clMainLayout?.visibility = View.GONE
        layoutExpand?.view?.visibility = View.GONE

        layoutMenu?.clMainLayoutMenu?.visibility = View.GONE

        // hide kinomap views
        layoutKinomapdata?.parentLayout?.visibility = View.GONE

        // hide kinomap back button views
        layoutKinomapBackBtn?.kinomapBackBtnParentLayout?.visibility = View.GONE

        //hide leave train view
        layoutLeaveEntertainmentContainer?.view?.visibility = View.GONE
    }

    /**
     * Returns to the start menu and stops this service, resetting the gallery click state first.
     */
    private fun finishService() {
        Timber.i("Finishing entertainment services and workout")

        // end kinomap effect
        ErgoApplication.endKinomap()

        clickCameFrom = ""
        clickedOnMapBanner = false
        listIndex = 0

        try {
            // Launch the main activity to switch back
            val startMenuIntent = Intent(applicationContext, StartMenu::class.java)
            // CLEAR_TOP with SINGLE_TOP brings an existing StartMenu to the front instead of
            // stacking a new one. NEW_TASK is needed because the activity is started from a
            // Service context.
            startMenuIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_NEW_TASK

            startActivity(startMenuIntent)
            Timber.i("Finishing entertainment services and workout -> StartMenu called")

            // Only a real workout gets the end entry; a Dummy interval config is skipped.
            if (ErgoApplication.workout.currentInterval.config.type != WorkoutIntervalConfig.Type.Dummy) {
                ErrorLogStorage.i("Workout ended -> back button from Entertainment ")
            }

        } catch (e: Exception) {
            // stopSelf runs in finally, so the service stops even when launching StartMenu fails.
            Timber.e(e, "Failed to launch StartMenu from entertainment back button")
        } finally {
            // Stop this service
            stopSelf()
        }
    }

    // Fetch stored values
    private fun fetchStoredVals() {
        // Does nothing once the weak self-reference has been cleared.
        if (serviceReference.get() == null)
            return
        Timber.i("fetching stored values to inflate the views weather to show the hint or not")
        shoudlShowCheckboxOrNot = EntertainmentStorage.showChatHeaderDescription()
        shoudlShowCheckboxOrNotHeader = EntertainmentStorage.showExpandViewDescription()

        if (shoudlShowCheckboxOrNot) {
            layoutExpand?.backgroundCB?.visibility = View.GONE
            // The expand layout params are rebuilt only on Android O and later; on older versions
            // the existing params stay in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutparamsExpand = WindowManagerLayoutParamsFactory.createExpandLayoutParamsAgain()
            }
        } else {
            layoutExpand?.backgroundCB?.visibility = View.VISIBLE
        }
        if(shoudlShowCheckboxOrNotHeader){
            layoutTop?.headerBackgroundCB?.visibility = View.GONE
        }
        else{
            layoutTop?.headerBackgroundCB?.visibility = View.VISIBLE
        }
        Timber.i("fetching the stored values")
    }
}
