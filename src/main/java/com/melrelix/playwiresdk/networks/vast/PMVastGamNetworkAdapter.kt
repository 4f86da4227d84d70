/*
 * Adapter that returns a new ad-tag-building VAST network from each createNetwork call.
 */
package com.melrelix.playwiresdk.networks.vast

import com.melrelix.playwiresdk.networks.PMNetwork

class PMVastGamNetworkAdapter : PMVastNetworkAdapterBase() {

    override fun createNetwork(): PMNetwork = PMVastGamNetwork()

}
