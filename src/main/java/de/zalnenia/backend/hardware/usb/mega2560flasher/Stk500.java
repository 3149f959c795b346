/*
 * Drives an STK500 version 1 bootloader over the serial port held by UploadProtocol. open resets
 * the target and repeats GET_SYNC until the bootloader answers. Every later step sends one command
 * through command, which writes it and waits for the framed reply. paged_write and verify walk the
 * image from address 0 page by page, loading the word address before each page, and the first
 * failed page stops the walk.
 */
package de.zalnenia.backend.hardware.usb.mega2560flasher;

import java.util.Arrays;

import timber.log.Timber;

/**
 * STK500 (version 1) protocol of the Arduino bootloaders: every command ends with CRC_EOP and is
 * answered by STK_INSYNC [data] STK_OK.
 */
public class Stk500 extends UploadProtocol {
    static final byte STK_OK = 0x10;
    static final byte STK_INSYNC = 0x14;
    static final byte CRC_EOP = 0x20;
    static final byte STK_GET_SYNC = 0x30;
    static final byte STK_ENTER_PROGMODE = 0x50;
    static final byte STK_LEAVE_PROGMODE = 0x51;
    static final byte STK_CHIP_ERASE = 0x52;
    static final byte STK_LOAD_ADDRESS = 0x55;
    static final byte STK_PROG_PAGE = 0x64;
    static final byte STK_READ_PAGE = 0x74;
    static final byte STK_READ_SIGN = 0x75;

    /**
     * open tries this many sync commands and clears stale input after each one that fails.
     */
    private static final int SYNC_ATTEMPTS = 10;
    /**
     * Milliseconds readFully waits for each complete reply.
     */
    private static final long REPLY_TIMEOUT = 1000;

    public Stk500() {
        super(false);
    }

    @Override
    public int open() {
        resetTarget();
        for (int i = 0; i < SYNC_ATTEMPTS; i++) {
            if (command(new byte[]{STK_GET_SYNC, CRC_EOP}, 0) != null) return 0;
            mSerial.clearBuffer();
        }
        Timber.e("STK500: no sync with the bootloader");
        return -1;
    }

    @Override
    public int initialize() {
        return command(new byte[]{STK_ENTER_PROGMODE, CRC_EOP}, 0) != null ? 0 : -1;
    }

    @Override
    public void disable() {
        command(new byte[]{STK_LEAVE_PROGMODE, CRC_EOP}, 0);
    }

    @Override
    public int readSignature() {
        byte[] sig = command(new byte[]{STK_READ_SIGN, CRC_EOP}, 3);
        if (sig == null) return 0;
        // The three bytes are packed high byte first, e.g. 0x1E, 0x95, 0x0F give 0x1E950F.
        return ((sig[0] & 0xff) << 16) | ((sig[1] & 0xff) << 8) | (sig[2] & 0xff);
    }

    @Override
    public boolean chipErase() {
        return command(new byte[]{STK_CHIP_ERASE, CRC_EOP}, 0) != null;
    }

    @Override
    public int paged_write() {
        byte[] image = mMem.buf;
        int pageSize = mConf.pageSize;
        for (int address = 0; address < image.length; address += pageSize) {
            // The last page may be short: a 300-byte image with 128-byte pages is sent as 128, 128
            // and 44 bytes.
            int len = Math.min(pageSize, image.length - address);
            if (!loadAddress(address)) return -1;
            byte[] cmd = new byte[len + 5];
            cmd[0] = STK_PROG_PAGE;
            // The byte count goes high byte first, and 'F' selects flash memory.
            cmd[1] = (byte) (len >> 8);
            cmd[2] = (byte) len;
            cmd[3] = 'F';
            System.arraycopy(image, address, cmd, 4, len);
            cmd[len + 4] = CRC_EOP;
            if (command(cmd, 0) == null) return -1;
            progress(address + len, image.length);
        }
        return image.length;
    }

    @Override
    public boolean verify(int size) {
        int pageSize = mConf.pageSize;
        for (int address = 0; address < size; address += pageSize) {
            int len = Math.min(pageSize, size - address);
            if (!loadAddress(address)) return false;
            byte[] data = command(new byte[]{STK_READ_PAGE, (byte) (len >> 8), (byte) len, 'F', CRC_EOP}, len);
            // Each page read back is compared with the same slice of mMem.buf, and the first
            // difference ends the check.
            if (data == null || !Arrays.equals(data, Arrays.copyOfRange(mMem.buf, address, address + len))) {
                Timber.e("STK500: verify failed at 0x%X", address);
                return false;
            }
        }
        return true;
    }

    /**
     * The address is given in words.
     */
    private boolean loadAddress(int byteAddress) {
        // Byte address 0x1234 becomes word 0x091A, sent low byte 0x1A first, then 0x09.
        int word = byteAddress / 2;
        return command(new byte[]{STK_LOAD_ADDRESS, (byte) word, (byte) (word >> 8), CRC_EOP}, 0) != null;
    }

    /**
     * @return the replyLen data bytes between STK_INSYNC and STK_OK, null on a bad or missing reply
     */
    private byte[] command(byte[] cmd, int replyLen) {
        if (!writeAll(cmd)) return null;
        // The buffer holds STK_INSYNC, replyLen data bytes and STK_OK. A reply that is short, late
        // or framed by other bytes gives null.
        byte[] reply = new byte[replyLen + 2];
        if (readFully(reply, reply.length, REPLY_TIMEOUT) != reply.length) return null;
        if (reply[0] != STK_INSYNC || reply[replyLen + 1] != STK_OK) return null;
        return Arrays.copyOfRange(reply, 1, replyLen + 1);
    }
}
