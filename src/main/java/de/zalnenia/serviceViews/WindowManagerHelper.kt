/*
 * Wraps the system WindowManager, fetched lazily from the given context, to add, remove and
 * relayout overlay views.
 */
package de.zalnenia.serviceViews

import android.content.Context
import android.view.View
import android.view.WindowManager

import de.zalnenia.backend.logging.diag.DiagEventType
import de.zalnenia.backend.logging.diag.DiagRing

import timber.log.Timber

class WindowManagerHelper(private val context: Context) {

    private val windowManager: WindowManager by lazy { context.getSystemService(Context.WINDOW_SERVICE) as WindowManager }

    fun addViewToWindowManager(view: View?, params: WindowManager.LayoutParams?) {
        try {
            // Skips views that already have a window token or a parent, so an attached view is not
            // added a second time.
            if (view?.windowToken == null && view?.parent == null) {
                windowManager.addView(view, params)
            }
        } catch (e: WindowManager.BadTokenException) {
            DiagRing.log(
                DiagEventType.RENDER_FLICKER,
                "BadTokenException adding overlay",
                mapOf("view" to (view?.javaClass?.simpleName ?: "null"), "err" to (e.message ?: ""))
            )
            Timber.d(e, "Error")
        }
    }

    fun removeViewFromWindowManager(view: View?) {
        // A null view is ignored.
        view?.let { windowManager.removeView(it) }
    }

    fun updateViewLayout(view: View?, params: WindowManager.LayoutParams?) {
        // Does nothing unless both the view and the params are given.
        if (view != null && params != null) windowManager.updateViewLayout(view, params)
    }
}
