/*
 * Stand-in for the Google Mobile Ads SDK (no ad server here): only the members this SDK calls.
 * It answers as a plain ad service would: a request for a blank ad unit id fails with code 1
 * (invalid request), any other request fills, and results arrive on the main thread.
 */
package com.google.android.gms.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import android.widget.FrameLayout
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

internal fun postMain(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

/** Fails a request for a blank unit id, as the service does. */
internal fun requestError(adUnitId: String?): LoadAdError? =
    if (adUnitId.isNullOrBlank()) LoadAdError(1, "Invalid ad unit id", "com.google.android.gms.ads", null, null) else null

object MobileAds {
    var isAppMuted = false
        private set
    private val registeredWebViews = mutableListOf<WebView>()

    @JvmStatic
    fun initialize(context: Context, listener: (Map<String, String>) -> Unit) {
        postMain { listener(mapOf("com.google.android.gms.ads.MobileAds" to "READY")) }
    }

    @JvmStatic
    fun setAppMuted(muted: Boolean) {
        isAppMuted = muted
    }

    @JvmStatic
    fun registerWebView(webView: WebView) {
        // Registering only adds the view to a private list; nothing in this stub reads that list
        // or sets up the web view.
        registeredWebViews.add(webView)
    }
}

open class AdError(val code: Int, val message: String, val domain: String, val cause: AdError? = null) {
    override fun toString() = "AdError(code=$code, message=$message, domain=$domain)"
}

class LoadAdError(code: Int, message: String, domain: String, cause: AdError?, val responseInfo: ResponseInfo?) :
    AdError(code, message, domain, cause)

class AdapterResponseInfo(val adSourceName: String)

class ResponseInfo(val loadedAdapterResponseInfo: AdapterResponseInfo?)

class AdValue(val precisionType: Int, val currencyCode: String, val valueMicros: Long)

fun interface OnPaidEventListener {
    fun onPaidEvent(adValue: AdValue)
}

class RewardItem(val type: String, val amount: Int)

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: RewardItem)
}

class AdSize(val width: Int, val height: Int) {
    override fun equals(other: Any?) = other is AdSize && other.width == width && other.height == height
    override fun hashCode() = width * 31 + height
}

abstract class AdListener {
    open fun onAdClicked() {}
    open fun onAdClosed() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
    open fun onAdImpression() {}
    open fun onAdLoaded() {}
    open fun onAdOpened() {}
}

abstract class FullScreenContentCallback {
    open fun onAdClicked() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(error: AdError) {}
    open fun onAdImpression() {}
    open fun onAdShowedFullScreenContent() {}
}

/** A filled request names the service itself as the ad source. */
internal fun filledResponse() = ResponseInfo(AdapterResponseInfo("Google AdManager"))

open class BaseAdView(context: Context) : FrameLayout(context) {
    var adUnitId: String = ""
    var adListener: AdListener? = null
    @set:JvmName("assignOnPaidEventListener")
    var onPaidEventListener: OnPaidEventListener? = null
    var adSize: AdSize? = null
        internal set
    var responseInfo: ResponseInfo? = null
        private set
    internal var sizes: List<AdSize> = emptyList()
    var isDestroyed = false
        private set

    fun loadAd(request: AdManagerAdRequest) {
        postMain {
            if (isDestroyed) return@postMain
            val error = requestError(adUnitId) ?: if (sizes.isEmpty()) {
                LoadAdError(1, "No ad size", "com.google.android.gms.ads", null, null)
            } else null
            if (error != null) {
                adListener?.onAdFailedToLoad(error)
                return@postMain
            }
            adSize = sizes.first()
            responseInfo = filledResponse()
            adListener?.onAdLoaded()
            adListener?.onAdImpression()
            // The impression fires straight after the load rather than when the banner is seen,
            // and a paid event worth 0 follows on every fill. The request's targeting and extras
            // are never read, unlike the Google Mobile Ads SDK.
            onPaidEventListener?.onPaidEvent(AdValue(0, "USD", 0))
        }
    }

    fun setOnPaidEventListener(listener: OnPaidEventListener?) {
        onPaidEventListener = listener
    }

    fun destroy() {
        isDestroyed = true
        removeAllViews()
    }
}

class VideoOptions private constructor(val startMuted: Boolean) {
    class Builder {
        private var startMuted = true
        fun setStartMuted(muted: Boolean) = apply { startMuted = muted }
        fun build() = VideoOptions(startMuted)
    }
}

/** Loads native ads or banners for one ad unit, as the builder set it up. */
class AdLoader private constructor(
    private val context: Context,
    private val adUnitId: String,
    private val nativeHandler: ((NativeAd) -> Unit)?,
    private val bannerHandler: ((AdManagerAdView) -> Unit)?,
    private val bannerSizes: List<AdSize>,
    private val listener: AdListener?
) {
    /**
     * The request passed in is ignored except when it is handed on to a banner's own load. A
     * native handler wins over a banner handler when both are set.
     */
    fun loadAd(request: AdManagerAdRequest) {
        postMain {
            val error = requestError(adUnitId)
            when {
                error != null -> listener?.onAdFailedToLoad(error)
                nativeHandler != null -> {
                    nativeHandler.invoke(NativeAd(adUnitId, filledResponse()))
                    listener?.onAdLoaded()
                }
                bannerHandler != null && bannerSizes.isNotEmpty() -> {
                    val view = AdManagerAdView(context)
                    view.adUnitId = adUnitId
                    view.setAdSizes(*bannerSizes.toTypedArray())
                    view.adListener = listener
                    bannerHandler.invoke(view)
                    view.loadAd(request)
                }
                else -> listener?.onAdFailedToLoad(LoadAdError(3, "No fill", "com.google.android.gms.ads", null, null))
            }
        }
    }

    class Builder(private val context: Context, private val adUnitId: String) {
        private var nativeHandler: ((NativeAd) -> Unit)? = null
        private var bannerHandler: ((AdManagerAdView) -> Unit)? = null
        private var bannerSizes: List<AdSize> = emptyList()
        private var listener: AdListener? = null

        fun forNativeAd(handler: (NativeAd) -> Unit) = apply { nativeHandler = handler }
        fun forAdManagerAdView(handler: (AdManagerAdView) -> Unit, vararg sizes: AdSize) = apply {
            bannerHandler = handler
            bannerSizes = sizes.toList()
        }
        fun withAdListener(adListener: AdListener) = apply { listener = adListener }
        /**
         * The native ad options are dropped, so video options such as starting muted have no
         * effect in this stub.
         */
        fun withNativeAdOptions(options: NativeAdOptions) = this
        fun build() = AdLoader(context, adUnitId, nativeHandler, bannerHandler, bannerSizes, listener)
    }
}

/** What the three full-screen formats share: showing runs the callbacks in the service's order. */
abstract class FullScreenAdBase internal constructor(val adUnitId: String) {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    var onPaidEventListener: OnPaidEventListener? = null
    val responseInfo: ResponseInfo = filledResponse()
    private var shown = false

    internal fun present(activity: Activity, onShown: () -> Unit = {}) {
        val callback = fullScreenContentCallback
        if (shown) {
            callback?.onAdFailedToShowFullScreenContent(AdError(1, "The ad has already been shown", "com.google.android.gms.ads"))
            return
        }
        shown = true
        callback?.onAdShowedFullScreenContent()
        callback?.onAdImpression()
        onPaidEventListener?.onPaidEvent(AdValue(0, "USD", 0))
        onShown()
        // Dismissal follows at once, with nothing put on screen and the activity unused, whereas
        // the real ad stays up until the user closes it.
        callback?.onAdDismissedFullScreenContent()
    }
}

internal fun <T> loadFullScreen(adUnitId: String, create: () -> T, loaded: (T) -> Unit, failed: (LoadAdError) -> Unit) {
    postMain {
        val error = requestError(adUnitId)
        if (error != null) failed(error) else loaded(create())
    }
}
