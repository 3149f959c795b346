package de.zalnenia.backend.hardware.usb.mega2560flasher;

import android.content.Context;

/**
 * Serial port the uploaders talk through. Each transport (USB accessory, USB host, Bluetooth)
 * supplies its own implementation.
 */
public abstract class SerialCommunicator {

    protected final Context mContext;

    public SerialCommunicator(Context context) {
        mContext = context;
    }

    public abstract boolean open();

    public abstract boolean close();

    /**
     * @return the number of bytes copied to the start of buf, at most numBytes
     */
    public abstract int read(byte[] buf, int numBytes);

    /**
     * @return the number of bytes written, negative on error
     */
    public abstract int write(byte[] buf, int numBytes);

    public abstract boolean setDtrRts(boolean dtr, boolean rts);

    public abstract boolean setUartConfig(UartConfig config);

    public abstract UartConfig getUartConfig();

    public abstract boolean getDtr();

    public abstract boolean getRts();

    public abstract boolean setBaudrate(int baudrate);

    public abstract int getBaudrate();

    public abstract boolean setDataBits(int dataBits);

    public abstract int getDataBits();

    public abstract boolean setParity(int parity);

    public abstract int getParity();

    public abstract boolean setStopBits(int stopBits);

    public abstract int getStopBits();

    public abstract boolean isOpened();

    public abstract void startReadListener();

    public abstract void stopReadListener();

    public abstract void clearReadListener();

    public abstract void clearBuffer();
}
