package de.zalnenia.frontend.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.zalnenia.R

import java.lang.ref.WeakReference

/**
 * Thread safe adapter for the debug data
 */
class SimpleDebugOverlayAdapter(private var mDataset: Array<String>) :
    RecyclerView.Adapter<SimpleDebugOverlayAdapter.MyViewHolder>() {
    /**
     * Weak, so this adapter does not keep a detached RecyclerView alive.
     */
    private var mReference: WeakReference<RecyclerView>? = null
    private var enabled: Boolean = false

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder.
    // Each data item is just a string in this case that is shown in a TextView.
    class MyViewHolder(var textView: TextView) : RecyclerView.ViewHolder(textView)

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val textView = LayoutInflater.from(parent.context)
            .inflate(R.layout.simple_debug_list_view, parent, false) as TextView
        return MyViewHolder(textView)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.textView.text = mDataset[position]
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount() = mDataset.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mReference = WeakReference(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        mReference!!.clear()
        mReference = null
    }

    @Synchronized
    fun updateData(newDataList: Array<String>) {
        // Swaps the array without notifying; rows show it on their next bind, e.g. after enable().
        mDataset = newDataList
    }

    @Synchronized
    fun updateItem(position: Int, value: String): Boolean {
        if (position >= mDataset.size)
            return false
        // An unchanged value returns false and posts no redraw.
        if (value == mDataset[position]) {
            return false
        } else {
            mDataset[position] = value
            // The notify is posted to the RecyclerView's thread because updateItem may run on any
            // thread; while disabled the data still changes silently.
            val recyclerView = mReference?.get()
            if (enabled && recyclerView != null) {
                recyclerView.post {
                    try {
                        notifyItemChanged(position)
                    } catch (e: IllegalStateException) {

                    }
                }
            }
            return true
        }
    }

    fun enable() {
        enabled = true
        // Rebinds every row, since updates made while disabled were never notified.
        notifyDataSetChanged()
    }

    fun disable() {
        // Stops only notifications; updateItem keeps writing the array.
        enabled = false
    }
}
