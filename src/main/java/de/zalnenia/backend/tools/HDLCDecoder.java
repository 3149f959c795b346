/*
 * Reassembles payloads from a stream of bytes fed one at a time into parse, which runs a small
 * state machine. A boundary octet ends any open frame and starts a new one, escaped bytes are
 * unescaped, and each stored byte goes into a buffer taken from the shared ByteBufferPool. When a
 * closing boundary arrives, the last two bytes are checked as a little-endian CRC over the rest,
 * and a match hands the buffer to the PayloadReceiver. Counters and throttled logs track dropped
 * bytes, mismatches and overlong frames.
 */
package de.zalnenia.backend.tools;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import timber.log.Timber;

/**
 * Decodes byte(s) into payload
 * Use PayloadReceiver interface to receive the decoded thing.
 *
 */
public class HDLCDecoder extends HDLCBase {

    public static final String TAG = "HDLCDecoder";
    public static final int REMOTE_MSG_TIMEOUT_MS = 5 * 1000;
    private final PayloadReceiver receiver;
    private final int maxFrameLength;
    private final ByteBufferPool bufferPool;
    private final short INITIAL_CRC_VALUE = (short) 0xFFFF;

    /**
     * Buffers come from the pool at its buffer size, which must be at least maxFrameLength or
     * storing a byte overruns the array.
     */
    private byte[] receiveFrameBuffer;
    private ByteBuffer bb;
    private byte[] payload;

    /**
     * Number of unescaped bytes stored for the current frame, counting the two trailing CRC bytes.
     */
    private int framePosition = 0;
    private boolean escapeCharacter = false;
    private boolean inFrame = false;
    private long mNumBytesOutOfFrame;
    private long mNumChecksumMismatches;
    private long mNumTooLongFrames;
    private long mNumChecksumHit;
    private long lastMessageTimestamp;
    private long lastMessageTimestampDROPPINGBYTE;
    private long lastMessageTimestampDROPPINGFRAME;
    private boolean atLeastOneFrameReceived = false;
    private long lastMessageTimestampDROPPINGFRAMELEN;

    public HDLCDecoder(PayloadReceiver receiver, int maxFrameLength, ByteBufferPool bufferPool) {
        this.bufferPool = bufferPool;
        this.receiver = receiver;
        this.maxFrameLength = maxFrameLength;
        receiveFrameBuffer = bufferPool.acquire(); // we supply the pool's buffer directly
    }

    /**
     * Parse all Bytes, make payloads
     */
    public void parse(int byteValue) {
        // Only 0 to 255 is accepted, so a stream's -1 end marker is rejected, and so are Java
        // bytes passed unmasked: 0x80 arrives as -128 unless the caller passes b & 0xFF.
        if (byteValue < 0) {
            Timber.e("Can't handle negative data %s", Integer.toHexString(byteValue));
            return;
        } else if (byteValue == HDLCBase.FRAME_BOUNDARY_OCTET) {
            // An escape followed by a boundary clears the escape, skips the CRC check and falls
            // through to the reset below, so the partial frame is discarded and a new one begins.
            if (escapeCharacter) {
                escapeCharacter = false;
            } else if (inFrame) // was in frame
            {
                // Fewer than two bytes cannot hold a CRC, so empty frames between back-to-back
                // boundaries are ignored without counting anything.
                if (framePosition >= 2) {
                    // We receive the Checksum reversed (low byte first, then high byte)
                    short passedCRC;
                    short calculatedCRC;
                    // For 7E 01 02 lo hi 7E, framePosition is 4 and the payload is bytes 0 to 1.
                    int payloadSize = framePosition - 2;
                    calculatedCRC = CRC.crcCCITTCompute(receiveFrameBuffer, 0, payloadSize);
                    // Little-endian, matching HDLCEncoder, which writes the low byte first.
                    passedCRC = ByteBuffer.wrap(receiveFrameBuffer, payloadSize, 2).order(ByteOrder.LITTLE_ENDIAN).getShort(); // CRC from Receive Frame
                    if (passedCRC == calculatedCRC) {
                        atLeastOneFrameReceived = true;
                        // The filled buffer now belongs to the receiver; a new pool buffer is
                        // taken before the next byte arrives, so the next frame cannot overwrite
                        // it.
                        receiver.onPayloadReceived(receiveFrameBuffer, payloadSize);
                        receiveFrameBuffer = bufferPool.acquire();
                        mNumChecksumHit++;

                        // We don't want to spam logs too much, so print success every 30s
                        if (System.currentTimeMillis() - lastMessageTimestamp > REMOTE_MSG_TIMEOUT_MS * 6) {
                            lastMessageTimestamp = System.currentTimeMillis();
                            Timber.d("Payload received ! %d hits %d errors %f rate",
                                    mNumChecksumHit, mNumChecksumMismatches,
                                    mNumChecksumMismatches == 0 ? 1.0f : (mNumChecksumHit / (float) (mNumChecksumMismatches)));
                            mNumChecksumHit = 0;
                            mNumChecksumMismatches = 0;
                        }
                    } else {
                        mNumChecksumMismatches++;
                        Timber.v("Dropping invalid HDLC [ID=" + (payloadSize > 0 ? receiveFrameBuffer[0] : 0) + "] frame. Checksum mismatch " + passedCRC + " vs " + calculatedCRC);
                        if (System.currentTimeMillis() - lastMessageTimestampDROPPINGFRAME > REMOTE_MSG_TIMEOUT_MS) {
                            lastMessageTimestampDROPPINGFRAME = System.currentTimeMillis();
                            Timber.w("Dropping invalid HDLC frame. Checksum mismatch " + passedCRC + " vs " + calculatedCRC);
                        }
                    }
                }
            }
            // Every unescaped boundary both closes and opens a frame, so consecutive frames may
            // share one boundary octet.
            framePosition = 0;
            inFrame = true;
            return;
        } else if (!inFrame) {
            // Counts bytes seen before the first boundary or after an overlong frame was aborted;
            // they are dropped until the next boundary.
            mNumBytesOutOfFrame++;
            if (System.currentTimeMillis() - lastMessageTimestampDROPPINGBYTE > REMOTE_MSG_TIMEOUT_MS) {
                lastMessageTimestampDROPPINGBYTE = System.currentTimeMillis();
                Timber.v("Skipping not-in-frame byte %X %s", byteValue, Character.toString((char) byteValue));
            }
            return;
        } else if (escapeCharacter) {
            escapeCharacter = false;
            // An escaped byte is XORed with 0x20: 7D 5E yields 0x7E and 7D 5D yields 0x7D.
            byteValue ^= INVERT_OCTET;
        } else if (byteValue == CONTROL_ESCAPE_OCTET) {
            escapeCharacter = true;
            return;
        }

        // The limit applies to unescaped bytes, including the two CRC bytes.
        if (framePosition < maxFrameLength) {
            receiveFrameBuffer[framePosition] = (byte) byteValue;
            framePosition++;
        } else {
            // Frame is too big
            mNumTooLongFrames++;
            // Leaving the frame makes later bytes count as out-of-frame until a boundary starts a
            // new one.
            inFrame = false;
            framePosition = 0;

            if (System.currentTimeMillis() - lastMessageTimestampDROPPINGFRAMELEN > REMOTE_MSG_TIMEOUT_MS) {
                lastMessageTimestampDROPPINGFRAMELEN = System.currentTimeMillis();
                Timber.w("HDLC frame longer than maxFrameLength, aborting");
            }

        }
    }

    /**
     * Return the number of bytes decoder discarded because they were out of frame
     */
    public long getNumBytesOutOfFrame() {
        return mNumBytesOutOfFrame;
    }

    /**
     * Return the number of parsed frames that had checksum mismatch
     */
    public long getNumChecksumMismatches() {
        return mNumChecksumMismatches;
    }

    /**
     * Return the number of frames dropped because they were longer than maxFrameLength
     */
    public long getNumTooLongFrames() {
        return mNumTooLongFrames;
    }

	/**
	 * Becomes true on the first CRC match and is never reset.
	 */
	public boolean isAtLeastOneFrameReceived() {
		return atLeastOneFrameReceived;
	}

    /**
     * The array may be longer than validArrayLength; only the leading validArrayLength bytes are
     * payload, and the CRC bytes are excluded.
     */
    public interface PayloadReceiver {
        void onPayloadReceived(final byte[] array, int validArrayLength);
    }
}
