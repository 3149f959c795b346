/*
 * Backs a two-section heart-rate device list: remembered devices (historical or bonded) on top,
 * and devices found by BLE scans below, with an optional virtual Apple Watch row and a placeholder
 * row when nothing else is nearby. Callers fill the top list with addBondedDevices or
 * addHistoricalDevices. Each scan then runs markScanStart, one or more update batches, and
 * expireUnverifiedNearby, which sets RSSI -1000 on remembered devices the scan did not report.
 * getCount, getItem and getItemViewType each compute the same position layout from the two list
 * sizes and the watch token flag, so they must change together. getView picks the history or
 * bonded rendering path from modeHistory.
 */
package de.zalnenia.frontend.activities.settings.heartrate;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.bluetooth.BluetoothSIGMembers;
import de.zalnenia.backend.hardware.heartrate.HeartRateMonitor;
import de.zalnenia.backend.hardware.heartrate.hr.ExtendedBluetoothDevice;
import de.zalnenia.backend.logging.database.BLEDevicesTableHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

import timber.log.Timber;

/**
 * With H remembered devices the rows are: 0 top title, 1..H remembered devices, H+1 the "not
 * bonded" title, H+2 the watch row when a token is present, then nearby devices or one
 * placeholder. With H = 0 the top title and its block disappear, and position 0 is the "not
 * bonded" title.
 */
class DeviceListAdapter extends BaseAdapter{

    /**
     * elements of the list
     */
    private final ArrayList<ExtendedBluetoothDevice> mListHistoryValues;
    /**
     * mListValues only receives scan results that match no entry in either list, and clearDevices
     * empties it. The top list is only appended to and is shrunk only by removeItem.
     */
    private final ArrayList<ExtendedBluetoothDevice> mListValues;

    /**
     * list row types
     */
    private final static int TYPE_TITLE = 0;
    private final static int TYPE_ITEM  = 1;
    private final static int TYPE_EMPTY = 2;
    /**
     * getViewTypeCount returns 4, and Android's ListView requires each view type to lie in
     * 0..count-1, so a new row type also needs that count raised.
     */
    private final static int TYPE_APPLE_WATCH = 3;

    /**
     * Apple Watch row state. The row is shown while a token is present;
     * the visible subtitle depends on the active/sync flags.
     */
    private boolean mAppleWatchHasToken;
    private boolean mAppleWatchActive;
    private boolean mAppleWatchShouldStartSyncWorkout;

    /**
     * view variables
     */
    private final Context mContext;
    /**
     * The colours are held as Integer so that null means not yet resolved; the getters below fill
     * them on first use.
     */
    private Integer primaryColor;
    private Integer secondaryColor;
    /**
     * Persists names of scanned devices through insertOrUpdateName, and clearDevices prunes it
     * with deleteOldEntries.
     */
    private final BLEDevicesTableHelper mBLEHelper;

    /**
     * if true the history of devices is displayed, otherwise the bonded devices
     */
    private boolean modeHistory = false;

    /**
     * MAC addresses of devices reported by the most recent scan batch.
     * Devices in the history list whose addresses are NOT in this set were
     * not found nearby during the last scan and will be marked as expired.
     */
    private final HashSet<String> mSeenInCurrentScan = new HashSet<>();


    public DeviceListAdapter(final Context context) {
        super();
        this.mListHistoryValues = new ArrayList<>();
        this.mListValues = new ArrayList<>();
        this.mContext = context;
        this.mBLEHelper = new BLEDevicesTableHelper(mContext);
    }

    /**
     * Uses the system display density and truncates, e.g. 10 dp at density 2.75 gives 27.5, which
     * becomes 27 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Appends to the top list without clearing it and without touching modeHistory, so calling it
     * again adds the same devices again. The device whose address matches the connecting
     * controller's MAC, compared ignoring case, is left out.
     */
    public void addBondedDevices(final Set<BluetoothDevice> devices){
        List<ExtendedBluetoothDevice> recentlyConnected = mListHistoryValues;
        for (BluetoothDevice device: devices) {
            if(device != null && device.getAddress() != null && device.getAddress().equalsIgnoreCase(
                    ErgoApplication.getHardware().getBackgroundThread().getConnectingController().getMacAddress())){
                Timber.d("Filtered device with MAC %s and name %s", device.getAddress(), device.getName());
                continue;
            }

            recentlyConnected.add(new ExtendedBluetoothDevice(device));
        }
        notifyDataSetChanged();
    }

    /**
     * Switches rendering to the history path; nothing in this class sets modeHistory back to
     * false.
     */
    public void addHistoricalDevices(final Collection<ExtendedBluetoothDevice> devices){
        modeHistory = true;
        List<ExtendedBluetoothDevice> recentlyConnected = mListHistoryValues;
        recentlyConnected.addAll(devices);
        notifyDataSetChanged();
    }

    /**
     * update the view with new devices
     * @param results the list of new devices
     */
    public void update(final List<ScanResult> results){
        // For each result the MAC is recorded for expiry, then the device is either added as new
        // nearby or refreshed in place. A single notifyDataSetChanged follows the whole batch.
        Timber.d("Received device list update !!! len = %d", results == null ? 0 : results.size());
        for (final ScanResult result : results){
            try {
                Timber.d("Checking Nearby device %s", result.getDevice().getAddress());
            } catch (Exception e) {
                Timber.e(e, "failed to log device info ");
            }
            String mac = result.getDevice().getAddress();
            // The MAC is recorded before matching, so hits on history entries count as seen too;
            // expireUnverifiedNearby reads this set.
            mSeenInCurrentScan.add(mac);

            // History is searched first, so a remembered device that shows up in a scan stays in
            // the top section, and only its fields are refreshed.
            ExtendedBluetoothDevice device = findDevice(result);
            if (device == null) {
                // New device found nearby — add it to the nearby list and persist it
                ExtendedBluetoothDevice newEntry = new ExtendedBluetoothDevice(result);
                mListValues.add(newEntry);
                mBLEHelper.insertOrUpdateName(newEntry);
            } else {
                // Already seen device — update its fields and persist only when the name changed
                String newName = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
                // A missing old name counts as a change. A scan with no name while an old name
                // exists also counts, because equalsIgnoreCase(null) is false, and the stored name
                // then becomes null. Differences only in letter case do not count.
                boolean nameChanged = device.name == null
                    ? true
                    : !device.name.equalsIgnoreCase(newName);
                device.name = newName;
                // Writing a fresh RSSI lifts a history entry out of the -1000 expired state, so
                // the renderers show it as nearby again.
                device.rssi = result.getRssi();
                device.setCompanyName(BluetoothSIGMembers.parse(result));
                Timber.d("Updated company name to %s", device.getCompanyName());
                if (nameChanged) {
                    mBLEHelper.insertOrUpdateName(device);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the first entry whose matches accepts the scan result, checking history then nearby;
     * null means the device is new.
     */
    private ExtendedBluetoothDevice findDevice(final ScanResult device) {
        for (ExtendedBluetoothDevice d : mListHistoryValues) {
            if (d.matches(device)) return d;
        }
        for (ExtendedBluetoothDevice d : mListValues) {
            if (d.matches(device)) return d;
        }
        return null;
    }

    /**
     * clear the nearby devices and delete old entries from the database
     */
    public void clearDevices(){
        // Only the nearby section is emptied; remembered devices and their RSSI values stay.
        mListValues.clear();

        if(mBLEHelper != null)
            mBLEHelper.deleteOldEntries();

        notifyDataSetChanged();
    }

    /**
     * Returns early when all three flags equal the stored ones, so repeated identical updates
     * cause no redraw.
     */
    public void setAppleWatchState(boolean hasToken, boolean isActive, boolean shouldStartSyncWorkout) {
        Timber.i("[AW-Diag] DeviceListAdapter.setAppleWatchState: hasToken=%b isActive=%b shouldSync=%b | prev hasToken=%b prevActive=%b prevSync=%b",
                hasToken, isActive, shouldStartSyncWorkout,
                mAppleWatchHasToken, mAppleWatchActive, mAppleWatchShouldStartSyncWorkout);
        if (mAppleWatchHasToken == hasToken
                && mAppleWatchActive == isActive
                && mAppleWatchShouldStartSyncWorkout == shouldStartSyncWorkout) {
            Timber.d("[AW-Diag] DeviceListAdapter.setAppleWatchState: unchanged — skip notifyDataSetChanged");
            return;
        }
        mAppleWatchHasToken = hasToken;
        mAppleWatchActive = isActive;
        mAppleWatchShouldStartSyncWorkout = shouldStartSyncWorkout;
        Timber.i("[AW-Diag] DeviceListAdapter: Apple Watch row %s | listCount=%d bleHistory=%d bleScan=%d",
                hasToken ? "VISIBLE" : "HIDDEN", getCount(),
                mListHistoryValues.size(), mListValues.size());
        notifyDataSetChanged();
    }

    /** Called at scan start to clear the per-scan MAC set. */
    public void markScanStart() {
        // Must run before the update calls of a scan; otherwise MACs from earlier scans stay in
        // the set and keep absent history devices from expiring.
        mSeenInCurrentScan.clear();
    }

    /**
     * Mark all history-list devices that were NOT seen in the current scan
     * as expired (RSSI = -1000).
     */
    public void expireUnverifiedNearby() {
        // -1000 is the value both renderers test to treat a device as not nearby. Entries already
        // at -1000 are skipped, so changed is true, and a redraw happens, only when a new device
        // expires.
        boolean changed = false;
        for (ExtendedBluetoothDevice d : mListHistoryValues) {
            // Only the history list is checked; nearby entries are never expired here.
            if (d.rssi != -1000 && !mSeenInCurrentScan.contains(d.device.getAddress())) {
                d.rssi = -1000;
                changed = true;
            }
        }
        if (changed) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Example: H = 2, token present, N = 3 gives 1 + 2 + 1 + 1 + 3 = 8 rows. The placeholder
        // counts only when N is 0 and no watch row exists. With H = 0 the second title and history
        // block drop out, e.g. no token and N = 0 gives 1 + 1 = 2 (title and placeholder).
        int count = 1 + mListHistoryValues.size() + (mAppleWatchHasToken ? 1 : 0) + 1 + (mListValues.isEmpty() && !mAppleWatchHasToken ? 1 : mListValues.size());
        if(mListHistoryValues.isEmpty())
            return 1 + (mAppleWatchHasToken ? 1 : 0) + (mListValues.isEmpty() && !mAppleWatchHasToken ? 1 : mListValues.size());
        return count;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled per row, which keeps titles and the
        // placeholder from being clickable.
        return false;
    }

    @Override
    public Object getItem(final int position) {
        // With no remembered devices, position 0 is the "not bonded" title and nearby rows start
        // at 1, or at 2 with a watch row.
        if (mListHistoryValues.isEmpty()){
            if(position == 0){
                return R.string.scanner_subtitle_not_bonded;
            }

            // history list is empty -> Apple Watch row sits at index 1 right under the
            // "not bonded" title
            if (mAppleWatchHasToken && position == 1) {
                return new VirtualHrListItem(mAppleWatchHasToken, mAppleWatchActive, mAppleWatchShouldStartSyncWorkout);
            }

            // here we need a check if we have nearby devices or not. if not the dummy item is needed
            if (mListValues.isEmpty()){
                // no entry for dummy
                return null;
            } else {
                // Example: token present, position 2 gives index 2 - 1 - 1 = 0.
                int idx = position - 1 - (mAppleWatchHasToken ? 1 : 0);
                return mListValues.get(idx);
            }
        }
        if(position == 0){
            // The top title names the section by mode: historical devices or bonded devices.
            return modeHistory ? R.string.historical_devices : R.string.scanner_subtitle_bonded;
        }

        // Apple Watch virtual row sits right below the "not bonded" subtitle
        if (mAppleWatchHasToken) {
            // appleWatchIndex is the second title's position H + 1, so the watch row is H + 2, the
            // same spot getItemViewType uses.
            int appleWatchIndex = mListHistoryValues.size() + 1;
            if (position == appleWatchIndex + 1) {
                return new VirtualHrListItem(mAppleWatchHasToken, mAppleWatchActive, mAppleWatchShouldStartSyncWorkout);
            }
        }

        // Positions 1..H map to history index position - 1.
        if(position < mListHistoryValues.size() + 1){
            int idx = position - 1;
            // list item
            return mListHistoryValues.get(idx);
        } else if(position == mListHistoryValues.size() + 1) {
            // title subtitle
            return R.string.scanner_subtitle_not_bonded;
        } else {
            // The placeholder position has no item; the TYPE_EMPTY renderer never reads it.
            if (mListValues.isEmpty()){
                // no entry for dummy
                return null;
            } else {
                // Skips the top title, H history rows, the second title and the watch row if
                // present, e.g. H = 2, token present, position 5 gives 5 - 1 - 2 - 1 - 1 = 0.
                int idx = position - 1 - mListHistoryValues.size() - 1 - (mAppleWatchHasToken ? 1 : 0);
                return mListValues.get(idx);
            }
        }
    }

    @Override
    public boolean isEnabled(final int position) {
        int type = getItemViewType(position);
        // the Apple Watch row is only clickable when it carries a token
        if (type == TYPE_APPLE_WATCH) {
            Object apItem = getItem(position);
            // The row is enabled only when getItem returns a watch item whose hasToken flag is
            // set.
            return (apItem instanceof VirtualHrListItem) && ((VirtualHrListItem) apItem).hasToken;
        }
        // only item rows are clickable
        return getItemViewType(position) == TYPE_ITEM;
    }

    @Override
    public long getItemId(final int position) {
        // The id is the position itself, so it moves when rows are added or removed and does not
        // identify a device.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(final int position) {
        if (position == 0) {
            return TYPE_TITLE;
        }

        if (!mListHistoryValues.isEmpty() && (position == mListHistoryValues.size() + 1)) {
            return TYPE_TITLE;
        }

        // The watch row sits at 1 under the lone title, or at H + 2 under the second title.
        int appleWatchPos = mListHistoryValues.isEmpty() ? 1 : mListHistoryValues.size() + 2;
        if (mAppleWatchHasToken && position == appleWatchPos) {
            return TYPE_APPLE_WATCH;
        }

        // Mirror the isEmpty() check used in getItem and getCount: when the nearby list is
        // empty, the last row is a placeholder (TYPE_EMPTY), not a nearby device, so it
        // must not be clickable.
        if (position == getCount() - 1 && mListValues.isEmpty() && !mAppleWatchHasToken) {
            // Only the last row becomes the placeholder, and only when the nearby list is empty
            // and there is no watch row; this matches the count getCount adds for it.
            return TYPE_EMPTY;
        }

        return TYPE_ITEM;
    }

    @Override
    public View getView(int position, final View oldView, final ViewGroup parent) {
        // The mode is read on every call, so after addHistoricalDevices all rows, recycled ones
        // included, use the history path.
        if (modeHistory) {return getViewModeHistory(position, oldView, parent); }
        return getViewModeBonded(position, oldView, parent);
    }

    private String appleWatchSubtitle(VirtualHrListItem item) {
        // Only show "tap to connect" when the watch is active and a sync workout should start
        if (item.isActive && item.shouldStartSyncWorkout) {
            return mContext.getString(R.string.remote_hr_tap_to_connect);
        }
        // The hint is shown in every other case, including an active watch with no sync workout
        // requested.
        return mContext.getString(R.string.remote_hr_device_list_hint);
    }

    private View getViewModeBonded(int position, final View oldView, final ViewGroup parent) {
        View rowView = oldView;
        // init inflater
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Each branch relies on ListView handing back an old row of the same view type, so the
        // casts of the recycled view and of its tag hold.
        switch (getItemViewType(position)) {
            case TYPE_ITEM:
                // row is only inflated, if oldview is null
                if (rowView == null) {
                    rowView = inflater.inflate(R.layout.hr_device_list_row, parent, false);
                    // the view holder
                    ViewHolder holder = new ViewHolder();
                    // elements of the view holder
                    holder.name = (TextView) rowView.findViewById(R.id.name);
                    holder.address = (TextView) rowView.findViewById(R.id.address);
                    holder.rssi = (ImageView) rowView.findViewById(R.id.rssi);
                    holder.icon = (ImageView) rowView.findViewById(R.id.imageView);


                    rowView.setTag(holder);
                }

                // The cast holds because getItem returns a device for every TYPE_ITEM position.
                ExtendedBluetoothDevice item = (ExtendedBluetoothDevice)getItem(position);
                ViewHolder holder = (ViewHolder) rowView.getTag();

                String deviceName = item.name;
                // A missing name falls back to the localized "unknown device" string before it
                // passes through parseName.
                holder.name.setText(HeartRateMonitor.parseName(deviceName != null ? deviceName : mContext.getString(R.string.unknown_device)));
                holder.address.setText(item.device.getAddress());

                // Bonded devices with rssi == -1000 were not seen in the latest scan,
                // so the signal bar is hidden for them.
                if (item.isBonded && item.rssi == -1000) {
                    holder.rssi.setVisibility(View.GONE);
                } else {
                    // map from RSSI spectrum: [-127, 20] to [0, 100]
                    int imageLvl = (int)((item.rssi + 127.0f) * 100.0f / 147.0f);
                    holder.rssi.setImageLevel(imageLvl);
                    holder.rssi.setVisibility(View.VISIBLE);
                }
                if (item.isAugleticsEightDevice()) {
                    holder.icon.setImageResource(R.drawable.hr_logo);
                } else {
                    holder.icon.setImageResource(R.drawable.icon_heart_rate_monitor_red);
                }
            break;
            case TYPE_TITLE:
                // oldView is cast straight to TextView, which holds because any recycled
                // TYPE_TITLE row is the TextView created below.
                TextView title = ((TextView) oldView);
                if (rowView == null) {
                    title = new TextView(mContext);
                    rowView = title;
                }
                title.setTextColor(mContext.getResources().getColor(R.color.black));
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                title.setTypeface(null, Typeface.BOLD);
                title.setBackgroundResource(R.drawable.white_opacity_box_rounded);
                // For title positions getItem returns a string resource id, which setText(int)
                // resolves.
                title.setText((Integer)getItem(position));
                title.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                int pad = dpToPx(10);
                // Top and side padding are 10 dp and bottom padding is half of that, 5 dp.
                title.setPadding(pad, pad, pad, pad / 2);
            break;
            case TYPE_EMPTY:
                // The placeholder layout is static, so nothing is bound after inflation.
                if(rowView == null){
                    // row is only inflated, if oldview is null
                    rowView = inflater.inflate(R.layout.hr_device_list_empty, parent, false);
                }
            break;
            // Reuses the device row layout. This path does not look up company or last-connected
            // views, hence the null checks before hiding them.
            case TYPE_APPLE_WATCH: {
                if (rowView == null) {
                    rowView = inflater.inflate(R.layout.hr_device_list_row, parent, false);
                    ViewHolder holder2 = new ViewHolder();
                    holder2.name = (TextView) rowView.findViewById(R.id.name);
                    holder2.address = (TextView) rowView.findViewById(R.id.address);
                    holder2.rssi = (ImageView) rowView.findViewById(R.id.rssi);
                    holder2.icon = (ImageView) rowView.findViewById(R.id.imageView);
                    rowView.setTag(holder2);
                }
                VirtualHrListItem awItem = (VirtualHrListItem) getItem(position);
                ViewHolder holder2 = (ViewHolder) rowView.getTag();
                holder2.name.setText(mContext.getString(R.string.remote_hr_device_name));
                holder2.address.setText(appleWatchSubtitle(awItem));
                // The virtual row has no signal strength, so the bar is hidden.
                holder2.rssi.setVisibility(View.GONE);
                holder2.icon.setImageResource(R.drawable.icon_heart_rate_monitor_red);
                // the optional views may not be bound in this mode
                if (holder2.company != null) holder2.company.setVisibility(View.GONE);
                if (holder2.lastConnTextView != null) holder2.lastConnTextView.setVisibility(View.GONE);
                break;
            }
        }

        return rowView;
    }

    /**
     * Like the bonded path, but it also shows company name and last-connected text, and greys out
     * history entries the latest scan did not see.
     */
    private View getViewModeHistory(int position, final View oldView, final ViewGroup parent) {
        View rowView = oldView;
        // init inflater
        LayoutInflater inflater = LayoutInflater.from(mContext);
        switch (getItemViewType(position)) {
            case TYPE_ITEM:
                // row is only inflated, if oldview is null
                if (rowView == null) {
                    rowView = inflater.inflate(R.layout.hr_device_list_row, parent, false);
                    // the view holder
                    ViewHolder holder = new ViewHolder();
                    // elements of the view holder
                    holder.name = (TextView) rowView.findViewById(R.id.name);
                    holder.address = (TextView) rowView.findViewById(R.id.address);
                    holder.rssi = (ImageView) rowView.findViewById(R.id.rssi);
                    holder.icon = (ImageView) rowView.findViewById(R.id.imageView);
                    holder.company = (TextView) rowView.findViewById(R.id.companyname_view);
                    holder.lastConnTextView = rowView.findViewById(R.id.lastConnected);

                    rowView.setTag(holder);
                }

                ExtendedBluetoothDevice item = (ExtendedBluetoothDevice) getItem(position);
                ViewHolder holder = (ViewHolder) rowView.getTag();
                // A recycled row may carry a holder that was built without these two views, for
                // example one created by the bonded path before the mode switched, so they are
                // looked up here.
                if (holder.company == null || holder.lastConnTextView == null) {
                    holder.company = (TextView) rowView.findViewById(R.id.companyname_view);
                    holder.lastConnTextView = rowView.findViewById(R.id.lastConnected);
                }

                String deviceName = item.name;
                holder.name.setText(HeartRateMonitor.parseName(deviceName != null ? deviceName : mContext.getString(R.string.unknown_device)));
                // Colours are reset to primary on every bind because a recycled row may still
                // carry the grey of an expired entry.
                holder.name.setTextColor(getPrimaryColor());
                holder.address.setTextColor(getPrimaryColor());
                holder.lastConnTextView.setTextColor(getPrimaryColor());
                holder.address.setText(item.device.getAddress());
                // History devices with rssi == -1000 were not seen in the latest scan,
                // so the signal bar and company name are hidden for them.
                if (item.fromHistory && item.rssi == -1000) {
                    holder.rssi.setVisibility(View.GONE);
                    holder.company.setVisibility(View.GONE);
                } else {
                    // map from RSSI spectrum: [-127, 20] to [0, 100]
                    int imageLvl = (int) ((item.rssi + 127.0f) * 100.0f / 147.0f);
                    holder.rssi.setImageLevel(imageLvl);
                    holder.rssi.setVisibility(View.VISIBLE);
                    holder.company.setText(item.getCompanyName());
                    holder.company.setVisibility(View.VISIBLE);
                }

                // item is from history
                if(item.fromHistory){
                    if (item.isAugleticsEightDevice()) {
                        holder.icon.setImageResource(R.drawable.hr_logo);
                    } else {
                        holder.icon.setImageResource(R.drawable.icon_heart_rate_monitor_red_history);
                    }

                    // The last-connected date is set first. It stays for expired entries and is
                    // replaced by the proximity text when the device was seen in the latest scan.
                    holder.lastConnTextView.setText(getLastConnectedInfo(item.timestamp));
                    holder.lastConnTextView.setVisibility(View.VISIBLE);

                    // Expired history entries are drawn in the secondary grey.
                    if(item.rssi == -1000){
                        holder.name.setTextColor(getSecondaryColor());
                        holder.address.setTextColor(getSecondaryColor());
                        holder.lastConnTextView.setTextColor(getSecondaryColor());
                    } else {
                        holder.lastConnTextView.setText(R.string.ble_proximity);
                    }

                } else {
                    if (item.isAugleticsEightDevice()) {
                        holder.icon.setImageResource(R.drawable.hr_logo);
                    } else {
                        holder.icon.setImageResource(R.drawable.icon_heart_rate_monitor_red);
                    }
                    // devices not from history have no last-connected info
                    holder.lastConnTextView.setVisibility(View.GONE);
                }
                break;
            case TYPE_TITLE:
                TextView title = ((TextView) oldView);
                if (rowView == null) {
                    title = new TextView(mContext);
                    rowView = title;
                }
                title.setTextColor(mContext.getResources().getColor(R.color.black));
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                title.setTypeface(null, Typeface.BOLD);
                title.setBackgroundResource(R.drawable.white_opacity_box_rounded);
                title.setText((Integer) getItem(position));
                title.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                int pad = dpToPx(10);
                title.setPadding(pad, pad, pad, pad / 2);
                break;
            case TYPE_EMPTY:
                if (rowView == null) {
                    // row is only inflated, if oldview is null
                    rowView = inflater.inflate(R.layout.hr_device_list_empty, parent, false);
                }
                break;
            case TYPE_APPLE_WATCH: {
                if (rowView == null) {
                    rowView = inflater.inflate(R.layout.hr_device_list_row, parent, false);
                    // bind the optional views too so they can be hidden below
                    ViewHolder holder2 = new ViewHolder();
                    holder2.name = (TextView) rowView.findViewById(R.id.name);
                    holder2.address = (TextView) rowView.findViewById(R.id.address);
                    holder2.rssi = (ImageView) rowView.findViewById(R.id.rssi);
                    holder2.icon = (ImageView) rowView.findViewById(R.id.imageView);
                    // The optional views are bound here so the lines below can hide them on this
                    // virtual row.
                    holder2.company = (TextView) rowView.findViewById(R.id.companyname_view);
                    holder2.lastConnTextView = rowView.findViewById(R.id.lastConnected);
                    rowView.setTag(holder2);
                }
                VirtualHrListItem awItem = (VirtualHrListItem) getItem(position);
                ViewHolder holder2 = (ViewHolder) rowView.getTag();
                holder2.name.setText(mContext.getString(R.string.remote_hr_device_name));
                holder2.address.setText(appleWatchSubtitle(awItem));
                holder2.rssi.setVisibility(View.GONE);
                holder2.icon.setImageResource(R.drawable.icon_heart_rate_monitor_red);
                // Apple Watch is a virtual row — no company/last-connect info to show
                if (holder2.company != null) holder2.company.setVisibility(View.GONE);
                if (holder2.lastConnTextView != null) holder2.lastConnTextView.setVisibility(View.GONE);
                break;
            }
        }

        return rowView;
    }

    public void removeItem(ExtendedBluetoothDevice device) {
        // Only history entries can be removed. The contains check uses equals, and the redraw
        // happens only when something was removed.
        if (mListHistoryValues.contains(device)) {
            mListHistoryValues.remove(device);
            notifyDataSetChanged();
        }
    }

    /**
     * Resolved once and cached in the Integer field.
     */
    private int getSecondaryColor() {
        if (secondaryColor == null) {
            secondaryColor = mContext.getResources().getColor(R.color.light_grey);
        }
        return secondaryColor;
    }

    private int getPrimaryColor() {
        if (primaryColor == null) {
            primaryColor = mContext.getResources().getColor(R.color.black);
        }
        return primaryColor;
    }

    private String getLastConnectedInfo(long timestamp) {

        Date lastConnDate = new Date(timestamp);
        // Fixed German locale, e.g. day.month.two-digit-year and a 24-hour HH:mm time. The
        // timestamp is read as milliseconds since the epoch in the default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yy", Locale.GERMANY);
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm", Locale.GERMANY);

        String formattedDate = simpleDateFormat.format(lastConnDate);
        String formattedTime = simpleTimeFormat.format(lastConnDate);

        // The date and time strings are passed as the two format arguments of the last_connected
        // resource.
        return mContext.getResources().getString(R.string.last_connected, formattedDate, formattedTime);
    }

    /**
     * Caches child view lookups per recycled row; company and lastConnTextView are bound only by
     * the history paths and may be null otherwise.
     */
    private class ViewHolder {
        private TextView name;
        private TextView address;
        private ImageView rssi;
        private ImageView icon;
        private TextView company;
        private TextView lastConnTextView;
    }
}
