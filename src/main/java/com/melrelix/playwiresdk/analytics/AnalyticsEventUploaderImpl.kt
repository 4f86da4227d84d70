/*
 * Uploads stored analytics events in batches of up to 50. flush takes a non-blocking lock and
 * calls processNextBatch again and again; each call peeks a batch from the store, drops events
 * whose sampling ticket is at or above the sampling rate, posts the rest as JSON, and removes the
 * peeked batch once the send succeeds. A failure or missing settings stops the loop and leaves the
 * events stored.
 */
package com.melrelix.playwiresdk.analytics

import com.melrelix.playwiresdk.config.PWAnalyticsSettings
import com.melrelix.playwiresdk.logger.Logger
import com.melrelix.playwiresdk.logger.LoggerImpl
import com.melrelix.playwiresdk.logger.error
import com.melrelix.playwiresdk.misc.AnyValueSerializer
import com.melrelix.playwiresdk.misc.HTTPClient
import com.melrelix.playwiresdk.misc.HTTPClientImpl
import com.melrelix.playwiresdk.misc.HTTPMethod
import io.ktor.util.reflect.typeInfo
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.json.Json

class AnalyticsEventUploaderImpl(
    private val store: AnalyticsEventStore = AnalyticsEventStoreImpl.shared,
    private val httpClient: HTTPClient = HTTPClientImpl.shared,
    private val logger: Logger = LoggerImpl.shared
) : AnalyticsEventUploader {

    companion object {
        val shared: AnalyticsEventUploader by lazy { AnalyticsEventUploaderImpl() }
    }

    private val maxBatchSize = 50
    private val mutex = Mutex()

    private suspend fun processNextBatch(settings: PWAnalyticsSettings?): Boolean {
        // Returning false ends the flush loop, so with null or disabled settings the events stay
        // in the store.
        if (store.isEmpty() || settings == null || !settings.enabled) {
            return false
        }

        val url =
            settings.url ?: "https://events.cdn.example/upload"
        // With the default 0.05, an event with ticket 0.03 is sent and one with ticket 0.05 or 0.2
        // is dropped.
        val samplingRate = settings.samplingRate ?: PWAnalyticsSettings.DEFAULT_SAMPLING_RATE

        val batch = store.peek(maxBatchSize)
        val batchSize = batch.size
        if (batchSize == 0) return true

        // Only events without a ticket or with a ticket below the sampling rate are sent
        val filtered = batch.filter { event ->
            val ticket = event.samplingTicket
            ticket == null || ticket < samplingRate
        }

        try {
            if (filtered.isNotEmpty()) {
                val payloadString = Json.encodeToString(AnyValueSerializer, filtered.map { it.data })
                httpClient.sendRequest<Unit>(
                    url,
                    typeInfo<Unit>(),
                    HTTPMethod.POST,
                    payloadString,
                    null
                )
            }

            // The whole peeked batch is removed, so events the filter dropped are discarded, not
            // kept for later.
            store.removeFirst(batchSize)
            return true
        } catch (e: Exception) {
            logger.error(
                "analyticsEventUpload", e.message.toString()
            )
            return false
        }
    }

    override suspend fun flush(settings: PWAnalyticsSettings?) {
        // A flush that finds the lock held returns at once, without waiting for the running flush
        // to finish.
        if (!mutex.tryLock()) return
        try {
            var success = processNextBatch(settings)
            while (success && !store.isEmpty()) {
                success = processNextBatch(settings)
            }
        } finally {
            mutex.unlock()
        }
    }
}
