/*
 * Clears the data of a fixed set of media apps through a root shell and can also delete their
 * downloaded files, doing the work on an IO coroutine so callers return at once. clearCache runs
 * one `pm clear` through su per call and logs success or failure. The two public functions differ
 * only in whether the recursive download deletions run after the four clears.
 */
package de.zalnenia.utils

import de.zalnenia.frontend.activities.videoGallery.deleteRecursiveAmazon
import de.zalnenia.frontend.activities.videoGallery.deleteRecursiveKinomapEmbedded
import de.zalnenia.frontend.activities.videoGallery.deleteRecursiveNetflix
import de.zalnenia.frontend.activities.videoGallery.deleteRecursiveYoutube
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStreamReader

fun clearCache(packageName: String) {
    var process: Process? = null
    try {
        process = Runtime.getRuntime().exec("su")
        val outputStream = DataOutputStream(process.outputStream)
        outputStream.writeBytes("pm clear $packageName\n")
        // `exit` ends the su shell, so waitFor below can return.
        outputStream.writeBytes("exit\n")
        outputStream.flush()
        val exitCode = process.waitFor()
        // reduce appends a newline after each line, and trim then drops the final one. For
        // example, lines "Success" and "" give "Success".
        val output = BufferedReader(InputStreamReader(process.inputStream)).use { reader ->
            reader.lines()
                .reduce("") { acc, line -> "$acc$line\n" }
                .trim()
        }
        val error = BufferedReader(InputStreamReader(process.errorStream)).use { reader ->
            reader.lines()
                .reduce("") { acc, line -> "$acc$line\n" }
                .trim()
        }
        // Both conditions must hold: an exit code of 0 without "Success" in stdout is logged as a
        // failure, together with stderr.
        if (exitCode == 0 && output.contains("Success")) {
            Timber.i("Cache cleared for $packageName")
        } else {
            Timber.w("Failed to clear cache for $packageName. Output: $output Error: $error")
        }
        outputStream.close()
    } catch (e: Exception) {
        Timber.e(e, "Exception while clearing cache for %s ", packageName)
    } finally {
        // destroy runs in finally, so the process is released even when the write or waitFor
        // throws.
        process?.destroy()
    }
}

fun  clearEntertainmentAppCacheDataAndDownloadedFiles(){
    // Clear cache for entertainment apps
    CoroutineScope(Dispatchers.IO).launch {
        val entertainmentApps = listOf(
            "com.netflix.mediaclient",
            "com.amazon.avod.thirdpartyclient", // To clear amazon video cache
            "com.kinomap.training.embedded", // To clear video training cache
            "com.google.android.youtube", // To clear youtube cache
        )
        entertainmentApps.forEach {
            clearCache(it)
        }

        // To delete downloads:
        deleteRecursiveNetflix()
        deleteRecursiveAmazon()
        deleteRecursiveYoutube()
        deleteRecursiveKinomapEmbedded()

    }
}

fun  clearEntertainmentAppCacheData(){
    // Clear cache data for entertainment apps
    CoroutineScope(Dispatchers.IO).launch {
        // This function uses the same four packages as
        // clearEntertainmentAppCacheDataAndDownloadedFiles but leaves downloaded files in place.
        val entertainmentApps = listOf(
            "com.netflix.mediaclient",
            "com.amazon.avod.thirdpartyclient", // To clear amazon video cache
            "com.kinomap.training.embedded", // To clear video training cache
            "com.google.android.youtube", // To clear youtube cache
        )
        entertainmentApps.forEach {
            clearCache(it)
        }

    }
}
