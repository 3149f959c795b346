/*
 * Shows the state of the active heart rate source on a settings screen and lets the user
 * disconnect it, pair it and choose its per-device connection mode. onCreateView builds the views
 * and reads the current source from the application's HeartRateMonitor. After that, sticky
 * EventBus events received while registered in onResume push live bpm, battery and connection
 * state into those views. A self-rescheduling UIUpdater, posted on the shared UI handler, checks
 * once a second whether auto-connect is on and shows either the mode radio group or a disabled
 * notice. onPause stops both the event subscription and this polling.
 */
package de.zalnenia.frontend.activities.settings.heartrate;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.heartrate.HeartRateMonitor;
import de.zalnenia.backend.hardware.heartrate.HrPhase;
import de.zalnenia.backend.hardware.heartrate.HrSource;
import de.zalnenia.backend.hardware.heartrate.events.HrBatteryEvent;
import de.zalnenia.backend.hardware.heartrate.events.HrStateEvent;
import de.zalnenia.backend.hardware.heartrate.events.HrValueEvent;
import de.zalnenia.backend.hardware.heartrate.hr.ExtendedBluetoothDevice;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.logging.database.BLEDevicesTable;
import de.zalnenia.backend.logging.database.BLEDevicesTableHelper;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.custumviews.Bubble;
import de.zalnenia.frontend.custumviews.DialogHeader;
import de.zalnenia.frontend.custumviews.MultiLineBubbleTable;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class HeartRateMonitorConnectedFragment extends Fragment implements View.OnClickListener {
    static final String TAG = "HeartRateMonitorCon...";
    private DialogHeader dialogHeader;
    public TextView mHeartRateView;
    public TextView mBatteryLevelView;
    private TextView mDeviceNameView;
    private ViewSwitcher mViewSwitcher;
    private RadioGroup mGroup;
    private RadioButton mRBAuto, mRBNotify, mRBNothing;
    private TextView mFeatureDisabledTextView;

    /*
     * We want to remember the name in case a hr source looses it
     */
    private String mLastKnownDeviceName;
    /**
     * Shared UI handler obtained in onCreate; onResume posts mUIUpdaterRunnable on it and onPause
     * clears it, so onCreate must have run before the first resume.
     */
    private Handler mUIUpdater;

    /**
     * Checks the auto-connect flag and reschedules itself every 1000 ms. It holds the fragment
     * only weakly, so a pending post does not keep a destroyed fragment alive, and it stops
     * rescheduling once the fragment has been collected.
     */
    private static class UIUpdater implements Runnable {
        private final WeakReference<HeartRateMonitorConnectedFragment> mRef;

        @Override
        public void run() {
            HeartRateMonitorConnectedFragment fragment = mRef.get();
            if (fragment == null) {
                return;
            }
            HeartRateMonitor hrm = ErgoApplication.getHeartRateMonitor();

            // The views stay null until initRadioSection has run, and the monitor may be absent;
            // the visibility update is skipped then, but the loop still reschedules.
            if (fragment.mGroup != null && fragment.mFeatureDisabledTextView != null && hrm != null) {
                if (hrm.isAutoConnectEnabled()) {
                    fragment.mGroup.setVisibility(View.VISIBLE);
                    fragment.mFeatureDisabledTextView.setVisibility(View.GONE);
                } else {
                    fragment.mGroup.setVisibility(View.GONE);
                    fragment.mFeatureDisabledTextView.setVisibility(View.VISIBLE);
                }
            }
            // Reschedules whatever happened above, so only the handler cleanup in onPause ends the
            // loop.
            fragment.mUIUpdater.postDelayed(fragment.mUIUpdaterRunnable, 1000);
        }

        UIUpdater(HeartRateMonitorConnectedFragment fragment) {
            mRef = new WeakReference<>(fragment);
        }
    }

    private UIUpdater mUIUpdaterRunnable;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUIUpdater = DefaultExecutorSupplier.getInstance().getUIHandler();
        mUIUpdaterRunnable = new UIUpdater(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hr_monitor_connected_fragment, container, false);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.connectedLayout);
        MultiLineBubbleTable mMultiLineBubbleTable = view.findViewById(R.id.multiLineBubbleTable1);

        mDeviceNameView = view.findViewById(R.id.connectedText);

        HeartRateMonitor hrm = ErgoApplication.getHeartRateMonitor();
        HrSource activeSource = null;
        if (hrm != null) {
            activeSource = hrm.getActiveSource();
        }
        // bd is only looked up for a source whose id is "ble" and stays null for any other source
        // or when there is no monitor. mExDevice is built from it, and the pair button and radio
        // settings do nothing while mExDevice is null.
        BluetoothDevice bd = null;

        if (hrm != null && activeSource != null && ("ble").equals(activeSource.id())) {
            bd = hrm.getConnectedDevice();
        }
        final ExtendedBluetoothDevice mExDevice = ExtendedBluetoothDevice.parse(bd);

        //sets the connected device
        updateDeviceName(activeSource, bd);

        //Get online hr and battery views
        mHeartRateView = view.findViewById(R.id.heart_rate);
        //just set default settings
        mHeartRateView.setText(String.format(Locale.ENGLISH, "%s -", getString(R.string.heart)));
        mBatteryLevelView = view.findViewById(R.id.battery_rate);

        CheckBox btn = view.findViewById(R.id.autoConnectBtn);
        btn.setChecked(hrm != null && hrm.isAutoConnectEnabled());
        // Toggles the flag held by the monitor rather than reading the checkbox state, then
        // refreshes the mode buttons; nothing happens without a monitor.
        ErgoOnClickListener listener = new ErgoOnClickListener("enable-auto-connect") {
            @Override
            public void onClickEvent(View v) {
                HeartRateMonitor hrm = ErgoApplication.getHeartRateMonitor();
                if (hrm == null) {
                    return;
                }
                hrm.setAutoConnectEnabled(!hrm.isAutoConnectEnabled());
                onAutoConnectionStateChange(hrm.isAutoConnectEnabled());

            }
        };
        btn.setOnClickListener(listener);
        TextView textView = view.findViewById(R.id.enableAutoConnect);
        textView.setText(getString(R.string.heart_rate_auto_connect));
        // For a BLE source the device is forgotten by the MAC held in activeItemId, with null
        // replaced by an empty string. For any other source the user's stored BLE device row is
        // deleted when a user manager exists, and the monitor just disconnects.
        Bubble hrDisconnectBtn = new Bubble(ErgoApplication.getCurrentActivity().getApplicationContext(), getString(R.string.disconnect), R.drawable.icon_broken_heart);
        hrDisconnectBtn.setOnClickListener(new ErgoOnClickListener("disconnect-hr") {
            @Override
            public void onClickEvent(View v) {
                HeartRateMonitor hrm = ErgoApplication.getHeartRateMonitor();
                if (hrm == null) {
                    return;
                }
                HrSource activeSource = hrm.getActiveSource();

                if (activeSource != null && ("ble").equals(activeSource.id())) {
                    String macAddress = activeSource.activeItemId();
                    if (macAddress == null) {
                        macAddress = "";
                    }
                    hrm.forgetDevice("ble", macAddress);
                } else {
                    // remove the user's device from the logging db
                    if (ErgoApplication.getUserManager() != null)
                        new BLEDevicesTableHelper(getActivity().getApplicationContext()).deleteUsersDevice(ErgoApplication.getUserManager().getIfisUser());
                    hrm.disconnect();
                }
            }
        });
        mMultiLineBubbleTable.addBubble(hrDisconnectBtn);
        final Bubble bondingButton = new Bubble(ErgoApplication.getCurrentActivity().getApplicationContext(), "pair", R.drawable.icon_check_green);
        // Starts pairing, then relabels from isPaired as read right after that call; the label at
        // creation is set below from the state at that time.
        bondingButton.setOnClickListener(new ErgoOnClickListener("bonding-button-hrm-connect-frag") {

            @Override
            public void onClickEvent(View carloadingText) {
                if (mExDevice == null) {
                    return;
                }

                mExDevice.startPairingProcess();
                if (mExDevice.isPaired()) {
                    bondingButton.setText("Unpair");
                } else {
                    bondingButton.setText("Pair");
                }
            }
        });

        if (mExDevice != null && mExDevice.isPaired()) {
            bondingButton.setText("Unpair");
        }
        mMultiLineBubbleTable.addBubble(bondingButton);

        updateHeaderIconAndFunction(view);

        // Must run after the views are inflated; it fills mGroup and mFeatureDisabledTextView,
        // which the UIUpdater waits for.
        initRadioSection(view, mExDevice);

        return view;
    }

    /**
     * Resolves the label for the active source. For BLE it tries, in order, the stored name for bd
     * from the device table and the adapter name of bd, then, by the MAC in activeItemId, the
     * stored name and the adapter name of that remote device. An exception from the adapter
     * lookup, such as an invalid address, leaves the name unresolved, and parseName turns the
     * result into the display name. Other sources use their metadata display name. With no source,
     * "-" is shown and mLastKnownDeviceName is left alone.
     */
    private void updateDeviceName(HrSource activeSource, BluetoothDevice bd) {

        if (mDeviceNameView == null) {
            return;
        }

        String deviceName;

        if (activeSource != null && ("ble").equals(activeSource.id())) {
            String name = null;

            if (bd != null) {
                name = BLEDevicesTableHelper.getName(bd);
                if (name == null)
                    name = bd.getName();
            }

            if (name == null || name.isEmpty()) {
                if (activeSource.activeItemId() != null) {
                    try {
                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        if (adapter != null) {
                            BluetoothDevice remoteDevice = adapter.getRemoteDevice(activeSource.activeItemId());
                            name = BLEDevicesTableHelper.getName(remoteDevice);
                            if (name == null) {
                                try {
                                    name = remoteDevice.getName();
                                } catch (Exception e) {
                                    // leave the name unresolved
                                }
                            }
                        }
                    } catch (Exception e) {
                        // leave the name unresolved
                    }
                }
            }

            deviceName = HeartRateMonitor.parseName(name);
        } else {
            if (activeSource == null) {
                mDeviceNameView.setText(String.format(Locale.ENGLISH, "%s: -", getString(R.string.device_name)));
                return;
            } else {
                deviceName = activeSource.meta().displayName;
            }
        }
        // A "no name" result is replaced by the last real name seen, so a source that briefly
        // loses its name keeps its label. For example, after "HRM-1" has been shown, a later "no
        // name" still shows "HRM-1". Before any real name is seen, "no name" is shown.
        if (!("no name").equals(deviceName)) {
            mLastKnownDeviceName = deviceName;
        } else if (mLastKnownDeviceName != null) {
            deviceName = mLastKnownDeviceName;
        }
        mDeviceNameView.setText(String.format(Locale.ENGLISH, getString(R.string.connected_to), deviceName));
    }

    /**
     * Sticky, so registering in onResume delivers the last posted value at once instead of waiting
     * for the next reading. getString and getResources throw IllegalStateException once the
     * fragment is detached; that exception is caught and logged.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onHrValueEvent(HrValueEvent event) {
        if (event == null) {
            return;
        }
        try {
            if (mHeartRateView != null) {
                mHeartRateView.setText(String.format(Locale.ENGLISH, "%s %d", getString(R.string.heart), event.bpm));
                mHeartRateView.setTextColor(getResources().getColor(R.color.white));
            }
        } catch (IllegalStateException e) {
            Crashlytics.log("Tried to update hr but this view is gone");
        }
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onHrBatteryEvent(HrBatteryEvent event) {
        if (event == null) {
            return;
        }
        if (mBatteryLevelView != null) {
            mBatteryLevelView.setVisibility(View.VISIBLE);
            // The percent sign is passed to the resource string as a format argument rather than
            // being written into the resource.
            mBatteryLevelView.setText(getString(R.string.battery_value, event.percent, "%"));
        }
    }


    /**
     * Every state change resolves the name again with the new active source. A STALE phase dims
     * the bpm text to white_60 while the last value stays shown, and any other phase restores full
     * white.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onHrStateEvent(HrStateEvent event) {
        if (event == null) {
            return;
        }
        HeartRateMonitor hrm = ErgoApplication.getHeartRateMonitor();


        BluetoothDevice bd = null;
        if (hrm != null && event.active != null && ("ble").equals(event.active.id())) {
            bd = hrm.getConnectedDevice();
        }
        //update the name
        updateDeviceName(event.active, bd);

        if (mHeartRateView == null) {
            return;
        }

        // Adapt text color:
        int clr = (event.phase == HrPhase.STALE) ? getResources().getColor(R.color.white_60) : getResources().getColor(R.color.white);
        mHeartRateView.setTextColor(clr);
    }

    public void setBackground(BitmapDrawable bitmapDrawable) {
    }

    private void updateHeaderIconAndFunction(View view) {
        mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.settings_connected_switcher);
    }

    /**
     * Wires the connection-mode radio group for mExDevice. The stored settings check one button,
     * with auto taking priority over notify and notify over manual. When the settings cannot be
     * read no button is checked, so auto is checked and written back through applySetting. With no
     * device nothing is preset or saved.
     */
    private void initRadioSection(View view, final ExtendedBluetoothDevice mExDevice) {

        mRBAuto = view.findViewById(R.id.selection_type_auto);
        mRBNotify = view.findViewById(R.id.selection_type_notify);
        mRBNothing = view.findViewById(R.id.selection_type_manual);
        mGroup = view.findViewById(R.id.userSettingsRadioGroup);
        final RadioButton[] rb = {mRBAuto, mRBNotify, mRBNothing};
        mFeatureDisabledTextView = view.findViewById(R.id.tvFeatureDisabled);

        HeartRateMonitor hrm = ErgoApplication.getHeartRateMonitor();
        boolean autoConnect = hrm != null && hrm.isAutoConnectEnabled();
        // onAutoConnectionStateChange dereferences the three buttons, so they must be looked up
        // before this call.
        onAutoConnectionStateChange(autoConnect);

        if (mExDevice != null) {
            BLEDevicesTable.BLEUserSettings settings = mExDevice.getUserSettings();
            if (settings != null) {
                Timber.d("Trying to alter the radio group");
                if (settings.isAllowedAutoconnect()) {
                    mRBAuto.setChecked(true);
                } else if (settings.isAllowedNotification()) {
                    mRBNotify.setChecked(true);
                } else {
                    mRBNothing.setChecked(true);
                }
            } else {
                Timber.e("Failed to read current settings !!!!");
            }

            boolean isOneChecked = false;
            // The bound of 3 matches the three buttons in rb.
            for (int i = 0; i < 3; i++) {
                isOneChecked |= rb[i].isChecked();
            }

            if (!isOneChecked) {
                // Select auto selection if no constraints are set
                mRBAuto.setChecked(true);
                applySetting(mRBAuto.getId(), mExDevice);
            }

        } else {
            Timber.w("Y\u00f3u called init radio section with a null device!");
        }

        // The listener is attached only after the initial selection, so restoring the stored
        // choice does not write it back; a checkedId of -1 means the group was cleared.
        mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == -1) {
                    Timber.wtf("Nothing selected");
                } else {
                    applySetting(checkedId, mExDevice);
                }
            }
        });
    }

    /**
     * Creates default settings when the device has none and sets the flag matching the chosen
     * button; any other id changes no flag. The device is then persisted through
     * BLEDevicesTableHelper.applySettings either way.
     */
    private void applySetting(int checkedId, ExtendedBluetoothDevice mExDevice) {
        if (mExDevice == null) {
            Timber.w("Settings can not be altered for a null device!");
            return;
        }

        if (mExDevice.getUserSettings() == null) {
            mExDevice.setUserSettings(new BLEDevicesTable.BLEUserSettings(1));
        }

        switch (checkedId) {
            case R.id.selection_type_auto:
                mExDevice.getUserSettings().setAllowAutoconnect(true);
                break;
            case R.id.selection_type_manual:
                mExDevice.getUserSettings().setManual(true);
                break;
            case R.id.selection_type_notify:
                mExDevice.getUserSettings().setAllowNotification(true);
                break;
        }

        BLEDevicesTableHelper.applySettings(mExDevice);

    }

    /**
     * Sets the enabled state of the three mode buttons; it dereferences them, so it needs the
     * lookups done in initRadioSection first.
     */
    private void onAutoConnectionStateChange(boolean isOn) {

        if (isOn) {
            mRBNothing.setEnabled(true);
            mRBNotify.setEnabled(true);
            mRBAuto.setEnabled(true);
        } else {
            mRBNothing.setEnabled(true);
            mRBNotify.setEnabled(true);
            mRBAuto.setEnabled(true);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Timber.v("onResume()");
        // The isRegistered checks stop a repeated resume or pause from registering twice or
        // unregistering an unregistered subscriber. Registering delivers the sticky heart rate
        // events, and then the polling loop starts.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mUIUpdater.post(mUIUpdaterRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes every pending callback and message on this handler, which ends the UIUpdater
        // loop while the fragment is not in the foreground.
        mUIUpdater.removeCallbacksAndMessages(null);
        Timber.v("onPause()");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * Flips the ViewSwitcher between the connected layout and the heart rate settings view. Going
     * to settings redirects the dialog header's close button so that it switches back and restores
     * the header's own action; going back from settings restores that action directly.
     */
    @Override
    public void onClick(View v) {
        Timber.d("Clicked on extended options menu");
        if (mViewSwitcher == null) {
            return;
        }

        View childAt = mViewSwitcher.getCurrentView();

        if (childAt == null) {
            return;
        }

        switch (childAt.getId()) {
            case R.id.connectedLayout:
                mViewSwitcher.showNext();
                dialogHeader.overrideCloseBtnOnClickListener(new ErgoOnClickListener("close-header") {
                    @Override
                    public void onClickEvent(View button) {
                        dialogHeader.restoreOverride();
                        mViewSwitcher.showPrevious();
                    }
                });
                break;
            case R.id.hr_settings_view:
                mViewSwitcher.showPrevious();
                dialogHeader.restoreOverride();
                break;
        }
    }
}
