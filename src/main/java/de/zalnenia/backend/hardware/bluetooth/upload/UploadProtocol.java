/*
 * Lets one of the USB flasher's bootloader protocols run over a Flasher instead of a USB port.
 * setSerial gives the wrapped protocol an adapter whose reads, writes, control lines and framing
 * settings all go to the Flasher; the other methods pass straight through to the wrapped protocol
 * and return its results unchanged. Subclasses choose the protocol by passing it to the
 * constructor.
 */
package de.zalnenia.backend.hardware.bluetooth.upload;

import de.zalnenia.backend.hardware.usb.mega2560flasher.SerialCommunicator;
import de.zalnenia.backend.hardware.usb.mega2560flasher.UartConfig;

import timber.log.Timber;

/**
 * A bootloader protocol spoken through the {@link Flasher} as port.
 */
public abstract class UploadProtocol {

    private final de.zalnenia.backend.hardware.usb.mega2560flasher.UploadProtocol mProtocol;

    protected UploadProtocol(de.zalnenia.backend.hardware.usb.mega2560flasher.UploadProtocol protocol) {
        mProtocol = protocol;
    }

    public void setSerial(final Flasher flasher) {
        // The null argument gives the communicator no USB device of its own; every call it makes
        // reaches the Flasher through these overrides.
        mProtocol.setSerial(new SerialCommunicator(null) {
            @Override public boolean open() { return flasher.open(); }
            @Override public boolean close() { return flasher.close(); }
            @Override public int read(byte[] buf, int numBytes) { return flasher.read(buf, numBytes); }
            @Override public int write(byte[] buf, int numBytes) {
                try {
                    return flasher.write(buf, numBytes);
                } catch (Exception e) {
                    Timber.e(e, "Bluetooth write failed");
                    // A write that throws is reported as -1, so the protocol sees a failed byte
                    // count instead of an exception.
                    return -1;
                }
            }
            @Override public boolean setDtrRts(boolean dtr, boolean rts) { return flasher.setDtrRts(dtr, rts); }
            // UART config and baud rate cannot be changed through this adapter: the setters report
            // failure and getBaudrate returns the Flasher's current rate.
            @Override public boolean setUartConfig(UartConfig config) { return false; }
            @Override public UartConfig getUartConfig() { return null; }
            @Override public boolean getDtr() { return flasher.dtrOn; }
            @Override public boolean getRts() { return flasher.rtsOn; }
            @Override public boolean setBaudrate(int baudrate) { return false; }
            @Override public int getBaudrate() { return flasher.baudrate; }
            @Override public boolean setDataBits(int dataBits) { return flasher.setDataBits(dataBits); }
            @Override public int getDataBits() { return flasher.dataBits; }
            @Override public boolean setParity(int parity) { return flasher.setParity(parity); }
            @Override public int getParity() { return flasher.parity; }
            @Override public boolean setStopBits(int stopBits) { return flasher.setStopBits(stopBits); }
            @Override public int getStopBits() { return flasher.stopBits; }
            @Override public boolean isOpened() { return flasher.isOpened(); }
            // No read listener is used; the protocol gets its bytes by calling read.
            @Override public void startReadListener() { }
            @Override public void stopReadListener() { }
            @Override public void clearReadListener() { }
            @Override public void clearBuffer() { flasher.clearBuffer(); }
        });
    }

    public void setConfig(AvrConf conf, AVRMem mem) {
        mProtocol.setConfig(conf, mem);
    }

    public int open() {
        return mProtocol.open();
    }

    public void enable() {
        mProtocol.enable();
    }

    public int initialize() {
        return mProtocol.initialize();
    }

    /**
     * @return the chip's 3-byte signature, 0 if it could not be read
     */
    public int check_sig_bytes() {
        return mProtocol.readSignature();
    }

    public int paged_write() {
        return mProtocol.paged_write();
    }

    public void disable() {
        mProtocol.disable();
    }
}
