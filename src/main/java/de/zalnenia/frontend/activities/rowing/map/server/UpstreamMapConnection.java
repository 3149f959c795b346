/*
 * Gives access to the FirebaseMapManager behind a map connection.
 */
package de.zalnenia.frontend.activities.rowing.map.server;

public interface UpstreamMapConnection {

    FirebaseMapManager getMapServerManager();

}
