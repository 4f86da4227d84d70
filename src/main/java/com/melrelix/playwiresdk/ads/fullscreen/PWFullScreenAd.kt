/*
 * Wraps one configured full-screen ad unit and drives it from configuration through loading to
 * presentation callbacks. Construction checks the configure preconditions and builds a
 * PWFullScreenAdLoader, whose events come back through a weakly held listener object. load()
 * checks the load preconditions and stores the caller's targeting. It then loads a header-bidding
 * PWAdSlot, and when the slot finishes, the network ad is requested with an optional GAM request
 * built from the winning bid. Network events update loadStatus, analytics and logs before being
 * passed on to Listener or RevenueListener, while logContext is shared mutable state copied into
 * every log entry.
 */
package com.melrelix.playwiresdk.ads.fullscreen

import android.content.Context

import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.melrelix.playwiresdk.Constants
import com.melrelix.playwiresdk.PWAdMediatorsProviderInterface
import com.melrelix.playwiresdk.PWAdMode
import com.melrelix.playwiresdk.PWAdNetworkProviderInterface
import com.melrelix.playwiresdk.PWAdSize
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.ads.AdLoadStatus
import com.melrelix.playwiresdk.ads.GAMRequestCreator
import com.melrelix.playwiresdk.ads.PWAd
import com.melrelix.playwiresdk.ads.PWAdError
import com.melrelix.playwiresdk.ads.PWAdErrorCode
import com.melrelix.playwiresdk.ads.PWAdNetwork
import com.melrelix.playwiresdk.ads.PWAdNetworkType
import com.melrelix.playwiresdk.ads.PWAdRevenue
import com.melrelix.playwiresdk.ads.PWLoadParams
import com.melrelix.playwiresdk.ads.PWTargeting
import com.melrelix.playwiresdk.ads.preconditions.AdPreconditionResult
import com.melrelix.playwiresdk.ads.preconditions.AdPreconditionValidator
import com.melrelix.playwiresdk.ads.preconditions.AdPreconditionValidatorParams
import com.melrelix.playwiresdk.analytics.AnalyticsAdSlotManager
import com.melrelix.playwiresdk.analytics.AnalyticsAdSlotState
import com.melrelix.playwiresdk.analytics.AnalyticsLogger
import com.melrelix.playwiresdk.headerbidding.PWAdBid
import com.melrelix.playwiresdk.headerbidding.PWAdConfigurationProviderInterface
import com.melrelix.playwiresdk.headerbidding.PWAdSlot
import com.melrelix.playwiresdk.loader.PWFullScreenAdLoader
import com.melrelix.playwiresdk.logger.LoggerImpl
import com.melrelix.playwiresdk.logger.error
import com.melrelix.playwiresdk.logger.info

import java.lang.ref.WeakReference

/**
 * Subclasses add presentation through show() and may override loadAd and the open handlers. Every
 * dependency is injected, so the configure and load validators decide independently whether
 * construction and loading may proceed.
 */
open class PWFullScreenAd(
    context: Context,
    adUnitName: String,
    listener: Listener?,
    private val mode: PWAdMode,
    private val configProvider: PWAdConfigurationProviderInterface,
    private val mediatorsProvider: PWAdMediatorsProviderInterface,
    private val adNetworkProvider: PWAdNetworkProviderInterface,
    internal val configurePreconditionValidator: AdPreconditionValidator,
    internal val loadPreconditionValidator: AdPreconditionValidator,
    private val analyticsManager: AnalyticsAdSlotManager,
    private val analyticsLogger: AnalyticsLogger
) {
    /**
     * Every callback has an empty default body, so an implementer overrides only the events it
     * needs. Each call passes this wrapper rather than the network-level ad.
     */
    interface Listener {
        fun onFullScreenAdLoaded(ad: PWFullScreenAd) {}
        fun onFullScreenAdFailedToLoad(ad: PWFullScreenAd, error: PWAdError) {}
        fun onFullScreenAdClick(ad: PWFullScreenAd) {}
        fun onFullScreenAdImpression(ad: PWFullScreenAd) {}
        fun onFullScreenAdShowedFullScreenContent(ad: PWFullScreenAd) {}
        fun onFullScreenAdFailedToShowFullScreenContent(ad: PWFullScreenAd, error: PWAdError) {}
        fun onFullScreenAdDismissedFullScreenContent(ad: PWFullScreenAd) {}
        fun onFullScreenAdReward(ad: PWFullScreenAd, type: String, amount: Int) {}
    }

    /**
     * Kept apart from Listener and attached after construction through revenueListener; only
     * handleAdPaid invokes it.
     */
    interface RevenueListener {
        fun onFullScreenAdRevenuePaid(ad: PWFullScreenAd, revenue: PWAdRevenue) {}
    }

    /**
     * Moves from None to Prepared or Failed during construction, then to Loading and finally
     * Loaded or Failed. Both validators receive its current value through
     * makeAdPreconditionValidatorParams, so it gates repeated loads.
     */
    internal var loadStatus = AdLoadStatus.None

    /**
     * Passed as the last target source to GAMRequestCreator.builder, after the config custom
     * targets and the per-load targeting, and only read when GAM is among the loader's network
     * types.
     */
    val targeting: PWTargeting = PWTargeting()

    // Reference to the parent activity/Fragment context to be used by the ad provider
    private val weakContext = WeakReference(context)

    // Config reference
    internal val adUnit = configProvider.adUnitAt(adUnitName)
    /**
     * Kept even when adUnitAt found no unit, in which case configure stops before creating a
     * loader and loadStatus stays None.
     */
    val adUnitName = adUnitName

    // SDK caller listeners
    val listener = listener
    /**
     * Null by default, so revenue events are dropped until a caller assigns it.
     */
    var revenueListener: RevenueListener? = null

    // Ad Loading
    internal var fullScreenAdLoader: PWFullScreenAdLoader? = null
        /**
         * Assigned only in configure, so it stays null if the preconditions fail or no ad unit is
         * configured.
         */
        private set
    /**
     * Holds the network ad from a successful load until the ad reports it was shown.
     */
    internal var adContent: PWAd? = null
        private set
    /**
     * Replaced on every load with the caller's targeting, which may be null, and is read later
     * when the GAM request is built.
     */
    internal var loadTargeting: Map<String, String>? = null
    /**
     * Zero until the first slot load starts, and the start point for the load durations written to
     * the logs.
     */
    internal var requestTimestamp: Long = 0

    // Logging
    internal var logContext: MutableMap<String,Any> = hashMapOf(
        "adMode" to (adUnit?.mode?.name ?: ""),
        "adName" to (adUnit?.name ?: ""),
        "gadUnitId" to (adUnit?.gadUnitId ?: ""),
        "appLovinUnitId" to (adUnit?.appLovinUnitId ?: ""),
        "config-targeting" to (adUnit?.customTargets ?: emptyMap()),
    )

    // Life cycle functions

    init {
        // The init block comes after the property initializers, so adUnit, logContext and the
        // injected validators are already set when configure reads them.
        configure()
    }

    /**
     * A precondition failure marks the ad Failed, while a missing ad unit leaves it None; in both
     * cases no loader exists and no listener callback is made.
     */
    private fun configure() {
        // Pre load preconditions check
        configurePreconditionValidator.validate(makeAdPreconditionValidatorParams(), logContext).also { preconditionResult ->
            when (preconditionResult) {
                is AdPreconditionResult.Satisfied -> {}
                is AdPreconditionResult.Failure -> {
                    // The failure is silent here, unlike the load path, because no caller could
                    // receive a callback during construction.
                    loadStatus = AdLoadStatus.Failed
                    return
                }
            }
        }

        // Check whether the ad unit exists
        val adUnit = this.adUnit ?: return

        // Determine the ad network type for instantiating the corresponding interface
        fullScreenAdLoader = PWFullScreenAdLoader(adUnit, adNetworkProvider)
        // The loader was assigned on the line above, so it is non-null inside this block.
        fullScreenAdLoader!!.also { adLoader ->
            // Set call back listeners on the ad loader
            adLoader.listener = createAdNetworkFullScreenAdListener()

            // Configure analytics ad load
            analyticsManager.setAdSlotState(
                AnalyticsAdSlotState(
                    adUnitName,
                    adUnit.gadSizes?.firstOrNull() ?: PWAdSize(0,0),
                    adUnit.mode,
                    adLoader.adNetworkTypes.singleOrNull(),
                    0,
                    0
                )
            )
            // singleOrNull gives null for zero or several network types, so one type logs its
            // serverName and any other count logs "bidding".
            logContext["adNetwork"] = adLoader.adNetworkTypes.singleOrNull()?.serverName ?: "bidding"
        }

        // Reached only after the loader exists and its listener and analytics slot state are set.
        loadStatus = AdLoadStatus.Prepared
    }

    // Load functions

    /*
     * Load the full screen ad
     */
    fun load() {
        // Uses a default PWLoadParams, so the stored load targeting becomes whatever that default
        // carries.
        load(PWLoadParams())
    }

    /*
     * Load the full screen ad with load parameters
     */
    open fun load(params: PWLoadParams) {
        // Pre load preconditions check
        loadPreconditionValidator.validate(makeAdPreconditionValidatorParams(), logContext).also { preconditionResult ->
            when (preconditionResult) {
                is AdPreconditionResult.Satisfied -> {}
                is AdPreconditionResult.Failure -> {
                    // Unlike configure, a load precondition failure is reported to the listener
                    // with PRECONDITION_FAILED and the validator's error data.
                    loadStatus = AdLoadStatus.Failed
                    // Report the failure via the fail callback
                    listener?.onFullScreenAdFailedToLoad(
                        this,
                        PWAdError(
                            code = PWAdErrorCode.PRECONDITION_FAILED,
                            metadata = preconditionResult.errorData
                        )
                    )
                    // Returning here leaves the earlier loadTargeting and loader untouched.
                    return
                }
            }
        }

        // Configure load parameters
        configureLoadParams(params).also { success ->
            if (!success) return
        }

        // Load ad
        loadAd()
    }

    /**
     * Open so subclasses can change how loading starts; with no ad unit it does nothing, leaving
     * loadStatus unchanged and making no callback.
     */
    protected open fun loadAd() {
        adUnit?.let { loadAdSlot(it) }
    }

    /**
     * Runs the header-bidding slot first and defers the network request to the slot's completion
     * block.
     */
    protected fun loadAdSlot(adUnit: PWAdUnit) {
        // Can't load without a valid (usually activity) context or an ad loader,
        // report a hard failure.
        val context = weakContext.get()
        val fullScreenAdLoader = this.fullScreenAdLoader
        // The context is weakly held and may be gone, and this hard failure sets Failed without
        // notifying the listener.
        if (context == null || fullScreenAdLoader == null) {
            loadStatus = AdLoadStatus.Failed
            return
        }

        // Configure analytics service
        analyticsLogger.setScreenOrientation(context.resources.configuration.orientation)

        // Start full ad load analytics tracking
        analyticsManager.trackFullAdLoadStart()

        // Shared by every later success, failure and impression log for this load.
        requestTimestamp = System.currentTimeMillis()
        // The slot gets a copy of the log context taken before the load targeting is added
        val slotLogContext = HashMap(logContext)
        // The slot's copy is taken before load-targeting is added below, so slot logs lack it
        // while later logs of this ad include it.
        slotLogContext["requestTimestamp"] = requestTimestamp
        logContext["load-targeting"] = loadTargeting ?: emptyMap<String, String>()
        // Set before the slot starts, so a load precondition check during an in-flight load sees
        // Loading.
        loadStatus = AdLoadStatus.Loading

        // Load the ad slot
        val slot = PWAdSlot(adUnitName = adUnit.name, configProvider = configProvider, analyticsManager = analyticsManager)
        // The slot logs with the copied context, so later changes to logContext do not reach it.
        slot.logContext = slotLogContext
        // The slot receives the loader's ad contents, and the completion block reads slot.bid,
        // which may be null, to build the network request.
        slot.load(context = context,
            adContents = fullScreenAdLoader.adContents.values.toList()) {
            // Start ad slot load analytics tracking
            analyticsManager.trackAdNetworkAdLoadStart()

            // Load ad
            loadAdUnit(slot.bid)
        }
    }

    // PWAdNetwork related functions

    private fun configureLoadParams(params: PWLoadParams): Boolean {
        // Parse load parameters
        loadTargeting = params.targeting

        // Returns only true, so load always goes on to loadAd once the preconditions pass.
        return true
    }

    /**
     * A bid's builder is reused, keeping whatever the bid set on it, and a fresh builder is
     * created without one. The mediators then configure it, and the config targets, load targeting
     * and targeting are applied last.
     */
    private fun createGAMRequestBuilder(adBid: PWAdBid?): AdManagerAdRequest.Builder {
        // Create the GAM ad request builder from the bid or start with a brand-new one
        return (adBid?.value ?: AdManagerAdRequest.Builder()).also { requestBuilder ->
            // Let the active mediator SDKs configure themselves on the ad request
            mediatorsProvider.configureRequestBuilder(requestBuilder)
        }.let { requestBuilder ->
            // Apply targets to build a GAM ad request
            GAMRequestCreator().builder(requestBuilder, adUnit?.customTargets, loadTargeting, targeting)
        }
    }

    private fun createAdNetworkFullScreenAdListener()
        : PWAdNetwork.FullScreenAdListener
    {
        return object : PWAdNetwork.FullScreenAdListener {
            /**
             * Held weakly so the loader keeping this listener does not keep the ad alive; once the
             * ad is collected, every event is dropped.
             */
            private val weakThis = WeakReference(this@PWFullScreenAd)

            override fun onAdLoaded(ad: PWAd) {
                weakThis.get()?.handleAdLoaded(ad)
            }

            override fun onAdLoadFailed(error: PWAdError) {
                weakThis.get()?.handleAdLoadFailed(error)
            }

            override fun onAdClicked() {
                weakThis.get()?.handleAdClicked()
            }

            override fun onAdImpression() {
                weakThis.get()?.handleAdImpression()
            }

            /**
             * Expansion and collapse events have no meaning for full-screen ads here and are
             * ignored.
             */
            override fun onAdExpanded() {
                // Do nothing
            }

            override fun onAdCollapsed() {
                // Do nothing
            }

            override fun onAdPaid(revenue: PWAdRevenue) {
                weakThis.get()?.handleAdPaid(revenue)
            }

            override fun onFullScreenAdShowed() {
                weakThis.get()?.handleFullScreenAdShowed()
            }

            override fun onFullScreenAdRewarded(type: String, amount: Int) {
                weakThis.get()?.handleFullScreenAdRewarded(type, amount)
            }

            override fun onFullScreenAdShowFailed(error: PWAdError) {
                weakThis.get()?.handleFullScreenAdShowFailed(error)
            }

            override fun onFullScreenAdDismissed() {
                weakThis.get()?.handleFullScreenAdDismissed()
            }
        }
    }

    // Load handling functions

    private fun loadAdUnit(adBid: PWAdBid?) {
        // Checked again because the context may have been collected while the slot was loading.
        val context = weakContext.get()
        val fullScreenAdLoader = this.fullScreenAdLoader
        if (context == null || fullScreenAdLoader == null) {
            loadStatus = AdLoadStatus.Failed
            return
        }
        // Create any parameters to pass via the network interface
        val params = mutableMapOf<String, Any>().also { params ->
            // Create GAM ad request if needed
            if (fullScreenAdLoader.adNetworkTypes.contains(PWAdNetworkType.GAM)) {
                // Only a loader that includes the GAM network gets a request builder; for other
                // networks the params map stays empty.
                params[Constants.AdNetworkParamGAMAdRequestBuilder] = createGAMRequestBuilder(adBid)
            }
        }
        // Load ad
        fullScreenAdLoader.loadAd(context, params)
    }

    // PWAdNetwork.FullScreenAdListener handling functions

    internal open fun handleAdLoaded(ad: PWAd) {
        // Store the loaded ad instance
        adContent = ad

        // Mark full ad loading analytics tracking as success
        analyticsManager.trackAdNetworkAndFullAdLoadEnd(true, ad.networkName)

        // Loaded
        loadStatus = AdLoadStatus.Loaded

        // Log load success
        logLoadSuccess()

        // Forward to listener
        listener?.onFullScreenAdLoaded(this)
    }

    /**
     * A null error message is logged as an empty string, while the listener still receives the
     * original error.
     */
    internal open fun handleAdLoadFailed(error: PWAdError) {
        // Mark full ad loading analytics tracking as failed
        analyticsManager.trackAdNetworkAndFullAdLoadEnd(false)

        // Failed
        loadStatus = AdLoadStatus.Failed

        // Log load failure
        logLoadFailure(error.message ?: "")

        // Forward to listener
        listener?.onFullScreenAdFailedToLoad(this, error)
    }

    /**
     * Clicks are tracked in analytics but not written to the logger.
     */
    private fun handleAdClicked() {
        // Track the ad click
        analyticsManager.trackAdClick()

        // Forward to listener
        listener?.onFullScreenAdClick(this)
    }

    /**
     * The impression is logged with the request timestamp of the load that produced it.
     */
    private fun handleAdImpression() {
        // Log the impression
        logImpression()

        // Forward to listener
        listener?.onFullScreenAdImpression(this)
    }

    /**
     * Only the revenue value goes to analytics, while the full revenue object goes to
     * revenueListener.
     */
    private fun handleAdPaid(revenue: PWAdRevenue) {
        // Track ad load to impression time
        analyticsManager.trackAdLoadToImpression(revenue.value)

        // Forward to listener
        revenueListener?.onFullScreenAdRevenuePaid(this, revenue)
    }

    /**
     * Only adContent is cleared, and loadStatus is left as it is.
     */
    internal open fun handleFullScreenAdShowed() {
        // Clear stored ad content
        adContent = null

        // Forward to listener
        listener?.onFullScreenAdShowedFullScreenContent(this)
    }

    /**
     * Passes the error straight on, with no analytics or logging.
     */
    internal open fun handleFullScreenAdShowFailed(error: PWAdError) {
        // Forward to listener
        listener?.onFullScreenAdFailedToShowFullScreenContent(this, error)
    }

    /**
     * Dismissal is forwarded without changing any state.
     */
    internal open fun handleFullScreenAdDismissed() {
        // Forward to listener
        listener?.onFullScreenAdDismissedFullScreenContent(this)
    }

    /**
     * The reward is logged before the listener is told.
     */
    private fun handleFullScreenAdRewarded(type: String, amount: Int) {
        // Log the reward
        logReward(type, amount)

        // Forward to listener
        listener?.onFullScreenAdReward(this, type, amount)
    }

    // Helper functions

    fun isLoaded(): Boolean {
        // True only in the Loaded state, never while Loading or Prepared.
        return loadStatus == AdLoadStatus.Loaded
    }

    /**
     * The subclass supplies the availability check and the presenter, and when the check fails,
     * only an error is logged and no listener callback is made.
     */
    protected fun show(isAdAvailable: () -> Boolean, presentationHandler: () -> Unit) {
        if (!isAdAvailable()) {
            // Log error, most likely the ad has not been loaded
            LoggerImpl.shared.error("adLoad", "ad internal representation not prepared", logContext)
            return
        }
        // Invoke presentation handler
        presentationHandler()
    }

    // Precondition validator helper functions

    private fun makeAdPreconditionValidatorParams(): AdPreconditionValidatorParams {
        // Takes a snapshot of the current loadStatus, so each check reflects the state at the
        // moment it is called.
        return AdPreconditionValidatorParams(
            loadStatus = loadStatus,
            adUnit = adUnit,
            mode = mode
        )
    }

    // Logging

    private fun logLoadSuccess() {
        // A copy is used so requestTimestamp is not written into the shared logContext.
        val requestLogContext = HashMap(logContext)
        requestLogContext["requestTimestamp"] = requestTimestamp
        val timestamp = System.currentTimeMillis()
        // A request at 1000 ms that succeeds at 1850 ms logs a duration of 850.
        val duration = timestamp - requestTimestamp

        // The plus operator builds a new map, so the timestamp and duration stay out of both
        // copies.
        LoggerImpl.shared.info("adNetworkRequestSuccess", data = requestLogContext + mapOf(
            "timestamp" to timestamp,
            "duration" to duration
        ))
    }

    private fun logLoadFailure(message: String) {
        val requestLogContext = HashMap(logContext)
        requestLogContext["requestTimestamp"] = requestTimestamp
        val timestamp = System.currentTimeMillis()
        val duration = timestamp - requestTimestamp

        // Written at error level with the failure message, using the same timing fields as a
        // success.
        LoggerImpl.shared.error("adNetworkRequestFail", message, requestLogContext + mapOf(
            "timestamp" to timestamp,
            "duration" to duration
        ))
    }

    /**
     * No duration is logged; the impression is tied to its load only through requestTimestamp.
     */
    private fun logImpression() {
        val requestLogContext = HashMap(logContext)
        requestLogContext["requestTimestamp"] = requestTimestamp
        val timestamp = System.currentTimeMillis()

        LoggerImpl.shared.info("adImpression", data = requestLogContext + mapOf(
            "timestamp" to timestamp
        ))
    }

    /**
     * Uses the shared logContext directly, so the entry has no requestTimestamp but does include
     * the load-targeting of the latest load.
     */
    private fun logReward(type: String, amount: Int) {
        LoggerImpl.shared.info("adReward", data = logContext + mapOf(
            "type" to type,
            "amount" to amount
        ))
    }
}
