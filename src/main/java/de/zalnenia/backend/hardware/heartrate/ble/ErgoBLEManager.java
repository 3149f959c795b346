package de.zalnenia.backend.hardware.heartrate.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.common.callback.battery.BatteryLevelDataCallback;
import no.nordicsemi.android.ble.common.callback.hr.HeartRateMeasurementDataCallback;

import timber.log.Timber;

/**
 * BLE manager for heart rate devices.
 *
 * Connects to a device offering the Heart Rate service and enables notifications on the
 * Heart Rate Measurement characteristic. Measurements are delivered to the assigned
 * {@link HeartRateMeasurementDataCallback}.
 */
public class ErgoBLEManager extends BleManager {
    /**
     * Held weakly so the manager does not keep the context alive. Measurements that arrive after
     * the context is collected are not broadcast.
     */
    private final WeakReference<Context> mContext;
    BluetoothGattCharacteristic mHeartrateCharacteristic;
    BluetoothGattCharacteristic mBatteryLevelCharacteristic;
    // Notified when the device disconnects
    FailReceiver mFailReceiver;
    /*package*/ HeartRateMeasurementDataCallback mDataCallback = new HeartRateMeasurementDataCallback() {
        // Counts measurements for logging only. It is shared across connections and never reset.
        private int counter = 0;

        @Override
        public void onHeartRateMeasurementReceived(
                BluetoothDevice device, int heartRate,
                Boolean contactDetected,
                Integer energyExpanded,
                List<Integer> rrIntervals
        ) {
            counter++;
            Timber.v("HR %d received - Total : %d", heartRate, counter);
            Intent broadcastIntent = new Intent("no.ble.android.hrservice.data");
            broadcastIntent.putExtra("no.nordicsemi.android.nrftoolbox.EXTRA_DEVICE", device);
            broadcastIntent.putExtra(HRService.EXTRA_DATA, new HRRecordReceiveEvent(device, heartRate, contactDetected, energyExpanded, rrIntervals));
            final Context currentContext = mContext.get();

            if (currentContext != null) {
                LocalBroadcastManager.getInstance(currentContext)
                    .sendBroadcast(broadcastIntent);
            }
        }
    };

    /** Reports the battery level as the broadcast the heart rate source listens for. */
    private final BatteryLevelDataCallback mBatteryCallback = new BatteryLevelDataCallback() {
        @Override
        public void onBatteryLevelChanged(BluetoothDevice device, int batteryLevel) {
            Intent broadcastIntent = new Intent(HRService.BROADCAST_BATTERY_LEVEL);
            broadcastIntent.putExtra("EXTRA_BATTERY_LEVEL", batteryLevel);
            final Context currentContext = mContext.get();

            if (currentContext != null) {
                LocalBroadcastManager.getInstance(currentContext)
                    .sendBroadcast(broadcastIntent);
            }
        }
    };

    ErgoBLEManager(Context applicationContext, Handler handler) {
        super(applicationContext, handler);
        mContext = new WeakReference<>(applicationContext);
        Timber.i("ErgoBLEManager instance created: %d", this.hashCode());
    }

    @Override
    protected BleManagerGattCallback getGattCallback() {
        Timber.d("Gatt callbacks requested ");
        return new HRManagedCallback();
    }

    void attachDataCallback(HeartRateMeasurementDataCallback callback) {
        mDataCallback = callback;
    }

    /**
     * GATT callbacks for the heart rate manager.
     */
    class HRManagedCallback extends BleManagerGattCallback {

        /**
         * Called when the device is connected and the required services are discovered.
         * Registers the measurement callback and enables notifications.
         */
        @Override
        protected void initialize() {
            super.initialize();
            // NOTE: The order of instructions is important.
            Timber.i("Initializing");

            // Set before notifications are enabled so the first notification already has a
            // handler. mDataCallback is read at this point.
            setNotificationCallback(mHeartrateCharacteristic)
                .with(mDataCallback);

            enableNotifications(mHeartrateCharacteristic)
                .enqueue();

            // The battery level is read once and then followed by notifications.
            if (mBatteryLevelCharacteristic != null) {
                setNotificationCallback(mBatteryLevelCharacteristic)
                    .with(mBatteryCallback);
                readCharacteristic(mBatteryLevelCharacteristic)
                    .with(mBatteryCallback)
                    .enqueue();
                enableNotifications(mBatteryLevelCharacteristic)
                    .enqueue();
            }
        }

        /**
         * Checks whether the device offers the Heart Rate service and stores its
         * measurement characteristic.
         *
         * @param gatt the Gatt object containing all discovered services and characteristics
         *             of the device.
         * @return True when the device has the Heart Rate service, false otherwise.
         */
        @Override
        protected boolean isRequiredServiceSupported(BluetoothGatt gatt) {
            // Runs before initialize and supplies the characteristic that initialize uses. Support
            // depends on the service alone, so a missing measurement characteristic leaves the
            // field null.
            final BluetoothGattService service = gatt.getService(HR_SERVICE_UUID);
            final boolean supported = service != null;
            if (service != null) {
                mHeartrateCharacteristic = service.getCharacteristic(HEART_RATE_MEASUREMENT_CHARACTERISTIC_UUID);
            }
            Timber.i("Device does support HR %b", supported);
            return supported;
        }

        /**
         * The Battery service is optional; without it no battery level is reported.
         */
        @Override
        protected boolean isOptionalServiceSupported(BluetoothGatt gatt) {
            final BluetoothGattService service = gatt.getService(BATTERY_SERVICE_UUID);
            mBatteryLevelCharacteristic = service != null ? service.getCharacteristic(BATTERY_LEVEL_CHARACTERISTIC_UUID) : null;
            return mBatteryLevelCharacteristic != null;
        }

        /**
         * Called when the device has invalidated the services it offered.
         */
        @Override
        protected void onServicesInvalidated() {
            Timber.i("Services invalidated");
        }

        /**
         * Called when the device has disconnected. Reports to the fail receiver, if any,
         * and releases the characteristic.
         */
        @Override
        protected void onDeviceDisconnected() {
            Timber.d("Device has disconnected");
            // The receiver is optional. It is notified before the characteristic is cleared.
            if (mFailReceiver != null)
                mFailReceiver.disconnectReport();

            // Cleared so each connection must pick it up again in isRequiredServiceSupported.
            mHeartrateCharacteristic = null;
            mBatteryLevelCharacteristic = null;
        }
    }

    public interface FailReceiver {
        void disconnectReport();
    }

    /**
     * Only one receiver is kept. A new call replaces it, and null stops reports.
     */
    public void setFailReceiver(FailReceiver failReceiver) {
        mFailReceiver = failReceiver;
    }

    /**
     * Standard 16-bit Bluetooth UUIDs on the base UUID: 0x180D is the Heart Rate service, 0x2A38
     * is Body Sensor Location and 0x2A37 is Heart Rate Measurement.
     */
    static final UUID HR_SERVICE_UUID = UUID.fromString("0000180D-0000-1000-8000-00805f9b34fb");
    private static final UUID BODY_SENSOR_LOCATION_CHARACTERISTIC_UUID = UUID.fromString(
        "00002A38-0000-1000-8000-00805f9b34fb");
    final static UUID
        HEART_RATE_MEASUREMENT_CHARACTERISTIC_UUID = UUID.fromString("00002A37-0000-1000-8000-00805f9b34fb");
    /** 0x180F is the Battery service and 0x2A19 its Battery Level. */
    static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    static final UUID BATTERY_LEVEL_CHARACTERISTIC_UUID = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");
}
