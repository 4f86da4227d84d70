/*
 * Stand-in for AppLovin MAX native ads (no ad service here): only the members this SDK calls.
 * A blank unit id fails to load; any other unit fills with a text-only ad from the "AppLovin"
 * network, and render copies its title, body and call to action into the bound views.
 */
package com.applovin.mediation.nativeAds

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.postMain
import com.applovin.mediation.requestError

class MaxNativeAdImage(val drawable: Drawable?)

class MaxNativeAd internal constructor(
    val title: String?,
    val body: String?,
    val callToAction: String?,
    val advertiser: String? = null,
    val icon: MaxNativeAdImage? = null,
    val mainImage: MaxNativeAdImage? = null,
    val mediaView: View? = null,
    val starRating: Double? = null,
    val mediaContentAspectRatio: Float = 0f
)

abstract class MaxNativeAdListener {
    open fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {}
    open fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {}
    open fun onNativeAdClicked(ad: MaxAd) {}
}

class MaxNativeAdViewBinder private constructor(val mainView: ViewGroup, val ids: Map<String, Int>) {
    class Builder(private val mainView: ViewGroup) {
        private val ids = mutableMapOf<String, Int>()
        fun setTitleTextViewId(id: Int) = apply { ids["title"] = id }
        fun setBodyTextViewId(id: Int) = apply { ids["body"] = id }
        fun setAdvertiserTextViewId(id: Int) = apply { ids["advertiser"] = id }
        fun setIconImageViewId(id: Int) = apply { ids["icon"] = id }
        fun setMediaContentViewGroupId(id: Int) = apply { ids["media"] = id }
        fun setOptionsContentViewGroupId(id: Int) = apply { ids["options"] = id }
        fun setStarRatingContentViewGroupId(id: Int) = apply { ids["starRating"] = id }
        fun setCallToActionButtonId(id: Int) = apply { ids["callToAction"] = id }
        fun build() = MaxNativeAdViewBinder(mainView, ids.toMap())
    }
}

class MaxNativeAdView(val binder: MaxNativeAdViewBinder, context: Context) : FrameLayout(context) {
    init {
        (binder.mainView.parent as? ViewGroup)?.removeView(binder.mainView)
        addView(binder.mainView)
    }

    internal fun bound(name: String): View? = binder.ids[name]?.let { findViewById(it) }
}

class MaxNativeAdLoader(val adUnitId: String) {
    private var listener: MaxNativeAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null
    val destroyedAds = mutableListOf<MaxAd>()

    fun setNativeAdListener(listener: MaxNativeAdListener?) { this.listener = listener }
    fun setRevenueListener(listener: MaxAdRevenueListener?) { revenueListener = listener }

    fun loadAd() {
        postMain {
            val error = requestError(adUnitId)
            if (error != null) {
                listener?.onNativeAdLoadFailed(adUnitId, error)
                return@postMain
            }
            val nativeAd = MaxNativeAd("AppLovin native ad", "Native ad body", "Open")
            listener?.onNativeAdLoaded(null, MaxAd(adUnitId, MaxAdFormat.NATIVE, nativeAd = nativeAd))
        }
    }

    /** Fills the bound views and pays the ad's revenue, as a rendered ad is an impression. */
    fun render(view: MaxNativeAdView, ad: MaxAd): Boolean {
        // An ad with no native payload gives false and leaves the views untouched. Bound icon,
        // media, advertiser, options and star rating views are never filled in this stub, unlike
        // AppLovin's render, which binds those assets as well.
        val nativeAd = ad.nativeAd ?: return false
        (view.bound("title") as? TextView)?.text = nativeAd.title
        (view.bound("body") as? TextView)?.text = nativeAd.body
        (view.bound("callToAction") as? Button)?.text = nativeAd.callToAction
        revenueListener?.onAdRevenuePaid(ad)
        return true
    }

    /**
     * destroy only appends the ad to the public destroyedAds list, which AppLovin's loader does
     * not have, and releases nothing.
     */
    fun destroy(ad: MaxAd?) {
        ad?.let { destroyedAds.add(it) }
    }
}
