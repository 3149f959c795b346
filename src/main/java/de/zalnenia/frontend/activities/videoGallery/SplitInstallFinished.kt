/*
 * Settles a split install exactly once: the atomic flag lets only the first caller proceed. That
 * caller cancels the timeout, then either resets the shared progress, back-button and adapter
 * hooks or runs onFailure.
 */
package de.zalnenia.frontend.activities.videoGallery

import android.os.Handler

import java.util.concurrent.atomic.AtomicBoolean

import timber.log.Timber

internal inline fun onSplitInstallFinished(
    finished: AtomicBoolean,
    mainHandler: Handler,
    timeoutRunnable: Runnable,
    success: Boolean,
    appTitle: String,
    installRequestCode: Int,
    onFailure: () -> Unit
) {
    if (!finished.compareAndSet(false, true)) return
    mainHandler.removeCallbacks(timeoutRunnable)
    if (success) {
        Timber.i("%s split install committed successfully", appTitle)
        showInstallingProgress?.invoke(false)
        backBtnClickable = true
        updateAdapterView?.invoke(installRequestCode)
    } else {
        Timber.e("%s split install failed", appTitle)
        onFailure()
    }
}
