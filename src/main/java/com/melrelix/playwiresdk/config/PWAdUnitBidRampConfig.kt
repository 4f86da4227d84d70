/*
 * One bid entry: bidder type, optional params and optional nested size lists, which only this
 * module can create or copy.
 */
package com.melrelix.playwiresdk.config

@ConsistentCopyVisibility
data class PWAdUnitBidRampConfig internal constructor(
    val bidder: PWAdUnitBidTypeRampConfig,
    val params: PWAdUnitBidParamsRampConfig?,
    val sizes: List<List<Int>>?
)
