package de.zalnenia.frontend.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.zalnenia.R
import de.zalnenia.model.XyAxisModel

class MyRecyclerViewAdapter : RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {
    /**
     * The list is stored as given; if the caller changes it later, the caller must also notify the
     * adapter.
     */
    private val mData: List<XyAxisModel>

    private val mInflater: LayoutInflater
    private var mClickListener: ItemClickListener? = null

    // data is passed into the constructor
    constructor(context: Context?, data: List<XyAxisModel>) {
        mInflater = LayoutInflater.from(context)
        this.mData = data
    }

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = mInflater.inflate(R.layout.recyclerview_row, parent, false)
        return ViewHolder(view)
    }

    // binds the data to the TextView in each row
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val animal = mData[position]
        // A row reads x then y, e.g. "3 -----> 5".
        holder.myTextView.text = "${animal.xAxis} -----> ${animal.yAxis}"
    }

    // total number of rows
    override fun getItemCount(): Int {
        return mData.size
    }


    // stores and recycles views as they are scrolled off screen
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener, View.OnLongClickListener {

        var myTextView: TextView

        init {
            myTextView = itemView.findViewById<View>(R.id.tvValues) as TextView
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
        }

        override fun onClick(view: View?) {
            // adapterPosition can be RecyclerView.NO_POSITION (-1) while a removal awaits layout,
            // so the listener must handle -1.
            if (mClickListener != null) mClickListener!!.onItemClick(view, adapterPosition)
        }

        override fun onLongClick(view: View?): Boolean {
            if (mClickListener != null) mClickListener!!.onItemLongClick(view, adapterPosition)
            // Returning true consumes the long press, so no click follows it.
            return true
        }
    }

    // convenience method for getting data at click position
    fun getItem(id: Int): String {
        // Returns the model's toString, not the model; id must be below the item count.
        return mData[id].toString()
    }

    // allows clicks events to be caught
    fun setClickListener(itemClickListener: ItemClickListener?) {
        this.mClickListener = itemClickListener
    }

    // receives click and long click events on rows
    interface ItemClickListener {
        fun onItemClick(view: View?, position: Int)
        fun onItemLongClick(view: View?, position: Int)
    }
}
