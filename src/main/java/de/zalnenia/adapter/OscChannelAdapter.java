/*
 * Lists OSCChannelModel entries as selectable rows, each showing the channel name in the channel's
 * own colour. A tap forwards the position to the ItemClickListener, records the row as selected
 * and rebinds all rows so the background shows the choice. A long press passes the channel's
 * colour and name instead. Both handlers call the listener directly, so it must be set through
 * setListener before any row is tapped or long-pressed. updateItem renames one channel in place
 * and redraws just that row.
 */
package de.zalnenia.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.zalnenia.R;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.model.OSCChannelModel;

import java.util.List;

public class OscChannelAdapter extends RecyclerView.Adapter<OscChannelAdapter.MyViewHolder> {

    /**
     * -1 means no row is selected; only a tap changes it.
     */
    private int selected_position = -1;
    private final List<OSCChannelModel> oscChannelModels;
    ItemClickListener itemClickListener;

    public OscChannelAdapter(List<OSCChannelModel> oscChannelModels){

        this.oscChannelModels = oscChannelModels;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.osc_channel_list, parent, false);

        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        OSCChannelModel currentItem = oscChannelModels.get(position);

        holder.name.setText(currentItem.getName());
        holder.name.setTextColor(currentItem.getColor());

        holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
                if(selected_position == position){

                    holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));

        }else{
                    // The "#00" alpha makes every row other than the selected one transparent.
                    holder.itemView.setBackgroundColor(Color.parseColor("#00ffffff"));

        }

        //adapter itemClick
        holder.itemView.setOnClickListener(new ErgoOnClickListener("item-click-osc-channel-adapter") {
            @Override
            public void onClickEvent(View v) {
                itemClickListener.onItemClick(position);
                // getAdapterPosition is read at click time, unlike the position captured at bind
                // time, so it gives the row's current place; notifyDataSetChanged rebinds every
                // row so the old selection loses its highlight.
                selected_position = holder.getAdapterPosition();
                notifyDataSetChanged();
            }
        });

        //adapter long press for information
        holder.itemView.setOnLongClickListener(view -> {
                itemClickListener.onItemLongClick(currentItem.getColor(), currentItem.getName());
            // Returning false leaves the long press unconsumed by this handler.
            return false;
        });
    }

    public void updateItem(int position, String name) {
        // Out-of-range positions, such as -1 or size(), are ignored without an error.
        if (position >= 0 && position < oscChannelModels.size()) {
            OSCChannelModel channel = oscChannelModels.get(position);
            channel.setName(name);
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return oscChannelModels.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        RelativeLayout relativeLayout;

        MyViewHolder(View itemView){
            super(itemView);

            name = itemView.findViewById(R.id.title_name);
            relativeLayout = itemView.findViewById(R.id.background);

        }

    }

    public void setListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }
    public interface ItemClickListener {
        void onItemClick(int position);

        void onItemLongClick(int colour, String name);
    }

}
