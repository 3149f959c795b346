/*
 * Abstract base for controllers that find the hardware; it keeps the chosen USB device and the
 * Bluetooth MAC address for later steps. confirmUsbDevice copies the target device into
 * confirmedDevice. When no valid ergo ID exists, it also generates one and records it in storage.
 * getMacAddress supplies the address the flashing controller passes to connect, with a fixed
 * all-FF address while the simulator is active.
 */
package de.zalnenia.backend.hardware.controllers;

import android.hardware.usb.UsbDevice;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.HardwareThread;
import de.zalnenia.backend.hardware.simulation.Simulator;
import de.zalnenia.backend.persistence.HardwareControllerConnectingStorage;

import timber.log.Timber;

public abstract class HardwareControllerConnecting extends HardwareController {

    public final static String TAG = "HardwareControllerCo...";
    private UsbDevice targetDevice = null;
    private UsbDevice confirmedDevice = null;
	private final boolean connecting = false;
	private UsbDevice reconnectingDevice = null;
	private String MAC_ADDRESS = "";

	public HardwareControllerConnecting(final HardwareThread pThreadHolder) {
        super(pThreadHolder);
    }

	/**
	 * The target may be null. The storage writes run only when the application has no valid ergo
	 * ID yet.
	 */
	public void confirmUsbDevice() {
		this.confirmedDevice = targetDevice;

        if (!ErgoApplication.hasValidErgoID ()) {
            final String ergoId = ErgoApplication.generateUSBId("usb0");
            HardwareControllerConnectingStorage.setActionErgoFound(true);
            HardwareControllerConnectingStorage.setLastDevice("usb1");
            HardwareControllerConnectingStorage.setExtraErgoId(ergoId);
        }



	}

	public void setMacAdress(String MacAdress){
		Timber.d("assigning %s  to this device", MacAdress);
		MAC_ADDRESS = MacAdress;
	}

	/**
	 * @return The MacAddress of the Bluetooth device we found.
	 */
	public String getMacAddress(){
		// The simulator check comes first, so any stored address is ignored while simulating; a
		// null address yields an empty string.
		if(Simulator.active()){
			return "FF:FF:FF:FF:FF:FF";
		}else if(MAC_ADDRESS !=null){
			return MAC_ADDRESS;
		}else{
			return "";
		}
	}

    @Override
    public void onDestroy() {

		// The three device fields are cleared only when isEightPro2019() is true; otherwise they
		// keep their values after destroy.
		if (ErgoApplication.isEightPro2019()) {
			reconnectingDevice = null;
			confirmedDevice = null;
			targetDevice = null;
		}
    }

	public UsbDevice getReconnectable() {
		return reconnectingDevice;
	}

	public UsbDevice getTargetDevice() {
		return targetDevice;
	}
}
