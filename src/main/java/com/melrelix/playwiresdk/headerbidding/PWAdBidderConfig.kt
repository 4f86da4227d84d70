/*
 * Groups the ad unit, its config and its server config for one bidder, plus a mutable bid that
 * starts null.
 */
package com.melrelix.playwiresdk.headerbidding

import com.melrelix.playwiresdk.PWAdServerConfig
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.PWAdUnitConfig

class PWAdBidderConfig(
    val adUnit: PWAdUnit,
    val adUnitConfig: PWAdUnitConfig,
    val adServerConfig: PWAdServerConfig
) {
    var bid: PWAdBid? = null
}
