package de.zalnenia.services

import android.util.Log
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleService
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import de.zalnenia.ErgoApplication
import de.zalnenia.R
import de.zalnenia.backend.hardware.heartrate.hr.ExtendedBluetoothDevice
import de.zalnenia.backend.workout.Workout
import de.zalnenia.backend.workout.WorkoutInterval
import de.zalnenia.backend.workout.WorkoutIntervalLifecycleListener
import de.zalnenia.backend.workout.WorkoutIntervalStatus
import de.zalnenia.backend.workout.WorkoutLifecycleListener
import de.zalnenia.frontend.ErgoOnClickListener
import de.zalnenia.frontend.activities.rowing.WorkoutFinished
import de.zalnenia.frontend.activities.videoGallery.clickCameFrom
import de.zalnenia.frontend.adapter.SimpleDebugOverlayAdapter
import de.zalnenia.serviceViews.LayoutExpandContainer
import de.zalnenia.serviceViews.LayoutKinomapBackBtnContainer
import de.zalnenia.serviceViews.LayoutMenuContainer
import de.zalnenia.serviceViews.LayoutTopContainer
import de.zalnenia.serviceViews.LayoutkinomapDataContainer
import de.zalnenia.utils.disconnectUnpairDevice
import java.lang.ref.WeakReference
import timber.log.Timber

class EntertainmentForegroundService : LifecycleService(), WorkoutLifecycleListener, WorkoutIntervalLifecycleListener, WorkoutFinished.RowingInterface, ValueEventListener{

    private var layoutTop:LayoutTopContainer? = null
    internal var layoutMenu:LayoutMenuContainer? = null
    private var layoutKinomapdata:LayoutkinomapDataContainer? = null
    private var layoutKinomapBackBtn:LayoutKinomapBackBtnContainer ? = null
    private var layoutExpand:LayoutExpandContainer? = null
    private lateinit var serviceReference: WeakReference<EntertainmentForegroundService>
    private var showDebugRef: DatabaseReference? = null
    private var adapter: SimpleDebugOverlayAdapter? = null
    private lateinit var debugOverlayValues: Array<String>

    private lateinit var discoveredDevices: MutableMap<String, ExtendedBluetoothDevice>

    private fun initializeProgressHeader(workout: Workout?){

        layoutKinomapBackBtn?.kinomapBackBtn?.setOnClickListener(object :
            ErgoOnClickListener("service-back-kinomap") {
            override fun onClickEvent(view: View) {
                Timber.i("clicked on kinomap back button")
                showLeaveEntertainmentView()

            }
        })

        // This is set for every workout passed in, infinite or not.
        workout?.fitFileIncludesLatLng = false

        layoutKinomapBackBtn?.dropDown?.visibility = View.VISIBLE
        layoutKinomapBackBtn?.dropDown?.setOnClickListener(object :
            ErgoOnClickListener("service-drop-down-kinomap") {
            override fun onClickEvent(view: View) {
                layoutKinomapdata?.parentLayout?.visibility = View.GONE
                layoutKinomapBackBtn?.kinomapBackBtnParentLayout?.visibility = View.GONE
                layoutKinomapBackBtn?.dropDown?.visibility = View.GONE
                layoutExpand?.fullScrExp?.visibility = View.VISIBLE
                Timber.i("clicked on kinomap dropdown")

            }
        })

        // A null workout also takes the else branch. It hides headerTopView and sets up only the
        // left button of infiniteProgressHeader.
        if (workout != null && !workout.isInfiniteIntervalWorkout) {
            layoutTop?.headerTopView?.intervals = workout.intervals
            for (i in workout.intervals.indices) {
                // setOffsetWidth runs before each finished section is marked, once per finished
                // interval.
                if (workout.intervals[i].status === WorkoutIntervalStatus.Finished && layoutTop?.headerTopView != null) {
                    layoutTop?.headerTopView?.setOffsetWidth()
                    layoutTop?.headerTopView?.finishIntervalSection(workout.intervals[i])
                }
            }
            // Add the left btns and style it
            layoutTop?.headerTopView?.setBtnLeftImage(R.drawable.btn_left_image)
            layoutTop?.headerTopView?.setBtnRightColor(ContextCompat.getColor(this, R.color.white))
            layoutTop?.headerTopView?.enableClock(false)

            val clickbtn = layoutTop?.headerTopView?.btnLeft
            if (clickbtn != null) {
                clickbtn.setOnClickListener(object : ErgoOnClickListener("service-back") {
                    override fun onClickEvent(view: View) {

                        Timber.i("clicked on back button, not infinite workout")
                        showLeaveEntertainmentView()
                    }
                })
            }
        } else {
            // A failure while building the infinite header is logged and swallowed, so the service
            // keeps running without it.
            try {
                Timber.d("checking progress header bar 1")
                if (layoutTop?.headerTopView != null) {
                    layoutTop?.headerTopView?.visibility = View.GONE
                }
                // With a single template interval, the second slot is passed as null.
                if (workout != null && workout.repeatIntervalsTemplate.isNotEmpty()) {
                    val workoutInt1 = workout.repeatIntervalsTemplate[0]
                    val workoutInt2 =
                        if (workout.repeatIntervalsTemplate.size > 1) workout.repeatIntervalsTemplate[1] else null
                    layoutTop?.infiniteProgressHeader?.setIntervalTemplate(
                        workoutInt1,
                        workoutInt2,
                        -1
                    )
                }
                layoutTop?.infiniteProgressHeader?.setBtnLeftImage(R.drawable.btn_left_image)
                layoutTop?.infiniteProgressHeader?.setBtnRightColor(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
                val clickbtn: Button? = layoutTop?.infiniteProgressHeader?.btnLeft
                if (clickbtn != null) {

                    clickbtn.setOnClickListener(object : ErgoOnClickListener("service-back") {
                        override fun onClickEvent(view: View) {
                            Timber.i("clicked on back button, infinite workout")

                            // The FTMS handler is disabled only when the click came from kinomap.
                            // The service is finished in both cases.
                            if (clickCameFrom == getString(R.string.kinoMap)) {
                                Timber.i("closing service and ending workout from kinomap ftms")
                                ErgoApplication.hardware.ftmsHandler.disable()
                            }

                           finishService()

                        }
                    })
                }
            } catch (e: Exception) {
                Timber.e(e, "failed to load infinite progress header ")
            }
        }
    }



    fun setHeaderLayout(intervalList: List<WorkoutInterval>) {

        // Make sure that all intervals are set to the progress header
        layoutTop?.headerTopView?.intervals = intervalList
        Timber.d("Header layout updated with %d intervals",intervalList.size)
        // Mark those who are already finished
        for (i in intervalList.indices) {
            if (intervalList[i].status === WorkoutIntervalStatus.Finished && layoutTop?.headerTopView != null) {
                layoutTop?.headerTopView?.setOffsetWidth()
                layoutTop?.headerTopView?.finishIntervalSection(intervalList[i])
                Timber.d("Finished interval at index %d: %s",i,intervalList[i])
            }
        }

    }

    /**
     * Always returns true, whatever the user later picks in the dialog. Each call replaces the
     * okay and cancel listeners, so only the latest device can be deleted.
     */
    private fun deleteDeviceFromList(device: ExtendedBluetoothDevice?, clickedView: View?): Boolean {
        // With a null device or name, the dialog message is built with an empty name.
        val name: String = device?.name ?: ""

        layoutMenu?.dialog?.visibility = View.VISIBLE
        layoutMenu?.descriptionDialog?.text = getString(R.string.delete_hr_device_msg, name)

        layoutMenu?.okay?.setOnClickListener(object : ErgoOnClickListener("service-dialog-okay") {
            override fun onClickEvent(view: View) {
                // serviceReference must be initialised before the okay button is clicked, or this
                // read throws. If the referent has been cleared, the click does nothing and the
                // dialog stays open.
                if (serviceReference.get() != null) {
                    showToast(getString(R.string.device_deleted), false)
                    disconnectUnpairDevice(device?.device?.address)
                    layoutMenu?.bluetoothIcon?.visibility = View.GONE
                    clickedView?.background = ContextCompat.getDrawable(
                        this@EntertainmentForegroundService, R.drawable.white_opacity_box_rounded
                    )
                    layoutMenu?.dialog?.visibility = View.GONE

                    // Remove the device from the list
                    val address = device?.device?.address
                    if (address != null) {
                        discoveredDevices.remove(address)
                    }

                    Timber.w("Deleting the selected device from list")
                    // Refresh the list
                    scheduleDebouncedUpdate()

                }
            }
        })

        layoutMenu?.cancel?.setOnClickListener(object :
            ErgoOnClickListener("service-dialog-cancel") {
            override fun onClickEvent(view: View) {
                layoutMenu?.dialog?.visibility = View.GONE
                Timber.i("layout menu cancel clicked")
            }
        })

        return true
    }

    /**
     * This does nothing when there is no speaker manager. Devices without an address are skipped,
     * and entries already in the map are never overwritten.
     */
    private fun addBondedAudioDevicesToList() {
        val bondedDevices = ErgoApplication.speakerManager?.bondedAudioDevices ?: return

        for (device in bondedDevices) {
            val address = device.address
            if (address != null) {
                if (!discoveredDevices.containsKey(address)) {
                    discoveredDevices[address] = ExtendedBluetoothDevice(device)
                }
            }
        }

        // The update is scheduled even when no device was added.
        scheduleDebouncedUpdate()
    }

    override fun onWorkoutStarted(workout: Workout?) {
        Timber.d("workout started...")
        // A null workout is logged and ignored.
        if (workout == null) {
            Timber.wtf("Workout is null ! How could it be started ? ")
            return
        }

        // The header is initialised only if the view for that workout type exists. Otherwise the
        // start is logged and nothing is shown.
        if (layoutTop?.headerTopView != null && !workout.isInfiniteIntervalWorkout) {
            Timber.i("initialising progress on workout start, not infinite workout")
            initializeProgressHeader(workout)
        } else if (layoutTop?.infiniteProgressHeader != null && workout.isInfiniteIntervalWorkout) {
            initializeProgressHeader(workout)
            Timber.i("initialising progress on workout start, infinite workout")
        }
    }


    private fun setAdapterListData(debugoverlayDataTable: Array<String>) {
        Timber.i("Setting the adapter")
        // Each call builds a new adapter and layout manager, which replace the ones from the
        // previous call.
        adapter = SimpleDebugOverlayAdapter(debugoverlayDataTable)
        layoutMenu?.simpleDebugOverlayView?.layoutManager = LinearLayoutManager(this)
        layoutMenu?.simpleDebugOverlayView?.adapter = adapter
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        if (dataSnapshot.exists()) {
            try {
                // A stored value that cannot be read as a Boolean throws here. The catch below
                // logs it, and the flag is then not reset to false.
                val showDebugValue = dataSnapshot.getValue(Boolean::class.java)
                if (showDebugValue == true) {
                    layoutMenu?.clMainLayoutMenu?.visibility = View.VISIBLE
                    layoutMenu?.simpleDebugOverlayView?.visibility = View.VISIBLE
                }
                // Writing false back means each true write opens the overlay once. The change
                // callback that follows carries false and leaves the views as they are, so hiding
                // them again is left to other code.
                showDebugRef?.setValue(false)

            } catch (e: Exception) {
                Timber.d(Log.getStackTraceString(e))
            }
        }
    }


}
