/*
 * Bundles every input any precondition may need; resolve picks the fields for each condition type,
 * defaulting to null or zero.
 */
package com.melrelix.playwiresdk.ads.preconditions

import com.melrelix.playwiresdk.PWAdMode
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.ads.AdLoadStatus

data class AdPreconditionValidatorParams(
    val loadStatus: AdLoadStatus,
    val adUnitName: String? = null,
    val adUnit: PWAdUnit? = null,
    val mode: PWAdMode? = null,
    val manualRefreshTimestamp: Long = 0L,
    val manualRefreshCount: Int = 0
)
