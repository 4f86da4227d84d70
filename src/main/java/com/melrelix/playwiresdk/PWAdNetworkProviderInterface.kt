/*
 * Hands ad loaders and views the network for an ad network type, and lists every network that is
 * built in.
 */
package com.melrelix.playwiresdk

import com.melrelix.playwiresdk.ads.PWAdNetwork
import com.melrelix.playwiresdk.ads.PWAdNetworkType

interface PWAdNetworkProviderInterface {
    fun getAdNetworkForType(type: PWAdNetworkType): PWAdNetwork?

    fun getAvailableAdNetworks(): List<PWAdNetwork>
}
