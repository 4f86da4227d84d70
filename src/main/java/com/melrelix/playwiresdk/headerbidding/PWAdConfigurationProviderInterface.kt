/*
 * Lets header-bidding and ad code look up ad units, ad server configs and bidders in the loaded
 * config.
 */
package com.melrelix.playwiresdk.headerbidding

import com.melrelix.playwiresdk.PWAdServerConfig
import com.melrelix.playwiresdk.PWAdServerType
import com.melrelix.playwiresdk.PWAdUnit

interface PWAdConfigurationProviderInterface {
    fun adUnitAt(name: String): PWAdUnit?

    fun getBidderForServerType(serverType: PWAdServerType): PWAdBidder?

    fun serverConfigAt(name: String): PWAdServerConfig?
}
