/*
 * Bluetooth-upload name for the USB flasher's AVRMem, built from the same configuration.
 */
package de.zalnenia.backend.hardware.bluetooth.upload;

public class AVRMem extends de.zalnenia.backend.hardware.usb.mega2560flasher.AVRMem {
    public AVRMem(AvrConf conf) {
        super(conf);
    }
}
