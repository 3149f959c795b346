/*
 * Click handler given "rowing-hr-settings" whose only action is passing the view to
 * FrontendTools.debounce, without logging.
 */
package de.zalnenia.services

import android.view.View
import de.zalnenia.frontend.ErgoOnClickListener
import de.zalnenia.frontend.tools.FrontendTools

class IresetRowingHrSettingsListener : ErgoOnClickListener("rowing-hr-settings") {
    override fun onClickEvent(v: View) {
        FrontendTools.debounce(v)
    }

}
