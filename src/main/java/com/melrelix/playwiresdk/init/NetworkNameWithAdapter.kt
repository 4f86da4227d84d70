/*
 * Pairs a configured network's name with its adapter, which may be null.
 */
package com.melrelix.playwiresdk.init

import com.melrelix.playwiresdk.networks.PMNetworkAdapter

internal data class NetworkNameWithAdapter(
    val networkName: String,
    val adapter: PMNetworkAdapter?
)
