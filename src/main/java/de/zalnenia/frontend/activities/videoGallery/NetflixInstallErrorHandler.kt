/*
 * Install-result callback for one app install: when the error flag is set, it logs and shows a
 * notification carrying the message through the held context.
 */
package de.zalnenia.frontend.activities.videoGallery

import android.content.Context

import timber.log.Timber

internal class NetflixInstallErrorHandler(private val context: Context) :
    (Boolean, String) -> Unit {
    override fun invoke(isError: Boolean, errorMsg: String) {
        if (isError) {
            Timber.e("Error occurred while installing Netflix")
            showNotificationOnError(context, errorMsg)
        }
    }
}
