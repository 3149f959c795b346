/*
 * Provides top-level actions for the in-workout menu: stepping resistance up or down, and opening
 * entertainment apps. Each resistance step goes through the hardware's resistance authority and
 * then turns automatic stepping off. The app launchers start the app in a new task and record the
 * source in clickCameFrom. For YouTube, Prime Video and Kinomap, some failures lead to installing
 * a bundled APK, while Netflix failures are only logged.
 */
package de.zalnenia.services

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import de.zalnenia.ErgoApplication
import de.zalnenia.R
import de.zalnenia.frontend.activities.videoGallery.clickCameFrom
import de.zalnenia.frontend.activities.videoGallery.installApplicationViaName
import de.zalnenia.frontend.activities.videoGallery.getApkFile
import de.zalnenia.frontend.activities.videoGallery.showAppNotInstalledToast
import timber.log.Timber

/**Handles the interactivity of the resistance change buttons on the in workout menu.*/
fun increaseResistance() {
    ErgoApplication.getHardware().resistanceAuthority.discreteStepUp()
    //A manual change turns off automatic resistance stepping
    ErgoApplication.getDynamicResistanceController().setAutomaticResistanceStepping(false)
}

/**
 * Mirrors increaseResistance, stepping down instead of up.
 */
fun reduceResistance() {
    ErgoApplication.getHardware().resistanceAuthority.discreteStepDown()
    //A manual change turns off automatic resistance stepping
    ErgoApplication.getDynamicResistanceController().setAutomaticResistanceStepping(false)
}

fun youtubeClick(_context: Context? = null) {
    // A null context makes the call a no-op.
    val context = _context ?: return

    try {
        // Limits the channel URL to the YouTube package; the variable is nullable so the launch
        // intent below can replace it.
        var youtubeIntent: Intent? = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(context.getString(R.string.youtube_channel_url))
            setPackage("com.google.android.youtube")
        }

        // resolveActivity returns null when no installed activity matches the intent, including
        // its package restriction.
        val canResolve = context.packageManager.resolveActivity(youtubeIntent!!, 0) != null

        if (!canResolve) {
            // Fallback: just open YouTube app
            youtubeIntent = context.packageManager.getLaunchIntentForPackage("com.google.android.youtube")
        }

        // Reached when neither the URL intent resolves nor a launch intent exists; only a toast is
        // shown, with no install attempt.
        if (youtubeIntent == null) {
            Timber.w("YouTube not installed; showing toast")
            context.showAppNotInstalledToast()
            return
        }

        try {
            // Set before startActivity, so it keeps the YouTube label even if the launch throws.
            clickCameFrom = context.getString(R.string.youtube)
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            youtubeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(youtubeIntent)
        } catch (e: ActivityNotFoundException) {
            Timber.e(e, "YouTube launch failed unexpectedly")
            context.showAppNotInstalledToast()
        }
    } catch (e: Exception) {
        Timber.e(e, "Unexpected error launching YouTube")
        // Attempt APK install

        try {
            // Only ActivityNotFoundException from the installer is caught; any other exception
            // propagates to the caller.
            installApplicationViaName(getApkFile("/youtubeApk", "youtube.apk"), context, "youtube")
        } catch (e: ActivityNotFoundException) {
            Timber.e(e)
        }
    }
}

fun amazonClick(_context: Context? = null) {
    val context = _context ?: return
    try {
        // The result is null when the package is not installed or has no launcher activity.
        val launchIntent = context.packageManager.getLaunchIntentForPackage("com.amazon.avod.thirdpartyclient")

        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Set before startActivity, so a failed launch still leaves the Amazon label.
            clickCameFrom = context.getString(R.string.amazon)
            context.startActivity(launchIntent)
        } else {
            // If null, the package isn't actually installed
            throw ActivityNotFoundException("Package not found: com.amazon.avod.thirdpartyclient")
        }
    } catch (exception: Exception) {
        // This handler covers both the thrown missing-package case and startActivity failures, and
        // both lead to an install attempt.
        Timber.e(exception, "Could not launch Amazon Prime Video")

        try {
            installApplicationViaName(getApkFile("/amazonApk", "amazon.apk"), context, "amazon")
        } catch (e: ActivityNotFoundException) {
            Timber.e(e, "Could not install Amazon APK")
        }
    }
}

/**
 * A null context does not return early here: the launch and the clickCameFrom update are both
 * skipped through safe calls.
 */
fun netflixClick(context: Context? = null) {
    try {
        // Targets one Netflix activity by class name with a search action, without first checking
        // that the package exists.
        val intent = Intent(Intent.ACTION_SEARCH).apply {
            setClassName(
                "com.netflix.mediaclient",
                "com.netflix.mediaclient.ui.launch.UIWebViewActivity"
            )
        }

        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context?.startActivity(intent)
            // Runs only after startActivity returns, so a failed launch leaves clickCameFrom
            // unchanged.
            context?.let {
                clickCameFrom = it.getString(R.string.netflix)
            }
        } catch (exception: Exception) {
            // Every launch failure, including a missing app, is caught and logged here, so Netflix
            // has no install fallback.
            Timber.e(exception)
        }
    } catch (exception: ActivityNotFoundException) {
        Timber.e(exception)
    }
}

/** Launches the embedded Kinomap app. */
fun kinomapClicked(_context: Context? = null) {
    // A null context makes the call a no-op.
    val context = _context ?: return

    try {
        // A null packageManager or a missing launch intent both become ActivityNotFoundException,
        // which sends control to the install fallback below.
        val embeddedIntent = context.packageManager?.getLaunchIntentForPackage("com.kinomap.training.embedded")
            ?: throw ActivityNotFoundException("Package not found: com.kinomap.training.embedded")
        // Exceptions from startActivity are only logged here and do not trigger an install.
        try {
            embeddedIntent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(embeddedIntent)
            // Set only after a successful start.
            clickCameFrom = context.getString(R.string.kinoMap)
        } catch (e: Exception) { // catches any other runtime exceptions
            Timber.e(e)
        }
    } catch (e: ActivityNotFoundException) {
        Timber.e(e)

        // fallback: install the APK when the launch intent lookup fails
        try {
            // Tries to install the bundled Kinomap APK; only ActivityNotFoundException from the
            // installer is caught.
            installApplicationViaName(getApkFile("/kinomapEmbeddedApk", "kinomap_embedded.apk"), context, "kinomap")
        } catch (e: ActivityNotFoundException) {
            Timber.e(e)
        }
    }
}
