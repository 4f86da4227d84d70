/*
 * Stand-in for the Google Mobile Ads SDK's app open ad (no ad server here): only the members this
 * SDK calls. See ../Ads.kt for how requests are answered.
 */
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.FullScreenAdBase
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.loadFullScreen

class AppOpenAd private constructor(adUnitId: String) : FullScreenAdBase(adUnitId) {
    fun show(activity: Activity) = present(activity)

    abstract class AppOpenAdLoadCallback {
        open fun onAdLoaded(ad: AppOpenAd) {}
        open fun onAdFailedToLoad(error: LoadAdError) {}
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdManagerAdRequest, callback: AppOpenAdLoadCallback) =
            loadFullScreen(adUnitId, { AppOpenAd(adUnitId) }, callback::onAdLoaded, callback::onAdFailedToLoad)
    }
}
