/*
 * Exchanges data with the hardware over a Bluetooth serial link on behalf of the running
 * controller. Each read pass pulls at most 64 available bytes into the inherited HDLC decoder, and
 * writes go straight to the serial link. getInterval returns 0 while bytes are waiting, so the
 * next pass comes at once, and 10 otherwise. On a read or write error the sockets are cleaned, and
 * a lost connection switches to the connecting controller.
 */
package de.zalnenia.backend.hardware.controllers;

import de.zalnenia.backend.hardware.HardwareThread;
import de.zalnenia.backend.hardware.bluetooth.BluetoothSerial;
import de.zalnenia.backend.logging.Crashlytics;

import java.io.IOException;

import timber.log.Timber;

/**
 * Running controller that talks to the hardware over a Bluetooth serial connection.
 */
public class HardwareControllerRunningBluetooth extends HardwareControllerRunning {

    private final BluetoothSerial btSerial;

    public HardwareControllerRunningBluetooth(HardwareThread thread) {
        super(thread);
        Timber.w("Inflating Running controller of type bluetooth");
        this.btSerial = thread.getBluetoothSerial();
    }

    @Override
    protected void write(byte[] dat) throws Exception {
        mThread.getBluetoothSerial().write(dat);
    }


    @Override
    public void onControlAcquired() {
        super.onControlAcquired();

        Timber.i("Bluetooth running controller is active ! ");
    }


    @Override
    public long getInterval() {
        try {
            // An exception from available() disconnects the serial link and falls through to the
            // normal interval.
            int a = mThread.getBluetoothSerial().available();
            if (a > 0) {
                return 0L;
            }
        } catch (Exception e) {
            mThread.getBluetoothSerial().disconnect();
            Timber.d(e);
        }
        return 10L;
    }

    @Override
    public void onTimeout() {
        mThread.getBluetoothSerial().disconnect();
    }

    @Override
    protected void onWriteError(Exception e) {
        Timber.w("Bluetooth write failed repeatedly — reconnecting");
        btSerial.cleanSockets();
        if (!btSerial.isConnected()) {
            switchToConnectingController();
        }
    }

    @Override
    protected void read() throws Exception {
        int max = 64;
        // Caps a pass at 64 bytes, so one call cannot block the loop while data keeps streaming
        // in.
        while (max > 0 && btSerial.available() != 0) {
            int rd = btSerial.read();
            mHDLCDecoder.parse(rd);
            max--;
        }
    }

    @Override
    protected void onReadError(Exception e) {
        Timber.w(e, "Implementation error in HwRunning");
        btSerial.cleanSockets();
        // Only non-IO exceptions are reported to Crashlytics. IO exceptions are expected when the
        // link drops.
        if (!(e instanceof IOException)) {
            Crashlytics.logException(e);
        }
        if (!btSerial.isConnected()) {
            Timber.d("Connection was closed");
            switchToConnectingController();
        }
    }
}
