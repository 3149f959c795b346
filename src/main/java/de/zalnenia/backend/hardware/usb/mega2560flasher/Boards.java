package de.zalnenia.backend.hardware.usb.mega2560flasher;

/**
 * Boards the uploaders know: the chip, its upload protocol (1 STK500, 2 STK500v2, 71 nRF DFU)
 * and the bootloader's baud rate.
 */
public enum Boards {
    ARDUINO_MEGA_2560_ADK("ATmega2560", 2, 115200),
    AUG_ROW_M_v6("nRF52832", 71, 115200),
    AUG_ROW_M_v7c("nRF52840", 71, 115200);

    public final String chipName;
    public final int uploadProtocol;
    public final int uploadBaudrate;

    Boards(String chipName, int uploadProtocol, int uploadBaudrate) {
        this.chipName = chipName;
        this.uploadProtocol = uploadProtocol;
        this.uploadBaudrate = uploadBaudrate;
    }
}
