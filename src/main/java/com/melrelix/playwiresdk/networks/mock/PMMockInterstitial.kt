/*
 * Implements an interstitial ad that loads nothing itself. Showing it hands this ad to the full
 * screen activity, while delegate and cleanup carry no behavior of their own.
 */
package com.melrelix.playwiresdk.networks.mock

import android.app.Activity

import com.melrelix.playwiresdk.ads.PMInternalAd
import com.melrelix.playwiresdk.ads.PWAdDelegate
import com.melrelix.playwiresdk.ads.fullscreen.PWFullScreenAdActivity
import com.melrelix.playwiresdk.ads.fullscreen.interstitial.PMInterstitialAd
import com.melrelix.playwiresdk.loader.PMAdLoader
import com.melrelix.playwiresdk.networks.PMNetwork

internal class PMMockInterstitial(override val adLoader: PMAdLoader, override val network: PMNetwork) : PMInterstitialAd, PMInternalAd {
    override var delegate: PWAdDelegate? = null

    override val isVideo: Boolean
        get() = false

    override fun cleanup() {
    }

    override fun show(activity: Activity) {
        // Passes the PWMockInterstitialActivity class along with this ad. The player view built comes
        // from that class's setupPlayerView.
        PWFullScreenAdActivity.show(activity, PWMockInterstitialActivity::class.java, this)
    }
}
