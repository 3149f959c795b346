/*
 * Sends diagnostic data off the device by three routes, each gated on the crash-reporting opt-in
 * except the manual upload, which only uses it to choose a Crashlytics mirror. A manual upload
 * dumps the in-memory ring log on a worker thread, frames its non-blank lines with BEGIN and END
 * markers for the remote-logging pipe, optionally mirrors the newest lines into Crashlytics, and
 * reports start, success or failure on the main thread. The crash hook only leaves a breadcrumb
 * and a logged exception in Crashlytics. The snapshot pass pushes crash-loop files to Firebase
 * Storage under a per-device folder and deletes each file once its upload succeeds.
 */
package de.zalnenia.backend.logging.diag

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.FirebaseStorage
import de.zalnenia.ErgoApplication
import de.zalnenia.backend.logging.AutoDiagPolicy
import de.zalnenia.backend.logging.CrashLoopDetector
import de.zalnenia.backend.logging.Crashlytics
import de.zalnenia.backend.logging.smartlogging.RemoteLogging
import de.zalnenia.backend.persistence.RemoteLoggingStorage
import java.io.File
import kotlin.jvm.JvmStatic
import timber.log.Timber

object DiagRingUploader {

    private const val TAG = "DiagRingUploader"

    /**
     * Cap on how many tail lines we forward to Firebase Crashlytics for an
     * on-demand upload.
     */
    private const val MAX_CRASHLYTICS_LINES = 150

    /**
     * Dumps the in-memory ring-buffer log and uploads it once to the dedicated
     * remote-logging pipe.
     */
    @JvmStatic
    fun upload(
        onStarted: Runnable,
        onSuccess: OnUploadSuccess,
        onFailure: OnUploadFailure
    ) {
        // onStarted is posted before the worker starts, so the main looper runs it ahead of any
        // result callback the worker posts later.
        val main = Handler(Looper.getMainLooper())
        main.post(onStarted)

        Thread({
            try {
                val crashlyticsEnabled: Boolean = RemoteLoggingStorage.isGeneralCrashReportingEnabled()
                // Blank lines are dropped, so a dump of "a\n\nb\n" yields two events, and a
                // whitespace-only dump counts as empty.
                val lines = DiagRing.dump().lines().filter { it.isNotBlank() }
                if (lines.isEmpty()) {
                    main.post { onFailure.onFailure("Ring-buffer log is empty or not available") }
                    return@Thread
                }

                // A null or whitespace-only id falls back to "unknown-device", so every marker and
                // log line carries some id.
                val ergoId = ErgoApplication.getErgoID()
                    ?.trim()
                    ?.takeIf { it.isNotEmpty() }
                    ?: "unknown-device"

                // Only the BEGIN send's result is kept; the results of the per-line and END sends
                // are ignored.
                val okSend = RemoteLogging.logManualSupportUpload(
                    Log.WARN,
                    TAG,
                    "[DiagRing BEGIN] ergoId=$ergoId events=${lines.size}"
                )
                for (line in lines) {
                    RemoteLogging.logManualSupportUpload(Log.INFO, TAG, line)
                }
                RemoteLogging.logManualSupportUpload(
                    Log.WARN,
                    TAG,
                    "[DiagRing END] ergoId=$ergoId events=${lines.size}"
                )

                // This fails only when the pipe rejected BEGIN and Crashlytics is off; with
                // Crashlytics on, success is reported even if the pipe failed.
                if (!okSend && !crashlyticsEnabled) {
                    main.post {
                        onFailure.onFailure("Upload backend unavailable and Crash reporting is disabled")
                    }
                    return@Thread
                }

                Timber.i("crashlyticsEnabled = %s", crashlyticsEnabled)
                if (crashlyticsEnabled) {
                    // Mirror the on-demand report into Firebase Crashlytics so the
                    // ring-buffer trail can be viewed alongside regular crash reports.
                    val tail = lines.takeLast(MAX_CRASHLYTICS_LINES)
                    // With 400 events the header reads events=400 tail=150, since at most the last
                    // MAX_CRASHLYTICS_LINES lines are forwarded.
                    Crashlytics.log(
                        "[DiagRing manual attach] ergoId=$ergoId events=${lines.size} tail=${tail.size}"
                    )
                    for (line in tail) {
                        Crashlytics.log(line)
                    }
                    // The logged exception gives the breadcrumbs above a report to be delivered
                    // with, as the method comment of uploadOnCrash also describes.
                    Crashlytics.logException(
                        Exception("DiagRing manual attach — ergoId=$ergoId events=${lines.size}")
                    )
                }

                main.post { onSuccess.onSuccess("sent ${lines.size} events") }
            } catch (e: Exception) {
                // Any exception from the dump, the id lookup or the sends becomes a failure
                // callback; a null message becomes "Unknown error".
                main.post { onFailure.onFailure(e.message ?: "Unknown error") }
            }
        }, "DiagRing-remote-send").start()
    }

    /**
     * Auto-attach hook for crashes.
     *
     * Writes a `Crashlytics.log(...)` breadcrumb with the reason and device id,
     * followed by a deliverable `Crashlytics.logException(...)`.
     *
     * Gating:
     * - [RemoteLoggingStorage.isGeneralCrashReportingEnabled] — if crash
     *   reporting is disabled, we stay quiet.
     *
     * Best-effort: failures are swallowed (after a warning log).
     */
    @JvmStatic
    fun uploadOnCrash(reasonTag: String) {
        // The opt-in check sits outside the try, so an exception from it reaches the caller
        // instead of being swallowed.
        if (!RemoteLoggingStorage.isGeneralCrashReportingEnabled()) return
        try {
            val ergoId = ErgoApplication.getErgoID()
                ?.trim()
                ?.takeIf { it.isNotEmpty() }
                ?: "unknown-device"

            Crashlytics.log("[DiagRing] uploadOnCrash reason=$reasonTag ergoId=$ergoId")
            // Only the reason and device id are attached here; no ring-buffer lines are sent on
            // this path.
            Crashlytics.logException(Exception("DiagRing auto attach — reason=$reasonTag ergoId=$ergoId"))
        } catch (t: Throwable) {
            Timber.w(t, "uploadOnCrash failed")
        }
    }

    /**
     * Uploads pending crash-loop snapshots to Firebase Storage, gated on the
     * crash-reporting opt-in and the auto-upload policy. A snapshot is deleted
     * locally once its upload succeeds.
     */
    @JvmStatic
    fun uploadPendingSnapshots(context: Context) {
        if (!RemoteLoggingStorage.isGeneralCrashReportingEnabled()) return
        // Both gates run on the caller's thread before any work is started.
        if (!AutoDiagPolicy.shouldAutoUpload(context)) return

        // Defer while no user is signed in; the snapshots stay on disk.
        val signedIn = try {
            FirebaseAuth.getInstance().currentUser != null
        } catch (t: Throwable) {
            false
        }
        if (!signedIn) {
            Timber.i("uploadPendingSnapshots: no signed-in user yet, deferring upload")
            return
        }

        // A failure to list snapshots or to get the storage instance ends the pass quietly,
        // leaving all files in place.
        Thread({
            val pending = try {
                CrashLoopDetector.getPendingSnapshots(context)
            } catch (t: Throwable) {
                Timber.w(t, "uploadPendingSnapshots: list failed")
                return@Thread
            }
            if (pending.isEmpty()) return@Thread

            val ergoId = ErgoApplication.getErgoID()?.trim()?.takeIf { it.isNotEmpty() } ?: "unknown-device"
            val storage = try {
                FirebaseStorage.getInstance()
            } catch (t: Throwable) {
                Timber.w(t, "uploadPendingSnapshots: storage init failed")
                return@Thread
            }

            for (file in pending) {
                try {
                    // For ergoId "A1" and a file named "s1", the object path is crash_loops/A1/s1.
                    val ref = storage.reference.child("crash_loops/$ergoId/${file.name}")
                    // putFile returns at once, so every upload is started without waiting, and the
                    // thread can end before any listener runs.
                    ref.putFile(Uri.fromFile(file))
                        .addOnSuccessListener {
                            Timber.i("uploadPendingSnapshots: %s uploaded, removing local copy", file.name)
                            try {
                                // Deletion happens only on success, so a failed upload keeps the
                                // file for a later pass.
                                file.delete()
                            } catch (_: Throwable) {
                            }
                        }
                        .addOnFailureListener { e ->
                            Timber.w(e, "uploadPendingSnapshots: failed for %s, keeping for retry", file.name)
                        }
                } catch (t: Throwable) {
                    // A throw while building the reference or starting the upload skips only this
                    // file; the loop continues.
                    Timber.w(t, "uploadPendingSnapshots: enqueue failed for %s", file.name)
                }
            }
        }, "DiagRing-pending-uploader").start()
    }

    // ── Callbacks ────────────────────────────────────────────────────────────

    interface OnUploadSuccess {
        /**
         * Receives a summary such as "sent 42 events", posted on the main thread.
         */
        fun onSuccess(result: String)
    }

    interface OnUploadFailure {
        /**
         * Receives a readable reason on the main thread; each upload call posts either this or the
         * success callback, not both.
         */
        fun onFailure(reason: String)
    }
}
