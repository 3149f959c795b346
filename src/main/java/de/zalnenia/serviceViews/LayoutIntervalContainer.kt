/*
 * Inflates the finished-workout layout once when constructed and exposes its background, image,
 * text, list and bubble-table children through lazy lookups that run on first read and cache the
 * result. With a null inflater the view stays null and every lookup yields null.
 */
package de.zalnenia.serviceViews

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import de.zalnenia.R
import de.zalnenia.frontend.custumviews.MultiLineBubbleTable

class LayoutIntervalContainer(layoutInflater: LayoutInflater?){


    var view: View? = null
        private set
    init {
       // With a null root, the inflated view is returned without a parent.
       view = layoutInflater?.inflate(R.layout.rowing_workout_finished, null)
    }
    val intervalDialogBackground: ConstraintLayout? by lazy {
        view?.findViewById<ConstraintLayout>(R.id.dialogBackground)
    }
    val checkImage: ImageView? by lazy {
        view?.findViewById<ImageView>(R.id.check_image_view)
    }
    val timeAndDistance: TextView? by lazy {
        view?.findViewById<TextView>(R.id.time_and_distance)
    }
    val list: ListView? by lazy {
        view?.findViewById<ListView>(R.id.list)
    }
    val options: MultiLineBubbleTable? by lazy {
        view?.findViewById<MultiLineBubbleTable>(R.id.multi_line_bubble_table)
    }


}
