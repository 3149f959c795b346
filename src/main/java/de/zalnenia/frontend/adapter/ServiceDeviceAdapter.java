/*
 * Lists Bluetooth devices in a RecyclerView through a ListAdapter, which diffs each submitted list
 * with DIFF_CALLBACK and rebinds only rows that changed. Each bind fills in the name, address,
 * signal level, company and icon. The row is then marked connected if the device's flag says so or
 * if the system reports a connected low-energy GATT device with the same address. Taps and long
 * presses go to optional listeners, which get the item at the holder's current position at tap
 * time. The text color is read from resources once and then cached.
 */
package de.zalnenia.frontend.adapter;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import de.zalnenia.R;
import de.zalnenia.backend.hardware.heartrate.HeartRateMonitor;
import de.zalnenia.backend.hardware.heartrate.hr.ExtendedBluetoothDevice;

import java.util.List;
import java.util.Objects;

public class ServiceDeviceAdapter extends ListAdapter<ExtendedBluetoothDevice, ServiceDeviceAdapter.DeviceViewHolder> {

    private final Context mContext;
    private Integer primaryColor;


    /**
     * Two entries are the same row when their device addresses match. Only name, rssi and
     * isConnected count as content, so a change to any other field, such as fromHistory or the
     * company name, does not trigger a rebind on its own.
     */
    private static final DiffUtil.ItemCallback<ExtendedBluetoothDevice> DIFF_CALLBACK = new DiffUtil.ItemCallback<ExtendedBluetoothDevice>() {
        @Override
        public boolean areItemsTheSame(@NonNull ExtendedBluetoothDevice oldItem, @NonNull ExtendedBluetoothDevice newItem) {
            return oldItem.device.getAddress().equals(newItem.device.getAddress());
        }

        @Override
        public boolean areContentsTheSame(@NonNull ExtendedBluetoothDevice oldItem, @NonNull ExtendedBluetoothDevice newItem) {
            return Objects.equals(oldItem.name, newItem.name) &&
                    oldItem.rssi == newItem.rssi &&
                    oldItem.isConnected == newItem.isConnected;
        }
    };

    // Interfaces for click handling
    public interface OnItemClickListener {
        void onItemClick(ExtendedBluetoothDevice device, View view);
    }

    /**
     * The returned value decides whether the long press is consumed.
     */
    public interface OnItemLongClickListener {
        boolean onItemLongClick(ExtendedBluetoothDevice device, View view);
    }

    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public ServiceDeviceAdapter(Context context) {
        super(DIFF_CALLBACK);
        this.mContext = context;
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_item_service, parent, false);
        return new DeviceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
        ExtendedBluetoothDevice device = getItem(position);
        holder.bind(device, getPrimaryColor());

    }

    // Color handling with caching
    private int getPrimaryColor() {
        // Resolved on first use and cached for every later bind, so a color change after that
        // point is not picked up.
        if (primaryColor == null) {
            primaryColor = mContext.getResources().getColor(R.color.black);
        }
        return primaryColor;
    }

    // Listener setters
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    /** View holder for a single device row */
    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final TextView address;
        private final ImageView rssi;
        private final ImageView icon;
        private final TextView company;
        private final TextView lastConnTextView;
        private final RelativeLayout rowLayout;

        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            address = itemView.findViewById(R.id.address);
            rssi = itemView.findViewById(R.id.rssi);
            icon = itemView.findViewById(R.id.imageView);
            company = itemView.findViewById(R.id.companyname_view);
            lastConnTextView = itemView.findViewById(R.id.lastConnected);
            rowLayout = itemView.findViewById(R.id.item_row_background);
        }

        public void bind(final ExtendedBluetoothDevice device, int primaryColor) {
            // Handle device name
            String deviceName = (device.name != null) ? device.name : mContext.getString(R.string.unknown_device);

            name.setText(HeartRateMonitor.parseName(deviceName));

            name.setTextColor(primaryColor);
            address.setTextColor(primaryColor);

            address.setText(device.device.getAddress());

            // Devices from history with rssi -1000 have no live signal reading, so the signal icon
            // and company name are hidden.
            if (device.fromHistory && device.rssi == -1000) {
                this.rssi.setVisibility(View.GONE);
                company.setVisibility(View.GONE);
            } else {
                // Maps an RSSI between -127 and +20 dBm onto the drawable level range 0 to 100.
                // For example, -60 dBm gives 100 × 67 / 147 ≈ 45.6, which truncates to level 45.
                int rssiLevel = (int) (100.0f * (127.0f + device.rssi) / (20f + 127f));
                this.rssi.setImageLevel(rssiLevel);
                this.rssi.setVisibility(View.VISIBLE);

                String companyName = device.getCompanyName();
                if (companyName != null && !companyName.trim().isEmpty()) {
                    company.setText(companyName);
                    company.setVisibility(View.VISIBLE);
                } else {
                    company.setVisibility(View.GONE);
                }
            }

            // Icon selection logic
            BluetoothDevice bluetoothDevice = device.device;
            BluetoothClass bluetoothClass = bluetoothDevice.getBluetoothClass();

            // The audio-service check runs first, so an audio device that also passes the device
            // check still gets the loudspeaker icon.
            if (bluetoothClass != null && bluetoothClass.hasService(BluetoothClass.Service.AUDIO)) {
                icon.setImageResource(R.drawable.ic_loudspeakers);
            } else if(device.isAugleticsEightDevice()){
                icon.setImageResource(R.drawable.hr_logo);
            } else {
                icon.setImageResource(R.drawable.ic_heart_monitor_devices);
            }

            // Resets the background and label to the disconnected look, because a recycled row may
            // still show a previous device's connected state.
            rowLayout.setBackgroundResource(R.drawable.white_opacity_box_rounded);

            lastConnTextView.setText(R.string.connect);

            // View state updates
            refreshViewAfterConnection(device, rowLayout, address, lastConnTextView);
            // Runs after the flag check, so either the flag or a live GATT connection can switch
            // the row to connected. Neither step ever switches it back.
            fetchBleDevices(device, rowLayout, address, lastConnTextView);

            // Set click listeners with position validation
            itemView.setOnClickListener(view -> {
                if (clickListener != null) {
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        clickListener.onItemClick(getItem(pos), view);
                    }
                }
            });

            itemView.setOnLongClickListener(view -> {
                if (longClickListener != null) {
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        return longClickListener.onItemLongClick(getItem(pos), view);
                    }
                }
                // Returning false leaves the long press unconsumed when no listener is set.
                return false;
            });
        }

        // Extracted method for view refresh logic
        private void refreshViewAfterConnection(ExtendedBluetoothDevice device, RelativeLayout layout,
                                                TextView address, TextView button) {
            if (device.isConnected) {
                updateViewToConnected(layout, address, button);
            }
        }

        // Extracted BLE device fetching logic
        private void fetchBleDevices(ExtendedBluetoothDevice selectedDevice, RelativeLayout layout,
                                     TextView address, TextView button) {
            // The system service is queried on every bind; if it is unavailable, only the
            // isConnected flag decides the connected look.
            BluetoothManager btManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (btManager == null) return;

            List<BluetoothDevice> bleDevices = btManager.getConnectedDevices(BluetoothProfile.GATT);
            for (BluetoothDevice device : bleDevices) {
                if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE &&
                        device.getAddress().equals(selectedDevice.device.getAddress())) {
                    updateViewToConnected(layout, address, button);
                }
            }
        }

        // Extracted view update logic
        private void updateViewToConnected(RelativeLayout layout, TextView address, TextView button) {
            // Switches to the connected background, turns the action label into "disconnect" and
            // replaces the address text with the "connected" string.
            layout.setBackgroundResource(R.drawable.white_opacity_box_rounded_connected);
            button.setText(layout.getContext().getString(R.string.disconnect));
            address.setText(layout.getContext().getString(R.string.connected));
        }
    }
}
