/*
 * Shows the rl_sleep layout as soon as the fragment's view exists and hides it again when the
 * layout is tapped. Both steps run only when ErgoApplication.is12VTablet() is true; on other
 * devices the layout's visibility is never changed here.
 */
package de.zalnenia.frontend.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import de.zalnenia.ErgoApplication
import de.zalnenia.R
import de.zalnenia.frontend.activities.ErgoDialogFragment

class SleepFragment : ErgoDialogFragment() {

    private var sleepLayout: ConstraintLayout? = null
    private var mContext: Context? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.sleep_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // sleepLayout stays null until this runs, and both helpers check for null before touching
        // it.
        sleepLayout = view.findViewById(R.id.rl_sleep)
        showSleepFragment()

        sleepLayout?.setOnClickListener {
            hideSleepFragment()
        }
    }

    /**
     * Only a GONE layout is switched to VISIBLE; a layout that is already VISIBLE or INVISIBLE
     * keeps its state.
     */
    private fun showSleepFragment() {
        if (!ErgoApplication.is12VTablet()) {
            return
        }

        if(sleepLayout != null && sleepLayout?.visibility == View.GONE){
            if(sleepLayout != null){
                sleepLayout?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Only VISIBLE becomes GONE, so a second call, or a call after showSleepFragment did nothing,
     * leaves the layout as it is.
     */
    private fun hideSleepFragment() {
        if (!ErgoApplication.is12VTablet()) {
            return
        }
        if(sleepLayout != null && sleepLayout?.visibility == View.VISIBLE){
            if(sleepLayout != null) {
                sleepLayout?.visibility = View.GONE
            }
        }
    }
}
