package de.zalnenia.backend.hardware.usb.mega2560flasher;

/**
 * Line settings of a serial port.
 */
public class UartConfig {
    public int baudrate = 115200;
    public int dataBits = 8;
    public int stopBits = 1;
    public int parity = 0;
    public boolean dtrOn = false;
    public boolean rtsOn = false;
}
