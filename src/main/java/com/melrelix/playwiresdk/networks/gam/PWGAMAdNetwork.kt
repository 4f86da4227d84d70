/*
 * Connects Google Ad Manager to the SDK's PWAdNetwork interface for banner, interstitial,
 * rewarded, app-open and native ads. initialize runs a GAM id precondition and, if it passes,
 * suspends until MobileAds finishes starting. Banners are built by createAdView and then loaded by
 * loadAdView. Full-screen ads are loaded by mode in loadFullScreenAd, reach the caller only
 * through listener.onAdLoaded, and are later passed back to showFullScreenAd. After every
 * successful load, launchAdPaidTimeout waits on the paidEventDeferred of that ad's
 * GamPaidEventListener, which the listener completes, and then reports revenue.
 */
package com.melrelix.playwiresdk.networks.gam

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.BaseAdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.melrelix.playwiresdk.Constants
import com.melrelix.playwiresdk.PWAdMode
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.PWConfig
import com.melrelix.playwiresdk.ads.PWAd
import com.melrelix.playwiresdk.ads.PWAdNetwork
import com.melrelix.playwiresdk.ads.PWAdNetworkType
import com.melrelix.playwiresdk.ads.PWAdRevenue
import com.melrelix.playwiresdk.ads.preconditions.AdPreconditionResult
import com.melrelix.playwiresdk.ads.preconditions.GamIdMatchAdPrecondition
import com.melrelix.playwiresdk.ads.view.nativead.GoogleNativeRenderer
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeView
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeViewLoader
import com.melrelix.playwiresdk.launch
import com.melrelix.playwiresdk.logger.LoggerImpl
import com.melrelix.playwiresdk.logger.error
import com.melrelix.playwiresdk.logger.info
import com.melrelix.playwiresdk.revenue
import kotlin.coroutines.resume
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Every inner callback reads the outer listener field when an event fires, not when the ad is
 * created, so replacing listener also redirects events from ads that are already loaded.
 */
@Suppress("KotlinConstantConditions")
internal class PWGAMAdNetwork : PWAdNetwork {

    /**
     * Used only by GamBannerAdListener to resize the host to the size of the loaded banner; when
     * null, no resizing happens.
     */
    override var sizeManager: PWAdNetwork.AdSizeManager? = null
    override var listener: PWAdNetwork.AdListener? = null
    override val type = PWAdNetworkType.GAM

    /**
     * When the precondition fails, the error is logged and the function returns without
     * initializing MobileAds; otherwise the caller stays suspended until the MobileAds completion
     * callback runs.
     */
    override suspend fun initialize(context: Context, config: PWConfig) {
        val result = GamIdMatchAdPrecondition(context, config).check(Unit)
        when (result) {
            is AdPreconditionResult.Failure -> {
                LoggerImpl.shared.error("gamInit", data = result.errorData)
            }
            else -> {
                // The completion callback resumes the continuation once, after logging the adapter
                // status it received.
                return suspendCancellableCoroutine { continuation ->
                    MobileAds.initialize(context) { status ->
                        LoggerImpl.shared.info("gamInit", data = mapOf("status" to status))
                        continuation.resume(Unit)
                    }
                }
            }
        }
    }

    /**
     * Returns null for any mode other than Banner and for a missing or empty gadSizes list. For
     * example, sizes 320x50 and 300x250 become two AdSize objects in the same order.
     */
    private fun getValidAdSizes(adUnit: PWAdUnit): List<AdSize>? {
        if (adUnit.mode == PWAdMode.Banner) {
            val gadSizes = adUnit.gadSizes ?: return null
            if (gadSizes.isEmpty()) {
                return null
            }
            return gadSizes.map { AdSize(it.width, it.height) }
        }
        return null
    }

    override fun createAdView(context: Context, adUnit: PWAdUnit): ViewGroup? {

        // When getValidAdSizes returns null, no view is created, so non-banner units and banner
        // units without sizes both yield null.
        val adSizes = getValidAdSizes(adUnit) ?: return null
        return AdManagerAdView(context).apply {
            adUnitId = adUnit.gadUnitId
            // The listener keeps the view so that it can read the size actually served once the ad
            // loads.
            adListener = GamBannerAdListener(this)
            onPaidEventListener = GamPaidEventListener()
            // setAdSizes takes varargs, so the list is spread from an array.
            setAdSizes(*adSizes.toTypedArray())
        }
    }

    /**
     * The adObject here is a plain Any, which matches no branch in showFullScreenAd. An ad that
     * can be shown comes only from the PWAd delivered through listener.onAdLoaded.
     */
    override fun createFullScreenAd(adUnit: PWAdUnit): PWAd {
        return PWAd(PWAdNetworkType.GAM, Any(), null)
    }

    override fun loadAdView(adView: ViewGroup, extras: Map<String, Any>?) {
        // Views that are not GAM ad views are ignored without any error.
        if (adView !is BaseAdView) return

        // A caller can supply its own request builder under the "GAMAdRequestBuilder" key; if the
        // value is absent or has another type, a default builder is used.
        val builder = extras?.get(Constants.AdNetworkParamGAMAdRequestBuilder)
            as? AdManagerAdRequest.Builder
            ?: AdManagerAdRequest.Builder()
        val adRequest = builder.build()

        adView.loadAd(adRequest)
    }

    /**
     * The ad argument is not used here; the loaded ad is handed over through listener.onAdLoaded,
     * and modes other than the three listed load nothing.
     */
    override fun loadFullScreenAd(context: Context, adUnit: PWAdUnit, ad: PWAd, extras: Map<String, Any>?) {
        val builder = extras?.get(Constants.AdNetworkParamGAMAdRequestBuilder)
            as? AdManagerAdRequest.Builder
            ?: AdManagerAdRequest.Builder()
        val adRequest = builder.build()

        when(adUnit.mode) {
            PWAdMode.Interstitial ->
                loadInterstitialAd(context, adUnit.gadUnitId, adRequest)
            PWAdMode.Rewarded ->
                loadRewardedAd(context, adUnit.gadUnitId, adRequest)
            PWAdMode.AppOpenAd ->
                loadAppOpenAd(context, adUnit.gadUnitId, adRequest)
            else -> {}
        }

    }

    override fun destroyFullScreenAd(ad: PWAd) {}

    /**
     * The reward callback reads listener only when the reward is granted, and forwards it only if
     * the listener implements FullScreenAdListener. Ad objects of any other type are not shown.
     */
    override fun showFullScreenAd(activity: Activity, ad: PWAd) {
        val onUserEarnedRewardListener = OnUserEarnedRewardListener { rewardItem ->
            val fullScreenAdListener = listener
            (fullScreenAdListener as? PWAdNetwork.FullScreenAdListener)
                ?.onFullScreenAdRewarded(rewardItem.type, rewardItem.amount)
        }

        when (val adObject = ad.adObject) {
            is AdManagerInterstitialAd -> adObject.show(activity)
            is RewardedAd -> adObject.show(activity, onUserEarnedRewardListener)
            is AppOpenAd -> adObject.show(activity)
        }
    }

    override fun destroyAdView(adView: ViewGroup) {
        if (adView !is BaseAdView) return
        adView.destroy()
    }

    /**
     * The three lambdas are stored by nativeView and called later to get the unit id, the request
     * and the load listener for each native load.
     */
    override fun configureNativeView(nativeView: PWNativeView, adUnit: PWAdUnit) {
        nativeView.configureNativeImplementation(
            PWNativeViewLoader(), GoogleNativeRenderer()
        )

        nativeView.configureNativeLoad(
            { it.gadUnitId },
            { nativeView.buildGAMRequest(it) },
            { nativeView.buildGAMListener() }
        )
    }

    private fun loadAppOpenAd(
        context: Context,
        adUnitId: String,
        adRequest: AdManagerAdRequest
    ) {
        AppOpenAd.load(
            context,
            adUnitId,
            adRequest,
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    listener?.onAdLoadFailed(error.toPWAdError())
                }

                // The content and paid callbacks are attached before load is reported, so events
                // that happen during the show reach the listener.
                override fun onAdLoaded(ad: AppOpenAd) {
                    ad.fullScreenContentCallback = GamFullScreenContentCallback()
                    ad.onPaidEventListener = GamPaidEventListener()
                    listener?.onAdLoaded(PWAd(
                        type = PWAdNetworkType.GAM,
                        adObject = ad,
                        null,
                        networkName = ad.responseInfo.loadedAdapterResponseInfo?.adSourceName,
                    ))
                    // The revenue wait starts only after load has been reported, which puts
                    // onAdPaid after onAdLoaded.
                    launchAdPaidTimeout(ad.responseInfo, ad.onPaidEventListener as? GamPaidEventListener)
                }
            }
        )
    }

    private fun loadInterstitialAd(
        context: Context,
        adUnitId: String,
        adRequest: AdManagerAdRequest) {

        AdManagerInterstitialAd.load(
            context,
            adUnitId,
            adRequest,
            object : AdManagerInterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    listener?.onAdLoadFailed(error.toPWAdError())
                }

                // The same order as in the app-open path applies: attach callbacks, report the
                // load, then start the revenue wait.
                override fun onAdLoaded(ad: AdManagerInterstitialAd) {
                    ad.fullScreenContentCallback = GamFullScreenContentCallback()
                    ad.onPaidEventListener = GamPaidEventListener()

                    listener?.onAdLoaded(PWAd(
                        type = PWAdNetworkType.GAM,
                        adObject = ad,
                        null,
                        networkName = ad.responseInfo.loadedAdapterResponseInfo?.adSourceName
                    ))

                    launchAdPaidTimeout(ad.responseInfo, ad.onPaidEventListener as? GamPaidEventListener)
                }
            }
        )
    }

    private fun loadRewardedAd(
        context: Context,
        adUnitId: String,
        adRequest: AdManagerAdRequest) {

        RewardedAd.load(context, adUnitId, adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    listener?.onAdLoadFailed(error.toPWAdError())
                }

                // The same order as in the interstitial path applies. Rewards are wired later in
                // showFullScreenAd, not here.
                override fun onAdLoaded(ad: RewardedAd) {
                    ad.fullScreenContentCallback = GamFullScreenContentCallback()
                    ad.onPaidEventListener = GamPaidEventListener()

                    listener?.onAdLoaded(PWAd(
                        type = PWAdNetworkType.GAM,
                        adObject = ad,
                        null,
                        networkName = ad.responseInfo.loadedAdapterResponseInfo?.adSourceName
                    ))

                    launchAdPaidTimeout(ad.responseInfo, ad.onPaidEventListener as? GamPaidEventListener)
                }
            }
        )
    }

    // Waits up to 5 seconds for a paid event and reports its revenue, or an empty revenue if none arrives.
    private fun launchAdPaidTimeout(responseInfo: ResponseInfo?, paidListener: GamPaidEventListener?): Job = launch {
        // The deferred is created inside the launched coroutine, so a paid event that fires before
        // this assignment finds no deferred to complete. It is the ad's own, so loads that overlap
        // do not share a wait.
        val paidEventDeferred = CompletableDeferred<AdValue>()
        paidListener?.paidEventDeferred = paidEventDeferred

        // withTimeoutOrNull returns null if no AdValue arrives within 5000 ms.
        val adValue = withTimeoutOrNull(5000.milliseconds) {
            paidEventDeferred.await()
        }

        // Clearing the slot makes GamPaidEventListener ignore paid events that arrive after the
        // wait has ended, unless a later load of the same view has already replaced it.
        if (paidListener?.paidEventDeferred === paidEventDeferred) paidListener.paidEventDeferred = null

        // Real revenue is reported only when both the response info and its loaded adapter info
        // exist. For example, a paid event whose loadedAdapterResponseInfo is null falls through
        // to the empty report below.
        if (responseInfo != null && adValue != null) {
            val info = responseInfo.loadedAdapterResponseInfo

            if (info != null) {
                listener?.onAdPaid(
                    PWAdRevenue(
                        network = info.adSourceName,
                        value = adValue.revenue,
                        currency = adValue.currencyCode
                    )
                )
                return@launch
            }
        }

        // Every path reaches exactly one onAdPaid call, so each load yields one revenue report
        // when a listener is set.
        listener?.onAdPaid(
            PWAdRevenue("", 0.0, "")
        )
    }

    /**
     * Maps banner events to SDK events: opened becomes expanded and closed becomes collapsed.
     */
    inner class GamBannerAdListener(
        private val adView: AdManagerAdView) : AdListener() {

        override fun onAdImpression() {
            listener?.onAdImpression()
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            listener?.onAdLoadFailed(error.toPWAdError())
        }

        override fun onAdClosed() {
            listener?.onAdCollapsed()
        }

        override fun onAdClicked() {
            listener?.onAdClicked()
        }

        override fun onAdOpened() {
            listener?.onAdExpanded()
        }

        override fun onAdLoaded() {
            // adSize can be null, in which case resizing is skipped but load and revenue are still
            // reported.
            val adSize = adView.adSize
            if (adSize != null) {
                sizeManager?.resizeAdView(adSize.width, adSize.height)
            }

            listener?.onAdLoaded(PWAd(
                type = PWAdNetworkType.GAM,
                adObject = adView,
                null,
                networkName = adView.responseInfo?.loadedAdapterResponseInfo?.adSourceName,
            ))

            launchAdPaidTimeout(adView.responseInfo, adView.onPaidEventListener as? GamPaidEventListener)
        }
    }

    /**
     * Dismissal, show and show-failure events go only to a listener that implements
     * FullScreenAdListener, while clicks and impressions go to any listener.
     */
    inner class GamFullScreenContentCallback : FullScreenContentCallback() {
        private fun getFullScreenAdListener(): PWAdNetwork.FullScreenAdListener? {
            val fullScreenAdListener = listener
            if (fullScreenAdListener is PWAdNetwork.FullScreenAdListener) {
                return fullScreenAdListener
            }

            return null
        }

        override fun onAdClicked() {
            listener?.onAdClicked()
        }

        override fun onAdDismissedFullScreenContent() {
            getFullScreenAdListener()?.onFullScreenAdDismissed()
        }

        override fun onAdFailedToShowFullScreenContent(error: AdError) {
            getFullScreenAdListener()?.onFullScreenAdShowFailed(error.toPWAdError())
        }

        override fun onAdImpression() {
            listener?.onAdImpression()
        }

        override fun onAdShowedFullScreenContent() {
            getFullScreenAdListener()?.onFullScreenAdShowed()
        }
    }

    inner class GamPaidEventListener : OnPaidEventListener {
        /**
         * Set by each launchAdPaidTimeout for this ad and null while no wait runs, so an event
         * that arrives then is dropped.
         */
        internal var paidEventDeferred: CompletableDeferred<AdValue>? = null

        override fun onPaidEvent(adValue: AdValue) {
            // A CompletableDeferred takes only its first value, so later paid events within the
            // same wait have no effect.
            paidEventDeferred?.complete(adValue)
        }
    }
}
