package de.zalnenia.frontend.activities.videoGallery

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import de.zalnenia.ErgoApplication
import de.zalnenia.R
import de.zalnenia.backend.persistence.EntertainmentStorage
import de.zalnenia.backend.persistence.cache.EntertainmentCacheManager
import de.zalnenia.databinding.DialogEntertainmentSelectionOperationBinding
import de.zalnenia.databinding.DialogGenBinding
import de.zalnenia.dialogutil.showErgoUpdaterPermissionDialog
import de.zalnenia.frontend.custumviews.SettingsNotification
import de.zalnenia.frontend.tools.ARD_MEDIATHEK_ENABLED
import de.zalnenia.frontend.tools.DisplayAccess
import de.zalnenia.frontend.tools.ZDF_MEDIATHEK_ENABLED
import de.zalnenia.interfaces.FirebaseUpdateCallback
import de.zalnenia.model.EntertainmentModel
import de.zalnenia.utils.deleteRecursive
import de.zalnenia.utils.updateInstalledApps
import java.lang.ref.WeakReference
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The callback gets true before the dialog is dismissed.
 */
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
 * Global flag, exposed to Java as a plain static field. It is set to false once an entertainment
 * update download starts.
 */
@JvmField
var backBtnClickable: Boolean = true

/**
 * A null context shows nothing. The dialog cannot be cancelled and its cancel button is hidden, so
 * Okay is the only way out. A BadTokenException, thrown when the context's window is gone, is
 * logged instead of crashing.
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

            binding.tvCancel.visibility = View.GONE

            binding.dialogDescription.text =
                context.getString(R.string.check_network_desc)

            binding.dialogHeading.text =
                context.getString(R.string.information)

            // Okay also clears the stored APK-downloaded flag, after the callback has run.
            binding.tvOkay.setOnClickListener {
                dialog.dismiss()
                Timber.i("netflix progress dialog okay button clicked")
                isOkayClicked?.invoke(true)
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
            DisplayAccess.enableRoot(true)

            Timber.i("clearing cache of app %s", selectedBannerPackageName)
            clearCache(selectedBannerPackageName)
            dialog.dismiss()
        }

        binding.tvStop.setOnClickListener {
            forceStopWithAdb(selectedBannerPackageName)
            dialog.dismiss()
        }

        //Update
        binding.tvUpdate.setOnClickListener{
            // clearing cache for not getting old downloadlink
            EntertainmentCacheManager.clearCache(this)

            fetchEntertainmentUpdates(object : FirebaseUpdateCallback {

                override fun onUpdatesFetched(updates: MutableMap<String, Any>?) {
                    // The fetch callback may arrive off the main thread. MainScope runs this block
                    // on the main dispatcher so the notifications and dialog.dismiss() touch views
                    // safely.
                    MainScope().launch {
                        // The !! throws if the callback passes null updates. A missing "version"
                        // key does not give null here: toString() turns it into the text "null".
                        val newVersion: String? = updates!!["version"].toString()

                        // Only these six packages record the fetched version in AppVersions.
                        // Kinomap and any other package still go on to the update check.
                        if (selectedBannerPackageName == "com.android.chrome"){
                            AppVersions.chromeVersion = newVersion.toString()
                        }else if(selectedBannerPackageName == "com.google.android.youtube"){
                            AppVersions.ytVersion = newVersion.toString()
                        }else if(selectedBannerPackageName == "com.netflix.mediaclient"){
                            AppVersions.netflixVersion = newVersion.toString()
                        }else if(selectedBannerPackageName == "com.amazon.avod.thirdpartyclient"){
                            AppVersions.amazonVersion = newVersion
                        }else if(selectedBannerPackageName == "de.swr.avp.ard"){
                            AppVersions.ardVersion = newVersion.toString()
                        }else if(selectedBannerPackageName == "com.zdf.android.mediathek"){
                            AppVersions.zdfVersion = newVersion.toString()
                        }
                        // The stored version for this package is the one compared against
                        // newVersion. Its toString() below turns a null into "null".
                        val version: String? = EntertainmentStorage.logData(selectedBannerPackageName, this@entertainmentOperationSelectionDialog)

                        // Stays null when the map has no "downloadLink". isUpdateAvailable then
                        // skips the download.
                        val downloadLink: String? = updates["downloadLink"]?.toString()
                        Timber.i("new version: %s, old version: %s", newVersion, version)
                        Timber.i("app version model used by the app: %s", version)
                        Timber.i("download link: %s", downloadLink)
                        isUpdateAvailable(
                            newVersion,
                            downloadLink,
                            version.toString(),
                            this@entertainmentOperationSelectionDialog,
                            selectedBannerPackageName
                        )

                        dialog.dismiss()
                    }

                }

                override fun onError(error: String?) {
                    MainScope().launch {
                        snackBarNoInternet(this@entertainmentOperationSelectionDialog)
                        Timber.e("failed to fetch updates for application: %s", selectedBannerPackageName)
                        dialog.dismiss()
                    }
                }

                override fun onComplete() {
                    Timber.i("on complete of firebase update fetching called")
                }

            })

        }

        //clear
        binding.tvClear.setOnClickListener {

            Timber.i("clearing the app from storage %s", selectedBannerPackageName)

            // A package not listed here deletes nothing, but the dialog is still dismissed.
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
            // cancel() still works on a non-cancelable dialog, because that setting only blocks
            // back presses and outside touches.
            dialog.cancel()
        }

        //uninstalling
        binding.tvUninstall.setOnClickListener{
            this.openAppDetailDialog(selectedBannerPackageName)
            Timber.i("uninstalling the app %s", selectedBannerPackageName)
            dialog.dismiss()
        }

        // This parses as (not showing AND installed) OR downloaded, so the dialog opens for a
        // package that is installed, or whose APK is already on storage even if not installed. A
        // package with neither gets no dialog.
        if (!dialog.isShowing && isPackageInstalled(this, selectedBannerPackageName) || isAppDownloaded(selectedBannerPackageName)) {
            dialog.show()
        }

    } catch (e: WindowManager.BadTokenException) {
        Timber.e(e, " bad window token exception when showing the dialog for ergo updater installer")
    }
}

fun forceStopWithAdb(packageName: String){
    try{
        // Runs am through su, so it needs a root shell. waitFor blocks the calling thread until
        // the command exits. Any exception, such as a missing su binary, is printed and swallowed,
        // so the caller never learns whether the stop worked.
        val p: Process = Runtime.getRuntime().exec ("su -c am force-stop $packageName");
        p.waitFor();
    } catch (e: Exception) {

        e.printStackTrace();

    }
}

/**
 * Versions are compared as exact strings, so "2.0" and "2.0.0" count as different and lead to an
 * update. A null or empty new version shows "no update found", and an equal one shows "already
 * updated". Only a differing version asks updateInstalledApps. If that confirms, the APK is
 * downloaded when a link exists and backBtnClickable is set to false.
 */
fun isUpdateAvailable(
    appsVersionModel: String?,
    downloadLink: String?,
    versionName: String,
    mContext: Activity,
    packageName: String
) {
    if (appsVersionModel.isNullOrEmpty()) {
        SettingsNotification.makeText(
            mContext,
            mContext.getString(R.string.information),
            mContext.getString(R.string.no_update_found),
            1000)
    } else if (appsVersionModel == versionName) {
        SettingsNotification.makeText(
            mContext,
            mContext.getString(R.string.information),
            mContext.getString(R.string.already_updated),
            1000)
    }
    else {
        updateInstalledApps(mContext, packageName) {
            if (it) {
                Timber.i("downloading the update for application %s ", packageName)
                downloadLink?.let { link ->
                    downloadClickedEntertainmentApplication(mContext, packageName, link)
                }
                backBtnClickable = false
            }
        }
    }

}

/**
 * Each package maps to a fixed folder and file name. Netflix uses "app.apk" rather than its own
 * name. Unknown packages always return false.
 */
fun isAppDownloaded(packageName: String): Boolean{
    return when(packageName){
            "com.google.android.youtube" -> isFileExists("/youtubeApk", "youtube.apk").exists()
            "de.swr.avp.ard" -> isFileExists("/ardApk", "ard.apk").exists()
            "com.kinomap.training.embedded" -> isFileExists("/kinomapEmbeddedApk", "kinomap_embedded.apk").exists()
            "com.android.chrome" -> isFileExists("/chromeApk", "chrome.apk").exists()
            "com.netflix.mediaclient" -> isFileExists("/netflixApk", "app.apk").exists()
            "com.amazon.avod.thirdpartyclient" -> isFileExists("/amazonApk", "amazon.apk").exists()
            "com.zdf.android.mediathek" -> isFileExists("/zdfApk", "zdf.apk").exists()
        else -> false
    }
}

// Checks RC + SDK >= 24.
fun isArdMediathekAvailable(): Boolean = ARD_MEDIATHEK_ENABLED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

/**
 * Same rule as ARD: the remote flag must be on and the SDK must be at least N (24).
 */
fun isZdfMediathekAvailable(): Boolean = ZDF_MEDIATHEK_ENABLED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N



/**
 * The list is changed in place and returned. A null list adds nothing and returns null. Banners
 * are added in a fixed order: updater (only when needed), Chrome, YouTube, Netflix, Amazon, ARD,
 * ZDF, Kinomap. With normalWorkout false, only installed apps are added, except Chrome and the
 * updater.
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
    val isKinomapEmbeddedInstalledAndEnabled = isPackageInstalled(context, "com.kinomap.training.embedded")

    // The Ergo Updater checks only run on 12V tablets. Elsewhere the list starts with Chrome.
    if(ErgoApplication.is12VTablet()) {
        val ergoNewUpdaterKinomapExists = isFileExists("/ergoUpdater", "ErgoNewUpdaterKinomap.apk").exists()
        val netflixPermitted = isAppPermittedByUpdater(context, "com.netflix.mediaclient")
        val kinomapPermitted = isAppPermittedByUpdater(context, "com.kinomap.training.embedded")
        val ergoUpdaterFileSize = ergoUpdaterFileSize()
        val isErgoUpdaterInstalledResult = isPackageInstalled(context, "tools.augletics.ergoupdater")

        // APK not in storage OR NOT PERMITTED by updater OR wrong file size
        if (!ergoUpdaterFileSize || !ergoNewUpdaterKinomapExists || !netflixPermitted || !kinomapPermitted) {
            // Check if Ergo Updater is installed but permissions are missing
            if (isErgoUpdaterInstalledResult && (!netflixPermitted || !kinomapPermitted)) {
                // If the user accepts, the hosting activity is finished, but only when context
                // really is an Activity. Any other context leaves the screen open.
                showErgoUpdaterPermissionDialog(context) { dialogAccepted ->
                    if (dialogAccepted) {
                        (context as? Activity)?.finish()
                    }
                }
                // The permission dialog handles instructing the user, so no install banner is added.
                Timber.i("Ergo Updater is installed but permissions for Netflix/Kinomap are missing. Attempting to launch updater to fix.")
            } else {
                // Remove the old updater APK and show the install banner.
                if (isFileExists("/ergoUpdater", "ErgoNewUpdater.apk").exists()){
                    // The old updater APK is deleted before the banner is added, so only the
                    // Kinomap updater APK is left under /ergoUpdater.
                    val oldApk = isFileExists("/ergoUpdater", "ErgoNewUpdater.apk")
                    deleteRecursive(oldApk)
                }
                // The updater banner is always marked not installed, whatever
                // isErgoUpdaterInstalledResult says.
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
    if (!isKinomapEmbeddedInstalledAndEnabled && !normalWorkout) {
        Timber.d("Apps fragment and kinomap is not installed")
    } else if (EntertainmentStorage.isKinomapEmbeddedAppEnabled()) {
        modelList?.add(
            EntertainmentModel(
                context.getString(R.string.kinoMap),
                context.getString(R.string.videofeature_banner_embedded_kinomap_description),
                R.drawable.kinomap,
                "com.kinomap.training.embedded",
                updatedApk,
                isKinomapEmbeddedInstalledAndEnabled
            )
        )
        Timber.i("Added kinomap to the list! ")
    } else {
        Timber.i("Not showing kinomap option - its disabled in experimental settings")
    }
    
    return modelList
}

/**
 * If the reference is null or its activity has been collected, the text is set to null, and the
 * TextView then shows an empty string.
 */
fun noDataView(visibility: Int, progressText: TextView, progressLayout: ConstraintLayout, context: WeakReference<Activity>?) {
    progressLayout.visibility = visibility
    progressText.text = context?.get()?.getString(R.string.please_wait)
}
