/*
 * Declares suspending store operations, so a consumer can read a batch with peek and then discard
 * that same batch with removeFirst.
 */
package com.melrelix.playwiresdk.analytics

/**
 * Queue-like store for analytics events: callers read the head with [peek]
 * and drop it with [removeFirst].
 */
interface AnalyticsEventStore {
    suspend fun append(events: List<AnalyticsEvent>)
    suspend fun peek(limit: Int): List<AnalyticsEvent>
    suspend fun removeFirst(count: Int)
    suspend fun isEmpty(): Boolean
}
