package de.zalnenia.frontend.activities.videoGallery

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.core.content.FileProvider
import de.zalnenia.R
import de.zalnenia.model.EntertainmentUpdates
import de.zalnenia.utils.getMd5
import java.io.File
import timber.log.Timber

private var outerAppsVersionModel: EntertainmentUpdates? = null

@JvmField
var backBtnClickable = true

fun installPackage(
    fileDownloaded: File,
    context: Context?,
    packageName: String,
    downloadLink: String?
) {
    showNotfInstallingApp(context)
    if (fileDownloaded.exists() && fileDownloaded.isFile) {
        getMd5(fileDownloaded) { md5String ->
            Timber.d("Downloaded MD5 checksum: %s", md5String)
            if (packageName == "youtube") {
                if (outerAppsVersionModel?.getAppData("youtube")?.md5 == md5String) {
                    installUpdatedApps(
                        fileDownloaded,
                        context,
                        packageName,
                        false
                    ) { _, message ->
                        context?.let { Toast.makeText(it, message, Toast.LENGTH_LONG).show() }
                    }
                    Timber.i("Downloaded youtube file is correct -  installing.... ")
                } else {
                    showNotfFileCorrupted(context)
                    deleteRecursiveYoutube()
                    downloadLink?.let {
                        downloadClickedEntertainmentApplication(
                            context, packageName, it
                        )
                    }
                    Timber.e(
                        "Downloaded youtube file corrupted md5_local = %s md5_remote = %s",
                        md5String, outerAppsVersionModel?.getAppData("youtube")?.md5
                    )
                }
            }
            if (packageName == "ergoupdater") {
                if (outerAppsVersionModel?.getAppData("ergoupdater")?.md5 == md5String) {
                    installUpdatedApps(
                        fileDownloaded,
                        context,
                        packageName,
                        true
                    ) { _, message ->
                        context?.let { Toast.makeText(it, message, Toast.LENGTH_LONG).show() }
                    }
                    Timber.i("Downloaded ergoupdater file is correct - installing....")
                } else {
                    showNotfFileCorrupted(context)
                    deleteRecursiveErgo()
                    downloadLink?.let {
                        downloadClickedEntertainmentApplication(
                            context, packageName, it
                        )
                    }
                    Timber.e(
                        "Downloaded Ergo file corrupted md5_local = %s md5_remote = %s",
                        md5String, outerAppsVersionModel?.getAppData("ergoupdater")?.md5
                    )
                }
            }
            if (packageName == "netflix") {
                if (outerAppsVersionModel?.getAppData("netflix")?.md5 == md5String) {
                    installUpdatedApps(
                        fileDownloaded,
                        context,
                        packageName,
                        false
                    ) { _, message ->
                        context?.let { Toast.makeText(it, message, Toast.LENGTH_LONG).show() }
                    }
                    Timber.e("downloaded file is correct installing Netflix")
                } else {
                    showNotfFileCorrupted(context)
                    deleteRecursiveNetflix()
                    downloadLink?.let {
                        downloadClickedEntertainmentApplication(
                            context, packageName, it
                        )
                    }
                    Timber.e(
                        "Downloaded Netflix file corrupted md5_local = %s md5_remote = %s",
                        md5String, outerAppsVersionModel?.getAppData("netflix")?.md5
                    )
                }
            }
            if (packageName == "amazon") {
                if (outerAppsVersionModel?.getAppData("amazon")?.md5 == md5String) {
                    installUpdatedApps(
                        fileDownloaded,
                        context,
                        packageName,
                        false
                    ) { _, message ->
                        context?.let { Toast.makeText(it, message, Toast.LENGTH_LONG).show() }
                    }
                    Timber.i("downloaded file is correct installing Amazon")
                } else {
                    showNotfFileCorrupted(context)
                    deleteRecursiveAmazon()
                    downloadLink?.let {
                        downloadClickedEntertainmentApplication(
                            context, packageName, it
                        )
                    }
                    Timber.e(
                        "downloaded amazon file corrupted md5_local = %s md5_remote = %s",
                        md5String, outerAppsVersionModel?.getAppData("amazon")?.md5
                    )
                }
            }
            if (packageName == "chrome") {
                if (outerAppsVersionModel?.getAppData("chrome")?.md5 == md5String) {
                    Timber.i("downloaded file is correct installing Chrome")
                    context?.let {
                        it.installChromeArtifact(fileDownloaded, downloadLink)
                    }
                } else {
                    showNotfFileCorrupted(context)
                    deleteRecursiveChrome()
                    downloadLink?.let {
                        downloadClickedEntertainmentApplication(
                            context, packageName, it
                        )
                    }
                    Timber.e(
                        "downloaded chrome file corrupted md5_local = %s md5_remote = %s",
                        md5String, outerAppsVersionModel?.getAppData("chrome")?.md5
                    )
                }
            }
            if (packageName == "ard") {
                if (outerAppsVersionModel?.getAppData("ard")?.md5 == md5String) {
                    Timber.i("downloaded file is correct installing ARD Mediathek")
                    context?.let {
                        it.installXapkArtifact(
                            file = fileDownloaded,
                            downloadLink = downloadLink,
                            appName = "ard",
                            logLabel = "ARD",
                            installFailedRes = R.string.ard_install_failed,
                            installRequestCode = 9218
                        )
                    }
                } else {
                    showNotfFileCorrupted(context)
                    deleteRecursiveArd()
                    downloadLink?.let {
                        downloadClickedEntertainmentApplication(
                            context, packageName, it
                        )
                    }
                    Timber.e(
                        "downloaded ARD Mediathek file corrupted md5_local = %s md5_remote = %s",
                        md5String, outerAppsVersionModel?.getAppData("ard")?.md5
                    )
                }
            }
            if (packageName == "zdf") {
                if (outerAppsVersionModel?.getAppData("zdf")?.md5 == md5String) {
                    Timber.i("downloaded file is correct installing ZDF Mediathek")
                    context?.let {
                        it.installXapkArtifact(
                            file = fileDownloaded,
                            downloadLink = downloadLink,
                            appName = "zdf",
                            logLabel = "ZDF",
                            installFailedRes = R.string.zdf_install_failed,
                            installRequestCode = 9219
                        )
                    }
                } else {
                    showNotfFileCorrupted(context)
                    deleteRecursiveZdf()
                    downloadLink?.let {
                        downloadClickedEntertainmentApplication(
                            context, packageName, it
                        )
                    }
                    Timber.e(
                        "downloaded ZDF Mediathek file corrupted md5_local = %s md5_remote = %s",
                        md5String,
                        outerAppsVersionModel?.getAppData("zdf")?.md5
                    )
                }
            }
            if (packageName == "kinomapEmbedded") {
                if (outerAppsVersionModel?.getAppData("kinomapEmbedded")?.md5 == md5String) {
                    installUpdatedApps(
                        fileDownloaded,
                        context,
                        packageName,
                        false
                    ) { _, message ->
                        context?.let { Toast.makeText(it, message, Toast.LENGTH_LONG).show() }
                    }
                    Timber.i("downloaded file is correct installing Kinomap")
                } else {
                    showNotfFileCorrupted(context)
                    downloadLink?.let {
                        downloadClickedEntertainmentApplication(
                            context, packageName, it
                        )
                    }
                    Timber.e(
                        "downloaded kinomap corrupted md5_local = %s md5_remote = %s",
                        md5String, outerAppsVersionModel?.getAppData("kinomapEmbedded")?.md5
                    )
                }
            }
        }
    }
}

fun installUpdatedApps(
    fileDownloaded: File,
    context: Context?,
    packageName: String,
    launchAppOnInstall: Boolean,
    onError: (Boolean, String) -> Unit
) {
    try {
        val intent: Intent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val uri: Uri? = context?.let {
                FileProvider.getUriForFile(
                    it, "de.zalnenia.fileprovider", fileDownloaded
                )
            }
            Timber.d(
                "Preparing install (>=N) | package=%s | file=%s | uri=%s | launchAppOnInstall=%s",
                packageName,
                fileDownloaded.absolutePath,
                uri,
                launchAppOnInstall
            )
            intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
            uri?.let {
                intent.data = it
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                if (!launchAppOnInstall) {
                    intent.putExtra(Intent.EXTRA_RETURN_RESULT, true)
                }
            }
        } else {
            val uri = Uri.fromFile(fileDownloaded)
            Timber.d(
                "Preparing install (<N) | package=%s | file=%s | uri=%s | launchAppOnInstall=%s",
                packageName,
                fileDownloaded.absolutePath,
                uri,
                launchAppOnInstall
            )
            intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        Timber.i(
            "Installing package=%s | file=%s",
            packageName,
            fileDownloaded.absolutePath
        )
        appRequestCodes[packageName]?.let { code ->
            Timber.i(
                "Launching installer with requestCode=%d for package=%s",
                code,
                packageName
            )
            try {
                (context as? Activity)?.startActivityForResult(intent, code)
            } catch (e: Exception) {
                // Fall back to a plain start when the installer can't be launched for a result
                Timber.w(
                    e,
                    "Fallback: starting installer without result for package=%s",
                    packageName
                )
                context?.startActivity(intent)
            }
        }
        backBtnClickable = true
        if (launchAppOnInstall) {
            Timber.i(
                "Finishing activity after initiating install | package=%s",
                packageName
            )
            context?.finishActivity()
        }
    } catch (e: IllegalArgumentException) {
        Timber.e(
            e,
            "Error while installing package=%s | file=%s",
            packageName,
            fileDownloaded.absolutePath
        )

        Timber.w(
            "IllegalArgumentException for package=%s | Deleting possibly corrupted file: %s",
            packageName,
            fileDownloaded.absolutePath
        )

        // Delete the corrupted file
        if (fileDownloaded.exists()) {
            val deleted = fileDownloaded.delete()
            Timber.i(
                "File delete attempt for %s | success=%s",
                fileDownloaded.absolutePath,
                deleted
            )
        } else {
            Timber.w("File not found when attempting to delete: %s", fileDownloaded.absolutePath)
        }

        // Show error message to user
        onError(true, "Installation failed: app file is not accessible. Please try downloading again.")
    } catch (e: Exception) {
        val userMessage = when (e) {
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
        onError(true, userMessage)
    }
}

fun Context.finishActivity() {
    if (this is Activity) {
        finish()
    }
}
