/*
 * Keeps a SQLite table of Bluetooth LE devices, keyed by MAC address, holding each device's name,
 * connection settings, last-connection timestamp and owning user. Static entry points build a
 * short-lived helper from the application context and call one private instance method. Nearly
 * every instance method opens the database only if it is not already open, and closes it
 * afterwards only in that case, so methods can call one another while sharing one open handle.
 * Building a helper first runs a one-time migration that rewrites every row's type, guarded by a
 * flag in application storage. Names read from the table are kept in a static cache keyed by MAC
 * so repeated lookups skip the database.
 */
package de.zalnenia.backend.logging.database;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.heartrate.ConnectableDevices;
import de.zalnenia.backend.hardware.heartrate.hr.ExtendedBluetoothDevice;
import de.zalnenia.backend.persistence.ApplicationLevelStorage;
import de.zalnenia.common.SelfCleaningHashMap;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class BLEDevicesTableHelper extends DatabaseHelper {

    /* Device type used so we can manage our table and delete non checked items */
    private static final int DEVICE_TYPE_IGNORED = -(Byte.MAX_VALUE + 1);
    /**
     * Two weeks in seconds: 60 * 60 * 24 * 14 = 1,209,600; deleteOldEntries multiplies it by 1000
     * because stored timestamps are in milliseconds.
     */
    private static final long TWO_WEEKS = 60 * 60 * 24 * 14;
    /**
     * deleteOldEntries does nothing while the table holds fewer rows than this, and stops pruning
     * once the count falls below it.
     */
    private static final int MAX_ENTRIES = 1000;
    /**
     * Static, so the MAC-to-name mapping is shared by all helper instances; getNameFrom fills it
     * and getName reads it before touching the database.
     */
    private static final SelfCleaningHashMap<String, String> mNameCache = new SelfCleaningHashMap<>(100L);

    /**
     * Every construction, including the one in each static helper call, checks the upgrade flag
     * first; once that flag is set, the migration returns at once.
     */
    public BLEDevicesTableHelper(Context context) {
        super(context);
        try {
            // The migration catches only SQLException itself, so any other exception ends up here
            // and is logged, and the helper is still usable.
            upgrade();
        } catch (Exception e) {
            Timber.wtf(e, "Failed to run upgrade. Severe Error. Please check the impl.");
        }
    }

    /**
     * Returns devices with a connection recorded, newest first, capped at max rows; without an
     * application instance or on any failure it returns an empty list instead of null.
     */
    public static List<ExtendedBluetoothDevice> getHistoricalDevices(int max) {
        if (ErgoApplication.getInstance() == null) return new ArrayList<>();
        try {
            BLEDevicesTableHelper helper = new BLEDevicesTableHelper(ErgoApplication.getInstance().getApplicationContext());
            List<ExtendedBluetoothDevice> items = helper.getConnectionHistory(max);
            // getConnectionHistory returns null on any internal failure, which falls through to
            // the empty list below.
            if (items != null) return items;
        } catch (Exception e) {
            Timber.d(e, "Error getting historical devices ");
        }
        return new ArrayList<>();
    }

    /**
     * Lookup order is cache, then database, then the name the Bluetooth stack reports; a null MAC
     * skips the cache and goes straight to the database.
     */
    public static String getName(final BluetoothDevice device) {
        String mac = device.getAddress();
        if (mac != null) {
            String out = mNameCache.get(mac);
            if (out != null) {
                return out;
            }
        }
        Timber.i("No name in cache. Need a db lookup");
        // With no application instance there is no context to open the database, so the cache miss
        // yields null rather than the device's own name.
        if (ErgoApplication.getInstance() == null) return null;
        final BLEDevicesTableHelper helper = new BLEDevicesTableHelper(ErgoApplication.getInstance().getApplicationContext());
        try {
            helper.open();
            // getNameFrom needs the database already open, which is why open() is called
            // explicitly here rather than through the open-if-needed pattern.
            return helper.getNameFrom(device);
        } catch (Exception e) {
            Timber.e(e, "Exception whilst parsing a name");
            // A database failure falls back to the name the Bluetooth stack reports, without
            // caching it.
            return device.getName();
        } finally {
            helper.close();
        }
    }

    /**
     * Any exception, including one from the lookup or from opening the database, is only logged,
     * so callers never see a failure.
     */
    public static void markDeviceConnected(BluetoothDevice bluetoothDevice) {
        try {
            final BLEDevicesTableHelper helper = new BLEDevicesTableHelper(ErgoApplication.getInstance().getApplicationContext());
            helper.markDeviceConnected(bluetoothDevice.getAddress());
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Returns false when there is no application instance; otherwise true only if a row for this
     * MAC has a connection value above zero.
     */
    public static boolean checkIfDeviceWasEverConnectedBefore(final String mac) {
        if (ErgoApplication.getInstance() == null) return false;
        final BLEDevicesTableHelper helper = new BLEDevicesTableHelper(ErgoApplication.getInstance().getApplicationContext());
        return helper.checkIfDeviceWasConnectedBefore(mac);
    }

    /**
     * Without an application instance the device is wrapped with no stored settings; otherwise
     * getDeviceInfo may return null when the MAC has no row.
     */
    public static ExtendedBluetoothDevice parse(BluetoothDevice device) {
        if (ErgoApplication.getInstance() == null) return new ExtendedBluetoothDevice(device);
        final BLEDevicesTableHelper helper = new BLEDevicesTableHelper(ErgoApplication.getInstance().getApplicationContext());
        return helper.getDeviceInfo(device);
    }

    /**
     * Writes the device's settings back only to an existing row; it never inserts one.
     */
    public static void applySettings(final ExtendedBluetoothDevice device) {
        if (ErgoApplication.getInstance() == null) return;
        final BLEDevicesTableHelper helper = new BLEDevicesTableHelper(ErgoApplication.getInstance().getApplicationContext());
        helper.writeSettings(device);
    }

    /**
     * Needs a non-null device with a non-null address; the values to write come entirely from the
     * device object's toContentValues.
     */
    private void writeSettings(final ExtendedBluetoothDevice mData) {
        String mac = null;
        if (mData.device != null) {
            mac = mData.device.getAddress();
        }
        if (mac == null) {
            return; // Need a mac to set the settings
        }
        // A null result from toContentValues stops the write before the database is opened.
        final ContentValues insert = mData.toContentValues();
        if (insert == null) return; // Error
        boolean opened = false;
        Timber.d("Updating user settings ! ");
        try {
            // opened records that the database was already open on entry, so the finally block
            // leaves it open for the caller that opened it.
            if (db != null && db.isOpen()) {
                opened = true;
            } else {
                open();
            }
            String whereClause = "ble_mDeviceMac = ?";
            String[] parameters = {mac};
            int updated = db.update("tbl_ble_devices", insert, whereClause, parameters);
            // Zero rows updated means no row exists for this MAC; the settings are dropped and
            // only logged.
            if (updated == 0) {
                Timber.wtf("Nothing updated -- settings error");
            } else {
                Timber.d("Updated user settings !");
            }
        } catch (Exception e) {
            Timber.e(e, "Error while writing user settings !!!");
        } finally {
            if (!opened) {
                close();
            }
        }
    }

    /**
     * Reads the stored name and connection value for the device's MAC and builds an
     * ExtendedBluetoothDevice from them; returns null for a null device or a MAC with no row.
     */
    private ExtendedBluetoothDevice getDeviceInfo(final BluetoothDevice device) {
        if (device == null) {
            return null;
        }
        String mac = device.getAddress();
        Cursor cursor = null;
        boolean opened = false;

        try {
            if (db != null && db.isOpen()) {
                opened = true;
            } else {
                open();
            }
            // query the stored name and connection settings of the device
            cursor = db.query(
                    "tbl_ble_devices",
                    new String[]{
                            "ble_bleDeviceName",
                            "ble_connected"
                    },
                    "ble_mDeviceMac = ? ",
                    new String[]{
                            mac,
                    },
                    null,
                    null,
                    null
            );
            // Only the first matching row is used; the lookup does not expect more than one row
            // per MAC.
            if (cursor.moveToFirst()) {
                // we found a device return it
                int nameColumnIndex = cursor.getColumnIndex("ble_bleDeviceName");
                int connectedColumnIndex = cursor.getColumnIndex("ble_connected");
                String name = cursor.getString(nameColumnIndex);
                int connected = cursor.getInt(connectedColumnIndex);

                // Record found device
                ExtendedBluetoothDevice devData = new ExtendedBluetoothDevice(device, name);
                // The integer in ble_connected is converted into a settings object by
                // BLEDevicesTable.parseConnectionType; the same column is written back by
                // markDeviceConnected.
                devData.setUserSettings(BLEDevicesTable.parseConnectionType(connected));
                devData.name = name;

                Timber.d("Found device with infos ! %s", devData.toUserSettingsString());
                return devData;
            }
        } catch (Exception e) {
            Timber.e(e, "Failed to get device info !");
            Timber.e("Returning newly wrapped device class");
            // On a query failure the caller still gets a usable wrapper, with no name and default
            // settings, instead of null.
            return new ExtendedBluetoothDevice(device, null);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (!opened) {
                close();
            }
        }
        // Reached only when no row matched the MAC.
        return null;
    }

    /**
     * One-time migration: removes rows that have no user or were never connected, then stamps
     * every remaining row with DEVICE_TYPE_IGNORED (-128) and sets the flag so later constructions
     * skip it.
     */
    private void upgrade() {
        // The flag lives in application storage, so the migration runs at most until one
        // successful pass on this install, not once per helper.
        if (isMarkedAsUpgraded()) return;
        boolean opened = false;
        try {
            if (db != null && db.isOpen()) {
                opened = true;
            } else {
                open();
            }
            // A count of -1 means the query itself failed; the flag is then left unset so the
            // migration is tried again on the next construction.
            int originalCount = getCountFromOpenDB(new String[]{"_id"}, null, null, null, null, null, null);
            if (originalCount == -1) {
                Timber.wtf("Failed to upgrade database. No base count");
            } else if (originalCount == 0) {
                Timber.i("Nothing to do with the upgrade");
                markDBAsUpgraded();
            } else {
                Timber.i("Database upgrade found %d total entries", originalCount);
                // Counts rows whose type is NULL or not -128; the NULL test is spelled out because
                // in SQL a NULL compared with <> is not true.
                int invalidCount = getCountFromOpenDB(
                        new String[]{"_id"},
                        "ble_type IS NULL OR ble_type<>?", new String[]{"" + DEVICE_TYPE_IGNORED},
                        null, null, null, null
                );
                // A failed second count leaves the flag unset, so a later construction retries the
                // migration.
                if (invalidCount == -1) {
                    Timber.i("Data is invalid. No upgrade needed");
                } else if (invalidCount == 0) {
                    Timber.i("Data count is 0. No upgrade needed");
                    markDBAsUpgraded();
                } else {
                    // Example: 50 rows, 10 with another type and no user; the delete removes those
                    // 10 and the update stamps the remaining 40 with -128. Rows with a NULL type
                    // do not match the <> test in the delete and are kept, but the update below
                    // still stamps them.
                    Timber.i("Database upgrade found %d invalid entries", invalidCount);
                    /* Drop devices without a user or never connected, unless already marked as ignored */
                    int deleted = db.delete(
                            "tbl_ble_devices",
                            "ble_type <> ? AND (ble_user is null OR ble_connected = ? )",
                            new String[]{
                                    "" + DEVICE_TYPE_IGNORED,
                                    "0"
                            }
                    );
                    Timber.i("Deleted %d entries from database. It must contain either used or user associated devices now", deleted);
                    ContentValues values = new ContentValues();
                    values.put("ble_type", DEVICE_TYPE_IGNORED);
                    // No where clause, so every remaining row is stamped, including rows that
                    // already had -128.
                    int updated = db.update("tbl_ble_devices", values, null, null);
                    Timber.i("Updated %d rows in the database. Previously we had %d entries", updated, originalCount);
                    markDBAsUpgraded();
                }
            }
        } catch (SQLException e) {
            Timber.e(e, "Error during upgrade");
        } finally {
            if (!opened) {
                close();
            }
        }
    }

    /**
     * Runs the block with the database open, closes it afterwards only if this call opened it, and
     * logs instead of rethrowing any exception the block raises.
     */
    private void runInOpenDB(Runnable runner) {
        boolean opened = false;

        try {
            if (db != null && db.isOpen()) {
                opened = true;
            } else {
                open();
            }
            runner.run();
        } catch (Exception e) {
            Timber.wtf(e, "Failed to perform in open db");
        } finally {
            if (!opened) {
                close();
            }
        }
    }


    /**
     * Without an application instance the flag cannot be stored, so the migration will run again
     * later.
     */
    private void markDBAsUpgraded() {
        if (ErgoApplication.getInstance() == null) return;
        ApplicationLevelStorage.setTableUpdated(true);
    }

    private boolean isMarkedAsUpgraded() {
        if (ErgoApplication.getInstance() == null) return false;
        return ApplicationLevelStorage.getTableUpdated();
    }

    /**
     * The caller must already have the database open; returns the number of matching rows, or -1
     * when the query throws.
     */
    private int getCountFromOpenDB(String[] args, String fetchClause, String[] fetchArgs, String groupBy, String having, String orderBy, String limit) {
        Cursor res = null;
        int count = -1;
        try {
            res = db.query(
                    "tbl_ble_devices",
                    args,
                    fetchClause,
                    fetchArgs,
                    groupBy,
                    having,
                    orderBy,
                    limit
            );
            // Counts every row the cursor returns, so the column list does not change the result;
            // a null list selects all columns.
            count = res.getCount();
            res.close();
        } catch (Exception e) {
            // a failed query is reported through the count
        } finally {
            if (res != null) {
                res.close();
            }
        }

        return count;
    }

    /**
     * Updates the stored name of the device's MAC, or inserts a new row if none exists; a null
     * argument or a device without any usable name makes no change.
     */
    public void insertOrUpdateName(final ExtendedBluetoothDevice mDeviceData) {
        Timber.d("Updating device infos");
        if (mDeviceData == null) return;
        // The non-short-circuit | evaluates both sides, so mDeviceData.device must be non-null
        // even when a stored name is present. Example: name null and device name "" gives false
        // and the method returns.
        boolean hasName = (mDeviceData.name != null) | (mDeviceData.device.getName() != null && !mDeviceData.device.getName().equalsIgnoreCase(""));
        if (!hasName) {
            Timber.wtf("The device has no name ! This should not happen");
            return;
        }
        // A name already set on the wrapper takes precedence over the name the Bluetooth stack
        // reports.
        final String deviceName = mDeviceData.name != null ? mDeviceData.name : mDeviceData.device.getName();
        /* First update it in the database */
        runInOpenDB(() -> {
            // The same values object is reused for the insert below, so the new row also gets this
            // name.
            ContentValues values = new ContentValues();
            values.put("ble_bleDeviceName", deviceName);
            /* update it */
            long res = db.update(
                    "tbl_ble_devices",
                    values,
                    "ble_mDeviceMac=?",
                    new String[]{mDeviceData.device.getAddress()}
            );
            /* See if we need to add it at all */
            if (res == 0) {
                // Zero rows updated means this MAC is new; the insert adds it with type -128,
                // connection value 0 and timestamp 0, which counts as never connected everywhere
                // else.
                Timber.i("New device adding to cache");
                values.put("ble_type", DEVICE_TYPE_IGNORED);
                values.put("ble_mDeviceMac", mDeviceData.device.getAddress());
                values.put("ble_connected", 0);
                values.put("ble_timestamp", 0);
                long id = db.insert(
                        "tbl_ble_devices",
                        null,
                        values
                );
                Timber.i("Added device with id = %d ", id);
                if (id == -1) {
                    Timber.wtf("Insert failed !!!!");
                }
            } else {
                Timber.i("Updated name database");
            }
        });
    }

    /**
     * Expects the database to be open already; a non-null stored name is cached and returned,
     * otherwise the Bluetooth stack's name is cached and returned.
     */
    private String getNameFrom(final BluetoothDevice device) {
        Cursor res = null;
        String mac = device.getAddress();
        String[] args = {
                mac
        };
        try {
            res = db.query(
                    "tbl_ble_devices",
                    new String[]{"ble_bleDeviceName"},
                    "ble_mDeviceMac=?",
                    args,
                    null,
                    null,
                    null
            );
            // A row with a NULL name falls through to the Bluetooth stack's name, just like a
            // missing row.
            if (res.moveToFirst()) {/* It exists */
                String name = res.getString(res.getColumnIndex("ble_bleDeviceName"));
                if (name != null) {
                    mNameCache.put(mac, name);
                    return name;
                }
            }
        } catch (Exception e) {
            Timber.e(e, "Failed to get the name");
            return device.getName();
        } finally {
            if (res != null && !res.isClosed()) {
                res.close();
            }
        }
        // Only a non-null name with a non-null MAC is cached, so a device that reports no name is
        // looked up in the database again next time.
        String fallbackName = device.getName();
        if (fallbackName != null && mac != null)
            mNameCache.put(mac, fallbackName);
        return fallbackName;
    }

    /**
     * Sets the row's timestamp to now and marks the stored settings as connected before; only an
     * existing row for this MAC is updated, and nothing is inserted.
     */
    private void markDeviceConnected(String mac) throws SQLException {
        ContentValues values = new ContentValues();
        values.put("ble_timestamp", System.currentTimeMillis());
        boolean wasOpen = false;
        if (db != null && db.isOpen()) {
            wasOpen = true;
        } else {
            open();
        }
        // This call finds the database already open, so it leaves it open for the update below.
        Integer previousSettings = getCurrentConnectionState(mac);
        BLEDevicesTable.BLEUserSettings previous = null;
        // When a stored value exists it is parsed, flagged as connected before and written back,
        // so other bits of the user's settings are kept.
        if (previousSettings != null) {
            previous = BLEDevicesTable.parseConnectionType(previousSettings);
            previous.setWasConnectedBefore(true);
        }
        // With no stored value the column is set to 1, but the update below changes nothing
        // because no row matches this MAC.
        int toWrite = previous == null ? 1 : previous.value();
        values.put("ble_connected", toWrite);
        Timber.d("Marking a connected device %s ", values);
        // Any exception from opening or updating propagates to the caller; the static wrapper
        // catches and logs it.
        int result = db.update("tbl_ble_devices", values, "ble_mDeviceMac = ?", new String[]{mac});
        if (result != 0) Timber.d("Marking completed with success");
        if (!wasOpen) {
            close();
        }
    }

    /**
     * Returns the stored ble_connected value for the MAC, or null when there is no row or the
     * query fails.
     */
    private Integer getCurrentConnectionState(String mac) {
        boolean opened = false;
        Cursor cursor = null;
        try {
            if (db != null && db.isOpen()) {
                opened = true;
            } else {
                open();
            }
            // query the stored connection settings of the device
            cursor = db.query(
                    "tbl_ble_devices",
                    new String[]{
                            "ble_connected"
                    },
                    "ble_mDeviceMac = ? ",
                    new String[]{
                            mac,
                    },
                    null,
                    null,
                    null
            );
            if (cursor.moveToFirst()) {
                // we found a device return it
                int connectedColumnIndex = cursor.getColumnIndex("ble_connected");
                // The cursor is closed in the finally block even though the value is returned from
                // here.
                return cursor.getInt(connectedColumnIndex);
            }
        } catch (Exception e) {
            // don't care
            // we can handle it
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (!opened) {
                close();
            }
        }
        return null;
    }

    /**
     * Returns the MAC of the first row linked to this user, or null when there is none, the user
     * is null, or the query fails.
     */
    public String findUsersDevice(String user) {
        boolean opened = false;
        try {
            if (db != null && db.isOpen()) {
                opened = true;
            } else {
                open();
            }
            // The null check comes after opening, so a null user still opens and then closes the
            // database.
            if (user == null) return null;
            String macHolder = null;
            Cursor c = db.query(
                    "tbl_ble_devices",
                    BLEDevicesTable.ALL_COLUMNS,
                    "ble_user = ?",
                    new String[]{user},
                    null,
                    null,
                    null
            );
            Timber.d("result count is %d ", c.getCount());
            // Several rows may match one user; which of them comes first is not defined because
            // the query has no ordering.
            if (c.moveToFirst()) {
                macHolder = c.getString(c.getColumnIndex("ble_mDeviceMac"));
            }
            if (!c.isClosed()) {
                c.close();
            }
            Timber.d("Found mac:" + macHolder + " for user " + user);
            return macHolder;
        } catch (Exception e) {
            Timber.e(e, "Failed to get the users device");
            return null;
        } finally {
            if (!opened) {
                close();
            }
        }
    }

    /**
     * Unlinks the user from every row that names them by setting ble_user to NULL; the device rows
     * themselves stay in the table.
     */
    public void deleteUsersDevice(String user) {
        if (user == null) {
            Timber.d("Nothing to delete. You passed in null");
            return;
        }
        boolean opened = false;
        try {
            if (db != null && db.isOpen()) {
                opened = true;
            } else {
                open();
            }
            // The (String) cast selects the String overload of put so that a SQL NULL is written.
            ContentValues values = new ContentValues();
            values.put("ble_user", (String) null);
            db.update(
                    "tbl_ble_devices",
                    values,
                    "ble_user = ?",
                    new String[]{user}
            );
        } catch (Exception e) {
            Timber.e(e, "Failed to remove mapping to users device");
        } finally {
            if (!opened) {
                close();
            }
        }
    }

    /**
     * Prunes the table only when it holds at least MAX_ENTRIES rows: first rows never connected,
     * then, if still too many, rows with connection value 0 and older than two weeks.
     */
    public void deleteOldEntries() {
        Timber.d("Cleaning up ble database");
        runInOpenDB(() -> {
            /* Find how large the table is */
            int maxRows = getCountFromOpenDB(
                    null,
                    null,
                    null,
                    null, null, null, null
            );
            // A failed count returns -1, which is below the limit, so nothing is deleted.
            if (maxRows < MAX_ENTRIES) {
                Timber.d("Size is %d with max %d rows allowed. Nothing to do", maxRows, MAX_ENTRIES);
                return;
            }
            int deleted = 0;
            Timber.d("Deleting entries which have never been connected before");
            // Timestamp 0 with connection value 0 matches exactly the rows insertOrUpdateName
            // inserts for devices that were only seen.
            deleted += db.delete("tbl_ble_devices", "ble_timestamp = 0 " +
                            " AND ble_connected = 0",
                    null);
            Timber.d("Removed " + deleted + " entries from BLEDevicesTable");
            // Example: 1,200 rows with 300 never-connected rows deleted leaves 900, below 1,000,
            // so the age-based pass is skipped.
            if (maxRows - deleted < MAX_ENTRIES) {
                Timber.d("Deleted sufficient entries");
                return;
            }
            // The cut-off is now minus 1,209,600,000 ms; rows with a connection value above zero
            // are kept regardless of age.
            Timber.d("Deleting entries older than TWO Weeks which have not been connected");
            // timestamps are stored in milliseconds, TWO_WEEKS is in seconds
            int deleted2 = db.delete("tbl_ble_devices",
                    "ble_timestamp < " + (System.currentTimeMillis() - TWO_WEEKS * 1000L) +
                            " AND ble_connected = 0",
                    null);
            // deleted now holds the total from both passes, used only in the log line.
            deleted += deleted2;
            Timber.d("Removed%d  entries from BLEDevicesTable. Removed a total of %d entries", deleted2, deleted);
        });
    }

    /**
     * Calling close on a database that is already closed is skipped; with a null handle the parent
     * close still runs.
     */
    @Override
    public void close() {
        if (db != null && !db.isOpen())
            return;
        super.close();
    }

    /**
     * Splits devices with a connection value above zero, newest first and capped at
     * maxAutoConnect, into auto-connect and notification groups; returns null on any query
     * failure.
     */
    private ConnectableDevices getConnectableDevices(int maxAutoConnect) {
        boolean opened = false;
        try {
            ConnectableDevices devices = new ConnectableDevices();
            try {
                if (db != null && db.isOpen()) {
                    opened = true;
                } else {
                    open();
                }
                // The limit is passed as text because that is how the query takes a LIMIT clause.
                Cursor c = db.query(
                        "tbl_ble_devices",
                        new String[]{
                                "ble_mDeviceMac",
                                "ble_connected",
                                "ble_bleDeviceName"
                        },
                        "ble_connected > 0 ",
                        null,
                        null,
                        null,
                        "ble_timestamp DESC ",
                        String.valueOf(maxAutoConnect)
                );
                if (c == null) {
                    Timber.d("Empty history");
                    return null;
                }
                Timber.d("Found " + c.getCount() + " devices in history");

                // Rows with a NULL MAC are skipped, so the result can hold fewer devices than the
                // limit.
                while (c.moveToNext()) {
                    String mac = c.getString(c.getColumnIndex("ble_mDeviceMac"));
                    if (mac == null) {
                        continue;
                    }
                    String name = c.getString(c.getColumnIndex("ble_bleDeviceName"));
                    int connectedType = c.getInt(c.getColumnIndex("ble_connected"));

                    ExtendedBluetoothDevice exDevice = new ExtendedBluetoothDevice(mac, name, connectedType);
                    // Auto-connect wins when both flags are set; a device allowing neither lands
                    // in no group and is dropped.
                    if (exDevice.getUserSettings().isAllowedAutoconnect()) {
                        devices.addAutoConnectDevice(exDevice);
                    } else if (exDevice.getUserSettings().isAllowedNotification()) {
                        devices.addNotificationDevice(exDevice);
                    }
                }
                if (!c.isClosed()) {
                    c.close();
                }
            } catch (Exception e) {
                Timber.e(e, "Failed to associate with user");
                return null;
            }
            return devices;
        } finally {
            if (!opened) {
                close();
            }
        }
    }

    /**
     * Returns true if the deletion was caused successfully
     *
     * @param exDevice the {@link ExtendedBluetoothDevice} to delete
     * @return true if the deletion completed successfully
     */
    public boolean deleteHistoricalDevice(ExtendedBluetoothDevice exDevice) {
        // Deletes every row for the device's MAC; the result is false both when no row matched and
        // when the delete threw.
        boolean opened = false;
        try {
            if (db != null && db.isOpen()) {
                opened = true;
            } else {
                open();
            }
            int res = db.delete("tbl_ble_devices", "ble_mDeviceMac=?", new String[]{exDevice.device.getAddress()});
            return res != 0;
        } catch (Exception e) {
            Timber.e(e, "Failed to issue deletion");
            return false;
        } finally {
            if (!opened) {
                close();
            }
        }
    }

    /**
     * Same selection as getConnectableDevices, but it returns the devices themselves, each
     * carrying its last-connection timestamp; returns null on any failure.
     */
    private List<ExtendedBluetoothDevice> getConnectionHistory(int maxAutoConnect) {
        boolean opened = false;
        try {
            try {
                if (db != null && db.isOpen()) {
                    opened = true;
                } else {
                    open();
                }
                // Only rows with a connection value above zero are returned, so devices only seen
                // by insertOrUpdateName never appear in the history.
                Cursor c = db.query(
                        "tbl_ble_devices",
                        new String[]{
                                "ble_mDeviceMac",
                                "ble_timestamp",
                                "ble_bleDeviceName"
                        },
                        "ble_connected > 0 ",
                        null,
                        null,
                        null,
                        "ble_timestamp DESC ",
                        String.valueOf(maxAutoConnect)
                );
                if (c == null) {
                    Timber.d("Empty history");
                    return null;
                }
                Timber.d("Found " + c.getCount() + " devices in history");
                // The cursor count is only a capacity hint; rows with a NULL MAC are skipped
                // later.
                List<ExtendedBluetoothDevice> devices = new ArrayList<>(c.getCount());

                while (c.moveToNext()) {
                    String mac = c.getString(c.getColumnIndex("ble_mDeviceMac"));
                    String name = c.getString(c.getColumnIndex("ble_bleDeviceName"));
                    long ts = c.getLong(c.getColumnIndex("ble_timestamp"));
                    // The MAC is checked only after the name and timestamp are read, but a NULL
                    // MAC still skips the row.
                    if (mac == null) {
                        continue;
                    }
                    // Resolve the actual device from the mac and create an extended BLE device
                    // This requires a fully working BluetoothAdapter. Please check this !
                    BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
                    // The true argument and the stored timestamp go to the wrapper's constructor;
                    // the stored name then replaces whatever name the constructor set.
                    ExtendedBluetoothDevice bleDevice = new ExtendedBluetoothDevice(device, true, ts);
                    bleDevice.name = name;

                    devices.add(bleDevice);
                }

                if (!c.isClosed()) {
                    c.close();
                }
                return devices;
            } catch (Exception e) {
                Timber.e(e, "Failed to associate with user");
                return null;
            }
        } finally {
            if (!opened) {
                close();
            }
        }
    }

    /**
     * Return data from the database as a list of arrays of bluetooth addresses and device names
     * Each array holds the actual BLE address at index 0 and the device name at index 1.
     *
     * @param uid the users known id
     * @return the collection of bluetooth addresses, holding the entries read so far on error
     */
    public List<String[]> findUserHistory(String uid) {
        // The list is created before the try, so rows read before an exception are still returned.
        boolean opened = false;
        Cursor cursor = null;
        List<String[]> strs = new ArrayList<>();
        try {
            if (db != null && db.isOpen()) {
                opened = true;
            } else {
                open();
            }
            cursor = db.query(
                    "tbl_ble_devices",
                    new String[]{
                            "ble_mDeviceMac",
                            "ble_bleDeviceName"
                    },
                    "ble_user = ?",
                    new String[]{
                            uid
                    },
                    null,
                    null,
                    "ble_timestamp DESC "
            );

            // Rows come newest first by ble_timestamp; rows with a NULL MAC are skipped, while a
            // NULL name is kept as null at index 1.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String mac = cursor.getString(cursor.getColumnIndex("ble_mDeviceMac"));
                    String name = cursor.getString(cursor.getColumnIndex("ble_bleDeviceName"));
                    if (mac == null) {
                        continue;
                    }
                    strs.add(new String[]{mac, name});
                }
            }
        } catch (Exception e) {
            Timber.e(e, "findUserHistory failed");
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
            if (!opened) close();
        }
        return strs;
    }

    /**
     * True only if a row links this user to this MAC; a query failure returns false, the same as
     * no match.
     */
    public boolean isMacKnownToUser(String uid, String mac) {
        Cursor cursor = null;
        boolean opened = false;
        try {
            if (db != null && db.isOpen()) {
                opened = true;
            } else {
                open();
            }
            cursor = db.query(
                    "tbl_ble_devices",
                    new String[]{
                            "ble_mDeviceMac"
                    },
                    "ble_user = ? AND ble_mDeviceMac = ?",
                    new String[]{
                            uid,
                            mac
                    },
                    null,
                    null,
                    null,
                    "1"
            );
            // LIMIT 1 caps the cursor at one row, so the count is 0 or 1.
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            Timber.e(e, "isMacKnownToUser failed");
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
            if (!opened) close();
        }
        return false;
    }


    /**
     * Links the user to the MAC with the current time and connection value 1, updating the
     * existing row or inserting a new one.
     */
    public void recordKnownDevice(String uid, String mac, String deviceName) {
        boolean opened = false;
        try {
            if (db != null && db.isOpen()) {
                opened = true;
            } else {
                open();
            }
            ContentValues values = new ContentValues();
            values.put("ble_user", uid);
            values.put("ble_timestamp", System.currentTimeMillis());
            values.put("ble_connected", 1);
            if (deviceName != null)
                values.put("ble_bleDeviceName", deviceName);
            // The update sets connection value 1 outright, replacing any settings stored earlier
            // for this device.
            int update = db.update("tbl_ble_devices", values, "ble_mDeviceMac = ?", new String[]{mac});
            // The insert reuses the update's values, adding the MAC and type -128; a NULL device
            // name is left out of both.
            if (update == 0) { // entry did not exist. Insert it
                values.put("ble_mDeviceMac", mac);
                values.put("ble_type", DEVICE_TYPE_IGNORED);
                db.insert("tbl_ble_devices", null, values);
            }
        } catch (Exception e) {
            Timber.e(e, "recordKnownDevice failed");
        } finally {
            if (!opened) close();
        }
    }

    /**
     * True if a row for this MAC has a connection value above zero; any failure is logged and
     * reported as false.
     */
    private boolean checkIfDeviceWasConnectedBefore(final String mac) {
        boolean opened = false;
        try {
            if (db != null && db.isOpen()) {
                opened = true;
            } else {
                open();
            }
            // The selection concatenates to "ble_connected > 0 AND ble_mDeviceMac = ?", with LIMIT
            // 1 since only existence matters.
            Cursor c = db.query(
                    "tbl_ble_devices",
                    null,
                    "ble_connected > 0 " + " AND " + "ble_mDeviceMac = ? ",
                    new String[]{mac},
                    null,
                    null,
                    null,
                    String.valueOf(1)
            );
            if (c == null) {
                Timber.d("Never connected");
                return false;
            }
            int devices = c.getCount();
            if (!c.isClosed()) {
                c.close();
            }
            // devices is 0 or 1 because of the limit, so this is an existence test.
            return devices > 0;
        } catch (Exception e) {
            Timber.e(e, "Failed to associate with user");
            return false;
        } finally {
            if (!opened) {
                close();
            }
        }
    }
}
