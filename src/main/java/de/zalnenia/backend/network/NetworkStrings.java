/*
 * Holds the constants for the update server, grouped into nested classes by feature: endpoint URLs
 * built by adding script paths to the base host, and JSON key names.
 */
package de.zalnenia.backend.network;

public class NetworkStrings {

    /**
     * The host ends with a slash, so each script path added to it forms a complete URL.
     */
    public static final String HOST = "https://update-server.vendor.example/";
    public static final String SCRIPT_GETIP = HOST + "tools/getIP.php";
    public static final String TIMESTAMP = "systemTime";
    public static final String IP = "ip";

    public static final class SOFTWARE_UPDATE {
        public static final String SCRIPT_INIT = HOST + "update/keyManager.php";
        public static final String SCRIPT_CHECKFORSOFTWAREUPDATE = HOST + "update/checkForSoftwareUpdate.php";
        public static final String SCRIPT_BETA_PROMOTION = HOST + "update/upgradeSelf.php";
    }

    public static final class UPLOAD_LOG {
        public static final String SCRIPT_UPLOAD_LOG = HOST + "tools/logger.php";
        public static final String JSON_KEY_LOG = "Log";
    }
}
