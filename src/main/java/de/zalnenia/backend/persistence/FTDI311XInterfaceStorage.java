package de.zalnenia.backend.persistence;

public class FTDI311XInterfaceStorage extends PrefStorage {

    /** * Prefrences for FTDI311X interface
     * */
    public static String KEY_FTDI_CATCH = "FTDI-CATCH";
    public static final String PREF_KEY_MODE = "de.zalnenia.hardwarecfg.ftdiMode";

    /**	Returns the stored key mode of the FTDI311X interface
     */
    public static boolean getKeyMode() {
        // Key mode is false until a value is stored.
        return getBoolean(PREF_KEY_MODE, false);
    }
    /**	Sets the key mode of the FTDI311X interface
     */
    public static void setKeyMode(boolean mode) {
        putBoolean(PREF_KEY_MODE, mode);
    }
    /**	This method resets the catch mode of the controller.
     */
    public static void resetFTDICatchFunction() {
        putBoolean(KEY_FTDI_CATCH, false);
    }
    /**	This method sets catch mode of the controller to catch mode.
     */
    public static void setFTDICatchFunction() {
        putBoolean(KEY_FTDI_CATCH, true);
    }
    /**	Returns Catch mode state of the controller
     * @return true if the state is catch state else false
     */
    public static boolean getFTDICatchState() {
        // Reads the literal key, which matches KEY_FTDI_CATCH only while that public, non-final
        // field keeps its initial value.
        return getBoolean("FTDI-CATCH", false);
    }

}
