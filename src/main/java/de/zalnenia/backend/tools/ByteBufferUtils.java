/*
 * Reads a value at the buffer's current position, advancing it, and masks it into a wider type so
 * it reads as unsigned: byte 0xFF gives 255, not -1.
 */
package de.zalnenia.backend.tools;

import java.nio.ByteBuffer;

public class ByteBufferUtils {
	
	static public short getUnsignedByteAsShort(ByteBuffer bb)
	{
	    return (short) ((short) bb.get() & (short) 0xff);
	}
	
	static public int getUnsignedShortAsInt(ByteBuffer bb)
	{
	    return bb.getShort() & 0xffff;
	}

	static public long getUnsignedIntAsLong(ByteBuffer bb)
	{
	    return bb.getInt() & 0xffffffffL;
	}

}
