/*
 * Permission-result callback that ignores its Boolean argument and always requests overlay
 * permission for the held activity.
 */
package de.zalnenia.frontend.activities.videoGallery

import android.app.Activity

import de.zalnenia.utils.requestOverlayPermission

internal class OverlayPermissionResultHandler(private val activity: Activity) :
    (Boolean?) -> Unit {
    override fun invoke(accessibilityPermission: Boolean?) {
        requestOverlayPermission(activity)
    }
}
