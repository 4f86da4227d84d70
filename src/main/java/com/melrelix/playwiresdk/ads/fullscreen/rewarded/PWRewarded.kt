/*
 * Builds a rewarded full-screen ad by passing PWAdMode.Rewarded and the given collaborators to
 * PWFullScreenAd. The short constructor fills the collaborators from RallavelSDK, the validator
 * factory and the analytics types. show() gets the activity from a weak reference and then hands
 * the base class a check and a show lambda. The lambda shows the inherited adContent through the
 * inherited fullScreenAdLoader.
 */
package com.melrelix.playwiresdk.ads.fullscreen.rewarded

import android.app.Activity
import com.melrelix.playwiresdk.PWAdMediatorsProviderInterface
import com.melrelix.playwiresdk.PWAdMode
import com.melrelix.playwiresdk.PWAdNetworkProviderInterface
import com.melrelix.playwiresdk.RallavelSDK
import com.melrelix.playwiresdk.ads.fullscreen.PWFullScreenAd
import com.melrelix.playwiresdk.ads.preconditions.AdPreconditionValidator
import com.melrelix.playwiresdk.ads.preconditions.AdPreconditionValidatorFactory
import com.melrelix.playwiresdk.analytics.AnalyticsAdSlotManager
import com.melrelix.playwiresdk.analytics.AnalyticsAdSlotManagerImpl
import com.melrelix.playwiresdk.analytics.AnalyticsLogger
import com.melrelix.playwiresdk.analytics.AnalyticsLoggerImpl
import com.melrelix.playwiresdk.headerbidding.PWAdConfigurationProviderInterface
import java.lang.ref.WeakReference

/**
 * Rallavel Rewarded ad unit
 */
class PWRewarded(
    activity: Activity,
    adUnitName: String,
    listener: PWFullScreenAd.Listener? = null,
    configProvider: PWAdConfigurationProviderInterface,
    mediatorsProvider: PWAdMediatorsProviderInterface,
    adNetworkProvider: PWAdNetworkProviderInterface,
    configurePreconditionValidator: AdPreconditionValidator,
    loadPreconditionValidator: AdPreconditionValidator,
    analyticsManager: AnalyticsAdSlotManager,
    analyticsLogger: AnalyticsLogger
) :
    PWFullScreenAd(
        context = activity,
        adUnitName = adUnitName,
        listener = listener,
        mode = PWAdMode.Rewarded,
        configProvider = configProvider,
        mediatorsProvider = mediatorsProvider,
        adNetworkProvider = adNetworkProvider,
        configurePreconditionValidator = configurePreconditionValidator,
        loadPreconditionValidator = loadPreconditionValidator,
        analyticsManager = analyticsManager,
        analyticsLogger = analyticsLogger
    ) {

    /**
     * Configuration uses the FULLSCREEN_CONFIGURE validator, which requires the none load status,
     * and loading uses FULLSCREEN_LOAD, which requires the prepared status. Each instance gets its
     * own AnalyticsAdSlotManagerImpl but shares AnalyticsLoggerImpl.shared.
     */
    constructor(
        activity: Activity,
        adUnitName: String,
        listener: PWFullScreenAd.Listener? = null
    ) : this(
        activity,
        adUnitName,
        listener,
        RallavelSDK.asPWAdUnitConfigurationProviderInterface,
        RallavelSDK.asPWAdMediatorsProviderInterface,
        RallavelSDK.asPWAdNetworkProviderInterface,
        AdPreconditionValidatorFactory.create(
            AdPreconditionValidatorFactory.ValidationType.FULLSCREEN_CONFIGURE),
        AdPreconditionValidatorFactory.create(
            AdPreconditionValidatorFactory.ValidationType.FULLSCREEN_LOAD),
        AnalyticsAdSlotManagerImpl(),
        AnalyticsLoggerImpl.shared
    )

    /**
     * Do not store strong reference to a passed Activity to avoid leaking
     */
    private val weakActivity = WeakReference(activity)

    fun show() {
        // If the activity has already been collected, show returns here without calling
        // super.show, so the base class sees no show attempt.
        val activity = weakActivity.get() ?: return
        // The lambda captures the local strong reference, so the activity stays reachable only
        // while the base class holds this lambda.
        val showFun: () -> Unit = {
            adContent?.let {
                // adContent is read again at call time, so content cleared after isAdAvailable
                // passed skips the show. A null loader also skips it.
                fullScreenAdLoader?.showAd(activity, it)
            }
        }
        // The base class decides whether and when to run showFun, and isAdAvailable reports whether
        // content has been loaded.
        super.show(
            isAdAvailable = { adContent != null },
            presentationHandler = showFun
        )
    }

}
