/*
 * Base for controllers that flash firmware onto the board, stepped every 10 ms. Taking control
 * saves the installed firmware version. notifyFlashing(true) and notifyFlashing(false) bracket a
 * flash by setting the application's flashing flag and publishing FLASHING and then VERIFYING.
 * getFirmwareAsStream picks the firmware asset by board revision.
 */
package de.zalnenia.backend.hardware.controllers;

import android.content.res.AssetManager;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.HardwareDisplayState;
import de.zalnenia.backend.hardware.HardwareState;
import de.zalnenia.backend.hardware.HardwareThread;
import de.zalnenia.backend.hardware.config.HardwareConfig;
import de.zalnenia.backend.persistence.HardwareStorage;

import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

public abstract class HardwareControllerFlashing extends HardwareController {

    public static final String TAG = "Flash:Controller";

    /**
     * Exposed through isFlashing; the Bluetooth subclass returns from step while it is true.
     */
    protected boolean flashRunning = false;


    HardwareControllerFlashing(HardwareThread aThread) {
        super(aThread);



    }



    @Override
    public void onDestroy() {
    }

    @Override
    public void onControlAcquired() {

        if (ErgoApplication.getHardware() != null) {
            // The installed version is saved as the from key when control is taken;
            // notifyFlashing(false) later saves the available version as the to key.
            HardwareStorage.setPrefKeyFrom(ErgoApplication.getHardware().getBackgroundThread().getInstalledFirmwareVersion());
        }

        Timber.w("Flash controller took over control !");
    }

    @Override
    public void onControlReleased() {
        Timber.w("Releasing Flash Controller !");
    }


    @Override
    public long getInterval() {

        return 10L;
    }


    protected void notifyFlashing(boolean flash) {

        if (flash) {
            ErgoApplication.setFlashing(true);
            mThread.notifyHardwareState(HardwareState.FLASHING);
            mThread.notifyHardwareDisplayState(new HardwareDisplayState.FlashingFirmware(mThread.getInstalledFirmwareVersion(), mThread.getAvailableFirmwareVersion()));
        }



        // Finishing saves the version and clears the flag before VERIFYING, even when the caller
        // stops early, for example because the firmware file is missing.
        if (!flash) {
            mThread.notifyHardwareDisplayState(new HardwareDisplayState.FirmwareFlashingState("Finished flashing Firmware", mThread.getAvailableFirmwareVersion()));
            Timber.d("Firmware flashed successfully. ?");
            HardwareStorage.setPrefKeyTo(mThread.getAvailableFirmwareVersion());
            ErgoApplication.setFlashing(false);
            mThread.notifyHardwareState(HardwareState.VERIFYING);

        }


    }


    /**
     * Opens the firmware for this board from the assets folder. Boards other than V4, V5, V6 and V7c
     * use the firmware of the hardware config.
     *
     * @return the firmware stream, OR null if something went wrong.
     */
    protected InputStream getFirmwareAsStream() {

        // Without an application instance there is no AssetManager, so null is returned, as for a
        // missing file.
        if (ErgoApplication.getInstance() == null) {
            return null;
        }



        AssetManager assetManager = ErgoApplication.getInstance().getAssets();

        // The configured default is replaced for V4 or V5 by a hex sketch and for V6 or V7c by a
        // zip package; the checks run in that order and the first match wins.
        String firmware = HardwareConfig.sInstance.FIRMWARE;


        if (mThread.isV4() || mThread.isV5()) {
            Timber.w("Using pro firmware ! ");
            firmware = "arduinosketches/FirmwarePRO2019.hex";
        } else if (mThread.isV6()) {
            Timber.w("Flash1 - Using Eleven firmware V6");
            firmware = "nrfDfu/augletics_FWv6_ble.zip";
        } else if (mThread.isV7c()) {
            Timber.w("Flash1 - Using Eleven firmware V7");
            firmware = "nrfDfu/aug_nrf52840_FWv7c_ble.zip";
        }

        try {

            Timber.d("Flash1 - Using %s as firmware, subversion %d ", firmware, mThread.getFwSubversion());
            // The caller owns the opened stream; an IOException, such as a missing asset, is
            // logged and becomes null.
            return assetManager.open(firmware);
        } catch (IOException ex) {
            Timber.e(ex, "Flash1 - Error opening Firmware file:  %s ", firmware);
            return null;
        }
    }

    public boolean isFlashing() {
        return this.flashRunning;
    }
}
