package de.zalnenia.frontend.activities.videoGallery

import android.content.Context
import android.content.Intent
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FileDownloadTask
import de.zalnenia.R
import de.zalnenia.backend.persistence.EntertainmentStorage
import de.zalnenia.backend.persistence.cache.EntertainmentCacheManager
import de.zalnenia.frontend.custumviews.SettingsNotification
import de.zalnenia.interfaces.FirebaseUpdateCallback
import de.zalnenia.model.AppInfo
import de.zalnenia.model.EntertainmentUpdates
import java.io.File
import java.util.HashMap
import timber.log.Timber

var lastReportedProgress = 0
var totalProgress :Int? = 0
var isSetProgressOnce : Boolean = false
var downloadingTask: FileDownloadTask? = null

var removeHandlerCallback : ((state : Boolean )-> Unit)? =null
@JvmField
var adapter : EntertainmentAdapter? = null


/**
 * Keys here are the short ids such as "amazon" or "zdf", not the Android package names used by
 * getBannerKey. Each directory and file name must match the pair passed to
 * downloadApplicationFromUrl for the same id, or the downloaded APK is looked up in the wrong
 * place. Unknown ids throw here, while the download function only logs them.
 */
private fun getFileForPackageName(packageName: String): File {
    Timber.d("Resolving file for package=%s", packageName)

    val file = when (packageName) {
        "amazon" -> isFileExists("/amazonApk", "amazon.apk").also {
            Timber.i(
                "Resolved Amazon APK file | path=%s | exists=%s",
                it.absolutePath,
                it.exists()
            )
        }

        "chrome" -> isFileExists("/chromeApk", "chrome.apk").also {
            Timber.i(
                "Resolved Chrome APK file | path=%s | exists=%s",
                it.absolutePath,
                it.exists()
            )
        }

        "youtube" -> isFileExists("/youtubeApk", "youtube.apk").also {
            Timber.i(
                "Resolved YouTube APK file | path=%s | exists=%s",
                it.absolutePath,
                it.exists()
            )
        }

        "ard" -> isFileExists("/ardApk", "ard.apk").also {
            Timber.i(
                "Resolved ARD Mediathek APK file | path=%s | exists=%s",
                it.absolutePath,
                it.exists()
            )
        }

        "zdf" -> isFileExists("/zdfApk", "zdf.apk").also {
            Timber.i(
                "Resolved ZDF Mediathek APK file | path=%s | exists=%s",
                it.absolutePath,
                it.exists()
            )
        }

        "kinomapEmbedded" -> isFileExists("/kinomapEmbeddedApk", "kinomap_embedded.apk").also {
            Timber.i(
                "Resolved Kinomap APK file | path=%s | exists=%s",
                it.absolutePath,
                it.exists()
            )
        }

        "ergoupdater" -> isFileExists("/ergoUpdater", "ErgoNewUpdaterKinomap.apk").also {
            Timber.i(
                "Resolved Ergo APK file | path=%s | exists=%s",
                it.absolutePath,
                it.exists()
            )
        }

        "netflix" -> isFileExists("/netflixApk", "app.apk").also {
            Timber.i(
                "Resolved Netflix APK file | path=%s | exists=%s",
                it.absolutePath,
                it.exists()
            )
        }

        else -> {
            Timber.e("Unsupported package name: %s", packageName)
            throw IllegalArgumentException("Unsupported package name: $packageName")
        }
    }

    return file
}


/**
 * Keys are Android package names, each mapped to the string resource naming its banner preference.
 * Any other name throws.
 */
fun getBannerKey(packageName: String): Int {
    return when (packageName) {
        "com.google.android.youtube" -> R.string.pref_key_youtube_banner_clicked
        "de.swr.avp.ard" -> R.string.pref_key_ard_banner_clicked
        "com.kinomap.training.embedded" -> R.string.pref_key_kinomap_embedded_banner_clicked
        "com.android.chrome" -> R.string.pref_key_google_banner_clicked
        "com.netflix.mediaclient" -> R.string.pref_key_netflix_banner_clicked
        "com.amazon.avod.thirdpartyclient" -> R.string.pref_key_amazon_banner_clicked
        "com.zdf.android.mediathek" -> R.string.pref_key_zdf_banner_clicked
        else -> throw IllegalArgumentException("Invalid package name")
    }
}


fun clearPackagePrefs(context: Context?) {
    val packages = arrayOf(
        "com.android.chrome",
        "com.google.android.youtube",
        "com.netflix.mediaclient",
        "com.amazon.avod.thirdpartyclient",
        "com.zdf.android.mediathek",
        "de.swr.avp.ard",
        "com.kinomap.training.embedded"
    )
    // Every entry must be known to getBannerKey. An unknown name throws part-way, after the
    // earlier keys have already been removed.
    for (packageName in packages) {
        val bannerKey = getBannerKey(packageName)
        // With a null context, null is passed as the key for every package.
        EntertainmentStorage.removeKey(context?.getString(bannerKey))
    }
}


fun downloadClickedEntertainmentApplication(
    context: Context?,
    packageName: String,
    downloadLink: String,
) {

    Timber.i(
        "Download requested | package=%s | link=%s | context=%s",
        packageName,
        downloadLink,
        context?.javaClass?.simpleName ?: "null"
    )

    // Directory and file names must stay in step with getFileForPackageName. Unknown ids are only
    // logged, and nothing is downloaded.
    when (packageName) {

        "amazon" -> {
            Timber.d(
                "Preparing download for Amazon Prime | path=%s | file=%s",
                "/amazonApk",
                "amazon.apk"
            )
            // With a null context no download starts, and only the log above records the request.
            context?.downloadApplicationFromUrl(
                downloadLink,
                "/amazonApk",
                "amazon.apk",
                "amazon"
            )
        }

        "chrome" -> {
            Timber.d(
                "Preparing download for Chrome | path=%s | file=%s",
                "/chromeApk",
                "chrome.apk"
            )
            context?.downloadApplicationFromUrl(
                downloadLink,
                "/chromeApk",
                "chrome.apk",
                "chrome"
            )
        }

        "youtube" -> {
            Timber.d(
                "Preparing download for YouTube | path=%s | file=%s",
                "/youtubeApk",
                "youtube.apk"
            )
            context?.downloadApplicationFromUrl(
                downloadLink,
                "/youtubeApk",
                "youtube.apk",
                "youtube"
            )
        }

        "ard" -> {
            Timber.d(
                "Preparing download for ARD Mediathek | path=%s | file=%s",
                "/ardApk",
                "ard.apk"
            )
            context?.downloadApplicationFromUrl(
                downloadLink,
                "/ardApk",
                "ard.apk",
                "ard"
            )
        }

        "zdf" -> {
            Timber.d(
                "Preparing download for ZDF Mediathek | path=%s | file=%s",
                "/zdfApk",
                "zdf.apk"
            )
            context?.downloadApplicationFromUrl(
                downloadLink,
                "/zdfApk",
                "zdf.apk",
                "zdf"
            )
        }

        "kinomapEmbedded" -> {
            Timber.d(
                "Preparing download for Kinomap | path=%s | file=%s",
                "/kinomapEmbeddedApk",
                "kinomap_embedded.apk"
            )
            context?.downloadApplicationFromUrl(
                downloadLink,
                "/kinomapEmbeddedApk",
                "kinomap_embedded.apk",
                "kinomapEmbedded"
            )
        }

        "ergoupdater" -> {
            Timber.d(
                "Preparing download for Ergo | path=%s | file=%s",
                "/ergoUpdater",
                "ErgoNewUpdaterKinomap.apk"
            )
            context?.downloadApplicationFromUrl(
                downloadLink,
                "/ergoUpdater",
                "ErgoNewUpdaterKinomap.apk",
                "ergoupdater"
            )
        }

        "netflix" -> {
            Timber.d(
                "Preparing download for Netflix | path=%s | file=%s",
                "/netflixApk",
                "app.apk"
            )
            context?.downloadApplicationFromUrl(
                downloadLink,
                "/netflixApk",
                "app.apk",
                "netflix"
            )
        }

        else -> {
            Timber.w(
                "Unknown package requested for download: %s | link=%s",
                packageName,
                downloadLink
            )
        }
    }
}


private fun showNotfInstallingApp(context: Context?) {
    SettingsNotification.makeText(
        context,
        context?.getString(R.string.information),
        context?.getString(R.string.installing_app),
        1000
    )
}


private fun showNotfFileCorrupted(context: Context?) {
    SettingsNotification.makeText(
        context,
        context?.getString(R.string.information),
        context?.getString(R.string.file_corrupted),
        1000
    )
}

internal fun showNotificationOnError(context: Context?, descriptionText: String?) {
    SettingsNotification.makeText(
        context,
        context?.getString(R.string.backup_failed_title),
        descriptionText,
        1000
    )
}


fun fetchEntertainmentUpdates(callback: FirebaseUpdateCallback) {
    // With no application instance the callback fails at once, and neither the cache nor Firebase
    // is consulted.
    val context = de.zalnenia.ErgoApplication.getInstance()
    if (context == null) {
        callback.onFailure("Application context not available")
        
        return
    }

    val cachedData = EntertainmentCacheManager.getCache(context)
    // A cache entry whose app map is null or empty counts as a miss and triggers a fresh Firebase
    // read.
    if (cachedData != null && !cachedData.apps.isNullOrEmpty()) {
        callback.onSuccess(cachedData)
        
        return
    }

    val database = FirebaseDatabase.getInstance()
    val myRef: DatabaseReference = database.getReference("entertainmentUpdates")

    // A single-value listener fires once with the current data and then detaches, so later changes
    // in the database are not delivered.
    myRef.addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            if (dataSnapshot.exists()) {
                try {
                    val updates = EntertainmentUpdates()
                    val appsMap = HashMap<String, AppInfo>()

                    for (child in dataSnapshot.children) {
                        val key = child.key
                        val app = child.getValue(AppInfo::class.java)
                        // Children without a key, or whose value does not map to AppInfo, are
                        // skipped rather than failing the whole fetch.
                        if (key != null && app != null) {
                            appsMap[key] = app
                        }
                    }

                    updates.apps = appsMap
                    // Saved before the callback so the next call is served from the cache. A
                    // missing node or a failed read never writes the cache.
                    EntertainmentCacheManager.saveCache(context, updates)

                    callback.onSuccess(updates)
                    Timber.i("Fetched from Firebase and cached (${appsMap.size} apps)")
                } catch (e: Exception) {
                    Timber.e(e, "Error processing Firebase Entertainment Updates")
                    // Any exception from saveCache or from callback.onSuccess also lands here, so
                    // the callback can receive onFailure after onSuccess has already run.
                    callback.onFailure("Error processing data: ${e.message}")
                }
            } else {
                Timber.d("No data found in Firebase!")
                callback.onFailure("No entertainment updates data available")
            }
        }

        override fun onCancelled(databaseError: DatabaseError) {
            Timber.e("Firebase fetch failed: %s", databaseError.message)
            callback.onFailure(databaseError.message)
        }
    })
}

fun Context.launchApp(packageName: String) {
    try {
        // Null when the package is not installed or has no launcher activity. That case is only
        // logged.
        val intent = packageManager.getLaunchIntentForPackage(packageName)
        if (intent != null) {
            // Needed because the receiver may be a non-Activity context such as the application,
            // and starting an activity from one without this flag throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            Timber.i("Launched app: %s", packageName)
        } else {
            Timber.w("Could not find launch intent for package: %s", packageName)
        }
    } catch (e: Exception) {
        // Failures are logged and swallowed, so callers get no signal that the launch did not
        // happen.
        Timber.e(e, "Error launching app: %s", packageName)
    }
}

fun clearEntertainmentAdapter() {
    // Drops the shared adapter reference
    adapter?.let {
        adapter = null
    }
}
