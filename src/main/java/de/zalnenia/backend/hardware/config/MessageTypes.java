package de.zalnenia.backend.hardware.config;

/**
 * All message types with their corresponding ID in form of a byte
 */
public class MessageTypes {
    /**
     * One-byte type tags; 0x07 to 0x0E are unassigned here and TYPE_ID_END is 0x0F.
     */
    public static final byte TYPE_ID_U8 = 0x00;
    public static final byte TYPE_ID_U16 = 0x01;
    public static final byte TYPE_ID_U32 = 0x02;
    public static final byte TYPE_ID_I8 = 0x03;
    public static final byte TYPE_ID_I16 = 0x04;
    public static final byte TYPE_ID_I32 = 0x05;
    public static final byte TYPE_ID_FLOAT = 0x06;
    public static final byte TYPE_ID_END = 0x0F;
}
