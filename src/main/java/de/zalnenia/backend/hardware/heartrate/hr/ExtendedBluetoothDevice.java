/*
 * Wraps an Android BluetoothDevice with what a device list needs: name, signal strength, bond and
 * connection flags, a wall-clock timestamp, a company name and stored user settings. Constructors
 * fill these from a bonded device, a scan result, a MAC address with a stored connection type, a
 * history entry or another instance. The user settings feed toContentValues for database storage,
 * while the name drives the vendor detection shared by isAugleticsEightDevice and getCompanyName.
 * Fields are public and mutable, so callers update rssi, name and flags in place.
 */
package de.zalnenia.backend.hardware.heartrate.hr;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.os.SystemClock;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.bluetooth.BluetoothSIGMembers;
import de.zalnenia.backend.logging.EventLogger;
import de.zalnenia.backend.logging.database.BLEDevicesTable;
import de.zalnenia.backend.logging.database.BLEDevicesTableHelper;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

import timber.log.Timber;

public class ExtendedBluetoothDevice {
	public final BluetoothDevice device;
	public int rssi;
	public boolean isBonded;
	public String name;
	public boolean fromHistory = false;
	public boolean isConnected = false;
	public long timestamp;
	/**
	 * Sentinel rssi for instances not built from a scan result, so they can be told apart from
	 * measured values.
	 */
	public static final int NO_RSSI = -1000;
	private String companyName;

	public static final String AUGLETICS_MAC_PREFIX = "F5:4D:E3";
	public static final String AUGLETICS_NAME_PREFIX = "AUG ";
	public static final String AUGLETICS_HR_NAME_CHARACTERISTIC = "AUG ABCD EF";

	private BLEDevicesTable.BLEUserSettings mUserSettings;

	/**
	 * Builds an entry from a device alone: the name comes from the device, isBonded is true and
	 * rssi stays at NO_RSSI because no scan supplied a reading.
	 */
	public ExtendedBluetoothDevice(final BluetoothDevice device) {
		this.device = device;
		this.name = device.getName();
		this.rssi = NO_RSSI;
		this.isBonded = true;
	}

	/**
	 * Scan-based entry, never marked bonded; the name comes from the advertised scan record when
	 * one exists. Worked timestamp: wall clock 1,000,000 ms, uptime 5,000 ms and scan time
	 * 4,000,000,000 ns give 1,000,000 - 5,000 + 4,000 = 999,000 ms, one second ago.
	 */
	public ExtendedBluetoothDevice( final ScanResult scanResult ) {
		device = scanResult.getDevice();
		name = scanResult.getScanRecord() != null ? scanResult.getScanRecord().getDeviceName() : null;
		rssi = scanResult.getRssi();
		isBonded = false;
		// Apart from setCompanyName, only this constructor and the copy constructor set
		// companyName.
		companyName = BluetoothSIGMembers.parse( scanResult );
		// Converts scan nanoseconds since boot to wall-clock milliseconds. Without a scan record
		// the wall clock is used directly, so both paths share one time base.
		timestamp = scanResult.getScanRecord() != null ?
				System.currentTimeMillis() - SystemClock.elapsedRealtime() + scanResult.getTimestampNanos() / 1000000 :
				System.currentTimeMillis();
	}

	public ExtendedBluetoothDevice( final BluetoothDevice device, String name ) {
		this( device );
		if ( name != null ) {
			this.name = name;
		}

	}

	/**
	 * Resolves the device by MAC on the default adapter; Android throws IllegalArgumentException
	 * for a malformed address. The stored connection type int is turned into user settings.
	 */
	public ExtendedBluetoothDevice( String mac, String name, int connectionType ) {
		this( BluetoothAdapter.getDefaultAdapter().getRemoteDevice( mac ) );
		if ( name != null ) {
			this.name = name;
		}
		mUserSettings =
				BLEDevicesTable.parseConnectionType( connectionType );
	}

	public ExtendedBluetoothDevice( final BluetoothDevice device, boolean fromHistory, long timestamp ) {
		this( device );
		this.fromHistory = fromHistory;
		this.timestamp = timestamp;
	}

	public ExtendedBluetoothDevice( final BluetoothDevice device, boolean fromHistory, long timestamp, BLEDevicesTable.BLEUserSettings mSettings ) {
		this( device );
		this.fromHistory = fromHistory;
		this.timestamp = timestamp;
		this.mUserSettings = mSettings;
	}

	/**
	 * Field-by-field copy; the BluetoothDevice and user settings objects are shared with the
	 * source, not duplicated.
	 */
	public ExtendedBluetoothDevice( final ExtendedBluetoothDevice d ) {
		device = d.device;
		name = d.name;
		rssi = d.rssi;
		isBonded = d.isBonded;
		fromHistory = d.fromHistory;
		isConnected = d.isConnected;
		companyName = d.companyName;
		timestamp = d.timestamp;
		mUserSettings = d.mUserSettings;
	}

	/**
	 * Null in, null out; any other lookup is delegated to BLEDevicesTableHelper.
	 */
	public static ExtendedBluetoothDevice parse( BluetoothDevice device ) {
		if ( device == null ) return null;
		return BLEDevicesTableHelper.parse( device );
	}

	/**
	 * True only for 10- or 11-character names; after the 4-character prefix that leaves 6 or 7
	 * characters.
	 */
	public static boolean doesMatchWithNameLength( String name ) {
		if ( name == null ) return false;
		return name.length() == 11 || name.length() == 10;
	}

	public boolean matches( final ScanResult scanResult ) {
		return device.getAddress().equals( scanResult.getDevice().getAddress() );
	}

	/**
	 * Returns null rather than an empty set when no user settings exist, so callers must check
	 * before writing.
	 */
	public ContentValues toContentValues() {
		if ( mUserSettings == null ) return null;
		ContentValues values = new ContentValues();
		values.put( "ble_connected", mUserSettings.value() );
		return values;
	}

	public String toUserSettingsString() {
		StringBuilder userSettingsString = new StringBuilder();
		userSettingsString.append( "name : " );
		userSettingsString.append( name );
		userSettingsString.append( " addr: " );
		userSettingsString.append( device != null ? device.getAddress() : "none" );
		userSettingsString.append( "mUserData : " );
		userSettingsString.append( mUserSettings == null ? " none " :  mUserSettings.toString() );
		return userSettingsString.toString();

	}

	/**
	 * Each positive detection writes a log event, so every call that returns true logs again,
	 * including calls made through getCompanyName.
	 */
	public boolean isAugleticsEightDevice() {
		boolean guess = isAugleticsEightDeviceImplementation();
		if ( guess ) {
			EventLogger.logHREvent(
					ErgoApplication.getInstance(),
					"propetiary_found",
					name == null ? "none" : name,
					device != null ? device.getAddress() : "none",
					true );
		}
		return guess;
	}

	private boolean isAugleticsEightDeviceImplementation() {

		/* A name with the AUG prefix and a matching length identifies the device. */

		if ( name != null ) {
			Timber.d( "Name found" );
			if ( name.startsWith( AUGLETICS_NAME_PREFIX ) ) {
				if ( doesMatchWithNameLength( name ) ) {
					Timber.d( "Name starts with preambel and the size matches !");
					return true;
				}
			}
		}
		/* Without a name only the MAC address is left; it is checked
		 * for presence but not used for detection. */

		if ( name == null ) {
			Timber.d( "No name we can only make assumptions from the MAC");

			if ( device == null ) {
				Timber.d( "Device is not present - so we definitely can not make a suggestion");
				return false;
			}

			if ( device.getAddress() == null ) {
				Timber.d( "Device does not provide a mac address - so we definitely can not make a suggestion");
			}
		}
		return false;
	}


	/**
	 * The vendor check overrides any company parsed from the scan, and runs detection with its
	 * logging on each call.
	 */
	public String getCompanyName() {
		if ( this.isAugleticsEightDevice() ) {
			return "AUGLETICS GmbH";
		}
		return this.companyName;
	}

	/**
	 * createBond only starts bonding asynchronously; isPaired stays false until the bond state
	 * reaches BOND_BONDED.
	 */
	public void startPairingProcess() {

		if ( device != null ) {
			device.createBond();
			Timber.i( "Bonding started ! ");
		} else {
			Timber.e( "NO device attached to this instance!");
		}
	}

	public boolean isPaired() {
		if ( device == null ) return false;
		return device.getBondState() == BluetoothDevice.BOND_BONDED;
	}

	public BLEDevicesTable.BLEUserSettings getUserSettings() {
		return mUserSettings;
	}

	public void setCompanyName( String companyName ) {
		this.companyName = companyName;
	}

	public void setUserSettings( BLEDevicesTable.BLEUserSettings settings ) {
		mUserSettings = settings;
	}

}
