/*
 * Adapts AppLovin MAX to the SDK's PWAdNetwork contract for banner, native, interstitial, rewarded
 * and app-open ads. This one object is registered as the ad and revenue listener on every MAX ad
 * it creates, so all MAX callbacks arrive here and are forwarded to the single `listener`.
 * Full-screen events are forwarded only when that listener also implements FullScreenAdListener.
 * The loadingFullScreenAd field is set by loadFullScreenAd and cleared by the next load result,
 * and onAdLoaded uses it to decide whether a result belongs to a full-screen ad or to a banner
 * view.
 */
package com.melrelix.playwiresdk.networks.applovin

import android.app.Activity
import android.content.Context
import android.view.ViewGroup

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxAppOpenAd
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.applovin.sdk.AppLovinSdkUtils
import com.melrelix.playwiresdk.PWAdMode
import com.melrelix.playwiresdk.PWAdSize
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.PWConfig
import com.melrelix.playwiresdk.ads.PWAd
import com.melrelix.playwiresdk.ads.PWAdNetwork
import com.melrelix.playwiresdk.ads.PWAdNetworkType
import com.melrelix.playwiresdk.ads.PWAdRevenue
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeView

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Because every created ad shares this instance as its listener, the callbacks get no hint of
 * which PWAd they belong to other than the loadingFullScreenAd marker.
 */
class PWAppLovinAdNetwork : PWAdNetwork,
    MaxAdViewAdListener,
    MaxRewardedAdListener,
    MaxAdRevenueListener {

    override val type: PWAdNetworkType = PWAdNetworkType.APP_LOVIN

    /**
     * Receives every forwarded event; full-screen-only calls go through getFullScreenAdListener
     * instead.
     */
    override var listener: PWAdNetwork.AdListener? = null
    /**
     * Only consulted on banner loads, to resize the hosting view to the loaded ad's size.
     */
    override var sizeManager: PWAdNetwork.AdSizeManager? = null

    // Set while a full-screen ad is loading, so load callbacks can be told apart from banner loads.
    private var loadingFullScreenAd: PWAd? = null

    /**
     * With a null or empty AppLovin app id this returns at once and the AppLovin SDK is never
     * initialized; otherwise it suspends until AppLovin's initialization callback fires.
     */
    override suspend fun initialize(context: Context, config: PWConfig) {
        val sdkKey = config.app.appLovinAppId
        if (sdkKey.isNullOrEmpty()) {
            return
        }

        val sdkConfig = AppLovinSdkInitializationConfiguration
            .builder(sdkKey)
            .setMediationProvider("max")
            .build()

        // The continuation is resumed once, from the completion callback; if the caller is
        // cancelled first, that later resume is ignored.
        suspendCancellableCoroutine<Unit> { continuation ->
            AppLovinSdk.getInstance(context)
                .initialize(sdkConfig) {
                    continuation.resume(Unit)
                }
        }
    }

    /**
     * Only exact dimensions match. For example, 320x50 maps to BANNER, while 300x251 matches none
     * of the three formats and returns null.
     */
    private fun getAdFormat(size: PWAdSize): MaxAdFormat? {
        val adSize = AppLovinSdkUtils.Size(
            size.width,
            size.height
        )
        return when {
            adSize == MaxAdFormat.BANNER.size -> MaxAdFormat.BANNER
            adSize == MaxAdFormat.LEADER.size -> MaxAdFormat.LEADER
            adSize == MaxAdFormat.MREC.size -> MaxAdFormat.MREC
            else -> null
        }
    }

    /**
     * Returns null unless the unit is a banner, has an AppLovin unit id, and its first gadSizes
     * entry maps to a MAX format; any later sizes are ignored.
     */
    override fun createAdView(
        context: Context,
        adUnit: PWAdUnit
    ): ViewGroup? {
        if (adUnit.mode != PWAdMode.Banner) {
            return null
        }

        val unitId = adUnit.appLovinUnitId ?: return null
        val format = adUnit.gadSizes?.firstOrNull()?.let { getAdFormat(it) } ?: return null

        return MaxAdView(unitId, format).apply {
            setListener(this@PWAppLovinAdNetwork)
            setRevenueListener(this@PWAppLovinAdNetwork)

            // Refresh stays on only when the flag is exactly true, so a null flag stops
            // auto-refresh too.
            if (adUnit.appLovinRefreshEnabled != true) {
                setExtraParameter("allow_pause_auto_refresh_immediately", "true")
                stopAutoRefresh()
            }

            // The force_banner extra is set only for the BANNER format, not for LEADER or MREC.
            if (format == MaxAdFormat.BANNER) {
                setExtraParameter("force_banner", "true")
            }
        }
    }

    /**
     * Non-native units and missing or empty unit ids leave the view unconfigured. The loader and
     * the renderer are given the same MaxNativeAdLoader instance.
     */
    override fun configureNativeView(
        nativeView: PWNativeView,
        adUnit: PWAdUnit
    ) {
        if (adUnit.mode != PWAdMode.Native) {
            return
        }

        val unitId = adUnit.appLovinUnitId.takeIf { !it.isNullOrEmpty() } ?: return
        val nativeAdLoader = MaxNativeAdLoader(unitId)
        nativeView.configureNativeImplementation(
            AppLovinNativeLoader(nativeAdLoader),
            AppLovinNativeRenderer(nativeAdLoader)
        )
        // The first lambda reads the unit id from the ad passed in; the other two always return
        // null.
        nativeView.configureNativeLoad(
            { ad ->
                ad.appLovinUnitId
            },
            {
                null
            },
            {
                null
            }
        )
    }

    /**
     * The extras are not used, and a view that is not a MaxAdView is skipped without error.
     */
    override fun loadAdView(
        adView: ViewGroup,
        extras: Map<String, Any>?
    ) {
        (adView as? MaxAdView)?.loadAd()
    }

    override fun destroyAdView(adView: ViewGroup) {
        (adView as? MaxAdView)?.destroy()
    }

    /**
     * Returns null when the listener lacks the full-screen subinterface, so full-screen events are
     * then dropped.
     */
    private fun getFullScreenAdListener(): PWAdNetwork.FullScreenAdListener? {
        return (listener as? PWAdNetwork.FullScreenAdListener)
    }

    /**
     * Returns null without a unit id or for modes other than these three. The rewarded ad comes
     * from getInstance, which is keyed by unit id, while interstitial and app-open ads are new
     * objects. Each PWAd starts with null revenue.
     */
    override fun createFullScreenAd(adUnit: PWAdUnit): PWAd? {
        val id = adUnit.appLovinUnitId ?: return null
        return when (adUnit.mode) {
            PWAdMode.Interstitial -> {
                MaxInterstitialAd(id)
                    .apply {
                        setListener(this@PWAppLovinAdNetwork)
                        setRevenueListener(this@PWAppLovinAdNetwork)
                    }
                    .let {
                        PWAd(PWAdNetworkType.APP_LOVIN, it, null)
                    }
            }

            PWAdMode.Rewarded -> {
                MaxRewardedAd.getInstance(id)
                    .apply {
                        setListener(this@PWAppLovinAdNetwork)
                        setRevenueListener(this@PWAppLovinAdNetwork)
                    }
                    .let {
                        PWAd(PWAdNetworkType.APP_LOVIN, it, null)
                    }
            }

            PWAdMode.AppOpenAd -> {
                MaxAppOpenAd(id)
                    .apply {
                        setListener(this@PWAppLovinAdNetwork)
                        setRevenueListener(this@PWAppLovinAdNetwork)
                    }
                    .let {
                        PWAd(PWAdNetworkType.APP_LOVIN, it, null)
                    }
            }

            else -> null
        }
    }

    override fun loadFullScreenAd(
        context: Context,
        adUnit: PWAdUnit,
        ad: PWAd,
        extras: Map<String, Any>?
    ) {
        // The marker is set before loadAd, so the resulting onAdLoaded takes the full-screen
        // branch.
        loadingFullScreenAd = ad
        when (val adObject = ad.adObject) {
            is MaxInterstitialAd -> adObject.loadAd()
            is MaxRewardedAd -> adObject.loadAd()
            is MaxAppOpenAd -> adObject.loadAd()
        }
    }

    override fun showFullScreenAd(
        activity: Activity,
        ad: PWAd
    ) {
        // The app-open showAd call takes no activity, unlike the other two.
        when (val adObject = ad.adObject) {
            is MaxInterstitialAd -> adObject.showAd(activity)
            is MaxRewardedAd -> adObject.showAd(activity)
            is MaxAppOpenAd -> adObject.showAd()
        }
    }

    override fun destroyFullScreenAd(ad: PWAd) {
        when (val adObject = ad.adObject) {
            is MaxInterstitialAd -> adObject.destroy()
            is MaxRewardedAd -> adObject.destroy()
            is MaxAppOpenAd -> adObject.destroy()
        }
    }

    override fun onAdClicked(ad: MaxAd) {
        listener?.onAdClicked()
    }

    override fun onAdCollapsed(ad: MaxAd) {
        listener?.onAdCollapsed()
    }

    override fun onAdDisplayFailed(
        ad: MaxAd,
        error: MaxError
    ) {
        // Display failures are reported only to a full-screen listener.
        getFullScreenAdListener()?.onFullScreenAdShowFailed(error.toPWAdError())
    }

    /**
     * For full-screen ads, the impression is reported when the ad is displayed rather than when it
     * loads.
     */
    override fun onAdDisplayed(ad: MaxAd) {
        getFullScreenAdListener()?.onFullScreenAdShowed()
        getFullScreenAdListener()?.onAdImpression()
    }

    override fun onAdExpanded(ad: MaxAd) {
        listener?.onAdExpanded()
    }

    override fun onAdHidden(ad: MaxAd) {
        getFullScreenAdListener()?.onFullScreenAdDismissed()
    }

    override fun onAdLoadFailed(
        adUnitId: String,
        error: MaxError
    ) {
        // The marker is cleared on any load failure, banner or full-screen, and the error goes to
        // the general listener.
        loadingFullScreenAd = null
        listener?.onAdLoadFailed(error.toPWAdError())
    }

    /**
     * When a full-screen load is pending, the stored PWAd is copied with the MAX revenue and
     * network name, and the marker is cleared so the next load is treated as a banner. Otherwise
     * the banner is resized, wrapped in a new PWAd, and reported as loaded and as an impression in
     * the same call.
     */
    override fun onAdLoaded(ad: MaxAd) {
        val loadingAd = loadingFullScreenAd
        if (loadingAd != null) {
            loadingFullScreenAd = null

            getFullScreenAdListener()?.onAdLoaded(
                loadingAd.copy(
                    networkRevenue = ad.revenue,
                    networkPrecision = ad.networkName
                )
            )
        } else {
            sizeManager?.resizeAdView(ad.size.width, ad.size.height)
            listener?.onAdLoaded(
                PWAd(
                    PWAdNetworkType.APP_LOVIN,
                    ad,
                    ad.revenue,
                    ad.networkName
                )
            )
            listener?.onAdImpression()
        }
    }

    /**
     * Revenue is always reported with the currency "USD" and the MAX network name.
     */
    override fun onAdRevenuePaid(ad: MaxAd) {
        listener?.onAdPaid(
            PWAdRevenue(
                ad.networkName,
                ad.revenue,
                "USD"
            )
        )
    }

    /**
     * The reward label and amount are passed only to a full-screen listener.
     */
    override fun onUserRewarded(
        ad: MaxAd,
        reward: MaxReward
    ) {
        getFullScreenAdListener()?.onFullScreenAdRewarded(
            reward.label,
            reward.amount
        )
    }
}
