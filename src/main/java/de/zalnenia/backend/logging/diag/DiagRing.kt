package de.zalnenia.backend.logging.diag

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import java.io.File
import java.io.FileOutputStream
import java.util.EnumMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import org.json.JSONObject

/**
 * In-Memory Ringbuffer fuer Diagnose-Events.
 *
 *   log()          — Event hinzufuegen (rate-limited)
 *   dump()         — aktuellen Buffer als JSON-Lines lesen
 *   dumpFile()     — Log-Datei zurueckgeben (export/share)
 *   clear()        — Buffer + Datei leeren
 *   init(context)  — einmalige Initialisierung
 *
 * Rate-Limit: max. 10 Events pro Typ pro Sekunde. Persistenz: Kompaktierung,
 * sobald die Datei MAX_FILE_BYTES ueberschreitet.
 */
object DiagRing {

    /** Maximale Anzahl Events im RingBuffer. */
    const val MAX_EVENTS = 200

    /** Maximale Dateigroesse in Bytes. */
    const val MAX_FILE_BYTES = 128 * 1024L

    /**
     * Limit per type per window: for example, 15 calls of one type within 1000 ms store 10 events
     * and drop 5.
     */
    private const val PER_TYPE_PER_SECOND_LIMIT = 10
    private const val RATE_BUCKET_WINDOW_MS = 1_000L
    private const val FILE_NAME = "ringbuffer.log"
    private const val DIR_NAME = "diag"
    private const val TMP_SUFFIX = ".tmp"

    // ---------- Rate-Limit-Tracking ----------

    private class RateBucket {
        val windowStartMs = AtomicLong(0L)
        val count = AtomicInteger(0)
        /** Anzahl der im aktuellen Fenster abgelehnten Events. */
        val dropped = AtomicInteger(0)
    }

    private val rateBuckets = EnumMap<DiagEventType, RateBucket>(DiagEventType::class.java)
    private val rateBucketsLock = Any()

    // ---------- State ----------

    private val lock = ReentrantLock()
    private val initialized = AtomicBoolean(false)
    /** Lines posted to the writer thread but not yet written to disk. */
    private val pendingDiskWrites = AtomicInteger(0)
    /**
     * Capacity is one above the limit because appendToBuffer adds first and trims afterwards.
     */
    private val buffer = ArrayDeque<String>(MAX_EVENTS + 1)

    private lateinit var logFile: File
    private lateinit var tmpFile: File

    /** Dedizierter Disk-I/O-Thread, wird beim ersten Zugriff auf den Writer gestartet. */
    internal val writerThread = HandlerThread("DiagRing-io", Process.THREAD_PRIORITY_BACKGROUND)

    /**
     * Lazy, so the thread starts only on the first post, which happens only after init.
     */
    private val writer: Handler by lazy {
        writerThread.start()
        Handler(writerThread.looper)
    }

    // ---------- API ----------

    @JvmStatic
    fun init(context: Context) {
        if (initialized.get()) return
        val diagDir = File(context.filesDir, DIR_NAME).apply { mkdirs() }
        logFile = File(diagDir, FILE_NAME)
        tmpFile = File(diagDir, FILE_NAME + TMP_SUFFIX)

        lock.withLock {
            // Checked again under the lock so that only one caller loads the file into the buffer.
            if (initialized.get()) return
            try {
                if (logFile.exists()) {
                    // Lines from earlier runs are placed before any events logged before init.
                    logFile.readLines(Charsets.UTF_8)
                        .filter { it.isNotBlank() }
                        .takeLast(MAX_EVENTS)
                        .let { buffer.addAll(0, it) }
                    while (buffer.size > MAX_EVENTS) buffer.removeFirst()
                }
            } catch (_: Exception) {
                // Recovery: unlesbare Datei loeschen
                runCatching { logFile.delete() }
            }
            // Set last, so disk writes start only once both files are assigned. Earlier events
            // stay in memory only.
            initialized.set(true)
        }
    }

    /**
     * Event in den Ringbuffer schreiben.
     * Nicht-blockierend: In-Memory sofort, Disk asynchron.
     */
    @JvmStatic
    @JvmOverloads
    fun log(type: DiagEventType, msg: String, kv: Map<String, String>? = null) {
        val now = System.currentTimeMillis()

        val bucket = synchronized(rateBucketsLock) {
            rateBuckets.getOrPut(type) { RateBucket() }
        }

        synchronized(bucket) {
            val windowStart = bucket.windowStartMs.get()
            // A window start of 0 marks a bucket that has never been used.
            if (windowStart == 0L || now - windowStart >= RATE_BUCKET_WINDOW_MS) {
                // The drop count of the previous window is written as its own line, for example
                // "BLE_ERROR_RATE_LIMITED", and bypasses the limit.
                val droppedBefore = bucket.dropped.getAndSet(0)
                bucket.windowStartMs.set(now)
                bucket.count.set(0)
                if (droppedBefore > 0) {
                    appendToBuffer(
                        buildJsonLine(
                            "${type.name}_RATE_LIMITED",
                            "rate limited: $droppedBefore events dropped",
                            mapOf("dropped" to droppedBefore.toString())
                        )
                    )
                }
            }

            val current = bucket.count.incrementAndGet()
            if (current > PER_TYPE_PER_SECOND_LIMIT) {
                bucket.dropped.incrementAndGet()
                return
            }
        }

        appendToBuffer(buildJsonLine(type.name, msg, kv))
    }

    private fun appendToBuffer(line: String) {
        val persist = lock.withLock {
            buffer.addLast(line)
            if (buffer.size > MAX_EVENTS) buffer.removeFirst()
            initialized.get().also { if (it) pendingDiskWrites.incrementAndGet() }
        }
        if (!persist) return
        // A single writer thread keeps disk writes in the same order as they were posted.
        writer.post { appendToDisk(line) }
    }

    /**
     * Ringbuffer als String zurueckgeben (JSON-Lines, chronologisch).
     * Liest aus dem In-Memory-Buffer.
     */
    @JvmStatic
    fun dump(): String = lock.withLock {
        buffer.joinToString("\n")
    }

    /**
     * Aktuelle Datei exportieren (fuer Share).
     * Gibt null zurueck, wenn noch nicht initialisiert wurde.
     */
    @JvmStatic
    fun dumpFile(): File? {
        return if (initialized.get()) logFile else null
    }

    /**
     * Ringbuffer in-memory und Datei leeren.
     */
    @JvmStatic
    fun clear() {
        lock.withLock { buffer.clear() }
        if (initialized.get()) {
            writer.post {
                runCatching { logFile.delete() }
                runCatching { tmpFile.delete() }
            }
        }
    }

    // ---------- Private Helfer ----------

    private fun buildJsonLine(type: String, msg: String, kv: Map<String, String>?): String {
        return try {
            JSONObject().apply {
                put("ts", System.currentTimeMillis())
                put("type", type)
                put("msg", msg)
                put("thread", Thread.currentThread().name)
                if (kv != null && kv.isNotEmpty()) put("kv", JSONObject(kv))
            }.toString()
        } catch (e: Exception) {
            """{"ts":${System.currentTimeMillis()},"type":"$type","msg":"[serialization error]"}"""
        }
    }

    private fun appendToDisk(line: String) {
        pendingDiskWrites.decrementAndGet()
        try {
            FileOutputStream(logFile, true).use { fos ->
                fos.write((line + "\n").toByteArray(Charsets.UTF_8))
                fos.flush()
                // fd.sync(): Daten auf das Speichermedium durchschreiben
                fos.fd.sync()
            }
            // Once the file exceeds 131072 bytes, it is rewritten from the in-memory buffer, which
            // holds at most 200 lines.
            if (logFile.length() > MAX_FILE_BYTES) {
                compactFile()
            }
        } catch (_: Exception) {
            // Disk-Schreibfehler ignorieren — In-Memory-Buffer bleibt kohaerent
        }
    }

    private fun compactFile() {
        // Copied under the lock so that logging is not blocked while the file is written.
        val snapshot = lock.withLock { buffer.toList().dropLast(pendingDiskWrites.get()) }
        try {
            tmpFile.writeText(snapshot.joinToString("\n") + "\n", Charsets.UTF_8)
            // fsync auf temp-Datei vor dem Umbenennen: verhindert truncated-File
            // falls Prozess zwischen writeText() und renameTo() gekillt wird
            FileOutputStream(tmpFile, true).use { fos -> fos.fd.sync() }
            // renameTo can fail. The fallback copies the content instead, and that copy is not
            // atomic.
            if (!tmpFile.renameTo(logFile)) {
                logFile.writeText(tmpFile.readText(Charsets.UTF_8), Charsets.UTF_8)
                tmpFile.delete()
            }
        } catch (_: Exception) {
            runCatching { tmpFile.delete() }
        }
    }
}
