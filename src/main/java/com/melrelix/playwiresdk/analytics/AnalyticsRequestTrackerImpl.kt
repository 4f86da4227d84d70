/*
 * Keeps the latest start and end timestamps and works out their difference only when it is read.
 */
package com.melrelix.playwiresdk.analytics

class AnalyticsRequestTrackerImpl : AnalyticsRequestTracker {

    private var startTime: Long? = null
    private var endTime: Long? = null

    /**
     * This is null until both times are set, or when end is before start. For example, start 1000
     * and end 1250 give 250, but end 900 gives null.
     */
    override val duration: Long?
        get() {
            val startTime = startTime ?: return null
            val endTime = endTime ?: return null
            val elapsed = endTime - startTime
            if (elapsed < 0L) {
                return null
            }
            return elapsed
        }

    override fun trackStart(atTime: Long) {
        startTime = atTime
    }

    override fun trackEnd(atTime: Long) {
        endTime = atTime
    }
}
