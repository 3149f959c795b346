/*
 * Click handler given "leave-rowing" that logs the press at error level and passes the view to
 * FrontendTools.debounce.
 */
package de.zalnenia.services

import android.view.View
import de.zalnenia.frontend.ErgoOnClickListener
import de.zalnenia.frontend.tools.FrontendTools
import timber.log.Timber

class IresetBackListener : ErgoOnClickListener("leave-rowing") {

    override fun onClickEvent(v: View) {
        Timber.e("Ireset back button")

        FrontendTools.debounce(v)
    }

}
