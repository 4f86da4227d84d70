/*
 * Immutable value grouping one ad unit's name, mode and unit id with optional per-network configs,
 * sizes, bidding strategy, refresh and custom targeting settings.
 */
package com.melrelix.playwiresdk

/**
 * The internal constructor limits creation to this module, and generated equality compares all
 * fourteen fields.
 */
data class PWAdUnit internal constructor(
    val name: String,
    internal val adUnitConfigs: List<PWAdUnitConfig>?,
    internal val strategy: PWAdBidStrategyType?,
    val mode: PWAdMode,
    internal val autorefreshTime: Double?,
    internal val refresh: PWBannerRefresh?,
    internal val gadUnitId: String,
    internal val appLovinUnitId: String?,
    internal val appLovinRatio: Double?,
    internal val appLovinRefreshEnabled: Boolean?,
    internal val gadSizes: List<PWAdSize>?,
    internal val includeNative: Boolean,
    internal val bidding: PWAdUnitBidding?,
    internal val customTargets: Map<String, String>?
)
