/*
 * Reads Intel HEX text line by line, checks each record's length and checksum, and turns data
 * records into absolute addresses using the latest extended segment or linear base. parse passes
 * records to data and eof, which keep them in an address-sorted map and track where the image
 * ends. getByteLength then sizes a buffer and getHexData fills it, so parse must run first.
 */
package de.zalnenia.backend.hardware.usb.mega2560flasher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * Parses an Intel HEX file into one contiguous buffer starting at address 0; gaps are 0xFF (erased
 * flash).
 */
public class IntelHexFileToBuf implements IntelHexDataListener {

    private static final int RECORD_DATA = 0;
    private static final int RECORD_EOF = 1;
    private static final int RECORD_EXT_SEG = 2;
    private static final int RECORD_EXT_LIN = 4;

    /**
     * Keyed by absolute start address; a second record at the same address replaces the first.
     */
    private final TreeMap<Long, byte[]> mRecords = new TreeMap<>();
    private long mByteLength = 0;
    /**
     * Set by the EOF record; parse stops reading at once, so any later lines are ignored.
     */
    private boolean mEof = false;

    /**
     * @throws IllegalArgumentException on a malformed record or checksum error
     */
    public void parse(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.US_ASCII));
        long upperAddress = 0;
        String line;
        try {
            while (!mEof && (line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) continue;
                // The shortest record is ':' plus ten hex digits (count, two address bytes, type,
                // checksum), and the digits after ':' must pair into whole bytes.
                if (line.charAt(0) != ':' || line.length() < 11 || (line.length() - 1) % 2 != 0) {
                    throw new IllegalArgumentException("Malformed record: " + line);
                }
                byte[] record = new byte[(line.length() - 1) / 2];
                int sum = 0;
                for (int i = 0; i < record.length; i++) {
                    record[i] = (byte) Integer.parseInt(line.substring(1 + 2 * i, 3 + 2 * i), 16);
                    sum += record[i] & 0xff;
                }
                int length = record[0] & 0xff;
                // All bytes, checksum included, must add to 0 modulo 256, and the record must hold
                // count+5 bytes: count, two address bytes, type, data and checksum.
                if ((sum & 0xff) != 0 || record.length != length + 5) {
                    throw new IllegalArgumentException("Checksum or length error: " + line);
                }
                int offset = ((record[1] & 0xff) << 8) | (record[2] & 0xff);
                int type = record[3] & 0xff;
                byte[] data = new byte[length];
                System.arraycopy(record, 4, data, 0, length);
                switch (type) {
                    case RECORD_DATA:
                        data(upperAddress + offset, data);
                        break;
                    case RECORD_EOF:
                        eof();
                        break;
                    case RECORD_EXT_SEG:
                        // A segment base is the value times 16, e.g. 0x1000 gives 0x10000.
                        upperAddress = (long) (((data[0] & 0xff) << 8) | (data[1] & 0xff)) << 4;
                        break;
                    case RECORD_EXT_LIN:
                        // A linear base supplies the upper 16 address bits, e.g. 0x0001 gives
                        // 0x10000, so a following data record at offset 0x0100 lands at 0x10100.
                        upperAddress = (long) (((data[0] & 0xff) << 8) | (data[1] & 0xff)) << 16;
                        break;
                    default:
                        // start address records carry no flash data
                        break;
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to read hex file", e);
        }
    }

    @Override
    public void data(long address, byte[] data) {
        mRecords.put(address, data);
        // The image ends after the highest byte seen, e.g. records at 0 with 16 bytes and at 0x100
        // with 4 bytes give 0x104.
        mByteLength = Math.max(mByteLength, address + data.length);
    }

    @Override
    public void eof() {
        mEof = true;
    }

    /**
     * @return the size of the image: the highest address written + 1
     */
    public long getByteLength() {
        return mByteLength;
    }

    /**
     * Copies the image into buf, which must hold getByteLength() bytes.
     */
    public void getHexData(byte[] buf) {
        // Addresses that no record covers stay 0xFF, the erased flash value.
        Arrays.fill(buf, (byte) 0xff);
        for (Map.Entry<Long, byte[]> e : mRecords.entrySet()) {
            System.arraycopy(e.getValue(), 0, buf, (int) (long) e.getKey(), e.getValue().length);
        }
    }
}
