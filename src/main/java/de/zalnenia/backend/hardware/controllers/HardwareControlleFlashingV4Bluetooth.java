/*
 * Runs firmware flashing over the hardware thread's Bluetooth serial link by putting a
 * Bluetooth-backed communicator in place of the parent's communicator. open resets the read state
 * and forces a fresh connection. The first read then starts a background thread that copies
 * incoming bytes into a shared fifo and feeds each byte to an HDLC decoder, while read drains that
 * fifo. write makes the reader wait through the isWriting flag. setDtrRts with dtr true drops and
 * re-establishes the link, then reads the reply, and the line-setting getters return fixed values
 * while their setters do nothing.
 */
package de.zalnenia.backend.hardware.controllers;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.HardwareThread;
import de.zalnenia.backend.hardware.usb.mega2560flasher.SerialCommunicator;
import de.zalnenia.backend.hardware.usb.mega2560flasher.UartConfig;
import de.zalnenia.backend.tools.HDLCDecoder;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

/**
 * Flashing controller communicating over the Bluetooth serial connection
 */
public class HardwareControlleFlashingV4Bluetooth extends HardwareControllerFlashingUSB {

    /**
     * Anonymous communicator that sends the parent's flashing reads and writes to the Bluetooth
     * input and output streams of the hardware thread.
     */
    protected SerialCommunicator mCommunicatorBT = new SerialCommunicator(null) {

        // Reports fixed settings of 115200 baud, 8 data bits, 1 stop bit and parity 0; each
        // matching setter returns false and changes nothing.
        public int getBaudrate() {
            return 115200;
        }

        public boolean setBaudrate(final int baudrate) {
            return false;
        }

        public int getDataBits() {
            return 8;
        }

        public boolean setDataBits(final int dataBits) {
            return false;
        }

        public int getStopBits() {
            return 1;
        }

        public boolean setStopBits(final int stopBits) {
            return false;
        }

        public int getParity() {
            return 0;
        }

        public boolean setParity(final int parity) {
            return false;
        }

        public boolean getDtr() {
            return false;
        }

        public boolean getRts() {
            return false;
        }

        public UartConfig getUartConfig() {
            return null;
        }

        public boolean setUartConfig(final UartConfig uartConfig) {
            return false;
        }

        // A new reader Thread is built on every open because a Thread can be started only once. So
        // open must run again after stopReadListener before the next read. Any live link is
        // dropped first, so the next check falls through to connect with the connecting
        // controller's MAC address. The result is the connection state after that attempt.
        public boolean open() {

            Timber.i("Connecting:Flash");
            dtrWasOn = false;
            fifo = new ArrayDeque<Byte>(64);
            readStarted = false;
            readThread = new Thread(fifoReader);
            receivedPayloads = 0;

            if (mThread.getBluetoothSerial().isConnected()) {
                mThread.getBluetoothSerial().disconnect();
            }

            if (!mThread.getBluetoothSerial().isConnected()) {
                Timber.w("Open() --> not connected - reconnecting");
                mThread.getBluetoothSerial().connect(mThread.getConnectingController().getMacAddress());
            }

            final boolean isConnected = mThread.getBluetoothSerial().isConnected();

            Timber.w("Returning open() %b", isConnected);
            return isConnected;
        }

        // Keeps the Bluetooth link connected and returns true.
        public boolean close() {

            boolean result = false;
            try {
                Timber.i("No disconnecting. We can stay connected");

                result = true;
            }catch(Exception e){}

            return result;
        }

        @Override
        public boolean isOpened() {
            return false;
        }

        @Override
        public void startReadListener() {

        }

        // Clearing readStarted ends the reader loop after its current pass. join waits at most 20
        // ms, so the reader may still be running when this returns, for example while blocked in a
        // stream read.
        @Override
        public void stopReadListener() {

            readStarted = false;

            try{
                readThread.join(20);
            }catch(Exception e){Timber.e(e);}

            Timber.d("Stopped reading !");
        }

        @Override
        public void clearReadListener() {

        }private final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

        // Each byte becomes two uppercase hex digits, high nibble first: 0x3C gives "3C" and -1
        // gives "FF". Masking with 0xFF keeps the table index from going negative for bytes above
        // 0x7F.
        public String bytesToHex(byte[] bytes) {
            char[] hexChars = new char[bytes.length * 2];
            for (int j = 0; j < bytes.length; j++) {
                int v = bytes[j] & 0xFF;
                hexChars[j * 2] = HEX_ARRAY[v >>> 4];
                hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
            }
            return new String(hexChars);
        }

        // Requires read thread
        // And syncs with fifo

        private ArrayDeque<Byte> fifo;
        // Guards reads of the Bluetooth input stream; only the reader loop takes this lock.
        private final Object usbAcessLock = new Object();
        boolean dtrWasOn = false;

        private Thread readThread;
        // Volatile so the reader thread sees the false written by stopReadListener; read sets it
        // to true when it starts the reader.
        private volatile boolean readStarted = false;

        // True while write runs; the reader sleeps 1 ms per pass while it is set.
        private final AtomicBoolean isWriting = new AtomicBoolean(false);

        // Counts HDLC frames decoded since the last open.
        int receivedPayloads = 0;

        // Decodes the incoming bytes into HDLC frames, using 64-byte buffers from the thread's
        // pool. Each frame is only counted, and its buffer is handed back in the finally block
        // even when the restart below is triggered.
        private final HDLCDecoder mDataDecoder = new HDLCDecoder(new HDLCDecoder.PayloadReceiver() {
            @Override
            public void onPayloadReceived(final byte[] buf, final int dataLength) {
                try {
                    // Report how far we are
                    receivedPayloads++;
                    Timber.w("Received a payload ! Count is %d", receivedPayloads);

                    // More than 800 decoded frames during one flash session makes the application
                    // restart.
                    if (receivedPayloads > 800) {
                        Timber.w("Received 6000 datassets while flashing. Aborting with restart");
                        ErgoApplication.restartApp("flash:error", false);
                    }
                } finally {
                    // Always return the payload buffer to our pool.
                    mThread.getByteBufferPool().release(buf);
                }
            }
        }, 64, mThread.getByteBufferPool());

        // Reader loop for readThread. Each pass reads up to 64 bytes, appends them to the fifo
        // under its lock, and passes each byte as an unsigned 0..255 value to the decoder.
        // Flashing reads and frame counting therefore see the same bytes in the same order.
        private final Runnable fifoReader = new Runnable() {

            final byte[] inBuf = new byte[64];

            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                int readLen;
                while(readStarted) {

                    // While a write is in progress the loop pauses only 1 ms before reading again;
                    // it does not wait for the write to finish.
                    if(isWriting.get()){
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            Timber.e(e);
                        }
                    }

                    readLen = 0;
                    // A failed read leaves readLen at 0 and the loop simply tries again. A -1
                    // end-of-stream result also adds nothing, because the for loop does not run.
                    try {
                        synchronized (usbAcessLock) {
                            readLen = mThread.getBluetoothSerial().getInputStream().read(inBuf);
                        }
                    } catch (final Exception e) {
                        Timber.e("Failed to read");
                    }

                    for (int i = 0; i < readLen; ++i) {
                        synchronized (fifo) {
                            fifo.add(inBuf[i]);
                        }
                        mDataDecoder.parse((inBuf[i] & 0xFF));
                    }

                    if (readLen > 0) {
                        Timber.w("Transfered %d bytes into read buffer", readLen);
                    }
                }
            }
        };
        // The first call starts the reader and sleeps 10 ms so it can begin filling the fifo. If
        // fewer than numBytes are buffered, it polls every 5 ms for up to 500 ms. It then takes up
        // to numBytes bytes in arrival order and returns how many it copied, which can be fewer
        // than asked. buf must hold numBytes bytes.
        @Override
        public int read(final byte[] buf, final int numBytes) {

            if (!readStarted) {
                readStarted = true;
                readThread.start();
                try { Thread.sleep(10); } catch (InterruptedException e) {
                    Timber.d(e, "Error ");
                }
            }

            if (numBytes > fifo.size()) {
                Timber.w("You are requesting more data than available. Waiting.....");

                boolean expired = false;
                boolean arrived = false;
                boolean waiting = true;
                final long start = System.currentTimeMillis();

                while (waiting) {
                    try {Thread.sleep(5);} catch (InterruptedException e) { Timber.e(e); }

                    // Example: asking for 50 bytes with 20 buffered stops the wait once 50 are
                    // present or after 500 ms, whichever comes first.
                    expired = (System.currentTimeMillis() - start) > 500;
                    arrived = (fifo.size() >= numBytes);
                    waiting=!expired&&!arrived;
                }

                if (expired) {
                    Timber.w("Timed out. Data did not arrive in time");
                }

                if(arrived){
                    Timber.w("Meanwhile. Requested data has arrived ! Yay!");
                }
            }

            int bytesRead = 0;
            Byte b = null;
            // The loop makes numBytes removal attempts. An empty fifo costs a 5 ms sleep and
            // leaves b null, so that attempt copies nothing. The second removal runs only if that
            // sleep is interrupted, and it returns early if the fifo is still empty.
            for (int i = 0; i < numBytes; ++i) {

                try {
                    synchronized (fifo) {
                        b = fifo.removeFirst();
                    }
                } catch (NoSuchElementException e) {
                    try{
                        Thread.sleep(5);
                        b=null;
                    }catch (Exception e2){
                        try{
                            synchronized (fifo) {
                                b = fifo.removeFirst();
                            }
                        }catch(NoSuchElementException e3){
                            Timber.w("No more data available !");
                            return bytesRead;
                        }
                    }
                }

                if (b != null) {
                    buf[bytesRead] = b;
                    bytesRead++;
                }
            }
            return bytesRead;
        }

        // Writes the first numBytes bytes in one call and returns numBytes, or -1 on IOException.
        // The logged allowance is 5 ms plus 11 ms per byte, so 128 bytes gives 1413 ms. The
        // finally block clears isWriting on every exit, including the early return.
        public int write(final byte[] buf, final int numBytes) {

            isWriting.set(true);

            // make sure the write flag is cleared in any case
            try {
                final int timeOut = 5 + (numBytes * 11);

                Timber.d("Writing:Flash %dms granted", timeOut);

                // Copy the requested bytes and write them out
                final byte[] dataToWrite = new byte[numBytes];
                System.arraycopy(buf, 0, dataToWrite, 0, numBytes);
                try {mThread.getBluetoothSerial().getOutputStream().write(dataToWrite);

                    isWriting.set(false);

                    Timber.d("Writing completed %d bytes", numBytes);
                }catch (final IOException e){
                    Timber.e(e, "Error writing!");

                    Timber.d("Writing failed %d bytes", numBytes);
                    return -1;
                }

                return numBytes;
            } finally {
                isWriting.set(false);
            }
        }

        @Override
        public void clearBuffer() {

        }

        // rts is ignored, and dtr false returns true without acting. Returns false only when the
        // reconnect or read throws.
        @Override
        public boolean setDtrRts(final boolean dtr,final boolean rts) {


            // DTR on becomes a Bluetooth reconnect: a live link is dropped, left down for 250 ms
            // and connected again. Up to 50 bytes are then read as the device's reply. The whole
            // 200-byte buffer is logged, so unread positions show as 00.
            if (dtr) {

                try {
                    Timber.w("Sucessfully set DTr to ON. Reconnecting !");

                    if (!mThread.getBluetoothSerial().isConnected()) {
                        Timber.w("Not connected - reconnecting");
                        mThread.getBluetoothSerial().connect(mThread.getConnectingController().getMacAddress());
                    }else {
                        Timber.w("DTR on - was connected.....");
                        mThread.getBluetoothSerial().disconnect();
                        Thread.sleep(250);

                        Timber.i("rECONNting now !");
                        mThread.getBluetoothSerial().connect(mThread.getConnectingController().getMacAddress());
                    }

                    final byte[] in = new byte[200];
                    // This read also starts the reader thread if it is not already running.
                    if (read(in, 50) > 0) {

                        Timber.i("received %s", bytesToHex(in));
                    } else {
                        Timber.i("No response !");
                    }
                } catch (Exception e) {
                    return false;
                }
            }


            return true;
        }
    };

    /**
     * Swapping mCommunicator after super returns makes the inherited flashing logic use the
     * Bluetooth communicator. Anything the parent constructor did with its own communicator
     * happened before this swap.
     */
    public HardwareControlleFlashingV4Bluetooth(final HardwareThread thread) {
        super(thread);

        this.mCommunicator = mCommunicatorBT;
    }

    /**
     * Only reports whether Bluetooth is connected; no USB device is opened.
     */
    @Override
    public boolean connectUSB() {

        return mThread.getBluetoothSerial().isConnected();
    }
}
