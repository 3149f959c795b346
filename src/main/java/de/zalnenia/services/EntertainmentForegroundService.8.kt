package de.zalnenia.services

import android.os.Handler
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleService
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import de.zalnenia.ErgoApplication
import de.zalnenia.R
import de.zalnenia.backend.logging.Crashlytics
import de.zalnenia.backend.persistence.ExperimentalFeatureStorage
import de.zalnenia.backend.workout.Workout
import de.zalnenia.backend.workout.WorkoutInterval
import de.zalnenia.backend.workout.WorkoutIntervalLifecycleListener
import de.zalnenia.backend.workout.WorkoutIntervalStatus
import de.zalnenia.backend.workout.WorkoutLifecycleListener
import de.zalnenia.backend.workout.WorkoutStatus
import de.zalnenia.frontend.RowBottomElementRight
import de.zalnenia.frontend.activities.rowing.RowingDataHandler
import de.zalnenia.frontend.activities.rowing.WorkoutFinished
import de.zalnenia.frontend.activities.rowing.digitalcoach.DigitalCoachViewSmallService
import de.zalnenia.serviceViews.LayoutBottomContainer
import de.zalnenia.serviceViews.LayoutIntervalContainer
import de.zalnenia.serviceViews.LayoutTopContainer
import de.zalnenia.serviceViews.LayoutkinomapDataContainer
import de.zalnenia.utils.EntertainmentServiceState
import de.zalnenia.utils.formatTimeWithTenths
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class EntertainmentForegroundService : LifecycleService(), WorkoutLifecycleListener, WorkoutIntervalLifecycleListener, WorkoutFinished.RowingInterface, ValueEventListener {

    private var layoutKinomapdata : LayoutkinomapDataContainer? =null
    private var layoutTop : LayoutTopContainer? =null
    private var layoutBottom : LayoutBottomContainer? =null
    private var layoutInterval : LayoutIntervalContainer? =null

    private var showDebugRef: DatabaseReference? = null
    private var lastWorkoutInterval: WorkoutInterval? = null
    private var mInterfaceUpdateHandler: Handler? = null
    private var mInterfaceUpdateRunnable: Runnable? = null
    private val interfaceUpdateInterval = 0
    private lateinit var serviceReference: WeakReference<EntertainmentForegroundService>
    private var lastWorkoutStatus: WorkoutStatus? = null
    private lateinit var mDataHandler: RowingDataHandler
    private var toastShownForCurrentInterval = false
    private var stopped = false
    private var digitalCoachViewSmall: DigitalCoachViewSmallService?= null
    private var digitalCoachViewSmallLeft: DigitalCoachViewSmallService?= null
    private var digitalCoachViewSmallRight: DigitalCoachViewSmallService?= null
    private var lastResistance: Int? = null
    private var elapsedMeters: String? = null

  
    override fun onCancelled(error: DatabaseError) {
        Timber.w("error occurs while fetching data from firebase to show debug overlay$error")
    }

    private fun createRemoteOverlayListener() {
        CoroutineScope(Dispatchers.IO).launch {
            val ergoID = ErgoApplication.ergoID
            // The listener is registered only for IDs longer than three characters and only while
            // no reference is held, so it is added at most once.
            if (ergoID != null && ergoID.isNotEmpty() && ergoID.length > 3 && showDebugRef == null) {
                //reading debug flag if set to true, debug information should displayed on the UI
                val firebaseDatabase = FirebaseDatabase.getInstance()
                // The debug flag is read from a path under this device's ergoID.
                showDebugRef = firebaseDatabase.getReference("$ergoID/showDebugOverlay")
                showDebugRef?.addValueEventListener(this@EntertainmentForegroundService)
            }
        }
    }

    fun onIntervalDataFromBoat(workoutInterval: WorkoutInterval) {
        // The finished section is drawn for the previous interval when the next one arrives. Only
        // after that is lastWorkoutInterval replaced.
        if (lastWorkoutInterval != null && lastWorkoutInterval?.status == WorkoutIntervalStatus.Finished) {
            // If normal sections exist show finished section
            if (layoutTop?.headerTopView != null && !ErgoApplication.workout.isInfiniteIntervalWorkout) {
                layoutTop?.headerTopView?.finishIntervalSection(lastWorkoutInterval)
                // Clearing the flag lets the interval notification show again for the new
                // interval.
                toastShownForCurrentInterval = false
            } else if (layoutTop?.infiniteProgressHeader != null) {
                // A failing infinite header is logged, so lastWorkoutInterval is still updated.
                try {
                    toastShownForCurrentInterval = false
                    layoutTop?.infiniteProgressHeader?.finishIntervalSection(lastWorkoutInterval)
                } catch (e: NullPointerException) {
                    Timber.e(e, "caught null pointer in infinite progress header")
                }
            }
        }
        lastWorkoutInterval = workoutInterval
    }

    override fun IresetWorkoutProgressBar(workout: Workout) {
        if (!workout.isInfiniteIntervalWorkout) {
            // Activate normal header
            layoutTop?.headerTopView?.visibility = View.VISIBLE
            layoutTop?.headerTopView?.setBtnLeftImage(R.drawable.btn_left_image)
            layoutTop?.headerTopView?.setBtnRightColor(ContextCompat.getColor(this, R.color.white))
            if (ErgoApplication.dynamicResistanceController.isHeartrateResistanceSteppingOptionEnabled) {
                layoutTop?.headerTopView?.setBtnRightImage(R.drawable.white_icon_settings)
                // The settings button is wired only when heart-rate resistance stepping is
                // enabled.
                layoutTop?.headerTopView?.btnRight?.setOnClickListener(ResetBarClickListener1())
            }
            layoutTop?.headerTopView?.btnLeft?.setOnClickListener(ResetBarClickListener2())
            layoutTop?.headerTopView?.restartWorkout()
        } else {
            // Active infinite header
            layoutTop?.headerTopView?.visibility = View.GONE
            if (layoutTop?.infiniteProgressHeader!=null) {
                layoutTop?.infiniteProgressHeader?.visibility = View.VISIBLE
                layoutTop?.infiniteProgressHeader?.setBtnLeftImage(R.drawable.btn_left_image)
                layoutTop?.infiniteProgressHeader?.setBtnRightColor(
                    ContextCompat.getColor(this, R.color.white)
                )
                layoutTop?.infiniteProgressHeader?.btnLeft?.setOnClickListener(
                    ResetBarClickListener3()
                )
                if (ErgoApplication.dynamicResistanceController.isHeartrateResistanceSteppingOptionEnabled) {
                    layoutTop?.headerTopView?.setBtnRightImage(R.drawable.white_icon_settings)
                    layoutTop?.headerTopView?.btnRight?.setOnClickListener(ResetBarClickListener4())
                }
            }
        }
    }

    override fun IhideWorkoutFinished() {
        layoutInterval?.intervalDialogBackground?.visibility = View.GONE
    }

    override fun IinitializeTopElements() {
        layoutBottom?.initializeTopElements(serviceReference.get(),digitalCoachViewSmallLeft,digitalCoachViewSmallRight, score)
        if (ErgoApplication.isSeatSensorUsageAllowed) {
            layoutKinomapdata?.rowRightkinoMap?.setContent(digitalCoachViewSmall, 0)
        }
    }

    override fun IformatTimeWithTenths(durationMillis: Long): String {
        return formatTimeWithTenths(durationMillis)
    }


    override fun IswitchToStartMenu() {
        finishService();
    }



    /**
     * Both menu exits end the service the same way.
     */
    override fun IswitchToStartMenuBypassDialog() {
        finishService();
    }

    override fun getScore(): Float {
        return mDataHandler.score
    }
    
    private fun updateRowingInterface() {
        val runnable = Runnable {
            try {
                // Overlays are hidden while stopping, but the rest of the pass still runs.
                if (EntertainmentServiceState.isStopping()) {
                    hideAllOverlays()
                    Timber.d("hideAllOverlays %s ", EntertainmentServiceState.isStopping())
                }

                val workout = ErgoApplication.workout
                // Without a workout, status, interval and resistance updates are all skipped for
                // this pass.
                if (workout != null) {
                    workout.currentInterval

                    //Workout Status
                    if (lastWorkoutStatus != workout.status) {
                        if (workout.status == WorkoutStatus.Finished) {
                            try {
                                // The last interval's section is closed in whichever header
                                // matches the workout type before the finished screen is shown.
                                if (layoutTop?.headerTopView != null && !workout.isInfiniteIntervalWorkout) {
                                    layoutTop?.headerTopView?.finishIntervalSection(lastWorkoutInterval)
                                } else if (layoutTop?.infiniteProgressHeader != null && workout.isInfiniteIntervalWorkout) {
                                    try {
                                        layoutTop?.infiniteProgressHeader?.finishIntervalSection(lastWorkoutInterval)
                                        Timber.d("This is called from here----2");
                                    } catch (e: NullPointerException) {
                                        Crashlytics.logException(e)
                                        Timber.e(e, "infinite progress header crashed")
                                    }
                                }
                            } catch (e: IndexOutOfBoundsException) {
                                Timber.e(e, " index out of bound exception")
                            }
                            workoutFinished(workout)
                        }
                        lastWorkoutStatus = workout.status
                    }

                    //Interval Status
                    if (ExperimentalFeatureStorage.intervalNotification) {
                        mDataHandler.onRequestingIntervalChangeNotification(workout, elapsedMeters, toastShownForCurrentInterval)
                    }

                    //Resistance
                    val hwService = ErgoApplication.hardware
                    // Any missing link in the hardware chain reads as step 0.
                    val currentStep: Int = hwService?.resistanceAuthority?.discreteController?.currentStep?:0

                    // A null lastResistance forces the first write, so the label is filled even
                    // when the step is 0.
                    if (lastResistance == null || currentStep != lastResistance) {
                        layoutBottom?.currentResistance?.text = currentStep.toString()
                    }
                    lastResistance = currentStep
                }
            }
            catch (e: NullPointerException){
                Timber.e(e,"failed to update in UI loop! ")
            }
            // Reposting stops once stopped is set or the stored runnable is cleared. With
            // interfaceUpdateInterval at 0, the next pass is queued with no delay.
            if(!stopped && mInterfaceUpdateRunnable != null) {
                mInterfaceUpdateHandler?.postDelayed(
                    mInterfaceUpdateRunnable!!,interfaceUpdateInterval.toLong()
                )
            }
        }
        // The runnable is kept in a field so each pass can post itself again.
        mInterfaceUpdateRunnable = runnable
        // The first pass waits 10 * interfaceUpdateInterval ms, which is 10 * 0 = 0 with the
        // current value.
        mInterfaceUpdateHandler?.postDelayed(runnable, (10*interfaceUpdateInterval).toLong())
    }

    private fun updateTimeViewIfVisible(timeView: RowBottomElementRight?, container: View?, time: String) {
        // Views in hidden containers are not updated.
        if (timeView != null && container != null && container.visibility == View.VISIBLE) {
            timeView.setContent(time, 1)
        }
    }


}
