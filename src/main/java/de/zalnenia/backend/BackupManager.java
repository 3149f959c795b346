/*
 * Starts database backup and restore jobs on background handlers and gates them on the backup
 * setting. runBackup and restoreBackup each keep one reusable task per manager, swap in the
 * caller's listener and post the task. The task checks the ergo ID and the enabled flag, then
 * calls the Database export or import and relays its callbacks to the current listener. A backup
 * starts the FIT file upload only after the database upload succeeds, and a successful restore
 * restores FIT files after the import. The context is held weakly and serves only as a liveness
 * check.
 */
package de.zalnenia.backend;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.Nullable;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.logging.database.Database;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.backend.persistence.BackupManagerStorage;
import de.zalnenia.backend.workout.augletics_fit.FitFileBackupManager;

import java.io.IOException;
import java.lang.ref.WeakReference;

import timber.log.Timber;

public class BackupManager {
    /**
     * Held weakly so the manager does not keep a Context alive; once the context is collected,
     * isEnabled reports false and setEnabled does nothing.
     */
    private final WeakReference<Context> mContext;

    public BackupManager(@Nullable Context context) {
        mContext = new WeakReference<>(context);
    }

    private Context getContext() {
        return mContext.get();
    }

    /**
     * Check if the backup feature is enabled in the application settings.
     *
     * @return boolean true if the backup feature is enabled, false otherwise
     */
    public boolean isEnabled() {
        // The context is not passed on; its presence only decides whether BackupManagerStorage is
        // consulted.
        if (getContext() == null) {
            return false;
        }
        return BackupManagerStorage.isEnabled();
    }

    public void setEnabled(boolean isEnabled) {
        if (getContext() == null) {
            return;
        }
        // Enabling only stores the flag and logs; an upload still needs a runBackup call.
        BackupManagerStorage.setEnabled(isEnabled);
        if (isEnabled) {
            Timber.d("Enabled backup feature.... Uploading now");
        }
    }

    /**
     * Both tasks are created on first use and then kept, so repeated runs share one instance and
     * only its listener is swapped.
     */
    private RestoreTask mRestoreTask;
    private BackupTask mBackUpTask;

    /**
     * A new thread will be started to upload the current database and the
     * FIT files. The results of this upload will be logged.
     */
    public boolean runBackup(@Nullable Database.DatabaseReplacementListener mListener) {
        Timber.d("Dumping DB now!");
        // Because the task is reused, a listener passed here also replaces the one that an
        // earlier, still running upload reports to: the callbacks read mListener at the moment
        // they fire.
        if (mBackUpTask == null) {
            mBackUpTask = new BackupTask(mListener);
        } else {
            mBackUpTask.replaceListener(mListener);
        }
        // Each call asks DefaultExecutorSupplier for a handler named "dbBackup"; Handler.post
        // returns false when the runnable could not be queued, and runBackup returns that value.
        final Handler handler = DefaultExecutorSupplier.getInstance().newBackgroundHandler("dbBackup");
        return handler.post(mBackUpTask);
    }

    /**
     * A new thread will be started to download the backed-up database
     * and import it into the local database. The user is asked for a
     * confirmation before.
     * @param mConfirmer callback for migration events.
     */
    public void restoreBackup(@Nullable Database.DatabaseReplacementConfirmer mConfirmer) {
        Timber.i("Starting db recovery");
        // Unlike runBackup, the listener is set through replaceListener on every call, including
        // the first, when the task is new.
        if (mRestoreTask == null) {
            mRestoreTask = new RestoreTask();
        }
        mRestoreTask.replaceListener(mConfirmer);
        Handler handler = DefaultExecutorSupplier.getInstance().newBackgroundHandler("recovery");
        // The handler must be stored before posting, because the import's confirmer hands it out
        // from getHandler while the task runs on it.
        mRestoreTask.putHandler(handler);
        handler.post(mRestoreTask);
    }

    /**
     * Background task to download the database backup and import it into the
     * local database.
     */
    private static class RestoreTask implements Runnable {
        /**
         * Read when each callback fires by the wrapper confirmer below, which is why every
         * callback repeats the null check.
         */
        private Database.DatabaseReplacementConfirmer mListener;
        private Handler mHandler;

        public RestoreTask() {

        }

        public RestoreTask(@Nullable Database.DatabaseReplacementConfirmer mListener) {
            this.mListener = mListener;
        }

        @Override
        public void run() {
            Timber.i("starting db download");

            // A null or empty ergo ID goes to the final else, which reports failure with a reason
            // and no exception.
            final String ergoId = ErgoApplication.getErgoID();

            if (ergoId != null && !ergoId.isEmpty()) {
                BackupManager backupManager = ErgoApplication.getBackupManager();
                // A null manager does not block the restore; only an existing manager whose
                // setting is off aborts it.
                if (backupManager != null && !backupManager.isEnabled()) {
                    Timber.e("Backup feature is disabled. Aborting DB restore.");
                    if (mListener != null) {
                        mListener.onComplete(false, null,
                                "Backup feature is disabled.");
                    }
                    return;
                }
                // A restore needs a confirmer to ask the user, so without one the task logs a
                // warning and stops before touching the database, reporting nothing.
                if (mListener == null) {
                    Timber.w("Starting DB download without reference");
                    return;
                }

                try {
                    // The anonymous confirmer relays each event to whichever listener is current
                    // when the event fires, and adds logging and FIT file handling on completion.
                    new Database(ErgoApplication.getInstance()).importFromGlobal(ergoId,
                            new Database.DatabaseReplacementConfirmer() {
                                @Override
                                public void onAskForConfirmation() {
                                    if (mListener != null) {
                                        mListener.onAskForConfirmation();
                                    }
                                }

                                @Override
                                public Handler getHandler() {
                                    // Returns the handler set by putHandler, which is the one this
                                    // task was posted on.
                                    return mHandler;
                                }

                                @Override
                                public boolean onEvaluateContinue() {
                                    // Without a listener these checks answer false, so the import
                                    // gets no go-ahead to continue or to wait.
                                    return mListener != null && mListener.onEvaluateContinue();
                                }

                                @Override
                                public boolean useWaiting() {
                                    return mListener != null && mListener.useWaiting();
                                }

                                @Override
                                public boolean onWaitLoopCondition(String uid) {
                                    Timber.d("still waiting for confirmation");
                                    return mListener != null && mListener.onWaitLoopCondition(uid);
                                }

                                @Override
                                public void onFileNotFound() {
                                    if (mListener != null) {
                                        mListener.onFileNotFound();
                                    }
                                }

                                @Override
                                public void onFileFound() {
                                    if (mListener != null) {
                                        mListener.onFileFound();
                                    }
                                }

                                @Override
                                public void onAbort() {
                                    if (mListener != null) {
                                        mListener.onAbort();
                                    }
                                }

                                @Override
                                public void onStart() {
                                    if (mListener != null) {
                                        mListener.onStart();
                                    }
                                }

                                @Override
                                public void onProgress(long current, long max) {
                                    if (mListener != null) {
                                        mListener.onProgress(current, max);
                                    }
                                }

                                @Override
                                public void onComplete(boolean success, @Nullable Exception exception,
                                                       @Nullable String reason) {
                                    if (mListener != null) {
                                        mListener.onComplete(success, exception, reason);
                                    }
                                    // FIT files are restored only after a successful import, and
                                    // only after the listener has already been told of the
                                    // success.
                                    if (success) {
                                        FitFileBackupManager.restoreAllFiles(); // Restore files
                                        Timber.d("Database updated");
                                    } else {
                                        // Handle restore failure
                                        if (exception != null) {
                                            // Failures are only logged here, because the listener
                                            // has already received the same result.
                                            Timber.e(exception, "Failed with reason %s",
                                                    reason == null ? "" : reason);
                                        } else {
                                            Timber.e("Failed to update database %s",
                                                    reason == null ? "" : reason);
                                        }
                                    }

                                }
                            });
                } catch (IOException e) {
                    // Exceptions thrown out of the Database constructor or importFromGlobal land
                    // here or in the next catch. Both report failure with the exception and a
                    // reason that includes its message.
                    Timber.e(e, "Failed to import database");
                    if (mListener != null) {
                        mListener.onComplete(false, e,
                                "Failed to import database: " + e.getMessage());
                    }
                } catch (Exception e) {
                    Timber.e(e, "Unexpected error during database restore");
                    if (mListener != null) {
                        mListener.onComplete(false, e,
                                "Unexpected error during database restore: " + e.getMessage());
                    }
                }
            } else {
                Timber.e("DB restore not possible without ergo ID");
                if (mListener != null) {
                    mListener.onComplete(false, null,
                            "DB restore not possible without Ergo ID.");
                }
            }
        }

        public void putHandler(Handler handler) {
            mHandler = handler;
        }

        /**
         * Called before every post in restoreBackup, so passing null leaves the next run with no
         * confirmer, and it stops early.
         */
        public void replaceListener(@Nullable Database.DatabaseReplacementConfirmer listener) {
            mListener = listener;
        }
    }

    /**
     * Background task to upload the database and the FIT files.
     */
    private static class BackupTask implements Runnable {

        /**
         * May be null; unlike a restore, an upload still runs without a listener, and its results
         * are then only logged.
         */
        private Database.DatabaseReplacementListener mListener;

        public BackupTask() {

        }

        public BackupTask(@Nullable Database.DatabaseReplacementListener listener) {
            mListener = listener;
        }

        @Override
        public void run() {
            Timber.i("starting db upload");
            final String pathName = ErgoApplication.getErgoID();
            // Checks run in a fixed order: ergo ID, then the backup setting, then the listener,
            // and each failing check stops the later ones.
            if (pathName != null && !pathName.isEmpty()) {
                BackupManager backupManager = ErgoApplication.getBackupManager();
                if (backupManager != null && !backupManager.isEnabled()) {
                    Timber.e("Backup feature is disabled. Aborting DB upload.");
                    if (mListener != null) {
                        mListener.onComplete(false, null,
                                "Backup feature is disabled.");
                    }
                    return;
                }
                // Only a warning: the upload continues, and its results go to the log alone.
                if (mListener == null) {
                    Timber.w("Starting DB upload without reference");
                }
                try {
                    // Chains two steps: the database export runs first, and its onComplete then
                    // starts the FIT file upload for the same ergo ID.
                    new Database(ErgoApplication.getInstance()).exportToGlobal(pathName, new Database.DatabaseReplacementListener() {
                        @Override
                        public void onStart() {
                            Timber.i("DB upload started");
                            if (mListener != null) {
                                mListener.onStart();
                            }
                        }

                        @Override
                        public void onProgress(long current, long max) {
                            if (mListener != null) {
                                mListener.onProgress(current, max);
                            }
                        }

                        @Override
                        public void onComplete(boolean dbBackupSuccess, @Nullable Exception exception, @Nullable String reason) {
                            Timber.i("DB upload complete. DB upload successful: %b", dbBackupSuccess);

                            // When the database upload fails, the FIT upload is skipped and the
                            // listener receives the database result.
                            if (!dbBackupSuccess) {
                                // If DB backup fails, log the error and return
                                Timber.e(exception, "Database upload failed: %s", reason != null ? reason : "unknown error");
                                if (mListener != null) {
                                    mListener.onComplete(false, exception, reason);
                                }
                                return;
                            }

                            // DB backup was successful, start FIT file upload
                            FitFileBackupManager.uploadFitFilesToFirebase(pathName, new FitFileBackupManager.FitFileBackupCallback() {
                                @Override
                                public void onComplete(boolean filesUploadSuccess, @Nullable Exception fitException, @Nullable String fitReason) {
                                    // Propagate FIT file upload results
                                    if (mListener != null) {
                                        // After a successful database upload, the result passed on
                                        // here is the FIT upload's, so a working database with
                                        // failed files gives false.
                                        mListener.onComplete(filesUploadSuccess, fitException, fitReason);
                                    }

                                    if (filesUploadSuccess) {
                                        Timber.d("Overall backup (DB + FIT files) completed successfully.");
                                    } else {
                                        Timber.e(fitException, "FIT file upload failed: %s", fitReason == null ? "unknown error" : fitReason);
                                    }
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    // Catches exceptions thrown out of the Database constructor or exportToGlobal;
                    // the listener then receives a failure with the exception message appended.
                    Timber.e(e, "Error during database backup process.");
                    if (mListener != null) {
                        mListener.onComplete(false, e, "Error during database backup process: " + e.getMessage());
                    }
                }
            } else {
                // As with a restore, no upload happens without a non-empty ergo ID.
                Timber.e("DB dump not possible without ergo ID");
                if (mListener != null) {
                    mListener.onComplete(false, null,
                            "DB dump not possible without ergo ID");
                }
            }
        }

        /**
         * Passing null is allowed; callbacks after the swap are then only logged.
         */
        public void replaceListener(@Nullable Database.DatabaseReplacementListener listener) {
            mListener = listener;
        }
    }
}
