/*
 * Receives parsed Intel HEX content: data bytes with their address, and end of file.
 */
package de.zalnenia.backend.hardware.usb.mega2560flasher;

public interface IntelHexDataListener {
    void data(long address, byte[] data);
    void eof();
}
