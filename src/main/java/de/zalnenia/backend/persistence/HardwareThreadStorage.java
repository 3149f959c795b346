package de.zalnenia.backend.persistence;

import de.zalnenia.ErgoApplication;

public class HardwareThreadStorage extends PrefStorage {

    private static final String BOARD_VERSION = "de.zalnenia.boards.version.number";

    /**
     * get the board version number.
     * @return version of board.
     */
    public static int loadBoardType() {
        // Returns 0 when no board version has been stored.
        return getInt(BOARD_VERSION, 0);
    }

    /**
     * save the board version number
     * @param version the version number
     */
    public static void persistBoardType(int version) {
        putInt(BOARD_VERSION, version);
    }
    /**
     * Setter for the installed firmware.
     */
    public static void setInstalledFirmwareVersion(long version) {
        // Writes the key read by HardwareStorage.getKeyFw, and is skipped when there is no
        // application instance.
        if (ErgoApplication.getInstance() != null) {
            putLong("de.zalnenia.fw.version.cont", version);
        }
    }
}
