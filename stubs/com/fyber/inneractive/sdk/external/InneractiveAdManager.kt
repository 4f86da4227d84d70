/*
 * Stand-in for the Fyber Marketplace SDK (no ad service here): only the member this SDK calls.
 */
package com.fyber.inneractive.sdk.external

object InneractiveAdManager {
    var isVideoMuted = false
        private set

    @JvmStatic
    fun setMuteVideo(muted: Boolean) {
        isVideoMuted = muted
    }
}
