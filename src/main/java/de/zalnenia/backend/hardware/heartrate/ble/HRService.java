/*
 * Runs a Bluetooth LE connection to one heart-rate sensor through an ErgoBLEManager and relays
 * everything it hears as local broadcasts named by the string constants at the bottom. Callers
 * start it with startConnectionServiceTo or startDisconnect, which onStartCommand turns into
 * connect or disconnect requests. The manager reports back through the observer callbacks here,
 * which update the shared fields connected, mIsConnecting, mConnectPendingCount and lastHR, then
 * broadcast. Bound clients read that state through LocalBinder. When the last client unbinds, the
 * service goes foreground with a notification that has a disconnect button; a rebind drops that
 * again. Disconnect callbacks stop the service once no connect request is pending.
 */
package de.zalnenia.backend.hardware.heartrate.ble;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.logging.diag.DiagEventType;
import de.zalnenia.backend.logging.diag.DiagRing;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.dialogutil.DialogExtensionsKt;
import de.zalnenia.frontend.activities.settings.heartrate.HeartRateMonitorScanFragment;
import de.zalnenia.frontend.activities.startmenu.StartMenu;
import de.zalnenia.utils.LocaleHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import no.nordicsemi.android.ble.common.callback.hr.HeartRateMeasurementDataCallback;
import no.nordicsemi.android.ble.observer.BondingObserver;
import no.nordicsemi.android.ble.observer.ConnectionObserver;

import timber.log.Timber;

/**
 * Service that acts as the manager's bonding and connection observer; the class-level suppression
 * covers the deprecated getParcelableExtra and getDefaultAdapter calls.
 */
@SuppressWarnings("deprecation")
public class HRService extends Service implements BondingObserver, ConnectionObserver {

	/**
	 * Sent by startDisconnect and by the notification's disconnect button; onStartCommand matches
	 * it case-insensitively.
	 */
	private static final String ACTION_DISCONNECT = "no.nordicsemi.android.nrftoolbox.rsc.ACTION_DISCONNECT";

	/**
	 * True between onBind or onRebind and onUnbind.
	 */
	protected boolean bound;

	/**
	 * One id is shared by startForeground, notify and cancel, so the pre-O cancel removes the same
	 * notification that was posted.
	 */
	private static final int NOTIFICATION_ID = 200;
	/**
	 * Request codes for the content and disconnect PendingIntents built in createNotification.
	 */
	private static final int OPEN_ACTIVITY_REQ = 0;
	private static final int DISCONNECT_REQ = 1;
	/**
	 * Set by onDeviceConnected; cleared by the disconnect callbacks, a connect restart and
	 * onDestroy. It decides how LocalBinder.disconnect ends a link and whether getHeartrate
	 * reports a value.
	 */
	private boolean connected;
	/**
	 * Replaced by every connect restart, and null after onDestroy. Callbacks compare their own
	 * manager with this field to drop events from a replaced one.
	 */
	ErgoBLEManager bleManager;
	/**
	 * Empty hooks, called from the adapter-state receiver and once from onCreate.
	 */
	protected void onBluetoothEnabled() {
	}
	protected void onBluetoothDisabled() {
	}
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private final BroadcastReceiver bluetoothStateBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// An intent without the extra falls back to STATE_OFF and counts as disabled.
			final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);

			// STATE_TURNING_ON matches no case and is ignored.
			switch (state) {
				case BluetoothAdapter.STATE_OFF -> onBluetoothDisabled();
				case BluetoothAdapter.STATE_TURNING_OFF -> onBluetoothDisabled();
				case BluetoothAdapter.STATE_ON -> onBluetoothEnabled();
			}
		}
	};

	/***
	 * Extracts the heart rate event from a data broadcast, or returns null if it carries none.
	 */

	public static HRRecordReceiveEvent parseBroadcast(Intent input) {
		// Returns null when the extra is absent, so callers can pass any broadcast from
		// makeIntentFilter.
		if (input.hasExtra(EXTRA_DATA))
			return input.getParcelableExtra(EXTRA_DATA);
		return null;
	}

	/**
	 * Null when parseBroadcast finds no event; otherwise the event's heart rate, boxed.
	 */
	public static Integer parseHeartrate(Intent input) {
		var evt = parseBroadcast(input);
		if (evt == null)
			return null;
		return evt.heartRate;
	}

	/**
	 * Inner class, so each binder reads and acts on this service's live fields rather than on a
	 * copy.
	 */
	public class LocalBinder extends Binder {
		/**
		 * Disconnects from the sensor.
		 */
		public void disconnect() {
			// While not connected there may be an attempt in flight. Closing the manager ends it,
			// and since no disconnect callback may follow, the disconnect is reported directly.
			// Passing the current device lets it through the stale filter, which then broadcasts
			// and stops the service if no connect is pending.
			if (!connected) {
				if (bleManager != null)
					bleManager.close();// if still connecting
				onDeviceDisconnected(bluetoothDevice);
				return;
			}
			// A connected link is closed gracefully. The manager's disconnect callback then
			// broadcasts and stops the service.
			if (bleManager != null)
				bleManager.disconnect().enqueue();
		}

		/**
		 * Called by the Activity and Fragments to obtain the device address
		 *
		 * @return the device address, or <code>null</code> if no device is set
		 */
		public final String getDeviceAddress() {
			return bluetoothDevice != null ? bluetoothDevice.getAddress() : null;
		}

		public final String getDeviceName() {
			return deviceName;
		}

		/**
		 * Returns the BluetoothDevice object
		 *
		 * @return returns the bluetooth device or null if not present
		 */
		public final BluetoothDevice getBluetoothDevice() {
			return bluetoothDevice;
		}

		/**
		 * Returns whether the service is connected to the sensor
		 *
		 * @return the connection state
		 */
		public final boolean isConnected() {
			return connected;
		}

		/**
		 * Set by the connect request's before step and cleared by its done and fail steps.
		 */
		public boolean isConnecting() {
			return mIsConnecting;
		}

		/**
		 * Returns 0 when not connected, because lastHR keeps the last reading after a disconnect.
		 */
		public int getHeartrate() {
			if (isConnected())
				return lastHR;
			else
				return 0;
		}

	}

	/**
	 * A fresh binder on each call; onStartCommand uses one to disconnect without any client being
	 * bound.
	 */
	protected LocalBinder getBinder() {
		return new LocalBinder();
	}

	@Override
	public IBinder onBind(final Intent intent) {
		bound = true;
		return getBinder();
	}

	@Override
	public final void onRebind(final Intent intent) {
		// A client is back, so the service no longer needs foreground status or its notification.
		stopForegroundService();
		bound = true;
	}

	@Override
	public final boolean onUnbind(final Intent intent) {
		bound = false;
		// Going foreground once no client is bound keeps the service and its connection alive,
		// with the notification offering a disconnect.
		startForegroundService();
		// we want the rebind event to be delivered to onRebind method
		return true;
	}

	@Override
	protected void attachBaseContext(final Context base) {
		// Resources this service resolves, including the notification strings, come from the
		// context returned by LocaleHelper.wrap.
		super.attachBaseContext(LocaleHelper.wrap(base));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The handler must exist before createBleManager, which passes this field to the manager's
		// constructor.
		handler = DefaultExecutorSupplier.getInstance().newBackgroundHandler("HRService");

		bleManager = createBleManager();

		// Registered before the check below so no state change between the two is missed.
		registerReceiver(bluetoothStateBroadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		onServiceCreated();
		// An adapter that is already on sends no state-change broadcast, so the enabled hook is
		// called directly.
		if (BluetoothAdapter.getDefaultAdapter().isEnabled())
			onBluetoothEnabled();
	}

	protected void onServiceCreated() {
		Timber.i("Service created and active");
	}

	/**
	 * Builds a manager and wires this service in as its bonding observer, connection observer and
	 * heart-rate data callback.
	 */
	private ErgoBLEManager createBleManager() {
		var bleManager = new ErgoBLEManager(this, handler);
		bleManager.setBondingObserver(this);
		bleManager.setConnectionObserver(this);
		bleManager.attachDataCallback(mDataCallback);
		// The fail receiver reports a disconnect with a null device, so the address filter in
		// onDeviceDisconnected passes it through.
		bleManager.setFailReceiver(() -> {
			// ignore failures of managers that have already been replaced
			if (this.bleManager != bleManager) return;
			Timber.w("Manually reporting disconnect!");
			onDeviceDisconnected(null);
		});
		return bleManager;
	}

	private Handler handler;

	public static final String ACTION_CONNECT = "hr.action.connect";

	/**
	 * Sends ACTION_CONNECT with the given address and the fixed name "BleDevice", which becomes
	 * deviceName and appears in the notification text.
	 */
	public static void startConnectionServiceTo(Context mContext, String macAdress) {
		var intent = new Intent(mContext, HRService.class);
		intent.setAction(ACTION_CONNECT);
		intent.putExtra(HRService.EXTRA_DEVICE_NAME, "BleDevice");
		intent.putExtra(HRService.EXTRA_DEVICE_ADDRESS, macAdress);
		try {
			mContext.startService(intent);
		} catch (IllegalStateException ise) {
			Timber.w(ise, "ED-7634: startService rejected (app in background?). Connect deferred to next retry.");
			// The exception is rethrown so the caller sees that the connect was not started.
			throw ise;
		}
	}

	public static void startDisconnect(Context mContext) {
		Intent intent = new Intent(mContext, HRService.class);
		intent.setAction(ACTION_DISCONNECT);
		// Unlike a connect, a rejected disconnect is only logged and swallowed.
		try {
			mContext.startService(intent);
		} catch (IllegalStateException ise) {
			// the service cannot be started while the app is in the background; skip the disconnect
			Timber.w(ise, " startDisconnect rejected (app in background?). Skipping — service not running or will be reaped.");
		}
	}

	/**
	 * Taken from EXTRA_DEVICE_NAME on each connect; used in the notification text and the
	 * connected broadcast.
	 */
	String deviceName;

	/**
	 * Volatile so that threads other than the one running onStartCommand see the newest device;
	 * the stale-callback filters copy it into a local before comparing.
	 */
	volatile BluetoothDevice bluetoothDevice;

	@Override
	public int onStartCommand(final Intent intent, final int flags,
							  final int startId) {
		// Both actions are checked separately, but an intent carries one action, so at most one
		// branch runs.
		if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase(ACTION_DISCONNECT)) {
			getBinder().disconnect();
		}

		if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase(ACTION_CONNECT)) {
			// A connect intent without an address throws, failing that start command.
			if (!intent.hasExtra(EXTRA_DEVICE_ADDRESS)) {
				throw new UnsupportedOperationException("No device address at EXTRA_DEVICE_ADDRESS key");
			}

			// A new request throws away any attempt or link: the old manager is closed and
			// replaced, so its pending fail lambdas see a different field and do nothing. The
			// count is reset so the increment below leaves exactly 1.
			if (mIsConnecting || connected) {
				// throw away a pending or existing connection by rebuilding the manager
				Timber.i("HRService: cancel+restart — force-cancelling in-flight GATT");
				bleManager.close();
				bleManager = createBleManager();
				mConnectPendingCount.set(0);
				mIsConnecting = false;
				connected = false;
			}

			// Pending connects, decremented by onDeviceConnected and by a connect failure. For
			// example, a restart resets it to 0 and this makes it 1. A failure brings it to 0 and
			// stops the service, while a success also brings it to 0, so the next disconnect stops
			// it.
			mConnectPendingCount.incrementAndGet();

			deviceName = intent.getStringExtra(EXTRA_DEVICE_NAME);
			final BluetoothManager bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
			final BluetoothAdapter adapter = bluetoothManager.getAdapter();
			// getRemoteDevice throws IllegalArgumentException for an address that is not a valid
			// Bluetooth address.
			bluetoothDevice = adapter.getRemoteDevice(intent.getStringExtra(EXTRA_DEVICE_ADDRESS));
			onServiceStarted();
			// A manager still reporting a link is disconnected and closed before the new connect
			// is queued.
			if (bleManager.isConnected()) {
				bleManager.disconnect().enqueue();
				bleManager.close();
			}
			// Captured so the fail lambda can tell whether the manager was replaced while the
			// request waited.
			var currentManager = bleManager;
			// A direct connection attempt (no auto-connect). before and done bracket
			// mIsConnecting. fail acts only for the current manager: it clears the flag, and when
			// the decrement reaches 0 no request is left, so the service stops.
			bleManager.connect(bluetoothDevice)
					.useAutoConnect(false)
					.fail((device, status) -> {
						if (bleManager != currentManager) return;
						mIsConnecting = false;
						// if this was the last user, finish self
						if (mConnectPendingCount.decrementAndGet() <= 0) {
							stopSelf();
						}
					})
					.before(x -> mIsConnecting = true)
					.done(x -> mIsConnecting = false)
					.enqueue();
		}

		// If the process is killed, the system restarts the service and redelivers the last
		// intent, so a connect request is repeated.
		return START_REDELIVER_INTENT;
	}

	protected void onServiceStarted() {
		Timber.i("service started ! ");
	}

	private final AtomicInteger mConnectPendingCount = new AtomicInteger(0);

	@Override
	public void onDestroy() {
		// Tears down in order: foreground status and notification, the adapter receiver, then the
		// manager. Unregistering a receiver that is not registered throws
		// IllegalArgumentException, so the exception is caught and logged.
		stopForegroundService();
		try {
			unregisterReceiver(bluetoothStateBroadcastReceiver);
		} catch (Exception e) {
			Timber.e(e);
		}
		bleManager.close();
		bleManager = null;
		bluetoothDevice = null;
		deviceName = null;
		connected = false;
		super.onDestroy();
	}

	@Override
	public void onDeviceConnecting(final BluetoothDevice device) {
		Timber.i("Connecting to %s", device);

		// The broadcast carries the field bluetoothDevice, not the callback's device argument.
		final Intent broadcast = new Intent(BROADCAST_CONNECTION_STATE);
		broadcast.putExtra(EXTRA_DEVICE, bluetoothDevice);
		broadcast.putExtra(EXTRA_CONNECTION_STATE, STATE_CONNECTING);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}

	@Override
	public void onDeviceConnected(final BluetoothDevice device) {
		// Consumes the pending request counted in onStartCommand.
		connected = true;
		mConnectPendingCount.decrementAndGet();
		DiagRing.log(DiagEventType.BLE_CONNECT, "HR device connected",
				Collections.singletonMap("addr", device != null ? device.getAddress() : "null"));
		Timber.i("Connected with %s", device);
		final Intent broadcast = new Intent(BROADCAST_CONNECTION_STATE);
		broadcast.putExtra(EXTRA_CONNECTION_STATE, STATE_CONNECTED);
		broadcast.putExtra(EXTRA_DEVICE, bluetoothDevice);
		broadcast.putExtra(EXTRA_DEVICE_NAME, deviceName);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}

	@Override
	public void onDeviceFailedToConnect(BluetoothDevice device, int reason) {
		// Ignore failure callbacks for a device other than the current one.
		BluetoothDevice current = bluetoothDevice;
		// With no current device, every failure is reported. With one, only failures for its
		// address are reported.
		if (current != null && !device.getAddress().equals(current.getAddress())) {
			Timber.d("Ignoring stale onDeviceFailedToConnect for %s (current: %s)",
					device.getAddress(), current.getAddress());
			return;
		}
		// Anonymous HashMap subclass filled in its initializer block with the address and the
		// reason.
		DiagRing.log(DiagEventType.BLE_ERROR, "HR failed to connect",
				new HashMap<>() {{put("addr", device.getAddress());
								   put("reason", String.valueOf(reason));}});
		Timber.i("failed to connect to device %s with reason %d", device, reason);
		final Intent broadcast = new Intent(BROADCAST_CONNECTION_STATE);
		// Reported to listeners as plain disconnected, with the callback's own device. Stopping
		// the service is left to the connect request's fail lambda.
		broadcast.putExtra(EXTRA_DEVICE, device);
		broadcast.putExtra(EXTRA_CONNECTION_STATE, STATE_DISCONNECTED);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}

	@Override
	public void onDeviceDisconnecting(final BluetoothDevice device) {
		final Intent broadcast = new Intent(BROADCAST_CONNECTION_STATE);
		broadcast.putExtra(EXTRA_DEVICE, bluetoothDevice);
		broadcast.putExtra(EXTRA_CONNECTION_STATE, STATE_DISCONNECTING);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}

	@Override
	public void onDeviceDisconnected(BluetoothDevice device, int reason) {
		// Reason codes become readable labels for the diagnostic log; unlisted codes are logged as
		// their number.
		final String reasonStr = switch (reason) {
			case -1 -> "unknown";
			case 0 -> "success";
			case 1 -> "local_host";
			case 2 -> "peer_user";
			case 3 -> "link_loss";
			case 10 -> "timeout";
			default -> String.valueOf(reason);
		};
		DiagRing.log(DiagEventType.BLE_DISCONNECT, "HR disconnected: " + reasonStr,
				new HashMap<>() {{put("addr", device != null ? device.getAddress() : "null");
								   put("reason", reasonStr);}});
		// Codes 1 and 2 only reach Timber; codes outside the cases add nothing here.
		switch (reason) {
			case -1:
				logMessage("Unknown Error occurred");
				Timber.i("device is disconnected and the reason is Unknown Error occurred ");
				break;
			case 0:
				logMessage("Disconnected successfully");
				Timber.i("device is disconnected and the reason is Disconnected successfully ");
				break;
			case 3:
				logMessage("Link lost!");
				Timber.i("device is disconnected and the reason is Link lost! ");

				break;
			case 1:
			case 2:
				Timber.i("BluetoothLe device disconnected and the reason code is %d ", reason);
				break;
			case 10:
				logMessage("Timeout");
				Timber.i("device is disconnected and the reason is Timeout ");
				break;
		}

		// The single-argument overload filters stale devices, clears the state, broadcasts and may
		// stop the service.
		onDeviceDisconnected(device);

	}

	public void onDeviceDisconnected(final BluetoothDevice device) {
		// Ignore disconnect callbacks for a device other than the current one.
		// Filter only when both addresses are known and differ.
		BluetoothDevice current = bluetoothDevice;
		// A null device (from the fail receiver) or no current device always passes, so such a
		// disconnect is never dropped.
		if (device != null && current != null
				&& !device.getAddress().equals(current.getAddress())) {
			Timber.d("Ignoring stale onDeviceDisconnected for %s (current: %s)",
					device.getAddress(), current.getAddress());
			return;
		}
		connected = false;
		DiagRing.log(DiagEventType.BLE_DISCONNECT, "HR device disconnected",
				Collections.singletonMap("addr", device != null ? device.getAddress() : "null"));
		Timber.i("BluetoothLe device disconnected ");
		final Intent broadcast = new Intent(BROADCAST_CONNECTION_STATE);
		// Unlike the other state broadcasts, this one carries no EXTRA_DEVICE.
		broadcast.putExtra(EXTRA_CONNECTION_STATE, STATE_DISCONNECTED);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);

		// stop the service unless another connection is pending
		if (mConnectPendingCount.get() <= 0) {
			stopSelf();
		}
	}

	@Override
	public void onDeviceReady(final BluetoothDevice device) {
		Timber.d("Device is considered ready");
		// Sent once the manager reports the device ready, separately from the connected broadcast.
		final Intent broadcast = new Intent(BROADCAST_DEVICE_READY);
		broadcast.putExtra(EXTRA_DEVICE, bluetoothDevice);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}
	
	@Override
	public void onBondingRequired(final BluetoothDevice device) {
		logMessage("Bonding required");
		Timber.i("This device requires bonding");
		final Intent broadcast = new Intent(BROADCAST_BOND_STATE);
		broadcast.putExtra(EXTRA_DEVICE, bluetoothDevice);
		broadcast.putExtra(EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDING);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
		// The dialog appears only while an activity is current; otherwise only the broadcast goes
		// out.
		if (ErgoApplication.getCurrentActivity() != null) {
			DialogExtensionsKt.bondingRequiredDialog(ErgoApplication.getCurrentActivity());
		}
	}
	
	@Override
	public void onBonded(final BluetoothDevice device) {
		logMessage("Device Bonded");
		final Intent broadcast = new Intent(BROADCAST_BOND_STATE);
		broadcast.putExtra(EXTRA_DEVICE, bluetoothDevice);
		broadcast.putExtra(EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}
	/**
	 * A bonding failure produces no broadcast or log.
	 */
	@Override
	public void onBondingFailed(BluetoothDevice device) {

	}

	private void logMessage(final String message) {

		Timber.d(message);
	}

	/**
	 * This will specify the intent filters that a receiver of this service's broadcasts
	 * should accept
	 *
	 * @return the intent filter
	 */
	public static IntentFilter makeIntentFilter() {
		// Covers the broadcasts listeners need, including BROADCAST_DATA for readings;
		// BROADCAST_BATTERY_LEVEL is not added.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_CONNECTION_STATE);
		intentFilter.addAction(BROADCAST_BOND_STATE);
		intentFilter.addAction(BROADCAST_DEVICE_READY);
		intentFilter.addAction(BROADCAST_DEVICE_NOT_SUPPORTED);
		intentFilter.addAction(BROADCAST_ERROR);
		intentFilter.addAction(BROADCAST_DATA);
		return intentFilter;
	}

	private void startForegroundService() {
		// defaults of 0 means no timestamp and no default sound, light or vibration.
		final Notification notification = createNotification(R.string.ble_connected, 0);
		// From Android O the notification is tied to foreground status; before O it is only
		// posted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForeground(NOTIFICATION_ID, notification);
		} else {
			final NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.notify(NOTIFICATION_ID, notification);
		}
	}

	private void stopForegroundService() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			stopForeground(true);
		} else {
			cancelNotification();
		}
	}

	/**
	 * Creates the notification
	 *
	 * @param messageResId message resource id. The message must have one String parameter,<br /> f.e.
	 *                     <code>&lt;string name="name"&gt;%s is connected&lt;/string&gt;</code>
	 * @param defaults     signals that will be used to notify the user
	 * @return the notification
	 */
	private Notification createNotification(final int messageResId, final int defaults) {
		// Tapping the notification opens a two-intent back stack through getActivities, StartMenu
		// first, then the target.
		final Intent parentIntent = new Intent(this, StartMenu.class);
		parentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		final Intent targetIntent = new Intent(this, HeartRateMonitorScanFragment.class);
		final Intent disconnect = new Intent(this, HRService.class).setAction(ACTION_DISCONNECT);
		// FLAG_IMMUTABLE stops receivers of the PendingIntent from filling in the intent; from
		// Android 12 one of the mutability flags is required.
		final PendingIntent disconnectAction = PendingIntent.getService(this, DISCONNECT_REQ, disconnect, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		final PendingIntent pendingIntent = PendingIntent.getActivities(this, OPEN_ACTIVITY_REQ, new Intent[]{parentIntent, targetIntent}, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// Notification channel id "BLE".
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "BLE");
		builder.setContentIntent(pendingIntent);
		builder.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(messageResId, deviceName));
		builder.setSmallIcon(R.drawable.logo_schriftzug);
		// Ongoing, so the user cannot swipe it away; it goes away only through stopForeground or
		// cancel.
		builder.setShowWhen(defaults != 0).setDefaults(defaults).setAutoCancel(true).setOngoing(true);
		builder.addAction(new NotificationCompat.Action(R.drawable.icon_bluetooth_blue, getString(de.zalnenia.R.string.disconnect), disconnectAction));
		return builder.build();
	}

	private void cancelNotification() {
		final NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(NOTIFICATION_ID);
	}

	/**
	 * Broadcast sent when the connection state changes. Check {@link #EXTRA_CONNECTION_STATE} to get the new state value.
	 */
	public final static String BROADCAST_CONNECTION_STATE = "no.nordicsemi.android.nrftoolbox.BROADCAST_CONNECTION_STATE";
	/**
	 * The extra field with new state value. One of {@link #STATE_DISCONNECTED}, {@link #STATE_CONNECTED}, {@link #STATE_LINK_LOSS},
	 * {@link #STATE_CONNECTING} or {@link #STATE_DISCONNECTING}.
	 */
	public final static String EXTRA_CONNECTION_STATE = "no.nordicsemi.android.nrftoolbox.EXTRA_CONNECTION_STATE";
	/**
	 * The connection error code.
	 */
	public final static String EXTRA_ERROR_CODE = "no.nordicsemi.android.nrftoolbox.EXTRA_ERROR_CODE";
	/**
	 * The connection error code string.
	 */
	public final static String EXTRA_ERROR_MESSAGE = "no.nordicsemi.android.nrftoolbox.EXTRA_ERROR_MESSAGE";

	/**
	 * Broadcast sent when the device is ready. Carries {@link #EXTRA_DEVICE}.
	 */
	public final static String BROADCAST_DEVICE_READY = "no.nordicsemi.android.nrftoolbox.DEVICE_READY";
	/**
	 * The extra field with the device of a broadcast.
	 */
	public final static String EXTRA_DEVICE = "no.nordicsemi.android.nrftoolbox.EXTRA_DEVICE";
	public final static String EXTRA_DEVICE_ADDRESS = "no.nordicsemi.android.nrftoolbox.EXTRA_DEVICE_ADDRESS";
	public final static String EXTRA_DEVICE_NAME = "no.nordicsemi.android.nrftoolbox.EXTRA_DEVICE_NAME";
	/**
	 * Broadcast for the battery level.
	 */
	public final static String BROADCAST_BATTERY_LEVEL = "no.nordicsemi.android.nrftoolbox.BROADCAST_BATTERY_LEVEL";
	/**
	 * The extra field with the heart rate event.
	 */
	public final static String EXTRA_DATA = "no.nordicsemi.android.nrftoolbox.extra_data_wrap";
	/**
	 * Broadcast for errors.
	 */
	public final static String BROADCAST_ERROR = "no.nordicsemi.android.nrftoolbox.BROADCAST_ERROR";
	/**
	 * Broadcast sent when the bond state changed. One of {@link BluetoothDevice#BOND_NONE}, {@link BluetoothDevice#BOND_BONDING} or
	 * {@link BluetoothDevice#BOND_BONDED}.
	 */
	public final static String BROADCAST_BOND_STATE = "no.nordicsemi.android.nrftoolbox.BROADCAST_BOND_STATE";
	/**
	 * The extra field with the new bond state. One of {@link BluetoothDevice#BOND_NONE}, {@link BluetoothDevice#BOND_BONDING} or
	 * {@link BluetoothDevice#BOND_BONDED}.
	 */
	public final static String EXTRA_BOND_STATE = "no.nordicsemi.android.nrftoolbox.EXTRA_BOND_STATE";
	/**
	 * Broadcast for devices that are not supported.
	 */
	public final static String BROADCAST_DEVICE_NOT_SUPPORTED = "no.nordicsemi.android.nrftoolbox.BROADCAST_DEVICE_NOT_SUPPORTED";

	/**
	 * Broadcast sent whenever a heart rate measurement is received.
	 * Carries {@link #EXTRA_DEVICE} and {@link #EXTRA_DATA}.
	 */
	public final static String BROADCAST_DATA = "no.ble.android.hrservice.data";


	/**
	 * Stopped state.
	 */
	public final static int STATE_DISCONNECTED = 0;
	/**
	 * Connected state.
	 */
	public final static int STATE_CONNECTED = 1;
	/**
	 * Link loss state.
	 */
	public final static int STATE_LINK_LOSS = -1;
	/**
	 * Starting state.
	 */
	public final static int STATE_CONNECTING = 2;
	/**
	 * Stopping state.
	 */
	public final static int STATE_DISCONNECTING = 3;

	/**
	 * Whether a connection attempt is in progress, tracked apart from the connected state.
	 */
	boolean mIsConnecting = false;
	/**
	 * Written by the data callback, read through LocalBinder.getHeartrate, never reset.
	 */
	int lastHR = 0;

	private final HeartRateMeasurementDataCallback mDataCallback = new HeartRateMeasurementDataCallback() {
		// Counts every measurement, only for the verbose log line.
		private int counter = 0;
		private HRRecordReceiveEvent mEvent;

		@Override
		public void onHeartRateMeasurementReceived(BluetoothDevice device, int heartRate, Boolean contactDetected, Integer energyExpanded, List<Integer> rrIntervals) {
			counter++;
			Timber.v("HR %d received - Total : %d", heartRate, counter);
			lastHR = heartRate;
			final Intent broadcast = new Intent(BROADCAST_DATA);
			broadcast.putExtra(EXTRA_DEVICE, device);
			// a fresh event object per measurement, as receivers get it by reference
			mEvent = new HRRecordReceiveEvent(device, heartRate, contactDetected, energyExpanded, rrIntervals);
			broadcast.putExtra(EXTRA_DATA, mEvent);
			// sendBroadcast returns false when no registered receiver matched the intent.
			final boolean success = LocalBroadcastManager.getInstance(HRService.this).sendBroadcast(broadcast);
			if (!success)
				Timber.w("Failed to broadcast data ! ");
		}
	};

	/**
	 * Package-level accessor for the same flag LocalBinder.isConnected reads.
	 */
	boolean isConnected() {
		return connected;
	}



}
