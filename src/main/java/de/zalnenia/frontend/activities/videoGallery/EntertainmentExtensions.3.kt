package de.zalnenia.frontend.activities.videoGallery

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import de.zalnenia.R
import de.zalnenia.backend.persistence.EntertainmentStorage
import de.zalnenia.databinding.DialogInstallUpdaterBinding
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Collections
import java.util.HashSet
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber

// Absolute paths of the downloads currently running, used to ignore duplicate requests
private val inProgressDownloads: MutableSet<String> = Collections.synchronizedSet(HashSet<String>())
var showDownloadingAppsProgress: ((Boolean, String) -> Unit)? = null
var showDownloadingProgressNumber: ((Int) -> Unit)? = null
var backBtnClickable = true

// Downloads the file at fileUrl into appFolderName on external storage in the background,
// reporting progress through the callbacks above and installing the app once finished.
fun Context.downloadApplicationFromUrl(fileUrl: String?,
                                       appFolderName: String,
                                       downloadedFileName: String,
                                       downloadTitle: String) {
    if (fileUrl.isNullOrBlank()) {
        Timber.e("Download aborted: empty url for %s", downloadedFileName)
        return
    }

    val appFolder = File(Environment.getExternalStorageDirectory(), appFolderName)
    val localFile = File(appFolder, downloadedFileName)
    val downloadKey = localFile.absolutePath
    if (!inProgressDownloads.add(downloadKey)) {
        Timber.w("Download already in progress for %s, ignoring duplicate request", downloadKey)
        return
    }

    CoroutineScope(Dispatchers.IO).launch {
        try {
            Timber.i("Starting download for: %s", downloadedFileName)
            registerCallbackShowProgress(downloadTitle)

            if (!appFolder.exists()) {
                val folderCreated = appFolder.mkdirs()
                Timber.i("App folder created: %s, Path: %s", folderCreated, appFolder.absolutePath)
            } else {
                Timber.i("App folder already exists: %s", appFolder.absolutePath)
            }

            if (!appFolder.isDirectory) {
                throw IOException("Download folder unavailable: ${appFolder.absolutePath}")
            }

            val client = OkHttpClient.Builder()
                .readTimeout(5, TimeUnit.MINUTES)
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build()

            if (localFile.exists()) {
                val deleted = localFile.delete()
                Timber.i("Deleted existing file to redownload fresh copy: $deleted")
            }

            val request = Request.Builder()
                .url(fileUrl)
                .build()

            FirebasePerfOkHttpClient.execute(client.newCall(request)).use { response ->
                val body = response.body
                if (!response.isSuccessful || body == null) {
                    Timber.e("Failed to download file. Response: %s", response)
                    backBtnClickable = true
                    unRegisterCallbackShowProgress(downloadTitle, this@downloadApplicationFromUrl, fileUrl)
                    throw IOException("Unexpected response: $response")
                }

                val fileSize = body.contentLength()
                Timber.i("File size to download: %d bytes", fileSize)
                EntertainmentStorage.setApkDownloadableSize(fileSize)

                Timber.i("Downloading file from: %s", fileUrl)
                body.byteStream().use { inputStream ->
                    FileOutputStream(localFile).use { outputStream ->
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                        var totalBytesRead = 0L
                        var bytesRead: Int
                        var lastProgressUpdate = System.currentTimeMillis()
                        while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                            outputStream.write(buffer, 0, bytesRead)
                            totalBytesRead += bytesRead
                            val progress = (totalBytesRead.toFloat() / fileSize) * 100
                            val progressInPercentage = progress.roundToInt()
                            Timber.d("Download progress: %d%%", progressInPercentage)
                            showDownloadingProgressNumber?.invoke(progressInPercentage)

                            // Abort when more than a minute passes between two chunks
                            val now = System.currentTimeMillis()
                            if (now - lastProgressUpdate > 60000) {
                                Timber.e("Download stalled for too long, aborting.")
                                throw IOException("Download stalled.")
                            }
                            lastProgressUpdate = now
                        }
                        outputStream.flush()
                    }
                }
                Timber.i("Download completed successfully: %s", localFile.absolutePath)
            }
        } catch (e: Exception) {
            Timber.e(e, "Downloading file failed")
            unRegisterCallbackShowProgress(downloadTitle, this@downloadApplicationFromUrl, fileUrl)
            backBtnClickable = true
            if (localFile.exists()) {
                val deleted = localFile.delete()
                if (deleted) {
                    Timber.i("Deleted partial download: %s", localFile.absolutePath)
                }
            }
        } finally {
            inProgressDownloads.remove(downloadKey)
            unRegisterCallbackShowProgress(downloadTitle, this@downloadApplicationFromUrl, fileUrl)
            Timber.i("Download process finalized for: %s", downloadedFileName)
        }
    }
}


private fun registerCallbackShowProgress(downloadTitle: String) {
    Timber.i("registering the callbacks to show the downloading progress %s ", downloadTitle)
    when (downloadTitle) {
        "amazon" -> showDownloadingAppsProgress?.invoke(true, "amazon")
        "chrome" -> showDownloadingAppsProgress?.invoke(true, "chrome")
        "youtube" -> showDownloadingAppsProgress?.invoke(true, "youtube")
        "ard" -> showDownloadingAppsProgress?.invoke(true, "ard")
        "zdf" -> showDownloadingAppsProgress?.invoke(true, "zdf")
        "kinomapEmbedded" -> showDownloadingAppsProgress?.invoke(true, "kinomapEmbedded")
        "ergoupdater" -> showDownloadingAppsProgress?.invoke(true, "ergoupdater")
        "netflix" -> showDownloadingAppsProgress?.invoke(true, "netflix")
    }
}

private fun unRegisterCallbackShowProgress(downloadTitle: String, context: Context?, entertainmentUpdates: String) {
    Timber.w("unregistering the callbacks to show the downloading progress %s ", downloadTitle)
    when (downloadTitle) {
        "amazon" -> {
            showDownloadingAppsProgress?.invoke(false, "amazon")

            if (context != null && !backBtnClickable) {
                val amazonStoreFile = isFileExists("/amazonApk", "amazon.apk")
                installPackage(amazonStoreFile, context, "amazon", entertainmentUpdates)
            }
        }

        "chrome" -> {
            showDownloadingAppsProgress?.invoke(false, "chrome")

            if (context != null && !backBtnClickable) {
                val chromeFileDownloaded = isFileExists("/chromeApk", "chrome.apk")
                installPackage(chromeFileDownloaded, context, "chrome", entertainmentUpdates)
            }
        }

        "youtube" -> {
            showDownloadingAppsProgress?.invoke(false, "youtube")

            if (context != null && !backBtnClickable) {
                val youTubeFileDownloaded = isFileExists("/youtubeApk", "youtube.apk")
                installPackage(youTubeFileDownloaded, context, "youtube", entertainmentUpdates)
            }
        }

        "ard" -> {
            showDownloadingAppsProgress?.invoke(false, "ard")

            if (context != null && !backBtnClickable) {
                val ardFileDownloaded = isFileExists("/ardApk", "ard.apk")
                installPackage(ardFileDownloaded, context, "ard", entertainmentUpdates)
            }
        }

        "zdf" -> {
            showDownloadingAppsProgress?.invoke(false, "zdf")

            if (context != null && !backBtnClickable) {
                val zdfFileDownloaded = isFileExists("/zdfApk", "zdf.apk")
                installPackage(zdfFileDownloaded, context, "zdf", entertainmentUpdates)
            }
        }
        "kinomapEmbedded" -> {
            showDownloadingAppsProgress?.invoke(false, "kinomapEmbedded")

            if (context != null && !backBtnClickable) {
                val kinomapEmbeddedFileDownloaded = isFileExists("/kinomapEmbeddedApk", "kinomap_embedded.apk")
                installPackage(kinomapEmbeddedFileDownloaded, context, "kinomapEmbedded", entertainmentUpdates)
            }
        }
        "ergoupdater" -> {
            showDownloadingAppsProgress?.invoke(false, "ergoupdater")
        }
        "netflix" -> {
            showDownloadingAppsProgress?.invoke(false, "netflix")
            if (context != null && !backBtnClickable) {
                val netflixFileDownloaded = isFileExists("/netflixApk", "app.apk")
                installPackage(netflixFileDownloaded, context, "netflix", entertainmentUpdates)
            }
        }
    }
}

fun explainInstallationUpdater(context: Context?, isOkayClicked: (Boolean) -> Unit) {
    Timber.i("inflate explain install updater dialog")

    context?.let { ctx ->
        try {
            val inflater = LayoutInflater.from(ctx)
            val binding = DialogInstallUpdaterBinding.inflate(inflater)
            val dialog = Dialog(ctx, R.style.DialogTheme).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setCancelable(false)
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setContentView(binding.root)
            }

            binding.animationView.apply {
                setAnimation(R.raw.ergo_installer_gif)
                playAnimation()
            }

            binding.dialogDescription.text = ctx.getString(R.string.install_updater_description)
            binding.dialogHeading.text = ctx.getString(R.string.install_updater_heading)
            binding.dialogGifDescription.text = ctx.getString(R.string.install_updater_gif_desc)
            binding.tvOkay.setOnClickListener {
                isOkayClicked(true)
                dialog.dismiss()
                Timber.w("explain install updater dialog okay button clicked")
            }

            binding.tvCancel.setOnClickListener {
                dialog.dismiss()
                Timber.w("explain install updater dialog cancel button clicked")
            }

            if (!dialog.isShowing) {
                dialog.show()
            }

        } catch (e: WindowManager.BadTokenException) {
            Timber.e(e, " bad window token exception when showing the dialog for ergo updater installer")
        }
    }
}
