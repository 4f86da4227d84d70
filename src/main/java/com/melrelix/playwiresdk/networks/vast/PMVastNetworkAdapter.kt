/*
 * Adapter that returns a new config-URL VAST network from each createNetwork call.
 */
package com.melrelix.playwiresdk.networks.vast

import com.melrelix.playwiresdk.networks.PMNetwork

class PMVastNetworkAdapter : PMVastNetworkAdapterBase() {

    override fun createNetwork(): PMNetwork = PMVastNetwork()

}
