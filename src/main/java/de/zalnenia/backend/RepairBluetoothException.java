package de.zalnenia.backend;

/**
 * Reported when the Bluetooth adapter could not be repaired by switching it off and on.
 */
public class RepairBluetoothException extends Exception {
    public RepairBluetoothException(String text) {
        super(text);
    }
}
