package de.zalnenia.backend.tools;

/**
 * Encode and decode your bytes using HDLC (with CRC16 checksum)
 * Format is `FRAME_BOUNDARY_OCTET Payload.Bytes CRC16.LowByte CRC16.HighByte FRAME_BOUNDARY_OCTET`.
 * Payload and checksum bytes which have the same value as the FRAME_BOUNDARY_OCTET or the CONTROL_ESCAPE_OCTET
 * are escaped.
 */
public abstract class HDLCBase {
	public static final int FRAME_BOUNDARY_OCTET = 0x7E;
	public static final int CONTROL_ESCAPE_OCTET = 0x7D;
	public static final int INVERT_OCTET = 0x20;
}
