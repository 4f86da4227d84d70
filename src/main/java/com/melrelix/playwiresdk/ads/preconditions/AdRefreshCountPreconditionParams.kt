/*
 * Bundles the ad unit with the manual refresh count checked against its limit.
 */
package com.melrelix.playwiresdk.ads.preconditions

import com.melrelix.playwiresdk.PWAdUnit

data class AdRefreshCountPreconditionParams(
    val adUnit: PWAdUnit?,
    val manualRefreshCount: Int,
)
