/*
 * Error callback for installing the Ergo updater: only when hasError is true does it log and
 * notify with errorMsg.
 */
package de.zalnenia.frontend.activities.videoGallery

import android.app.Activity
import timber.log.Timber

internal class InstallErgoUpdaterErrorHandler(private val activity: Activity) :
    (Boolean, String) -> Unit {
    override fun invoke(hasError: Boolean, errorMsg: String) {
        if (hasError) {
            Timber.e("Error occurred while installing Ergo updater")
            showNotificationOnError(activity, errorMsg)
        }
    }
}
