/*
 * Request body for the software-update check. Along with the inherited ID and timestamp, it sends
 * the channel and current version that the caller passes in. It also reports whether the build
 * stage is BETA, the Android API level, and the flag returned by ErgoApplication.isEightEleven().
 * Stage and API level are taken when the object is built, while isDebug starts false.
 */
package de.zalnenia.backend.network.requests.softwareupdate;

import android.os.Build;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.logging.BuildTypeHelper;
import de.zalnenia.backend.network.requests.RequestDTO;

public class SoftwareUpdateRequestDTO extends RequestDTO {

    private String requestChannel;
    private long softwareVersion;

    private boolean isBeta = BuildTypeHelper.getStage() == BuildTypeHelper.Stage.BETA;
    private boolean isDebug = false;
    private long osAPI = Build.VERSION.SDK_INT;
    private boolean isV6;

    /**
     * Leaves channel null, version 0 and isV6 false; the field initialisers still set isBeta and
     * osAPI.
     */
    public SoftwareUpdateRequestDTO() {
    }


    /**
     * Field initialisers run before this body, so isBeta and osAPI are already set here. Only isV6
     * needs an explicit call to the application.
     */
    public SoftwareUpdateRequestDTO(String requestChannel, long softwareVersion) {
        this.requestChannel = requestChannel;
        this.softwareVersion = softwareVersion;
        isV6 = ErgoApplication.isEightEleven();
    }

    public long getOsAPI() {
        return osAPI;
    }

    public String getRequestChannel() {
        return requestChannel;
    }

    public long getSoftwareVersion() {
        return softwareVersion;
    }

    public boolean isBeta() {
        return isBeta;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isV6() {
        return isV6;
    }

    public void setBeta(boolean beta) {
        isBeta = beta;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public void setOsAPI(long osAPI) {
        this.osAPI = osAPI;
    }

    public void setRequestChannel(String requestChannel) {
        this.requestChannel = requestChannel;
    }

    public void setSoftwareVersion(long softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public void setV6(boolean v6) {
        isV6 = v6;
    }
}
