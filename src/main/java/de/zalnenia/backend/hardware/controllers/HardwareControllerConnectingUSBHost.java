/*
 * Opens the USB accessory link to the board for the hardware thread. While the thread has no
 * accessory, each step reports CONNECTING and asks the USB interface, if there is one, to search
 * for a device. Once an accessory is present, the step resumes it, reads the board revision and
 * configures the serial line from it. After a successful configuration it reports CONNECTED,
 * switches the thread to the running controller and records the board through confirmUsbDevice.
 * Failures are only logged, and the next step, 500 ms later, tries again.
 */
package de.zalnenia.backend.hardware.controllers;

import android.hardware.usb.UsbAccessory;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.HardwareDisplayState;
import de.zalnenia.backend.hardware.HardwareState;
import de.zalnenia.backend.hardware.HardwareThread;
import de.zalnenia.backend.hardware.simulation.Simulator;
import de.zalnenia.backend.hardware.usb.FTDI311XInterface;
import de.zalnenia.backend.hardware.usb.HardwareRevision;
import de.zalnenia.backend.persistence.HardwareControllerConnectingUSBHostStorage;

import timber.log.Timber;

public class HardwareControllerConnectingUSBHost extends HardwareControllerConnecting {



    public static final String TAG = "HardwareControllerCo...";

    /**
     * Taken from the thread in the constructor, and fetched again on each step while it is still
     * null.
     */
    private FTDI311XInterface mInterface;
    private String MAC_ADDRESS = "";

    public HardwareControllerConnectingUSBHost(HardwareThread aThread) {
        super(aThread);





        mInterface = aThread.getUSBInterface();
    }

    /**
     * Stores the found device and its board type, unless a valid ergo id exists already.
     */
    public void confirmUsbDevice(int boardType) {
        if (!ErgoApplication.hasValidErgoID()) {
            // The stored id is read from the USB interface, which step has just configured before
            // calling this method; with a valid id present, the board type is not passed to the
            // thread either.
            String generated = mInterface.getErgoID();
            HardwareControllerConnectingUSBHostStorage.setActionErgoFound(true);
            HardwareControllerConnectingUSBHostStorage.setLastDevice("usb1");
            HardwareControllerConnectingUSBHostStorage.setExtraErgoId(generated);
            mThread.setBoard(boardType);
        }
    }

    @Override
    public void step() {
        Timber.d("Connecting USB board!");

        // if no USB interface is set yet, find it !
        if (mInterface == null) {
            mInterface = mThread.getUSBInterface();
        }

        // if there is not ready yet accessory for us, sleep and wait
        if (mThread.getUSBAccessory() == null) {
            mThread.notifyHardwareState(HardwareState.CONNECTING);
            mThread.notifyHardwareDisplayState(new HardwareDisplayState.Connecting("USB connection waiting"));
            Timber.v("No accessory assigned. Sleeping.....");
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Timber.d(e, "Error ");
            }
            // The search is skipped while the thread has no USB interface either.
            if (mInterface != null) {
                mInterface.findUSBDevice();
            }
            return;
        }

// at this point, it's clear that we are ready to connect !
        UsbAccessory mAccessory  = mThread.getUSBAccessory();
        if (mAccessory  == null) {
            mAccessory  = mInterface.findUSBDevice();
        }




        Timber.d("USB accessory ready ! Connecting now...");
        mThread.notifyHardwareDisplayState(new HardwareDisplayState.Connecting("USB connecting...."));

        HardwareRevision mRevision = mThread.getUSBInterface().resumeAccessory();

        // A null revision ends the attempt with a log entry; otherwise the revision supplies the
        // baud rate, the flow-control choice and the board type.
        if (mRevision != null) {
            Timber.i("Accessory opened !");

            int baudRate = mRevision.getBaudrateAsInt();
            Timber.i("Connecting with %d baud", baudRate);

            byte flowControl = mRevision.requiresHardwareFlowControl() ? (byte) 1 : (byte) 0;
            // The revision's baud rate and flow flag go to setConfig, together with the fixed
            // values 8, 1 and 0; for example, a revision that needs hardware flow control passes
            // 1, any other passes 0.
            boolean response = mInterface.setConfig(baudRate, (byte) 8, (byte) 1, (byte) 0, flowControl);


            if (response) {
                if (mThread.getUSBAccessory() == null) {
                    mThread.setUSBPort(mAccessory);
                }

                mThread.notifyHardwareState(HardwareState.CONNECTED);
                mThread.switchToController(mThread.getRunningController());

                confirmUsbDevice(mRevision.getBoardType());

            } else {
                Timber.d("Could not configure this device!");
            }

        } else {
            Timber.d("Failed to connect usb");
        }
    }



    @Override
    public void onDestroy() {
    }


    @Override
    public void setMacAdress(String adress) {
        Timber.d("assigning %s  to this device", adress);
        this.MAC_ADDRESS = adress;
    }

    @Override
    public String getMacAddress() {
        // Returns a fixed all-F address under the simulator and an empty string instead of null;
        // the stored address is not used by this controller's connect.
        if (Simulator.active()) {
            return "FF:FF:FF:FF:FF:FF";
        }

        return MAC_ADDRESS == null ? "" : MAC_ADDRESS;
    }



    @Override
    public long getInterval() {
        return 500;
    }
}
