/*
 * Full-screen Activity that hosts a PMVastAdPlayerView instead of the base player view, and pauses
 * and resumes the close button's countdown animation as the Activity pauses and resumes.
 */
package com.melrelix.playwiresdk.ads.fullscreen

import com.melrelix.playwiresdk.ads.adplayerview.PMVastAdPlayerView
import com.melrelix.playwiresdk.ads.adplayerview.PWAdPlayerView

class PWVastFullScreenAdActivity : PWFullScreenAdActivity() {

    override fun setupPlayerView() {
        adPlayerView = PMVastAdPlayerView(
            this,
            fullScreenAd!!,
            PWAdPlayerView.Layout.Type.FULLSCREEN
        )
    }

    override fun onPause() {
        super.onPause()
        pauseAdContent()
    }

    override fun onResume() {
        super.onResume()
        resumeAdContent()
    }
}
