/*
 * Full-screen ad contract: show presents the ad on an Activity, and the default notify methods
 * pass showed and closed events to the delegate's full-screen form when both are non-null.
 */
package com.melrelix.playwiresdk.ads.fullscreen

import android.app.Activity
import com.melrelix.playwiresdk.ads.PMAd
import com.melrelix.playwiresdk.ads.asFullScreenAdDelegate

interface PMFullScreenAd : PMAd {
    fun show(activity: Activity)

    fun notifyFullScreenClosed() {
        delegate?.asFullScreenAdDelegate()?.fullScreenAdClosed(this)
    }

    fun notifyFullScreenShowed() {
        delegate?.asFullScreenAdDelegate()?.fullScreenAdShowed(this)
    }
}
