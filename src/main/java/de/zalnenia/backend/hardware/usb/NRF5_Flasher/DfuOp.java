package de.zalnenia.backend.hardware.usb.NRF5_Flasher;

/**
 * Opcodes of the nRF5 serial DFU protocol. val is the byte sent first in a command packet; each
 * reply echoes it.
 */
public enum DfuOp {
    NRF_DFU_OP_PROTOCOL_VERSION((byte) 0x00),
    NRF_DFU_OP_OBJECT_CREATE((byte)0x01),                                /**< Create selected object. */
    NRF_DFU_OP_RECEIPT_NOTIF_SET ((byte)0x02),                           /**< Set receipt notification. */
    NRF_DFU_OP_CRC_GET ((byte)0x03),                                     /**< Request CRC for selected object. */
    NRF_DFU_OP_OBJECT_EXECUTE ((byte)0x04),                              /**< Execute selected object. */
    NRF_DFU_OP_OBJECT_SELECT ((byte)0x06),                               /**< Select object. */
    NRF_DFU_OP_MTU_GET ((byte)0x07),                                     /**< Request MTU size. */
    NRF_DFU_OP_OBJECT_WRITE ((byte)0x08),                                /**< Write selected object. */
    NRF_DFU_OP_PING ((byte)0x09),                                        /**< Ping. */
    NRF_DFU_OP_HARDWARE_VERSION ((byte)0x0A),                            /**< Request HW version. */
    NRF_DFU_OP_FIRMWARE_VERSION ((byte)0x0B),                            /**< Request FW version of a given image type. */
    NRF_DFU_OP_ABORT ((byte)0x0C),                                       /**< Abort the DFU procedure. */
    /**
     * A reply starts with this byte, then the opcode it answers, then a result code;
     * dfu_serial_get_rsp checks all three.
     */
    NRF_DFU_OP_RESPONSE ((byte)0x60),                                    /**< Response. */
    NRF_DFU_OP_INVALID ((byte)0xFF);

    public final byte val;
    private DfuOp(byte v) {
        val = v;
    }
};
