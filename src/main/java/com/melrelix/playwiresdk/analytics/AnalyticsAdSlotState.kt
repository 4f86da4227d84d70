/*
 * Holds one ad slot's alias, size, mode, optional network type and refresh count and interval for
 * analytics; only demandSource can change after construction.
 */
package com.melrelix.playwiresdk.analytics

import com.melrelix.playwiresdk.PWAdMode
import com.melrelix.playwiresdk.PWAdSize
import com.melrelix.playwiresdk.ads.PWAdNetworkType

data class AnalyticsAdSlotState(
    val adUnitAlias: String,
    val adSize: PWAdSize,
    val adMode: PWAdMode,
    val adNetworkType: PWAdNetworkType?,
    val refreshCount: Int,
    val refreshInterval: Int,
    val demandSource: String? = null
)
