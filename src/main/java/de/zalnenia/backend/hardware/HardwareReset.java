/*
 * Notifies the resistance authority of a reset first, then the hardware object itself.
 */
package de.zalnenia.backend.hardware;

import de.zalnenia.ErgoApplication;

/** Reset software/hardware. */
public class HardwareReset {
    public void perform() {
        ErgoApplication.getHardware().getResistanceAuthority().onHardwareReset();
        ErgoApplication.getHardware().onHardwareReset();
    }
}
