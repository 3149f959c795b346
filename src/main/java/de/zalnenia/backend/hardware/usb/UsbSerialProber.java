/*
 * Builds serial drivers for attached USB devices. findAllDrivers asks UsbManager for every device
 * and keeps those probeDevice accepts, which are only devices with the Arduino vendor ID, each
 * wrapped in a CdcAcmDriver holding one CdcAcmPort. A port must be opened on a UsbDeviceConnection
 * before read, write, setParameters or setDTR, which throw IOException while it is closed; open
 * locates the CDC control and data interfaces and their bulk endpoints, and control requests go to
 * the control interface.
 */
package de.zalnenia.backend.hardware.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds the USB serial devices the board may be: the Arduino boards (vendor 0x2341), which speak
 * CDC ACM.
 */
public class UsbSerialProber {

    private static final int VENDOR_ARDUINO = 0x2341;

    /**
     * One shared instance suffices because the prober keeps no state.
     */
    private static final UsbSerialProber DEFAULT = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return DEFAULT;
    }

    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> result = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            UsbSerialDriver driver = probeDevice(device);
            if (driver != null) result.add(driver);
        }
        return result;
    }

    /**
     * @return a driver for the device, or null if it is not a supported serial device
     */
    public UsbSerialDriver probeDevice(UsbDevice device) {
        // Only the vendor ID is checked, so any device of that vendor gets a CDC driver and a
        // device without CDC interfaces fails only when its port is opened.
        if (device.getVendorId() != VENDOR_ARDUINO) return null;
        return new CdcAcmDriver(device);
    }

    /**
     * CDC ACM device with one serial port.
     */
    static class CdcAcmDriver implements UsbSerialDriver {
        private final UsbDevice mDevice;
        private final UsbSerialPort mPort;

        CdcAcmDriver(UsbDevice device) {
            mDevice = device;
            mPort = new CdcAcmPort(device);
        }

        @Override
        public UsbDevice getDevice() {
            return mDevice;
        }

        @Override
        public List<UsbSerialPort> getPorts() {
            // The list holds the single port created with the driver and cannot be modified.
            return Collections.singletonList(mPort);
        }
    }

    static class CdcAcmPort implements UsbSerialPort {
        /**
         * Class request addressed to an interface, the request type the CDC control requests are
         * sent with.
         */
        private static final int USB_RT_ACM = UsbConstants.USB_TYPE_CLASS | 0x01;
        private static final int SET_LINE_CODING = 0x20;
        private static final int SET_CONTROL_LINE_STATE = 0x22;

        private final UsbDevice mDevice;
        private UsbDeviceConnection mConnection;
        private UsbInterface mControlInterface;
        private UsbInterface mDataInterface;
        private UsbEndpoint mReadEndpoint;
        private UsbEndpoint mWriteEndpoint;
        private boolean mDtr;

        CdcAcmPort(UsbDevice device) {
            mDevice = device;
        }

        @Override
        public int getPortNumber() {
            return 0;
        }

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            // A second open is rejected until close has run.
            if (mConnection != null) throw new IOException("Already open");
            // If several interfaces share a class, the last one scanned is used.
            for (int i = 0; i < mDevice.getInterfaceCount(); i++) {
                UsbInterface usbInterface = mDevice.getInterface(i);
                if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
                    mControlInterface = usbInterface;
                } else if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
                    mDataInterface = usbInterface;
                }
            }
            if (mControlInterface == null || mDataInterface == null) throw new IOException("No CDC ACM interfaces");
            // Passing true lets Android detach a kernel driver that holds the interface.
            if (!connection.claimInterface(mControlInterface, true) || !connection.claimInterface(mDataInterface, true)) {
                throw new IOException("Could not claim interfaces");
            }
            for (int i = 0; i < mDataInterface.getEndpointCount(); i++) {
                UsbEndpoint endpoint = mDataInterface.getEndpoint(i);
                // Only bulk endpoints carry data; for each direction the last one found wins.
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) mReadEndpoint = endpoint;
                else mWriteEndpoint = endpoint;
            }
            if (mReadEndpoint == null || mWriteEndpoint == null) throw new IOException("No bulk endpoints");
            // The connection is stored only after every check passed, so a failed open leaves the
            // port closed and open can be called again.
            mConnection = connection;
        }

        @Override
        public void close() throws IOException {
            if (mConnection == null) throw new IOException("Already closed");
            mConnection.releaseInterface(mDataInterface);
            mConnection.releaseInterface(mControlInterface);
            // The port closes the connection it was given, so after open the port owns it.
            mConnection.close();
            mConnection = null;
        }

        @Override
        public int read(byte[] dest, int timeoutMillis) throws IOException {
            if (mConnection == null) throw new IOException("Port not open");
            int n = mConnection.bulkTransfer(mReadEndpoint, dest, dest.length, timeoutMillis);
            // bulkTransfer gives a negative count on timeout or error; both become 0, so a caller
            // cannot tell them apart.
            return Math.max(n, 0);
        }

        @Override
        public int write(byte[] src, int timeoutMillis, boolean flush) throws IOException {
            if (mConnection == null) throw new IOException("Port not open");
            int n = mConnection.bulkTransfer(mWriteEndpoint, src, src.length, timeoutMillis);
            // A short write is returned as is; only a negative count throws.
            if (n < 0) throw new IOException("Write failed");
            return n;
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            // CDC line coding encodes one stop bit as 0 and two as 2, so 2 maps to 2 and every
            // other value to 0.
            byte stopBitsByte = (byte) (stopBits == 2 ? 2 : 0);
            // Baud rate little-endian in four bytes, then stop bits, parity and data bits: 57600
            // is 0xE100 and is sent as 00 E1 00 00.
            byte[] lineCoding = {
                    (byte) (baudRate & 0xff), (byte) ((baudRate >> 8) & 0xff),
                    (byte) ((baudRate >> 16) & 0xff), (byte) ((baudRate >> 24) & 0xff),
                    stopBitsByte, (byte) parity, (byte) dataBits};
            control(SET_LINE_CODING, 0, lineCoding);
        }

        @Override
        public void setDTR(boolean value) throws IOException {
            mDtr = value;
            // Bit 0 of the control line state is DTR; RTS stays 0 in every call.
            control(SET_CONTROL_LINE_STATE, mDtr ? 0x1 : 0, null);
        }

        private void control(int request, int value, byte[] buf) throws IOException {
            if (mConnection == null) throw new IOException("Port not open");
            // The index is the control interface's ID, and the transfer waits at most 5000 ms.
            int result = mConnection.controlTransfer(USB_RT_ACM, request, value, mControlInterface.getId(),
                    buf, buf == null ? 0 : buf.length, 5000);
            if (result < 0) throw new IOException("Control transfer " + request + " failed");
        }
    }
}
