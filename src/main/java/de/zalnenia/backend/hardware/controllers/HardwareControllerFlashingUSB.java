/*
 * Flashes firmware onto an Arduino Mega 2560 ADK board over USB serial and reports progress to the
 * current activity's error dialog. step() loads the firmware stream and passes it, together with
 * the anonymous SerialCommunicator mCommunicator, to UsbFlasher.upload, which calls back into the
 * communicator's open, read, write and setDtrRts. open() reconnects through connectUSB, which
 * opens the first port of the first USB serial driver at 115200 8N1. A background reader thread
 * copies port bytes into a FIFO that read() drains, and one lock keeps port reads and writes from
 * overlapping. The shared totalProgress value is advanced in three bands (timer 0-33, upload
 * 33-66, post-flash wait upwards), and when the upload finishes control returns to the connecting
 * controller.
 */
package de.zalnenia.backend.hardware.controllers;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.HardwareThread;
import de.zalnenia.backend.hardware.usb.UsbSerialDriver;
import de.zalnenia.backend.hardware.usb.UsbSerialPort;
import de.zalnenia.backend.hardware.usb.UsbSerialProber;
import de.zalnenia.backend.hardware.usb.mega2560flasher.Boards;
import de.zalnenia.backend.hardware.usb.mega2560flasher.SerialCommunicator;
import de.zalnenia.backend.hardware.usb.mega2560flasher.UartConfig;
import de.zalnenia.backend.hardware.usb.mega2560flasher.UploadCallback;
import de.zalnenia.backend.hardware.usb.mega2560flasher.UploadErrors;
import de.zalnenia.backend.hardware.usb.mega2560flasher.UsbFlasher;
import de.zalnenia.frontend.activities.tools.ErrorDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

/**
 * Relies on the inherited flashRunning flag, mThread and firmware helpers; the flag keeps step()
 * from starting a second upload while one is in progress.
 */
public class HardwareControllerFlashingUSB extends HardwareControllerFlashing {
    public static final String TAG = "Flash:Controller";
    /**
     * Used when the port is configured in connectUSB and reported back by the communicator's
     * getBaudrate.
     */
    public static final int BAUD_RATE = 115200;
    /**
     * Port opened by connectUSB and used by every communicator read, write and DTR call; it is
     * cleared on control release and on destroy.
     */
    private UsbSerialPort mPort;
    private boolean isConsideredConnected;
    private Thread timeProgressUpdater;
    /**
     * Percentage shown to the user, written by the timer thread, the upload callbacks and step()'s
     * post-flash loop; displayProgress clamps anything above 100.
     */
    private int totalProgress;

    public HardwareControllerFlashingUSB(HardwareThread thread) {
        super(thread);
        Timber.i("Inflating USB Flash Controller");
    }

    /**
     * Reconnect the USB device
     *
     * @return false if no driver was found or the device or port could not be opened
     */
    public boolean connectUSB() {
        // Called by the communicator's open() and again by setDtrRts when DTR is raised, so every
        // call tears down the previous port before opening a new one.
        Timber.e("New connection !");

        try {
            // A failed close is only logged; the method continues and opens the device again.
            mThread.getUSBPort().close();
            isConsideredConnected = false;
        } catch (IOException e) {
            Timber.e(e);
        }

        UsbManager usbManager = (UsbManager) ErgoApplication.getInstance().getSystemService(Context.USB_SERVICE);

        List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(usbManager);

        // Check if there is at least one USB component available
        if (drivers.isEmpty()) {
            Timber.wtf("No drivers found !");
            return false;
        }

        for (UsbSerialDriver d : drivers) {
            Timber.d("Flash: name : %s \n manufacturer :%s \n", d.getDevice().getDeviceName(), d.getDevice().toString());
        }

        // Fetch connected USB serial component
        // Normally multiple components can be connected, so this needs to be code extended to handle that.
        UsbSerialDriver driver = drivers.get(0);

        // Open a connection
        UsbDeviceConnection connection = usbManager.openDevice(driver.getDevice());

        // UsbManager.openDevice returns null when the device cannot be opened, for example without
        // USB permission.
        if (connection == null) {
            // Opening connection has failed
            return false;
        }
        Timber.d("Connected with device %s", driver.getDevice().toString());
        // Get serial port on usb connection
        for (UsbSerialPort port : driver.getPorts()) {
            // If there are multiple ports - use only the first one
            Timber.d("Available ports %d", port.getPortNumber());
            // Both branches return, so only the first port is tried; a driver that lists no ports
            // skips the loop and reaches the final return with no port set.
            try {
                // Open connection to device
                port.open(connection);
                // Setup parameters: 115200 baud, 8 data bits, 1 stop bit, no parity
                port.setParameters(BAUD_RATE, UsbSerialPort.DATABITS_8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
                // Registering the port with the thread lets the next connectUSB call close it
                // first.
                mThread.setUSBPort(port);
                mPort = port;
                isConsideredConnected = true;
                Timber.i("We are connected - time to sleep for 200ms !");
                Thread.sleep(650);
                return true;
            } catch (Exception e) {
                Timber.e(e, "failed to open port ");
                // Closing the device connection releases the handle opened above when the port
                // cannot be set up.
                connection.close();
                return false;
            }
        }
        return true;
    }

    @Override
    public void onControlAcquired() {
        super.onControlAcquired();
        Timber.w("Using USB Flash Protocol V1");
    }

    @Override
    public void onControlReleased() {
        // With mPort cleared, a later onDestroy has no port to close.
        mPort = null;
        super.onControlReleased();
    }

    @Override
    public void step() {
        // step() is called repeatedly, so this check makes calls that arrive during an upload
        // return at once.
        if (flashRunning) {
            return;
        }
        super.notifyFlashing(true);
        Timber.i("Flashing USB Firmware.....");
        if (ErgoApplication.getInstance() == null) {
            return;
        }

        // Gather firmware stream
        InputStream inputStream = super.getFirmwareAsStream();

        // Without firmware the flashing state is cleared and control goes back to the connecting
        // controller without touching the board.
        if (inputStream == null) {
            Timber.e("Failed to load firmware....");
            super.notifyFlashing(false);
            mThread.switchToController(mThread.getConnectingController());
            return;
        }

        // mark flashing as running
        flashRunning = true;

        // A one-element array lets the anonymous callback store the outcome in a local that step()
        // reads after upload returns.
        boolean result[] = new boolean[]{false};

        UsbFlasher usbFlasher = new UsbFlasher(true);
        synchronized (this) {
            usbFlasher.upload(inputStream, Boards.ARDUINO_MEGA_2560_ADK, mCommunicator, new UploadCallback() {
                @Override
                public void onPreUpload() {
                    flashRunning = true;

                    // Progress restarts at 0, and the timer thread fills the first band until the
                    // upload reports percentages.
                    totalProgress = 0;
                    startProgressUpdater();
                }

                @Override
                public void onUploading(int percent) {
                    Timber.d("Flashing firmware... %d in progress", percent);
                    // Each reported percentage is mapped into the 33-66 band by
                    // notifyFlashProgress.
                    notifyFlashProgress(percent);
                }

                @Override
                public void onPostUpload(boolean success) {

                    Timber.i("Flashing completed %s", success ? "sucessfully" : " with errors");
                    // Only this callback sets result[0], so a cancel or error leaves it false and
                    // the post-flash wait is skipped.
                    result[0] = success;
                    flashRunning = false;
                }

                @Override
                public void onCancel() {
                    Timber.i("Flashing is being cancelled");
                    flashRunning = false;
                }

                @Override
                public void onError(UploadErrors err) {
                    Timber.e("Flashing has error : %s ", err.getDescription());
                    flashRunning = false;
                }

                @Override
                public boolean doVerify() {
                    return false;
                }
            });
        }

        // stop the read thread
        mCommunicator.stopReadListener();
        long flashingTimestamp = System.currentTimeMillis();


        // After success, the upload has left progress at 66 (percent 100 gives round(33)+33). Ten
        // steps of +4 bring it to 106, which is shown as 100.
        if (result[0]) {
            // The seat sensor watchdog receives the time the upload ended.
            ErgoApplication.getSeatSensorWatchdog().setFlashingTimestamp(flashingTimestamp);
            // sleep while the firmware starts up and complete the progress bar
            int secondsToSleep = 10;
            Timber.w("Flash was successful !!! Sleeping %ds to make the firmware startup !", secondsToSleep);

            for (int i = 0; i < secondsToSleep; i++) {
                try {
                    Thread.sleep(1000);
                    totalProgress += 4;
                    displayProgress(totalProgress);
                } catch (Exception e) {
                }

            }

            Timber.w("Time for startup expired ! Welcome back !");

        }
        super.notifyFlashing(false);
        mThread.switchToController(mThread.getConnectingController());

    }

    /**
     * With 33 iterations of 303 ms, the thread ends after about 10 s whatever the progress value
     * is, because skipped iterations still count.
     */
    Runnable rTimeProgressUpdater = new Runnable() {
        @Override
        public void run() {
            // advance the progress bar by one step every 303 ms, 33 times,
            // except while the upload itself reports progress (33-66)
            int sleeptime = 303;
            int seconds = 100;
            for (int i = 0; i < seconds / 3; i++) {
                try {
                    try {
                        Thread.sleep(sleeptime);
                        // The band 33-66 belongs to notifyFlashProgress. After the upload leaves
                        // 66, this loop keeps skipping until step()'s +4 steps raise the value
                        // above 66, and from then on it adds one per tick alongside them.
                        if ((totalProgress >= 33 && totalProgress <= 66) || totalProgress >= 100) {
                            continue;
                        }
                        totalProgress++;

                        displayProgress(totalProgress);
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                } catch (Exception e) {
                    Timber.e(e);
                    break;
                }
            }
        }
    };

    /**
     * Each upload starts a new thread, which is never stopped explicitly and ends on its own when
     * its loop finishes.
     */
    private void startProgressUpdater() {
        timeProgressUpdater = new Thread(rTimeProgressUpdater);
        timeProgressUpdater.start();
    }

    /**
     * Notify for the flashing progress
     *
     * @param progress in percents (0-100)
     */
    private void notifyFlashProgress(int progress) {
        if (totalProgress < 33) {
            totalProgress = 33;
        }
        // Maps 0-100 onto 33-66: for example 50 gives round(16.5) = 17, plus 33 = 50, and 100
        // gives 66.
        totalProgress = Math.round((progress / 100f) * 33) + 33;
        displayProgress(totalProgress);
    }

    /**
     * Posts the value to the UI thread of the current activity. Without an activity the call
     * throws, and the exception is caught and logged below. Without an error dialog, nothing is
     * shown.
     */
    private void displayProgress(final int p) {
        Runnable updateTask = new Runnable() {

            @Override
            public void run() {
                try {
                    ErrorDialog errorDialog = null;

                    if (ErgoApplication.getCurrentActivity() == null) {
                        errorDialog = null;
                    } else {
                        errorDialog = ErgoApplication.getCurrentActivity().errorDialog;
                    }

                    if (errorDialog != null) {
                        errorDialog.setProgress(Math.min(100, p));
                    }
                } catch (Exception e) {
                    Timber.d(e, "Failed to update progress!");
                }
            }
        };
        try {
            ErgoApplication.getCurrentActivity().runOnUiThread(updateTask);
        } catch (Exception e) {
            Timber.e(e, "No activity assigned");
        }

    }

    @Override
    public void onDestroy() {

        // Close failures are logged so that super.onDestroy still runs.
        try {
            if (mPort != null) {
                mPort.close();
            }
        } catch (Exception e) {
            Timber.e(e);
        }

        mPort = null;
        super.onDestroy();
    }

    @Override
    public long getInterval() {
        return 10;
    }

    /**
     * Class is abstracting USB serial ports for ergo acting as a bridge between our serial communication code
     * and with 3rd party library code handling usb connection
     */

    protected SerialCommunicator mCommunicator = new SerialCommunicator(null) {

        // A new thread is built on each open() and started by the first read(). It cannot be
        // reused, because a Java Thread can be started only once.
        private Thread readThread;
        // Holds bytes read from the port until read() takes them; both the reader thread and the
        // caller lock on the deque itself.
        private ArrayDeque<Byte> fifo;

        @Override
        public boolean open() {
            Timber.i("Connecting:Flash");
            this.dtrWasOn = false;

            // A fresh FIFO on each open drops bytes left over from an earlier session.
            fifo = new ArrayDeque<>(64);
            readStarted = false;
            readThread = new Thread(fifoReader);
            return connectUSB();
        }

        @Override
        public boolean close() {
            try {
                mPort.close();
                return true;
            } catch (Exception e) {
                return false;
            }

        }

        // Lookup table for bytesToHex, indexed by nibble value.
        private final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
        // Shared by the reader thread's mPort.read and write()'s mPort.write so that USB transfers
        // do not run at the same time.
        private final Object usbAcessLock = new Object();

        // Converts each byte to two uppercase hex digits: byte -1 masks to 255, giving "FF", and
        // 0xA5 (165) gives 165>>>4 = 10 ('A') and 165&15 = 5 ('5').
        public String bytesToHex(byte[] bytes) {
            char[] hexChars = new char[bytes.length * 2];
            for (int j = 0; j < bytes.length; j++) {
                int v = bytes[j] & 0xFF;
                hexChars[j * 2] = HEX_ARRAY[v >>> 4];
                hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
            }
            return new String(hexChars);
        }

        boolean dtrWasOn = false;
        // Volatile so that the reader thread sees stopReadListener's false and leaves its loop.
        private volatile boolean readStarted = false;

        // Set during write() so that the reader backs off for 1 ms before taking the lock.
        private final AtomicBoolean isWriting = new AtomicBoolean(false);

        private final Runnable fifoReader = new Runnable() {
            final byte[] inBuf = new byte[64];


            @Override
            public void run() {
                // Raises the reader's priority to keep it draining the port during the upload.
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                while (readStarted) {


                    if (isWriting.get()) {
                        // Sleep while we are writing - prevent duplex conflicting usb i/o
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            Timber.e(e);
                        }
                    }
                    int retcount = 0;
                    try {
                        /**
                         * All read operations must wait for available slot
                         */
                        synchronized (usbAcessLock) {
                            // The return value is the number of bytes placed at the start of
                            // inBuf, 0 when nothing arrived.
                            retcount = mPort.read(inBuf, 2);

                        }


                    } catch (Exception e) {
                        // On a failed read retcount stays 0, so nothing is queued and the loop
                        // simply tries again.
                        Timber.e("Failed to read");
                    }


                    for (int i = 0; i < retcount; i++) {
                        synchronized (fifo) { fifo.add(inBuf[i]); }
                    }

                    if (retcount > 0) {
                        Timber.w("Transfered %d bytes into read buffer", retcount);
                    }


                }

            }
        };

        // Requires open() to have run, since it uses the FIFO and thread built there. It waits up
        // to 500 ms, polling every 5 ms, for count bytes and then copies whatever can be taken.
        @Override
        public int read(byte[] readBuffer, int count) {


            // The first read starts the reader, and the 10 ms pause gives it a head start before
            // the FIFO is checked.
            if (!readStarted) {
                readStarted = true;
                readThread.start();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Timber.d(e, "Error ");
                }
            }

            int available;
            synchronized (fifo) { available = fifo.size(); }
            if (count > available) {
                Timber.w("You are requesting more data than available. Waiting.....");
                long waitStart = System.currentTimeMillis();
                boolean b_timeout = false;
                boolean b_enoughDataInBuf = false;
                boolean res = true;
                while ((res)) {

                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        Timber.e(e);
                    }

                    // The 500 ms limit is measured from when waiting began, not from each poll.
                    b_timeout = System.currentTimeMillis() - waitStart > 500;

                    synchronized (fifo) { b_enoughDataInBuf = fifo.size() >= count; }

                    res = !b_timeout && !b_enoughDataInBuf;

                }


                if (b_timeout) {
                    Timber.w("Timed out. Data did not arrive in time");
                }
                if (b_enoughDataInBuf) {
                    Timber.w("Meanwhile. Requested data has arrived ! Yay!");
                }


            }

            int readCount = 0;

            // Returns how many bytes were actually copied, which may be less than count. They are
            // packed from index 0; a missing byte is skipped and not counted.
            for (int i = 0; i < count; i++) {

                Byte byteRead = null;

                try {
                    synchronized (fifo) { byteRead = fifo.removeFirst(); }
                } catch (NoSuchElementException e) {

                    // If the FIFO is empty, the method sleeps 5 ms and moves on to the next index
                    // without retrying. For example, a request for 200 bytes with 50 queued
                    // returns 50 after about 150 × 5 ms of extra sleeping. The retry below runs
                    // only if the sleep is interrupted.
                    try {

                        byteRead = null;
                        Thread.sleep(5);

                    } catch (Exception e1) {
                        try {
                            synchronized (fifo) { byteRead = fifo.removeFirst(); }
                        } catch (NoSuchElementException e2) {
                            Timber.w("No more data available !");

                            break;
                        }
                    }

                }

                if (byteRead != null) {
                    readBuffer[readCount] = byteRead;
                    readCount++;
                }


            }

            return readCount;
        }

        @Override
        public int write(byte[] writeBuffer, final int count) {
            isWriting.set(true);
            int bytesWritten = -1;

            try {
                // The write timeout grows with the payload: 128 bytes gets 5 + 128 × 11 = 1413 ms.
                final int timeout = 5 + count * 11;
                Timber.d("Writing:Flash %dms granted", timeout);
                byte[] dataToWrite = new byte[count];
                System.arraycopy(writeBuffer, 0, dataToWrite, 0, count);

                try {
                    synchronized (usbAcessLock) {
                        bytesWritten = mPort.write(dataToWrite, timeout, false);
                    }
                    isWriting.set(false);
                } catch (IOException e) {
                    Timber.e(e, "Error writing!");
                    bytesWritten = -1;
                }
            } finally {
                // The finally block clears the flag even when a runtime exception escapes, so the
                // reader never stays paused.
                isWriting.set(false);
            }
            return bytesWritten;

        }

        @Override
        public boolean setDtrRts(boolean dtr, boolean rts) {
            try {
                mPort.setDTR(dtr);
                if (dtr) {
                    Timber.w("Sucessfully set DTr to ON. Reconnecting !");
                    connectUSB();

                    byte[] buf = new byte[200];
                    if (read(buf, buf.length) > 0) {
                        Timber.i("received %s", bytesToHex(buf));
                    } else {
                        Timber.i("No response !");
                    }
                }

                return true;
            } catch (Exception e) {
                return false;
            }
        }


        // Setters return false because the line settings are fixed; the getters below report the
        // 115200, 8 data bits, 1 stop bit, no parity setup that connectUSB applies.
        @Override
        public boolean setUartConfig(UartConfig config) {
            return false;
        }

        @Override
        public UartConfig getUartConfig() {
            return null;
        }

        @Override
        public boolean getDtr() {
            return false;
        }

        @Override
        public boolean getRts() {
            return false;
        }

        @Override
        public boolean setBaudrate(int baudRate) {
            return false;
        }

        @Override
        public int getBaudrate() {
            return BAUD_RATE;
        }

        @Override
        public boolean setDataBits(int dataBits) {
            return false;
        }

        @Override
        public int getDataBits() {
            return 8;
        }

        @Override
        public boolean setParity(int parity) {
            return false;
        }

        @Override
        public int getParity() {
            return 0;
        }

        @Override
        public boolean setStopBits(int stopBits) {
            return false;
        }

        @Override
        public int getStopBits() {
            return 1;
        }

        @Override
        public boolean isOpened() {
            // Reports false regardless of whether mPort is open.
            return false;
        }

        // The listener hooks do nothing here, because the reader thread is started by read() and
        // stopped by stopReadListener.
        @Override
        public void startReadListener() {

        }

        @Override
        public void clearReadListener() {

        }

        @Override
        public void clearBuffer() {

        }

        @Override
        public void stopReadListener() {
            // The reader loop exits after its current read of at most 2 ms; the join waits for it.
            readStarted = false;
            // readStarted stays false after the join, so the next read() would start the same
            // finished thread again unless open() has built a new one first.
            try {
                readThread.join();
            } catch (Exception e) {
                Timber.e(e);
            }
            Timber.d("Stopped reading !");
        }

    };


}
