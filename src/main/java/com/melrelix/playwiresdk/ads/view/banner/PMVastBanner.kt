/*
 * A video banner that plays a VAST ad in a mini-player view, built at construction from the banner
 * loader's context. That player view is returned as adView. The context-change hooks pause the
 * player before the change and resume it after, so playback halts while the host context changes.
 */
package com.melrelix.playwiresdk.ads.view.banner

import android.view.ViewGroup
import com.melrelix.playwiresdk.ads.PMInternalAd
import com.melrelix.playwiresdk.ads.PWAdDelegate
import com.melrelix.playwiresdk.ads.adplayerview.PMVastAdPlayerView
import com.melrelix.playwiresdk.ads.adplayerview.PWAdPlayerView
import com.melrelix.playwiresdk.loader.PMAdLoader
import com.melrelix.playwiresdk.loader.PMBannerAdLoader
import com.melrelix.playwiresdk.networks.PMNetwork

class PMVastBanner(
    override val adLoader: PMAdLoader,
    override val network: PMNetwork
) : PMBannerAd, PMInternalAd {
    override var delegate: PWAdDelegate? = null
    private var vastAdPlayerView: PMVastAdPlayerView

    override val adView: ViewGroup
        get() = vastAdPlayerView

    init {
        // The banner loader supplies the context; a non-banner loader is not supported
        val loader = adLoader as? PMBannerAdLoader
        // The cast yields null for any other loader type, so the !! throws during construction.
        vastAdPlayerView = PMVastAdPlayerView(loader!!.context, this, PWAdPlayerView.Layout.Type.MINIPLAYER)
    }

    override val isVideo: Boolean
        get() = true

    override fun willStartContextChange() {
        vastAdPlayerView.pause()
    }

    override fun didEndContextChange() {
        vastAdPlayerView.resume()
    }

    override fun cleanup() {

    }
}
