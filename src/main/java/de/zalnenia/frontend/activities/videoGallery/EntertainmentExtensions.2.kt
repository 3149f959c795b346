package de.zalnenia.frontend.activities.videoGallery

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Window
import de.zalnenia.R
import de.zalnenia.backend.persistence.EntertainmentStorage
import de.zalnenia.databinding.DialogGenBinding
import de.zalnenia.databinding.DialogGenExtendedBinding
import de.zalnenia.frontend.tools.DisplayAccess
import timber.log.Timber

fun Activity.isBannerClicked(title: String, descriptionText: String, isBannerClicked: ((Boolean) -> Unit)?, normalWorkout: Boolean){
    val binding = DialogGenExtendedBinding.inflate(LayoutInflater.from(this))
    val dialog = Dialog(this, R.style.DialogTheme)
    // requestWindowFeature must be called before setContentView, or Android throws.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    // Back press and outside touches do not close the dialog; only the two buttons dismiss it.
    dialog.setCancelable(false)
    // A transparent window background lets the layout's own background define the visible shape.
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog.setContentView(binding.root)
    Timber.i("clicked banner title is %s ", title)
    binding.dialogDescription.text = descriptionText
    binding.dialogHeading.text = title

    binding.tvOkay.setOnClickListener {
        // Maps the banner title to the preference key that remembers the banner was clicked
        val settingKeyToBeSet = when(title){
            // Title must equal one of these resource strings exactly. Any other title maps to
            // null, so nothing is stored and no callback runs, though the dialog is still
            // dismissed.
            getString(R.string.videofeature_dialog_netflix_title) -> R.string.pref_key_netflix_banner_clicked
            getString(R.string.videofeature_dialog_youtube_title) -> R.string.pref_key_youtube_banner_clicked
            getString(R.string.videofeature_dialog_amazon_title) -> R.string.pref_key_amazon_banner_clicked
            getString(R.string.videofeature_dialog_chrome_title) -> R.string.pref_key_google_banner_clicked
            getString(R.string.videofeature_dialog_ard_title) -> R.string.pref_key_ard_banner_clicked
            getString(R.string.videofeature_dialog_zdf_title) -> R.string.pref_key_zdf_banner_clicked
            getString(R.string.videofeature_dialog_embedded_kinomap_title) -> R.string.pref_key_kinomap_embedded_banner_clicked
            else -> null
        }

        settingKeyToBeSet?.let { key ->
            EntertainmentStorage.setClickedBanner(key, true)

            // The chrome banner goes to entertainmentBannerClicked instead, so isBannerClicked is
            // never invoked for it.
            if (title == getString(R.string.videofeature_dialog_chrome_title)) {
                entertainmentBannerClicked(normalWorkout, "chrome")
            } else {
                isBannerClicked?.invoke(true)
            }
        }
        Timber.i("Entertainment -- banner clicked first time okay button clicked")
        dialog.dismiss()
    }
    // Cancel stores no clicked flag and does not invoke the callback.
    binding.tvCancel.setOnClickListener {
        dialog.dismiss()
        Timber.i("Entertainment -- banner clicked first time cancel button clicked")
    }
    if (!dialog.isShowing)
        dialog.show()
}

fun Context.installErgoUpdaterDialog(appsVersionModel: String?){
    Timber.i("Ergo updater install dialog is inflated...")
    val binding = DialogGenBinding.inflate(LayoutInflater.from(this))
    val dialog = Dialog(this, R.style.DialogTheme)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setCancelable(false)
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog.setContentView(binding.root)
    // The argument is used directly as the download URL, null included.
    val downloadURL = appsVersionModel

    binding.dialogDescription.text = getString(R.string.videofeature_dialog_ergoupdater_description)
    binding.dialogHeading.text = getString(R.string.videofeature_dialog_ergoupdater_title)

    binding.tvOkay.setOnClickListener {
        dialog.dismiss()
        Timber.i("Downloading the ergo updater")
         downloadApplicationFromUrl(downloadURL, "/ergoUpdater", "ErgoNewUpdaterKinomap.apk", "ergoupdater")
    }
    binding.tvCancel.setOnClickListener {
        dialog.dismiss()
        Timber.w("installErgoUpdaterDialog cancel button clicked")
    }
    if(!dialog.isShowing)
        dialog.show()
    }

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
    // The result comes back through onActivityResult with request code 9214.
    startActivityForResult(intent, 9214)
}

/**
 * Returns true when context or the package name is null; only a NameNotFoundException from
 * getPackageInfo yields false. The parameter named packageManager holds the package name.
 */
fun isPackageInstalled(context: Context?, packageManager: String?): Boolean {
    val packageManager1: PackageManager? = context?.packageManager
    var foundPackage = true
    if (packageManager != null && packageManager1 != null) {
        try {
            packageManager1.getPackageInfo(packageManager, PackageManager.GET_ACTIVITIES)
        } catch (e: PackageManager.NameNotFoundException) {
            foundPackage = false
        }
    }
    return foundPackage
}
