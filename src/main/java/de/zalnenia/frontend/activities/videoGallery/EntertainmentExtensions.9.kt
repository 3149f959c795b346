package de.zalnenia.frontend.activities.videoGallery

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.content.FileProvider
import de.zalnenia.utils.deleteRecursive
import de.zalnenia.utils.runAsRootShellCommand
import java.io.File
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.ZipFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Callback that toggles the installation progress overlay.
 */
@JvmField
var showInstallingProgress: ((Boolean) -> Unit)? = null

/**
 * Whether the back button is clickable; reset to true when an install ends.
 */
@JvmField
var backBtnClickable: Boolean = true

/**
 * Generic install flow for an already-downloaded Entertainment artifact.
 *
 * The download link is used as a source signal to detect split bundles (`.xapk`, `.apks`, `.apkm`).
 * If the link identifies a bundle, or if the downloaded file contains APK entries
 * (i.e. it's a zip archive of APKs), it is installed via root `pm install-multiple`.
 * Otherwise the single APK is installed via the package-archive intent.
 */
fun Context.installXapkArtifact(
    file: File,
    downloadLink: String?,
    appName: String,
    logLabel: String,
    installFailedRes: Int,
    installRequestCode: Int
) {
    val appTitle = "$logLabel Mediathek"
    val linkPath = (downloadLink ?: "").substringBefore('?').substringBefore('#')
    val isBundleLink = linkPath.endsWith(".xapk", ignoreCase = true) ||
            linkPath.endsWith(".apks", ignoreCase = true) ||
            linkPath.endsWith(".apkm", ignoreCase = true)

    // Collect the APK entries inside the artifact; a non-empty list marks a bundle
    val innerApks = try {
        ZipFile(file).use { zf ->
            Collections.list(zf.entries())
                .filter { !it.isDirectory && it.name.endsWith(".apk", ignoreCase = true) }
                .map { it.name }
        }
    } catch (e: Exception) {
        Timber.e(e, "%s: could not read artifact as zip", logLabel)
        emptyList()
    }
    val isSingleApk = !isBundleLink && innerApks.isEmpty()

    Timber.i("%s artifact type | url=%s | isBundleUrl=%s | innerApks=%d -> %s",
        logLabel, linkPath, isBundleLink, innerApks.size, if (isSingleApk) "single APK" else "XAPK bundle")

    if (isSingleApk) {
        Timber.i("%s artifact is a single APK - using intent installer", logLabel)
        installUpdatedApps(file, this, appName, false) { isError, msg ->
            if (isError) {
                Timber.e("Error occurred while installing %s (single APK)", appTitle)
                showNotificationOnError(this@installXapkArtifact, msg)
            }
        }
        return
    }

    Timber.i("%s artifact is an XAPK bundle - root install-multiple", logLabel)
    val appContext = applicationContext
    showInstallingProgress?.invoke(true)

    val completed = AtomicBoolean(false)
    val mainHandler = Handler(Looper.getMainLooper())

    val fail = {
        showInstallingProgress?.invoke(false)
        backBtnClickable = true
        showNotificationOnError(appContext, appContext.getString(installFailedRes))
    }

    val timeoutRunnable = Runnable {
        if (completed.compareAndSet(false, true)) {
            Timber.e("%s install timed out after %d ms", appTitle, 120000L)
            fail()
        }
    }
    mainHandler.postDelayed(timeoutRunnable, 120000L)

    CoroutineScope(Dispatchers.IO).launch {
        val ok = extractAndRootInstallSplits(file, logLabel)
        withContext(Dispatchers.Main) {
            if (completed.compareAndSet(false, true)) {
                mainHandler.removeCallbacks(timeoutRunnable)
                if (ok) {
                    Timber.i("%s installed successfully via root install-multiple | requestCode=%d", appTitle, installRequestCode)
                    showInstallingProgress?.invoke(false)
                    backBtnClickable = true
                } else {
                    fail()
                }
            } else {
                // Timeout already fired; clear internal flags but don't re-notify
                Timber.w("%s install callback fired after timeout - clearing flags", appTitle)
                backBtnClickable = true
            }
        }
    }
}

/** Extracts split APKs from a bundle and installs them via a single root pm session. */
private fun extractAndRootInstallSplits(bundle: File, logLabel: String): Boolean {
    val splitsDir = File(bundle.parentFile, "${logLabel.lowercase()}_splits")
    if (splitsDir.exists()) splitsDir.deleteRecursive()
    splitsDir.mkdirs()
    val apks = ArrayList<File>()
    try {
        ZipFile(bundle).use { zip ->
            Collections.list(zip.entries()).forEach { entry ->
                if (!entry.isDirectory && entry.name.endsWith(".apk", ignoreCase = true)) {
                    val out = File(splitsDir, File(entry.name).name)
                    zip.getInputStream(entry).use { input ->
                        out.outputStream().use { output -> input.copyTo(output) }
                    }
                    apks.add(out)
                }
            }
        }
    } catch (e: Exception) {
        Timber.e(e, "%s: failed to extract splits", logLabel)
        return false
    }
    if (apks.isEmpty()) {
        Timber.e("%s: no split APKs found in bundle", logLabel)
        return false
    }
    return rootInstallMultiple(apks)
}

private fun rootInstallMultiple(splits: List<File>): Boolean {
    val cmds = ArrayList<String>()
    cmds.add("SID=\$(pm install-create -r | grep -Eo '[0-9]+' | head -n1)")
    splits.forEachIndexed { i, f ->
        val dst = "/data/local/tmp/ent_split_$i.apk"
        // Escape single quotes so the path stays one shell argument
        val src = f.absolutePath.replace("'", "'\\''")
        cmds.add("cp '$src' '$dst'")
        cmds.add("pm install-write \$SID split_$i '$dst'")
    }
    cmds.add("pm install-commit \$SID && echo ENT_INSTALL_OK || echo ENT_INSTALL_FAIL")
    cmds.add("rm -f /data/local/tmp/ent_split_*.apk")

    val done = CountDownLatch(1)
    val success = AtomicBoolean(false)
    try {
        runAsRootShellCommand(
            cmds.toTypedArray(), false,
            {
                Timber.i("Entertainment root install-multiple output: %s", it.trim())
                success.set(it.contains("ENT_INSTALL_OK"))
                done.countDown()
            },
            { err ->
                Timber.e("Entertainment root install-multiple stderr: %s", err)
                done.countDown()
            }
        )
        done.await(120000L, TimeUnit.MILLISECONDS)
    } catch (e: Exception) {
        Timber.e(e, "Entertainment root install-multiple failed")
    }
    return success.get()
}

fun deleteRecursiveZdf() {
    if (isFileExists("/zdfApk", "zdf.apk").exists()) {
        isFileExists("/zdfApk", "zdf.apk").deleteRecursive()
    }
}

fun deleteRecursiveNetflix() {
    if (isFileExists("/netflixApk", "app.apk").exists()) {
        isFileExists("/netflixApk", "app.apk").deleteRecursive()
    }
}

fun Activity.installApk(
    file: File,
    packageName: String,
    autoOpenApp: Boolean,
    onError: (Boolean, String) -> Unit
) {
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val contentUri = FileProvider.getUriForFile(
                this,
                "de.zalnenia.fileprovider",
                file
            )
            Timber.d(
                "Preparing install (>=N) | package=%s | file=%s | uri=%s | autoOpenApp=%s",
                packageName,
                file.absolutePath,
                contentUri,
                autoOpenApp
            )
            val install = Intent(Intent.ACTION_INSTALL_PACKAGE).apply {
                data = contentUri
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                if (!autoOpenApp) {
                    putExtra(Intent.EXTRA_RETURN_RESULT, true)
                }
            }
            appRequestCodes[packageName]?.let { requestCode ->
                Timber.i("Launching installer for package=%s | requestCode=%d", packageName, requestCode)
                startActivityForResult(install, requestCode)
            }
        } else {
            val uri = Uri.fromFile(file)
            Timber.d(
                "Preparing install (<N) | package=%s | file=%s | uri=%s | autoOpenApp=%s",
                packageName,
                file.absolutePath,
                uri,
                autoOpenApp
            )
            val install = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            appRequestCodes[packageName]?.let { requestCode ->
                Timber.i("Launching installer for package=%s | requestCode=%d", packageName, requestCode)
                startActivityForResult(install, requestCode)
            }
        }
    } catch (e: Exception) {
        Timber.e(e, "Failed to install APK | package=%s | file=%s", packageName, file.absolutePath)
        val userFriendlyMessage = when (e) {
            is IllegalArgumentException -> {
                // FileProvider rejected the path - the file is likely missing or inaccessible
                Timber.w("IllegalArgumentException for package=%s | Deleting possibly corrupted file: %s", packageName, file.absolutePath)
                if (file.exists()) {
                    val deleted = file.delete()
                    Timber.i("File delete attempt for %s | success=%s", file.absolutePath, deleted)
                } else {
                    Timber.w("File not found when attempting to delete: %s", file.absolutePath)
                }
                "Installation failed: app file is not accessible. Please try downloading again."
            }
            is SecurityException -> {
                "Installation blocked: please allow app installs in system settings."
            }
            is ActivityNotFoundException -> {
                "No installer available on this device."
            }
            else -> {
                "Installation failed for $packageName. Please try again."
            }
        }

        onError(
            true,
            userFriendlyMessage
        )
    }
}
