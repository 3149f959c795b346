/*
 * Builds a single-choice dialog listing the channels from the server configuration storage, with
 * the currently selected software channel preselected. Tapping an item passes that channel's name
 * to the registered ChannelChangeListener and dismisses the dialog.
 */
package de.zalnenia.frontend.activities.settings.software.softwarechannel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import de.zalnenia.R;
import de.zalnenia.backend.server.ServerConfigurationStorage;
import de.zalnenia.backend.server.SoftwareHandler;

public class ChannelSelectionDialog extends DialogFragment {

    /**
     * Receives the picked channel; it has to be set through setChannelChangeListner before the
     * user can tap an item, since the click handler calls it directly.
     */
    private ChannelChangeListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.channel_selection_title);

        ServerConfigurationStorage serverConfigurationStorage = ServerConfigurationStorage.getInstance();
        final ChannelArrayAdapter adapter = new ChannelArrayAdapter(getActivity(),
                serverConfigurationStorage.getChannels());

        // preselect the right item
        String chosenChannelName = SoftwareHandler.getInstance().getSelectedChannel();
        // Stays 0 when no adapter entry equals the selected channel, so the first channel is then
        // checked.
        int preselected = 0;
        int count = adapter.getCount();

        for(int i = 0; i < count; i++) {
            if(chosenChannelName.equals(adapter.getItem(i))) {
                preselected = i;
                break;
            }
        }

        builder.setSingleChoiceItems(adapter, preselected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Notifies first and then dismisses, so the listener sees the choice before the
                // dialog closes.
                listener.onChannelChanged(adapter.getItem(which));
                dismiss();
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    public void setChannelChangeListner(ChannelChangeListener listener) {
        this.listener = listener;
    }
}
