/*
 * Error callback for installing Amazon: when hasError is true it logs and shows errorMsg as a
 * notification; false does nothing.
 */
package de.zalnenia.frontend.activities.videoGallery

import android.app.Activity
import timber.log.Timber

internal class InstallAmazonErrorHandler(private val activity: Activity) :
    (Boolean, String) -> Unit {
    override fun invoke(hasError: Boolean, errorMsg: String) {
        if (hasError) {
            Timber.e("Error occurred while installing Amazon")
            showNotificationOnError(activity, errorMsg)
        }
    }
}
