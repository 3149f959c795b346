package de.zalnenia.frontend.activities.videoGallery

/**
 * Clears only when shouldRemove is true; the null token removes every pending callback and
 * message on delayedHandler.
 */
internal  var removeCallbacksAndMessages: (Boolean) -> Unit = { shouldRemove ->
    if(shouldRemove && delayedHandler != null){
        delayedHandler?.removeCallbacksAndMessages(null)
    }
}
