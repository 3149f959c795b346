package de.zalnenia.frontend.activities.videoGallery

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.provider.Settings
import android.widget.Toast
import com.google.firebase.storage.FileDownloadTask
import de.zalnenia.ErgoApplication
import de.zalnenia.R
import de.zalnenia.backend.workout.Workout
import de.zalnenia.backend.workout.WorkoutIntervalConfig
import de.zalnenia.dialogutil.screenOverlayPermissionDialog
import de.zalnenia.model.EntertainmentUpdates
import de.zalnenia.utils.ErrorLogStorage
import de.zalnenia.utils.isSystemAlertWindowAllowed
import java.util.Collections
import java.util.HashSet
import timber.log.Timber

/**
 * 120000 ms is two minutes.
 */
private const val CHROME_INSTALL_TIMEOUT_MS = 120000L
/**
 * 120000 ms is two minutes, the same as the Chrome limit.
 */
private const val ENTERTAINMENT_INSTALL_TIMEOUT_MS = 120000L
/**
 * These top-level fields are process-wide. Every activity using these extensions shares them, and
 * they keep their values across screens until the process ends.
 */
var adapter: EntertainmentAdapter? = null
var clickedFromAppsFrag = false
var currentOffsetStored: Int = 0
private var downloadingTask: FileDownloadTask? = null
private var isSetProgressOnce = false
private var lastReportedProgress: Int = 0
var showDownloadingAppsProgress: ((Boolean, String?) -> Unit)? = null
var showInstallingProgress: ((Boolean) -> Unit)? = null
var showDownloadingProgressNumber: ((Int) -> Unit)? = null
var listIndex: Int = 0
var updateAdapterView: ((Int) -> Unit)? = null
private var outerAppsVersionModel: EntertainmentUpdates? = null
private var removeHandlerCallback: ((Boolean) -> Unit)? = null
/**
 * This is nullable but starts at 0, so readers must handle both null and zero.
 */
private var totalProgress: Int? = 0
internal var delayedHandler: Handler? = null

/**
 * This global switch is shared by all screens. Whatever sets it to false must set it back.
 */
var backBtnClickable = true

/**
 * This must run on a thread with a looper. Every caller in this file invokes it inside
 * runOnUiThread.
 */
fun Context.showAppNotInstalledToast() {
    Toast.makeText(
        this,
        getString(R.string.app_not_installed_download_now),
        Toast.LENGTH_LONG
    ).show()
}

/** Downloads that are currently in progress. */
private val inProgressDownloads: MutableSet<String> =
    Collections.synchronizedSet(HashSet<String>())

/** Request code used for each entertainment app. */
private val appRequestCodes = mapOf(
    "youtube" to 9211,
    "netflix" to 9213,
    "amazon" to 9212,
    "chrome" to 9215,
    "ard" to 9218,
    "zdf" to 9219,
    "kinomapEmbedded" to 9216,
    "ergoupdater" to 9217
)

/**
 * shared method for click banner to open corresponding apps
 * @param normalWorkout true if user clicked using workout UI else false
 * @param packageName key of the app to open: youtube, netflix, amazon, chrome, kinomapEmbedded, ard or zdf
 */
 fun Activity.entertainmentBannerClicked(normalWorkout: Boolean, packageName: String) {
    try {
        // The launch path runs only when this callback reports true. Otherwise the overlay
        // permission dialog is shown instead.
        isSystemAlertWindowAllowed(this.packageName) { fromUpdatesClick ->
            runOnUiThread {
                if (fromUpdatesClick) {
                    val intent = when (packageName) {

                        "youtube" -> {
                            Timber.i("Entertainment -- intent for youtube")
                            val intentYouTubeApp = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.youtube_channel_url))
                            )
                            intentYouTubeApp.setPackage("com.google.android.youtube")
                            // This tries the channel link restricted to the YouTube package first.
                            // If no activity in that package can handle it, it falls back to the
                            // plain launch intent, which opens YouTube without the channel.
                            val resolved = if (packageManager.resolveActivity(intentYouTubeApp, 0) != null)
                                intentYouTubeApp
                            else
                                packageManager.getLaunchIntentForPackage("com.google.android.youtube")
                            if (resolved == null) {
                                Timber.w("YouTube not installed; showing toast")
                                ErrorLogStorage.w("YouTube tap: app not installed")
                                showAppNotInstalledToast()
                                // Returning from the runnable skips the launch, the service start
                                // and finish(). The current activity stays open with the toast.
                                return@runOnUiThread
                            }
                            clickCameFrom = getString(R.string.youtube)
                            ErrorLogStorage.i("User opened Youtube Entertainment")

                            resolved
                        }
                        "netflix" -> {
                            Timber.i("Entertainment -- intent for netflix")
                            val netflixAppIntent = Intent(Intent.ACTION_SEARCH)
                            // This is an explicit component with no install check. If the app is
                            // missing, startActivity throws below and nothing after it runs.
                            netflixAppIntent.setClassName(
                                "com.netflix.mediaclient",
                                "com.netflix.mediaclient.ui.launch.UIWebViewActivity"
                            )
                            clickCameFrom = getString(R.string.netflix)
                            ErrorLogStorage.i("User opened Netflix Entertainment")

                            netflixAppIntent
                        }
                        "amazon" -> {
                            Timber.i("Entertainment -- intent for amazon")
                            val primeAppIntent =
                                packageManager.getLaunchIntentForPackage("com.amazon.avod.thirdpartyclient")
                            clickCameFrom = getString(R.string.amazon)
                            ErrorLogStorage.i("User opened Amazon Entertainment")

                            primeAppIntent
                        }
                        "chrome" -> {
                            Timber.i("Entertainment -- intent for google chrome")
                            val googleChromeAppIntent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://www.google.com/")
                            )
                            googleChromeAppIntent.setPackage("com.android.chrome")
                            clickCameFrom = getString(R.string.chrome)
                            ErrorLogStorage.i("User opened Chrome Entertainment")

                            googleChromeAppIntent
                        }
                        "kinomapEmbedded" -> {
                            Timber.i("Entertainment -- intent for kinomap")
                            val kinomapAppIntent =
                                packageManager.getLaunchIntentForPackage("com.kinomap.training.embedded")
                            /** On BY Entertainment App Click - Setup the UI for Kinomap|Show Button */
                            try {
                                ErrorLogStorage.i("User opened Kinomap Entertainment")

                                Timber.i("By Entertainment Banner - Setting UP Kinomap Interface")
                                ErgoApplication.setupKinomap()
                                // This is set after setupKinomap on purpose order-wise: if setup
                                // throws, clickCameFrom keeps its previous value and the delayed
                                // service start below is not chosen.
                                clickCameFrom = getString(R.string.kinoMap)
                            } catch (ex: Exception) {
                                Timber.e(ex, "Error setting up Kinomap")
                            }

                            kinomapAppIntent
                        }
                        "ard" -> {
                            Timber.i("Entertainment -- intent for ARD Mediathek")
                            val ardAppIntent = packageManager.getLaunchIntentForPackage("de.swr.avp.ard")
                            if (ardAppIntent == null) {
                                Timber.w("ARD Mediathek not installed; showing toast")
                                ErrorLogStorage.w("ARD Mediathek tap: app not installed")
                                showAppNotInstalledToast()
                                return@runOnUiThread
                            }

                            clickCameFrom = getString(R.string.ard_mediathek)
                            ErrorLogStorage.i("User opened ARD Mediathek Entertainment")
                            ardAppIntent
                        }
                        "zdf" -> {
                            Timber.i("Entertainment -- intent for ZDF Mediathek")
                            val zdfAppIntent = packageManager.getLaunchIntentForPackage("com.zdf.android.mediathek")
                            if (zdfAppIntent == null) {
                                Timber.w("ZDF Mediathek not installed; showing toast")
                                ErrorLogStorage.w("ZDF Mediathek tap: app not installed")
                                showAppNotInstalledToast()
                                return@runOnUiThread
                            }

                            clickCameFrom = getString(R.string.zdf_mediathek)
                            ErrorLogStorage.i("User opened ZDF Mediathek Entertainment")
                            zdfAppIntent
                        }

                        else -> {
                            Timber.e("Invalid package name")
                            null
                        }
                    }

                    try {
                        Timber.i("Entertainment -- open the entertainment and start the foreground service")
                        // startActivity comes first, so a failure here also skips the workout
                        // setup, service start and finish().
                        startActivity(intent)
                        if (normalWorkout) {
                            // A banner tap from the workout UI installs a standard-interval
                            // workout with an empty name before leaving this screen.
                            ErgoApplication.setWorkout(
                                Workout(
                                    WorkoutIntervalConfig.Standard(),
                                    ""
                                )
                            )
                        } else {
                            // Taps from the apps list only set this global flag. No workout is
                            // created.
                            clickedFromAppsFrag = true
                        }
                        // Kinomap gets a 3000 ms delay before the service starts; all other apps
                        // start it at once. The comparison works because both sides come from the
                        // same string resource.
                        if (clickCameFrom == getString(R.string.kinoMap)) {
                            // A no-argument Handler binds to the calling thread's looper. Here
                            // that is the UI thread, through runOnUiThread.
                            Handler().postDelayed({
                                ErgoApplication.getInstance()?.startService()
                            }, 3000)
                        } else {
                            ErgoApplication.getInstance()?.startService()
                        }

                        // The caller activity is closed only after a successful launch.
                        this@entertainmentBannerClicked.finish()
                    } catch (e: Exception) {
                        Timber.w(e, "Error opening foreground service")
                    }
                } else {
                    // The settings screen opens only if the user agrees in the dialog. Nothing
                    // here retries the launch afterwards.
                    this@entertainmentBannerClicked.screenOverlayPermissionDialog { isAllowed ->
                        if (isAllowed) {
                            this@entertainmentBannerClicked.startActivity(
                                Intent(
                                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + this@entertainmentBannerClicked.packageName)
                                )
                            )
                        }
                    }
                    Timber.w("Entertainment -- requesting screen overlay permission")
                }
            }
        }
    } catch (e: Exception) {
        // This catches only what is thrown while the permission check call is running. Anything
        // thrown later inside a posted runnable is not caught here.
        Timber.e(e, "Error - activity entertainment banner clicked")
    }
}

/**
 * shared method for opening the app the user selected from the entertainment apps list
 * and starting the foreground service
 * @param packageName display name of the selected entertainment app
 */
 fun Activity.selectedEntertainmentStart(packageName: String) {
    try {
        isSystemAlertWindowAllowed(this.packageName) { fromUpdatesClick ->
            runOnUiThread {
                if (fromUpdatesClick) {
                    // Keys here are display names, unlike the short keys used by
                    // entertainmentBannerClicked. They are matched exactly and are case-sensitive,
                    // so "Youtube" must stay spelled that way.
                    val intent = when (packageName) {
                        "Prime Video" -> {
                            Timber.i("Entertainment -- intent for amazon")
                            val primeAppIntent =
                                packageManager.getLaunchIntentForPackage("com.amazon.avod.thirdpartyclient")

                            clickCameFrom = getString(R.string.amazon)
                            primeAppIntent
                        }
                        "Kinomap" -> {
                            Timber.i("Entertainment -- intent for embedded kinomap")
                            val openKinmapAppIntent =
                                packageManager.getLaunchIntentForPackage("com.kinomap.training.embedded")

                            try {
                                // Unlike the banner path, clickCameFrom is set before
                                // setupKinomap. A setup failure therefore still gets the delayed
                                // service start.
                                clickCameFrom = getString(R.string.kinoMap)
                                /** On Selected Entertainment App Start - Setup the UI for Kinomap|Show Button */
                                Timber.i("By Selected Entertainment - Setting UP Kinomap Interface")
                                ErgoApplication.setupKinomap()
                            } catch (e: Exception) {
                                Timber.e(e, "Error -opening embedded kinomap app")
                            }
                            openKinmapAppIntent
                        }
                        "Netflix" -> {
                            Timber.i("Entertainment -- intent for netflix")
                            val netflixAppIntent = Intent(Intent.ACTION_SEARCH)
                            netflixAppIntent.setClassName(
                                "com.netflix.mediaclient",
                                "com.netflix.mediaclient.ui.launch.UIWebViewActivity"
                            )
                            clickCameFrom = getString(R.string.netflix)

                            netflixAppIntent
                        }

                        "Youtube" -> {
                            Timber.i("Entertainment -- intent for youtube")
                            val intentYouTubeApp = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.youtube_channel_url))
                            )
                            intentYouTubeApp.setPackage("com.google.android.youtube")
                            val resolved = if (packageManager.resolveActivity(intentYouTubeApp, 0) != null)
                                intentYouTubeApp
                            else
                                packageManager.getLaunchIntentForPackage("com.google.android.youtube")
                            // A missing YouTube app ends here with a toast only. No
                            // ErrorLogStorage entry is written on this path.
                            if (resolved == null) {
                                Timber.w("YouTube not installed; showing toast")
                                showAppNotInstalledToast()
                                return@runOnUiThread
                            }
                            clickCameFrom = getString(R.string.youtube)
                            resolved
                        }

                        "ARD Mediathek" -> {
                            Timber.i("Entertainment -- intent for ARD Mediathek")
                            val ardAppIntent =
                                packageManager.getLaunchIntentForPackage("de.swr.avp.ard")
                            if (ardAppIntent == null) {
                                Timber.w("ARD Mediathek not installed; showing toast")
                                showAppNotInstalledToast()
                                return@runOnUiThread
                            }
                            clickCameFrom = getString(R.string.ard_mediathek)
                            ardAppIntent
                        }

                        "ZDF Mediathek" -> {
                            Timber.i("Entertainment -- intent for ZDF Mediathek")
                            val zdfAppIntent =
                                packageManager.getLaunchIntentForPackage("com.zdf.android.mediathek")
                            if (zdfAppIntent == null) {
                                Timber.w("ZDF Mediathek not installed; showing toast")
                                showAppNotInstalledToast()
                                return@runOnUiThread
                            }
                            clickCameFrom = getString(R.string.zdf_mediathek)
                            zdfAppIntent
                        }


                        "Chrome" -> {
                            Timber.i("Entertainment -- intent for google chrome")
                            val googleChromeAppIntent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://www.google.com/")
                            )
                            googleChromeAppIntent.setPackage("com.android.chrome")
                            clickCameFrom = getString(R.string.chrome)

                            googleChromeAppIntent
                        }
                        else -> {
                            Timber.e("invalid package name")
                            null
                        }
                    }
                    try {
                        Timber.i("Entertainment -- open the entertainment and start the foreground service")
                        // This path neither finishes the activity nor creates a workout. It only
                        // launches the app and starts the service.
                        startActivity(intent)
                        // The same 3000 ms Kinomap delay applies as in the banner path.
                        if (clickCameFrom == getString(R.string.kinoMap)) {
                            Handler().postDelayed({
                                ErgoApplication.getInstance()?.startService()
                            }, 3000)
                        } else {
                            ErgoApplication.getInstance()?.startService()
                        }

                    } catch (e: Exception) {
                        Timber.w(e, "Error - opening foreground service")
                    }

                } else {
                    this@selectedEntertainmentStart.screenOverlayPermissionDialog { isAllowed ->
                        if (isAllowed) {
                            this@selectedEntertainmentStart.startActivity(
                                Intent(
                                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + this@selectedEntertainmentStart.packageName)
                                )
                            )
                        }
                    }
                    Timber.w("Entertainment --  requesting for screen overlay permission")

                }
            }
        }
    } catch (e: Exception) {
        Timber.e(e, "Error - activity entertainment banner clicked")
    }
}
