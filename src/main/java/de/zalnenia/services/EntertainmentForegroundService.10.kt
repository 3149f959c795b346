package de.zalnenia.services

import android.bluetooth.BluetoothClass
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View

import androidx.lifecycle.LifecycleService
import com.google.firebase.database.ValueEventListener

import de.zalnenia.ErgoApplication
import de.zalnenia.backend.hardware.heartrate.hr.ExtendedBluetoothDevice
import de.zalnenia.backend.persistence.EntertainmentStorage
import de.zalnenia.backend.persistence.ExperimentalFeatureStorage
import de.zalnenia.backend.workout.WorkoutIntervalLifecycleListener
import de.zalnenia.backend.workout.WorkoutLifecycleListener
import de.zalnenia.frontend.ErgoOnClickListener
import de.zalnenia.frontend.activities.rowing.Rowing
import de.zalnenia.frontend.activities.rowing.WorkoutFinished
import de.zalnenia.frontend.activities.videoGallery.clickCameFrom
import de.zalnenia.frontend.activities.videoGallery.isFileExists
import de.zalnenia.frontend.activities.videoGallery.isPackageInstalled
import de.zalnenia.frontend.adapter.ServiceDeviceAdapter
import de.zalnenia.serviceViews.LayoutBottomContainer
import de.zalnenia.serviceViews.LayoutExpandContainer
import de.zalnenia.serviceViews.LayoutKinomapBackBtnContainer
import de.zalnenia.serviceViews.LayoutMenuContainer
import de.zalnenia.serviceViews.LayoutTopContainer
import de.zalnenia.serviceViews.LayoutkinomapDataContainer
import de.zalnenia.transition.RenderingTransitionController
import de.zalnenia.utils.ErrorLogStorage

import java.lang.ref.WeakReference

import timber.log.Timber

class EntertainmentForegroundService : LifecycleService(), WorkoutLifecycleListener,
    WorkoutIntervalLifecycleListener , WorkoutFinished.RowingInterface, ValueEventListener {

    /**
     * Milliseconds measured from the first click of a burst on the debug overlay area.
     */
    private val timeThreshold = 500L  // time window for counting repeated clicks
    private var ispaired = false
    private var clickedOnMapBanner = false
    private var layoutTop: LayoutTopContainer? = null
    private var layoutBottom: LayoutBottomContainer? = null
    internal var layoutMenu: LayoutMenuContainer? = null
    private var layoutExpand: LayoutExpandContainer? = null
    private var layoutKinomapdata: LayoutkinomapDataContainer? = null
    private var layoutKinomapBackBtn: LayoutKinomapBackBtnContainer? = null

    internal var pendingSpeakerConnectAddress: String? = null

    private var mClickCount = 0
    private var mStartTime: Long = 0

    /**
     * Listeners check this reference for null before writing storage or using it as a Context.
     */
    private val serviceReference : WeakReference<EntertainmentForegroundService> = WeakReference(this)
    private var mAdapter: ServiceDeviceAdapter? = null

    // Wires up the click and long-click listeners of the menu, banners and debug overlay
    fun listeners() {
        layoutExpand?.cbDontShow?.setOnClickListener(object : ErgoOnClickListener() {
            override fun onClickEvent(view: View) {
                if(serviceReference.get() != null) {
                    // A missing checkbox is treated as unchecked. The bubble flag is always stored
                    // as the inverse of the checkbox.
                    val isChecked = layoutExpand?.cbDontShow?.isChecked ?: false
                    EntertainmentStorage.setChatHeaderDescription(isChecked)
                    ExperimentalFeatureStorage.setEntertainmentBubbleEnabledDescription(!isChecked)
                }

               // The checkbox background is hidden on every click, even when the storage update
               // was skipped.
               layoutExpand?.backgroundCB?.visibility = View.GONE
            }
        })

        layoutTop?.cbDontShowHeader?.setOnClickListener(object : ErgoOnClickListener() {
            override fun onClickEvent(view: View) {
                val service = serviceReference.get()
                // Same rule as the expand checkbox, but this stores the expand view setting
                // instead of the chat header.
                val isChecked = layoutTop?.cbDontShowHeader?.isChecked ?: false
                
                if(service != null) {
                    EntertainmentStorage.setExpandViewDescription(isChecked)
                    ExperimentalFeatureStorage.setEntertainmentBubbleEnabledDescription(!isChecked)
                }

                layoutTop?.headerBackgroundCB?.visibility = View.GONE
            }
        })

        mAdapter?.setOnItemClickListener(object : ServiceDeviceAdapter.OnItemClickListener {
            override fun onItemClick(deviceItem: ExtendedBluetoothDevice, view: View) {
                Timber.tag("DeviceClickListener").i("Item clicked: ${deviceItem.name}")
                val btClass = deviceItem.device.bluetoothClass
                // Reset before any branch, so a non-audio click also leaves ispaired false.
                ispaired = false  // Reset the paired flag for each item click
                // Devices without a Bluetooth class, or without the audio service bit, are logged
                // and otherwise ignored.
                if (btClass != null && btClass.hasService(BluetoothClass.Service.AUDIO)) {
                    handleAudioDevice(deviceItem)
                }
            }
        })

        mAdapter?.setOnItemLongClickListener(object : ServiceDeviceAdapter.OnItemLongClickListener {
            override fun onItemLongClick(deviceItem: ExtendedBluetoothDevice, view: View): Boolean {
                Timber.i("Long press on item detected for device: %s", deviceItem.name)
                 deleteDeviceFromList(deviceItem, view)
                // Indicate that the long press is handled, returning true
                return true
            }
        })

        layoutBottom?.menuBtn?.setOnClickListener(object :
            ErgoOnClickListener("service-menu-btn") {
            override fun onClickEvent(view: View) {
                // The menu is made visible and already bonded audio devices are listed before any
                // new scan starts.
                layoutMenu?.clMainLayoutMenu?.visibility = View.VISIBLE
                refreshBluetoothConnectionIcon()
                addBondedAudioDevicesToList()

                // A null speakerManager counts as not connected, since isConnected != true also
                // matches null. A scan starts only when there is no speaker connection and no
                // connect to an address is still pending.
                if ( (ErgoApplication.speakerManager?.isConnected != true)
                    && (pendingSpeakerConnectAddress == null) ) {
                    startScanning()
                }

                // Start HR discovery
                try {
                    setHrDiscoveryInProgress(true)
                    ErgoApplication.heartRateMonitor?.startDeviceDiscovery()
                    refreshHrItems()
                } catch (e: Exception) {
                    Timber.w(e, "ED-7634: startDeviceDiscovery on menu open failed")
                }

                // This comparison ignores case. A null clickCameFrom matches no branch, so every
                // banner keeps its current visibility. Otherwise all other banners are shown and
                // only the source app's banner is hidden.
                val clickCameFromValue = clickCameFrom?.lowercase()

                if (clickCameFromValue == this@EntertainmentForegroundService.getString(de.zalnenia.R.string.chrome).lowercase()) {
                    showOtherBanners()
                    layoutMenu?.bannerChrome?.visibility = View.GONE

                } else if (clickCameFromValue == this@EntertainmentForegroundService.getString(de.zalnenia.R.string.youtube).lowercase()) {
                    showOtherBanners()
                    layoutMenu?.bannerYoutube?.visibility = View.GONE

                } else if (clickCameFromValue == this@EntertainmentForegroundService.getString(de.zalnenia.R.string.netflix).lowercase()) {
                    showOtherBanners()
                    layoutMenu?.bannerNetflix?.visibility = View.GONE

                } else if (clickCameFromValue == this@EntertainmentForegroundService.getString(de.zalnenia.R.string.amazon).lowercase()) {
                    showOtherBanners()
                    layoutMenu?.bannerAmazon?.visibility = View.GONE

                } else if (clickCameFromValue == this@EntertainmentForegroundService.getString(de.zalnenia.R.string.kinoMap).lowercase()) {
                    showOtherBanners()
                    layoutMenu?.bannerKinomap?.visibility = View.GONE
                }
            }
        })

        layoutMenu?.layOutDebugOverlay?.setOnClickListener(object :
            ErgoOnClickListener("service-layout-overlay") {
            override fun onClickEvent(view: View) {
                // Reset the count and start time if we are beyond the threshold
                if (mStartTime == 0L || (System.currentTimeMillis() - mStartTime) > timeThreshold) {
                    mClickCount = 0
                    mStartTime = System.currentTimeMillis()
                }

                // Increment the click count
                mClickCount++

                // Check if the number of clicks meets the criteria
                if (mClickCount == 3) {
                    layoutMenu?.simpleDebugOverlayView?.visibility = View.VISIBLE
                    layoutMenu?.tvDebugOverlay?.visibility = View.VISIBLE
                }
            }
        })

        layoutMenu?.tvDebugOverlay?.setOnClickListener(object :
            ErgoOnClickListener("close_debug_overlay_simple") {
            override fun onClickEvent(view: View) {
                layoutMenu?.simpleDebugOverlayView?.visibility = View.GONE
                layoutMenu?.tvDebugOverlay?.visibility = View.GONE
            }
        })

        layoutMenu?.scanAgain?.setOnClickListener(object :
            ErgoOnClickListener("service-scan-again") {
            override fun onClickEvent(view: View) {
                restartScanning()
                Timber.i("start scanning again")
            }
        })

        layoutMenu?.closeBtn?.setOnClickListener(object : ErgoOnClickListener("service-close-btn") {
            override fun onClickEvent(view: View) {
                closeMainMenuWindow()
            }
        })

        layoutMenu?.bannerChrome?.setOnClickListener(object :
            ErgoOnClickListener("service-banner-chrome") {
            override fun onClickEvent(view: View) {
                layoutMenu?.clMainLayoutMenu?.visibility = View.GONE

                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.google.com/")
                )  // Default URL
                // Starting an activity from a service context requires NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.`package` = "com.android.chrome"
                // If Chrome is missing, the package restriction is dropped so any browser can
                // handle the URL. In that case clickCameFrom is left unchanged.
                try {
                    this@EntertainmentForegroundService.startActivity(intent)
                    clickCameFrom = this@EntertainmentForegroundService.getString(de.zalnenia.R.string.chrome)

                } catch (ex: ActivityNotFoundException) {
                    // Chrome browser not installed, open with other browsers
                    intent.`package` = null
                    this@EntertainmentForegroundService.startActivity(intent)
                }
                ErrorLogStorage.i("User opened the Chrome within entertainment")

            }
        })

        layoutMenu?.bannerYoutube?.setOnClickListener(object :
            ErgoOnClickListener("service-banner-youtube") {
            override fun onClickEvent(view: View) {
                // Only open YouTube if the app is installed and its APK file exists
                if (serviceReference.get() != null && isPackageInstalled(serviceReference.get() as Context,"com.google.android.youtube") && isFileExists("/youtubeApk", "youtube.apk").exists()) {
                    layoutMenu?.clMainLayoutMenu?.visibility = View.GONE
                    youtubeClick(serviceReference.get() as Context)
                }
                ErrorLogStorage.i("User opened youtube within entertainment")
            }
        })

        layoutMenu?.bannerAmazon?.setOnClickListener(object :
            ErgoOnClickListener("service-banner-amazon") {
            override fun onClickEvent(view: View) {
                // Only open Amazon if the app is installed and its APK file exists
                if (serviceReference.get() != null && isPackageInstalled(serviceReference.get() as Context,"com.amazon.avod.thirdpartyclient") && isFileExists("/amazonApk", "amazon.apk").exists()) {
                    layoutMenu?.clMainLayoutMenu?.visibility = View.GONE
                    amazonClick(serviceReference.get() as Context)
                }
                ErrorLogStorage.i("User opened amazon within entertainment")
            }
        })

        layoutMenu?.bannerNetflix?.setOnClickListener(object :
            ErgoOnClickListener("service-banner-netflix") {
            override fun onClickEvent(view: View) {
                // Only open Netflix if the app is installed
                if (serviceReference.get() != null && isPackageInstalled(serviceReference.get() as Context,"com.netflix.mediaclient")) {
                    layoutMenu?.clMainLayoutMenu?.visibility = View.GONE
                    netflixClick(serviceReference.get() as Context)
                }
                ErrorLogStorage.i("User opened netflix within entertainment")

            }
        })

        layoutMenu?.bannerKinomap?.setOnClickListener(object :
            ErgoOnClickListener("service-banner-kinomap") {
            override fun onClickEvent(view: View) {
                if (serviceReference.get() != null && isPackageInstalled(serviceReference.get() as Context,"com.kinomap.training.embedded")) {
                    // Kinomap is refused for workouts with more than one interval. The early
                    // return leaves the menu open and also skips the log line below.
                    if (ErgoApplication.workout.intervals.size > 1) {
                        showToast(
                            getString(de.zalnenia.R.string.cannot_open_kinomap_using_interval),
                            true
                        )
                        return
                    }

                    // The normal overlay containers are hidden before the Kinomap data and back
                    // button containers are shown, so the two sets never appear together.
                    layoutMenu?.clMainLayoutMenu?.visibility = View.GONE
                    layoutBottom?.clMainLayout?.visibility = View.GONE
                    layoutTop?.customMainLayout?.visibility = View.GONE

                    layoutKinomapdata?.parentLayout?.visibility = View.VISIBLE
                    layoutKinomapBackBtn?.kinomapBackBtnParentLayout?.visibility = View.VISIBLE
                    layoutKinomapBackBtn?.dropDown?.visibility = View.VISIBLE
                     // The small coach view is only set when seat sensor usage is allowed.
                     // Otherwise the Kinomap data row is shown without it.
                     if (ErgoApplication.isSeatSensorUsageAllowed()) {
                         layoutKinomapdata?.rowRightkinoMap?.setContent(digitalCoachViewSmall, 0)
                     }

                    kinomapClicked(serviceReference.get() as Context)
                }
                ErrorLogStorage.i("User opened kinomap within entertainment")
            }
        })

        layoutMenu?.bannerMap?.setOnClickListener(object : ErgoOnClickListener("service-banner-map") {
            override fun onClickEvent(view: View) {
                // If the reference is empty nothing is opened, but the log line below still runs.
                serviceReference.get()?.let { service ->
                    clickedOnMapBanner = true
                    val openRowingActivityIntent = Intent(service, Rowing::class.java)
                    // REORDER_TO_FRONT brings an existing Rowing instance forward instead of
                    // stacking a new one. NEW_TASK is required when starting an activity from a
                    // service context.
                    openRowingActivityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    // This is marked before the activity starts and before stopSelf, so the
                    // transition controller knows the entertainment is ending.
                    RenderingTransitionController.markStoppingEntertainment()

                    service.startActivity(openRowingActivityIntent)

                    // Stopping is deferred by 300 ms and posted on the view's handler, so it runs
                    // on the main thread after the Rowing activity has been requested.
                    view.postDelayed({ stopSelf() }, 300L)
                }
                ErrorLogStorage.i("User opened map rowing within entertainment")

            }
        })
    }


}
