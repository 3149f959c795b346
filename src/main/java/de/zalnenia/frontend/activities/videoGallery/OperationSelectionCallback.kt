/*
 * Handles the result of an entertainment-updates fetch for one banner app. On success it maps the
 * app's package name to its key in the fetched data. It then hands that entry's version and
 * download URL, with the installed version, to offerUpdateIfAvailable. The dialog is dismissed on
 * failure, on empty data and after the check, so it closes on every path that returns normally.
 */
package de.zalnenia.frontend.activities.videoGallery

import android.app.Activity
import android.app.Dialog
import de.zalnenia.interfaces.FirebaseUpdateCallback
import de.zalnenia.model.EntertainmentUpdates
import de.zalnenia.utils.getInstalledAppVersion
import timber.log.Timber

internal class OperationSelectionCallback(
    private val dialog: Dialog,
    private val activity: Activity,
    private val selectedBannerPackageName: String
) : FirebaseUpdateCallback {
    override fun onSuccess(updatedData: EntertainmentUpdates?) {
        // A null payload, or a null or empty apps list, ends the check before the installed
        // version is ever read.
        if (updatedData == null || updatedData.apps.isNullOrEmpty()) {
            Timber.w("No entertainment updates data available")
            dialog.dismiss()
            return
        }
        // Read once for the selected package and used by whichever branch matches below.
        val installedAppVersion = getInstalledAppVersion(selectedBannerPackageName, activity)
        // Each branch turns a package name into the key used in the fetched data; for example,
        // com.netflix.mediaclient selects netflix. A package not listed matches no branch, so
        // nothing is offered, but the dialog is still dismissed. A missing entry passes null for
        // both version and URL.
        when (selectedBannerPackageName) {
            "de.swr.avp.ard" -> {
                offerUpdateIfAvailable(
                    updatedData.getAppData("ard")?.version,
                    updatedData.getAppData("ard")?.downloadUrl,
                    installedAppVersion,
                    activity,
                    "ard"
                )
            }

            "com.kinomap.training.embedded" -> {
                offerUpdateIfAvailable(
                    updatedData.getAppData("kinomapEmbedded")?.version,
                    updatedData.getAppData("kinomapEmbedded")?.downloadUrl,
                    installedAppVersion,
                    activity,
                    "kinomapEmbedded"
                )
            }

            "com.android.chrome" -> {
                offerUpdateIfAvailable(
                    updatedData.getAppData("chrome")?.version,
                    updatedData.getAppData("chrome")?.downloadUrl,
                    installedAppVersion,
                    activity,
                    "chrome"
                )
            }

            "com.google.android.youtube" -> {
                offerUpdateIfAvailable(
                    updatedData.getAppData("youtube")?.version,
                    updatedData.getAppData("youtube")?.downloadUrl,
                    installedAppVersion,
                    activity,
                    "youtube"
                )
            }

            "com.netflix.mediaclient" -> {
                offerUpdateIfAvailable(
                    updatedData.getAppData("netflix")?.version,
                    updatedData.getAppData("netflix")?.downloadUrl,
                    installedAppVersion,
                    activity,
                    "netflix"
                )
            }

            "com.amazon.avod.thirdpartyclient" -> {
                offerUpdateIfAvailable(
                    updatedData.getAppData("amazon")?.version,
                    updatedData.getAppData("amazon")?.downloadUrl,
                    installedAppVersion,
                    activity,
                    "amazon"
                )
            }

            "com.zdf.android.mediathek" -> {
                offerUpdateIfAvailable(
                    updatedData.getAppData("zdf")?.version,
                    updatedData.getAppData("zdf")?.downloadUrl,
                    installedAppVersion,
                    activity,
                    "zdf"
                )
            }
        }
        // Dismissed only after any offer call has returned.
        dialog.dismiss()
        Timber.i("Successfully checked for entertainment app updates")
    }

    /**
     * A failed fetch offers nothing and just closes the dialog.
     */
    override fun onFailure(errorMessage: String) {
        Timber.e("Firebase fetch failed: %s", errorMessage)
        dialog.dismiss()
    }
}
