/*
 * Disables a fixed set of device features on custom tablets once, using a persisted flag per
 * feature plus a master flag. Each feature whose flag is unset adds its shell commands to one
 * batch and a callback that sets its flag. The whole batch runs in a single runAsRootShellCommand
 * call. The feature flags and the master flag are written only in its success callback, so a
 * failure leaves every flag unchanged and the same features are queued again on the next call.
 * Once the master flag is set, every later call returns at the first check.
 */
package de.zalnenia.utils

import de.zalnenia.ErgoApplication
import de.zalnenia.backend.persistence.ExperimentalFeatureStorage

import timber.log.Timber

import kotlin.jvm.JvmStatic

/**
 * Centralized device optimization for custom tablets.
 * Applies only missing optimizations via root shell.
 * Each optimization is tracked individually; failures are retried next start.
 */
object DeviceOptimizer {
    private const val LOG_KEY = "DEVICE_OPT"

    /**
     * Lets Java callers invoke DeviceOptimizer.applyAllOptimizations() directly instead of going
     * through INSTANCE.
     */
    @JvmStatic
    fun applyAllOptimizations() {
        // Master flag: ALL optimizations confirmed done → skip forever.
        if (ExperimentalFeatureStorage.isAllDeviceOptimizationsApplied()) {
            Timber.i("[%s] Already applied on a previous start — skipping.", LOG_KEY)
            return
        }

        // Because this check comes after the master flag, a device that is not a custom tablet
        // never gets the master flag and repeats this check on every call.
        if (!ErgoApplication.isCustomTablet() && !ErgoApplication.isCustomSmallTablet()) {
            Timber.i("[%s] Not a custom Examplesoft tablet — skipping.", LOG_KEY)
            return
        }

        Timber.i("[%s] Evaluating device optimizations to apply…", LOG_KEY)

        // The two lists grow together: each queued feature adds its commands and exactly one flag
        // setter, which runs only if the whole batch succeeds.
        val commandsToApply = mutableListOf<String>()
        val onSuccessCallbacks = mutableListOf<() -> Unit>()

        // Collect only the optimizations not yet applied
        if (!ExperimentalFeatureStorage.isGooglePlayStoreDisabled()) {
            commandsToApply.addAll(cmdsPLAYSTORE)
            onSuccessCallbacks.add { ExperimentalFeatureStorage.setGooglePlayStoreDisable(true) }
            Timber.i("[%s] Queued: disable Google Play Store.", LOG_KEY)
        } else {
            Timber.i("[%s] Skip: Google Play Store already disabled.", LOG_KEY)
        }

        if (!ExperimentalFeatureStorage.isBatteryOptimizationDisabled()) {
            commandsToApply.addAll(cmdsBATTERY_OPTIMIZATION)
            onSuccessCallbacks.add { ExperimentalFeatureStorage.setBatteryOptimizationDisabled(true) }
            Timber.i("[%s] Queued: disable battery optimization for de.zalnenia.", LOG_KEY)
        } else {
            Timber.i("[%s] Skip: battery optimization for de.zalnenia already disabled.", LOG_KEY)
        }

        if (!ExperimentalFeatureStorage.isPlayServicesBatteryOptimizationDisabled()) {
            commandsToApply.addAll(cmdsPlayServicesBatteryOptimization)
            onSuccessCallbacks.add { ExperimentalFeatureStorage.setPlayServicesBatteryOptimizationDisabled(true) }
            Timber.i("[%s] Queued: disable battery optimization for Google Play Services.", LOG_KEY)
        } else {
            Timber.i("[%s] Skip: battery optimization for Play Services already disabled.", LOG_KEY)
        }

        // Reached when all three feature flags were set by earlier runs but the master flag was
        // not, so it is set here without any shell call.
        if (commandsToApply.isEmpty()) {
            Timber.i("[%s] Nothing to do — all flags already set; marking master flag.", LOG_KEY)
            ExperimentalFeatureStorage.setAllDeviceOptimizationsApplied(true)
            return
        }

        Timber.i("[%s] Running %d command(s): %s", LOG_KEY, commandsToApply.size, commandsToApply.joinToString("; "))

        runAsRootShellCommand(
            commandsToApply.toTypedArray(),
            false,
            { output ->
                Timber.i("[%s] Shell completed. Output: %s", LOG_KEY, output)
                // The per-feature flags are written before the master flag, so every feature flag
                // is already set by the time the master flag is.
                onSuccessCallbacks.forEach { it() }
                ExperimentalFeatureStorage.setAllDeviceOptimizationsApplied(true)
                Timber.i("[%s] All optimizations applied and persisted; master flag set.", LOG_KEY)
            },
            { error ->
                Timber.e("[%s] Failed to apply device optimizations: %s (will retry next start)", LOG_KEY, error)
            }
        )
    }
}
