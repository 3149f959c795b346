package de.zalnenia.frontend.activities.settings.heartrate;

import android.bluetooth.BluetoothDevice;

import androidx.fragment.app.DialogFragment;

import de.zalnenia.backend.hardware.heartrate.hr.ExtendedBluetoothDevice;

/**
 * Scanner dialog for BLE devices; its listener receives the user's choice.
 */
public class BleScannerDialogFragment extends DialogFragment {

    public interface OnDeviceSelectedListener {
        /**
         * Called when the user picks a device to connect to.
         */
        void onDeviceSelected(BluetoothDevice device, String name);

        /**
         * Called when the user asks to remove a device; returns whether the request was handled.
         */
        boolean onDeviceSelectedForDeletion(ExtendedBluetoothDevice device);

        /**
         * Called when the dialog is closed without a choice.
         */
        void onDialogCanceled();
    }
}
