/*
 * Keeps an app-private temp directory from growing without bound, and deletes leftover files in
 * two Downloads subfolders. As a FileObserver on that directory with only the CREATE mask, it
 * counts creation events and measures the directory on every eleventh one. Above 700 MB it hands
 * the directory and its exclusion list to a background task, which deletes the oldest deletable
 * files until the size is at most 400 MB. The task adds any name it fails to delete to that same
 * list, so those files stay skipped for the life of this watchdog. The two static cleaners run
 * independently of the observer.
 */
package de.zalnenia.backend.hardware.watchdogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.FileObserver;

import de.zalnenia.DeviceHelper;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.backend.tools.FileHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class StorageWatchdog extends FileObserver {
    protected static final String TAG = "StorageWatchdog";
    /**
     * Stop size for a clean-up run: deletion ends once the directory is at or below this, which is
     * 419,430,400 bytes.
     */
    private static final long DELETION_THRESHOLD = 400 * 1024 * 1024; // 400 MB
    private static final int DELETION_SIZE_IN_MB = 300;
    /**
     * Trigger size: a clean-up starts only when a check measures more than this. One run shrinks
     * the directory to 400 MB or less, unless it runs out of deletable files first.
     */
    private static final long MAX_SIZE = 700 * 1024 * 1024;
    private static final int MAX_SIZE_IN_MB = 700;
    private static final int MB = 1024 * 1024; // one MB in Byte
    private static final int CREATE_THRESHOLD = 10;
    private final File directory;
    /**
     * Names the clean-up never deletes. It starts as EXCLUDE_FILES and grows with files whose
     * deletion failed; CleanUpTask receives this same list by reference and changes it.
     */
    private final ArrayList<String> exclusionList;
    private int createCounter = 0;

    public static final String TEMP = "temp";

    private static final String[] EXCLUDE_FILES = {"serverconf.dat",
            "FlywheelDecelerationWatchdogCache"};

    public StorageWatchdog(Context context) {
        // Watches only CREATE events in <filesDir>/temp, and keeps the same path as a File for
        // size checks. Events arrive only once startWatching has been called.
        super(context.getFilesDir().toString() + File.separator + TEMP, FileObserver.CREATE);
        this.directory = new File(context.getFilesDir()  + File.separator + TEMP);
        this.exclusionList = new ArrayList<>(EXCLUDE_FILES.length);
        this.exclusionList.addAll(Arrays.asList(EXCLUDE_FILES));
    }

    /**
     * Runs synchronously on the calling thread and deletes each direct entry of Downloads/updates.
     * Entries that fail, such as non-empty subdirectories, are collected and sent to Crashlytics
     * as one FileNotFoundException.
     */
    public static void clearUpdatesDirectory() {
        Timber.i("Cleaning update directory");
        File root = DeviceHelper.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);

        final File path = new File(root, "/updates");
        if (path.exists()) {
            Timber.i("Update directory present. Cleaning");
            final File[] files = path.listFiles();

            // listFiles returns null on an I/O error or when the path is not a directory, so the
            // method stops here instead of iterating.
            if (files == null) {
                Timber.i("listFiles() returned null for %s", path);
                return;
            }

            List<String> notDeletedFiles = new ArrayList<>();

            for (File file : files) {
                Timber.i("Deleting %s", file.getName());
                if (file.delete()) {
                    Timber.i("Deleted file %s", file.getName());
                } else {
                    notDeletedFiles.add(file.getName());
                }
            }
            String[] notDeletedFilesArray = notDeletedFiles.toArray(new String[notDeletedFiles.size()]);
            if(notDeletedFilesArray.length != 0){
                final FileNotFoundException exception = new FileNotFoundException("update file(s) could not be deleted" + Arrays.toString(notDeletedFilesArray));
                Crashlytics.logException(exception);
            }
        } else {
            Timber.i("No directory for cleaning available");
        }
        Timber.i("Cleaning update directory completed");
    }

    /**
     * Does the same deletion for the LeakCanary folder, but posts it to the heavy background
     * executor, so the caller returns at once. Each failed file is logged as its own exception,
     * and any Exception or Error is logged instead of escaping the worker.
     */
    public static void clearHPROFData() {
        DefaultExecutorSupplier.getInstance().forHeavyBackgroundTasks().execute(() -> {
            try {
                File root = DeviceHelper.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS);

                final File path = new File(root, "/leakcanary-de.zalnenia");
                if (path.exists()) {
                    Timber.i("LeakCanary directory present. Cleaning");
                    final File[] files = path.listFiles();

                    if (files == null) {
                        Timber.i("listFiles() returned null for %s", path);
                        return;
                    }

                    for (File file : files) {
                        Timber.i("Deleting %s", file.getName());
                        if (file.delete()) {
                            Timber.i("Deleted file %s", file.getName());
                        } else {
                            final FileNotFoundException exception = new FileNotFoundException("leakcanary file could not be deleted");
                            Crashlytics.logException(exception);
                        }
                    }
                } else {
                    Timber.i("No directory for cleaning available");
                }
            } catch (Exception | Error e) {
                Timber.e(e, "clearHPROFData failed");
            }
        });
    }

    @Override
    public void onEvent(int event, String path) {
        // The counter climbs from 0 to 10 over ten CREATE events; the eleventh resets it and
        // measures the directory. Other event values are only logged.
        if (event == CREATE) {
            if (createCounter < CREATE_THRESHOLD) {
                createCounter++;
            } else {
                createCounter = 0;
                long size = FileHelper.getSizeOfDirectory(directory);
                Timber.d("Directory size is " + Math.round((float) size / MB) + "MB");
                if (size > MAX_SIZE) {
                    Timber.d("The size of the directory is larger than " + MAX_SIZE_IN_MB + "MB");
                    // The callback exposes the watched directory and the live exclusion list. The
                    // task runs on the heavy background executor rather than AsyncTask's default
                    // one.
                    new CleanUpTask(new CleanUpTask.CleanUpCallback() {
                        @Override
                        public File getDirectory() {
                            return directory;
                        }

                        @Override
                        public ArrayList<String> getExclusions() {
                            return exclusionList;
                        }
                    }).executeOnExecutor(DefaultExecutorSupplier.getInstance().forHeavyBackgroundTasks());
                }
            }
        } else {
            Timber.d("Error");
        }
    }

    private static class CleanUpTask extends AsyncTask<Void, Void, Void> {
        private final CleanUpCallback mCallback;

        CleanUpTask(CleanUpCallback callback) {
            mCallback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            doCleanUp();
            return null;
        }

        /**
         * Each pass rescans the directory and deletes the oldest file by lastModified that is not
         * excluded. The loop stops when no candidate remains or the size reaches
         * DELETION_THRESHOLD. Example: at 750 MB made of 10 MB files, about 35 of the oldest files
         * go before the size is at or below 400 MB.
         */
        private void doCleanUp() {
            Timber.d("Running clean up");
            final File dir = mCallback.getDirectory();
            final long originalDirectorySize = FileHelper.getSizeOfDirectory(dir);
            while (true) {
                File file = null;
                File[] files = dir.listFiles();
                // The first non-excluded entry becomes the candidate. A later entry replaces it
                // only if it is strictly older and not excluded, so on a tie the earlier listed
                // file wins.
                for (File compareWith : files) {
                    if (file == null) {
                        if (!mCallback.getExclusions().contains(compareWith.getName())) {
                            file = compareWith;
                        }
                        continue;
                    }
                    if (compareWith.lastModified() < file.lastModified()) {
                        if (mCallback.getExclusions().contains(compareWith.getName())) {
                            Timber.d("Deletion of file " + compareWith.getName() + " skipped ");
                        } else {
                            file = compareWith;
                        }
                    }

                }
                if (file != null) {
                    if (!file.delete()) {
                        // Excluding the failed file lets the next pass pick a different one.
                        // Without this, the loop would keep choosing the same undeletable oldest
                        // file.
                        mCallback.getExclusions().add(file.getName());
                        Timber.d("Excluding file %s due failure", file.getName());
                    } else {
                        Timber.d("Deleted file %s", file.getName());
                    }
                } else {
                    // Nothing left that may be deleted
                    Timber.d("Breaking loop");
                    break;
                }

                if (FileHelper.getSizeOfDirectory(mCallback.getDirectory()) <= DELETION_THRESHOLD) {
                    break;
                }
            }
            final long dirSizeAfterExec = FileHelper.getSizeOfDirectory(dir);
            Timber.d("Clean up deleted %d MB",
                    Math.round((float) (originalDirectorySize - dirSizeAfterExec) / MB));
        }

        interface CleanUpCallback {
            File getDirectory();
            ArrayList<String> getExclusions();
        }
    }

    /**
     * Stops the FileObserver, and logs any failure instead of throwing it so teardown can
     * continue.
     */
    public void onDestroy() {
        try {
            stopWatching();
        } catch (Exception e) {
            Timber.e(e, "Failed to stop StorageWatchdog!");
        }
    }
}
