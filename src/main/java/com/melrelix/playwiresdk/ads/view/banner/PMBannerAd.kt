/*
 * A banner ad contract: an ad view, hooks around context changes, and forwarding of finished media
 * playback.
 */
package com.melrelix.playwiresdk.ads.view.banner

import android.view.ViewGroup
import com.melrelix.playwiresdk.ads.PMAd
import com.melrelix.playwiresdk.loader.PMBannerAdLoader

interface PMBannerAd : PMAd {
    val adView: ViewGroup
    fun willStartContextChange()
    fun didEndContextChange()

    /**
     * The safe casts skip the delegate or loader call when it is null or not the banner-specific
     * type.
     */
    override fun notifyAdMediaFinishedPlaying() {
        (delegate as? PWBannerAdDelegate)?.bannerAdFinishedPlaying(this)
        (adLoader as? PMBannerAdLoader)?.bannerAdFinishedPlaying(this)
    }
}
