/*
 * Maps each network type to a fully qualified adapter class name, held as a plain string rather
 * than a class reference.
 */
package com.melrelix.playwiresdk.config

/** Network adapter type. */
enum class PMConfigNetworkType(val adapterName: String) {
    Mock("com.melrelix.playwiresdk.networks.PMMockNetworkAdapter"),
    Vast("com.melrelix.playwiresdk.networks.vast.PMVastNetworkAdapter"),
    VastGam("com.melrelix.playwiresdk.networks.vast.PMVastGamNetworkAdapter")
}
