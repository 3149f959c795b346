/*
 * Runs the setup flow shown before the start menu. onResume picks an InitState from boot,
 * permission, language, device model, pairing, connection, firmware and calibration checks, and
 * applyState swaps the matching fragment into one shared container. Fragments report finished
 * steps through onStepCompletion, which chooses the next state, until Done launches StartMenu for
 * a result. Alongside, a USB runnable and a broadcast receiver find the accessory, request
 * permission and hand it to the hardware background thread, while a 500 ms UI task watches
 * external power and shows or hides the no-power screen. onPause clears both handlers and onResume
 * posts them again, so these loops run only while the activity is resumed.
 */
package de.zalnenia.frontend.activities.calibration;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.role.RoleManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.gms.common.GoogleApiAvailability;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.Hardware;
import de.zalnenia.backend.hardware.bluetooth.BluetoothPairService;
import de.zalnenia.backend.hardware.config.device.DeviceModel;
import de.zalnenia.backend.hardware.resistance.Authority;
import de.zalnenia.backend.hardware.usb.HardwareRevision;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.logging.EventLogger;
import de.zalnenia.backend.persistence.ApplicationLevelStorage;
import de.zalnenia.backend.persistence.EntertainmentStorage;
import de.zalnenia.backend.persistence.LanguageStorage;
import de.zalnenia.backend.persistence.SoundStorage;
import de.zalnenia.backend.persistence.StartMenuStorage;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoActivity;
import de.zalnenia.frontend.activities.calibration.fragments.CalibrationFragment;
import de.zalnenia.frontend.activities.calibration.fragments.DeviceCodeFragment;
import de.zalnenia.frontend.activities.calibration.fragments.DeviceSelectionFragment;
import de.zalnenia.frontend.activities.calibration.fragments.LanguageInitFragment;
import de.zalnenia.frontend.activities.calibration.fragments.NoPowerFragment;
import de.zalnenia.frontend.activities.calibration.fragments.PermissionFragment;
import de.zalnenia.frontend.activities.calibration.fragments.RestartingInformationFragment;
import de.zalnenia.frontend.activities.calibration.fragments.ShutdownMenuFragment;
import de.zalnenia.frontend.activities.calibration.fragments.StartFragmentCallback;
import de.zalnenia.frontend.activities.calibration.fragments.WaitingForBootCompleteFragment;
import de.zalnenia.frontend.activities.calibration.fragments.WaitingForHardwareFragment;
import de.zalnenia.frontend.activities.startmenu.StartMenu;
import de.zalnenia.services.EntertainmentForegroundService;
import de.zalnenia.utils.EntertainmentServiceState;
import de.zalnenia.utils.ErrorLogStorage;
import de.zalnenia.utils.ExtensionsKt;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Locale;

import timber.log.Timber;

/**
 * Hosts every setup fragment in FRAGMENT_CONTAINER. The flow is not saved across instances:
 * onResume rebuilds it from the stored checks each time, and mState only records the last state
 * applyState finished showing.
 */
public class CalibrationActivity extends ErgoActivity implements StartFragmentCallback {

    public static final String TAG = "CalibrationActivity";

    /**
     * Used both for the PendingIntent built in USBConnectorRunnable and for the usbReceiver
     * filter. setPackage limits that broadcast to this app, so the permission answer comes back to
     * usbReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    /**
     * Request code for the home-role request; onActivityResult locks the device when the role is
     * granted and shows a toast when it is refused.
     */
    private static final int REQUEST_CODE_SET_DEFAULT_LAUNCHER = 101;


    /**
     * Result codes read back from StartMenu: RESULT_RECALIBRATE returns the flow to
     * WaitingForHardware, and RESULT_LANGUAGE_CHANGED relaunches the start menu and sets
     * mFlagLanguageChanged so onDestroy skips cleanUpSelf.
     */
    public static final int RESULT_RECALIBRATE = 15;
    public static final int RESULT_LANGUAGE_CHANGED = 16;

    /**
     * All setup screens share this container. The replace-based screens displace whatever is
     * there, while the language, permission, shutdown and no-power screens are added on top of the
     * current one.
     */
    private static final int FRAGMENT_CONTAINER = R.id.child_fragment_container;

    public static final String ANIMATION = "runAnimation";
    /**
     * Request code for StartMenu; onActivityResult reacts only to the two result codes above for
     * it.
     */
    private static final int START_MENU_REQUEST = 1;

    /**
     * Period of mTaskRunnable, which re-checks external power and the shutdown button twice per
     * second.
     */
    private static final long UI_UPDATE_INTERVAL = 500;
    /**
     * Delay before the second closeDialogs call scheduled after a focus loss.
     */
    private static final int CLOSE_BROADCAST_DELAY = 2000;

    private ImageButton mShutdownButton;
    private Button mSkipButton;
    /**
     * Set by showWaitingForBootCompletedView; both skip-calibration listeners return immediately
     * while it is true.
     */
    private boolean blockSkipButton = false;

    // For handling delayed messages
    private final Handler mTaskHandler = new Handler();
    /**
     * Reposts itself at the start of each run while stopped is false; onPause sets stopped and
     * clears mTaskHandler to end the loop.
     */
    private Runnable mTaskRunnable;

    private WaitingForHardwareFragment mWaitingFragment;
    private NoPowerFragment mNoPowerFragment;
    private ShutdownMenuFragment mShutdownFragment;
    private DeviceSelectionFragment mDeviceSelectionFragment;
    private RestartingInformationFragment mRestartFragment;
    private CalibrationFragment mCalibrationFragment;
    private LanguageInitFragment mLanguageInitFragment;
    private DeviceCodeFragment mCodeFragment;
    private PermissionFragment mPermissionFragment;

    /**
     * Only written at the end of a successful applyState; a skipped NoPower request or an
     * exception leaves the previous value, so the same state can be requested again.
     */
    private InitState mState;

    /**
     * Passed to runOnCommit of most fragment transactions so the skip button is brought back in
     * front of each newly committed fragment.
     */
    private SkipButtonMover mMover;

    /**
     * Created lazily in onResume and reused afterwards, so its counter and log timestamp survive
     * pauses.
     */
    private USBConnectorRunnable myUsbConnector;

    /**
     * Carries the USB polling runnable and the delayed connection double-check; onPause removes
     * every callback on it.
     */
    private final Handler mUSBConnectionHandler = new Handler();
    private Runnable closeBroadcastRunnable;
    /**
     * Cached copy of the stored no-power skip flag; reloaded in onCreate and onResume and written
     * back through setNoPowerFragmentSkipped so both stay equal.
     */
    private boolean noPowerFragmentSkipped;

    /**
     * Scans the attached USB accessories once per run. It holds the activity weakly, so a pending
     * post does not keep a destroyed activity alive; once the activity is gone, run returns
     * without reposting and the loop ends.
     */
    private static class USBConnectorRunnable implements Runnable {

        int connectionAttemptCounter = 0;
        private boolean doRepostThisAction = false;
        /**
         * Time of the last warning-level no-device log; the warning is emitted at most once per
         * 60000 ms while the verbose line is logged on every run.
         */
        long attachmentUpdateLogMessageTimestamp = 0;

        private final WeakReference<CalibrationActivity> activityWeakReference;

        USBConnectorRunnable(CalibrationActivity instance) {
            this.activityWeakReference = new WeakReference<>(instance);
        }

        /**
         * doRepeat decides whether a run that connects nothing schedules itself again after
         * interval().
         */
        USBConnectorRunnable(CalibrationActivity mInstance, boolean doRepeat) {
            this(mInstance);
            doRepostThisAction = doRepeat;
        }

        /**
         * Used both for the first post in onResume and between repeats: 500 ms when isEightEleven
         * holds, otherwise 3000 ms.
         */
        public long interval() {
            if (ErgoApplication.isEightEleven()) {
                return 500;
            }
            return 3000;
        }

        @Override
        public void run() {
            CalibrationActivity activity = activityWeakReference.get();
            if (activity == null)
                return;

            Timber.i("USBConnector running ! ");

            UsbManager usbManager = ((UsbManager) activity.getSystemService(Context.USB_SERVICE));
            // FLAG_MUTABLE lets the system fill EXTRA_ACCESSORY and EXTRA_PERMISSION_GRANTED into
            // the broadcast that usbReceiver reads.
            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(activity, 0, new Intent(ACTION_USB_PERMISSION).setPackage(activity.getPackageName()), PendingIntent.FLAG_MUTABLE);

            boolean connectionSuccess = false;
            // UsbManager returns null rather than an empty array when nothing is attached, so the
            // else branch is the no-device case.
            if (usbManager.getAccessoryList() != null) {
                for (UsbAccessory accessory : usbManager.getAccessoryList()) {
                    Timber.i("Found usb accessory %s", accessory.toString());

                    // Verify that we connect to the expected vendor only.
                    if (!accessory.getManufacturer().equals("Augletics GmbH")) {
                        // Accessories whose manufacturer string differs are skipped and do not
                        // count as a connection.
                        Timber.e("USB Vendor mismatch!");
                        continue;
                    }

                    // Verify that we have Permissions.
                    if (!usbManager.hasPermission(accessory)) {
                        Timber.w("USB Permission not accepted! - Requesting");
                        // The user's answer arrives later at usbReceiver, which connects on its
                        // own; this run still counts as unsuccessful and may repost.
                        usbManager.requestPermission(accessory, mPermissionIntent);
                        continue;
                    }

                    Timber.w("USB permission was granted -> Connecting ! ");

                    // The loop does not break, so every matching accessory that has permission is
                    // connected in turn, and the last one's serial, device type and board win.
                    activity.connectAndSendData(accessory);

                    reset();
                    connectionSuccess = true;
                }

                // A successful connection ends the polling even when repeating is enabled; the
                // next onResume posts the runnable again.
                if (connectionSuccess) {
                    // Stop reposting once connected
                    return;
                }
            } else {
                Timber.v("No attached device found ! ");
                if (System.currentTimeMillis() - this.attachmentUpdateLogMessageTimestamp > 60000) {
                    Timber.w("No attached device found ! ");
                    this.attachmentUpdateLogMessageTimestamp = System.currentTimeMillis();
                }
            }

            // Reached when nothing is attached or no accessory could be connected yet, for example
            // while permission is still pending.
            if(doRepostThisAction) {
                // Reposts the myUsbConnector field, which is this same instance because onResume
                // is the only place that creates the runnable.
                activity.mUSBConnectionHandler.postDelayed(activity.myUsbConnector, interval());
            }
        }

        public void reset() {
            this.connectionAttemptCounter = 0;
        }
    }

    /**
     * Registered for both the permission action and the accessory-attached action, but only the
     * permission action is handled; attach broadcasts fall through without effect.
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);

                    // A missing EXTRA_PERMISSION_GRANTED defaults to false and is treated as a
                    // denial.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        // The kiosk attempt runs before the accessory null check, so a grant
                        // triggers it even if the accessory extra is absent.
                        CalibrationActivity.this.attemptKioskMode();

                        if (accessory != null) {
                            connectAndSendData(accessory);
                        }
                    } else {
                        Timber.d("permission denied for accessory %s", accessory);
                    }
                }
            }

        }
    };

    @Override
    public void attemptKioskMode() {
        // On Android Q and later this may open the home-role request instead of locking
        // immediately; see ensureDefaultHomeAndLock.
        ensureDefaultHomeAndLock();
    }

    /**
     * Feeds an accessory into the hardware layer: USB port, ErgoID from the serial, then device
     * type and board from the decoded revision. When getHardware is null, the port and board steps
     * are skipped but ErgoID and device type are still set.
     */
    private void connectAndSendData(UsbAccessory accessory) {
        if (mDeviceSelectionFragment != null)
            mDeviceSelectionFragment.setInitializingMessage();

        Timber.w("Connected with %s", accessory.getManufacturer());

        if (ErgoApplication.getHardware() != null)
            ErgoApplication.getHardware().getBackgroundThread().setUSBPort(accessory);
        ErgoApplication.setErgoID(this, accessory.getSerial());

        HardwareRevision hwRev = HardwareRevision.decodeUSBAccessory(accessory);

        // A null revision falls back to DeviceModel.EIGHT with a fixed board value, so a malformed
        // accessory still yields a usable configuration.
        if (hwRev == null) {
            Timber.w("Loading guessed settings of eight v5 - usb accessory malformed");
            ErgoApplication.setDeviceType(DeviceModel.EIGHT);
            if (ErgoApplication.getHardware() != null)
                ErgoApplication.getHardware().getBackgroundThread().setBoard(3);
        } else {
            ErgoApplication.setDeviceType(hwRev.getDeviceType());
            if (ErgoApplication.getHardware() != null)
                ErgoApplication.getHardware().getBackgroundThread().setBoard(hwRev.getBoardType());
        }

    }

    /**
     * Starts true, becomes false in onCreate and onResume and true in onPause; mTaskRunnable only
     * reschedules itself while it is false.
     */
    private boolean stopped = true;
    /**
     * Set when StartMenu returns RESULT_LANGUAGE_CHANGED so onDestroy keeps the application state
     * instead of calling cleanUpSelf.
     */
    private boolean mFlagLanguageChanged = false;


    /**
     * Sends ACTION_CLOSE_SYSTEM_DIALOGS from the application context only when all permissions are
     * granted, the device is not isEightPro2019, system notifications are not allowed and the
     * application instance exists. Called from onPause, on focus loss and from
     * CloseDialogsRunnable.
     */
    public static void closeDialogs() {
        if (!PermissionFragment.hasAllPermissionsGranted()) {
            Timber.tag("Permission").d("Blocking sys dialog closing cause the permissions have not been set yet !");
            return;
        }
        if (ErgoApplication.isEightPro2019()) return;
        if (!ErgoApplication.canShowSystemNotifications() && ErgoApplication.getInstance() != null)
            ErgoApplication.getInstance().getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Shows the fragment for a state and records it in mState. The switch runs inside a try, so an
     * IllegalStateException from a fragment transaction is logged instead of crashing and leaves
     * mState as it was.
     */
    private void applyState(InitState s) {
        Timber.v("New state %s", s.toString());

        // A repeated state is dropped except on Android 9, where the request goes on to the switch
        // below and the screen is shown again; for Done the start menu is also opened here.
        if (mState == s) {
            Timber.w("State did not change ! ");
            if (!ErgoApplication.isAndroid9())
                return;

            if (s == InitState.Done) {
                Timber.w("Opening start menu anyways");
                goToStartMenu(null);
            }
        }

        try {
            switch (s) {
                case AskPermissions:
                    showPermissionFragment();
                    break;
                case ChooseLanguage:
                    showLanguageSelection();
                    break;
                case NoPower:
                    // Returns before mState is updated, so a skipped no-power request leaves the
                    // previous state recorded.
                    if (noPowerFragmentSkipped) return;
                    showNoPowerView();
                    break;
                case Calibrating:
                    showCalibrationView();
                    break;
                case Done:
                    Timber.d("Nothing to do");
                    goToStartMenu(null);
                    break;
                case DeviceSelection:
                    showDeviceSelection();
                    break;
                case Restarting:
                    showRestartInfo("Restarting");
                    break;
                // These states change no screen here but are still stored in mState.
                case LockedForPayment:
                case ShuttingDown:
                    break;
                case WaitingForHardware:
                    showWaitingForHardwareView();
                    break;
                case QueryingKeyCodeForDeviceBonding:
                    showCodeInputView();
                    break;
                // Any InitState without a case lands in the catch below and is only logged.
                default:
                    throw new IllegalStateException("mState is not known");
            }

            this.mState = s;
        } catch (IllegalStateException e) {
            Crashlytics.log(Log.getStackTraceString(e));
        }

    }

    /**
     * The fragment instance is reused and added only if the manager does not already hold it, so
     * re-applying ChooseLanguage does not stack copies.
     */
    private void showLanguageSelection() {

        if (this.mLanguageInitFragment == null)
            this.mLanguageInitFragment = new LanguageInitFragment();
        if (!getSupportFragmentManager().getFragments().contains(mLanguageInitFragment)) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(FRAGMENT_CONTAINER, mLanguageInitFragment)
                    .runOnCommit(mMover)
                    .commit();
        }
    }

    /**
     * Either check finding the fragment present ends the call, so repeated AskPermissions requests
     * do not add a second copy.
     */
    private void showPermissionFragment() {
        if (this.mPermissionFragment == null)
            this.mPermissionFragment = new PermissionFragment();
        if (getSupportFragmentManager().getFragments().contains(mPermissionFragment) || mPermissionFragment.isAdded())
            return;
        getSupportFragmentManager()
                .beginTransaction()
                .add(FRAGMENT_CONTAINER, mPermissionFragment)
                .runOnCommit(mMover)
                .commit();
    }

    /**
     * Adds without a duplicate check; hideShutdownScreen nulls the field, so each show after a
     * hide builds a fresh fragment.
     */
    private void showShutdownScreen() {
        Timber.d("Attempt to shutdown");
        if (this.mShutdownFragment == null)
            this.mShutdownFragment = new ShutdownMenuFragment();

        getSupportFragmentManager()
                .beginTransaction()
                .add(FRAGMENT_CONTAINER, mShutdownFragment)
                .runOnCommit(mMover)
                .commit();
    }

    /**
     * Removes the fragment only while it is visible, but always drops the reference.
     */
    private void hideShutdownScreen() {
        if (mShutdownFragment != null && mShutdownFragment.isVisible()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(mShutdownFragment)
                    .runOnCommit(mMover)
                    .commit();
        }
        this.mShutdownFragment = null;
    }

    /**
     * commit throws IllegalStateException once the activity state has been saved; that case is
     * swallowed here, so a late call (such as the delayed double-check) does nothing instead of
     * crashing.
     */
    private void showRestartInfo(String reason) {
        try {
            if (this.mRestartFragment == null)
                this.mRestartFragment = new RestartingInformationFragment();

            this.mRestartFragment.setReason(reason);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(FRAGMENT_CONTAINER, mRestartFragment)
                    .runOnCommit(mMover)
                    .commit();
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Same pattern as the device-selection and calibration screens below: one cached instance
     * replaces whatever is in the container.
     */
    private void showCodeInputView() {
        if (this.mCodeFragment == null)
            this.mCodeFragment = new DeviceCodeFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(FRAGMENT_CONTAINER, mCodeFragment)
                .runOnCommit(mMover)
                .commit();
    }

    private void showDeviceSelection() {
        if (this.mDeviceSelectionFragment == null)
            this.mDeviceSelectionFragment = new DeviceSelectionFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(FRAGMENT_CONTAINER, mDeviceSelectionFragment)
                .runOnCommit(mMover)
                .commit();
    }

    /**
     * Besides showing the waiting screen, on isEightEleven devices a one-shot check is scheduled
     * on mUSBConnectionHandler. onPause clears that handler, so the check only fires if the
     * activity stays resumed for the whole delay.
     */
    private void showWaitingForHardwareView() {
        if (this.mWaitingFragment == null)
            this.mWaitingFragment = new WaitingForHardwareFragment();

        getSupportFragmentManager()
                .beginTransaction()
                .replace(FRAGMENT_CONTAINER, mWaitingFragment)
                .runOnCommit(mMover)
                .commit();

        if (ErgoApplication.isEightEleven()) {
            // 2 × 60000 ms + 30000 ms = 150000 ms, i.e. two and a half minutes.
            long duration = DateUtils.MINUTE_IN_MILLIS * 2L + 30000L;
            mUSBConnectionHandler.postDelayed(() -> {
                Timber.i("Double checking connection state!");
                if (ErgoApplication.getHardware() != null) {
                    // When the running controller still reports an invalid connection, system
                    // dialogs are closed and the restart screen is shown with a reason string.
                    if (ErgoApplication.getHardware().getBackgroundThread().getRunningController().hasInvalidConnectionState()) {
                        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                        showRestartInfo("Double check fail!");
                    }
                }
            }, duration);
        }
    }

    /**
     * Builds a new fragment on every call and blocks both skip-calibration listeners via
     * blockSkipButton.
     */
    private void showWaitingForBootCompletedView() {
        WaitingForBootCompleteFragment waitingForBootCompleteFragment = new WaitingForBootCompleteFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(FRAGMENT_CONTAINER, waitingForBootCompleteFragment)
                .runOnCommit(mMover)
                .commit();
        blockSkipButton = true;
    }

    private void showCalibrationView() {
        if (this.mCalibrationFragment == null)
            this.mCalibrationFragment = new CalibrationFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(FRAGMENT_CONTAINER, mCalibrationFragment)
                .runOnCommit(mMover)
                .commit();
    }

    /**
     * Keeps the shutdown button hidden.
     */
    private void overrideShowButtons() {
        mShutdownButton.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long startUpTime = System.currentTimeMillis();

        IntentFilter filterUsbPermission = new IntentFilter(ACTION_USB_PERMISSION);
        IntentFilter filterAttach = new IntentFilter(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);

        registerReceiver(usbReceiver, filterUsbPermission);
        registerReceiver(usbReceiver, filterAttach);
        this.closeBroadcastRunnable = new CloseDialogsRunnable();

        this.stopped = false;

        // Exit when asked to do so.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            // finish does not return from onCreate, so the rest of the setup below still runs.
            finish();
        }

        EntertainmentStorage.setApkDownloaded(false);

        // Applied before setContentView, so the locale is set before the layout is inflated.
        applyLanguage();

        if (ErgoApplication.getInstance() != null) {
            // Without an application instance, the system, music and alarm streams are muted
            // instead.
            ErgoApplication.getInstance().setDeviceSoundVolumeQuietly(ErgoApplication.getInstance().getDeviceSoundVolume());
        } else {
            muteDeviceSounds();
        }

        overridePendingTransition(R.anim.zoom_back_exit, R.anim.zoom_back_enter);

        setContentView(R.layout.calibration);

        View f = findViewById(R.id.background_cal);
        // When no blurred background is available, the layout's own background stays.
        Drawable bg = ErgoApplication.getBackgroundDrawableBlurred();
        if (bg != null) {
            f.setBackground(bg);
        }

        this.noPowerFragmentSkipped = ApplicationLevelStorage.getNoPowerFragmentSkipped();

        mSkipButton = findViewById(R.id.skip_button);
        try {
            // API 23 and later use the framework's themed getColorStateList; older versions go
            // through AppCompatResources. A failure only leaves the default text color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Timber.v("using state list");
                mSkipButton.setTextColor(getResources().getColorStateList(R.color.backbuttonstylecolor, null));
            } else {
                Timber.v("Using regular coloring");
                mSkipButton.setTextColor(AppCompatResources.getColorStateList(this, R.color.backbuttonstylecolor));
            }
        } catch (Exception error) {
            Timber.e(error, "Something went wrong when getting the color !");
        }

        // Must exist before the first fragment transaction, which onResume starts after onCreate
        // returns.
        mMover = new SkipButtonMover(this);

        this.mShutdownButton = findViewById(R.id.shutdown);
        mShutdownButton.setOnClickListener(new ErgoOnClickListener("Shutdown-calibration") {
            @Override
            public void onClickEvent(View view_) {
                ShutdownDialogFragment fragment = new ShutdownDialogFragment();
                fragment.show(getSupportFragmentManager(), "Shutdown");
            }
        });

        // overrideShowButtons repeats this on every UI tick, so the button stays hidden while the
        // task runs.
        mShutdownButton.setVisibility(View.GONE);

        mSkipButton.setOnClickListener(new ErgoOnClickListener("Skip-calibration") {
            @Override
            public void onClickEvent(View v) {
                // Cancels any running calibration, calls fakeCalibration and opens the start menu.
                // When hardware or its resistance authority is missing, the event is only logged
                // and the screen stays.
                if (blockSkipButton) return;
                Hardware icvtHardware = ErgoApplication.getHardware();
                if (icvtHardware == null) {
                    Crashlytics.logException(new Exception("No hardware"));
                    return;
                }

                Authority icvtAuthority = icvtHardware.getResistanceAuthority();

                if (icvtAuthority == null) {
                    Crashlytics.logException(new Exception("No icvtAuthority"));
                    return;
                }

                icvtAuthority.cancelCalibration();
                icvtAuthority.fakeCalibration();

                EventLogger.logItemView(CalibrationActivity.this, "skip_cali", "skip_calibration", "calibration");
                ErrorLogStorage.i("User skipped Initialization");
                goToStartMenu(null);
            }
        });

        // Alpha 0 makes the button invisible, but an Android view with zero alpha still receives
        // clicks.
        mSkipButton.setAlpha(0);

        // Reschedules before doing its work; with stopped false it therefore repeats every
        // UI_UPDATE_INTERVAL until onPause.
        mTaskRunnable = () -> {
            if (!stopped) {
                mTaskHandler.postDelayed(mTaskRunnable, UI_UPDATE_INTERVAL);
            }

            overrideShowButtons();

            // Power state is re-checked each tick, so unplugging brings the no-power screen back
            // unless it was skipped.
            if (ErgoApplication.isPowerConnected()) {
                hideNoPowerView();
            } else {
                Timber.d("No power connected");
                showNoPowerView();
            }
        };

        checkGooglePlayAvailability();
        handleUpdateProgress();

        long difference = System.currentTimeMillis() - startUpTime;
        Timber.w("Starting took %d ms", difference);
    }

    /**
     * Fallback when no application instance exists; the sound factor is only zeroed when the
     * AudioManager was obtained.
     */
    private void muteDeviceSounds() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            audioManager.setStreamMute(AudioManager.STREAM_ALARM, true);
            SoundStorage.setSoundFactor(0.0f);
        }
    }


    /**
     * Writes the persistent flag and the cached field together so later reads from either agree.
     */
    private void setNoPowerFragmentSkipped(boolean value) {
        ApplicationLevelStorage.setNoPowerFragmentSkipped(value);
        this.noPowerFragmentSkipped = value;
    }


    /**
     * Maps the stored language code to a Locale and updates the default locale and the application
     * resources. Unlisted codes keep the English default; "it" uses Locale.ITALY, and "es" and
     * "nl" get an explicit country, e.g. "nl" becomes nl_NL.
     */
    private void applyLanguage() {
        Locale locale = Locale.ENGLISH;
        switch (LanguageStorage.getSelectedLanguage()) {
            case "en":
                locale = Locale.ENGLISH;
                break;
            case "de":
                locale = Locale.GERMAN;
                break;
            case "fr":
                locale = Locale.FRENCH;
                break;
            case "it":
                locale = Locale.ITALY;
                break;
            case "es":
                locale = new Locale("es", "ES");
                break;
            case "nl":
                locale = new Locale("nl", "NL");
                break;

        }

        Locale.setDefault(locale);
        Resources resources = getApplicationContext().getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Returns while the fragment is visible or after the user skipped it once. Otherwise it adds a
     * new fragment tagged "power" or shows a hidden one, points the skip button at dismissing this
     * screen, and one second later stores the fragment's countdown notification.
     */
    private void showNoPowerView() {
        if (mNoPowerFragment != null && mNoPowerFragment.isVisible()) {
            return;
        }
        if (noPowerFragmentSkipped) {
            Timber.d("no power view has been skipped once, not showing again");
            return;
        }

        Timber.d("Showing no power view");
        // A fragment that is no longer added is replaced by a new instance rather than shown
        // again.
        if (mNoPowerFragment == null || !mNoPowerFragment.isAdded()) {
            Timber.d("New instance");
            mNoPowerFragment = new NoPowerFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(FRAGMENT_CONTAINER, mNoPowerFragment, "power")
                    .commit();
            // While this screen is up, the skip button persists the skip, so neither mTaskRunnable
            // nor applyState shows it again until goToStartMenu resets the flag.
            mSkipButton.setOnClickListener(new ErgoOnClickListener("skip_no_power") {
                @Override
                public void onClickEvent(View v) {
                    setNoPowerFragmentSkipped(true);
                    hideNoPowerView();
                    ErrorLogStorage.w("User skipped No Power Screen");
                }
            });

        } else if (mNoPowerFragment.isHidden() || !mNoPowerFragment.isVisible()) {
            Timber.d("Transaction moving power to foreground");
            getSupportFragmentManager()
                    .beginTransaction()
                    .show(mNoPowerFragment)
                    .commit();
            mSkipButton.setOnClickListener(new ErgoOnClickListener("skip_no_power") {
                @Override
                public void onClickEvent(View v) {
                    setNoPowerFragmentSkipped(true);
                    hideNoPowerView();
                    ErrorLogStorage.w("User skipped No Power Screen");
                }
            });

        }

        // Delayed by 1000 ms on mTaskHandler, so onPause cancels it; the read is guarded against
        // the fragment having been dropped by then.
        mTaskHandler.postDelayed(() -> {
            if (mNoPowerFragment != null)
                countdownNotification = mNoPowerFragment.getCountdownNotification();
        }, 1000);
    }

    /**
     * Marks calibration done, clears the no-power skip so that screen can show again next time,
     * and starts StartMenu for a result with CLEAR_TOP and ANIMATION set. Only whether intent is
     * null matters: non-null adds TO_START_MENU, its contents are not read.
     */
    private void goToStartMenu(Intent intent) {
        ErgoApplication.onCalibrationDone(ErgoApplication.getInstance().getApplicationContext());
        setNoPowerFragmentSkipped(false);

        Intent startMenuIntent = new Intent(this, StartMenu.class);
        startMenuIntent.putExtra(ANIMATION, true);
        if (intent != null) {
            startMenuIntent.putExtra("TO_START_MENU", true);
        }
        startMenuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivityForResult(startMenuIntent, START_MENU_REQUEST);
    }

    /**
     * Acts only on focus loss while system notifications are not allowed: dialogs are closed now
     * and again CLOSE_BROADCAST_DELAY later through a new Handler that onPause does not clear.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            return;
        }

        if (!ErgoApplication.canShowSystemNotifications()) {
            CalibrationActivity.closeDialogs();
            new Handler().postDelayed(closeBroadcastRunnable, CLOSE_BROADCAST_DELAY);
        }
    }

    /**
     * Order matters: the skip flag is reloaded before any state is applied, the UI task is only
     * posted once boot and permissions are settled, and USB polling starts last.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.stopped = false;
        this.noPowerFragmentSkipped = ApplicationLevelStorage.getNoPowerFragmentSkipped();

        // The entertainment service is stopped whenever setup comes back to the foreground.
        if (EntertainmentServiceState.INSTANCE.isRunning()) {
            this.stopService(new Intent(this, EntertainmentForegroundService.class));
        }

        Timber.d("CalibrationActivity onResume");
        if (WaitingForBootCompleteFragment.hasBootCompleted()) {
            // Returns early: without all permissions there is no UI task, no kiosk attempt and no
            // USB polling until a later resume.
            if (!PermissionFragment.hasAllPermissionsGranted()) {
                applyState(InitState.AskPermissions);
                return;
            } else {
                applyInitialState();
            }
            // The power-watching task runs only after boot completed and permissions are granted;
            // during boot waiting it is never posted.
            mTaskHandler.postDelayed(mTaskRunnable, UI_UPDATE_INTERVAL);
        } else {
            // While boot is incomplete only the waiting screen is shown; the kiosk attempt and USB
            // polling below still run.
            showWaitingForBootCompletedView();
        }

        try {
            // Try to perform KIOSK mode.
            if (StartMenuStorage.isFirmwareUpdated()) {
                Toast.makeText(this, R.string.firmware_update_in_progress, Toast.LENGTH_SHORT).show();
            } else if (!isFinishing() && !isDestroyed()) {
                attemptKioskMode();
            } else {
                Timber.i("Calibration is finishing - no locktask mode");
            }
        } catch (Exception msg) {
            // Ignored
        }

        Timber.w("Posting usb connector !");
        // Repeating is enabled only on isEightEleven devices; elsewhere the runnable runs once per
        // resume.
        if (this.myUsbConnector == null)
            this.myUsbConnector = new USBConnectorRunnable(this, ErgoApplication.isEightEleven());
        mUSBConnectionHandler.postDelayed(myUsbConnector, myUsbConnector.interval());

        try {
            ErgoApplication.reportActivity(this);

            EventLogger.logCustomEvent(CalibrationActivity.this, "calibration_activity",
                    ExtensionsKt.createLogsForFirebaseAnalytics("activity", "calibration-activity", "activity-open"));
        } catch (Exception msg) {
            Timber.e(msg, "Failed to report analytical data!");
        }
    }

    /**
     * Checks run in priority order: language, device model, pairing, connection stability,
     * firmware, calibration. Example: valid language and model, a USB board (so
     * requiresInitialization is false), a stable connection, current firmware and no calibration
     * loaded lead to Calibrating.
     */
    private void applyInitialState() {
        if (!ErgoApplication.isValidLanguageSelected()) {
            applyState(InitState.ChooseLanguage);
        } else if (!ErgoApplication.isValidDeviceModelSelected()) {
            applyState(InitState.DeviceSelection);
        } else if (requiresInitialization()) {
            applyState(InitState.QueryingKeyCodeForDeviceBonding);
        } else if (WaitingForHardwareFragment.isConnectedAndStable()) {
            Timber.d("Connection to board is present");
            // With a stable connection but no hardware object, no state is applied at all.
            if (ErgoApplication.getHardware() != null) {
                if (ErgoApplication.getHardware().isFirmwareUpToDate()) {
                    if (!ErgoApplication.getHardware().isCalibrationLoaded()) {
                        applyState(InitState.Calibrating);
                    } else {
                        applyState(InitState.Done);
                    }
                } else {
                    // Outdated firmware sends the flow to the waiting screen even though the board
                    // is connected.
                    applyState(InitState.WaitingForHardware);
                }
            }
        } else {
            applyState(InitState.WaitingForHardware);
        }
    }

    /**
     * Removing every callback on both handlers also cancels the double-check and the delayed
     * countdown reads; the USB receiver stays registered until onDestroy.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.stopped = true;
        Timber.d("InitState : %s", mState);
        mTaskHandler.removeCallbacksAndMessages(null);
        mUSBConnectionHandler.removeCallbacksAndMessages(null);
        CalibrationActivity.closeDialogs();

    }

    /**
     * Unregisters the receiver and removes the waiting fragment before super.onDestroy.
     * commitAllowingStateLoss is used because the state may already be saved at this point. On
     * Android 9 the method returns before any application cleanup.
     */
    @Override
    protected void onDestroy() {
        if (usbReceiver != null) {
            unregisterReceiver(usbReceiver);
        }

        if (mWaitingFragment != null) {
            try {
                getSupportFragmentManager().beginTransaction().remove(mWaitingFragment).commitAllowingStateLoss();
            } catch (Exception e) {
                Timber.e(e, "tried to remove the mWaitingFragment");
            }
            mWaitingFragment = null;
        }

        super.onDestroy();
        EventLogger.logCustomEvent(CalibrationActivity.this, "calibration_activity",
                ExtensionsKt.createLogsForFirebaseAnalytics("activity", "calibration-activity", "activity-close"));

        Timber.v("Calibration Activity is being destroyed. ");
        if (ErgoApplication.isAndroid9()) {
            for (int x = 0; x < 10; x++) {
                Timber.v("Calibration Activity is destroyed ! We do nothing with this info !");
            }
            return;
        }

        // A language change recreates the flow through the start menu, so the application state is
        // kept; any other destruction calls cleanUpSelf.
        if (!mFlagLanguageChanged) {
            try {
                if (ErgoApplication.getInstance() != null) {
                    ErgoApplication.getInstance().cleanUpSelf();
                }
            } catch (NullPointerException e) {
                Timber.d("Already cleaned up. No reference found");
            }
        } else {
            Timber.w("Clean up skipped. We just changed the language");
        }
    }


    /**
     * Handles the feedback from the updater.
     */
    private void handleUpdateProgress() {
        // Only logs; when tools.updater.message is present, nothing is logged at all.
        Intent i = getIntent();
        if (i != null) {
            boolean extra = i.getBooleanExtra("tools.updater.true", false);
            String extraMsg = i.getStringExtra("tools.updater.message");
            // Be mindful of null checking
            if (extraMsg == null) {
                // Print either var depending on result.
                if (extra) {
                    Timber.d("Update successful");
                } else {
                    Timber.d("No update applied");
                }
            }
        }
    }

    /**
     * Checks for Google Play Availability
     */
    private void checkGooglePlayAvailability() {
        // A non-null error dialog means Play services reported a problem; the dialog is built but
        // never shown, and the availability flag is left untouched. Otherwise
        // setGoogleApiAvailable(true) is called.
        try {
            int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
            if (GoogleApiAvailability.getInstance().getErrorDialog(this, status, 12) != null) {
                Timber.d("Updating Play");
            } else {
                ErgoApplication.setGoogleApiAvailable(true);
            }
        } catch (Exception e) {
            Timber.e(e, "Failed to check for Google PLAY");
        }
    }

    /**
     * USB boards never need pairing. Otherwise pairing is needed when the stored MAC address is
     * blank, except on isEightPro2019. As a side effect, the stored address is handed to the
     * connecting controller, e.g. a Bluetooth board with a blank address gets the blank value
     * there and the method returns true.
     */
    private boolean requiresInitialization() {
        if (ErgoApplication.getHardware() != null && ErgoApplication.getHardware().getBackgroundThread() != null)
            if (ErgoApplication.getHardware().getBackgroundThread().isUSBVersion()) return false;
        String lastKnownMacAdress = BluetoothPairService.getLastKnownMacAdress(this.getApplicationContext());

        boolean pairingRequired = lastKnownMacAdress.equals("");
        if (pairingRequired) {
            Timber.d("Paring is required");
            // Eight Pro does not require pairing
            if (ErgoApplication.isEightPro2019())
                return false;
        }


        if (ErgoApplication.getHardware() != null && ErgoApplication.getHardware().getBackgroundThread() != null && ErgoApplication.getHardware().getBackgroundThread().getConnectingController() != null) {
            ErgoApplication.getHardware().getBackgroundThread().getConnectingController().setMacAdress(lastKnownMacAdress);

        }

        return pairingRequired;
    }

    /**
     * On Android Q and later the device is locked only if this app is already the default home
     * app; otherwise the HOME role is requested and onActivityResult locks on success. Earlier
     * versions lock directly.
     */
    private void ensureDefaultHomeAndLock() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ErgoApplication.isDefaultHomeApp(CalibrationActivity.this)) {
                ErgoApplication.lockDevice();
            } else {
                // "role" is the value of Context.ROLE_SERVICE.
                RoleManager roleManager = (RoleManager) this.getSystemService("role");
                if (roleManager != null) {
                    Intent roleIntent = roleManager.createRequestRoleIntent("android.app.role.HOME");
                    this.startActivityForResult(roleIntent, REQUEST_CODE_SET_DEFAULT_LAUNCHER);
                }
            }
        } else {
            ErgoApplication.lockDevice();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.w("onActivityResult with code %d and result %d", requestCode, resultCode);
        // Only the recalibrate and language-changed results from StartMenu are acted on; other
        // codes from it are ignored.
        if (requestCode == START_MENU_REQUEST) {
            if (resultCode == RESULT_RECALIBRATE) {
                applyState(InitState.WaitingForHardware);
            }
            // Language changed.
            if (resultCode == RESULT_LANGUAGE_CHANGED) {
                // Assign Flag.
                Timber.w("Result resolves as Language Change !");
                this.mFlagLanguageChanged = true;
                // A FROM_SETTINGS action passes a non-null intent so the relaunched start menu
                // gets the TO_START_MENU extra.
                if (data != null && data.getAction().equalsIgnoreCase("FROM_SETTINGS")) {
                    Timber.w("Result contains FROM_SETTINGS_SCREEN");
                    goToStartMenu(new Intent());
                } else {
                    goToStartMenu(null);
                }
            }
        } else if (requestCode == 459) {
            Timber.e("on request permission result !!!");
        } else if (requestCode == REQUEST_CODE_SET_DEFAULT_LAUNCHER) {
            // A refusal only shows a toast; the next onResume tries the kiosk setup again.
            if (resultCode == Activity.RESULT_OK) {
                ErgoApplication.lockDevice();
            } else {
                Toast.makeText(this, R.string.required_setting_launcher, Toast.LENGTH_LONG).show();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Removes the no-power fragment if visible, drops its reference and restores the
     * skip-calibration behavior on the skip button. One second later the countdown notification is
     * looked up by view id instead of from the fragment.
     */
    private void hideNoPowerView() {
        if (mNoPowerFragment != null && mNoPowerFragment.isVisible()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(mNoPowerFragment)
                    .commit();
        }
        mNoPowerFragment = null;
        mSkipButton.setOnClickListener(new ErgoOnClickListener("Skip-calibration") {
            @Override
            public void onClickEvent(View v) {
                if (blockSkipButton) return;
                Hardware icvtHardware = ErgoApplication.getHardware();
                if (icvtHardware == null) {
                    Crashlytics.logException(new Exception("No hardware"));
                    return;
                }

                Authority icvtAuthority = icvtHardware.getResistanceAuthority();

                if (icvtAuthority == null) {
                    Crashlytics.logException(new Exception("No icvtAuthority"));
                    return;
                }

                icvtAuthority.cancelCalibration();
                icvtAuthority.fakeCalibration();
                EventLogger.logItemView(CalibrationActivity.this, "skip_cali", "skip_calibration", "calibration");
                goToStartMenu(null);
            }
        });

        mTaskHandler.postDelayed(() -> countdownNotification = findViewById(R.id.countdown_notification), 1000);
    }

    /**
     * Entry point for fragments reporting a finished step; success and the reporting state decide
     * the next applyState call or screen change.
     */
    @Override
    public void onStepCompletion(boolean success, InitState which) {
        Timber.d(which.toString() + " completed " + (success ? "successfully" : " not successfully"));

        switch (which) {
            case AskPermissions:
                hideAskPermissionView();
                applyInitialState(); //Run the normal workflow
                break;
            case ChooseLanguage:
                // Falls through into the NoPower branch: on success applyInitialState runs next,
                // and since the model may still be invalid it can re-request DeviceSelection; on
                // failure the shutdown screen is shown.
                showDeviceSelection();
                // falls through
            case NoPower:
                if (!success) {
                    showShutdownScreen();
                } else {
                    applyInitialState();
                }
                break;
            case DeviceSelection:
                // Success goes straight to key-code bonding without asking requiresInitialization;
                // failure shows the restart screen.
                if (success) {
                    Timber.d("No restart required");
                    applyState(InitState.QueryingKeyCodeForDeviceBonding);
                } else {
                    applyState(InitState.Restarting);
                }
                break;
            case WaitingForHardware:
                // With no hardware object this step changes nothing.
                if (ErgoApplication.getHardware() != null) {
                    if (!ErgoApplication.getHardware().isCalibrationLoaded()) {
                        Timber.i("Calibration is not loaded. Trying to restore before starting");
                        // If a stored calibration can be restored, calibration is skipped and the
                        // flow ends with Done.
                        if (CalibrationFragment.canCalibrationBeRestored()) {
                            applyState(InitState.Done);
                            Timber.i("Calibration restored successfully");
                        } else {
                            Timber.i("Restoring failed. Displaying UI");
                            applyState(InitState.Calibrating);
                        }
                    } else {
                        Timber.i("Hardware Connected and Calibrated");
                        applyState(InitState.Done);
                    }
                }
                break;
            case Calibrating:
                Timber.i("Calibration process completed");
                applyState(InitState.Done);
                break;
            case QueryingKeyCodeForDeviceBonding:
                // Moves on only when the connecting controller now holds a non-blank MAC address;
                // otherwise the code screen stays.
                if (success) {
                    if (ErgoApplication.getHardware() != null) {
                        String macAddress = ErgoApplication.getHardware()
                                .getBackgroundThread()
                                .getConnectingController()
                                .getMacAddress();
                        if (!macAddress.equals("")) {
                            applyState(InitState.WaitingForHardware);
                        }
                    }
                } else {
                    // On failure the language or device selection screen is shown directly,
                    // without changing mState.
                    if (!ErgoApplication.isValidLanguageSelected()) {
                        showLanguageSelection();
                    } else {
                        showDeviceSelection();
                    }
                }
                break;
            case LockedForPayment: {
                Timber.tag("LockoutGuardian").d("CalibrationActivity called");
                break;
            }
            case ShuttingDown:
                // Finishing the shutdown step removes the shutdown screen and lets the previous
                // screen show again.
                hideShutdownScreen();
                break;
        }

    }

    /**
     * Removes the permission fragment only once it is added; the cached instance is kept for a
     * later AskPermissions.
     */
    private void hideAskPermissionView() {
        if (mPermissionFragment != null && mPermissionFragment.isAdded()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(mPermissionFragment)
                    .commit();
        }
    }

    @Override
    public void onKeepScreenOnRequested(boolean isPleased) {
        Timber.i("keeping the device awake %b", isPleased);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Timber.d("Deferring of request permission result");
        if (mCodeFragment != null && requestCode == 100) {
            mCodeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        if (mPermissionFragment != null && requestCode == 43) {
            Timber.tag("Permission").d("Received permission data %d with permissions %s and resultArray of %s", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults));
            mPermissionFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Static, so the delayed post from onWindowFocusChanged holds no reference to the activity.
     */
    private static final class CloseDialogsRunnable implements Runnable {
        @Override
        public void run() {
            CalibrationActivity.closeDialogs();
        }
    }

    /**
     * Runs after each fragment commit that registers it and calls bringToFront, so the skip button
     * stays drawn above the newly added fragment; the no-power transactions do not use it.
     */
    private static class SkipButtonMover implements Runnable {
        private final WeakReference<CalibrationActivity> mRef;

        public SkipButtonMover(CalibrationActivity ref) {
            this.mRef = new WeakReference<>(ref);
        }

        @Override
        public void run() {
            if (mRef.get() == null) return;

            if (mRef.get().mSkipButton != null) {
                mRef.get().mSkipButton.bringToFront();
            }
        }
    }
}
