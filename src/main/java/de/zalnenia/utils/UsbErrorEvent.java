/*
 * Event object carrying a mutable flag that says whether a USB error occurred.
 */
package de.zalnenia.utils;

public class UsbErrorEvent {
    boolean usbError;

    public UsbErrorEvent(boolean usbError){
        this.usbError = usbError;
    }

    public boolean isUsbError() {
        return usbError;
    }

    public void setUsbError(boolean usbError) {
        this.usbError = usbError;
    }
}
