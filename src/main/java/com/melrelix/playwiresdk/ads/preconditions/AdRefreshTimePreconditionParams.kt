/*
 * Bundles the ad unit with the epoch-second timestamp that elapsed time counts from.
 */
package com.melrelix.playwiresdk.ads.preconditions

import com.melrelix.playwiresdk.PWAdUnit

data class AdRefreshTimePreconditionParams(
    val adUnit: PWAdUnit?,
    val manualRefreshTimestamp: Long,
)
