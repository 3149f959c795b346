/*
 * Shared names for the Firestore path users/{id}/config/apple, its field keys, the connected
 * status value, the eight-month inactivity limit and the log tag used by AppleWatchUserState.
 */
package de.zalnenia.backend.remotehr

internal const val COLLECTION_USERS = "users"

internal const val COLLECTION_CONFIG = "config"

internal const val DOC_APPLE = "apple"

internal const val FIELD_STATUS = "status"

internal const val FIELD_IS_APPLE_WATCH_CONNECTED = "isAppleWatchConnected"

internal const val FIELD_IS_APPLE_WATCH_ACTIVE = "isAppleWatchActive"

internal const val FIELD_SHOULD_START_SYNC_WORKOUT = "shouldStartSyncWorkout"

internal const val FIELD_LAST_ACTIVE_AT = "lastActiveAt"

internal const val STATUS_CONNECTED = "connected"

/** Inactive after this many months without update. */
internal const val INACTIVE_AFTER_MONTHS = 8

internal const val TAG = "AW-Diag"
