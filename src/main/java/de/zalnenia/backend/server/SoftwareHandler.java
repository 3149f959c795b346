/*
 * Keeps the app up to date with itself. It asks the server whether a newer build exists for the
 * selected channel, downloads the package into the public Downloads/updates folder, and hands it
 * to the system installer. Progress is held in the currentState field. The blocking check, the
 * download task callbacks, the automatic loop and several getters all read and overwrite it, from
 * more than one thread. The constructor starts a private handler thread; two seconds later that
 * thread reconciles the state after an install and then rebuilds it from stored flags, and
 * AsyncExecutor runs checks on the same thread. A second handler thread runs the automatic loop: a
 * time gate posts an executor that checks for updates, and the executor posts the gate again two
 * minutes later.
 */
package de.zalnenia.backend.server;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.core.content.FileProvider;

import de.zalnenia.DeviceHelper;
import de.zalnenia.ErgoApplication;
import de.zalnenia.SimpleUncaughtExceptionHandler;
import de.zalnenia.backend.hardware.watchdogs.StorageWatchdog;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.backend.network.ObjectSuccessListener2;
import de.zalnenia.backend.network.UpdateBackoffException;
import de.zalnenia.backend.network.requests.softwareupdate.SoftwareUpdateRequestDTO;
import de.zalnenia.backend.network.requests.softwareupdate.SoftwareUpdateResponseDTO;
import de.zalnenia.backend.persistence.SoftwareHandlerStorage;
import de.zalnenia.utils.ExtensionsKt;
import de.zalnenia.utils.NetworkState;
import de.zalnenia.utils.ScreenTimeoutPersistanceHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

import timber.log.Timber;

public class SoftwareHandler {

    /**
     * Upper bound of 10,000 ms for the wait loop in checkForUpdateBlocking. The automatic executor
     * also sleeps this value plus 50 ms, so 10,050 ms, before it reads the state again.
     */
    private static final long CHECK_FOR_UPDATES_TIMEOUT = 10 * 1000;

    /**
     * Name of the package file inside Downloads/updates. The presence check and installUpdate look
     * it up there, and UpdateDownload passes the same literal to its superclass.
     */
    private static final String FILE_NAME = "Ergo.apk";
    /**
     * These preference keys are removed on a channel change, at download start and when the
     * software data is cleared.
     */
    public static final String PREF_KEY_SOFTWARE_DOWNLOADED = "de.zalnenia.softwarehandler.update.downloaded";
    public static final String PREF_KEY_INSTALLING_UPDATE = "de.zalnenia.softwarehandler.update.installing";
    public static final String PREF_KEY_LAST_UPDATE_CHECK_TIMESTAMP = "de.zalnenia.softwarehandler.update.check.updates.timestamp";

    public static final int MAX_TRIES_AUTO_SW_UPDATE_REQUESTS = 3;

    /**
     * Minimum gap between automatic checks: 1000 * 60 * 5 = 300,000 ms. The gate compares it with
     * the time since the stored last-update timestamp.
     */
    private static final int AUTO_CHECK_FOR_UPDATE_MIN_TIME_ELAPSED_5_MINS = 1000 * 60 * 5; //milliseconds;
    /**
     * Delay before the gate runs again when the minimum gap has not passed yet, also 300,000 ms.
     */
    private static final int AUTO_CHECK_FOR_UPDATE_LOOP_TIME_CHECKER_DELAY_5_MINS = 1000 * 60 * 5; // Sleep for 5 minutes


    /**
     * The current state the update handler is
     */
    private SoftwareState currentState = SoftwareState.NONE;
    /**
     * The thread and handler of the automatic loop. startAutomaticUpdates creates them only while
     * automatic checks are enabled, and reuses them if checks are enabled again. onDestroy clears
     * the handler's callbacks and quits the thread.
     */
    private Handler mAutomaticUpdateHandler;
    private HandlerThread mAutomaticUpdateThread;

    /**
     * The running download. startDownload sets it, a successful completion clears it through
     * setTaskToNull, and cancelCurrentAction or cancelDownloadTask cancel it.
     */
    private UpdateDownload mTask;

    /**
     * Latest server reply. It is stored on every successful reply, whether or not an update was
     * offered, and set to null on a failed request or a channel change. The getters below fall
     * back to 0 or "" while it is null.
     */
    private SoftwareUpdateResponseDTO mUpdateData;
    /**
     * Sentinel for the stored installed version; the init runnable skips the version comparison
     * when it sees this value.
     */
    private static final int ERROR_PLAY_VERSION = -1;

    /**
     * Lets callers start a check on mHandler's thread. It refers back to this handler only weakly.
     */
    public AsyncExecutor async;

    /**
     * Bound to the "SoftwareHandler" thread. It runs the init runnables and every check posted
     * through AsyncExecutor, so one blocking check occupies this thread for up to 10 seconds.
     */
    private final Handler mHandler;
    /**
     * Shared by real download progress, written through setCurrentDownloadProgress, and by the
     * progress shown during a check. The getter replaces null with a fresh 0 of 100.
     */
    private ProgressContainer currentDownloadProgress;

    // Fetch message
    private String fetchUpdateErrorMsg = "Your ergo is not authorized to receive updates from";

    /**
     * UpdateDownload drives state changes through this setter on the instance that getInstance
     * returns.
     */
    public void setState(SoftwareState state) {
        this.currentState = state;
    }


    /**
     * Receives the source reported by the download task through setDataSource.
     */
    private DataSource mCurrentSource = DataSource.NONE;

    // DEBUG TOOL
    private String stateMessage = "";


    /**
     * Starts the download.
     * Doesn_t block the user interface
     */
    public void startDownload() {
        // Raises the screen-off timeout to 14,400,000 ms, which is 4 hours, so the display stays
        // on while the download runs. The stored timeout is restored when a download is cancelled
        // and when the init runnable reconciles an install.
        if (ErgoApplication.getCurrentActivity() != null) {
            ScreenTimeoutPersistanceHelper.setScreenOffTimeout(ErgoApplication.getCurrentActivity(), String.valueOf(14400000));
        }
        // A new task is built from mUpdateData on each call. mUpdateData must hold a reply from an
        // earlier check; it is null before any check and after a failed one.
        mTask = new UpdateDownload(mUpdateData);
        // start() sets START_DOWNLOAD_UPDATE, clears the download flags and runs the task on the
        // network executor.
        mTask.start();
    }

    /**
     * Cancels the currently running action (check for update or downloading)
     */
    public void cancelCurrentAction() {
        // During a check nothing is cancelled, because the blocking wait cannot be stopped from
        // here. During a download the task is cancelled and the screen timeout restored. In any
        // other state the state is reset to NONE.
        switch (currentState) {
            case CHECKING_FOR_UPDATE:
            case START_CHECK_FOR_UPDATE:
                break;
            case DOWNLOAD_RUNNING:
            case START_DOWNLOAD_UPDATE:
                if (mTask != null) {
                    mTask.cancel(true);
                    // Fallback: Restore default timeout if task stops without success callback
                    int defaultTimeout = SoftwareHandlerStorage.getTimeout();
                    if (ErgoApplication.getCurrentActivity() != null) {
                        ScreenTimeoutPersistanceHelper.setScreenOffTimeout(ErgoApplication.getCurrentActivity(), String.valueOf(defaultTimeout * 60000));
                    }
                }
                break;
            default:
                Timber.wtf("Nothing to abort");
                currentState = SoftwareState.NONE;
        }
    }

    /**
     * Instances come only from create(). Code elsewhere, including the nested task, uses
     * getInstance, which returns the instance held by ErgoApplication.
     */
    private SoftwareHandler() {
        // The thread is registered with DefaultExecutorSupplier and given its uncaught-exception
        // handler before it is started.
        HandlerThread mHandlerThread = new HandlerThread("SoftwareHandler");
        DefaultExecutorSupplier.getInstance().registerHandlerThread(mHandlerThread);
        async = new AsyncExecutor(this);
        mHandlerThread.setUncaughtExceptionHandler(new SimpleUncaughtExceptionHandler());
        mHandlerThread.start();

        // getLooper waits until the started HandlerThread has prepared its looper, so the handler
        // is bound to a live loop.
        mHandler = new Handler(mHandlerThread.getLooper());

        // Reconciles the state after an install. When the stored flags say an install was under
        // way and a package is present, the stored target version is compared with the version
        // that is now running.
        Runnable initRunnable = () -> {
            // Bei Context Exceptions
            if (getContext() == null) {
                // Without an application context, initValuesRunnable is never queued and the state
                // stays NONE.
                return;
            }

            try {
                boolean isSoftwarePresent = SoftwareHandlerStorage.isSoftwarePresent();
                boolean isAfterInstall = SoftwareHandlerStorage.isAfterInstall();
                Timber.i("installed software is %s and available software is %s ", isSoftwarePresent, isAfterInstall);
                if (isAfterInstall && isSoftwarePresent) {
                    Timber.i("Installing new software update...!");
                    // Update version
                    long versionAfterInstallation = SoftwareHandlerStorage.getVersionInstalled();
                    if (versionAfterInstallation != ERROR_PLAY_VERSION) {
                        // Equal versions mean the running build is the downloaded one, so the
                        // install worked. The screen timeout is restored, the What's New flag is
                        // set and the package and flags are deleted.
                        if (getSoftwareVersionNumber() == versionAfterInstallation) {
                            int timeout = SoftwareHandlerStorage.getTimeout();
                            if (ErgoApplication.getInstance() != null) {
                                // Minutes to milliseconds; for example a stored 10 gives 600,000.
                                ScreenTimeoutPersistanceHelper.setScreenOffTimeout(ErgoApplication.getInstance(), String.valueOf(timeout * 60 * 1000));
                            }
                            Timber.i("Installing update and preparing to show the Whats New Frag...!");
                            // The flag is set on the main looper, not on this background thread.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(() -> {
                                try {
                                    ErgoApplication.setShowWhatsNewFragment(true);
                                } catch (Exception e) {
                                    Timber.e(e, "Failed to set showWhatsNewFragment flag");
                                }
                            });
                            Timber.i("Update was successful");
                            // Deletes the updates directory and clears the stored download and
                            // install flags.
                            deleteCorruptedFiles();
                            currentState = SoftwareState.NONE;
                        } else {


                            // The versions differ, so the package is still on disk. The timeout is
                            // restored and the state marks the download as installable again.
                            int timeout = SoftwareHandlerStorage.getTimeout();
                            if (ErgoApplication.getInstance() != null) {
                                ScreenTimeoutPersistanceHelper.setScreenOffTimeout(ErgoApplication.getInstance(), String.valueOf(timeout * 60 * 1000));
                            }
                            Timber.i("Update was aborted");
                            currentState = SoftwareState.DOWNLOAD_COMPLETED;
                        }
                    } else {
                        Timber.d("No update was happening");
                    }
                    currentState = SoftwareState.DOWNLOAD_COMPLETED;
                }
            } catch (Exception e) {
                // Any exception during reconciliation is reported and the state reset to NONE.
                Crashlytics.logException(e);

                Timber.e(e, "Error in Software Update.....");
                currentState = SoftwareState.NONE;
            }

            // Queued on the same thread after reconciliation, so it runs next and rebuilds the
            // state from the stored flag and the file on disk.
            mHandler.post(initValuesRunnable);
        };
        Timber.i("Starting automatic update after 2 seconds");
        // The first work on the handler thread starts 2,000 ms after construction.
        mHandler.postDelayed(initRunnable, 2000);

        stateMessage = "Created";
        // When automatic checks are enabled, the first gate runs 10 seconds after construction.
        startAutomaticUpdates();


    }

    /**
     * Sets DOWNLOAD_COMPLETED only when the stored flag is set and the package file really exists.
     * Otherwise it sets NONE, and a stale flag is cleared inside the helper.
     */
    private final Runnable initValuesRunnable = () -> {
        // Bei Context Exceptions
        if (getContext() == null) {
            return;
        }

        try {
            boolean isSoftwarePresent = SoftwareHandlerStorage.isSoftwarePresent();
            boolean isAfterInstall = SoftwareHandlerStorage.isAfterInstall();

            if (isSoftwareDownloadFlagSetAndActuallyPresentInFileSystem()) {
                currentState = SoftwareState.DOWNLOAD_COMPLETED;
            } else {
                currentState = SoftwareState.NONE;
            }
        } catch (Exception e) {
            // On failure the state is left as it was and the exception is reported.
            Timber.w(e, "failed to init");
            Crashlytics.logException(e);

        }
    };

    /**
     * Get current System Version
     *
     * @return current version code as long
     */
    public static long getSoftwareVersionNumber() {
        // Parses a fixed build string. A parse exception yields 0. Traced: "26080512-55/02" loses
        // "-" and "/", giving "260805125502", which parses as a long.
        long version = 0;
        String latestVersion = "26080512-55/02";
        try {
            version = parseSoftwareVersion(latestVersion);
        } catch (Exception e) {
            //do nothing
        }
        return version;
    }

    /**
     * Parses the local public version name (String) to a number
     *
     * @return parsed value from public version name (String)
     */
    public static long parsePublicVersionNameAsNumber() {
        // Packs major.minor.patch into one number: "14.5.6" gives 14 * 1,000,000 + 5 * 1000 + 6 =
        // 14,005,006. Minor and patch must stay under 1000 for the packed value to keep version
        // order.
        String curVersion = "14.5.6";
        String[] versionSplit = curVersion.split("\\.");
        // Any other number of dot-separated parts returns 0. A non-numeric part throws
        // NumberFormatException, which is not caught here.
        if (versionSplit.length == 3) {
            long versionMajor = Long.parseLong(versionSplit[0]);
            long versionMinor = Long.parseLong(versionSplit[1]);
            long versionPatch = Long.parseLong(versionSplit[2]);
            return versionMajor * 1000000L + versionMinor * 1000L + versionPatch;
        } else {
            return 0;
        }
    }

    /**
     * Get the local defined Version name as a String
     *
     * @return String version name
     */
    public static String getSoftwareVersionName() {
        // Same literal as getLocalVersionName and parsePublicVersionNameAsNumber; they must change
        // together.
        String softwareVersion = "14.5.6";
        Timber.d("resolved software name is : %s", softwareVersion);
        return softwareVersion;

    }

    /**
     * Parse a software version format and translate it to a number
     *
     * @return numeric value for version number
     */
    private static long parseSoftwareVersion(String softwareVersion) {
        // Everything from the first "(" onward is dropped, then "/" and "-" are removed. For
        // example "123-4/5(x)" becomes "123-4/5" and then "12345".
        if (softwareVersion.contains("(")) {
            int idx = softwareVersion.indexOf("(");
            softwareVersion = softwareVersion.substring(0, idx);
        }
        softwareVersion = softwareVersion.replace("/", "");
        softwareVersion = softwareVersion.replace("-", "");
        // A string that is empty after stripping gives 0. Other non-digit characters make
        // Long.parseLong throw, which getSoftwareVersionNumber turns into 0.
        if (softwareVersion.equalsIgnoreCase("")) {
            return 0;
        }
        return Long.parseLong(softwareVersion);
    }

    /**
     * Each call builds a new instance with its own handler threads.
     */
    public static synchronized SoftwareHandler create() {
        return new SoftwareHandler();
    }

    /**
     * Get the running instance of the handler
     *
     * @return SoftwareHandler instance
     */
    public static synchronized SoftwareHandler getInstance() {
        return ErgoApplication.getSoftwareHandler();
    }

    /**
     * Checks if there is software available (flag is set) AND check if it actually exists in the file system (in Downloads)
     *
     * @return true if available - else false
     */
    private boolean isSoftwareDownloadFlagSetAndActuallyPresentInFileSystem() {
        // A side effect of isSoftwareAvailable sets DOWNLOAD_COMPLETED whenever the stored flag is
        // set.
        boolean isSoftwareAvailable = isSoftwareAvailable();
        if (isSoftwareAvailable) {
            // Same directory and file name that installUpdate opens.
            String path = DeviceHelper.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/updates";
            File downloadFile = new File(path, FILE_NAME);

            // The flag is set but the file is gone, so the flags are cleared and false is
            // returned.
            if (!downloadFile.exists()) {
                clearSoftwareData();
                currentState = SoftwareState.NONE;
                return false;
            } else {
                currentState = SoftwareState.DOWNLOAD_COMPLETED;
            }
        }
        return isSoftwareAvailable;
    }

    /**
     * Starts a loop, that polls the last update timestamp.
     * If the last update is longer than the minimum interval in the past, it starts looking for updates
     */
    private void startAutomaticUpdates() {
        // Nothing is scheduled while automatic checks are disabled. The thread and handler are
        // created once and reused on later calls.
        if (isAutomaticCheckEnabled()) {
            if (mAutomaticUpdateThread == null) {
                mAutomaticUpdateThread = new HandlerThread("AutomaticUpdater");
                DefaultExecutorSupplier.getInstance().registerHandlerThread(mAutomaticUpdateThread);
                mAutomaticUpdateThread.setUncaughtExceptionHandler(new SimpleUncaughtExceptionHandler());
                mAutomaticUpdateThread.start();
            }
            if (mAutomaticUpdateHandler == null) {
                mAutomaticUpdateHandler = new Handler(mAutomaticUpdateThread.getLooper());
            }

            // The gate first runs 10,000 ms after this call.
            mAutomaticUpdateHandler.postDelayed(mAutomaticUpdateRunnable, 10000);
        }
    }

    /**
     * Gets the stored user preference from local storage.
     * When automatic update checks are enabled
     *
     * @return boolean
     */
    public boolean isAutomaticCheckEnabled() {
        // Without an application context this reports enabled. With a context it reads the stored
        // preference and, when enabled, sets the debug state message.
        if (getContext() == null) {
            return true;
        }
        boolean enabled =  SoftwareHandlerStorage.isAutomaticCheckedEnabled();
        if(enabled){
            stateMessage = "AutoMode";
        }
        return enabled;
    }

    /**
     * Sets the stored user preference in local storage, if automatic update checks are enabled
     */
    public void setAutomaticCheckEnabled(boolean newState) {
        if (getContext() == null) {
            return;
        }
        boolean oldState = isAutomaticCheckEnabled();

        if (oldState == newState) {
            Timber.d("Settings update state, but nothing has changed");
        } else {
            Timber.d("The automatic update state changed");
            if (newState) {
                Timber.d("Automatic update is now enabled");

                // The preference is stored before startAutomaticUpdates so that its
                // isAutomaticCheckEnabled call already reads true.
                SoftwareHandlerStorage.setAutomaticCheckEnabled(newState);
                startAutomaticUpdates();
            } else {
                if (mAutomaticUpdateHandler != null) {
                    // Removes the gate and executor callbacks still waiting on the automatic
                    // thread.
                    mAutomaticUpdateHandler.removeCallbacksAndMessages(null);
                }
            }
        }
        // The new value is stored in every case, including when nothing changed.
        SoftwareHandlerStorage.setAutomaticCheckEnabled(newState);
    }

    public String getSelectedChannel() {
        if (getContext() == null) {
            // Fallback channel name when there is no application context.
            return "Standard";
        }
        return SoftwareHandlerStorage.getSelectedChannel();
    }

    public boolean setSelectedChannel(String selection) {
        if (getContext() == null) {
            return false;
        }
        // Remove data
        if (selection == null) {
            // Passing null deletes the stored channel and returns true without consulting the
            // server configuration.
            SoftwareHandlerStorage.removeKey("de.zalnenia.softwarehandler.active.channel");
            return true;
        } else {
            // A channel unknown to the server configuration is rejected and not stored.
            ServerConfigurationStorage storage = ServerConfigurationStorage.getInstance();
            storage.requestConfiguration();
            if (storage.hasChannel(selection)) {
                // Channel is available
                if (getSelectedChannel().equalsIgnoreCase(selection)) {
                    // nothing has changed
                    return false;
                } else {
                    // Something changed - cancel current action
                    mUpdateData = null;
                    // A running download is cancelled, which also restores the screen timeout. The
                    // other listed states are reset to NONE, and the line after the switch sets
                    // NONE in every case anyway.
                    switch (currentState) {
                        case CHECK_FOR_UPDATE_COMPLETE:
                            currentState = SoftwareState.NONE;
                            break;
                        case DOWNLOAD_RUNNING:
                            cancelCurrentAction();
                            break;
                        case DOWNLOAD_COMPLETED:
                            currentState = SoftwareState.NONE;
                            break;
                        case UPDATE_INSTALLABLE:
                            currentState = SoftwareState.NONE;
                            break;
                        default:
                    }
                    currentState = SoftwareState.NONE;
                    // Besides saving the channel, this drops the downloaded flag and stored
                    // download version recorded for the previous channel.
                    SoftwareHandlerStorage.setSelectedChannel(selection);
                    SoftwareHandlerStorage.removeKey(PREF_KEY_SOFTWARE_DOWNLOADED);
                    SoftwareHandlerStorage.removeKey("de.zalnenia.softwarehandler.update.downloaded.version.number");
                    Timber.i("New user selection [%s] saved....", selection);

                    return true;
                }
            } else {
                Timber.i("User selected an invalid channel [%s]. Will not be stored....", selection);
                return false;
            }
        }
    }

    /**
     * Null safe request to get the current application context.
     *
     * @return Application context
     */
    private Context getContext() {
        // Returns null when the application instance is missing; most public methods treat that as
        // a reason to do nothing or return a default.
        if (ErgoApplication.getInstance() == null) {
            return null;
        }
        return ErgoApplication.getInstance().getApplicationContext();
    }

    /**
     * The sentinel -1 means no check is recorded or no context exists, and is shown as
     * formattedForNever.
     */
    public String getLastUpdateTimeFormatted(SimpleDateFormat mFormat, String formattedForNever) {
        long lastUpdateTime = getLastUpdateTime();
        if (lastUpdateTime == -1) {
            return formattedForNever;
        } else {
            return mFormat.format(new Date(lastUpdateTime));
        }
    }

    /**
     * Gets the timestamp of the last update in long format
     *
     * @return (long) timestamp
     */
    private long getLastUpdateTime() {
        if (getContext() == null) {
            return -1;
        }
        // The timestamp is written only by a check whose reply offered an update.
        return SoftwareHandlerStorage.getLastTimeUpdate();
    }

    /**
     * Checks for a given channel if there is a newer software available
     * that version is higher by the version defined and belongs to a given channel
     *
     * @param channel to check for updates
     * @return true if there is an update available
     * false if either none is available or the request failed or timed out
     */
    private boolean checkForUpdateBlocking(String channel, long SOFTWARE_VERSION) {
        Timber.i("Checkinig for available updates in channel %s . My version %d", channel, SOFTWARE_VERSION);
        // The state is set before the request, so isUpdateAvailable returns false while the check
        // runs.
        currentState = SoftwareState.CHECKING_FOR_UPDATE;
        SoftwareUpdateRequestDTO request = new SoftwareUpdateRequestDTO(channel, SOFTWARE_VERSION);
        // Index 0 means a callback answered and index 1 means an update was offered. An array is
        // used so the anonymous listener can write to it.
        final boolean[] mUpdateState = {false, false};

        long start = System.currentTimeMillis();

        // Returns before any request when the application instance or its network connection is
        // missing.
        if (ErgoApplication.getInstance() == null) {
            Timber.e("Runtime is down (sInstance)");
            return false;
        } else if (ErgoApplication.getNetworkConnection() == null) {
            Timber.e("Runtime is down [Network]");
            return false;
        }

        ErgoApplication.getNetworkConnection().checkForSoftwareUpdate(request, new ObjectSuccessListener2<SoftwareUpdateResponseDTO>() {

            @Override
            public void onSuccess(final SoftwareUpdateResponseDTO obj) {
                // The reply is stored in both branches, so the server version and name getters
                // work even when no update is offered.
                Timber.i("UPDATE v2 - %s", obj.toString());
                currentState = SoftwareState.CHECK_FOR_UPDATE_COMPLETE;
                if (obj.isNewSoftwareAvailable()) {
                    Timber.i("New Software found");
                    //We have something new to offer
                    stateMessage = "New software available";
                    currentState = SoftwareState.CHECK_FOR_UPDATE_COMPLETE;
                    mUpdateData = obj;
                    mUpdateState[1] = true;
                } else {
                    String reason = obj.getError();
                    reason = reason == null ? "null" : reason;
                    // If the reason contains this message, the selected channel is invalid
                    if (reason.contains(fetchUpdateErrorMsg)) {
                        // When the server rejects the device for the selected channel, the stored
                        // channel is removed.
                        SoftwareHandlerStorage.removeKey("de.zalnenia.softwarehandler.active.channel");
                        Timber.e(reason, ", removing the selected channel so we can use standard");

                    }
                    Timber.d("No update available reason : %s", reason);
                    stateMessage = "Up to date";
                    mUpdateData = obj;
                    mUpdateState[1] = false;
                }
                // Set after mUpdateData and the state, so the wait loop sees the finished reply
                // once it stops.
                mUpdateState[0] = true;
            }

            @Override
            public void onFail(Throwable reason) {
                // A backoff failure sets UPDATE_BACKOFF, which hasErrors does not count. Every
                // other failure sets CHECK_FOR_UPDATE_COMPLETE with null data, which hasErrors
                // reports as an error.
                mUpdateData = null;
                if (reason instanceof UpdateBackoffException) {
                    currentState = SoftwareState.UPDATE_BACKOFF;
                    stateMessage = "Update backoff (DNS unstable)";
                    Crashlytics.log("SoftwareHandler: Update backoff - DNS unstable");
                } else {
                    currentState = SoftwareState.CHECK_FOR_UPDATE_COMPLETE;
                    if (reason instanceof UnknownHostException) {
                        stateMessage = "DNS failure";
                    } else {
                        stateMessage = "Error requesting update";
                    }
                    Crashlytics.log("SoftwareHandler: Update check failed - " + stateMessage
                            + (reason != null ? " (" + reason.getMessage() + ")" : ""));
                }
                mUpdateState[0] = true;
            }
        });

        // Progress restarts at 0 of 100 and is advanced by 17 on each 500 ms tick, so the UI shows
        // activity while waiting.
        currentDownloadProgress = new ProgressContainer(0, 100);
        // Polls every 500 ms until a callback answers or 10 seconds pass, which is at most about
        // 20 sleeps. An interrupt ends the wait with false.
        while (!mUpdateState[0] && System.currentTimeMillis() < start + CHECK_FOR_UPDATES_TIMEOUT) {
            try {
                Thread.sleep(500);
                currentDownloadProgress = ProgressContainer.increaseFromPrevious(currentDownloadProgress, 17);
            } catch (InterruptedException e) {
                return false;
            }
        }

        // A request that timed out with no callback leaves CHECKING_FOR_UPDATE, which is moved on
        // to CHECK_FOR_UPDATE_COMPLETE here.
        if (currentState == SoftwareState.CHECKING_FOR_UPDATE) {
            currentState = SoftwareState.CHECK_FOR_UPDATE_COMPLETE;
        }
        // Returns true only when the server answered and offered an update, and only then stores
        // the timestamp. An up-to-date reply returns false and leaves the last-check time
        // unchanged.
        if (mUpdateState[0] && mUpdateState[1]) {
            if (getContext() != null) {
                SoftwareHandlerStorage.setLastTimeUpdate(System.currentTimeMillis());
            }
            return true;

        } else {
            return false;
        }
    }

    /**
     * Check to see if an error occurred
     */
    public boolean hasErrors() {
        // Stored data means no error. A failed or timed-out check leaves null data with
        // CHECK_FOR_UPDATE_COMPLETE, which counts as an error. UPDATE_BACKOFF and every other
        // state do not count.
        if (mUpdateData != null) {
            return false;
        } else if (currentState == SoftwareState.UPDATE_BACKOFF) {
            return false; // Not a real error
        } else if (currentState == SoftwareState.CHECK_FOR_UPDATE_COMPLETE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Whether a new software version is available or not. This will return false before
     * a check for update was triggered OR if there is no update
     *
     * @return true if we have an update
     */
    public boolean isUpdateAvailable() {
        if (mUpdateData == null) {
            return false;
        }
        // A reply from an earlier check is ignored while a new check is starting or running.
        if (!(currentState == SoftwareState.START_CHECK_FOR_UPDATE ||
                currentState == SoftwareState.CHECKING_FOR_UPDATE)) {
            return mUpdateData.isNewSoftwareAvailable();
        }
        return false;
    }

    /**
     * Get the local version name as a String
     *
     * @return String version name
     */
    public String getLocalVersionName() {
        return "14.5.6";
    }

    /**
     * Gets the server version number
     *
     * @return server version code
     */
    public long getServerVersion() {
        // 0 when no reply is stored; getNewVersionString shows that as "?".
        if (mUpdateData == null) {
            return 0;
        }
        return mUpdateData.getServerVersion();
    }

    /**
     * Gets the new server version name as a String
     *
     * @return String version name
     */
    public String getServerVersionName() {
        if (mUpdateData == null) {
            return "";
        }
        String publicName = mUpdateData.getPublicName();
        if (publicName != null) {
            // A literal "null" name from the server is treated like a missing one.
            if (publicName.equals("null")) {
                return "";
            }
            return publicName;
        }
        return "";
    }

    /**
     * Checks if there is software available for installation
     *
     * @return true or false
     */
    public boolean isSoftwareAvailable() {
        if (getContext() == null) {
            return false;
        }
        // A stored presence flag also moves the state to DOWNLOAD_COMPLETED as a side effect of
        // this getter.
        boolean isSoftwareAvailable = SoftwareHandlerStorage.isSoftwarePresent();
        if (isSoftwareAvailable) {
            currentState = SoftwareState.DOWNLOAD_COMPLETED;
        }
        return isSoftwareAvailable;
    }

    /**
     * Gets the current download progress state (if in download mode)
     * For each request a ProgressData object is sent
     *
     * @return container that contains all relevant information for refreshing the ui
     */
    public ProgressContainer getCurrentDownloadProgress() {
        // Never returns null.
        return currentDownloadProgress == null ? new ProgressContainer(0, 100) : currentDownloadProgress;
    }

    /**
     * Clears the stored download data and resets the state
     */
    private void clearSoftwareData() {
        // Without a context nothing is removed and the state is left unchanged.
        if (getContext() == null) {
            return;
        }
        // Removes the download, install and downloaded-version keys together with the
        // device-locked key, then resets the state.
        SoftwareHandlerStorage.removeKey(PREF_KEY_SOFTWARE_DOWNLOADED);
        SoftwareHandlerStorage.removeKey(PREF_KEY_INSTALLING_UPDATE);
        SoftwareHandlerStorage.removeKey("de.zalnenia.softwarehandler.update.downloaded.version.number");
        SoftwareHandlerStorage.removeKey("key_device_was_locked");
        currentState = SoftwareState.NONE;
    }

    /**
     * Teardown order: cancel the current action, drop the automatic callbacks, quit the automatic
     * thread, then drop mHandler's callbacks. Exceptions from cancelling and quitting are ignored.
     */
    public void onDestroy() {
        try {
            cancelCurrentAction();
        } catch (Exception e) {

        }
        if (mAutomaticUpdateHandler != null) {
            mAutomaticUpdateHandler.removeCallbacksAndMessages(null);
        }
        try {
            if (mAutomaticUpdateThread != null) {
                // quitSafely lets messages that are already due finish and discards delayed ones.
                mAutomaticUpdateThread.quitSafely();
            }
        } catch (Exception e) {

        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Install the downloaded update
     *
     * @param context needed to trigger it
     */
    public boolean installUpdate(Context context) {

        Timber.i("Installing update now - Preparing");
        // The install mark is written before the file check and before the installer is launched.
        SoftwareHandlerStorage.markUpdateInstalling();
        Timber.i("Installing update now - Prefs written");
        String fullPath = DeviceHelper.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/updates";
        File sdCard = new File(fullPath);
        File file = new File(sdCard, FILE_NAME);

        // Without the package file all flags are cleared, including the mark just written, and
        // false is returned.
        if (!file.exists()) {
            clearSoftwareData();
            return false;
        }
        Timber.i("Installing update now - Directory found");
        // The device is unlocked first, except on devices for which is12VTablet() returns true.
        if (!ErgoApplication.is12VTablet()) {
            ErgoApplication.unlockDevice();
        }
        Timber.i("Installing update now - Device unlocked");
        // The intent is built and started on a background executor. The method returns true once
        // the work is queued, not after the install.
        DefaultExecutorSupplier.getInstance().forGeneralBackgroundThreads().execute(() -> {
            try {
                Intent intent = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Timber.i("Installing update now - Running N Version");
                    if (ErgoApplication.getInstance() == null) {
                        return;
                    }
                    Uri apk = FileProvider.getUriForFile(context, "de.zalnenia.fileprovider", file);
                    intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    intent.setData(apk);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    Timber.i("Installing update now - Running OLD Version");
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                if (ErgoApplication.getInstance() != null) {
                    Timber.i("Installing update now - Starting activity");
                    context.startActivity(intent);
                    Timber.i("Installing update now - Activity should have been started now!");
                }
            } catch (Exception ex) {
                Timber.e(ex);
                // Any failure while building or starting the intent shows a dialog on the given
                // context.
                if (context != null) {
                    ExtensionsKt.showUSBConnectionDialogFIx(context, false);
                }
            }
        });
        return true;
    }

    /**
     * Inner task class, that specifies the download and the progress updates.
     */
    private static class UpdateDownload extends DownloadTask {

        /**
         * the update data received by check for update
         */
        private final SoftwareUpdateResponseDTO data;

        /**
         * Creates a new download
         *
         * @param data the info which file to download etc...
         */
        UpdateDownload(SoftwareUpdateResponseDTO data) {
            // Downloads to the same file name that installUpdate opens, with checksum checking
            // enabled.
            super(data, "Ergo.apk");
            this.data = data;
            this.enableChecksumCheck(true);
        }

        @Override
        public void clearPreviousData() {
            // Empties the updates directory.
            StorageWatchdog.clearUpdatesDirectory();
        }

        /**
         * Called when the download is started
         */
        public void start() {
            // The state is set on the instance held by the application, then the download flags
            // are removed before the task runs, so flags from an earlier package do not remain.
            SoftwareHandler.getInstance().setState(SoftwareState.START_DOWNLOAD_UPDATE);
            if (ErgoApplication.getInstance() != null) {
                SoftwareHandlerStorage.removeKey(PREF_KEY_SOFTWARE_DOWNLOADED);
                SoftwareHandlerStorage.removeKey("de.zalnenia.softwarehandler.update.downloaded.version.number");
            }
            super.executeOnExecutor(DefaultExecutorSupplier.getInstance().forNetworkTasks());
        }

        /**
         * Called when the progress changes
         *
         * @param data the data that specifies the progress
         */
        @Override
        public void onProgress(ProgressContainer data) {
            // A null progress update is ignored. Any other update marks the download as running
            // and publishes its progress.
            if (data != null) {
                SoftwareHandler.getInstance().setState(SoftwareState.DOWNLOAD_RUNNING);
                SoftwareHandler.getInstance().setCurrentDownloadProgress(data);
            }
        }

        /**
         * Implemented for a specific task
         */
        @Override
        public DataSource determineDatasource() {
            String localPath = remotePath;
            // Strips the fixed update host prefix so only the path part is classified.
            String shortVersion = localPath.replace("https://updates.example/", "");
            Timber.i("Determine source -> %s ", localPath);
            Timber.d("resolved path : %s", shortVersion);
            DataSource source;
            // Choosing a source also empties the updates directory.
            StorageWatchdog.clearUpdatesDirectory();
            // With Google APIs available, a legacy "data/upload/app" path selects AZURE and any
            // other path selects FIREBASE. Without them the source is always AZURE.
            if (ErgoApplication.isGoogleApiAvailable()) {
                source = (shortVersion.contains("data/upload/app")) ? DataSource.AZURE : DataSource.FIREBASE;
            } else {
                source = DataSource.AZURE;
            }

            if (source == DataSource.AZURE) {
                Timber.i("Downloading from EU Servers");
            }
            return source;
        }

        /**
         * Resolves the download URL: absolute links are used directly, legacy paths get the update host,
         * otherwise the alternative link is used if it is absolute
         *
         * @return the URL to download from or an empty string if none is usable
         */
        @Override
        public String parseURL() {
            // Examples: a path starting with "http" is used as it is. "data/upload/app/x.apk" gets
            // the fixed update host prepended. Any other path falls back to the alternative path,
            // but only if that starts with "http"; otherwise "" is returned.
            String path = remotePath;
            String alternativePath = remoteAlternativePath;
            if (path == null || path.isEmpty()) {
                Timber.e("❌ Kein Pfad für Software-Update vorhanden!");
                return "";
            }
            if (path.startsWith("http")) {
                Timber.i("✅ Lade Software direkt von CDN/extern: %s", path);
            } else if (path.contains("data/upload/app")) {
                path = "https://updates.example/" + path;
                Timber.w("⚠️ Legacy-Update-Link erkannt, ergänzt mit HOST: %s", path);
            } else {
                if (alternativePath == null || !alternativePath.startsWith("http")) {
                    Timber.e("❌ Kein gültiger Download-Link verfügbar.");
                    return "";
                }
                Timber.w("⚠️ Nutze alternativen Link: %s", alternativePath);
                path = alternativePath;
            }
            return path;
        }

        /**
         * Called when the download finishes successfully or is canceled/fails
         *
         * @param md5       checksum of the downloaded file
         * @param md5Online checksum provided by the server
         * @param success   whether the download succeeded
         */
        @Override
        public void onComplete(String md5, String fileName, String md5Online, boolean success) {
            // The checksum is compared only for a successful download with both checksums given.
            // The comparison ignores case, so upper- and lower-case hex digests match.
            if (success && md5 != null && md5Online != null) {
                boolean checksumMatches = md5.equalsIgnoreCase(md5Online);
                Timber.d("Download of %s completed successfully. Checksum %s matches with %s = %b", fileName, md5, md5Online, checksumMatches);
                if (!checksumMatches) {
                    Timber.e("Checksum of %s does not match, discarding download", fileName);
                    success = false;
                }
            }
            if (success) {
                // Without an application instance nothing is stored and the state is left as it
                // is.
                if (ErgoApplication.getInstance() == null) {
                    return;
                }

                SoftwareHandlerStorage.setSoftwarePresent(true);
                //Store the current version
                SoftwareHandlerStorage.setVersionInstalled(data.getServerVersion());
                SoftwareHandler.getInstance().setState(SoftwareState.DOWNLOAD_COMPLETED);
                // Releases the finished task so cancel calls no longer reach it.
                SoftwareHandler.getInstance().setTaskToNull();
            } else {
                // A failed or rejected download deletes the updates directory and the flags, then
                // resets the state.
                SoftwareHandler.getInstance().deleteCorruptedFiles();
                SoftwareHandler.getInstance().setState(SoftwareState.NONE);
            }
        }

        /**
         * Cancel the current task
         */
        public void cancel() {
            // Cancels with interruption allowed.
            super.cancel(true);
        }

        @Override
        protected void onCancelled() {
            // A cancelled download is cleaned up the same way as a failed one.
            SoftwareHandler.getInstance().deleteCorruptedFiles();
            SoftwareHandler.getInstance().setState(SoftwareState.NONE);
        }

        @Override
        public void setDataSource(DataSource source) {
            // Passes the chosen source on to the handler instance.
            SoftwareHandler.getInstance().setDataSource(source);

        }
    }

    /**
     * Empties the updates directory first, then clears the stored keys and resets the state
     * through clearSoftwareData.
     */
    private void deleteCorruptedFiles() {
        StorageWatchdog.clearUpdatesDirectory();
        clearSoftwareData();
    }

    /**
     * Cancels the current download task
     */
    public void cancelDownloadTask() {
        // Unlike cancelCurrentAction, this does not restore the screen timeout.
        if (mTask != null) {
            mTask.cancel();
        }
    }

    /**
     * Resets the software handler storage and deletes all files (Downloads Ergo.apk) from the tablet
     */
    public void reset() {
        deleteCorruptedFiles();
    }

    /**
     * Get the current Software State (e.g. SoftwareState.DOWNLOAD_COMPLETED)
     */
    public SoftwareState getState() {
        return currentState;
    }

    public String getNewVersionString() {
        long version = getServerVersion();
        // No stored reply gives "?"; otherwise the number is printed in decimal, for example 1234
        // as "1234".
        if (version == 0) {
            return "?";
        }
        return String.format("%d", version);
    }

    void setDataSource(DataSource source) {
        mCurrentSource = source;
    }

    private void setCurrentDownloadProgress(ProgressContainer progress) {
        currentDownloadProgress = progress;
    }

    private void setTaskToNull() {
        mTask = null;
    }

    public static class AsyncExecutor {
        /**
         * A weak reference, so this executor does not keep the handler alive by itself.
         */
        private final WeakReference<SoftwareHandler> ref;

        AsyncExecutor(SoftwareHandler handler) {
            ref = new WeakReference<>(handler);
        }

        /**
         * Starts an async thread to check for updates
         */
        public void checkForUpdates() {
            SoftwareHandler ref = this.ref.get();
            if (ref != null) {
                if(ref.getContext() == null){
                    return;
                }
                // The check is skipped while the network is not validated.
                if (!NetworkState.isValidated(ref.getContext())) {
                    Timber.i("SoftwareUpdate Network not validated. Skipping update check.");
                    return;
                }
                // The channel and version are read when the posted job runs on mHandler's thread,
                // not when it is posted.
                ref.mHandler.post(() -> ref.checkForUpdateBlocking(ref.getSelectedChannel(), SoftwareHandler.getSoftwareVersionNumber()));
            }
        }
    }

    /**
     * Runs on the automatic thread. In state NONE it calls the blocking check on this thread,
     * which holds it for up to 10 seconds. It never starts a download: whether or not an update
     * was found, the outcome is only logged.
     */
    private final Runnable mAutomaticRunnableActionExecutor = new Runnable() {
        /**
         * Runs the automatic runnable task - checks for updates and waits for a running download
         */
        public void run() {

            try {
                Timber.d("Running automic update check");
                Timber.d("Current state %s", currentState.name());

                switch (currentState) {
                    case NONE:
                        Timber.d("Checking for updates......");
                        boolean gotAnswer = checkForUpdateBlocking(getSelectedChannel(), getSoftwareVersionNumber());
                        Timber.d("Check for update completed with response %b", gotAnswer);
                        if (gotAnswer) {
                            //We got an answer - check if it says update is there
                            Timber.d("Request was successful. Checking if there is new software available");
                            boolean newIsAvailable = isUpdateAvailable();
                            if (newIsAvailable) {
                                Timber.d("New software avaiable");
                                boolean software_is_available = isSoftwareAvailable();
                                if (!software_is_available) {
                                    Timber.w("Starting download automatically is not allowed");
                                } else {
                                    Timber.d("The software is already available");
                                }

                            }

                        }

                        break;
                    // A check has already finished, so no new request is made and the outcome is
                    // only logged.
                    case CHECK_FOR_UPDATE_COMPLETE:
                        Timber.d("Check for update completed already");
                        boolean newIsAvailable = isUpdateAvailable();
                        if (newIsAvailable) {
                            Timber.d("There is a update available.....");
                            boolean software_is_available = isSoftwareAvailable();
                            if (!software_is_available) {
                                Timber.d("Starting download");
                            } else {
                                Timber.d("Software is already available");
                            }

                        }
                        break;
                    default:
                        break;
                }

                // When automatic checks are disabled the method returns here and skips the
                // reschedule at the end, which ends the loop.
                long start = System.currentTimeMillis();
                if (!isAutomaticCheckEnabled()) {
                    return;
                }

                try {
                    // Waits 10,050 ms, then re-reads the state, which the download task or another
                    // check may have changed.
                    Thread.sleep(CHECK_FOR_UPDATES_TIMEOUT + 50);
                } catch (InterruptedException e) {
                    //Do nothing
                }
                long currentExecutionTime = System.currentTimeMillis() - start;
                if (!isAutomaticCheckEnabled()) {
                    return;
                }
                Timber.d("After %dms the new state is %s", currentExecutionTime, currentState.name());
                switch (currentState) {

                    case NONE:
                        Timber.wtf("This should not happen");
                        break;
                    case START_CHECK_FOR_UPDATE:
                        Timber.wtf("The update was not starting");
                        break;
                    case CHECKING_FOR_UPDATE:
                        Timber.wtf("Checking did not complete yet. We can assume it has failed");
                        Timber.w("I will correct this - state is now changed back to NONE");
                        // A check that never finished is reset to NONE, so the next cycle checks
                        // again.
                        currentState = SoftwareState.NONE;
                        break;
                    case CHECK_FOR_UPDATE_COMPLETE:
                        Timber.v("The check completed - but nothing was downloaded yet");

                        break;
                    case START_DOWNLOAD_UPDATE:
                    case DOWNLOAD_RUNNING:
                        Timber.d("Still downloading");
                        // Waits in 2-second steps while the download runs and automatic checks
                        // stay enabled. START_DOWNLOAD_UPDATE leaves after the first sleep,
                        // because only DOWNLOAD_RUNNING keeps the loop going.
                        do {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                //Do nothing
                            }
                            Timber.d("Waiting for download- current state is : %s", currentState.name());
                        } while (currentState == SoftwareState.DOWNLOAD_RUNNING && isAutomaticCheckEnabled());
                        Timber.d("Download must have completed. New state is %s", currentState.name());
                        break;
                    case DOWNLOAD_COMPLETED:
                        Timber.d("Download completed. We can install it now");
                        break;
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            Timber.d("Done with automatic software request and download. The user needs to install it");
            // Also reached after an exception. The gate runs again 120,000 ms, two minutes, later.
            if (mAutomaticUpdateHandler != null) {
                // Check the update conditions again in 2 minutes
                mAutomaticUpdateHandler.postDelayed(mAutomaticUpdateRunnable, 120000);
            }
        }
    };

    private final Runnable mAutomaticUpdateRunnable = new Runnable() {
        // Lets the first run pass the gate without the time check.
        private boolean runOnce = true;

        /**
         * Checks for automatic update conditions - running limits and restrictions
         */
        public void run() {
            try {
                Timber.d("Checking update conditions");

                // Example: the last check was 200,000 ms ago, which is less than 300,000 ms, so
                // the gate runs again in five minutes. Without a context, getLastUpdateTime gives
                // -1, so the difference is huge and the check proceeds.
                if (System.currentTimeMillis() - getLastUpdateTime() > AUTO_CHECK_FOR_UPDATE_MIN_TIME_ELAPSED_5_MINS || runOnce) {
                    if (runOnce) {
                        Timber.d("Never started request - starting , then only when the time is right !");
                        runOnce = false;
                    }

                    Timber.d("update starting");
                    if (mAutomaticUpdateHandler != null) {
                        // The executor is queued on the same thread rather than run inline.
                        mAutomaticUpdateHandler.post(mAutomaticRunnableActionExecutor);
                    } else {
                        Timber.wtf("Handler is null");
                    }

                    return;
                } else {
                    // Minimum time has not elapsed yet - try again later
                    if (mAutomaticUpdateHandler != null) {
                        Timber.d("Min time did not elapse - restarting in 5 minutes");
                        // The gate is rescheduled only while automatic checks stay enabled;
                        // otherwise the loop ends here.
                        if (isAutomaticCheckEnabled()) {
                            mAutomaticUpdateHandler.postDelayed(this, AUTO_CHECK_FOR_UPDATE_LOOP_TIME_CHECKER_DELAY_5_MINS);
                        }
                        return;
                    } else {
                        Timber.d("Handler is null !");
                    }
                }

            } catch (Exception e) {
                // An exception here ends the loop, because nothing is rescheduled.
                Timber.w(e, "failed to handle udpate logic....");
                Crashlytics.logException(e);
            }
        }
    };

}
