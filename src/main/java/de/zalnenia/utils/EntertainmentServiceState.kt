/*
 * Holds two process-wide flags, kept @Volatile so a write on one thread is seen by others, and
 * setting isRunning to true also clears isStopping.
 */
package de.zalnenia.utils

object EntertainmentServiceState {
    @Volatile
    private var running = false

    @Volatile
    private var stopping = false

    var isRunning: Boolean
        get() = running
        set(value) {
            running = value
            if (value) {
                stopping = false
            }
        }

    var isStopping: Boolean
        get() = stopping
        set(value) {
            stopping = value
        }
}
