/*
 * Shows a non-cancelable dialog that polls, on the main thread, whether the hardware's installed
 * firmware version equals the available one, then rewrites that same dialog into a success or
 * failure message. showDialog builds the dialog, keeps its views in the fields and posts the
 * polling runnable. That runnable ends by calling dismissDialog and then showSuccessDialog or
 * showFailureDialog, which reuse the kept views and show the dialog again. The activity is held
 * weakly and checked before each step, so polling stops once it is gone or finishing.
 */
package de.zalnenia.utils

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import de.zalnenia.ErgoApplication
import de.zalnenia.R
import de.zalnenia.backend.persistence.DisplayStorage
import java.lang.ref.WeakReference
import timber.log.Timber

class AlertDialogHelper(activity: Activity) {

    /**
     * Weak so that a pending poll does not keep a destroyed activity alive; each use re-reads it
     * and returns early on null.
     */
    private val activityRef: WeakReference<Activity> = WeakReference(activity)
    private var messageText: TextView? = null
    private val handler = Handler(Looper.getMainLooper())
    private var checkConditionRunnable: Runnable? = null
    var progressBar: ProgressBar? = null
    var heading: TextView? = null
    var okay: TextView? = null
    var cancel: TextView? = null
    var dialog: Dialog? = null

    /**
     * Both values are milliseconds: with 1000 ms between polls, the 20000 ms limit allows roughly
     * twenty checks before the failure message is shown.
     */
    companion object {
        private const val CHECK_INTERVAL = 1000
        private const val MAX_DURATION = 20000
    }

    /**
     * Must run before the polling and result methods, since those dereference dialog with !!.
     */
    fun showDialog() {
        val activity = activityRef.get() ?: return // activity gone, no dialog
        if (activity.isFinishing) return

        dialog = Dialog(activity, R.style.DialogTheme)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCancelable(false)
        dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setContentView(R.layout.dialog_gen)

        messageText = dialog?.findViewById(R.id.dialog_description)
        heading = dialog?.findViewById(R.id.dialog_heading)
        progressBar = dialog?.findViewById(R.id.progress_bar)
        okay = dialog?.findViewById(R.id.tv_okay)
        cancel = dialog?.findViewById(R.id.tv_cancel)
        heading?.text = activity.getString(R.string.info)

        // Both buttons only stop polling and dismiss; neither records a result.
        cancel?.setOnClickListener {
            stopChecking()
            dialog?.dismiss()
        }

        okay?.setOnClickListener {
            stopChecking()
            dialog?.dismiss()
        }

        // Set initial message and progress bar visibility
        messageText?.setText(R.string.please_wait_checking_the_firmware)
        progressBar?.visibility = View.VISIBLE

        if (!dialog!!.isShowing) {
            dialog?.show()
        }

        startCheckingCondition()
    }

    private fun startCheckingCondition() {
        // Poll the firmware condition until it holds or the check times out
        checkConditionRunnable = object : Runnable {
            // Set when the runnable object is created and kept across reposts of this same
            // instance, so the limit counts from the start of checking, not from the latest poll.
            private val startTime = System.currentTimeMillis()
            override fun run() {
                val activity = activityRef.get() ?: run { stopChecking(); return } // activity gone
                if (activity.isFinishing) {
                    stopChecking()
                    return
                }
                // The difference of two currentTimeMillis readings, in milliseconds; for example,
                // 20100 ms after the start it reaches MAX_DURATION and the failure message
                // replaces the progress bar.
                val elapsedTimeSeconds = System.currentTimeMillis() - startTime
                if (elapsedTimeSeconds >= MAX_DURATION) {
                    Timber.d("Condition check timed out after 20 seconds")
                    dismissDialog()
                    showFailureDialog()
                    return
                }
                val result = checkCondition()
                Timber.d("The condition is %s", result)
                // On a match nothing is reposted, so the loop ends; otherwise this same instance
                // is queued again.
                if (result) {
                    dismissDialog()
                    showSuccessDialog()
                } else {
                    handler.postDelayed(this, CHECK_INTERVAL.toLong()) // Check every second
                }
            }
        }
        handler.post(checkConditionRunnable!!)
    }

    /**
     * True only when both version values are equal under ==, read fresh on every poll.
     */
    private fun checkCondition(): Boolean {
        return ErgoApplication.getHardware().backgroundThread.availableFirmwareVersion ==
                ErgoApplication.getHardware().backgroundThread.installedFirmwareVersion
    }

    /**
     * Runs right after dismissDialog, so the isShowing check reopens the same dialog, now showing
     * the failure text.
     */
    private fun showFailureDialog() {
        val activity = activityRef.get() ?: return
        if (activity.isFinishing) return

        heading?.setText(R.string.firmware_update_failed)
        messageText?.text = activity.getString(R.string.firmware_not_updated)
        progressBar?.visibility = View.GONE
        if (!dialog!!.isShowing) {
            dialog?.show()
        }
        Timber.d("success is not done")
    }

    private fun showSuccessDialog() {
        val activity = activityRef.get() ?: return
        if (activity.isFinishing) return

        // The installed version shown is the one read at this moment.
        DisplayStorage.restoreBrightnessFwUpdate(activity)
        val fwVersion = ErgoApplication.getHardware().backgroundThread.installedFirmwareVersion
        val successMessage = activity.getString(R.string.fw_successfully_updated) + " " + fwVersion

        heading?.setText(R.string.update_successful_heading)
        progressBar?.visibility = View.GONE
        messageText?.text = successMessage
        if (!dialog!!.isShowing) {
            dialog?.show()
        }
        Timber.d("success is done")
    }

    /**
     * Dismisses first, then removes any queued poll; the result methods then show the dialog
     * again.
     */
    private fun dismissDialog() {
        if (dialog?.isShowing == true) dialog?.dismiss()
        stopChecking()
    }

    /**
     * Removes only pending posts of the current runnable instance.
     */
    private fun stopChecking() {
        checkConditionRunnable?.let { handler.removeCallbacks(it) }
    }
}
