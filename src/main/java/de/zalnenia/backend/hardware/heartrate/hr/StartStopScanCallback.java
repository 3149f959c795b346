/*
 * Extends the Nordic scanner callback with abstract hooks for BLE scan start and stop, classic
 * discovery start and stop, and a found speaker; subclasses must implement all five.
 */
package de.zalnenia.backend.hardware.heartrate.hr;

import android.bluetooth.BluetoothDevice;

import de.zalnenia.backend.hardware.heartrate.ScanOverReason;

import no.nordicsemi.android.support.v18.scanner.ScanCallback;

public abstract class StartStopScanCallback extends ScanCallback {
    public abstract void onScanStarted(long currentTimestamp);
    public abstract void onClassicScan(long currentTimestamp);
    public abstract void onClassicStop(ScanOverReason reason);
    public abstract void onScanStopped(ScanOverReason reason);
    public abstract void onSpeakerFound(BluetoothDevice speaker);
}
