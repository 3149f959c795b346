/*
 * Runs three root-shell maintenance actions on the system Bluetooth packages: wiping their data,
 * force-stopping them, and a data wipe with size checks. Each public entry point shows
 * showBluetoothConfirmDialog, and its OK handler calls a private perform function. That function
 * queues steps on a RootCommandChain in a fixed order: set the bluetooth_on global setting to 0,
 * wait 1000 ms, act on every entry of bluetoothPackages, set the setting back to 1, then call
 * runAsync. Outcomes reach the user as SettingsNotification messages posted through runOnUiThread.
 * The cache clear falls back to a guidance dialog that opens the system app-details screen.
 */
package de.zalnenia.utils

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Window
import de.zalnenia.ErgoApplication
import de.zalnenia.R
import de.zalnenia.databinding.DialogGenBinding
import de.zalnenia.displayManagement.RootCommandChain
import de.zalnenia.frontend.custumviews.SettingsNotification
import timber.log.Timber

/**
 * List of Bluetooth-related packages to be reset.
 */
private val bluetoothPackages = listOf(
    "com.android.bluetooth",
    "com.google.android.bluetooth",
    "com.android.bluetoothmidiservice"
)

/**
 * Generic localized confirmation dialog for potentially destructive Bluetooth tasks.
 */
private fun showBluetoothConfirmDialog(activity: Activity, title: String, message: CharSequence, onConfirm: () -> Unit) {
    val binding = DialogGenBinding.inflate(LayoutInflater.from(activity))
    val dialog = Dialog(activity, R.style.DialogTheme)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setCancelable(true)
    // A transparent window background leaves only the inflated layout's own shape visible, without
    // the default dialog frame.
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog.setContentView(binding.root)
    binding.dialogHeading.text = title
    binding.dialogDescription.text = message
    
    // The dialog is dismissed before onConfirm runs, so it is already gone when the callback
    // starts its notification and root chain.
    binding.tvOkay.setOnClickListener {
        dialog.dismiss()
        onConfirm()
    }
    
    binding.tvCancel.setOnClickListener {
        dialog.dismiss()
    }
    
    // Showing a dialog for a finishing activity can fail with a window-token error. The guard
    // skips showing it, so onConfirm can never fire in that case.
    if (!activity.isFinishing) {
        dialog.show()
    }
}

/**
 * Resets all pairings and connections by performing a full data and cache clear
 * of all Bluetooth packages listed in [bluetoothPackages].
 * Only runs on 12V tablets.
 */
fun resetBluetoothConnections(activity: Activity) {
    // On devices where is12VTablet() is false this call does nothing: no dialog, no notification,
    // no commands.
    if(ErgoApplication.is12VTablet()){
        showBluetoothConfirmDialog(
            activity,
            activity.getString(R.string.bluetooth_reset),
            activity.getString(R.string.bluetooth_reset_confirm_desc)
        ) {
            performResetBluetoothConnections(activity)
        }
    }
}

/**
 * Reached only from the confirm dialog's OK button.
 */
private fun performResetBluetoothConnections(activity: Activity) {
    Timber.i("Starting Bluetooth connections reset")

    // This notification appears at once, before any root step runs. The result notification comes
    // later from onComplete or onError.
    SettingsNotification.makeText(
        activity,
        activity.getString(R.string.bluetooth_reset),
        activity.getString(R.string.clearing_all_bluetooth_pairings),
        2500L
    )

    // Bluetooth is switched off and given 1000 ms before the package data is cleared, so the
    // service is not running while `pm clear` wipes its files.
    val builder = RootCommandChain()
        // Stop Bluetooth service first
        .step("settings put global bluetooth_on 0", "Stopping Bluetooth")
        .delay(1000, "Waiting for service to stop")

    // Call `pm clear` for each of the provided packages
    for (packageName in bluetoothPackages) {
        // With the three listed packages the chain is: off, delay, three `pm clear` steps, on.
        // That is five shell steps plus one delay.
        builder.step("pm clear $packageName", "Clearing $packageName connections and cache")
    }

    // Restart Bluetooth service
    builder.step("settings put global bluetooth_on 1", "Restarting Bluetooth")
        .onComplete {
            Timber.i("Bluetooth connections reset completed successfully")
            // The callback posts through runOnUiThread, so the notification is shown on the UI
            // thread whichever thread calls the callback.
            activity.runOnUiThread {
                SettingsNotification.makeText(
                    activity,
                    activity.getString(R.string.bluetooth_reset),
                    activity.getString(R.string.bluetooth_connections_reset_successfully),
                    2500L
                )
            }
        }
        .onError { e ->
            Timber.e(e, "Bluetooth connections reset failed")
            activity.runOnUiThread {
                // An exception without a message shows the literal "Unknown error" rather than a
                // localized string.
                SettingsNotification.makeText(
                    activity,
                    activity.getString(R.string.reset_failed),
                    e.message ?: "Unknown error",
                    2500L
                )
            }
        }
        .runAsync()
}


/**
 * Performs a deep system restart of the Bluetooth service by stopping the system packages
 * and force-closing the service process.
 * Targeted packages are specified in [bluetoothPackages].
 */
fun restartBluetoothService(activity: Activity) {
    // Uses the same 12V-tablet gate as resetBluetoothConnections, so other devices get neither a
    // dialog nor a restart.
    if(ErgoApplication.is12VTablet()){
        showBluetoothConfirmDialog(
            activity,
            activity.getString(R.string.reset_bluettoth_service),
            activity.getString(R.string.bluetooth_service_restart_confirm_desc)
        ) {
            performRestartBluetoothService(activity)
        }
    }
}

/**
 * Follows the same sequence as performResetBluetoothConnections, but uses `am force-stop`. That
 * only kills the package processes and deletes no data, so existing pairings are kept.
 */
private fun performRestartBluetoothService(activity: Activity) {
    Timber.i("Starting Bluetooth service restart")

    SettingsNotification.makeText(
        activity,
        activity.getString(R.string.reset_bluettoth_service),
        activity.getString(R.string.performing_deep_system_restart),
        2500L
    )

    val builder = RootCommandChain()
        // Disable Bluetooth first
        .step("settings put global bluetooth_on 0", "Stopping Bluetooth")
        .delay(1000, "Waiting for service to stop")

    // Force-stop the packages, then toggle Bluetooth back on to restart the service.
    for (packageName in bluetoothPackages) {
        builder.step("am force-stop $packageName", "Force stopping $packageName system process")
    }

    // Re-enable Bluetooth service
    builder.step("settings put global bluetooth_on 1", "Restarting Bluetooth")
        .onComplete {
            Timber.i("Bluetooth service restart completed successfully")
            activity.runOnUiThread {
                SettingsNotification.makeText(
                    activity,
                    activity.getString(R.string.reset_bluettoth_service),
                    activity.getString(R.string.bluetooth_service_restarted_successfully),
                    2500L
                )
            }
        }
        .onError { e ->
            Timber.e(e, "Bluetooth service restart failed")
            activity.runOnUiThread {
                SettingsNotification.makeText(
                    activity,
                    activity.getString(R.string.reset_failed),
                    e.message ?: "Unknown error",
                    2500L
                )
            }
        }
        .runAsync()
}


/**
 * Unlike the other two actions, devices that are not 12V tablets get the manual guidance dialog
 * instead of nothing.
 */
fun clearBluetoothCache(activity: Activity) {
    if(ErgoApplication.is12VTablet()) {
        showBluetoothConfirmDialog(
            activity,
            activity.getString(R.string.external_settings_bluetooth),
            activity.getString(R.string.bluetooth_cache_clear_confirm_desc)
        ) {
            performClearBluetoothCache(activity)
        }
    }
    else{
        showBluetoothClearCacheGuidance(activity)
    }
}

private fun performClearBluetoothCache(activity: Activity) {
    Timber.i("Attempting automatic Bluetooth cache clear with root")
    // Shows a short 1000 ms wait notice, while the other actions use 2500 ms.
    SettingsNotification.makeText(
        activity,
        activity.getString(R.string.info),
        activity.getString(R.string.please_wait),
        1000L
    )

    val builder = RootCommandChain()
        // Stop Bluetooth first
        .step("settings put global bluetooth_on 0", "Stopping Bluetooth")
        .delay(1000, "Waiting for service to stop")

    // The three loops keep all pre-clear sizes, all clears and all post-clear sizes grouped. For
    // three packages that is 3 `du`, 3 `pm clear` and 3 `du` steps between the off and on steps.
    for (packageName in bluetoothPackages) {
        val path = "/data/data/$packageName"
        builder.step("du -sh $path", "Pre-clear size of $packageName")
    }
    
    for (packageName in bluetoothPackages) {
        builder.step("pm clear $packageName", "Clearing $packageName data")
    }

    for (packageName in bluetoothPackages) {
        val path = "/data/data/$packageName"
        builder.step("du -sh $path", "Post-clear size of $packageName")
    }

    builder.step("settings put global bluetooth_on 1", "Restarting Bluetooth")
        .onComplete {
            activity.runOnUiThread {
                SettingsNotification.makeText(
                    activity,
                    activity.getString(R.string.external_settings_bluetooth),
                    activity.getString(R.string.bluetooth_cache_clear_success),
                    1000L
                )
            }
        }
        .onError { e ->
            Timber.e(e, "Root Bluetooth clear failed")
            // Any failure in the chain sends the user down the manual path with the guidance
            // dialog, and no failure notification is shown.
            activity.runOnUiThread {
                showBluetoothClearCacheGuidance(activity)
            }
        }
        .runAsync()
}



/**
 * Builds the same dialog as showBluetoothConfirmDialog but with fixed texts. Here OK opens the
 * Bluetooth app settings instead of running root commands.
 */
private fun showBluetoothClearCacheGuidance(activity: Activity) {
    val binding = DialogGenBinding.inflate(LayoutInflater.from(activity))


    val dialog = Dialog(activity, R.style.DialogTheme);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setCancelable(true);
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
    dialog.setContentView(binding.root);
    binding.dialogHeading.text = activity.getString(R.string.external_settings_bluetooth)
    val message = activity.getString(R.string.bluetooth_description)
    // bluetooth_description is passed as a format argument into bluetooth_description_full.
    binding.dialogDescription.text = activity.getString(R.string.bluetooth_description_full, message)
    binding.tvOkay.setOnClickListener {
        dialog.dismiss()
        openBluetoothAppSettings(activity)
    }
    binding.tvCancel.setOnClickListener {
        dialog.dismiss()
    }
    if (!activity.isFinishing) {
        dialog.show()
    }
}

private fun openBluetoothAppSettings(activity: Activity) {
    // This local list shadows the file-level bluetoothPackages and adds vendor package names. Its
    // order decides which installed package is opened first.
    val bluetoothPackages = listOf(
        "com.android.bluetooth",
        "com.google.android.bluetooth",
        "com.mediatek.bluetooth",
        "com.qualcomm.qti.bluetooth"
    )
    
    val pm = activity.packageManager
    for (pkg in bluetoothPackages) {
        try {
            // getPackageInfo throws when the package is absent. The catch swallows that and moves
            // on to the next name, and the first one found ends the function.
            pm.getPackageInfo(pkg, 0)
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = Uri.fromParts("package", pkg, null)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            activity.startActivity(intent)
            return
        } catch (e: Exception) {
            // Package not found or cannot be opened, try next
        }
    }
    
    // Fallback: search all installed packages for "bluetooth" in name
    try {
        val installedApps = pm.getInstalledPackages(0)
        // firstOrNull takes the first match in the order the package manager returns, so the
        // package opened is not fixed when several names contain "bluetooth".
        val bluetoothApp = installedApps.firstOrNull { 
            it.packageName.contains("bluetooth", ignoreCase = true)
        }
        if (bluetoothApp != null) {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = Uri.fromParts("package", bluetoothApp.packageName, null)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            activity.startActivity(intent)
            return
        }
        
        // If still not found, open the app list
        activity.startActivity(Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS))
    } catch (e: Exception) {
        // If everything fails, only this log entry remains and the user sees no message.
        Timber.e(e, "Could not open any Bluetooth settings")
    }
}
