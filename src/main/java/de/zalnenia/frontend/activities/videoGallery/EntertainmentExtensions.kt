/*
 * These top-level helpers and shared state run the entertainment screens. They open the external
 * video apps from banners or list entries, build the EntertainmentModel list for one shared
 * EntertainmentAdapter, and download, check and install app packages. Download links and MD5
 * checksums come from fetchEntertainmentUpdates, which tries the local cache first and then
 * Firebase Realtime Database; feedDataAdapterEtn stores that metadata in outerAppsVersionModel,
 * where installPackage later reads it. A download runs on an IO coroutine in
 * downloadApplicationFromUrl and reports progress through the lambdas that
 * showProgressDownloadingApk installs. When it ends, unRegisterCallbackShowProgress installs the
 * file only while backBtnClickable is false, which offerUpdateIfAvailable arranges. Checked files
 * go either to the system installer by intent or, for zip bundles of split APKs, to a root pm
 * session with a two-minute timeout, so the callbacks and metadata must be set before any download
 * starts.
 */
package de.zalnenia.frontend.activities.videoGallery

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.firebase.storage.FileDownloadTask
import de.zalnenia.ErgoApplication
import de.zalnenia.R
import de.zalnenia.backend.persistence.EntertainmentStorage
import de.zalnenia.backend.persistence.cache.EntertainmentCacheManager
import de.zalnenia.backend.workout.Workout
import de.zalnenia.backend.workout.WorkoutIntervalConfig
import de.zalnenia.databinding.DialogEntertainmentSelectionOperationBinding
import de.zalnenia.databinding.DialogGenBinding
import de.zalnenia.databinding.DialogGenExtendedBinding
import de.zalnenia.databinding.DialogInstallUpdaterBinding
import de.zalnenia.dialogutil.screenOverlayPermissionDialog
import de.zalnenia.dialogutil.showErgoUpdaterPermissionDialog
import de.zalnenia.frontend.custumviews.SettingsNotification
import de.zalnenia.frontend.tools.ARD_MEDIATHEK_ENABLED
import de.zalnenia.frontend.tools.DisplayAccess
import de.zalnenia.frontend.tools.INSTALL_REQUEST_CODE_ARD
import de.zalnenia.frontend.tools.INSTALL_REQUEST_CODE_UNINSTALL
import de.zalnenia.frontend.tools.INSTALL_REQUEST_CODE_ZDF
import de.zalnenia.frontend.tools.NETFLIX_VERSION_CONFIG
import de.zalnenia.frontend.tools.daznPackageName
import de.zalnenia.frontend.tools.ZDF_MEDIATHEK_ENABLED
import de.zalnenia.interfaces.FirebaseUpdateCallback
import de.zalnenia.model.AppInfo
import de.zalnenia.model.EntertainmentModel
import de.zalnenia.model.EntertainmentUpdates
import de.zalnenia.utils.ErrorLogStorage
import de.zalnenia.utils.deleteRecursive
import de.zalnenia.utils.getMd5
import de.zalnenia.utils.isSystemAlertWindowAllowed
import de.zalnenia.utils.runAsRootShellCommand
import de.zalnenia.utils.updateInstalledApps
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.ZipFile
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import timber.log.Timber

private const val CHROME_INSTALL_TIMEOUT_MS = 120000L

/**
 * Both the main-thread timeout in installXapkArtifact and the latch wait in the single-list
 * rootInstallMultiple use this bound: 120000 ms, which is two minutes.
 */
private const val ENTERTAINMENT_INSTALL_TIMEOUT_MS = 120000L

/**
 * This is the one adapter shared by every entertainment list. setAdapterListData creates it on the
 * first call and afterwards only swaps its list. The progress callbacks call notifyDataSetChanged
 * on it, and clearEntertainmentAdapter drops it so the next feed builds a fresh one.
 */
@JvmField
var adapter : EntertainmentAdapter? = null

/**
 * entertainmentBannerClicked sets this to true when the launch did not come from the workout UI,
 * that is, when normalWorkout is false.
 */
@JvmField
var clickedFromAppsFrag = false

@JvmField
var currentOffsetStored: Int = 0

/**
 * checkProgressIfStuck cancels this task and clears it when a download reports no progress within
 * five seconds.
 */
var downloadingTask: FileDownloadTask? = null

/**
 * This holds the OkHttp call of the latest download so that checkProgressIfStuck can cancel it
 * from the main thread. It is written on the IO thread and read on the main thread, which is why
 * it is volatile. Cancelling it makes the blocking read in downloadApplicationFromUrl throw, and
 * that path deletes the partial file.
 */
@Volatile
private var downloadingCall: Call? = null

/**
 * The first progress report sets this to true and schedules the five-second stuck check. While it
 * stays true, later reports schedule no further checks.
 */
var isSetProgressOnce : Boolean = false

/**
 * This is the last multiple of ten logged at info level, so each 10% step is logged only once.
 * showProgressDownloadingApk resets it to 0.
 */
var lastReportedProgress = 0

/**
 * showProgressDownloadingApk sets this lambda. registerCallbackShowProgress calls it with true
 * when a download starts, and unRegisterCallbackShowProgress calls it with false when the download
 * ends. While it is null, both calls do nothing.
 */
@JvmField
var showDownloadingAppsProgress: ((Boolean, String?) -> Unit)? = null

/**
 * Callback that toggles the installation progress overlay.
 */
@JvmField
var showInstallingProgress: ((Boolean) -> Unit)? = null

/**
 * This lambda receives the rounded download percentage from the read loop on the IO thread, so any
 * implementation has to move its view changes onto the UI thread itself.
 */
@JvmField
var showDownloadingProgressNumber: ((Int) -> Unit)? = null

@JvmField
var listIndex: Int = 0

@JvmField
var updateAdapterView: ((Int) -> Unit)? = null

/**
 * feedDataAdapterEtn sets this metadata, and installPackage compares each downloaded file's MD5
 * against the entry for the same key. While it is null, the comparison null == md5 is false, so
 * installPackage treats the file as not matching.
 */
private var outerAppsVersionModel: EntertainmentUpdates? = null

var removeHandlerCallback : ((state : Boolean )-> Unit)? = removeCallbacksAndMessages

/**
 * This is the latest reported download percentage. checkProgressIfStuck treats a value still at 0
 * after five seconds as a stalled download.
 */
var totalProgress :Int? = 0

/**
 * This handler is bound to the main looper, so the delayed stuck check runs on the UI thread and
 * may change views directly.
 */
internal var delayedHandler: Handler? = Handler(Looper.getMainLooper())

/**
 * This flag gates installation after a download. offerUpdateIfAvailable sets it to false when it
 * starts an update download. unRegisterCallbackShowProgress installs only while it is false. The
 * failure paths and the install helpers set it back to true.
 */
@JvmField
var backBtnClickable: Boolean = true

/**
 * The launch paths show this long toast when neither an app-specific intent nor a launch intent
 * resolves for the chosen app.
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
    // The outer try only covers the permission query itself. Each launch inside the callback has
    // its own try further down.
    try {
        // The overlay permission result is handled inside runOnUiThread, so intents, dialogs and
        // finish() always run on the main thread, whichever thread delivers the result.
        isSystemAlertWindowAllowed(this.packageName) { overlayAllowed ->
            runOnUiThread {
                if (overlayAllowed) {
                    // Each branch picks the intent for one key and sets clickCameFrom to that
                    // app's display string, which later decides whether the service starts at once
                    // or after a delay. A branch that returns from runOnUiThread stops the whole
                    // launch: no activity starts, no workout is set and this screen stays open.
                    val intent = when (packageName) {

                        "youtube" -> {
                            Timber.i("Entertainment -- intent for youtube")
                            val intentYouTubeApp = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.youtube_channel_url))
                            )
                            // The package is pinned so that resolveActivity can report whether the
                            // installed app handles the channel URL. If it does not, the app's
                            // plain launch intent is used instead, and only when both are missing
                            // does the user get a toast.
                            intentYouTubeApp.setPackage("com.google.android.youtube")
                            val resolved = if (packageManager.resolveActivity(intentYouTubeApp, 0) != null)
                                intentYouTubeApp
                            else
                                packageManager.getLaunchIntentForPackage("com.google.android.youtube")
                            if (resolved == null) {
                                Timber.w("YouTube not installed; showing toast")
                                ErrorLogStorage.w("YouTube tap: app not installed")
                                showAppNotInstalledToast()
                                return@runOnUiThread
                            }
                            clickCameFrom = getString(R.string.youtube)
                            ErrorLogStorage.i("User opened Youtube Entertainment")

                            resolved
                        }
                        "netflix" -> {
                            Timber.i("Entertainment -- intent for netflix")
                            val netflixAppIntent = Intent(Intent.ACTION_SEARCH)
                            // The explicit component is started without an installation check. If
                            // the component is absent, startActivity throws, and the catch below
                            // only logs it, so this screen stays open and no service starts.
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
                            // The web page view is pinned to this package, so only that browser
                            // handles it rather than a chooser.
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
                                // If setupKinomap throws, the error is only logged and the launch
                                // still continues with the intent resolved above. Because
                                // clickCameFrom is assigned after the setup call, a throw leaves
                                // it unchanged.
                                ErgoApplication.setupKinomap()
                                clickCameFrom = getString(R.string.kinoMap)
                            } catch (ex: Exception) {
                                Timber.e(ex, "Error setting up Kinomap")
                            }

                            kinomapAppIntent
                        }
                        "ard" -> {
                            Timber.i("Entertainment -- intent for ARD Mediathek")
                            val ardAppIntent = packageManager.getLaunchIntentForPackage("de.swr.avp.ard")
                            // getLaunchIntentForPackage returns null when the package is not
                            // installed, and this check turns that case into a toast instead of a
                            // launch.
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
                            // An unknown key gives a null intent, and the startActivity call below
                            // then runs inside its own try.
                            Timber.e("Invalid package name")
                            null
                        }
                    }

                    // The steps run in this order: start the external app, record the workout or
                    // the flag, start the service, then finish this screen. If startActivity
                    // throws, none of the later steps happen.
                    try {
                        Timber.i("Entertainment -- open the entertainment and start the foreground service")
                        startActivity(intent)
                        // From the workout UI, a standard interval workout with an empty name is
                        // registered before the service starts. From the apps screen, only
                        // clickedFromAppsFrag is set.
                        if (normalWorkout) {
                            ErgoApplication.setWorkout(
                                Workout(
                                    WorkoutIntervalConfig.Standard(),
                                    ""
                                )
                            )
                        } else {
                            clickedFromAppsFrag = true
                        }
                        // For the kinoMap entry, the service starts 3000 ms after the launch; for
                        // every other app it starts at once. Handler() here binds to the main
                        // looper because this code runs inside runOnUiThread.
                        if (clickCameFrom == getString(R.string.kinoMap)) {
                            Handler().postDelayed({
                                ErgoApplication.getInstance()?.startService()
                            }, 3000)
                        } else {
                            ErgoApplication.getInstance()?.startService()
                        }

                        // This screen is closed only after the external app has been started, so a
                        // failed start leaves it open.
                        this@entertainmentBannerClicked.finish()
                    } catch (e: Exception) {
                        Timber.w(e, "Error opening foreground service")
                    }
                } else {
                    // Without overlay permission, nothing is launched. If the user accepts the
                    // dialog, the system overlay-permission screen for this package opens, and the
                    // banner must then be tapped again.
                    screenOverlayPermissionDialog(this@entertainmentBannerClicked) { isAllowed ->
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
        isSystemAlertWindowAllowed(this.packageName) { overlayAllowed ->
            runOnUiThread {
                if (overlayAllowed) {
                    // The keys here are display names such as "Prime Video" or "Youtube", not the
                    // short keys that entertainmentBannerClicked uses. Unlike that function, this
                    // path registers no workout, writes no ErrorLogStorage entries and does not
                    // finish the activity.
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
                                // clickCameFrom is set before the setup call, so the 3000 ms
                                // service delay below still applies even if setupKinomap throws.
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

                        "Dazn" -> {
                            Timber.i("Entertainment -- intent for Dazn")
                            val daznAppIntent =
                                packageManager.getLaunchIntentForPackage(daznPackageName)
                            if (daznAppIntent == null) {
                                Timber.w("Dazn not installed; showing toast")
                                showAppNotInstalledToast()
                                return@runOnUiThread
                            }
                            // This entry stores the display name it was called with, rather than a
                            // string resource, as clickCameFrom.
                            clickCameFrom = packageName
                            daznAppIntent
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
                    // Only the service start follows the launch here. If startActivity throws, the
                    // service is not started.
                    try {
                        Timber.i("Entertainment -- open the entertainment and start the foreground service")
                        startActivity(intent)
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
                    screenOverlayPermissionDialog(this@selectedEntertainmentStart) { isAllowed ->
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

/**
 * This non-cancelable dialog is shown the first time a banner is tapped. Okay saves a clicked flag
 * for the banner's title. For the browser title it opens that app directly; for every other title
 * it hands control back through isBannerClicked.
 */
fun Activity.showBannerFirstClickDialog(title: String, descriptionText: String, isBannerClicked: ((Boolean) -> Unit)?, normalWorkout: Boolean){
    val binding = DialogGenExtendedBinding.inflate(LayoutInflater.from(this))
    val dialog = Dialog(this, R.style.DialogTheme)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setCancelable(false)
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog.setContentView(binding.root)
    Timber.i("clicked banner title is %s ", title)
    binding.dialogDescription.text = descriptionText
    binding.dialogHeading.text = title

    binding.tvOkay.setOnClickListener {
        // Maps the banner title to the preference key that remembers the banner was clicked
        val settingKeyToBeSet = when(title){
            getString(R.string.videofeature_dialog_netflix_title) -> R.string.pref_key_netflix_banner_clicked
            getString(R.string.videofeature_dialog_youtube_title) -> R.string.pref_key_youtube_banner_clicked
            getString(R.string.videofeature_dialog_amazon_title) -> R.string.pref_key_amazon_banner_clicked
            getString(R.string.videofeature_dialog_chrome_title) -> R.string.pref_key_google_banner_clicked
            getString(R.string.videofeature_dialog_ard_title) -> R.string.pref_key_ard_banner_clicked
            getString(R.string.videofeature_dialog_zdf_title) -> R.string.pref_key_zdf_banner_clicked
            getString(R.string.videofeature_dialog_embedded_kinomap_title) -> R.string.pref_key_kinomap_embedded_banner_clicked
            else -> null
        }

        // A title that is not listed above gives a null key, so the dialog just closes: no flag is
        // stored and no callback runs.
        settingKeyToBeSet?.let { key ->
            EntertainmentStorage.setClickedBanner(key, true)

            // The browser banner is launched directly with the "chrome" key, while the caller
            // decides what happens for the other banners.
            if (title == getString(R.string.videofeature_dialog_chrome_title)) {
                entertainmentBannerClicked(normalWorkout, "chrome")
            } else {
                isBannerClicked?.invoke(true)
            }
        }
        Timber.i("Entertainment -- banner clicked first time okay button clicked")
        dialog.dismiss()
    }
    binding.tvCancel.setOnClickListener {
        dialog.dismiss()
        Timber.i("Entertainment -- banner clicked first time cancel button clicked")
    }
    // The guard avoids calling show() on a dialog that is already visible. This instance was just
    // created, so the check normally passes.
    if (!dialog.isShowing)
        dialog.show()
}

/**
 * The Okay button downloads the updater to /ergoUpdater/ErgoNewUpdaterKinomap.apk under the title
 * "ergoupdater". A null or blank URL is rejected inside downloadApplicationFromUrl before anything
 * is shown.
 */
fun Context.installErgoUpdaterDialog(downloadURL: String?){
    Timber.i("Ergo updater install dialog is inflated...")
    val binding = DialogGenBinding.inflate(LayoutInflater.from(this))
    val dialog = Dialog(this, R.style.DialogTheme)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setCancelable(false)
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog.setContentView(binding.root)

    binding.dialogDescription.text = getString(R.string.videofeature_dialog_ergoupdater_description)
    binding.dialogHeading.text = getString(R.string.videofeature_dialog_ergoupdater_title)

    binding.tvOkay.setOnClickListener {
        dialog.dismiss()
        Timber.i("Downloading the ergo updater")
         // For the "ergoupdater" title, unRegisterCallbackShowProgress only hides the overlay.
         // This download therefore leaves the file on disk and installs nothing by itself.
         downloadApplicationFromUrl(downloadURL, "/ergoUpdater", "ErgoNewUpdaterKinomap.apk", "ergoupdater")
    }
    binding.tvCancel.setOnClickListener {
        dialog.dismiss()
        Timber.w("installErgoUpdaterDialog cancel button clicked")
    }
    if(!dialog.isShowing)
        dialog.show()
    }

/**
 * The Okay button enables root through DisplayAccess and then opens the system app-details screen
 * for the given package. Cancel only closes the dialog.
 */
fun Activity.openAppDetailDialog(packageName: String){
    Timber.i("open app detail dialog inflated")
    val binding = DialogGenBinding.inflate(LayoutInflater.from(this))
    val dialog = Dialog(this, R.style.DialogTheme)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setCancelable(false)
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog.setContentView(binding.root)

    binding.dialogDescription.text = getString(R.string.open_app_detail_description)
    binding.dialogHeading.text = getString(R.string.info)

    binding.tvOkay.setOnClickListener {
        dialog.dismiss()
        Timber.i("open app detail dialog okay button clicked and now opening the app details")
        // Root is enabled before the settings screen opens.
        DisplayAccess.enableRoot(true)
        openAppDetailsSettings(packageName)
    }
    binding.tvCancel.setOnClickListener {
        dialog.dismiss()
        Timber.w("open app detail dialog cancel button clicked")
    }
    if(!dialog.isShowing)
        dialog.show()
    }

private fun Activity.openAppDetailsSettings(packageName: String) {
    Timber.i("open app detail code is running...")
    val intent = Intent().apply {
        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        data = Uri.fromParts("package", packageName, null)
    }
    // Starting the screen for a result routes its return to this activity's onActivityResult under
    // INSTALL_REQUEST_CODE_UNINSTALL.
    startActivityForResult(intent, INSTALL_REQUEST_CODE_UNINSTALL)
}

/**
 * Returns true when context or the package name is null; only a NameNotFoundException from
 * getPackageInfo yields false.
 */
fun isPackageInstalled(context: Context?, packageName: String?): Boolean {
    val packageManager: PackageManager? = context?.packageManager
    var foundPackage = true
    if (packageName != null && packageManager != null) {
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
        } catch (e: PackageManager.NameNotFoundException) {
            foundPackage = false
        }
    }
    return foundPackage
}

// Downloads the file at fileUrl into appFolderName on external storage in the background,
// reporting progress through the callbacks above and installing the app once finished.
fun Context.downloadApplicationFromUrl(fileUrl: String?,
                                       appFolderName: String,
                                       downloadedFileName: String,
                                       downloadTitle: String) {
    // A null or blank URL returns before any shared state changes: no duplicate key is recorded
    // and no progress overlay appears.
    if (fileUrl.isNullOrBlank()) {
        Timber.e("Download aborted: empty url for %s", downloadedFileName)
        return
    }

    // The target is the external storage root, then the folder, then the file name. For example,
    // "/amazonApk" plus "amazon.apk" gives the same path that getApkFile("/amazonApk",
    // "amazon.apk") builds, which the install and delete helpers rely on.
    val appFolder = File(Environment.getExternalStorageDirectory(), appFolderName)
    val localFile = File(appFolder, downloadedFileName)
    val downloadKey = localFile.absolutePath
    // The absolute path is the key for deduplication. A second request for the same file while the
    // first is still running is ignored, and the finally block below removes the key.
    if (!inProgressDownloads.add(downloadKey)) {
        Timber.w("Download already in progress for %s, ignoring duplicate request", downloadKey)
        return
    }

    // The coroutine runs on its own IO scope, not bound to any screen lifecycle. The captured
    // Context is later used for the install that follows the download.
    CoroutineScope(Dispatchers.IO).launch {
        try {
            Timber.i("Starting download for: %s", downloadedFileName)
            // The overlay is requested from the IO thread. The lambda that
            // showProgressDownloadingApk installs posts the visibility change to the UI thread.
            registerCallbackShowProgress(downloadTitle)

            if (!appFolder.exists()) {
                val folderCreated = appFolder.mkdirs()
                Timber.i("App folder created: %s, Path: %s", folderCreated, appFolder.absolutePath)
            } else {
                Timber.i("App folder already exists: %s", appFolder.absolutePath)
            }

            // If mkdirs failed, the path is not a directory, and this exception sends control into
            // the catch block for the usual cleanup.
            if (!appFolder.isDirectory) {
                throw IOException("Download folder unavailable: ${appFolder.absolutePath}")
            }

            // Each download builds its own client. The five-minute read timeout bounds a single
            // blocking read, while the one-minute check in the loop below only measures gaps
            // between reads that have completed.
            val client = OkHttpClient.Builder()
                .readTimeout(5, TimeUnit.MINUTES)
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build()

            // Any earlier copy is removed before the request, so a failed request leaves no stale
            // file for isAppDownloaded to find.
            if (localFile.exists()) {
                val deleted = localFile.delete()
                Timber.i("Deleted existing file to redownload fresh copy: $deleted")
            }

            val request = Request.Builder()
                .url(fileUrl)
                .build()

            val call = client.newCall(request)
            // The call is stored before it executes, so checkProgressIfStuck can cancel it while
            // execute is still blocking.
            downloadingCall = call
            // The call runs synchronously under Firebase Performance monitoring, and use closes
            // the response in every case.
            FirebasePerfOkHttpClient.execute(call).use { response ->
                val body = response.body
                // On a failed response, backBtnClickable is set to true first, so the unregister
                // that follows only hides the overlay and does not install. The throw then leads
                // into the catch and finally blocks as well.
                if (!response.isSuccessful || body == null) {
                    Timber.e("Failed to download file. Response: %s", response)
                    backBtnClickable = true
                    unRegisterCallbackShowProgress(downloadTitle, this@downloadApplicationFromUrl, fileUrl)
                    throw IOException("Unexpected response: $response")
                }

                val fileSize = body.contentLength()
                Timber.i("File size to download: %d bytes", fileSize)
                // The announced size is stored before streaming starts. contentLength is -1 when
                // the server sends no length.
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
                            // The percentage comes from bytes read so far over the total. For
                            // example, 12,500,000 of 50,000,000 bytes gives 25.0, which rounds to
                            // 25.
                            val progress = (totalBytesRead.toFloat() / fileSize) * 100
                            val progressInPercentage = progress.roundToInt()
                            Timber.d("Download progress: %d%%", progressInPercentage)
                            // This reports progress on every buffer chunk, so the receiving lambda
                            // runs very often and must stay cheap.
                            showDownloadingProgressNumber?.invoke(progressInPercentage)

                            // Abort when more than a minute passes between two chunks
                            val now = System.currentTimeMillis()
                            // If more than 60000 ms pass between two completed reads, the download
                            // counts as stalled and the thrown exception deletes the partial file.
                            if (now - lastProgressUpdate > 60000) {
                                Timber.e("Download stalled for too long, aborting.")
                                throw IOException("Download stalled.")
                            }
                            lastProgressUpdate = now
                        }
                        // The buffered bytes are flushed before the stream closes, so the file on
                        // disk is complete before any install reads it.
                        outputStream.flush()
                    }
                }
                // A successful transfer does nothing more here. The unregister call in the finally
                // block starts the install when backBtnClickable is false.
                Timber.i("Download completed successfully: %s", localFile.absolutePath)
            }
        } catch (e: Exception) {
            // This catches every failure, including an IOException caused by cancelling the call.
            // backBtnClickable is set to true so the unregister only hides the overlay and does
            // not install.
            Timber.e(e, "Downloading file failed")
            backBtnClickable = true
            unRegisterCallbackShowProgress(downloadTitle, this@downloadApplicationFromUrl, fileUrl)
            // The partial file is deleted so that isAppDownloaded and the install helpers never
            // see a truncated package.
            if (localFile.exists()) {
                val deleted = localFile.delete()
                if (deleted) {
                    Timber.i("Deleted partial download: %s", localFile.absolutePath)
                }
            }
        } finally {
            // The finally block always runs. It frees the deduplication key and calls unregister
            // again; on success this is the only unregister call and the place where installation
            // starts.
            inProgressDownloads.remove(downloadKey)
            unRegisterCallbackShowProgress(downloadTitle, this@downloadApplicationFromUrl, fileUrl)
            Timber.i("Download process finalized for: %s", downloadedFileName)
        }
    }
}

/**
 * Each of the eight known titles passes its own name to the overlay callback. Any other title
 * shows nothing.
 */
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

/**
 * The overlay is hidden for each known title. For the app titles except "ergoupdater", the package
 * at that title's fixed path is then installed, but only when a context exists and
 * backBtnClickable is false.
 */
private fun unRegisterCallbackShowProgress(downloadTitle: String, context: Context?, downloadLink: String) {
    Timber.w("unregistering the callbacks to show the downloading progress %s ", downloadTitle)
    when (downloadTitle) {
        "amazon" -> {
            showDownloadingAppsProgress?.invoke(false, "amazon")

            // While backBtnClickable is true, as after a failure or a plain first download, the
            // downloaded file stays on disk without being installed.
            if (context != null && !backBtnClickable) {
                val amazonStoreFile = getApkFile("/amazonApk", "amazon.apk")
                installPackage(amazonStoreFile, context, "amazon", downloadLink)
            }
        }

        "chrome" -> {
            showDownloadingAppsProgress?.invoke(false, "chrome")

            if (context != null && !backBtnClickable) {
                val chromeFileDownloaded = getApkFile("/chromeApk", "chrome.apk")
                installPackage(chromeFileDownloaded, context, "chrome", downloadLink)
            }
        }

        "youtube" -> {
            showDownloadingAppsProgress?.invoke(false, "youtube")

            if (context != null && !backBtnClickable) {
                val youTubeFileDownloaded = getApkFile("/youtubeApk", "youtube.apk")
                installPackage(youTubeFileDownloaded, context, "youtube", downloadLink)
            }
        }

        "ard" -> {
            showDownloadingAppsProgress?.invoke(false, "ard")

            if (context != null && !backBtnClickable) {
                val ardFileDownloaded = getApkFile("/ardApk", "ard.apk")
                installPackage(ardFileDownloaded, context, "ard", downloadLink)
            }
        }

        "zdf" -> {
            showDownloadingAppsProgress?.invoke(false, "zdf")

            if (context != null && !backBtnClickable) {
                val zdfFileDownloaded = getApkFile("/zdfApk", "zdf.apk")
                installPackage(zdfFileDownloaded, context, "zdf", downloadLink)
            }
        }
        "kinomapEmbedded" -> {
            showDownloadingAppsProgress?.invoke(false, "kinomapEmbedded")

            if (context != null && !backBtnClickable) {
                val kinomapEmbeddedFileDownloaded = getApkFile("/kinomapEmbeddedApk", "kinomap_embedded.apk")
                installPackage(kinomapEmbeddedFileDownloaded, context, "kinomapEmbedded", downloadLink)
            }
        }
        "ergoupdater" -> {
            // The updater title only hides the overlay. Its file is installed through other paths,
            // such as installApplication with the "ergoupdater" key.
            showDownloadingAppsProgress?.invoke(false, "ergoupdater")
        }
        "netflix" -> {
            showDownloadingAppsProgress?.invoke(false, "netflix")
            if (context != null && !backBtnClickable) {
                // The "netflix" package is stored as app.apk. This name must match
                // downloadClickedEntertainmentApplication, isAppDownloaded, getFileForPackageName
                // and deleteRecursiveNetflix, or the file will not be found.
                val netflixFileDownloaded = getApkFile("/netflixApk", "app.apk")
                installPackage(netflixFileDownloaded, context, "netflix", downloadLink)
            }
        }
    }
}

/**
 * With a null context, nothing is shown. The dialog plays an animation, Okay calls the callback
 * with true, and Cancel closes it without calling back at all.
 */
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
                // The callback runs before dismiss, so code inside it still sees the dialog open.
                isOkayClicked(true)
                dialog.dismiss()
                Timber.w("explain install updater dialog okay button clicked")
            }

            // Cancel never calls isOkayClicked, so the caller hears nothing when the user
            // declines.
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

private fun explainInstallationUpdaterOkayClicked(
    function: ((Boolean) -> Unit)?,
    dialog: Dialog,
    view: View?
) {
    function?.invoke(true)
    dialog.dismiss()
    Timber.i("explain install updater dialog okay button clicked")
}

/**
 * checkProgressIfStuck shows this dialog after it cancels a stalled download. A BadTokenException
 * from a window that is already gone is caught and logged.
 */
fun showNetflixProgressDialog(context: Context?, isOkayClicked: ((Boolean) -> Unit)?) {
    if (context != null) {
        try {
            Timber.i("inflate netflix progress dialog")
            val inflater = LayoutInflater.from(context)
            val binding = DialogGenBinding.inflate(inflater)
            val dialog = Dialog(context, R.style.DialogTheme)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(false)
            val window = dialog.window
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            dialog.setContentView(binding.root)

            // Cancel is hidden, and the dialog cannot be cancelled by tapping outside it, so Okay
            // is the only way to close it.
            binding.tvCancel.visibility = View.GONE

            binding.dialogDescription.text =
                context.getString(R.string.check_network_desc)

            binding.dialogHeading.text =
                context.getString(R.string.information)

            binding.tvOkay.setOnClickListener {
                dialog.dismiss()
                Timber.i("netflix progress dialog okay button clicked")
                isOkayClicked?.invoke(true)
                // The downloaded flag in EntertainmentStorage is reset to false after the caller's
                // callback has run.
                EntertainmentStorage.setApkDownloaded(false)
            }
            if (!dialog.isShowing) {
                dialog.show()
            }
        } catch (e: WindowManager.BadTokenException) {
            Timber.e(
                e,
                " bad window token exception when showing the dialog for ergo updater installer"
            )
        }
    }
}

/*dialogue boxes*/
fun Activity.entertainmentOperationSelectionDialog(selectedBannerPackageName: String){
    // This long-press dialog is keyed by the full package name. Every action except Update closes
    // the dialog itself.
    try {
        Timber.i("inflating entertainment long press banner dialog")
        val inflater = LayoutInflater.from(this)
        val binding = DialogEntertainmentSelectionOperationBinding.inflate(inflater)
        val dialog =
            this.let { Dialog(this, R.style.DialogThemeBig) }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


        dialog.setContentView(binding.root)

        binding.dialogDescription.text = this.getString(R.string.entertainment_long_click_dialog_msg)
        binding.dialogHeading.text = this.getString(R.string.entertainment_long_click_dialog_title)

        binding.tvClearCache.setOnClickListener {
            // Root is enabled before clearCache, which runs its command through su.
            DisplayAccess.enableRoot(true)

            Timber.i("clearing cache of app %s", selectedBannerPackageName)
            // clearCache waits for the su process to exit, so the click thread stays blocked until
            // the package data is cleared.
            clearCache(selectedBannerPackageName)
            dialog.dismiss()
        }

        binding.tvStop.setOnClickListener {
            // forceStopWithAdb also waits for its su process to exit before the dialog closes.
            forceStopWithAdb(selectedBannerPackageName)
            dialog.dismiss()
        }

        //Update
        binding.tvUpdate.setOnClickListener{
            // clearing cache for not getting old downloadlink
            EntertainmentCacheManager.clearCache(this)

            // The cache is cleared first, so fetchEntertainmentUpdates skips it and reads
            // Firebase, which yields current download links. The dialog is handed to
            // OperationSelectionCallback and is not dismissed here.
            fetchEntertainmentUpdates(OperationSelectionCallback(dialog, this, selectedBannerPackageName))

        }

        //clear
        binding.tvClear.setOnClickListener {

            Timber.i("clearing the app from storage %s", selectedBannerPackageName)

            // Full package names map to the matching delete helper. For any other name nothing is
            // deleted, but the dialog still closes.
            when(selectedBannerPackageName){
                "com.google.android.youtube" -> deleteRecursiveYoutube()
                "de.swr.avp.ard" -> deleteRecursiveArd()
                "com.kinomap.training.embedded" -> deleteRecursiveKinomapEmbedded()
                "com.android.chrome" -> deleteRecursiveChrome()
                "com.netflix.mediaclient" -> deleteRecursiveNetflix()
                "com.amazon.avod.thirdpartyclient" -> deleteRecursiveAmazon()
                "com.zdf.android.mediathek" -> deleteRecursiveZdf()
            }
            dialog.dismiss()
        }

        binding.tvCancel.setOnClickListener {
            dialog.cancel()
        }

        //uninstalling
        binding.tvUninstall.setOnClickListener{
            // A second dialog opens, which leads to the system app-details screen; this one closes
            // straight away.
            this.openAppDetailDialog(selectedBannerPackageName)
            Timber.i("uninstalling the app %s", selectedBannerPackageName)
            dialog.dismiss()
        }

        // && binds tighter than ||, so the dialog shows when it is not showing and the package is
        // installed, or whenever a downloaded package file exists, whatever the showing state.
        if (!dialog.isShowing && isPackageInstalled(this, selectedBannerPackageName) || isAppDownloaded(selectedBannerPackageName)) {
            dialog.show()
        }

    } catch (e: WindowManager.BadTokenException) {
        Timber.e(e, " bad window token exception when showing the dialog for ergo updater installer")
    }
}

/**
 * The command string is split on whitespace by Runtime.exec, and the call waits for the process to
 * finish. The exit code is never read, and exceptions only print a stack trace.
 */
fun forceStopWithAdb(packageName: String){
    try{
        val p: Process = Runtime.getRuntime().exec ("su -c am force-stop $packageName");
        p.waitFor();
    } catch (e: Exception) {

        e.printStackTrace();

    }
}

/**
 * Three cases: no latest version shows "no update found"; a version string equal to the installed
 * one shows "already updated"; any other string offers an update. For example, "5.3" against "5.2"
 * offers it, and so does any other difference, because only string equality is tested.
 */
fun offerUpdateIfAvailable(
    latestVersion: String?,
    downloadLink: String?,
    versionName: String,
    mContext: Activity,
    packageName: String
) {
    if (latestVersion.isNullOrEmpty()) {
        SettingsNotification.makeText(
            mContext,
            mContext.getString(R.string.information),
            mContext.getString(R.string.no_update_found),
            1000)
    } else if (latestVersion == versionName) {
        SettingsNotification.makeText(
            mContext,
            mContext.getString(R.string.information),
            mContext.getString(R.string.already_updated),
            1000)
    }
    else {
        // updateInstalledApps asks the user. Only an answer of true starts the download.
        updateInstalledApps(mContext, packageName) {
            if (it) {
                Timber.i("downloading the update for application %s ", packageName)
                downloadLink?.let { link ->
                    downloadClickedEntertainmentApplication(mContext, packageName, link)
                }
                // backBtnClickable is set to false right after the download coroutine is launched.
                // The coroutine reads it in its finally block only after the transfer ends, so a
                // completed download proceeds to installation.
                backBtnClickable = false
            }
        }
    }

}

/**
 * This only checks whether a package file exists at the fixed path for a full package name.
 * Unknown names return false, and partial files do not survive a failed download.
 */
fun isAppDownloaded(packageName: String): Boolean{
    return when(packageName){
            "com.google.android.youtube" -> getApkFile("/youtubeApk", "youtube.apk").exists()
            "de.swr.avp.ard" -> getApkFile("/ardApk", "ard.apk").exists()
            "com.kinomap.training.embedded" -> getApkFile("/kinomapEmbeddedApk", "kinomap_embedded.apk").exists()
            "com.android.chrome" -> getApkFile("/chromeApk", "chrome.apk").exists()
            "com.netflix.mediaclient" -> getApkFile("/netflixApk", "app.apk").exists()
            "com.amazon.avod.thirdpartyclient" -> getApkFile("/amazonApk", "amazon.apk").exists()
            "com.zdf.android.mediathek" -> getApkFile("/zdfApk", "zdf.apk").exists()
        else -> false
    }
}

// Checks RC + SDK >= 24.
fun isArdMediathekAvailable(): Boolean = ARD_MEDIATHEK_ENABLED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

/**
 * This mirrors isArdMediathekAvailable. The app is offered only when the remote flag is on and the
 * device runs API 24 or higher.
 */
fun isZdfMediathekAvailable(): Boolean = ZDF_MEDIATHEK_ENABLED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

/**
 * Entries are appended in this order: the updater banner when needed, the browser always, then the
 * other apps. On the apps screen (normalWorkout false), apps that are not installed are left out.
 * The same list instance is returned, and a null list stays null.
 */
fun addDataToModel(
    context: Context,
    updatedApk: Boolean,
    modelList: ArrayList<EntertainmentModel>?,
    normalWorkout: Boolean
):ArrayList<EntertainmentModel>?{
    val isNetflixInstalled = isPackageInstalled(context, "com.netflix.mediaclient")
    val isAmazonInstalled = isPackageInstalled(context, "com.amazon.avod.thirdpartyclient")
    val isYoutubeInstalled = isPackageInstalled(context,"com.google.android.youtube")
    val isChromeInstalled = isPackageInstalled(context,"com.android.chrome")
    val isArdInstalled = isPackageInstalled(context,"de.swr.avp.ard")
    val isZdfInstalled = isPackageInstalled(context,"com.zdf.android.mediathek")
    val isKinomapEmbeddedInstalled = isPackageInstalled(context, "com.kinomap.training.embedded")

    // The updater banner and the permission check apply only on 12V tablets.
    if(ErgoApplication.is12VTablet()) {
        val ergoNewUpdaterKinomapExists = getApkFile("/ergoUpdater", "ErgoNewUpdaterKinomap.apk").exists()
        val netflixPermitted = isAppPermittedByUpdater(context, "com.netflix.mediaclient")
        val kinomapPermitted = isAppPermittedByUpdater(context, "com.kinomap.training.embedded")
        // isErgoUpdaterFileComplete is true only for a file larger than 57 whole MB. The block
        // below runs when that check, the file's presence or either updater permission fails.
        val ergoUpdaterFileComplete = isErgoUpdaterFileComplete()
        val isErgoUpdaterInstalledResult = isPackageInstalled(context, "tools.augletics.ergoupdater")

        // APK not in storage OR NOT PERMITTED by updater OR wrong file size
        if (!ergoUpdaterFileComplete || !ergoNewUpdaterKinomapExists || !netflixPermitted || !kinomapPermitted) {
            // Check if Ergo Updater is installed but permissions are missing
            if (isErgoUpdaterInstalledResult && (!netflixPermitted || !kinomapPermitted)) {
                // If the updater is installed but lacks a permission, a dialog explains this
                // instead of adding a banner. Accepting it finishes the hosting activity when the
                // context is an Activity.
                showErgoUpdaterPermissionDialog(context) { dialogAccepted ->
                    if (dialogAccepted) {
                        (context as? Activity)?.finish()
                    }
                }
                // The permission dialog handles instructing the user, so no install banner is added.
                Timber.i("Ergo Updater is installed but permissions for Netflix/Kinomap are missing. Attempting to launch updater to fix.")
            } else {
                // Remove the old updater APK and show the install banner.
                if (getApkFile("/ergoUpdater", "ErgoNewUpdater.apk").exists()){
                    // The older updater file name is removed before the install banner for the
                    // current one is added.
                    val oldApk = getApkFile("/ergoUpdater", "ErgoNewUpdater.apk")
                    deleteRecursive(oldApk)
                }
                // The updater entry always reports itself as not installed; only updatedApk passes
                // through from the caller.
                modelList?.add(
                    EntertainmentModel(
                        context.getString(R.string.videofeature_banner_ergoupdater_title),
                        context.getString(R.string.videofeature_banner_ergoupdater_description),
                        R.drawable.logo_schriftzug,
                        "tools.augletics.ergoupdater",
                        updatedApk,
                        false
                    )
                )
                Timber.i("Adding install Ergo Updater banner (reason: not installed, APK issue, or other non-permission related issue).")
            }
        }
    }

    // Chrome - Always add
    modelList?.add(
        EntertainmentModel(
            context.getString(R.string.videofeature_banner_chrome_title),
            context.getString(R.string.videofeature_banner_chrome_description),
            R.drawable.ic_chrome,
            "com.android.chrome",
            updatedApk,
            isChromeInstalled
        )
    )

    // YouTube - Add if installed or normal workout
    if (!normalWorkout && !isYoutubeInstalled) {
        Timber.d("Apps fragment and amazon is not installed")
    } else {
        // The same rule applies to the next entries: an app is skipped only when the list is for
        // the apps screen and the app is not installed.
        modelList?.add(
            EntertainmentModel(
                context.getString(R.string.videofeature_banner_youtube_title),
                context.getString(R.string.videofeature_banner_youtube_description),
                R.drawable.ic_youtube,
                "com.google.android.youtube",
                updatedApk,
                isYoutubeInstalled
            )
        )
    }

    // Netflix - Add if installed or normal workout
    if (!normalWorkout && !isNetflixInstalled) {
        Timber.d("Apps fragment and netflix is not installed")
    } else {
        modelList?.add(
            EntertainmentModel(
                context.getString(R.string.videofeature_banner_netflix_title),
                context.getString(R.string.videofeature_banner_netflix_description),
                R.drawable.ic_netflix,
                "com.netflix.mediaclient",
                updatedApk,
                isNetflixInstalled
            )
        )
    }

    // Amazon Prime - Add if installed or normal workout
    if (!normalWorkout && !isAmazonInstalled) {
        Timber.d("Apps fragment and amazon is not installed")
    } else {
        modelList?.add(
            EntertainmentModel(
                context.getString(R.string.videofeature_banner_amazon_title),
                context.getString(R.string.videofeature_banner_amazon_description),
                R.drawable.amazon_prime_video_icon,
                "com.amazon.avod.thirdpartyclient",
                updatedApk,
                isAmazonInstalled
            )
        )
    }

    // ARD Mediathek - Add if enabled (RC + SDK >= N) and (installed or normal workout)
    if (isArdMediathekAvailable()) {
        // ARD is gated twice: first by remote flag and SDK level, then by the same
        // installed-or-workout rule as the other apps.
        if (!normalWorkout && !isArdInstalled) {
            Timber.d("Apps fragment and ARD Mediathek is not installed")
        } else {
            modelList?.add(
                EntertainmentModel(
                    context.getString(R.string.videofeature_banner_ard_title),
                    context.getString(R.string.videofeature_banner_ard_description),
                    R.drawable.ic_ard_media,
                    "de.swr.avp.ard",
                    updatedApk,
                    isArdInstalled
                )
            )
            Timber.i("Added ARD Mediathek to the entertainment list")
        }
    } else {
        Timber.i("Not showing ARD Mediathek - rcEnabled=%s, sdk=%d (min=%d)", ARD_MEDIATHEK_ENABLED, Build.VERSION.SDK_INT, Build.VERSION_CODES.N)
    }

    // ZDF Mediathek - Add if enabled (RC + SDK >= N) and (installed or normal workout)
    if (isZdfMediathekAvailable()) {
        if (!normalWorkout && !isZdfInstalled) {
            Timber.d("Apps fragment and ZDF Mediathek is not installed")
        } else {
            modelList?.add(
                EntertainmentModel(
                    context.getString(R.string.videofeature_banner_zdf_title),
                    context.getString(R.string.videofeature_banner_zdf_description),
                    R.drawable.ic_zdf_mediathek,
                    "com.zdf.android.mediathek",
                    updatedApk,
                    isZdfInstalled
                )
            )
            Timber.i("Added ZDF Mediathek to the entertainment list")
        }
    } else {
        Timber.i("Not showing ZDF Mediathek - rcEnabled=%s, sdk=%d (min=%d)", ZDF_MEDIATHEK_ENABLED, Build.VERSION.SDK_INT, Build.VERSION_CODES.N)
    }

    // Kinomap Embedded - Add if (installed or normal workout) and enabled in experimental settings
    if (!isKinomapEmbeddedInstalled && !normalWorkout) {
        Timber.d("Apps fragment and kinomap is not installed")
    } else if (EntertainmentStorage.isKinomapEmbeddedAppEnabled()) {
        // This is reached only when the app is installed or the list is for a workout. The
        // experimental setting then decides whether the entry is added at all.
        modelList?.add(
            EntertainmentModel(
                context.getString(R.string.kinoMap),
                context.getString(R.string.videofeature_banner_embedded_kinomap_description),
                R.drawable.kinomap,
                "com.kinomap.training.embedded",
                updatedApk,
                isKinomapEmbeddedInstalled
            )
        )
        Timber.i("Added kinomap to the list! ")
    } else {
        Timber.i("Not showing kinomap option - its disabled in experimental settings")
    }
    
    // The list passed in is returned after being appended to. Callers assign it back and pass it
    // on to setAdapterListData.
    return modelList
}

/**
 * This sets the overlay's visibility and its "please wait" text. If the activity reference is null
 * or cleared, the text becomes null, which shows as empty.
 */
fun noDataView(visibility: Int, progressText: TextView, progressLayout: ConstraintLayout, context: WeakReference<Activity>?) {
    progressLayout.visibility = visibility
    progressText.text = context?.get()?.getString(R.string.please_wait)
}

/**
 * The "installing" notice appears first, even if the file is missing. For each known key, the
 * file's MD5 is compared with outerAppsVersionModel: a match installs the file, while a mismatch
 * deletes it, reports corruption and downloads again. Keys without a branch do nothing after the
 * notice.
 */
fun installPackage(
    fileDownloaded: File,
    context: Context?,
    packageName: String,
    downloadLink: String?
) {
    showNotfInstallingApp(context)
    if (fileDownloaded.exists() && fileDownloaded.isFile) {
        // getMd5 hands back the checksum in a callback. Every branch below compares it with the
        // remote entry for the same key.
        fileDownloaded.getMd5 { md5String ->
            Timber.d("Downloaded MD5 checksum: %s", md5String)
            if (packageName == "youtube") {
                if (outerAppsVersionModel?.getAppData("youtube")?.md5 == md5String) {
                    installUpdatedApps(
                        fileDownloaded,
                        context,
                        packageName,
                        false
                    ) { _, message ->
                        context?.let { Toast.makeText(it, message, Toast.LENGTH_LONG).show() }
                    }
                    Timber.i("Downloaded youtube file is correct -  installing.... ")
                } else {
                    // After a mismatch, the file is downloaded again under the same key. The new
                    // download installs again when it finishes only while backBtnClickable is
                    // still false.
                    showNotfFileCorrupted(context)
                    deleteRecursiveYoutube()
                    downloadLink?.let {
                        downloadClickedEntertainmentApplication(
                            context, packageName, it
                        )
                    }
                    Timber.e(
                        "Downloaded youtube file corrupted md5_local = %s md5_remote = %s",
                        md5String, outerAppsVersionModel?.getAppData("youtube")?.md5
                    )
                }
            }
            // "ergoupdater" is the only key installed with launchAppOnInstall set to true, so
            // installUpdatedApps also finishes the calling activity.
            if (packageName == "ergoupdater") {
                if (outerAppsVersionModel?.getAppData("ergoupdater")?.md5 == md5String) {
                    installUpdatedApps(
                        fileDownloaded,
                        context,
                        packageName,
                        true
                    ) { _, message ->
                        context?.let { Toast.makeText(it, message, Toast.LENGTH_LONG).show() }
                    }
                    Timber.i("Downloaded ergoupdater file is correct - installing....")
                } else {
                    showNotfFileCorrupted(context)
                    deleteRecursiveErgo()
                    downloadLink?.let {
                        downloadClickedEntertainmentApplication(
                            context, packageName, it
                        )
                    }
                    Timber.e(
                        "Downloaded Ergo file corrupted md5_local = %s md5_remote = %s",
                        md5String, outerAppsVersionModel?.getAppData("ergoupdater")?.md5
                    )
                }
            }
            if (packageName == "netflix") {
                if (outerAppsVersionModel?.getAppData("netflix")?.md5 == md5String) {
                    installUpdatedApps(
                        fileDownloaded,
                        context,
                        packageName,
                        false
                    ) { _, message ->
                        context?.let { Toast.makeText(it, message, Toast.LENGTH_LONG).show() }
                    }
                    Timber.e("downloaded file is correct installing Netflix")
                } else {
                    showNotfFileCorrupted(context)
                    deleteRecursiveNetflix()
                    downloadLink?.let {
                        downloadClickedEntertainmentApplication(
                            context, packageName, it
                        )
                    }
                    Timber.e(
                        "Downloaded Netflix file corrupted md5_local = %s md5_remote = %s",
                        md5String, outerAppsVersionModel?.getAppData("netflix")?.md5
                    )
                }
            }
            if (packageName == "amazon") {
                if (outerAppsVersionModel?.getAppData("amazon")?.md5 == md5String) {
                    installUpdatedApps(
                        fileDownloaded,
                        context,
                        packageName,
                        false
                    ) { _, message ->
                        context?.let { Toast.makeText(it, message, Toast.LENGTH_LONG).show() }
                    }
                    Timber.i("downloaded file is correct installing Amazon")
                } else {
                    showNotfFileCorrupted(context)
                    deleteRecursiveAmazon()
                    downloadLink?.let {
                        downloadClickedEntertainmentApplication(
                            context, packageName, it
                        )
                    }
                    Timber.e(
                        "downloaded amazon file corrupted md5_local = %s md5_remote = %s",
                        md5String, outerAppsVersionModel?.getAppData("amazon")?.md5
                    )
                }
            }
            if (packageName == "chrome") {
                if (outerAppsVersionModel?.getAppData("chrome")?.md5 == md5String) {
                    Timber.i("downloaded file is correct installing Chrome")
                    // The browser package may be a single APK or a split bundle.
                    // installChromeArtifact decides which, using the link's extension and the zip
                    // contents.
                    context?.let {
                        it.installChromeArtifact(fileDownloaded, downloadLink)
                    }
                } else {
                    showNotfFileCorrupted(context)
                    deleteRecursiveChrome()
                    downloadLink?.let {
                        downloadClickedEntertainmentApplication(
                            context, packageName, it
                        )
                    }
                    Timber.e(
                        "downloaded chrome file corrupted md5_local = %s md5_remote = %s",
                        md5String, outerAppsVersionModel?.getAppData("chrome")?.md5
                    )
                }
            }
            if (packageName == "ard") {
                if (outerAppsVersionModel?.getAppData("ard")?.md5 == md5String) {
                    Timber.i("downloaded file is correct installing ARD Mediathek")
                    // installXapkArtifact needs downloadLink because a bundle is detected by the
                    // link's extension as well as by the file's contents.
                    context?.let {
                        it.installXapkArtifact(
                            file = fileDownloaded,
                            downloadLink = downloadLink,
                            appName = "ard",
                            logLabel = "ARD",
                            installFailedRes = R.string.ard_install_failed,
                            installRequestCode = INSTALL_REQUEST_CODE_ARD
                        )
                    }
                } else {
                    showNotfFileCorrupted(context)
                    deleteRecursiveArd()
                    downloadLink?.let {
                        downloadClickedEntertainmentApplication(
                            context, packageName, it
                        )
                    }
                    Timber.e(
                        "downloaded ARD Mediathek file corrupted md5_local = %s md5_remote = %s",
                        md5String, outerAppsVersionModel?.getAppData("ard")?.md5
                    )
                }
            }
            if (packageName == "zdf") {
                if (outerAppsVersionModel?.getAppData("zdf")?.md5 == md5String) {
                    Timber.i("downloaded file is correct installing ZDF Mediathek")
                    context?.let {
                        it.installXapkArtifact(
                            file = fileDownloaded,
                            downloadLink = downloadLink,
                            appName = "zdf",
                            logLabel = "ZDF",
                            installFailedRes = R.string.zdf_install_failed,
                            installRequestCode = INSTALL_REQUEST_CODE_ZDF
                        )
                    }
                } else {
                    showNotfFileCorrupted(context)
                    deleteRecursiveZdf()
                    downloadLink?.let {
                        downloadClickedEntertainmentApplication(
                            context, packageName, it
                        )
                    }
                    Timber.e(
                        "downloaded ZDF Mediathek file corrupted md5_local = %s md5_remote = %s",
                        md5String,
                        outerAppsVersionModel?.getAppData("zdf")?.md5
                    )
                }
            }
            if (packageName == "kinomapEmbedded") {
                if (outerAppsVersionModel?.getAppData("kinomapEmbedded")?.md5 == md5String) {
                    installUpdatedApps(
                        fileDownloaded,
                        context,
                        packageName,
                        false
                    ) { _, message ->
                        context?.let { Toast.makeText(it, message, Toast.LENGTH_LONG).show() }
                    }
                    Timber.i("downloaded file is correct installing Kinomap")
                } else {
                    // This mismatch branch does not delete the file first. The repeated download
                    // removes any existing copy itself before writing.
                    showNotfFileCorrupted(context)
                    downloadLink?.let {
                        downloadClickedEntertainmentApplication(
                            context, packageName, it
                        )
                    }
                    Timber.e(
                        "downloaded kinomap corrupted md5_local = %s md5_remote = %s",
                        md5String, outerAppsVersionModel?.getAppData("kinomapEmbedded")?.md5
                    )
                }
            }
        }
    }
}

/**
 * This builds the installer intent and starts it with the key's request code from appRequestCodes,
 * for example 9215 for "chrome". Keys without a code launch nothing, yet the function still sets
 * backBtnClickable and may finish the activity. Errors reach onError with a message for the user.
 */
fun installUpdatedApps(
    fileDownloaded: File,
    context: Context?,
    packageName: String,
    launchAppOnInstall: Boolean,
    onError: (Boolean, String) -> Unit
) {
    try {
        val intent: Intent
        // From API 24 a content URI is needed, because plain file URIs are refused across apps on
        // those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // With a null context the URI is null, so the intent carries no data. FileProvider
            // throws IllegalArgumentException for a file outside its configured paths, which the
            // first catch below handles.
            val uri: Uri? = context?.let {
                FileProvider.getUriForFile(
                    it, "de.zalnenia.fileprovider", fileDownloaded
                )
            }
            Timber.d(
                "Preparing install (>=N) | package=%s | file=%s | uri=%s | launchAppOnInstall=%s",
                packageName,
                fileDownloaded.absolutePath,
                uri,
                launchAppOnInstall
            )
            intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
            uri?.let {
                intent.data = it
                // Assigning flags replaces any existing flags with only the read grant, which the
                // installer needs to open the content URI.
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                // EXTRA_RETURN_RESULT asks the installer to report its outcome to
                // onActivityResult. When the app is launched after install, the result is not
                // requested.
                if (!launchAppOnInstall) {
                    intent.putExtra(Intent.EXTRA_RETURN_RESULT, true)
                }
            }
        } else {
            val uri = Uri.fromFile(fileDownloaded)
            Timber.d(
                "Preparing install (<N) | package=%s | file=%s | uri=%s | launchAppOnInstall=%s",
                packageName,
                fileDownloaded.absolutePath,
                uri,
                launchAppOnInstall
            )
            // Before API 24 the package is opened with ACTION_VIEW and the APK MIME type, using a
            // plain file URI.
            intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        Timber.i(
            "Installing package=%s | file=%s",
            packageName,
            fileDownloaded.absolutePath
        )
        appRequestCodes[packageName]?.let { code ->
            Timber.i(
                "Launching installer with requestCode=%d for package=%s",
                code,
                packageName
            )
            // With a context that is not an Activity, the safe cast yields null and nothing
            // starts, and no exception occurs to reach the fallback.
            try {
                (context as? Activity)?.startActivityForResult(intent, code)
            } catch (e: Exception) {
                // Fall back to a plain start when the installer can't be launched for a result
                Timber.w(
                    e,
                    "Fallback: starting installer without result for package=%s",
                    packageName
                )
                // The fallback starts the installer without a request code, so no result comes
                // back for this attempt.
                context?.startActivity(intent)
            }
        }
        // This runs once the installer has been started, whatever the installer later reports, so
        // the next downloads no longer auto-install.
        backBtnClickable = true
        if (launchAppOnInstall) {
            Timber.i(
                "Finishing activity after initiating install | package=%s",
                packageName
            )
            // The activity is finished only when the context is an Activity; other contexts are
            // left as they are.
            context?.finishActivity()
        }
    } catch (e: IllegalArgumentException) {
        // IllegalArgumentException here usually comes from FileProvider rejecting the path. The
        // file is deleted so the next attempt downloads it again.
        Timber.e(
            e,
            "Error while installing package=%s | file=%s",
            packageName,
            fileDownloaded.absolutePath
        )

        Timber.w(
            "IllegalArgumentException for package=%s | Deleting possibly corrupted file: %s",
            packageName,
            fileDownloaded.absolutePath
        )

        // Delete the corrupted file
        if (fileDownloaded.exists()) {
            val deleted = fileDownloaded.delete()
            Timber.i(
                "File delete attempt for %s | success=%s",
                fileDownloaded.absolutePath,
                deleted
            )
        } else {
            Timber.w("File not found when attempting to delete: %s", fileDownloaded.absolutePath)
        }

        // Show error message to user
        onError(true, "Installation failed: app file is not accessible. Please try downloading again.")
    } catch (e: Exception) {
        // Each exception type maps to its own message. backBtnClickable keeps whatever value it
        // had before the failure.
        val userMessage = when (e) {
            is SecurityException -> {
                "Installation blocked: please allow app installs in system settings."
            }
            is ActivityNotFoundException -> {
                "No installer available on this device."
            }
            else -> {
                "Installation failed for $packageName. Please try again."
            }
        }
        onError(true, userMessage)
    }
}

/**
 * Contexts that are not activities are ignored, so callers can pass any Context safely.
 */
fun Context.finishActivity() {
    if (this is Activity) {
        finish()
    }
}

/**
 * This stores the metadata, builds the list and hands it to the adapter, then hides the progress
 * layout. When the "netflix" package is installed, the build waits for checkNetflixApkVersion. The
 * updatedApk flag that results is given to every entry, not just that app's.
 */
fun feedDataAdapterEtn(
    context: WeakReference<Activity>?,
    progressText: TextView,
    progressLayout: ConstraintLayout,
    rvEntertainment: RecyclerView,
    normalWorkout: Boolean,
    appsVersionModel: EntertainmentUpdates?
) {
    // The model is stored first, so installPackage can compare checksums against it for every
    // download started from this list.
    outerAppsVersionModel = appsVersionModel

    var appsModelList: ArrayList<EntertainmentModel>? = ArrayList()
    // A cleared activity reference makes isPackageInstalled report true. The let blocks below then
    // yield a null list, and setAdapterListData receives null.
    if (isPackageInstalled(context?.get(), "com.netflix.mediaclient")) {
        Timber.w("Feeding data -- netflix is installed")
        // The configured version is parsed with toInt, so a non-numeric config value throws here.
        checkNetflixApkVersion(NETFLIX_VERSION_CONFIG.toInt()) { netflixAppVersion ->
            Timber.w("Fetched the netflix app version %s ", netflixAppVersion)

            val isUptoDate: Boolean
            // An unknown installed version counts as up to date.
            if (netflixAppVersion == null) {
                isUptoDate = true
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
                // For example, a config of "12" and an installed version of 11 give false, so
                // every entry is built with updatedApk false.
                isUptoDate = NETFLIX_VERSION_CONFIG.toInt() == netflixAppVersion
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
            // The overlay is hidden only after the adapter has its data. In the first branch this
            // happens inside the version callback.
            noDataView(View.GONE, progressText, progressLayout, context)
        }
    } else {
        Timber.w("Feeding data model-- netflix is not installed")
        // Without that package, there is no version to compare, so every entry is built with
        // updatedApk true.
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

/**
 * The first call creates the adapter and attaches it with a layout manager. Later calls only swap
 * the list, so a different RecyclerView passed later receives nothing until
 * clearEntertainmentAdapter resets the adapter.
 */
private fun setAdapterListData(
    appsModelList: ArrayList<EntertainmentModel>?,
    rvEntertainment: RecyclerView,
    context: WeakReference<Activity>?,
    normalWorkout: Boolean,
    appsVersionModel: EntertainmentUpdates?
) {
    Timber.w("Entertainment -- setting the entertainment adapter")
    // If the list is null, no adapter is created and the RecyclerView gets a null adapter.
    if (adapter == null) {
        adapter = appsModelList?.let {
            EntertainmentAdapter(
                listdata = it,
                context,
                normalWorkout,
                appsVersionModel
            )
        }

        // The workout screen scrolls vertically, and the apps screen scrolls horizontally.
        rvEntertainment.layoutManager =
            if (normalWorkout) LinearLayoutManager(context?.get()) else LinearLayoutManager(
                context?.get(),
                RecyclerView.HORIZONTAL,
                false
            )
        rvEntertainment.adapter = adapter
    } else {
        // Reusing the adapter keeps its wiring to the first RecyclerView; only its data changes.
        appsModelList?.let { adapter?.updateList(it) }
    }
}

/**
 * This installs the three progress lambdas, bound to these views. It must run before a download or
 * root install, or their progress is never shown. The views are held strongly, while the activity
 * is held through the weak reference.
 */
fun showProgressDownloadingApk(
    progressLayout: ConstraintLayout,
    progressText: TextView,
    context: WeakReference<Activity>?
) {
    // The logging counter is reset so the first 10% step of a new session is logged again.
    lastReportedProgress = 0
    // The key argument is ignored. Any download, for any app, drives the same overlay.
    showDownloadingAppsProgress = { show, _ ->
        if (show) {
            // Visibility is read on the calling thread, which can be IO, and the change itself is
            // posted to the UI thread.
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
                    // The items are redrawn when the overlay hides, so each entry can reflect the
                    // download that just ended.
                    adapter?.notifyDataSetChanged()
                }
                Timber.w("Hiding-- downloading completed hide the progress")
            }
        }
    }

    // installChromeArtifact and installXapkArtifact call this lambda around their root installs.
    // True shows the "installing" text, and false hides the overlay and refreshes the list.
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

    // This stores the latest percentage for checkProgressIfStuck, updates the text while below
    // 100, and logs. For example, the reports 10, 10, 11, 20 log 10 once at info level, 11 at
    // verbose level and 20 at info level.
    showDownloadingProgressNumber = {
        totalProgress = it
        if (!isSetProgressOnce) {
            isSetProgressOnce = true
            // Only the first report of the session schedules the stuck check. The activity passed
            // may be null if it has been collected.
            checkProgressIfStuck(progressLayout, context?.get())

        }
        if (progressLayout.visibility == View.VISIBLE) {
            context?.get()?.runOnUiThread {
                // At 100 the text is left unchanged; the overlay is hidden when the download ends.
                if (it < 100) {
                    progressText.text = context?.get()
                        ?.getString(R.string.downloading_updater, it.toString() + "%")
                }
            }
        }
        if (it % 10 == 0) {
            // Repeated reports of the same multiple of ten are not logged again at info level.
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
    // The check runs once on the main looper, 5000 ms after it is scheduled, and looks only at the
    // percentage reported by then.
    delayedHandler?.postDelayed({
        // If the stored percentage is still 0, the user is told, the overlay is hidden and both
        // the task and the HTTP call are cancelled. The call's cancellation makes the download
        // coroutine delete its partial file.
        if (totalProgress == 0) {
            showNetflixProgressDialog(context) { }
            Timber.w("Entertainment-- downloading was stuck, cancelling now")
            progressLayout.visibility = View.GONE
            // The "-" key is ignored by the lambda from showProgressDownloadingApk, which only
            // looks at the boolean.
            showDownloadingAppsProgress?.invoke(false, "-")
            downloadingTask?.cancel()
            downloadingTask = null
            downloadingCall?.cancel()

        }
    }, 5000)

}

/**
 * This replaces removeHandlerCallback with a lambda that ignores its argument. delayedHandler and
 * its pending runnables are left untouched.
 */
fun removeCallbacksAndMessages() {
    removeHandlerCallback = { }

}

/**
 * This returns true only when the updater file exists and is larger than 57 whole megabytes.
 */
fun isErgoUpdaterFileComplete(): Boolean {
    val updaterDir = File(
        Environment.getExternalStorageDirectory(),
        "ergoUpdater"
    )
    val file = File(updaterDir, "ErgoNewUpdaterKinomap.apk")
    val maxSizeInMb = 57L
    if (!file.exists()) {
        Timber.w(
            "Ergo updater file not found at %s",
            file.absolutePath
        )
        return false
    }
    val fileLength = file.length()
    // Integer division truncates twice. For example, 60,000,000 bytes become 58,593 KB and then 57
    // MB, which does not exceed 57, while 60,817,408 bytes give exactly 58 MB and pass.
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
    // The commands go to a su shell through its stdin; pm clear removes the package's data as well
    // as its cache.
    Timber.i("Attempting to clear cache for package=%s", packageName)
    var outputStream: DataOutputStream? = null
    try {
        // A missing su binary or a denied grant ends up in the catch block below; nothing is
        // rethrown.
        val process = Runtime.getRuntime().exec("su")
        outputStream = DataOutputStream(process.outputStream)
        // Quote the package name so the shell takes it as a single argument
        val quotedPackageName = "'" + packageName.replace("'", "'\\''") + "'"
        // exit ends the root shell, so waitFor below can return.
        outputStream.writeBytes("pm clear $quotedPackageName\n")
        outputStream.writeBytes("exit\n")
        outputStream.flush()
        // This blocks the calling thread until the shell exits, which can be the main thread when
        // called from the long-press dialog.
        val exitCode = process.waitFor()
        // Both output streams are read only after the process has exited; they serve only the log
        // line below.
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
        // The stream is closed on every path, and a failure while closing is only logged.
        try {
            outputStream?.close()
        } catch (e: Exception) {
            Timber.w(e, "Failed to close output stream")
        }
    }


}

// Verifies the MD5 checksum of a downloaded app file and installs it, or deletes it and
// downloads it again when the checksum does not match.
fun Activity.installApplication(
    packageName: String,
    appsVersionModel: EntertainmentUpdates?
) {
    // getFileForPackageName throws IllegalArgumentException for keys it does not know. Nothing in
    // this function catches it, so the caller receives the exception.
    val file: File = getFileForPackageName(packageName)

    // Unlike installPackage, this checks the file first, so the "installing" notice appears only
    // when there is something to install.
    if (file.exists() && file.isFile) {
        showNotfInstallingApp(this)

        // This uses the metadata passed in, not outerAppsVersionModel, both for the checksum and
        // for the repeated download's URL.
        file.getMd5 { md5: String ->
            Timber.d("MD5 checksum: %s", md5)

            if (packageName == "youtube") {
                val packageMD5 = appsVersionModel?.getAppData("youtube")?.md5
                if (packageMD5 == md5) {
                    Timber.i("downloaded file is correct installing youtube")
                    installApk(file, packageName, false) { _, error ->
                        Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    showNotfFileCorrupted(this)
                    Timber.e("downloaded file is corrupted downloading youtube again the md is %s ", md5)
                    deleteRecursiveYoutube()
                    appsVersionModel?.getAppData("youtube")?.downloadUrl?.let {
                        downloadClickedEntertainmentApplication(this, packageName, it)
                    }
                }
            }

            if (packageName == "netflix") {
                val packageMD5 = appsVersionModel?.getAppData("netflix")?.md5
                if (packageMD5 == md5) {
                    Timber.i("downloaded file is correct installing netflix")
                    installApk(file, packageName, false) { _, error ->
                        Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    showNotfFileCorrupted(this)
                    Timber.e("downloaded file is corrupted downloading netflix again md is %s ", md5)
                    deleteRecursiveNetflix()
                    appsVersionModel?.getAppData("netflix")?.downloadUrl?.let {
                        downloadClickedEntertainmentApplication(this, packageName, it)
                    }
                }
            }

            if (packageName == "ergoupdater") {
                val packageMD5 = appsVersionModel?.getAppData("ergoupdater")?.md5
                if (packageMD5 == md5) {
                    Timber.i("downloaded file is correct installing Ergo")
                    // autoOpenApp only controls whether the installer returns a result.
                    // installApk, unlike installUpdatedApps, never finishes the activity.
                    installApk(file, packageName, true) { _, error ->
                        Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    showNotfFileCorrupted(this)
                    Timber.e("downloaded file is corrupted downloading Ergo again md is %s ", md5)
                    deleteRecursiveErgo()
                    appsVersionModel?.getAppData("ergoupdater")?.downloadUrl?.let {
                        downloadClickedEntertainmentApplication(this, packageName, it)
                    }
                }
            }

            if (packageName == "amazon") {
                val packageMD5 = appsVersionModel?.getAppData("amazon")?.md5
                if (packageMD5 == md5) {
                    Timber.i("downloaded file is correct installing amazon")
                    installApk(file, packageName, false) { _, error ->
                        Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    showNotfFileCorrupted(this)
                    Timber.e("downloaded file is corrupted downloading amazon again md is %s", md5)
                    deleteRecursiveAmazon()
                    appsVersionModel?.getAppData("amazon")?.downloadUrl?.let {
                        downloadClickedEntertainmentApplication(this, packageName, it)
                    }
                }
            }

            if (packageName == "chrome") {
                val packageMD5 = appsVersionModel?.getAppData("chrome")?.md5
                if (packageMD5 == md5) {
                    Timber.i("downloaded file is correct installing chrome")
                    // The link from the metadata is passed so installChromeArtifact can tell a
                    // bundle from its file extension.
                    installChromeArtifact(file, appsVersionModel?.getAppData("chrome")?.downloadUrl)
                } else {
                    showNotfFileCorrupted(this)
                    Timber.e("downloaded file is corrupted downloading chrome again md is %s", md5)
                    deleteRecursiveChrome()
                    appsVersionModel?.getAppData("chrome")?.downloadUrl?.let {
                        downloadClickedEntertainmentApplication(this, packageName, it)
                    }
                }
            }

            if (packageName == "ard") {
                val packageMD5 = appsVersionModel?.getAppData("ard")?.md5
                if (packageMD5 == md5) {
                    Timber.i("downloaded file is correct installing ARD Mediathek")
                    installXapkArtifact(
                        file = file,
                        downloadLink = appsVersionModel?.getAppData("ard")?.downloadUrl,
                        appName = "ard",
                        logLabel = "ARD",
                        installFailedRes = R.string.ard_install_failed,
                        installRequestCode = INSTALL_REQUEST_CODE_ARD
                    )
                } else {
                    showNotfFileCorrupted(this)
                    Timber.e("downloaded file is corrupted downloading ARD Mediathek again md is %s", md5)
                    deleteRecursiveArd()
                    appsVersionModel?.getAppData("ard")?.downloadUrl?.let {
                        downloadClickedEntertainmentApplication(this, packageName, it)
                    }
                }
            }

            if (packageName == "zdf") {
                val packageMD5 = appsVersionModel?.getAppData("zdf")?.md5
                if (packageMD5 == md5) {
                    Timber.i("downloaded file is correct installing ZDF Mediathek")
                    installXapkArtifact(
                        file = file,
                        downloadLink = appsVersionModel?.getAppData("zdf")?.downloadUrl,
                        appName = "zdf",
                        logLabel = "ZDF",
                        installFailedRes = R.string.zdf_install_failed,
                        installRequestCode = INSTALL_REQUEST_CODE_ZDF
                    )
                } else {
                    showNotfFileCorrupted(this)
                    Timber.e("downloaded file is corrupted downloading ZDF Mediathek again md is %s", md5)
                    deleteRecursiveZdf()
                    appsVersionModel?.getAppData("zdf")?.downloadUrl?.let {
                        downloadClickedEntertainmentApplication(this, packageName, it)
                    }
                }
            }

            if (packageName == "kinomapEmbedded") {
                val packageMD5 = appsVersionModel?.getAppData("kinomapEmbedded")?.md5
                if (packageMD5 == md5) {
                    Timber.i("downloaded file is correct installing kinomap")
                    installApk(file, packageName, false) { _, error ->
                        Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    showNotfFileCorrupted(this)
                    Timber.e("downloaded file is corrupted downloading kinomap again md is %s ", md5)
                    // As in installPackage, this mismatch does not delete the file first; the new
                    // download deletes any existing copy before writing.
                    appsVersionModel?.getAppData("kinomapEmbedded")?.downloadUrl?.let {
                        downloadClickedEntertainmentApplication(this, packageName, it)
                    }
                }
            }
        }
    }
}

/**
 * Only the package file is deleted; its folder stays in place for the next download.
 */
fun deleteRecursiveYoutube() {
    if (getApkFile("/youtubeApk", "youtube.apk").exists()) {
        deleteRecursive(getApkFile("/youtubeApk", "youtube.apk"))
    }
}

fun deleteRecursiveKinomapEmbedded() {
    if (getApkFile("/kinomapEmbeddedApk", "kinomap_embedded.apk").exists()) {
        deleteRecursive(getApkFile("/kinomapEmbeddedApk", "kinomap_embedded.apk"))
    }
}

fun deleteRecursiveErgo() {
    if (getApkFile("/ergoUpdater", "ErgoNewUpdaterKinomap.apk").exists()) {
        deleteRecursive(getApkFile("/ergoUpdater", "ErgoNewUpdaterKinomap.apk"))
    }
}

fun deleteRecursiveAmazon() {
    if (getApkFile("/amazonApk", "amazon.apk").exists()) {
        deleteRecursive(getApkFile("/amazonApk", "amazon.apk"))
    }
}

fun deleteRecursiveChrome() {
    if (getApkFile("/chromeApk", "chrome.apk").exists()) {
        deleteRecursive(getApkFile("/chromeApk", "chrome.apk"))
    }
}

/**
 * Paths are joined by string concatenation, so apkPath must start with "/". For example,
 * "/chromeApk" gives <external storage>/chromeApk/chrome.apk, while "chromeApk" would be joined
 * onto the storage root's own name.
 */
fun getApkFile(apkPath: String, apkName: String): File {
    val apkFolder = File(Environment.getExternalStorageDirectory().toString() + apkPath)

    return File(apkFolder, apkName)
}

/**
 * This reads the download link once from the database path childName/link. When the value exists,
 * downloadApk runs on an IO coroutine; when it is absent, the user gets a toast.
 */
fun installApplicationViaName(
    fileDownloaded: File,
    context: android.content.Context,
    childName: String
) {
    Timber.w("installing application via name")
    val firebaseDatabase: FirebaseDatabase = FirebaseDatabase.getInstance()
    // The link is read only once, so later changes on the server do not affect a download already
    // started.
    val savedEntertainmentAppDownloadLinks: DatabaseReference =
        firebaseDatabase.reference.child(childName).child("link")

    savedEntertainmentAppDownloadLinks.addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            if (dataSnapshot.exists()) {
                val value: String? =
                    dataSnapshot.getValue(String::class.java)
                // A null value starts no download and shows no message.
                CoroutineScope(Dispatchers.IO).launch {
                    value?.let { downloadApk(it, fileDownloaded) }
                }
            } else {
                // The toast appears only when the node does not exist at all; a cancelled read is
                // only logged.
                Toast.makeText(
                    context,
                    context.getString(R.string.something_went_wrong),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        override fun onCancelled(error: DatabaseError) {
            Timber.e(error.toException(), " installing app via name")
        }
    })
}

/**
 * This decides between a single APK and a split bundle. A single APK goes to the intent installer.
 * A bundle is unpacked and committed through one root pm session on an IO coroutine, and its
 * result races a two-minute timeout on the main thread.
 */
fun Context.installChromeArtifact(file: File, downloadLink: String?) {
    // The query and fragment are removed before checking the extension. For example,
    // ".../chrome.xapk?token=1#x" becomes ".../chrome.xapk", which counts as a bundle.
    val urlPath = downloadLink?.substringBefore('?')?.substringBefore('#').orEmpty()
    val isBundleUrl = urlPath.endsWith(".xapk", true) ||
            urlPath.endsWith(".apks", true) ||
            urlPath.endsWith(".apkm", true)

    // A plain APK is itself a zip, but its entries do not end in .apk, so this list stays empty. A
    // file that is not a zip at all also gives an empty list.
    val innerApkNames: List<String> = try {
        ZipFile(file).use { zip ->
            Collections.list(zip.entries())
                .filter { !it.isDirectory && it.name.endsWith(".apk", ignoreCase = true) }
                .map { it.name }
        }
    } catch (e: Exception) {
        // Not a zip - fall through to the intent installer.
        Timber.e(e, "Chrome: could not read artifact as zip")
        emptyList<String>()
    }

    // A single APK needs both conditions: a link with no bundle extension and no inner .apk
    // entries. Either a bundle link or a single inner APK selects the root path.
    val isSingleApk = !isBundleUrl && innerApkNames.isEmpty()
    Timber.i(
        "Chrome artifact type | url=%s | isBundleUrl=%s | innerApks=%d -> %s",
        urlPath, isBundleUrl, innerApkNames.size,
        if (isSingleApk) "single APK" else "XAPK bundle"
    )

    if (isSingleApk) {
        Timber.i("Chrome artifact is a single APK - using intent installer")
        // Intent installer errors are shown as a notification instead of a toast.
        installUpdatedApps(file, this, "chrome", false) { isError, errorMessage ->
            if(isError) {
                Timber.e("Error occurred while installing Chrome (single APK)")
                showNotificationOnError(this,errorMessage)
            }
        }
        return
    }

    Timber.i("Chrome artifact is an XAPK bundle - root install-multiple")

    // The install runs asynchronously; only the application context is used from here on.
    val appContext = applicationContext
    // The installing overlay is shown before the background work starts and is hidden on each
    // outcome below.
    showInstallingProgress?.invoke(true)

    // An AtomicBoolean guards the single completion path so the timeout
    // and the install result can never both report.
    val completed = AtomicBoolean(false)
    // The timeout and the final result both run on the main looper, so the overlay callbacks run
    // on the UI thread.
    val handler = Handler(Looper.getMainLooper())
    // Both the timeout and a failed install use this lambda: it hides the overlay, re-enables back
    // navigation and shows the failure text.
    val onFailure: () -> Unit = {
        showInstallingProgress?.invoke(false)
        backBtnClickable = true
        val errMsg = appContext.getString(R.string.chrome_install_failed)
        showNotificationOnError(appContext,errMsg)
    }
    val timeoutRunnable = Runnable {
        if (completed.compareAndSet(false, true)) {
            Timber.e("Chrome install timed out after %d ms", chromeInstallTimeoutMs)
            onFailure()
        }
    }
    // The root install's own latch also waits up to 120000 ms, after the extraction, so this
    // timeout can fire first. Any result that arrives afterwards is then dropped without a
    // message.
    handler.postDelayed(timeoutRunnable, chromeInstallTimeoutMs)

    // Extraction and the su session run on IO, and the result is handed back on the main thread.
    CoroutineScope(Dispatchers.IO).launch {
        val success = extractAndRootInstallChromeSplits(file)
        withContext(Dispatchers.Main) {
            // Whichever of the timeout or the result wins this compare-and-set is the only one
            // that reports.
            if (completed.compareAndSet(false, true)) {
                handler.removeCallbacks(timeoutRunnable)
                if (success) {
                    Timber.i("Chrome XAPK bundle installed successfully")
                    showInstallingProgress?.invoke(false)
                    backBtnClickable = true
                } else {
                    onFailure()
                }
            }
        }
    }
}

/**
 * This unpacks the bundle, reads the minimum SDK from its metadata, splits the library APKs from
 * the others and runs the root install. Every failure returns false, and the caller turns that
 * into a notification.
 */
private fun extractAndRootInstallChromeSplits(bundle: File): Boolean {
    // Extract the split APKs into a fresh directory next to the bundle.
    val splitsDir = File(bundle.parentFile, "chrome_splits")
    // Leftover files from an earlier run are removed. The folder sits next to the bundle, for
    // example <external storage>/chromeApk/chrome_splits.
    if (splitsDir.exists()) deleteRecursive(splitsDir)
    splitsDir.mkdirs()

    val splitApks = mutableListOf<File>()
    var manifestJson: String? = null
    var infoJson: String? = null
    try {
        ZipFile(bundle).use { zip ->
            for (entry in Collections.list(zip.entries())) {
                if (entry.isDirectory) continue
                // manifest.json and info.json are kept only as text for the SDK check; every other
                // entry ending in .apk is extracted.
                when {
                    entry.name.equals("manifest.json", ignoreCase = true) ->
                        manifestJson = zip.getInputStream(entry).use { it.readBytes().toString(Charsets.UTF_8) }
                    entry.name.equals("info.json", ignoreCase = true) ->
                        infoJson = zip.getInputStream(entry).use { it.readBytes().toString(Charsets.UTF_8) }
                    entry.name.endsWith(".apk", ignoreCase = true) -> {
                        // Only the entry's base name is kept, so "splits/base.apk" is written as
                        // chrome_splits/base.apk.
                        val out = File(splitsDir, File(entry.name).name)
                        zip.getInputStream(entry).use { input ->
                            FileOutputStream(out).use { output -> input.copyTo(output) }
                        }
                        splitApks.add(out)
                    }
                }
            }
        }
    } catch (e: Exception) {
        Timber.e(e, "Chrome: failed to extract splits")
        return false
    }

    // Reject bundles whose metadata requires a newer SDK than this device has.
    val minSdk = parseBundleMinSdk(manifestJson, "min_sdk_version")
        ?: parseBundleMinSdk(infoJson, "min_api")
    // The "min_sdk_version" key in manifest.json is tried first, then "min_api" in info.json. For
    // example, a minimum of 29 on a device with SDK 28 stops here, before anything is installed. A
    // missing or non-numeric value skips the check.
    if (minSdk != null && minSdk > Build.VERSION.SDK_INT) {
        Timber.e(
            "Chrome: bundle requires minSdk %d but device is SDK %d - " +
                    "wrong Chrome variant uploaded, need the Android 10+ " +
                    "(minSdk <= %d) build",
            minSdk, Build.VERSION.SDK_INT, Build.VERSION.SDK_INT
        )
        return false
    }

    // An archive with no .apk entries fails here, even though it was read without errors.
    if (splitApks.isEmpty()) {
        Timber.e("Chrome: no split APKs found in bundle")
        return false
    }

    // TrichromeLibrary APKs are installed on their own before the Chrome splits.
    val (libraryApks, chromeSplits) =
        splitApks.partition { it.name.contains("trichromelibrary", ignoreCase = true) }
    // Names that contain "trichromelibrary", in any letter case, count as library APKs. A bundle
    // holding only those has nothing to commit as the app itself.
    if (chromeSplits.isEmpty()) {
        Timber.e("Chrome: bundle contains no Chrome split APKs")
        return false
    }
    // A missing library only produces a warning, and the install continues with the app splits
    // alone.
    if (libraryApks.isEmpty()) {
        Timber.w(
            "Chrome: bundle has no TrichromeLibrary APK - if base.apk " +
                    "needs the shared library the commit will fail with " +
                    "INSTALL_FAILED_MISSING_SHARED_LIBRARY"
        )
    }
    // The result is true only if the shell printed the success marker within the timeout.
    return rootInstallMultiple(libraryApks, chromeSplits)
}

/**
 * optString returns an empty string for a missing key, and toIntOrNull turns that into null. For
 * example, both {"min_api":"29"} and {"min_api":29} give 29, while malformed JSON is caught and
 * also gives null.
 */
private fun parseBundleMinSdk(json: String?, key: String): Int? {
    return try {
        // A null json string gives null without parsing.
        json?.let { JSONObject(it).optString(key).toIntOrNull() }
    } catch (e: Exception) {
        Timber.w(e, "Chrome: could not parse bundle metadata for %s", key)
        null
    }
}

/**
 * This builds one shell script and runs it as root. Library APKs are installed first, each on its
 * own. The app splits are then written into one session and committed together, and the temporary
 * copies are removed at the end.
 */
private fun rootInstallMultiple(libraryApks: List<File>, splits: List<File>): Boolean {
    // Wraps a path in single quotes for the shell, escaping embedded quotes.
    fun shellQuote(path: String) = "'" + path.replace("'", "'\\''") + "'"

    // Each APK is copied to /data/local/tmp; library APKs are installed first,
    // then all splits are written into one install session and committed.
    val cmds = mutableListOf<String>()
    // For example, one library file becomes: cp '<path>' '/data/local/tmp/chrome_lib_0.apk',
    // followed by pm install -r on that copy.
    libraryApks.forEachIndexed { index, apk ->
        val tmp = "/data/local/tmp/chrome_lib_$index.apk"
        cmds += "cp ${shellQuote(apk.absolutePath)} '$tmp'"
        cmds += "pm install -r '$tmp'"
    }
    // The first run of digits in the pm install-create output is stored in SID, and the following
    // install-write and install-commit commands use it.
    cmds += "SID=\$(pm install-create -r | grep -Eo '[0-9]+' | head -n1)"
    // The splits get numbered names in the session. For example, two files become split_0 and
    // split_1, copied from chrome_split_0.apk and chrome_split_1.apk.
    splits.forEachIndexed { index, apk ->
        val tmp = "/data/local/tmp/chrome_split_$index.apk"
        cmds += "cp ${shellQuote(apk.absolutePath)} '$tmp'"
        cmds += "pm install-write \$SID split_$index '$tmp'"
    }
    // Because of && and ||, exactly one marker is printed, and which one depends on the commit's
    // exit status. Only this marker decides success.
    cmds += "pm install-commit \$SID && echo CHROME_INSTALL_OK || echo CHROME_INSTALL_FAIL"
    // The temporary copies are removed after the commit, whatever its outcome.
    cmds += "rm -f /data/local/tmp/chrome_split_*.apk /data/local/tmp/chrome_lib_*.apk"

    // The latch is released by whichever callback fires first. If the error callback comes first,
    // success stays false unless the output callback has already set it.
    val latch = CountDownLatch(1)
    val success = AtomicBoolean(false)
    try {
        runAsRootShellCommand(
            cmds.toTypedArray(),
            false,
            { output ->
                Timber.i("Chrome root install-multiple output: %s", output.trim())
                // Success requires the OK marker somewhere in the output that is delivered.
                success.set(output.contains("CHROME_INSTALL_OK"))
                latch.countDown()
            },
            { error ->
                Timber.e("Chrome root install-multiple stderr: %s", error)
                latch.countDown()
            }
        )
        // await also returns when the time runs out. In that case the result is whatever success
        // holds at that moment, usually false.
        latch.await(chromeInstallTimeoutMs, TimeUnit.MILLISECONDS)
    } catch (e: Exception) {
        Timber.e(e, "Chrome root install-multiple failed")
    }
    // Any exception from starting the shell leaves success false.
    return success.get()
}

/**
 * The constants below hold the same "/ardApk" and "ard.apk" values that other helpers in this file
 * write out literally.
 */
fun deleteRecursiveArd(){
    if (getApkFile(ardApkFolderLocation,ardApkName).exists()) {
        deleteRecursive(getApkFile(ardApkFolderLocation, ardApkName))
    }
}

/**
 * This two-minute bound, 120000 ms, is used both for the main-thread timeout in
 * installChromeArtifact and for the latch wait in the two-list rootInstallMultiple.
 */
private const val chromeInstallTimeoutMs = 120_000L

private const val ardApkFolderLocation = "/ardApk"

private const val ardApkName = "ard.apk"

/**
 * Generic install flow for an already-downloaded Entertainment artifact.
 *
 * The download link is used as a source signal to detect split bundles (`.xapk`, `.apks`, `.apkm`).
 * If the link identifies a bundle, or if the downloaded file contains APK entries
 * (i.e. it's a zip archive of APKs), it is installed via root `pm install-multiple`.
 * Otherwise the single APK is installed via the package-archive intent.
 */
fun Context.installXapkArtifact(
    file: File,
    downloadLink: String?,
    appName: String,
    logLabel: String,
    installFailedRes: Int,
    installRequestCode: Int
) {
    // logLabel plus a fixed suffix forms the name used in the log lines below. The label also
    // becomes the name of the splits folder.
    val appTitle = "$logLabel Mediathek"
    // A null link becomes "" and never counts as a bundle link, so the zip contents alone decide.
    val linkPath = (downloadLink ?: "").substringBefore('?').substringBefore('#')
    val isBundleLink = linkPath.endsWith(".xapk", ignoreCase = true) ||
            linkPath.endsWith(".apks", ignoreCase = true) ||
            linkPath.endsWith(".apkm", ignoreCase = true)

    // Collect the APK entries inside the artifact; a non-empty list marks a bundle
    val innerApks = try {
        ZipFile(file).use { zf ->
            Collections.list(zf.entries())
                .filter { !it.isDirectory && it.name.endsWith(".apk", ignoreCase = true) }
                .map { it.name }
        }
    } catch (e: Exception) {
        Timber.e(e, "%s: could not read artifact as zip", logLabel)
        emptyList()
    }
    // A bundle-extension link or any inner .apk entry selects the root path; only a plain link
    // with no inner .apk entries uses the intent installer.
    val isSingleApk = !isBundleLink && innerApks.isEmpty()

    Timber.i("%s artifact type | url=%s | isBundleUrl=%s | innerApks=%d -> %s",
        logLabel, linkPath, isBundleLink, innerApks.size, if (isSingleApk) "single APK" else "XAPK bundle")

    if (isSingleApk) {
        Timber.i("%s artifact is a single APK - using intent installer", logLabel)
        // Intent installer errors are shown as a notification, using this context.
        installUpdatedApps(file, this, appName, false) { isError, msg ->
            if (isError) {
                Timber.e("Error occurred while installing %s (single APK)", appTitle)
                showNotificationOnError(this@installXapkArtifact, msg)
            }
        }
        return
    }

    Timber.i("%s artifact is an XAPK bundle - root install-multiple", logLabel)
    // Only the application context is used in the delayed callbacks, so they do not depend on the
    // calling screen still existing.
    val appContext = applicationContext
    showInstallingProgress?.invoke(true)

    val completed = AtomicBoolean(false)
    val mainHandler = Handler(Looper.getMainLooper())

    // Both the timeout and a failed install use this lambda: it hides the overlay, re-enables back
    // navigation and shows the app's own failure string.
    val fail = {
        showInstallingProgress?.invoke(false)
        backBtnClickable = true
        showNotificationOnError(appContext, appContext.getString(installFailedRes))
    }

    // The timeout runs on the main looper after ENTERTAINMENT_INSTALL_TIMEOUT_MS, unless the
    // result arrives first and removes it.
    val timeoutRunnable = Runnable {
        if (completed.compareAndSet(false, true)) {
            Timber.e("%s install timed out after %d ms", appTitle, ENTERTAINMENT_INSTALL_TIMEOUT_MS)
            fail()
        }
    }
    mainHandler.postDelayed(timeoutRunnable, ENTERTAINMENT_INSTALL_TIMEOUT_MS)

    // Extraction and the root session run on IO; the result is delivered on the main thread.
    CoroutineScope(Dispatchers.IO).launch {
        val ok = extractAndRootInstallSplits(file, logLabel)
        withContext(Dispatchers.Main) {
            // Only the first of the timeout or the result wins the compare-and-set and reports an
            // outcome.
            if (completed.compareAndSet(false, true)) {
                mainHandler.removeCallbacks(timeoutRunnable)
                if (ok) {
                    // installRequestCode appears only in this log line. A root install starts no
                    // activity, so onActivityResult receives nothing for it.
                    Timber.i("%s installed successfully via root install-multiple | requestCode=%d", appTitle, installRequestCode)
                    showInstallingProgress?.invoke(false)
                    backBtnClickable = true
                } else {
                    fail()
                }
            } else {
                // Timeout already fired; clear internal flags but don't re-notify
                Timber.w("%s install callback fired after timeout - clearing flags", appTitle)
                // A result that arrives after the timeout only re-enables back navigation; the
                // user was already told of the failure.
                backBtnClickable = true
            }
        }
    }
}

/** Extracts split APKs from a bundle and installs them via a single root pm session. */
private fun extractAndRootInstallSplits(bundle: File, logLabel: String): Boolean {
    // The folder name comes from the lowercased label, for example "ARD" gives ard_splits next to
    // the bundle. Leftover files from an earlier run are removed first.
    val splitsDir = File(bundle.parentFile, "${logLabel.lowercase()}_splits")
    if (splitsDir.exists()) deleteRecursive(splitsDir)
    splitsDir.mkdirs()
    val apks = ArrayList<File>()
    try {
        ZipFile(bundle).use { zip ->
            Collections.list(zip.entries()).forEach { entry ->
                if (!entry.isDirectory && entry.name.endsWith(".apk", ignoreCase = true)) {
                    // Only the base name is kept, so entries with directory prefixes all land
                    // directly in the splits folder.
                    val out = File(splitsDir, File(entry.name).name)
                    zip.getInputStream(entry).use { input ->
                        out.outputStream().use { output -> input.copyTo(output) }
                    }
                    apks.add(out)
                }
            }
        }
    } catch (e: Exception) {
        Timber.e(e, "%s: failed to extract splits", logLabel)
        return false
    }
    if (apks.isEmpty()) {
        Timber.e("%s: no split APKs found in bundle", logLabel)
        return false
    }
    // Unlike the "chrome" path, this one has no minimum-SDK check and no separate library step;
    // every APK goes into the same session.
    return rootInstallMultiple(apks)
}

/**
 * This builds one su script: create a session, copy each APK to /data/local/tmp and write it into
 * the session, commit it while printing a marker, then delete the copies. It returns true only if
 * the OK marker arrives before the timeout.
 */
private fun rootInstallMultiple(splits: List<File>): Boolean {
    val cmds = ArrayList<String>()
    // pm install-create runs first, and the first run of digits in its output is stored as SID for
    // the later commands.
    cmds.add("SID=\$(pm install-create -r | grep -Eo '[0-9]+' | head -n1)")
    // For example, two APKs become ent_split_0.apk and ent_split_1.apk and are written as split_0
    // and split_1.
    splits.forEachIndexed { i, f ->
        val dst = "/data/local/tmp/ent_split_$i.apk"
        // Escape single quotes so the path stays one shell argument
        val src = f.absolutePath.replace("'", "'\\''")
        cmds.add("cp '$src' '$dst'")
        cmds.add("pm install-write \$SID split_$i '$dst'")
    }
    // Exactly one marker is printed, chosen by the commit's exit status, and the output callback
    // below looks for the OK marker.
    cmds.add("pm install-commit \$SID && echo ENT_INSTALL_OK || echo ENT_INSTALL_FAIL")
    cmds.add("rm -f /data/local/tmp/ent_split_*.apk")

    // The latch is released by whichever callback fires first. An error callback that comes first
    // leaves success false.
    val done = CountDownLatch(1)
    val success = AtomicBoolean(false)
    try {
        runAsRootShellCommand(
            cmds.toTypedArray(), false,
            {
                Timber.i("Entertainment root install-multiple output: %s", it.trim())
                success.set(it.contains("ENT_INSTALL_OK"))
                done.countDown()
            },
            { err ->
                Timber.e("Entertainment root install-multiple stderr: %s", err)
                done.countDown()
            }
        )
        // This returns when the time runs out too, and success is then read as it stands.
        done.await(ENTERTAINMENT_INSTALL_TIMEOUT_MS, TimeUnit.MILLISECONDS)
    } catch (e: Exception) {
        Timber.e(e, "Entertainment root install-multiple failed")
    }
    return success.get()
}

/**
 * Only the file is deleted; its /zdfApk folder stays in place.
 */
fun deleteRecursiveZdf() {
    if (getApkFile("/zdfApk", "zdf.apk").exists()) {
        deleteRecursive(getApkFile("/zdfApk", "zdf.apk"))
    }
}

fun deleteRecursiveNetflix() {
    if (getApkFile("/netflixApk", "app.apk").exists()) {
        deleteRecursive(getApkFile("/netflixApk", "app.apk"))
    }
}

/**
 * This is the Activity-bound counterpart of installUpdatedApps. It always calls
 * startActivityForResult with the key's request code and has no fallback. It neither resets
 * backBtnClickable nor finishes the activity. Unknown keys launch nothing and report no error.
 */
fun Activity.installApk(
    file: File,
    packageName: String,
    autoOpenApp: Boolean,
    onError: (Boolean, String) -> Unit
) {
    try {
        // From API 24 the package is passed as a FileProvider content URI with a read grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val contentUri = FileProvider.getUriForFile(
                this,
                "de.zalnenia.fileprovider",
                file
            )
            Timber.d(
                "Preparing install (>=N) | package=%s | file=%s | uri=%s | autoOpenApp=%s",
                packageName,
                file.absolutePath,
                contentUri,
                autoOpenApp
            )
            val install = Intent(Intent.ACTION_INSTALL_PACKAGE).apply {
                data = contentUri
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                // The installer reports its result to onActivityResult only when the app is not
                // opened after install.
                if (!autoOpenApp) {
                    putExtra(Intent.EXTRA_RETURN_RESULT, true)
                }
            }
            // Only keys present in appRequestCodes start the installer; for example,
            // "kinomapEmbedded" uses 9216.
            appRequestCodes[packageName]?.let { requestCode ->
                Timber.i("Launching installer for package=%s | requestCode=%d", packageName, requestCode)
                startActivityForResult(install, requestCode)
            }
        } else {
            val uri = Uri.fromFile(file)
            Timber.d(
                "Preparing install (<N) | package=%s | file=%s | uri=%s | autoOpenApp=%s",
                packageName,
                file.absolutePath,
                uri,
                autoOpenApp
            )
            // Before API 24, ACTION_VIEW is used with the APK MIME type and a plain file URI.
            val install = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            appRequestCodes[packageName]?.let { requestCode ->
                Timber.i("Launching installer for package=%s | requestCode=%d", packageName, requestCode)
                startActivityForResult(install, requestCode)
            }
        }
    } catch (e: Exception) {
        Timber.e(e, "Failed to install APK | package=%s | file=%s", packageName, file.absolutePath)
        // An IllegalArgumentException, usually from FileProvider, also deletes the file so the
        // next attempt downloads it again. Each other exception type maps to its own message for
        // the user.
        val userFriendlyMessage = when (e) {
            is IllegalArgumentException -> {
                // FileProvider rejected the path - the file is likely missing or inaccessible
                Timber.w("IllegalArgumentException for package=%s | Deleting possibly corrupted file: %s", packageName, file.absolutePath)
                if (file.exists()) {
                    val deleted = file.delete()
                    Timber.i("File delete attempt for %s | success=%s", file.absolutePath, deleted)
                } else {
                    Timber.w("File not found when attempting to delete: %s", file.absolutePath)
                }
                "Installation failed: app file is not accessible. Please try downloading again."
            }
            is SecurityException -> {
                "Installation blocked: please allow app installs in system settings."
            }
            is ActivityNotFoundException -> {
                "No installer available on this device."
            }
            else -> {
                "Installation failed for $packageName. Please try again."
            }
        }

        onError(
            true,
            userFriendlyMessage
        )
    }
}

/**
 * Each short key maps to the same fixed path that downloadClickedEntertainmentApplication writes
 * to. Any other key throws IllegalArgumentException, which installApplication does not catch.
 */
private fun getFileForPackageName(packageName: String): File {
    Timber.d("Resolving file for package=%s", packageName)

    // Each branch logs whether the file exists, which helps when an install does nothing because
    // the file is missing.
    val file = when (packageName) {
        "amazon" -> getApkFile("/amazonApk", "amazon.apk").also {
            Timber.i(
                "Resolved Amazon APK file | path=%s | exists=%s",
                it.absolutePath,
                it.exists()
            )
        }

        "chrome" -> getApkFile("/chromeApk", "chrome.apk").also {
            Timber.i(
                "Resolved Chrome APK file | path=%s | exists=%s",
                it.absolutePath,
                it.exists()
            )
        }

        "youtube" -> getApkFile("/youtubeApk", "youtube.apk").also {
            Timber.i(
                "Resolved YouTube APK file | path=%s | exists=%s",
                it.absolutePath,
                it.exists()
            )
        }

        "ard" -> getApkFile("/ardApk", "ard.apk").also {
            Timber.i(
                "Resolved ARD Mediathek APK file | path=%s | exists=%s",
                it.absolutePath,
                it.exists()
            )
        }

        "zdf" -> getApkFile("/zdfApk", "zdf.apk").also {
            Timber.i(
                "Resolved ZDF Mediathek APK file | path=%s | exists=%s",
                it.absolutePath,
                it.exists()
            )
        }

        "kinomapEmbedded" -> getApkFile("/kinomapEmbeddedApk", "kinomap_embedded.apk").also {
            Timber.i(
                "Resolved Kinomap APK file | path=%s | exists=%s",
                it.absolutePath,
                it.exists()
            )
        }

        "ergoupdater" -> getApkFile("/ergoUpdater", "ErgoNewUpdaterKinomap.apk").also {
            Timber.i(
                "Resolved Ergo APK file | path=%s | exists=%s",
                it.absolutePath,
                it.exists()
            )
        }

        "netflix" -> getApkFile("/netflixApk", "app.apk").also {
            Timber.i(
                "Resolved Netflix APK file | path=%s | exists=%s",
                it.absolutePath,
                it.exists()
            )
        }

        else -> {
            Timber.e("Unsupported package name: %s", packageName)
            // The throw stops installApplication before any notice or checksum work starts.
            throw IllegalArgumentException("Unsupported package name: $packageName")
        }
    }

    return file
}

/**
 * Each full package name maps to its banner-clicked preference key. Any other name throws
 * IllegalArgumentException.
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

/**
 * This removes the banner-clicked flag for all seven apps, so each banner shows its first-click
 * dialog again. Every name in the array has a key in getBannerKey, so the loop never throws.
 */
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
    // With a null context, removeKey receives null for each entry.
    for (packageName in packages) {
        val bannerKey = getBannerKey(packageName)
        EntertainmentStorage.removeKey(context?.getString(bannerKey))
    }
}

/**
 * This maps a short key to its folder, file name and progress title, then starts
 * downloadApplicationFromUrl. A null context starts nothing, although the request is still logged.
 * Unknown keys are only logged.
 */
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

    // The folder and file pairs here must match getApkFile in getFileForPackageName,
    // isAppDownloaded and unRegisterCallbackShowProgress, or the downloaded file will not be found
    // for installing.
    when (packageName) {

        "amazon" -> {
            Timber.d(
                "Preparing download for Amazon Prime | path=%s | file=%s",
                "/amazonApk",
                "amazon.apk"
            )
            // Two calls for the same key while a download is running are merged: the deduplication
            // set in downloadApplicationFromUrl drops the second one.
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

/**
 * This shows the "installing" notice; both install entry points call it before checksum checking.
 */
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

/**
 * Install failures reuse the backup-failure title string as the notice heading, with the caller's
 * text as the body.
 */
internal fun showNotificationOnError(context: Context?, descriptionText: String?) {
    SettingsNotification.makeText(
        context,
        context?.getString(R.string.backup_failed_title),
        descriptionText,
        1000
    )
}

/**
 * This returns metadata from the local cache when it holds any apps; otherwise it reads the
 * "entertainmentUpdates" node once, caches the result and reports it. The callback gets exactly
 * one onSuccess or onFailure on each path shown.
 */
fun fetchEntertainmentUpdates(callback: FirebaseUpdateCallback) {
    val context = de.zalnenia.ErgoApplication.getInstance()
    // Without an application instance there is no context for the cache, so the call fails at
    // once.
    if (context == null) {
        callback.onFailure("Application context not available")
        
        return
    }

    val cachedData = EntertainmentCacheManager.getCache(context)
    // A cache with null or empty apps counts as missing and leads to a fresh read.
    if (cachedData != null && !cachedData.apps.isNullOrEmpty()) {
        callback.onSuccess(cachedData)
        
        return
    }

    val database = FirebaseDatabase.getInstance()
    // Each child of this node becomes one AppInfo entry, keyed by the child's name, for example
    // "youtube".
    val myRef: DatabaseReference = database.getReference("entertainmentUpdates")

    myRef.addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            if (dataSnapshot.exists()) {
                try {
                    val updates = EntertainmentUpdates()
                    val appsMap = HashMap<String, AppInfo>()

                    // Children with no key, or whose value maps to null, are skipped. A mapping
                    // exception is caught below and reported as a failure.
                    for (child in dataSnapshot.children) {
                        val key = child.key
                        val app = child.getValue(AppInfo::class.java)
                        // Duplicate keys cannot occur because each child has a unique name under
                        // its parent.
                        if (key != null && app != null) {
                            appsMap[key] = app
                        }
                    }

                    updates.apps = appsMap
                    // The cache is written before the callback, so anything the callback does that
                    // reads the cache sees the new data.
                    EntertainmentCacheManager.saveCache(context, updates)

                    callback.onSuccess(updates)
                    Timber.i("Fetched from Firebase and cached (${appsMap.size} apps)")
                } catch (e: Exception) {
                    Timber.e(e, "Error processing Firebase Entertainment Updates")
                    callback.onFailure("Error processing data: ${e.message}")
                }
            } else {
                Timber.d("No data found in Firebase!")
                callback.onFailure("No entertainment updates data available")
            }
        }

        // A cancelled read is reported with the database's own message, and nothing is cached.
        override fun onCancelled(databaseError: DatabaseError) {
            Timber.e("Firebase fetch failed: %s", databaseError.message)
            callback.onFailure(databaseError.message)
        }
    })
}

/**
 * FLAG_ACTIVITY_NEW_TASK lets this start the app from any Context, not only an Activity. A missing
 * launch intent is only logged.
 */
fun Context.launchApp(packageName: String) {
    try {
        val intent = packageManager.getLaunchIntentForPackage(packageName)
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            Timber.i("Launched app: %s", packageName)
        } else {
            Timber.w("Could not find launch intent for package: %s", packageName)
        }
    } catch (e: Exception) {
        Timber.e(e, "Error launching app: %s", packageName)
    }
}

/**
 * Once the reference is dropped, the next setAdapterListData call creates a new adapter and layout
 * manager for the RecyclerView it receives.
 */
fun clearEntertainmentAdapter() {
    // Drops the shared adapter reference
    adapter?.let {
        adapter = null
    }
}
