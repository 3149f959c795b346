/*
 * Saves and restores the rowing screen's RowingUIConfig in two slots, a main one and a service
 * one. Each slot is kept both in UIConfigStorage, as enum names, and in Firebase Realtime Database
 * under users/<ifisUser>/uiprefs or users/<ifisUser>/uiprefsService. Loaders rebuild a config by
 * passing each stored name back through its enum's valueOf, and savers write each field's name.
 * Firebase reads use single-value listeners whose results arrive later through callbacks. Writes
 * started from the Context extensions run on Dispatchers.IO in GlobalScope, so callers cannot wait
 * for them. Every Firebase path needs a signed-in user, and all of them except
 * saveUIConfigToFirebase also check an auto-save flag.
 */
package de.zalnenia.services

import android.content.Context

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import de.zalnenia.ErgoApplication
import de.zalnenia.backend.GMSRuntimeGuard
import de.zalnenia.backend.persistence.UIConfigStorage
import de.zalnenia.backend.persistence.UnitsStorage
import de.zalnenia.frontend.activities.rowing.RowingUIConfig
import de.zalnenia.frontend.tools.TaskLoggingHandler

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Builds a config from the main slot: each stored name becomes its enum constant, and a null
 * stored value yields null for that field through the safe-call let.
 */
fun loadUIConfigFromLocalStorage(): RowingUIConfig {
    val powerUnit = UIConfigStorage.getUiConfigPower()
    val coachSetting = UIConfigStorage.getUiConfigCoach()
    val leftSmallDisplayUnit = UIConfigStorage.getUiConfigLeft()
    val bottomFragmentPreference = UIConfigStorage.getUiConfigFragment()
    val rightSmallDisplayUnit = UIConfigStorage.getUiConfigRight()
    val rightLargeDisplayUnit = UIConfigStorage.getUiConfigRightLarge()

    val rowingUIConfig = RowingUIConfig()
    // valueOf throws IllegalArgumentException for a name that matches no constant, and the
    // assignments run in order. For example, a bad coach name leaves powerUnit parsed while
    // coachSetting and the four fields after it keep RowingUIConfig()'s defaults.
    try {
        rowingUIConfig.powerUnit =
            powerUnit?.let { RowingUIConfig.PowerUnit.valueOf(it) }
        rowingUIConfig.coachSetting =
            coachSetting?.let { RowingUIConfig.CoachSetting.valueOf(it) }
        rowingUIConfig.bottomFragmentPreference =
            bottomFragmentPreference?.let { RowingUIConfig.BottomFragmentPreference.valueOf(it) }
        rowingUIConfig.leftSmallDisplayUnit =
            leftSmallDisplayUnit?.let { RowingUIConfig.LeftSmallDisplayUnit.valueOf(it) }
        rowingUIConfig.rightSmallDisplayUnit =
            rightSmallDisplayUnit?.let { RowingUIConfig.RightSmallDisplayUnit.valueOf(it) }
        rowingUIConfig.rightLargeDisplayUnit =
            rightLargeDisplayUnit?.let { RowingUIConfig.RightLargeDisplayUnit.valueOf(it) }
    } catch (e: IllegalArgumentException) {
        Timber.e("No rowing UI config exists in local storage; keeping default.")
    } catch (e: NullPointerException) {
        Timber.e("No rowing UI config exists in local storage; keeping default.")
    }
    // The config is returned even when parsing stopped early, so callers always get an object
    // rather than an exception.
    return rowingUIConfig
}

/**
 * Uses the same parsing and partial-failure rules as loadUIConfigFromLocalStorage, but reads the
 * service slot that saveUIConfigToLocalStorageEntertainmentService writes.
 */
fun loadUIConfigFromLocalStorageForService(): RowingUIConfig {
    val powerUnit = UIConfigStorage.getUiConfigServicePower()
    val coachSetting = UIConfigStorage.getUiConfigServiceCoach()
    val leftSmallDisplayUnit =

        UIConfigStorage.getUiConfigServiceLeft()
    val bottomFragmentPreference = UIConfigStorage.getUiConfigServiceFragment()
    val rightSmallDisplayUnit =
        UIConfigStorage.getUiConfigServiceRight()

    val rightLargeDisplayUnit =
        UIConfigStorage.getUiConfigServiceRightLarge()


    val rowingUIConfig = RowingUIConfig()
    try {
        rowingUIConfig.powerUnit =
            powerUnit?.let { RowingUIConfig.PowerUnit.valueOf(it) }
        rowingUIConfig.coachSetting =
            coachSetting?.let { RowingUIConfig.CoachSetting.valueOf(it) }
        rowingUIConfig.bottomFragmentPreference =
            bottomFragmentPreference?.let { RowingUIConfig.BottomFragmentPreference.valueOf(it) }
        rowingUIConfig.leftSmallDisplayUnit =
            leftSmallDisplayUnit?.let { RowingUIConfig.LeftSmallDisplayUnit.valueOf(it) }
        rowingUIConfig.rightSmallDisplayUnit =
            rightSmallDisplayUnit?.let { RowingUIConfig.RightSmallDisplayUnit.valueOf(it) }
        rowingUIConfig.rightLargeDisplayUnit =
            rightLargeDisplayUnit?.let { RowingUIConfig.RightLargeDisplayUnit.valueOf(it) }
    } catch (e: IllegalArgumentException) {
        Timber.e("No rowing UI config exists in local storage; keeping default.")
    } catch (e: NullPointerException) {
        Timber.e("No rowing UI config exists in local storage; keeping default.")
    }
    return rowingUIConfig
}

/**
 * Writes each field's enum name into the service slot synchronously on the calling thread, and
 * these names are what the service loader later feeds back to valueOf.
 */
fun saveUIConfigToLocalStorageEntertainmentService(rowingUIConfig: RowingUIConfig) {
    UIConfigStorage.setUiConfigServicePower(rowingUIConfig.powerUnit.name)
    UIConfigStorage.setUiConfigServiceCoach(rowingUIConfig.coachSetting.name)
    UIConfigStorage.setUiConfigServiceFragment(rowingUIConfig.bottomFragmentPreference.name)
    UIConfigStorage.setUiConfigServiceLeft(rowingUIConfig.leftSmallDisplayUnit.name)
    UIConfigStorage.setUiConfigServiceRight(rowingUIConfig.rightSmallDisplayUnit.name)
    UIConfigStorage.setUiConfigServiceRightLarge(rowingUIConfig.rightLargeDisplayUnit.name)
}

/**
 * Uploads the whole config to users/<ifisUser>/uiprefsService only when the UnitsStorage auto-save
 * flag is on and the user manager exists and reports a user; otherwise it returns without doing
 * anything. The write finishes asynchronously, and its outcome is only logged through
 * TaskLoggingHandler.
 */
fun saveUIConfigToFirebaseService(rowingUIConfig: RowingUIConfig?) {
    if (!UnitsStorage.getAutoSaveRowingUIConfigEnabled()) {
        return
    }
    if (ErgoApplication.getUserManager() != null) {
        if (ErgoApplication.getUserManager().isUser) {
            FirebaseDatabase.getInstance()
                .getReference(String.format("users/%s/uiprefsService", ErgoApplication.getUserManager().ifisUser))
                .setValue(rowingUIConfig)
                .addOnCompleteListener(TaskLoggingHandler("Upload Completed"))
                .addOnFailureListener(TaskLoggingHandler("Failed to upload UI config"))
        }
    }
}


/** Local storage mechanism **/

private fun writeUIConfigToLocalStorage(rowingUIConfig: RowingUIConfig) {
    // Synchronous write to the main slot; the only caller shown, saveUIConfigToLocalStorage, runs
    // it off the calling thread.
    UIConfigStorage.setUiConfigPower(rowingUIConfig.powerUnit.name)
    UIConfigStorage.setUiConfigCoach(rowingUIConfig.coachSetting.name)
    UIConfigStorage.setUiConfigFragment(rowingUIConfig.bottomFragmentPreference.name)
    UIConfigStorage.setUiConfigLeft(rowingUIConfig.leftSmallDisplayUnit.name)
    UIConfigStorage.setUiConfigRight(rowingUIConfig.rightSmallDisplayUnit.name)
    UIConfigStorage.setUiConfigRightLarge(rowingUIConfig.rightLargeDisplayUnit.name)
}

fun saveUIConfigToLocalStorage(config: RowingUIConfig) {
    // GlobalScope ties the write to no lifecycle, and this function returns before anything is
    // stored, so a load called right afterwards may still read the old names.
    GlobalScope.launch(Dispatchers.IO) {
        writeUIConfigToLocalStorage(config)
    }
}

/** Firebase mechanism **/

fun Context.loadUIConfigFromFirebase(onResult: (RowingUIConfig?) -> Unit) {
    // Reports its outcome only through onResult, which each branch below calls once: with the
    // parsed config, or with null when there is no user, auto-save is off, no data exists, the
    // snapshot does not parse or the request is cancelled. On the Firebase branches the call can
    // arrive after this function has returned.
    Timber.d("Attempting to load UI config from Firebase...")

    // The guard result is only logged, and the load continues either way.
    if (!GMSRuntimeGuard.isSafe(this)) {
        Timber.w("GMS reports unsafe; proceeding with RTDB UI config load anyway.")
    }

    val uManager = ErgoApplication.getUserManager()
    // This gate reads the user manager's own auto-save flag, while handleTrainingEnd and
    // saveUIConfigToFirebaseService read the one in UnitsStorage.
    if (uManager?.isUser == true && uManager.isAutoSaveRowingUIConfigEnabled) {
        val uiConfigPath = "users/${uManager.ifisUser}/uiprefs"
        Timber.d("UI request to Firebase path: $uiConfigPath")
        FirebaseDatabase.getInstance()
            .getReference(uiConfigPath)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    if (snapshot.exists()) {
                        // getValue maps the snapshot onto RowingUIConfig and can return null,
                        // which is reported to the caller the same way as missing data.
                        val uiConfig = snapshot.getValue(RowingUIConfig::class.java)
                        if (uiConfig != null) {
                            Timber.d("Successfully loaded UI config from Firebase.")
                            onResult(uiConfig)
                        } else {
                            Timber.e("Data snapshot existed but failed to parse into RowingUIConfig.")
                            onResult(null)
                        }
                    } else {
                        Timber.w("No UI config found at path: $uiConfigPath")
                        onResult(null)
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    Timber.e(error.toException(), "Firebase UI config request was cancelled.")
                    onResult(null)
                }
            })
    } else {
        Timber.d("User not logged in or auto-save disabled. Aborting Firebase load.")
        onResult(null)
    }
}

/**
 * Unlike saveUIConfigToFirebaseService, this checks no auto-save flag, so the config of any
 * signed-in user is written to the main path users/<ifisUser>/uiprefs.
 */
fun Context.saveUIConfigToFirebase(config: RowingUIConfig) {
    val uManager = ErgoApplication.getUserManager()
    if (uManager?.isUser == true) {
        if (!GMSRuntimeGuard.isSafe(this)) {
            Timber.w("GMS reports unsafe; proceeding with RTDB UI config save anyway.")
        }
        GlobalScope.launch(Dispatchers.IO) {
            // The try catches only exceptions raised while building and starting the request; a
            // write that fails later reaches the failure listener instead.
            try {
                val uiConfigPath = "users/${uManager.ifisUser}/uiprefs"
                FirebaseDatabase.getInstance()
                    .getReference(uiConfigPath)
                    .setValue(config)
                    .addOnSuccessListener { Timber.d("UI config successfully saved to Firebase.") }
                    .addOnFailureListener { e -> Timber.e(e, "Failed to save UI config to Firebase.") }
            } catch (e: Exception) {
                Timber.e(e, "An exception occurred while attempting to save UI config to Firebase.")
            }
        }
    } else {
        Timber.d("User not logged in. Cannot save UI config to Firebase.")
    }
}

/**
 * HIGH-LEVEL ACTIONS
 */

/**
 * Executes the correct save actions based on the user's state and settings when a workout ends.
 */
fun Context.handleTrainingEnd(config: RowingUIConfig) {
    val uManager = ErgoApplication.getUserManager()

    // The local and remote saves are decided separately. The local copy needs the UnitsStorage
    // auto-save flag, while the Firebase copy needs only a signed-in user, so a user with
    // auto-save off still gets a remote save.
    if (UnitsStorage.getAutoSaveRowingUIConfigEnabled()) {
        saveUIConfigToLocalStorage(config)
    }

    if (uManager?.isUser == true) {
        saveUIConfigToFirebase(config)
    }
}


/**
 * Loads the UI config from Firebase and provides it via the `uiConfig` callback.
 */
fun loadUIConfigFromFirebaseService(uiConfig: ((RowingUIConfig) -> Unit)?) {
    // Reads the service path and calls back only on success. If the user checks fail, the path is
    // empty, the snapshot does not parse or the request is cancelled, uiConfig is never invoked.
    // With a null uiConfig the load produces only logs.
    Timber.d("UI request to Firebase.....")
    if (ErgoApplication.getUserManager() != null) {
        // The auto-save flag is checked before the user check, and both must pass before any
        // request is sent.
        if (ErgoApplication.getUserManager().isAutoSaveRowingUIConfigEnabled) {
            Timber.d("UI request to Firebase.....1st passed")
            if (ErgoApplication.getUserManager() != null) {
                if (ErgoApplication.getUserManager().isUser) {
                    Timber.d("UI request to Firebase.....1st passed...2nd passed")
                    FirebaseDatabase.getInstance()
                        .getReference(
                            String.format(
                                "users/%s/uiprefsService",
                                ErgoApplication.getUserManager().ifisUser
                            )
                        )
                        .addListenerForSingleValueEvent(object : ValueEventListener {
                            override fun onDataChange(snapshot: DataSnapshot) {
                                Timber.d("UI request to Firebase.....1st passed...2nd passed....checking 3rd....")
                                if (snapshot.exists()) {
                                    Timber.d("UI request to Firebase.....1st passed...2nd passed....checking 3rd....DATA FOUND")
                                    val rowingUIConfig = snapshot.getValue(RowingUIConfig::class.java)
                                    if (rowingUIConfig != null) {
                                        uiConfig?.invoke(rowingUIConfig)
                                    }
                                } else return
                            }

                            override fun onCancelled(firebaseError: DatabaseError) {
                                try {
                                    // The error is only logged, and the caller gets no callback.
                                    Timber.e("Error requesting UIConfig from Firebase %s - Details %s", firebaseError.message, firebaseError.details)
                                } catch (e: Exception) {
                                    Timber.e(e)
                                }
                            }
                        })
                }
            }
        }
    }
}
