/*
 * Builds the USB flasher's chip configuration from a Boards entry's chip name.
 */
package de.zalnenia.backend.hardware.bluetooth.upload;

public class AvrConf extends de.zalnenia.backend.hardware.usb.mega2560flasher.AvrConf {
    public AvrConf(Boards board) {
        super(board.chipName);
    }
}
