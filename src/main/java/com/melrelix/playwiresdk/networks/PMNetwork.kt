/*
 * Contract for an ad network. load receives the app config, the unit and its network entry plus
 * loader settings, and signals completion through onComplete. asBanner and asInterstitial turn the
 * network into banner or interstitial ad objects for a given loader.
 */
package com.melrelix.playwiresdk.networks

import android.content.Context
import com.melrelix.playwiresdk.ads.fullscreen.interstitial.PMInterstitialAd
import com.melrelix.playwiresdk.ads.view.banner.PMBannerAd
import com.melrelix.playwiresdk.config.PMConfig
import com.melrelix.playwiresdk.config.PMConfigUnit
import com.melrelix.playwiresdk.config.PMConfigUnitNetwork
import com.melrelix.playwiresdk.loader.PMAdLoader
import com.melrelix.playwiresdk.loader.PMAdLoaderConfiguration

interface PMNetwork {

    val isSuccess: Boolean

    fun load(
        context: Context,
        config: PMConfig,
        configUnit: PMConfigUnit,
        configUnitNetwork: PMConfigUnitNetwork,
        loaderConfiguration: PMAdLoaderConfiguration?,
        onComplete: () -> Unit
    )

    fun asBanner(loader: PMAdLoader): PMBannerAd?
    fun asInterstitial(loader: PMAdLoader): PMInterstitialAd
}
