package de.zalnenia.backend.hardware.bluetooth.upload;

/**
 * STK500 (version 1) over the Bluetooth link.
 */
public class Stk500 extends UploadProtocol {
    public Stk500() {
        super(new de.zalnenia.backend.hardware.usb.mega2560flasher.Stk500());
    }
}
