/*
 * Settles a Chrome split install once: the first call that flips finished cancels the pending
 * timeout. It then either hides the progress, re-enables the back button and refreshes the adapter
 * for the Chrome request code, or runs onFailure.
 */
package de.zalnenia.frontend.activities.videoGallery

import android.os.Handler
import de.zalnenia.frontend.tools.INSTALL_REQUEST_CODE_CHROME
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

internal fun handleChromeInstallResult(
    finished: AtomicBoolean,
    mainHandler: Handler,
    timeoutRunnable: Runnable,
    success: Boolean,
    onFailure: () -> Unit
) {
    // Only the call that changes finished from false to true acts; any later call finds it true
    // and does nothing.
    if (finished.compareAndSet(false, true)) {
        mainHandler.removeCallbacks(timeoutRunnable)

        if (success) {
            Timber.i("Chrome split install committed successfully")
            showInstallingProgress?.invoke(false)
            backBtnClickable = true
            updateAdapterView?.invoke(INSTALL_REQUEST_CODE_CHROME)
        } else {
            Timber.e("Chrome split install failed")
            onFailure()
        }
    }
}
