package com.melrelix.playwiresdk.config

/**
 * Configuration for bidders
 */
@ConsistentCopyVisibility
data class PWBidderRampConfig internal constructor(
    val enabled: Boolean,
    val id: String?
)
