/*
 * Clears isSetProgressOnce when passed true; false leaves it unchanged.
 */
package de.zalnenia.frontend.activities.videoGallery

internal object ProgressOnceReset : (Boolean) -> Unit {
    override fun invoke(shouldReset: Boolean) {
        if (shouldReset) isSetProgressOnce = false
    }

}
