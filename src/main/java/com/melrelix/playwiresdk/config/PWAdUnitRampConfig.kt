package com.melrelix.playwiresdk.config

import com.melrelix.playwiresdk.PWAdUnitBidding

/**
 * Configuration for ad units
 */
@ConsistentCopyVisibility
data class PWAdUnitRampConfig internal constructor(
    val alias: String,
    val unit: PWRampConfigAdUnitUnit,
    val code: String,
    val bidding: PWAdUnitBidding?,
    val appLovinUnitId: String?,
    val appLovinRatio: Double?,
    val appLovinRefreshEnabled: Boolean?,
    val sizes: List<List<Int>>,
    val refresh: PWRampConfigAdUnitRefresh?,
    val includeNative: Boolean,
    val bids: List<PWAdUnitBidRampConfig>
)
