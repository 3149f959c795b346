/*
 * Writes Firebase Realtime Database updates in order: callers enqueue maps under a shared lock,
 * and a worker coroutine on Dispatchers.IO drains the queue, sending each map in batches of up to
 * 2400 entries, with a mutex held around each map. When the queue is empty after a map, the last
 * registered callback runs on the main thread; the worker then exits, and the next enqueue starts
 * another.
 */
package de.zalnenia.frontend.activities.tools

import com.google.android.gms.tasks.Task
import com.google.firebase.database.DatabaseReference
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CancellationException
import java.util.concurrent.LinkedBlockingQueue
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import timber.log.Timber

class FirebaseUpdateTask(private val databaseRef: DatabaseReference) {
    private val updateQueue: BlockingQueue<Map<String, Any?>> = LinkedBlockingQueue()
    private var processingJob: Job? = null
    private val mutex = Mutex()
    private val lock = Any()
    /**
     * Each call overwrites this, so with several maps queued only the last caller's callback
     * fires, once the queue is empty.
     */
    var updateCompletionListener: (() -> Unit)? = null

    fun updateChildNodes(updateMap: Map<String, Any?>, completionListener: () -> Unit) {
        synchronized(lock) {
            updateQueue.add(updateMap)
            updateCompletionListener = completionListener

            // Otherwise the running worker picks up this map.
            if (processingJob == null || processingJob?.isActive == false) {
                processingJob = processUpdateQueue()
            }
        }
    }

    private fun processUpdateQueue(): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            while (isActive) {
                // poll() returns null once the queue is empty, and the worker then ends; the next
                // queued map starts a new one.
                val updateMap: Map<String, Any?> = synchronized(lock) {
                    // Clearing processingJob in the same lock as the empty poll means a map added
                    // right then starts a new worker.
                    updateQueue.poll() ?: run { processingJob = null; null }
                } ?: break
                mutex.withLock {
                    processSingleUpdate(updateMap)
                }
                val listener = synchronized(lock) {
                    // Taking and clearing the listener in one step makes it fire at most once per
                    // registration.
                    if (updateQueue.isEmpty()) updateCompletionListener.also { updateCompletionListener = null } else null
                }
                if (listener != null) {
                    // All updates are complete, notify listener
                    withContext(Dispatchers.Main) {
                        listener.invoke()
                    }
                }
            }
        }
    }

    private suspend fun processSingleUpdate(updateMap: Map<String, Any?>) {
        val batchSize = 2400
        val entries = updateMap.entries.toList()

        try {
            // Example: 5000 entries give batches of 2400, 2400 and 200, each awaited before the
            // next.
            for (i in entries.indices step batchSize) {
                val batchEntries = entries.subList(i, minOf(i + batchSize, entries.size))
                val batchMap = batchEntries.associate { it.key to it.value }

                databaseRef.updateChildren(batchMap).await()
                Timber.i("Batch update completed successfully.")
            }
        } catch (e: Exception) {
            // A failed batch skips the rest of this map; batches already written stay, and the
            // callback still fires.
            Timber.e(e, "Batch update failed. Aborting this update map.")
        }
    }

    /**
     * An already finished task returns or throws at once; otherwise a completion listener resumes
     * the coroutine with the result, the exception, or cancellation.
     */
    private suspend fun <T> Task<T>.await(): T {
        if (isComplete) {
            val e = exception
            if (e != null) {
                throw e
            }
            if (isCanceled) {
                throw CancellationException("Task $this was cancelled normally.")
            }
            return result
        }
        return suspendCancellableCoroutine { continuation ->
            addOnCompleteListener {
                val e = it.exception
                if (e == null) {
                    if (it.isCanceled) {
                        continuation.cancel()
                    } else {
                        continuation.resume(it.result)
                    }
                } else {
                    continuation.resumeWithException(e)
                }
            }
        }
    }
}
