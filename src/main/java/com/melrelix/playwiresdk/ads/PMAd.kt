/*
 * An ad made by a PM loader. Clicks and impressions go to its delegate; the full-screen callbacks
 * go to the delegate only when it is a full-screen delegate.
 */
package com.melrelix.playwiresdk.ads

import com.melrelix.playwiresdk.ads.fullscreen.PWFullScreenAdDelegate
import com.melrelix.playwiresdk.loader.PMAdLoader

interface PMAd {
    val adLoader: PMAdLoader
    var delegate: PWAdDelegate?
    val isVideo: Boolean

    fun cleanup()

    fun notifyAdClicked() {
        delegate?.adClicked(this)
    }

    fun notifyAdImpressed() {
        delegate?.adImpressed(this)
    }

    fun notifyAdMediaFinishedPlaying() {}
}

internal fun PWAdDelegate.asFullScreenAdDelegate(): PWFullScreenAdDelegate? = this as? PWFullScreenAdDelegate
