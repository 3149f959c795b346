/*
 * Converts primitives and strings to and from byte arrays through fixed-size ByteBuffers in the
 * buffer's default big-endian order. Each toBytes method fills a fresh array and each bytesTo
 * method copies the array into a new buffer, flips it and reads one value back, so the two sides
 * round-trip. DataMorpher builds its packed format from these pairs.
 */
package de.zalnenia.backend.tools;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;

public class DataConversion {
	/**
	 * Big-endian, so 1L becomes 00 00 00 00 00 00 00 01.
	 */
	public static byte[] longToBytes(long data) {
		ByteBuffer buf = ByteBuffer.allocate(8);
        buf.putLong(data);
        return buf.array();
	}
	/**
	 * The array must hold at most 8 bytes or put overflows; with fewer, flip limits the buffer to
	 * them and getLong underflows. The same holds for every bytesTo method at its own size.
	 */
	public static long bytesToLong(byte[] data) {
		ByteBuffer buf = ByteBuffer.allocate(8);
        buf.put(data);
        ((Buffer) buf).flip();
        return buf.getLong();
	}
	public static byte[] intToBytes(int data) {
		ByteBuffer buf = ByteBuffer.allocate(4);
        buf.putInt(data);
        return buf.array();
	}
	public static int bytesToInt(byte[] data) {
		ByteBuffer buf = ByteBuffer.allocate(4);
        buf.put(data);
        ((Buffer) buf).flip();
        return buf.getInt();
	}
	public static byte[] shortToBytes(short data) {
		ByteBuffer buf = ByteBuffer.allocate(2);
        buf.putShort(data);
        return buf.array();
	}
	public static short bytesToShort(byte[] data) {
		ByteBuffer buf = ByteBuffer.allocate(2);
        buf.put(data);
        ((Buffer) buf).flip();
        return buf.getShort();
	}
	public static byte[] doubleToBytes(double data) {
		ByteBuffer buf = ByteBuffer.allocate(8);
        buf.putDouble(data);
        return buf.array();
	}
	public static double bytesToDouble(byte[] data) {
		ByteBuffer buf = ByteBuffer.allocate(8);
        buf.put(data);
        ((Buffer) buf).flip();
        return buf.getDouble();
	}
	public static byte[] floatToBytes(float data) {
		ByteBuffer buf = ByteBuffer.allocate(4);
        buf.putFloat(data);
        return buf.array();
	}
	public static float bytesToFloat(byte[] data) {
		ByteBuffer buf = ByteBuffer.allocate(4);
        buf.put(data);
        ((Buffer) buf).flip();
        return buf.getFloat();
	}
	public static byte[] charToBytes(char data) {
		ByteBuffer buf = ByteBuffer.allocate(2);
        buf.putChar(data);
        return buf.array();
	}
	public static char bytesToChar(byte[] data) {
		ByteBuffer buf = ByteBuffer.allocate(2);
        buf.put(data);
        ((Buffer) buf).flip();
        return buf.getChar();
	}
	/**
	 * Writes each char as two big-endian bytes, a UTF-16 code unit rather than an encoded charset,
	 * so "A" becomes 00 41 and the output is always twice the string's length.
	 */
	public static byte[] stringToBytes(String data) {
        char[] chars = data.toCharArray();
        byte[] bytes = new byte[chars.length << 1];
        CharBuffer tempBuf = ByteBuffer.wrap(bytes).asCharBuffer();
        for (char c : chars) {
            tempBuf.put(c);
        }
        return bytes;
	}
	/**
	 * The char view covers length / 2 chars, so a trailing odd byte is ignored; 3 bytes 00 41 00
	 * decode to "A".
	 */
	public static String bytesToString(byte[] data) {
		return ByteBuffer.wrap(data).asCharBuffer().toString();
	}
	public static byte booleanToByte(boolean data) {
		return data?(byte)0x01:(byte)0x00;
	}
	/**
	 * Only 0x01 maps to true; any other value, such as 0x02, reads as false.
	 */
	public static boolean byteToBoolean(byte data) {
		return data==0x01?true:false;
	}
}
