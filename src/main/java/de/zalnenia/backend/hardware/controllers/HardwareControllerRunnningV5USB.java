/*
 * Runs the link to newer hardware over a USB accessory exposed by FTDI311XInterface, which the
 * hardware thread holds before handing control here. read() first rethrows any error the interface
 * recorded, then feeds all available bytes into the HDLC decoder and, once 5 s have passed since
 * control was acquired, switches the hardware into stream mode; releasing control switches it
 * back. write() sends nothing until the decoder has seen a frame and counts skipped writes so
 * hasInvalidConnectionState can flag a silent link. Read and write errors hand control back to the
 * connecting controller.
 */
package de.zalnenia.backend.hardware.controllers;

import android.hardware.usb.UsbAccessory;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.HardwareThread;
import de.zalnenia.backend.hardware.config.MessageDown;
import de.zalnenia.backend.hardware.usb.FTDI311XInterface;
import de.zalnenia.backend.hardware.usb.UsbSerialPort;

import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

public class HardwareControllerRunnningV5USB extends HardwareControllerRunning {

    private static final long HIGHSPEED_MODE_WAIT_TIME_MS = 5000L;
    private FTDI311XInterface mInterface;
    private InputStream is;
    long lastSendingDebugMessagePosted;
    private long readMessageStatsTime = 0;
    private long bytesCount = 0;
    private boolean usbConnected = false;
    private int usbReadCount = 0;
    private int invalidConnectionStateCounter = 0;

    public HardwareControllerRunnningV5USB(HardwareThread thread) {
        super(thread);
        Timber.w("Inflating Running Controller of type USB");
        FIRMWARE_VERIFY_TIMEOUT = 15000;
    }

    @Override
    public void onControlAcquired() {
        super.onControlAcquired();
        Timber.i("Controller Acquiring USB V5-V6 connection");
        if (ErgoApplication.getHardware() == null) {
            return; //TODO : rewrite whole connection logic to avoid such cases ...
        } else {
            usbConnected = true;
            mInterface = mThread.getUSBInterface();
            // The input stream is taken only when the thread has an interface; without one, is
            // stays null.
            if (mInterface != null){
                mThread.setUSBisConnected(true);
                is  = mInterface.getInputStream();
            }else{
                Timber.e("Interface is null! This should never happen");
                return;
            }
        }
    }

    @Override
    public void onControlReleased() {
        super.onControlReleased();

        // Turns stream mode back off; any failure is only logged at verbose level, so releasing
        // control never throws here.
        try {
            if (getThread() != null && getThread().getHardware() != null)
                getThread().getHardware().setStreamMode(false);
        }catch (Exception e){
            Timber.v(e);
        }
    }

    @Override
    public void onDestroy() {
        Timber.w("Destroying USB Running controller ! ");
        // Both branches close and destroy the interface; only the connected branch catches errors
        // and drops the reference.
        if (usbConnected) {
            Timber.w("USB was connected");
            usbConnected = false;
            try {
                if (mInterface != null) {
                    Timber.e("Closing acessory");
                    mInterface.closeAccessory();
                    mInterface.destroy();
                } else
                    Timber.e("interface is null");
                mInterface = null;
            } catch (Exception ex) {
                Timber.e(ex, "Failed to shutdown properly");
            }
        } else {
            if (mInterface != null) {
                mInterface.closeAccessory();
                mInterface.destroy();
            }
        }

        // Clears both the accessory and the serial port held by the thread, since either type may
        // be stored there.
        mThread.setUSBPort((UsbAccessory) null);
        mThread.setUSBPort((UsbSerialPort) null);
        Timber.w("USB destroyed");
        super.onDestroy();
    }

    @Override
    protected void onReadError(Exception e) {
        usbConnected = false;
        switchToConnectingController();
    }

    @Override
    public boolean hasInvalidConnectionState() {
        // On this device type the link counts as invalid after 30 consecutive skipped writes, that
        // is 30 write calls made before any frame was received.
        if (ErgoApplication.isEightEleven()){
            return invalidConnectionStateCounter >= 30;
        }
        return super.hasInvalidConnectionState();
    }

    @Override
    protected void write(byte[] hdlcPackage) throws Exception {
        // The packet is dropped while the device has not answered with any frame; the warning is
        // logged at most once every 5 s.
        if (!mHDLCDecoder.isAtLeastOneFrameReceived()) {
            if(System.currentTimeMillis() - lastSendingDebugMessagePosted  > 5000L) {
                Timber.w("You are sending data - but not even 1 frame was received.... skipping");
                lastSendingDebugMessagePosted = System.currentTimeMillis();
            }
            invalidConnectionStateCounter++;
            return;
        }
        invalidConnectionStateCounter = 0;

        Exception writeException = null;
        // The interface stores errors from its writer instead of throwing them, so they surface
        // here through this method's throws clause.
        if (mInterface != null)
            writeException = mInterface.getWriteException();
        if (writeException != null)
            throw writeException;
        if (mInterface != null) {
            final byte send = mInterface.sendData(hdlcPackage.length, hdlcPackage);
            Timber.v("MessageDown -> Sent a message with length %d status %d",hdlcPackage.length,send);
        }
    }

    @Override
    protected void onWriteError(Exception e) {
        Timber.i(e, "Got a write error !");
        usbConnected = false;
        switchToConnectingController();
    }

    @Override
    protected void onTimeout() {
        Timber.e("USB soF Timeout");
    }

    @Override
    protected void read() throws Exception {
        // Read failures are likewise recorded by the interface; rethrowing them here makes them
        // reach the caller as a read error.
        Exception readException = null;
        if (mInterface != null)
            readException = mInterface.getException();

        if (readException != null)
            throw readException;

            usbReadCount = 0;

            // Drains every byte already buffered without blocking, since available() reports only
            // what can be read now.
            while(is.available() > 0){
                int abyte = is.read();
                mHDLCDecoder.parse(abyte);
                usbReadCount++;
            }
            bytesCount += usbReadCount;


            if ((System.currentTimeMillis() - readMessageStatsTime) > 5000) { //statistics - busyness test
                Timber.v("USB read %d bytes in 5s which is %d bytes/second", bytesCount, bytesCount / 5);
                bytesCount=0;
                usbReadCount =0;
                readMessageStatsTime = System.currentTimeMillis();
            }


        try {//Set high speed mode for hardware
            // Stream mode is requested only after the link has been held for
            // HIGHSPEED_MODE_WAIT_TIME_MS and only while it is off; failures are ignored and
            // retried on the next read.
            if (System.currentTimeMillis() - onControlAcquiredTimestamp > HIGHSPEED_MODE_WAIT_TIME_MS) {
                if (getThread() != null && getThread().getHardware() != null && !getThread().getHardware().getStreamMode()) {
                    getThread().getHardware().setStreamMode(true);
                }
            }
        }catch(Exception e){

        }

    }

    long lastSendAttempt = 0; //limiting read write attempts

    long msg_sendTimeout = 200;
    @Override
    boolean proceedWithSendingData(){

        // On this device type sends are throttled to one per msg_sendTimeout: with 200 ms, an
        // attempt at t=1000 passes, one at t=1150 is refused, and one at t=1250 passes again.
        if (ErgoApplication.isEightEleven()){

            if (System.currentTimeMillis() - lastSendAttempt > msg_sendTimeout){
                lastSendAttempt = System.currentTimeMillis();
                return true;
            }

            return false;
        }else
            return super.proceedWithSendingData();

}

    public boolean consideredActive() {
        return mHDLCDecoder.isAtLeastOneFrameReceived();
    }

    @Override
    protected void switchToFlashController() {
        // The erase command is sent only if at least one frame was received; the interface is
        // drained first and the command is compiled with 0 as its argument.
        if (mHDLCDecoder.isAtLeastOneFrameReceived()) { // we got some frames so ..
            MessageDown msg = new MessageDown.EraseCommand();
            Timber.w("Sending ERASE command!");
            mInterface.drain();
            if (!super.send(msg.compile((byte) 0).array())) {
                Timber.e("Could not sent a reset ! ");
            }
        }
        Timber.i("Reset must be done now");

        super.switchToFlashController();
    }

    @Override
    public long getInterval() {
        // Polling interval: 5 with no interface, 2 while bytes are waiting so the backlog is read
        // sooner, otherwise 4, including when available() fails.
        if (mInterface == null)
            return 5;
        try {
            if (is.available() > 0)
                return 2;
        } catch (IOException e) {
            Timber.d(e,"Error ");
        }
        return 4;
    }
}
