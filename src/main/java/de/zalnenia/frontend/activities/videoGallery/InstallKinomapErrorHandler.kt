/*
 * Error callback for installing Kinomap Embedded: a true hasError logs and shows errorMsg through
 * the activity; false is ignored.
 */
package de.zalnenia.frontend.activities.videoGallery

import android.app.Activity
import timber.log.Timber

internal class InstallKinomapErrorHandler(private val activity: Activity) :
    (Boolean, String) -> Unit {
    override fun invoke(hasError: Boolean, errorMsg: String) {
        if (hasError) {
            Timber.e("Error occurred while installing Kinomap Embedded")
            showNotificationOnError(activity, errorMsg)
        }
    }
}
