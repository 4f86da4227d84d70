/*
 * Wraps a VAST interstitial built from an ad loader and a network so it can be shown full screen.
 * Showing hands the activity, the VAST full-screen activity class and this instance to
 * PWFullScreenAdActivity.show.
 */
package com.melrelix.playwiresdk.ads.fullscreen.interstitial

import android.app.Activity
import com.melrelix.playwiresdk.ads.PMInternalAd
import com.melrelix.playwiresdk.ads.PWAdDelegate
import com.melrelix.playwiresdk.ads.fullscreen.PWFullScreenAdActivity
import com.melrelix.playwiresdk.ads.fullscreen.PWVastFullScreenAdActivity
import com.melrelix.playwiresdk.loader.PMAdLoader
import com.melrelix.playwiresdk.networks.PMNetwork

/**
 * This is the Base implementation for the VAST interstitial.
 */
internal class PMVastInterstitialBase(override val adLoader: PMAdLoader, override val network: PMNetwork): PMInterstitialAd, PMInternalAd {

    override var delegate: PWAdDelegate? = null
    /**
     * Fixed at true for every instance of this class.
     */
    override val isVideo = true

    override fun show(activity: Activity) {
        PWFullScreenAdActivity.show(activity, PWVastFullScreenAdActivity::class.java, this)
    }

    /**
     * Nothing is held here that would need releasing.
     */
    override fun cleanup() {
        // No need to cleanup anything
    }
}
