package de.zalnenia.services

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.view.View
import androidx.lifecycle.LifecycleService
import com.google.firebase.database.ValueEventListener
import de.zalnenia.ErgoApplication
import de.zalnenia.R
import de.zalnenia.backend.hardware.heartrate.hr.ExtendedBluetoothDevice
import de.zalnenia.backend.hardware.speaker.BluetoothSpeakerManager
import de.zalnenia.backend.persistence.EntertainmentStorage
import de.zalnenia.backend.workout.WorkoutIntervalLifecycleListener
import de.zalnenia.backend.workout.WorkoutLifecycleListener
import de.zalnenia.frontend.activities.rowing.RowingUIConfig
import de.zalnenia.frontend.activities.rowing.WorkoutFinished
import de.zalnenia.frontend.activities.videoGallery.isPackageInstalled
import de.zalnenia.serviceViews.LayoutBottomContainer
import de.zalnenia.serviceViews.LayoutMenuContainer
import java.lang.ref.WeakReference
import timber.log.Timber

class EntertainmentForegroundService : LifecycleService(),
    WorkoutLifecycleListener,
    WorkoutIntervalLifecycleListener,
    WorkoutFinished.RowingInterface,
    ValueEventListener {

    private var layoutBottom: LayoutBottomContainer? = null

    internal var layoutMenu: LayoutMenuContainer? = null

    internal var pendingSpeakerConnectAddress: String? = null

    internal var pendingSpeakerConnectionCallback: BluetoothSpeakerManager.SpeakerConnectionCallback? = null

    private val serviceReference = WeakReference(this)

    private var bluetoothReceiver: BroadcastReceiver? = null

    private fun handleAudioDevice(deviceItem: ExtendedBluetoothDevice) {
        val speakerManager = ErgoApplication.speakerManager
        val device = deviceItem.device
        try {
            val connectedDevice = speakerManager?.getConnectedDevice()

            // selecting the already connected device disconnects it
            if (speakerManager != null &&
                speakerManager.isConnected &&
                connectedDevice != null && device.address == connectedDevice.address
            ) {
                disconnectAudioDevice(deviceItem)
            } else {
                // The progress view shown here is hidden again on every failure path in this
                // method.
                layoutMenu?.progresslayout?.visibility = View.VISIBLE
                layoutMenu?.tvScanning?.text = getString(R.string.connecting)

                // Only one speaker is kept connected, so a different connected speaker is dropped
                // before the new connect starts. The same address never reaches here while
                // connected, because that case takes the disconnect branch above.
                if (speakerManager != null && speakerManager.isConnected) {
                    val previousDevice = speakerManager.getConnectedDevice()
                    if (previousDevice != null && previousDevice.address != device.address) {
                        speakerManager.disconnect(previousDevice, false)
                    }
                }

                val callback = AudioDeviceCallback(device, this)
                // The pending callback, the address and the timeout are all set before connect()
                // so they exist when the attempt starts. Each failure path below clears all three
                // together.
                pendingSpeakerConnectionCallback = callback
                pendingSpeakerConnectAddress = device.address
                scheduleSpeakerConnectTimeout()
                if (speakerManager != null) {
                    speakerManager.connect(device, callback)
                } else {
                    Timber.e("SpeakerManager is null")
                    // No connection was started, so undo the state set just above; otherwise the
                    // timeout would later fire for an attempt that never ran.
                    clearSpeakerConnectTimeout()
                    pendingSpeakerConnectionCallback = null
                    pendingSpeakerConnectAddress = null
                    layoutMenu?.progresslayout?.visibility = View.GONE
                }
            }

        } catch (e: Exception) {
            Timber.e(e, "Crash while connecting to audio device")
            // Any exception, whether from disconnect() or connect(), is logged and the pending
            // state is reset the same way as the null-manager case. The spinner is hidden, so the
            // menu doesn't stay stuck on "connecting".
            clearSpeakerConnectTimeout()
            pendingSpeakerConnectionCallback = null
            pendingSpeakerConnectAddress = null
            layoutMenu?.progresslayout?.visibility = View.GONE
        }
    }

    private fun disconnectAudioDevice(deviceItem: ExtendedBluetoothDevice) {
        val speakerManager = ErgoApplication.speakerManager
        speakerManager?.disconnect(deviceItem.device, false)

        // hide the progress view, bluetooth icon and dialog
        layoutMenu?.progresslayout?.visibility = View.GONE
        // Disconnecting also hides the bluetooth icon and the dialog, not only the progress view.
        layoutMenu?.bluetoothIcon?.visibility = View.GONE
        layoutMenu?.dialog?.visibility = View.GONE
        scheduleDebouncedUpdate()

    }

    private fun intentFilterForBluetooth() {
        try {

            val filter = IntentFilter()
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            // A failed registration is only logged, and the service keeps running without ACL
            // connect and disconnect broadcasts.
            registerReceiver(bluetoothReceiver, filter)
        } catch (e: Exception) {
            Timber.e(e, "error while registering bluetooth receiver")
        }
    }

/**
 * The Chrome banner is always shown. The other banners appear only if their package is installed,
 * and Kinomap also needs its embedded-app setting enabled.
 */
private fun showOtherBanners() {
    layoutMenu?.bannerChrome?.visibility = View.VISIBLE
    if (serviceReference.get()
            .isPackageInstalled("com.google.android.youtube")
    ) {
        layoutMenu?.bannerYoutube?.visibility = View.VISIBLE
    }
    if (serviceReference.get()
            .isPackageInstalled("com.netflix.mediaclient")
    ) {
        layoutMenu?.bannerNetflix?.visibility = View.VISIBLE
    }
    if (serviceReference.get()
            .isPackageInstalled("com.amazon.avod.thirdpartyclient")
    ) {
        layoutMenu?.bannerAmazon?.visibility = View.VISIBLE
    }
    if (EntertainmentStorage.isKinomapEmbeddedAppEnabled()) {
        if (serviceReference.get()
                .isPackageInstalled("com.kinomap.training.embedded")
        ) {
            layoutMenu?.bannerKinomap?.visibility = View.VISIBLE
        }
    }
}

/**
 * UI config handling
 */

private fun showUIConfig(rowingUIConfig: RowingUIConfig) {

    Timber.d("rowing ui config: %s, %b", rowingUIConfig.bottomFragmentPreference, rowingUIConfig.bottomFragmentPreference == RowingUIConfig.BottomFragmentPreference.FORCE)

    Timber.i("rowing ui config: %s, %b", rowingUIConfig.bottomFragmentPreference, rowingUIConfig.bottomFragmentPreference == RowingUIConfig.BottomFragmentPreference.FORCE)

    /**
     * RowingUIConfig.RightLargeDisplayUnit.COACH
     */
    if (layoutBottom?.rowElementRight != null) {
        // COACH shows page 1, and every other value shows page 0.
        if (rowingUIConfig.rightLargeDisplayUnit == RowingUIConfig.RightLargeDisplayUnit.COACH) {
            layoutBottom?.rowElementRight?.let {
                it.setPage(1)
            }
        }

        else {
            layoutBottom?.rowElementRight?.let {
                it.setPage(0)
            }
        }
    }

    /**
     * RowingUIConfig.PowerUnit
     */
    if (layoutBottom?.rowElementLeft != null) {
        // Page indexes per unit: POWER 1, CALORIE 2, STROKE 3, MET 4, WATT 0, any other value 0.
        when(rowingUIConfig.powerUnit) {
            RowingUIConfig.PowerUnit.POWER -> {
                layoutBottom?.rowElementLeft?.let {
                    it.setPage(1)
                }
            }
            RowingUIConfig.PowerUnit.CALORIE -> {
                layoutBottom?.rowElementLeft?.let {
                    it.setPage(2)
                }
            }
            RowingUIConfig.PowerUnit.STROKE -> {
                layoutBottom?.rowElementLeft?.let {
                    it.setPage(3)
                }
            }
            RowingUIConfig.PowerUnit.MET -> {
                layoutBottom?.rowElementLeft?.let {
                    it.setPage(4)
                }
            }
            // force default page
            RowingUIConfig.PowerUnit.WATT -> {
                layoutBottom?.rowElementLeft?.let {
                    it.setPage(0)
                }
            }
            else -> {
                layoutBottom?.rowElementLeft?.let {
                    it.setPage(0)
                }
            }
        }
    }

    /**
     * RowingUIConfig.RightSmallDisplayUnit
     */
    if (layoutBottom?.rowElementSmall2 != null) {
        // The page indexes here differ from the left element for the same unit; for example,
        // CALORIE is page 3 here but page 2 on the left. Mapping: COACH 1, MET 2, CALORIE 3,
        // STROKE 4, PACE or any other value 0.
        when(rowingUIConfig.rightSmallDisplayUnit) {
            RowingUIConfig.RightSmallDisplayUnit.COACH -> {
                layoutBottom?.rowElementSmall2?.let {
                    it.setPage(1)
                }
            }
            RowingUIConfig.RightSmallDisplayUnit.MET -> {
                layoutBottom?.rowElementSmall2?.let {
                    it.setPage(2)
                }
            }
            RowingUIConfig.RightSmallDisplayUnit.CALORIE -> {
                layoutBottom?.rowElementSmall2?.let {
                    it.setPage(3)
                }
            }
            RowingUIConfig.RightSmallDisplayUnit.STROKE -> {
                layoutBottom?.rowElementSmall2?.let {
                    it.setPage(4)
                }
            }
            // force default page
            RowingUIConfig.RightSmallDisplayUnit.PACE -> {
                layoutBottom?.rowElementSmall2?.let {
                    it.setPage(0)
                }
            }
            else -> {
                layoutBottom?.rowElementSmall2?.let {
                    it.setPage(0)
                }
            }
        }
    }

    /**
     * RowingUIConfig.LeftSmallDisplayUnit
     */
    if (layoutBottom?.rowElementSmall3 != null) {
        // TOTAL_DISTANCE shows page 1, COACH page 2, and TOTAL_TIME or any other value page 0.
        when(rowingUIConfig.leftSmallDisplayUnit) {
            RowingUIConfig.LeftSmallDisplayUnit.TOTAL_DISTANCE -> {
                layoutBottom?.rowElementSmall3?.let {
                    it.setPage(1)
                }
            }
            RowingUIConfig.LeftSmallDisplayUnit.COACH -> {
                layoutBottom?.rowElementSmall3?.let {
                    it.setPage(2)
                }
            }
            // force default page
            RowingUIConfig.LeftSmallDisplayUnit.TOTAL_TIME -> {
                layoutBottom?.rowElementSmall3?.let {
                    it.setPage(0)
                }
            }
            else -> {
                layoutBottom?.rowElementSmall3?.let {
                    it.setPage(0)
                }
            }
        }
    }

}

}
