/*
 * Callback contract that receives the name of a newly chosen software channel.
 */
package de.zalnenia.frontend.activities.settings.software.softwarechannel;

public interface ChannelChangeListener {
    public void onChannelChanged(String newChannel);
}
