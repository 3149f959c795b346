/*
 * Sends synthetic pause or play media key presses through the system AudioManager, so the player
 * that currently handles media keys stops when a workout ends and resumes when it restarts. Each
 * public entry gets the service from the given Context and passes it to a private dispatcher, and
 * nothing is stored between calls.
 */
package de.zalnenia.services

import android.content.Context
import android.media.AudioManager
import android.view.KeyEvent

import timber.log.Timber

/**
 * Handles entertainment service (music player) interaction during workout lifecycle.
 * Dispatches play/pause media key events via [AudioManager].
 */
object WorkoutEndEntertainmentHandler {

    /**
     * Pause playback when a workout ends.
     */
    fun onWorkoutEnd(context: Context) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        dispatchMediaPauseKey(audioManager)
    }

    /**
     * Resume playback when a workout restarts.
     */
    fun onWorkoutRestart(context: Context) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        dispatchMediaPlayKey(audioManager)
    }

    private fun dispatchMediaPauseKey(am: AudioManager) {
        try {
            // A DOWN event followed by an UP event forms one complete key press. A dispatch error
            // is logged as a warning and not rethrown, so the workout-end call carries on.
            am.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE))
            am.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE))
            Timber.d("WorkoutEndEntertainmentHandler: MEDIA_PAUSE key dispatched")
        } catch (e: Exception) {
            Timber.w(e, "WorkoutEndEntertainmentHandler: failed to dispatch MEDIA_PAUSE key")
        }
    }

    private fun dispatchMediaPlayKey(am: AudioManager) {
        try {
            // Uses the same DOWN/UP pattern and error handling as the pause path, but with the
            // play key code.
            am.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY))
            am.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY))
            Timber.d("WorkoutEndEntertainmentHandler: MEDIA_PLAY key dispatched")
        } catch (e: Exception) {
            Timber.w(e, "WorkoutEndEntertainmentHandler: failed to dispatch MEDIA_PLAY key")
        }
    }
}
