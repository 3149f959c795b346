package de.zalnenia.frontend.activities.videoGallery

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import de.zalnenia.R
import de.zalnenia.utils.deleteRecursive
import de.zalnenia.utils.runAsRootShellCommand
import java.io.File
import java.io.FileOutputStream
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.ZipFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import timber.log.Timber

var showInstallingProgress: ((Boolean) -> Unit)? = null
var backBtnClickable = true

fun Context.installChromeArtifact(file: File, downloadLink: String?) {
    val urlPath = downloadLink?.substringBefore('?')?.substringBefore('#').orEmpty()
    val isBundleUrl = urlPath.endsWith(".xapk", true) ||
            urlPath.endsWith(".apks", true) ||
            urlPath.endsWith(".apkm", true)

    val innerApkNames: List<String> = try {
        ZipFile(file).use { zip ->
            Collections.list(zip.entries())
                .filter { !it.isDirectory && it.name.endsWith(".apk", ignoreCase = true) }
                .map { it.name }
        }
    } catch (e: Exception) {
        // Not a zip - fall through to the intent installer.
        Timber.e(e, "Chrome: could not read artifact as zip")
        emptyList<String>()
    }

    val isSingleApk = !isBundleUrl && innerApkNames.isEmpty()
    Timber.i(
        "Chrome artifact type | url=%s | isBundleUrl=%s | innerApks=%d -> %s",
        urlPath, isBundleUrl, innerApkNames.size,
        if (isSingleApk) "single APK" else "XAPK bundle"
    )

    if (isSingleApk) {
        Timber.i("Chrome artifact is a single APK - using intent installer")
        installUpdatedApps(file, this, "chrome", false) { isError, errorMessage ->
            if(isError) {
                Timber.e("Error occurred while installing Chrome (single APK)")
                showNotificationOnError(this,errorMessage)
            }
        }
        return
    }

    Timber.i("Chrome artifact is an XAPK bundle - root install-multiple")

    // The install runs asynchronously; only the application context is used from here on.
    val appContext = applicationContext
    showInstallingProgress?.invoke(true)

    // An AtomicBoolean guards the single completion path so the timeout
    // and the install result can never both report.
    val completed = AtomicBoolean(false)
    val handler = Handler(Looper.getMainLooper())
    val onFailure: () -> Unit = {
        showInstallingProgress?.invoke(false)
        backBtnClickable = true
        val errMsg = appContext.getString(R.string.chrome_install_failed)
        showNotificationOnError(appContext,errMsg)
    }
    val timeoutRunnable = Runnable {
        if (completed.compareAndSet(false, true)) {
            Timber.e("Chrome install timed out after %d ms", chromeInstallTimeoutMs)
            onFailure()
        }
    }
    handler.postDelayed(timeoutRunnable, chromeInstallTimeoutMs)

    CoroutineScope(Dispatchers.IO).launch {
        val success = extractAndRootInstallChromeSplits(file)
        withContext(Dispatchers.Main) {
            if (completed.compareAndSet(false, true)) {
                handler.removeCallbacks(timeoutRunnable)
                if (success) {
                    Timber.i("Chrome XAPK bundle installed successfully")
                    showInstallingProgress?.invoke(false)
                    backBtnClickable = true
                } else {
                    onFailure()
                }
            }
        }
    }
}

private fun extractAndRootInstallChromeSplits(bundle: File): Boolean {
    // Extract the split APKs into a fresh directory next to the bundle.
    val splitsDir = File(bundle.parentFile, "chrome_splits")
    if (splitsDir.exists()) deleteRecursive(splitsDir)
    splitsDir.mkdirs()

    val splitApks = mutableListOf<File>()
    var manifestJson: String? = null
    var infoJson: String? = null
    try {
        ZipFile(bundle).use { zip ->
            for (entry in Collections.list(zip.entries())) {
                if (entry.isDirectory) continue
                when {
                    entry.name.equals("manifest.json", ignoreCase = true) ->
                        manifestJson = zip.getInputStream(entry).use { it.readBytes().toString(Charsets.UTF_8) }
                    entry.name.equals("info.json", ignoreCase = true) ->
                        infoJson = zip.getInputStream(entry).use { it.readBytes().toString(Charsets.UTF_8) }
                    entry.name.endsWith(".apk", ignoreCase = true) -> {
                        val out = File(splitsDir, File(entry.name).name)
                        zip.getInputStream(entry).use { input ->
                            FileOutputStream(out).use { output -> input.copyTo(output) }
                        }
                        splitApks.add(out)
                    }
                }
            }
        }
    } catch (e: Exception) {
        Timber.e(e, "Chrome: failed to extract splits")
        return false
    }

    // Reject bundles whose metadata requires a newer SDK than this device has.
    val minSdk = parseBundleMinSdk(manifestJson, "min_sdk_version")
        ?: parseBundleMinSdk(infoJson, "min_api")
    if (minSdk != null && minSdk > Build.VERSION.SDK_INT) {
        Timber.e(
            "Chrome: bundle requires minSdk %d but device is SDK %d - " +
                    "wrong Chrome variant uploaded, need the Android 10+ " +
                    "(minSdk <= %d) build",
            minSdk, Build.VERSION.SDK_INT, Build.VERSION.SDK_INT
        )
        return false
    }

    if (splitApks.isEmpty()) {
        Timber.e("Chrome: no split APKs found in bundle")
        return false
    }

    // TrichromeLibrary APKs are installed on their own before the Chrome splits.
    val (libraryApks, chromeSplits) =
        splitApks.partition { it.name.contains("trichromelibrary", ignoreCase = true) }
    if (chromeSplits.isEmpty()) {
        Timber.e("Chrome: bundle contains no Chrome split APKs")
        return false
    }
    if (libraryApks.isEmpty()) {
        Timber.w(
            "Chrome: bundle has no TrichromeLibrary APK - if base.apk " +
                    "needs the shared library the commit will fail with " +
                    "INSTALL_FAILED_MISSING_SHARED_LIBRARY"
        )
    }
    return rootInstallMultiple(libraryApks, chromeSplits)
}

private fun parseBundleMinSdk(json: String?, key: String): Int? {
    return try {
        json?.let { JSONObject(it).optString(key).toIntOrNull() }
    } catch (e: Exception) {
        Timber.w(e, "Chrome: could not parse bundle metadata for %s", key)
        null
    }
}

private fun rootInstallMultiple(libraryApks: List<File>, splits: List<File>): Boolean {
    // Wraps a path in single quotes for the shell, escaping embedded quotes.
    fun shellQuote(path: String) = "'" + path.replace("'", "'\\''") + "'"

    // Each APK is copied to /data/local/tmp; library APKs are installed first,
    // then all splits are written into one install session and committed.
    val cmds = mutableListOf<String>()
    libraryApks.forEachIndexed { index, apk ->
        val tmp = "/data/local/tmp/chrome_lib_$index.apk"
        cmds += "cp ${shellQuote(apk.absolutePath)} '$tmp'"
        cmds += "pm install -r '$tmp'"
    }
    cmds += "SID=\$(pm install-create -r | grep -Eo '[0-9]+' | head -n1)"
    splits.forEachIndexed { index, apk ->
        val tmp = "/data/local/tmp/chrome_split_$index.apk"
        cmds += "cp ${shellQuote(apk.absolutePath)} '$tmp'"
        cmds += "pm install-write \$SID split_$index '$tmp'"
    }
    cmds += "pm install-commit \$SID && echo CHROME_INSTALL_OK || echo CHROME_INSTALL_FAIL"
    cmds += "rm -f /data/local/tmp/chrome_split_*.apk /data/local/tmp/chrome_lib_*.apk"

    val latch = CountDownLatch(1)
    val success = AtomicBoolean(false)
    try {
        runAsRootShellCommand(
            cmds.toTypedArray(),
            false,
            { output ->
                Timber.i("Chrome root install-multiple output: %s", output.trim())
                success.set(output.contains("CHROME_INSTALL_OK"))
                latch.countDown()
            },
            { error ->
                Timber.e("Chrome root install-multiple stderr: %s", error)
                latch.countDown()
            }
        )
        latch.await(chromeInstallTimeoutMs, TimeUnit.MILLISECONDS)
    } catch (e: Exception) {
        Timber.e(e, "Chrome root install-multiple failed")
    }
    return success.get()
}

fun deleteRecursiveArd(){
    if (isFileExists(ardApkFolderLocation,ardApkName).exists()) {
        deleteRecursive(isFileExists(ardApkFolderLocation, ardApkName))
    }
}
private const val chromeInstallTimeoutMs = 120_000L
private const val ardApkFolderLocation = "/ardApk"
private const val ardApkName = "ard.apk"
