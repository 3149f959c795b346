/*
 * Runs as an Android service that finds, pairs with and records a Bluetooth device whose name
 * contains AUGLETICS. onStartCommand runs a StartDiscoveryTask, which readies the adapter and then
 * starts discovery. mFoundReceiver collects found devices into deviceList. When discovery
 * finishes, dsicoveryFinishReceiver picks a candidate with getPossibleCandidate against the static
 * keyPair name, which is set by isValidCode, and runs startPairingRunnable on a worker thread.
 * pairingRequestReceiver answers pairing requests with the PIN, and bondChangeReceiver turns bond
 * changes into onBondSuccess or onBondFail, which broadcast the outcome, persist it through
 * BluetoothPairServiceStorage and stop the service. Static helpers read the stored outcome, clear
 * bonds, or stop a running instance through a kill broadcast.
 */
package de.zalnenia.backend.hardware.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import de.zalnenia.BuildConfig;
import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.DataClearException;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.backend.persistence.ApplicationLevelStorage;
import de.zalnenia.backend.persistence.BluetoothPairServiceStorage;
import de.zalnenia.frontend.activities.calibration.fragments.PermissionFragment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

/**
 * A started service only, since onBind returns null. Each start creates a new trace, handler and
 * discovery task, while keyPair is static and outlives service instances.
 */
public class BluetoothPairService extends Service {
    /**
     * ACTION_ERGO_FOUND and ACTION_ERGO_NOT_FOUND are broadcast actions and also keys passed to
     * BluetoothPairServiceStorage.removeKey. KEY_LAST_DEVICE and KEY_EXTRA_ERGO_ID carry the MAC
     * and the id both in the found broadcast and in the intent built by
     * parseIntentIfDeviceWasFound.
     */
    public static final String ACTION_ERGO_FOUND = "de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.ERGO_FOUND";
    public static final String KEY_LAST_DEVICE = "de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.LASTDEVICE";
    public static final String KEY_EXTRA_ERGO_ID = "de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.KEY";
    public static final String ACTION_ERGO_NOT_FOUND = "de.zalnenia.backend.hardware.bluetooth.BluetoothPairService.ERGO_NOT_FOUND";
    static final String TAG = "BluetoothPairService";
    /**
     * Received only by mKillReceiver, which onCreate registers as not exported.
     */
    private static final String ACTION_KILL_SERVICE = "de.zalnenia.services.kill.now";
    /**
     * Substring that selects named candidates during discovery, and the bonds that clearPairing
     * removes or unpairAllHr keeps.
     */
    private static final String AUGLETICS = "AUGLETICS";
    /**
     * tries starts at this value and the bond loop ends once tries drops below zero, so createBond
     * runs at most six times per outer round.
     */
    private static final int MAX_BOND_TRY = 5;
    /**
     * Length in milliseconds of each outer round's wait for ergoPaired in startPairingRunnable,
     * that is 10 seconds.
     */
    private static final long PAIRING_TIMEOUT = 10 * 1000L;
    /**
     * Assigned only by isValidCode. The discovery-finished and pairing-request handlers and the
     * pairing runnable read its name and PIN, and each wraps those reads in a catch.
     */
    private static PinKeyPair keyPair;
    /**
     * On newer platforms onCreate raises this filter's priority to 999 before registering
     * pairingRequestReceiver.
     */
    private final IntentFilter pairingReceiverFilter = new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST);
    /**
     * Created in onStartCommand on the starting thread. It carries the 30-second restart
     * watchdogs, which the discovery-started broadcast clears.
     */
    private Handler uiHandle;
    /**
     * Filled from the candidate chosen when discovery finishes. The pairing runnable, the
     * bond-state filter and notifyFrontend all use it.
     */
    private String MAC_ADRESS = "";
    private String ergo_id;
    /**
     * Counts found devices whose name stayed null since the last named one. Any named device
     * resets it to 0, and the discovery-finished handler uses it to choose between failing and
     * scanning again.
     */
    private int validNamesReceived = 0;
    private Trace pairingTrace;
    /**
     * True while a StartDiscoveryTask cancels a running discovery itself, so the finish broadcast
     * that the cancel causes is not taken as the end of a real scan.
     */
    private boolean stoppedDiscoveryManually;
    /*
     *  Discovery Receiver looks for previously unknown devices
     *  and collects those whose name contains AUGLETICS (or is unknown)
     *  as possible candidates.
     */
    private final BroadcastReceiver mFoundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            Timber.d("foundreceiver %s", action);
            if (action == null) {
                return;
            }

            // Confirms that discovery began, so the 30-second app-restart watchdog posted from
            // onDiscoveryStarted is dropped. Passing null removes every pending runnable on
            // uiHandle.
            if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                Timber.i("Discovery has actually started, stopping timed restart");
                uiHandle.removeCallbacksAndMessages(null);

            }

            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                Timber.d("Device found");
                // The function called when a device is found.

                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // The UUID extra is only logged and plays no part in candidate selection.
                String uuid = intent.getStringExtra(BluetoothDevice.EXTRA_UUID);

                String devName = device.getName();
                Timber.tag("BluetoothPairService").d("Device name is " + devName + " uuid is " + uuid);


                BluetoothClass bluetoothClass = device.getBluetoothClass();

                // Both stay 0 when the class is unreadable, which never equals
                // BluetoothClass.Device.Major.UNCATEGORIZED, so no second fetch happens for such
                // devices below.
                int major = 0;
                int minor = 0;

                if (bluetoothClass != null) {
                    major = bluetoothClass.getMajorDeviceClass();
                    // getDeviceClass returns the full device class, major and minor bits together,
                    // which is stored here as minor.
                    minor = bluetoothClass.getDeviceClass();
                    Timber.d(minor + " is minor and " + major + " is major");
                } else {
                    Timber.d("Cant read bluetoothClass");
                }

                int state = device.getType();
                String mac = device.getAddress();
                // Defaults to Short.MIN_VALUE when the broadcast carries no RSSI extra.
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                // For an unnamed device, this starts an SDP fetch, waits 20 ms on the receiver
                // thread, then reads the name again from the adapter's record for the same MAC.
                // The name may still be null after this.
                if (devName == null) {
                    startFetch(device);

                    Timber.d("Trying to update the name");
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        Timber.e(e);
                    }
                    BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
                    if (remoteDevice != null) {
                        devName = remoteDevice.getName();
                    }
                    Timber.d("updated the name to %s", devName);
                }

                HC05DeviceDetail locatedDevice = new HC05DeviceDetail(devName, mac, rssi, major, minor, state);
                // A named device joins deviceList only when its name contains AUGLETICS. Unnamed
                // devices always join, so getPossibleCandidate can refresh their names later.
                if (devName != null) {
                    if (devName.contains(AUGLETICS)) {
                        Timber.d("Found device " + device.getName() + " added as possible candidate");
                        deviceList.add(locatedDevice);
                        // A case-insensitive match with the expected name cancels discovery at
                        // once. The resulting ACTION_DISCOVERY_FINISHED then triggers candidate
                        // selection without waiting for the full scan.
                        if (keyPair != null) {
                            if (keyPair.getName().equalsIgnoreCase(locatedDevice.getName())) {
                                Timber.d("Device matched already... Cancelling discovery");
                                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                            }
                        }
                    }
                    // Any named device, whether or not it is a candidate, restarts the count of
                    // unnamed devices at 0.
                    validNamesReceived = 0;
                } else {

                    // startFetch already ran for this device above. An uncategorized major class
                    // gets a second fetch.
                    if (major == BluetoothClass.Device.Major.UNCATEGORIZED) {
                        startFetch(device);
                    }
                    deviceList.add(locatedDevice);
                    validNamesReceived = validNamesReceived + 1;
                }
            }
        }
    };


    private final BroadcastReceiver dsicoveryFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Timber.d("cancel pairingRequestReceiver %s", action);
            // Checked before the action, so finish broadcasts caused by StartDiscoveryTask's own
            // cancelDiscovery are dropped.
            if (stoppedDiscoveryManually) {
                return;
            }
            if (action == null) {
                return;
            }

            // Also dropped while either task is preparing. isActive is set when doInBackground
            // begins and is cleared only when onPostExecute reaches startDiscovery.
            if (taskOnStartCommand != null && taskOnStartCommand.isStarting()) {
                Timber.i("Caught prev cancel request - ignoring");
                return;
            }
            if (taskFromResults != null && taskFromResults.isStarting()) {
                Timber.i("Caught prev cancel request - ignoring");
                return;
            }

            if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                Timber.d("Discovery has finished");
                try {
                    // A null keyPair throws here, and the catch below turns that into a not-found
                    // broadcast and stopSelf.
                    String possibleName = keyPair.getName();
                    HC05Device device = getPossibleCandidate(possibleName);

                    if (device != null) {
                        MAC_ADRESS = device.getMac();
                        Timber.d("Using discovered device " + device.getName() + " with RSSI = " + device.getRssi() + "dBm");
                        initPairing();
                    } else {
                        // Example with no match: if validNamesReceived is 0 the pairing fails, if
                        // it is 1 or 2 a fresh discovery runs, and if it is 3 or more the pairing
                        // fails. The counter is not reset before the new scan.
                        if (validNamesReceived == 0) {
                            Timber.d("No bluetooth device matched");
                            onBondFail();
                        } else {
                            Timber.tag("BluetoothPairService").d("Bluetooth device names were null");

                            if (validNamesReceived < 3) {
                                // Replaces any earlier taskFromResults. Its watchdog restarts the
                                // app unless ACTION_DISCOVERY_STARTED arrives within 30 seconds to
                                // clear uiHandle.
                                taskFromResults = new StartDiscoveryTask(new Callback() {
                                    @Override
                                    public void setBoolean(boolean value) {
                                        stoppedDiscoveryManually = value;
                                    }

                                    @Override
                                    public void onDiscoveryStarted() {
                                        uiHandle.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Timber.w("Started discovery, waiting for confirmation of start expored");
                                                ErgoApplication.restartApp("Error - BT - restart");
                                            }
                                        }, 30000L);
                                    }

                                    @Override
                                    public void onDiscoveryFailed() {
                                        onBondFail();
                                    }
                                });
                                taskFromResults.execute();


                            } else {
                                onBondFail();
                            }
                        }
                    }


                } catch (Exception e) {
                    // This path broadcasts not-found directly and skips onBondFail, so no
                    // not-found flag is written to storage and the trace is not stopped.
                    Timber.d(e, "Discovery finished with error ");
                    Intent result = new Intent(ACTION_ERGO_NOT_FOUND);
                    context.sendBroadcast(result);
                    stopSelf();
                }
            }
        }
    };
    /**
     * Written by onBondSuccess, which runs on the main thread or the pairing thread, and polled by
     * the pairing thread's timeout loop, hence volatile.
     */
    private volatile boolean ergoPaired = false;
    /**
     * Set once a pairing request arrives. It ends the createBond retry loop even when createBond
     * returned false.
     */
    private boolean caughtPairingIntent = false;
    /*
     *  Pairing Receiver catches ACTION_PAIRING_REQUEST which happens
     *  on pairing and sends a positive response before the dialog is
     *  shown thereby automatically confirming systems pairing dialogs
     */
    private final BroadcastReceiver pairingRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Timber.d("Caught intent %s", intent.getAction());
                BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The PIN is read before the action check, so a null keyPair throws here and the
                // outer catch only logs it.
                String PIN = keyPair.getPin();

                String action = intent.getAction();
                if (action == null) {
                    return;
                }
                if (action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                    Timber.d("Pairing Reqeuest received... Accepting");
                    caughtPairingIntent = true;
                    // If confirmation throws SecurityException and
                    // PermissionFragment.isGreaterThanAndroid5() is false, the exception is
                    // rethrown to the outer catch and setPin is skipped. Otherwise it is only
                    // logged and the PIN is still supplied.
                    try {
                        mDevice.setPairingConfirmation(true);
                    } catch (SecurityException e) {
                        Timber.e(e, "failed to set pairing confirmation !");
                        if (!PermissionFragment.isGreaterThanAndroid5()) {
                            throw e;
                        }
                    }
                    // convertPinToBytes is static, so the first argument to invoke is ignored. Any
                    // failure in either reflective call ends up in the outer catch and is only
                    // logged.
                    Method convertPinToBytes = BluetoothDevice.class.getMethod("convertPinToBytes", String.class);
                    byte[] bytesPin = (byte[]) convertPinToBytes.invoke(BluetoothDevice.class, PIN);
                    Method setPin = BluetoothDevice.class.getMethod("setPin", byte[].class);
                    setPin.invoke(mDevice, bytesPin);
                }

            } catch (Exception e) {
                Timber.d(Log.getStackTraceString(e));
            }
        }
    };

    /**
     * Created in onCreate and filled only by mFoundReceiver. getPossibleCandidate reads it and
     * renames entries in place.
     */
    private ArrayList<HC05DeviceDetail> deviceList;
    /**
     * The first task comes from onStartCommand and the second from a rescan after discovery
     * finishes. onDestroy cancels both, and the finish receiver checks both.
     */
    private StartDiscoveryTask taskOnStartCommand;
    private StartDiscoveryTask taskFromResults;
    /*
     *  This routine generates an intent to pair with bluetooth device
     *  identified by mac address.
     */
    private final Runnable startPairingRunnable = new Runnable() {
        @Override
        public void run() {

            // Up to three outer rounds. Each round does a bonded-name check, the createBond retry
            // loop, and a wait of up to PAIRING_TIMEOUT. After the loop, on success or when rounds
            // run out, the app is restarted. Only the already-bonded early return skips the
            // restart.
            int QUIZ_TRIES = 3;
            boolean nEntertimeout = false;

            do {

                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(MAC_ADRESS);
                Timber.d("Ergo name is %s", device.getName());
                boolean deviceAlreadyPaired = false;

                // Compares by name, not MAC. Any bonded device whose name equals the target's name
                // counts as paired and ends the runnable through onBondSuccess.
                Set<BluetoothDevice> btDevs = mBluetoothAdapter.getBondedDevices();
                for (BluetoothDevice btdevice : btDevs) {
                    Timber.d("Checking bonded device %s", btdevice.getName());
                    if (btdevice != null) {
                        if (btdevice.getName() != null) {
                            if (btdevice.getName().equals(device.getName())) {
                                deviceAlreadyPaired = true;
                                onBondSuccess();
                                return;
                            }
                        }
                    }
                }

                Timber.d("Device is unpaired....Initiating paring process");

                if (!deviceAlreadyPaired) {
                    boolean retryBond = true;
                    int tries = MAX_BOND_TRY;
                    while (retryBond) {
                        boolean success = false;
                        // On newer platforms the PIN is set before bonding, using String.getBytes
                        // with the default charset. A failure is only logged.
                        if (PermissionFragment.isGreaterThanAndroid5()) {
                            try {

                                device.setPin(keyPair.getPin().getBytes());
                            } catch (Exception e) {
                                Timber.e(e, "Failed to set pin pre pairing");
                            }
                        }
                        try {
                            // A false result and a thrown error both leave success false, which
                            // leads to the adapter restart below.
                            success = device.createBond();
                        } catch (Throwable x) {
                            Timber.e(x, "createBond() threw — system BT stack not ready");
                            // leave success = false, will trigger recovery below
                        }
                        boolean totalFail = false;
                        if (success) {
                            if (PermissionFragment.isGreaterThanAndroid5()) {
                                try {
                                    device.setPairingConfirmation(true);
                                } catch (Exception e) {
                                    totalFail = true;
                                    Timber.e(e, "Failed to pre confirm dialog!");
                                    showToast("Your PIN is  " + keyPair.getPin() + " ");
                                }
                            }
                        }


                        long msOnStart = System.currentTimeMillis();
                        long msCurrent = msOnStart;
                        // Runs only after a failed pre-confirmation. The first one-second sleep
                        // ends near the 1000 ms limit, so a second sleep may be needed before the
                        // difference exceeds it. The thread is held for about one to two seconds.
                        while (totalFail) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                throw new RuntimeException(e);
                            }
                            msCurrent = System.currentTimeMillis();
                            if (msCurrent - msOnStart > (1000)) {
                                //Give up
                                totalFail = false;
                            }
                        }
                        Timber.d("Bond creation returned %b", success);


                        // Only a failed createBond toggles the adapter off and on. Every attempt
                        // then sleeps one second before deciding whether to retry.
                        try {
                            if (!success) {
                                //the system Bluetooth stack silently failed createBond().
                                //Disabling and re-enabling the adapter unblocks it
                                mBluetoothAdapter.disable();
                                Timber.e("Could not create the bond ! So we restart the whole adapter");
                                mBluetoothAdapter.enable();
                            }
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            Timber.i("Sleeping aborted");
                        }
                        tries -= 1;
                        // Retrying continues only while no pairing request was seen and createBond
                        // has not succeeded. For example, six straight failures take tries from 5
                        // down to -1, which ends the loop.
                        retryBond = !caughtPairingIntent && !success;
                        closeSystemDialogs(getApplicationContext());
                        if (tries < 0) {
                            retryBond = false;
                        }
                    }
                }

                // Polls once a second until onBondSuccess sets ergoPaired or 10 seconds pass. Bond
                // success usually arrives through bondChangeReceiver on the main thread.
                long startPairingTime = System.currentTimeMillis();
                Timber.tag("BluetoothPairService").d("Bond creation started....Waiting for timeout");

                while (startPairingTime + PAIRING_TIMEOUT > System.currentTimeMillis()) {
                    try {
                        if (!ergoPaired) {
                            Thread.sleep(1000);
                        } else {
                            Timber.tag("BluetoothPairService").d("Ergo Paired... Stopping Timeout");
                            closeSystemDialogs(BluetoothPairService.this);
                            break;
                        }
                    } catch (InterruptedException e) {
                        Timber.i("Sleeping interrupted");
                    }
                }
                Timber.tag("BluetoothPairService").d(ergoPaired ? "Device is paired " : "Pairing timeout reached...Restarting process");
                // A round that times out repeats everything, including the bonded check. Three
                // failed rounds take at least about 30 seconds of waiting before the restart.
                nEntertimeout = !ergoPaired;
                QUIZ_TRIES = QUIZ_TRIES - 1;
            } while (nEntertimeout && QUIZ_TRIES > 0);
            ErgoApplication.restartApp("BT Fix");

        }
    };

    /*
     * Gets notified about succesful or failed pairing of device
     * identified by mac address
     */

    private final BroadcastReceiver bondChangeReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {


            final String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                final int previousState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);


                // Runs for every bond change, including those of other devices, before the MAC
                // filter below.
                closeSystemDialogs(context);
                final BluetoothDevice bondDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (bondDevice == null || !bondDevice.getAddress().equalsIgnoreCase(MAC_ADRESS)) {
                    return;
                }
                // Only bond changes of the device at MAC_ADRESS are handled: BONDING to NONE fails
                // the pairing and BONDING to BONDED counts as success.
                // -1 means the extra was missing and matches no branch.
                if (previousState == BluetoothDevice.BOND_BONDING && state == BluetoothDevice.BOND_NONE) {
                    onBondFail();

                } else if (previousState == BluetoothDevice.BOND_BONDING && state == BluetoothDevice.BOND_BONDED) {
                    onBondSuccess();


                } else if (previousState == BluetoothDevice.BOND_NONE && state == BluetoothDevice.BOND_BONDING) {
                    Timber.d("Bonding initiated");

                }
            }

        }
    };

    /**
     * Posts to the application's UI handler, so callers on worker threads such as the pairing
     * runnable can use it. Does nothing when there is no application instance or handler.
     */
    public static void showToast(final String msg) {
        Handler uiHandler = null;
        if (ErgoApplication.getInstance() != null) {
            uiHandler = ErgoApplication.getInstance().getUIHandler();
        } else {
            uiHandler = null;
        }
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ErgoApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Stops a running instance: mKillReceiver answers this action with stopSelf.
     */
    public static void killService(Context mContext) {
        Intent intent = new Intent(ACTION_KILL_SERVICE);
        mContext.sendBroadcast(intent);
    }

    public static void readSharedPrefs(Context appctx) {
    }

    /**
     * The found flag wins over the not-found flag. Either way deleteFoundDevice clears both flags,
     * so each outcome is returned once, and a second call returns null. The stored MAC and id stay
     * in storage.
     */
    public static Intent parseIntentIfDeviceWasFound(Context cntx) {
        Timber.tag("CalibrationActivity").d("ParseIntentIfDeviceWasFound PRE READ");
        readSharedPrefs(cntx);
        Timber.d("ParseIntentIfDeviceWasFound");
        Intent intent = null;

        if (BluetoothPairServiceStorage.getActionErgoFound()) {
            intent = new Intent();

            intent.putExtra(KEY_LAST_DEVICE, BluetoothPairServiceStorage.getKeyLastDevice());
            intent.putExtra(KEY_EXTRA_ERGO_ID, BluetoothPairServiceStorage.getKeyErgoId());
            deleteFoundDevice(cntx);
            Timber.tag("CalibrationActivity").d("ParseIntentIfDeviceWasFound FOUND is set");
            readSharedPrefs(cntx);
            return intent;
        } else if (BluetoothPairServiceStorage.getActionNotFound()) {
            intent = new Intent();
            intent.putExtra(ACTION_ERGO_NOT_FOUND, true);
            deleteFoundDevice(cntx);
            Timber.tag("CalibrationActivity").d("ParseIntentIfDeviceWasFound not found is set");
            readSharedPrefs(cntx);
            return intent;
        }
        return null;
    }

    /**
     * Removes only the two outcome flags. The last MAC and the ergo id are kept.
     */
    private static void deleteFoundDevice(Context cntx) {
        Timber.d("Deleting found device....");

        BluetoothPairServiceStorage.removeKey(ACTION_ERGO_FOUND);

        BluetoothPairServiceStorage.removeKey(ACTION_ERGO_NOT_FOUND);

    }

    /**
     * Returns whatever saveFoundDevice last stored. clearPairing removes it.
     */
    public static String getLastKnownMacAdress(Context cntx) {
        Timber.tag("CalibrationActivity").d("Getting last known mac address");
        readSharedPrefs(cntx);
        return BluetoothPairServiceStorage.getKeyLastDevice();

    }

    /**
     * Falls back to the current activity only for the null check and setErgoID. It removes every
     * stored key, removes the bond of each bonded device whose name contains AUGLETICS, and clears
     * the app's ergo id.
     */
    public static void clearPairing(Context context) {
        if (context == null) {
            context = ErgoApplication.getCurrentActivity();
        }
        if (context == null) {
            return;
        }

        Timber.e("Removing KEY!");


        BluetoothPairServiceStorage.removeKey(KEY_LAST_DEVICE);
        BluetoothPairServiceStorage.removeKey(ACTION_ERGO_FOUND);
        BluetoothPairServiceStorage.removeKey(KEY_LAST_DEVICE);
        BluetoothPairServiceStorage.removeKey(KEY_EXTRA_ERGO_ID);
        BluetoothPairServiceStorage.removeKey(ACTION_ERGO_NOT_FOUND);

        Timber.tag("CalibrationActivity").d("Clear Pairing called");
        readSharedPrefs(context);
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : pairedDevices) {
            if (device.getName() != null && device.getName().contains("AUGLETICS")) {
                unpairDevice(device);
            }
        }

        deleteFoundDevice(context);

        ErgoApplication.setErgoID(context, null);
    }

    /**
     * Calls removeBond reflectively. Any failure is logged and otherwise ignored, so callers
     * continue with the remaining devices.
     */
    private static void unpairDevice(BluetoothDevice device) {
        try {
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            Timber.d(Log.getStackTraceString(e));
        }
    }

    /*
     * Checks if Input code is in correct Format  or not
     *
     */
    public static boolean isValidCode(String code) {
        // Has a side effect: a valid code becomes the new static keyPair that the service later
        // reads. For example, "A1-b" is accepted. "AB12!" fails the length check, and "AB1!" fails
        // the pattern, which matches must satisfy for the whole string. If the PinKeyPair
        // constructor throws, the result is false and keyPair keeps its old value.
        if (code == null) {
            return false;
        }
        if (code.equals("")) {
            return false;
        }
        if (code.length() != 4) {
            return false;
        }
        if (code.matches("^[-a-zA-Z0-9]+")) {
            try {
                keyPair = new PinKeyPair(code);
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Starts an SDP fetch through reflection. Each missing class, missing method or failed call is
     * logged and skips the rest. Results arrive asynchronously, so callers re-read the name later.
     */
    private static void startFetch(BluetoothDevice device) {
        Class cl = null;
        try {
            cl = Class.forName("android.bluetooth.BluetoothDevice");
        } catch (ClassNotFoundException exception) {
            Timber.e("android.bluetooth.BluetoothDevice not found.");
        }

        Method mthd = null;
        if (cl != null) {
            Class[] fetchUuidsParams = new Class[]{};
            try {
                mthd = cl.getMethod("fetchUuidsWithSdp", fetchUuidsParams);
            } catch (NoSuchMethodException exception) {
                Timber.e("fetchUuidsWithSdp not found.");
            }

            if (mthd != null) {
                Object[] params = new Object[]{};
                try {
                    mthd.invoke(device, params);
                } catch (Exception e) {
                    Timber.e("Failed to invoke fetchUuidsWithSdp method.");
                }
            }
        }
    }

    /**
     * The reverse of clearPairing's filter: it removes the bond of every bonded device whose name
     * is null or lacks AUGLETICS, and keeps AUGLETICS devices. It then clears the outcome flags
     * and logs a DataClearException through Crashlytics.logException.
     */
    public static void unpairAllHr(Context context) {

        if (context == null) {
            if (ErgoApplication.getInstance() != null) {
                context = ErgoApplication.getInstance().getApplicationContext();
            } else {
                context = null;
            }
        }
        if (context == null) {
            return;
        }
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : pairedDevices) {
            if (device.getName() != null && device.getName().contains(AUGLETICS)) {

            } else {
                unpairDevice(device);
            }
        }

        deleteFoundDevice(context);
        Crashlytics.logException(new DataClearException("BLE Devices are being deleted"));

    }

    /**
     * Broadcasts success with the MAC and id, persists them, then picks the board from the id
     * prefix. For example, "v4…" or "w4…" gives 1, "v5…" or "w5…" gives 3, and null or any other
     * prefix, such as "x9", gives 0. Last, it hands the MAC to the connecting controller.
     */
    private void notifyFrontend(Context cntx) {
        Intent result = new Intent();
        result.setAction(ACTION_ERGO_FOUND);
        result.putExtra(KEY_LAST_DEVICE, MAC_ADRESS);
        result.putExtra(KEY_EXTRA_ERGO_ID, ergo_id);
        cntx.sendBroadcast(result);

        closeSystemDialogs(cntx);
        saveFoundDevice(cntx);

        // Assigning board from the version id
        if (ergo_id != null && (ergo_id.startsWith("v4") || ergo_id.startsWith("v5") || ergo_id.startsWith("w4") || ergo_id.startsWith("w5") || ergo_id.startsWith("w5"))) {
            if (ergo_id.startsWith("v4") || ergo_id.startsWith("w4")) {
                ErgoApplication.getHardware().getBackgroundThread().setBoard(1); // 1  for  4.x
            } else if (ergo_id.startsWith("v5") || ergo_id.startsWith("w5")) {
                ErgoApplication.getHardware().getBackgroundThread().setBoard(3); // 3  for  5.x

            }
        } else {
            ErgoApplication.getHardware().getBackgroundThread().setBoard(0); // default board
        }

        ErgoApplication.getHardware().getBackgroundThread().getConnectingController().setMacAdress(MAC_ADRESS);
        ErgoApplication.setErgoID(getApplicationContext(), ergo_id);


    }

    /*
     * Saves paired device's mac address to storage
     */

    private void saveFoundDevice(Context cntx) {
        // Writes the found flag, the MAC and the id, and writes the id to application-level
        // storage as well. parseIntentIfDeviceWasFound later reads these values.
        Timber.d("Saving mac and key %s", MAC_ADRESS);

        BluetoothPairServiceStorage.setActionErgoFound(true);
        BluetoothPairServiceStorage.setKeyLastDevice(MAC_ADRESS);
        BluetoothPairServiceStorage.setKeyErgoId(ergo_id);
        ApplicationLevelStorage.setKeyErgoId(ergo_id);

        Timber.d("found Ergo id is %s ", ergo_id);
        Timber.tag("CalibrationActivity").d("Save Found Device called");
        readSharedPrefs((Context) cntx);
    }

    /**
     * Does nothing when PermissionFragment.isGreaterThanAndroid5() is true. Otherwise it
     * broadcasts ACTION_CLOSE_SYSTEM_DIALOGS only while canShowSystemNotifications() is false.
     * onCreate calls allowSystemNotifications(false), and onDestroy calls it with true.
     */
    private void closeSystemDialogs(Context c) {
        if (PermissionFragment.isGreaterThanAndroid5()) {
            return;
        }

        if (!ErgoApplication.canShowSystemNotifications()) {
            Timber.d("Closing systems dialogs");
            Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            c.sendBroadcast(it);
        }
    }

    /*
     * Pairs the device with the mac address in MAC_ADRESS
     * on a background thread
     */
    private void initPairing() {
        // Each call starts a new thread running the same runnable, which reads MAC_ADRESS when it
        // runs.
        DefaultExecutorSupplier.getInstance().newThreadWithPool("BluetoothpairService", startPairingRunnable).start();
    }


    /* On Create Event occurs on Service Strat,//
     * registers the bluetooth event receivers
     */
    @Override
    public void onCreate() {
        // Registers four Bluetooth receivers and the kill receiver. onDestroy unregisters these
        // same five, so all five are registered together here.
        super.onCreate();
        ErgoApplication.allowSystemNotifications(false);
        Timber.d("Scanservice created");

        deviceList = new ArrayList<HC05DeviceDetail>();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);

        // Register for broadcasts when a device is discovered
        filter.addAction(BluetoothDevice.ACTION_FOUND);

        IntentFilter dFinishReceiverFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        IntentFilter bFilterChange = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);


        registerReceiver(mFoundReceiver, filter);
        registerReceiver(dsicoveryFinishReceiver, dFinishReceiverFilter);
        if (PermissionFragment.isGreaterThanAndroid5()) {
            // A higher priority delivers the ordered pairing-request broadcast to this service
            // ahead of lower-priority receivers.
            pairingReceiverFilter.setPriority(999);

            bFilterChange.setPriority(999);

        }
        registerReceiver(pairingRequestReceiver, pairingReceiverFilter);
        registerReceiver(bondChangeReceiver, bFilterChange);
        IntentFilter killFilter = new IntentFilter(ACTION_KILL_SERVICE);

        // Not exported, so only broadcasts from this app reach the kill receiver.
        ContextCompat.registerReceiver(this, mKillReceiver, killFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private final BroadcastReceiver mKillReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            final String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equalsIgnoreCase(ACTION_KILL_SERVICE)) {
                Timber.w("Killing Pairing Service now !");
                stopSelf();
            }
        }
    };

    /*
     * Event occurs on Service Kill
     */

    @Override
    public void onDestroy() {
        // Unregisters the five receivers from onCreate and cancels both discovery tasks. A
        // cancelled task returns early at its next isCancelled check.
        Timber.d("Scanservice destroying");


        closeSystemDialogs(this);
        unregisterReceiver(dsicoveryFinishReceiver);
        unregisterReceiver(mFoundReceiver);
        unregisterReceiver(pairingRequestReceiver);
        unregisterReceiver(bondChangeReceiver);
        unregisterReceiver(mKillReceiver);
        try {
            if (taskFromResults != null) {
                taskFromResults.cancel(true);
            }
        } catch (Exception e) {
            Timber.e(e, "Failed to stop discoveryTask 1 ");
        }
        try {
            if (taskOnStartCommand != null) {
                taskOnStartCommand.cancel(true);
            }
        } catch (Exception e) {
            Timber.e(e, "Failed to stop discoveryTask 2 ");
        }
        ErgoApplication.allowSystemNotifications(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;

    }

    /*
     * searches the all devices around a name which can possibly be the keyPair.name
     */
    private HC05Device getPossibleCandidate(String name) {

        // Refreshes each entry's name from the adapter, then returns the first entry whose name
        // equals name ignoring case. Otherwise it returns the last entry for which isMatching
        // holds, or null. Example without an exact name: for [A no match, B match at -60, C match
        // at -80], found moves A, B, C, and C is returned.
        int size = 0;
        Timber.d("Iterating devices");
        HC05DeviceDetail found = null;

        Iterator<HC05DeviceDetail> listIterator = this.deviceList.iterator();
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        while (listIterator.hasNext()) {
            size = size + 1;

            HC05DeviceDetail dvInfo = listIterator.next();
            // Names can resolve after the found broadcast, for example after startFetch, so the
            // adapter's current name overrides the stored one when it is not null.
            BluetoothDevice bdEntry = btAdapter.getRemoteDevice(dvInfo.getMac());
            String devnamenow = bdEntry.getName();

            if (devnamenow != null) {
                dvInfo.setName(devnamenow);

            }

            Timber.d(size + " Comparing " + dvInfo + " with " + (found == null ? " null " : found.toString()));

            if (dvInfo.getName() != null && dvInfo.getName().equalsIgnoreCase(name)) {
                return dvInfo;
            }
            if (found == null) {
                found = dvInfo;
            }
            if (dvInfo.isMatching(name)) {
                found = dvInfo;
            }

            // a matching device with a lower RSSI replaces the current selection
            if (found.getRssi() >= dvInfo.getRssi()) {
                if (found.getRssi() > dvInfo.getRssi()) {
                    if (dvInfo.isMatching(name)) {
                        found = dvInfo;
                    }
                }
            }

        }
        Timber.d("Tested " + size + " devices");
        if (found == null) {
            return null;
        } else {
            Timber.d("Resolved device is %s", found.toString());

            Timber.d("selected device is not null");
            // found may still be the first entry even though no entry matched, so the final
            // isMatching check turns that case into null.
            if (found.isMatching(name)) {
                Timber.d("Checking if devices match with string %s", name);
                return found;
            } else {
                Timber.d("no device matched");
                return null;
            }
        }
    }

    /*
     * Called on Service Start,
     * starts the discovery on a background task
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start creates a new trace, handler and discovery task. onBondFail and onBondSuccess
        // stop this trace.
        Timber.d("Scanservice onStartCommand");

        FirebasePerformance perf = FirebasePerformance.getInstance();
        pairingTrace = perf.newTrace("pairing");
        pairingTrace.start();

        // Created on the thread that calls onStartCommand, so the watchdog runnables run on that
        // thread's looper.
        uiHandle = new Handler();
        taskOnStartCommand = new StartDiscoveryTask(new Callback() {
            @Override
            public void setBoolean(boolean value) {
                stoppedDiscoveryManually = value;

            }

            @Override
            public void onDiscoveryStarted() {
                uiHandle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Timber.i("Discovery should have started or finished....");
                        ErgoApplication.restartApp("TimeoutDiscovery start");
                    }
                }, 30000L);
            }

            @Override
            public void onDiscoveryFailed() {
                onBondFail();
            }
        });
        taskOnStartCommand.execute();
        // Read after the task starts. The id is used only later by notifyFrontend and
        // saveFoundDevice.
        ergo_id = intent.getStringExtra(KEY_EXTRA_ERGO_ID);

        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return Service.START_NOT_STICKY;
    }


    /**
     * Clearing the flags before writeFail leaves only the not-found flag, which
     * parseIntentIfDeviceWasFound reports once. Stopping the trace is guarded because its
     * exceptions are caught and logged.
     */
    private void onBondFail() {
        pairingTrace.incrementMetric("failed", 1);
        try {
            pairingTrace.stop();
        } catch (Exception e) {
            Timber.e(e, "failed to stop pairing trace");
        }
        Timber.d("Bonding failed");
        Intent result = new Intent(ACTION_ERGO_NOT_FOUND);
        getApplicationContext().sendBroadcast(result);
        deleteFoundDevice(getApplicationContext());
        writeFail(getApplicationContext());
        stopSelf();

    }

    private void writeFail(Context applicationContext) {


        BluetoothPairServiceStorage.setActionNotFound(true);
    }

    /**
     * ergoPaired is set first so the pairing thread's wait loop exits. This may run on the main
     * thread from bondChangeReceiver or on the pairing thread after the bonded check.
     */
    private void onBondSuccess() {

        ergoPaired = true;
        pairingTrace.incrementMetric("success", 1);
        Timber.tag(TAG).d("Pairing Reqeuest handled... Stopping Service");

        Timber.d("Bonding Success");
        notifyFrontend(getApplicationContext());
        pairingTrace.stop();
        stopSelf();
    }

    /**
     * Static, so it holds no reference to the service and reports only through Callback. Its
     * adapter is read once, when the task is constructed.
     */
    private static class StartDiscoveryTask extends AsyncTask<Void, Void, Boolean> {
        final Callback mCallback;
        AtomicBoolean isActive = new AtomicBoolean(false);
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        StartDiscoveryTask(Callback callback) {

            Timber.d("Start taskOnStartCommand created");
            mCallback = callback;
        }


        /**
         * With AUTO_CONNECT, the adapter is switched off, given about 160 ms in 16 ms steps, and
         * switched back on. Without it, a disabled adapter is only waited for. The enable wait and
         * the discovery-stop wait each poll every 2 seconds and give up after 15 seconds.
         */
        protected Boolean doInBackground(Void... params) {
            isActive.set(true);
            if (adapter == null) {
                // Device does not support Bluetooth
                Timber.d("This device does not support Bluetooth");
                return false;
            }
            Timber.d("Start taskOnStartCommand looping");

            if (adapter.isEnabled()) {
                if (BuildConfig.AUTO_CONNECT) {
                    adapter.disable();
                }
            }
            for (int x = 0; x < 10; x++) {
                try {
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                    Timber.d("sleep interrupted");

                }
                if (isCancelled()) {
                    return false;
                }
            }
            if (!adapter.isEnabled()) {
                // Bluetooth is off => Turn on
                if (BuildConfig.AUTO_CONNECT) {
                    Timber.d("Bluetooth is off. Enabling....");
                    adapter.enable();
                }
            }
            long currTime = System.currentTimeMillis();
            while (!adapter.isEnabled() && !isCancelled()) {
                try {
                    Thread.sleep(2000);
                    Timber.d("Waiting for BT to enabled");
                    long mustEnd = System.currentTimeMillis();
                    if (mustEnd - currTime > 15 * 1000L) {
                        Timber.e("BT restart timeout, returning...");
                        return false;
                    }
                } catch (InterruptedException e) {
                    ;
                }
            }
            // setBoolean(true) before cancelDiscovery and setBoolean(false) after the wait bracket
            // the cancel, so dsicoveryFinishReceiver ignores the broadcast the cancel produces.
            mCallback.setBoolean(true);

            adapter.cancelDiscovery();
            currTime = System.currentTimeMillis();
            while (adapter.isDiscovering() && !isCancelled()) {
                try {
                    Thread.sleep(2000);
                    Timber.d("Waiting for discovery to be finished");
                    long mustEnd = System.currentTimeMillis();
                    if (mustEnd - currTime > (15 * 1000L)) {
                        Timber.w("Timeout for discovery to finish");
                        return false;
                    }
                } catch (InterruptedException e) {
                }
            }
            mCallback.setBoolean(false);


            return true;
        }

        /**
         * Runs on the main thread. A true result starts discovery and arms the watchdog; a false
         * result shows a toast and reports the failure through the callback.
         */
        @Override
        protected void onPostExecute(Boolean btIsEnabled) {
            if (btIsEnabled) {
                Timber.d("Starting discovery");
                boolean started = adapter.startDiscovery();
                Timber.d("Discovery %s", started ? "started" : " failed");
                if (started) {
                    mCallback.onDiscoveryStarted();
                }
                // Cleared only on this branch, after startDiscovery has run.
                isActive.set(false);
            } else {
                try {
                    showToast("Please activate bluetooth");
                } catch (Exception e) {
                }
                // Reaches onBondFail in the service, which broadcasts not-found and stops the
                // service.
                mCallback.onDiscoveryFailed();
            }


        }

        /**
         * True from the start of doInBackground until a successful onPostExecute. The
         * discovery-finished handler returns early while this is true.
         */
        public boolean isStarting() {
            if (isActive == null) {
                return false;
            } else {
                return isActive.get();
            }
        }
    }

    /**
     * Implemented inline by the service: setBoolean writes stoppedDiscoveryManually,
     * onDiscoveryStarted arms a 30-second restart watchdog on uiHandle, and onDiscoveryFailed
     * calls onBondFail.
     */
    private interface Callback {
        void setBoolean(boolean value);

        void onDiscoveryStarted();

        void onDiscoveryFailed();
    }
}
