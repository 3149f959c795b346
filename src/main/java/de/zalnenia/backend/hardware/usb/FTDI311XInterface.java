package de.zalnenia.backend.hardware.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.CountDownTimer;
import android.os.ParcelFileDescriptor;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.persistence.ApplicationLevelStorage;
import de.zalnenia.backend.persistence.FTDI311XInterfaceStorage;
import de.zalnenia.backend.tools.Tools;
import de.zalnenia.utils.UsbErrorEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.ArrayUtils;
import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * <h1>FTDI USB</h1>
 * Class is responsible to form the communication channel over USB from the core API
 */
public class FTDI311XInterface {

    // ############################################ Constants ##########################################################

    private static final String ACTION_USB_PERMISSION = "com.UARTTest.USB_PERMISSION";

    /**
     * Version strings (unused)
     */
    private final static String VersionString2 = "mVersion=00JHW66";
    private final static String VersionString  = "mVersion=0.1";

    private static final boolean LOG_WRITTEN_BYTES = false;
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    /** Throttle interrupt logging to once per process. */
    private static final AtomicBoolean INTERRUPT_LOGGED = new AtomicBoolean(false);

    /**
     * Sets both the capacity of byteBuffer and the buffer size of every pipe. Writers to either
     * one block once this many bytes are waiting.
     */
    public static final int FTDI_TX_BUFFER_SIZE = 5512;


    // ############################################ Attributes ###################################################################
    //Used CLasses
    private USBReaderThread readThread;
    private final UsbManager usbmanager; //System-Service
    private final PendingIntent mPermissionIntent;

    //USB Buffers
    final byte[] usbdata; //Bufferbytes
    private final byte[] writeusbdata;  //Sendbuffer

    private final int MAX_NO_OF_BYTES = 0x10000;
    private final boolean logBytes = false;
    final LinkedBlockingQueue<Byte> byteBuffer = new LinkedBlockingQueue<>(FTDI_TX_BUFFER_SIZE);

    //Handling variables
    int readcount;
    /**
     * Volatile because the reader thread checks it at the top of every loop. Clearing it is how
     * the reader thread is told to stop.
     */
    volatile boolean read_Enabled = false;

    private String ergoID;
    private byte status;
    private boolean accessory_attached = false;
    boolean mPermissionRequestPending = false;

    //Filedescriptor
    private ParcelFileDescriptor filedescriptor = null;
    private FileInputStream inputstream = null;
    private BufferedOutputStream outputstream = null;
    private FileDescriptor fd;
    private BufferedInputStream bis;
    private final AtomicBoolean mLockIsWriting = new AtomicBoolean(false);

    Exception activeException;
    private PipedInputStream pis;
    PipedOutputStream pos;
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {//Serves as the Receiver for incoming Information
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();//Check if it is usb receiver
            if (ACTION_USB_PERMISSION.equals(action)) {
                // Inside the anonymous receiver, this is the receiver object, which is the same
                // lock resumeAccessory() takes before it requests permission.
                synchronized (this) {
                    // The extra can be null, so the denial log prints "null" rather than failing.
                    UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                    Object accessoryOrNull = accessory;
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        Timber.w("Connecting by permission grant request!");
                        openAccessory(accessory);  //Calls OpenAccessory - Method
                    } else {
                        Timber.e("permission denied for accessory %s", accessoryOrNull == null ? "null" : accessoryOrNull);
                    }
                    // Cleared on both grant and denial, so the next resumeAccessory() may ask for
                    // permission again.
                    mPermissionRequestPending = false;
                }
            } else if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
                Timber.w("USB Device has detached ! ");
                // A detach shuts down the reader thread and the streams, so the next
                // resumeAccessory() finds no stale streams.
                closeAccessory();
            }else{
                Timber.e("Received unknown intent!");
            }
        }
    };

    private boolean isConfigured = false;
    private Exception writeException = null;

    // ############################################## Private Methods ############################
    private class USBReaderThread extends Thread {
        private int io_errors = 0;

        private long readCounter = 0L;
        private volatile boolean configSent = false;
        private volatile boolean waitingTimeElapsed = false;
        private final AtomicBoolean mLockIsReading = new AtomicBoolean(false);

        public synchronized boolean getIsLockReading() {
            return mLockIsReading.get();
        }

        /**
         * Polls every 10 ms for at most 1000 attempts, about 10 s. After one timeout it sets
         * waitingTimeElapsed, so later calls return at once and reads go ahead without a config.
         */
        public void waitForConfigToBeSent() {
            if (configSent) return;
            if (waitingTimeElapsed) return;  // Already logged once, skip silently

            int attempts = 0;
            while (!configSent) {
                attempts++;
                try {
                    Thread.sleep(10);
                    if (attempts >= 1000) {
                        // Log only once
                        waitingTimeElapsed = true;
                        Timber.w("Allowing read without config sent! ");
                        return;
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the isInterrupted() check in run() can end
                    // the thread.
                    Thread.currentThread().interrupt();
                    // The flag is static, so this line is logged once per process across all
                    // instances.
                    if (INTERRUPT_LOGGED.compareAndSet(false, true)) {
                        Timber.w("USBReaderThread interrupted while waiting for config - aborting wait (logged once per process)");
                    }
                    break;
                }
            }
        }

        public void run() {
            // Catching InterruptedException below clears the interrupt flag. Stopping reliably
            // therefore depends on read_Enabled, which closeAccessory() clears before it
            // interrupts.
            while (read_Enabled && !isInterrupted()) {
                // Wait (at most about 10 s) until the USB config has been sent
                waitForConfigToBeSent();
                this.readCounter++;
                try {
                    //If byteBuffer contains more than 1024 * 63 bytes, sleep.
                    if (byteBuffer.size() > (1024 * 63)) {
                        try {
                            Timber.d("Sleeping read thread!");
                            sleep(50);
                        } catch (InterruptedException ignored) {
                        }
                    }
                    try {
                        if (instream != null) {
                            // Outside stream mode, bytes go to byteBuffer, and each read is
                            // delayed by 20 ms.
                            if (!this.stream.get()) {
                                sleep(20);
                            }

                            // Reads at most 1024 bytes per cycle, even though usbdata holds 16384.
                            FTDI311XInterface.this.readcount = instream.read(usbdata, 0, 1024);
                            if (FTDI311XInterface.this.readcount > 0) {
                                boolean pipeErrorLogged = false;
                                for (int x = 0; x < FTDI311XInterface.this.readcount; ++x) {
                                    // Checked for every byte, so if stream mode is switched
                                    // mid-cycle, the remaining bytes of that read are redirected.
                                    if (this.stream.get()) {
                                        try {
                                            // Blocks while the pipe's 5512-byte buffer is full. An
                                            // IOException is thrown while the pipe is closed or
                                            // being replaced by getInputStream(), and the byte is
                                            // then lost.
                                            pos.write(usbdata[x]);
                                        } catch (IOException e) {
                                            // Log only the first failure of this read cycle
                                            if (!pipeErrorLogged) {
                                                Crashlytics.log("[FTDI] Pipe write failed: "
                                                        + e.getClass().getSimpleName() + " \u2014 " + e.getMessage());
                                                Timber.e(e, "Actually failed local buf transfer!");
                                                pipeErrorLogged = true;
                                            }
                                        }
                                    }
                                    else{
                                        // LinkedBlockingQueue.put() blocks while the queue holds
                                        // FTDI_TX_BUFFER_SIZE bytes. The reader then stalls until
                                        // readData() or drain() clears the queue.
                                        byteBuffer.put(usbdata[x]);
                                    }
                                }
                            }
                        }
                        // Any cycle without an IOException resets the count, so only more than 10
                        // consecutive read failures are escalated. From then on, every further
                        // failure is escalated until a read succeeds.
                        this.io_errors = 0;
                    } catch (IOException e) {
                        this.io_errors++;
                        if (this.io_errors > 10) {
                            Timber.d(e,"while reading usb data");
                            handleIOError(e);
                            activeException = e;
                        }
                    }
                } catch (Exception ignored){}
            }
        }

        private void handleIOError(IOException e) {
            // Only catch if not already catched
            if (FTDI311XInterfaceStorage.getFTDICatchState()) return;

            // -1 means no config has been sent yet. Only ENODEV errors arriving between 550 ms and
            // 10 s after the config was sent trigger a restart.
            if (e.getMessage() != null && e.getMessage().contains("ENODEV") && configurationEnteredTimestamp != -1) {
                if (System.currentTimeMillis() - configurationEnteredTimestamp > 550 &&
                        System.currentTimeMillis() - configurationEnteredTimestamp < 10000) {

                    // Set catched
                    FTDI311XInterfaceStorage.setFTDICatchFunction();

                    ErgoApplication.restartApp("FTDI-Catch");
                }
            }
        }

        public void streamModeEnable(boolean enable) {
            this.stream.set(enable);
        }

        /**
         * Starts in stream mode, so bytes read go to the pipe. Priority 8 is above
         * Thread.NORM_PRIORITY (5).
         */
        USBReaderThread(FileInputStream instream) {
            super("FTDIThread");
            this.instream = instream;
            this.stream = new AtomicBoolean(true);
            this.setPriority(8);
        }

        public long getCounter() {
            return this.readCounter;
        }

        public void setConfigSent() {
            this.configSent = true;
        }
        private final FileInputStream instream;
        private final AtomicBoolean stream;
    }

    // ########################################### Main Methods ######################################################################


    /**
     * Sets up the USB manager, the permission intent, the permission and detach receiver and the internal pipe
     * @param context is passed for permission intent
     */
    public FTDI311XInterface(Context context) {
        this.usbdata = new byte[16384];
        // Its 256 bytes cover the 8-byte config packet and the 256-byte limit in sendData().
        this.writeusbdata = new byte[256];

        this.usbmanager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Mutable, so the system can add EXTRA_PERMISSION_GRANTED; explicit, as a mutable one must be
        mPermissionIntent = PendingIntent.getBroadcast(
                context, 0, new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE);
        //Register receiver
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);
        ContextCompat.registerReceiver(context, mUsbReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        this.pos = new PipedOutputStream();
        this.pis = new PipedInputStream(FTDI_TX_BUFFER_SIZE);
        try {
            this.pos.connect(pis);
        } catch (IOException e) {
            Timber.d(e, "Error ");
        }

        inputstream = null;
        outputstream = null;
    }

    // uses a buffer to return a String as Hex representation of a byte input
    public static String byteToHex(byte in) {
        return bytesToHex(
                new byte[]{
                        in
                }
        );
    }

    // uses a buffer to return a String as Hex representation of an array input
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; ++j) {
            // Masks to 0..255 to avoid sign extension. For example, byte -81 becomes 175, which is
            // 0xAF and prints "AF".
            int bi = bytes[j] & 255;
            hexChars[j * 2] = HEX_ARRAY[bi >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[bi & 15];
        }
        return new String(hexChars);
    }

    /**
     * Set the FTDI configuration by sending an 8-byte config packet
     * @param rxBaudRate baudrate of the device
     * @param data_bits amount of data bits
     * @param stop_bits amount of stop bits
     * @param parity_bits  Options: 0=None / 1=Odd /2=Even
     * @param dtr_st flow control: 0=none, otherwise with flow control
     * @return boolean if the transmission of the config parcel was successful
     */
    public boolean setConfig(int rxBaudRate, byte data_bits, byte stop_bits, byte parity_bits, byte dtr_st) {
        // After one successful send, later calls return true without sending anything.
        // closeAccessory() clears isConfigured, so a new session is configured again.
        if (this.isConfigured) {
            Timber.e("Already configured !");
            return true;
        }else{
            //Setting baudrate
            this.writeusbdata[0] = (byte) rxBaudRate;
            this.writeusbdata[1] = (byte) (rxBaudRate >> 8);
            this.writeusbdata[2] = (byte) (rxBaudRate >> 16);
            this.writeusbdata[3] = (byte) (rxBaudRate >> 24);

            //Setting other Params
            this.writeusbdata[4] = data_bits;
            this.writeusbdata[5] = stop_bits;
            this.writeusbdata[6] = parity_bits;
            this.writeusbdata[7] = dtr_st;

            String parity = "N";
            if (parity_bits == 2) {
                parity = "E";
            } else if (parity_bits == 1) {
                parity = "O";
            }

            // Math.max only affects the log text. A stop_bits value of 0 is printed as 1.
            Timber.i("Configuring USB UART to %d,%d%s%d - %s flow control", new Object[]{ rxBaudRate, data_bits, parity, Math.max(1, stop_bits), (dtr_st != 0) ? "with" : "no",});
            boolean test = this.sendPacket(8) && this.readThread != null;
            Timber.i("UART PARCEL ENQUEUED %d,%d%s%d - %s flow control", new Object[]{ rxBaudRate, data_bits, parity, Math.max(1, stop_bits), (dtr_st != 0) ? "with" : "no",});
            if (test) {
                this.isConfigured = true;
                // Requires openAccessory() to have started the reader thread, or readThread is
                // null here.
                Timber.i("Configured USB UART to %d,%d%s%d - %s flow control (meanwhile - achieved %d readcycles! FIXME)", rxBaudRate, data_bits, parity, Math.max(1, stop_bits), (dtr_st != 0) ? "with" : "no", this.readThread.getCounter());
                this.readThread.setConfigSent();
                // Opens the time window that handleIOError() checks for ENODEV.
                configurationEnteredTimestamp = System.currentTimeMillis();
            } else {
                Timber.e("Failed to set USB config!");
            }
            return test;
        }
    }


    /**
     * Writes data on the Stream and flushes it.
     * @param numBytesToSend Bytes which get send
     * @param outBuffer Parcel, which will bne send
     * @return the status of the transaction (0 if nothing was sent)
     */
    public byte sendData(int numBytesToSend, byte[] outBuffer) {

        this.status = 0;

        // Zero or negative counts send nothing and return 0.
        if(numBytesToSend < 1){
            return 0;
        }
        // The cap matches the 256-byte send buffer. Bytes past 256 are dropped.
        if (numBytesToSend > 256) {
            Timber.e("Chunk truncated to 256 bytes !");
            numBytesToSend = 256;
        }

        // outBuffer must hold at least numBytesToSend bytes.
        System.arraycopy(outBuffer, 0, this.writeusbdata, 0, numBytesToSend);
        if (numBytesToSend != 64) {
            sendPacket(numBytesToSend);
        } else {
            // 64-byte chunks are sent as 63 bytes followed by the last byte
            byte last_elem = writeusbdata[63];
            sendPacket(63);
            writeusbdata[0] = last_elem;
            sendPacket(1);
        }
        return this.status;
    }

    public int getAvailableBytes() {
        try {
            // Until getInputStream() has been called, the pipe is queried directly. After that,
            // the buffered stream is queried, which also counts bytes already in its buffer.
            // Errors such as a closed pipe report 0.
            if (this.bis == null) {
                return this.pis.available();
            }
            return this.bis.available();
        }catch (Exception e){
            return 0;
        }
    }

    /**
     * Reads data from the pipe into the given buffer.
     * @param numBytesToRead maximum number of bytes to read
     * @param inbuffer buffer receiving the read bytes
     * @return number of bytes read, or -1 if nothing was requested or available
     */
    public int readData(int numBytesToRead, byte[] inbuffer) {
        status = 0;

        int bytesAvailable = 0;
        try {
            // If this throws, bytesAvailable stays 0 and the method returns -1.
            bytesAvailable = this.pis.available();
        } catch (IOException e) {
        }

        if (numBytesToRead < 1 || bytesAvailable < 1) {
            status = (byte) -1;
            return -1;
        }
        // The request is clamped to what the pipe holds, so the one-byte reads below should not
        // block.
        if (numBytesToRead > bytesAvailable) {
            numBytesToRead = bytesAvailable;
        }
        // Discards whatever the reader thread queued while not in stream mode. The queue is reused
        // here as a staging area.
        byteBuffer.clear();
        int bytesRead=0;
        try {
            while(this.pis.available() != -1 && bytesRead < numBytesToRead) {
                int readbyte = this.pis.read();
                if(readbyte != -1){
                    byteBuffer.put((byte)readbyte);
                    bytesRead++;
                }
            }
        }catch (Exception ignored){}
        Collection<Byte> container = new ArrayList<>(numBytesToRead);
        // Copies at most numBytesToRead bytes. inbuffer must be at least that long.
        byteBuffer.drainTo(container,numBytesToRead);
        Byte bigBuf[] = container.toArray(new Byte[container.size()]);
        byte smallBuf[] = ArrayUtils.toPrimitive(bigBuf);
        System.arraycopy(smallBuf, 0, inbuffer, 0, smallBuf.length);

        if(byteBuffer.size() > 512){
            Timber.w("Remaining bytes %d ", byteBuffer.size());
        }
        return bytesRead;
    }

    private boolean processedActivityVerification = false;

    public void onVerifiedActivity() {
        // Runs once per instance. It clears the catch state so a later ENODEV in the window can
        // restart the app again.
        if (processedActivityVerification) return;

        FTDI311XInterfaceStorage.resetFTDICatchFunction();
        processedActivityVerification = true;
    }

    /**
     * Returns the instance of BufferedInputSteam
     * @return Instance of BufferedInputStream
     */
    public InputStream getInputStream(){

        if (this.readThread != null) {
            // Sends incoming bytes to byteBuffer while the pipe is replaced. The 20 ms sleep lets
            // a reader cycle that is mid-loop see the flag.
            this.readThread.streamModeEnable(false);
        }
        try {
            Thread.sleep(20);
        } catch (Exception ignored) {
        }

        if (this.pos != null) {
            try {
                // Unread bytes in the old pipe are lost. Any stream returned earlier stops
                // working.
                this.pos.flush();
                this.pos.close();
                this.pis.close();
            } catch (Exception ignored) {
            }
        }

        try {
            this.pis = new PipedInputStream(FTDI_TX_BUFFER_SIZE);
            // The constructor connects the pair. The reader thread picks up the new pos field on
            // its next byte.
            this.pos = new PipedOutputStream(this.pis);
        } catch (IOException e) {
            Timber.d(e, "Error ");
        }

        if (this.readThread != null) {
            this.readThread.streamModeEnable(true);
        }

        if (this.bis != null) {
            Tools.closeQuietly(this.bis);
        }

        // Bytes queued to byteBuffer during the swap do not reach this stream, and the next
        // readData() clears them.
        this.bis = new BufferedInputStream(pis, 8192);
        return this.bis;
    }

    /**
     * Sends the first bytes of the send buffer over the USB interface
     * @param numBytesToSend number of bytes of the send buffer to write
     * @return True/False if a valid status code returns
     */
    private boolean sendPacket(int numBytesToSend) {
        try {
            // Writes the first numBytesToSend bytes of writeusbdata and flushes them immediately.
            if(outputstream != null) {
                outputstream.write(this.writeusbdata, 0, numBytesToSend);
                outputstream.flush();
            }else{
                // In controller mode, a missing output stream hands over to the background thread
                // and the method still returns true, although nothing was written.
                if(!getControllerMode()) {
                    Timber.d("OutStream is null  !");
                    writeException = new NullPointerException("outsream null");

                    // Restart the app after 5 seconds
                    if (!ErgoApplication.isEightEleven() && !isCountDownTimerInitialised) {
                        new CountDownTimer(5000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                Timber.i("time elapsed----%s", millisUntilFinished);
                            }

                            @Override
                            public void onFinish() {
                                Timber.i("time elapsed----%s", "finished");
                                ErgoApplication.restartApp("outStreamErr");
                            }
                        }.start();
                        isCountDownTimerInitialised = true;
                    }
                    return false;
                } else {
                    ErgoApplication.getHardware().getBackgroundThread().switchToConnectingController();
                }
            }
        } catch (IOException e) {
            Timber.e("error writing usb data! (ENODEV)");
            writeException = e;
            // ENODEV and EIO close the accessory. Other write errors leave the streams open. The
            // error event is posted in both cases.
            if (e.getMessage() != null &&
                    (e.getMessage().contains("ENODEV") || e.getMessage().contains("EIO"))) {
                // Device is fundamentally disconnected: force the streams closed.
                Timber.e("Device fundamentally disconnected. Forcing stream closure!");
                closeAccessory();
            }
            notifyUSBError();
            return false;
        }
        return true;
    }

    public static boolean getControllerMode() {
        try {
            // Storage errors count as non-controller mode.
            return FTDI311XInterfaceStorage.getKeyMode();
        } catch (Exception e) {
            return false;
        }
    }

    public static void setControllerMode(boolean val) {
        try {
            FTDI311XInterfaceStorage.setKeyMode(val);
        } catch (Exception ignored) {}
    }

    /**
     * Logs the USB error and posts a UsbErrorEvent on the EventBus.
     */
    public static void notifyUSBError() {

        try {
            Crashlytics.log("USB ENODEV!");
            EventBus.getDefault().post(new UsbErrorEvent(true));
        } catch (Exception e) {
            Timber.e(e, "Could not send USB Error Event");
        }
    }

    //Logs a failed hardwareInfo stage
    private void onHardwareVersionError(String msg, UsbAccessory accessory) {
        Timber.w(msg);
    }

    private boolean isdialogShowed = false;
    boolean isCountDownTimerInitialised = false;

    /**
     * Inflates an Dialog which tells what the error is.
     *
     * @param msg message on the dialog
     */
    //Inflate dialog for Hardwareerrors
    private void inflateDialog(String msg, UsbAccessory accessory) {
        if (!isdialogShowed && ErgoApplication.getCurrentActivity() != null) {
            isdialogShowed = true;
            ErgoApplication.getCurrentActivity().showDialog(msg, accessory);
        }
    }

    HardwareRevision mCurrentConnetionObject = null;

    // Set when the config was sent; used by the FTDI catch in handleIOError
    long configurationEnteredTimestamp = -1;

    public HardwareRevision resumeAccessory() {
        Timber.i("Calling resumeAccessory");
        // Streams left open from an earlier session are closed and null is returned, so a caller
        // has to call this again to connect.
        if(inputstream != null || outputstream != null ){
            Timber.e("Stale streams detected during reconnect attempt.");
            onHardwareVersionError("Streams have not been disconnected properly - replug USB cable", null);
            closeAccessory();
            return null;
        }else{
            UsbAccessory[] accessoryList = this.usbmanager.getAccessoryList();

            if (accessoryList != null) {
                Timber.d("Accessory is attached");
            } else {
                onHardwareVersionError("Accessory not attached", null);
                this.accessory_attached = false;
                return null;
            }

            // get accessory data and check manufacturer, model and hardware version
            UsbAccessory accessory = accessoryList.length == 0 ? null : accessoryList[0];//List Elements are UsbAccessory giving info of Manufacture, Model etc
            if (accessory == null) {
                onHardwareVersionError("Accessory data could not be found - Please check USB cable", null);
                return null;
            }

            // check manufacturer
            if (!accessory.toString().contains("mManufacturer=Augletics GmbH")) {
                onHardwareVersionError("Manufacturer mismatch", accessory);
                return null;
            }
            // check model
            if (!accessory.toString().contains("mModel=V5") && !(accessory.toString().contains("mModel=V6")) && !(accessory.toString().contains("mModel=V7"))) {
                onHardwareVersionError(String.format(Locale.getDefault(), "Model mismatch input is neither %s nor %s nor %s", "mModel=V5", "mModel=V6", "mModel=V7"), accessory);
                return null;
            }

            HardwareRevision res = HardwareRevision.decodeUSBAccessory(accessory);

            if (res != null) {
                // Store the decoded revision and log hardware changes
                String jsonData = new Gson().toJson(res);
                // The stored JSON is compared before it is overwritten. A change is only logged,
                // and the new value is always stored.
                if (!Objects.equals(jsonData, ApplicationLevelStorage.getHardwareRevision()))
                    Timber.w("Hardware changed ! ");
                ApplicationLevelStorage.setHardwareRevision(jsonData);

                Timber.i("USB decode successful");
            } else {
                onHardwareVersionError("Parsing of Version Params failed", accessory);
                return null;
            }


            // Marked attached and returned even while permission is still pending. In that case
            // the streams are opened later by the permission broadcast.
            this.accessory_attached = true;
            this.mCurrentConnetionObject = res;

            if (this.usbmanager.hasPermission(accessory)) {
                Timber.d("Permission is also granted !");
                openAccessory(accessory);
            } else {
                synchronized (mUsbReceiver) {
                    // Prevents a second permission request until the receiver has handled the
                    // answer.
                    if (!mPermissionRequestPending) {
                        Timber.w("Permission must be requested!");
                        usbmanager.requestPermission(accessory,
                                mPermissionIntent);
                        mPermissionRequestPending = true;
                    }
                }
            }

            Timber.i("Connected with machine!");
            return res;
        }
    }

    /**
     * Stops reading and unregisters the BroadcastReceiver.
     */
    public void destroy() {
        Timber.d("Destroying USB Interface");
        // The accessory is closed first, so the reader loop ends and the streams are released
        // even if there is no application instance.
        closeAccessory();
        this.read_Enabled = false;

        if (ErgoApplication.getInstance() == null) return;

        try {
            ErgoApplication.getInstance().unregisterReceiver(this.mUsbReceiver);
        } catch (IllegalArgumentException e) {
            Timber.w(e, "Receiver not detached by code. ");
        }
    }

    /**
     * Opens the accessory.
     * Gets called by resumeAccessory()
     * @param accessory UsbAccessory, which will be connected with this terminal
     * @return will return true or false, depending if the call + connection was successful
     */
    boolean openAccessory(UsbAccessory accessory) {
        Timber.i("Calling open accessory! ");
        // getSerial() may return null, and getErgoID() then returns null.
        this.ergoID = accessory.getSerial();

        Timber.i("Connecting to AUG-USB V%s", accessory.getVersion());

        //Take Filedescriptor from the Accessory, for data streams to be opened
        this.filedescriptor = this.usbmanager.openAccessory(accessory);
        if (filedescriptor != null) {
            this.fd = this.filedescriptor.getFileDescriptor();
            this.inputstream = new FileInputStream(this.fd);//data incoming
            Timber.i("Connected with input stream!");
            this.outputstream = new BufferedOutputStream(new FileOutputStream(this.fd));
            Timber.i("Connected with output stream!");
            if ((this.inputstream != null) && (this.outputstream != null)) {
                // A second open while reading is enabled does not start another reader thread.
                if (!this.read_Enabled) {
                    this.read_Enabled = true;
                    this.readThread = new USBReaderThread(this.inputstream);
                    this.readThread.start();
                }
                return true;
            }
            Timber.w("IO Streams are null");
            return false;
        }
        Timber.w("pfd is null!");
        return false;
    }

    /**
     * Close accessory. Disabled the Reader from the ReaderThread.
     * Tries to join the readerthread and sets all filestreams back to null
     */
    public synchronized void closeAccessory() {
        Timber.w("CLOSING ACCESSORY MODE");

        if (this.read_Enabled) {
            // Cleared before the interrupt so the loop ends even when the interrupt is swallowed.
            this.read_Enabled = false;
            if (this.readThread != null) {
                this.readThread.interrupt();
            }
        }

        // Wait up to 500 ms for the reader thread to end
        if (this.readThread != null) {
            try {
                // Waits at most 500 ms. The reference is dropped even if the thread is still
                // running.
                this.readThread.join(500);
                if (this.readThread.isAlive()) {
                    Timber.e("USBReaderThread did not terminate in time!");
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                Timber.w(e, "Interrupted while waiting for USBReaderThread to finish.");
            }
            this.readThread = null;
        }

        //Close all streams
        try {
            // Close errors are ignored. All three fields are nulled afterwards, which lets
            // resumeAccessory() pass its stale-stream check.
            if (this.filedescriptor != null) {
                this.filedescriptor.close();
            }
        } catch (IOException ignore) { }
        try {
            if (this.inputstream != null) {
                this.inputstream.close();
            }
        } catch (IOException ignore) { }
        try {
            if (this.outputstream != null) {
                this.outputstream.close();
            }
        } catch (IOException ignore) { }
        this.filedescriptor = null;
        this.inputstream = null;
        this.outputstream = null;
        this.isConfigured = false;
    }


    public UsbAccessory findUSBDevice() {
        UsbAccessory[] accessoryList = this.usbmanager.getAccessoryList();
        if (accessoryList != null) {

            UsbAccessory accessory = accessoryList[0];//List Elements are UsbAccessory giving info of Manufacture, Model etc
            if (accessory != null) {
                return accessory;
            }
        }
        return null;
    }

    // drain arbitrary byteBuffer
    public void drain() {
        int buffer = this.byteBuffer.size();
        // Discards the queued bytes, then skips whatever the buffered stream and the pipe report
        // as available. Only the counts are logged.
        this.byteBuffer.clear();

        long available2 = 0;
        if (this.bis != null) {
            try {
                int available1 = this.bis.available();
                if (available1 > 0) {
                    available2 = this.bis.skip(available1);
                }
            } catch (IOException e) {
                Timber.d(e, "Error ");
            }
        }

        long available3 = 0;
        if (this.pis != null) {
            try {
                int available = this.pis.available();
                if (available > 0) {
                    available3 = this.pis.skip(available);
                }
            } catch (IOException e) {
                Timber.d(e, "Error ");
            }
        }

        Timber.d("drained %d Data [bis %d, pis %d]! ", buffer, available2, available3);
    }


    public String getErgoID() {
        return this.ergoID;
    }

    public Exception getException() {
        // Read-and-clear, so each stored error is returned once.
        Exception e = this.activeException;
        this.activeException = null;
        return e;
    }

    public HardwareRevision getHardwareInfo() {
        return mCurrentConnetionObject;
    }


    public Exception getWriteException() {
        // Read-and-clear, so each write error is returned once.
        Exception ex = this.writeException;
        this.writeException = null;
        return ex;
    }
}
