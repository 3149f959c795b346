/*
 * Failure kinds handed to UploadCallback.onError, each carrying a fixed English description that
 * getDescription returns.
 */
package de.zalnenia.backend.hardware.usb.mega2560flasher;

public enum UploadErrors {
    FILE_OPEN("Failed to open the firmware file"),
    AVR_CHIPTYPE("Unsupported chip type"),
    HEX_FILE_OPEN("Failed to read the firmware image"),
    CHIP_INIT("Failed to initialize the chip"),
    SIGNATURE("Wrong device signature"),
    PAGE_WRITE("Failed to write a page");

    private final String mDescription;

    UploadErrors(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }
}
