package de.zalnenia.backend.server;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.network.ObjectSuccessListener;
import de.zalnenia.backend.network.requests.init.InitRequestDTO;
import de.zalnenia.backend.network.requests.init.InitResponseDTO;
import de.zalnenia.backend.tools.SerialMaster;

import java.io.Serializable;
import java.util.ArrayList;

import timber.log.Timber;

/**
 * This is the storage class for the server configuration. It is once instantiated as a singleton
 * per application and is loaded from the SerialMaster storage when something was saved there.
 * The configuration it gathers includes the following
 * - As of now: channel configuration
 * */
public class ServerConfigurationStorage implements Serializable {

    private static ServerConfigurationStorage sInstance;

    /**
     * 60 * 1000 * 15 = 900000 ms.
     */
    private static final long REQUEST_DELAY = 60 * 1000 * 15;  // 15 mins

    public static final String FILENAME = "serverconf.dat";

    /**
     * The timestamp when last server request has happened
     */
    transient long lastRequestTimestamp = 0;
    ArrayList<String> channels = new ArrayList<>();

    private ServerConfigurationStorage() {

    }

    public static ServerConfigurationStorage getInstance() {
        if (sInstance != null) {
            return sInstance;
        } else {
            // Now check if there is something on storage device
            ServerConfigurationStorage storageObject = (ServerConfigurationStorage) SerialMaster.loadSerializable(ErgoApplication.getInstance(), FILENAME);

            if (storageObject == null) {  // Nothing stored yet, so create a new instance
                sInstance = new ServerConfigurationStorage();
            } else {
                sInstance = storageObject;
            }

            return sInstance;
        }
    }

    public void requestConfiguration() {
        // The timestamp is set only on success, so after a failed request the next call queries
        // again right away.
        if (lastRequestTimestamp != 0 && System.currentTimeMillis() <= lastRequestTimestamp + REQUEST_DELAY) {
            Timber.i("Configuration storage was updated within the last 15 mins. No need to requery now");
            return;
        }

        ObjectSuccessListener<InitResponseDTO> objectSuccessListener = new ObjectSuccessListener<InitResponseDTO>() {
            @Override
            public void onSuccess(InitResponseDTO pojo) {
                lastRequestTimestamp = System.currentTimeMillis();
                Timber.d("onSuccess called");
                ArrayList<String> receivedChannelList = new ArrayList<>();

                // Check if call was successful
                if (pojo != null) {
                    if (pojo.getChannels() != null) {
                        for (String curChan : pojo.getChannels()) {
                            receivedChannelList.add(curChan);
                            Timber.d("Added " + curChan + " to channellist");
                        }

                        // Replaced and saved only when the response carries a channel list. An
                        // empty list also replaces the stored one.
                        channels = receivedChannelList;
                        SerialMaster.save(ServerConfigurationStorage.this, ErgoApplication.getInstance(), FILENAME);
                    }
                }
            }

            @Override
            public void onFail() {
                Timber.d("onRequestFailed called");
            }
        };

        ErgoApplication.getNetworkConnection().requestInitialConfiguration(new InitRequestDTO(), objectSuccessListener);
    }

    public ArrayList<String> getChannels() {
        // Fall back to a default channel when none are known.
        if (channels.size() == 0) {
            // This adds "Standard" to the stored list itself. hasChannel sees it only after
            // getChannels has run, and the returned list is the live field, not a copy.
            channels.add("Standard");
        }

        return channels;
    }

    public boolean hasChannel (String channel){
        return channels.contains(channel);
    }
}
