/*
 * Bid parameters holding an ad unit id; only this module can construct or copy them.
 */
package com.melrelix.playwiresdk.config

@ConsistentCopyVisibility
data class PWAdUnitBidParamsRampConfig internal constructor(
    val adUnitId: String
)
