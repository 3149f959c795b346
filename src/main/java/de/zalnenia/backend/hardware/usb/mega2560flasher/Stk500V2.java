/*
 * Drives an STK500v2 bootloader, which Boards lists for the ATmega2560. Every operation builds a
 * command body and hands it to command. command frames the body with start byte, sequence number,
 * size, token and XOR checksum, writes it, then reads and checks the answer frame. open resets the
 * target and retries sign-on. paged_write and verify go page by page from address 0, loading the
 * word address before each page, and a null from command fails the step.
 */
package de.zalnenia.backend.hardware.usb.mega2560flasher;

import java.util.Arrays;

import timber.log.Timber;

/**
 * STK500v2 protocol of the ATmega2560 bootloader. A message is MESSAGE_START, sequence number,
 * body size (big endian), TOKEN, body, and the XOR of all previous bytes; the answer echoes the
 * sequence number and command and carries a status byte.
 */
public class Stk500V2 extends UploadProtocol {
    static final byte MESSAGE_START = 0x1B;
    static final byte TOKEN = 0x0E;

    static final byte CMD_SIGN_ON = 0x01;
    static final byte CMD_LOAD_ADDRESS = 0x06;
    static final byte CMD_ENTER_PROGMODE_ISP = 0x10;
    static final byte CMD_LEAVE_PROGMODE_ISP = 0x11;
    static final byte CMD_CHIP_ERASE_ISP = 0x12;
    static final byte CMD_PROGRAM_FLASH_ISP = 0x13;
    static final byte CMD_READ_FLASH_ISP = 0x14;
    static final byte CMD_READ_SIGNATURE_ISP = 0x1B;
    static final byte STATUS_CMD_OK = 0x00;

    private static final int SYNC_ATTEMPTS = 10;
    private static final long REPLY_TIMEOUT = 1000;

    /**
     * Incremented for each message; as a byte it wraps from 127 to -128, and each answer must echo
     * the value that was sent.
     */
    private byte mSequence = 0;

    public Stk500V2(boolean logging) {
        super(logging);
    }

    @Override
    public int open() {
        resetTarget();
        for (int i = 0; i < SYNC_ATTEMPTS; i++) {
            byte[] answer = command(new byte[]{CMD_SIGN_ON});
            if (answer != null) {
                // Skips the first three answer bytes (echoed command, status and one more byte)
                // and logs the rest as text.
                if (mLogging) Timber.d("STK500v2: signed on to %s", new String(answer, 3, answer.length - 3));
                return 0;
            }
            mSerial.clearBuffer();
        }
        Timber.e("STK500v2: no answer to sign on");
        return -1;
    }

    @Override
    public int initialize() {
        // timeout, stabDelay, cmdexeDelay, synchLoops, byteDelay, pollValue, pollIndex, programming enable
        byte[] cmd = {CMD_ENTER_PROGMODE_ISP, (byte) 200, 100, 25, 32, 0, 0x53, 3, (byte) 0xAC, 0x53, 0, 0};
        return command(cmd) != null ? 0 : -1;
    }

    @Override
    public void disable() {
        command(new byte[]{CMD_LEAVE_PROGMODE_ISP, 1, 1});
    }

    @Override
    public int readSignature() {
        int sig = 0;
        for (int i = 0; i < 3; i++) {
            // Each call reads the signature byte at index i from answer[2]; the three bytes are
            // shifted in high byte first.
            byte[] answer = command(new byte[]{CMD_READ_SIGNATURE_ISP, 4, 0x30, 0, (byte) i, 0});
            if (answer == null || answer.length < 3) return 0;
            sig = (sig << 8) | (answer[2] & 0xff);
        }
        return sig;
    }

    @Override
    public boolean chipErase() {
        return command(new byte[]{CMD_CHIP_ERASE_ISP, 55, 0, (byte) 0xAC, (byte) 0x80, 0, 0}) != null;
    }

    @Override
    public int paged_write() {
        byte[] image = mMem.buf;
        int pageSize = mConf.pageSize;
        for (int address = 0; address < image.length; address += pageSize) {
            // The last page may be shorter than pageSize, as only the bytes left in the image are
            // sent.
            int len = Math.min(pageSize, image.length - address);
            if (!loadAddress(address)) return -1;
            // Ten bytes come before the page data: the command, the big-endian count and seven
            // mode and poll bytes.
            byte[] cmd = new byte[10 + len];
            cmd[0] = CMD_PROGRAM_FLASH_ISP;
            cmd[1] = (byte) (len >> 8);
            cmd[2] = (byte) len;
            // page mode with write page command, delay, load/write/read commands, poll values
            cmd[3] = (byte) 0xC1;
            cmd[4] = 10;
            cmd[5] = 0x40;
            cmd[6] = 0x4C;
            cmd[7] = 0x20;
            cmd[8] = 0;
            cmd[9] = 0;
            System.arraycopy(image, address, cmd, 10, len);
            if (command(cmd) == null) return -1;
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
            byte[] answer = command(new byte[]{CMD_READ_FLASH_ISP, (byte) (len >> 8), (byte) len, 0x20});
            // The answer carries the echoed command and status before the data, so the page starts
            // at index 2.
            if (answer == null || answer.length < len + 2
                    || !Arrays.equals(Arrays.copyOfRange(answer, 2, 2 + len), Arrays.copyOfRange(mMem.buf, address, address + len))) {
                Timber.e("STK500v2: verify failed at 0x%X", address);
                return false;
            }
        }
        return true;
    }

    /**
     * The address is given in words; bit 31 selects extended addressing beyond 128 KiB.
     */
    private boolean loadAddress(int byteAddress) {
        int word = byteAddress / 2;
        // Flash above 128 KiB needs the flag. For the 256 KiB ATmega2560, byte address 0x20000
        // becomes word 0x10000 and is sent as 80 01 00 00.
        if (mConf.flashSize > 128 * 1024) word |= 0x80000000;
        return command(new byte[]{CMD_LOAD_ADDRESS, (byte) (word >> 24), (byte) (word >> 16), (byte) (word >> 8), (byte) word}) != null;
    }

    /**
     * @return the answer body (command, status, data) if its status is OK, else null
     */
    byte[] command(byte[] body) {
        byte seq = mSequence++;
        byte[] msg = new byte[body.length + 6];
        msg[0] = MESSAGE_START;
        msg[1] = seq;
        msg[2] = (byte) (body.length >> 8);
        msg[3] = (byte) body.length;
        msg[4] = TOKEN;
        System.arraycopy(body, 0, msg, 5, body.length);
        // The checksum is the XOR of every byte before it, start byte included.
        msg[msg.length - 1] = checksum(msg, msg.length - 1);
        if (!writeAll(msg)) return null;

        byte[] header = new byte[5];
        if (readFully(header, 5, REPLY_TIMEOUT) != 5) return null;
        // Rejects answers that carry a different sequence number from the one just sent.
        if (header[0] != MESSAGE_START || header[1] != seq || header[4] != TOKEN) {
            Timber.w("STK500v2: bad answer header");
            return null;
        }
        int size = ((header[2] & 0xff) << 8) | (header[3] & 0xff);
        // The body plus the trailing checksum byte.
        byte[] rest = new byte[size + 1];
        if (readFully(rest, rest.length, REPLY_TIMEOUT) != rest.length) return null;
        byte[] answer = new byte[5 + size];
        System.arraycopy(header, 0, answer, 0, 5);
        System.arraycopy(rest, 0, answer, 5, size);
        // Recomputes the XOR over header and body and compares it with the received last byte.
        if (checksum(answer, answer.length) != rest[size]) {
            Timber.w("STK500v2: checksum error");
            return null;
        }
        byte[] reply = Arrays.copyOfRange(answer, 5, answer.length);
        // The body must echo the command id and carry STATUS_CMD_OK, so any other status from the
        // bootloader gives null.
        if (reply.length < 2 || reply[0] != body[0] || reply[1] != STATUS_CMD_OK) return null;
        return reply;
    }

    static byte checksum(byte[] data, int len) {
        byte sum = 0;
        for (int i = 0; i < len; i++) sum ^= data[i];
        return sum;
    }
}
