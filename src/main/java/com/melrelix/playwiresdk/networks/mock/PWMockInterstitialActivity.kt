/*
 * Runs a full screen activity whose player is a PMMockAdPlayerView in fullscreen layout.
 */
package com.melrelix.playwiresdk.networks.mock

import com.melrelix.playwiresdk.ads.adplayerview.PWAdPlayerView
import com.melrelix.playwiresdk.ads.fullscreen.PWFullScreenAdActivity

internal class PWMockInterstitialActivity : PWFullScreenAdActivity() {

    override fun setupPlayerView() {
        // fullScreenAd must already be set when this runs, or the !! throws.
        adPlayerView = PMMockAdPlayerView(this, fullScreenAd!!, PWAdPlayerView.Layout.Type.FULLSCREEN)
    }
}
