package de.zalnenia.frontend.activities.videoGallery

import android.app.Activity
import android.content.Context
import android.os.Environment
import android.widget.Toast
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import de.zalnenia.R
import de.zalnenia.model.EntertainmentUpdates
import de.zalnenia.utils.deleteRecursive
import de.zalnenia.utils.getMd5
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

// Verifies the MD5 checksum of a downloaded app file and installs it, or deletes it and
// downloads it again when the checksum does not match.
fun Activity.installApplication(
    packageName: String,
    appsVersionModel: EntertainmentUpdates?
) {
    val file: File = getFileForPackageName(packageName)

    if (file.exists() && file.isFile) {
        showNotfInstallingApp(this)

        getMd5(file) { md5: String ->
            Timber.d("MD5 checksum: %s", md5)

            if (packageName == "youtube") {
                val packageMD5 = appsVersionModel?.getAppData("youtube")?.md5
                if (packageMD5 == md5) {
                    Timber.i("downloaded file is correct installing youtube")
                    installApk(file, packageName, false) { _, error ->
                        Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    showNotfFileCorrupted(this)
                    Timber.e("downloaded file is corrupted downloading youtube again the md is %s ", md5)
                    deleteRecursiveYoutube()
                    appsVersionModel?.getAppData("youtube")?.downloadUrl?.let {
                        downloadClickedEntertainmentApplication(this, packageName, it)
                    }
                }
            }

            if (packageName == "netflix") {
                val packageMD5 = appsVersionModel?.getAppData("netflix")?.md5
                if (packageMD5 == md5) {
                    Timber.i("downloaded file is correct installing netflix")
                    installApk(file, packageName, false) { _, error ->
                        Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    showNotfFileCorrupted(this)
                    Timber.e("downloaded file is corrupted downloading netflix again md is %s ", md5)
                    deleteRecursiveNetflix()
                    appsVersionModel?.getAppData("netflix")?.downloadUrl?.let {
                        downloadClickedEntertainmentApplication(this, packageName, it)
                    }
                }
            }

            if (packageName == "ergoupdater") {
                val packageMD5 = appsVersionModel?.getAppData("ergoupdater")?.md5
                if (packageMD5 == md5) {
                    Timber.i("downloaded file is correct installing Ergo")
                    installApk(file, packageName, true) { _, error ->
                        Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    showNotfFileCorrupted(this)
                    Timber.e("downloaded file is corrupted downloading Ergo again md is %s ", md5)
                    deleteRecursiveErgo()
                    appsVersionModel?.getAppData("ergoupdater")?.downloadUrl?.let {
                        downloadClickedEntertainmentApplication(this, packageName, it)
                    }
                }
            }

            if (packageName == "amazon") {
                val packageMD5 = appsVersionModel?.getAppData("amazon")?.md5
                if (packageMD5 == md5) {
                    Timber.i("downloaded file is correct installing amazon")
                    installApk(file, packageName, false) { _, error ->
                        Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    showNotfFileCorrupted(this)
                    Timber.e("downloaded file is corrupted downloading amazon again md is %s", md5)
                    deleteRecursiveAmazon()
                    appsVersionModel?.getAppData("amazon")?.downloadUrl?.let {
                        downloadClickedEntertainmentApplication(this, packageName, it)
                    }
                }
            }

            if (packageName == "chrome") {
                val packageMD5 = appsVersionModel?.getAppData("chrome")?.md5
                if (packageMD5 == md5) {
                    Timber.i("downloaded file is correct installing chrome")
                    installChromeArtifact(file, appsVersionModel?.getAppData("chrome")?.downloadUrl)
                } else {
                    showNotfFileCorrupted(this)
                    Timber.e("downloaded file is corrupted downloading chrome again md is %s", md5)
                    deleteRecursiveChrome()
                    appsVersionModel?.getAppData("chrome")?.downloadUrl?.let {
                        downloadClickedEntertainmentApplication(this, packageName, it)
                    }
                }
            }

            if (packageName == "ard") {
                val packageMD5 = appsVersionModel?.getAppData("ard")?.md5
                if (packageMD5 == md5) {
                    Timber.i("downloaded file is correct installing ARD Mediathek")
                    installXapkArtifact(
                        file = file,
                        downloadLink = appsVersionModel?.getAppData("ard")?.downloadUrl,
                        appName = "ard",
                        logLabel = "ARD",
                        installFailedRes = R.string.ard_install_failed,
                        installRequestCode = 9218
                    )
                } else {
                    showNotfFileCorrupted(this)
                    Timber.e("downloaded file is corrupted downloading ARD Mediathek again md is %s", md5)
                    deleteRecursiveArd()
                    appsVersionModel?.getAppData("ard")?.downloadUrl?.let {
                        downloadClickedEntertainmentApplication(this, packageName, it)
                    }
                }
            }

            if (packageName == "zdf") {
                val packageMD5 = appsVersionModel?.getAppData("zdf")?.md5
                if (packageMD5 == md5) {
                    Timber.i("downloaded file is correct installing ZDF Mediathek")
                    installXapkArtifact(
                        file = file,
                        downloadLink = appsVersionModel?.getAppData("zdf")?.downloadUrl,
                        appName = "zdf",
                        logLabel = "ZDF",
                        installFailedRes = R.string.zdf_install_failed,
                        installRequestCode = 9219
                    )
                } else {
                    showNotfFileCorrupted(this)
                    Timber.e("downloaded file is corrupted downloading ZDF Mediathek again md is %s", md5)
                    deleteRecursiveZdf()
                    appsVersionModel?.getAppData("zdf")?.downloadUrl?.let {
                        downloadClickedEntertainmentApplication(this, packageName, it)
                    }
                }
            }

            if (packageName == "kinomapEmbedded") {
                val packageMD5 = appsVersionModel?.getAppData("kinomapEmbedded")?.md5
                if (packageMD5 == md5) {
                    Timber.i("downloaded file is correct installing kinomap")
                    installApk(file, packageName, false) { _, error ->
                        Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    showNotfFileCorrupted(this)
                    Timber.e("downloaded file is corrupted downloading kinomap again md is %s ", md5)
                    appsVersionModel?.getAppData("kinomapEmbedded")?.downloadUrl?.let {
                        downloadClickedEntertainmentApplication(this, packageName, it)
                    }
                }
            }
        }
    }
}

fun deleteRecursiveYoutube() {
    if (isFileExists("/youtubeApk", "youtube.apk").exists()) {
        deleteRecursive(isFileExists("/youtubeApk", "youtube.apk"))
    }
}

fun deleteRecursiveKinomapEmbedded() {
    if (isFileExists("/kinomapEmbeddedApk", "kinomap_embedded.apk").exists()) {
        deleteRecursive(isFileExists("/kinomapEmbeddedApk", "kinomap_embedded.apk"))
    }
}

fun deleteRecursiveErgo() {
    if (isFileExists("/ergoUpdater", "ErgoNewUpdaterKinomap.apk").exists()) {
        deleteRecursive(isFileExists("/ergoUpdater", "ErgoNewUpdaterKinomap.apk"))
    }
}

fun deleteRecursiveAmazon() {
    if (isFileExists("/amazonApk", "amazon.apk").exists()) {
        deleteRecursive(isFileExists("/amazonApk", "amazon.apk"))
    }
}

fun deleteRecursiveChrome() {
    if (isFileExists("/chromeApk", "chrome.apk").exists()) {
        deleteRecursive(isFileExists("/chromeApk", "chrome.apk"))
    }
}

fun isFileExists(apkPath: String, apkName: String): File {
    val apkFile = File(Environment.getExternalStorageDirectory().toString() + apkPath)

    return File(apkFile, apkName)
}

fun installApplicationViaName(
    fileDownloaded: File,
    context: android.content.Context,
    childName: String
) {
    Timber.w("installing application via name")
    val firebaseDatabase: FirebaseDatabase = FirebaseDatabase.getInstance()
    val savedEntertainmentAppDownloadLinks: DatabaseReference =
        firebaseDatabase.reference.child(childName).child("link")

    savedEntertainmentAppDownloadLinks.addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            if (dataSnapshot.exists()) {
                val value: String? =
                    dataSnapshot.getValue(String::class.java)
                CoroutineScope(Dispatchers.IO).launch {
                    installFromDownloadLink(value, fileDownloaded)
                }
            } else {
                Toast.makeText(
                    context,
                    context.getString(R.string.something_went_wrong),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        override fun onCancelled(error: DatabaseError) {
            Timber.e(error.toException(), " installing app via name")
        }
    })
}
