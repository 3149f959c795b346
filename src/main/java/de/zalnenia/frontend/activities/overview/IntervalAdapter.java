/*
 * Binds a list of workout interval configurations to rows of R.layout.item_interval, one row per
 * list entry. getView chooses each row's label, formatted value, resistance line and icon from the
 * entry's type, and uses the converter helpers to turn meters and seconds into text. Each row's
 * delete button removes its entry from the list given to the constructor, changing that list in
 * place. It then asks the owning IntervalFragment to refresh what it shows.
 */
package de.zalnenia.frontend.activities.overview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import de.zalnenia.R;
import de.zalnenia.backend.workout.WorkoutIntervalConfig;
import de.zalnenia.frontend.ErgoOnClickListener;

import java.util.List;

public class IntervalAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    /**
     * Held by reference, so deletes made in getView change the caller's list directly.
     */
    List<WorkoutIntervalConfig> config;
    IntervalFragment intervalFragment;

    public IntervalAdapter(IntervalFragment iFragment, LayoutInflater inf, List<WorkoutIntervalConfig> configs) {
        this.intervalFragment = iFragment;
        this.config = configs;
        this.inflater = inf;
    }

    /**
     * Below 1000 the value stays in meters, so 800 gives "800 m". Otherwise float division gives
     * kilometers: 1500 gives "1.5 km" and 2000 gives "2.0 km".
     */
    private String convertDistance(int distance) {
        if (distance < 1000){
            return distance+" m";
        }else{
            // convert m to km
            return (float)distance/1000+" km";
        }
    }
    /**
     * Splits seconds into whole minutes and leftover seconds and drops any zero part: 90 gives "1
     * min 30 s", 120 gives "2 min", 45 gives " 45 s" with a leading space, and 0 gives an empty
     * string.
     */
    private String convertDuration(int duration) {
        String out = "";
        int sek = duration%60;
        int min = duration/60;

        if(min!=0) out += min+" min";
        if(sek!=0){
            out += " " + sek +" s";
        }
        return out;
    }
    /**
     * Formats a pause length in seconds the same way as convertDuration, so 75 gives "1 min 15 s".
     */
    private String convertPause(int pause_duration) {
        String out = "";
        int sek = pause_duration%60;
        int min = pause_duration/60;

        if(min!=0) out += min+" min";
        if(sek!=0){
            out += " " + sek +" s";
        }
        return out;
    }



    @Override
    public int getCount() {
        return config.size();
    }

    /**
     * Returns the position itself, not the list entry; getView reads entries from config by
     * position.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is passed in, and a new one is inflated only
        // otherwise. A reused row keeps whatever text, visibility and icon an earlier position
        // left, unless a branch below sets them again.
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.item_interval, null);

        ImageView iconView = (ImageView) vi.findViewById(R.id.imageView);
        TextView type = (TextView) vi.findViewById(R.id.type);
        TextView resistance = (TextView) vi.findViewById(R.id.resistance);
        TextView value = (TextView) vi.findViewById(R.id.value);

        ImageButton delete_btn = (ImageButton) vi.findViewById(R.id.delete_btn);


        // The type decides which subclass the entry is cast to below. If an entry's type did not
        // match its class, the cast would throw ClassCastException.
        WorkoutIntervalConfig.Type config_type = config.get(position).getType();


        if(config_type == WorkoutIntervalConfig.Type.Distance){
            type.setText(intervalFragment.getString(R.string.distance));

            value.setText(
                    convertDistance(
                            ((WorkoutIntervalConfig.Distance) config.get(position)).getDistance()
                    ));
            // The resistance line is shown only for entries that carry a level. Otherwise it is
            // set to GONE so it takes no space in the row.
            if(config.get(position).hasResistanceLevel()){
                resistance.setVisibility(View.VISIBLE);
                resistance.setText(vi.getContext().getString(R.string.resistance_level)+" "+
                        config.get(position).getResistanceLevel());
            }else{
                resistance.setVisibility(View.GONE);
            }

            iconView.setImageDrawable(ResourcesCompat.getDrawable(intervalFragment.getResources(),R.drawable.icon_distance_red,null));

        }else if (config_type == WorkoutIntervalConfig.Type.Duration){
            type.setText(intervalFragment.getString(R.string.time));

            value.setText(
                    convertDuration(
                            ((WorkoutIntervalConfig.Duration) config.get(position)).getDurationSeconds()
                    ));
            if(config.get(position).hasResistanceLevel()){
                resistance.setVisibility(View.VISIBLE);
                resistance.setText(vi.getContext().getResources().getString(R.string.resistance_level) + " " +
                        config.get(position).getResistanceLevel()
                );
            }else{
                resistance.setVisibility(View.GONE);
            }
            iconView.setImageDrawable(ResourcesCompat.getDrawable(intervalFragment.getResources(),R.drawable.icon_time_green,null));

        }else if (config_type == WorkoutIntervalConfig.Type.Standard){
            // Standard entries get a fixed label, an empty value, no resistance line and no icon.
            type.setText("standard");
            value.setText("");
            resistance.setVisibility(View.GONE);
            iconView.setImageDrawable(null);

        }else if (config_type == WorkoutIntervalConfig.Type.Pause){
            type.setText(intervalFragment.getString(R.string.pause_interval));

            value.setText(
                    convertPause(
                            ((WorkoutIntervalConfig.Pause) config.get(position)).getDurationSeconds()
                    ));
            if(config.get(position).hasResistanceLevel()){
                resistance.setVisibility(View.VISIBLE);
                resistance.setText(vi.getContext().getResources().getString(R.string.resistance_level) +" " +
                        config.get(position).getResistanceLevel()
                );
            }else{
                resistance.setVisibility(View.GONE);
            }
            iconView.setImageDrawable(ResourcesCompat.getDrawable(intervalFragment.getResources(),R.drawable.icon_rest_blue,null));


        }else{
            // Any other type sets only the two texts; resistance visibility and icon stay as the
            // reused row had them.
            type.setText("other");
            value.setText("??");
        }

        // Removes the entry at the position captured when this row was bound, then has the
        // fragment refresh its displayed list.
        delete_btn.setOnClickListener(new ErgoOnClickListener("delete-interval") {
            @Override
            public void onClickEvent(View v) {
                config.remove(position);
                intervalFragment.updateList();
            }
        });



        return vi;
    }
}
