/*
 * Holds three float parameters and pushes them to the device. set replaces all three and calls
 * sync; sync posts a task to the hardware thread, which queues a DynamicIcvtOffsetParams down
 * message on the running controller.
 */
package de.zalnenia.backend.hardware.config;

import de.zalnenia.ErgoApplication;

import java.nio.ByteBuffer;

public class DynamicIcvtOffsetParams {
    public float a = 0.0f;
    public float b = 0.08f;
    public float c = 0.02f;

    public void set(float a, float b, float c) {
        this.a = a;
        this.b = b;
        this.c = c;

        sync();
    }

    public void sync() {
        ErgoApplication.getHardware().getHardwareThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                ErgoApplication.getHardware().getBackgroundThread().getRunningController().getMessageDownQueue().add(
                        new MessageDown(MessageDownType.DynamicIcvtOffsetParams) {
                            @Override
                            void onWritePayload(ByteBuffer bb) {
                                // The fields are read here, when the payload is written, so a set
                                // made before then sends the newer values; the three floats fill
                                // the 12 bytes declared for this type.
                                bb.putFloat(DynamicIcvtOffsetParams.this.a);
                                bb.putFloat(DynamicIcvtOffsetParams.this.b);
                                bb.putFloat(DynamicIcvtOffsetParams.this.c);
                            }
                        }
                );
            }
        });
    }
}
