/*
 * VAST network that takes its ad-tag URL straight from the unit's network configuration and
 * declines to act as a banner.
 */
package com.melrelix.playwiresdk.networks.vast

import com.melrelix.playwiresdk.ads.view.banner.PMBannerAd
import com.melrelix.playwiresdk.config.PMConfig
import com.melrelix.playwiresdk.config.PMConfigUnit
import com.melrelix.playwiresdk.config.PMConfigUnitNetwork
import com.melrelix.playwiresdk.loader.PMAdLoader
import com.melrelix.playwiresdk.loader.PMAdLoaderConfiguration

class PMVastNetwork : PMVastNetworkBase() {

    override fun getVastUrl(
        config: PMConfig,
        configUnit: PMConfigUnit,
        configUnitNetwork: PMConfigUnitNetwork,
        loaderConfiguration: PMAdLoaderConfiguration?
    ): String? {
        // A missing vast entry or url yields null, which makes the base load finish immediately
        // with no ad requested.
        return configUnitNetwork.vast?.url
    }

    /**
     * Overriding the base banner with null leaves this network only the interstitial path,
     * although the adapter base reports Banner as supported.
     */
    override fun asBanner(loader: PMAdLoader): PMBannerAd? {
        return null
    }

}
