/*
 * Decides whether the active network is fast enough by reading the platform's link bandwidth
 * estimates and comparing them with tiered thresholds.
 */
package de.zalnenia.utils;

import android.content.Context;
import android.net.NetworkCapabilities;
import android.os.Build;

import timber.log.Timber;

public class NetworkUtils {

    /**
     * Returns true without checking on devices below API 23. Returns false when there is no active
     * network, and otherwise defers to the tier check.
     */
    public static boolean checkInternetSpeed(final Context context) {
        // Bandwidth estimates are only available from API 23 on
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return true;
        }
        NetworkCapabilities caps = NetworkState.activeNetworkCapabilities(context);
        if (caps == null) {
            Timber.d("No active network connection.");
            return false;
        }

        // Both values are estimates in kbps reported by NetworkCapabilities, not measured
        // throughput.
        int downSpeed = caps.getLinkDownstreamBandwidthKbps();
        int upSpeed = caps.getLinkUpstreamBandwidthKbps();

        return checkSpeedForActivities(downSpeed, upSpeed);
    }

    /**
     * Each tier needs both directions to pass. Download 4000 with upload 800 fails the first tier,
     * because 800 is below 1000, but meets the second tier of 3000 and 500, so it returns true.
     * Only speeds under 60 down or 40 up in every tier give false.
     */
    private static boolean checkSpeedForActivities(int downSpeed, int upSpeed) {
        if (downSpeed >= 5000 && upSpeed >= 1000) {
            Timber.d("Good internet speed for streaming HD videos.");
            return true;
        } else if (downSpeed >= 3000 && upSpeed >= 500) {
            Timber.d("Good internet speed for streaming SD videos.");
            return true;
        } else if (downSpeed >= 600 && upSpeed >= 150) {
            Timber.d("Good internet speed for browsing and social media.");
            return true;
        } else if (downSpeed >= 60 && upSpeed >= 40) {
            Timber.d("Internet speed on the edge for browsing and social media.");
            return true;
        } else {
            Timber.w("Internet speed may not be sufficient for certain activities.");
            return false;
        }
    }
}
