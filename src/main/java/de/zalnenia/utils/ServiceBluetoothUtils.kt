/*
 * Keeps a shared Bluetooth adapter reference, removes a device's pairing through a reflective
 * call, formats millisecond durations as clock strings, and derives an install status for a
 * package from two checks. The only shared state is the top-level adapter, which registerBluetooth
 * fills; disconnectUnpairDevice fetches its own adapter instead.
 */
package de.zalnenia.utils

import android.app.Service
import android.bluetooth.BluetoothAdapter

import de.zalnenia.frontend.activities.videoGallery.getApkFile
import de.zalnenia.frontend.activities.videoGallery.isPackageInstalled
import de.zalnenia.serviceViews.AppStatus

import java.util.UUID

import timber.log.Timber

var bluetoothAdapter: BluetoothAdapter? = null

/**
 * Sets the adapter only while it is still null; a failure is logged and leaves it null, so a later
 * call tries again.
 */
fun registerBluetooth() {
    if (bluetoothAdapter == null) {
        try {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        } catch (t: Exception) {
            Timber.i(t, "error while registering bluetooth adapter")
        }
    }
}

fun disconnectUnpairDevice(address: String) {
    val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    val remoteDevice = bluetoothAdapter.getRemoteDevice(address)
    val uuidFromString = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    val createRfcommSocketToServiceRecord =
        remoteDevice.createRfcommSocketToServiceRecord(uuidFromString)
    // The exception is caught here, so the socket made above is still closed below when removing
    // the bond fails.
    try {
        remoteDevice.javaClass.getMethod("removeBond").invoke(remoteDevice)
    } catch (e: Exception) {
        Timber.e(e, "Removing bond has been failed in ForegroundService")
    }
    createRfcommSocketToServiceRecord.close()
}

/**
 * Appends one tenths digit: 65432 ms gives "1:05" and 654 % 10 = 4, so "1:05,4".
 */
fun formatTimeWithTenths(millis: Long): String {
    val formattedTime = formatTimeWithoutTenths(millis)
    return formattedTime + "," + ("0" + millis / 100 % 10).substring(("" + millis / 100 % 10).length)
}

fun formatTimeWithoutTenths(millis: Long): String {
    val seconds = millis / 1000 % 60
    val minutes = millis / 60000 % 60
    val hours = millis / 3600000
    val formattedSeconds = ("00" + seconds).substring(("" + seconds).length)
    // Minutes are zero-padded only when hours show: 3725000 ms gives "1:02:05", while 125000 ms
    // gives "2:05".
    val formattedMinutes =
        if (hours > 0) ("00" + minutes).substring(("" + minutes).length) else "" + minutes
    val formattedHours = "" + hours
    return if (hours == 0L) String.format(
        "%s:%s",
        formattedMinutes,
        formattedSeconds
    ) else String.format(
        "%s:%s:%s",
        formattedHours, formattedMinutes, formattedSeconds
    )
}
fun Service.checkAppStatus(
    packageName: String,
    apkPath: String,
    apkName: String
): AppStatus {
    val isAppInstalled = isPackageInstalled(this, packageName)
    val apkFileExists = getApkFile(apkPath, apkName).exists()

    // An installed app whose APK file is missing also maps to NOT_INSTALLED.
    return when {
        isAppInstalled && apkFileExists -> AppStatus.INSTALLED_AND_APK_EXISTS
        !isAppInstalled && apkFileExists -> AppStatus.APK_EXISTS_NOT_INSTALLED
        else -> AppStatus.NOT_INSTALLED
    }
}
