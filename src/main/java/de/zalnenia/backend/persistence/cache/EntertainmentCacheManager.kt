package de.zalnenia.backend.persistence.cache

import android.content.Context
import com.google.gson.Gson
import de.zalnenia.model.EntertainmentUpdates
import java.io.File
import timber.log.Timber

/**
 * File-based cache manager for entertainment data.
 * Uses JSON file storage with 1-hour time-based invalidation.
 */
object EntertainmentCacheManager {

    private const val CACHE_DIR = "entertainment_cache"
    private const val CACHE_FILE = "updates.json"
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, which fits in an Int.
     */
    private const val CACHE_DURATION_MS = 60 * 60 * 1000 // 1 hour in milliseconds

    /**
     * Get the cache directory, creating it if necessary.
     */
    private fun getCacheDir(context: Context): File {
        // This lives under context.cacheDir, which the system may clear. A missing file just reads
        // as a cache miss.
        val cacheDir = File(context.cacheDir, CACHE_DIR)
        if (!cacheDir.exists()) {
            // The mkdirs result is ignored. If creation fails, the later read or write throws, and
            // the caller's catch handles it.
            cacheDir.mkdirs()
        }
        return cacheDir
    }

    /**
     * Get the cache file.
     */
    private fun getCacheFile(context: Context): File {
        return File(getCacheDir(context), CACHE_FILE)
    }

    /**
     * Save entertainment data to file cache.
     * Overwrites existing file if present.
     */
    fun saveCache(context: Context, updates: EntertainmentUpdates) {
        try {
            val cacheFile = getCacheFile(context)
            val gson = Gson()
            val json = gson.toJson(updates)

            // Replaces the whole file and resets lastModified, which getCache uses as the save
            // time.
            cacheFile.writeText(json)

            Timber.i("Entertainment cache saved | file=${cacheFile.absolutePath} | size=${cacheFile.length()} bytes")
        } catch (e: Exception) {
            Timber.e(e, "Error saving entertainment cache to file")
        }
    }

    /**
     * Get cached entertainment data if valid (< 1 hour old).
     * Returns null if cache miss, expired, or error occurs.
     */
    fun getCache(context: Context): EntertainmentUpdates? {
        return try {
            val cacheFile = getCacheFile(context)

            if (!cacheFile.exists()) {
                Timber.d("Entertainment cache file not found")
                return null
            }

            // The check is strict. At exactly 3,600,000 ms the cache is still a hit, and at
            // 3,600,001 ms it is deleted. A future lastModified gives a negative age, which counts
            // as fresh.
            val age = System.currentTimeMillis() - cacheFile.lastModified()
            // Integer division truncates, so 119,999 ms logs as 1 minute.
            val ageInMinutes = age / 1000 / 60

            if (age > CACHE_DURATION_MS) {
                Timber.i("Entertainment cache expired | age=$ageInMinutes minutes, removing")
                cacheFile.delete()
                null
            } else {
                val json = cacheFile.readText()
                val gson = Gson()
                // A parse failure is caught below and returns null. The file is kept until it
                // expires.
                val updates = gson.fromJson(json, EntertainmentUpdates::class.java)

                Timber.i("Entertainment cache hit | age=$ageInMinutes minutes | apps=${updates.apps?.size ?: 0}")
                updates
            }
        } catch (e: Exception) {
            Timber.e(e, "Error reading entertainment cache from file")
            null
        }
    }

    /**
     * Clear the cached file.
     */
    fun clearCache(context: Context) {
        try {
            val cacheFile = getCacheFile(context)
            if (cacheFile.exists()) {
                cacheFile.delete()
                Timber.i("Entertainment cache cleared")
            }
        } catch (e: Exception) {
            Timber.e(e, "Error clearing entertainment cache")
        }
    }
}
