/*
 * Callbacks a full-screen ad sends to its delegate when it is shown and when it is closed.
 */
package com.melrelix.playwiresdk.ads.fullscreen

import com.melrelix.playwiresdk.ads.PWAdDelegate

interface PWFullScreenAdDelegate : PWAdDelegate {
    fun fullScreenAdShowed(fullScreen: PMFullScreenAd)
    fun fullScreenAdClosed(fullScreen: PMFullScreenAd)
}
