package de.zalnenia.services

import android.annotation.SuppressLint
import android.os.Handler
import android.view.View
import androidx.lifecycle.LifecycleService
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.ValueEventListener
import de.zalnenia.ErgoApplication
import de.zalnenia.R
import de.zalnenia.backend.hardware.heartrate.HrConnectableItem
import de.zalnenia.backend.hardware.heartrate.HrPhase
import de.zalnenia.backend.hardware.heartrate.events.HrAvailableDevicesChangedEvent
import de.zalnenia.backend.hardware.heartrate.events.HrStateEvent
import de.zalnenia.backend.hardware.speaker.BluetoothSpeakerManager
import de.zalnenia.backend.workout.WorkoutIntervalLifecycleListener
import de.zalnenia.backend.workout.WorkoutLifecycleListener
import de.zalnenia.frontend.ErgoOnClickListener
import de.zalnenia.frontend.activities.rowing.WorkoutFinished
import de.zalnenia.frontend.activities.settings.heartrate.HrConnectableItemAdapter
import de.zalnenia.serviceViews.LayoutBottomContainer
import de.zalnenia.serviceViews.LayoutMenuContainer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

//ED-7634: foreground service for Entertainment; HR section + bottom row slots.

@SuppressLint("UseCompatLoadingForDrawables")
class EntertainmentForegroundService : LifecycleService(), WorkoutLifecycleListener,
    WorkoutIntervalLifecycleListener, WorkoutFinished.RowingInterface, ValueEventListener {
    var layoutMenu: LayoutMenuContainer? = null
    private var totalHeight = 0
    private var layoutBottom: LayoutBottomContainer? = null

    external fun stringFromJNI(): String
    external fun teardownBrakeForces()
    external fun setupBrakeForces(deviceName: String)
    external fun finishWorkout()

    external fun isFTMSMachine(deviceName: String): Boolean
    external fun pauseWorkout()
    external fun resumeWorkout()
    external fun updateAdditionalStatus(mSet: Int, mRep: Int, mDistance: Long)

    var pendingChiptuneToastText: String? = null
    lateinit var mHandler: Handler
    private var hrAdapter: HrConnectableItemAdapter? = null
    private var hrEventBusRegistered = false

    @Volatile
    private var hrDiscoveryInProgress = false
    private lateinit var hrUiLastActiveItemIdBySource: MutableMap<String, String>

    // ED-6842: pending speaker connect state.
    var pendingSpeakerConnectionCallback: BluetoothSpeakerManager.SpeakerConnectionCallback? = null
    var pendingSpeakerConnectAddress: String? = null
    private var speakerConnectTimeoutRunnable: Runnable? = null

    internal fun clearSpeakerConnectTimeout() {
        // This works whether the runnable already ran, is still pending or was never scheduled.
        speakerConnectTimeoutRunnable?.let { mHandler.removeCallbacks(it) }
        speakerConnectTimeoutRunnable = null
    }

    private fun scheduleSpeakerConnectTimeout() {
        // Cancel any earlier timeout first so at most one is pending. Otherwise an older runnable
        // could fire mid-attempt and wipe the state of a newer connect.
        clearSpeakerConnectTimeout()
        val timeoutRunnable = Runnable {
            // Drop the reference once fired and reset all pending-connect state, so the next
            // attempt starts empty.
            speakerConnectTimeoutRunnable = null
            Timber.w("Speaker connect timed out in Entertainment menu")
            pendingSpeakerConnectionCallback = null
            pendingSpeakerConnectAddress = null
            layoutMenu?.progresslayout?.setVisibility(View.GONE)
            showToast(getString(R.string.bluetooth_speaker_connection_failed), false)
        }
        speakerConnectTimeoutRunnable = timeoutRunnable
        // The timeout runs on mHandler's looper after 15000 ms (15 s). A connect that finishes
        // must call clearSpeakerConnectTimeout before then, or the failure toast still shows.
        mHandler.postDelayed(timeoutRunnable, 15000L)
    }

    internal fun closeMainMenuWindow() {
        layoutMenu?.clMainLayoutMenu?.visibility = View.GONE
        // Dialog, spinner and height are reset only when the dialog was open. The menu container
        // above is hidden every time.
        if ((layoutMenu?.dialog) != null && layoutMenu?.dialog?.visibility == View.VISIBLE) {
            layoutMenu?.dialog?.visibility = View.GONE
            layoutMenu?.progresslayout?.visibility = View.GONE
            totalHeight = 0
            Timber.i("closing layout menu ")
        }
        //ED-7634: stop HR discovery when the menu closes.
        try {
            // This has its own try so a throw here cannot stop the speaker scan below from being
            // stopped. If stopDeviceDiscovery throws, the in-progress flag is left as it was.
            ErgoApplication.heartRateMonitor?.stopDeviceDiscovery()
            setHrDiscoveryInProgress(false)
        } catch (t: Exception) {
            Timber.w(t, "ED-7634: stopDeviceDiscovery on close failed")
        }
        // ED-6842: stop the speaker scan when the menu closes.
        try {
            ErgoApplication.speakerManager?.stopSpeakerScan()
        } catch (t: Exception) {
            Timber.w(t, "ED-6842: stopSpeakerScan on close failed")
        }
    }

    //ED-7634: HR section
    // The HR section itself is inflated by the layout menu's <include>. This service
    // supplies the adapter, click handlers and the EventBus subscription.

    private fun setHrDiscoveryInProgress(inProgress: Boolean) {
        hrDiscoveryInProgress = inProgress
        val menu = layoutMenu
        val progress = menu?.hrSectionProgress
        val progressText = menu?.hrSectionProgressText
        if (inProgress) {
            progressText?.text = getString(R.string.scanning)
            progress?.visibility = View.VISIBLE
        } else {
            //ED-7634: keep the spinner visible while CONNECTING.
            val phase = ErgoApplication.heartRateMonitor?.newPhase
            // While CONNECTING, the spinner carries the connect text set in onHrStateEvent, so
            // ending discovery must not hide it.
            if (phase != HrPhase.CONNECTING) {
                progress?.visibility = View.GONE
            }
        }
    }

    private fun setupHrSection() {
        val list: RecyclerView? = layoutMenu?.hrSectionList
        if (list == null) {
            Timber.w("ED-7634: hrSectionList is null — <include id='@id/hr_section'> in popup_window_menu.xml missing or hr_section_entertainment.xml not inflated.")
            return
        }
        // hrAdapter doubles as the wired flag. It is set only after the list is found, so a call
        // made while the list is null wires everything on a later call.
        if (hrAdapter != null) return // already wired

        Timber.i("ED-7634: setupHrSection wiring adapter + EventBus + visibility=VISIBLE")
        val adapter = HrConnectableItemAdapter(
            { item -> onHrItemClicked(item) },
            { item ->
                onHrItemLongPressed(item)
                // The long press is reported as consumed even for non-BLE items, where nothing
                // happens.
                true
            },
        )
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        hrAdapter = adapter

        //ED-7634: scan-again restarts HR device discovery.
        layoutMenu?.hrSectionScanAgain?.setOnClickListener(object : ErgoOnClickListener("ED-7634-hr-scan-again") {
            override fun onClickEvent(view: View) {
                val monitor = ErgoApplication.heartRateMonitor ?: return
                // The flag is set before refreshHrItems so an empty list keeps the spinner.
                // Stopping first restarts a running discovery instead of starting a second one.
                setHrDiscoveryInProgress(true)
                monitor.stopDeviceDiscovery()
                monitor.startDeviceDiscovery()
                refreshHrItems()
            }
        })

        layoutMenu?.hrSectionRoot?.visibility = View.VISIBLE

        refreshHrItems()

        try {
            // EventBus throws when the same subscriber registers twice. hrEventBusRegistered
            // records that this method did the registering, so teardown only undoes its own
            // registration.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
                hrEventBusRegistered = true
            }
        } catch (t: Exception) {
            Timber.w(t, "ED-7634: EventBus.register failed")
        }
    }

    private fun teardownHrEventBus() {
        // Skip when setupHrSection never registered this service.
        if (!hrEventBusRegistered) return
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this)
            }
        } catch (t: Exception) {
            Timber.w(t, "ED-7634: EventBus.unregister failed")
        }
        hrEventBusRegistered = false
    }

    internal fun refreshHrItems() {
        val monitor = ErgoApplication.heartRateMonitor
        val items = monitor?.availableDevices ?: emptyList()
        hrAdapter?.submit(items)
        // For example, a running scan with an empty list keeps the spinner. The first device found
        // hides it even though discovery goes on.
        if (items.isNotEmpty()) {
            //ED-7634: devices found, clear the scanning spinner.
            setHrDiscoveryInProgress(false)
        } else {
            //ED-7634: keep the spinner while a scan is still running.
            if (hrDiscoveryInProgress && monitor?.newPhase != HrPhase.CONNECTING) {
                // Not while CONNECTING, so the connect text is not overwritten with the scanning
                // text.
                setHrDiscoveryInProgress(true)
            }
        }
        val active = monitor?.activeSource
        val activeSourceId = active?.id()
        val activeLiveItemId = active?.activeItemId()
        // Remember the last active item per source; keep it when activeItemId() is null or empty.
        if (activeSourceId != null && !activeLiveItemId.isNullOrEmpty()) {
            hrUiLastActiveItemIdBySource[activeSourceId] = activeLiveItemId
        }
        val uiActiveItemId =
            activeSourceId?.let { activeLiveItemId ?: hrUiLastActiveItemIdBySource[it] }
        hrAdapter?.setActiveItem(activeSourceId, uiActiveItemId, monitor?.newPhase)
        layoutMenu?.hrSectionEmpty?.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun onHrItemClicked(item: HrConnectableItem) {
        val monitor = ErgoApplication.heartRateMonitor ?: return
        val active = monitor.activeSource
        // An item is active only when both source id and item id match. Tapping it disconnects;
        // tapping any other item connects to that one instead.
        val isActive = active != null && active.id() == item.sourceId && active.activeItemId() == item.itemId
        if (isActive) {
            monitor.disconnect()
        } else {
            monitor.connect(item.sourceId, item.itemId)
        }
    }

    private fun onHrItemLongPressed(item: HrConnectableItem) {
        // Only BLE items can be forgotten.
        if (item.sourceId != "ble") return
        val displayName = item.displayName
        layoutMenu?.dialog?.visibility = View.VISIBLE
        layoutMenu?.descriptionDialog?.text =
            getString(R.string.delete_hr_device_msg, displayName)
        // Each long press installs a fresh listener bound to this item, so OK always forgets the
        // most recently long-pressed device.
        layoutMenu?.okay?.setOnClickListener(HrItemOkayClickListener(item, this))
        layoutMenu?.cancel?.setOnClickListener(object : ErgoOnClickListener("ED-7634-hr-forget-cancel") {
            override fun onClickEvent(view: View) {
                layoutMenu?.dialog?.visibility = View.GONE
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHrAvailableDevicesChanged(event: HrAvailableDevicesChangedEvent) {
        refreshHrItems()
    }

    /**
     * Because it is sticky, the last posted HrStateEvent arrives right at registration. That
     * brings the spinner and bottom slots up to date when the menu is first wired.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onHrStateEvent(event: HrStateEvent) {
        //ED-7634: update the HR section spinner and the bottom-row HR slots for the new phase.
        val progress = layoutMenu?.hrSectionProgress
        val progressText = layoutMenu?.hrSectionProgressText
        val eventActiveId = event.active?.id()
        val eventActiveItemId = event.active?.activeItemId()
        if (eventActiveId != null && !eventActiveItemId.isNullOrEmpty()) {
            hrUiLastActiveItemIdBySource[eventActiveId] = eventActiveItemId
        }
        when (event.phase) {
            HrPhase.CONNECTING -> {
                progressText?.text = event.active?.let {
                    getString(R.string.connecting_to_device, it.meta().displayName)
                } ?: getString(R.string.connecting)
                progress?.visibility = View.VISIBLE
            }
            // Once a connection attempt settles, the spinner stays only as a scan indicator, and
            // only while discovery runs with no devices found.
            HrPhase.CONNECTED, HrPhase.STALE, HrPhase.ERROR, HrPhase.DISCONNECTED -> {
                val hasDevices = ErgoApplication.heartRateMonitor?.availableDevices?.isNotEmpty() == true
                if (hrDiscoveryInProgress && !hasDevices) {
                    progressText?.text = getString(R.string.scanning)
                    progress?.visibility = View.VISIBLE
                } else {
                    progress?.visibility = View.GONE
                }
            }
            else -> {}
        }

        // Drive the bottom-row HR slots.
        val chip = layoutBottom?.rowElementSmall2
        val edm  = layoutBottom?.rowElementSmall3
        when (event.phase) {
            HrPhase.CONNECTING -> {
                chip?.setSlotToConnecting(4)
                edm?.setSlotToConnecting(2)
            }
            HrPhase.STALE -> {
                chip?.fadeSlotToStale(4)
                edm?.fadeSlotToStale(2)
            }
            HrPhase.ERROR, HrPhase.DISCONNECTED -> {
                chip?.resetSlotForHrLoss(4)
                edm?.resetSlotForHrLoss(2)
            }
            HrPhase.CONNECTED -> {}
            else -> {}
        }
        // This runs after the map update above, so the list shows the remembered active item for
        // the new phase.
        refreshHrItems()
    }

    //ED-7634: confirms forgetting a BLE HR device.
    private class HrItemOkayClickListener(
        private val item: HrConnectableItem,
        private val service: EntertainmentForegroundService,
    ) : ErgoOnClickListener("ED-7634-hr-forget-okay") {
        override fun onClickEvent(view: View) {
            val monitor = ErgoApplication.heartRateMonitor ?: return
            monitor.forgetDevice(item.sourceId, item.itemId)
            service.layoutMenu?.dialog?.visibility = View.GONE
        }
    }

}
