/*
 * Immutable value listing the ad networks used for bidding, with an optional multiplier and
 * timeout.
 */
package com.melrelix.playwiresdk

import com.melrelix.playwiresdk.ads.PWAdNetworkType

data class PWAdUnitBidding internal constructor(
    val networks: List<PWAdNetworkType>,
    val multiplier: Double?,
    val timeout: Double?
)
