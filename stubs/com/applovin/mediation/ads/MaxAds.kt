/*
 * Stand-in for AppLovin MAX ad objects (no ad service here): only the members this SDK calls.
 * See com.applovin.mediation.Max.kt for how loads and shows are answered.
 */
package com.applovin.mediation.ads

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.postMain
import com.applovin.mediation.requestError
import com.applovin.sdk.AppLovinSdk

/** Extra parameters, local extras and the revenue listener that all MAX ad objects keep. */
abstract class MaxAdBase internal constructor(val adUnitId: String, val format: MaxAdFormat) {
    val extraParameters = mutableMapOf<String, String>()
    val localExtraParameters = mutableMapOf<String, Any?>()
    internal var revenueListener: MaxAdRevenueListener? = null
    internal var loadedAd: MaxAd? = null
    internal var destroyed = false

    fun setExtraParameter(key: String, value: String?) {
        if (value == null) extraParameters.remove(key) else extraParameters[key] = value
    }

    fun setLocalExtraParameter(key: String, value: Any?) {
        localExtraParameters[key] = value
    }

    fun setRevenueListener(listener: MaxAdRevenueListener?) {
        revenueListener = listener
    }

    val isReady: Boolean get() = loadedAd != null && !destroyed

    internal fun load(listener: MaxAdListener?) {
        postMain {
            if (destroyed) return@postMain
            val error = requestError(adUnitId)
            if (error != null) {
                listener?.onAdLoadFailed(adUnitId, error)
                return@postMain
            }
            val ad = MaxAd(adUnitId, format)
            loadedAd = ad
            listener?.onAdLoaded(ad)
        }
    }

    /**
     * All events here fire synchronously inside the show call, with no screen opened and a fixed
     * reward of 1 "coins". The public MAX SDK opens a full-screen ad and reports hidden only after
     * the user dismisses it.
     */
    internal fun show(listener: MaxAdListener?) {
        val ad = loadedAd
        if (ad == null || destroyed) {
            listener?.onAdDisplayFailed(ad ?: MaxAd(adUnitId, format), MaxError(-24, "The ad is not ready"))
            return
        }
        loadedAd = null
        listener?.onAdDisplayed(ad)
        revenueListener?.onAdRevenuePaid(ad)
        if (listener is MaxRewardedAdListener) listener.onUserRewarded(ad, MaxReward("coins", 1))
        listener?.onAdHidden(ad)
    }

    fun destroy() {
        destroyed = true
        loadedAd = null
    }
}

class MaxAdView(adUnitId: String, format: MaxAdFormat, context: Context) : FrameLayout(context) {
    constructor(adUnitId: String, format: MaxAdFormat) : this(
        adUnitId,
        format,
        AppLovinSdk.applicationContext ?: throw IllegalStateException("AppLovin SDK is not initialized")
    )

    private val base = object : MaxAdBase(adUnitId, format) {}
    private var listener: MaxAdViewAdListener? = null
    var isAutoRefreshEnabled = true
        private set

    val extraParameters: Map<String, String> get() = base.extraParameters
    val localExtraParameters: Map<String, Any?> get() = base.localExtraParameters

    fun setListener(listener: MaxAdViewAdListener?) {
        this.listener = listener
    }

    fun setRevenueListener(listener: MaxAdRevenueListener?) = base.setRevenueListener(listener)
    fun setExtraParameter(key: String, value: String?) = base.setExtraParameter(key, value)
    fun setLocalExtraParameter(key: String, value: Any?) = base.setLocalExtraParameter(key, value)

    /**
     * Only a flag changes in this stub, and its banner never refreshes anyway; the public
     * MaxAdView reloads on its own until this is called.
     */
    fun stopAutoRefresh() {
        isAutoRefreshEnabled = false
    }

    /** A banner is shown as soon as it loads, so its revenue is paid right after the load. */
    fun loadAd() {
        val listener = listener
        base.load(object : MaxAdViewAdListener by (listener ?: NoListener) {
            override fun onAdLoaded(ad: MaxAd) {
                listener?.onAdLoaded(ad)
                base.revenueListener?.onAdRevenuePaid(ad)
            }
        })
    }

    fun destroy() {
        base.destroy()
        removeAllViews()
    }

    private object NoListener : MaxAdViewAdListener {
        override fun onAdExpanded(ad: MaxAd) {}
        override fun onAdCollapsed(ad: MaxAd) {}
        override fun onAdLoaded(ad: MaxAd) {}
        override fun onAdDisplayed(ad: MaxAd) {}
        override fun onAdHidden(ad: MaxAd) {}
        override fun onAdClicked(ad: MaxAd) {}
        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {}
        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {}
    }
}

class MaxInterstitialAd(adUnitId: String) : MaxAdBase(adUnitId, MaxAdFormat.INTERSTITIAL) {
    private var listener: MaxAdListener? = null
    fun setListener(listener: MaxAdListener?) { this.listener = listener }
    fun loadAd() = load(listener)
    /**
     * The activity is ignored in this stub, while the public MAX SDK presents the ad from it.
     */
    fun showAd(activity: Activity) = show(listener)
}

class MaxRewardedAd private constructor(adUnitId: String) : MaxAdBase(adUnitId, MaxAdFormat.REWARDED) {
    private var listener: MaxRewardedAdListener? = null
    fun setListener(listener: MaxRewardedAdListener?) { this.listener = listener }
    fun loadAd() = load(listener)
    fun showAd(activity: Activity) = show(listener)

    companion object {
        private val instances = mutableMapOf<String, MaxRewardedAd>()

        @JvmStatic
        fun getInstance(adUnitId: String): MaxRewardedAd = instances.getOrPut(adUnitId) { MaxRewardedAd(adUnitId) }
    }
}

class MaxAppOpenAd(adUnitId: String) : MaxAdBase(adUnitId, MaxAdFormat.APP_OPEN) {
    private var listener: MaxAdListener? = null
    fun setListener(listener: MaxAdListener?) { this.listener = listener }
    fun loadAd() = load(listener)
    fun showAd() = show(listener)
}
