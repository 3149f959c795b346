/*
 * Inflates the toast overlay layout and exposes its root view plus lazily looked-up container and
 * text views; with a null inflater all three are null.
 */
package de.zalnenia.serviceViews

import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import de.zalnenia.R

class LayoutToastContainer(layoutInflater: LayoutInflater?) {

    var view = layoutInflater?.inflate(R.layout.show_interval_toast_layout, null)
        private set

    val toastLayout by lazy { view?.findViewById<ConstraintLayout>(R.id.notification_layout) }

    val toastText by lazy { view?.findViewById<TextView>(R.id.notification_text) }

}
