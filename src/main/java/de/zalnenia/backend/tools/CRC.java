package de.zalnenia.backend.tools;

/**
 * Implements CRC-CCITT computations.
 */
public class CRC {
	
	/**
	 * Compute update CRCCITT using polynom 1021.
	 * 
	 * @param values the byte-Array input to compute the CRCCITT
	 * @return The short value of the computed CRCCITT
	 */
	public static short crcCCITTCompute(byte values[]) {
		short crc = (short) 0xFFFF;
		for (byte value : values) {
			crc = crcCCITTUpdate(crc, value);
		}
		return crc;
	}
	
	/**
	 * Compute update CRCCITT using polynom 1021.
	 * 
	 * @param values the byte-Array input to compute the CRCCITT
	 * @param offset offset in resp. byte array
	 * @param length length of data to process from byte array
	 * @return The short value of the computed CRCCITT
	 */
	public static short crcCCITTCompute(byte values[], int offset, int length) {
		short crc = (short) 0xFFFF;
		int i=0;
		while(i<length) {
			crc = crcCCITTUpdate(crc, values[offset+i]);
			i++;
		}
		return crc;
	}	

	/** Updates the CRCCITT with one data byte. */	
	public static short crcCCITTUpdate(short crc, byte a)
	{
	  a ^= (byte)(crc & 0xFF);
	  a ^= (byte)(a << 4);
	   
	  return (short) ((((a << 8) & 0x0ffff) | ((crc & 0x0ffff) >>> 8)) ^ 
				 ((a & 0xFF) >>> 4) ^ 
				 ((a << 3) & 0x0ffff));
	}

}
