/*
 * Handles the confirm click for forgetting a heart-rate item: forgets it in the monitor, refreshes
 * the service's items, then hides the dialog.
 */
package de.zalnenia.services

import android.view.View
import de.zalnenia.ErgoApplication
import de.zalnenia.backend.hardware.heartrate.HrConnectableItem
import de.zalnenia.frontend.ErgoOnClickListener

class HrItemForgetListener(private val item: HrConnectableItem, private val service: EntertainmentForegroundService) :
    ErgoOnClickListener("ED-7634-hr-forget-ok") {
    override fun onClickEvent(v: View) {
        // With no monitor, the refresh and hide still happen.
        ErgoApplication.getHeartRateMonitor()?.forgetDevice(item.sourceId, item.itemId)
        service.refreshHrItems()
        service.layoutMenu?.dialog?.visibility = View.GONE
    }

}
