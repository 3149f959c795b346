/*
 * Flashes firmware over the Bluetooth serial link. A step reconnects to the address of the
 * thread's connecting controller and loads the firmware asset. It then runs the Flasher for an
 * Arduino Nano 328 board over the link's streams and hands control back to the running controller.
 * The base class chooses the firmware and reports the states around the flash.
 */
package de.zalnenia.backend.hardware.controllers;

import de.zalnenia.backend.hardware.HardwareDisplayState;
import de.zalnenia.backend.hardware.HardwareThread;
import de.zalnenia.backend.hardware.bluetooth.upload.Boards;
import de.zalnenia.backend.hardware.bluetooth.upload.Flasher;

import java.io.InputStream;

import timber.log.Timber;

public class HardwareControllerFlashingBluetooth extends HardwareControllerFlashing  {

    public HardwareControllerFlashingBluetooth(HardwareThread aThread) {
        super(aThread);
    }

    @Override
    public void step() {
        if (flashRunning) {
            return;
        }
        notifyFlashing(true);

        // reconnect before flashing
        mThread.getBluetoothSerial().disconnect();
        mThread.getBluetoothSerial().connect(mThread.getConnectingController().getMacAddress());
        // After a failed reconnect, the step returns without
        // notifyFlashing(false). The state stays FLASHING, and the next step 10 ms later tries the
        // whole sequence again.
        if (!mThread.getBluetoothSerial().isConnected()) {
            Timber.e("Can't upload firmware, not connected to Hardware");

            // failed flashing
            mThread.notifyHardwareDisplayState(new HardwareDisplayState.FirmwareFlashingState("Failed to reconnect", mThread.getAvailableFirmwareVersion() ));

            return;
        }
        InputStream stream = getFirmwareAsStream();
        // A missing firmware file ends flashing as finished, shows the load failure and returns to
        // the running controller without retrying.
        if (stream == null) {
            Timber.e("Failed to load firmware !");
            notifyFlashing(false);
            mThread.notifyHardwareDisplayState(new HardwareDisplayState.FirmwareFlashingState("Failed to load firmware", mThread.getAvailableFirmwareVersion() ));
            mThread.switchToController(mThread.getRunningController());
            return;
        }

        Flasher arduinoFlasher = new Flasher(stream, Boards.ARDUINO_NANO_328, mThread.getBluetoothSerial().getInputStream(), mThread.getBluetoothSerial().getOutputStream());
        Timber.w("Flashing firmware...");
        arduinoFlasher.flash();
        // Runs directly after flash returns, moving the state to VERIFYING.
        notifyFlashing(false);

        // wait until the hardware controller can be assiged !
        try {
            // An interrupt during the pause restores the interrupt flag and returns before the
            // switch, leaving this controller active.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }

        mThread.switchToController(mThread.getRunningController());

    }
}
