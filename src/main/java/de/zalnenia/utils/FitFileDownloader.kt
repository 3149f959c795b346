package de.zalnenia.utils

import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageException
import com.google.firebase.storage.StorageReference

import de.zalnenia.ErgoApplication
import de.zalnenia.backend.tools.FITFileTools

import java.io.File

import timber.log.Timber

/**
 * The local and remote copies are both named "<workoutId>.fit". The remote copy lives under
 * users/<userId>/workouts/.
 */
object FitFileDownloader {

    /**
     * Downloads a FIT file from Firebase Storage
     * @param workoutId The workout ID
     * @param userId The user ID
     * @param onSuccess Callback with the downloaded file
     * @param onFailure Callback if download fails
     */
    fun downloadFitFile(
        workoutId: String,
        userId: String,
        onSuccess: (File) -> Unit,
        onFailure: (Exception) -> Unit
    ) {
        // Synchronous errors reach onFailure through the catch block, while download errors reach
        // it through the failure listener.
        try {
            val storage = getFirebaseStorage()
            val fileName = "$workoutId.fit"

            val fitFileRef = storage.getReference("users/$userId/workouts/$fileName")

            // Create local file
            val localFile = createLocalFitFile(workoutId)
            // A missing local path is reported before any network request starts.
            if (localFile == null) {
                onFailure(Exception("Failed to create local file path"))
                return
            }

            Timber.i("Starting FIT file download: $fileName from users/$userId/workouts/")

            fitFileRef.getFile(localFile).addOnSuccessListener {
                Timber.i("✓ FIT file downloaded successfully: ${localFile.absolutePath}")
                onSuccess(localFile)
            }.addOnFailureListener { exception ->
                if (isObjectNotFound(exception)) {
                    Timber.d("FIT file not present in storage: $fileName")
                } else {
                    Timber.e(exception, "Failed to download FIT file: $fileName")
                }
                onFailure(exception)
            }
        } catch (e: Exception) {
            Timber.e(e, "Error in downloadFitFile")
            onFailure(e)
        }
    }

    /**
     * Gets a StorageReference for the FIT file from Firebase Storage
     * This can be used to generate download URLs or check existence
     * @param workoutId The workout ID
     * @param userId The user ID
     * @return StorageReference or null if error
     */
    fun getFitFileReference(workoutId: String, userId: String): StorageReference? {
        // Returns null only if obtaining the storage instance or building the reference throws.
        return try {
            val storage = getFirebaseStorage()
            val fileName = "$workoutId.fit"
            storage.getReference("users/$userId/workouts/$fileName")
        } catch (e: Exception) {
            Timber.e(e, "Failed to get FIT file reference")
            null
        }
    }

    /**
     * Checks if a FIT file exists in Firebase Storage
     * @param workoutId The workout ID
     * @param userId The user ID
     * @param callback Callback with boolean result (true if file exists)
     */
    fun checkFitFileExists(workoutId: String, userId: String, callback: (Boolean) -> Unit) {
        try {
            val fitFileRef = getFitFileReference(workoutId, userId)
            if (fitFileRef == null) {
                callback(false)
                return
            }

            // A metadata fetch serves as the existence check. Any failure, including a network
            // error, yields false, so false does not tell missing from unreachable.
            fitFileRef.metadata.addOnSuccessListener {
                Timber.d("FIT file exists: $workoutId.fit")
                callback(true)
            }.addOnFailureListener {
                // Any error means the file doesn't exist or isn't accessible
                Timber.d("FIT file does not exist: $workoutId.fit")
                callback(false)
            }
        } catch (e: Exception) {
            Timber.e(e, "Error checking FIT file existence")
            callback(false)
        }
    }

    /**
     * Creates the local file path for a FIT file
     */
    private fun createLocalFitFile(workoutId: String): File? {
        return try {
            // The context may be null here and is passed on as is.
            val context = ErgoApplication.getInstance()?.applicationContext
            val fitFilesDir = FITFileTools.getFitFilesDirectory(context)

            if (fitFilesDir == null) {
                Timber.e("FIT files directory is null")
                return null
            }

            // Ensure directory exists
            if (!fitFilesDir.exists()) {
                // The result of mkdirs is ignored. A directory that cannot be created only shows
                // up when the download writes to the file.
                fitFilesDir.mkdirs()
            }

            // This only builds the path. No file is created on disk until the download writes it.
            File(fitFilesDir, "$workoutId.fit")
        } catch (e: Exception) {
            Timber.e(e, "Failed to create local FIT file")
            null
        }
    }

    /**
     * Check if exception is object not found error
     */
    private fun isObjectNotFound(exception: Exception): Boolean {
        return when (exception) {
            is StorageException -> {
                // Only ERROR_OBJECT_NOT_FOUND counts as not found. Every other storage error is
                // treated as a real failure.
                exception.errorCode == StorageException.ERROR_OBJECT_NOT_FOUND
            }
            else -> false
        }
    }

    /**
     * Returns the Firebase Storage instance for the FIT file bucket
     */
    private fun getFirebaseStorage(): FirebaseStorage {
        // A fixed bucket is used instead of the default one, so every reference in this object
        // resolves against it.
        return FirebaseStorage.getInstance("gs://your-fit-storage-bucket")
    }

    /**
     * Deletes a local FIT file
     */
    fun deleteLocalFitFile(workoutId: String): Boolean {
        // Returns false when the file is absent, when deletion fails, or when an exception is
        // thrown.
        return try {
            val context = ErgoApplication.getInstance()?.applicationContext
            val fitFilesDir = FITFileTools.getFitFilesDirectory(context)
            val fitFile = File(fitFilesDir, "$workoutId.fit")

            if (fitFile.exists()) {
                val deleted = fitFile.delete()
                Timber.d("Local FIT file deleted: $workoutId.fit - $deleted")
                deleted
            } else {
                Timber.d("Local FIT file does not exist: $workoutId.fit")
                false
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to delete local FIT file")
            false
        }
    }
}
