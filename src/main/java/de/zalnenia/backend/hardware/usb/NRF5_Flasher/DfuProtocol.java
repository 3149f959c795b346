/*
 * Runs the host side of a firmware upload over a serial link, with every command and reply framed
 * in SLIP. Commands go out through dfu_serial_send, uart_slip_send, encode_slip and send. Replies
 * come back through dfu_serial_get_rsp, uart_slip_receive, recv and decode_slip, and the reply
 * header is then checked against the opcode that was sent. Object selection parses a size, an
 * offset and a CRC from its reply, and streaming splits a payload into object-write commands sized
 * by the shared static mtu. setSerial must come before open or any transfer, because all I/O goes
 * through mComm, and close drops that reference.
 */
package de.zalnenia.backend.hardware.usb.NRF5_Flasher;

import de.zalnenia.backend.hardware.usb.mega2560flasher.AVRMem;
import de.zalnenia.backend.hardware.usb.mega2560flasher.AvrConf;
import de.zalnenia.backend.hardware.usb.mega2560flasher.SerialCommunicator;
import de.zalnenia.backend.hardware.usb.mega2560flasher.UploadProtocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class DfuProtocol extends UploadProtocol {
    private static final String TAG = "Stk500";

    private static final boolean DEBUG_NOT_SHOW = true;

    private static final boolean DEBUG_SHOW_SEND = false;
    private static final boolean DEBUG_SHOW_RECV = false;
    private static final boolean DEBUG_SHOW_DRAIN = false;
    private static final boolean DEBUG_SHOW_DUMP_LOGE = false;


    /**
     * Holds the three little-endian words that dfu_serial_select_obj parses from a select reply.
     * crc reads as negative when its top bit is set, because it is kept in a signed int.
     */
    class DfuResponseCrc {
        public int offset;
        public int crc;
        public int max_size;
    }

    /**
     * Static, so its value is shared by every instance. dfu_serial_stream_data refuses to send
     * while it is below 5, which includes its starting value of 0.
     */
    static int mtu=0;

    private final int UART_SLIP_SIZE_MAX = 128;
    /**
     * 257 bytes: a 128-byte packet with every byte escaped into two, plus the closing SLIP_END.
     * uart_slip_receive stops with an overflow error once this much has been read.
     */
    private final int UART_SLIP_BUFF_SIZE = (2 * UART_SLIP_SIZE_MAX + 1);

    public class SLIP_CMD {
        public static final byte SLIP_END = (byte) 0xC0;//!< Start/End of packet byte
        public static final byte SLIP_ESC = (byte) 0xDB;//!< Escape byte
        public static final byte SLIP_ESC_END = (byte) 0xDC;//!< Substitution for END byte
        public static final byte SLIP_ESC_ESC = (byte) 0xDD;//!< Substitution for ESC byte
        public static final byte BEGINING = 0x60;
    }

    SerialCommunicator mComm;
    boolean mCanceled = false;

    public DfuProtocol() {
        super(false);
    }


    @Override
    public int initialize() {
        return 0;
    }

    @Override
    public boolean chipErase() {
        return false;
    }

    @Override
    public int paged_write() {
        return 0;
    }

    class ErrorCode {
        public int val;

        ErrorCode(int err) {
            val = err;
        }
    }

    /**
     * Returns 0 only if the serial layer reports the full length written, otherwise 1. A partial
     * write is not retried.
     */
    private int send(byte[] buf, int bufSize) {
        return mComm.write(buf, bufSize) == bufSize ? 0 : 1;
    }

    /**
     * Waits until bufSize bytes arrive or 250 ms pass with no new data. Every received chunk
     * restarts the window. Returns the total received.
     */
    private int recv(byte[] buf, int bufSize) {
        long tstart = System.currentTimeMillis();
        long tout = tstart + 250;
        byte[] rxbuf = new byte[bufSize];
        int rxSize = 0;
        int idx = 0;
        do {
            // Each read asks only for the room left, so buf is never written past bufSize.
            rxSize = mComm.read(rxbuf, bufSize - idx);
            if (rxSize > 0) {
                System.arraycopy(rxbuf, 0, buf, idx, rxSize);
                idx += rxSize;
                tstart = System.currentTimeMillis();
                tout = tstart + 250;
            }
            if(idx >= bufSize) {
                return idx;
            }
        } while (System.currentTimeMillis() <= tout);
        Timber.tag(TAG).e("recv timeout.");
        return idx;
    }

    /**
     * Reads and discards single bytes for a full second whether or not data arrives, so it always
     * takes about one second. The return value is just the result of the last read.
     */
    private int drain() {
        byte[] db = new byte[1];
        long tstart = System.currentTimeMillis();
        long tout = tstart + 1000;
        int ret = 0;
        do {
            ret = mComm.read(db, 1);
        } while (System.currentTimeMillis() <= tout);
        return ret;
    }

    /**
     * Assembles four bytes least significant first: 0x10 0x27 0x00 0x00 gives 0x2710, which is
     * 10000. A last byte of 0x80 or more makes the result negative. offset + 3 must lie inside the
     * array.
     */
    static int get_uint32_le(byte[] val, int offset) {
        int d1 = val[offset] & 0xFF;
        int d2 = (val[offset + 1] & 0xFF) << 8;
        int d3 = (val[offset + 2] & 0xFF) << 16;
        int d4 = (val[offset + 3] & 0xFF) << 24;
        return d1 + d2 + d3 + d4;
    }

    /**
     * Returns 0 only when the select was sent and the device accepted it with a 15-byte reply,
     * which fills p_select_rsp.
     */
    public int dfu_serial_select_obj(byte obj_type, DfuResponseCrc p_select_rsp) {
        byte[] cmd = new byte[2];
        Integer err_code = 1;

        cmd[0] = DfuOp.NRF_DFU_OP_OBJECT_SELECT.val;
        cmd[1] =  obj_type;
        Timber.tag(TAG).i("Selecting Object: type: %s",obj_type);

        // If the send fails, its error code is returned without waiting for a reply.
        err_code = dfu_serial_send(cmd, 2);
        if (err_code == 0) {
            DataBuf dataBuf = dfu_serial_get_rsp(DfuOp.NRF_DFU_OP_OBJECT_SELECT);
            if (dataBuf.error == 0) {
                // The 15 bytes are a 3-byte header (response opcode, echoed opcode, result)
                // followed by max_size, offset and crc at indexes 3, 7 and 11.
                if (dataBuf.buf.length != 15) {
                    Timber.tag(TAG).e("Invalid object response!");
                    err_code = 1;
                } else {
                    p_select_rsp.max_size = DfuProtocol.get_uint32_le(dataBuf.buf,3);
                    p_select_rsp.offset = DfuProtocol.get_uint32_le(dataBuf.buf,7);
                    p_select_rsp.crc = DfuProtocol.get_uint32_le(dataBuf.buf,11);
                    Timber.tag(TAG).i("Object selected:  max_size:%d offset:%d crc:0x%08X",
                            p_select_rsp.max_size,
                            p_select_rsp.offset,
                            p_select_rsp.crc);
                }
            } else {
                err_code = 1;
            }
        }
        return err_code;
    }

    @Override
    public int open() {
        // Pulls DTR and RTS low, then high, with 50 ms pauses. drain then consumes whatever the
        // device sends in the next second, so those bytes never reach a later receive.
        setDtrRts(false);
        try {Thread.sleep(50);} catch (InterruptedException e) {}
        setDtrRts(true);
        try {Thread.sleep(50);} catch (InterruptedException e) {}
        drain();
        return 0;
    }

    public void close() {
        // After this, every I/O method would dereference a null mComm, so setSerial must be called
        // again before the object is reused.
        mComm = null;
    }


    @Override
    public boolean verify(int size) {
        // dfu does not require verification
        return true;
    }


    private String toHexStr(byte val) {
        return String.format("0x%02x", val);
    }

    private String toHexStr(byte[] val, int dataSize) {
        String ret = "";
        for (int i = 0; i < dataSize; i++)
            ret += String.format("0x%02x ", val[i]);
        return ret;
    }

    @Override
    public void setConfig(AvrConf conf, AVRMem mem) {
    }

    @Override
    public void setSerial(SerialCommunicator comm) {
        mComm = comm;
    }


    @Override
    public void enable() {
    }

    @Override
    public void disable() {
    }

    @Override
    public int check_sig_bytes() {
        return 0;
    }


    private void setDtrRts(boolean enabled) {
        if (enabled) {
            mComm.setDtrRts(true, true);
        } else {
            mComm.setDtrRts(false, false);
        }
    }

    /**
     * Bitwise reflected CRC-32 with polynomial 0xEDB88320, the common IEEE variant; "123456789"
     * gives 0xCBF43926. A null p_crc starts from 0xFFFFFFFF. A previous result is re-inverted
     * first, so feeding data in pieces gives the same value as one call over all of it. Every byte
     * of p_data is processed.
     */
    int crc32_compute(byte[] p_data, int size, Integer p_crc) {
        long crc;
        crc = (p_crc == null) ? 0xFFFFFFFFL : (~(long)(p_crc) & 0xFFFFFFFFL);
        for (int i = 0; i < p_data.length; i++) {
            crc = crc ^ (p_data[i] & 0xFF);
            for (int j = 8; j > 0; j--) {
                // The mask is all ones only when the bit shifted out was 1, so the polynomial is
                // XORed in exactly then.
                crc = (crc >> 1) ^ (0xEDB88320L & (((crc & 1)==1) ? 0xFFFFFFFFL : 0));
            }
        }
        return (int)(~crc);//inverse for complement
    }


    /**
     * Sends each chunk as its own OBJECT_WRITE command and reads no reply between chunks. It stops
     * at the first failed send and returns 1; a null or zero-size input also returns 1.
     */
    public int dfu_serial_stream_data(byte[] p_data, int dataSize) {
        int err_code = 0;


        if ((p_data==null) || dataSize == 0) {
            err_code = 1;
        }

        int max_payload_size = 0;
        byte[] dat = null;
        int data_len = 0;
        int idx = 0;

        if (err_code == 0) {
            if (mtu >= 5) {
                // SLIP can double every byte and adds one END byte, and the opcode takes one more
                // byte, so the payload is capped so that (payload + 1) * 2 + 1 fits in mtu. For
                // mtu 129 the cap is 128 / 2 - 1 = 63, and (63 + 1) * 2 + 1 is 129.
                max_payload_size = (mtu - 1) / 2 - 1;
            } else {
                Timber.tag(TAG).e("MTU is too small to send data!");
                err_code = 1;
            }
        }

        // idx moves past the previous chunk before the next one is cut. For 100 bytes with a cap
        // of 63, the first chunk is 0..62; then idx becomes 63 and data_len 37, and since 63 + 37
        // is not below 100, the loop ends.
        while ((err_code == 0) && (idx + data_len < (p_data.length))) {
            byte cmd = DfuOp.NRF_DFU_OP_OBJECT_WRITE.val;
            dat = new byte[]{cmd};
            idx += data_len;
            data_len = Math.min(p_data.length - idx, max_payload_size);
            // The opcode plus the chunk must stay within UART_SLIP_SIZE_MAX, or uart_slip_send
            // rejects it, so a chunk can be at most 127 bytes.
            err_code = dfu_serial_send(concatWithIndex(dat,0,1,p_data,idx,data_len), data_len + 1);
        }
        return err_code;
    }


    public int dfu_serial_send(byte[] p_data, int dataSize) {
        return uart_slip_send(p_data, dataSize);
    }

    /**
     * On a receive failure, buf may be null or hold a partial frame, so callers must check error
     * before reading buf.
     */
    class DataBuf {
        public byte[] buf;
        public int error;

        public void setBuf(byte buf[]) {
            this.buf = buf;
        }

        public void setError(int error) {
            this.error = error;
        }
    }

    public DataBuf dfu_serial_get_rsp(DfuOp expected_operation) {
        DataBuf dfu_rsp = uart_slip_receive();

        if (dfu_rsp.error == 0) {
            // A valid reply starts with the response opcode, echoes the opcode it answers and
            // carries a result byte. Anything shorter or mismatched is rejected, including an
            // empty frame.
            if ((dfu_rsp.buf.length >= 3) && (dfu_rsp.buf[0] == DfuOp.NRF_DFU_OP_RESPONSE.val) && (dfu_rsp.buf[1] == expected_operation.val)) {
                if (dfu_rsp.buf[2] != DfuResult.NRF_DFU_RES_CODE_SUCCESS.val) {
                    int res_code = dfu_rsp.buf[2];
                    if(dfu_rsp.buf.length >= 4) {
                        // A fourth byte is folded in as an extended code, so result 0x0B followed
                        // by 0x05 logs 0x0B05. error is set to 1, and the raw bytes stay in buf.
                        res_code = (res_code << 8) + dfu_rsp.buf[3];
                    }
                    Timber.tag(TAG).e("Bad result code (0x%X)!", res_code);
                    dfu_rsp.error = 1;
                }
            } else {
                Timber.tag(TAG).e("Invalid response!\n");
                dfu_rsp.error = 1;
            }
        }
        return dfu_rsp;
    }


    int uart_slip_send(byte[] p_data, int dataSize) {
        int err_code = 0;

        // The limit applies to the unencoded size. After escaping, the frame can grow to
        // UART_SLIP_BUFF_SIZE.
        if ((dataSize <= UART_SLIP_SIZE_MAX)) {
            byte[] enc_buf = encode_slip(p_data, dataSize);
            err_code = send(enc_buf, enc_buf.length);
        } else {
            Timber.tag(TAG).e("Cannot encode SLIP!");
            err_code =  1;
        }
        return err_code;
    }

    public static byte[] concat(final byte[]... arrays) {
        // Null arrays are skipped both when sizing and when copying, which lets uart_slip_receive
        // start from a null buffer.
        final byte[] result = new byte[Arrays.stream(arrays)
                .filter(Objects::nonNull)
                .mapToInt(a -> a.length).sum()];
        if (arrays != null) {
            int from = 0;
            for (final byte[] a : arrays) {
                if (a != null) {
                    System.arraycopy(a, 0, result, from, a.length);
                    from += a.length;
                }
            }
        }
        return result;
    }

    /**
     * Copies len1 bytes of array1 starting at i1, then len2 bytes of array2 starting at i2, into a
     * new array of len1 + len2. An index out of range throws from System.arraycopy.
     */
    public static byte[] concatWithIndex(byte[] array1, int i1, int len1,byte[] array2, int i2, int len2) {
        final byte[] result = new byte[len1+len2];
        System.arraycopy(array1, i1, result, 0, len1);
        System.arraycopy(array2, i2, result, len1, len2);
        return result;
    }


    /**
     * Keeps reading until decode_slip finds a frame closed by SLIP_END. Each pass asks recv for
     * all the remaining room, so recv usually returns after 250 ms of silence. An empty or
     * negative read, or reaching 257 bytes, returns error 1.
     */
    DataBuf uart_slip_receive() {
        int rxbufSize = 0;
        DataBuf dataBuf = new DataBuf();
        DataBuf rxBuffer = new DataBuf();
        dataBuf.error = 0;
        do {
            int max_recv_bytes = UART_SLIP_BUFF_SIZE - rxbufSize;
            if (max_recv_bytes <= 0) {
                Timber.tag(TAG).e("UART buffer overflow!");
                rxBuffer.error = 1;
                return rxBuffer;
            }

            DataBuf rxChunk = new DataBuf();
            rxChunk.setBuf(new byte[max_recv_bytes]);


            int rxsize = recv(rxChunk.buf, max_recv_bytes);
            dataBuf.buf = concat(dataBuf.buf, rxChunk.buf);
            if (rxsize < 0) {
                rxBuffer.error = 1;
                return rxBuffer;
            } else if (rxsize == 0) {
                Timber.tag(TAG).e("Read no data from UART!");
                rxBuffer.error = 1;
                return rxBuffer;
            } else {
                rxbufSize += rxsize;
            }

            // Decoding restarts from the first accumulated byte on every pass, so a frame split
            // across reads is decoded only once its END has arrived.
            rxBuffer = decode_slip(dataBuf.buf);
        } while ((rxBuffer.error != 0) && (dataBuf.error == 0));

        return rxBuffer;
    }


    /**
     * Escapes END as ESC ESC_END and ESC as ESC ESC_ESC, then closes the frame with a single END;
     * no leading END is written. For example, 0x01 0xC0 becomes 0x01 0xDB 0xDC 0xC0. It walks all
     * of p_src_data.
     */
    public static byte[] encode_slip(byte[] p_src_data, int dataSize) {
        List<Byte> dBytes = new ArrayList<>();

        for (int i = 0; i < (p_src_data.length); i++) {
            if (p_src_data[i] == SLIP_CMD.SLIP_END) {
                dBytes.add(SLIP_CMD.SLIP_ESC);
                dBytes.add(SLIP_CMD.SLIP_ESC_END);
            } else if (p_src_data[i] == SLIP_CMD.SLIP_ESC) {
                dBytes.add(SLIP_CMD.SLIP_ESC);
                dBytes.add(SLIP_CMD.SLIP_ESC_ESC);
            } else {
                dBytes.add(p_src_data[i]);
            }
        }
        dBytes.add(SLIP_CMD.SLIP_END);

        byte[] ret_data = new byte[dBytes.size()];
        for (int i = 0; i < dBytes.size(); i++) {
            ret_data[i] = dBytes.get(i);
        }

        return ret_data;
    }


    /**
     * error stays 1 until an unescaped SLIP_END appears, so an unterminated buffer reports failure
     * along with the bytes decoded so far. Two ESC bytes in a row also fail, and bytes after the
     * first END are ignored. For example, 0xDB 0xDD 0x05 0xC0 decodes to 0xDB 0x05 with error 0.
     */
    public DataBuf decode_slip(byte[] p_dst_data) {
        boolean next_code = false;

        DataBuf tmp = new DataBuf();
        List<Byte> dBytes = new ArrayList<>();
        tmp.error = 1;

        for (int i = 0; i < p_dst_data.length; i++) {
            if (p_dst_data[i] == SLIP_CMD.SLIP_END) {
                if (!next_code) {
                    tmp.error = 0;
                }
                break;
            } else if (p_dst_data[i] == SLIP_CMD.SLIP_ESC) {
                if (next_code) {
                    tmp.error = 1;
                    break;
                }
                next_code = true;
                continue;
            } else if (p_dst_data[i] == SLIP_CMD.SLIP_ESC_END) {
                if (!next_code) {
                    dBytes.add(p_dst_data[i]);
                } else {
                    dBytes.add(SLIP_CMD.SLIP_END);
                    next_code = false;
                }
                continue;
            } else if (p_dst_data[i] == SLIP_CMD.SLIP_ESC_ESC) {
                if (!next_code) {
                    dBytes.add(p_dst_data[i]);
                } else {
                    dBytes.add(SLIP_CMD.SLIP_ESC);
                    next_code = false;
                }
            } else {
                dBytes.add(p_dst_data[i]);
            }
        }


        byte[] ret_data = new byte[dBytes.size()];
        for (int i = 0; i < dBytes.size(); i++) {
            ret_data[i] = dBytes.get(i);
        }

        tmp.setBuf(ret_data);
        return tmp;
    }


    private void dumpLogE(byte[] p_data) {
    }
}
