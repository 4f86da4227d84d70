package com.melrelix.playwiresdk.ads.adplayerview

/**
 * The delegate object that's called to manage leaving/return a full-screen player.
 */
interface PWAdPlayerViewDelegate {
    /**
     * Tells the delegate that the user taps closing X on the ad player.
     *
     * @param adPlayerView A ad player view.
     */
    fun closePressed(adPlayerView: PWAdPlayerView)
    /**
     * Tells the delegate that the user taps full screen button on the ad player.
     *
     * @param adPlayerView A ad player view.
     */
    fun fullScreenPressed(adPlayerView: PWAdPlayerView)
}
