/*
 * YouTube install error callback built on a Context: a true hasError logs and shows errorMsg;
 * false does nothing.
 */
package de.zalnenia.frontend.activities.videoGallery

import android.content.Context
import timber.log.Timber

internal class InstallPackageYoutubeErrorHandler(private val context: Context) : (Boolean, String) -> Unit{
    override fun invoke(hasError: Boolean, errorMsg: String) {
        if (hasError) {
            Timber.e("Error occurred while installing Youtube")
            showNotificationOnError(context, errorMsg)
        }
    }
}
