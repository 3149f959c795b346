/*
 * Adapts the overlay permission request to a (Boolean?) callback; the result passed in, even null,
 * is ignored.
 */
package de.zalnenia.frontend.activities.videoGallery

import android.app.Activity
import de.zalnenia.utils.requestOverlayPermission

internal class BannerOverlayPermissionRequest(private val activity: Activity) : (Boolean?) -> Unit {
    override fun invoke(result: Boolean?) {
        requestOverlayPermission(activity)
    }
}
