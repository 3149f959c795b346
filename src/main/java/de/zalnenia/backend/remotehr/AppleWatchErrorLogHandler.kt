/*
 * Turns the error logs in a config document snapshot into at most one user notification, then
 * deletes the logs it read from Firestore. handleSnapshot wraps the work so that any exception is
 * only logged. The unsafe path checks its input, picks the entry with the newest timestamp, and
 * tests it against a 30-second freshness window before possibly notifying and then clearing.
 * lastNotifiedTimestamp persists across calls, so one log timestamp notifies only once until reset
 * clears it.
 */
package de.zalnenia.backend.remotehr

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import de.zalnenia.ErgoApplication
import de.zalnenia.R
import de.zalnenia.frontend.custumviews.SettingsNotification
import timber.log.Timber
import java.time.OffsetDateTime
import java.time.format.DateTimeParseException

private const val FIELD_ERROR_LOGS = "errorLogs"

private const val KEY_TIMESTAMP = "timestamp"

private const val KEY_ERROR = "error"

private const val ERROR_ANOTHER_WORKOUT_SESSION_STARTED = "ERROR_ANOTHER_WORKOUT_SESSION_STARTED"

/**
 * An entry is fresh when its timestamp lies less than this many milliseconds before now; for
 * example, logged 12 s ago gives ageMs 12000, which is fresh.
 */
private const val FRESH_WINDOW_MS = 30_000L

/**
 * Reads errorLogs from the doc snapshot, notifies the user on a fresh cross-app workout hijack,
 * then clears the entries.
 */
object AppleWatchErrorLogHandler {

    /**
     * Volatile, so a write from one thread, such as reset, is visible to snapshot handling on
     * another.
     */
    @Volatile
    private var lastNotifiedTimestamp: String? = null

    fun handleSnapshot(userId: String?, snapshot: DocumentSnapshot?) {
        try {
            handleSnapshotUnsafe(userId, snapshot)
        } catch (e: Exception) {
            Timber.w(e, "[%s] errorLogs handling failed", TAG)
        }
    }

    private fun handleSnapshotUnsafe(userId: String?, snapshot: DocumentSnapshot?) {
        if (userId.isNullOrBlank() || snapshot == null || !snapshot.exists()) return

        // A missing field or a non-list value ends handling without clearing anything.
        val logs = snapshot.get(FIELD_ERROR_LOGS) as? List<*> ?: return
        val entries = logs.filterNotNull().ifEmpty { return }

        Timber.i("[%s] errorLogs older reasons before clear: %s", TAG, entries)

        // Pick the entry with the newest parseable timestamp; the first one wins on ties.
        val latestEntry = entries
            .mapNotNull { it as? Map<*, *> }
            .mapNotNull { entry ->
                val ts = entry[KEY_TIMESTAMP] as? String ?: return@mapNotNull null
                val epoch = parseIsoMs(ts) ?: return@mapNotNull null
                // Builds ((ts, epoch), reason) and keeps the original string, so the dedup check
                // compares the exact stored text.
                ts to epoch to (entry[KEY_ERROR] as? String)
            }
            .maxByOrNull { (tsEpoch) -> tsEpoch.second }

        val (latestTsEpoch, latestReason) = latestEntry ?: (null to null)
        // With no usable entry, latestIso is null, so isFresh is false whatever ageMs holds.
        val (latestIso, latestEpoch) = latestTsEpoch ?: (null to Long.MIN_VALUE)
        val ageMs = System.currentTimeMillis() - latestEpoch
        val isFresh = latestIso != null && ageMs < FRESH_WINDOW_MS

        // Notifies only when the entry is fresh, carries the hijack reason and has a timestamp
        // that has not already been notified.
        if (isFresh && latestReason == ERROR_ANOTHER_WORKOUT_SESSION_STARTED && latestIso != lastNotifiedTimestamp) {
            lastNotifiedTimestamp = latestIso
            Timber.i("[%s] errorLogs hijack detected ageMs=%d — notifying user", TAG, ageMs)
            showHijackNotification()
        } else {
            Timber.i(
                "[%s] errorLogs no notification: latest error=%s ageMs=%d fresh=%b",
                TAG,
                latestReason,
                ageMs,
                isFresh
            )
        }

        // Runs whether or not a notification fired, so every non-null entry read here is removed,
        // including unparseable ones.
        clearEntries(userId, entries)
    }

    private fun clearEntries(userId: String, entries: List<Any>) {
        // arrayRemove deletes only elements equal to the given values, so entries appended after
        // this snapshot stay in the array.
        FirebaseFirestore.getInstance()
            .collection(COLLECTION_USERS).document(userId)
            .collection(COLLECTION_CONFIG).document(DOC_APPLE)
            .update(FIELD_ERROR_LOGS, FieldValue.arrayRemove(*entries.toTypedArray()))
            .addOnSuccessListener { Timber.i("[%s] errorLogs cleared (%d entries)", TAG, entries.size) }
            .addOnFailureListener { e -> Timber.w(e, "[%s] errorLogs clear FAILED", TAG) }
    }

    private fun showHijackNotification() {
        // Without an application instance nothing is shown, yet the timestamp has already been
        // recorded as notified.
        val app = ErgoApplication.getInstance() ?: return
        try {
            SettingsNotification.makeText(
                app.applicationContext,
                app.getString(R.string.apple_watch_hijack_title),
                app.getString(R.string.apple_watch_hijack_body),
                R.drawable.icon_info_black,
                15000L, // 15s
                true
            )
        } catch (e: Exception) {
            Timber.w(e, "[%s] hijack notification failed", TAG)
        }
    }

    /**
     * Returns null for blank or unparseable input, which drops that entry from the newest-entry
     * choice.
     */
    private fun parseIsoMs(iso: String?): Long? {
        if (iso.isNullOrBlank()) return null
        return try {
            OffsetDateTime.parse(iso).toInstant().toEpochMilli()
        } catch (e: DateTimeParseException) {
            Timber.w("[%s] errorLogs unparseable timestamp: %s", TAG, iso)
            null
        }
    }

    /**
     * Clears the dedup memory so that a later fresh hijack entry notifies even if its timestamp
     * was seen before.
     */
    fun reset() {
        lastNotifiedTimestamp = null
    }
}
