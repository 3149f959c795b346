package de.zalnenia.backend.hardware.usb.mega2560flasher;

/**
 * Progress and result of an upload.
 */
public interface UploadCallback {
    void onPreUpload();

    /**
     * @param value progress in percent
     */
    void onUploading(int value);

    void onPostUpload(boolean success);

    void onCancel();

    void onError(UploadErrors err);

    /**
     * @return whether the written flash shall be read back and compared
     */
    boolean doVerify();
}
