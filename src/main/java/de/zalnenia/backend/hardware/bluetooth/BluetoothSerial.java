/*
 * Keeps an RFCOMM serial link to a bonded Bluetooth device chosen by MAC address and exposes its
 * streams for reading and writing. connect drops any earlier link, finds the bonded device, opens
 * a socket for the Serial Port Profile UUID, connects it and opens the streams. On an exception it
 * tries a reflective channel-1 socket, then an insecure service-record socket, and after repeated
 * failures of the second fallback it power-cycles the adapter. mConnected and error_counter are
 * shared by these steps: openStreams sets one and clears the other, and disconnect clears
 * mConnected. connect blocks with sleeps for seconds, and an adapter reset can block for minutes.
 */
package de.zalnenia.backend.hardware.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import de.zalnenia.BuildConfig;
import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.RepairBluetoothException;
import de.zalnenia.backend.hardware.simulation.Simulator;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.logging.diag.DiagEventType;
import de.zalnenia.backend.logging.diag.DiagRing;
import de.zalnenia.backend.tools.Tools;
import de.zalnenia.frontend.custumviews.Notification;
import de.zalnenia.utils.LocaleHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

import timber.log.Timber;

public class BluetoothSerial {
    public static final String TAG = "BluetoothSerial";
    /**
     * Number of failed fallback-2 attempts that triggers an adapter power cycle; the count carries
     * over between connect calls.
     */
    private static final int MAX_ERRORS_TO_RECONNECT = 3;

    private BluetoothSocket mBtSocket;
    private BluetoothDevice mBtDevice;
    private BluetoothAdapter mBtAdapter;
    private InputStream mInputStream;
    private OutputStream mOutputStream;
    private boolean mConnected = false;
    /**
     * Reset to zero only when streams open or the simulator connects, so every failure at or
     * beyond the limit resets the adapter again.
     */
    private int error_counter = 0;


    public BluetoothSerial() {
    }

    public void connect(String mac) {
        // A null mac throws NullPointerException here.
        if (mac.equals("")) {
            Timber.d("No valid mac assigned yet");
            return;
        }
        if (mConnected) {
            Timber.v("Disconnecting Bluetooth in order to re-establish connection");
            this.disconnect();
        }

        // The simulator address marks the link connected after a two-second wait, with no socket
        // or streams; available then reports 0 because the input stream is null.
        if (mac.equalsIgnoreCase("FF:FF:FF:FF:FF:FF")) {
            Simulator.getInstance();
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            mConnected = true;
            error_counter = 0;
            return;
        }

        Timber.v("Looking for Bluetooth device MAC %s", mac);

        // Closes anything left over from an earlier half-finished attempt before the references
        // are replaced.
        Tools.closeQuietly(mInputStream);
        Tools.closeQuietly(mOutputStream);
        Tools.closeQuietly(mBtSocket);

        try {

            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBtAdapter == null) return;

            // Returns without connecting; the adapter is only switched on when AUTO_CONNECT is
            // set, and connect must be called again once it is on.
            if (!mBtAdapter.isEnabled()) {
                Timber.d("Bluetooth is turned off !");
                enableBluetooth(mBtAdapter);
                return;
            }
            mBtDevice = null;
            Set<BluetoothDevice> devices = mBtAdapter.getBondedDevices();

            // Case-insensitive comparison; if several bonded devices match, the last one wins.
            for (BluetoothDevice dv : devices) {

                if (dv.getAddress() != null && dv.getAddress().equalsIgnoreCase(mac)) {

                    mBtDevice = dv;
                }
            }

            if (mBtDevice == null) {
                Timber.d("Remote Device " + mac + " not available");
                return;
            }
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
            mBtSocket = mBtDevice.createRfcommSocketToServiceRecord(uuid);

            if (mBtSocket == null) {
                Timber.e("Failed to create RFCOMM-Socket");
                return;
            }
            if (mBtSocket.isConnected()) {
                Timber.i("BTSerial %s", "We seem to be connected, even though we have not called connect to socket ! ");
            }

            // Only an exception leads to the fallbacks; a true (failure) result from openStreams
            // is ignored here and leaves mConnected false.
            connectToSocket();

            openStreams();

        } catch (Exception e) {
            Tools.closeQuietly(mOutputStream);
            Tools.closeQuietly(mInputStream);
            Tools.closeQuietly(mBtSocket);
            mBtSocket = null;
            Timber.e("Error in Bluetooth setup: %s", Log.getStackTraceString(e));

            try {
                Thread.sleep(1100);
            } catch (InterruptedException ie) {
                Timber.e(ie);
            }
            fallbackProcedure();

            // Fallback 2 runs only when fallback 1 did not reach a successful openStreams.
            if (!mConnected)
                fallbackProcedure2();

        }
    }


    /**
     * Throws IOException wrapping the cause when the connect fails, after closing the streams and
     * socket and setting mBtSocket to null, so callers can tell the socket is gone.
     */
    private void connectToSocket() throws IOException {
        logAdapterState();
        try {
            // A running device discovery slows down or breaks RFCOMM connects, so it is cancelled
            // first.
            mBtAdapter.cancelDiscovery();
            this.mBtSocket.connect();
        } catch (Exception e) {

            try {
                Tools.closeQuietly(mInputStream);
                Tools.closeQuietly(mOutputStream);
                Thread.sleep(500);
            } catch (InterruptedException ie) {
                Timber.e(ie);
            }
            Tools.closeQuietly(mBtSocket);

            if (mBtSocket != null) {
                try {
                    Timber.i("trying to close the socket");
                    mBtSocket.close();
                } catch (IOException closeError) {
                    Timber.e("failed to close the socket");
                }
                this.mBtSocket = null;
            }
            throw new IOException(e);
        } finally {
            // Also runs after a connect that returned normally; if the socket still reports not
            // connected, disconnect nulls it, and openStreams then reports that no socket exists.
            if (mBtSocket != null)
                if (!mBtSocket.isConnected()) {
                    this.disconnect();
                }

        }

        logAdapterState();
    }

    private void enableBluetooth(BluetoothAdapter btadapter) {
        if (BuildConfig.AUTO_CONNECT)
            btadapter.enable();
    }

    private void logAdapterState() {

        String bluetoothState;
        switch (mBtAdapter.getState()) {
            case BluetoothAdapter.STATE_ON:
                bluetoothState = "Bluetooth ON";
                break;
            case BluetoothAdapter.STATE_OFF:
                bluetoothState = "Bluetooth OFF";
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                bluetoothState = "Bluetooth Turning OFF";
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                bluetoothState = "Bluetooth TURNING_ON";
                break;
            default:
                bluetoothState = "Bluetooth unresolved";
        }

        Timber.d(bluetoothState);
    }

    /**
     * Uses the hidden createRfcommSocket(int) to connect straight to RFCOMM channel 1 instead of
     * looking up the service UUID. A failure here is logged and disconnected but does not count
     * toward MAX_ERRORS_TO_RECONNECT.
     */
    private void fallbackProcedure() {
        // Try fallback procedure
        try {
            Timber.e("trying fallback...");

            Method m;
            m = mBtDevice.getClass().getMethod("createRfcommSocket", int.class);
            mBtSocket = (BluetoothSocket) m.invoke(mBtDevice, 1);
            connectToSocket();

            Timber.e("Connected");
            // openStreams returns false on success; on true it falls through with mConnected still
            // false, so connect goes on to fallback 2.
            if (openStreams()) return;

        } catch (Exception e) {
            DiagRing.log(DiagEventType.BLE_ERROR, "BT fallback1 failed", null);
            this.disconnect();
            Timber.e("Couldn't establish Bluetooth connection!");

        }
    }

    /**
     * Opens an insecure RFCOMM socket, which does not need an authenticated link key, through
     * reflection.
     */
    private void fallbackProcedure2() {
        // Try fallback procedure
        try {
            Timber.e("trying fallback 2...");
            Method m;
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
            m = mBtDevice.getClass().getMethod("createInsecureRfcommSocketToServiceRecord", UUID.class);
            mBtSocket = (BluetoothSocket) m.invoke(mBtDevice, uuid);
            connectToSocket();

            Timber.e("Connected");
            if (openStreams()) return;

        } catch (Exception e) {
            DiagRing.log(DiagEventType.BLE_ERROR, "BT fallback2 failed", null);
            this.disconnect();
            Timber.e("Couldn't establish Bluetooth connection!");
            error_counter++;

            // Example: three failed fallback-2 attempts in a row move error_counter through 1, 2,
            // 3, and the third reaches the limit and resets the adapter.
            if (error_counter >= MAX_ERRORS_TO_RECONNECT) {

                DiagRing.log(DiagEventType.BLE_ERROR, "BT adapter reset — too many failures",
                        Collections.singletonMap("error_count", String.valueOf(error_counter)));
                // Try hard to fix the problem.....

                Timber.d("Bluetooth connection failed to many times. Restarting bluetooth adapter.....");
                // disable returns false when the switch-off cannot start; the code still waits and
                // then re-enables.
                if (!mBtAdapter.disable()) {
                    logAdapterState();
                    Timber.d("I cant turn off the bt adapter");
                }

                //check if bluetooth is turned off
                waitForBluetoothOnOff();
                Timber.i("Bluetooth has turned off-- waiting");

                if (ErgoApplication.isAndroid9())
                    try {
                        Thread.sleep(3500);
                    } catch (Exception e2) {
                        Timber.e(e2);
                    }

                Timber.i("Bluetooth has turned off-- restarting");
                // enable is asynchronous, so this connect call ends without a link and a later
                // connect must retry.
                mBtAdapter.enable();

            }
        }
    }

    /**
     * Polls the adapter once per second and keeps waiting only while it reports STATE_TURNING_OFF,
     * for at most 300000 ms. Any other state ends the wait after the first one-second poll; for
     * example two TURNING_OFF polls followed by OFF take about 3000 ms.
     */
    private void waitForBluetoothOnOff() {
        long startMS = System.currentTimeMillis();
        int state;
        long DELTA_MS;
        for (; ; ) {
            try {
                Thread.sleep(1000);
                Timber.d("Bluetooth Adapter not turned off yet. Wating....");
            } catch (InterruptedException ie) {
                Timber.e(ie);
            }

            logAdapterState();
            state = mBtAdapter.getState();
            // abs keeps the elapsed time from going negative if the wall clock is moved back.
            DELTA_MS = java.lang.Math.abs(System.currentTimeMillis() - startMS);
            // keep waiting only while the adapter is turning off, at most 5 minutes
            if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                if (DELTA_MS > (1000 * 60 * 5)) {
                    Timber.d("Waiting too long now ... aborting");
                    break;
                }
            } else break;
        }

        logAdapterState();
        Timber.d("Bt restart takes " + DELTA_MS + " ms");
        if (startMS + (1000 * 60 * 5) < System.currentTimeMillis()) {
            Timber.wtf("Disabling took more than 5 minutes....");
            Crashlytics.logException(new TimeoutException("BT disabling takes longer than expected"));
        } else
            Timber.d("Restart took " + (System.currentTimeMillis() - startMS) + " ms");

        // Anything but STATE_OFF, including TURNING_OFF after the timeout, shows a 2.5-second
        // notification when a context exists and logs a RepairBluetoothException.
        if (state == BluetoothAdapter.STATE_OFF) Timber.d("Adapter turned off");
        else {
            Timber.wtf("Bluetooth adapter could not be turned off !");
            Context context = null;
            if (ErgoApplication.getInstance() != null) {
                context = ErgoApplication.getInstance().getApplicationContext();
            }
            if (context != null) {
                Notification.makeText(context, LocaleHelper.getString(R.string.bluetooth_error_title), LocaleHelper.getString(R.string.bluetooth_error_text), 2500L);
            }
            Crashlytics.logException(new RepairBluetoothException("Bluetooth can not be reset"));
        }
    }

    /**
     * open input and output streams
     *
     * @return true if failed to do this
     * @throws IOException
     */
    private boolean openStreams() throws IOException {
        Timber.d("Streams are being opened");
        if (mBtSocket == null) {
            Timber.e("No socket created");
            return true;
        }


        if (!mBtSocket.isConnected()) {
            Timber.e("Failed to connect to Bluetooth socket (" + mBtSocket + ")");
            return true;
        }


        mInputStream = mBtSocket.getInputStream();
        if (mInputStream == null) {
            Timber.e("Failed to open Bluetooth input stream");
            return true;
        }


        mOutputStream = mBtSocket.getOutputStream();
        if (mOutputStream == null) {
            // The input stream is closed but its field keeps the closed object.
            Tools.closeQuietly(mInputStream);
            Timber.e("Failed to open Bluetooth output stream");
            return true;
        }
        Timber.d("Streams ARE OPEN !");
        DiagRing.log(DiagEventType.BLE_CONNECT, "BluetoothSerial streams open", null);
        mConnected = true;
        error_counter = 0; // reset error counter
        return false;
    }

    /**
     * Closes input, output and then socket, logging each failure separately so one failed close
     * does not skip the rest. The stream fields keep their closed objects; only mBtSocket is set
     * to null.
     */
    public void disconnect() {
        DiagRing.log(DiagEventType.BLE_DISCONNECT, "BluetoothSerial disconnecting", null);
        Timber.d("Disconnecting Bluetooth");
        try {
            if (mInputStream != null) {
                mInputStream.close();
            }
        } catch (Exception e) {
            Timber.e(e, "Error disconnecting bluetooth: ");
        }
        try {
            if (mOutputStream != null) {
                mOutputStream.close();
            }
        } catch (Exception e) {
            Timber.e(e, "Error disconnecting bluetooth: ");
        }

        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Timber.d(e, "Error " );
        }

        try {
            if (mBtSocket != null) {
                mBtSocket.close();
            }
        } catch (Exception e) {
            Timber.e(e, "Error disconnecting bluetooth: ");
        }
        mBtSocket = null;
        mConnected = false;
    }

    public int available() throws Exception {
        if (mInputStream == null && Simulator.active()) {
            return 0;
        }

        // An IOException disconnects and is rethrown wrapped in a new IOException.
        try {
            return mInputStream.available();
        } catch (IOException e) {
            this.disconnect();
            throw new IOException(e);
        }
    }

    public int read() throws Exception {
        try {
            return mInputStream.read();
        } catch (IOException e) {
            // On Android 9 a read failure leaves the link up and only rethrows.
            if (!ErgoApplication.isAndroid9()) {
                this.disconnect();
            }
            throw new IOException(e);
        }

    }

    public void write(byte[] buf) throws Exception {
        if (mOutputStream == null) {
            throw new IOException("Bluetooth output stream not available");
        }
        try {
            mOutputStream.write(buf);
        } catch (IOException e) {
            // Disconnects and rethrows the original exception unchanged.
            this.disconnect();
            throw (e);
        }
    }

    public void cleanSockets() {
        // disconnect already catches its own close errors, so this only logs exceptions that
        // escape it.
        try {
            this.disconnect();

        } catch (Exception e) {
            Timber.i("failed to clean sockets");

        }

    }

    public void disable() {
        Timber.w("Disabling bluetooth module! ");
        // The adapter reference is set only once connect has run past its simulator and empty-MAC
        // checks.
        if (mBtAdapter != null) {
            mBtAdapter.disable();
        } else {
            Timber.w("BTAdapter Ref is already null.... disabled ");
        }

    }

    /* getters */
    public InputStream getInputStream() {
        return mInputStream;
    }

    public OutputStream getOutputStream() {
        return mOutputStream;
    }

    /**
     * Reports the flag, not the live socket; a remote close shows up only after a failing
     * available, read or write calls disconnect.
     */
    public boolean isConnected() {
        return mConnected;
    }

}
