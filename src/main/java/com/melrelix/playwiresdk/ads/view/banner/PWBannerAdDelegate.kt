/*
 * Delegate callback raised when a banner ad's media finishes playing.
 */
package com.melrelix.playwiresdk.ads.view.banner

import com.melrelix.playwiresdk.ads.PWAdDelegate

interface PWBannerAdDelegate : PWAdDelegate {
    fun bannerAdFinishedPlaying(banner: PMBannerAd)
}
