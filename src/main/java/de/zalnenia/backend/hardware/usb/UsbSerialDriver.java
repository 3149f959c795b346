package de.zalnenia.backend.hardware.usb;

import android.hardware.usb.UsbDevice;

import java.util.List;

/**
 * One USB device that may expose several serial ports.
 */
public interface UsbSerialDriver {
        
        /**
         * Returns the raw {@link UsbDevice} backing this driver.
         *
         * @return the device
         */
        UsbDevice getDevice();
        
        /**
         * Returns all available ports for this device.
         *
         * @return the ports
         */
        List <UsbSerialPort> getPorts();
}
