/*
 * Stand-in for the Google Mobile Ads SDK's Ad Manager classes (no ad server here): only the
 * members this SDK calls. See ../Ads.kt for how requests are answered.
 */
package com.google.android.gms.ads.admanager

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.BaseAdView
import com.google.android.gms.ads.FullScreenAdBase
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.loadFullScreen

class AdManagerAdRequest private constructor(
    val customTargeting: Map<String, String>,
    val networkExtras: Map<Class<*>, Bundle>
) {
    class Builder {
        private val targeting = linkedMapOf<String, String>()
        private val extras = linkedMapOf<Class<*>, Bundle>()

        fun addCustomTargeting(key: String, value: String) = apply { targeting[key] = value }
        fun addNetworkExtrasBundle(adapterClass: Class<*>, bundle: Bundle) = apply { extras[adapterClass] = bundle }
        fun build() = AdManagerAdRequest(targeting.toMap(), extras.toMap())
    }
}

class AdManagerAdView(context: Context) : BaseAdView(context) {
    fun setAdSizes(vararg adSizes: AdSize) {
        sizes = adSizes.toList()
    }
}

abstract class AdManagerInterstitialAdLoadCallback {
    open fun onAdLoaded(ad: AdManagerInterstitialAd) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

class AdManagerInterstitialAd private constructor(adUnitId: String) : FullScreenAdBase(adUnitId) {
    fun show(activity: Activity) = present(activity)

    companion object {
        // The context and request are ignored here, and only a blank unit id makes the load fail,
        // unlike Google Mobile Ads, whose answer comes from the ad server.
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdManagerAdRequest, callback: AdManagerInterstitialAdLoadCallback) =
            loadFullScreen(adUnitId, { AdManagerInterstitialAd(adUnitId) }, callback::onAdLoaded, callback::onAdFailedToLoad)
    }
}
