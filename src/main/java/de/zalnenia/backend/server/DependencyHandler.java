/*
 * Checks for, downloads and installs a newer Google Play services APK. checkForUpdateBlocking
 * posts runCheck to a private handler thread, which sends a "GMS" request with the installed
 * version and waits up to ten seconds for the answer kept in mUpdateData. startDownload then runs
 * a GMSDownload on the network executor, whose callbacks move currentState and
 * currentDownloadProgress and verify the checksum. installUpdate hands Downloads/updates/GMS.apk
 * to the package installer, and deleteCorruptedFiles returns the state to NONE.
 */
package de.zalnenia.backend.server;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.core.content.FileProvider;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import de.zalnenia.DeviceHelper;
import de.zalnenia.ErgoApplication;
import de.zalnenia.SimpleUncaughtExceptionHandler;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.backend.network.ObjectSuccessListener2;
import de.zalnenia.backend.network.requests.softwareupdate.SoftwareUpdateRequestDTO;
import de.zalnenia.backend.network.requests.softwareupdate.SoftwareUpdateResponseDTO;
import de.zalnenia.backend.persistence.DependencyHandlerStorage;
import de.zalnenia.utils.ExtensionsKt;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

/**
 * The Google Play services twin of SoftwareHandler: asks the update server for a newer Play
 * services APK (channel "GMS", version = installed Play services version), downloads it to
 * Downloads/updates and hands it to the package installer.
 */
public class DependencyHandler {

    /**
     * Ten seconds in milliseconds; runCheck polls every 500 ms, so it makes at most about twenty
     * polls.
     */
    private static final long CHECK_FOR_UPDATES_TIMEOUT = 10 * 1000;
    private static final String FILE_NAME = "GMS.apk";
    private static final String CHANNEL = "GMS";
    private static final String GMS_PACKAGE = "com.google.android.gms";

    /**
     * Written by the caller's thread, the handler thread and the download callbacks; getState
     * exposes it for polling.
     */
    private SoftwareState currentState = SoftwareState.NONE;
    private final Handler mHandler;
    private final HandlerThread mHandlerThread;
    /**
     * Holds the last server answer; it is null before any successful check or after a failed one.
     */
    private SoftwareUpdateResponseDTO mUpdateData;
    private GMSDownload mTask;
    /**
     * Holds simulated progress during a check and the real download progress afterwards.
     */
    private ProgressContainer currentDownloadProgress;

    private DependencyHandler() {
        mHandlerThread = new HandlerThread("DependencyHandler");
        DefaultExecutorSupplier.getInstance().registerHandlerThread(mHandlerThread);
        mHandlerThread.setUncaughtExceptionHandler(new SimpleUncaughtExceptionHandler());
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        // isSoftwareAvailable also sets DOWNLOAD_COMPLETED, so when the stored flag says
        // downloaded but the file is gone, deleteCorruptedFiles clears the flags and puts the
        // state back to NONE.
        if (isSoftwareAvailable() && !getDownloadFile().exists()) {
            deleteCorruptedFiles();
        }
    }

    public static synchronized DependencyHandler create() {
        return new DependencyHandler();
    }

    public static synchronized DependencyHandler getInstance() {
        return ErgoApplication.getDependencyHandler();
    }

    /**
     * The installed Play services version code; -1 when it is not installed.
     */
    public static long getsoftwareVersionNumber() {
        // Returns -1 when no application instance exists; otherwise it returns the value from
        // getPlayServicesVersion, which runCheck sends as the current version.
        if (ErgoApplication.getInstance() == null) return -1;
        return ExtensionsKt.getPlayServicesVersion(ErgoApplication.getInstance());
    }

    /**
     * Returns "-" when the package is not found or no application instance exists; that second
     * case is caught as a NullPointerException.
     */
    public static String getSoftwareVersionName() {
        try {
            return ErgoApplication.getInstance().getPackageManager().getPackageInfo(GMS_PACKAGE, 0).versionName;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return "-";
        }
    }

    /**
     * True while Play services are missing or not usable in their installed version.
     */
    public static boolean hasDependenciesToBeInstalled(Context context) {
        // Any result other than SUCCESS counts, such as SERVICE_MISSING or
        // SERVICE_VERSION_UPDATE_REQUIRED.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS;
    }

    /**
     * Starts the check on the handler thread; the state tells when it is done.
     */
    public void checkForUpdateBlocking() {
        // The state is set before posting, so a caller polling right afterwards sees
        // START_CHECK_FOR_UPDATE instead of an earlier COMPLETE.
        currentState = SoftwareState.START_CHECK_FOR_UPDATE;
        mHandler.post(this::runCheck);
    }

    private void runCheck() {
        currentState = SoftwareState.CHECKING_FOR_UPDATE;
        final AtomicBoolean done = new AtomicBoolean(false);
        // Without a network connection the check ends at once and mUpdateData keeps its earlier
        // value.
        if (ErgoApplication.getNetworkConnection() == null) {
            currentState = SoftwareState.CHECK_FOR_UPDATE_COMPLETE;
            return;
        }
        SoftwareUpdateRequestDTO request = new SoftwareUpdateRequestDTO(CHANNEL, getsoftwareVersionNumber());
        ErgoApplication.getNetworkConnection().checkForSoftwareUpdate(request, new ObjectSuccessListener2<SoftwareUpdateResponseDTO>() {
            @Override
            public void onSuccess(SoftwareUpdateResponseDTO obj) {
                Timber.i("GMS update answer %s", obj);
                mUpdateData = obj;
                DependencyHandlerStorage.setLastUpdateTime(System.currentTimeMillis());
                done.set(true);
            }

            @Override
            public void onFail(Throwable reason) {
                Timber.w(reason, "GMS update check failed");
                mUpdateData = null;
                done.set(true);
            }
        });
        long start = System.currentTimeMillis();
        // Progress starts at 0 of 100 and goes through increaseFromPrevious with 17 on each 500 ms
        // poll, so it keeps moving while the request is pending.
        currentDownloadProgress = new ProgressContainer(0, 100);
        // The loop ends when a callback has fired or ten seconds have passed, and an interrupt
        // ends it early; on timeout mUpdateData is left as it was.
        while (!done.get() && System.currentTimeMillis() < start + CHECK_FOR_UPDATES_TIMEOUT) {
            try {
                Thread.sleep(500);
                currentDownloadProgress = ProgressContainer.increaseFromPrevious(currentDownloadProgress, 17);
            } catch (InterruptedException e) {
                break;
            }
        }
        // COMPLETE is reached on success, failure, timeout and interrupt alike; hasErrors and
        // isUpdateAvailable tell these outcomes apart through mUpdateData.
        currentState = SoftwareState.CHECK_FOR_UPDATE_COMPLETE;
    }

    public boolean hasErrors() {
        // True only when a check has finished with no answer stored, for example after a failed
        // request.
        return mUpdateData == null && currentState == SoftwareState.CHECK_FOR_UPDATE_COMPLETE;
    }

    public boolean isUpdateAvailable() {
        if (mUpdateData == null) return false;
        // Stays false while a check is pending, even if an earlier answer is stored.
        if (currentState == SoftwareState.START_CHECK_FOR_UPDATE || currentState == SoftwareState.CHECKING_FOR_UPDATE)
            return false;
        return mUpdateData.isNewSoftwareAvailable();
    }

    public long getServerVersion() {
        return mUpdateData == null ? 0 : mUpdateData.getServerVersion();
    }

    public boolean isSoftwareAvailable() {
        if (ErgoApplication.getInstance() == null) return false;
        boolean available = DependencyHandlerStorage.isSoftwareAvailable();
        // As a side effect, a stored download marks the state DOWNLOAD_COMPLETED.
        if (available) currentState = SoftwareState.DOWNLOAD_COMPLETED;
        return available;
    }

    public void startDownload() {
        if (mUpdateData == null) return;
        mTask = new GMSDownload(mUpdateData);
        currentState = SoftwareState.START_DOWNLOAD_UPDATE;
        // The DOWNLOADED entry is removed before the task starts, so an unfinished download is not
        // taken as complete; onComplete calls softwareDownloaded again on success.
        DependencyHandlerStorage.removeKey(PrefKeys.DOWNLOADED);
        mTask.executeOnExecutor(DefaultExecutorSupplier.getInstance().forNetworkTasks());
    }

    public void cancelCurrentAction() {
        // During a download, the task is cancelled and its onCancelled resets the state. During a
        // check, only posts that have not run yet are dropped, because removeCallbacksAndMessages
        // does not stop a runCheck that is already running. Any other state is simply reset to
        // NONE.
        switch (currentState) {
            case DOWNLOAD_RUNNING:
            case START_DOWNLOAD_UPDATE:
                if (mTask != null) mTask.cancel(true);
                break;
            case CHECKING_FOR_UPDATE:
            case START_CHECK_FOR_UPDATE:
                mHandler.removeCallbacksAndMessages(null);
                currentState = SoftwareState.NONE;
                break;
            default:
                currentState = SoftwareState.NONE;
        }
    }

    public void deleteCorruptedFiles() {
        File file = getDownloadFile();
        // A file that cannot be deleted is only logged; the flags and state are reset regardless.
        if (file.exists() && !file.delete()) Timber.w("Could not delete %s", file);
        DependencyHandlerStorage.removeKey(PrefKeys.DOWNLOADED);
        DependencyHandlerStorage.removeKey(PrefKeys.INSTALLING);
        currentState = SoftwareState.NONE;
    }

    public ProgressContainer getCurrentDownloadProgress() {
        return currentDownloadProgress == null ? new ProgressContainer(0, 100) : currentDownloadProgress;
    }

    public SoftwareState getState() {
        return currentState;
    }

    /**
     * Hands the downloaded APK to the package installer; false when there is none.
     */
    public boolean installUpdate() {
        // The current activity is preferred, with the application as the fallback context.
        Context context = ErgoApplication.getCurrentActivity() != null
                ? ErgoApplication.getCurrentActivity() : ErgoApplication.getInstance();
        File file = getDownloadFile();
        // A missing context or file clears the flags and state so the next check starts clean.
        if (context == null || !file.exists()) {
            deleteCorruptedFiles();
            return false;
        }
        // The mark is set before the installer is launched so onResumeAfterInstall can clean up
        // afterwards; it stays set if launching fails.
        DependencyHandlerStorage.markUpdateInstalling();
        if (!ErgoApplication.is12VTablet()) {
            ErgoApplication.unlockDevice();
        }
        try {
            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                intent.setData(FileProvider.getUriForFile(context, "de.zalnenia.fileprovider", file));
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Timber.e(e, "failed to start the GMS install");
            return false;
        }
    }

    /**
     * After the installer returned with Play services usable: the download is no longer needed.
     */
    public void onResumeAfterInstall() {
        // Acts only when the INSTALLING entry reads true; the APK and both flags are then removed.
        if (DependencyHandlerStorage.getBoolean(PrefKeys.INSTALLING, false)) {
            deleteCorruptedFiles();
        }
    }

    public void onDestroy() {
        try {
            cancelCurrentAction();
        } catch (Exception ignored) {
        }
        mHandler.removeCallbacksAndMessages(null);
        // quitSafely lets messages that are already due finish, and the removal above leaves none
        // pending.
        mHandlerThread.quitSafely();
    }

    private static File getDownloadFile() {
        // The leading slash does no harm, because File joins parent and child to give
        // Downloads/updates/GMS.apk; the directory is not created here.
        File dir = new File(DeviceHelper.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "/updates");
        return new File(dir, FILE_NAME);
    }

    private static final class PrefKeys {
        static final String DOWNLOADED = "de.zalnenia.softwarehandler.updateGMS.downloaded";
        static final String INSTALLING = "de.zalnenia.softwarehandlerGMS.update.installing";
    }

    /**
     * A static nested task that reaches the handler through getInstance, so its callbacks update
     * the instance the application holds.
     */
    private static class GMSDownload extends DownloadTask {

        GMSDownload(SoftwareUpdateResponseDTO data) {
            super(data, FILE_NAME);
        }

        @Override
        public void setDataSource(DataSource msg) {
        }

        @Override
        public DataSource determineDatasource() {
            // Returns FIREBASE when Google APIs are available and remotePath is not an http(s)
            // URL, and AZURE otherwise; for example, an https remotePath always gives AZURE.
            return ErgoApplication.isGoogleApiAvailable() && !remotePath.startsWith("http")
                    ? DataSource.FIREBASE : DataSource.AZURE;
        }

        @Override
        public void clearPreviousData() {
            File file = getDownloadFile();
            if (file.exists() && !file.delete()) Timber.w("Could not delete %s", file);
        }

        @Override
        public String parseURL() {
            // For example, a relative remotePath with an https alternative yields the alternative,
            // and two non-http paths yield an empty string.
            if (remotePath != null && remotePath.startsWith("http")) return remotePath;
            return remoteAlternativePath != null && remoteAlternativePath.startsWith("http") ? remoteAlternativePath : "";
        }

        @Override
        public void onComplete(String downloadChecksum, String downloadPath, String firebaseChecksum, boolean downloadSuccess) {
            DependencyHandler handler = getInstance();
            if (handler == null) return;
            // The checksums are compared case-insensitively, so "AB12" matches "ab12". A mismatch
            // turns success into failure, while a null on either side skips the comparison.
            if (downloadSuccess && downloadChecksum != null && firebaseChecksum != null
                    && !downloadChecksum.equalsIgnoreCase(firebaseChecksum)) {
                downloadSuccess = false;
            }
            // On failure, the partial file is deleted and the state returns to NONE.
            if (downloadSuccess) {
                DependencyHandlerStorage.softwareDownloaded();
                handler.currentState = SoftwareState.DOWNLOAD_COMPLETED;
            } else {
                handler.deleteCorruptedFiles();
            }
            // Cleared in both cases so cancelCurrentAction no longer reaches a finished task.
            handler.mTask = null;
        }

        @Override
        public void onProgress(ProgressContainer download) {
            DependencyHandler handler = getInstance();
            if (handler == null || download == null) return;
            // Each report moves the state to DOWNLOAD_RUNNING; a null report is ignored.
            handler.currentState = SoftwareState.DOWNLOAD_RUNNING;
            handler.currentDownloadProgress = download;
        }

        @Override
        protected void onCancelled() {
            // Cancellation deletes any partial file and resets the flags and state.
            DependencyHandler handler = getInstance();
            if (handler != null) handler.deleteCorruptedFiles();
        }
    }
}
