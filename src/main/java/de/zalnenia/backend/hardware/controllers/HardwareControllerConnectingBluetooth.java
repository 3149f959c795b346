/*
 * Drives the Bluetooth connection attempt of the hardware thread. Each step first shows the
 * connecting state, then jumps straight to the running controller if the serial link is already
 * up. Otherwise it makes one connect to the stored MAC address and reports success or failure. The
 * address arrives through setMacAdress and stays empty until then, so steps only wait. The thread
 * repeats step at the period from getInterval, so a failed attempt is simply tried again on a
 * later step.
 */
package de.zalnenia.backend.hardware.controllers;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.HardwareDisplayState;
import de.zalnenia.backend.hardware.HardwareState;
import de.zalnenia.backend.hardware.HardwareThread;
import de.zalnenia.backend.hardware.simulation.Simulator;

import timber.log.Timber;

public class HardwareControllerConnectingBluetooth extends HardwareControllerConnecting {

    public static final String TAG = "HardwareControllerCo...";

    private String MAC_ADDRESS = "";
    /**
     * Blocks a second connect while one is in progress; it is cleared after every attempt,
     * including one that throws.
     */
    private boolean connecting = false;

    public HardwareControllerConnectingBluetooth(HardwareThread aThread) {
        super(aThread);
    }

    @Override
    public void step() {
        mThread.notifyHardwareDisplayState(new HardwareDisplayState.Connecting(MAC_ADDRESS));
        mThread.notifyHardwareState(HardwareState.CONNECTING);

        if (mThread.getBluetoothSerial().isConnected()) {
            Timber.w("Already connected ! ");
            mThread.notifyHardwareDisplayState(new HardwareDisplayState.ConnectionEstablished(MAC_ADDRESS));
            mThread.notifyHardwareState(HardwareState.CONNECTED);
            mThread.switchToController(mThread.getRunningController());
            return;
        }
        try {
            Timber.v("Trying to connect to Bluetooth");

            // A null and an empty address both mean no device has been assigned yet; the step
            // sleeps a second and returns without connecting.
            if (MAC_ADDRESS == null) {
                Thread.sleep(1000);
                return;
            }

            if (MAC_ADDRESS.equalsIgnoreCase("")) {
                Thread.sleep(1000);
                return; // dont activate the controller if mac adress is still wrong
            }

            if (connecting) {
                Timber.d("Still connecting to device");
                return;
            }

            connecting = true;
            mThread.getBluetoothSerial().connect(MAC_ADDRESS);
            if (mThread.getBluetoothSerial().isConnected()) {
                mThread.notifyHardwareDisplayState(new HardwareDisplayState.ConnectionEstablished(MAC_ADDRESS));
                mThread.notifyHardwareState(HardwareState.CONNECTED);
                Thread.sleep(500);
                mThread.switchToController(mThread.getRunningController());
            } else {
                mThread.notifyHardwareDisplayState(new HardwareDisplayState.FailedToConnect(MAC_ADDRESS));
                Timber.v("Failed to connect to Bluetooth, waiting a bit until retry");
            }

            connecting = false;

        } catch (Exception ex) {
            Timber.e(ex, "Error establishing bluetooth connection: ");
            // Any error drops the link, so the next step starts from a disconnected serial.
            mThread.getBluetoothSerial().disconnect();
            connecting = false;
        }

    }

    @Override
    public void onDestroy() {
    }


    @Override
    public long getInterval() {
        // Boards for which isEightPro2019 holds are retried every 500 ms, all others every 5000
        // ms.
        if (ErgoApplication.isEightPro2019()) {
            return 500;
        }
        return 5000;
    }

    @Override
    public void setMacAdress(String adress) {
        Timber.d("assigning %s  to this device", adress);
        this.MAC_ADDRESS = adress;
    }

    @Override
    public String getMacAddress() {
        // Returns a fixed all-F address while the simulator is active, and never null: a null
        // address becomes an empty string.
        if (Simulator.active()) {
            return "FF:FF:FF:FF:FF:FF";
        }

        return MAC_ADDRESS == null ? "" : MAC_ADDRESS;
    }



}
