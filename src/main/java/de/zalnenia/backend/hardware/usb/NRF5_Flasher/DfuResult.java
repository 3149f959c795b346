/*
 * Names the result codes a DFU bootloader sends in the third byte of each reply; DfuProtocol2
 * treats any value other than SUCCESS as a failed request.
 */
package de.zalnenia.backend.hardware.usb.NRF5_Flasher;

public enum DfuResult {

    NRF_DFU_RES_CODE_INVALID((byte) 0x00),
    NRF_DFU_RES_CODE_SUCCESS((byte) 0x01),
    NRF_DFU_RES_CODE_OP_CODE_NOT_SUPPORTED((byte) 0x02),
    NRF_DFU_RES_CODE_INVALID_PARAMETER((byte) 0x03),
    NRF_DFU_RES_CODE_INSUFFICIENT_RESOURCES((byte) 0x04),
    NRF_DFU_RES_CODE_INVALID_OBJECT((byte) 0x05),
    NRF_DFU_RES_CODE_UNSUPPORTED_TYPE((byte) 0x07),
    NRF_DFU_RES_CODE_OPERATION_NOT_PERMITTED((byte) 0x08),
    NRF_DFU_RES_CODE_OPERATION_FAILED((byte) 0x0A),
    NRF_DFU_RES_CODE_EXT_ERROR((byte) 0x0B);

    /**
     * The raw wire byte, compared directly against the reply byte.
     */
    public final byte val;

    private DfuResult(byte aVal) {val = aVal;}
}
