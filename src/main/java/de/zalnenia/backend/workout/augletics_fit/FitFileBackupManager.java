package de.zalnenia.backend.workout.augletics_fit;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.tools.FITFileTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Static helpers that mirror FIT files between the local FIT directory and the Storage folder
 * SQLDumps/<ergoID>/FitFiles. Upload reports to a callback; restore only logs.
 */
public class FitFileBackupManager {

    public interface FitFileBackupCallback {
        void onComplete(boolean success, Exception exception, String message);
    }

    /**
     * Uploads all .fit files from the FIT files directory to the Firebase Storage location
     * based on the user's unique Ergo ID. If any file upload fails, the callback is triggered
     * with a failure result, including error details if available.
     *
     * @param callback A callback to notify the caller of the overall operation result.
     */
    public static void uploadFitFilesToFirebase(String ergoID, FitFileBackupCallback callback) {

        // Get the directory where .fit files are stored
        File directory = FITFileTools.getFitFilesDirectory(ErgoApplication.getInstance());

        // Ensure the directory exists and is valid
        if (!directory.exists() || !directory.isDirectory()) {
            // A missing directory is the only early exit reported as failure. An empty directory
            // counts as success.
            Timber.e("Directory does not exist: %s", directory.getAbsolutePath());
            if (callback != null)
                callback.onComplete(false, null, "Fit files directory not found or is not a directory.");
            return;
        }

        // Get all files in the directory
        File[] files = directory.listFiles();
        // Reported as success with a null message. On every early return the callback runs
        // synchronously on the calling thread, not later from a task listener.
        if (files == null || files.length == 0) {
            Timber.d("No files found in directory: %s", directory.getAbsolutePath());
            if (callback != null)
                callback.onComplete(true, null, null); // No files to upload
            return;
        }


        // Firebase storage reference
        FirebaseStorage storage = FirebaseStorage.getInstance();
        // This path must match the one in restoreAllFiles, or restore will not find what was
        // uploaded.
        StorageReference baseRef = storage.getReference()
                .child("SQLDumps")
                .child(ergoID)
                .child("FitFiles");


        // List to track upload tasks
        List<Task<UploadTask.TaskSnapshot>> allUploadTasks = new ArrayList<>();
        // Kept parallel to allUploadTasks: index i in both lists is the same file, so add to both
        // lists or to neither.
        List<String> fileNames = new ArrayList<>();

        // Loop through each file and upload only .fit files
        for (File file : files) {

            // Check  if is .fit file
            if (!file.isFile() || !file.getName().toLowerCase().endsWith(".fit")) {
                // The match ignores case, so "RUN.FIT" is uploaded too. Subdirectories are
                // skipped, not searched.
                continue; // Skip non-.fit files
            }

            Uri fileUri = Uri.fromFile(file);

            // Define the storage path
            StorageReference fileRef = baseRef.child(file.getName());

            // Upload file
            UploadTask uploadTask = fileRef.putFile(fileUri);

            // Add the upload task to the list
            allUploadTasks.add(uploadTask);
            fileNames.add(file.getName());

            // Monitor upload progress
            uploadTask.addOnProgressListener(snapshot -> {
                long bytesTransferred = snapshot.getBytesTransferred();
                long totalBytes = snapshot.getTotalByteCount();

                // Log upload progress to the app logger
                Timber.d("Uploading %s: %d/%d bytes", file.getName(), bytesTransferred, totalBytes);
            });

        }

        // The directory had entries, but none were .fit files. This still counts as success.
        if (allUploadTasks.isEmpty()) {
            Timber.d("No .fit files found in directory: %s", directory.getAbsolutePath());
            if (callback != null)
                callback.onComplete(true, null, null); // No files to upload
            return;
        }
        // Log the start of the upload process (attempt)
        Crashlytics.setString("upload_in_progress", "true");

        // Track overall upload success
        Tasks.whenAllComplete(allUploadTasks).addOnCompleteListener(task -> {

            // The flag stays "true" from before the first upload until every upload has either
            // finished or failed. whenAllComplete does not fail when one task fails, so this
            // listener runs once for the whole batch.
            Crashlytics.setString("upload_in_progress", "false");

            StringBuilder messageBuilder = new StringBuilder();
            Exception firstException = null;
            boolean allSuccessful = true;

            // Results are read from the original task list, not from the combined task, so
            // fileNames.get(i) matches each result.
            for (int i = 0; i < allUploadTasks.size(); i++) {

                Task<UploadTask.TaskSnapshot> uploadTask = allUploadTasks.get(i);
                String fileName = fileNames.get(i);

                if (uploadTask.isSuccessful()) {

                    Timber.i("Uploaded FIT file: %s", fileName);
                }
                else {
                    Exception e = uploadTask.getException();
                    if (e != null) {

                        Timber.e(e, "Failed to upload FIT file: %s", fileName);
                        if (messageBuilder.length() > 0) messageBuilder.append("; ");
                        messageBuilder.append("Failed to upload ")
                                .append(fileName)
                                .append(": ")
                                .append(e.getMessage());

                        if (firstException == null) {
                            firstException = e;
                        }

                    } else {
                        // A failure without an exception still makes the batch fail. It leaves
                        // firstException unchanged, so the callback can get success=false with a
                        // null exception.
                        Timber.e("Failed to upload FIT file: %s", fileName);
                        if (messageBuilder.length() > 0) messageBuilder.append("; ");
                        messageBuilder.append("Failed to upload ")
                                .append(fileName)
                                .append(": unknown error");
                    }

                    allSuccessful = false;
                }
            }

            if (callback != null) {
                // The message is null only when every upload succeeded. Otherwise failures are
                // joined with "; ", e.g. "Failed to upload a.fit: timeout; Failed to upload b.fit:
                // unknown error".
                String finalMessage = messageBuilder.length() > 0 ? messageBuilder.toString() : null;
                callback.onComplete(allSuccessful, firstException, finalMessage);
            }

        });
    }

    /**
     * This downloads all missing files accoring to the ergoID from the cloud to the local dir
     */
    public static void restoreAllFiles() {

        // Downloads whatever is missing by name and returns at once. The listing and the downloads
        // finish later, and their results are only logged.
        File localDir = FITFileTools.getFitFilesDirectory(ErgoApplication.getInstance());
        if (!localDir.exists()) {
            // A failed mkdirs is not handled here; each later download into the directory then
            // fails on its own.
            if (localDir.mkdirs()) {
                Timber.i("Created directory for FIT files: %s", localDir.getAbsolutePath());
            }
        }

        // Unlike the upload, the ID comes from the application, so both must resolve to the same
        // user.
        String ergoID = ErgoApplication.getErgoID();
        if (ergoID == null || ergoID.isEmpty()) {
            Timber.e("Cannot restore FIT files without a valid Ergo ID.");
            return;
        }

        // Get Firebase storage reference
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference cloudDir = storage.getReference()
                .child("SQLDumps")
                .child(ergoID)
                .child("FitFiles");

        // List all files in the cloud folder
        cloudDir.listAll()
                .addOnSuccessListener(listResult -> {
                    if (listResult.getItems().isEmpty()) {
                        Timber.d("No files found in Firebase for user: %s", ergoID);
                        return;
                    }

                    // Download each missing file
                    for (StorageReference fileRef : listResult.getItems()) {
                        // Only files directly under FitFiles are listed; nested folders are not
                        // visited.
                        String fileName = fileRef.getName();
                        File localFile = new File(localDir, fileName);

                        // Only the name is compared. An existing local file is never overwritten,
                        // even if the cloud copy differs.
                        if (localFile.exists()) {
                            Timber.d("File already exists locally, skipping: %s", localFile.getAbsolutePath());
                            continue;
                        }

                        // Download the file
                        fileRef.getFile(localFile)
                                .addOnSuccessListener(taskSnapshot ->
                                        Timber.d("Downloaded successfully: %s", localFile.getAbsolutePath()))
                                .addOnFailureListener(e ->
                                        Timber.e("Download failed for %s: %s", fileName, e.getMessage()));
                    }
                })
                .addOnFailureListener(e ->
                        Timber.e("Failed to list files in Firebase: %s", e.getMessage()));

    }

}
