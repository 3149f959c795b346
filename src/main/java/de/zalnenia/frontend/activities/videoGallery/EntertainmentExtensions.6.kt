package de.zalnenia.frontend.activities.videoGallery

import android.app.Activity
import android.content.Context
import android.os.Environment
import android.os.Handler
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.storage.FileDownloadTask
import de.zalnenia.R
import de.zalnenia.frontend.tools.NETFLIX_VERSION_CONFIG
import de.zalnenia.model.EntertainmentModel
import de.zalnenia.model.EntertainmentUpdates
import java.io.DataOutputStream
import java.io.File
import java.lang.ref.WeakReference
import timber.log.Timber

var totalProgress: Int? = 0

private var downloadingTask: FileDownloadTask? = null

var lastReportedProgress = 0

var isSetProgressOnce = false

private var outerAppsVersionModel: EntertainmentUpdates? = null

private var removeHandlerCallback: ((Boolean) -> Unit)? = null

var adapter: EntertainmentAdapter? = null

internal var delayedHandler: Handler? = null

var showDownloadingAppsProgress: ((Boolean, String) -> Unit)? = null

var showInstallingProgress: ((Boolean) -> Unit)? = null

var showDownloadingProgressNumber: ((Int) -> Unit)? = null


fun feedDataAdapterEtn(
    context: WeakReference<Activity>?,
    progressText: TextView,
    progressLayout: ConstraintLayout,
    rvEntertainment: RecyclerView,
    normalWorkout: Boolean,
    appsVersionModel: EntertainmentUpdates?
) {
    outerAppsVersionModel = appsVersionModel

    var appsModelList: ArrayList<EntertainmentModel>? = ArrayList()
    if (isPackageInstalled(context?.get(), "com.netflix.mediaclient")) {
        Timber.w("Feeding data -- netflix is installed")
        checkNetflixApkVersion(NETFLIX_VERSION_CONFIG) { netflixAppVersion ->
            Timber.w("Fetched the netflix app version %s ", netflixAppVersion)

            val isUptoDate: Boolean
            // A version that cannot be fetched is treated as up to date. Otherwise the app counts
            // as up to date only on an exact match with NETFLIX_VERSION_CONFIG.
            if (netflixAppVersion == null) {
                isUptoDate = true
                // If the activity has been collected, the list becomes null and the adapter is
                // neither created nor updated.
                appsModelList = context?.get()?.let {
                    addDataToModel(
                        it,
                        updatedApk = isUptoDate,
                        appsModelList, normalWorkout
                    )
                }
                Timber.w("Fetched netflix apk version is null")
            } else {
                Timber.w("Fetched netflix apk version is not null %s ", netflixAppVersion)
                isUptoDate = NETFLIX_VERSION_CONFIG == netflixAppVersion
                appsModelList = context?.get()?.let {
                    addDataToModel(
                        it,
                        updatedApk = isUptoDate,
                        appsModelList, normalWorkout
                    )
                }
            }

            Timber.w("feeding data to the adapter after fetching the netflix version")
            //feed data to the adapter
            setAdapterListData(
                appsModelList,
                rvEntertainment,
                context,
                normalWorkout,
                appsVersionModel
            )
            Timber.d("checking size %s", appsModelList?.size)
            noDataView(View.GONE, progressText, progressLayout, context)
        }
    } else {
        Timber.w("Feeding data model-- netflix is not installed")
        appsModelList = context?.get()?.let {
            addDataToModel(
                it,
                updatedApk = true,
                appsModelList, normalWorkout
            )
        }
        setAdapterListData(
            appsModelList,
            rvEntertainment,
            context,
            normalWorkout,
            appsVersionModel
        )
        noDataView(View.GONE, progressText, progressLayout, context)
    }
}

private fun setAdapterListData(
    appsModelList: ArrayList<EntertainmentModel>?,
    rvEntertainment: RecyclerView,
    context: WeakReference<Activity>?,
    normalWorkout: Boolean,
    appsVersionModel: EntertainmentUpdates?
) {
    Timber.w("Entertainment -- setting the entertainment adapter")
    // The adapter is shared at file level and built only once. Later calls only swap its list, so
    // the layout orientation chosen on the first call stays.
    if (adapter == null) {
        adapter = appsModelList?.let {
            EntertainmentAdapter(
                modelList = it,
                context,
                normalWorkout,
                appsVersionModel
            )
        }

        rvEntertainment.layoutManager =
            if (normalWorkout) LinearLayoutManager(context?.get()) else LinearLayoutManager(
                context?.get(),
                RecyclerView.HORIZONTAL,
                false
            )
        rvEntertainment.adapter = adapter
    } else {
        // A null list leaves the current rows unchanged.
        appsModelList?.let { adapter?.updateList(it) }
    }
}

fun showProgressDownloadingApk(
    progressLayout: ConstraintLayout,
    progressText: TextView,
    context: WeakReference<Activity>?
) {
    // This resets the log de-duplication for each new download.
    lastReportedProgress = 0
    showDownloadingAppsProgress = { show, _ ->
        if (show) {
            if (progressLayout.visibility == View.GONE) {
                context?.get()?.runOnUiThread {
                    progressLayout.visibility = View.VISIBLE
                }
                Timber.w("Showing-- downloading progress if there is any")
            }

        } else {
            if (progressLayout.visibility == View.VISIBLE) {
                context?.get()?.runOnUiThread {
                    progressLayout.visibility = View.GONE
                    adapter?.notifyDataSetChanged()
                }
                Timber.w("Hiding-- downloading completed hide the progress")
            }
        }
    }

    showInstallingProgress = {
        context?.get()?.runOnUiThread {
            if (it) {
                progressText.text =
                    context?.get()?.getString(R.string.installing_app)
                progressLayout.visibility = View.VISIBLE

            } else {
                progressLayout.visibility = View.GONE
                adapter?.notifyDataSetChanged()
            }
        }
    }

    showDownloadingProgressNumber = {
        totalProgress = it
        if (!isSetProgressOnce) {
            isSetProgressOnce = true
            checkProgressIfStuck(progressLayout, context?.get())

        }
        if (progressLayout.visibility == View.VISIBLE) {
            context?.get()?.runOnUiThread {
                // 100 is never shown, so the text keeps the last value below 100 until the layout
                // is hidden.
                if (it < 100) {
                    progressText.text = context?.get()
                        ?.getString(R.string.downloading_updater, it.toString() + "%")
                }
            }
        }
        if (it % 10 == 0) {
            if (lastReportedProgress != it) {
                lastReportedProgress = it
                Timber.i("Entertainment-- showing downloading progress count %s ", it)
            }
        } else {
            Timber.v("Entertainment-- showing downloading progress count %s ", it)
        }
    }
}

// Cancels the download when no progress was reported within five seconds.
fun checkProgressIfStuck(progressLayout: ConstraintLayout, context: Context?) {
    // When delayedHandler is null nothing is scheduled and a stuck download is never cancelled.
    delayedHandler?.postDelayed({
        // Only a total of exactly zero counts as stuck; any progress above zero, even if it later
        // stalls, keeps the download running.
        if (totalProgress == 0) {
            showNetflixProgressDialog(context) { }
            Timber.w("Entertainment-- downloading was stuck, cancelling now")
            progressLayout.visibility = View.GONE
            showDownloadingAppsProgress?.invoke(false, "-")
            downloadingTask?.cancel()
            downloadingTask = null

        }
    }, 5000)

}

fun removeCallbacksAndMessages() {
    // This swaps in a no-op instead of null, so invoking the stored callback stays harmless.
    removeHandlerCallback = { }

}

fun ergoUpdaterFileSize(): Boolean {
    val updaterDir = File(
        Environment.getExternalStorageDirectory(),
        "ergoUpdater"
    )
    val file = File(updaterDir, "ErgoNewUpdaterKinomap.apk")
    val maxSizeInMb = 57L
    // A missing file reports false, the same as a file within the limit.
    if (!file.exists()) {
        Timber.w(
            "Ergo updater file not found at %s",
            file.absolutePath
        )
        return false
    }
    val fileLength = file.length()
    // Integer division truncates to whole megabytes: 60,000,000 bytes gives 57 and counts as not
    // too large, while 60,817,408 bytes gives 58 and counts as too large.
    val fileSizeInMb =
        fileLength / 1024 / 1024

    Timber.i(
        "Checked Ergo updater file | path=%s | size=%d MB (allowed max=%d MB)",
        file.absolutePath,
        fileSizeInMb,
        maxSizeInMb
    )

    return fileSizeInMb > maxSizeInMb
}

// Clears the data of the given package through a root shell.
fun clearCache(packageName: String) {
    Timber.i("Attempting to clear cache for package=%s", packageName)
    var outputStream: DataOutputStream? = null
    try {
        val process = Runtime.getRuntime().exec("su")
        outputStream = DataOutputStream(process.outputStream)
        // Quote the package name so the shell takes it as a single argument
        val quotedPackageName = "'" + packageName.replace("'", "'\\''") + "'"
        outputStream.writeBytes("pm clear $quotedPackageName\n")
        // Without "exit" the root shell keeps reading commands and waitFor() below would not
        // return, because the stream is only closed in finally.
        outputStream.writeBytes("exit\n")
        outputStream.flush()
        // Output is read after the exit code, and only for the log; success is judged by the exit
        // code alone.
        val exitCode = process.waitFor()
        val stdout = process.inputStream.bufferedReader().use { it.readText() }
        val stderr = process.errorStream.bufferedReader().use { it.readText() }
        Timber.i(
            "Cache clear executed for package=%s | exitCode=%d | stdout=%s | stderr=%s",
            packageName,
            exitCode,
            stdout.trim(),
            stderr.trim()
        )
        if (exitCode == 0) {
            Timber.i("Cache cleared successfully for package=%s", packageName)
        } else {
            Timber.w(
                "Cache clear may have failed for package=%s (exitCode=%d)",
                packageName,
                exitCode
            )
        }
    } catch (e: Exception) {
        Timber.e(e, "Error while clearing cache for package=%s", packageName)
    } finally {
        try {
            outputStream?.close()
        } catch (e: Exception) {
            Timber.w(e, "Failed to close output stream")
        }
    }


}
