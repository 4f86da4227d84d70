/*
 * One loaded ad from a network: its network type, the network's own ad object, the revenue it
 * reported if any and the name of the source that filled it.
 */
package com.melrelix.playwiresdk.ads

data class PWAd(
    val type: PWAdNetworkType,
    val adObject: Any,
    val revenue: Double?,
    val networkName: String? = null
) {
    val adNetworkType: PWAdNetworkType get() = type

    /** The same ad with the revenue and source name the network reported once it loaded. */
    fun copy(networkRevenue: Double?, networkPrecision: String?) = PWAd(type, adObject, networkRevenue, networkPrecision)
}
