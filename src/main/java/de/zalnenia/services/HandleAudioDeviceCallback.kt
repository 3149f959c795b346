/*
 * Reacts to each stage of a speaker pairing attempt by updating shared state on
 * EntertainmentForegroundService. When pairing starts, this callback is registered as pending and
 * the main menu closes. On success or failure, the connect timeout and both pending fields are
 * cleared, and the view changes are posted to the service's handler.
 */
package de.zalnenia.services

import android.bluetooth.BluetoothDevice
import android.view.View
import de.zalnenia.R
import de.zalnenia.backend.hardware.speaker.BluetoothSpeakerManager
import timber.log.Timber

class HandleAudioDeviceCallback(val mDevice: BluetoothDevice, val service: EntertainmentForegroundService) : BluetoothSpeakerManager.SpeakerConnectionCallback {

    override fun onPairingStarted() {
        Timber.i("Pairing started for ${mDevice.name}")
        // Stays on the service until onConnectionSuccess or onConnectionFailed sets it back to
        // null.
        service.pendingSpeakerConnectionCallback = this
        service.closeMainMenuWindow()

    }
    override fun onConnectionSuccess() {
        service.clearSpeakerConnectTimeout()
        service.pendingSpeakerConnectionCallback = null
        service.pendingSpeakerConnectAddress = null
        // The pending fields are reset at once, while the view changes wait until the handler runs
        // the posted block.
        service.mHandler.post {
            //UI updates must run on main thread
            service.layoutMenu?.progresslayout?.visibility = View.GONE
            service.layoutMenu?.bluetoothIcon?.visibility = View.VISIBLE
            // Update the adapter to reflect the new connection state
            service.updateAdapterWithDiscoveredDevices()}
        Timber.i("Connected to ${mDevice.name}")
    }
    override fun onConnectionFailed() {
        service.clearSpeakerConnectTimeout()
        service.pendingSpeakerConnectionCallback = null
        service.pendingSpeakerConnectAddress = null
        service.mHandler.post {
            //UI updates must run on main thread
            service.layoutMenu?.progresslayout?.visibility = View.GONE
            service.showToast(service.getString(R.string.bluetooth_speaker_connection_failed), false)
        }
        Timber.w("Connection failed for ${mDevice.name}")
    }
}
