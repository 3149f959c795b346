/*
 * Holds shared top-level state for the video gallery and two helpers: a lock-task permission check
 * and a one-shot remote version lookup. The lookup arms a 3-second main-looper timeout, then reads
 * a single value from Firebase Realtime Database. Whichever of timeout, data or cancellation comes
 * first delivers the callback. The shared netflixTimeoutRunnable field records the newest request,
 * so a later call supersedes earlier ones.
 */
package de.zalnenia.frontend.activities.videoGallery

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import timber.log.Timber

var clickCameFrom: String = ""

var isserviceDestroyed: ((Boolean) -> Unit)? = null

private var netflixTimeoutRunnable: Runnable? = null
private val netflixTimeoutHandler = Handler(Looper.getMainLooper())

/**
 * Returns false when context is null, because casting the null service fails and is caught, and
 * also when the system service call throws.
 */
fun isAppPermittedByUpdater(context: Context?, packageName: String): Boolean {
    return try {
        (context?.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager)
            .isLockTaskPermitted(packageName)
    } catch (e: Exception) {
        Timber.e(e, "lockDevice: ")
        return false
    }
}

/** Function to chek Netflix Version from Firebase*/
fun checkNetflixApkVersion(number: Int?, callback: (Int?) -> Unit) {
    Timber.w("Fetching Netflix version information from remote Server")
    // Cancels a timeout still pending from an earlier call, so only the newest request can time
    // out.
    netflixTimeoutRunnable?.let(netflixTimeoutHandler::removeCallbacks)
    val timeoutRunnable = Runnable {
        Timber.w("Timeout reached - No response from remote server")
        netflixTimeoutRunnable = null
        callback(null)
    }
    netflixTimeoutRunnable = timeoutRunnable
    netflixTimeoutHandler.postDelayed(timeoutRunnable, 3000L)

    val database = FirebaseDatabase.getInstance()
    val netflixVersionRef = database.reference
        .child("netflix")
        .child("netflixApkVersion")

    val listener = object : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            Timber.w("RESPONSE - Fetching Netflix version information from remote Server")
            // Identity check: if a later call or the timeout has replaced the field, this response
            // belongs to a superseded request and is ignored.
            if (netflixTimeoutRunnable != timeoutRunnable) {
                Timber.w("Stale Netflix version Firebase response dropped.")
                return
            }
            netflixTimeoutHandler.removeCallbacks(timeoutRunnable)
            if (dataSnapshot.exists()) {
                // Read as Long and narrowed with toInt, so values past Int range wrap, e.g.
                // 2147483648 becomes -2147483648.
                val netflixVersion = dataSnapshot.getValue(Long::class.java)?.toInt()
                callback(netflixVersion)
                Timber.w("Success - Fetching Netflix version information from remote Server")
                Timber.d("Returned with response")
            } else {
                // A missing node falls back to the caller's own number.
                callback(number)
                Timber.w("No Success - Fetching Netflix version information from remote Server")
            }
        }

        override fun onCancelled(error: DatabaseError) {
            Timber.d(error.toException(), "Failed to get Netflix APK version")
            if (netflixTimeoutRunnable != timeoutRunnable) {
                Timber.w("Stale Netflix version Firebase cancellation dropped.")
                return
            }
            netflixTimeoutHandler.removeCallbacks(timeoutRunnable)
            callback(number)
            Timber.w("Error - Fetching Netflix version information from remote Server")
            Timber.e("Error: " + error.message)
        }
    }

    netflixVersionRef.addListenerForSingleValueEvent(listener)
}
