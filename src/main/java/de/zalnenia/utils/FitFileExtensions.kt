/*
 * Uploads workout FIT files to Firebase Storage after a local integrity check, and builds a JSON
 * string of easy and hard rating averages. uploadFitFileFirebaseStorage checks that the file is
 * readable, then on a background executor runs isUploadableFitFile and passes valid files to
 * uploadValidatedFitFile. That function reads the remote object's metadata and calls
 * startFitFilePut only when the object is missing or its size differs. Each started put stays in
 * activeFitUploads until one of its listeners removes it, so cancelPendingFitUploads can cancel
 * those still running. The skip path and the put-success path both record the last uploaded
 * workout, mark the local summary uploaded and notify isUpdatedWorkoutFB.
 */
package de.zalnenia.utils

import android.net.Uri
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import de.zalnenia.ErgoApplication
import de.zalnenia.backend.logging.Crashlytics
import de.zalnenia.backend.logging.DiagnosticKeys
import de.zalnenia.backend.logging.database.WorkoutSummaryHelper
import de.zalnenia.backend.logging.diag.DiagEventType
import de.zalnenia.backend.logging.diag.DiagRing
import de.zalnenia.backend.network.DefaultExecutorSupplier
import de.zalnenia.backend.tools.FITFileTools
import com.garmin.fit.Decode
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.ConcurrentHashMap

/**
 * Shorter files are rejected before any decoding, so a 60-byte file fails without a stream being
 * opened.
 */
private const val MIN_FIT_UPLOAD_BYTES = 100L

// Uploads still in flight, so they can be cancelled together
private val activeFitUploads: MutableSet<UploadTask> = ConcurrentHashMap.newKeySet()

fun cancelPendingFitUploads(reason: String) {
    // The loop works on this copy, so listeners removing entries from the live set cannot disturb
    // it.
    val tasks = activeFitUploads.toList()
    activeFitUploads.clear()
    var cancelled = 0
    for (task in tasks) {
        try {
            // cleared counts every tracked task, but cancelled counts only unfinished ones: with
            // three tracked and one already done, the log shows cleared=3 cancelled=2.
            if (!task.isComplete) {
                task.cancel()
                cancelled++
            }
        } catch (e: Throwable) {
            Timber.w(e, "[FitUpload] cancel failed")
        }
    }
    // No log entry is written when no uploads were tracked.
    if (tasks.isNotEmpty()) {
        Crashlytics.log("[FitUpload] cancelPendingFitUploads(reason=$reason) cleared=${tasks.size} cancelled=$cancelled")
        DiagRing.log(DiagEventType.STORAGE_UPLOAD_RESULT, "pending uploads cancelled",
            mapOf("reason" to reason, "cleared" to tasks.size.toString(), "cancelled" to cancelled.toString()),
        )
    }
}

fun uploadFitFileFirebaseStorage(fitFile: File?, localStorageID: Long) {
    // Only cheap checks run on the caller's thread. The decode-based check reads the file, so it
    // is deferred to the executor.
    if (fitFile == null || !fitFile.exists() || !fitFile.canRead()) {
        Timber.e("FIT file is null, does not exist, or cannot be read: %s", fitFile)
        return
    }
    DefaultExecutorSupplier.getInstance().forGeneralBackgroundThreads().execute {
        if (!isUploadableFitFile(fitFile)) {
            // The workout ID is the file name with ".fit" removed, so "1234.fit" becomes "1234".
            val workoutID = fitFile.name.replace(".fit", "")
            Crashlytics.log("[FitUpload] REJECTED invalid FIT — workout=$workoutID size=${fitFile.length()}")
            DiagRing.log(DiagEventType.STORAGE_UPLOAD_RESULT, "FIT file upload rejected by local integrity gate",
                mapOf("workoutId" to workoutID, "result" to "rejected", "size" to fitFile.length().toString()),
            )
            return@execute
        }
        uploadValidatedFitFile(fitFile, localStorageID)
    }
}

/**
 * Returns true only when the file is at least MIN_FIT_UPLOAD_BYTES long and
 * Decode.checkFileIntegrity accepts its contents. Any exception while opening or reading counts as
 * invalid, and use closes the stream on every path.
 */
fun isUploadableFitFile(fitFile: File): Boolean {
    val length = fitFile.length()
    if (length < MIN_FIT_UPLOAD_BYTES) {
        Timber.e("[FitUpload] FIT file %s is only %d bytes — refusing upload", fitFile.name, length)
        return false
    }
    return try {
        val isValid = FileInputStream(fitFile).use { Decode().checkFileIntegrity(it) }
        if (!isValid) {
            Timber.e("[FitUpload] FIT integrity check failed for %s (%d bytes) — refusing upload", fitFile.name, length)
        }
        isValid
    } catch (e: Throwable) {
        Timber.e(e, "[FitUpload] FIT integrity check threw for %s — refusing upload", fitFile.name)
        false
    }
}

private fun uploadValidatedFitFile(fitFile: File, localStorageID: Long) {
    Timber.i("trying to upload : %s", fitFile.absolutePath)

    // The user ID forms the storage path. Without a user manager, or with a null ifisUser, the
    // upload stops after only a Timber log.
    val currentUserID = if (ErgoApplication.getUserManager() != null) {
        ErgoApplication.getUserManager()?.ifisUser
    } else {
        null
    }

    if (currentUserID == null) {
        Timber.e("Cannot upload file: User is not logged in")
        return
    }

    Timber.d("Logged-in user UUID: %s", currentUserID)

    val storage = getFirebaseStorage()
    val fileRef = storage.getReference("users/$currentUserID/workouts").child(fitFile.name)
    val fileUri = Uri.fromFile(fitFile)
    val fitFileID = fitFile.name.replace(".fit", "")

    // The counter covers the metadata request. Each listener decrements it once before a possible
    // put, and the put increments it again.
    DiagnosticKeys.incrementStorageUploads()
    fileRef.metadata
        .addOnSuccessListener { metadata ->
            DiagnosticKeys.decrementStorageUploads()
            // Byte count is the only freshness test. A remote size of 5120 against a local 5120
            // skips the upload, while 4096 against 5120 overwrites the remote object.
            if (metadata.sizeBytes != fitFile.length()) {
                Timber.w(
                    "[FitUpload] Storage object for %s is %d bytes, local validated file is %d — overwriting stale remote",
                    fitFile.name,
                    metadata.sizeBytes,
                    fitFile.length(),
                )
                startFitFilePut(fileRef, fileUri, fitFile, localStorageID, fitFileID)
                return@addOnSuccessListener
            }
            Timber.i("FIT file %s already exists in Storage — skipping upload, marking as completed", fitFile.name)
            ErgoApplication.setLastUploadedWorkout(fitFileID)
            // The database update runs on the background executor rather than on the listener's
            // thread.
            DefaultExecutorSupplier.getInstance().forGeneralBackgroundThreads().execute {
                WorkoutSummaryHelper.markCompletedUpload(localStorageID, fitFileID)
            }
            try {
                // A throwing callback is caught and logged, so it stays inside this listener.
                isUpdatedWorkoutFB?.invoke(true)
            } catch (e: Throwable) {
                Timber.w(e, "[FitUpload] isUpdatedWorkoutFB invoke (metadata path) threw")
            }
        }
        .addOnFailureListener {
            // Any metadata failure leads to a put, not only a missing object.
            DiagnosticKeys.decrementStorageUploads()
            Timber.d("FIT file not in Storage — starting upload for: %s", fileUri.toString())
            startFitFilePut(fileRef, fileUri, fitFile, localStorageID, fitFileID)
        }
}

private fun startFitFilePut(
    fileRef: StorageReference,
    fileUri: Uri,
    fitFile: File,
    localStorageID: Long,
    remoteID: String,
) {
    Crashlytics.log("[FitUpload] putFile started — workout=$remoteID")
    DiagRing.log(DiagEventType.STORAGE_UPLOAD_START, "FIT file upload started",
        mapOf("workoutId" to remoteID),
    )
    DiagnosticKeys.incrementStorageUploads()
    val task: UploadTask = fileRef.putFile(fileUri)
    // Tracked so cancelPendingFitUploads can reach it. Whichever listener fires removes it again.
    activeFitUploads.add(task)
    task.addOnFailureListener { e ->
        activeFitUploads.remove(task)
        DiagnosticKeys.decrementStorageUploads()
        // Only the exception's class name goes to Crashlytics and DiagRing; the full exception is
        // logged through Timber.
        val excClass = e.javaClass.simpleName ?: "null"
        Crashlytics.log("[FitUpload] putFile failed — workout=$remoteID exc=$excClass")
        DiagRing.log(DiagEventType.STORAGE_UPLOAD_RESULT, "FIT file upload failed",
            mapOf("workoutId" to remoteID, "result" to "failure", "exc" to excClass),
        )
        Timber.e(e, "FIT file upload failed")
    }.addOnSuccessListener { _: UploadTask.TaskSnapshot? ->
        activeFitUploads.remove(task)
        DiagnosticKeys.decrementStorageUploads()
        Crashlytics.log("[FitUpload] putFile succeeded — workout=$remoteID")
        DiagRing.log(DiagEventType.STORAGE_UPLOAD_RESULT, "FIT file upload succeeded",
            mapOf("workoutId" to remoteID, "result" to "success"),
        )
        Timber.i("FIT file %s uploaded successfully local id (%s)", fitFile.name, localStorageID)
        // These completion steps match the skip path in uploadValidatedFitFile, so both outcomes
        // leave the same local state.
        ErgoApplication.setLastUploadedWorkout(remoteID)
        DefaultExecutorSupplier.getInstance().forGeneralBackgroundThreads().execute {
            WorkoutSummaryHelper.markCompletedUpload(localStorageID, remoteID)
        }
        try {
            isUpdatedWorkoutFB?.invoke(true)
        } catch (e: Throwable) {
            Timber.w(e, "[FitUpload] isUpdatedWorkoutFB invoke (putFile path) threw")
        }
    }
}

private fun getFirebaseStorage(): FirebaseStorage {
    return FirebaseStorage.getInstance("gs://your-fit-storage-bucket")
}

/**
 * Each array holds six ints in a fixed order: constancy, rhythm, recovery, stroke length, movement
 * and total. Position alone identifies each value, for example
 * {"averager":{"averageRatings":[1,2,3,4,5,6]},"hardAverager":{"averageRatings":[...]}}.
 */
fun convertDataRatingJson(
    easyConstancy: Int, easyRhythm: Int, easyRecovery: Int, easyStrokeLength: Int, easyMovement: Int, easyTotal: Int,
    hardConstancy: Int, hardRhythm: Int, hardRecovery: Int, hardStrokeLength: Int, hardMovement: Int, hardTotal: Int,
): String {
    val easyAverageInts = JSONArray().apply {
        put(easyConstancy); put(easyRhythm); put(easyRecovery)
        put(easyStrokeLength); put(easyMovement); put(easyTotal)
    }
    val hardAverageInts = JSONArray().apply {
        put(hardConstancy); put(hardRhythm); put(hardRecovery)
        put(hardStrokeLength); put(hardMovement); put(hardTotal)
    }
    return JSONObject().apply {
        put("averager", JSONObject().apply { put("averageRatings", easyAverageInts) })
        put("hardAverager", JSONObject().apply { put("averageRatings", hardAverageInts) })
    }.toString()
}

/**
 * fitFileName must exclude the extension, because ".fit" is appended here before handing off to
 * the normal upload path.
 */
fun uploadFitFileCacheWorkout(fitFileName: String, localStorageID: Long) {
    val instance = ErgoApplication.getInstance()
    val fitFile = File(FITFileTools.getFitFilesDirectory(instance?.applicationContext), "$fitFileName.fit")
    uploadFitFileFirebaseStorage(fitFile, localStorageID)
}

/**
 * Unlike uploadFitFileCacheWorkout, fileName here must already include any extension. Existence is
 * checked once for the log and again for the result.
 */
fun fileExists(fileName: String): Boolean {
    val instance = ErgoApplication.getInstance()
    val file = File(FITFileTools.getFitFilesDirectory(instance?.applicationContext), fileName)
    Timber.i(if (file.exists()) "File exists: %s" else "File does not exist: %s", file.absolutePath)
    return file.exists()
}
