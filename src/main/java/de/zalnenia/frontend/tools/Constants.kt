/*
 * Shared constants and a few mutable settings for the frontend. The flags and the Netflix value
 * are `var`s marked `@JvmField`, so any Kotlin or Java code can read or change them at runtime as
 * plain static fields. Each supported app has a package name, a short lowercase key, an APK file
 * name with a directory path, and an install request code.
 */
package de.zalnenia.frontend.tools

//Enable Ard
@JvmField
var ARD_MEDIATHEK_ENABLED = false
/**
 * Unlike the enable flag above it, this minimum SDK level is a compile-time constant and cannot
 * change at runtime.
 */
const val ARD_MEDIATHEK_MIN_SDK = 24

//Zdf
@JvmField
var ZDF_MEDIATHEK_ENABLED = false
const val ZDF_MEDIATHEK_MIN_SDK = 24

/**
 * Milliseconds per minute: dividing 150000 ms by this with Int division gives 2 minutes, and the
 * remainder is dropped.
 */
const val convertToMin = 60000
/**
 * Milliseconds per hour, equal to 60 times convertToMin.
 */
const val convertToHours = 3600000

const val FIT_FILES_BACKUP = "FitFiles"

/**
 * Android application ids used to identify the installed apps.
 */
const val amazonPackageName = "com.amazon.avod.thirdpartyclient"
const val netflixPackageName = "com.netflix.mediaclient"
const val youtubePackageName = "com.google.android.youtube"

const val kinoMapEmbeddedPackageName = "com.kinomap.training.embedded"
const val ergoUpdaterPackageName = "tools.augletics.ergoupdater"
const val chromePackageName = "com.android.chrome"
const val daznPackageName = "com.dazn"

const val ardMediathekPackageName = "de.swr.avp.ard"
const val zdfMediathekPackageName = "com.zdf.android.mediathek"

/**
 * Short keys, one per app above; ERGO and KINOMAP_EMBEDDED differ in spelling from their package
 * names.
 */
const val AMAZON = "amazon"
const val NETFLIX = "netflix"
const val YOUTUBE = "youtube"
const val DAZN = "dazn"
const val CHROME = "chrome"
const val ERGO = "ergoupdater"
const val KINOMAP_EMBEDDED = "kinomapEmbedded"
const val ARD = "ard"
const val ZDF="zdf"

/** Minimum supported kinomap firmware version */
const val MIN_KINOMAP_REQUIRED_FW_VERSION = 140

/**
 * File name and directory path pairs for each app's APK.
 */
const val AMAZON_APK_NAME = "amazon.apk"
const val AMAZON_APK_PATH = "/amazonApk"
const val NETFLIX_APK_NAME = "app.apk"
const val NETFLIX_APK_PATH = "/netflixApk"
const val YOUTUBE_APK_NAME = "youtube.apk"
const val YOUTUBE_APK_PATH = "/youtubeApk"

const val KINOMAP_EMBEDDED_APK_NAME = "kinomap_embedded.apk"
const val KINOMAP_EMBEDDED_APK_PATH = "/kinomapEmbeddedApk"
const val CHROME_APK_NAME = "chrome.apk"
const val CHROME_APK_PATH = "/chromeApk"
const val ERGO_APK_NAME = "ErgoNewUpdaterKinomap.apk"
const val ERGO_APK_PATH = "/ergoUpdater"

const val ARD_APK_NAME = "ard.apk"
const val ARD_APK_PATH = "/ardApk"
const val ZDF_APK_NAME ="zdf.apk"
const val ZDF_APK_PATH ="/zdfApk"

/**
 * Mutable Long, so it can be changed at runtime.
 */
@JvmField
var NETFLIX_VERSION_CONFIG: Long = 50438

@JvmField
var USE_GOOGLE_MAPS_FOR_ROWING = true

/**
 * Consecutive, distinct codes 9211 to 9219, so each returned result can be matched to its app or
 * to the uninstall flow.
 */
const val INSTALL_REQUEST_CODE_NETFLIX = 9211
const val INSTALL_REQUEST_CODE_YOUTUBE = 9212
const val INSTALL_REQUEST_CODE_AMAZON = 9213
const val INSTALL_REQUEST_CODE_UNINSTALL = 9214
const val INSTALL_REQUEST_CODE_CHROME = 9215
const val INSTALL_REQUEST_CODE_KINOMAP_EMBEDDED = 9216
const val INSTALL_REQUEST_CODE_ERGO_UPDATER = 9217
const val INSTALL_REQUEST_CODE_ARD = 9218
const val INSTALL_REQUEST_CODE_ZDF = 9219
