/*
 * Downloads a firmware zip from Firebase Storage into a folder on external storage, choosing the
 * remote folder by tablet type. Progress, success, failure and cancellation are reported to two
 * banner views, persisted flags in MainSettingsStorage and a caller callback. On success the zip
 * is hashed with MD5 and the hash is stored for the detected tablet type. The top-level localFile
 * and task are shared across calls, so a call made while a download is running attaches to that
 * download instead of starting another. The remaining functions copy a file to update.zip and
 * prompt a restart, restart adbd, show a restart fragment, check the network and save and override
 * screen brightness.
 */
package de.zalnenia.utils

import android.app.AlertDialog
import android.content.Context
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.google.firebase.storage.FileDownloadTask
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import de.zalnenia.ErgoApplication
import de.zalnenia.R
import de.zalnenia.backend.persistence.DisplayStorage
import de.zalnenia.backend.persistence.MainSettingsStorage
import de.zalnenia.backend.persistence.StartMenuStorage
import de.zalnenia.frontend.activities.calibration.fragments.RestartingInformationFragment
import de.zalnenia.frontend.activities.settings.MainSettingsActivity
import de.zalnenia.frontend.custumviews.Banner
import de.zalnenia.frontend.custumviews.ProgressBanner
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.nio.ByteBuffer
import java.security.MessageDigest
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Target file of the current download; assigned only when a new task is created, and read by the
 * success listener to hash the result.
 */
var localFile: File? = null
/**
 * Current download; non-null means one is in progress, and it is reset to null on success, on
 * failure and on a banner tap so the next call starts a new download.
 */
var task: FileDownloadTask? = null

/**
 * Runs on an IO coroutine; isDownloaded receives false on each progress update and on failure, and
 * true once the file is fully written.
 */
fun MainSettingsActivity.startDownloadFirmware(
        progressBanner: ProgressBanner,
        banner: Banner,
        softwareName: String,
        isDownloaded: (Boolean) -> Unit
) {
    CoroutineScope(Dispatchers.IO).launch {
        val storage = FirebaseStorage.getInstance()
        val storageRef: StorageReference = storage.reference

        val success = arrayOfNulls<Boolean>(2)

        val path = File(
                Environment.getExternalStorageDirectory(),
                "testingfileFirmware"
        )

        // The folder must exist before getFile writes file.zip into it.
        if (!path.exists()) {
            path.mkdirs()
        }

        // On a device that is neither tablet type the reference is null, so no task is created and
        // the listener chain below is skipped.
        val islandRef: StorageReference? = if (ErgoApplication.isCustomSmallTablet()) {
            storageRef.child("OS-Firmware/AUG10/$softwareName")
        } else if (ErgoApplication.is12VTablet()) {
            storageRef.child("OS-Firmware/AUG15/$softwareName")
        } else {
            null
        }


        // When a task already exists, a new set of listeners is added to it, so each of these
        // callbacks fires once for every call made while that download ran.
        if (task == null) {
            localFile = File(path, "file.zip")
            task = islandRef?.getFile(localFile!!)
        }

        task?.addOnSuccessListener {
                    Timber.i("Firmware download completed")
                    progressBanner.visibility = View.GONE
                    // Hashing runs in its own coroutine, so the stored MD5 appears only after
                    // isDownloaded(true) has already been called.
                    localFile?.md5()
                    isDownloaded.invoke(true)
                    MainSettingsStorage.setProcessRunning(false)
                    MainSettingsStorage.setFileDownloaded(true)
                    banner.visibility = View.GONE
                    success[0] = true
                    task=null
                }
                ?.addOnProgressListener { taskSnapShot ->
                    val bytesTransfer = taskSnapShot.bytesTransferred.toFloat()
                    val totalBytes = taskSnapShot.totalByteCount
                    // For example, 512 of 2048 bytes gives 0.25 * 100 = 25, and the banner shows
                    // 25.
                    val percentage = (bytesTransfer / totalBytes) * 100
                    val percentageInt = percentage.roundToInt()
                    if (percentageInt <= 100) {
                        progressBanner.setProgress(percentageInt)
                    }
                    MainSettingsStorage.setMd5("md5String")
                    MainSettingsStorage.setMd5Sports("md5String")
                    isDownloaded.invoke(false)
                    // Stores the total size of the file, not the bytes received so far.
                    MainSettingsStorage.setBytesDownload(taskSnapShot.totalByteCount)
                    MainSettingsStorage.setProcessRunning(true)
                    MainSettingsStorage.setProcessRunning(true)
                }
                ?.addOnFailureListener {
                    Timber.d("Download failed")
                    Timber.e(it, "Firmware downloading has failed")
                    progressBanner.visibility = View.GONE
                    banner.visibility = View.GONE
                    // Cancels before dropping the reference, since the banner handler can no
                    // longer reach the task once it is null.
                    task?.cancel()
                    isDownloaded.invoke(false)
                    MainSettingsStorage.setMd5("md5String")
                    MainSettingsStorage.setMd5Sports("md5String")
                    task=null
                    MainSettingsStorage.setProcessRunning(false)
                    Toast.makeText(
                            this@startDownloadFirmware,
                            getString(R.string.something_went_wrong),
                            Toast.LENGTH_SHORT
                    ).show()
                    success[0] = false
                }?.addOnCanceledListener {
                    Timber.e("Firmware downloading cancelled")
                    MainSettingsStorage.setProcessRunning(false)
                    MainSettingsStorage.setMd5("md5String")
                    MainSettingsStorage.setMd5Sports("md5String")
                    Toast.makeText(
                            this@startDownloadFirmware,
                            getString(R.string.downloading_cancelled),
                            Toast.LENGTH_SHORT
                    )
                        .show()
                }
        // Registered on the UI thread because it changes views; a tap cancels the download and
        // then deletes the whole download folder, including any partial zip.
        runOnUiThread{ banner.setOnClickListener {
            task!!.cancel()
            task=null
            progressBanner.visibility = View.GONE
            banner.visibility = View.GONE
            deleteRecursive(path)
        }}

    }

}

var md5String: String = ""
/**
 * Reads the file in 1024-byte chunks into one MD5 digest, then keeps the hex string in md5String
 * and saves it under the key for the tablet type; on other devices only md5String changes.
 */
fun File.md5() {

    CoroutineScope(Dispatchers.IO).launch {
        val digest = MessageDigest.getInstance("MD5")

        val buffer = ByteArray(1024)

        FileInputStream(this@md5).use { fis ->

            generateSequence {
                // The sequence ends at the first null, which read's -1 at end of stream becomes.
                fis.read(buffer).takeIf { it != -1 }
            }.forEach { bytesRead ->
                digest.update(buffer, 0, bytesRead)
            }
        }
        // Each byte becomes two lowercase hex digits (10 gives "0a", -1 gives "ff"), so a 16-byte
        // digest yields 32 characters.
        md5String = digest.digest().joinToString("") { "%02x".format(it) }

        withContext(Dispatchers.Main) {
            Timber.d("files result %s ", md5String)
            if (ErgoApplication.isCustomSmallTablet()) {
                MainSettingsStorage.setMd5Sports(md5String)
            } else if (ErgoApplication.is12VTablet()) {
                MainSettingsStorage.setMd5(md5String)
            }


        }
    }

}
/**
 * A missing file or directory throws at once on the calling thread; otherwise the callback runs on
 * the main thread with the hash, or with "" if hashing failed.
 */
fun File.getMd5(callback: (String) -> Unit) {
    if (!this.exists() || !this.isFile) {
        throw FileNotFoundException("File not found: $absolutePath")
    }

    CoroutineScope(Dispatchers.IO).launch {
        val md5 = calculateMd5WithFileChannel(this@getMd5)
        withContext(Dispatchers.Main) {
            callback(md5 ?: "")
        }
    }
}

/**
 * Any exception, including the file vanishing after the caller's check, is logged and turned into
 * null.
 */
private suspend fun calculateMd5WithFileChannel(file: File): String? =
        withContext(Dispatchers.IO) {
            try {
                if (!file.exists() || !file.isFile) {
                    throw FileNotFoundException("File not found: ${file.absolutePath}")
                }

                val digest = MessageDigest.getInstance("MD5")

                FileInputStream(file).channel.use { channel ->
                    val buffer = ByteBuffer.allocateDirect(8192)
                    while (channel.read(buffer) != -1) {
                        // The channel filled the buffer from its start; flip limits it to those
                        // bytes so update consumes exactly them, and clear below makes it ready
                        // for the next read.
                        buffer.flip()
                        digest.update(buffer)
                        buffer.clear()
                    }
                }

                digest.digest().joinToString("") { "%02x".format(it) }
            } catch (e: Exception) {
                Timber.e(e, "MD5 calculation failed: ${file.absolutePath}")
                null
            }
        }

/**
 * Copies sourceFile to update.zip on IO, then on the main thread hides the progress view and shows
 * either an error toast or a restart prompt whose two buttons only close the dialog.
 */
fun backup(sourceFile: File, context: Context, progress: RelativeLayout) {
    CoroutineScope(Dispatchers.IO).launch {
        var copied = false
        try {
            val destinationFile = File("/sdcard" + File.separator + "update.zip")
            // If the file already exists this does nothing, and FileOutputStream below truncates
            // it before writing.
            destinationFile.createNewFile()

            FileInputStream(sourceFile).use { inputStream ->
                FileOutputStream(destinationFile).use { outputStream ->
                    inputStream.channel
                            .transferTo(0, inputStream.channel.size(), outputStream.channel)
                }
            }
            // Set only after both streams closed without an exception, so a failed copy shows the
            // error toast and leaves the firmware-update flag unset.
            copied = true
        } catch (e: Throwable) {
            Timber.e(e)
        }


        withContext(Dispatchers.Main) {
            progress.visibility = View.GONE
            if (!copied) {
                Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                return@withContext
            }
            StartMenuStorage.setFirmwareUpdate(true)
            val alert = AlertDialog.Builder(context)
            alert.create()
            alert.setMessage(R.string.please_restart)
            alert.setPositiveButton(context.getString(R.string.yes)) { dialog, _ ->
                dialog?.dismiss()
            }
            alert.setNegativeButton(context.getString(R.string.no)) { dialog, _ ->
                dialog.dismiss()
            }
            alert.show()
        }
    }

}

/**
 * Checks the same folder and file name the download writes to.
 */
fun fileExists():Boolean{
    val path = File(
            Environment.getExternalStorageDirectory(),
            "testingfileFirmware"
    )
   val folder = File(path, "file.zip")
    return folder.exists()
}

fun executeShellCommand() {
    try {

        // Running through sh -c lets both setprop commands run in one shell, one after the other.
        val command = arrayOf("sh", "-c", "setprop service.adb.root 0; setprop ctl.restart adbd")
        val process = Runtime.getRuntime().exec(command)
        val reader = BufferedReader(InputStreamReader(process.inputStream))
        val output = StringBuilder()
        var line: String? = null
        // Output is read to the end before waitFor, so the process is not left blocked on a full
        // output pipe; this all blocks the calling thread.
        while (reader.readLine().also { line = it } != null) {
            output.append(line).append("\n")
        }

        reader.close()
        val exitCode = process.waitFor()
        if (exitCode == 0) {
            Timber.i("Command executed successfully: $output")
        } else {
            Timber.e("Command failed with exit code: $exitCode")
        }
    } catch (e: Exception) {
        Timber.e(e, "Error executing command")
    }
}

fun restartApp(fragmentActivity: FragmentActivity) {
    val restartingInformationFragment: RestartingInformationFragment =
            RestartingInformationFragment()
    restartingInformationFragment.setReason("Restart from settings")
    restartingInformationFragment.setBackgroundDrawable(ErgoApplication.getBackgroundDrawableBlurred())
    // The fragment was just created, so it is never added yet and the transaction always runs,
    // replacing the activity's content view.
    if (!restartingInformationFragment.isAdded) {
        fragmentActivity.supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, restartingInformationFragment).commit()
    }
}

fun isNetworkAvailable(context: Context): Boolean {
    // Delegates entirely to NetworkState.isValidated.
    return NetworkState.isValidated(context)
}

fun storeBrightnessUponFwUpdate(mContext: Context){
    try {
        val cResolver = mContext.contentResolver
        // Reads the current system brightness so it can be saved before setCurrentBrightness
        // overwrites it.
        val curBrightnessValue: Int = Settings.System.getInt(
                cResolver, Settings.System.SCREEN_BRIGHTNESS
        )
        DisplayStorage.storeBrightnessUponFWUpdate(curBrightnessValue)
        setCurrentBrightness(mContext)
        Timber.d("BRIGHTNESS Current brightness: %s", curBrightnessValue)
    } catch (e: Settings.SettingNotFoundException) {
        Timber.e(e)
        // When the brightness setting cannot be read, 30 is saved in its place and the fixed value
        // is still applied.
        val defaultBrightnessValue = 30
        DisplayStorage.storeBrightnessUponFWUpdate(defaultBrightnessValue)
        setCurrentBrightness(mContext)
    }
}
fun setCurrentBrightness(context: Context){
    val brightness = 76

    // Writes 76 whatever the previous value was; Android rejects this write with a
    // SecurityException unless the app may modify system settings.
    Settings.System.putInt(
            context.contentResolver,
            Settings.System.SCREEN_BRIGHTNESS,
            brightness
    )
}
