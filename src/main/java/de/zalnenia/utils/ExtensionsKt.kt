/*
 * Gathers app-wide helpers: modal dialogs for USB, firmware, app-update, OS-package and
 * fault-memory actions, plus file size and recursive delete, shell commands run through sh or su,
 * overlay-permission checks, and screenshot and CSV uploads to Firebase Storage and the Realtime
 * Database. Most dialogs follow one pattern: return early if the Activity is finishing, inflate a
 * view binding into a titleless, non-cancelable Dialog with a transparent background, wire the
 * buttons, then show it inside a try. Shell work runs on a background executor:
 * runAsRootShellCommand writes the commands, readShellOutput collects both output streams, and the
 * result reaches caller callbacks such as the one isSystemAlertWindowAllowed parses. The nullable
 * top-level function slots are shared state that other components assign and that code here
 * invokes with a null-safe call. The JvmName annotation makes Java see every top-level member as a
 * static member of ExtensionsKt.
 */
@file:JvmName("ExtensionsKt")

package de.zalnenia.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import de.zalnenia.ErgoApplication
import de.zalnenia.R
import de.zalnenia.backend.hardware.controllers.HardwareControllerRunning
import de.zalnenia.backend.logging.Crashlytics
import de.zalnenia.backend.network.DefaultExecutorSupplier
import de.zalnenia.backend.persistence.ExperimentalFeatureStorage
import de.zalnenia.backend.persistence.RemoteLoggingStorage
import de.zalnenia.backend.server.RealtimeDatabase
import de.zalnenia.backend.tools.LogCatcher
import de.zalnenia.databinding.DialogErrorLogsOperationBinding
import de.zalnenia.databinding.DialogGenBinding
import de.zalnenia.databinding.DialogUpdateDrumBinding
import de.zalnenia.databinding.DialogUpdateFirmwareBinding
import de.zalnenia.databinding.DiloagOsFirmwareUpdateBinding
import de.zalnenia.frontend.activities.videoGallery.deleteRecursiveAmazon
import de.zalnenia.frontend.activities.videoGallery.deleteRecursiveKinomapEmbedded
import de.zalnenia.frontend.activities.videoGallery.deleteRecursiveNetflix
import de.zalnenia.frontend.activities.videoGallery.deleteRecursiveYoutube
import de.zalnenia.frontend.activities.videoGallery.isPackageInstalled
import de.zalnenia.frontend.custumviews.Notification
import de.zalnenia.frontend.custumviews.SettingsNotification
import de.zalnenia.frontend.tools.DisplayAccess
import de.zalnenia.frontend.tools.UpdateException
import timber.log.Timber
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale
import java.util.Stack

@JvmField var openStartMenu: ((Boolean) -> Unit)? = null
/**
 * Invoked with true by the fault-memory dialog after it clears the stored error logs, so a
 * registered view can reload.
 */
@JvmField var refreshErrorLogFragView: ((Boolean) -> Unit)? = null
@JvmField var takeOscScreenshot: ((Boolean, String) -> Unit)? = null
@JvmField var takeAutoScreenshot: ((String) -> Unit)? = null
@JvmField var testCompleted: ((Boolean) -> Unit)? = null
@JvmField var isUpdatedWorkoutFB: ((Boolean) -> Unit)? = null
@JvmField var autoLoginCurrentUser: ((String, String, String) -> Unit)? = null
@JvmField var isUploadingWorkoutRunning: Boolean = false
@JvmField var isAutoSsEnable = false
var path: String = ""
@JvmField var trainerType: ((String) -> Unit)? = null
@JvmField var showLogsErrorFrag: ((Boolean) -> Unit)? = null

/**
 * Shows an info dialog that asks for a power cycle after the USB fix. When usbDisabled is true,
 * Okay also writes adb_enabled = 0 to secure settings. That write needs WRITE_SECURE_SETTINGS;
 * without it the SecurityException is caught and logged, and the dialog is already gone. Cancel
 * only dismisses.
 */
fun showUSBConnectionDialogFIx(context: Context, usbDisabled: Boolean){
    // A finishing Activity has no usable window for a new dialog, so the dialog is not built at
    // all.
    if (context is Activity && context.isFinishing)
        return

    val view = DialogGenBinding.inflate(LayoutInflater.from(context))
    val mainDialog = Dialog(context, R.style.DialogTheme)
    mainDialog.apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCancelable(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(view.root)
    }
    view.dialogHeading.text = context.getString(R.string.info)
    view.dialogDescription.text = context.getString(R.string.power_cycle_after_usb_fix)
    view.tvOkay.setOnClickListener {
        mainDialog.dismiss()
        if (usbDisabled){
            try { Settings.Secure.putInt(context.contentResolver,"adb_enabled",0) }catch (e:Exception){ Timber.e(e) }
        }
    }
    view.tvCancel.setOnClickListener {
        mainDialog.dismiss()
    }
    // Show is wrapped because a dialog on a window that is going away can throw BadTokenException;
    // the isShowing check avoids a second show.
    try {
        if (!mainDialog.isShowing)
            mainDialog.show()
    } catch (e: Exception) {
        Timber.e(e, "crash on showing the usb connection dialog")
    }
}

/**
 * Shows current and available versions with a description. Okay dismisses first and then invokes
 * callback(true); if the callback throws, the error is logged and shown for 25000 ms through
 * SettingsNotification. Cancel dismisses without invoking the callback, so the caller hears
 * nothing in that case.
 */
fun downloadFirmwareUpdate(context: Context,
                                   description: String,
                                   currentVersion : String,
                                   availableVersion : String,
                                   callback: (Boolean) -> Unit) {
    if (context is Activity && context.isFinishing)
        return

    val view = DialogUpdateFirmwareBinding.inflate(LayoutInflater.from(context))
    val mainDialog = Dialog(context, R.style.DialogTheme)
    mainDialog.apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCancelable(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(view.root)
    }
    view.dialogHeading.text = context.getString(R.string.download_update)
    view.dialogCurrentVersion.text = currentVersion
    view.dialogAvailableVersion.text = availableVersion
    view.dialogDescription.text = description
    view.tvOkay.setOnClickListener {
        mainDialog.dismiss()
        try {
            callback.invoke(true)
        } catch (e: java.lang.Exception) {
            Timber.e(e, "Failed to start flash !")
            SettingsNotification.makeText(context, "Error", e.toString(), 25000L)
        }

    }
    view.tvCancel.setOnClickListener {
        mainDialog.dismiss()
    }

    try {
        if (!mainDialog.isShowing)
            mainDialog.show()
    } catch (e: Exception) {
        Timber.e(e, "crash on showing the usb connection dialog")
    }
}

/**
 * Sums the byte lengths of all regular files under dir. It walks the tree with an explicit stack
 * instead of recursion, so deep trees cannot overflow the call stack. Directory entries add
 * nothing themselves. Example: dir holding a.txt (10 bytes) and sub/b.txt (5 bytes) returns 15.
 */
fun dirSize(dir: File): Long {
    var length: Long = 0

    val directoriesLeftToDive: Stack<File> = Stack()
    directoriesLeftToDive.clear()
    directoriesLeftToDive.push(dir)
    while (!directoriesLeftToDive.empty()) {
        // listFiles returns null when the path is not a readable directory, and the !! then throws
        // NullPointerException. That includes the initial dir.
        for (file in directoriesLeftToDive.pop().listFiles()!!) {
            if (file.isDirectory) {
                directoriesLeftToDive.push(file)
            } else {
                length += file.length()
            }
        }
    }
    return length
}

/**
 * Deletes depth-first, children before parent, because File.delete fails on a non-empty directory.
 * The boolean results are ignored, so a file that cannot be deleted leaves its parent in place
 * without any signal.
 */
fun deleteRecursive(fileOrDirectory: File) {
    if (fileOrDirectory.isDirectory)
        for (child in fileOrDirectory.listFiles()!!)
            deleteRecursive(child)

    fileOrDirectory.delete()

}

/**
 * Builds an event Bundle under the item_id, item_name and item_category keys, which are the values
 * of the standard FirebaseAnalytics.Param constants. Each value goes through cleanString; a null
 * input stores a null string under its key.
 */
fun createLogsForFirebaseAnalytics(idString: String?, itemName: String?, itemCategory: String?): Bundle {
    val b = Bundle()
    b.putString("item_id", cleanString(idString))
    b.putString("item_name", cleanString(itemName))
    b.putString("item_category", cleanString(itemCategory))
    return b
}

/**
 * Turns spaces and hyphens into underscores and lowercases with the default locale; null passes
 * through as null. Example: "Rowing Class-A" becomes "rowing_class_a".
 */
fun cleanString(input: String?): String? {
    return input?.replace(" ", "_")?.lowercase(Locale.getDefault())?.replace("-", "_")
}

/**
 * Stores now plus 21 days in RemoteLoggingStorage.
 */
fun setTimeInFutureMillis() {
    // 21 × 24 × 3600 × 1000 = 1,814,400,000 ms, which still fits in Int (max 2,147,483,647);
    // adding it to the Long from currentTimeMillis widens the sum to Long.
    val threeWeeksInMills = 1814400000
    RemoteLoggingStorage.setTimeInFutureMillis(System.currentTimeMillis() + threeWeeksInMills)
}

/**
 * Returns the SSID only when the Wi-Fi network reports itself connected and WifiInfo gives a
 * non-blank name; otherwise null. The value is passed on as WifiInfo reports it, which wraps a
 * UTF-8 name in double quotes, so callers comparing names must allow for the quotes.
 */
fun getCurrentSsid(context: Context): String? {
    var ssid: String? = null
    val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
    if (networkInfo != null && networkInfo.isConnected) {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val connectionInfo = wifiManager.connectionInfo
        if (connectionInfo != null && !connectionInfo.ssid.isEmpty() && (connectionInfo.ssid.isNotBlank())) {
            ssid = connectionInfo.ssid
        }
    }
    return ssid
}


/**
 * Like downloadFirmwareUpdate but for the brake drum, and it guards against downgrades. Okay with
 * availableFwVersion < currentFwVersion (for example 10 against 12) does not flash. It swaps to
 * the proceed-anyway panel and wires tvOkayX to flash and tvCancelX to dismiss. Any other
 * comparison, including equal versions, invokes callback(true) at once and then dismisses.
 */
fun showFirmwareFlashDialog(context: Context,
                                   description: String,
                                   currentVersion : String,
                                   availableVersion : String,
                                   currentFwVersion: Long,
                                   availableFwVersion: Long,
                                   callback: (Boolean) -> Unit) {
    if (context is Activity && context.isFinishing)
        return

    val view = DialogUpdateDrumBinding.inflate(LayoutInflater.from(context))
    val mainDialog = Dialog(context, R.style.DialogTheme)
    mainDialog.apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCancelable(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(view.root)
    }
    view.dialogHeading.text = context.getString(R.string.update_brake_drum_heading)
    view.dialogCurrentVersion.text = currentVersion
    view.dialogAvailableVersion.text = availableVersion
    view.dialogDescription.text = description
    view.tvOkay.setOnClickListener {
        // tvOkayX and tvCancelX get listeners only inside this click, so they do nothing until
        // Okay has been pressed once.
        if (availableFwVersion < currentFwVersion) {
            Timber.i("available version %s is less than current installed version %s ",availableFwVersion, currentFwVersion)
            view.clUpdateDrum.visibility=View.GONE
            view.clProceedAnyway.visibility=View.VISIBLE
            view.tvOkayX.setOnClickListener {
                try {
                    Timber.i("Forcing flash of controller !")
                    // A throwing callback is logged and shown for 25000 ms through Notification.
                    // The dialog is still dismissed afterwards.
                    callback.invoke(true)
                } catch (e: java.lang.Exception) {
                    Timber.e(e, "Failed to start flash !")
                    Notification.makeText(context, "Error", e.toString(), 25000L)
                }
                mainDialog.dismiss()
            }
        } else {
            try {
                Timber.i("Forcing flash of controller !")
                callback.invoke(true)
            } catch (e: java.lang.Exception) {
                Timber.e(e, "Failed to start flash !")
                Notification.makeText(context, "Error", e.toString(), 25000L)
            }
            mainDialog.dismiss()
        }
        view.tvCancelX.setOnClickListener {
            mainDialog.dismiss()
        }
    }
    view.tvCancel.setOnClickListener {
        mainDialog.dismiss()
    }

    try {
        if (!mainDialog.isShowing)
            mainDialog.show()
    } catch (e: Exception) {
        Timber.e(e, "crash on showing the usb connection dialog")
    }
}


/**
 * Runs cmds in one shell on the general background executor, so callback and onFailure fire on
 * that thread, not the UI thread. Each command is written as a line, then exit, and
 * readShellOutput blocks until the shell ends. Only IOException reaches onFailure, with its
 * message; if the message is null, neither callback fires.
 */
fun runAsRootShellCommand(
    cmds: Array<String>,
    throwOnError: Boolean,
    callback: (String) -> Unit,
    onFailure: (String) -> Unit
) {
    val taskExecutor = DefaultExecutorSupplier.getInstance().forGeneralBackgroundThreads()
    taskExecutor.execute {
        try {
            // Devices other than the 12V tablet use a plain sh. The errors there are only logged,
            // and callback always receives stdout.
            if (!ErgoApplication.is12VTablet()) {
                val process = Runtime.getRuntime().exec("sh")
                val os = DataOutputStream(process.outputStream)
                for (tmpmsg in cmds) {
                    Timber.v("Shell:>$tmpmsg")
                    os.writeBytes(tmpmsg + "\n")
                }
                os.writeBytes("exit\n")
                os.flush()
                val (outputString, errorString) = readShellOutput(process)
                os.close()
                Timber.v("Shell is idle")
                Timber.v("Shell is ready")
                Timber.v(outputString.toString())
                Timber.v("Shell has completed with errors : ")
                Timber.v(errorString.toString())
                callback.invoke(outputString.toString())
            } else {
                try {
                    // On the 12V tablet, root is enabled through DisplayAccess before su is
                    // started. A failure to enable it is logged, and su is attempted anyway.
                    if (!DisplayAccess.isRoot()) {
                        DisplayAccess.enableRoot(true)
                    }
                } catch (e: Exception) {
                    Timber.e(e)
                }

                val process = Runtime.getRuntime().exec("su")
                val os = DataOutputStream(process.outputStream)
                for (tmpmsg in cmds) {
                    Timber.v("Shell:>$tmpmsg")
                    os.writeBytes(tmpmsg + "\n")
                }
                os.writeBytes("exit\n")
                os.flush()
                val (outputString, errorString) = readShellOutput(process)
                os.close()

                Timber.v("Cmd status :%s", outputString.toString())
                // Stderr longer than one character counts as failure. With throwOnError true,
                // onFailure gets stderr and callback still gets stdout afterwards, so callers may
                // see both fire.
                if (errorString.toString().length>1){
                    Timber.w("Shell has completed with errors : %s", errorString.toString())
                    if (throwOnError) onFailure.invoke(errorString.toString())
                }
                callback.invoke(outputString.toString())
            }
        } catch (e: IOException) {
            e.message?.let { onFailure.invoke(it) }
        }
    }
}


/**
 * Reads the shell's standard output while a second thread drains its standard error, so neither
 * pipe can fill up and stall the shell, then waits for the shell to exit. Returns both outputs.
 */
private fun readShellOutput(process: Process): Pair<String, String> {
    // StringBuffer is synchronized, and errorString is appended from the reader thread and then
    // read here after join.
    val outputString = StringBuffer()
    val errorString = StringBuffer()
    val errorStream = BufferedReader(InputStreamReader(process.errorStream))
    val errorReader = Thread {
        try {
            val errorBuff = CharArray(4096)
            var errRead: Int
            // read returns -1 at end of stream, which ends the loop; each chunk appends only the
            // errRead characters actually filled.
            while (errorStream.read(errorBuff).also { errRead = it } > 0) {
                errorString.append(errorBuff, 0, errRead)
            }
        } catch (e: IOException) {
            Timber.e(e)
        }
    }
    errorReader.start()
    val inputStream = BufferedReader(InputStreamReader(process.inputStream))
    var read: Int
    val outputBuff = CharArray(4096)
    while (inputStream.read(outputBuff).also { read = it } > 0) {
        outputString.append(outputBuff, 0, read)
    }

    try {
        // Joining the stderr thread before waitFor makes sure errorString is complete before it is
        // returned. An interrupt skips the waits, and whatever has been collected is returned.
        errorReader.join()
        process.waitFor()
    } catch (e: InterruptedException) {
        Timber.w(e, "Shell error")
    }
    errorStream.close()
    inputStream.close()
    return Pair(outputString.toString(), errorString.toString())
}


/**
 * Reports through callback whether this package may draw overlays. On the 12V tablet the answer
 * comes from parsing appops output on a background thread. Anywhere else the callback runs
 * synchronously with true. A shell failure reports false.
 */
fun isSystemAlertWindowAllowed(packageName: String, callback: (Boolean) -> Unit) {
    if (ErgoApplication.is12VTablet()) {
        // Quote the package name so the shell sees it as one plain argument
        val command = "appops get '${packageName.replace("'", "'\\''")}' SYSTEM_ALERT_WINDOW"
        runAsRootShellCommand(
            cmds = arrayOf(command),
            throwOnError = false,
            callback = { output ->
                Timber.d("Command output:\n$output")
                val isAllowed = isOverlayAllowedFromAppOps(output)
                Timber.i("Overlay permission for [$packageName]: ${if (isAllowed) "ALLOWED" else "DENIED"}")
                callback(isAllowed)
            },
            onFailure = { error ->
                Timber.e("Error while checking SYSTEM_ALERT_WINDOW permission for $packageName: $error")
                callback(false)
            }
        )
    } else {
        callback(true) // Assume allowed on non-12V
    }
}

/**
 * Opens the system screen where the user grants overlay permission for this app. Starting an
 * Activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, which this intent does not
 * set, so an Activity context is expected.
 */
fun requestOverlayPermission(context: Context) {
    val intent = Intent(
        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
        Uri.parse("package:${context.packageName}")
    )
    context.startActivity(intent)
}

/**
 * Matches keywords in the lowercased appops output and returns true at the first hit, with
 * default, inherit and foreground also treated as allowed. Example: "SYSTEM_ALERT_WINDOW: allow"
 * yields true, and "SYSTEM_ALERT_WINDOW: deny" matches nothing and yields false.
 */
private fun isOverlayAllowedFromAppOps(output: String): Boolean {
    Timber.d("Parsing AppOps output for SYSTEM_ALERT_WINDOW:\n$output")
    // Locale.ROOT keeps the lowercasing the same on every device locale, so keyword matches do not
    // depend on the user language.
    val lower = output.lowercase(Locale.ROOT)

    return when {
        lower.contains("allow") -> {
            Timber.d("Overlay permission detected: allow")
            true
        }
        lower.contains("mode_allowed") -> {
            Timber.d("Overlay permission detected: mode_allowed")
            true
        }
        lower.contains("default") -> {
            Timber.d("Overlay permission detected: default (treated as allowed)")
            true
        }
        lower.contains("inherit") -> {
            Timber.d("Overlay permission detected: inherit (treated as allowed)")
            true
        }
        lower.contains("foreground") -> {
            Timber.d("Overlay permission detected: foreground (treated as allowed)")
            true
        }
        else -> {
            Timber.d("Overlay permission not detected in AppOps output")
            false
        }
    }
}


/**
 * Shell command batches for runAsRootShellCommand: disabling the com.android.vending package, and
 * adding packages to the device-idle whitelist so battery optimisation leaves them alone.
 */
val cmdsPLAYSTORE = arrayOf(
    "pm disable com.android.vending",
)
val cmdsBATTERY_OPTIMIZATION = arrayOf(
    "dumpsys deviceidle whitelist +de.zalnenia",
)
val cmdsPlayServicesBatteryOptimization = arrayOf(
    "dumpsys deviceidle whitelist +com.google.android.gms",
    "dumpsys deviceidle whitelist +com.google.android.gsf"
)

/**
 * Returns the versionName of packageName, or "Not Installed" when isPackageInstalled says it is
 * absent or the package manager cannot find it. A null packageName never reaches getPackageInfo.
 */
fun Activity.getInstalledAppVersion(packageName: String?): String {
    var version = "Not Installed"
    try {
        if (!isPackageInstalled(this, packageName)) {
            return "Not Installed"
        }
        val packageInfo: PackageInfo? = packageName?.let { this.packageManager.getPackageInfo(it, 0) }
        if (packageInfo != null) {
            version = packageInfo.versionName
        }
    } catch (e: PackageManager.NameNotFoundException) {
        Timber.e(e, "error fetching installed apps version")
    }
    return version
}

/**
 * Same lookup as the Activity extension, but takes any Context, for callers without an Activity.
 */
fun getInstalledAppVersion(packageName: String?,context: Context): String {
    var version = "Not Installed"
    try {
        if (!isPackageInstalled(context, packageName)) {
            return "Not Installed"
        }
        val packageInfo: PackageInfo? = packageName?.let { context.packageManager.getPackageInfo(it, 0) }
        if (packageInfo != null) {
            version = packageInfo.versionName
        }
    } catch (e: PackageManager.NameNotFoundException) {
        Timber.e(e, "error fetching installed apps version")
    }
    return version
}

/**
 * Offers an update for an entertainment app. Okay deletes stored files for the recognised keys
 * amazon, youtube, kinomapEmbedded and netflix; any other name deletes nothing. It then dismisses
 * and reports true. Skip dismisses and reports false.
 */
fun updateInstalledApps(context: Context?,packageName: String?,
                                   callback: (Boolean) -> Unit) {
    if (context is Activity && context.isFinishing)
        return
    Timber.i("showing install update dialog for entertainment app %s ",packageName)
    val view = DialogGenBinding.inflate(LayoutInflater.from(context))
    // With a null context there is no Dialog, so mainDialog is null. The !! at show time then
    // throws, and the catch below logs it.
    val mainDialog = context?.let { Dialog(it, R.style.DialogTheme) }
    mainDialog?.apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCancelable(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(view.root)
    }
    view.dialogHeading.text = context?.getString(R.string.install_update)
    view.dialogDescription.text =context?.getString(R.string.install_update_decsription)
    view.tvCancel.text=context?.getString(R.string.skip_dialog_btn)
    view.tvOkay.setOnClickListener {
        if (packageName != null) {
            when(packageName){
                "amazon"->{
                    deleteRecursiveAmazon()
                        Timber.w("deleting olf file of amazon from storage")

                }
                "youtube"->{
                    deleteRecursiveYoutube()
                    Timber.w("deleting olf file of youtube from storage")

                }
                "kinomapEmbedded"->{
                    deleteRecursiveKinomapEmbedded()
                    Timber.w("deleting olf file of kinomap embedded from storage")

                }
                "netflix"->{
                    deleteRecursiveNetflix()
                    Timber.w("deleting olf file of netflix from storage")

                }
            }
        }
            mainDialog?.dismiss()
            callback.invoke(true)

    }
    view.tvCancel.setOnClickListener {
        mainDialog?.dismiss()
        callback.invoke(false)
    }

    try {
            if (!mainDialog!!.isShowing)
                mainDialog.show()
    } catch (e: Exception) {
        Timber.e(e, "crash on showing the usb connection dialog")
    }
}
/**
 * Reads versionCode, the legacy Int version field, of the com.google.android.gms package. The
 * exception's stack trace is printed, not logged through Timber.
 */
fun getPlayServicesVersion(context: Context): Int {
    return try {
        val packageInfo = context.packageManager.getPackageInfo("com.google.android.gms", 0)
        packageInfo.versionCode
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        -1 // Return -1 if Google Play Services is not found
    }
}
/**
 * Asks whether to download the OS package again, using a third button to delete it. Yes invokes
 * isClickedOkay(true) and then dismisses. No and Delete never invoke the callback. Delete also
 * removes the downloaded file and records a non-fatal UpdateException in Crashlytics.
 */
fun downloadAgainFwDialog(context: Context,
                          isClickedOkay: (Boolean) -> Unit) {
    if (context is Activity && context.isFinishing)
        return

    val view = DiloagOsFirmwareUpdateBinding.inflate(LayoutInflater.from(context))
    val mainDialog = Dialog(context, R.style.DialogThemeFirmware)
    mainDialog.apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCancelable(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(view.root)
    }
    view.dialogHeading.text = context.getString(R.string.os_update)
    view.dialogDescription.text = context.getString(R.string.erase_update)
    view.tvOkay.text=context.getString(R.string.yes)
    view.tvCancel.text=context.getString(R.string.no)
    view.tvOkay.setOnClickListener {
        isClickedOkay.invoke(true)
        mainDialog.dismiss()
    }
    view.tvCancel.setOnClickListener {
        mainDialog.dismiss()
    }
    view.tvDelete.setOnClickListener {
        deleteOsDownloadedFile(context)
        Crashlytics.logException(UpdateException("User deleted ZIP package"))
        mainDialog.dismiss()
    }
    try {
        if (!mainDialog.isShowing)
            mainDialog.show()
    } catch (e: Exception) {
        Timber.e(e, "crash on showing the usb connection dialog")
    }
}

/**
 * Deletes the package stored at filesDir/testingfileFirmware, whether it is a file or a folder.
 * With a null context or filesDir the concatenation gives the relative path
 * "null/testingfileFirmware", which normally does not exist, so nothing is deleted.
 */
fun deleteOsDownloadedFile(context: Context?) {
    val tempFile = File(context?.filesDir?.absolutePath + "/testingfileFirmware")
    if (tempFile.exists()) deleteRecursive(tempFile)
}

/**
 * Shows the fault-memory dialog with three actions. Clear deletes stored error logs and notifies
 * refreshErrorLogFragView. Send replays the logs through LogCatcher and shows a data-sent notice
 * for 2500 ms. Cancel closes the dialog. Unlike the other dialogs it does not check isFinishing;
 * it relies on catching BadTokenException around the whole build and show.
 */
fun entertainmentOperationSelectionDialog(context: Context) {
    try {
        Timber.i("inflating error logs long press banner dialog")
        val dialogs = DialogErrorLogsOperationBinding.inflate(LayoutInflater.from(context))
        val mainDialog = Dialog(context, R.style.DialogThemeBig)
        mainDialog.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(false)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setContentView(dialogs.root)
        }
        dialogs.dialogDescription.text = context.getString(R.string.fault_memory_description)
        dialogs.dialogHeading.text = context.getString(R.string.fault_memory)
        dialogs.tvCancel.setOnClickListener {
            mainDialog.cancel()
        }
        dialogs.tvClearLogFile.setOnClickListener {
            ErrorLogStorage.deleteLogs()
            refreshErrorLogFragView?.invoke(true)
            mainDialog.dismiss()

        }
        dialogs.tvSendUs.setOnClickListener {
            uploadStoredErrorLogs()
            mainDialog.dismiss()
            SettingsNotification.makeText(context,
                context.getString(R.string.info),
                context.getString(R.string.data_sent),2500L)
        }
        if(!mainDialog.isShowing){
           mainDialog.show()
        }
    } catch (e: WindowManager.BadTokenException) {
        Timber.e(e, "bad window token exception when showing the dialog for ergo updater installer")
    }
}

/**
 * Replays each stored log entry through LogCatcher at its level; entries whose level is not
 * exactly INFO, WARNING or ERROR are skipped. The upload itself depends on LogCatcher, and nothing
 * here waits for it.
 */
fun uploadStoredErrorLogs(){
    for (model in ErrorLogStorage.getLogs()) {
        if(model.level=="INFO"){
            LogCatcher.i("report storage logs::",model.message)
        }
        if(model.level=="WARNING"){
            LogCatcher.w("report storage logs::",model.message)
        }
        if(model.level=="ERROR"){
            LogCatcher.e("report storage logs::",model.message)
        }
    }
}

/**
 * Reads this device's folderNumber from the master database and passes value + 1 to uNumber, for
 * example 42 gives 43 and a missing value gives 10001. The incremented value is not written back
 * here. On a read failure uNumber is never called.
 */
fun fetchUniqueNumber(uNumber: (Int) -> Unit) {

    var nNumber= 10000
    val masterDB = RealtimeDatabase.getMasterDB()
    val ref = masterDB.getReference("/deviceInits/${ErgoApplication.getErgoID()}/folderNumber")

    ref.get()
        .addOnSuccessListener { dataSnapshot ->
            // Fall back to 10000 when no folder number is stored yet
            nNumber = dataSnapshot.getValue(Int::class.java) ?: 10000
            val un=nNumber+1
            uNumber.invoke(un)
        }
        .addOnFailureListener { exception ->
            // Log the error if reading fails
            Timber.e(exception, "Failed to fetch folder number")
        }
}

/**
 * Uploads a JPEG screenshot named "<millis>_<suffix>.jpg". A non-empty imageName becomes the
 * suffix; otherwise position 1, 2 or 3 picks fly, handle or motor, and any other position leaves
 * the bare time. Position 5 runs the motor-test flow into a numbered folder. Every other position
 * uploads directly under the device path. Success, not start, triggers the database write and the
 * final toast.
 */
fun saveUploadScreenshot(
    context: Context,
    imageName: String,
    screenshot: Bitmap,
    position: Int
) {
    Toast.makeText(context,context.getString(R.string.motor_test_toast_starting),Toast.LENGTH_SHORT).show()
    val firebaseStorage = FirebaseStorage.getInstance()
    val masterDB = RealtimeDatabase.getMasterDB()
    val time = System.currentTimeMillis()
    val text = when {
        imageName.isNotEmpty() -> {
            "${time}_${imageName}"
        }

        position == 1 -> {
            "${time}_fly"
        }

        position == 2 -> {
            "${time}_handle"
        }

        position == 3 -> {
            "${time}_motor"
        }

        else -> "${time}"
    }
    var pathReferance = "/deviceInits/${ErgoApplication.getErgoID()}"
    if(position==5){
        pathReferance="/deviceInits/${ErgoApplication.getErgoID()}/"
    }
    val storagePath = String.format("%s.jpg", text)
    val storageReference = firebaseStorage.getReference(pathReferance)
    // Motor-test flow: read folderNumber, add one, export the CSVs for that number, store the
    // number back, then upload the screenshot into the numbered folder. Only after that upload
    // succeeds are the index entry and the CSV uploads made.
    if(position==5){
        ErgoApplication.getHardware().backgroundThread
        val ref = masterDB.getReference("/deviceInits/${ErgoApplication.getErgoID()}/folderNumber")
        ref.get()
            .addOnSuccessListener { dataSnapshot ->
                val nNumber = if (dataSnapshot.exists()) {
                    // Both a missing node and a null value fall back to 10000, so the first test
                    // folder is 10001.
                    dataSnapshot.getValue(Int::class.java) ?: 10000
                } else {
                    10000
                }
                val un = nNumber + 1

                val csvFile = HardwareControllerRunning.MotorTestCSVExporter.exportMotorTestData(un,
                    ErgoApplication.getHardware().backgroundThread.runningController.motorTestManager)
                // Stored before any upload finishes, so the next test gets a new number even if
                // these uploads fail.
                ref.setValue(un)

                // Upload file to Firebase Storage in the folder with the unique number
                val folderPath = "$pathReferance/$un"
                val folderReference = firebaseStorage.getReference(folderPath)

                val data = createBytes(screenshot)
                val uploadTask = folderReference.child(storagePath).putBytes(data)
                uploadTask.addOnFailureListener { exception ->
                    Timber.e(exception, "Screenshot upload failed")
                }.addOnSuccessListener { taskSnapshot ->

                    val masterReference =masterDB.getReference("/deviceInits/${ErgoApplication.getErgoID()}")
                    // Indexes the test under its folder number, with the screenshot base name as
                    // the value.
                    masterReference.child(un.toString()).setValue(text)
                    Timber.d("Screenshot uploaded successfully to folder $un")


                    // Each exported CSV is uploaded only if the exporter produced it; a missing
                    // export is skipped.
                    if (csvFile?.rpmName != null) {
                        uploadFileToFirebase(csvFile!!.rpmName, folderReference)
                    }
                    if (csvFile?.motorUpName != null) {
                        uploadFileToFirebase(csvFile!!.motorUpName, folderReference)
                    }
                    if (csvFile?.motorDownName != null) {
                        uploadFileToFirebase(csvFile!!.motorDownName, folderReference)
                    }
                    if (csvFile?.completeCsv != null) {
                        uploadFileToFirebase(csvFile!!.completeCsv, folderReference)
                    }
                    if (csvFile?.speedDownCurve != null) {
                        uploadFileToFirebase(csvFile!!.speedDownCurve, folderReference)
                    }
                    if (csvFile?.speedUpCurve != null) {
                        uploadFileToFirebase(csvFile!!.speedUpCurve, folderReference)
                    }

                    try {
                        val title = context.getString(R.string.motor_test_toast_title)
                        val text = context.getString(R.string.motor_test_toast_text,un.toString())
                        val toast = Toast.makeText(
                            context,
                            title + "\n" + text,
                            Toast.LENGTH_LONG
                        )
                        toast.show()
                    } catch (e: Exception) {
                        Timber.e(e)
                    }
                }
            }
            .addOnFailureListener { exception ->
                Timber.e(exception, "Failed to fetch folder number")
            }
    }else{
        // Direct flow: the screenshot goes straight under the device path. On success the database
        // records the base name as key and imageName as value.
        val data = createBytes(screenshot)
        val uploadTask = storageReference.child(storagePath).putBytes(data)
        uploadTask.addOnFailureListener { exception ->
            Timber.e(exception, "Screenshot upload failed")
        }.addOnSuccessListener { taskSnapshot ->
            val rootReference = masterDB.getReference("/deviceInits/${ErgoApplication.getErgoID()}")
            rootReference.child(text).setValue(imageName)
            Timber.d("Screenshot upload successful")
            try {
                val title = context.getString(R.string.screenshot_email_title)
                val text = context.getString(R.string.screenshot_email_text)
                val toast = Toast.makeText(
                    context,
                    title + "\n" + text,
                    Toast.LENGTH_LONG
                )
                toast.show()
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }
}

/**
 * Uploads a local file into folderRef under its own file name. A null file is ignored, and the
 * outcome is only logged.
 */
fun uploadFileToFirebase(file: File?, folderRef: StorageReference) {
    file?.let {
        val uri = Uri.fromFile(it)
        val uploadTask = folderRef.child(it.name).putFile(uri)

        uploadTask.addOnFailureListener { exception ->
            Timber.e(exception, "Failed to upload file: ${it.name}")
        }.addOnSuccessListener { taskSnapshot ->
            Timber.d("File $taskSnapshot uploaded successfully to Firebase")
        }
    }
}


/**
 * Encodes the bitmap as JPEG at quality 100, the highest setting, fully in memory.
 */
private fun createBytes(bitmap: Bitmap): ByteArray {
    val byteArrayOutputStream = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
    return byteArrayOutputStream.toByteArray()
}

/**
 * True only when the stored start option is exactly "ask"; any other value, case included, gives
 * false.
 */
fun selectedStartRowingOptionAlwaysAsk():Boolean {
    if (ExperimentalFeatureStorage.getStartEntertainmentOption() == "ask") {
        return  true
    } else {
       return  false
    }
}


/**
 * Example: 30 of 120 seconds gives 25.0. The Int is widened before dividing, so totalSeconds 0
 * gives Infinity, or NaN when both are 0, rather than throwing.
 */
fun calculatePercentage(secondsElapsed: Int, totalSeconds: Int): Double {
    return (secondsElapsed.toDouble() / totalSeconds) * 100
}

/**
 * Format string whose %s is filled in through String.format to build a per-key preferences name.
 * The constants below are the service names used with these UI preferences.
 */
const val UI_PREFS_LOCAL_KEY_SERVICE = "frontend.activities.entertainment.rui_config_%s"
const val UI_PREFS_FRAGMENT_SERVICE = "bottom_fragment_service"
const val UI_PREFS_COACH_SERVICE = "coach_setting_service"
const val UI_PREFS_POWER_SERVICE = "power_service"
const val UI_PREFS_RIGHT_LARGE_SERVICE = "right_service"
const val UI_PREFS_RIGHT_SERVICE = "right_small_service"
const val UI_PREFS_LEFT_SERVICE = "left_small_service"
