/*
 * Response body of the init request, carrying a list of channel names; the setter keeps the list
 * it is given.
 */
package de.zalnenia.backend.network.requests.init;

import de.zalnenia.backend.network.requests.ResponseDTO;

import java.util.List;

public class InitResponseDTO extends ResponseDTO {

    private List<String> channels;

    public List<String> getChannels() {
        return channels;
    }

    public void setChannels(List<String> channels) {
        this.channels = channels;
    }
}
