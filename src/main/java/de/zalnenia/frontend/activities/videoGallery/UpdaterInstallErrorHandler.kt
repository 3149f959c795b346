/*
 * Install-result callback for the updater install: when the error flag is set, it logs and shows a
 * notification carrying the message through the held context.
 */
package de.zalnenia.frontend.activities.videoGallery

import android.content.Context

import timber.log.Timber

internal class UpdaterInstallErrorHandler(private val context: Context) : (Boolean, String) -> Unit {
    override fun invoke(isError: Boolean, errorMsg: String) {
        if (isError) {
            Timber.e("Error occurred while installing Nimbus updater")
            showNotificationOnError(context, errorMsg)
        }
    }
}
