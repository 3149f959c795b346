/*
 * Holds one int minimum and sends it to the device as a HandleCounterMinimum down message. sync
 * posts to the hardware thread, which queues the message, and the int is written only when the
 * payload is serialized.
 */
package de.zalnenia.backend.hardware.config;

import de.zalnenia.ErgoApplication;

import java.nio.ByteBuffer;

import timber.log.Timber;

/**
 * Like DynamicIcvtOffsetParams, set stores the value and sends it to the board.
 */
public class HandleCounterMinimum {
    public int value = 0;

    public void sync() {
        ErgoApplication.getHardware().getHardwareThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                ErgoApplication.getHardware().getBackgroundThread().getRunningController().getMessageDownQueue().add(
                        new MessageDown(MessageDownType.HandleCounterMinimum) {
                            @Override
                            void onWritePayload(ByteBuffer bb) {
                                // The two error-level log lines surround the single putInt, whose
                                // 4 bytes match this type's declared payload size.
                                Timber.e("Sending handleCounter min!");
                                bb.putInt(HandleCounterMinimum.this.value);
                                Timber.e("Sent handleCounter min!");
                            }
                        }
                );
            }
        });
    }

    public void set(int value) {
        this.value = value;

        sync();
    }
}
