/*
 * Keeps a running serial link to the hardware over a USB-serial adapter at 250000 baud, 8 data
 * bits, 1 stop bit and no parity. On control acquired it adopts the port already held by the
 * hardware thread, and the thread then drives read(), which feeds received bytes into the shared
 * HDLC decoder, and write(), which sends encoded packets. A write error only clears usbConnected,
 * so the next read() first tries a quick reconnect; if that fails, the thread is told DISCONNECTED
 * and control returns to the connecting controller. The port is shared with the thread through
 * getUSBPort and setUSBPort, so closing or replacing it here affects the thread too.
 */
package de.zalnenia.backend.hardware.controllers;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.HardwareState;
import de.zalnenia.backend.hardware.HardwareThread;
import de.zalnenia.backend.hardware.usb.UsbSerialDriver;
import de.zalnenia.backend.hardware.usb.UsbSerialPort;
import de.zalnenia.backend.hardware.usb.UsbSerialProber;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import timber.log.Timber;

public class HardwareControllerRunnningUSB extends HardwareControllerRunning {
    private static final int RUNNING_BAUDRATE = 250000;
    private UsbSerialPort mPort;
    private UsbManager manager;
    private final byte[] tmpData = new byte[128];
    private long readMessageStatsTime = 0;
    private long bytesCount = 0;
    private boolean usbConnected = false;
    private int usbReadCount = 0;

    public HardwareControllerRunnningUSB(HardwareThread thread) {
        super(thread);
        Timber.w("Inflating Running Controller of type USB");
        FIRMWARE_VERIFY_TIMEOUT = 15000;
    }

    /**
     * Called from read() whenever usbConnected is false. On success it re-announces CONNECTED,
     * because reconnectUSB has just reported CONNECTING; on failure it reports DISCONNECTED and
     * hands control to the connecting controller.
     */
    private void quickReconnectUSB() {
        if(!reconnectUSB()){
            Timber.d("Could not reconnect quickly");
            mThread.notifyHardwareState(HardwareState.DISCONNECTED);
            mThread.switchToController(mThread.getConnectingController());
        }else{
            mThread.notifyHardwareState(HardwareState.CONNECTED); //reinforce this fact
        }
    }

    /**
     * Slow fallback path: probes every attached USB device, logs each candidate and returns the
     * first driver found, or null when none match.
     */
    private UsbSerialDriver acquireDriverSafely(){
        Timber.w("Getting the driver slowly");
        List<UsbSerialDriver> availableDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(manager);
        if (availableDrivers.isEmpty()) {
            Timber.wtf("No drivers found !");
            return null;
        }
        // Log all drivers, then use the first one.
        for (UsbSerialDriver driver : availableDrivers) {
            Timber.d("Usb: name : %s \n manufacturer :%s \n", driver.getDevice().getDeviceName(), driver.getDevice().toString());
        }
        return availableDrivers.get(0);
    }

    /**
     * Returns true only when a port was opened and configured; mPort, the thread's port and
     * usbConnected then all refer to it. The device remembered by the connecting controller is
     * probed first, and the full probe runs only if that yields no driver.
     */
    private boolean reconnectUSB() {
        Timber.e("New fast reconnection !");
        mThread.notifyHardwareState(HardwareState.CONNECTING);
        // The old port is closed first so the device can be reopened; a failure to close is
        // ignored and reconnection continues.
        try {
            mThread.getUSBPort().close();
            usbConnected = false;
        } catch (final IOException ignored) {
        }

        UsbSerialDriver driver = null;
        UsbDevice usbDevice = null;

        if (mThread != null && mThread.getConnectingController() != null)
            usbDevice = mThread.getConnectingController().getReconnectable();
        if(usbDevice != null){
            UsbSerialProber prober = UsbSerialProber.getDefaultProber();
            driver = prober.probeDevice(usbDevice);
        }

        if (driver == null) { driver = acquireDriverSafely(); }

        if (driver == null) {
            Timber.e("No driver matched");
            mThread.switchToController(mThread.getConnectingController());
            return false;
        }
        UsbDeviceConnection connection = manager.openDevice(driver.getDevice());

        if (connection == null) {
            // add UsbManager.requestPermission(driver.getDevice(), ..) handling here
            return false;
        }

        Timber.d("Connected with device %s", driver.getDevice().toString());

        // Only the first port is ever tried, because both branches return. If the driver lists no
        // ports, the connection is closed below and false returned.
        for (UsbSerialPort port : driver.getPorts()) {
            Timber.d("Available ports %d", port.getPortNumber()); //TODO : investigate what port to use
            try {
                port.open(connection);
                port.setParameters(RUNNING_BAUDRATE, UsbSerialPort.DATABITS_8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
                mThread.setUSBPort(port);
                mPort = port;
                usbConnected = true;
                return true; // as soon as there is a port that can be used as a mPort that is being opened it should be it..
            } catch (Exception e){
                Timber.e(e,"failed to open port ");
                // connection failed - do not set the usbConnected flag
                connection.close();
                return false;// as soon as there is a port that can be used as a mPort we have nothing to do - no need to investigate other ports
            }
        }
        connection.close();
        return false;
    }

    @Override
    public void onControlAcquired() {
        super.onControlAcquired();
        Timber.i("Controller Acquiring USB connection");
        manager = (UsbManager) ErgoApplication.getInstance().getSystemService(Context.USB_SERVICE);
        // Without a hardware object the port is not adopted and usbConnected keeps its value,
        // initially false, so the first read() attempts quickReconnectUSB.
        if(ErgoApplication.getHardware() == null){
            return; //TODO : rewrite whole connection logic to avoid such cases ...
        }else {
            mPort = mThread.getUSBPort();
            // Assumes the thread's port is already open; a later read or write error clears this
            // flag.
            usbConnected = true;
            mThread.setUSBisConnected(true);
        }
    }

    @Override
    public void onControlReleased() {
        super.onControlReleased();
        mThread.setUSBisConnected(false);
        Timber.d("Closing port via onControlReleased");
        closePort();
        mThread.notifyHardwareState(HardwareState.DISCONNECTED); //TODO --> check whether this works as intented or should we use // switchToConnectingController ? // decide what
    }

    /**
     * Any exception from closing is logged and swallowed, so releasing control never fails here.
     */
    private void closePort(){
        try {
            mPort.close();
        } catch (Exception ex) {
            Timber.e(ex," when closing the port !");
        }
    }

    @Override
    public void onDestroy() {
        // The port is closed only while the flag says it is live, but the references are cleared
        // in every case so the thread does not keep a stale port.
        if (usbConnected) {
            usbConnected = false;
            try {
                if (mPort != null)
                    mPort.close();
            } catch (Exception ex) {
                Timber.e(ex,"Failed to shutdown properly");
            }
        }
        mPort = null;
        mThread.setUSBPort((UsbSerialPort) null);
        super.onDestroy();
    }

    @Override
    protected void onReadError(Exception e) {
        // Unlike a write error, a read error makes no quick reconnect attempt; control goes
        // straight back to the connecting controller.
        usbConnected = false;
        switchToConnectingController();
    }


    @Override
    protected void write(byte[] hdlcPackage) throws Exception {
        mPort.write(hdlcPackage, 250, false);
    }

    @Override
    protected void onTimeout() {
        Timber.e("USB soF Timeout");
    }


    @Override
    protected void read() throws Exception {
        int n;
        if (!usbConnected)
            quickReconnectUSB();

        // usbConnected may still be false if the quick reconnect failed, in which case this call
        // reads nothing.
        if (mPort != null && usbConnected) {
            usbReadCount = 0;
            n = mPort.read(tmpData, 50); // 50 ms read timeout
            // The stream wraps the whole 128-byte buffer, so the processed < n check limits
            // parsing to the bytes this read returned; with n = 10, tmpData[0..9] are parsed and
            // older bytes after them are ignored.
            InputStream is = new ByteArrayInputStream(tmpData);

            int processed = 0;
            while (is.available() > 0 && processed < n) {
                mHDLCDecoder.parse(is.read());
                processed++;
                usbReadCount++;
            }
            // usbReadCount is reset on every call, so bytesCount sums the per-call totals until
            // the 5 s statistics window is logged and reset.
            bytesCount += usbReadCount;
            if ((System.currentTimeMillis() - readMessageStatsTime) > 5000) { //statistics - busyness test
                Timber.v("USb read %d bytes in 5s which is %d bytes/second", bytesCount, bytesCount/5);
                bytesCount=0;
                readMessageStatsTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public long getInterval() {
        return 2L;
    }

    @Override
    protected void onWriteError(Exception e) {
        // Only clears the flag; the next read() then runs quickReconnectUSB before reading.
        usbConnected = false;
    }
}
