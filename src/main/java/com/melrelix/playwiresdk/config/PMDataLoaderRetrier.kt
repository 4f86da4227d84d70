/*
 * Wraps another loader and requests again after a delay while that loader reports retriable
 * failures, up to count attempts in total, or without limit when count is negative. loadConfigData
 * resets the counter and starts innerLoad, and handleResults then forwards data, schedules another
 * innerLoad on taskScheduler, or gives up with null.
 */
package com.melrelix.playwiresdk.config

import java.lang.ref.WeakReference

class PMDataLoaderRetrier
    (
    private val dataLoader: PMDataLoaderInterface,
    private val count: Int,
    private val timeInterval: Long // Millis
) : PMDataLoaderInterface {
    private var loadCount = 0;
    internal var taskScheduler: PMTaskSchedulerInterface = PMTaskScheduler();

    override fun loadConfigData(handler: (String?, Boolean) -> Unit) {
        // Counts the first attempt; with count 3, there are at most two retries.
        loadCount = 1
        innerLoad(handler)
    }

    private fun innerLoad(handler: (String?, Boolean) -> Unit) {
        // A weak capture means a pending callback does not keep the retrier alive; if the retrier
        // is gone, the result is dropped.
        val weakSelf = WeakReference(this)
        dataLoader.loadConfigData { data, retriable ->
            weakSelf.get()?.handleResults(data, retriable, handler)
        }
    }

    private fun handleResults(
        data: String?,
        retriable: Boolean,
        handler: (String?, Boolean) -> Unit,
    ) {
        if (data != null) {
            handler(data, false)
        } else if (retriable && (count < 0 || loadCount < count)) {
            loadCount++
            // Just ignore this task if cleared.
            val weakSelf = WeakReference(this)
            taskScheduler.scheduleTask(timeInterval) { weakSelf.get()?.innerLoad(handler) }
        } else {
            handler(null, false)
        }
    }
}
