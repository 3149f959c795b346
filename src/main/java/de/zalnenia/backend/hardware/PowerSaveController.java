/*
 * Hardware controller for power saving. When it takes control, it disconnects Bluetooth and
 * disables the serial link, and each step then just sleeps 5 s.
 */
package de.zalnenia.backend.hardware;

import de.zalnenia.backend.hardware.controllers.HardwareController;

import timber.log.Timber;

class PowerSaveController extends HardwareController {

    PowerSaveController (HardwareThread mainThread)
    {
        super(mainThread);
    }

    @Override
    public void step()
    {
        try {
            Timber.d("Sleeping....");
            // An interrupt or other exception is only logged, so the step then returns early.
            Thread.sleep(5000);
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    @Override
    public void onControlAcquired()
    {
        super.onControlAcquired();
        mThread.disconnectBluetooth(false);
        mThread.getBluetoothSerial().disable();
    }

    @Override
    public void onControlReleased()
    {
        super.onControlReleased();
    }

    @Override
    public void onDestroy()
    {

    }

    @Override
    public long getInterval()
    {
        return 10000;
    }
}
