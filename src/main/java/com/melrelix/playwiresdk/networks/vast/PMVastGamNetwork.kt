/*
 * Builds a Google Ad Manager ad-tag URL for the shared VAST loading flow by appending every
 * VastGamParam constant to a fixed endpoint.
 */
package com.melrelix.playwiresdk.networks.vast

import com.melrelix.playwiresdk.config.PMConfig
import com.melrelix.playwiresdk.config.PMConfigUnit
import com.melrelix.playwiresdk.config.PMConfigUnitNetwork
import com.melrelix.playwiresdk.loader.PMAdLoaderConfiguration

const val baseUrl = "https://pubads.g.doubleclick.net/gampad/ads"

class PMVastGamNetwork : PMVastNetworkBase() {

    override fun getVastUrl(
        config: PMConfig,
        configUnit: PMConfigUnit,
        configUnitNetwork: PMConfigUnitNetwork,
        loaderConfiguration: PMAdLoaderConfiguration?
    ): String {
        // Parameters follow enum declaration order as name=value pairs joined by &, e.g.
        // ads?iu=<code>&url=...&env=vp; nothing is encoded here, so each getValue must return
        // query-safe text.
        return baseUrl + "?" + VastGamParam.values().map { it.toKeyValueString(config, configUnit, configUnitNetwork, loaderConfiguration) }.joinToString("&")
    }

}
