/*
 * Wraps another data loader and repeats failed loads after a delay through a task scheduler.
 * loadConfigData resets the counter and starts innerLoad, and handleResults then delivers each
 * result or schedules innerLoad again. Retrying stops at the first JSON result, at a non-retriable
 * failure, or once the attempt count reaches the limit; a negative count retries without limit.
 */
package com.melrelix.playwiresdk.config

import com.melrelix.playwiresdk.logger.LoggerImpl
import com.melrelix.playwiresdk.logger.info
import java.lang.ref.WeakReference

class PWDataLoaderRetrier(
    private val dataLoader: PWDataLoaderInterface,
    private val count: Int,
    private val timeInterval: Long
) : PWDataLoaderInterface {

    private var loadCount = 0
    internal var taskScheduler: PMTaskSchedulerInterface = PMTaskScheduler()

    override fun loadConfigData(handler: (jsonString: String?, headers: Map<String, List<String>>?, retriable: Boolean) -> Unit) {
        // Counts the first attempt as 1, so count is the total number of loads rather than the
        // number of extra retries.
        loadCount = 1
        innerLoad(handler)
    }

    private fun innerLoad(handler: (jsonString: String?, headers: Map<String, List<String>>?, retriable: Boolean) -> Unit) {
        // The weak references keep the pending callback and the scheduled task from holding the
        // retrier alive; if the retrier has been collected, the result is not passed on.
        val weakRetrier = WeakReference(this)
        dataLoader.loadConfigData { jsonString, headers, retriable ->
            weakRetrier.get()?.handleResults(jsonString, headers, retriable, handler)
        }
    }

    private fun handleResults(
        jsonString: String?,
        headers: Map<String, List<String>>?,
        retriable: Boolean,
        handler: (jsonString: String?, headers: Map<String, List<String>>?, retriable: Boolean) -> Unit
    ) {
        if (jsonString != null) {
            handler(jsonString, headers, false)
        } else {
            // With count 3, loads 1 and 2 fail retriably and each schedules another load, then
            // load 3 fails and the handler gets null. Either way the handler receives retriable
            // false. A negative count sets no limit.
            if (retriable && (count < 0 || loadCount < count)) {
                LoggerImpl.shared.info("configRetry", data = mapOf("count" to count, "total" to loadCount))
                loadCount += 1
                val weakSelf = WeakReference(this)
                taskScheduler.scheduleTask(timeInterval) {
                    weakSelf.get()?.innerLoad(handler)
                }
            } else {
                handler(null, null, false)
            }
        }
    }
}
