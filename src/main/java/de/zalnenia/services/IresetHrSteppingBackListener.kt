/*
 * Click handler given "rowing-hr-auto" that logs the press at error level and passes the view to
 * FrontendTools.debounce.
 */
package de.zalnenia.services

import android.view.View
import de.zalnenia.frontend.ErgoOnClickListener
import de.zalnenia.frontend.tools.FrontendTools
import timber.log.Timber

class IresetHrSteppingBackListener : ErgoOnClickListener("rowing-hr-auto") {

    override fun onClickEvent(v: View) {
        Timber.e("Ireset heart resistance stepping back button")
        FrontendTools.debounce(v)
    }

}
