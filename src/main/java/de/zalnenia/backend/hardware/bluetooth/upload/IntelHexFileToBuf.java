/*
 * Bluetooth-upload name for the USB flasher's Intel HEX reader, adding nothing.
 */
package de.zalnenia.backend.hardware.bluetooth.upload;

public class IntelHexFileToBuf extends de.zalnenia.backend.hardware.usb.mega2560flasher.IntelHexFileToBuf {
}
