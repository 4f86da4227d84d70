/*
 * Implements a network that always reports success and finishes loading at once. It yields mock
 * banner and interstitial ads bound to the given loader and to this network instance.
 */
package com.melrelix.playwiresdk.networks.mock

import android.content.Context

import com.melrelix.playwiresdk.ads.fullscreen.interstitial.PMInterstitialAd
import com.melrelix.playwiresdk.ads.view.banner.PMBannerAd
import com.melrelix.playwiresdk.config.PMConfig
import com.melrelix.playwiresdk.config.PMConfigUnit
import com.melrelix.playwiresdk.config.PMConfigUnitNetwork
import com.melrelix.playwiresdk.loader.PMAdLoader
import com.melrelix.playwiresdk.loader.PMAdLoaderConfiguration
import com.melrelix.playwiresdk.networks.PMNetwork

internal class PMMockNetwork : PMNetwork {
    override val isSuccess: Boolean
        get() = true

    override fun load(
        context: Context,
        config: PMConfig,
        configUnit: PMConfigUnit,
        configUnitNetwork: PMConfigUnitNetwork,
        loaderConfiguration: PMAdLoaderConfiguration?,
        onComplete: () -> Unit) {
            // onComplete runs synchronously, before load returns. No request is made, and every
            // argument is ignored.
            onComplete()
    }

    /**
     * Each call creates a new ad object, since nothing is cached here.
     */
    override fun asBanner(loader: PMAdLoader): PMBannerAd {
        return PMMockBanner(loader, this)
    }

    override fun asInterstitial(loader: PMAdLoader): PMInterstitialAd {
        return PMMockInterstitial(loader, this)
    }
}
