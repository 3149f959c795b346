/*
 * Drives a serial device-firmware-update bootloader through a SerialCommunicator. Each request is
 * an op-code plus little-endian parameters wrapped in a SLIP frame, and each reply is a SLIP frame
 * that is checked for the response marker, the echoed op-code and a success byte. After setSerial
 * and open, initialize turns off receipt notifications and stores the bootloader's MTU in the
 * shared static mtu, which stream_data needs to size its chunks. dfu_serial_send_init_packet then
 * selects, creates, streams and executes a command object, resuming a partly sent one when its CRC
 * matches, and dfu_serial_send_firmware does the same with data objects. After each streamed
 * piece, the locally computed CRC-32 and the expected offset are compared with what the bootloader
 * reports, and every step returns 0 on success or nonzero on failure before the next one runs.
 */
package de.zalnenia.backend.hardware.usb.NRF5_Flasher;

import de.zalnenia.backend.hardware.usb.mega2560flasher.AvrConf;
import de.zalnenia.backend.hardware.usb.mega2560flasher.SerialCommunicator;
import de.zalnenia.backend.hardware.usb.mega2560flasher.UploadProtocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class DfuProtocol2 extends UploadProtocol {
    private static final boolean DEBUG_NOT_SHOW = true;

    private static final boolean DEBUG_SHOW_RECV = false;

    private static final boolean DEBUG_SHOW_SEND = false;

    private static final boolean DEBUG_SHOW_DRAIN = false;

    private static final boolean DEBUG_SHOW_DUMP_LOGE = false;
    /**
     * Largest unencoded frame, op-code included, that uart_slip_send accepts.
     */
    private final int UART_SLIP_SIZE_MAX = 128;
    /**
     * Cap on the raw bytes gathered for one reply in uart_slip_receive; once it is reached the
     * receive gives up with an error.
     */
    private final int UART_SLIP_BUFF_SIZE = 257;
    /**
     * Set by setSerial and cleared by close; every read and write in this class goes through it.
     */
    SerialCommunicator mComm;
    boolean mCanceled = false;
    private static final String TAG = "Stk500";

    public DfuProtocol2() {
        super(false);
    }

    /**
     * Returns 0 when the whole buffer was written, as the callers expect, and 1 otherwise.
     */
    private int send(byte[] buf, int length) {
        return mComm.write(buf, length) == length ? 0 : 1;
    }

    /**
     * Reads until length bytes are collected or 250 ms pass without new data; each non-empty read
     * restarts the timer. Returns the number of bytes collected.
     */
    private int recv(byte[] destBuffer, int length) {

        // mil marks the last time data arrived, not the start of the call, so a steady trickle of
        // bytes can keep the loop running past 250 ms in total.
        long mil = System.currentTimeMillis();
        byte[] recvBuf = new byte[length];

        int len = 0;
        int res = 0;

        do {

            res = mComm.read(recvBuf, recvBuf.length);


            if (res > 0) {

                System.arraycopy(recvBuf, 0, destBuffer, len, res);
                len += res;

                mil = System.currentTimeMillis();

            }

            // Returns as soon as enough bytes are held, without waiting out the quiet period.
            if (len >= length) {
                return len;
            }
        } while ((System.currentTimeMillis() - mil) <= 250 && !Thread.currentThread().isInterrupted());

        Timber.tag(TAG).e("recv timeout.");

        return len;

    }


    /**
     * Reads and discards input for a fixed 1000 ms whatever arrives, so leftover bytes are not
     * later read as a reply; returns the last read's result.
     */
    private int drain() {

        byte[] buf = new byte[1];
        long mil = System.currentTimeMillis();

        int res = 0;

        while (true) {

            res = mComm.read(buf, 1);

            if ((System.currentTimeMillis() - mil) > 1000) {

                break;
            }
        }

        return res;

    }


    /**
     * Collects bytes until they decode as one complete SLIP frame. Each pass reads as much as the
     * 257-byte cap still allows, appends it to everything read so far and decodes from the start.
     * It returns the decoded frame with error 0, or error 1 if no frame decodes cleanly before a
     * read comes back empty or the cap is reached.
     */
    DataBuf
            uart_slip_receive() {
        int read_bytes;
        int total_read_bytes = 0;
        DataBuf recv_buff = new DataBuf();
        DataBuf res = new DataBuf();

        recv_buff.error = 0;

        while (true) {
            int bytes_to_read = 0;
            // Example: after 200 bytes have arrived, the next read asks for at most 57.
            bytes_to_read = UART_SLIP_BUFF_SIZE - total_read_bytes;

            if (bytes_to_read <= 0) {
                Timber.tag(TAG).e("UART buffer overflow!");
                recv_buff.error = 1;
                return res;
            }

            DataBuf temp = new DataBuf();
            temp.buf = new byte[bytes_to_read];
            read_bytes = recv(temp.buf, bytes_to_read);

            // Append new buffer to the previously received data.
            recv_buff.buf = concat(recv_buff.buf, Arrays.copyOf(temp.buf, read_bytes));

            // An empty read means recv saw 250 ms of silence; the raw, undecoded bytes are
            // returned with error 1.
            if (read_bytes == 0) {
                Timber.tag(TAG).e("Read no data from UART!");
                recv_buff.error = 1;
                return recv_buff;
            }

            total_read_bytes += read_bytes;

            // Decoding restarts from byte 0 on each pass; decode_slip reports error 1 until it
            // meets an unescaped END.
            res = decode_slip(recv_buff.buf);

            // recv_buff.error is still 0 here, so the loop ends as soon as a frame decodes without
            // error.
            if (!(res.error != 0 && recv_buff.error == 0)) {
                break;
            }
        }

        return res;
    }


    @Override
    public int open() {

        // A low-then-high pulse on DTR and RTS, with 50 ms pauses; an interruption restores the
        // thread's interrupt flag so the recv loops still see it.
        setDtrRts(false);

        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        setDtrRts(true);

        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        drain();
        return 0;

    }

    /**
     * Formats one byte as two lowercase hex digits; for example, 10 gives "0x0a".
     */
    private String toHexStr(byte b) {

        return String.format("0x%02x", b);
    }

    private String toHexStr(byte[] b, int len) {

        String s = "";
        for (int i = 0; i < len; i++) {

            s+=String.format("0x%02x ", b[i]);
        }

        return s;
    }

    /**
     * Drives both lines to the same level.
     */
    private void setDtrRts(boolean b) {

        if (b) {

            mComm.setDtrRts(true, true);
        } else {
            mComm.setDtrRts(false, false);
        }
    }

    /**
     * Standard reflected CRC-32 (polynomial 0xEDB88320, initial and final value all ones),
     * computed bit by bit over the first size bytes. With p_crc null it starts fresh; otherwise it
     * undoes the final inversion of p_crc.crc and continues, so feeding data in pieces gives the
     * same value as one pass. For "123456789" it returns 0xCBF43926.
     */
    int crc32_compute(byte[] p_data, int size, DfuResponseCrc p_crc) {
        int crc = (p_crc == null) ? 0xFFFFFFFF : ~(p_crc.crc);

        for (int i = 0; i < size; i++) {
            crc = crc ^ (p_data[i] & 0xFF);
            for (int j = 8; j > 0; j--) {
                // The mask is all ones only when the low bit is 1, so the polynomial is XORed in
                // just then; >>> keeps the shift unsigned.
                crc = (crc >>> 1) ^ (0xEDB88320 & ((crc & 1) == 1 ? 0xFFFFFFFF : 0));
            }
        }
        return ~crc;
    }

    /**
     * Static, so every instance shares it; it stays 0 until dfu_serial_get_mtu succeeds, and
     * stream_data refuses to send while it is below 5.
     */
    static int mtu = 0;

    /**
     * Splits p_data into write frames of one op-code byte plus up to chunk_size data bytes and
     * sends them back to back without reading any reply. It stops at the first failed write with 1
     * and returns 0 once every byte has gone out; the caller's CRC request then checks what
     * arrived.
     */
    public int dfu_serial_stream_data(byte[] p_data, int size) {
        int chunk_size = 0;
        int offset = 0;
        int err = 0;

        // A null array or a zero size gives error 1 and nothing is sent.
        err = ((p_data == null) || (size == 0)) ? 1 : 0;

        if (err == 0) {
            if (mtu >= 5) {
                // Leave room for the op-code and for escaping, which can double the data
                chunk_size = ((mtu - 1) / 2) - 1;
            } else {
                Timber.tag(TAG).e("MTU is too small to send data!");
                err = 1;
            }
        }

        if (err == 0) {
            while ((offset < p_data.length) && (err == 0)) {
                byte[] op_buf = {DfuOp.NRF_DFU_OP_OBJECT_WRITE.val};
                // With mtu 131, chunk_size is 130/2 - 1 = 64, so a 65-byte frame can escape to at
                // most 130 bytes plus END, which is 131; a 150-byte buffer goes out as 64, 64 and
                // 22.
                int packet_size = Math.min(p_data.length - offset, chunk_size);
                // Builds [OBJECT_WRITE op, data slice] in a new array, leaving p_data untouched.
                byte[] op_buf_mvd = concatWithIndex(op_buf, 0, op_buf.length, p_data, offset, packet_size);

                err = dfu_serial_send(op_buf_mvd, op_buf_mvd.length);

                if (err == 0) {
                    offset += packet_size;
                }

            }
        }

        return err;
    }

    /**
     * Streams one piece, folds it into the running CRC held in p_crc, then asks the bootloader for
     * its CRC and offset. Returns 0 when both match, 2 when either differs, and the streaming or
     * request error otherwise; dfu_serial_try_to_recover_ip treats 2 as a reason to start over.
     */
    private int dfu_serial_stream_data_crc(byte[] p_data, int len, int offset, DfuResponseCrc p_crc) {
        DfuResponseCrc rsp = new DfuResponseCrc();
        int res = 0;

        Timber.tag(TAG).i("Streaming Data: len:%d offset:%d crc:0x%08X", len, offset, p_crc.crc);

        res = dfu_serial_stream_data(p_data, len);

        if (res == 0) {
            // p_crc is updated before the check, so even on a mismatch it already includes this
            // piece.
            p_crc.crc = crc32_compute(p_data, len, p_crc);
            res = dfu_serial_get_crc(rsp);
        }

        if (res == 0) {
            // offset is this piece's position in the whole object sequence; a 64-byte piece sent
            // at offset 4096 must leave the bootloader at 4160.
            if (rsp.offset != offset + len) {
                Timber.e("Invalid offset (%d -> %d)!", offset + len, rsp.offset);
                res = 2;
            }
            if (rsp.crc != p_crc.crc) {
                Timber.e("Invalid CRC (0x%08X -> 0x%08X)!", p_crc.crc, rsp.crc);
                res = 2;
            }
        }

        return res;
    }

    /**
     * Checks whether the bootloader already holds a prefix of this init packet. If the selected
     * object's offset lies within the packet and the CRC of that many local bytes equals the
     * reported CRC, only the rest is streamed, with its CRC continued from the prefix. Both
     * response objects get the final offset; the caller treats res 0 with an offset equal to size
     * as fully recovered. Example: size 100 and a matching reported offset of 40 stream bytes 40
     * to 99, and the bootloader must then report offset 100.
     */
    public int dfu_serial_try_to_recover_ip(byte[] p_data, int size, DfuResponseCrc p_recover_rsp, DfuResponseCrc p_select_rsp) {
        int recover_offset = 0;
        int res = 0;
        DfuResponseCrc rsp = new DfuResponseCrc();

        // Check if the CRC is the same in the first offset of the data.
        if ((p_select_rsp.offset > 0) && (p_select_rsp.offset <= size)) {
            // rsp.crc becomes the prefix's CRC, which then seeds the CRC for the remaining bytes.
            rsp.crc = crc32_compute(p_data, p_select_rsp.offset, null);

            if (p_select_rsp.crc == rsp.crc) {
                recover_offset = p_select_rsp.offset;
            }
        }

        // Check if some data was calculated
        if ((recover_offset > 0) && (recover_offset < size)) {
            // Check if the data streaming was interrupted in the middle of streaming for an object
            // and stream missing data if so.
            int remaining_size = size - recover_offset;

            res = dfu_serial_stream_data_crc(Arrays.copyOfRange(p_data, recover_offset, size), remaining_size, recover_offset, rsp);
            if (res == 0) {
                // Command completed successfully. Continue the recovery.
                recover_offset += remaining_size;
            } else if (res == 2) {
                // CRC failure. Start over the recovery.
                res = 0;
                recover_offset = 0;
            }
        }

        if ((res == 0) && (recover_offset == size)) {
            // The whole init packet is held again: execute it, as a fresh one is below.
            res = dfu_serial_execute_obj();
        }

        p_select_rsp.offset = recover_offset;
        p_recover_rsp.offset = recover_offset;

        return res;
    }

    /**
     * Holds the CRC, maximum object size and offset parsed from select and CRC replies, and also
     * serves as the running CRC passed between stream calls. All three are plain ints, so values
     * above 0x7FFFFFFF read as negative.
     */
    class DfuResponseCrc {
        public int crc;
        public int max_size;
        public int offset;
    }

    /**
     * Sends the init packet as one command object: select type 1 and try to resume it; otherwise
     * check that it fits max_size, create an object of init_packet_len bytes, stream it with a CRC
     * check from offset 0, and execute it. Returns 0 on success or the first failing step's code.
     */
    public int dfu_serial_send_init_packet(byte[] p_init_packet, int init_packet_len) {
        int res = 0;
        DfuResponseCrc rsp = new DfuResponseCrc();
        DfuResponseCrc select_obj_rsp = new DfuResponseCrc();
        DfuResponseCrc recover_ip_rsp = new DfuResponseCrc();

        Timber.i("Sending init packet...");

        res = ((p_init_packet == null) || (p_init_packet.length <= 0)) ? 1 : 0;

        if (res != 0) {
            Timber.e("Invalid init packet!");
        }

        // Check if it is DFU continuation. If so, select the init packet and try to recover it...

        if (res == 0) {
            // Object type 1: command object
            res = dfu_serial_select_obj((byte) 1, select_obj_rsp);
        }

        if (res == 0) {
            res = dfu_serial_try_to_recover_ip(p_init_packet, init_packet_len, recover_ip_rsp, select_obj_rsp);

            if ((res == 0) && (recover_ip_rsp.offset == init_packet_len)) {
                // Init packet successfully recovered. No need to continue.
                return res;
            }
        }

        if (res == 0) {
            // max_size comes from the select reply, so a packet too large for one command object
            // is rejected before anything is created.
            if (init_packet_len > select_obj_rsp.max_size) {
                Timber.e("Init packet too big!");
                res = 1;
            }
        }

        if (res == 0) {
            res = dfu_serial_create_obj((byte) 1, init_packet_len);
        }

        if (res == 0) {
            // rsp starts with crc 0, which crc32_compute inverts to all ones, giving a fresh CRC;
            // offset is 0 because the new object starts from scratch.
            res = dfu_serial_stream_data_crc(p_init_packet, init_packet_len, 0, rsp);
        }

        if (res == 0) {
            res = dfu_serial_execute_obj();
        }

        return res;
    }

    /**
     * Sends the image in data objects of at most the max_size the bootloader reports. The CRC
     * runs on across the objects, as the bootloader's does.
     */
    public int dfu_serial_send_firmware(byte[] p_data, int data_size) {
        DfuResponseCrc select_obj_rsp = new DfuResponseCrc();
        // crc starts at 0, which inverts to the standard all-ones seed, and it is never reset
        // between objects.
        DfuResponseCrc crc = new DfuResponseCrc();
        int offset = 0;

        Timber.i("Sending firmware file...");

        // Object type 2: data object
        int res = dfu_serial_select_obj((byte) 2, select_obj_rsp);

        // A max_size of 0 or less would make len 0, so the loop would never advance.
        if (res == 0 && select_obj_rsp.max_size <= 0) {
            Timber.e("Invalid object size!");
            res = 1;
        }

        while (res == 0 && offset < data_size) {
            // Example: a max_size of 4096 and 10000 bytes give objects of 4096, 4096 and 1808
            // bytes.
            int len = Math.min(select_obj_rsp.max_size, data_size - offset);

            res = dfu_serial_create_obj((byte) 2, len);

            if (res == 0) {
                res = dfu_serial_stream_data_crc(Arrays.copyOfRange(p_data, offset, offset + len), len, offset, crc);
            }

            if (res == 0) {
                res = dfu_serial_execute_obj();
            }

            if (res == 0) {
                offset += len;
                // Progress is reported in bytes, once per executed object.
                progress(offset, data_size);
            }
        }

        return res;
    }

    /**
     * Sends the receipt-notification interval as a little-endian uint16 and waits for the
     * acknowledgment; for example, 300 goes out as 0x2C 0x01, and initialize passes 0.
     */
    public int dfu_serial_set_prn(int prn) {
        byte[] op_buf = {DfuOp.NRF_DFU_OP_RECEIPT_NOTIF_SET.val, (byte) prn, (byte) (prn >> 8)};

        int err = dfu_serial_send(op_buf, op_buf.length);
        if (err == 0) {
            err = dfu_serial_get_rsp(DfuOp.NRF_DFU_OP_RECEIPT_NOTIF_SET).error;
        }
        return err;
    }

    /**
     * The reply carries the MTU as a little-endian uint16 after the 3-byte header.
     */
    public int dfu_serial_get_mtu() {
        byte[] op_buf = {DfuOp.NRF_DFU_OP_MTU_GET.val};

        int err = dfu_serial_send(op_buf, op_buf.length);
        if (err == 0) {
            DataBuf rsp = dfu_serial_get_rsp(DfuOp.NRF_DFU_OP_MTU_GET);
            err = rsp.error;
            if (err == 0 && rsp.buf.length != 5) {
                Timber.tag(TAG).e("Invalid MTU response!");
                err = 1;
            }
            if (err == 0) {
                // Example: the bytes 0x83 0x00 give an MTU of 131.
                mtu = (rsp.buf[3] & 0xFF) + ((rsp.buf[4] & 0xFF) << 8);
            }
        }
        return err;
    }

    /**
     * Asks the bootloader to create an object of obj_type holding obj_size bytes, with the size
     * sent as a little-endian uint32; for example, 4096 goes out as 00 10 00 00.
     */
    public int dfu_serial_create_obj(byte obj_type, int obj_size) {
        byte[] op_buf = {DfuOp.NRF_DFU_OP_OBJECT_CREATE.val, obj_type,
                (byte) obj_size, (byte) (obj_size >> 8), (byte) (obj_size >> 16), (byte) (obj_size >> 24)};

        int err = dfu_serial_send(op_buf, op_buf.length);
        if (err == 0) {
            err = dfu_serial_get_rsp(DfuOp.NRF_DFU_OP_OBJECT_CREATE).error;
        }
        return err;
    }

    /**
     * The reply carries offset and crc as little-endian uint32 at 3 and 7.
     */
    public int dfu_serial_get_crc(DfuResponseCrc p_crc_rsp) {
        byte[] op_buf = {DfuOp.NRF_DFU_OP_CRC_GET.val};

        int err = dfu_serial_send(op_buf, op_buf.length);
        if (err == 0) {
            DataBuf rsp = dfu_serial_get_rsp(DfuOp.NRF_DFU_OP_CRC_GET);
            err = rsp.error;
            // 11 bytes means the 3 header bytes plus two uint32 values.
            if (err == 0 && rsp.buf.length != 11) {
                Timber.tag(TAG).e("Invalid CRC response!");
                err = 1;
            }
            if (err == 0) {
                p_crc_rsp.offset = get_uint32_le(rsp.buf, 3);
                p_crc_rsp.crc = get_uint32_le(rsp.buf, 7);
            }
        }
        return err;
    }

    /**
     * Tells the bootloader to act on the object just streamed and waits for its success reply.
     */
    public int dfu_serial_execute_obj() {
        byte[] op_buf = {DfuOp.NRF_DFU_OP_OBJECT_EXECUTE.val};

        int err = dfu_serial_send(op_buf, op_buf.length);
        if (err == 0) {
            err = dfu_serial_get_rsp(DfuOp.NRF_DFU_OP_OBJECT_EXECUTE).error;
        }
        return err;
    }

    /**
     * Wraps pData in a SLIP frame and writes it, returning 0 only if the whole frame was written.
     */
    public int dfu_serial_send(byte[] pData, int dataSize) {
        int err = 0;
        err = uart_slip_send(pData, dataSize);

        return err;
    }

    /**
     * Carries a decoded frame with an error flag, 0 for success and 1 for failure; callers check
     * error before reading buf.
     */
    class DataBuf {
        public byte[] buf;
        public int error;

        public void setBuf(byte[] buf) {

            this.buf = buf;
        }

        public void setError(int error) {

            this.error = error;
        }
    }

    /**
     * Reads one reply and checks that it starts with [RESPONSE op, the request's op, result], with
     * any payload fields from index 3. It sets error 1 for a short or mismatched frame or for a
     * result other than SUCCESS, and returns the frame either way.
     */
    public DataBuf dfu_serial_get_rsp(DfuOp oper) {

        DataBuf buf = uart_slip_receive();

        if (buf.error != 0) {
            // Error already logged.
        } else if ((buf.buf.length < 3) ||
                buf.buf[0] != DfuOp.NRF_DFU_OP_RESPONSE.val ||
                buf.buf[1] != oper.val) {
            Timber.tag(TAG).e("Invalid response!\n");
            buf.error = 1;
        } else if (buf.buf[2] != DfuResult.NRF_DFU_RES_CODE_SUCCESS.val) {
            // Used for logging only: the result byte, or, when the reply has four or more bytes,
            // the result byte shifted up with the next byte added.
            int bufLen = buf.buf[2];

            if (buf.buf.length >= 4) {
                bufLen = (buf.buf[2] << 8) + buf.buf[3];
            }


            Timber.tag(TAG).e("Bad result code (0x%X)!", bufLen);
            buf.error = 1;
        }

        return buf;
    }

    /**
     * Rejects frames over 128 raw bytes before encoding; at worst 128 bytes escape to 256, plus
     * END gives 257.
     */
    int uart_slip_send(byte[] pDataIn, int dataSize) {
        byte[] slip_data;

        if (dataSize > UART_SLIP_SIZE_MAX) {
            Timber.tag(TAG).e("Cannot encode SLIP!");
            return 1;
        }

        slip_data = encode_slip(pDataIn, dataSize);

        int err = send(slip_data, slip_data.length);

        return err;
    }

    class AVRMem{


    }

    class ErrorCode{

        public int val;

        ErrorCode(int err){

            val = err;
        }



    }


    @Override
    public void setConfig(AvrConf conf, de.zalnenia.backend.hardware.usb.mega2560flasher.AVRMem mem) {


    }

    /**
     * Switches receipt notifications off, since stream_data reads no reply between chunks, and
     * asks the bootloader for its MTU.
     */
    @Override
    public int initialize() {
        if (dfu_serial_set_prn(0) != 0 || dfu_serial_get_mtu() != 0) {
            return -1;
        }
        return 0;
    }

    @Override
    public void disable() {


    }

    @Override
    public void enable() {

    }

    /**
     * Drops the communicator, so setSerial must supply one again before any further transfer.
     */
    public void close() {

        mComm = null;
    }

    @Override
    public int paged_write() {


        return 0;
    }

    @Override
    public boolean verify(int numberOfBytes) {


        return true;
    }

    @Override
    public int check_sig_bytes() {


        return 0;
    }

    @Override
    public boolean chipErase() {


        return false;
    }

    @Override
    public void setSerial(SerialCommunicator communicator) {

        mComm = communicator;
    }

    private void dumpLogE(byte[] buf) {
    }

    /**
     * Reads four bytes at offset as little-endian; for example, 00 10 00 00 gives 4096, and
     * results above 0x7FFFFFFF come out negative.
     */
    static int get_uint32_le(byte[] buf, int offset) {
        return ((buf[offset] & 0xFF) + ((buf[offset + 1] & 0xFF) << 8) + ((buf[offset + 2] & 0xFF) << 16) + ((buf[offset + 3] & 0xFF) << 24));
    }

    /**
     * Asks for the current state of an object type and fills p_select_rsp from the 15-byte reply:
     * 3 header bytes, then max_size, offset and crc as little-endian uint32 at 3, 7 and 11.
     * Returns 1 on a failed send, an error reply or a wrong length.
     */
    public int dfu_serial_select_obj(byte obj_type, DfuResponseCrc p_select_rsp) {
        int err = 0;
        DataBuf rsp;

        byte[] op_buf = new byte[2];

        op_buf[0] = DfuOp.NRF_DFU_OP_OBJECT_SELECT.val;
        op_buf[1] = obj_type;

        Timber.tag(TAG).i("Selecting Object: type: %s", obj_type);

        {
            op_buf[1] = obj_type;
        }

        err = dfu_serial_send(op_buf, 2);

        if (err == 0) {
            rsp = dfu_serial_get_rsp(DfuOp.NRF_DFU_OP_OBJECT_SELECT);

            if (rsp.error == 0) {
                if (rsp.buf.length != 15) {
                    Timber.tag(TAG).e("Invalid object response!");
                    return 1;
                }
                p_select_rsp.max_size = get_uint32_le(rsp.buf, 3);
                p_select_rsp.offset = get_uint32_le(rsp.buf, 7);
                p_select_rsp.crc = get_uint32_le(rsp.buf, 11);

                Timber.tag(TAG).i("Object selected:  max_size:%d offset:%d crc:0x%08X", p_select_rsp.max_size, p_select_rsp.offset, p_select_rsp.crc);
            } else {
                err = 1;
            }
        }

        return err;
    }

    /**
     * Standard SLIP framing bytes: END closes a frame, and ESC followed by ESC_END or ESC_ESC
     * stands for a literal END or ESC.
     */
    public class SLIP_CMD {

        public static final byte SLIP_END = (byte) 0xC0;
        public static final byte SLIP_ESC = (byte) 0xDB;
        public static final byte SLIP_ESC_END = (byte) 0xDC;
        public static final byte SLIP_ESC_ESC = (byte) 0xDD;


    }


    /**
     * Joins the arrays in order and skips null ones, so uart_slip_receive can start from a null
     * buffer; for example, null and {1,2} give {1,2}.
     */
    public static byte[] concat(byte[]... arrays) {
        byte[] b = new byte[Arrays.stream(arrays).filter(Objects::nonNull).mapToInt(a -> a.length).sum()];
        if (arrays != null) {
            int offset = 0;
            for (byte[] array : arrays) {
                if (array != null) {
                    System.arraycopy(array, 0, b, offset, array.length);
                    offset += array.length;
                }
            }
        }
        return b;
    }

    /**
     * Copies a_len bytes of a from a_start, then b_len bytes of b from b_start, into a new array;
     * a range outside its source throws.
     */
    public static byte[] concatWithIndex(byte[] a, int a_start, int a_len, byte[] b, int b_start, int b_len) {

        byte[] c = new byte[a_len + b_len];
        System.arraycopy(a, a_start, c, 0, a_len);
        System.arraycopy(b, b_start, c, a_len, b_len);

        return c;
    }


    /**
     * Escapes each END and ESC byte in pSrcData and appends one END, so the output can be twice
     * the input plus one byte; for example, {0x01, 0xC0} becomes {0x01, 0xDB, 0xDC, 0xC0}.
     */
    public byte[] encode_slip(byte[] pSrcData, int dataSize) {
        List<Byte> slipList = new ArrayList<>();
        byte[] slipBytes = null;

        byte currentByte;

        for (int i = 0; i < pSrcData.length; i++) {
            currentByte = pSrcData[i];

            if (currentByte == SLIP_CMD.SLIP_END) {
                slipList.add(SLIP_CMD.SLIP_ESC);
                slipList.add(SLIP_CMD.SLIP_ESC_END);
            } else if (currentByte == SLIP_CMD.SLIP_ESC) {
                slipList.add(SLIP_CMD.SLIP_ESC);
                slipList.add(SLIP_CMD.SLIP_ESC_ESC);
            } else {
                slipList.add(currentByte);
            }
        }

        // Append final SLIP_END byte.
        slipList.add(SLIP_CMD.SLIP_END);

        slipBytes = new byte[slipList.size()];

        for (int i = 0; i < slipList.size(); i++) {

            slipBytes[i] = slipList.get(i).byteValue();
        }

        return slipBytes;
    }

    /**
     * Unescapes bytes up to the first END and ignores anything after it. error stays 1 unless that
     * END appears outside an escape, so input with no END reports an incomplete frame. Example:
     * {0x60, 0xDB, 0xDD, 0xC0} decodes to {0x60, 0xDB} with error 0.
     */
    public DataBuf decode_slip(byte[] pSrcData) {
        byte currentByte;
        DataBuf out = new DataBuf();

        List<Byte> destData = new ArrayList<>();

        out.error = 1;

        boolean slip_esc = false;

        for (int i = 0; i < pSrcData.length; i++) {
            currentByte = pSrcData[i];

            if (currentByte == SLIP_CMD.SLIP_END) {
                if (!slip_esc) {
                    out.error = 0;
                }
                break;
            }

            if (currentByte == SLIP_CMD.SLIP_ESC) {
                // Two ESC bytes in a row are never valid, so decoding stops with error 1.
                if (slip_esc) {
                    out.error = 1;
                    break;
                } else {
                    slip_esc = true;
                }
            } else {
                // ESC_END and ESC_ESC are plain data when no ESC precedes them.
                if (currentByte == SLIP_CMD.SLIP_ESC_END) {
                    if (!slip_esc) {
                        destData.add(currentByte);
                    } else {
                        destData.add(SLIP_CMD.SLIP_END);
                        slip_esc = false;
                    }
                } else if (currentByte == SLIP_CMD.SLIP_ESC_ESC) {
                    if (!slip_esc) {
                        destData.add(currentByte);
                    } else {
                        destData.add(SLIP_CMD.SLIP_ESC);
                        slip_esc = false;
                    }
                } else{
                    destData.add(currentByte);
                }
            }
        }

        byte[] array = new byte[destData.size()];
        for (int i = 0; i < destData.size(); i++) {

            array[i] = destData.get(i);
        }

        out.setBuf(array);

        return out;
    }


}
