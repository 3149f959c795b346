package de.zalnenia.backend.hardware.usb.mega2560flasher;

/**
 * Flash image to write, as one contiguous buffer from address 0.
 */
public class AVRMem {
    public byte[] buf;
    public final int pageSize;

    public AVRMem(AvrConf conf) {
        pageSize = conf.pageSize;
    }
}
