/*
 * Flashes firmware over a USB host interface by adapting that interface to the serial communicator
 * that the upload routine drives. A background reader thread copies incoming USB bytes into a
 * shared byte queue that read() drains. write() and the reader take turns on one USB lock, and a
 * writing flag makes the reader back off. When more than 1024 bytes are pending, the reader feeds
 * them to a frame detector instead of the queue, and if more than 32 frames decode it sends a
 * fixed frame and pauses. step() runs one upload, drives a progress bar from a timed updater plus
 * the upload percentage, stops the reader and hands control back to the running controller.
 */
package de.zalnenia.backend.hardware.controllers;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.HardwareThread;
import de.zalnenia.backend.hardware.usb.FTDI311XInterface;
import de.zalnenia.backend.hardware.usb.HardwareRevision;
import de.zalnenia.backend.hardware.usb.mega2560flasher.SerialCommunicator;
import de.zalnenia.backend.hardware.usb.mega2560flasher.UartConfig;
import de.zalnenia.backend.hardware.usb.mega2560flasher.UploadCallback;
import de.zalnenia.backend.hardware.usb.mega2560flasher.UploadErrors;
import de.zalnenia.backend.hardware.usb.mega2560flasher.UsbFlasher;
import de.zalnenia.backend.tools.ByteBufferPool;
import de.zalnenia.backend.tools.HDLCDecoder;
import de.zalnenia.frontend.activities.tools.ErrorDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

public class HardwareControllerFlashingUSBHost extends HardwareControllerFlashing {

    public static final String TAG = "Flash:Controller";

    /**
     * Fixed BAUD rate for communication
     */
    public static final int BAUD_RATE = 115200;
    private static final boolean LOG_BYTES = false;
    private boolean isConsideredConnected;

    /**
     * Set in onControlAcquired from the hardware thread. Both the reader thread and write() use
     * it, and their readData and sendData calls go through usbAcessLock.
     */
    FTDI311XInterface mInterface;


    /**
     * Communicator handed to the flasher. Its serial-line setters all return false, and baud, data
     * bits, parity and stop bits report fixed values. Incoming data is supplied by a private
     * reader thread, not by a listener.
     */
    protected SerialCommunicator mCommunicator = new SerialCommunicator(null) {

        // Created lazily by the reader thread on its first run, sized from the hardware's frame
        // size. It stays null if mInterface was null at that moment.
        private HDLCDetector mDetector;


        // Shared between the reader thread, which appends, and read(), which removes. Every access
        // synchronizes on the queue object itself. open() replaces it with a fresh queue, which
        // drops anything left from an earlier session.
        private ArrayDeque<Byte> fifo;
        private final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
        // Serializes the readData and sendData calls made by the reader thread and write(), so a
        // chunked send is not interleaved with a read.
        private final Object usbAcessLock = new Object();

        @Override
        public boolean open() {
            Timber.i("Connecting:Flash");
            // Resets the read state and builds a new Thread object, because a Java thread can be
            // started only once. The thread is not started here but on the first read().
            dtrWasOn = false;
            fifo = new ArrayDeque<>(64);
            readStarted = false;
            readThread = new Thread(fifoReader);
            return connectUSB();
        }

        @Override
        public UartConfig getUartConfig() {
            return null;
        }

        @Override
        public boolean setUartConfig(UartConfig config) {
            return false;
        }


        /**
         * Return bytes to hex string
         * @param bytes
         * @return
         */
        public  String bytesToHex(byte[] bytes) {
            // Each byte becomes two hex digits, high nibble first. For 0xA5, v is 165, 165 >>> 4
            // is 10 giving 'A', and 165 & 0x0F is 5, so the output is "A5". Masking with 0xFF
            // keeps negative bytes from producing a negative index.
            char[] hexChars = new char[bytes.length * 2];
            for ( int j = 0; j < bytes.length; j++ ) {
                int v = bytes[j] & 0xFF;
                hexChars[j * 2] = HEX_ARRAY[v >>> 4];
                hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
            }
            return new String(hexChars);
        }


        private int fifoSize() {
            synchronized (fifo) {
                return fifo.size();
            }
        }

        @Override
        public int read(byte[] b, int count) {
            // The first read starts the reader thread and sleeps 10 ms to give it a head start on
            // filling the queue.
            if (!readStarted) {
                readStarted = true;
                readThread.start();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Timber.d(e,"Error ");
                }
            }

            // When fewer than count bytes are queued, polls every 5 ms until enough arrive or 1500
            // ms pass. In either case it then copies whatever is available.
            if (count > fifoSize()) {
                Timber.v("You are requesting more data than available. Waiting.....");
                long started = System.currentTimeMillis();
                boolean timedOUt = false;
                boolean dataCameInTime = false;
                boolean infinite = true;
                while (infinite && !timedOUt && !dataCameInTime) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        Timber.e(e);
                    }
                    if (System.currentTimeMillis() - started > 1500) {
                        timedOUt = true;
                    } else {
                        timedOUt = false;
                    }
                    if(fifoSize() >= count) {
                        dataCameInTime = true;
                    } else {
                        dataCameInTime = false;
                    }
                }
                if(timedOUt && !dataCameInTime) {
                    Timber.v("Timed out. Data did not arrive in time");
                }
                if(dataCameInTime) {
                    Timber.v("Meanwhile. Requested data has arrived ! Yay!");
                }
            }

            int readCount = 0;

            // On an empty queue the pass sleeps 5 ms and skips that slot, so fewer than count
            // bytes can be returned. The retry removeFirst runs only if the sleep itself throws.
            // Bytes are packed into b from index 0 without gaps. For example, count 4 with 3 bytes
            // queued returns 3.
            for (int i = 0; i < count; i++) {
                Byte readByte = null;
                try {
                    synchronized (fifo) { readByte = fifo.removeFirst(); }
                } catch (NoSuchElementException e) {
                    try {
                        Thread.sleep(5);
                        readByte = null;
                    } catch(Exception sleepError) {
                        try {
                            synchronized (fifo) { readByte = fifo.removeFirst(); }
                        } catch (NoSuchElementException stillEmpty) {
                            Timber.w("No more data available !");
                            break;
                        }
                    }
                }
                if(readByte != null) {
                    b[readCount] = readByte.byteValue();
                    readCount++;
                }
            }

            return readCount;
        }

        @Override
        public void clearReadListener() {

        }

        private Thread readThread;
        // Volatile because stopReadListener clears it from another thread while the reader loop
        // polls it.
        private volatile boolean readStarted = false;
        // True for the duration of write(). While it is set, the reader sleeps 8 ms on each loop
        // pass, leaving the USB lock free for the writer.
        private final AtomicBoolean isWriting = new AtomicBoolean(false);

        /**
         * Fifo reader
         *
         * empties the usb buffer and fills the fifo buffer
         */
        private final Runnable fifoReader = new Runnable() {
            // Reused on every pass, since each USB read asks for at most one byte.
            final byte[] inBuf = new byte[64];

            @Override
            public void run() {
                int size = 0;
                if (mDetector == null && mInterface != null) {
                    size = mInterface.getHardwareInfo().getHDLCDFrameSize();
                    mDetector = new HDLCDetector(size, HardwareControllerFlashingUSBHost.this.getThread().getByteBufferPool());
                }

                // Runs at maximum priority so the USB buffer keeps being emptied during the
                // upload.
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                while (readStarted) {
                    if(isWriting.get()) {
                        try {
                            Thread.sleep(8); // TODO: Is this 8 ok ?
                       } catch (InterruptedException e) {
                            Timber.e(e);
                        }
                    }

                    // Try to read something from USB
                    int readBytes = 0;
                    // A failed read skips the rest of the pass, and the loop simply tries again.
                    try {
                        synchronized (usbAcessLock) {
                            readBytes = mInterface.readData(1, inBuf);
                        }
                    } catch (Exception e) {
                        Timber.e(e,"Failed to read");
                        continue;
                    }
                    
                    // Each received byte is appended to the shared queue, where read() picks it
                    // up.
                    if(readBytes > 0) {
                        byte[] bytes = new byte[readBytes];
                        for (int i = 0; i < readBytes; i++) {
                            bytes[i] = inBuf[i];
                            synchronized (fifo) { fifo.add(inBuf[i]); }
                        }

                        // More than 1024 pending bytes is treated as output from running firmware.
                        // That backlog is read in chunks of up to 256 bytes and fed byte by byte
                        // to the detector instead of the queue. It stops once the backlog is used
                        // up or 15 s have passed. For example, 1300 pending bytes are read as five
                        // chunks of 256 and one of 20.
                        int availableBytes = mInterface.getAvailableBytes();
                        if(availableBytes > 1024) {
                            Timber.w("Firmware seems to be running ! ");

                            byte[] internBuffer = new byte[256]; // Internal driver buffer

                            long readStart = System.currentTimeMillis();
                            boolean timedOut = false;
                            while (availableBytes > 0 && !timedOut) {
                                int dat;
                                int readCount = availableBytes >= 256 ? 256 : availableBytes;
                                int readed;
                                synchronized (usbAcessLock) {
                                    readed = mInterface.readData(readCount, internBuffer);
                                }
                                Timber.v("Checking %d bytes", readed);

                                InputStream inputStream = new ByteArrayInputStream(internBuffer, 0, readed);
                                try {
                                    while (inputStream.available() > 0) {
                                        dat = inputStream.read();
                                        mDetector.feed(dat);
                                        availableBytes--;
                                    }
                                } catch (Exception e) {
                                    Timber.e(e);
                                }

                                // The timeout is checked only after each chunk, so the chunk
                                // currently being decoded always finishes first.
                                if(System.currentTimeMillis() - readStart > 15000) {
                                     timedOut = true;
                                }
                            }

                            // More than 32 decoded frames counts as running firmware. A fixed
                            // frame is sent under the USB lock, and on a zero return the driver is
                            // drained. The thread then waits about one second and clears the frame
                            // count before normal reading resumes.
                            if(mDetector.isFirmwareRunning()) {

                                Timber.w("Firmware is UP and RUNNING - sending clear command!");
                                long startMillis = System.currentTimeMillis();

                                byte[] data = new byte[] {0x7e, 0xd, 'b', -44 ,0x7e};
                                synchronized (usbAcessLock) {
                                    int sent = mInterface.sendData(data.length, data);
                                    if(sent == 0) {
                                        Timber.w("Reset sent!");
                                        mInterface.drain();
                                    }
                                }
                                while(System.currentTimeMillis() - startMillis < 1000) {
                                    try {
                                        Thread.sleep(50);
                                    } catch (InterruptedException e) {
                                        Timber.d(e,"Error ");
                                    }
                                }
                                Timber.i("Resuming normal flash operation");
                                mDetector.reset();
                            }
                        }
                    }
                }
            }

        };

        boolean dtrWasOn = false;

        @Override
        public void startReadListener() {


        }

        @Override
        public void clearBuffer() {

        }

        @Override
        public boolean isOpened() {
            return false;
        }

        @Override
        public int write(byte[] b, int size) {
            isWriting.set(true);
            try {

                // This value is only logged. For example, 100 bytes gives 5 + 11 * 100 = 1105 ms.
                int sleepIntervalForBytes = 5 + 11 * size;

                Timber.d("Writing:Flash %dms granted for %d bytes", sleepIntervalForBytes, size);
                int result = -1;

                List<byte[]> datatosend = new ArrayList<>();

                int wr = size;
                int soff = 0;
                // Splits the data into 256-byte pieces plus a shorter remainder. For example, 600
                // bytes become chunks of 256, 256 and 88.
                while(wr > 0) { // split into chunks of at most 256 bytes
                    if(wr > 256) {
                        byte[] dataToSend = new byte[256];
                        System.arraycopy(b, soff,dataToSend, 0, 256);
                        soff += 256;
                        wr -= 256;
                        datatosend.add(dataToSend);
                    } else {
                        byte[]dataToSend = new byte[wr];
                        System.arraycopy(b, soff, dataToSend, 0, wr);
                        soff += wr;
                        datatosend.add(dataToSend);
                        wr -= wr;
                    }
                }

                try {


                    // Copy of the first size bytes, used by the single-call path for payloads
                    // under 256 bytes.
                    byte[] data = new byte[size];
                    System.arraycopy(b, 0, data, 0, size);

                    synchronized (usbAcessLock) {

                        // Below 256 bytes the data goes out in one call. From 256 up it is sent as
                        // the prepared chunks, where a failed chunk stops the send and fails the write.
                        if(size < 256) {
                            // Send data
                            if (mInterface.sendData(size, data) == 0) {
                                result = 0;
                            }
                        } else { // We need to send chunks of data (in size 256)

                            Timber.i("Sending chunks of data ! ");
                            int ixCh = 0;
                            result = 0;
                            for(byte[] chnk : datatosend) {
                                int ret = mInterface.sendData(chnk.length, chnk);
                                if(ret == 0) {
                                    Timber.i("Sucessfully sent chunk %d with len = %d", ixCh, chnk.length);

                                } else {
                                    Timber.i("Failed to send chunk %d with len = %d", ixCh, chnk.length);
                                    result = -1;
                                    break;
                                }
                            }
                        }




                    }


                    // Success needs a zero return from sendData and no stored exception on the
                    // interface. On success the original size is returned, otherwise -1.
                    if(result == 0 && mInterface.getException() == null) {
                        Timber.d("Sucessfully sent data ! ");
                    } else {
                        result = -1;
                        size = -1;
                    }
                    isWriting.set(false);
                } catch (Exception e) {
                    Timber.e(e, "Error writing!");
                    return -1;
                }


            } finally {
                // Also clears the flag when the catch block returns early, so the reader never
                // stays throttled after a write.
                isWriting.set(false);
            }
            return size;
        }

        @Override
        public void stopReadListener() {
            // Comes from the thread
            readStarted = false;
            // If read() never started the thread, join returns at once because the thread is not
            // alive.
            try {
                // Waits until the reader has left its loop, so it no longer touches USB when this
                // returns.
                readThread.join();
            } catch (Exception e) {
                Timber.e(e);
            }
            Timber.i("Stopped reading !");
        }

        @Override
        public boolean close() {
            return true;
        }

        @Override
        public boolean getRts() {
            return false;
        }

        @Override
        public boolean getDtr() {
            return false;
        }

        // Only dtr being true has an effect, and rts is ignored. The running controller's reset
        // signal is sent and the driver drained only when that controller is the V5 USB type and
        // considered active. The method returns false on a failed send or an exception, and true
        // in every other case.
        @Override
        public boolean setDtrRts(boolean dtr, boolean rts) {

            // Setting DTR sends the reset signal to an active firmware
            if (dtr) {
                try {


                    HardwareControllerRunning running = mThread.getRunningController();
                    if(running instanceof HardwareControllerRunnningV5USB) {
                        HardwareControllerRunnningV5USB runningUSB = (HardwareControllerRunnningV5USB) running;
                        if(runningUSB.consideredActive()) {

                            byte[] sig = mThread.getRunningController().getResetSignal();
                            if (mInterface.sendData(sig.length, sig) != 0) {
                                Timber.w("failed to send reset signal ! ");
                                return false;
                            }

                            Timber.i("Draining data !");
                            mInterface.drain();
                            Timber.i("Drain completed - %d remaining data", mInterface.getAvailableBytes());

                            return true;
                        }
                    } else {
                        Timber.e("Sever error. Running ctrl could not be casted to USB type");
                    }

                    Timber.i("Firmware was not active... skipping RESET SIG");
                    return true;


                } catch (Exception e) {
                    return false;
                }

            }
            return true;
        }

        @Override
        public int getBaudrate() {
            return BAUD_RATE;
        }

        @Override
        public boolean setBaudrate(int baudrate) {
            return false;
        }

        @Override
        public int getDataBits() {
            return 8;
        }

        @Override
        public boolean setDataBits(int i) {
            return false;
        }

        @Override
        public int getParity() {
            return 0;
        }

        @Override
        public boolean setParity(int i) {
            return false;
        }

        @Override
        public int getStopBits() {
            return 1;
        }

        @Override
        public boolean setStopBits(int i) {
            return false;
        }
    };

    @Override
    public long getInterval() {
        return 10L;
    }

    public HardwareControllerFlashingUSBHost(HardwareThread thread) {
        super(thread);
        Timber.i("Inflating USB Host Flash Controller");
    }

    @Override
    public void onControlAcquired() {
        super.onControlAcquired();

        // USB
        mInterface = mThread.getUSBInterface();
        //sanity check
        if (mInterface == null) {
            Timber.e("no ftdi interface detected ! ");
        }
        Timber.w("Using USB Host Flash Protocol V1 STK500v2 - mod OR NRF-DFU");
    }

    @Override
    public void onControlReleased() {
        super.onControlReleased();
    }

    @Override
    public boolean isFlashing() {
        Timber.d("Checking flash state ! ");
        return flashRunning;
    }

    private int totalProgress;
    private Thread timeProgressUpdater;

    @Override
    public void step() {

        // Returns at once while flashRunning is set, so a call that arrives during an upload does
        // not start a second one.
        if (flashRunning) {
            return;
        }
        super.notifyFlashing(true);

        HardwareRevision hardwareData = mInterface.getHardwareInfo();

        Timber.i("Flashing USB Firmware.....%s", (hardwareData!=null) ? (hardwareData.isV5() ? "V5" : "V6") : "Unknown");


        if (ErgoApplication.getInstance() == null) {
            return;
        }

        // Without hardware info or a firmware stream, flashing is reported as finished and control
        // goes back to the running controller.
        if (hardwareData == null) {
            Timber.e("Unknown hardware....");
            super.notifyFlashing(false);
            mThread.switchToController(mThread.getRunningController());
            return;
        }

        InputStream stream = super.getFirmwareAsStream();
        if (stream == null) {
            Timber.e("Failed to load firmware....");
            super.notifyFlashing(false);
            mThread.switchToController(mThread.getRunningController());
            return;
        }

        flashRunning = true;

        // One-element array, so the anonymous callback can store the result that is read after the
        // upload returns.
        final boolean[] successfully = {false};

        UploadCallback callback = new UploadCallback() {
            @Override
            public void onPreUpload() {
                if(mInterface != null) {
                    // On V6 hardware, pending driver data is drained before the upload starts.
                    if(hardwareData.isV6()) {
                        mInterface.drain(); // TODO: Is it OK to drain this way ?
                    }
                }

                flashRunning = true;
                // Progress restarts from 0, and the timed updater covers the range until the
                // upload reports percentages.
                totalProgress = 0;
                startProgressUpdater();
            }

            @Override
            public void onUploading(int perc) {
                Timber.i("Flashing firmware... %d in progress", perc);

                notifyFlashProgress(perc);

            }

            @Override
            public void onPostUpload(boolean succ) {
                Timber.i("Flashing completed %s", succ ? "sucessfully" : " with errors");
                successfully[0] = succ;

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
                return true;

            }
        };

        // The upload runs synchronously on this thread while holding the controller's monitor. The
        // callbacks fire during this call.
        synchronized (this)
        {
            UsbFlasher flasher = new UsbFlasher(true);
            flasher.upload(stream, hardwareData.getFlasherInfo(), mCommunicator, callback);
        }

        // Stops the reader thread after the upload whatever the outcome, so it no longer polls USB
        // once control is handed back.
        mCommunicator.stopReadListener();



        final long time = System.currentTimeMillis();
        // On success, records the flash time with the seat sensor watchdog, then waits 50 × 100 ms
        // = 5 s. Each step adds 2 to the progress value, and displayProgress caps what is shown at
        // 100.
        if(successfully[0]) {
            ErgoApplication.getSeatSensorWatchdog().setFlashingTimestamp(time);
            final int interval = 5;
            Timber.i("Flash was successful !!! Sleeping %ds to make the firmware startup !", interval);
            for(int i =0;i < interval*10;i++) {
                try {
                    Thread.sleep(100);
                    totalProgress +=2;
                    displayProgress(totalProgress);
                } catch (Exception e) {

                }
            }

            Timber.i("Time for startup expired ! Welcome back !");
        }

        // Flashing finished
        super.notifyFlashing(false);

        // Switch back to the running controller
        mThread.switchToController(mThread.getRunningController());
    }

    private void startProgressUpdater() {
        timeProgressUpdater = new Thread(rTimeProgressUpdater);
        timeProgressUpdater.start();

    }

    Runnable rTimeProgressUpdater = new Runnable() {

        @Override
        public void run() {
            // Runs 33 ticks of 303 ms, about 10 s in total. On each tick it raises progress by one
            // while the value is below 33, or above 66 but below 100. Starting from 0 with no
            // upload report, it reaches 33 after roughly 10 s.
            for (int i = 0; i < 33; i++) {
                try {
                    Thread.sleep(303);

                    // The range 33..66 is driven by the upload progress itself
                    if(((totalProgress < 33) || (totalProgress > 66)) && totalProgress < 100) {
                        totalProgress++;
                           displayProgress(totalProgress);
                    }

                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        }
    };

    /**
     * Maps an upload percentage of 0..100 onto progress 33..66 as round(perc / 100 * 33) + 33. For
     * example, 50 % gives round(16.5) = 17 plus 33, which is 50.
     */
    private void notifyFlashProgress(int perc) {
        int totalT = 33;

        if(totalProgress < totalT) {
            totalProgress = totalT;
        }

        int p = Math.round((perc/100F)* totalT);
        p+=totalT;
        totalProgress = p;
        displayProgress(totalProgress);
    }

    /**
     * Posts the update to the UI thread of the current activity and sets its error dialog's
     * progress, capped at 100. Without an activity, the exception is caught and logged.
     */
    private void displayProgress(final int p) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    ErrorDialog d = ErgoApplication.getCurrentActivity() == null ? null : ErgoApplication.getCurrentActivity().errorDialog;

                    if (d != null) {
                        d.setProgress(Math.min(100, p));
                    }
                } catch (Exception e) {
                    Timber.i(e, "Failed to update progress!");
                }
            }
        };
        try {

            ErgoApplication.getCurrentActivity().runOnUiThread(r);
        } catch (Exception e) {
            Timber.e(e, "No activity assigned");
        }
    }


    @Override
    public void onDestroy() {
        Timber.tag("FTDI").w("Destroy flashing destroy!");
        super.onDestroy();
    }

    public boolean connectUSB() {

        return true;
    }

    /**
     * Counts complete frames decoded from the byte stream. Each payload buffer goes straight back
     * to the pool, since only the count is used.
     */
    private class HDLCDetector implements HDLCDecoder.PayloadReceiver {

        private int detectedFrames = 0;
        private final ByteBufferPool pool;
        private final HDLCDecoder mDecoder;

        @Override
        public void onPayloadReceived(byte[] bytes, int size) {
           detectedFrames++;
            pool.release(bytes);
        }

        public HDLCDetector(int size, ByteBufferPool pool) {
            this.pool = pool;
            mDecoder = new HDLCDecoder(this, size, pool);
        }


        public void feed(int i) {
            mDecoder.parse(i);
        }

        public boolean isFirmwareRunning() {
            return detectedFrames > 32;
        }

        public void reset() {
            detectedFrames = 0;
        }
    }


}
