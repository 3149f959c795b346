/*
 * Binds each WorkoutIntervalConfig in a list to an item_interval row. The type text, value, icon
 * and resistance label are chosen by the interval's type. The adapter keeps the caller's list
 * itself. The delete button removes an entry from that list and asks intervalFragment.updateList
 * to refresh. Taps on a whole row go to an optional ItemClickListener with the adapter position.
 * VerticalSpaceItemDecoration adds a gap below every row except the last.
 */
package de.zalnenia.frontend.activities.overview;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.zalnenia.R;
import de.zalnenia.backend.workout.WorkoutIntervalConfig;
import de.zalnenia.frontend.ErgoOnClickListener;

import java.util.List;

/**
 * Adapter that displays a List<WorkoutIntervalConfig> by adapting each interval into a
 * view declared by R.layout.item_interval which is then used by the RecyclerView item view
 */
public class RecyclerIntervalAdapter extends RecyclerView.Adapter<RecyclerIntervalAdapter.ViewHolder> {

    IntervalFragment intervalFragment;
    /**
     * The list object passed in by the constructor or setConfig; the delete button removes entries
     * from it in place, so the caller's list changes too.
     */
    List<WorkoutIntervalConfig> config;



    /**
     * Stays null until setClickListener is called; row taps are ignored while it is null.
     */
    private ItemClickListener mClickListener;
    /**
     * The inflater belongs to this adapter instance.
     */
    private LayoutInflater inflater;

    /**
     * The inflater is kept and reused for every row created by onCreateViewHolder.
     */
    public RecyclerIntervalAdapter(IntervalFragment intervalFragment, @NonNull LayoutInflater inflater, @NonNull List<WorkoutIntervalConfig> config) {
        this.intervalFragment = intervalFragment;
        this.config = config;
        this.inflater = inflater;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent applies the layout_ attributes of the item root in the XML.
        View view = inflater.inflate(R.layout.item_interval, parent, false);
        return new ViewHolder(view);
    }

    WorkoutIntervalConfig getItem(int index) {
        return config.get(index);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        Drawable img;
        // Each branch casts the entry to the subclass that matches its type, so a type that does
        // not match its class would throw a ClassCastException.
        WorkoutIntervalConfig.Type type = config.get(position).getType();
        if (type== WorkoutIntervalConfig.Type.Distance) {
            holder.typeText.setText(intervalFragment.getString(R.string.distance));
            holder.valueText.setText(convertDistance(((WorkoutIntervalConfig.Distance)config.get(position)).getDistance())); //TODO support different units
            // The resistance label is shown only when a level exists; otherwise it is set to
            // INVISIBLE, which keeps its space and clears a label left by a recycled holder.
            if(config.get(position).hasResistanceLevel()) {
                holder.resistanceText.setText(holder.rootView.getContext().getString(R.string.resistance_level)+" "+config.get(position).getResistanceLevel());
                holder.resistanceText.setVisibility(View.VISIBLE);
            } else {
                holder.resistanceText.setVisibility(View.INVISIBLE);
            }
            img = ResourcesCompat.getDrawable(intervalFragment.getResources(), R.drawable.icon_distance_red, null);
            holder.iconView.setImageDrawable(img);
        } else if (type == WorkoutIntervalConfig.Type.Duration) {
            holder.typeText.setText(intervalFragment.getString(R.string.time));
            // Duration values are formatted by convertDuration, for example 125 seconds as "2 min
            // 5 s".
            holder.valueText.setText(convertDuration(((WorkoutIntervalConfig.Duration)config.get(position)).getDurationSeconds()));
            if(config.get(position).hasResistanceLevel()) {
                holder.resistanceText.setText(holder.rootView.getContext().getResources().getString(R.string.resistance_level)+" "+config.get(position).getResistanceLevel());
                holder.resistanceText.setVisibility(View.VISIBLE);
            } else {
                holder.resistanceText.setVisibility(View.INVISIBLE);
            }
            img = ResourcesCompat.getDrawable(intervalFragment.getResources(), R.drawable.icon_time_green, null);
            holder.iconView.setImageDrawable(img);
        } else if (type == WorkoutIntervalConfig.Type.Standard) {
            // This branch sets the type text and clears the value, icon and resistance of the
            // recycled holder.
            holder.typeText.setText("standard");
            holder.valueText.setText("");
            holder.resistanceText.setVisibility(View.INVISIBLE);
            holder.iconView.setImageDrawable(null);
        } else if (type == WorkoutIntervalConfig.Type.Pause) {
            holder.typeText.setText(intervalFragment.getString(R.string.pause_interval));
            // Pause values use the same formatting as durations.
            holder.valueText.setText(convertPause(((WorkoutIntervalConfig.Pause)config.get(position)).getDurationSeconds()));
            if(config.get(position).hasResistanceLevel()) {
                holder.resistanceText.setText(holder.rootView.getContext().getResources().getString(R.string.resistance_level)+" "+config.get(position).getResistanceLevel());
                holder.resistanceText.setVisibility(View.VISIBLE);
            } else {
                holder.resistanceText.setVisibility(View.INVISIBLE);
            }
            img = ResourcesCompat.getDrawable(intervalFragment.getResources(), R.drawable.icon_rest_blue, null);
            holder.iconView.setImageDrawable(img);
        } else {
            // Placeholder text for any type not handled above.
            holder.typeText.setText("other");
            holder.valueText.setText("??");
        }

        // A new listener replaces the old one on every bind and captures the position the row had
        // at bind time.
        holder.deleteButton.setOnClickListener(new ErgoOnClickListener("delete-interval") {
            @Override
            public void onClickEvent(View v) {
                // The entry is removed from the list by index, and updateList is then called so
                // the fragment can refresh what is shown.
                config.remove(position);
                intervalFragment.updateList();
            }
        });

    }

    // total number of rows
    @Override
    public int getItemCount() {
        return config.size();
    }


    /**
     * 800 gives "800 m"; 2500 gives "2.5 km"; 1000 gives "1.0 km", because the float is turned
     * into a string directly.
     */
    private String convertDistance(int meters) {
        if (meters < 1000) return meters + " m";
        else return (float)meters /1000f + " km";
    }
    /**
     * 125 seconds gives "2 min 5 s", 120 gives "2 min", and 45 gives " 45 s" with a leading space,
     * because the seconds part always starts with one; 0 gives an empty string.
     */
    private String convertDuration(int seconds) {
        int sec = seconds%60;
        int min = seconds/60;
        String out="";
        if (min!=0) {
            out = min + " min";
        }
        if (sec!=0) {
            out += " "+sec+" s";
        }
        //TODO: support different units
        return out;
    }
    /**
     * Same formatting as convertDuration: 90 seconds gives "1 min 30 s".
     */
    private String convertPause(int seconds) {
        int sec = seconds%60;
        int min = seconds/60;
        String out="";
        if (min!=0) {
            out = min + " min";
        }
        if (sec!=0) {
            out += " "+sec+" s";
        }
        return out;
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView typeText, valueText;
        TextView resistanceText;
        ImageButton deleteButton;
        View rootView;

        ViewHolder(View itemView) {
            super(itemView);

            this.rootView = itemView;

            iconView = itemView.findViewById(R.id.imageView);
            typeText = itemView.findViewById(R.id.type);
            resistanceText = itemView.findViewById(R.id.resistance);
            valueText = itemView.findViewById(R.id.value);
            deleteButton = itemView.findViewById(R.id.delete_btn);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while a layout update is
            // pending, and that value is passed on unchanged.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented by callers to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Only the reference is swapped; no notify method is called here, so the rows on screen change
     * only after the adapter is notified.
     */
    public void setConfig(List<WorkoutIntervalConfig> config) {
        this.config = config;
    }


    /**
     * Adds space in pixels below each row except the last one, so the gap appears only between
     * rows.
     */
    public static class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int verticalSpaceHeight;

        public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
            this.verticalSpaceHeight = verticalSpaceHeight;
        }
        /**
         * Uses a default gap of 32 pixels.
         */
        public VerticalSpaceItemDecoration() {
            this(32);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            // With three items, positions 0 and 1 get the gap below them and position 2 gets none.
            if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount()-1)
                outRect.bottom = verticalSpaceHeight;
        }
    }

}
