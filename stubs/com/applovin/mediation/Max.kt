/*
 * Stand-in for AppLovin MAX mediation (no ad service here): only the members this SDK calls.
 * It answers as a plain ad service would: a blank ad unit id fails to load with code -5603
 * (invalid request), any other unit fills from the "AppLovin" network, results arrive on the main
 * thread, and showing a full-screen ad runs display, revenue, reward and hide in that order.
 */
package com.applovin.mediation

import android.os.Handler
import android.os.Looper
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.sdk.AppLovinSdkUtils

internal fun postMain(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

internal fun requestError(adUnitId: String): MaxError? =
    if (adUnitId.isBlank()) MaxError(-5603, "Invalid ad unit id") else null

enum class MaxAdFormat(val size: AppLovinSdkUtils.Size) {
    BANNER(AppLovinSdkUtils.Size(320, 50)),
    LEADER(AppLovinSdkUtils.Size(728, 90)),
    MREC(AppLovinSdkUtils.Size(300, 250)),
    INTERSTITIAL(AppLovinSdkUtils.Size(0, 0)),
    REWARDED(AppLovinSdkUtils.Size(0, 0)),
    APP_OPEN(AppLovinSdkUtils.Size(0, 0)),
    NATIVE(AppLovinSdkUtils.Size(0, 0))
}

class MaxAd internal constructor(
    val adUnitId: String,
    val format: MaxAdFormat,
    val networkName: String = "AppLovin",
    val revenue: Double = 0.0,
    val nativeAd: MaxNativeAd? = null
) {
    val size: AppLovinSdkUtils.Size get() = format.size
}

class MaxError internal constructor(
    val code: Int,
    val message: String,
    val mediatedNetworkErrorCode: Int = 0,
    val mediatedNetworkErrorMessage: String? = null
)

class MaxReward internal constructor(val label: String, val amount: Int)

interface MaxAdListener {
    fun onAdLoaded(ad: MaxAd)
    fun onAdDisplayed(ad: MaxAd)
    fun onAdHidden(ad: MaxAd)
    fun onAdClicked(ad: MaxAd)
    fun onAdLoadFailed(adUnitId: String, error: MaxError)
    fun onAdDisplayFailed(ad: MaxAd, error: MaxError)
}

interface MaxAdViewAdListener : MaxAdListener {
    fun onAdExpanded(ad: MaxAd)
    fun onAdCollapsed(ad: MaxAd)
}

interface MaxRewardedAdListener : MaxAdListener {
    fun onUserRewarded(ad: MaxAd, reward: MaxReward)
}

fun interface MaxAdRevenueListener {
    fun onAdRevenuePaid(ad: MaxAd)
}
