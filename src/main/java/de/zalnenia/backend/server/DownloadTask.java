/*
 * Downloads one software update file into an "updates" folder under the public Downloads
 * directory, as an AsyncTask whose background thread does the transfer and whose UI-thread
 * callbacks report the result. The subclass picks the source through determineDatasource();
 * doInBackground then calls clearPreviousData() and runs either the Azure path, which retries and
 * can compare MD5 checksums, or the Firebase Storage path, which polls listener flags until a
 * deadline. Both paths set filename and myMD5 on the background thread. onPostExecute later hands
 * these to onComplete, together with the expected checksum. Progress goes from publishProgress to
 * onProgressUpdate, which forwards it to onProgress and logs it.
 */
package de.zalnenia.backend.server;

import android.os.AsyncTask;
import android.os.Environment;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

import de.zalnenia.DeviceHelper;
import de.zalnenia.backend.network.ModernDownloader;
import de.zalnenia.backend.network.ProgressListener;
import de.zalnenia.backend.network.requests.softwareupdate.SoftwareUpdateResponseDTO;

import java.io.File;

import timber.log.Timber;

public abstract class DownloadTask extends AsyncTask<Void, ProgressContainer, Boolean> {
    /**
     * Number of attempts the Azure loop may make; a failed download and a checksum mismatch each
     * use one attempt.
     */
    private final static int MAX_AZURE_RETRY_COUNT = 3;
    /**
     * Deadline for the Firebase path: 1000 * 60 * 5 = 300000 ms, measured from just before the
     * download starts.
     */
    private static final long MAX_DOWNLOAD_TIME = 1000 * 60 * 5; //maximum time to wait for a firebase download (5 minutes)
    String remotePath; //path on database
    String remoteAlternativePath; //alternative download link
    private final String downloadFileName;
    /**
     * Set by the chosen download method before any bytes arrive, so onComplete gets the target
     * path even when the download fails; it stays null only if no download method ran.
     */
    private String filename; //absolute path of the local file

    /**
     * On the Azure path this is computed from the downloaded bytes; on the Firebase path it is the
     * hash from the storage metadata, or an empty string if the metadata never arrived.
     */
    private String myMD5;
    private String remoteMD5;// MD5 checksum of the remote file
    private boolean enabledMD5ChecksumMatcher = false;// whether the md5 checksums are compared
    /**
     * Starts at 0, so the first 0% update is logged only at verbose level.
     */
    private int lastReportedProgress = 0; //last progress logged at info level

    private final boolean initializedProperly; //status of creation

    /**
     * Takes the expected checksum, remote path and alternate link from the update response and
     * turns checksum comparison on.
     */
    DownloadTask(SoftwareUpdateResponseDTO dataIn, String downloadPath) {
        initializedProperly = true; //always true here
        this.remoteMD5 = dataIn.getChecksum();
        this.remotePath = dataIn.getSoftware();
        this.remoteAlternativePath = dataIn.getAlternateLink();
        this.downloadFileName = downloadPath;
        this.enabledMD5ChecksumMatcher = true;
    }

    /**
     * remoteMD5 stays null and checksum comparison stays off, so the Azure path accepts any file
     * the downloader returns a hash for.
     */
    public DownloadTask(String remotePath, String downloadPath) {
        this.remotePath = remotePath;
        this.downloadFileName = downloadPath;
        initializedProperly = true;
    }

    @Override
    protected void onPreExecute() {
        Timber.i("Starting software download. Please wait. You receive updates about the progress");
    }

    /**
     * Progress container usage to keep track of download
     *
     * @param values Progress of download
     */
    @Override
    protected void onProgressUpdate(ProgressContainer... values) {
        if (values == null) return;
        if (values.length == 0) return;
        // Only the first container of a batch is used.
        ProgressContainer progress = values[0];
        onProgress(progress);
        try {
            int c = progress.asPercentageInteger();
            // Info level only when the rounded percentage is a multiple of 10 and differs from the
            // last info log; for example 10, 10, 11, 20 logs info at the first 10 and at 20, and
            // verbose otherwise.
            if (c != lastReportedProgress && c % 10 == 0) {
                Timber.i("Downloading data [%d/%d] %f%s ", progress.transferred, progress.total, progress.asPercentage(), "%");
                lastReportedProgress = c;
            } else {
                Timber.v("Downloading data [%d/%d] %f%s ", progress.transferred, progress.total, progress.asPercentage(), "%");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Async task completed
     *
     * @param success status of the download class, if null, then it is false
     */
    @Override
    protected void onPostExecute(Boolean success) {
        // A null result is treated as a failed download.
        if (success == null)
            success = false;
        onComplete(myMD5, filename /* downloadPath */, remoteMD5, success);
    }

    /**
     * Download the file from the determined data source to the local folder
     *
     * @param voids Async Empty
     * @return Success of the download
     */
    @Override
    protected Boolean doInBackground(Void... voids) {
        if (!initializedProperly) return false; //check if vars have been set properly
        DataSource nextDatasource = determineDatasource();
        // Runs after the source is chosen and before any download starts.
        clearPreviousData();
        switch (nextDatasource) {
            case FIREBASE:
                return downloadWithFirebase();
            case AZURE:
                return downloadFromAzure();
            default:
                Timber.wtf("This datasource was not implemented");
                // Passes the unsupported source back to the subclass and reports failure for this
                // run.
                setDataSource(nextDatasource); //if this datasource is not implemented, move on
                return false;
        }
    }

    /**
     * Download with the azure cloud for updates
     *
     * @return download completed
     */
    private boolean downloadFromAzure() {
        ModernDownloader modernDownloader = new ModernDownloader();
        boolean isAccepted = false;
        int retryCount = 0;
        // Ends once an attempt is accepted or three attempts are used; for example, a mismatch
        // then a match returns true, and three mismatches return false with myMD5 holding the last
        // hash.
        while (!isAccepted && retryCount < MAX_AZURE_RETRY_COUNT) {
            // Cancellation is checked before each attempt and again after the blocking download
            // returns.
            if (isCancelled() || Thread.currentThread().isInterrupted()) {
                return false;
            }
            Timber.i("Starting file download attempt [%d/%d]", ++retryCount, MAX_AZURE_RETRY_COUNT);
            //if the checksums differ the file download is attempted again (maybe file got corrupted)
            String url = parseURL();
            File downloads = DeviceHelper.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File file = new File(downloads.getAbsolutePath(), "/updates");
            // mkdirs also returns false when the folder already exists, so a false result is not
            // treated as an error.
            if (file.mkdirs()) {
                Timber.i("updates dir created");
            }

            File destinationFile = new File(file, downloadFileName);
            filename = destinationFile.getAbsolutePath();
            // Blocks until the transfer ends and returns the MD5 of the written file, or null when
            // the download failed.
            myMD5 = modernDownloader.downloadFileAndCalcMd5(url, destinationFile, new ProgressListener() {
                @Override
                public void onProgressUpdate(int totalCount, int downloadCount) {
                    // The listener reports (total, downloaded), while ProgressContainer takes
                    // (transferred, total), so the arguments are swapped here.
                    publishProgress(new ProgressContainer(downloadCount, totalCount));
                }

                @Override
                public boolean isCancelled() {
                    return DownloadTask.this.isCancelled();
                }

                @Override
                public void onFail() {
                }

                @Override
                public void onSucess() {
                }
            });
            if (isCancelled()) {
                //the task has been cancelled
                return false;
            }

            // The attempt counts as used and isAccepted stays false, so the loop retries until the
            // attempt limit.
            if (myMD5 == null) {
                Timber.w("Download attempt failed. Retrying if possible...");
                continue;
            }

            boolean checksumsMatch;
            if (!enabledMD5ChecksumMatcher) {
                Timber.i("Checksum matching is disabled. Download considered successful.");
                checksumsMatch = true;
                isAccepted = true;
            } else {
                // Comparison ignores case, so upper- and lower-case hex digests match.
                checksumsMatch = remoteMD5.equalsIgnoreCase(myMD5);
            }


            Timber.i("MD5 checksums are " + (checksumsMatch ? "equal" : "not equal"));
            if (!checksumsMatch) {
                Timber.w("Expected MD5: %s, but got: %s", remoteMD5, myMD5);
            }
            isAccepted = checksumsMatch;
        }
        return isAccepted;
    }


    /**
     * Download update from firebase
     *
     * @return successful download from firebase
     */
    private boolean downloadWithFirebase() {
        // Create a reference with an initial file path and name
        String resolvedPath = remotePath.replace("https://update-server.example/", "");
        // Single-element arrays let the anonymous listeners write results that this method reads
        // afterwards.
        final String[] md5Hash = {""};
        Timber.d("resolved path : %s", resolvedPath);

        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference(resolvedPath);

        String FILE_FOLDER = "/updates";
        File fileHandle = new File(DeviceHelper.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), FILE_FOLDER);
        if (fileHandle.mkdirs()) {
            Timber.i("Created subdirectory");
        }

        File file = new File(fileHandle, downloadFileName);
        filename = file.getAbsolutePath();
        // flags[0] holds the download outcome and flags[1] the metadata outcome; null means still
        // pending, and all access goes through the flags lock because the listeners run on a
        // different thread from this polling loop.
        final Boolean[] flags = new Boolean[2];
        flags[0] = null;
        flags[1] = null;

        long timeAtEntry = System.currentTimeMillis();
        // getFile starts the transfer at once; listeners added afterwards still receive the
        // outcome.
        FileDownloadTask fileDownloadTask = storageRef.getFile(file);

        //request md5 hash
        storageRef.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
            @Override
            public void onSuccess(StorageMetadata storageMetadata) {
                if (storageMetadata != null) {
                    synchronized (flags) {
                        md5Hash[0] = storageMetadata.getMd5Hash();
                        flags[1] = true;
                    }
                } else {
                    //metadata fetch failed
                    synchronized (flags) {
                        flags[1] = false;
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                synchronized (flags) {
                    flags[1] = false;
                }
            }
        });

        fileDownloadTask.addOnSuccessListener(
                new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        Timber.d("Download succeeded");
                        synchronized (flags) {
                            flags[0] = true;
                        }
                    }
                }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                ProgressContainer transferProgress = new ProgressContainer(taskSnapshot.getBytesTransferred(), taskSnapshot.getTotalByteCount());
                publishProgress(transferProgress);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Timber.d("Download failed");
                synchronized (flags) {
                    flags[0] = false;
                }
            }
        });


        // Checks every 500 ms until both outcomes are known or the deadline passes; a download
        // that succeeds while the metadata never answers is held here until the deadline.
        while (isPending(flags) && System.currentTimeMillis() < (timeAtEntry + MAX_DOWNLOAD_TIME)) {
            //download has not completed
            if (Thread.currentThread().isInterrupted() || isCancelled()) {
                fileDownloadTask.cancel();
                return false;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Timber.e(e);
            }
        }

        // Past the deadline, a transfer that is still running is cancelled.
        if (isPending(flags)) {
            // time limit reached, stop the running download
            fileDownloadTask.cancel();
        }

        boolean downloaded;
        synchronized (flags) {
            // The metadata hash is only passed on; this path compares no checksums, and onComplete
            // receives both hashes.
            myMD5 = md5Hash[0];
            // Success depends only on the download flag, so a failed or missing metadata request
            // does not fail the download.
            downloaded = flags[0] != null && flags[0];
        }
        Timber.i("Resolved md5 hash as %s ", myMD5 == null ? "none " : myMD5);

        // no result within the time limit counts as failure
        return downloaded;
    }

    /**
     * True while either of the two outcomes is still unknown.
     */
    private static boolean isPending(Boolean[] flags) {
        synchronized (flags) {
            return flags[0] == null || flags[1] == null;
        }
    }

    public abstract void setDataSource(DataSource msg);

    public abstract DataSource determineDatasource();

    public abstract void clearPreviousData();

    public abstract String parseURL();

    /**
     * Called on the UI thread with the local hash, the local path, the expected hash and the
     * outcome.
     */
    public abstract void onComplete(String downloadChecksum, String downloadPath, String firebaseChecksum, boolean downloadSuccess);

    public abstract void onProgress(ProgressContainer download);

    /**
     * Affects only the Azure path; the Firebase path never compares checksums.
     */
    void enableChecksumCheck(boolean bool) {
        enabledMD5ChecksumMatcher = bool;
    }
}
