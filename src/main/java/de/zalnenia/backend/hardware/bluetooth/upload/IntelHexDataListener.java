/*
 * Receives parsed Intel Hex data with its position, then an end-of-file signal.
 */
package de.zalnenia.backend.hardware.bluetooth.upload;

public interface IntelHexDataListener {

    void data(long pos, byte[] data);

    void eof();

}
