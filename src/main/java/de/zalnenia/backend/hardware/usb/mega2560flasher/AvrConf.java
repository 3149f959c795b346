package de.zalnenia.backend.hardware.usb.mega2560flasher;

/**
 * Flash layout and signature of the chip on a board.
 */
public class AvrConf {
    public final String chipName;
    public final byte[] signature;
    public final int flashSize;
    public final int pageSize;

    public AvrConf(Boards board) {
        this(board.chipName);
    }

    protected AvrConf(String chipName) {
        this.chipName = chipName;
        switch (chipName) {
            case "ATmega2560":
                signature = new byte[]{0x1e, (byte) 0x98, 0x01};
                flashSize = 256 * 1024;
                pageSize = 256;
                break;
            case "ATmega328P":
                signature = new byte[]{0x1e, (byte) 0x95, 0x0f};
                flashSize = 32 * 1024;
                pageSize = 128;
                break;
            default:
                // nRF chips are written by the DFU protocol, which uses no AVR layout
                signature = new byte[3];
                flashSize = 0;
                pageSize = 0;
        }
    }
}
