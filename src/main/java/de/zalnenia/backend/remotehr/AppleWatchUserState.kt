/*
 * Reads and writes the per-user Apple Watch document at users/{id}/config/apple and turns its
 * fields into an AppleWatchState. getStateOnce does a single read, addListener follows live
 * changes, and fromSnapshot takes a snapshot the caller already holds; all three go through
 * parseConfigApple. A blank user id, a missing document or a read error each give a state with its
 * flags false. setShouldStartSyncWorkout merge-writes that one field, after a per-user debounce
 * kept in a shared concurrent map and after asking the connectivity manager and Firestore to go
 * online.
 */
package de.zalnenia.backend.remotehr

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.SetOptions

import de.zalnenia.backend.network.FirebaseConnectivityManager

import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap

import timber.log.Timber

/**
 * Firestore access for Apple Watch.
 *
 * Document: `users/{userId}/config/apple`
 *
 * Derived flags:
 * - [AppleWatchState.isAppleWatchActive] = isAppleWatchActive && lastActiveAt within last [INACTIVE_AFTER_MONTHS] months
 * - [AppleWatchState.hideBecauseTooOld] = lastActiveAt older than 8 months
 * - [AppleWatchState.shouldStartSyncWorkout] = raw `shouldStartSyncWorkout` field
 */
object AppleWatchUserState {

    /**
     * Holds the last value sent for a user and the wall-clock time it was sent;
     * setShouldStartSyncWorkout compares against it to drop repeats.
     */
    private data class ShouldSyncWrite(val value: Boolean, val atMs: Long)

    /**
     * Keyed by user id and shared by all callers and threads; entries are overwritten on each
     * accepted write and never removed.
     */
    private val lastShouldSyncWriteByUid = ConcurrentHashMap<String, ShouldSyncWrite>()
    /**
     * Window in milliseconds. For example, true written at t=1000 and true again at t=1300 is
     * skipped (300 < 400), while the same write at t=1400 goes through.
     */
    private const val SHOULD_SYNC_WRITE_DEBOUNCE_MS = 400L

    /**
     * Returns false for a null snapshot or a missing or non-string status; the compare ignores
     * case, so "Connected" also counts.
     */
    fun isStatusConnected(snapshot: DocumentSnapshot?): Boolean {
        val status = snapshot?.getString(FIELD_STATUS) ?: return false
        return STATUS_CONNECTED.equals(status, ignoreCase = true)
    }

    /**
     * Show Apple Watch in Connected Devices when
     * `status == connected` or `isAppleWatchConnected == true`.
     */
    fun isAvailableForDeviceList(snapshot: DocumentSnapshot?): Boolean {
        if (snapshot == null || !snapshot.exists()) return false
        // The status check comes first; isAppleWatchConnected is only a fallback, and only a
        // stored true counts, so null or false leaves the row hidden.
        if (isStatusConnected(snapshot)) return true
        return snapshot.getBoolean(FIELD_IS_APPLE_WATCH_CONNECTED) == true
    }

    /**
     * A null timestamp counts as recent, so a document without lastActiveAt is never marked too
     * old. The cutoff is now minus INACTIVE_AFTER_MONTHS calendar months in the default time zone,
     * and a time exactly on the cutoff still counts as recent.
     */
    private fun isWithinLast8Months(lastActiveAt: Timestamp?): Boolean {
        if (lastActiveAt == null) return true
        val cutoff = Calendar.getInstance().apply {
            add(Calendar.MONTH, -INACTIVE_AFTER_MONTHS)
        }.timeInMillis
        return lastActiveAt.toDate().time >= cutoff
    }

    /**
     * Used only to build log text; a null id appears as "?".
     */
    private fun firestorePath(userId: String?): String =
        "$COLLECTION_USERS/${userId ?: "?"}/$COLLECTION_CONFIG/$DOC_APPLE"

    /**
     * Each branch returns a state and none throws on absent fields, because each boolean read
     * compared with == true turns null into false.
     */
    internal fun parseConfigApple(
        source: String,
        userId: String?,
        snapshot: DocumentSnapshot?
    ): AppleWatchState {
        val path = firestorePath(userId)
        val snap = snapshot
        if (snap == null) {
            Timber.w("[$TAG] $source uid=$userId path=$path → snapshot is NULL")
            return AppleWatchState(
                hasAppleWatchPushToken = false,
                isAppleWatchActive = false,
                shouldStartSyncWorkout = false
            )
        }
        // For a missing document it also starts an async read of the user root, only to log a
        // hint; the returned state does not wait for that read.
        if (!snap.exists()) {
            Timber.w("[$TAG] $source uid=$userId path=$path → document DOES NOT EXIST")
            logUserRootTokenHint(userId, source)
            return AppleWatchState(
                hasAppleWatchPushToken = false,
                isAppleWatchActive = false,
                shouldStartSyncWorkout = false
            )
        }

        val statusRaw = snap.getString(FIELD_STATUS)
        val statusConnected = isStatusConnected(snap)
        val isConnectedRaw = snap.getBoolean(FIELD_IS_APPLE_WATCH_CONNECTED) == true
        val availableForList = isAvailableForDeviceList(snap)
        val isActiveRaw = snap.getBoolean(FIELD_IS_APPLE_WATCH_ACTIVE) == true
        val shouldSync = snap.getBoolean(FIELD_SHOULD_START_SYNC_WORKOUT) == true
        val lastActiveAt = snap.getTimestamp(FIELD_LAST_ACTIVE_AT)
        // Example: lastActiveAt nine months ago with isAppleWatchActive true gives isActiveRecent
        // false, hide true and isActive false. With lastActiveAt null, hide is false and isActive
        // equals the raw flag.
        val isActiveRecent = isWithinLast8Months(lastActiveAt)
        val hide = lastActiveAt != null && !isActiveRecent
        val isActive = isActiveRaw && isActiveRecent && !hide

        Timber.i("[$TAG] ── Firestore $source ──")
        Timber.i("[$TAG]   path: $path")
        Timber.i("[$TAG]   uid: $userId")
        Timber.i("[$TAG]   exists: true")
        Timber.i("[$TAG]   RAW fields from Firebase:")
        Timber.i("[$TAG]     status = \"${statusRaw ?: "<null>"}\"")
        Timber.i("[$TAG]     isAppleWatchActive = $isActiveRaw")
        Timber.i("[$TAG]     isAppleWatchConnected = $isConnectedRaw")
        Timber.i("[$TAG]     shouldStartSyncWorkout = $shouldSync")
        Timber.i("[$TAG]     lastActiveAt = ${lastActiveAt?.toDate() ?: "<null>"}")
        // Logs every stored field not already printed above, so unexpected keys show up in the
        // diagnostics.
        snap.data?.forEach { (key, value) ->
            if (key !in setOf(
                    FIELD_STATUS,
                    FIELD_IS_APPLE_WATCH_ACTIVE,
                    FIELD_IS_APPLE_WATCH_CONNECTED,
                    FIELD_SHOULD_START_SYNC_WORKOUT,
                    FIELD_LAST_ACTIVE_AT
                )
            ) {
                Timber.i("[$TAG]     (extra) $key = $value")
            }
        }
        Timber.i("[$TAG]   DERIVED (app logic):")
        Timber.i("[$TAG]     statusConnected (= status==\"connected\") = $statusConnected")
        Timber.i("[$TAG]     isAppleWatchConnected (raw) = $isConnectedRaw")
        Timber.i("[$TAG]     availableForList (= statusConnected OR isAppleWatchConnected) = $availableForList")
        Timber.i("[$TAG]     within8Months = $isActiveRecent  hideBecauseTooOld = $hide")
        Timber.i("[$TAG]     isAppleWatchActive (computed for UI) = $isActive")
        Timber.i("[$TAG]   → show Apple Watch ROW in list: ${if (availableForList) "YES" else "NO"}")
        if (!availableForList) {
            if (statusRaw.isNullOrBlank()) {
                Timber.w("[$TAG]   FIX: set users/$userId/config/apple field status=\"connected\" in Firestore")
            }
        }
        Timber.i("[$TAG]   → tap connects immediately: ${if (isActive) "YES" else "NO (wake watch via shouldStartSyncWorkout)"}")

        // hasAppleWatchPushToken is filled from list availability, not from any token field.
        return AppleWatchState(
            hasAppleWatchPushToken = availableForList,
            isAppleWatchActive = isActive,
            shouldStartSyncWorkout = shouldSync,
            hideBecauseTooOld = hide
        )
    }

    /** Same parsing as [addListener]. */
    fun fromSnapshot(userId: String?, snapshot: DocumentSnapshot?): AppleWatchState =
        parseConfigApple("hrSource", userId, snapshot)

    /**
     * Fire-and-forget read of users/{id}, used only for logging; a present token is shown only by
     * its first 12 characters.
     */
    private fun logUserRootTokenHint(userId: String?, source: String) {
        if (userId.isNullOrBlank()) return
        FirebaseFirestore.getInstance()
            .collection(COLLECTION_USERS)
            .document(userId)
            .get()
            .addOnSuccessListener { root ->
                val token = root.getString("appleWatchPushToken")
                Timber.w(
                    "[$TAG] $source config/apple missing but users/$userId exists=" +
                        "${root.exists()} appleWatchPushToken=" +
                        (if (token.isNullOrBlank()) "<empty>" else "present (${token.take(12)}…)")
                )
                if (!token.isNullOrBlank()) {
                    Timber.w("[$TAG]   NOTE: list visibility uses config/apple.status only, NOT root appleWatchPushToken")
                }
            }
    }

    /**
     * onState is called once: synchronously when the id is blank, otherwise from the Firestore
     * success or failure callback.
     */
    fun getStateOnce(userId: String?, onState: (AppleWatchState) -> Unit) {
        Timber.i("[$TAG] getStateOnce called uid=${userId ?: "<null>"}")
        if (userId.isNullOrBlank()) {
            Timber.w("[$TAG] getStateOnce ABORT: userId is null/blank — no Firestore read")
            // Leaves shouldStartSyncWorkout and the other fields at AppleWatchState's defaults.
            onState(
                AppleWatchState(
                    hasAppleWatchPushToken = false,
                    isAppleWatchActive = false
                )
            )
            return
        }
        val path = firestorePath(userId)
        Timber.d("[$TAG] getStateOnce fetching $path …")
        FirebaseFirestore.getInstance()
            .collection(COLLECTION_USERS)
            .document(userId)
            .collection(COLLECTION_CONFIG)
            .document(DOC_APPLE)
            .get()
            .addOnSuccessListener { snapshot ->
                onState(parseConfigApple("getStateOnce", userId, snapshot))
            }
            .addOnFailureListener { e ->
                Timber.e(e, "[$TAG] getStateOnce FAILED path=$path")
                onState(
                    AppleWatchState(
                        hasAppleWatchPushToken = false,
                        isAppleWatchActive = false,
                        shouldStartSyncWorkout = false
                    )
                )
            }
    }

    /**
     * The caller owns the returned registration and must call remove() to stop updates; for a
     * blank id, onState fires once and nothing is attached.
     */
    fun addListener(
        userId: String?,
        onState: (AppleWatchState) -> Unit
    ): ListenerRegistration {
        Timber.i("[$TAG] addListener register uid=${userId ?: "<null>"}")
        if (userId.isNullOrBlank()) {
            Timber.w("[$TAG] addListener ABORT: userId null/blank")
            onState(
                AppleWatchState(
                    hasAppleWatchPushToken = false,
                    isAppleWatchActive = false
                )
            )
            return NoOpListenerRegistration
        }
        val path = firestorePath(userId)
        return FirebaseFirestore.getInstance()
            .collection(COLLECTION_USERS)
            .document(userId)
            .collection(COLLECTION_CONFIG)
            .document(DOC_APPLE)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    // Permission denied is logged at debug level and other errors as errors; both
                    // then push a state with its flags false.
                    if (error.code == FirebaseFirestoreException.Code.PERMISSION_DENIED) {
                        Timber.d("[$TAG] addListener perm-denied (expected after sign-out) path=$path")
                    } else {
                        Timber.e(error, "[$TAG] addListener ERROR path=$path")
                    }
                    onState(AppleWatchState(false, false, false))
                    return@addSnapshotListener
                }
                // The cache flag is only logged; cached and server snapshots are parsed the same
                // way.
                val fromCache = snapshot?.metadata?.isFromCache ?: false
                Timber.d("[$TAG] addListener snapshot fromCache=$fromCache path=$path")
                onState(parseConfigApple("addListener", userId, snapshot))
            }
    }

    /**
     * Writes `shouldStartSyncWorkout`, skipping identical writes within the debounce window.
     * Makes sure [FirebaseConnectivityManager] and Firestore are online before the write.
     */
    fun setShouldStartSyncWorkout(userId: String?, value: Boolean) {
        if (userId.isNullOrBlank()) {
            Timber.w("[$TAG] setShouldStartSyncWorkout ABORT: userId is null/blank value=$value")
            return
        }
        val nowMs = System.currentTimeMillis()
        val last = lastShouldSyncWriteByUid[userId]
        if (last != null && last.value == value && nowMs - last.atMs < SHOULD_SYNC_WRITE_DEBOUNCE_MS) {
            Timber.d("[$TAG] setShouldStartSyncWorkout debounced uid=$userId value=$value")
            return
        }
        lastShouldSyncWriteByUid[userId] = ShouldSyncWrite(value, nowMs)

        val firebaseMgr = FirebaseConnectivityManager.getInstance()
        // Taken before ensureOnline so the log can show both the earlier and the current online
        // state.
        val wasOnline = firebaseMgr.isOnline()
        firebaseMgr.ensureOnline("apple-watch-sync")
        Timber.i(
            "[$TAG] setShouldStartSyncWorkout uid=$userId value=$value firebaseWasOnline=$wasOnline now=${firebaseMgr.isOnline()} lastReason=${firebaseMgr.lastReason()}"
        )

        val db = FirebaseFirestore.getInstance()
        val ref = db
            .collection(COLLECTION_USERS)
            .document(userId)
            .collection(COLLECTION_CONFIG)
            .document(DOC_APPLE)

        // The write is issued inside the enableNetwork completion and runs even when enabling
        // fails.
        db.enableNetwork().addOnCompleteListener { enableTask ->
            if (!enableTask.isSuccessful) {
                Timber.w(enableTask.exception, "[$TAG] enableNetwork before set failed — trying set anyway")
            }
            // Merge keeps the document's other fields and creates the document if it is absent.
            ref.set(mapOf(FIELD_SHOULD_START_SYNC_WORKOUT to value), SetOptions.merge())
                .addOnSuccessListener {
                    Timber.i("[$TAG] setShouldStartSyncWorkout Firestore OK uid=$userId value=$value")
                }
                .addOnFailureListener { e ->
                    Timber.w(e, "[$TAG] setShouldStartSyncWorkout Firestore FAILED uid=$userId value=$value")
                }
        }
    }

    /**
     * Returned when no Firestore listener was attached, so callers can always call remove(); its
     * remove does nothing.
     */
    private object NoOpListenerRegistration : ListenerRegistration {
        override fun remove() = Unit
    }
}
