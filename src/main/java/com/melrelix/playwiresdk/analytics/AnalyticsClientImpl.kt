/*
 * Buffers analytics events in a store and uploads them in batches when one of several triggers
 * fires: a recurring 60-second schedule, a network status update, the app moving to the
 * background, or new settings. Every trigger goes through tryFlush, which calls the uploader only
 * while the last reported network status is connected. All the work runs as coroutines in a single
 * scope, and the listeners start as soon as an instance is built.
 */
package com.melrelix.playwiresdk.analytics

import com.melrelix.playwiresdk.config.PWAnalyticsSettings
import com.melrelix.playwiresdk.misc.AppLifecycleMonitor
import com.melrelix.playwiresdk.misc.AppLifecycleMonitorImpl
import com.melrelix.playwiresdk.misc.AppLifecycleState
import com.melrelix.playwiresdk.misc.NetworkMonitor
import com.melrelix.playwiresdk.misc.NetworkMonitorImpl
import com.melrelix.playwiresdk.misc.Scheduler
import com.melrelix.playwiresdk.misc.SchedulerImpl

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * The SupervisorJob keeps one failing collector from cancelling the others in the scope.
 */
class AnalyticsClientImpl(
    private val store: AnalyticsEventStore = AnalyticsEventStoreImpl.shared,
    private val uploader: AnalyticsEventUploader = AnalyticsEventUploaderImpl.shared,
    private val scheduler: Scheduler = SchedulerImpl(),
    private val networkMonitor: NetworkMonitor = NetworkMonitorImpl(),
    private val appLifecycleMonitor: AppLifecycleMonitor = AppLifecycleMonitorImpl(),
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main),
) : AnalyticsClient {

    /**
     * Null until setAnalyticsSettings is called, so flushes before that pass null to the uploader.
     */
    private var settings: PWAnalyticsSettings? = null

    // Starts out connected until the network monitor reports otherwise.
    private var isConnected = true

    init {
        startScheduler()
        startNetworkMonitor()
        startAppLifecycleMonitor()
    }

    /**
     * Only BACKGROUND states pass the filter, so buffered events get a flush attempt when the app
     * leaves the foreground.
     */
    private fun startAppLifecycleMonitor() {
        scope.launch {
            appLifecycleMonitor.state
                .filter { it == AppLifecycleState.BACKGROUND }
                .collect {
                    tryFlush()
                }
        }
    }

    private fun startNetworkMonitor() {
        scope.launch {
            networkMonitor.statusUpdates.collect {
                // The status is stored before flushing, so a reconnect flushes right away, while a
                // disconnect update makes tryFlush do nothing.
                isConnected = it
                tryFlush()
            }
        }
    }

    private fun startScheduler() {
        scope.launch {
            scheduler.schedule(60.toDuration(DurationUnit.SECONDS)).collect {
                tryFlush()
            }
        }
    }

    /**
     * An offline attempt is skipped, not queued, and the next trigger tries again.
     */
    private suspend fun tryFlush() {
        if (isConnected) {
            uploader.flush(settings)
        }
    }

    override fun log(events: List<AnalyticsEvent>) {
        scope.launch {
            // Appending starts no flush, so the events wait for the next trigger.
            store.append(events)
        }
    }

    override fun setAnalyticsSettings(settings: PWAnalyticsSettings?) {
        // Assigned before launching the flush so that this flush uses the new settings.
        this.settings = settings
        scope.launch {
            tryFlush()
        }
    }

    companion object {
        /**
         * Lazily created shared client instance.
         */
        val shared: AnalyticsClient by lazy { AnalyticsClientImpl() }
    }
}
