/*
 * Holds the request id, session id and sampling ticket that analytics events copy.
 */
package com.melrelix.playwiresdk.analytics

data class AnalyticsRequestKey(
    val requestId: String,
    val sessionId: String,
    val sessionSamplingTicket: Double,
)
