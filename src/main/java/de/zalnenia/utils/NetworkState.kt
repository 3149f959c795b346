/*
 * Reports whether the active network has validated internet access, caching each answer for five
 * seconds. isValidated returns the cached flag within that window and otherwise calls
 * checkSystemNetworkState. On API 23 and later, that check needs both the INTERNET and VALIDATED
 * capabilities; below 23, a connected active network is enough. Calls needing API 23 are kept in
 * Api23Impl.
 */
package de.zalnenia.utils

import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.SystemClock

/**
 * Thin, API-safe network-validation probe. Results are cached for 5 s.
 */
object NetworkState {

    private const val CACHE_TTL_MS = 5000L
    /**
     * Starting at 0 means a call in the first 5 s after boot returns the default false without
     * probing.
     */
    private var lastCheckTimestamp = 0L
    private var isNetworkValidated = false

    @JvmStatic
    @Synchronized
    fun isValidated(context: Context): Boolean {
        val now = SystemClock.elapsedRealtime()
        // Example: after a probe at 10000 ms, a call at 14999 gets the cached value, and a call at
        // 15000 probes again.
        if (now - lastCheckTimestamp < CACHE_TTL_MS) {
            return isNetworkValidated
        }
        lastCheckTimestamp = now
        // A false result is cached too, so a network that comes back is seen only after the TTL
        // expires.
        isNetworkValidated = checkSystemNetworkState(context)
        return isNetworkValidated
    }

    @TargetApi(23)
    @JvmStatic
    fun activeNetworkCapabilities(context: Context): NetworkCapabilities? {
        if (Build.VERSION.SDK_INT < 23) return null
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return null
        return Api23Impl.activeCapabilities(cm)
    }

    @Suppress("DEPRECATION")
    private fun checkSystemNetworkState(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            as? ConnectivityManager
            ?: return false

        if (Build.VERSION.SDK_INT >= 23) {
            return Api23Impl.isInternetValidated(connectivityManager)
        }
        // Fallback below API 23: if the active network is connected, assume internet access.
        val activeNetwork = connectivityManager.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

    /** All API-23+ calls are isolated here. */
    @TargetApi(23)
    private object Api23Impl {
        fun activeCapabilities(cm: ConnectivityManager): NetworkCapabilities? {
            val activeNetwork = cm.activeNetwork ?: return null
            return cm.getNetworkCapabilities(activeNetwork)
        }
        fun isInternetValidated(cm: ConnectivityManager): Boolean {
            val capabilities = activeCapabilities(cm) ?: return false
            // INTERNET alone can hold behind a captive portal, so VALIDATED is also required.
            return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
    }
}
