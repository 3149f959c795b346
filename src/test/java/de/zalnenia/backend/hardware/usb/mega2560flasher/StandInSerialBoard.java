/*
 * Gives the uploader a SerialCommunicator with nothing behind it but a byte queue. Subclasses
 * decode what the uploader writes and push their replies into mOut, and read hands those replies
 * back. Port settings are fixed and open and close always succeed. The UART setters report failure
 * and the listener methods do nothing, so replies reach the uploader only through read.
 */
package de.zalnenia.backend.hardware.usb.mega2560flasher;

import java.util.ArrayDeque;

/**
 * Host-side stand-in for a board behind the uploader's serial port: what the board answers waits in
 * mOut until the uploader reads it; the port settings are fixed (115200 8N1, always open).
 */
public abstract class StandInSerialBoard extends SerialCommunicator {
    protected final ArrayDeque<Byte> mOut = new ArrayDeque<>();

    protected StandInSerialBoard() {
        super(null);
    }

    /**
     * Drains up to numBytes queued bytes in reply order and returns how many it took, 0 at once
     * when nothing is queued. It is synchronized on the board, like both subclasses' write, so
     * filling and draining mOut never interleave.
     */
    @Override
    public synchronized int read(byte[] buf, int numBytes) {
        int n = 0;
        while (n < numBytes && !mOut.isEmpty()) buf[n++] = mOut.poll();
        return n;
    }

    @Override public boolean open() { return true; }
    @Override public boolean close() { return true; }
    @Override public boolean setDtrRts(boolean dtr, boolean rts) { return true; }
    @Override public boolean setUartConfig(UartConfig config) { return false; }
    @Override public UartConfig getUartConfig() { return null; }
    @Override public boolean getDtr() { return false; }
    @Override public boolean getRts() { return false; }
    @Override public boolean setBaudrate(int baudrate) { return false; }
    @Override public int getBaudrate() { return 115200; }
    @Override public boolean setDataBits(int dataBits) { return false; }
    @Override public int getDataBits() { return 8; }
    @Override public boolean setParity(int parity) { return false; }
    @Override public int getParity() { return 0; }
    @Override public boolean setStopBits(int stopBits) { return false; }
    @Override public int getStopBits() { return 1; }
    @Override public boolean isOpened() { return true; }
    @Override public void startReadListener() { }
    @Override public void stopReadListener() { }
    @Override public void clearReadListener() { }
    @Override public void clearBuffer() { }
}
