/*
 * Implements a banner ad without a real network. Its view is a PMMockBannerView that is built on
 * the first read of adView and reused afterwards, sized and labelled from the loader's config
 * unit.
 */
package com.melrelix.playwiresdk.networks.mock

import android.app.Activity
import android.content.Context
import android.view.ViewGroup

import com.melrelix.playwiresdk.ads.PMInternalAd
import com.melrelix.playwiresdk.ads.PWAdDelegate
import com.melrelix.playwiresdk.ads.view.banner.PMBannerAd
import com.melrelix.playwiresdk.config.PMConfigUnitSize
import com.melrelix.playwiresdk.loader.PMAdLoader
import com.melrelix.playwiresdk.loader.PMBannerAdLoader
import com.melrelix.playwiresdk.networks.PMNetwork

internal class PMMockBanner(override val adLoader: PMAdLoader, override val network: PMNetwork) : PMBannerAd, PMInternalAd {
    private var bannerView: PMMockBannerView? = null

    override var delegate: PWAdDelegate? = null

    /**
     * The context-change hooks and cleanup do nothing, so the cached view survives them.
     */
    override fun willStartContextChange() {
    }

    override fun didEndContextChange() {
    }

    override val adView: ViewGroup
        get() {
            // Without a config unit, the label reads "banner" and the size falls back to _320x50.
            val adUnitName = this.adLoader.configUnit?.name ?: "banner"
            val adUnitSize = this.adLoader.configUnit?.size ?: PMConfigUnitSize.Default._320x50
            val context: Context = (this.adLoader as? PMBannerAdLoader)?.context ?: Activity()
            // The first read stores the new view in bannerView, so later reads return that same
            // instance. The name and size are recomputed on each read but only matter for the
            // first build.
            return (bannerView ?: PMMockBannerView(
                context,
                adUnitName,
                adUnitSize
            ).also { bannerView = it })
        }

    override val isVideo: Boolean
        get() = false

    override fun cleanup() {
    }
}
