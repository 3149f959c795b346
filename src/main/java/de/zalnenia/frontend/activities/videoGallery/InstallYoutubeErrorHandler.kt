/*
 * Error callback for installing YouTube, tied to an activity: when hasError is true it logs and
 * shows errorMsg.
 */
package de.zalnenia.frontend.activities.videoGallery

import android.app.Activity
import timber.log.Timber

internal class InstallYoutubeErrorHandler(private val activity: Activity) :
    (Boolean, String) -> Unit {
    override fun invoke(hasError: Boolean, errorMsg: String) {
        if (hasError) {
            Timber.e("Error occurred while installing Youtube")
            showNotificationOnError(activity, errorMsg)
        }
    }
}
