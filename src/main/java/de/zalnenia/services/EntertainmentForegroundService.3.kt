package de.zalnenia.services

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleService
import com.google.firebase.database.ValueEventListener
import de.zalnenia.ErgoApplication
import de.zalnenia.backend.hardware.heartrate.hr.ExtendedBluetoothDevice
import de.zalnenia.backend.workout.WorkoutIntervalLifecycleListener
import de.zalnenia.backend.workout.WorkoutLifecycleListener
import de.zalnenia.frontend.activities.rowing.WorkoutFinished
import de.zalnenia.frontend.adapter.ServiceDeviceAdapter
import de.zalnenia.serviceViews.LayoutMenuContainer
import de.zalnenia.utils.LocaleHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class EntertainmentForegroundService : LifecycleService(), WorkoutLifecycleListener,
    WorkoutIntervalLifecycleListener, WorkoutFinished.RowingInterface, ValueEventListener {
    var layoutMenu: LayoutMenuContainer? = null
    private var uiUpdateJob: Job? = null

    private var mAdapter: ServiceDeviceAdapter? = null

    private val discoveredDevices = mutableMapOf<String, ExtendedBluetoothDevice>()

/**
 * Main dispatcher, so the debounced adapter and view updates run on the UI thread.
 */
private val uiUpdateScope = CoroutineScope(Dispatchers.Main + Job())
    private fun scheduleDebouncedUpdate() {
        // Cancelling the pending job means a burst of calls produces one adapter update, 500 ms
        // after the last call.
        uiUpdateJob?.cancel()
        uiUpdateJob = uiUpdateScope.launch {
            delay(500) // 500ms debounce delay
            updateAdapterWithDiscoveredDevices()
        }
    }
    private fun updateAdapterWithDiscoveredDevices() {
        val spManager = ErgoApplication.getSpeakerManager()
        val connectedDeviceAddress = spManager?.takeIf { it.isConnected() }?.connectedDevice?.address

        // Copy each discovered device and flag the one the speaker manager is connected to
        val deviceList = discoveredDevices.values.map { rawDevice ->
            ExtendedBluetoothDevice(rawDevice).apply {
                // With no connected speaker the address is null and the comparison yields null, so
                // == true leaves every device unflagged.
                isConnected = connectedDeviceAddress?.let { device.address == it } == true
            }
        }.sortedByDescending { it.isConnected }

        mAdapter?.submitList(deviceList)

        // The progress layout stays visible until at least one device has been found; an empty
        // list leaves it unchanged.
        if (deviceList.isNotEmpty()) {
            layoutMenu?.progresslayout?.visibility = View.GONE
        }
    }

    private fun refreshBluetoothConnectionIcon() {
        val spManager = ErgoApplication.getSpeakerManager()
        layoutMenu?.bluetoothIcon?.visibility =
            if (spManager?.isConnected() == true) View.VISIBLE else View.GONE
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }
}
