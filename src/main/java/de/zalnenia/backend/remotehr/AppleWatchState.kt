package de.zalnenia.backend.remotehr

/**
 * isStatusConnected follows only the push token, independent of isAppleWatchActive.
 */
data class AppleWatchState(
    val hasAppleWatchPushToken: Boolean,
    val isAppleWatchActive: Boolean,
    val shouldStartSyncWorkout: Boolean = false,
    val hideBecauseTooOld: Boolean = false
) {
    // Connected as soon as a push token is present
    val isStatusConnected: Boolean get() = hasAppleWatchPushToken
}
