package de.zalnenia.frontend.activities.videoGallery

/**
 * Clears only when setPermission is true; the null token removes every pending callback and
 * message on delayedHandler.
 */
internal  var removeCallbacksAndMessages: (Boolean) -> Unit = { setPermission ->
    if(setPermission && delayedHandler != null){
        delayedHandler?.removeCallbacksAndMessages(null)
    }
}
