/*
 * Records start and end times and reports the elapsed time between them.
 */
package com.melrelix.playwiresdk.analytics

interface AnalyticsRequestTracker {

    val duration: Long?

    fun trackStart(atTime: Long)
    fun trackEnd(atTime: Long)
}
