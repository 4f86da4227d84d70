/*
 * Contract for an ad network backend that creates, loads, shows and destroys ads.
 */
package com.melrelix.playwiresdk.ads

import android.app.Activity
import android.content.Context
import android.view.ViewGroup

import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.PWConfig
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeView

/**
 * Banner-style ads go through createAdView, loadAdView and destroyAdView. Full-screen ads go
 * through createFullScreenAd, loadFullScreenAd, showFullScreenAd and destroyFullScreenAd, each
 * acting on the PWAd created first.
 */
interface PWAdNetwork {
    val type: PWAdNetworkType
    var listener: AdListener?
    var sizeManager: AdSizeManager?
    /**
     * Suspends, so it must be called from a coroutine.
     */
    suspend fun initialize(context: Context, config: PWConfig)
    fun createAdView(context: Context, adUnit: PWAdUnit): ViewGroup?
    fun loadAdView(adView: ViewGroup, extras: Map<String, Any>?)
    fun destroyAdView(adView: ViewGroup)
    fun createFullScreenAd(adUnit: PWAdUnit): PWAd?
    fun loadFullScreenAd(
        context: Context, adUnit: PWAdUnit, ad: PWAd, extras: Map<String, Any>?
    )
    fun showFullScreenAd(activity: Activity, ad: PWAd)
    fun destroyFullScreenAd(ad: PWAd)
    /**
     * Does nothing unless an implementation overrides it.
     */
    fun configureNativeView(nativeView: PWNativeView, adUnit: PWAdUnit) {}

    /**
     * Lets an implementation ask its host to resize the ad view, in dp.
     */
    interface AdSizeManager {
        fun resizeAdView(widthDp: Int, heightDp: Int)
    }

    /**
     * Callbacks for load results, impressions, clicks, paid revenue, and expand or collapse.
     */
    interface AdListener {
        fun onAdLoaded(ad: PWAd)
        fun onAdLoadFailed(error: PWAdError)
        fun onAdImpression()
        fun onAdClicked()
        fun onAdPaid(revenue: PWAdRevenue)
        fun onAdExpanded()
        fun onAdCollapsed()
    }

    /**
     * Adds show, show-failure, dismiss and reward callbacks for full-screen ads.
     */
    interface FullScreenAdListener : AdListener {
        fun onFullScreenAdShowed()
        fun onFullScreenAdShowFailed(error: PWAdError)
        fun onFullScreenAdDismissed()
        fun onFullScreenAdRewarded(type: String, amount: Int)
    }
}
