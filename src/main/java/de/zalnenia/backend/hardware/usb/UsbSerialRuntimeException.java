package de.zalnenia.backend.hardware.usb;

/**
 * Runtime failure of the USB serial link.
 */
public class UsbSerialRuntimeException extends RuntimeException {
    public UsbSerialRuntimeException(String text) {
        super(text);
    }
}
