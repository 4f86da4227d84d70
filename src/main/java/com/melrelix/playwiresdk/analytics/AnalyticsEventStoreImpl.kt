/*
 * Keeps analytics events in a list, oldest first, and mirrors the list to a JSON file so that
 * pending events survive restarts. Each public method first calls loadIfNeeded, which reads the
 * file once, and then touches the list only under the mutex. Appends and removals rewrite the
 * whole file through AtomicFile, and appends also drop the oldest events past the cap.
 */
package com.melrelix.playwiresdk.analytics

import android.util.AtomicFile
import com.melrelix.playwiresdk.RallavelSDK
import com.melrelix.playwiresdk.extensions.defaultAnalyticsQueueFile
import com.melrelix.playwiresdk.logger.Logger
import com.melrelix.playwiresdk.logger.LoggerImpl
import com.melrelix.playwiresdk.logger.error
import java.io.File
import java.io.FileOutputStream
import java.nio.charset.Charset
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal class AnalyticsEventStoreImpl(
    private val file: File = RallavelSDK.app!!.defaultAnalyticsQueueFile,
    private val logger: Logger = LoggerImpl.shared,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
) : AnalyticsEventStore {

    companion object {
        val shared: AnalyticsEventStore by lazy {
            AnalyticsEventStoreImpl()
        }
    }

    /**
     * Set after the first load attempt even if it failed, so a broken file is never reread and the
     * next save overwrites it.
     */
    private var isLoaded = false
    private val mutex = Mutex()
    private val atomicFile = AtomicFile(file)
    private val maxPendingEvents = 1000

    private val json = Json {
        prettyPrint = false
        ignoreUnknownKeys = true
    }

    private var pendingEvents: MutableList<AnalyticsEvent> = mutableListOf()

    // Drops the oldest events once the queue grows past maxPendingEvents.
    private fun enforceQueueLimit() {
        // With 1003 events, overBy is 3 and indices 0 to 2 are removed. At 1000 or fewer, nothing
        // changes.
        val overBy = maxOf(0, pendingEvents.size - maxPendingEvents)
        if (overBy > 0) {
            pendingEvents.subList(0, overBy).clear()
        }
    }

    /**
     * The unlocked check is only a fast path. The mutex is not reentrant, so callers must run this
     * before they take the lock.
     */
    private suspend fun loadIfNeeded() = withContext(dispatcher) {
        if (isLoaded) {
            return@withContext
        }

        mutex.withLock {
            // Checked again under the lock, another caller may have loaded meanwhile.
            if (isLoaded) {
                return@withLock
            }

            try {
                var fileBytes: ByteArray
                if (file.exists()) {
                    try {
                        // AtomicFile restores from a backup left by an interrupted write. If that
                        // read throws, the raw bytes are used instead.
                        fileBytes = atomicFile.readFully() ?: file.readBytes()
                    } catch (e: Exception) {
                        fileBytes = file.readBytes()
                    }

                    val data = String(fileBytes, charset = Charset.defaultCharset())

                    // An empty file or a literal null leaves the list empty instead of failing to
                    // decode.
                    if (data.isNotEmpty() && data != "null") {
                        pendingEvents = json.decodeFromString<List<AnalyticsEvent>>(data).toMutableList()
                    }
                } else {
                    file.parentFile?.mkdirs()
                }
            } catch (ex: Exception) {
                with(logger) {
                    error("analyticsEventStore", ex.toString())
                }
            }

            isLoaded = true
        }
    }

    /**
     * Runs only with the mutex held, from append and removeFirst, so the list cannot change while
     * it is being encoded.
     */
    private fun saveToDisk() {
        try {
            val encoded = json.encodeToString(pendingEvents)
            val data = encoded.toByteArray(charset = Charset.defaultCharset())

            var stream: FileOutputStream? = null

            try {
                stream = atomicFile.startWrite()
                stream.write(data)
                atomicFile.finishWrite(stream)
            } catch (exception: Exception) {
                // failWrite discards the partial file, so the previous contents stay on disk while
                // the list in memory keeps the change.
                stream?.let { atomicFile.failWrite(it) }
            }
        } catch (ex: Exception) {
            with(logger) {
                error("analyticsEventStore", ex.toString())
            }
        }
    }

    override suspend fun append(events: List<AnalyticsEvent>) {
        if (events.isEmpty()) {
            return
        }

        loadIfNeeded()

        withContext(dispatcher) {
            mutex.withLock {
                pendingEvents.addAll(events)
                enforceQueueLimit()
                saveToDisk()
            }
        }
    }

    override suspend fun isEmpty(): Boolean {
        loadIfNeeded()
        return mutex.withLock {
            pendingEvents.isEmpty()
        }
    }

    /**
     * take returns a new list, so the batch is unaffected when later calls add or remove events.
     */
    override suspend fun peek(limit: Int): List<AnalyticsEvent> {
        loadIfNeeded()
        return mutex.withLock {
            pendingEvents.take(limit)
        }
    }

    override suspend fun removeFirst(count: Int) {
        loadIfNeeded()
        withContext(dispatcher) {
            mutex.withLock {
                // Asking for 5 with 3 queued removes 3. A zero or negative count removes nothing
                // and skips the disk write.
                val removeCount = minOf(count, pendingEvents.size)
                if (removeCount > 0) {
                    pendingEvents.subList(0, removeCount).clear()
                    saveToDisk()
                }
            }
        }
    }
}
