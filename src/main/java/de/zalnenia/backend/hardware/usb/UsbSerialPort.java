package de.zalnenia.backend.hardware.usb;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

/**
 * One serial port of a {@link UsbSerialDriver}.
 */
public interface UsbSerialPort {

    int DATABITS_8 = 8;
    int STOPBITS_1 = 1;
    int PARITY_NONE = 0;

    /**
     * @return the port number within the driver
     */
    int getPortNumber();

    /**
     * Opens and initializes the port on the given connection.
     */
    void open(UsbDeviceConnection connection) throws IOException;

    void close() throws IOException;

    /**
     * @return the number of bytes read, 0 when none arrived within the timeout
     */
    int read(byte[] dest, int timeoutMillis) throws IOException;

    /**
     * @param flush unused by the CDC port, kept by the callers' form
     * @return the number of bytes written
     */
    int write(byte[] src, int timeoutMillis, boolean flush) throws IOException;

    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    void setDTR(boolean value) throws IOException;
}
