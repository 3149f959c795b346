/*
 * Request body for the configuration call. It adds the app's software version, read when the
 * object is built, to the inherited ID and timestamp.
 */
package de.zalnenia.backend.network.requests.init;

import de.zalnenia.backend.network.requests.RequestDTO;
import de.zalnenia.backend.server.SoftwareHandler;

public class InitRequestDTO extends RequestDTO {


    long softwareVersion = SoftwareHandler.getSoftwareVersionNumber();

    public long getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(int softwareVersion) {
        this.softwareVersion = softwareVersion;
    }
}
