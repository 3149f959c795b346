/*
 * Streams the file at apkLink into fileDownloaded over a connection instrumented for Firebase
 * Performance. It copies 1 KB at a time. Any exception is logged and swallowed, so a caller can
 * tell a failure only by the file being gone afterwards.
 */
package de.zalnenia.frontend.activities.videoGallery

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.net.URLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

suspend fun downloadApk(apkLink: String, fileDownloaded: File) {
    try {
        val url = URL(apkLink)
        val connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection

            connection.getInputStream()!!.use { inputStream ->
            FileOutputStream(fileDownloaded).use { outputStream ->
            val buffer = ByteArray(1024)
            var length: Int
            // read returns -1 at end of stream; otherwise it returns length bytes, which may be
            // fewer than 1024, and only those are written.
            while (inputStream.read(buffer).also { length = it } != -1) {
                outputStream.write(buffer, 0, length)
                Timber.d("is process going on-------%s", "yes")
            }
            }
            }
    } catch (e: java.lang.Exception) {
        Timber.e(e)
        // A failed or broken transfer leaves no partial APK behind that would count as downloaded.
        fileDownloaded.delete()
    }
    // Reached after both success and failure, once use has closed both streams.
    withContext(Dispatchers.Main) {
        Timber.d("is process going on-------%s", "done")
    }
}
