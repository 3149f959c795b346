/*
 * RecyclerView adapter that lists heart-rate connectable items, each row showing an icon, a name
 * and a status line. submit replaces the whole list, and setActiveItem records the source and item
 * being connected and their phase; both rebind every row. During binding, the row matching both
 * active ids shows a connected or connecting label, other reachable rows show a connect label, and
 * unreachable rows hide the status.
 */
package de.zalnenia.frontend.activities.settings.heartrate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.zalnenia.R
import de.zalnenia.backend.hardware.heartrate.HrConnectableItem
import de.zalnenia.backend.hardware.heartrate.HrPhase

class HrConnectableItemAdapter(
    private val onItemClick: (HrConnectableItem) -> Unit,
    private val onItemLongClick: ((HrConnectableItem) -> Boolean)? = null,
) : RecyclerView.Adapter<HrConnectableItemAdapter.ViewHolder>() {

    private val items = mutableListOf<HrConnectableItem>()
    private var activeSourceId: String? = null
    private var activeItemId: String? = null
    private var activePhase: HrPhase? = null

    fun submit(newItems: List<HrConnectableItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun setActiveItem(sourceId: String?, itemId: String?, phase: HrPhase?) {
        // Returns early when nothing changed, because every other call rebinds all rows.
        if (activeSourceId == sourceId && activeItemId == itemId && activePhase == phase) return
        activeSourceId = sourceId
        activeItemId = itemId
        activePhase = phase
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.hr_section_item_row, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.icon.setImageResource(item.iconRes)
        holder.name.text = item.displayName

        // Both sourceId and itemId must match, so an item with the same itemId from another source
        // is not highlighted.
        val showLoading = activeSourceId == item.sourceId && activeItemId == item.itemId
        if (showLoading) {
            holder.status.text = when (activePhase) {
                HrPhase.CONNECTED -> holder.itemView.context.getString(R.string.connected)
                // A null phase, as when an item is made active without one, shows the connecting
                // label.
                HrPhase.CONNECTING, null -> holder.itemView.context.getString(R.string.connecting)
                HrPhase.DISCONNECTED -> holder.itemView.context.getString(R.string.connecting)
                HrPhase.STALE -> holder.itemView.context.getString(R.string.connected)
                HrPhase.ERROR -> holder.itemView.context.getString(R.string.connecting)
            }
            holder.status.visibility = View.VISIBLE
            holder.action.visibility = View.GONE
        } else if (item.isReachable) {
            holder.status.text = holder.itemView.context.getString(R.string.connect)
            holder.status.visibility = View.VISIBLE
            holder.action.visibility = View.GONE
        } else {
            // The action view is hidden in every branch.
            holder.action.visibility = View.GONE
            holder.status.visibility = View.GONE
        }

        // Listeners are set again on every bind, so a recycled view reports the item now at its
        // position.
        holder.itemView.setOnClickListener { onItemClick(item) }
        // Without a long-click callback this returns false, so the long press is left unconsumed.
        holder.itemView.setOnLongClickListener { onItemLongClick?.invoke(item) ?: false }
    }

    override fun getItemCount() = items.size

    /**
     * Looks up the four row views once per inflated row, so binding doesn't repeat findViewById.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.hr_item_icon)
        val name: TextView = view.findViewById(R.id.hr_item_name)
        val status: TextView = view.findViewById(R.id.hr_item_status)
        val action: TextView = view.findViewById(R.id.hr_item_action)
    }
}
