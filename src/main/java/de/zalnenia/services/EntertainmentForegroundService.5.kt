package de.zalnenia.services

import android.annotation.SuppressLint
import android.content.Intent
import android.os.IBinder
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.lifecycle.LifecycleService
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.ValueEventListener
import de.zalnenia.ErgoApplication
import de.zalnenia.backend.hardware.heartrate.hr.ExtendedBluetoothDevice
import de.zalnenia.backend.hardware.speaker.BluetoothSpeakerManager
import de.zalnenia.backend.logging.Crashlytics
import de.zalnenia.backend.logging.Debugger
import de.zalnenia.backend.tools.LogCatcher
import de.zalnenia.backend.workout.WorkoutIntervalLifecycleListener
import de.zalnenia.backend.workout.WorkoutLifecycleListener
import de.zalnenia.frontend.ErgoOnClickListener
import de.zalnenia.frontend.activities.rowing.WorkoutFinished
import de.zalnenia.frontend.adapter.ServiceDeviceAdapter
import de.zalnenia.serviceViews.LayoutBottomContainer
import de.zalnenia.serviceViews.LayoutExpandContainer
import de.zalnenia.serviceViews.LayoutMenuContainer
import de.zalnenia.serviceViews.LayoutkinomapDataContainer
import de.zalnenia.serviceViews.WindowManagerHelper
import de.zalnenia.utils.getBluetoothAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber
import java.lang.ref.WeakReference

class EntertainmentForegroundService() : LifecycleService(),
    WorkoutLifecycleListener,
    WorkoutIntervalLifecycleListener,
    WorkoutFinished.RowingInterface, ValueEventListener {



    private lateinit var mBinder: IBinder
    private lateinit var serviceReference: WeakReference<EntertainmentForegroundService>


    private lateinit var discoveredDevices: MutableMap<String, ExtendedBluetoothDevice>
    internal var layoutMenu: LayoutMenuContainer?=null
    private var mAdapter: ServiceDeviceAdapter?=null
    private var windowManagerHelper: WindowManagerHelper? = null
    private var layoutExpand: LayoutExpandContainer? = null
    private var layoutparamsExpand: WindowManager.LayoutParams? = null
    private var layoutBottom: LayoutBottomContainer?=null
    private var layoutKinomapdata:LayoutkinomapDataContainer?=null


    private var isWidthChanged: Boolean = false


    private lateinit var speakerScanCallback: BluetoothSpeakerManager.SpeakerScanCallback


    private lateinit var uiUpdateScope: CoroutineScope
    private var uiUpdateJob: Job? = null
    private var mIsScanning = false

    /**
     * Checks whether the raw touch position lies within the on-screen bounds of the view.
     */
    fun isTouchInsideView(view: ImageView?, event: MotionEvent): Boolean {
        val location = IntArray(2)
        view?.getLocationOnScreen(location)
        val x = event.rawX.toInt()
        val y = event.rawY.toInt()
        Timber.i(" View touched inside ")
        // rawX/rawY are screen coordinates, so they are compared with getLocationOnScreen, not
        // view-relative positions. Both edges count as inside: a view at (100, 200) with width 50
        // accepts x from 100 to 150.
        return x >= location[0] && x <= location[0] + view!!.width &&
                y >= location[1] && y <= location[1] + view.height
    }

    override fun onBind(intent: Intent): IBinder {
        Timber.i("onBind called with intent: $intent")
        // LifecycleService.onBind dispatches the lifecycle start event, so the super call is kept
        // even though its binder is discarded. mBinder must be initialised before any bind.
        super.onBind(intent)
        return mBinder
    }

    private fun updateResistanceDisplays() {
        val currentStep = ErgoApplication.hardware.resistanceAuthority.discreteController.currentStep.toString()
        layoutBottom?.currentResistance?.text = currentStep
        layoutKinomapdata?.currentResistance?.text = currentStep
    }

    private fun handleResistanceChange(isIncrease: Boolean) {
        // A cleared weak reference turns the click into a no-op: no resistance change, logging or
        // analytics.
        if (serviceReference.get() != null) {
            Debugger.onUIInteraction()

            val resistanceKey = if (isIncrease) "increase_resistance" else "reduce_resistance"
            val direction = if (isIncrease) "Increasing" else "Decreasing"
            // takeIf yields null for false, so false falls through to the run branch and reduces
            // resistance.
            isIncrease.takeIf { it }?.let {  increaseResistance()
                Crashlytics.log(resistanceKey)
            }?:run {
                reduceResistance()
                Crashlytics.log(resistanceKey)
            }
            // Both containers are refreshed after every change, whichever one held the clicked
            // button.
            updateResistanceDisplays()
            val currentMode = ErgoApplication.hardware.resistanceAuthority.discreteController.currentStep
            FirebaseAnalytics.getInstance(this).logEvent(resistanceKey, null)
            Timber.i("Ent::onResistanceChange %s", "$direction resistance to $currentMode")
            LogCatcher.d("Rowing Ent", "$direction resistance to $currentMode")
        }
    }

    private fun setupResistanceControls() {
        // Each listener instance is shared by the bottom and data containers, so both sets of
        // buttons behave the same.
        val incrResistanceListener = object : ErgoOnClickListener("service-incr-resist") {
            override fun onClickEvent(v: View) {
                handleResistanceChange(true)
            }
        }
        val reduceResistListener = object : ErgoOnClickListener("service-reduce-resistance") {
            override fun onClickEvent(v: View) {
                handleResistanceChange(false)
            }
        }

        layoutBottom?.increaseResistance?.setOnClickListener(incrResistanceListener)
        layoutKinomapdata?.increaseResistance?.setOnClickListener(incrResistanceListener)
        layoutBottom?.reduceResistance?.setOnClickListener(reduceResistListener)
        layoutKinomapdata?.reduceResistance?.setOnClickListener(reduceResistListener)
    }
    fun hideSuggestionBox(){
        layoutExpand?.backgroundCB?.visibility = View.GONE
        Timber.i("hiding suggestion box")
        // The width switch to WRAP_CONTENT runs only once per service instance. Later calls only
        // hide backgroundCB.
        if(!isWidthChanged){
            val layoutParams = layoutExpand?.fullScrExp?.layoutParams
            layoutParams?.let{
                layoutParams.width= ViewGroup.LayoutParams.WRAP_CONTENT
            }
            layoutExpand?.fullScrExp?.layoutParams = layoutParams
            isWidthChanged =true
            // Changing the view's layout params alone does not resize the overlay window. The
            // window manager must re-apply layoutparamsExpand.
            windowManagerHelper?.updateViewLayout(layoutExpand?.fullScrExp, layoutparamsExpand)
            layoutExpand?.fullScrExp?.invalidate()
            layoutExpand?.fullScrExp?.requestLayout()

        }
    }





    /**
     * Clears previous results, adds the bonded audio devices and starts a speaker scan.
     */
    @SuppressLint("MissingPermission")
    private fun startScanning() {
        // Only proceed if we are not already scanning.
        if (mIsScanning) {
            Timber
                .tag("BleScanCallback")
                .d("startScanning: Scan already in progress. Aborting.")
            return
        }
        Timber
            .tag("BleScanCallback")
            .i("startScanning: Attempting to start a new scan.")
        try {
            // Any pending UI update is cancelled before the device map is cleared.
            uiUpdateJob?.cancel()
            // The map is cleared first, so each scan starts from the bonded audio devices and adds
            // scan results after them.
            discoveredDevices.clear()
            addBondedAudioDevicesToList()
            ErgoApplication.speakerManager?.startSpeakerScan(speakerScanCallback)

        } catch (e: Exception) {
            // Resetting the flag keeps the guard above from rejecting the next attempt. The
            // progress indicator is hidden because no scan is running.
            mIsScanning = false // Reset state on failure
            Timber.tag("BleScanCallback").e(e, "startScanning: Exception occurred.")
            layoutMenu?.progresslayout?.visibility = View.GONE
        }
    }

    @SuppressLint("MissingPermission")
    private fun restartScanning() {
        try {
            if (mIsScanning) {
                ErgoApplication.speakerManager?.stopSpeakerScan()
                // A failure to cancel classic discovery is caught on its own, so the flag is still
                // reset and the restart continues.
                try {
                    getBluetoothAdapter()?.cancelDiscovery()
                } catch (e: Exception) {
                    Timber.tag("BleScanCallback").w(e, "restartScanning: failed to cancel classic discovery")
                }
                mIsScanning = false
            }
            uiUpdateJob?.cancel()
            discoveredDevices.clear()
            // An empty list clears the shown devices at once, before the new scan reports
            // anything.
            mAdapter?.submitList(emptyList())

            // Start scanning again after a short delay
            uiUpdateScope.launch {
                delay(150)
                startScanning()
            }
        } catch (e: Exception) {
            mIsScanning = false
            Timber.tag("BleScanCallback").e(e, "restartScanning: Exception occurred.")
            layoutMenu?.progresslayout?.visibility = View.GONE
        }
    }










}
