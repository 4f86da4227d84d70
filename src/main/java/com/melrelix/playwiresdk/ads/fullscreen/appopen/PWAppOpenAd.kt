/*
 * App-open ad built on PWFullScreenAd. loadAd records the request time. show picks an Activity,
 * either the one passed in or else the tracked current one, and presents the loaded content.
 * Content whose request is more than four hours old, or whose request time is unknown, counts as
 * expired: with autoReloadOnExpiration it is reloaded and shown once the new load succeeds, and
 * otherwise it is shown anyway with a warning. isAdContentPresented, kept up to date by the show
 * callbacks, blocks a second show while one is on screen.
 */
package com.melrelix.playwiresdk.ads.fullscreen.appopen

import android.app.Activity
import android.app.Application
import com.melrelix.playwiresdk.Constants
import com.melrelix.playwiresdk.PWAdMediatorsProviderInterface
import com.melrelix.playwiresdk.PWAdMode
import com.melrelix.playwiresdk.PWAdNetworkProviderInterface
import com.melrelix.playwiresdk.RallavelSDK
import com.melrelix.playwiresdk.ads.PWAd
import com.melrelix.playwiresdk.ads.PWAdError
import com.melrelix.playwiresdk.ads.fullscreen.PWFullScreenAd
import com.melrelix.playwiresdk.ads.preconditions.AdPreconditionValidator
import com.melrelix.playwiresdk.ads.preconditions.AdPreconditionValidatorFactory
import com.melrelix.playwiresdk.analytics.AnalyticsAdSlotManager
import com.melrelix.playwiresdk.analytics.AnalyticsAdSlotManagerImpl
import com.melrelix.playwiresdk.analytics.AnalyticsLogger
import com.melrelix.playwiresdk.analytics.AnalyticsLoggerImpl
import com.melrelix.playwiresdk.headerbidding.PWAdConfigurationProviderInterface
import com.melrelix.playwiresdk.logger.LoggerImpl
import com.melrelix.playwiresdk.logger.error
import com.melrelix.playwiresdk.logger.warning
import com.melrelix.playwiresdk.misc.CurrentActivityTracker
import java.lang.ref.WeakReference

class PWAppOpenAd(
    application: Application,
    adUnitName: String,
    listener: PWFullScreenAd.Listener? = null,
    configProvider: PWAdConfigurationProviderInterface,
    mediatorsProvider: PWAdMediatorsProviderInterface,
    adNetworkProvider: PWAdNetworkProviderInterface,
    configurePreconditionValidator: AdPreconditionValidator,
    loadPreconditionValidator: AdPreconditionValidator,
    analyticsManager: AnalyticsAdSlotManager,
    analyticsLogger: AnalyticsLogger
) : PWFullScreenAd(
    application.baseContext,
    adUnitName,
    listener,
    PWAdMode.AppOpenAd,
    configProvider,
    mediatorsProvider,
    adNetworkProvider,
    configurePreconditionValidator,
    loadPreconditionValidator,
    analyticsManager,
    analyticsLogger
) {

    /**
     * Convenience constructor that takes the providers from RallavelSDK and builds the configure
     * and load validators for full-screen ads.
     */
    constructor(
        application: Application,
        adUnitName: String,
        listener: PWFullScreenAd.Listener? = null
    ) : this(
        application,
        adUnitName,
        listener,
        RallavelSDK.asPWAdUnitConfigurationProviderInterface,
        RallavelSDK.asPWAdMediatorsProviderInterface,
        RallavelSDK.asPWAdNetworkProviderInterface,
        AdPreconditionValidatorFactory.create(
            AdPreconditionValidatorFactory.ValidationType.FULLSCREEN_CONFIGURE,
        ),
        AdPreconditionValidatorFactory.create(
            AdPreconditionValidatorFactory.ValidationType.FULLSCREEN_LOAD,
        ),
        AnalyticsAdSlotManagerImpl(),
        AnalyticsLoggerImpl.shared
    )

    /**
     * Set when expired content triggers a reload, and cleared by the next load result, whether it
     * succeeds or fails.
     */
    private var showNextAdImmediately = false
    internal var loadRequestTimestamp: Long? = null
    /**
     * Held weakly so the ad doesn't keep a stored Activity alive. A cleared reference falls back
     * to CurrentActivityTracker.
     */
    internal var currentActivity: WeakReference<Activity>? = null
    var autoReloadOnExpiration = false

    internal var isAdContentPresented = false

    private fun conditionRequestTimestamp(): Long? {
        if (loadRequestTimestamp == null) {
            LoggerImpl.shared.error(
                event = "adLoad",
                message = "ad not loaded, can't be shown",
                data = logContext,
            )
        }
        return loadRequestTimestamp
    }

    private fun showAdContent() {
        // Returns silently when nothing is loaded or no Activity is available.
        val ad = adContent ?: return

        val activity = (currentActivity?.get()) ?: CurrentActivityTracker.activity ?: return

        if (isAdContentExpired().not()) {
            fullScreenAdLoader?.showAd(activity, ad)
        } else {
            LoggerImpl.shared.warning(
                event = "adLoad",
                message = "ad loaded, but may not earn revenue",
                data = logContext + mapOf("autoReloadOnExpiration" to autoReloadOnExpiration)
            )
            if (autoReloadOnExpiration) {
                showNextAdImmediately = true
                // The reload records a fresh request time, so the show triggered from
                // handleAdLoaded finds the content unexpired and doesn't loop.
                loadAd()
            } else {
                fullScreenAdLoader?.showAd(activity, ad)
            }
        }
    }

    fun show(activity: Activity) {
        currentActivity = WeakReference(activity)
        show()
    }

    fun show() {
        // Stops the content from being presented again while it is on screen. The flag clears on
        // dismissal or on show failure.
        if (isAdContentPresented) return

        super.show(
            { adContent != null },
            { showAdContent() }
        )
    }

    override fun loadAd() {
        // Recorded before the base load starts, so expiry counts from the request, not from when
        // the content arrived.
        loadRequestTimestamp = System.currentTimeMillis()
        super.loadAd()
    }

    internal fun isAdContentExpired(): Boolean {
        val timeStamp = System.currentTimeMillis()
        // A missing timestamp counts as expired, after an error is logged.
        val requestTimeStamp = conditionRequestTimestamp() ?: return true
        val adContentDiff = timeStamp - requestTimeStamp
        // The value is in milliseconds: 4 × 60 × 60 × 1000 = 14,400,000. Content requested
        // 14,400,001 ms ago is expired; content requested exactly 14,400,000 ms ago is not.
        val expirationTimeMs = Constants.AppOpenAdExpirationTimeInHours * 60 * 60 * 1000
        return adContentDiff > expirationTimeMs
    }

    override fun handleAdLoaded(ad: PWAd) {
        super.handleAdLoaded(ad)
        // show runs before the flag is cleared, and clearing it afterwards keeps later loads from
        // showing automatically.
        if (showNextAdImmediately) show()
        showNextAdImmediately = false
    }

    override fun handleAdLoadFailed(error: PWAdError) {
        super.handleAdLoadFailed(error)
        // Cleared so a later successful load doesn't show automatically.
        showNextAdImmediately = false
    }

    override fun handleFullScreenAdShowed() {
        super.handleFullScreenAdShowed()
        isAdContentPresented = true
    }

    override fun handleFullScreenAdShowFailed(error: PWAdError) {
        super.handleFullScreenAdShowFailed(error)
        isAdContentPresented = false
    }

    override fun handleFullScreenAdDismissed() {
        super.handleFullScreenAdDismissed()
        isAdContentPresented = false
    }
}
