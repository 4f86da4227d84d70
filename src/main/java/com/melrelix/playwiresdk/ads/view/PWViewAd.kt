/*
 * Hosts an ad-network view inside a horizontal LinearLayout and runs its load, display and
 * auto-refresh cycle. Setting a non-blank adUnitName while nothing is loaded runs configureView,
 * which resolves the ad unit, validates it, builds a PWViewAdLoader and seeds the analytics and
 * log context. load() then validates again, creates the subclass's inner view and calls
 * loadAdSlot, which runs a PWAdSlot and hands its bid to the subclass's loadInnerAdView. Network
 * callbacks come back through a weakly held listener to the handle* methods, which update
 * loadStatus, notify listeners and schedule the next auto-refresh after an impression or failure.
 * Lifecycle pause and resume defer a timer-driven reload until the host is in the foreground
 * again, and destroy() ends the cycle for good.
 */
package com.melrelix.playwiresdk.ads.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.melrelix.playwiresdk.PWAdMediatorsProviderInterface
import com.melrelix.playwiresdk.PWAdMode
import com.melrelix.playwiresdk.PWAdNetworkProviderInterface
import com.melrelix.playwiresdk.PWAdSize
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.RallavelSDK
import com.melrelix.playwiresdk.R
import com.melrelix.playwiresdk.ads.AdLoadStatus
import com.melrelix.playwiresdk.ads.GAMRequestCreator
import com.melrelix.playwiresdk.ads.PWAd
import com.melrelix.playwiresdk.ads.PWAdError
import com.melrelix.playwiresdk.ads.PWAdErrorCode
import com.melrelix.playwiresdk.ads.PWAdNetwork
import com.melrelix.playwiresdk.ads.PWAdNetworkType
import com.melrelix.playwiresdk.ads.PWAdRevenue
import com.melrelix.playwiresdk.ads.PWAdViewPresenter
import com.melrelix.playwiresdk.ads.PWAdViewPresenterViewHolder
import com.melrelix.playwiresdk.ads.PWLoadParams
import com.melrelix.playwiresdk.ads.PWTargeting
import com.melrelix.playwiresdk.ads.preconditions.AdPreconditionResult
import com.melrelix.playwiresdk.ads.preconditions.AdPreconditionValidator
import com.melrelix.playwiresdk.ads.preconditions.AdPreconditionValidatorFactory
import com.melrelix.playwiresdk.ads.preconditions.AdPreconditionValidatorImpl
import com.melrelix.playwiresdk.ads.preconditions.AdPreconditionValidatorParams
import com.melrelix.playwiresdk.ads.preconditions.AdRefreshCountPrecondition
import com.melrelix.playwiresdk.ads.preconditions.AdRefreshTimePrecondition
import com.melrelix.playwiresdk.ads.preconditions.AdUnitManualRefreshPrecondition
import com.melrelix.playwiresdk.analytics.AnalyticsAdSlotManager
import com.melrelix.playwiresdk.analytics.AnalyticsAdSlotManagerImpl
import com.melrelix.playwiresdk.analytics.AnalyticsAdSlotState
import com.melrelix.playwiresdk.analytics.AnalyticsLogger
import com.melrelix.playwiresdk.analytics.AnalyticsLoggerImpl
import com.melrelix.playwiresdk.headerbidding.PWAdBid
import com.melrelix.playwiresdk.headerbidding.PWAdConfigurationProviderInterface
import com.melrelix.playwiresdk.headerbidding.PWAdSlot
import com.melrelix.playwiresdk.loader.PWViewAdLoader
import com.melrelix.playwiresdk.logger.LoggerImpl
import com.melrelix.playwiresdk.logger.error
import com.melrelix.playwiresdk.logger.info
import com.melrelix.playwiresdk.dpToPx
import com.melrelix.playwiresdk.setSize
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Subclasses supply the mode, the inner view factory and the network-specific load and teardown,
 * while this class owns state, timing and analytics.
 */
abstract class PWViewAd : LinearLayout, PWAdViewPresenterViewHolder, DefaultLifecycleObserver {

    // region Listeners

    interface Listener {
        /**
         * Every callback has an empty default body, so implementers override only the events they
         * need.
         */
        fun onViewAdLoaded(ad: PWViewAd) {}
        /**
         * Called both when the load preconditions fail inside load() and when the network reports
         * a failure through handleAdLoadFailed.
         */
        fun onViewAdFailedToLoad(ad: PWViewAd, error: PWAdError) {}
        fun onViewAdImpression(ad: PWViewAd) {}
        fun onViewAdClicked(ad: PWViewAd) {}
        /**
         * Opened and closed are forwarded from the network listener's expanded and collapsed
         * events.
         */
        fun onViewAdOpened(ad: PWViewAd) {}
        fun onViewAdClosed(ad: PWViewAd) {}
    }

    /**
     * Kept apart from Listener; it is called from handleAdPaid only after analytics has recorded
     * the revenue value.
     */
    interface RevenueListener {
        fun onViewAdRevenuePaid(ad: PWViewAd, revenue: PWAdRevenue) {}
    }

    // endregion

    // region Public state

    /** Targeting to apply to every ad request. */
    val targeting = PWTargeting()

    /** Load event listener. */
    var listener: Listener? = null

    /** Revenue event listener. */
    var revenueListener: RevenueListener? = null

    /** Ad unit name; only accepted (and configured) while nothing was loaded yet. */
    var adUnitName: String? = null
        set(value) {
            // Accepted only before any configuration, and configureView runs synchronously inside
            // the setter. Null or blank values are ignored without touching state. Once
            // configureView has set Prepared, or Failed, later assignments are ignored too, so the
            // name can't be changed afterwards.
            if (loadStatus == AdLoadStatus.None && !value.isNullOrBlank()) {
                field = value
                configureView()
            }
        }

    // endregion

    // region Backing fields

    private var logContext: MutableMap<String, Any>? = null
    /**
     * Starts true, so a view whose context is not a LifecycleOwner reloads as soon as its refresh
     * timer fires.
     */
    private var isForeground: Boolean = true
    /**
     * Set when the refresh timer fires while paused; onResume consumes it once and runs the
     * deferred load.
     */
    private var needsLoadOnForeground: Boolean = false
    /**
     * Per-load targeting from the last load(params) call, reused by every later GAM request,
     * including refreshes.
     */
    private var loadTargeting: Map<String, String>? = null
    /**
     * Together with manualRefreshCount, fed into the refresh precondition params and updated only
     * after a refresh passes validation.
     */
    private var manualRefreshTimestamp: Long = 0
    private var manualRefreshCount: Int = 0
    private var showTimestamp: Long = 0

    /**
     * Reset at the start of each loadAdSlot; the success, failure and impression logs measure from
     * it.
     */
    protected var requestTimestamp: Long = 0

    /**
     * Used in place of the view's own context whenever it is non-null.
     */
    internal var internalContext: Context? = null
    internal var innerAdView: ViewGroup? = null
    /**
     * Moves from None to Prepared or Failed in configureView, then to Loading in load(), to Loaded
     * or Failed in the handlers, and finally to Destroyed, which stops load, loadAdSlot and
     * scheduled reloads.
     */
    internal var loadStatus: AdLoadStatus = AdLoadStatus.None
    /**
     * Read from the XML attribute; when true, the XML constructor loads right away.
     */
    internal var autoload: Boolean = false

    /**
     * Resolved from configProvider in configureView; null until then, or when the name is unknown.
     */
    var adUnit: PWAdUnit? = null
        private set

    internal var viewAdLoader: PWViewAdLoader? = null
        private set

    // endregion

    // region Configuration and precondition wiring

    protected val mainScope: CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * These providers default to the SDK's shared interfaces and are internal vars, so they can be
     * swapped before configuration.
     */
    internal var configProvider: PWAdConfigurationProviderInterface =
        RallavelSDK.asPWAdUnitConfigurationProviderInterface

    internal var mediatorsProvider: PWAdMediatorsProviderInterface =
        RallavelSDK.asPWAdMediatorsProviderInterface

    internal var adNetworkProvider: PWAdNetworkProviderInterface =
        RallavelSDK.asPWAdNetworkProviderInterface

    /** Auto-refresh timer management. */
    internal var autoRefreshService: PWViewAdAutoRefreshServiceInterface =
        PWViewAdAutoRefreshService()

    // endregion

    // region Preconditions setup

    internal var configurePreconditionValidator: AdPreconditionValidator =
        AdPreconditionValidatorFactory.create(AdPreconditionValidatorFactory.ValidationType.AD_VIEW_CONFIGURE)

    /**
     * Checked on every load() call, with the same params snapshot shape as configuration and
     * refresh.
     */
    internal var loadPreconditionValidator: AdPreconditionValidator =
        AdPreconditionValidatorFactory.create(AdPreconditionValidatorFactory.ValidationType.AD_VIEW_LOAD)

    /**
     * Refresh runs its three preconditions in this order and reports failures under the
     * adRefreshError key.
     */
    internal var refreshPreconditionValidator: AdPreconditionValidator =
        AdPreconditionValidatorImpl(
            listOf(
                AdUnitManualRefreshPrecondition(),
                AdRefreshTimePrecondition(),
                AdRefreshCountPrecondition()
            ), "adRefreshError"
        )

    /**
     * Shared with each PWAdSlot, so slot-level and view-level analytics events go to the same
     * manager.
     */
    internal var analyticsManager: AnalyticsAdSlotManager = AnalyticsAdSlotManagerImpl()
    internal var analyticsLogger: AnalyticsLogger = AnalyticsLoggerImpl.shared

    // endregion

    // region Specializable actions for subclasses

    protected abstract fun adMode(): PWAdMode
    /**
     * May return null; then innerAdView becomes null, getAdContents returns an empty list and
     * removeInnerAdView only logs.
     */
    protected abstract fun createInnerAdView(context: Context): ViewGroup?
    internal abstract fun loadInnerAdView(adUnit: PWAdUnit, adBid: PWAdBid?)
    /**
     * Called from destroy() even when nothing was loaded.
     */
    protected abstract fun destroyInnerAdView()

    // endregion

    // region Construction

    constructor(context: Context) : this(context, null)

    /**
     * This is the constructor used by layout inflation; it forwards to the styled constructor with
     * no default style.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        // Manage lifecycle automatically if context provides one
        if (context is LifecycleOwner) {
            // Registering here makes onResume and onPause drive isForeground without any wiring
            // from the caller.
            context.lifecycle.addObserver(this)
        }

        // Assigning adUnitName through the setter below triggers configureView during
        // construction.
        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.PWViewAd, 0, 0)
        adUnitName = ta.getString(R.styleable.PWViewAd_ad_unit_name)
        autoload = ta.getBoolean(R.styleable.PWViewAd_autoload, false)
        ta.recycle()

        // Autoload runs after the name is set, so load() sees Prepared when configuration
        // succeeded.
        if (autoload) {
            load()
        }
    }

    /**
     * Programmatic construction never autoloads; the caller must call load().
     */
    constructor(
        context: Context, adUnitName: String, listener: Listener? = null
    ) : super(context) {
        // Manage lifecycle automatically if context provides one
        if (context is LifecycleOwner) {
            context.lifecycle.addObserver(this)
        }

        // Runs the setter, so configuration happens here, before the listener is attached.
        this.adUnitName = adUnitName
        this.listener = listener
    }

    // endregion

    // region Lifecycle handling

    override fun onCreate(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onCreate(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onStart(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onResume(owner)

        // Resuming replays at most one timer tick that fired while paused.
        isForeground = true
        if (needsLoadOnForeground) {
            needsLoadOnForeground = false
            loadAdSlot()
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        // Cleared before the super call, so a timer firing from now on only sets
        // needsLoadOnForeground.
        isForeground = false

        super<DefaultLifecycleObserver>.onPause(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onStop(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onDestroy(owner)
    }

    // endregion

    // region Public functions

    /**
     * Request ad fill.
     */
    open fun load() {
        // Delegates to the parameterized overload with default PWLoadParams.
        load(PWLoadParams())
    }

    /**
     * Request ad fill, with load parameters.
     *
     * In other words: use this method in order to pass any extra targeting
     * for this specific load.
     */
    open fun load(params: PWLoadParams) {
        // A destroyed view ignores load silently and sends no listener callback.
        if (loadStatus == AdLoadStatus.Destroyed) {
            return
        }

        // Validation sees the current status, so the rules can depend on whether configuration
        // reached Prepared.
        val paramsForPreconditions = makeAdPreconditionValidatorParams()
        when (val validationResult = loadPreconditionValidator.validate(
            paramsForPreconditions, logContext
        )) {
            is AdPreconditionResult.Failure -> {
                // On failure the view becomes Failed and the listener gets PRECONDITION_FAILED
                // with the validator's error data; no inner view is created.
                loadStatus = AdLoadStatus.Failed
                listener?.onViewAdFailedToLoad(
                    this,
                    PWAdError(
                        PWAdErrorCode.PRECONDITION_FAILED, validationResult.errorData
                    )
                )
                return
            }

            else -> {
                // None, do nothing
            }
        }

        // Stored before the inner view is created, so createGAMRequestBuilder sees it on this and
        // every later request.
        loadTargeting = params.targeting

        // Each successful load builds a new inner view, and addInnerView first detaches it from
        // any previous parent.
        innerAdView = createInnerAdView(internalContext ?: context)?.also { iv ->
            addInnerView(iv)
        }

        // Skipped when configuration never built a log context; an absent targeting map is logged
        // as an empty map.
        logContext?.put("load-targeting", loadTargeting ?: emptyMap<String, String>())

        // Loading must be set before the slot runs so handleAdLoadFailed can turn it into Failed.
        loadStatus = AdLoadStatus.Loading
        loadAdSlot()
    }

    /**
     * Destroy the banner ad and do the cleanups.
     */
    fun destroy() {
        // A second destroy only logs adDestroyError and returns.
        if (conditionDestroyedLoadStatus()) {
            return
        }

        // The inner view is removed only if the view left None; destroyInnerAdView runs in both
        // cases.
        if (loadStatus != AdLoadStatus.None) {
            removeView(innerAdView)
        }
        // After this call loadStatus is Destroyed, which blocks load, loadAdSlot and scheduleLoad.
        destroyInnerAdView()
        loadStatus = AdLoadStatus.Destroyed
        // A pending auto-refresh and the lifecycle registration end with the view.
        invalidateLoad()
        (context as? LifecycleOwner)?.lifecycle?.removeObserver(this)
    }

    /**
     * Refresh the ad (reload).
     *
     * Refreshing a banner ad can only be performed under certain conditions:
     * - the ad unit configuration allows manual refresh
     * - enough time passed since the last manual refresh
     * - the maximum number of manual refreshes has not been reached.
     */
    fun refresh() {
        // Failure returns silently with no listener callback; a destroyed view passes here but
        // stops in loadAdSlot.
        val params = makeAdPreconditionValidatorParams()
        val result = refreshPreconditionValidator.validate(params, logContext)
        if (result is AdPreconditionResult.Failure) {
            return
        }

        // Counters move only after validation passes, so a rejected refresh uses up no quota; the
        // first accepted refresh turns count 0 into 1 and stamps the current time for the next
        // check.
        manualRefreshCount++
        manualRefreshTimestamp = System.currentTimeMillis()
        analyticsManager.trackRefresh()

        loadAdSlot()
    }

    // endregion

    // region Implementation: State transitions and processing

    /**
     * Append the given view to the (current) view hierarchy being built.
     */
    protected fun addInnerView(innerAdView: ViewGroup) {
        // Detach inner instance from whatever it's in
        (innerAdView.parent as? ViewGroup)?.removeView(innerAdView)

        // Add to the view hierarchy
        try {
            // Wrap-content size, centered horizontally with weight 1, until a resize from the size
            // manager replaces these params.
            innerAdView.layoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                weight = 1.0f
            }
            addView(innerAdView)
        } catch (ex: Exception) {
            // The cleanup removal has its own try, so a second failure can't hide the original
            // error being logged.
            try {
                removeView(innerAdView)
            } catch (_: Exception) {
                // Do nothing
            }

            LoggerImpl.shared.error(
                "adLoadViewError",
                "failed to add inner ad view: ${ex.message}",
                this.logContext
            )
            // A failed attach falls back to the auto-refresh timer, which retries only when a
            // positive refresh interval is configured.
            scheduleLoad()
        }
    }

    /**
     * Prepare inner ad view state (determine ad unit name, make ad loader).
     */
    internal open fun configureView() {
        // Determine ad unit name
        val adUnitName = this.adUnitName
        // Also reached if the setter's guard is bypassed; a missing name ends configuration as
        // Failed.
        if (adUnitName == null) {
            loadStatus = AdLoadStatus.Failed
            return
        }

        // Find ad unit's configuration
        adUnit = configProvider.adUnitAt(adUnitName)

        // The params now include the resolved adUnit, which may be null when the name is unknown.
        val paramsForPreconditions = makeAdPreconditionValidatorParams()
        when (val validationResult = configurePreconditionValidator.validate(
            paramsForPreconditions, logContext
        )) {
            is AdPreconditionResult.Failure -> {
                // A failed configuration check leaves viewAdLoader, analytics state and logContext
                // unset.
                loadStatus = AdLoadStatus.Failed
                return
            }

            else -> {
                // None, do nothing
            }
        }

        // Create ad loader and assign params
        val adUnit = adUnit ?: run {
            // Covers a null adUnit that passed the validator.
            loadStatus = AdLoadStatus.Failed
            return
        }
        // The loader gets weakly bound callbacks and a size manager that resizes both the inner
        // view and this view.
        viewAdLoader = PWViewAdLoader(
            adUnit, adNetworkProvider
        ).also { loader ->
            loader.listener = createAdNetworkListener()
            loader.sizeManager = createAdSizeManager()
        }

        // The analytics slot name is the requested ad unit name, with an empty string as fallback.
        val adNetworkName = this.adUnitName ?: ""
        // Only the first configured size is reported, and 0x0 when no sizes exist.
        val dimensions = adUnit.gadSizes?.firstOrNull() ?: PWAdSize(0, 0)
        val rotationAngle = adUnit.mode
        // singleOrNull yields null for zero or several network types, so a multi-network unit has
        // no single type here.
        val adNetworkType = viewAdLoader?.adNetworkTypes?.singleOrNull()
        // Null, meaning no refresh, is recorded as 0 seconds.
        val refreshRate = getRefreshIntervalSeconds(adUnit) ?: 0

        val adSlotState = AnalyticsAdSlotState(
            adUnitAlias = adNetworkName,
            adSize = dimensions,
            adMode = rotationAngle,
            adNetworkType = adNetworkType,
            refreshCount = 0,
            refreshInterval = refreshRate
        )
        // Recorded before the log context, so analytics has the slot state even though logContext
        // is built next.
        analyticsManager.setAdSlotState(adSlotState)

        // Initialize log context
        this.logContext = hashMapOf<String, Any>(
            "adMode" to adUnit.mode.name,
            "adName" to adUnit.name,
            "adNetwork" to (viewAdLoader?.adNetworkTypes?.singleOrNull()?.serverName
                ?: "bidding"),
            "gadUnitId" to adUnit.gadUnitId,
            "appLovinUnitId" to (adUnit.appLovinUnitId ?: ""),
            "config-targeting" to (adUnit.customTargets ?: emptyMap<String, String>())
        )

        // Update state
        loadStatus = AdLoadStatus.Prepared
    }

    /**
     * Configure ad network loader's listener.
     */
    internal fun createAdNetworkListener(): PWAdNetwork.AdListener {
        // Each callback checks the weak reference, so a collected view drops events instead of
        // being kept alive by the loader.
        return object : PWAdNetwork.AdListener {
            private val weakThis = WeakReference<PWViewAd>(this@PWViewAd)

            override fun onAdLoaded(ad: PWAd) {
                // The ad's source string is passed through to analytics as the adSource of the
                // load-end event.
                weakThis.get()?.handleAdLoaded(ad.networkName)
            }

            override fun onAdLoadFailed(error: PWAdError) {
                weakThis.get()?.handleAdLoadFailed(error)
            }

            override fun onAdImpression() {
                weakThis.get()?.handleAdImpression()
            }

            override fun onAdClicked() {
                weakThis.get()?.handleAdClicked()
            }

            /**
             * Expanded and collapsed events skip the handlers and go straight to the listener
             * without analytics.
             */
            override fun onAdExpanded() {
                weakThis.get()?.listener?.onViewAdOpened(this@PWViewAd)
            }

            override fun onAdCollapsed() {
                weakThis.get()?.listener?.onViewAdClosed(this@PWViewAd)
            }

            /**
             * Revenue goes through handleAdPaid, which records analytics before notifying
             * revenueListener.
             */
            override fun onAdPaid(revenue: PWAdRevenue) {
                weakThis.get()?.handleAdPaid(revenue)
            }
        }
    }

    /**
     * Get the refresh interval in seconds from ad unit configuration.
     * Priority order: refresh config > autorefresh time
     */
    private fun getRefreshIntervalSeconds(adUnit: PWAdUnit): Int? {
        // No refresh interval for AppLovin ad units that have the AppLovin
        // refresh setting turned on.
        val adNetworkTypes = viewAdLoader?.adNetworkTypes
        // AppLovin counts only when it is the loader's single network type, so a mixed setup never
        // takes this branch.
        val isAdUnitAppLovin = adNetworkTypes?.singleOrNull() == PWAdNetworkType.APP_LOVIN
        val hasEnabledAppLovin = adUnit.appLovinRefreshEnabled == true
        // A sole AppLovin network with its own refresh enabled gets no SDK timer. Otherwise
        // refresh.autoTime wins over autorefreshTime, so 30 and 60 give 30, and autorefreshTime is
        // converted with toInt only when autoTime is null.
        if (isAdUnitAppLovin && hasEnabledAppLovin) {
            return null
        }

        // Check refresh configuration
        adUnit.refresh?.autoTime?.let { return it }

        // Fallback to autorefresh time field
        adUnit.autorefreshTime?.let { return it.toInt() }

        // Return null for deactivated refresh timer
        return null
    }

    /**
     * Set up and run ad slot load state changes.
     */
    private fun loadAdSlot() {
        // Shared entry for load, manual refresh, timer ticks, foreground resume and presenter end,
        // so the destroyed check sits here.
        if (loadStatus == AdLoadStatus.Destroyed) {
            return
        }

        // Determine ad unit data and context to use
        val adUnit = adUnit ?: return
        // Without a configured adUnit, the call returns before any analytics or timer work.
        val ctx = internalContext ?: context

        val orientation = ctx.resources.configuration.orientation
        // Orientation is sampled on every cycle, so a rotation between refreshes is reflected in
        // analytics.
        analyticsLogger.setScreenOrientation(orientation)

        // Start full ad loading event
        invalidateLoad()
        // The pending auto-refresh is invalidated before a new cycle starts; the next timer is
        // scheduled only from the impression or failure handlers.
        analyticsManager.trackFullAdLoadStart()

        // (Re)start the cycle
        requestTimestamp = System.currentTimeMillis()

        // A copy is used so requestTimestamp is added only for this slot and the shared logContext
        // stays as it is.
        val logContext = (logContext?.toMutableMap() ?: mutableMapOf()).apply {
            put("requestTimestamp", requestTimestamp)
        }

        // Trigger load
        PWAdSlot(
            adUnitName = adUnit.name, configProvider, analyticsManager
        ).also { adSlot ->
            adSlot.logContext = logContext
            // Once the slot has finished loading, its bid (possibly null) goes to the subclass,
            // which builds its request through createGAMRequestBuilder.
            adSlot.load(ctx, getAdContents()) {
                analyticsManager.trackAdNetworkAdLoadStart()
                loadInnerAdView(adUnit, adSlot.bid)
            }
        }
    }

    /**
     * Create and configure ad size manager
     */
    private fun createAdSizeManager(): PWAdNetwork.AdSizeManager {
        return object : PWAdNetwork.AdSizeManager {
            /**
             * Sizes arrive in dp; the inner view gets pixel layout params, while this view is
             * sized through setSize with the raw dp values.
             */
            override fun resizeAdView(widthDp: Int, heightDp: Int) {
                val ctx = internalContext ?: context

                innerAdView?.let {
                    val width = widthDp.dpToPx(ctx)
                    val height = heightDp.dpToPx(ctx)
                    it.layoutParams = LinearLayout.LayoutParams(width, height)
                }

                this@PWViewAd.setSize(widthDp, heightDp)
            }
        }
    }

    /**
     * Construct params necessary for performing validations.
     */
    private fun makeAdPreconditionValidatorParams(): AdPreconditionValidatorParams {
        // A snapshot built on each call, so validators see the counters and status as they are
        // right now.
        return AdPreconditionValidatorParams(
            loadStatus = loadStatus,
            adUnitName = adUnitName,
            adUnit = this.adUnit,
            mode = adMode(),
            manualRefreshTimestamp = manualRefreshTimestamp,
            manualRefreshCount = manualRefreshCount,
        )
    }

    /**
     * Log and return `true` if instance is destroyed.
     */
    private fun conditionDestroyedLoadStatus(): Boolean {
        if (loadStatus == AdLoadStatus.Destroyed) {
            LoggerImpl.shared.error("adDestroyError", "ad already destroyed", logContext)
            return true
        }

        return false
    }

    /**
     * Safe access to internal inner ad view representation.
     */
    internal fun conditionInnerAdView(): ViewGroup? {
        // Logs the missing inner view and still returns null, so callers must handle null
        // themselves.
        if (innerAdView == null) {
            LoggerImpl.shared.error("adLoad", "ad internal representation not prepared", logContext)
        }
        return innerAdView
    }

    // endregion

    // region Implementation: Scheduler

    /**
     * Perform an extra schedule trigger for managing the ad's timeline.
     */
    internal fun scheduleLoad() {
        // Nothing is scheduled until configureView has resolved an adUnit.
        scheduleLoad(adUnit ?: return)
    }

    /**
     * Try and schedule a new load based on config and internal timer state.
     */
    private fun scheduleLoad(adUnit: PWAdUnit) {
        if (loadStatus == AdLoadStatus.Destroyed) return

        // Determine refresh interval, if available
        val refreshSeconds = getRefreshIntervalSeconds(adUnit) ?: return
        // Null means refresh is disabled; zero or negative intervals are ignored. A 30-second
        // interval becomes a 30000 ms timer.
        if (refreshSeconds <= 0) return

        // Create weak reference to avoid retain cycles
        val weakSelf = WeakReference<PWViewAd?>(this)
        // The timer closure holds the view weakly, so a pending timer doesn't keep a dropped view
        // alive.
        autoRefreshService.scheduleAutoRefresh(refreshSeconds * 1000L) {
            weakSelf.get()?.let { strongSelf ->
                if (strongSelf.isForeground) {
                    // A timer reload counts as a refresh in analytics, like a manual refresh()
                    // call.
                    strongSelf.analyticsManager.trackRefresh()
                    strongSelf.loadAdSlot()
                } else {
                    // While in the background, only the flag is set, and onResume runs the load
                    // later.
                    strongSelf.needsLoadOnForeground = true
                }
            }
        }
    }

    // endregion

    // region Implementation: Helpers

    private fun invalidateLoad() {
        // Delegates cancellation of the scheduled reload to the auto-refresh service.
        autoRefreshService.invalidateLoad()
    }

    /**
     * Duration is the wall-clock time since the last loadAdSlot: a request at 1000 ms ending at
     * 3500 ms logs 2500.
     */
    internal fun logLoadSuccess() {
        val endTimestamp = System.currentTimeMillis()
        val duration = endTimestamp - requestTimestamp

        val logContext = (logContext?.toMutableMap() ?: mutableMapOf()).apply {
            put("requestTimestamp", requestTimestamp)
        }
        // The end timestamp and duration are added to the copy only, as in the other log helpers.
        logContext += mapOf(
            "timestamp" to endTimestamp, "duration" to duration
        )

        LoggerImpl.shared.info("adNetworkRequestSuccess", data = logContext)
    }

    private fun logLoadFailure(message: String) {
        val endTimestamp = System.currentTimeMillis()
        val duration = endTimestamp - requestTimestamp

        val logContext = (logContext?.toMutableMap() ?: mutableMapOf()).apply {
            put("requestTimestamp", requestTimestamp)
        }
        logContext += mapOf(
            "timestamp" to endTimestamp, "duration" to duration
        )

        // Logged at error level with the network's message, which is empty when the error carries
        // none.
        LoggerImpl.shared.error("adNetworkRequestFail", message, logContext)
    }

    /**
     * Impressions carry the cycle's requestTimestamp plus the current time, with no duration.
     */
    private fun logImpression() {
        val logContext = (logContext?.toMutableMap() ?: mutableMapOf()).apply {
            put("requestTimestamp", requestTimestamp)
        }
        logContext += mapOf(
            "timestamp" to System.currentTimeMillis()
        )

        LoggerImpl.shared.info("adImpression", data = logContext)
    }

    /** Collect source ad contents. */
    internal open fun getAdContents(): List<PWAd> {
        // The inner view is wrapped as a single GAM entry for the slot; the list is empty when no
        // inner view exists.
        return innerAdView?.let {
            listOf<PWAd>(PWAd(PWAdNetworkType.GAM, it, null))
        } ?: emptyList()
    }

    /**
     * Construct a GAM request builder, adding extra targeting payloads.
     */
    internal fun createGAMRequestBuilder(adBid: PWAdBid?): AdManagerAdRequest.Builder {
        // Build request for specified ad slot, apply bid data, add mediators
        return (adBid?.value ?: AdManagerAdRequest.Builder()).also { builder ->
            mediatorsProvider.configureRequestBuilder(builder)
        }.let {
            // The bid's builder is reused when present, otherwise a fresh builder is made.
            // Mediators configure it first, then GAMRequestCreator adds config targeting, per-load
            // targeting and this view's targeting.
            GAMRequestCreator().builder(
                it, adUnit?.customTargets, this.loadTargeting, this@PWViewAd.targeting
            )
        }
    }

    /** Whether the ad is loaded. */
    fun isLoaded(): Boolean {
        // Only Loaded counts; a later failed refresh leaves Loaded in place, because failure only
        // replaces Loading.
        return loadStatus == AdLoadStatus.Loaded
    }

    // endregion

    // region Implementation: Handlers

    /** Handle a received ad load clicked event. */
    protected fun handleAdClicked() {
        // Analytics are recorded before the listener is notified.
        analyticsManager.trackAdClick()

        listener?.onViewAdClicked(this)
    }

    /** Handle a received ad load impression event. */
    protected fun handleAdImpression() {
        logImpression()
        listener?.onViewAdImpression(this)

        // The next auto-refresh is scheduled from the impression, not from the load, so an unseen
        // ad doesn't start its refresh countdown.
        scheduleLoad()
    }

    /** Handle a received ad load failure event. */
    protected fun handleAdLoadFailed(error: PWAdError) {
        // Logging and analytics run before any state change, so they cover refresh failures too.
        logLoadFailure(error.message ?: "")
        analyticsManager.trackAdNetworkAndFullAdLoadEnd(success = false)

        // Only a first load moves to Failed; a refresh failing after Loaded keeps Loaded so
        // isLoaded stays true.
        if (loadStatus == AdLoadStatus.Loading) {
            loadStatus = AdLoadStatus.Failed
        }

        listener?.onViewAdFailedToLoad(this, error = error)

        // A failure also schedules the next attempt using the refresh interval.
        scheduleLoad()
    }

    /** Handle a received ad load success event. */
    protected fun handleAdLoaded(source: String?) {
        logLoadSuccess()
        analyticsManager.trackAdNetworkAndFullAdLoadEnd(success = true, source = source)

        // Set unconditionally, so a successful refresh after an earlier failure restores Loaded.
        loadStatus = AdLoadStatus.Loaded
        listener?.onViewAdLoaded(this)
    }

    /** Handle a revenue paid event. */
    protected fun handleAdPaid(revenue: PWAdRevenue) {
        // The revenue value goes to analytics as the load-to-impression event.
        analyticsManager.trackAdLoadToImpression(revenue.value)
        revenueListener?.onViewAdRevenuePaid(this, revenue)
    }

    // endregion

    // region Conformance PWAdViewPresenterViewHolder

    override fun willStartPresentingAd(presenter: PWAdViewPresenter, refresh: Boolean) {
        // Outside a refresh, a presenter taking over the ad cancels the pending timer and detaches
        // the inner view from this layout.
        if (!refresh) {
            invalidateLoad()
            removeInnerAdView()
        }
    }

    override fun didEndPresentingAd(presenter: PWAdViewPresenter, willRefresh: Boolean) {
        // When presentation ends without a refresh, the inner view is reattached and a new cycle
        // starts; nothing happens if no inner view exists.
        if (!willRefresh) {
            innerAdView?.let { iv ->
                addInnerView(iv)
                loadAdSlot()
            }
        }
    }

    // endregion

    // region Helpers

    protected fun removeInnerAdView() {
        // Returns without removing anything when conditionInnerAdView finds no inner view.
        removeView(conditionInnerAdView() ?: return)
    }

    // endregion
}
