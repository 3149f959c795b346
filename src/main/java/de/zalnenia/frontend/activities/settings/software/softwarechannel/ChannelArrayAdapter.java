package de.zalnenia.frontend.activities.settings.software.softwarechannel;

import android.content.Context;
import android.widget.ArrayAdapter;

import de.zalnenia.R;

import java.util.ArrayList;

/**
 * Lists the update channel names; each item is the channel name string.
 */
public class ChannelArrayAdapter extends ArrayAdapter<String> {

    public ChannelArrayAdapter(Context context, ArrayList<String> channels) {
        super(context, R.layout.channel_item, R.id.channel_name, channels);
    }
}
