package de.zalnenia.frontend.activities.videoGallery

import android.os.Handler
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

internal fun handleChromeInstallResult(
    finished: AtomicBoolean,
    mainHandler: Handler,
    timeoutRunnable: Runnable,
    success: Boolean,
    onFailure: () -> Unit
) {
    if (finished.compareAndSet(false, true)) {
        mainHandler.removeCallbacks(timeoutRunnable)

        if (success) {
            Timber.i("Chrome split install committed successfully")
            showInstallingProgress?.invoke(false)
            backBtnClickable = true
            updateAdapterView?.invoke(9215)
        } else {
            Timber.e("Chrome split install failed")
            onFailure()
        }
    }
}
