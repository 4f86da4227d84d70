package com.melrelix.playwiresdk.analytics

import com.melrelix.playwiresdk.misc.AnyValueSerializer
import kotlinx.serialization.Serializable

/**
 * Event payload held in [AnalyticsEventStore]. The optional [samplingTicket]
 * is omitted from the serialized form when null.
 */
@Serializable
data class AnalyticsEvent(
    val data: Map<String, @Serializable(AnyValueSerializer::class) Any>,
    val samplingTicket: Double? = null,
)
