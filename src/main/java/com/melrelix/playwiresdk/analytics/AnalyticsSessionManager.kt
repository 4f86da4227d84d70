/*
 * Gives the current session id, user id and sampling ticket.
 */
package com.melrelix.playwiresdk.analytics

interface AnalyticsSessionManager {
    val sessionId: String
    val userId: String
    val sessionSamplingTicket: Double
}
