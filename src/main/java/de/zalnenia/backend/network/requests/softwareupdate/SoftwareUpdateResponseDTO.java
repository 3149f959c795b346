/*
 * Reply to the software-update check, filled in by Gson. It says whether newer software is
 * available and gives the server's version number and public name, the software and checksum
 * strings, an alternate link, and an error text under the capitalised JSON key Error.
 */
package de.zalnenia.backend.network.requests.softwareupdate;

import de.zalnenia.backend.network.requests.ResponseDTO;

public class SoftwareUpdateResponseDTO extends ResponseDTO {
    /**
     * Missing keys keep their defaults, so a reply without newSoftwareAvailable reads as no update
     * available.
     */
    private boolean newSoftwareAvailable;
    private String software;
    private String checksum;
    private String Error;
    /**
     * A long, like the softwareVersion sent in the request, so the two can be compared without
     * narrowing.
     */
    private long serverVersion;
    private String alternateLink;
    private String publicName;

    @Override
    public String toString() {
        // Unlike the other response DTOs, this leaves out the inherited requestSuccessful flag.
        return "SoftwareUpdateResponseDTO{" +
                "newSoftwareAvailable=" + newSoftwareAvailable +
                ", software='" + software + '\'' +
                ", checksum='" + checksum + '\'' +
                ", Error='" + Error + '\'' +
                ", serverVersion=" + serverVersion +
                ", alternateLink='" + alternateLink + '\'' +
                ", publicName='" + publicName + '\'' +
                '}';
    }

    public String getAlternateLink() {
        return alternateLink;
    }

    public String getChecksum() {
        return checksum;
    }

    public String getError() {
        return Error;
    }

    public String getPublicName() {
        return publicName;
    }

    public long getServerVersion() {
        return serverVersion;
    }

    public String getSoftware() {
        return software;
    }

    public boolean isNewSoftwareAvailable() {
        return newSoftwareAvailable;
    }

    public void setAlternateLink(String alternateLink) {
        this.alternateLink = alternateLink;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setError(String error) {
        Error = error;
    }

    public void setNewSoftwareAvailable(boolean newSoftwareAvailable) {
        this.newSoftwareAvailable = newSoftwareAvailable;
    }

    public void setPublicName(String publicName) {
        this.publicName = publicName;
    }

    /**
     * The parameter is named version, but it sets serverVersion, which Gson fills from the
     * serverVersion key.
     */
    public void setServerVersion(long version) {
        this.serverVersion = version;
    }

    public void setSoftware(String software) {
        this.software = software;
    }
}
