/*
 * Interstitial ad unit that first tries a direct load through its own interstitial loader and
 * falls back to the slot loading it inherits. loadAd sets Loading, then loadPMAdUnit gives its
 * callback either null, which triggers loadAdSlot, or a loaded ad that is kept in pmAdUnit with
 * this class as its delegate. show plays pmAdUnit when present, and otherwise plays the inherited
 * adContent through fullScreenAdLoader. The delegate callbacks pass events on to the listener,
 * naming this wrapper as the ad. The activity is held only weakly, so load and show do nothing
 * once it has been collected.
 */
package com.melrelix.playwiresdk.ads.fullscreen.interstitial

import android.app.Activity
import com.melrelix.playwiresdk.PWAdMediatorsProviderInterface
import com.melrelix.playwiresdk.PWAdMode
import com.melrelix.playwiresdk.PWAdNetworkProviderInterface
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.RallavelSDK
import com.melrelix.playwiresdk.ads.AdLoadStatus
import com.melrelix.playwiresdk.ads.PMAd
import com.melrelix.playwiresdk.ads.PWAdError
import com.melrelix.playwiresdk.ads.PWAdErrorCode
import com.melrelix.playwiresdk.ads.PWAdNetworkType
import com.melrelix.playwiresdk.ads.fullscreen.PMFullScreenAd
import com.melrelix.playwiresdk.ads.fullscreen.PWFullScreenAd
import com.melrelix.playwiresdk.ads.fullscreen.PWFullScreenAdDelegate
import com.melrelix.playwiresdk.ads.preconditions.AdPreconditionValidator
import com.melrelix.playwiresdk.ads.preconditions.AdPreconditionValidatorFactory
import com.melrelix.playwiresdk.analytics.AnalyticsAdSlotManager
import com.melrelix.playwiresdk.analytics.AnalyticsAdSlotManagerImpl
import com.melrelix.playwiresdk.analytics.AnalyticsLogger
import com.melrelix.playwiresdk.analytics.AnalyticsLoggerImpl
import com.melrelix.playwiresdk.headerbidding.PWAdConfigurationProviderInterface
import com.melrelix.playwiresdk.loader.PMInterstitialAdLoader
import com.melrelix.playwiresdk.loader.PWAdLoaderBuilder
import java.lang.ref.WeakReference

/**
 * An instance of this class represents an ad unit of the [PWAdMode.Interstitial] mode.
 * Refer to [PWFullScreenAd] for the description of the API.
 */
class PWInterstitial: PWFullScreenAd, PWFullScreenAdDelegate {

    /**
     * Takes its configuration, mediators and network providers from RallavelSDK, and its
     * validators and analytics from the shared defaults, then delegates to the full constructor.
     */
    constructor(
        activity: Activity,
        adUnitName: String,
        listener: Listener? = null
    ) : this(
        activity,
        adUnitName,
        listener,
        RallavelSDK.asPWAdUnitConfigurationProviderInterface,
        RallavelSDK.asPWAdMediatorsProviderInterface,
        RallavelSDK.asPWAdNetworkProviderInterface,
        AdPreconditionValidatorFactory.create(type = AdPreconditionValidatorFactory.ValidationType.FULLSCREEN_CONFIGURE),
        AdPreconditionValidatorFactory.create(type = AdPreconditionValidatorFactory.ValidationType.FULLSCREEN_LOAD),
        AnalyticsAdSlotManagerImpl(),
        AnalyticsLoggerImpl.shared
    )

    constructor(
        activity: Activity,
        adUnitName: String,
        listener: Listener? = null,
        configProvider: PWAdConfigurationProviderInterface,
        mediatorsProvider: PWAdMediatorsProviderInterface,
        adNetworkProvider: PWAdNetworkProviderInterface,
        configurePreconditionValidator: AdPreconditionValidator,
        loadPreconditionValidator: AdPreconditionValidator,
        analyticsManager: AnalyticsAdSlotManager,
        analyticsLogger: AnalyticsLogger,
    ): super(activity, adUnitName, listener, PWAdMode.Interstitial, configProvider, mediatorsProvider, adNetworkProvider, configurePreconditionValidator, loadPreconditionValidator, analyticsManager, analyticsLogger) {
        // This is the only assignment of the field declared below without an initializer, and it
        // runs after super returns.
        weakActivity = WeakReference(activity)
    }

    private val weakActivity: WeakReference<Activity>
    /**
     * Rebuilt on every direct load attempt and kept here while that load runs.
     */
    private var pmLoader: PMInterstitialAdLoader? = null
    /**
     * Non-null only after a direct load succeeded; show checks it before adContent.
     */
    private var pmAdUnit: PMFullScreenAd? = null

    private fun loadPMAdUnit(adUnit: PWAdUnit, handler: (PMFullScreenAd?) -> Unit) {
        // If the activity is gone, this returns without calling the handler, so the rest of
        // loadAd's callback never runs.
        val activity = weakActivity.get() ?: return
        // singleOrNull gives null when the loader is missing or lists zero or several network
        // types. For example, [GAM] takes the direct path, while [GAM, another] falls back.
        if (!RallavelSDK.isRallavelMobileInitialized || fullScreenAdLoader?.adNetworkTypes?.singleOrNull() != PWAdNetworkType.GAM) {
            handler(null)
            return
        }
        pmLoader = PWAdLoaderBuilder(adUnit.name).buildInterstitialAdLoader()
        pmLoader?.load(activity, handler)
    }

    override fun adClicked(ad: PMAd) {
        listener?.onFullScreenAdClick(ad = this@PWInterstitial)
    }

    override fun adImpressed(ad: PMAd) {
        listener?.onFullScreenAdImpression(ad = this@PWInterstitial)
    }

    override fun fullScreenAdClosed(fullScreen: PMFullScreenAd) {
        listener?.onFullScreenAdDismissedFullScreenContent(ad = this@PWInterstitial)
    }

    override fun fullScreenAdShowed(fullScreen: PMFullScreenAd) {
        listener?.onFullScreenAdShowedFullScreenContent(ad = this@PWInterstitial)
    }

    //region Actions
    override fun loadAd() {
        // With no ad unit, this returns before the status changes.
        val unit = adUnit ?: return
        loadStatus = AdLoadStatus.Loading
        loadPMAdUnit(unit) { fullScreenAd ->
            if (fullScreenAd == null) {
                // The direct path was unavailable, so the inherited slot loading runs instead.
                loadAdSlot(unit)
                return@loadPMAdUnit
            }
            pmAdUnit = fullScreenAd
            // Setting the delegate routes the ad's click, impression, show and close events to the
            // forwarding methods above.
            fullScreenAd.delegate = this@PWInterstitial
            loadStatus = AdLoadStatus.Loaded
            listener?.onFullScreenAdLoaded(ad = this)
        }
    }

    fun show() {
        val activity = weakActivity.get() ?: return
        // Showing is allowed if either load path left content.
        super.show(isAdAvailable = { adContent != null || pmAdUnit != null }) {
            pmAdUnit?.let { fullScreenAd -> fullScreenAd.show(activity) }
                ?: run {
                    val ad = adContent
                    val loader = fullScreenAdLoader
                    // If neither the direct ad nor both inherited pieces are present, the listener
                    // gets a DISPLAY_ERROR.
                    if (ad == null || loader == null) {
                        listener?.onFullScreenAdFailedToShowFullScreenContent(
                            ad = this@PWInterstitial,
                            error = PWAdError(code = PWAdErrorCode.DISPLAY_ERROR)
                        )
                    } else {
                        loader.showAd(activity, ad)
                    }
                }
        }
    }
    //endregion Actions

}
