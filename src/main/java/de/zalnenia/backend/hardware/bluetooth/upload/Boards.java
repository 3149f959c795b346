/*
 * Each constant pairs the chip name that AvrConf hands to the flasher's configuration with the
 * baud rate its upload uses.
 */
package de.zalnenia.backend.hardware.bluetooth.upload;

/**
 * Boards flashed over the Bluetooth serial link.
 */
public enum Boards {
    ARDUINO_NANO_328("ATmega328P", 57600);

    public final String chipName;
    public final int uploadBaudrate;

    Boards(String chipName, int uploadBaudrate) {
        this.chipName = chipName;
        this.uploadBaudrate = uploadBaudrate;
    }
}
