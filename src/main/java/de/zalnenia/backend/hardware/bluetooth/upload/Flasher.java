/*
 * Uploads an Intel Hex image to a board over a Bluetooth byte stream by acting as the serial port
 * for an Stk500 protocol object. flash() builds a ring buffer, starts a background reader that
 * moves bytes from the Bluetooth input into that buffer, parses the hex stream into the AVRMem
 * buffer, then drives the protocol through open, enable, initialize, signature check and paged
 * write. The protocol reads replies through read(), which drains the ring buffer, and sends
 * commands through write(), which forwards chunks to the Bluetooth output.
 */
package de.zalnenia.backend.hardware.bluetooth.upload;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.usb.HardwareRevision;
import de.zalnenia.backend.network.DefaultExecutorSupplier;

import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;

/**
 * Provide access to bluetooth communication used by flasher.
 */
public class Flasher {

    public static final int DATA_BITS7 = 7;
    public static final int DATA_BITS8 = 8;
    public static final int FLOW_CONTROL_OFF = 0;
    public static final int FLOW_CONTROL_ON = 1;
    public static final int PARITY_EVEN = 2;
    public static final int PARITY_MARK = 3;
    public static final int PARITY_NONE = 0;
    public static final int PARITY_ODD = 1;
    public static final int PARITY_SPACE = 4;
    private static final int RING_BUFFER_SIZE = 1024;
    public static final int STOP_BITS1 = 0;
    public static final int STOP_BITS1_5 = 1;
    public static final int STOP_BITS2 = 2;
    private static final int USB_READ_BUFFER_SIZE = 256;
    private static final int USB_WRITE_BUFFER_SIZE = 256;
    protected static final Object LOCK_WRITE = new Object();
    protected static final Object LOCK_READ = new Object();
    private AVRMem mAVRMem;
    private RingBuffer mBuffer;
    private int mCdcAcmInterfaceNum;
    /**
     * Starts true so the first startRead() launches the loop; volatile because the caller's thread
     * sets it while the reader thread polls it.
     */
    private volatile boolean mReadThreadStop = true;
    private final InputStream fileStream, btInput;
    private final OutputStream btOutput;

    public int baudrate;
    public int dataBits;
    public int stopBits;
    public int parity;
    public boolean dtrOn;
    public boolean rtsOn;
    private boolean isOpened;

    /**
     * Only stores the streams and 8N1 settings with DTR and RTS off, taking the baud rate from the
     * board; nothing is read or opened until flash().
     */
    public Flasher(InputStream file, Boards board, InputStream btinput, OutputStream btOutput) {
        this.fileStream = file;
        this.baudrate = board.uploadBaudrate;
        this.dataBits = DATA_BITS8;
        this.stopBits = STOP_BITS1;
        this.parity = PARITY_NONE;
        this.dtrOn = false;
        this.rtsOn = false;
        this.btInput = btinput;
        this.btOutput = btOutput;
    }

    public void flash() {
        UploadProtocol proto;

        mCdcAcmInterfaceNum = 0;
        // A fresh buffer is needed before open(), because open(UsbVidPid) clears it and starts the
        // reader that fills it.
        mBuffer = new RingBuffer(RING_BUFFER_SIZE);
        isOpened = false;

        open();


        proto = new Stk500();

        proto.setSerial(this);

        AvrConf config = new AvrConf(UsbIds.Vid.boards);
        mAVRMem = new AVRMem(config);

        // Must run after mAVRMem is created, since parsing writes straight into mAVRMem.buf.
        getFileToBuf(fileStream);

        proto.setConfig(config, mAVRMem);

        proto.open();

        proto.enable();


        proto.initialize();

        // A result of 0 stops as invalid; 0x1e9801 sets board type V4 on the hardware background
        // thread when hardware exists and returns without writing; 0x1e950f falls through to the
        // write; any other value also returns.
        int brdtype = proto.check_sig_bytes();
        Timber.w("This is a board of type %06X", brdtype);
        if (brdtype == 0) {
            Timber.w("The signature is invalid");
            return;
        } else if (brdtype == 0x1e9801) {
            Timber.w("Flashing Board Augletics V4");
            if (ErgoApplication.getHardware() != null) {
                ErgoApplication.getHardware().getBackgroundThread().setBoard(HardwareRevision.BoardType.V4);
            }
            return;
        } else if (brdtype == 0x1e950f) {
            Timber.w("Flashing Board V1-V3");
        } else {
            Timber.w("No valid response received. We assume this is a board v4 in this case");
            return;
        }

        // Reached only for signature 0x1e950f. flash() never calls close(), so the read loop keeps
        // polling after the upload.
        proto.paged_write();

        proto.disable();

    }

    /* copy the Intel Hex data into mAVRMem */
    private void getFileToBuf(InputStream is) {
        IntelHexFileToBuf ifb;
        long totaldata;

        ifb = new IntelHexFileToBuf();
        ifb.parse(is);

        totaldata = ifb.getByteLength();
        // The array is sized to the byte length reported by the parser, narrowed from long to int,
        // before the hex data is copied in.
        mAVRMem.buf = new byte[(int) totaldata];

        ifb.getHexData(mAVRMem.buf);
    }

    /**
     * Tries to open a port for each known vendor id
     *
     * @return whether a port was successfully opened
     */
    public boolean open() {
        // Tries each vendor id in enum order with product id 0, stops at the first that opens and
        // calls the onOpened() hook.
        for(UsbVidList vidConst : UsbVidList.values()) {
            if (open(new UsbVidPid(vidConst.getVid(), 0))) {
                onOpened();

                return true;
            }
        }
        return false;
    }

    /**
     * Tries to open a port with the given ids and starts reading from it
     *
     * @return whether the port was successfully opened
     */
    public boolean open(UsbVidPid id) {
        if(open(id, true)) {
            // Stale bytes are dropped before the reader starts so replies to the coming commands
            // are not mixed with old data.
            mBuffer.clear();
            startRead();
            isOpened = true;

            return true;
        }
        return false;
    }

    /**
     * Stops reading and marks the port as closed
     *
     * @return always true
     */
    public boolean close() {
        stopRead();
        isOpened = false;
        return true;
    }

    /**
     * Reads received data from the ring buffer
     *
     * @param dest the data read
     * @param size the size of data to read
     * @return the result of the ring buffer read
     */
    public int read(final byte[] dest, final int size) {
        return mBuffer.get(dest, size);
    }

    /**
     * Writes data in chunks to the bluetooth output
     *
     * @param src the data to write
     * @param size the length of the data
     * @return >=0 the actual number of bytes written -1 if error
     */
    public int write(final byte[] src, final int size) throws Exception {
        int offset, len;

        if(src == null) {
            return 0;
        }

        // Data goes out in pieces of at most 256 bytes; for size 600 the loop sends 256, 256 and
        // 88 and returns 600. A null array returns 0 without writing.
        byte[] newSrc = new byte[USB_WRITE_BUFFER_SIZE];
        for (offset = 0; offset < size; offset += len) {
            if (offset + USB_WRITE_BUFFER_SIZE > size) {
                len = size - offset;
            } else {
                len = USB_WRITE_BUFFER_SIZE;
            }

            System.arraycopy(src, offset, newSrc, 0, len);
            btOutput.write(newSrc, 0, len);

            if (len < 0) {
                return -1;
            }
        }

        return offset;
    }

    private void startRead() {
        // The flag check keeps a second open() from starting another reader while one is running.
        if (mReadThreadStop) {

            mReadThreadStop = false;
            Thread t = DefaultExecutorSupplier.getInstance().newThreadWithPool("Flasher", mLoop);
            t.setName("Flasher");
            t.start();
        }
    }

    public void clearBuffer() {
        mBuffer.clear();
    }

    private void stopRead() {
        // Only raises the flag; the loop ends after its current read returns, so a blocking read
        // delays the stop.
        mReadThreadStop = true;
    }

    public int getCdcAcmInterfaceNum() {
        return mCdcAcmInterfaceNum;
    }

    public boolean isOpened() {
        return isOpened;
    }

    public void onOpened() {

    }

    /**
     * Each pass reads up to 256 bytes, counts a failed read as zero bytes, appends what arrived,
     * then checks the stop flag and sleeps 50 ms, so bytes from the last pass are still kept.
     */
    private final Runnable mLoop = new Runnable() {

        @Override
        public void run() {
            int n = 0;
            final byte[] buffer = new byte[USB_READ_BUFFER_SIZE];

            for (; ; ) {
                try {
                    n = btInput.read(buffer, 0, USB_READ_BUFFER_SIZE);
                } catch (Exception ignored) {
                    n = 0;
                }

                if (n > 0) {
                    mBuffer.add(buffer, n);
                }

                if (mReadThreadStop) {
                    break;
                }

                try {
                    Thread.sleep(50); // ms
                } catch (InterruptedException ignored) {
                }
            }
        }
    };

    public boolean open(UsbVidPid id, boolean openUsb) {

        return true;
    }

    public boolean setDataBits(int dataBits) {
        this.dataBits = dataBits;

        return false;
    }

    public boolean setStopBits(int stopBits) {
        this.stopBits = stopBits;

        return false;
    }

    public boolean setParity(int parity) {
        this.parity = parity;

        return false;
    }

    public boolean setDtrRts(boolean dtr, boolean rts) {

        return true;
    }


    /**
     * Mutable vendor/product pair; as an inner class each instance is tied to a Flasher.
     */
    public class UsbVidPid {
        private int vid;
        private int pid;

        public UsbVidPid(int vid, int pid) {
            this.vid = vid;
            this.pid = pid;
        }

        public int getPid() {
            return pid;
        }

        public int getVid() {
            return vid;
        }

        public void setPid(int pid) {
            this.pid = pid;
        }

        public void setVid(int vid) {
            this.vid = vid;
        }

    }

    /**
     * Vid.boards supplies the board configuration that flash() passes to AvrConf.
     */
    public enum UsbIds {
        ARDUINO(0x1A86, 0, DriverType.CDCACM);

        int vid;
        int pid;
        int driverType;

        UsbIds(int vid, int pid, int driverType) {
            this.vid = vid;
            this.pid = pid;
            this.driverType = driverType;
        }

        public class DriverType {
            public static final int FTDI = 1;
            public static final int CDCACM = 2;
        }

        public static class Vid {
            public static final int AVR = 0x1A86;
            public static final int INTNUM = 0;
            public static int requestType = 64;
            public static int request = 164;
            public static final Boards boards = Boards.ARDUINO_NANO_328;
        }
    }

    /**
     * Vendor ids that open() tries in declaration order.
     */
    public enum UsbVidList {
        ARDUINO(0x1A86);
        int vid;

        UsbVidList(int vid) {
            this.vid = vid;
        }

        public int getVid() {
            return vid;
        }
    }

}
